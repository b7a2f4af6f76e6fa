/*
 * Drives a single shade output over the shared telnet link, or in demo mode stores the level on
 * the helper instead. Commands are built as "#OUTPUT,<integration id>,<action>[,<level>]" and
 * handed to TelnetManager. Action 1 sets a level, and 2, 3 and 4 start raising, lowering and
 * stopping. Device replies come back through handleZoneUpdate as "action,level" strings, whose
 * level is rounded and written to the helper. zoneLevelQuery either asks the device for action 1
 * or, in demo mode, feeds a zero-level reply through handleZoneUpdate itself.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.ShadeZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ZoneControlLevelHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;

public class QSShadeZoneControlStrategy implements ShadeZoneControlStrategy {

    private QSShadeZoneControlStrategy(){}

    /**
     * Returns the one shared instance, which the JVM creates once when SingletonHolder is first
     * initialized by this call.
     */
    public static QSShadeZoneControlStrategy getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public static class SingletonHolder{
        private static final QSShadeZoneControlStrategy INSTANCE = new QSShadeZoneControlStrategy();
    }

    @Override
    public void open(ShadeZoneControlHelper helper) {
        // The live branch here depends only on demo mode, not on shouldSendProcCommands. With no
        // zone, nothing is sent and the stored level is left unchanged.
        if (!GUIManager.getInstance().isDemoMode()) {
            // set the level to 100 on a open
            if (helper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + ",1,100");
            }
        } else {
            // persist the zone level
            helper.updateZoneLevel(100);
        }
    }

    @Override
    public void close(ShadeZoneControlHelper helper) {
        if (!GUIManager.getInstance().isDemoMode()) {
            // set the level to 0 on a close
            if (helper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + ",1,0");
            }
        } else {
            // persist the zone level
            helper.updateZoneLevel(0);
        }
    }

    @Override
    public void goToLevel(ShadeZoneControlHelper helper, int level) {
        // Shade level can be set from 0-100
        if (level < 0 || level > 100)
            return;

        // Demo mode and a helper that declines live commands both fall to the else branch. There
        // the level is stored locally without reaching the device.
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            if (helper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + ",1," + level);
            }
        } else {
            // persist the zone level
            helper.updateZoneLevel(level);
        }
    }

    @Override
    public void raise(ShadeZoneControlHelper helper) {
        // Raise, lower and stop carry no level and have no demo branch, so in demo mode or with
        // commands declined they do nothing.
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            if (helper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + ",2");
            }
        }
    }

    @Override
    public void lower(ShadeZoneControlHelper helper) {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            if (helper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + ",3");
            }
        }
    }

    @Override
    public void stop(ShadeZoneControlHelper helper) {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            if (helper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + ",4");
            }
        }
    }

    @Override
    public void handleZoneUpdate(ShadeZoneControlHelper helper, Message msg) {
        // msg.obj must be a String, and a reply with fewer than two comma-separated fields is
        // ignored.
        String[] values = ((String)msg.obj).split(",");
        if (values.length > 1) {
            try {
                float zonelevel = Float.parseFloat(values[1]);
                // Fractions strictly between 0 and 1 are lifted to 1 before rounding so a barely
                // open shade never rounds to 0. For example, 0.4 becomes 1, while 99.6 rounds to
                // 100.
                if (zonelevel > 0 && zonelevel < 1) {
                    zonelevel = 1;
                }
                int zoneLevelInt = Math.round(zonelevel);

                // only update the level for actions the level helper accepts
                if (ZoneControlLevelHelper.shouldUpdateLevelForAction(values[0])) {
                    helper.updateZoneLevel(zoneLevelInt);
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
                TelnetManager.getInstance().sendCommands("?OUTPUT," + helper.getIntegrationId() + ",1");
            }
        } else {
            // persist the zone level
            Message demoUpdate = new Message();
            // The reply goes through handleZoneUpdate, so the zero level is stored only if the
            // level helper accepts action 1, just as for a real reply.
            demoUpdate.obj = "1,0";
            handleZoneUpdate(helper, demoUpdate);
        }
    }
}
