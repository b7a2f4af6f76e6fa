/*
 * Answers a telnet login one prompt at a time: each call decodes one chunk of bytes and then
 * reports a refused login to the receivers, treats the processor prompt as success and fills the
 * three permission slots, or writes the username or password the chunk asks for. The shared
 * instance is created lazily in a holder class. The protected constructor lets the CCT and HWI
 * singletons reuse this logic.
 */
package com.dradalor.lutronhome.communication.strategy;

import com.dradalor.lutronhome.common.EditPermissionType;
import com.dradalor.lutronhome.listener.TelnetDataReceiver;

import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Telnet login: the processor asks "login: " and "password: ", then shows its "QNET> " prompt,
 * or answers "bad login".
 */
public class QSLogin implements LoginStrategy {

    private static final String LOGIN_PROMPT = "login: ";
    private static final String PASSWORD_PROMPT = "password: ";
    private static final String BAD_LOGIN = "bad login";
    /**
     * Only the tail of the prompt is matched, so both "QNET> " and "LNET> " count as logged in.
     */
    private static final String LOGGED_IN = "NET> ";
    private static final String NEW_LINE = "\r\n";

    protected QSLogin() {
    }

    public static QSLogin getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public boolean login(EditPermissionType[] editingPermission, String username, String password, byte[] chatter, PrintWriter outBuffer, List<TelnetDataReceiver> dataReceivers) {
        if (chatter == null) {
            return false;
        }
        // ISO-8859-1 maps each byte to one char, so any bytes decode without error.
        String text = new String(chatter, StandardCharsets.ISO_8859_1);

        // "bad login" comes before the next "login: ", so it is checked first.
        if (text.contains(BAD_LOGIN)) {
            for (TelnetDataReceiver receiver : dataReceivers) {
                receiver.onBadLogin();
            }
            return false;
        }
        if (text.contains(LOGGED_IN)) {
            // editingPermission needs at least three slots; a shorter array throws here.
            editingPermission[0] = EditPermissionType.Build;
            editingPermission[1] = EditPermissionType.Build;
            editingPermission[2] = EditPermissionType.Build;
            return true;
        }
        // If one chunk holds both prompts, only the password is sent.
        if (text.contains(PASSWORD_PROMPT)) {
            answer(outBuffer, password);
        } else if (text.contains(LOGIN_PROMPT)) {
            answer(outBuffer, username);
        }
        return false;
    }

    private void answer(PrintWriter outBuffer, String text) {
        outBuffer.print((text == null ? "" : text) + NEW_LINE);
        outBuffer.flush();
    }

    private static class SingletonHolder {
        private static final QSLogin INSTANCE = new QSLogin();
    }
}
