/*
 * Turns an HWI switched zone on or off with a FADEDIM to 100 or 0 at the zone's padded address,
 * and maps the processor's replies onto those two levels. Both commands go through setLevel, which
 * sets the helper's level locally in demo mode or when the helper declines processor commands.
 * zoneLevelQuery sends RDL, or in demo mode passes a fake off reply through handleZoneUpdate. One
 * shared instance comes from the holder class.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.zonehelper.SwitchedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ZoneControlLevelHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HWI.HWIZone;

/**
 * HWI switched-zone strategy: FADEDIM to 100 or 0 and RDL queries, by the zone's padded address.
 */
public class HWISwitchZoneControlStrategy implements SwitchedZoneControlStrategy {

    private HWISwitchZoneControlStrategy() {
    }

    public static HWISwitchZoneControlStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static String address(SwitchedZoneControlHelper helper) {
        // Casts to HWIZone; setLevel and zoneLevelQuery call it only after checking the zone for
        // null.
        return GeneralHelper.padHwiAddressWithZeros(((HWIZone) helper.getZone()).getAddress());
    }

    @Override
    public void turnOn(SwitchedZoneControlHelper helper) {
        setLevel(helper, 100);
    }

    @Override
    public void turnOff(SwitchedZoneControlHelper helper) {
        setLevel(helper, 0);
    }

    private void setLevel(SwitchedZoneControlHelper helper, int level) {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            if (helper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("FADEDIM," + level + ",0,0," + address(helper));
                // Tweaking helpers read back the reported state instead of trusting the command.
                if (helper.isTweaking) {
                    zoneLevelQuery(helper);
                }
            }
        } else {
            helper.updateZoneLevel(level);
        }
    }

    @Override
    public void handleZoneUpdate(SwitchedZoneControlHelper helper, Message msg) {
        String[] values = ((String) msg.obj).split(",");
        if (values.length > 1) {
            try {
                float zoneLevel = Float.parseFloat(values[1]);
                // Any positive level counts as on.
                if (ZoneControlLevelHelper.shouldUpdateLevelForAction(values[0])) {
                    // Example: "1,0.5" shows 100, while "1,0" or "1,-1" shows 0, so the helper
                    // never holds a level in between.
                    helper.updateZoneLevel(zoneLevel <= 0 ? 0 : 100);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void zoneLevelQuery(SwitchedZoneControlHelper helper) {
        if (!GUIManager.getInstance().isDemoMode()) {
            if (helper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("RDL," + address(helper));
            }
        } else {
            Message demoUpdate = new Message();
            // Demo switches report 0 and start off.
            demoUpdate.obj = "1,0";
            handleZoneUpdate(helper, demoUpdate);
        }
    }

    public static class SingletonHolder {
        private static final HWISwitchZoneControlStrategy INSTANCE = new HWISwitchZoneControlStrategy();
    }
}
