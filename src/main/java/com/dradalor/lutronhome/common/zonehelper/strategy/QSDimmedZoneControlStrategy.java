/*
 * Drives a dimmable output through the Telnet link, or sets the helper's level directly when in
 * demo mode or when the helper declines to send commands. Each command is an "#OUTPUT,<integration
 * id>,<action>[,<level>]" string built from the helper's zone and passed to TelnetManager. Replies
 * come back through handleZoneUpdate, which parses the level and pushes it into the helper. One
 * shared instance serves every helper, so it keeps no per-zone state.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.DimmedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ZoneControlLevelHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;

public class QSDimmedZoneControlStrategy implements DimmedZoneControlStrategy {

    private QSDimmedZoneControlStrategy() {
    }

    /**
     * The JVM initializes SingletonHolder on the first call, so the instance is created lazily and
     * only once.
     */
    public static QSDimmedZoneControlStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void turnOn(DimmedZoneControlHelper zoneHelper) {
        // Demo mode, or a helper that should not send commands, gets the level set locally with no
        // network traffic. In live mode a null zone changes nothing.
        if(GUIManager.getInstance().isDemoMode() || !zoneHelper.shouldSendProcCommands()) {
            zoneHelper.updateZoneLevel(100);
        }
        else if(zoneHelper.getZone() != null) {
            TelnetManager.getInstance().sendCommands("#OUTPUT," + zoneHelper.getZone().getIntegrationId() + ",1,100");
            // While tweaking, the level is read back right after the command instead of waiting
            // for the controller to report it.
            if(zoneHelper.isTweaking) {
                zoneLevelQuery(zoneHelper);
            }
        }
    }

    @Override
    public void turnOff(DimmedZoneControlHelper zoneHelper) {
        if(GUIManager.getInstance().isDemoMode() || !zoneHelper.shouldSendProcCommands()) {
            zoneHelper.updateZoneLevel(0);
        }
        else if(zoneHelper.getZone() != null) {
            TelnetManager.getInstance().sendCommands("#OUTPUT," + zoneHelper.getZone().getIntegrationId() + ",1,0");
            if(zoneHelper.isTweaking) {
                zoneLevelQuery(zoneHelper);
            }
        }
    }

    @Override
    public void goToLevel(DimmedZoneControlHelper zoneHelper, int targetLevel) {
        // Levels outside 0 to 100 are ignored rather than clamped, so a target of 120 neither
        // sends nor updates anything.
        if(targetLevel >= 0 && targetLevel <= 100 ) {
            if(GUIManager.getInstance().isDemoMode() || !zoneHelper.shouldSendProcCommands()) {
                zoneHelper.updateZoneLevel(targetLevel);
            }
            else if (zoneHelper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("#OUTPUT," + zoneHelper.getZone().getIntegrationId() + ",1," + targetLevel);
                if(zoneHelper.isTweaking) {
                    zoneLevelQuery(zoneHelper);
                }
            }
        }
    }

    @Override
    public void raise(DimmedZoneControlHelper zoneHelper) {
        // Raise, lower and stop have no local equivalent, so they do nothing in demo mode.
        if(!GUIManager.getInstance().isDemoMode() && zoneHelper.shouldSendProcCommands()) {
            if (zoneHelper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("#OUTPUT," + zoneHelper.getZone().getIntegrationId() + ",2");
            }
        }
    }

    @Override
    public void lower(DimmedZoneControlHelper zoneHelper) {
        if(!GUIManager.getInstance().isDemoMode() && zoneHelper.shouldSendProcCommands()) {
            if (zoneHelper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("#OUTPUT," + zoneHelper.getZone().getIntegrationId() + ",3");
            }
        }
    }

    @Override
    public void stop(DimmedZoneControlHelper zoneHelper) {
        if(!GUIManager.getInstance().isDemoMode() && zoneHelper.shouldSendProcCommands()) {
            if (zoneHelper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("#OUTPUT," + zoneHelper.getZone().getIntegrationId() + ",4");
            }
        }
    }

    @Override
    public void handleZoneUpdate(DimmedZoneControlHelper zoneHelper, Message message) {
        // message.obj must be a String of the form "<action>,<level>", for example "1,45.5".
        String[] responses = ((String) message.obj).split(",");
        int zoneLevelInt;
        if (responses.length > 1) {
            try {
                float zoneLevelFloat = Float.parseFloat(responses[1]);
                // A level strictly between 0 and 1 becomes 1, so a barely lit output does not
                // round to 0 and appear off. For example, 0.4 becomes 1, while 45.5 rounds to 46.
                if (zoneLevelFloat > 0 && zoneLevelFloat < 1) {
                    zoneLevelFloat = 1;
                }
                zoneLevelInt = Math.round(zoneLevelFloat);
                // Only actions accepted by ZoneControlLevelHelper change the helper.
                if (ZoneControlLevelHelper.shouldUpdateLevelForAction(responses[0])) {
                    zoneHelper.updateZoneLevel(zoneLevelInt);
                }
            } catch (NumberFormatException e) {
                // A non-numeric level is printed and the update is dropped.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void zoneLevelQuery(DimmedZoneControlHelper zoneHelper) {
        if(!GUIManager.getInstance().isDemoMode()) {
            if (zoneHelper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("?OUTPUT," + zoneHelper.getIntegrationId() +",1");
            }
        }
        else {
            // Demo mode feeds a synthetic reply of action 1 at level 0 through the normal parsing
            // path.
            Message msgToSend = new Message();
            msgToSend.obj = "1,0";
            handleZoneUpdate(zoneHelper, msgToSend);
        }
    }

    public static class SingletonHolder {
        private static final QSDimmedZoneControlStrategy INSTANCE = new QSDimmedZoneControlStrategy();
    }


}
