/*
 * Controls a single venetian blind output with "#OUTPUT" telnet commands, keeping lift and tilt
 * apart by action number. Action 1 sets the lift level and 9 sets tilt; 11/12/13 start raising,
 * lowering and stopping tilt, and 14/15/16 do the same for lift. Each live command needs demo mode
 * off and the helper's shouldSendProcCommands to allow it; otherwise the level and tilt setters
 * store the value on the helper. open and close delegate to goToLevel with 100 and 0.
 * handleZoneUpdate routes "action,level" replies to lift or tilt, and zoneLevelQuery asks the
 * device for both or, in demo mode, feeds zero replies for both.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ZoneControlLevelHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;

public class QSVenetianZoneControlStrategy implements VenetianZoneControlStrategy {

    /**
     * Protected, so a subclass can reuse these commands, while getInstance still returns an
     * instance of this class itself.
     */
    protected QSVenetianZoneControlStrategy(){}

    public static QSVenetianZoneControlStrategy getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public static class SingletonHolder{
        private static final QSVenetianZoneControlStrategy INSTANCE = new QSVenetianZoneControlStrategy();
    }

    /**
     * These suffixes are appended after the integration id. The open and close tilt strings are
     * the action-9 set-tilt command with levels 50 and 0.
     */
    private static final String VENETIAN_TILT_LEVEL_CLOSE_TELNET_COMMAND = ",9,0";
    private static final String VENETIAN_TILT_LEVEL_OPEN_TELNET_COMMAND = ",9,50";
    private static final String VENETIAN_TILT_RAISE_START_TELNET_COMMAND = ",11";
    private static final String VENETIAN_TILT_LOWER_START_TELNET_COMMAND = ",12";
    private static final String VENETIAN_TILT_RAISELOWER_STOP_TELNET_COMMAND = ",13";
    private static final String VENETIAN_LIFT_RAISE_START_TELNET_COMMAND = ",14";
    private static final String VENETIAN_LIFT_LOWER_START_TELNET_COMMAND = ",15";
    private static final String VENETIAN_LIFT_RAISELOWER_STOP_TELNET_COMMAND = ",16";
    /**
     * Stored by openTilt in demo mode so the demo tilt matches the 50 sent live.
     */
    private static final int VENETIAN_OPEN = 50;

    @Override
    public void open(VenetianZoneControlHelper helper) {
        // let go to level deal with the demo mode + 100
        goToLevel(helper, 100);
    }

    @Override
    public void close(VenetianZoneControlHelper helper) {
        // let go to level deal with the demo mode + 0
        goToLevel(helper, 0);
    }

    @Override
    public void goToLevel(VenetianZoneControlHelper helper, int level) {
        // For open on integration id 7 this sends "#OUTPUT,7,1,100". When commands are declined,
        // the helper stores the level instead.
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getIntegrationId() + ",1," + level);
        } else {
            // persist the zone level
            helper.updateZoneLevel(level);
        }
    }

    @Override
    public void raise(VenetianZoneControlHelper helper) {
        // Start and stop commands carry no level and have no demo branch, so with live commands
        // off they do nothing.
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getIntegrationId() + VENETIAN_LIFT_RAISE_START_TELNET_COMMAND);
        }
    }

    @Override
    public void lower(VenetianZoneControlHelper helper) {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getIntegrationId() + VENETIAN_LIFT_LOWER_START_TELNET_COMMAND);
        }
    }

    @Override
    public void stop(VenetianZoneControlHelper helper) {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getIntegrationId() + VENETIAN_LIFT_RAISELOWER_STOP_TELNET_COMMAND);
        }
    }

    @Override
    public void openTilt(VenetianZoneControlHelper helper) {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getIntegrationId() + VENETIAN_TILT_LEVEL_OPEN_TELNET_COMMAND);
        } else {
            // persist the open value
            helper.updateVenetianTilt(VENETIAN_OPEN);
        }
    }

    @Override
    public void closeTilt(VenetianZoneControlHelper helper) {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getIntegrationId() + VENETIAN_TILT_LEVEL_CLOSE_TELNET_COMMAND);
        } else {
            // persist the close value
            helper.updateVenetianTilt(0);
        }
    }

    @Override
    public void goToLevelTilt(VenetianZoneControlHelper helper, int level) {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            // The tilt level uses action 9, the same action handleZoneUpdate treats as a tilt
            // reply.
            TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getIntegrationId() + ",9," + level);
        } else {
            // persist the tilt level
            helper.updateVenetianTilt(level);
        }
    }

    @Override
    public void raiseTilt(VenetianZoneControlHelper helper) {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getIntegrationId() + VENETIAN_TILT_RAISE_START_TELNET_COMMAND);
        }
    }

    @Override
    public void lowerTilt(VenetianZoneControlHelper helper) {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getIntegrationId() + VENETIAN_TILT_LOWER_START_TELNET_COMMAND);
        }
    }

    @Override
    public void stopTilt(VenetianZoneControlHelper helper) {
        if (!GUIManager.getInstance().isDemoMode() && helper.shouldSendProcCommands()) {
            TelnetManager.getInstance().sendCommands("#OUTPUT," + helper.getIntegrationId() + VENETIAN_TILT_RAISELOWER_STOP_TELNET_COMMAND);
        }
    }

    @Override
    public void handleZoneUpdate(VenetianZoneControlHelper helper, Message msg) {
        String[] values = ((String)msg.obj).split(",");

        if(values.length > 1){
            // No try block surrounds this parse, so a non-numeric level throws
            // NumberFormatException out to the caller.
            float zonelevel = Float.parseFloat(values[1]);

            // Fractions strictly between 0 and 1 become 1 before rounding so a slightly open blind
            // is not stored as 0. For example, 0.6 becomes 1 and 73.4 rounds to 73.
            if(zonelevel > 0 && zonelevel < 1){
                zonelevel = 1;
            }
            int zoneLevelInt = Math.round(zonelevel);

            // only update the level for actions the level helper accepts
            if(ZoneControlLevelHelper.shouldUpdateLevelForAction(values[0])){
                helper.updateZoneLevel(zoneLevelInt);
            }
            // Handle getting level for tilts
            else if (values[0].equals("9")) {
                helper.updateVenetianTilt(zoneLevelInt);
            }
        }
    }

    @Override
    public void zoneLevelQuery(VenetianZoneControlHelper helper) {
        if (!GUIManager.getInstance().isDemoMode()) {
            if (helper.getZone() != null) {
                // Lift and tilt are queried separately, with actions 1 and 9.
                TelnetManager.getInstance().sendCommands("?OUTPUT," + helper.getIntegrationId() + ",1");
                //Query the telnet server for Venetian Tilt levels
                TelnetManager.getInstance().sendCommands("?OUTPUT," + helper.getIntegrationId() + ",9");
            }
        } else {
            // persist the zone level
            Message demoUpdate = new Message();
            // Demo mode replays zero replies through handleZoneUpdate. The same Message is reused
            // because the handler reads obj before it is reassigned.
            demoUpdate.obj = "1,0";
            handleZoneUpdate(helper, demoUpdate);
            // persist the tilt level
            demoUpdate.obj = "9,0";
            handleZoneUpdate(helper, demoUpdate);
        }
    }
}
