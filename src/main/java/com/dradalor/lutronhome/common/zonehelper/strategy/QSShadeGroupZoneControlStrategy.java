/*
 * Controls a shade group through "#SHADEGRP,<integration id>,<action>" commands. Open and close
 * are shortcuts for goToLevel with 100 and 0. goToLevel clamps the target, then either sets the
 * helper locally (demo mode or a non-sending helper) or sends action 1 with the level. Replies
 * flow through handleZoneUpdate, and only action 1 replies update the helper's level. One shared
 * instance serves all groups.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.ShadeZoneControlHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;

public class QSShadeGroupZoneControlStrategy implements ShadeZoneControlStrategy {

    private QSShadeGroupZoneControlStrategy() {
    }

    /**
     * The holder class creates the single instance on the first call.
     */
    public static QSShadeGroupZoneControlStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void open(ShadeZoneControlHelper zoneHelper) {
        goToLevel(zoneHelper, 100);
    }

    @Override
    public void close(ShadeZoneControlHelper zoneHelper) {
        goToLevel(zoneHelper, 0);
    }

    @Override
    public void goToLevel(ShadeZoneControlHelper zoneHelper, int targetLevel) {
        // Targets are clamped into 0 to 100, so 150 becomes 100 and -5 becomes 0. Out-of-range
        // input still moves the shade, unlike the dimmer strategy.
        if(targetLevel > 100) targetLevel = 100;
        else if(targetLevel < 0) targetLevel = 0;

        // Demo mode or a non-sending helper updates the level locally; a live helper with no zone
        // does nothing.
        if(GUIManager.getInstance().isDemoMode() || !zoneHelper.shouldSendProcCommands()) {
            zoneHelper.updateZoneLevel(targetLevel);
        }
        else if (zoneHelper.getZone() != null) {
            TelnetManager.getInstance().sendCommands("#SHADEGRP," + zoneHelper.getZone().getIntegrationId() + ",1," + targetLevel);
        }
    }

    @Override
    public void raise(ShadeZoneControlHelper zoneHelper) {
        // Raise is sent only in live mode, for a helper that sends commands and has a zone.
        if(!GUIManager.getInstance().isDemoMode() && zoneHelper.shouldSendProcCommands()) {
            if (zoneHelper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("#SHADEGRP," + zoneHelper.getZone().getIntegrationId() + ",2");
            }
        }
    }

    @Override
    public void lower(ShadeZoneControlHelper zoneHelper) {
        // Lower and stop are sent whenever not in demo mode and a zone exists, whatever
        // shouldSendProcCommands returns.
        if(!GUIManager.getInstance().isDemoMode() ) {
            if (zoneHelper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("#SHADEGRP," + zoneHelper.getZone().getIntegrationId() + ",3");
            }
        }
    }

    @Override
    public void stop(ShadeZoneControlHelper zoneHelper) {
        if(!GUIManager.getInstance().isDemoMode()) {
            if (zoneHelper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("#SHADEGRP," + zoneHelper.getZone().getIntegrationId() + ",4");
            }
        }
    }

    @Override
    public void handleZoneUpdate(ShadeZoneControlHelper zoneHelper, Message message) {
        String[] responses = ((String) message.obj).split(",");
        int zoneLevelInt;
        if (responses.length > 1) {
            try {
                float zoneLevelFloat = Float.parseFloat(responses[1]);
                // Levels strictly between 0 and 1 become 1 so a nearly closed shade is not shown
                // as 0. For example, 0.3 becomes 1 and 62.5 becomes 63.
                if (zoneLevelFloat > 0 && zoneLevelFloat < 1) {
                    zoneLevelFloat = 1;
                }
                zoneLevelInt = Math.round(zoneLevelFloat);
                // Only action 1 replies carry the group level.
                if (responses[0].equals("1")) {
                    zoneHelper.updateZoneLevel(zoneLevelInt);
                }
            } catch (NumberFormatException e) {
                // A non-numeric level is printed and ignored.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void zoneLevelQuery(ShadeZoneControlHelper zoneHelper) {
        if(!GUIManager.getInstance().isDemoMode()) {
                if (zoneHelper.getZone() != null) {
                    TelnetManager.getInstance().sendCommands("?SHADEGRP," + zoneHelper.getIntegrationId() +",1");
                }
        }
        else {
            Message msgToSend = new Message();
            // Demo mode answers itself with level 0 under action 1, which sets the helper to
            // closed.
            msgToSend.obj = "1,0";
            handleZoneUpdate(zoneHelper, msgToSend);
        }
    }

    public static class SingletonHolder {
        private static final QSShadeGroupZoneControlStrategy INSTANCE = new QSShadeGroupZoneControlStrategy();
    }

}
