/*
 * Drives an HWI fan zone by mapping each speed to its FanLevels level and sending it as a FADEDIM
 * with zero fade and delay to the zone's padded address. All five speed methods go through
 * setSpeed. In demo mode, or without processor commands, setSpeed sets the helper's level
 * directly; otherwise it sends the command and, for tweaking helpers, queries the level back.
 * Replies arrive as "action,level" strings and update the helper only for action 1. One shared
 * instance comes from the holder class.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.zonehelper.FanZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ZoneControlLevelHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HWI.HWIZone;

/**
 * HWI fan strategy: each speed is a FADEDIM to its FanLevels level, by the zone's padded address.
 */
public class HWIFanZoneControlStrategy implements FanZoneControlStrategy {

    private HWIFanZoneControlStrategy() {
    }

    public static HWIFanZoneControlStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static String address(FanZoneControlHelper zoneHelper) {
        // Requires an HWIZone; setSpeed and zoneLevelQuery call it only after checking the zone
        // for null.
        return GeneralHelper.padHwiAddressWithZeros(((HWIZone) zoneHelper.getZone()).getAddress());
    }

    @Override
    public void turnOnHigh(FanZoneControlHelper zoneHelper) {
        setSpeed(zoneHelper, DradalorConstant.FanLevels.HIGH);
    }

    @Override
    public void turnOnMediumHigh(FanZoneControlHelper zoneHelper) {
        setSpeed(zoneHelper, DradalorConstant.FanLevels.MEDIUM_HIGH);
    }

    @Override
    public void turnOnMedium(FanZoneControlHelper zoneHelper) {
        setSpeed(zoneHelper, DradalorConstant.FanLevels.MEDIUM);
    }

    @Override
    public void turnOnLow(FanZoneControlHelper zoneHelper) {
        setSpeed(zoneHelper, DradalorConstant.FanLevels.LOW);
    }

    @Override
    public void turnOff(FanZoneControlHelper zoneHelper) {
        setSpeed(zoneHelper, DradalorConstant.FanLevels.OFF);
    }

    private void setSpeed(FanZoneControlHelper zoneHelper, DradalorConstant.FanLevels speed) {
        if (GUIManager.getInstance().isDemoMode() || !zoneHelper.shouldSendProcCommands()) {
            zoneHelper.updateZoneLevel(speed.getLevel());
        } else if (zoneHelper.getZone() != null) {
            TelnetManager.getInstance().sendCommands("FADEDIM," + speed.getLevel() + ",0,0," + address(zoneHelper));
            // A tweaking helper reads the level back, so the speed it saves is the one the
            // processor reports.
            if (zoneHelper.isTweaking) {
                zoneLevelQuery(zoneHelper);
            }
        }
    }

    @Override
    public void handleZoneUpdate(FanZoneControlHelper zoneHelper, Message message) {
        // As in the QS strategy, the level is only rounded and a non-numeric one is not caught.
        String[] responses = ((String) message.obj).split(",");
        if (responses.length > 1) {
            // Example: "1,75.4" becomes 75 and "1,0.4" becomes 0, because fan replies get no lift
            // to 1.
            int zoneLevel = Math.round(Float.parseFloat(responses[1]));
            if (ZoneControlLevelHelper.shouldUpdateLevelForAction(responses[0])) {
                zoneHelper.updateZoneLevel(zoneLevel);
            }
        }
    }

    @Override
    public void zoneLevelQuery(FanZoneControlHelper zoneHelper) {
        if (!GUIManager.getInstance().isDemoMode()) {
            if (zoneHelper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("RDL," + address(zoneHelper));
            }
        } else {
            Message msgToSend = new Message();
            // The fake demo reply reports the OFF level, so the fan starts shown as off.
            msgToSend.obj = "1," + DradalorConstant.FanLevels.OFF.getLevel();
            handleZoneUpdate(zoneHelper, msgToSend);
        }
    }

    public static class SingletonHolder {
        private static final HWIFanZoneControlStrategy INSTANCE = new HWIFanZoneControlStrategy();
    }
}
