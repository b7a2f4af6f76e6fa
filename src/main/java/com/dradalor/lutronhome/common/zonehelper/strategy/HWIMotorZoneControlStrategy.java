/*
 * Turns raise, lower and stop presses on a motor zone into HWI telnet commands that name the zone
 * by its zero-padded address. Every move also reports its action code to the helper through
 * updateZoneLevel. zoneLevelQuery sends an RDL read, or in demo mode a made-up reply. One shared
 * instance serves all motor helpers.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.zonehelper.MotorZoneControlHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HWI.HWIZone;

/**
 * HWI motor strategy: RAISEDIM, LOWERDIM and STOPDIM by the zone's padded address. As in the QS
 * strategy, the helper's level stores the last action code and replies are ignored.
 */
public class HWIMotorZoneControlStrategy implements MotorZoneControlStrategy {

    private HWIMotorZoneControlStrategy() {
    }

    public static HWIMotorZoneControlStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Casts to HWIZone, so the helper's zone must be an HWI zone; callers check for a null zone
     * before calling.
     */
    private static String address(MotorZoneControlHelper zoneHelper) {
        return GeneralHelper.padHwiAddressWithZeros(((HWIZone) zoneHelper.getZone()).getAddress());
    }

    @Override
    public void raise(MotorZoneControlHelper zoneHelper) {
        move(zoneHelper, "RAISEDIM,", 2);
    }

    @Override
    public void lower(MotorZoneControlHelper zoneHelper) {
        move(zoneHelper, "LOWERDIM,", 3);
    }

    @Override
    public void stop(MotorZoneControlHelper zoneHelper) {
        move(zoneHelper, "STOPDIM,", 4);
    }

    /**
     * The action code is stored on every call, even when nothing was sent.
     */
    private void move(MotorZoneControlHelper zoneHelper, String command, int action) {
        // Nothing is sent in demo mode, when the helper declines to send (for example a tweaking
        // helper with live editing off), or with no zone.
        if (!GUIManager.getInstance().isDemoMode() && zoneHelper.shouldSendProcCommands()
                && zoneHelper.getZone() != null) {
            TelnetManager.getInstance().sendCommands(command + address(zoneHelper));
        }
        // For example stop passes 4, so the helper's level becomes 4.
        zoneHelper.updateZoneLevel(action);
    }

    @Override
    public void handleZoneUpdate(MotorZoneControlHelper zoneHelper, Message message) {
    }

    @Override
    public void zoneLevelQuery(MotorZoneControlHelper zoneHelper) {
        if (!GUIManager.getInstance().isDemoMode()) {
            if (zoneHelper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("RDL," + address(zoneHelper));
            }
        } else {
            // The demo reply "1,4" goes to handleZoneUpdate, whose empty body drops it, so the
            // shown level does not change.
            Message msgToSend = new Message();
            msgToSend.obj = "1,4";
            handleZoneUpdate(zoneHelper, msgToSend);
        }
    }

    /**
     * The instance is created when getInstance first reads INSTANCE.
     */
    public static class SingletonHolder {
        private static final HWIMotorZoneControlStrategy INSTANCE = new HWIMotorZoneControlStrategy();
    }
}
