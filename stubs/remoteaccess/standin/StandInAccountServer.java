/*
 * STAND-IN for the remote access account server (a web service that can't be had here). Not a
 * sign-in service: it knows one account, given on its command line, and the systems the account
 * holds, read from a file, and answers the app's requests from them. It listens on 127.0.0.1 only,
 * on a port given on its command line.
 *
 * Wire (RemoteAccessManager uses the same): HTTP POST to /remoteaccess/<Name> with the XML body
 *   <<Name>Request><Email>..</Email><Password>..</Password>[fields]</<Name>Request>. The answer is
 *   200 with an XML body, or 403 with the refusal as plain text: a wrong e-mail or password, or a
 *   system the account does not hold.
 *   SignIn -> <SignInResponse/>.
 *   GetDradalorInfo -> <GetDradalorInfoResponse><DradalorSystems>, one <DradalorSystemItem> for each
 *     system of the account.
 *   AddSystem, fields Guid, ProjectName, RepeaterMac, LocalAddress, LocalPort, SystemTypeId -> the
 *     account's <DradalorSystemItem> with that Guid; one is made (the next DeviceId, the account's
 *     CustomerId, expiring a year on) when the account does not hold it yet.
 *   InitiateTcpBridge, fields CustomerId, DeviceId -> <InitiateTcpBridgeResponse> with IpAddress,
 *     Port and Key, from the stand-in bridge (StandInBridge).
 * Systems file: <DradalorSystemItem> elements, as the GetDradalorInfo answer holds them.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in account server. Run it as a program, with the arguments
 * {@code <port> <e-mail> <password> <customer id> <systems file> [<bridge port> <processor telnet
 * port> <telnet user> [<telnet password>]]}, or start it in-process; port 0 picks a free port.
 */
public class StandInAccountServer {
    private static final String HOST = "127.0.0.1";
    private static final Pattern ITEM = Pattern.compile("<DradalorSystemItem>.*?</DradalorSystemItem>", Pattern.DOTALL);
    private static final long YEAR = 365L * 24 * 60 * 60 * 1000;

    private final int mPortArg;
    private final String mEmail;
    private final String mPassword;
    private final int mCustomerId;
    private final StandInBridge mBridge;
    private final List<String> mItems = new CopyOnWriteArrayList<>();
    private HttpServer mHttp;

    /** @param bridge answers the bridge requests; null refuses them */
    public StandInAccountServer(int port, String email, String password, int customerId, File systems,
            StandInBridge bridge) throws IOException {
        mPortArg = port;
        mEmail = email;
        mPassword = password;
        mCustomerId = customerId;
        mBridge = bridge;
        Matcher m = ITEM.matcher(new String(Files.readAllBytes(systems.toPath()), StandardCharsets.UTF_8));
        while (m.find()) {
            mItems.add(m.group());
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 5) {
            System.err.println("usage: StandInAccountServer <port> <e-mail> <password> <customer id> <systems file>"
                    + " [<bridge port> <processor telnet port> <telnet user> [<telnet password>]]");
            System.exit(2);
        }
        StandInBridge bridge = null;
        if (args.length > 7) {
            bridge = new StandInBridge(Integer.parseInt(args[5]), Integer.parseInt(args[6]), args[7],
                    args.length > 8 ? args[8] : "");
            bridge.start();
        }
        StandInAccountServer s = new StandInAccountServer(Integer.parseInt(args[0]), args[1], args[2],
                Integer.parseInt(args[3]), new File(args[4]), bridge);
        s.start();
        System.out.println("Stand-in account server on " + HOST + ":" + s.getPort()
                + (bridge != null ? ", bridge on " + HOST + ":" + bridge.getPort() : ""));
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), mPortArg), 0);
        mHttp.createContext("/remoteaccess/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/remoteaccess/".length());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer = null;
            if (!mEmail.equalsIgnoreCase(unescape(field(body, "Email"))) || !mPassword.equals(unescape(field(body, "Password")))) {
                answer = "The e-mail address or the password is not correct.";
            } else if (name.equals("SignIn")) {
                answer = "<SignInResponse/>";
            } else if (name.equals("GetDradalorInfo")) {
                answer = "<GetDradalorInfoResponse><DradalorSystems>" + String.join("", mItems)
                        + "</DradalorSystems></GetDradalorInfoResponse>";
            } else if (name.equals("AddSystem")) {
                answer = addSystem(body);
            } else if (name.equals("InitiateTcpBridge")) {
                String item = find("DeviceId", field(body, "DeviceId"));
                answer = mBridge != null && item != null && field(item, "CustomerId").equals(field(body, "CustomerId"))
                        ? mBridge.open() : "This system is not in the account.";
            }
            int status = answer == null ? 404 : answer.startsWith("<") ? 200 : 403;
            byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        mHttp.start();
    }

    public void stop() {
        mHttp.stop(0);
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    /** Whether the account holds a system with this Guid. */
    public boolean holds(String guid) {
        return find("Guid", guid) != null;
    }

    private synchronized String addSystem(String body) {
        String guid = field(body, "Guid");
        String item = find("Guid", guid);
        if (item == null) {
            int deviceId = 1;
            for (String i : mItems) {
                deviceId = Math.max(deviceId, Integer.parseInt(field(i, "DeviceId")) + 1);
            }
            item = "<DradalorSystemItem><DeviceId>" + deviceId + "</DeviceId><CustomerId>" + mCustomerId + "</CustomerId>"
                    + "<Guid>" + guid + "</Guid><ProjectName>" + field(body, "ProjectName") + "</ProjectName>"
                    + "<RepeaterMac>" + field(body, "RepeaterMac") + "</RepeaterMac>"
                    + "<LocalAddress>" + field(body, "LocalAddress") + "</LocalAddress>"
                    + "<LocalPort>" + field(body, "LocalPort") + "</LocalPort>"
                    + "<SystemTypeId>" + field(body, "SystemTypeId") + "</SystemTypeId>"
                    + "<DradalorRemoteAccessExpirationDate>"
                    + new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(System.currentTimeMillis() + YEAR))
                    + "</DradalorRemoteAccessExpirationDate></DradalorSystemItem>";
            mItems.add(item);
        }
        return item;
    }

    /** The account's item whose field has this value (Guids in any case), or null. */
    private String find(String name, String value) {
        for (String item : mItems) {
            if (field(item, name).equalsIgnoreCase(value)) {
                return item;
            }
        }
        return null;
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /** The text of the element, as it stands in the XML (values are kept escaped), or "". */
    private static String field(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }
}
