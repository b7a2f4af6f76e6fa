package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import org.w3c.dom.Element;

/**
 * The line commands of the telnet integration and the state they change, as the protocol header
 * of StandInProcessor gives them. Sets are reported to every logged-in session, query answers go
 * to the asker only.
 */
class Commands {
    /** Per cent per second while a level is raised or lowered. */
    private static final float RATE = 10f;
    private static final int EVENT_LOG_PAGE = 20;
    private static final int SET = 0, RAISE = 1, LOWER = -1, STOP = 2;
    /** {action, level action it moves, how}, for outputs and for shade groups. */
    private static final int[][] OUTPUT_MOVES = {{1, 1, SET}, {2, 1, RAISE}, {3, 1, LOWER}, {4, 1, STOP},
        {9, 9, SET}, {11, 9, RAISE}, {12, 9, LOWER}, {13, 9, STOP}, {14, 1, RAISE}, {15, 1, LOWER}, {16, 1, STOP}};
    private static final int[][] GROUP_MOVES = {{1, 1, SET}, {2, 1, RAISE}, {3, 1, LOWER}, {4, 1, STOP},
        {14, 14, SET}, {16, 14, RAISE}, {17, 14, LOWER}, {18, 14, STOP}, {19, 1, RAISE}, {20, 1, LOWER}, {21, 1, STOP}};

    private final StandInProcessor mProcessor;
    private final SystemFile mFile;
    private final Map<String, Level> mLevels = new HashMap<>();
    private final Map<String, String> mValues = new HashMap<>();
    /** The commands answered as unknown, for the error log. */
    private final List<String> mErrors = new ArrayList<>();
    private final Programming mProgramming;

    Commands(StandInProcessor processor, SystemFile file) {
        mProcessor = processor;
        mFile = file;
        mProgramming = new Programming(file);
    }

    synchronized void handle(StandInProcessor.Session s, String line) throws Exception {
        String[] p = line.split(",", -1);
        String head = p[0].toUpperCase(Locale.US);
        if (head.equals("?SYSTEM") && p.length == 2 && p[1].matches("1[023]")) {
            if (p[1].equals("10")) {
                s.send("~SYSTEM,10," + mFile.timestamp() + "\r\n");
            } else if (p[1].equals("13")) {
                s.send("~SYSTEM,13,OK\r\n");
            } else {
                s.send(new String(mFile.bytes(), "ISO-8859-1") + "\r\n~SYSTEM,12,END\r\n");
            }
        } else if (line.equals("#MONITORING,10,1")) {
            s.mMonitoring = true;
            s.send("~MONITORING,10,1\r\n");
        } else if (mFile.isHwi()) {
            hwi(s, line);
        } else {
            boolean ok;
            try {
                ok = qs(s, line, p, head);
            } catch (RuntimeException e) {
                ok = false;
            }
            if (!ok) {
                mErrors.add(line);
                s.send("~ERROR," + line + " is an unknown command\r\n");
            }
        }
    }

    private boolean qs(StandInProcessor.Session s, String line, String[] p, String head) throws Exception {
        boolean set = head.startsWith("#");
        switch (head.substring(1)) {
            case "OUTPUT":
                return mFile.byId("Output", Integer.parseInt(p[1])) != null
                        && level(s, set, "OUTPUT," + Integer.parseInt(p[1]), p, OUTPUT_MOVES);
            case "SHADEGRP":
                return mFile.group(Integer.parseInt(p[1])) != null
                        && level(s, set, "SHADEGRP," + Integer.parseInt(p[1]), p, GROUP_MOVES);
            case "DEVICE":
                return device(s, set, p);
            case "HVAC":
                return hvac(s, set, p);
            case "TIMECLOCK":
                return timeclock(s, set, p);
            case "TWEAK":
                if (set) {
                    tweak(s, p);
                }
                return set;
            case "EVENTLOG":
                return !set && eventLog(s, p);
            case "ERRORLOG":
                if (!set && p.length == 1) {
                    for (String e : mErrors) {
                        s.send("~ERRORLOG," + e + "\r\n");
                    }
                    s.send("~ERRORLOG,END\r\n");
                }
                return !set && p.length == 1;
            case "BUILD":
                if (set) {
                    build(s, p);
                }
                return set;
            default:
                return false;
        }
    }

    /** A page of the event log: the lines received, 20 a page. */
    private boolean eventLog(StandInProcessor.Session s, String[] p) {
        int page = p.length == 2 ? Integer.parseInt(p[1]) : 0;
        if (page < 1) {
            return false;
        }
        List<String> received = mProcessor.getReceivedCommands();
        for (int i = (page - 1) * EVENT_LOG_PAGE; i < Math.min(received.size(), page * EVENT_LOG_PAGE); i++) {
            s.send("~EVENTLOG," + page + "," + received.get(i) + "\r\n");
        }
        s.send("~EVENTLOG,END\r\n");
        return true;
    }

    /** Levels, raise, lower and stop, tilt, and the scene, zero cross and lock of a zone or group. */
    private boolean level(StandInProcessor.Session s, boolean set, String key, String[] p, int[][] moves) {
        int action = Integer.parseInt(p[2]);
        if (!set) {
            if (p.length != 3) {
                return false;
            }
            String value = action == 28 ? "1" : action == 30 && key.startsWith("OUTPUT") ? value(key + ",30", () -> "0")
                    : action == 6 && key.startsWith("SHADEGRP") ? value(key + ",6", () -> firstScene(key)) : null;
            for (int[] m : moves) {
                if (m[0] == action && m[1] == action) {
                    value = level(key + "," + action).text();
                }
            }
            if (value != null) {
                s.send("~" + key + "," + action + "," + value + "\r\n");
            }
            return value != null;
        }
        if (action == 6 && key.startsWith("SHADEGRP") && p.length == 4) {
            int scene = Integer.parseInt(p[3]);
            if (scene < 0 || scene > 30) {
                return false;
            }
            mValues.put(key + ",6", String.valueOf(scene));
            mProcessor.report("~" + key + ",6," + scene);
            return true;
        }
        for (int[] m : moves) {
            if (m[0] == action) {
                Level l = level(key + "," + m[1]);
                if (m[2] == SET) {
                    float v = Float.parseFloat(p[3]);
                    if (v < 0 || v > 100) {
                        return false;
                    }
                    l.set(v);
                } else if (p.length != 3) {
                    return false;
                } else if (m[2] == STOP) {
                    l.set(l.now());
                } else {
                    l.move(m[2]);
                    return true;
                }
                mProcessor.report("~" + key + "," + m[1] + "," + l.text());
                return true;
            }
        }
        return false;
    }

    /** A group's scene before any is set: its first scene in the file, or 0. */
    private String firstScene(String key) {
        Element scene = SystemFile.all(mFile.group(Integer.parseInt(key.split(",")[1])), "Scene").stream().findFirst().orElse(null);
        return scene == null ? "0" : scene.getAttribute("Number");
    }

    /** Locks or unlocks an output, as a test sets it, and reports it. */
    synchronized void setZoneLocked(int id, boolean locked) {
        mValues.put("OUTPUT," + id + ",30", locked ? "1" : "0");
        mProcessor.report("~OUTPUT," + id + ",30," + (locked ? "1" : "0"));
    }

    private boolean device(StandInProcessor.Session s, boolean set, String[] p) {
        int id = Integer.parseInt(p[1]);
        Element device = mFile.byId("Device", id);
        if (device == null || p.length < 4) {
            return false;
        }
        String key = "DEVICE," + id + ",";
        Map<Integer, Integer> buttons = mFile.buttons(device);
        int component = Integer.parseInt(p[2]);
        if (!set) {
            String value = p.length != 4 ? null : component == 0 && p[3].equals("1") ? value(key + "0,1", () -> "0")
                    : component == 0 && p[3].equals("7") ? value(key + "0,7", () -> "0")
                    : p[3].equals("9") && buttons.containsValue(component) ? value(key + component + ",9", () -> "0") : null;
            if (value != null) {
                s.send("~" + key + component + "," + p[3] + "," + value + "\r\n");
            }
            return value != null;
        }
        if (p.length == 5 && component == 0 && (p[3].equals("7") || p[3].equals("1") && p[4].matches("[01]"))) {
            mValues.put(key + "0," + p[3], String.valueOf(Integer.parseInt(p[4])));
            mProcessor.report("~" + key + "0," + p[3] + "," + mValues.get(key + "0," + p[3]));
            return true;
        }
        if (p.length != 4 || !buttons.containsKey(component) || !p[3].matches("[34]")) {
            return false;
        }
        if (p[3].equals("3")) {
            for (Map.Entry<Integer, Integer> b : buttons.entrySet()) {
                String state = b.getKey() == component ? "1" : "0";
                if (b.getValue() != null && !state.equals(value(key + b.getValue() + ",9", () -> "0"))) {
                    mValues.put(key + b.getValue() + ",9", state);
                    mProcessor.report("~" + key + b.getValue() + ",9," + state);
                }
            }
        }
        return true;
    }

    private boolean hvac(StandInProcessor.Session s, boolean set, String[] p) {
        int id = Integer.parseInt(p[1]);
        Element hvac = mFile.byId("HVAC", id);
        int action = Integer.parseInt(p[2]);
        String key = "HVAC," + id + "," + action;
        if (hvac == null) {
            return false;
        }
        if (!set) {
            String value = p.length != 3 ? null : action == 1 ? temperature(hvac, id) : action == 11 ? "1"
                    : action == 13 ? (hvac.hasAttribute("AvailableOperatingModes")
                            && !hvac.getAttribute("AvailableOperatingModes").contains("Emergency Heat") ? "1" : "2")
                    : action == 2 || action == 3 || action == 4 || action == 5 || action == 7 ? hvacValue(hvac, id, action) : null;
            if (value != null) {
                s.send("~" + key + "," + value + "\r\n");
            }
            return value != null;
        }
        String value;
        if (action == 2 && p.length == 5) {
            value = Integer.parseInt(p[3]) + "," + Integer.parseInt(p[4]);
        } else if (p.length == 4 && (action == 3 || action == 4 || action == 5 || action == 7)) {
            int n = Integer.parseInt(p[3]);
            if (n < 0 || (action == 5 && (n < 1 || n > 2)) || (action == 7 && n > 3)) {
                return false;
            }
            value = String.valueOf(n);
        } else {
            return false;
        }
        mValues.put(key, value);
        mProcessor.report("~" + key + "," + value);
        return true;
    }

    /** Set points, operating, fan, eco and schedule modes, first from the file. */
    private String hvacValue(Element hvac, int id, int action) {
        return value("HVAC," + id + "," + action, () -> {
            if (action == 2) {
                Element event = SystemFile.all(hvac, "HVACEvent").stream().findFirst().orElse(null);
                return event == null ? hvac.getAttribute("MinHeatSet") + "," + hvac.getAttribute("MaxCoolSet")
                        : event.getAttribute("HeatingSetPoint") + "," + event.getAttribute("CoolingSetPoint");
            }
            return action == 5 ? "2" : action != 7 ? "1"
                    : mFile.child(hvac, "HVACSchedule", "Schedule_Enabled", "TRUE") != null ? "1" : "0";
        });
    }

    /** The room temperature: half-way between the first set points. */
    private String temperature(Element hvac, int id) {
        return value("HVAC," + id + ",1", () -> {
            String[] points = hvacValue(hvac, id, 2).split(",");
            return String.valueOf((Integer.parseInt(points[0]) + Integer.parseInt(points[1])) / 2);
        });
    }

    private void tweak(StandInProcessor.Session s, String[] p) throws Exception {
        String before = mFile.timestamp();
        String reply = edit(p);
        s.send(reply + "\r\n");
        if (reply.equals("~TWEAK,OK")) {
            mProcessor.xmlChanged(before);
        }
    }

    private void build(StandInProcessor.Session s, String[] p) throws Exception {
        String before = mFile.timestamp();
        String reply = mProgramming.build(p);
        s.send(reply + "\r\n");
        if (reply.startsWith("~BUILD,OK")) {
            mProcessor.xmlChanged(before);
        }
    }

    /** Applies a schedule edit, or a preset tweak (1 button, 2 scene), to the file; the reply. */
    private String edit(String[] p) throws Exception {
        if (p.length > 2 && p[2].matches("[12]")) {
            return mProgramming.tweak(p);
        }
        Element hvac = p.length > 5 && p[2].equals("3") && p[1].matches("\\d+") ? mFile.byId("HVAC", Integer.parseInt(p[1])) : null;
        Element schedule = hvac == null ? null : mFile.hvacSchedule(hvac, p[4]);
        if (schedule == null) {
            return "~TWEAK,ERROR";
        }
        if (hvac.hasAttribute("AvailableMiscFeatures") && !hvac.getAttribute("AvailableMiscFeatures").contains("Schedule Editable")) {
            return "~TWEAK,ERROR,4";
        }
        String type = p[3];
        if (type.equals("9")) {
            if (p.length != 6 || !p[5].matches("[01]{7}")) {
                return "~TWEAK,ERROR";
            }
            schedule.setAttribute("Days", SystemFile.days(p[5]));
        } else {
            Element event = mFile.child(schedule, "HVACEvent", "EventNumber", p[5]);
            boolean toggle = type.equals("4") || type.equals("5");
            if (event == null || p.length != (toggle ? 6 : 7)) {
                return "~TWEAK,ERROR";
            }
            if (toggle) {
                event.setAttribute("EventEnabled", type.equals("4") ? "1" : "0");
            } else if ((type.equals("6") || type.equals("7")) && p[6].matches("-?\\d+")) {
                event.setAttribute(type.equals("6") ? "CoolingSetPoint" : "HeatingSetPoint", p[6]);
            } else if (type.equals("8") && p[6].matches("([01]\\d|2[0-3])[0-5]\\d")) {
                event.setAttribute("Time", p[6].substring(0, 2) + ":" + p[6].substring(2));
            } else {
                return "~TWEAK,ERROR";
            }
        }
        mFile.touch();
        return "~TWEAK,OK";
    }

    private boolean timeclock(StandInProcessor.Session s, boolean set, String[] p) {
        int id = Integer.parseInt(p[1]);
        Element tc = mFile.byId("Timeclock", id);
        if (tc == null) {
            return false;
        }
        String key = "TIMECLOCK," + id + "," + p[2];
        if (p[2].equals("1") && p.length == (set ? 4 : 3)) {
            if (set) {
                if (mFile.child(tc, "TimeclockMode", "Index", p[3]) == null) {
                    return false;
                }
                mValues.put(key, p[3]);
                mProcessor.report("~" + key + "," + p[3]);
            } else {
                Element normal = mFile.child(tc, "TimeclockMode", "Name", "Normal");
                Element mode = normal != null ? normal : SystemFile.all(tc, "TimeclockMode").stream().findFirst().orElse(null);
                s.send("~" + key + "," + value(key, () -> mode == null ? "0" : mode.getAttribute("Index")) + "\r\n");
            }
            return true;
        }
        if (p[2].equals("6") && p.length == (set ? 5 : 4) && mFile.child(tc, "TimeclockEvent", "EventNumber", p[3]) != null) {
            key += "," + p[3];
            if (!set) {
                s.send("~" + key + "," + value(key, () -> "1") + "\r\n");
                return true;
            }
            if (!p[4].matches("[12]")) {
                return false;
            }
            mValues.put(key, p[4]);
            mProcessor.report("~" + key + "," + p[4]);
            return true;
        }
        return false;
    }

    private void hwi(StandInProcessor.Session s, String line) throws Exception {
        String[] p = line.split(",");
        for (int i = 0; i < p.length; i++) {
            p[i] = p[i].trim();
        }
        String word = p[0].toUpperCase(Locale.US);
        String reply = null;
        if (word.equals("#TWEAK")) {
            tweak(s, line.split(",", -1));
            return;
        }
        try {
            if (word.matches("TC[EDS]") && p.length == 1) {
                if (!word.equals("TCS")) {
                    mValues.put("TC", word.equals("TCE") ? "enabled" : "disabled");
                }
                reply = "Timeclock " + value("TC", () -> "enabled");
                if (!word.equals("TCS")) {
                    mProcessor.report(reply);
                    return;
                }
            } else if (word.matches("FADEDIM|RAISEDIM|LOWERDIM|STOPDIM|RDL")) {
                String address = SystemFile.pad(p[word.equals("FADEDIM") ? 4 : 1]);
                if (mFile.hwiZones().contains(address) && p.length == (word.equals("FADEDIM") ? 5 : 2)) {
                    Level l = level(address);
                    String dl = "DL, " + address + ", ";
                    if (word.equals("RDL")) {
                        reply = dl + l.text();
                    } else if (word.startsWith("RAISE") || word.startsWith("LOWER")) {
                        l.move(word.startsWith("RAISE") ? RAISE : LOWER);
                        return;
                    } else {
                        float v = word.equals("STOPDIM") ? l.now() : Float.parseFloat(p[1]);
                        if (v >= 0 && v <= 100) {
                            l.set(v);
                            mProcessor.report(dl + l.text());
                            return;
                        }
                    }
                }
            } else if (word.matches("KBP|KBR|RKLS")) {
                String address = SystemFile.pad(p[1]);
                List<Integer> buttons = mFile.hwiKeypads().get(address);
                boolean press = word.equals("KBP");
                if (buttons != null && (word.equals("RKLS") ? p.length == 2 : p.length == 3 && buttons.contains(Integer.parseInt(p[2])))) {
                    if (press) {
                        mValues.put("KLS" + address, p[2]);
                    }
                    if (word.equals("KBR")) {
                        return;
                    }
                    int max = buttons.stream().max(Integer::compare).orElse(0);
                    StringBuilder leds = new StringBuilder();
                    for (int b = 1; b <= max; b++) {
                        leds.append(String.valueOf(b).equals(mValues.get("KLS" + address)) ? '1' : '0');
                    }
                    reply = "KLS, " + address + ", " + leds;
                    if (press) {
                        mProcessor.report(reply);
                        return;
                    }
                }
            }
        } catch (RuntimeException e) {
            reply = null;
        }
        s.send((reply == null ? "Invalid command" : reply) + "\r\n");
    }

    private Level level(String key) {
        return mLevels.computeIfAbsent(key, k -> new Level());
    }

    private String value(String key, Supplier<String> initial) {
        String value = mValues.get(key);
        if (value == null) {
            value = initial.get();
            mValues.put(key, value);
        }
        return value;
    }

    /** A level that may be moving up or down since a time. */
    private static class Level {
        private float mValue;
        private int mDirection;
        private long mSince;

        float now() {
            float v = mValue + mDirection * RATE * (System.currentTimeMillis() - mSince) / 1000f;
            return Math.max(0, Math.min(100, v));
        }

        void set(float v) {
            mValue = v;
            mDirection = 0;
        }

        void move(int direction) {
            mValue = now();
            mDirection = direction;
            mSince = System.currentTimeMillis();
        }

        String text() {
            return String.format(Locale.US, "%.2f", now());
        }
    }
}
