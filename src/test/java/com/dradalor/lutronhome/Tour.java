/*
 * Walks the app under Robolectric and prints each screen's activity class, title, tabs, visible
 * texts and any open dialog to standard output; it asserts little and fails only when a lookup or
 * click throws. Both tests start the processor, after which startWithLicence clears the licence
 * preference, launches the splash screen, ticks the three consent boxes, accepts, and polls until
 * the splash starts its next activity. tap finds a clickable view by exact text, clicks it and
 * reports the started intent, while texts and collect gather the visible strings; TimeclockTest
 * reuses find and texts.
 */
package com.dradalor.lutronhome;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronhome.activity.GUISplashScreen;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.tablet.GUITablet;
import com.dradalor.lutronhomeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * A walk through the app for a person to read: the stand-in processor with the RadioRA 2 demo
 * file, then the app from its launcher on a handset and on a tablet. Each screen is printed with
 * its activity, its title and the texts on it. Run: mvn -B test -Dtest=Tour
 */
@RunWith(RobolectricTestRunner.class)
public class Tour extends AppTest {

    @Test
    public void handset() throws Exception {
        System.out.println("\n===== Handset =====");
        startProcessor("ra2_demo", SystemType.RADIORA2);
        Activity menu = launch(startWithLicence());
        print(menu);
        Activity kitchen = launch(tap(menu, "Kitchen"));
        print(kitchen);
        print(launch(tap(kitchen, "Lights")));
        print(launch(tap(kitchen, "Kitchen Entry")));
        // The intent this tap starts is reported by tap but not launched; the walk stays on the
        // kitchen screen.
        tap(kitchen, "Main Floor");
        System.out.println("  up");
        // Up is clicked as a menu item; the activity it starts is then launched and printed.
        shadowOf(kitchen).clickMenuItem(android.R.id.home);
        print(launch(shadowOf(kitchen).getNextStartedActivity()));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tablet() throws Exception {
        System.out.println("\n===== Tablet =====");
        startProcessor("ra2_demo", SystemType.RADIORA2);
        GUITablet tablet = launch(startWithLicence());
        print(tablet);
        selectTab(tablet, GUITablet.TabTypes.CONTROL_MONITOR_TAB);
        idle();
        print(tablet);
        ListView areas = (ListView) tablet.findViewById(R.id.AreaListView);
        // Every item named Kitchen is clicked, not only the first; getChildAt(i) assumes child
        // index equals adapter position, true only while the list shows its first row at the top.
        for (int i = 0; i < areas.getCount(); i++) {
            if (areas.getItemAtPosition(i).toString().equals("Kitchen")) {
                areas.performItemClick(areas.getChildAt(i), i, i);
            }
        }
        idle();
        print(tablet);
        // Any intent started here is ignored and the tablet printed again, so only changes within
        // the tablet show.
        tap(tablet, "Keypads");
        print(tablet);
    }

    /** Starts the launcher without an accepted licence, accepts it, and returns the next screen. */
    private Intent startWithLicence() {
        // Removing the flag makes the licence dialog show even when an earlier run accepted it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove("eula_privacy_policy_accepted").commit();
        final GUISplashScreen splash = Robolectric.buildActivity(GUISplashScreen.class).setup().get();
        print(splash);
        AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
        // All three boxes are ticked before the positive button is pressed.
        for (int id : new int[] { R.id.eula_checkbox, R.id.disclaimer_checkbox, R.id.privacy_policy_checkbox }) {
            eula.findViewById(id).performClick();
        }
        eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final List<String> progress = new ArrayList<String>();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                if (d instanceof ProgressDialog && d.isShowing()) {
                    String message = texts(d.getWindow().getDecorView()).toString();
                    // Each message is recorded and printed only when it differs from the previous
                    // one, so repeated polls of the same dialog print once.
                    if (progress.isEmpty() || !progress.get(progress.size() - 1).equals(message)) {
                        progress.add(message);
                        System.out.println("  progress: " + message);
                    }
                }
                // peek leaves the intent queued, so getNextStartedActivity below still returns it.
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Clicks the view showing the text (an entry's button is found by its description). */
    private Intent tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        System.out.println("  tap \"" + text + "\"");
        view.performClick();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            // A null from resolveActivity means no manifest entry matches the intent, which is
            // noted in the printout.
            boolean known = activity.getPackageManager().resolveActivity(next, 0) != null;
            System.out.println("  -> starts " + next.getComponent().getShortClassName() + (known ? "" : " (not in the manifest)")
                    + ", last state: " + GUIManager.getInstance().getLastStateObject() + ", extras: " + next.getExtras());
        }
        return next;
    }

    static View find(View view, String text) {
        // A TextView, which includes buttons, is matched by its text; any other view by its
        // content description.
        CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        // The matched view itself must be clickable, so a non-clickable label inside a clickable
        // row is not returned.
        if (shown != null && shown.toString().equals(text) && view.isClickable()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Prints the activity, its title, its tabs, the texts on screen and an open dialog. */
    static void print(Activity activity) {
        System.out.println("\n[" + activity.getClass().getSimpleName() + "] title: " + activity.getTitle());
        ActionBar bar = activity.getActionBar();
        if (bar != null && bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
            List<String> tabs = new ArrayList<String>();
            for (int i = 0; i < bar.getTabCount(); i++) {
                // The selected tab is marked with a leading "*".
                tabs.add((bar.getSelectedTab() == bar.getTabAt(i) ? "*" : "") + bar.getTabAt(i).getText());
            }
            System.out.println("  tabs: " + tabs);
        }
        System.out.println("  texts: " + texts(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may belong to an earlier screen, so it is printed only while showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView()));
        }
    }

    /** The texts of the shown text views and buttons, in layout order. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; buttons and edit fields are TextViews, so they count too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
