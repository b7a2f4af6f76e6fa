/*
 * Tests the keypad button editors end to end: each test starts the processor with a demo system
 * file, often a copy from data with an older firmware or extra XML spliced in, reaches a keypad
 * screen through keypad, opens an editor with openEditor, works its zone rows, and checks the
 * commands the processor received, the app's Project model and the XML the processor serves
 * afterwards. The firmware picks the editor: TWEAK_FIRMWARE opens the level editor, while the demo
 * files as shipped open the button builder. The tweaking strategy from StrategyStore is shared
 * across screens, so tests check that it holds no button once an editor closes.
 */
package com.dradalor.lutronhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.dradalor.lutronhome.activity.GUIButtonBuilder;
import com.dradalor.lutronhome.activity.GUILevelEditor;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingStrategy;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Button.ButtonEditTypes;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.tablet.GUILevelEditorTablet;
import com.dradalor.lutronhome.tablet.GUITablet;
import com.dradalor.lutronhome.zone.ZoneTestBase;
import com.dradalor.lutronhomeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The level editor of a keypad button's scene and the button builder, opened from the keypad's
 * edit menu, against the stand-in: the live preview, the tweak and build commands and what the
 * processor then serves; the edit types that decide how a button is edited, and shared scenes.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelEditorTest extends ZoneTestBase {
    /** Firmware from before the builder: buttons are tweaked, not built. */
    private static final String TWEAK_FIRMWARE = "7.5.0";

    /**
     * The level editor previews a level live with an output command, and only Save sends the
     * tweak, which the processor then keeps in its XML.
     */
    @Test
    public void aTweakedLevelIsPreviewedAndSavedAtTheProcessor() throws Exception {
        startProcessor(data("ra2_demo", TWEAK_FIRMWARE), SystemType.RADIORA2, PASSWORD);
        Activity keypad = keypad("Kitchen", "Kitchen Entry");
        // The scene's loads are moved away from their scene levels first, so the editor showing
        // 100% and On proves it reads the scene, not the live levels.
        int count = movedLoads();
        final Activity editor = openEditor(keypad, R.id.chevron_button1);
        // This firmware gives the tweak editor, not the builder.
        assertEquals(GUILevelEditor.class, editor.getClass());
        assertEquals("Cooking", editor.getTitle());
        assertShowsTheScene(editor, count);
        View lights = zoneView(decor(editor), "Main Lights");
        slide(lights, R.id.zonecontrol_seekbar, 60);
        // Sliding to 60 drives output 10 at once as a preview; no tweak may go out before Save.
        waitForCommand("#OUTPUT,10,1,60");
        waitForText(lights, R.id.zone_level_text, "60%");
        assertFalse(mProcessor.getReceivedCommands().toString().contains("#TWEAK"));

        tap(editor, "Save");
        // The tweak carries the keypad, the button, the zone and 60, with the scene's fade of two
        // seconds.
        waitForCommand("#TWEAK,20,1,1,10,60,00:00:02.00,00:00:00.00,");
        waitFor(() -> editor.isFinishing());
        // Closing the editor must clear the button held by the shared tweaking strategy.
        assertNull(strategy().getButtonForTweaking());
        // The model is changed in place: the first action's first preset's first assignment is now
        // at 60.
        assertEquals(60f, button(0, 0).getActions().get(0).getPresets().get(0).getPresetAssignments().get(0).getLevel(), 0f);
        String xml = servedXml();
        // The slice runs from the Cooking button's name to the next button's, so the level found
        // belongs to Cooking alone.
        String cooking = xml.substring(xml.indexOf("Name=\"Cooking\""), xml.indexOf("Name=\"Press Off\""));
        assertTrue(cooking, cooking.contains("<Level>60</Level>"));
    }

    /**
     * The tablet editor lists the scene's areas and keeps unsaved edits across its tabs; Cancel
     * discards them and sends no tweak.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void theTabletEditorShowsTheSceneAreasAndCancelSendsNothing() throws Exception {
        startProcessor(data("ra2_demo", TWEAK_FIRMWARE), SystemType.RADIORA2, PASSWORD);
        // Editing must be allowed before the tablet starts, since it builds its menus from the
        // preference.
        allowEditing();
        GUITablet tablet = Robolectric.buildActivity(GUITablet.class, startApp()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        selectTab(tablet, GUITablet.TabTypes.CONTROL_MONITOR_TAB);
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) tablet.findViewById(R.id.AreaListView)).performItemClick(null, 1, 1);
        StartTest.tap(tablet, "Keypads");
        View chevron = tablet.findViewById(R.id.chevron_button1);
        // The chevrons stay hidden until Edit levels turns the edit mode on.
        assertEquals(View.GONE, chevron.getVisibility());
        StartTest.tap(tablet, "Edit levels");
        assertEquals(View.VISIBLE, chevron.getVisibility());
        int count = movedLoads();
        chevron.performClick();
        // The chevron only starts an intent; the editor is built from it here.
        final Activity editor = launch(shadowOf(tablet).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GUILevelEditorTablet.class, editor.getClass());
        assertShowsTheScene(editor, count);
        // The whole home, then the one area the scene's zones are in.
        assertEquals("[Demo Home, Demo Home, Kitchen]", Tour.texts(editor.findViewById(R.id.arealist)).toString());

        View lights = zoneView(decor(editor), "Main Lights");
        slide(lights, R.id.zonecontrol_seekbar, 60);
        waitForText(lights, R.id.zone_level_text, "60%");
        // Another tab hides the zone row; going back must still show the unsaved 60% rather than
        // reload the scene.
        tap(editor, "Scenes");
        assertNull(zoneView(decor(editor), "Main Lights"));
        tap(editor, "Lights");
        assertEquals("60%", text(zoneView(decor(editor), "Main Lights"), R.id.zone_level_text));
        assertNotNull(zoneView(decor(editor), "Island Pendants"));

        tap(editor, "Cancel");
        // Cancel closes the editor at once, with no reply from the processor to wait for.
        assertTrue(editor.isFinishing());
        assertNull(strategy().getButtonForTweaking());
        assertFalse(mProcessor.getReceivedCommands().toString().contains("#TWEAK"));
    }

    /**
     * A scene controller and a shade group in one button's scene are each saved with a tweak of
     * their own, one carrying a scene number, the other a level.
     */
    @Test
    public void scenesOfShadeGroupsAndSceneControllersAreSavedWithTheirOwnCommands() throws Exception {
        // A scene controller in the living room, sent to scene 2 by the Shades Open button.
        startProcessor(data("hwqs_demo", TWEAK_FIRMWARE,
                "<DeviceGroup Name=\"Living Room Entry\"", "<DeviceGroup Name=\"Living Eye\" SortOrder=\"1\"><Devices><Device"
                        + " Name=\"Living Eye\" IntegrationID=\"25\" DeviceType=\"GRAFIK_EYE_QS\" GangPosition=\"0\" /></Devices>"
                        + "</DeviceGroup><DeviceGroup Name=\"Living Room Entry\"",
                "<PresetAssignment AssignmentName=\"Living Shades\"", "<PresetAssignment AssignmentName=\"Living Eye\""
                        + " AssignmentType=\"1\"><IntegrationID>25</IntegrationID><Number>2</Number><Fade>00:00:00.00</Fade>"
                        + "<Delay>00:00:00.00</Delay></PresetAssignment><PresetAssignment AssignmentName=\"Living Shades\""),
                SystemType.HWQS, PASSWORD);
        // The second chevron is the button whose scene holds the living room shades.
        final Activity editor = openEditor(keypad("Living Room", "Living Room Entry"), R.id.chevron_button2);
        // The shade group's scene 1 gives the window shade; the scene controller follows the zones.
        View shade = zoneView(decor(editor), "Window Shade");
        // Shade rows have their own seek bar id.
        slide(shade, R.id.shade_zonecontrol_seekbar, 40);
        waitForText(shade, R.id.zone_level_text, "40%");
        Spinner scenes = (Spinner) decor(editor).findViewById(R.id.scene_spinner);
        // The spinner opens on the controller's scene spliced into the XML; choosing 3 sends that
        // scene to device 25 at once as a preview.
        assertEquals(2, scenes.getSelectedItemPosition());
        scenes.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        waitForCommand("#DEVICE,25,0,7,3");

        tap(editor, "Save");
        waitFor(() -> editor.isFinishing());
        // Two tweaks: device 25 set to scene 3, and zone 14 of the shade group set to 40.
        assertTrue(mProcessor.getReceivedCommands().contains("#TWEAK,21,1,2,25,3,00:00:00.00,00:00:00.00,0"));
        assertTrue(mProcessor.getReceivedCommands().contains("#TWEAK,30,2,1,14,40,00:00:00.00,00:00:00.00,0"));
        String xml = servedXml();
        // The processor now serves the controller's assignment with scene 3 in place of 2.
        assertTrue(xml.contains("<IntegrationID>25</IntegrationID><Number>3</Number>"));
    }

    /**
     * A group scene that sets another group's scene has its zones listed too; the window shade
     * shows the spliced scene by its name.
     */
    @Test
    public void aGroupSceneThatSetsAnotherGroupsSceneListsItsZones() throws Exception {
        // The shades' Open scene also sends the sheers to their own Open scene.
        startProcessor(data("hwqs_demo", TWEAK_FIRMWARE, "<PresetAssignment AssignmentName=\"Window Shade\"",
                "<PresetAssignment AssignmentName=\"Living Sheers\" AssignmentType=\"1\"><IntegrationID>31</IntegrationID><Number>1</Number>"
                        + "<Fade>00:00:00.00</Fade><Delay>00:00:00.00</Delay></PresetAssignment><PresetAssignment AssignmentName=\"Window Shade\""),
                SystemType.HWQS, PASSWORD);
        Activity editor = openEditor(keypad("Living Room", "Living Room Entry"), R.id.chevron_button2);
        // A shade set by a scene shows the scene's name, Open, rather than a percentage.
        assertEquals("Open", text(zoneView(decor(editor), "Window Shade"), R.id.zone_level_text));
    }

    @Test
    public void hwiTweaksNameTheKeypadAndTheZoneByAddress() throws Exception {
        // The HWI demo file is used as shipped; on HWI buttons are tweaked, so the level editor
        // opens.
        startProcessor("hwi_demo", SystemType.HWI);
        final Activity editor = openEditor(keypad("Main House", "Kitchen", "Kitchen Entry"), R.id.chevron_button1);
        View lights = zoneView(decor(editor), "Main Lights");
        slide(lights, R.id.zonecontrol_seekbar, 60);
        waitForText(lights, R.id.zone_level_text, "60%");
        tap(editor, "Save");
        // HWI addresses the keypad and the zone by their bracketed addresses instead of
        // integration IDs.
        waitForCommand("#TWEAK,[01:04:01],1,1,[01:01:01:01],60,00:00:02.00,00:00:00.00");
        waitFor(() -> editor.isFinishing());
    }

    /**
     * A shared scene warns before editing; the negative answer closes the editor and clears the
     * tweaking strategy.
     */
    @Test
    public void aSharedSceneWarnsAndCancelLeavesTheEditor() throws Exception {
        startProcessor(data("ra2_demo", TWEAK_FIRMWARE, "<Preset Name=\"Press On\">", "<Preset Name=\"Press On\" SharedScene=\"1\">"),
                SystemType.RADIORA2, PASSWORD);
        Activity editor = openEditor(keypad("Kitchen", "Kitchen Entry"), R.id.chevron_button1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The warning is compared against the app's own string resource, so changed wording in it
        // does not break the test.
        assertEquals(editor.getString(R.string.shared_scene_usage_editing_warning), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        assertNull(strategy().getButtonForTweaking());
    }

    @Test
    public void aZoneAddedToAButtonIsBuiltAtTheProcessor() throws Exception {
        // As shipped, the demo file's firmware opens the builder rather than the level editor.
        startProcessor("ra2_demo", SystemType.RADIORA2);
        final Activity builder = openEditor(keypad("Kitchen", "Kitchen Entry"), R.id.chevron_button1);
        assertEquals(GUIButtonBuilder.class, builder.getClass());
        assertEquals("Cooking", builder.getTitle());
        // The areas with lights, then the living room's lights: its lamps are not in the scene.
        clickRow(builder, "Living Room");
        CheckBox lamps = (CheckBox) row(builder, "Lamps").findViewById(R.id.zone_checkbox);
        assertFalse(lamps.isChecked());
        // Ticking a zone that is not in the scene adds it; Save then sends a build command for
        // zone 15 at 100.
        lamps.performClick();
        tap(builder, "Save");
        waitForCommand("#BUILD,20,1,ZONE,15,100,00:00:00.00,00:00:00.00");
        waitFor(() -> builder.isFinishing());
        // Three assignments: the scene's two loads and the lamps just added.
        assertEquals(3, button(0, 0).getProgrammablePreset().getPresetAssignments().size());
        String xml = servedXml();
        // The same slice as in the tweak test, so the lamps' ID is checked in Cooking's scene
        // alone.
        String cooking = xml.substring(xml.indexOf("Name=\"Cooking\""), xml.indexOf("Name=\"Press Off\""));
        assertTrue(cooking, cooking.contains("<IntegrationID>15</IntegrationID>"));
    }

    /**
     * Each tab of the builder lists only the areas with zones of its kind, each with a count of
     * the button's zones there.
     */
    @Test
    public void aKindOfZonesListsItsAreasEachWithTheButtonsZonesThere() throws Exception {
        // A relay output in the file's own form; it is spliced in before the kitchen's fan and the
        // living room's lamps so each area gets one.
        String relay = "<Output Name=\"%s\" IntegrationID=\"%d\" OutputType=\"RELAY\" SortOrder=\"5\" />";
        // The third pair puts the kitchen relay, at 100, into the file's first preset assignment,
        // which the count below shows is in this button's scene.
        startProcessor(data("ra2_demo", "7.9.111",
                "<Output Name=\"Ceiling Fan\"", String.format(relay, "Kitchen Relay", 50) + "<Output Name=\"Ceiling Fan\"",
                "<Output Name=\"Lamps\"", String.format(relay, "Patio Relay", 51) + "<Output Name=\"Lamps\"",
                "<PresetAssignment ", "<PresetAssignment AssignmentName=\"Kitchen Relay\" AssignmentType=\"2\"><IntegrationID>50"
                        + "</IntegrationID><Level>100</Level></PresetAssignment><PresetAssignment "), SystemType.RADIORA2, PASSWORD);
        Activity builder = openEditor(keypad("Kitchen", "Kitchen Entry"), R.id.chevron_button1);
        View areas = builder.findViewById(R.id.editor_frame);
        tap(builder, "Shades");
        // Shades lists only the living room; none of its shades are in the scene.
        assertEquals("[Living Room, 0 added]", Tour.texts(areas).toString());
        tap(builder, "Misc");
        // Both relays fall under Misc; only the kitchen one is in the scene, so the kitchen counts
        // 1 and the living room 0.
        assertEquals("[Kitchen, 1 added, Living Room, 0 added]", Tour.texts(areas).toString());
    }

    /**
     * A shared scene opens in the builder too, but its zones cannot be ticked.
     */
    @Test
    public void aSharedSceneIsNotBuilt() throws Exception {
        startProcessor(data("ra2_demo", "7.9.111", "<Preset Name=\"Press On\">", "<Preset Name=\"Press On\" SharedScene=\"1\">"),
                SystemType.RADIORA2, PASSWORD);
        Activity builder = openEditor(keypad("Kitchen", "Kitchen Entry"), R.id.chevron_button1);
        clickRow(builder, "Living Room");
        assertFalse(row(builder, "Lamps").findViewById(R.id.zone_checkbox).isEnabled());
    }

    /**
     * The edit type is worked out on each call from the system type, the firmware and the button's
     * own flag, so changing them in place changes the answer at once.
     */
    @Test
    public void editTypesFollowTheSystemAndItsFirmware() throws Exception {
        startProcessor("hwqs_demo", SystemType.HWQS);
        Activity keypad = keypad("Kitchen", "Kitchen Entry");
        // The first button of the first keypad in the first and in the second area.
        Button cooking = button(0, 0);
        Button relax = button(1, 0);
        // Builder firmware: single-action buttons and, on HWQS, advanced toggles are built.
        assertEquals(ButtonEditTypes.BUTTON_EDIT_TYPE_BUILD, cooking.getEditType());
        assertEquals(ButtonEditTypes.BUTTON_EDIT_TYPE_BUILD, relax.getEditType());
        // The saved system object is changed in place; the button reads the type from it on every
        // call.
        mSystem.setSystemType(SystemType.RADIORA2);
        assertEquals(ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK, cooking.getEditType());
        // With the older firmware, the toggle button goes back to tweaking as well.
        Project.getInstance().setAppVersion(TWEAK_FIRMWARE);
        assertEquals(ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK, relax.getEditType());
        // HWI buttons are tweaked when the XML marks them, never built.
        mSystem.setSystemType(SystemType.HWI);
        assertEquals(ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK, relax.getEditType());
        // On HWI the XML's flag alone decides: cleared, the button is not editable at all.
        relax.setIsButtonTweakable(false);
        assertEquals(ButtonEditTypes.BUTTON_EDIT_TYPE_NONE, relax.getEditType());

        // Without homeowner editing, the keypad screen offers no edit.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("com.dradalor.lutronhome.enable_homeowner_editing", false).commit();
        // HWQS is set back so that only the preference can hide the edit item; invalidating the
        // menu makes the screen rebuild it with the preference read again.
        mSystem.setSystemType(SystemType.HWQS);
        keypad.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menuOf(decor(keypad)).findItem(R.id.action_edit).isVisible());
    }

    /** Moves the loads of Cooking's scene (both at 100; the pendants are switched) elsewhere; returns the commands so far. */
    private int movedLoads() {
        // Output 10 goes to 12 and output 11 to 0, away from their scene levels of 100 and On.
        sendToProcessor("#OUTPUT,10,1,12");
        sendToProcessor("#OUTPUT,11,1,0");
        // The size marks where the editor's commands will begin in the received list.
        return mProcessor.getReceivedCommands().size();
    }

    /** The editor shows the scene's levels: it asked the processor for neither load's level. */
    private void assertShowsTheScene(Activity editor, int count) {
        // Another output is queried first, so the list read next has caught up with what the
        // editor sent on opening.
        sendToProcessor("?OUTPUT,15,1");
        List<String> sent = mProcessor.getReceivedCommands().subList(count, mProcessor.getReceivedCommands().size());
        // The sent commands are the assertion's message, so a failure shows what the editor did
        // ask.
        assertFalse(sent.toString(), sent.contains("?OUTPUT,10,1") || sent.contains("?OUTPUT,11,1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100%", text(zoneView(decor(editor), "Main Lights"), R.id.zone_level_text));
        assertEquals("On", text(zoneView(decor(editor), "Island Pendants"), R.id.zone_level_text));
    }

    /** The keypad screen reached from the area menu through these labels, with editing allowed. */
    private Activity keypad(String... path) throws Exception {
        // Editing is allowed before the app starts so the keypad screen offers its edit item.
        allowEditing();
        Activity screen = launch(startApp());
        for (String label : path) {
            // Each label opens the next screen, from the area menu down to the keypad screen.
            screen = launch(tap(screen, label));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The keypad's edit menu item, then the chevron of a button; returns the editor it opens. */
    private Activity openEditor(Activity keypad, int chevron) throws Exception {
        // The edit item is reached through the menu itself, since it may sit in the overflow with
        // no view to click.
        menuOf(decor(keypad)).performIdentifierAction(R.id.action_edit, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // In edit mode the chevron starts the editor's intent, which is then built and shown here.
        keypad.findViewById(chevron).performClick();
        Activity editor = launch(shadowOf(keypad).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /**
     * Commits at once, so the activities started right after read the value.
     */
    private static void allowEditing() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("com.dradalor.lutronhome.enable_homeowner_editing", true).commit();
    }

    /**
     * The decor view holds the action bar too, so the searches below also see its menu and tabs.
     */
    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The list row that shows the text. */
    private static View row(Activity activity, String text) {
        return rowOf(decor(activity), text);
    }

    /**
     * Depth first, the first view whose parent is a ListView and whose texts include the one
     * given; null if no row has it.
     */
    private static View rowOf(View view, String text) {
        if (view.getParent() instanceof ListView && Tour.texts(view).contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = rowOf(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void clickRow(Activity activity, String text) {
        // A click on the row opens the area's zones; the looper then runs the list update.
        row(activity, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The action bar's menu; its overflow items have no view of their own. */
    private static Menu menuOf(View view) {
        // Depth first through the view tree; the first ActionMenuView found gives its menu, or
        // null if there is none.
        if (view instanceof ActionMenuView) {
            return ((ActionMenuView) view).getMenu();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Menu menu = menuOf(((ViewGroup) view).getChildAt(i));
            if (menu != null) {
                return menu;
            }
        }
        return null;
    }

    /** A button of the first keypad of an area of the whole home. */
    private static Button button(int area, int index) throws Exception {
        // Areas under the root of the whole home, the first device group of one area, its first
        // device, and one of its buttons by index.
        return Project.getInstance().getRootArea().getAreas().get(area).getDeviceGroups().get(0).getDevices().get(0).getButtons().get(index);
    }

    private static TweakingStrategy strategy() {
        // The cast holds because StrategyStore gives the tweaking strategy for this key.
        return (TweakingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL);
    }

    private String servedXml() throws Exception {
        // The processor serves the system XML over HTTP on its XML port; it is read whole as
        // UTF-8.
        try (InputStream in = new URL("http://127.0.0.1:" + mProcessor.getXmlPort() + "/system.xml").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A copy of a demo system file with this firmware version and the first of each text replaced. */
    static File data(String raw, String firmware, String... replacements) throws Exception {
        // The firmware goes into the first AppVer element, whatever version the file had.
        String xml = new String(Files.readAllBytes(new File("src/main/res/raw/" + raw + ".xml").toPath()), StandardCharsets.UTF_8)
                .replaceFirst("<AppVer>[^<]*</AppVer>", "<AppVer>" + firmware + "</AppVer>");
        // The replacements come in pairs: the text to find, then what to put in its place, only at
        // its first occurrence.
        for (int i = 0; i < replacements.length; i += 2) {
            int at = xml.indexOf(replacements[i]);
            xml = xml.substring(0, at) + replacements[i + 1] + xml.substring(at + replacements[i].length());
        }
        // Each call writes a new temporary file, removed when the JVM exits.
        File file = File.createTempFile(raw, ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
