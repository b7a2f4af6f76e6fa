/*
 * Sends dimmed-zone commands to an HWI processor through the TelnetManager and turns its replies
 * into helper levels. Each command names the zone by its address padded by GeneralHelper, so the
 * helper's zone must be an HWIZone. In demo mode, or when the helper declines processor commands,
 * goToLevel sets the level on the helper directly and the movement commands do nothing. In demo
 * mode, zoneLevelQuery feeds a fake "1,0" reply through handleZoneUpdate. One shared instance is
 * created through the holder class.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.zonehelper.DimmedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ZoneControlLevelHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HWI.HWIZone;

/**
 * HWI dimmed-zone strategy: the same rules as the QS one, with FADEDIM, RAISEDIM, LOWERDIM,
 * STOPDIM and RDL commands naming the zone by its padded address. The processor answers RDL with
 * a DL report, which reaches handleZoneUpdate as "1,level".
 */
public class HWIDimmedZoneControlStrategy implements DimmedZoneControlStrategy {

    private HWIDimmedZoneControlStrategy() {
    }

    public static HWIDimmedZoneControlStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static String address(DimmedZoneControlHelper zoneHelper) {
        // Casts to HWIZone, so a zone of another type throws ClassCastException; callers check the
        // zone for null before calling it.
        return GeneralHelper.padHwiAddressWithZeros(((HWIZone) zoneHelper.getZone()).getAddress());
    }

    @Override
    public void turnOn(DimmedZoneControlHelper zoneHelper) {
        // turnOn and turnOff go through goToLevel, so they share its range check and its demo
        // handling.
        goToLevel(zoneHelper, 100);
    }

    @Override
    public void turnOff(DimmedZoneControlHelper zoneHelper) {
        goToLevel(zoneHelper, 0);
    }

    @Override
    public void goToLevel(DimmedZoneControlHelper zoneHelper, int targetLevel) {
        // Levels outside 0..100 are dropped, as in the QS strategy.
        if (targetLevel >= 0 && targetLevel <= 100) {
            if (GUIManager.getInstance().isDemoMode() || !zoneHelper.shouldSendProcCommands()) {
                zoneHelper.updateZoneLevel(targetLevel);
            } else if (zoneHelper.getZone() != null) {
                // Fade and delay are sent as 0 seconds.
                TelnetManager.getInstance().sendCommands("FADEDIM," + targetLevel + ",0,0," + address(zoneHelper));
                // Tweaking helpers set isTweaking, so they read back the level the processor
                // reports instead of assuming the target was reached.
                if (zoneHelper.isTweaking) {
                    zoneLevelQuery(zoneHelper);
                }
            }
        }
    }

    @Override
    public void raise(DimmedZoneControlHelper zoneHelper) {
        sendMove(zoneHelper, "RAISEDIM,");
    }

    @Override
    public void lower(DimmedZoneControlHelper zoneHelper) {
        sendMove(zoneHelper, "LOWERDIM,");
    }

    @Override
    public void stop(DimmedZoneControlHelper zoneHelper) {
        sendMove(zoneHelper, "STOPDIM,");
    }

    private void sendMove(DimmedZoneControlHelper zoneHelper, String command) {
        // Movement has no fixed target, so in demo mode or without processor commands nothing is
        // sent and the shown level stays as it was.
        if (!GUIManager.getInstance().isDemoMode() && zoneHelper.shouldSendProcCommands()
                && zoneHelper.getZone() != null) {
            TelnetManager.getInstance().sendCommands(command + address(zoneHelper));
        }
    }

    @Override
    public void handleZoneUpdate(DimmedZoneControlHelper zoneHelper, Message message) {
        String[] responses = ((String) message.obj).split(",");
        if (responses.length > 1) {
            try {
                // Example: "1,0.4" becomes 1, "1,45.6" rounds to 46, and a reply with one field is
                // skipped.
                float zoneLevelFloat = Float.parseFloat(responses[1]);
                // A level between 0 and 1 counts as 1, so a barely-on zone is not shown as off.
                if (zoneLevelFloat > 0 && zoneLevelFloat < 1) {
                    zoneLevelFloat = 1;
                }
                // The level is parsed before the action is checked, so a non-numeric level is
                // logged even for an action that would be ignored.
                if (ZoneControlLevelHelper.shouldUpdateLevelForAction(responses[0])) {
                    zoneHelper.updateZoneLevel(Math.round(zoneLevelFloat));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void zoneLevelQuery(DimmedZoneControlHelper zoneHelper) {
        if (!GUIManager.getInstance().isDemoMode()) {
            if (zoneHelper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("RDL," + address(zoneHelper));
            }
        } else {
            // A demo zone reports level 0, so the control starts off.
            Message msgToSend = new Message();
            msgToSend.obj = "1,0";
            handleZoneUpdate(zoneHelper, msgToSend);
        }
    }

    /**
     * Holding the instance in a nested class defers its creation to the first getInstance call,
     * and class initialization makes it happen once.
     */
    public static class SingletonHolder {
        private static final HWIDimmedZoneControlStrategy INSTANCE = new HWIDimmedZoneControlStrategy();
    }
}
