/*
 * Checks the first start of the app with no licence acceptance saved. GUISplashScreen must show a
 * dialog whose accept button stays disabled until all three agreement checkboxes are ticked, and
 * must send nothing to the processor before acceptance. After acceptance it must start GUIAreaMenu
 * and store the acceptance under the same preference key the test removed.
 */
package com.dradalor.lutronhome;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.dradalor.lutronhome.activity.GUISplashScreen;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhomeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Application starts, and a first start asks for the licence before it connects. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest extends AppTest {

    @Test
    public void firstStartAsksForAllThreeAgreementsThenConnects() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GUIGlobalSettings);
        startProcessor("ra2_demo", SystemType.RADIORA2);
        // Removing the key, rather than storing false, is what makes the splash screen treat this
        // as a first start; commit writes synchronously, so the activity built next already reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove("eula_privacy_policy_accepted").commit();

        final GUISplashScreen splash = Robolectric.buildActivity(GUISplashScreen.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        Button accept = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(accept.isEnabled());
        dialog.findViewById(R.id.eula_checkbox).performClick();
        dialog.findViewById(R.id.disclaimer_checkbox).performClick();
        // Two ticked boxes out of three must still leave the button disabled.
        assertFalse(accept.isEnabled());
        dialog.findViewById(R.id.privacy_policy_checkbox).performClick();
        assertTrue(accept.isEnabled());
        // An empty command list shows the connection waits for the acceptance.
        assertTrue(mProcessor.getReceivedCommands().isEmpty());

        accept.performClick();
        // The next screen is not started within the click, so the test polls until the splash
        // screen has recorded one.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith("GUIAreaMenu"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("eula_privacy_policy_accepted", false));
    }
}
