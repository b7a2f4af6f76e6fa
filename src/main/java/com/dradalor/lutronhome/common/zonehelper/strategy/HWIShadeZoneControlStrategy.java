/*
 * Sends HWI shade commands through the TelnetManager and turns the processor's "action,level"
 * replies into helper levels. Absolute levels go as FADEDIM, movement as RAISEDIM, LOWERDIM or
 * STOPDIM, and reads as RDL, each addressed by the zone's padded HWI address. open and close share
 * openOrClose, goToLevel adds a 0..100 range check, and the movement commands share sendMove. When
 * not sending, level commands set the helper level locally and movement commands do nothing; in
 * demo mode, zoneLevelQuery feeds a fake closed reply through handleZoneUpdate.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.zonehelper.ShadeZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ZoneControlLevelHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HWI.HWIZone;

/**
 * HWI shade strategy: the QS shade rules with FADEDIM, RAISEDIM, LOWERDIM, STOPDIM and RDL, by the
 * zone's padded address.
 */
public class HWIShadeZoneControlStrategy implements ShadeZoneControlStrategy {

    private HWIShadeZoneControlStrategy() {
    }

    public static HWIShadeZoneControlStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static String address(ShadeZoneControlHelper helper) {
        // Casts to HWIZone; every caller checks getZone() for null first.
        return GeneralHelper.padHwiAddressWithZeros(((HWIZone) helper.getZone()).getAddress());
    }

    @Override
    public void open(ShadeZoneControlHelper helper) {
        openOrClose(helper, 100);
    }

    @Override
    public void close(ShadeZoneControlHelper helper) {
        openOrClose(helper, 0);
    }

    /**
     * As in the QS strategy, only demo mode is checked here, not shouldSendProcCommands.
     */
    private void openOrClose(ShadeZoneControlHelper helper, int level) {
        if (!GUIManager.getInstance().isDemoMode()) {
            if (helper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("FADEDIM," + level + ",0,0," + address(helper));
            }
        } else {
            // In demo mode the level is applied locally: open shows 100 and close shows 0.
            helper.updateZoneLevel(level);
        }
    }

    @Override
    public void goToLevel(ShadeZoneControlHelper helper, int level) {
        // A level outside 0..100, such as -5 or 120, returns without sending a command or making a
        // local change.
        if (level < 0 || level > 100)
            return;

        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            if (helper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("FADEDIM," + level + ",0,0," + address(helper));
            }
        } else {
            // Without processor commands the target is shown at once, with no travel between
            // levels.
            helper.updateZoneLevel(level);
        }
    }

    @Override
    public void raise(ShadeZoneControlHelper helper) {
        sendMove(helper, "RAISEDIM,");
    }

    @Override
    public void lower(ShadeZoneControlHelper helper) {
        sendMove(helper, "LOWERDIM,");
    }

    @Override
    public void stop(ShadeZoneControlHelper helper) {
        sendMove(helper, "STOPDIM,");
    }

    private void sendMove(ShadeZoneControlHelper helper, String command) {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()
                && helper.getZone() != null) {
            // Movement has no fixed target, so nothing changes locally when the command is not
            // sent.
            TelnetManager.getInstance().sendCommands(command + address(helper));
        }
    }

    @Override
    public void handleZoneUpdate(ShadeZoneControlHelper helper, Message msg) {
        String[] values = ((String) msg.obj).split(",");
        if (values.length > 1) {
            try {
                // Example: "1,0.3" shows 1, "1,99.5" rounds to 100, and a reply without a comma is
                // skipped.
                float zonelevel = Float.parseFloat(values[1]);
                // A slightly open shade is shown as 1, not rounded down to closed.
                if (zonelevel > 0 && zonelevel < 1) {
                    zonelevel = 1;
                }
                // Only action 1 carries a level; other actions are parsed and then dropped.
                if (ZoneControlLevelHelper.shouldUpdateLevelForAction(values[0])) {
                    helper.updateZoneLevel(Math.round(zonelevel));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void zoneLevelQuery(ShadeZoneControlHelper helper) {
        if (!GUIManager.getInstance().isDemoMode()) {
            if (helper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("RDL," + address(helper));
            }
        } else {
            // Demo shades report 0, so they start shown closed.
            Message demoUpdate = new Message();
            demoUpdate.obj = "1,0";
            handleZoneUpdate(helper, demoUpdate);
        }
    }

    public static class SingletonHolder {
        private static final HWIShadeZoneControlStrategy INSTANCE = new HWIShadeZoneControlStrategy();
    }
}
