/*
 * Sends raise, lower and stop commands to a motor output, using "#OUTPUT,<integration id>"
 * followed by action 2, 3 or 4. After each call it records that same action number in the helper
 * as its level. The stored level is therefore the last requested motion, not a position, and it is
 * updated even when nothing is sent. Controller replies are ignored, so the helper's state comes
 * only from these three calls.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.MotorZoneControlHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;

public class QSMotorZoneControlStrategy implements MotorZoneControlStrategy {

    /**
     * Suffixes appended to the "#OUTPUT,<id>" command, each of which also matches the number
     * stored in the helper by the related method.
     */
    private static final String RAISE_MOTOR_TELNET_COMMAND = ",2";
    private static final String LOWER_MOTOR_TELNET_COMMAND = ",3";
    private static final String STOP_MOTOR_TELNET_COMMAND = ",4";

    private QSMotorZoneControlStrategy() {
    }

    public static QSMotorZoneControlStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void raise(MotorZoneControlHelper zoneHelper) {
        // All three conditions must hold for a command to be sent: live mode, a helper that sends
        // commands, and a non-null zone.
        if(!GUIManager.getInstance().isDemoMode() &&
                zoneHelper.shouldSendProcCommands() &&
                zoneHelper.getZone() != null) {
            TelnetManager.getInstance().sendCommands("#OUTPUT," + zoneHelper.getIntegrationId() + RAISE_MOTOR_TELNET_COMMAND);
        }
        // Runs in every case, so the helper shows action 2 even in demo mode or when no command
        // went out.
        zoneHelper.updateZoneLevel(2);
    }

    @Override
    public void lower(MotorZoneControlHelper zoneHelper) {
        if(!GUIManager.getInstance().isDemoMode() &&
                zoneHelper.shouldSendProcCommands() &&
                zoneHelper.getZone() != null) {
            TelnetManager.getInstance().sendCommands("#OUTPUT," + zoneHelper.getIntegrationId() + LOWER_MOTOR_TELNET_COMMAND);
        }
        zoneHelper.updateZoneLevel(3);
    }

    @Override
    public void stop(MotorZoneControlHelper zoneHelper) {
        if(!GUIManager.getInstance().isDemoMode() &&
                zoneHelper.shouldSendProcCommands() &&
                zoneHelper.getZone() != null) {
            TelnetManager.getInstance().sendCommands("#OUTPUT," + zoneHelper.getIntegrationId() + STOP_MOTOR_TELNET_COMMAND);
        }
        zoneHelper.updateZoneLevel(4);
    }

    /**
     * Replies carry nothing the helper uses, so the method does nothing.
     */
    @Override
    public void handleZoneUpdate(MotorZoneControlHelper zoneHelper, Message message) {

    }

    @Override
    public void zoneLevelQuery(MotorZoneControlHelper zoneHelper) {
        if(!GUIManager.getInstance().isDemoMode()) {
                TelnetManager.getInstance().sendCommands("?OUTPUT," + zoneHelper.getIntegrationId() +",1");
        }
        else {
            Message msgToSend = new Message();
            // The synthetic demo reply reaches an empty handler, so in demo mode a query changes
            // nothing.
            msgToSend.obj = "1,4";
            handleZoneUpdate(zoneHelper, msgToSend);
        }
    }

    public static class SingletonHolder {
        private static final QSMotorZoneControlStrategy INSTANCE = new QSMotorZoneControlStrategy();
    }

}
