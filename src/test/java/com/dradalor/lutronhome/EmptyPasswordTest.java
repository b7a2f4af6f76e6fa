package com.dradalor.lutronhome;

import android.content.Intent;

import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A system whose telnet password is empty: the app logs in and fetches its XML at start.
 */
@RunWith(RobolectricTestRunner.class)
public class EmptyPasswordTest extends AppTest {

    /** HWI fetches the XML over FTP with the telnet login; with an empty password no PASS is sent. */
    @Test
    public void hwiSystemLoadsOverFtp() throws Exception {
        startProcessor("hwi_demo", SystemType.HWI, "");
        Intent next = startApp();
        assertEquals("com.dradalor.lutronhome.activity.GUIAreaMenu", next.getComponent().getClassName());
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), mSystem.getFileName()).exists());
        assertTrue(Project.getInstance().isLoaded());
        waitForCommand("#MONITORING,10,1");
    }
}
