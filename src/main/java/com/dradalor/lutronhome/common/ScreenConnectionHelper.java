package com.dradalor.lutronhome.common;

import android.app.Activity;
import android.os.Message;

import com.dradalor.lutronhome.listener.TelnetDisconnectReceiver;
import com.dradalor.lutronhome.listener.XMLMonitoringNoticeReceiver;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;

/**
 * Keeps a screen of the loaded project connected through TelnetReconnectHelper: a lost
 * connection shows its reconnect popup, and a newer XML on the processor offers the resync, at
 * once when the processor reports it and otherwise when the screen resumes. Nothing is watched in
 * demo mode. The screen calls resume, pause and destroy from its own.
 */
public class ScreenConnectionHelper implements TelnetDisconnectReceiver, XMLMonitoringNoticeReceiver {

    private final Activity mActivity;
    private TelnetReconnectHelper mTelnetHelper;

    public ScreenConnectionHelper(Activity activity) {
        mActivity = activity;
        if (!GUIManager.getInstance().isDemoMode()) {
            mTelnetHelper = new TelnetReconnectHelper(activity, new ReconnectHandler(this));
            TelnetManager.getInstance().addTelnetDisconnectReceiver(this);
            TelnetManager.getInstance().addXMLMonitoringReceiver(this);
        }
    }

    public void resume() {
        if (mTelnetHelper != null) {
            mTelnetHelper.reconnectIfNeeded();
            mTelnetHelper.checkIfXmlIsOutOfDate(mActivity);
            offerPostponedResync();
        }
    }

    public void pause() {
        if (mTelnetHelper != null) {
            mTelnetHelper.dismissPopups();
        }
    }

    public void destroy() {
        if (mTelnetHelper != null) {
            TelnetManager.getInstance().removeTelnetDisconnectReceiver(this);
            TelnetManager.getInstance().removeXMLMonitoringReceiver(this);
            mTelnetHelper.dismissPopups();
            mTelnetHelper.stopMonitoringConnection();
            mTelnetHelper.nullOutContext();
            mTelnetHelper = null;
        }
    }

    @Override
    public void telnetDisconnected() {
        if (mTelnetHelper != null && !mActivity.isFinishing()) {
            mTelnetHelper.handleDisconnect();
        }
    }

    /**
     * Called on the telnet thread after XMLManager has kept the notice as a postponed update.
     */
    @Override
    public void xmlUpdateNoticeReceived(String timestamp) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                offerPostponedResync();
            }
        });
    }

    private void offerPostponedResync() {
        if (!mActivity.isFinishing() && TelnetReconnectHelper.getXMLUpdatePostponed()) {
            TelnetReconnectHelper.showResyncDialogWithDismissOption(mActivity, null);
        }
    }

    /**
     * Told by the reconnect thread when a reconnect failed: the popup is offered again.
     */
    private static class ReconnectHandler extends DradalorHandler<ScreenConnectionHelper> {
        ReconnectHandler(ScreenConnectionHelper target) {
            super(target);
        }

        @Override
        public void handleMsg(Message msg) {
            ScreenConnectionHelper target = getTarget();
            if (target.mTelnetHelper != null && !target.mActivity.isFinishing()) {
                target.mTelnetHelper.dismissPopups();
                if (!target.mTelnetHelper.connected()) {
                    target.mTelnetHelper.showNoTelnetConnectionPopup();
                }
            }
        }
    }
}
