/*
 * Controls a group of venetian blinds with "#SHADEGRP" telnet commands. Action 1 sets the lift
 * level and 14 sets tilt; 16/17/18 start raising, lowering and stopping tilt, and 19/20/21 do the
 * same for lift. Each live command is sent only outside demo mode and when the helper's
 * shouldSendProcCommands allows it; otherwise the level and tilt setters store the value on the
 * helper. open and close route through goToLevel, so clamping and the demo branch live in one
 * place. Replies arrive in handleZoneUpdate as "action,level" strings and are split by action into
 * lift level or tilt.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;

public class QSVenetianGroupZoneControlStrategy implements VenetianZoneControlStrategy {

    /**
     * Protected, so a subclass can extend this behavior, while getInstance still returns this
     * class's own single instance.
     */
    protected QSVenetianGroupZoneControlStrategy(){}

    public static QSVenetianGroupZoneControlStrategy getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public static class SingletonHolder{
        private static final QSVenetianGroupZoneControlStrategy INSTANCE = new QSVenetianGroupZoneControlStrategy();
    }

    /**
     * Each suffix is appended after the integration id. The open and close tilt strings are the
     * action-14 set-tilt command with a fixed level.
     */
    private static final String VENETIAN_GROUP_TILT_LEVEL_CLOSE_TELNET_COMMAND = ",14,0";
    private static final String VENETIAN_GROUP_TILT_LEVEL_OPEN_TELNET_COMMAND = ",14,50";
    private static final String VENETIAN_GROUP_TILT_RAISE_TELNET_COMMAND = ",16";
    private static final String VENETIAN_GROUP_TILT_LOWER_TELNET_COMMAND = ",17";
    private static final String VENETIAN_GROUP_TILT_RAISELOWER_STOP_TELNET_COMMAND = ",18";
    /**
     * Tilt stored by openTilt in demo mode, matching the level 50 that the live open-tilt command
     * sends.
     */
    private static final int VENETIAN_OPEN = 50;

    @Override
    public void open(VenetianZoneControlHelper helper) {
        // Let go to Level deal with the demo mode + 100
        goToLevel(helper, 100);
    }

    @Override
    public void close(VenetianZoneControlHelper helper) {
        // Let go to Level deal with the demo mode + 0
        goToLevel(helper, 0);
    }

    @Override
    public void goToLevel(VenetianZoneControlHelper helper, int level) {
        // Out-of-range levels are clamped rather than rejected: 150 is sent as 100 and -5 as 0.
        if (level > 100) {
            level = 100;
        } else if (level < 0) {
            level = 0;
        }

        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            // For integration id 12 and level 75 this sends "#SHADEGRP,12,1,75".
            TelnetManager.getInstance().sendCommands("#SHADEGRP," + helper.getIntegrationId() + ",1," + level);
        } else {
            // persist the zone level
            helper.updateZoneLevel(level);
        }
    }

    @Override
    public void raise(VenetianZoneControlHelper helper) {
        // Lift movement commands have no demo branch, so nothing happens in demo mode or when live
        // commands are declined.
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            TelnetManager.getInstance().sendCommands("#SHADEGRP," + helper.getIntegrationId() + ",19");
        }
    }

    @Override
    public void lower(VenetianZoneControlHelper helper) {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            TelnetManager.getInstance().sendCommands("#SHADEGRP," + helper.getIntegrationId() + ",20");
        }
    }

    @Override
    public void stop(VenetianZoneControlHelper helper) {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            TelnetManager.getInstance().sendCommands("#SHADEGRP," + helper.getIntegrationId() + ",21");
        }
    }

    @Override
    public void openTilt(VenetianZoneControlHelper helper) {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            TelnetManager.getInstance().sendCommands("#SHADEGRP," + helper.getIntegrationId() + VENETIAN_GROUP_TILT_LEVEL_OPEN_TELNET_COMMAND);
        } else {
            // persist the open value
            helper.updateVenetianTilt(VENETIAN_OPEN);
        }
    }

    @Override
    public void closeTilt(VenetianZoneControlHelper helper) {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            TelnetManager.getInstance().sendCommands("#SHADEGRP," + helper.getIntegrationId() + VENETIAN_GROUP_TILT_LEVEL_CLOSE_TELNET_COMMAND);
        } else {
            // persist the close value
            helper.updateVenetianTilt(0);
        }
    }

    @Override
    public void goToLevelTilt(VenetianZoneControlHelper helper, int level) {
        // Tilt uses the same 0..100 clamp as lift, so 120 is sent as ",14,100".
        if (level > 100) {
            level = 100;
        } else if (level < 0) {
            level = 0;
        }

        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            TelnetManager.getInstance().sendCommands("#SHADEGRP," + helper.getIntegrationId() + ",14," + level);
        } else {
            // persist the tilt level
            helper.updateVenetianTilt(level);
        }
    }

    @Override
    public void raiseTilt(VenetianZoneControlHelper helper) {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            TelnetManager.getInstance().sendCommands("#SHADEGRP," + helper.getIntegrationId() + VENETIAN_GROUP_TILT_RAISE_TELNET_COMMAND);
        }
    }

    @Override
    public void lowerTilt(VenetianZoneControlHelper helper) {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            TelnetManager.getInstance().sendCommands("#SHADEGRP," + helper.getIntegrationId() + VENETIAN_GROUP_TILT_LOWER_TELNET_COMMAND);
        }
    }

    @Override
    public void stopTilt(VenetianZoneControlHelper helper) {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            TelnetManager.getInstance().sendCommands("#SHADEGRP," + helper.getIntegrationId() + VENETIAN_GROUP_TILT_RAISELOWER_STOP_TELNET_COMMAND);
        }
    }

    @Override
    public void handleZoneUpdate(VenetianZoneControlHelper helper, Message msg) {
        String[] values = ((String)msg.obj).split(",");
        if (values.length > 1) {
            try {
                float zonelevel = Float.parseFloat(values[1]);
                // Levels strictly between 0 and 1 become 1 before rounding so they are not stored
                // as 0. For example, 0.2 becomes 1 and 42.5 rounds to 43.
                if (zonelevel > 0 && zonelevel < 1) {
                    zonelevel = 1;
                }
                int zoneLevelInt = Math.round(zonelevel);

                // Actions are matched directly here rather than through the level helper. Action 1
                // updates the lift level, 14 updates tilt, and any other action is ignored.
                if (values[0].equals("1")) {
                    helper.updateZoneLevel(zoneLevelInt);
                } else if (values[0].equals("14")) {
                    helper.updateVenetianTilt(zoneLevelInt);
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void zoneLevelQuery(VenetianZoneControlHelper helper) {
        if (!GUIManager.getInstance().isDemoMode()) {
            if (helper.getZone() != null) {
                // Lift and tilt are queried separately, with actions 1 and 14, the same actions
                // handleZoneUpdate matches on.
                TelnetManager.getInstance().sendCommands("?SHADEGRP," + helper.getIntegrationId() + ",1");
                //Query the telnet server for Venetian Tilt levels
                TelnetManager.getInstance().sendCommands("?SHADEGRP," + helper.getIntegrationId() + ",14");
            }
        } else {
            // persist the zone level
            Message demoUpdate = new Message();
            demoUpdate.obj = "1,0";
            handleZoneUpdate(helper, demoUpdate);
            // persist the tilt level
            demoUpdate.obj = "14,0";
            handleZoneUpdate(helper, demoUpdate);
        }
    }
}
