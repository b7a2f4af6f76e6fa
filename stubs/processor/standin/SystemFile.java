package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The system XML file the stand-in serves: its bytes as served, and the look-ups the commands
 * need. A QS file has DbExportDate, an HWI file ExportDate. Schedule edits change the document,
 * which is then served re-written; a change of the file on disk loads it again.
 */
class SystemFile {
    /** Button components that get no LED, as XMLParser1 decides. */
    private static final List<Integer> NO_LED = Arrays.asList(16, 17, 18, 19, 41, 47, 52, 53, 57, 58);
    private static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    private final File mFile;
    private long mModified;
    private Document mDoc;
    private byte[] mBytes;
    private boolean mHwi;

    SystemFile(File file) throws Exception {
        mFile = file;
        load();
    }

    private void load() throws Exception {
        long modified = mFile.lastModified();
        byte[] bytes = Files.readAllBytes(mFile.toPath());
        mDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
        mBytes = bytes;
        mModified = modified;
        mHwi = first("DbExportDate") == null;
    }

    /** Loads the file again if it changed on disk; true if it did. */
    synchronized boolean reloadIfChanged() throws Exception {
        if (mFile.lastModified() == mModified) {
            return false;
        }
        load();
        return true;
    }

    synchronized byte[] bytes() {
        return mBytes;
    }

    boolean isHwi() {
        return mHwi;
    }

    /** "MM/dd/yyyy,HH:mm" from the file's export date and time. */
    synchronized String timestamp() {
        String prefix = mHwi ? "" : "Db";
        return text(first(prefix + "ExportDate")) + "," + text(first(prefix + "ExportTime"));
    }

    /** Sets the export date and time to now and re-writes the served bytes. */
    synchronized void touch() throws Exception {
        Date now = new Date();
        String prefix = mHwi ? "" : "Db";
        first(prefix + "ExportDate").setTextContent(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(now));
        first(prefix + "ExportTime").setTextContent(new SimpleDateFormat("HH:mm", Locale.US).format(now));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(mDoc), new StreamResult(out));
        mBytes = out.toByteArray();
    }

    /** The QS element with this tag and IntegrationID, or null. */
    synchronized Element byId(String tag, int id) {
        for (Element e : all(mDoc.getDocumentElement(), tag)) {
            if (id != 0 && e.getAttribute("IntegrationID").equals(String.valueOf(id))) {
                return e;
            }
        }
        return null;
    }

    /** Shade groups, and on QS the MOTOR outputs, which the app may drive as groups. */
    Element group(int id) {
        Element e = byId("ShadeGroup", id);
        if (e == null && (e = byId("Output", id)) != null && !"MOTOR".equals(e.getAttribute("OutputType"))) {
            e = null;
        }
        return e;
    }

    /**
     * The button components of a QS device, each with its LED component (null if none). LEDs go,
     * in document order, to the first button that should have one and has none yet.
     */
    synchronized Map<Integer, Integer> buttons(Element device) {
        String type = device.getAttribute("DeviceType");
        Map<Integer, Integer> out = new LinkedHashMap<>();
        List<Integer> waiting = new ArrayList<>();
        for (Element c : all(device, "Component")) {
            int n = Integer.parseInt(c.getAttribute("ComponentNumber"));
            if ("BUTTON".equalsIgnoreCase(c.getAttribute("ComponentType"))) {
                out.put(n, null);
                if (type.equals("CCT_PROCESSOR") || (n < 327 && !NO_LED.contains(n) && !type.equals("PICO_KEYPAD")
                        && !(n == 10 && type.matches("(HYBRID_)?SEETOUCH_KEYPAD"))
                        && !((n == 24 || n == 25) && type.equals("SEETOUCH_TABLETOP_KEYPAD")))) {
                    waiting.add(n);
                }
            } else if ("LED".equalsIgnoreCase(c.getAttribute("ComponentType")) && !waiting.isEmpty()) {
                out.put(waiting.remove(0), n);
            }
        }
        return out;
    }

    synchronized Element hvacSchedule(Element hvac, String number) {
        for (Element s : all(hvac, "HVACSchedule")) {
            if (s.getAttribute("ScheduleNumber").equals(number)) {
                return s;
            }
        }
        return null;
    }

    synchronized Element child(Element parent, String tag, String attribute, String value) {
        for (Element e : all(parent, tag)) {
            if (e.getAttribute(attribute).equals(value)) {
                return e;
            }
        }
        return null;
    }

    /** Day names, Sunday first, for a mask such as "0100010". */
    static String days(String mask) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            if (mask.charAt(i) == '1') {
                out.add(DAYS[i]);
            }
        }
        return String.join(",", out);
    }

    /** HWI zone addresses (ZoneNum and Address of the Outputs), padded. */
    synchronized List<String> hwiZones() {
        List<String> out = new ArrayList<>();
        for (Element o : all(mDoc.getDocumentElement(), "Output")) {
            if (o.getParentNode().getNodeName().equals("Outputs")) {
                for (String tag : new String[] {"ZoneNum", "Address"}) {
                    if (childElement(o, tag) != null) {
                        out.add(pad(text(childElement(o, tag))));
                    }
                }
            }
        }
        return out;
    }

    /** HWI keypads by padded address, with their button numbers. */
    synchronized Map<String, List<Integer>> hwiKeypads() {
        Map<String, List<Integer>> out = new LinkedHashMap<>();
        for (Element d : all(mDoc.getDocumentElement(), "Device")) {
            if (childElement(d, "Address") != null) {
                List<Integer> numbers = new ArrayList<>();
                for (Element b : all(d, "Button")) {
                    numbers.add(Integer.parseInt(text(childElement(b, "Number"))));
                }
                out.put(pad(text(childElement(d, "Address"))), numbers);
            }
        }
        return out;
    }

    /** The discovery answer's lines. */
    synchronized String discovery(int telnetPort) {
        Element area = first("Area");
        String name = mHwi ? text(childElement(area, "Name")) : area.getAttribute("Name");
        String family = mHwi ? "Homeworks" : child(mDoc.getDocumentElement(), "Device", "DeviceType", "MAIN_REPEATER") != null
                ? "RadioRA2" : child(mDoc.getDocumentElement(), "Device", "DeviceType", "CCT_PROCESSOR") != null ? "CCT" : "Gulliver";
        String guid = UUID.nameUUIDFromBytes((family + "/" + name).getBytes()).toString();
        String hex = guid.replace("-", "").toUpperCase(Locale.US);
        return "Name=" + name + "\r\nIpAddress=127.0.0.1\r\nProductType=" + (family.equals("RadioRA2") ? "Main Repeater" : "Processor")
                + "\r\nProductFamily=" + family + "\r\nSerialNumber=" + hex.substring(0, 8)
                + "\r\nMacAddress=02:00:" + hex.substring(8, 10) + ":" + hex.substring(10, 12) + ":" + hex.substring(12, 14) + ":" + hex.substring(14, 16)
                + "\r\nGuid=" + guid + "\r\nTelnetPort=" + telnetPort + "\r\nCommMode=1\r\nCodeVersion=" + text(first("AppVer")) + "\r\n";
    }

    /** An HWI address as GeneralHelper.padHwiAddressWithZeros writes it: "1:4:2" gives "[01:04:02]". */
    static String pad(String address) {
        List<String> parts = new ArrayList<>();
        for (String part : address.replaceAll("[\\[\\] ]", "").split(":")) {
            parts.add(String.format(Locale.US, "%02d", Integer.parseInt(part)));
        }
        return "[" + String.join(":", parts) + "]";
    }

    Element first(String tag) {
        NodeList list = mDoc.getElementsByTagName(tag);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    static List<Element> all(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        List<Element> out = new ArrayList<>();
        for (int i = 0; i < list.getLength(); i++) {
            out.add((Element) list.item(i));
        }
        return out;
    }

    static Element childElement(Element parent, String tag) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(tag)) {
                return (Element) n;
            }
        }
        return null;
    }

    static String text(Element e) {
        return e == null ? "" : e.getTextContent().trim();
    }
}
