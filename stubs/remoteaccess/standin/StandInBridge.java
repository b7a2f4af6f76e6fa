/*
 * STAND-IN for the remote access bridge (a relay service that can't be had here). Not a relay
 * service: each bridge request that the stand-in account server passes on gets a new session key;
 * each connection of the app to the bridge's port logs in to the stand-in processor with the user
 * and password the bridge was given, and relays the traffic, encrypted on the app's side as
 * BridgeEncryptionStrategy expects. It listens on 127.0.0.1 only, on a port given to it.
 *
 * Wire: AES/CBC/PKCS5Padding with the Base64 key of the last bridge request.
 *   To the app: a random 16-byte IV, then the processor's prompt ("\r\nQNET> ") and each piece of
 *   its output as one message, padded on its own; the next message's IV is the last block of the
 *   one before. The answer to "?SYSTEM,12" is collected up to "~SYSTEM,12,END\r\n" and sent in
 *   messages of 1008 bytes (1024 encrypted: the 64 blocks decryptXml reads at a time), the last
 *   one shorter.
 *   From the app: its 16-byte IV, then its messages, chained the same way, each one a line ending
 *   in "\r\n" and padded on its own; the lines go to the processor.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stand-in bridge, started with {@code <port> <processor telnet port> <telnet user>
 * <telnet password>}; port 0 picks a free port.
 */
public class StandInBridge {
    private static final String HOST = "127.0.0.1";
    private static final String XML_REQUEST = "?SYSTEM,12";
    private static final String XML_END = "~SYSTEM,12,END\r\n";
    private static final int XML_PIECE = 1008;
    private static final int BLOCK = 16;

    private final int mPortArg;
    private final int mProcessorPort;
    private final String mUser;
    private final String mPassword;
    private final SecureRandom mRandom = new SecureRandom();
    private final List<Socket> mSockets = new CopyOnWriteArrayList<>();
    private ServerSocket mServer;
    private volatile SecretKeySpec mKey;

    public StandInBridge(int port, int processorPort, String user, String password) {
        mPortArg = port;
        mProcessorPort = processorPort;
        mUser = user;
        mPassword = password;
    }

    public void start() throws IOException {
        mServer = new ServerSocket(mPortArg, 50, InetAddress.getByName(HOST));
        daemon(() -> {
            while (!mServer.isClosed()) {
                try {
                    Socket app = mServer.accept();
                    mSockets.add(app);
                    daemon(() -> new Session(app, mKey).run());
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    public void stop() {
        try {
            mServer.close();
        } catch (IOException e) {
            // nothing more to close
        }
        for (Socket s : mSockets) {
            close(s);
        }
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    /** Answers a bridge request: a new session key, and where the bridge listens. */
    String open() {
        byte[] key = new byte[BLOCK];
        mRandom.nextBytes(key);
        mKey = new SecretKeySpec(key, "AES");
        return "<InitiateTcpBridgeResponse><IpAddress>" + HOST + "</IpAddress><Port>" + getPort() + "</Port><Key>"
                + Base64.getEncoder().encodeToString(key) + "</Key></InitiateTcpBridgeResponse>";
    }

    /** One connection of the app, with its own connection to the processor. */
    private class Session {
        private final Socket mApp;
        private final SecretKeySpec mSessionKey;
        private Cipher mEncrypt;
        private OutputStream mToApp;
        private volatile boolean mXml;

        Session(Socket app, SecretKeySpec key) {
            mApp = app;
            mSessionKey = key;
        }

        void run() {
            try (Socket processor = new Socket(HOST, mProcessorPort)) {
                mSockets.add(processor);
                InputStream fromProcessor = processor.getInputStream();
                OutputStream toProcessor = processor.getOutputStream();
                readUntil(fromProcessor, "login: ");
                toProcessor.write((mUser + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                readUntil(fromProcessor, "password: ");
                toProcessor.write((mPassword + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                String prompt = readUntil(fromProcessor, "NET> ");

                byte[] iv = new byte[BLOCK];
                mRandom.nextBytes(iv);
                mEncrypt = Cipher.getInstance("AES/CBC/PKCS5Padding");
                mEncrypt.init(Cipher.ENCRYPT_MODE, mSessionKey, new IvParameterSpec(iv));
                mToApp = mApp.getOutputStream();
                mToApp.write(iv);
                send(prompt.getBytes(StandardCharsets.ISO_8859_1));
                daemon(() -> fromApp(toProcessor));

                ByteArrayOutputStream xml = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int count = fromProcessor.read(buffer); count > 0; count = fromProcessor.read(buffer)) {
                    if (!mXml) {
                        send(Arrays.copyOf(buffer, count));
                        continue;
                    }
                    xml.write(buffer, 0, count);
                    String text = xml.toString("ISO-8859-1");
                    int end = text.indexOf(XML_END);
                    if (end >= 0) {
                        byte[] all = xml.toByteArray();
                        end += XML_END.length();
                        for (int i = 0; i < end; i += XML_PIECE) {
                            send(Arrays.copyOfRange(all, i, Math.min(i + XML_PIECE, end)));
                        }
                        if (end < all.length) {
                            send(Arrays.copyOfRange(all, end, all.length));
                        }
                        xml.reset();
                        mXml = false;
                    }
                }
            } catch (IOException | GeneralSecurityException e) {
                // the app or the processor went away
            } finally {
                close(mApp);
            }
        }

        /** Decrypts the app's chained messages and passes each line to the processor. */
        private void fromApp(OutputStream toProcessor) {
            try {
                InputStream in = mApp.getInputStream();
                byte[] iv = in.readNBytes(BLOCK);
                if (iv.length < BLOCK) {
                    return;
                }
                Cipher decrypt = Cipher.getInstance("AES/CBC/NoPadding");
                decrypt.init(Cipher.DECRYPT_MODE, mSessionKey, new IvParameterSpec(iv));
                ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
                ByteArrayOutputStream plain = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int count = in.read(buffer); count > 0; count = in.read(buffer)) {
                    encrypted.write(buffer, 0, count);
                    byte[] bytes = encrypted.toByteArray();
                    int whole = bytes.length - bytes.length % BLOCK;
                    plain.write(decrypt.update(bytes, 0, whole));
                    encrypted.reset();
                    encrypted.write(bytes, whole, bytes.length - whole);
                    byte[] text = plain.toByteArray();
                    int start = 0;
                    // a line, then its padding: p bytes of value p
                    for (int eol = indexOfNewLine(text, start); eol >= 0 && eol + 2 < text.length
                            && eol + 2 + text[eol + 2] <= text.length; eol = indexOfNewLine(text, start)) {
                        String line = new String(text, start, eol + 2 - start, StandardCharsets.ISO_8859_1);
                        if (line.startsWith(XML_REQUEST + "\r")) {
                            mXml = true;
                        }
                        toProcessor.write(line.getBytes(StandardCharsets.ISO_8859_1));
                        start = eol + 2 + text[eol + 2];
                    }
                    plain.reset();
                    plain.write(text, start, text.length - start);
                }
            } catch (IOException | GeneralSecurityException e) {
                // the app went away
            } finally {
                close(mApp);
            }
        }

        /** Encrypts the bytes as one message and chains the next one to its last block. */
        private synchronized void send(byte[] bytes) throws IOException, GeneralSecurityException {
            byte[] encrypted = mEncrypt.doFinal(bytes);
            mEncrypt.init(Cipher.ENCRYPT_MODE, mSessionKey,
                    new IvParameterSpec(Arrays.copyOfRange(encrypted, encrypted.length - BLOCK, encrypted.length)));
            mToApp.write(encrypted);
            mToApp.flush();
        }
    }

    private static int indexOfNewLine(byte[] text, int from) {
        for (int i = from; i + 1 < text.length; i++) {
            if (text[i] == '\r' && text[i + 1] == '\n') {
                return i;
            }
        }
        return -1;
    }

    /** Reads up to and including the text; returns all that was read. */
    private static String readUntil(InputStream in, String text) throws IOException {
        StringBuilder read = new StringBuilder();
        while (read.indexOf(text) < 0) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("Processor closed the connection");
            }
            read.append((char) b);
        }
        return read.toString();
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "standin-bridge");
        t.setDaemon(true);
        t.start();
    }
}
