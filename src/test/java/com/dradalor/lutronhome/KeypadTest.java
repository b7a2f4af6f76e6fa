/*
 * Drives the app from the launcher through the area menus to keypad screens and checks both sides:
 * the commands the processor receives and the views the app builds. Each test starts the processor
 * with a system file, launches the intent from startApp, then follows labels with StartTest.tap
 * and launch; Tour.find and Tour.texts search a view tree by its text. Keypad state outlives one
 * screen, held in GUIManager and the default preferences, so the favorite test resets the selected
 * page and sets the startup preference to stand for a new start of the app.
 */
package com.dradalor.lutronhome;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronhome.activity.GUIAreaMenu;
import com.dradalor.lutronhome.activity.GUIKeypad;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.tablet.GUITablet;
import com.dradalor.lutronhome.tablet.KeypadColumn;
import com.dradalor.lutronhomeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Keypads against the stand-in: presses and LEDs, the lock, favorites, and how keypads are split
 * into pages.
 */
@RunWith(RobolectricTestRunner.class)
public class KeypadTest extends AppTest {
    /** src/test/resources/keypads.xml: keypads of each paging kind. */
    private static final String KEYPADS = "../../../test/resources/keypads";

    /**
     * A touch on a keypad button must reach the processor as a press and a release, and the
     * button's LED must light only once the app hears back.
     */
    @Test
    public void pressLightsTheLed() throws Exception {
        startProcessor("ra2_demo", SystemType.RADIORA2);
        // startApp gives the area menu's intent; each tap returns the intent of the screen a label
        // opens, so the chain ends at the keypad screen, typed by inference as GUIKeypad.
        GUIKeypad keypad = launch(StartTest.tap(launch(StartTest.tap(launch(startApp()), "Kitchen")), "Kitchen Entry"));
        assertEquals("Kitchen Keypad", keypad.getActionBar().getTitle());
        // Waiting for this query first means the keypad screen is already talking to the processor
        // when the touches below are sent.
        waitForCommand("?DEVICE,20,81,9");
        final View cooking = Tour.find(keypad.findViewById(R.id.keypad_viewpager), "Cooking");
        assertFalse(cooking.isActivated());
        // Down and up are dispatched as two separate events, as a finger gives them, rather than
        // as a single click.
        touch(cooking, MotionEvent.ACTION_DOWN);
        touch(cooking, MotionEvent.ACTION_UP);
        // The release is awaited; the press, which the down event sent earlier, must then already
        // be in the received list.
        waitForCommand("#DEVICE,20,1,4");
        assertTrue(mProcessor.getReceivedCommands().contains("#DEVICE,20,1,3"));
        // The LED is lit from what comes back over the connection, so the looper is run until the
        // view turns activated.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cooking.isActivated();
            }
        });
    }

    /**
     * While the keypad is locked, its overlay shows and a touch sends nothing; unlocking hides the
     * overlay again.
     */
    @Test
    public void lockedKeypadShowsItsOverlayAndSendsNoPress() throws Exception {
        startProcessor("ra2_demo", SystemType.RADIORA2);
        final Activity keypad = launch(StartTest.tap(launch(StartTest.tap(launch(startApp()), "Kitchen")), "Kitchen Entry"));
        assertEquals(View.GONE, keypad.findViewById(R.id.locked_text).getVisibility());
        // The lock goes out over the app's own telnet connection, and the overlay appears only
        // once the app has the new state, hence the wait.
        TelnetManager.getInstance().sendCommands("#DEVICE,20,0,1,1");
        waitForLock(keypad, View.VISIBLE);
        View cooking = Tour.find(keypad.findViewById(R.id.keypad_viewpager), "Cooking");
        touch(cooking, MotionEvent.ACTION_DOWN);
        touch(cooking, MotionEvent.ACTION_UP);
        // Unlocking goes out after anything the touch sent.
        TelnetManager.getInstance().sendCommands("#DEVICE,20,0,1,0");
        waitForLock(keypad, View.GONE);
        // Checked only after the unlock has shown, so a press from the touch would already be in
        // the list.
        assertFalse(mProcessor.getReceivedCommands().contains("#DEVICE,20,1,3"));
    }

    /**
     * A keypad page marked as favorite is the page a later start opens, even where the keypad
     * would otherwise open on another page.
     */
    @Test
    public void favoriteKeypadPageOpensAtTheNextStart() throws Exception {
        startProcessor(KEYPADS, SystemType.RADIORA2);
        Activity keypad = launch(StartTest.tap(launch(StartTest.tap(launch(startApp()), "Hall")), "Hall Table"));
        ViewPager pager = (ViewPager) keypad.findViewById(R.id.keypad_viewpager);
        // The tabletop keypad opens on its last page, so page 1 is chosen by hand before it is
        // marked.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View star = keypad.getWindow().getDecorView().findViewById(R.id.action_favorite);
        star.performClick();
        // The star asks for confirmation; only the positive button saves the favorite.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The star is disabled while the page shown is already the favorite.
        assertFalse(star.isEnabled());
        // The last state moves on to page 0; the favorite stays on page 1.
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(star.isEnabled());

        // A new start of the app has no page selected.
        GUIManager.getInstance().setKeypadSelectedPage(-1);
        // With this startup setting, the intent from startApp leads straight to a keypad screen,
        // as the title check below shows.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("com.dradalor.lutronhome.application_startup_key", "2").commit();
        keypad = launch(startApp());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hall Tabletop", keypad.getActionBar().getTitle());
        // Page 1 rather than 2: the tabletop keypad's three pages would open on the last, index 2,
        // but the favorite wins.
        assertEquals(1, ((ViewPager) keypad.findViewById(R.id.keypad_viewpager)).getCurrentItem());
        assertFalse(keypad.getWindow().getDecorView().findViewById(R.id.action_favorite).isEnabled());
    }

    /**
     * A keypad screen built without an intent has no group to go back to, so back finishes it and
     * starts the area menu class that startApp named.
     */
    @Test
    public void backFromAKeypadScreenWithoutAGroupOpensTheAreaMenu() throws Exception {
        startProcessor("ra2_demo", SystemType.RADIORA2);
        Intent menu = startApp();
        Activity keypad = Robolectric.buildActivity(GUIKeypad.class).setup().get();
        keypad.onBackPressed();
        assertTrue(keypad.isFinishing());
        assertEquals(menu.getComponent().getClassName(), shadowOf(keypad).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Which paging rule applies depends on the keypad kind in keypads.xml; assertPages checks
     * count, starting page and the dots together.
     */
    @Test
    public void keypadsArePagedByColumnOrByKeypad() throws Exception {
        startProcessor(KEYPADS, SystemType.RADIORA2);
        Activity home = launch(startApp());
        Activity hall = launch(StartTest.tap(home, "Hall"));
        // A tabletop keypad: a page per column of seven buttons, opening on the last.
        Activity keypad = launch(StartTest.tap(hall, "Hall Table"));
        // Three pages, opening on index 2, the last.
        assertPages(keypad, 3, 2);
        // With seven buttons a column, T1 to T7 are on page 0 and T15 on page 2; the pager keeps
        // only the pages next to the current one attached, so on page 2 T15 is found and T7 is
        // not.
        assertNotNull(Tour.find(keypad.findViewById(R.id.keypad_viewpager), "T15"));
        assertNull(Tour.find(keypad.findViewById(R.id.keypad_viewpager), "T7"));
        // Wall keypads: a page per keypad, opening on the first.
        assertPages(launch(StartTest.tap(hall, "Hall Entry")), 2, 0);
        // A Palladiom keypad with more than one column is paged by column.
        assertPages(launch(StartTest.tap(hall, "Hall Palladiom")), 2, 1);
        // Integration buttons only with the setting; the button without programming is left out.
        Activity office = launch(StartTest.tap(home, "Office"));
        keypad = launch(StartTest.tap(office, "Office Buttons"));
        // Without the integration buttons setting the keypad has nothing to show, so the screen
        // finishes at once and goes back to the area menu.
        assertTrue(keypad.isFinishing());
        assertEquals(GUIAreaMenu.class.getName(), shadowOf(keypad).getNextStartedActivity().getComponent().getClassName());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("com.dradalor.lutronhome.show_integration_buttons", true).commit();
        keypad = launch(StartTest.tap(office, "Office Buttons"));
        // The same tap with the setting on now gives a keypad screen of one page.
        assertFalse(keypad.isFinishing());
        assertPages(keypad, 1, 0);
        // I2 is missing between I1 and I3.
        assertEquals("[I1, I3]", Tour.texts(keypad.findViewById(R.id.keypad_viewpager)).toString());
    }

    /**
     * A large landscape screen, so the tablet layout with its home glance and tabs is used.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletShowsKeypadsAndTheFavoriteKeypad() throws Exception {
        startProcessor(KEYPADS, SystemType.RADIORA2);
        // The tablet activity gets the launcher's intent itself rather than launching the screen
        // it names.
        ActivityController<GUITablet> controller = Robolectric.buildActivity(GUITablet.class, startApp()).setup();
        GUITablet tablet = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // No favorite yet: the glance shows only its title and the Choose button.
        assertEquals("[Favorite keypad, Choose]", Tour.texts(tablet.findViewById(R.id.fav_keypad)).toString());

        // The picker: a page per keypad of the whole home, with all its columns.
        Activity picker = launch(StartTest.tap(tablet, "Choose"));
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pages = (ViewPager) picker.findViewById(R.id.categoryPages);
        // One page for each of the four keypads in keypads.xml.
        assertEquals(4, pages.getAdapter().getCount());
        View page = pages.getChildAt(0);
        assertEquals("Hall > Hall Tabletop", ((TextView) page.findViewById(R.id.device_name_text)).getText().toString());
        // The tabletop keypad's page holds all three columns side by side, where the phone screen
        // gave each its own page.
        assertEquals(3, ((LinearLayout) page.findViewById(R.id.pagesView)).getChildCount());
        pages.setCurrentItem(1);
        // Page 1 is made the favorite, and choosing closes the picker.
        picker.findViewById(R.id.favorite_Button).performClick();
        assertTrue(picker.isFinishing());

        // Back on the home glance, the favorite keypad and its LEDs.
        controller.pause().resume();
        // Pausing and resuming the tablet makes the glance pick up the newly chosen favorite; the
        // looper then runs that refresh.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Entry Left, Choose, L1, L2]", Tour.texts(tablet.findViewById(R.id.fav_keypad)).toString());
        // The glance's keypad queries the processor for its device once it is shown.
        waitForCommand("?DEVICE,31,");

        // The control tab: the area's keypads, a page per keypad with all its columns.
        selectTab(tablet, GUITablet.TabTypes.CONTROL_MONITOR_TAB);
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) tablet.findViewById(R.id.AreaListView)).performItemClick(null, 1, 1);
        // The area picked at list position 1 has keypads; the Keypads label switches the control
        // tab to them.
        StartTest.tap(tablet, "Keypads");
        ViewPager keypads = (ViewPager) tablet.findViewById(R.id.viewpager_layout);
        assertEquals(4, keypads.getAdapter().getCount());
        // The third child of the first page is a column, so a page holds all of that keypad's
        // columns.
        assertTrue(((LinearLayout) keypads.getChildAt(0).findViewById(R.id.pagesView)).getChildAt(2) instanceof KeypadColumn);
    }

    /**
     * Runs the looper until the lock overlay has the visibility given, as the app's telnet thread
     * updates it.
     */
    private void waitForLock(final Activity keypad, final int visibility) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return keypad.findViewById(R.id.locked_text).getVisibility() == visibility;
            }
        });
    }

    /**
     * The dot holder must have one dot for each page, so a mismatch between the adapter and the
     * dots fails too.
     */
    private static void assertPages(Activity keypad, int count, int current) {
        ViewPager pager = (ViewPager) keypad.findViewById(R.id.keypad_viewpager);
        assertEquals(count, pager.getAdapter().getCount());
        assertEquals(current, pager.getCurrentItem());
        assertEquals(count, ((LinearLayout) keypad.findViewById(R.id.keypad_layout_page_dot_holder)).getChildCount());
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment; the point (1,1) lies inside the view so it
        // takes the event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }
}
