package com.dradalor.lutronhome.common;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stops what a long press has started repeating on the handler when the finger is lifted, the
 * touch is cancelled or the finger moves off the view. The touch is not consumed, so the view's
 * click and long click still fire.
 */
public class OnDragOffListener implements View.OnTouchListener {

    private final Handler mHandler;

    public OnDragOffListener(Handler handler) {
        mHandler = handler;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        boolean off = event.getX() < 0 || event.getY() < 0 || event.getX() > v.getWidth() || event.getY() > v.getHeight();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || (action == MotionEvent.ACTION_MOVE && off)) {
            mHandler.removeCallbacksAndMessages(null);
        }
        return false;
    }
}
