/*
 * STAND-IN for the lighting processor (a device that can't be had here). Not a copy of the device:
 * a small program that keeps what it was last told and answers queries from that, so that the app's
 * code runs against it. It listens on 127.0.0.1 only, on ports given on its command line, and serves
 * the one system XML file given on its command line.
 *
 * Wire details that the app's code leaves open are fixed here, once; the app's classes use the same.
 *
 * Telnet, all systems. Lines end in "\r\n" both ways (TelnetParsingStrategy.getNewLineString() is
 *   "\r\n"); every reply is one whole line, written at once.
 *   Login: the processor sends "login: ", the app answers the user name; the processor sends
 *   "password: ", the app answers the password. Accepted: "\r\nQNET> " (QS, RadioRA2, CCT) or
 *   "\r\nLNET> " (HWI); the login strategies see "NET> " and grant Build for keypads, timeclocks and
 *   HVAC, as RemoteLoginStrategy does. Refused: "bad login\r\n" then "login: " again; the login
 *   strategy then calls onBadLogin() and Telnet.connect throws an IOException.
 *   An unknown or malformed command: "~ERROR,<command> is an unknown command".
 *   DB timestamp: "?SYSTEM,10" -> "~SYSTEM,10,<MM/dd/yyyy>,<HH:mm>", the XML's DbExportDate and
 *   DbExportTime (ExportDate and ExportTime in an HWI file).
 *   XML monitoring: "#MONITORING,10,1" -> "~MONITORING,10,1"; after it, whenever the served file's
 *   timestamp changes, the processor sends "~SYSTEM,10,<date>,<time>" unasked.
 *   XML over the bridge: "?SYSTEM,12" -> the XML file's bytes, then "\r\n~SYSTEM,12,END\r\n".
 *   "?system,13" (before a support file) -> "~SYSTEM,13,OK".
 *
 * QS (RadioRA2, HWQS, CCT). A query "?X,id,a" is answered "~X,id,a,<value>"; a set "#X,id,a,v"
 *   changes the state and reports the new value the same way, unasked (levels as "%.2f"); a raise
 *   or lower moves the level 10 points a second until the stop, which reports it.
 *   #OUTPUT,id,1,<level> | ,2 ,3 ,4 (raise, lower, stop) | ,9,<tilt> | ,11 ,12 ,13 (tilt moves)
 *     | ,14 ,15 ,16 (lift moves); ?OUTPUT,id,1 | ,9 | ,28 (zero cross, 1 or 2)
 *   Zone lock: ?OUTPUT,id,30 -> ~OUTPUT,id,30,<0|1> (1 = locked); unlocked until a test calls
 *     setZoneLocked(id, locked), which also reports the new state.
 *   #SHADEGRP,id,1,<level> | ,2 ,3 ,4 | ,6,<preset> | ,14,<tilt> | ,16 to ,21; ?SHADEGRP,id,1|6|14|28
 *     (the preset is the group's first scene in the file until one is set)
 *   Keypads: #DEVICE,id,<button>,3 press, #DEVICE,id,<button>,4 release. ?DEVICE,id,<led>,9 ->
 *     ~DEVICE,id,<led>,9,<0|1>. A press lights the LED of the pressed button and puts out the
 *     keypad's other LEDs, each change reported as ~DEVICE,id,<led>,9,<0|1>. The LED of a button is
 *     paired as XMLParser1 pairs it: each LED component goes to the first button before it that
 *     should have an LED and has none yet.
 *   Device lock: #DEVICE,id,0,1,<0|1> and ?DEVICE,id,0,1 -> ~DEVICE,id,0,1,<0|1> (1 = locked).
 *   GRAFIK Eye scene: #DEVICE,id,0,7,<scene> / ?DEVICE,id,0,7 -> ~DEVICE,id,0,7,<scene>.
 *   HVAC: ?HVAC,id,1 -> ~HVAC,id,1,<current temperature, F>; #HVAC,id,2,<heat>,<cool> and
 *     ?HVAC,id,2 -> ~HVAC,id,2,<heat>,<cool>; operating mode #HVAC,id,3,<n> / ?HVAC,id,3; fan mode
 *     #HVAC,id,4,<n> / ?HVAC,id,4; eco #HVAC,id,5,<1 on|2 off> / ?HVAC,id,5; schedule mode
 *     #HVAC,id,7,<0-3> / ?HVAC,id,7; ?HVAC,id,11 -> system mode; ?HVAC,id,13 -> ~HVAC,id,13,<1|2>
 *     (2 = emergency heat available).
 *   #TWEAK,id,3,<4 enable|5 disable|6 cool|7 heat|8 time|9 days>,<schedule>[,<event>][,<value>] ->
 *     "~TWEAK,OK", applied so that the next query and the next XML show it (its DbExportDate and
 *     DbExportTime become now); an unknown schedule or event, or a bad value -> "~TWEAK,ERROR";
 *     an HVAC whose AvailableMiscFeatures lack "Schedule Editable" -> "~TWEAK,ERROR,4".
 *   Timeclock: #TIMECLOCK,id,1,<mode index> / ?TIMECLOCK,id,1 -> ~TIMECLOCK,id,1,<mode index>;
 *     #TIMECLOCK,id,6,<event>,<1 enable|2 disable> / ?TIMECLOCK,id,6,<event> ->
 *     ~TIMECLOCK,id,6,<event>,<1|2>.
 *   #TWEAK,<keypad>,1,<button>,<target>,<value>,<fade>,<delay>,<tilt> and
 *     #TWEAK,<area or shade group>,2,<scene>,<target>,<value>,<fade>,<delay>,<tilt> change the
 *     target's assignment in the button's preset ("Press On" or "Press") or the scene's preset:
 *     its Number (scene assignment), Lift and Tilt (lift and tilt) or Level; an empty fade or delay
 *     keeps the old one. "~TWEAK,OK" and applied as above; a target not in that preset, or a bad
 *     value -> "~TWEAK,ERROR".
 *   Build, for keypad buttons (<object> the keypad, <number> the button) and timeclock events
 *     (the timeclock and the event number): #BUILD,<object>,<number>,ZONE,<zone>,<level 0-100 or
 *     101>,<fade>,<delay>[,<tilt>] | ,SCENE,<shade group>,<scene>,<fade>,<delay> | ,REMOVE,<zone>;
 *     #BUILD,<timeclock>,<event>,WEEKLY,<mode indexes joined by ':'>,<time>,<Sunday-first day
 *     mask>,<name> and ,HOLIDAY,<modes>,<time>,<count>,<month>,<day>,<year or 0000>...,<name>,
 *     where the time is HHMM, Sunrise or Sunset, or one of those with an offset such as
 *     Sunset-0030 (written Type="Offset" Offset="-00:30"), and the name is the rest of the line.
 *     Event -1 makes a new event with the next free number. Applied as a tweak is and answered
 *     "~BUILD,OK,<object>,<number>" (the new event's number); a malformed one -> "~BUILD,ERROR".
 *   Logs, read for a support file: "?EVENTLOG,<page>" (page 1 and up) -> one
 *     "~EVENTLOG,<page>,<entry>" line per entry of the page, then "~EVENTLOG,END"; the entries are
 *     the lines received after login, oldest first, 20 a page. "?ERRORLOG" -> one
 *     "~ERRORLOG,<entry>" line per command answered as unknown, oldest first, then "~ERRORLOG,END".
 *
 * HWI. Addresses as GeneralHelper.padHwiAddressWithZeros writes them, "[01:04:02:01]".
 *   FADEDIM,<level>,<fade>,<delay>,<addr>; RAISEDIM,<addr>; LOWERDIM,<addr>; STOPDIM,<addr>;
 *   RDL,<addr> -> "DL, <addr>, <level>" (level as "%.2f"; also sent unasked after a change).
 *   Keypads: KBP,<addr>,<button> press, KBR,<addr>,<button> release; RKLS,<addr> ->
 *   "KLS, <addr>, <one digit 0|1 per button>", digit n for button Number n (also sent unasked after
 *   a press, which lights only that button). Timeclock: TCE, TCD, TCS -> "Timeclock enabled" or
 *   "Timeclock disabled". #TWEAK,<keypad address>,1,<button>,<zone address>,<level>,<fade>,<delay>
 *   sets that zone's Level, Fade and Delay in the button's first preset -> "~TWEAK,OK", as on QS;
 *   a zone not in it -> "~TWEAK,ERROR". Unknown: "Invalid command".
 *
 * XML file: QS over HTTP, GET http://<address>:<XML port>/system.xml; HWI over FTP on the XML port,
 *   with the telnet user and password, file "system.xml". The JDK's ftp client sends no PASS for
 *   an empty password, so with an empty password the user is logged in on USER.
 *
 * Discovery: the app sends the UDP datagram "DISCOVER\r\n" to the discovery address and port (a
 *   setting); each processor answers with one datagram of "Key=Value" lines: Name, IpAddress,
 *   ProductType, ProductFamily, SerialNumber, MacAddress, Guid, TelnetPort, CommMode, CodeVersion,
 *   each ending in "\r\n".
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.command.impl.PASS;
import org.apache.ftpserver.command.impl.USER;
import org.apache.ftpserver.impl.DefaultFtpRequest;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

/**
 * The stand-in processor. Run it as a program, with the arguments
 * {@code <telnet port> <XML port> <discovery port> <XML file> <user> [<password>]}, or start it
 * in-process with the same values; port 0 picks a free port, and the getters give the ports used.
 */
public class StandInProcessor {
    private static final String HOST = "127.0.0.1";

    private final int mTelnetPortArg;
    private final int mXmlPortArg;
    private final int mDiscoveryPortArg;
    private final SystemFile mFile;
    private final String mUser;
    private final String mPassword;
    private final Commands mCommands;
    private final List<Session> mSessions = new CopyOnWriteArrayList<>();
    private final List<String> mReceived = Collections.synchronizedList(new ArrayList<String>());
    private ServerSocket mTelnet;
    private HttpServer mHttp;
    private FtpServer mFtp;
    private int mXmlPort;
    private File mFtpHome;
    private DatagramSocket mDiscovery;
    private ScheduledExecutorService mWatch;
    private volatile boolean mStopped;

    public StandInProcessor(int telnetPort, int xmlPort, int discoveryPort, File xmlFile, String user, String password)
            throws Exception {
        mTelnetPortArg = telnetPort;
        mXmlPortArg = xmlPort;
        mDiscoveryPortArg = discoveryPort;
        mFile = new SystemFile(xmlFile);
        mUser = user;
        mPassword = password == null ? "" : password;
        mCommands = new Commands(this, mFile);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 5) {
            System.err.println("usage: StandInProcessor <telnet port> <XML port> <discovery port> <XML file> <user> [<password>]");
            System.exit(2);
        }
        StandInProcessor p = new StandInProcessor(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                Integer.parseInt(args[2]), new File(args[3]), args[4], args.length > 5 ? args[5] : "");
        p.start();
        System.out.println("Stand-in processor on " + HOST + ": telnet " + p.getTelnetPort() + ", XML over "
                + (p.mFile.isHwi() ? "FTP " : "HTTP ") + p.getXmlPort() + ", discovery (UDP) " + p.getDiscoveryPort());
        Thread.currentThread().join();
    }

    public void start() throws Exception {
        InetAddress host = InetAddress.getByName(HOST);
        mTelnet = new ServerSocket(mTelnetPortArg, 50, host);
        daemon(() -> {
            while (!mTelnet.isClosed()) {
                try {
                    Socket socket = mTelnet.accept();
                    daemon(() -> serve(socket));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        if (mFile.isHwi()) {
            startFtp();
        } else {
            mHttp = HttpServer.create(new InetSocketAddress(host, mXmlPortArg), 0);
            mHttp.createContext("/", exchange -> {
                byte[] body = mFile.bytes();
                if (exchange.getRequestURI().getPath().equals("/system.xml")) {
                    exchange.getResponseHeaders().set("Content-Type", "text/xml");
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            });
            mHttp.start();
            mXmlPort = mHttp.getAddress().getPort();
        }
        mDiscovery = new DatagramSocket(new InetSocketAddress(host, mDiscoveryPortArg));
        daemon(this::answerDiscovery);
        mWatch = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
        mWatch.scheduleWithFixedDelay(() -> {
            try {
                String before = mFile.timestamp();
                if (mFile.reloadIfChanged()) {
                    xmlChanged(before);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 500, 500, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        mStopped = true;
        mWatch.shutdownNow();
        mDiscovery.close();
        try {
            mTelnet.close();
        } catch (IOException e) {
            // nothing more to close
        }
        for (Session s : mSessions) {
            s.close();
        }
        if (mHttp != null) {
            mHttp.stop(0);
        }
        if (mFtp != null) {
            mFtp.stop();
        }
    }

    public int getTelnetPort() {
        return mTelnet.getLocalPort();
    }

    public int getXmlPort() {
        return mXmlPort;
    }

    public int getDiscoveryPort() {
        return mDiscovery.getLocalPort();
    }

    /** The lines received after login, oldest first. */
    public List<String> getReceivedCommands() {
        synchronized (mReceived) {
            return new ArrayList<>(mReceived);
        }
    }

    /** Locks or unlocks an output (a test's way to lock a zone) and reports it to every session. */
    public void setZoneLocked(int id, boolean locked) {
        mCommands.setZoneLocked(id, locked);
    }

    /** Sends a line to every logged-in session. */
    void report(String line) {
        for (Session s : mSessions) {
            s.send(line + "\r\n");
        }
    }

    /** Serves the changed file; if its timestamp changed, tells the sessions that monitor it. */
    void xmlChanged(String timestampBefore) throws IOException {
        writeFtpFile();
        for (Session s : mSessions) {
            if (s.mMonitoring && !timestampBefore.equals(mFile.timestamp())) {
                s.send("~SYSTEM,10," + mFile.timestamp() + "\r\n");
            }
        }
    }

    private void startFtp() throws Exception {
        mFtpHome = Files.createTempDirectory("standin-ftp").toFile();
        mFtpHome.deleteOnExit();
        writeFtpFile();
        FtpServerFactory server = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(HOST);
        listener.setPort(mXmlPortArg);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress(HOST);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        Listener l = listener.createListener();
        server.addListener("default", l);
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        BaseUser user = new BaseUser();
        user.setName(mUser);
        user.setPassword(mPassword);
        user.setHomeDirectory(mFtpHome.getAbsolutePath());
        server.setUserManager(users.createUserManager());
        server.getUserManager().save(user);
        // The JDK's ftp client sends no PASS for an empty password: such a user is logged in on USER.
        CommandFactoryFactory commands = new CommandFactoryFactory();
        commands.addCommand("USER", (session, context, request) -> {
            if (mPassword.isEmpty() && mUser.equals(request.getArgument())) {
                session.setUserArgument(mUser);
                new PASS().execute(session, context, new DefaultFtpRequest("PASS"));
            } else {
                new USER().execute(session, context, request);
            }
        });
        server.setCommandFactory(commands.createCommandFactory());
        mFtp = server.createServer();
        mFtp.start();
        mXmlPort = l.getPort();
    }

    private void writeFtpFile() throws IOException {
        if (mFtpHome != null) {
            File file = new File(mFtpHome, "system.xml");
            Files.write(file.toPath(), mFile.bytes());
            file.deleteOnExit();
        }
    }

    private void answerDiscovery() {
        byte[] buffer = new byte[512];
        while (!mDiscovery.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                mDiscovery.receive(request);
                if (new String(buffer, 0, request.getLength(), StandardCharsets.US_ASCII).equals("DISCOVER\r\n")) {
                    byte[] answer = mFile.discovery(getTelnetPort()).getBytes(StandardCharsets.UTF_8);
                    mDiscovery.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket socket) {
        Session s = null;
        try {
            s = new Session(socket);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            while (true) {
                s.send("login: ");
                String user = readLine(in);
                s.send("password: ");
                String password = readLine(in);
                if (user == null || password == null) {
                    return;
                }
                if (user.equals(mUser) && password.equals(mPassword)) {
                    break;
                }
                s.send("bad login\r\n");
            }
            mSessions.add(s);
            if (mStopped) {
                // accepted while stop() was closing the server socket
                return;
            }
            s.send(mFile.isHwi() ? "\r\nLNET> " : "\r\nQNET> ");
            for (String line = readLine(in); line != null; line = readLine(in)) {
                line = line.trim();
                if (!line.isEmpty()) {
                    mReceived.add(line);
                    mCommands.handle(s, line);
                }
            }
        } catch (Exception e) {
            // the app went away
        } finally {
            mSessions.remove(s);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** A line ending in "\n" or "\r\n", without it; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                return null;
            }
            line.write(b);
        }
        String text = line.toString("ISO-8859-1");
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        t.start();
    }

    /** One telnet connection. */
    static class Session {
        private final Socket mSocket;
        private final OutputStream mOut;
        volatile boolean mMonitoring;

        Session(Socket socket) throws IOException {
            mSocket = socket;
            mOut = socket.getOutputStream();
        }

        /** Writes the text at once. */
        synchronized void send(String text) {
            try {
                mOut.write(text.getBytes(StandardCharsets.ISO_8859_1));
                mOut.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                mSocket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
