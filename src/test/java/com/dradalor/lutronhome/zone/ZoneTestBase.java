package com.dradalor.lutronhome.zone;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradalor.lutronhome.AppTest;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhomeplus.R;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the zone tests share: finding a zone's controls on screen and working them as a user does.
 */
public abstract class ZoneTestBase extends AppTest {

    /** The controls of the zone with this name: the layout root above its name label. */
    protected static View zoneView(View root, String name) {
        if (root.getId() == R.id.zone_name_text && name.equals(((TextView) root).getText().toString())) {
            return (View) root.getParent().getParent().getParent();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = zoneView(((ViewGroup) root).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the clickable view that shows or describes this text; returns the screen it starts. */
    protected Intent tap(Activity activity, String label) {
        View view = find(activity.getWindow().getDecorView(), label);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static View find(View view, String label) {
        CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (shown != null && label.equals(shown.toString()) && view.isClickable()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static String text(View zone, int id) {
        return ((TextView) zone.findViewById(id)).getText().toString();
    }

    /** Moves a slider and lets go, as a finger does. */
    protected static void slide(View zone, int id, int progress) {
        SeekBar bar = (SeekBar) zone.findViewById(id);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    protected void waitForText(final View zone, final int id, final String expected) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(text(zone, id));
            }
        });
    }

    /** Sends a line straight to the processor, as another keypad or app would change a level. */
    protected void sendToProcessor(String line) {
        TelnetManager.getInstance().sendCommands(line);
        waitForCommand(line);
    }

    /** Waits until the processor's last command is this one; returns how many it got. */
    protected int settledAfter(final String last) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<String> received = mProcessor.getReceivedCommands();
                return !received.isEmpty() && received.get(received.size() - 1).equals(last);
            }
        });
        return mProcessor.getReceivedCommands().size();
    }

    /** Asserts that the processor got nothing after the given count of commands but the barrier. */
    protected void assertNothingSentAfter(final int count, String barrier) {
        TelnetManager.getInstance().sendCommands(barrier);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mProcessor.getReceivedCommands().size() > count;
            }
        });
        assertEquals(barrier, mProcessor.getReceivedCommands().get(count));
    }
}
