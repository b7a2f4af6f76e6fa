package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The programming edits of the telnet integration, as the protocol header of StandInProcessor
 * gives them: build commands for keypad buttons and timeclock events, and tweaks of a button's or
 * a scene's preset. Each is applied to the system file, whose export date and time become now, so
 * that the next download shows it; a malformed one changes nothing.
 */
class Programming {
    private static final String TIME = "\\d\\d:\\d\\d:\\d\\d\\.\\d\\d";
    private static final Pattern EVENT_TIME = Pattern.compile("(Sunrise|Sunset)(([+-])(\\d\\d)([0-5]\\d))?");

    private final SystemFile mFile;

    Programming(SystemFile file) {
        mFile = file;
    }

    /** A "#BUILD" line split at its commas; the reply. */
    String build(String[] p) throws Exception {
        try {
            String number = p[3].equals("WEEKLY") || p[3].equals("HOLIDAY") ? event(p) : assign(p);
            if (number != null) {
                mFile.touch();
                return "~BUILD,OK," + p[1] + "," + number;
            }
        } catch (RuntimeException e) {
            // malformed
        }
        return "~BUILD,ERROR";
    }

    /** A "#TWEAK" line of a button's preset (1) or a scene's (2) split at its commas; the reply. */
    String tweak(String[] p) throws Exception {
        try {
            Element preset = null;
            if (mFile.isHwi() && p.length == 8 && p[2].equals("1")) {
                Element button = hwiButton(p[1], p[3]);
                preset = button == null ? null : first(button, "Preset");
            } else if (!mFile.isHwi() && p.length == 9 && p[2].equals("1")) {
                Element button = button(p[1], p[3]);
                preset = button == null ? null : preset(button, false);
            } else if (!mFile.isHwi() && p.length == 9 && p[2].equals("2")) {
                Element scene = scene(p[1], p[3]);
                preset = scene == null ? null : first(scene, "Preset");
            }
            Element pa = preset == null ? null : assignment(preset, p[4]);
            if (pa != null) {
                String type = pa.getAttribute("AssignmentType");
                String value = type.equals("1") ? String.valueOf(Integer.parseUnsignedInt(p[5])) : level(p[5]);
                String tilt = type.equals("3") ? level(p[8]) : null;
                String fade = tweakTime(p[6]);
                String delay = tweakTime(p[7]);
                set(pa, type.equals("1") ? "Number" : type.equals("3") ? "Lift" : "Level", value);
                if (tilt != null) {
                    set(pa, "Tilt", tilt);
                }
                set(pa, "Fade", fade);
                set(pa, "Delay", delay);
                mFile.touch();
                return "~TWEAK,OK";
            }
        } catch (RuntimeException e) {
            // malformed
        }
        return "~TWEAK,ERROR";
    }

    /** ZONE, SCENE or REMOVE for the preset of a button or an event; its number, or null. */
    private String assign(String[] p) {
        Element owner = button(p[1], p[2]);
        if (owner == null) {
            Element tc = mFile.byId("Timeclock", id(p[1]));
            owner = tc == null ? null : mFile.child(tc, "TimeclockEvent", "EventNumber", p[2]);
        }
        if (owner == null) {
            return null;
        }
        Element preset = preset(owner, false);
        Element old = preset == null ? null : assignment(preset, p[4]);
        if (p[3].equals("REMOVE") && p.length == 5 && old != null) {
            old.getParentNode().removeChild(old);
            return p[2];
        }
        boolean zone = p[3].equals("ZONE");
        boolean tilt = zone && p.length == 9;
        Element target = zone ? mFile.byId("Output", id(p[4])) : p[3].equals("SCENE") ? mFile.group(id(p[4])) : null;
        if (target == null || (p.length != 8 && !tilt) || !p[6].matches(TIME) || !p[7].matches(TIME)) {
            return null;
        }
        Element pa = owner.getOwnerDocument().createElement("PresetAssignment");
        pa.setAttribute("AssignmentName", target.getAttribute("Name"));
        pa.setAttribute("AssignmentType", zone ? tilt ? "3" : "2" : "1");
        set(pa, "IntegrationID", String.valueOf(id(p[4])));
        if (!zone) {
            set(pa, "Number", String.valueOf(Integer.parseUnsignedInt(p[5])));
        } else if (tilt) {
            set(pa, "Lift", level(p[5]));
            set(pa, "Tilt", level(p[8]));
        } else {
            set(pa, "Level", level(p[5]));
        }
        set(pa, "Fade", p[6]);
        set(pa, "Delay", p[7]);
        if (old != null) {
            old.getParentNode().replaceChild(pa, old);
        } else {
            preset = preset != null ? preset : preset(owner, true);
            Element list = SystemFile.childElement(preset, "PresetAssignments");
            (list != null ? list : preset).appendChild(pa);
        }
        return p[2];
    }

    /** WEEKLY or HOLIDAY: makes (number -1) or changes a timeclock event; its number, or null. */
    private String event(String[] p) {
        Element tc = mFile.byId("Timeclock", id(p[1]));
        if (tc == null) {
            return null;
        }
        List<String> modes = new ArrayList<>();
        for (String index : p[4].split(":")) {
            Element mode = mFile.child(tc, "TimeclockMode", "Index", index);
            if (mode == null) {
                return null;
            }
            modes.add(mode.getAttribute("Name"));
        }
        boolean weekly = p[3].equals("WEEKLY");
        int count = weekly ? 0 : Integer.parseInt(p[6]);
        int nameAt = weekly ? 7 : 7 + 3 * count;
        if (p.length <= nameAt || (weekly ? !p[6].matches("[01]{7}") : count < 1 || count > 10)) {
            return null;
        }
        Element event = mFile.child(tc, "TimeclockEvent", "EventNumber", p[2]);
        String number = p[2];
        if (p[2].equals("-1")) {
            int max = 0;
            for (Element e : SystemFile.all(tc, "TimeclockEvent")) {
                max = Math.max(max, Integer.parseInt(e.getAttribute("EventNumber")));
            }
            number = String.valueOf(max + 1);
        } else if (event == null) {
            return null;
        }
        String name = String.join(",", Arrays.copyOfRange(p, nameAt, p.length));
        String[][] time = time(p[5]);
        List<Element> dates = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Element date = tc.getOwnerDocument().createElement("Date");
            date.setAttribute("Month", String.valueOf(range(p[7 + 3 * i], 1, 12)));
            date.setAttribute("Date", String.valueOf(range(p[8 + 3 * i], 1, 31)));
            if (!p[9 + 3 * i].equals("0000")) {
                date.setAttribute("Year", String.valueOf(range(p[9 + 3 * i], 1, 9999)));
            }
            dates.add(date);
        }
        if (event == null) {
            event = (Element) container(tc, "TimeclockEvents").appendChild(tc.getOwnerDocument().createElement("TimeclockEvent"));
            preset(event, true);
        }
        for (String attribute : new String[] {"Days", "RefRoutineID", "Time", "VariableEvent", "Offset"}) {
            event.removeAttribute(attribute);
        }
        event.setAttribute("Name", name);
        event.setAttribute("ScheduleType", weekly ? "Weekly" : "Override");
        event.setAttribute("Mode", String.join(",", modes));
        event.setAttribute("EventNumber", number);
        for (String[] attribute : time) {
            event.setAttribute(attribute[0], attribute[1]);
        }
        if (weekly) {
            event.setAttribute("Days", SystemFile.days(p[6]));
        } else {
            event.setAttribute("RefRoutineID", routines(tc, dates));
        }
        return number;
    }

    /** The event attributes for "HHMM", "Sunrise", "Sunset" or one of those with an offset. */
    private static String[][] time(String text) {
        if (text.matches("([01]\\d|2[0-3])[0-5]\\d")) {
            return new String[][] {{"Type", "Fixed"}, {"Time", text.substring(0, 2) + ":" + text.substring(2)}};
        }
        Matcher m = EVENT_TIME.matcher(text);
        if (!m.matches()) {
            throw new IllegalArgumentException(text);
        }
        return m.group(2) == null ? new String[][] {{"Type", "Variable"}, {"VariableEvent", m.group(1)}}
                : new String[][] {{"Type", "Offset"}, {"VariableEvent", m.group(1)}, {"Offset", m.group(3) + m.group(4) + ":" + m.group(5)}};
    }

    /** One new Schedule routine per date, as XMLParser1 takes the first date of each; their ids. */
    private String routines(Element tc, List<Element> dates) {
        Element schedules = container(tc, "Schedules");
        int id = 0;
        for (Element s : SystemFile.all(tc, "Schedule")) {
            id = Math.max(id, Integer.parseInt(s.getAttribute("RoutineID")));
        }
        List<String> ids = new ArrayList<>();
        for (Element date : dates) {
            Element schedule = (Element) schedules.appendChild(tc.getOwnerDocument().createElement("Schedule"));
            schedule.setAttribute("RoutineID", String.valueOf(++id));
            schedule.appendChild(date);
            ids.add(String.valueOf(id));
        }
        return String.join(",", ids);
    }

    /** The button component of a QS keypad, or null. */
    private Element button(String device, String component) {
        Element d = mFile.byId("Device", id(device));
        Element c = d == null ? null : mFile.child(d, "Component", "ComponentNumber", component);
        return c == null || !"BUTTON".equalsIgnoreCase(c.getAttribute("ComponentType")) ? null : SystemFile.childElement(c, "Button");
    }

    /** The button of an HWI keypad named by its address, or null. */
    private Element hwiButton(String address, String number) {
        for (Element d : SystemFile.all(mFile.first("Project"), "Device")) {
            Element a = SystemFile.childElement(d, "Address");
            if (a != null && SystemFile.pad(SystemFile.text(a)).equals(SystemFile.pad(address))) {
                for (Element b : SystemFile.all(d, "Button")) {
                    if (SystemFile.text(SystemFile.childElement(b, "Number")).equals(number)) {
                        return b;
                    }
                }
            }
        }
        return null;
    }

    /** The scene of this number whose area or shade group has this integration id, or null. */
    private Element scene(String owner, String number) {
        for (Element scene : SystemFile.all(mFile.first("Project"), "Scene")) {
            Node n = scene.getParentNode();
            while (n instanceof Element && !n.getNodeName().matches("Area|ShadeGroup")) {
                n = n.getParentNode();
            }
            if (scene.getAttribute("Number").equals(number) && n instanceof Element
                    && ((Element) n).getAttribute("IntegrationID").equals(String.valueOf(id(owner)))) {
                return scene;
            }
        }
        return null;
    }

    /** The programmed preset, as the model takes it: the first named "Press On" or "Press". */
    private static Element preset(Element owner, boolean create) {
        for (Element preset : SystemFile.all(owner, "Preset")) {
            if (preset.getAttribute("Name").matches("Press( On)?")) {
                return preset;
            }
        }
        if (!create) {
            return null;
        }
        Element parent = SystemFile.childElement(owner, "Actions");
        Element action = owner.getOwnerDocument().createElement("Action");
        action.setAttribute("Name", "Press");
        action.setAttribute("ActionType", "1");
        (parent != null ? parent : owner).appendChild(action);
        Element preset = (Element) action.appendChild(owner.getOwnerDocument().createElement("Preset"));
        preset.setAttribute("Name", "Press");
        return preset;
    }

    /** The assignment of the preset to this target: its IntegrationID (QS) or ZoneNum (HWI). */
    private Element assignment(Element preset, String target) {
        for (Element pa : SystemFile.all(preset, mFile.isHwi() ? "Output" : "PresetAssignment")) {
            String id = SystemFile.text(SystemFile.childElement(pa, mFile.isHwi() ? "ZoneNum" : "IntegrationID"));
            if (mFile.isHwi() ? SystemFile.pad(id).equals(SystemFile.pad(target)) : id.equals(String.valueOf(id(target)))) {
                return pa;
            }
        }
        return null;
    }

    private static Element first(Element parent, String tag) {
        List<Element> all = SystemFile.all(parent, tag);
        return all.isEmpty() ? null : all.get(0);
    }

    /** The child of this tag, made if missing. */
    private static Element container(Element parent, String tag) {
        Element e = SystemFile.childElement(parent, tag);
        return e != null ? e : (Element) parent.appendChild(parent.getOwnerDocument().createElement(tag));
    }

    /** Sets the text of the child of this tag, made if missing; null leaves it. */
    private static void set(Element parent, String tag, String text) {
        if (text != null) {
            container(parent, tag).setTextContent(text);
        }
    }

    /** A fade or delay of a tweak; empty (null) keeps the one the assignment has. */
    private static String tweakTime(String text) {
        if (text.isEmpty()) {
            return null;
        }
        if (!text.matches(TIME)) {
            throw new IllegalArgumentException(text);
        }
        return text;
    }

    /** A level of 0 to 100, or 101 for "unaffected". */
    private static String level(String text) {
        return String.valueOf(range(text, 0, 101));
    }

    private static int range(String text, int min, int max) {
        int n = Integer.parseInt(text);
        if (n < min || n > max) {
            throw new IllegalArgumentException(text);
        }
        return n;
    }

    private static int id(String text) {
        return Integer.parseInt(text.trim());
    }
}
