package com.dradalor.lutronhome.common;

import android.content.Context;

/**
 * A screen that edits HVAC schedules through ScheduleHelper.
 */
public interface HvacScheduleUi {

    /**
     * @return the context for the progress and error dialogs of the schedule edits
     */
    public Context getContext();

    /**
     * Called after an edit has been applied, so the screen can show the new values.
     */
    public void updatePostEdit();
}
