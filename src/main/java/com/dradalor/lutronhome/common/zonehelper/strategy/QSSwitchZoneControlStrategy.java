/*
 * Controls an on/off output. It sends "#OUTPUT,<id>,1,100" or ",1,0" over the shared telnet link,
 * or, in demo mode or when the helper declines live commands, stores 100 or 0 on the helper
 * directly. Incoming "action,level" replies are collapsed to those two values in handleZoneUpdate.
 * zoneLevelQuery either asks the device for action 1 or pushes a zero reply through that same
 * handler.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.SwitchedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ZoneControlLevelHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;

public class QSSwitchZoneControlStrategy implements SwitchedZoneControlStrategy {

    private QSSwitchZoneControlStrategy(){}

    public static QSSwitchZoneControlStrategy getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public static class SingletonHolder{
        private static final QSSwitchZoneControlStrategy INSTANCE = new QSSwitchZoneControlStrategy();
    }

    @Override
    public void turnOn(SwitchedZoneControlHelper helper) {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            if (helper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + ",1,100");
                // While the helper is tweaking, each on command is followed at once by a level
                // query so the helper receives the level the device reports.
                if (helper.isTweaking) {
                    zoneLevelQuery(helper);
                }
            }
        } else {
            // persist the zone level
            helper.updateZoneLevel(100);
        }
    }

    // Tell the telnet manager to turn off this zone
    @Override
    public void turnOff(SwitchedZoneControlHelper helper) {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            if (helper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getZone().getIntegrationId() + ",1,0");
                if (helper.isTweaking) {
                    zoneLevelQuery(helper);
                }
            }
        } else {
            helper.updateZoneLevel(0);
        }
    }

    @Override
    public void handleZoneUpdate(SwitchedZoneControlHelper helper, Message msg) {
        // Any positive level counts as on: "1,37.5" stores 100, while "1,0" or a negative value
        // stores 0. Replies with fewer than two fields are skipped.
        String[] values = ((String)msg.obj).split(",");
        if (values.length > 1) {
            try {
                float zoneLevel = Float.parseFloat(values[1]);

                // only update the level for actions the level helper accepts
                if (ZoneControlLevelHelper.shouldUpdateLevelForAction(values[0])) {
                    if (zoneLevel <= 0) {
                        helper.updateZoneLevel(0);
                    } else {
                        helper.updateZoneLevel(100);
                    }
                }
            } catch (NumberFormatException e) {
                // A non-numeric level is only logged, and the stored level stays as it was.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void zoneLevelQuery(SwitchedZoneControlHelper helper) {
        if (!GUIManager.getInstance().isDemoMode()) {
            if (helper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("?OUTPUT," + helper.getIntegrationId() + ",1");
            }
        } else {
            // persist the zone level
            Message demoUpdate = new Message();
            // Reuses the reply handler so demo mode stores 0 through the same action filter as a
            // real device reply.
            demoUpdate.obj = "1,0";
            handleZoneUpdate(helper, demoUpdate);
        }
    }
}
