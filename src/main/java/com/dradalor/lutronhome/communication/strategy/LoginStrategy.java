package com.dradalor.lutronhome.communication.strategy;

import com.dradalor.lutronhome.common.EditPermissionType;
import com.dradalor.lutronhome.listener.TelnetDataReceiver;

import java.io.PrintWriter;
import java.util.List;

/**
 * Logs in on a new telnet connection. The client calls login with each lot of bytes it reads until
 * it returns true; a refused login is reported to the receivers with onBadLogin().
 */
public interface LoginStrategy {
    /**
     * @param editingPermission filled on success: keypad, timeclock and HVAC permission
     * @param chatter the bytes read since the last call
     * @param outBuffer where the answers to the prompts are written
     * @return true once logged in
     */
    boolean login(EditPermissionType[] editingPermission, String username, String password, byte[] chatter, PrintWriter outBuffer, List<TelnetDataReceiver> dataReceivers);
}
