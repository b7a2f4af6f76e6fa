/*
 * Controls a fan output by sending one of the fixed FanLevels values as an "#OUTPUT,<integration
 * id>,1,<level>" command. In demo mode, or when the helper declines to send commands, it stores
 * that value in the helper instead. Every speed method follows the same path: a local update or a
 * Telnet command, then a read-back query when the helper is tweaking. Controller replies reach the
 * helper through handleZoneUpdate, and the shared singleton keeps no per-zone state.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.zonehelper.FanZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ZoneControlLevelHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;

public class QSFanZoneControlStrategy implements FanZoneControlStrategy {

    private QSFanZoneControlStrategy() {

    }

    /**
     * The holder class is initialized on the first call, giving one lazily created instance shared
     * by all fan helpers.
     */
    public static QSFanZoneControlStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void turnOnHigh(FanZoneControlHelper zoneHelper) {
        // Demo mode or a non-sending helper gets the HIGH level stored locally. A live helper with
        // no zone is left untouched.
        if (GUIManager.getInstance().isDemoMode() || !zoneHelper.shouldSendProcCommands()) {
            zoneHelper.updateZoneLevel(DradalorConstant.FanLevels.HIGH.getLevel());
        } else if (zoneHelper.getZone() != null) {
            // The speed is sent as a plain level through action 1, the same form a dimmer uses, so
            // the fan speed is whatever number FanLevels assigns.
            TelnetManager.getInstance().sendCommands("#OUTPUT," + zoneHelper.getZone().getIntegrationId() + ",1," +
                    DradalorConstant.FanLevels.HIGH.getLevel());
            // Tweaking helpers immediately query the controller so the shown speed reflects the
            // device's answer.
            if (zoneHelper.isTweaking) {
                zoneLevelQuery(zoneHelper);
            }
        }
    }

    @Override
    public void turnOnMediumHigh(FanZoneControlHelper zoneHelper) {
        if (GUIManager.getInstance().isDemoMode() || !zoneHelper.shouldSendProcCommands()) {
            zoneHelper.updateZoneLevel(DradalorConstant.FanLevels.MEDIUM_HIGH.getLevel());
        } else if (zoneHelper.getZone() != null) {
            TelnetManager.getInstance().sendCommands("#OUTPUT," + zoneHelper.getZone().getIntegrationId() + ",1," +
                    DradalorConstant.FanLevels.MEDIUM_HIGH.getLevel());
            if (zoneHelper.isTweaking) {
                zoneLevelQuery(zoneHelper);
            }
        }
    }

    @Override
    public void turnOnMedium(FanZoneControlHelper zoneHelper) {
        if (GUIManager.getInstance().isDemoMode() || !zoneHelper.shouldSendProcCommands()) {
            zoneHelper.updateZoneLevel(DradalorConstant.FanLevels.MEDIUM.getLevel());
        } else if (zoneHelper.getZone() != null) {
            TelnetManager.getInstance().sendCommands("#OUTPUT," + zoneHelper.getZone().getIntegrationId() + ",1," +
                    DradalorConstant.FanLevels.MEDIUM.getLevel());
            if (zoneHelper.isTweaking) {
                zoneLevelQuery(zoneHelper);
            }
        }
    }

    @Override
    public void turnOnLow(FanZoneControlHelper zoneHelper) {
        if (GUIManager.getInstance().isDemoMode() || !zoneHelper.shouldSendProcCommands()) {
            zoneHelper.updateZoneLevel(DradalorConstant.FanLevels.LOW.getLevel());
        } else if (zoneHelper.getZone() != null) {
            TelnetManager.getInstance().sendCommands("#OUTPUT," + zoneHelper.getZone().getIntegrationId() + ",1," +
                    DradalorConstant.FanLevels.LOW.getLevel());
            if (zoneHelper.isTweaking) {
                zoneLevelQuery(zoneHelper);
            }
        }
    }

    @Override
    public void turnOff(FanZoneControlHelper zoneHelper) {
        // Off is set like any other speed, by sending the OFF level rather than a separate
        // command.
        if (GUIManager.getInstance().isDemoMode() || !zoneHelper.shouldSendProcCommands()) {
            zoneHelper.updateZoneLevel(DradalorConstant.FanLevels.OFF.getLevel());
        } else if (zoneHelper.getZone() != null) {
            TelnetManager.getInstance().sendCommands("#OUTPUT," + zoneHelper.getZone().getIntegrationId() + ",1," +
                    DradalorConstant.FanLevels.OFF.getLevel());
            if (zoneHelper.isTweaking) {
                zoneLevelQuery(zoneHelper);
            }
        }
    }

    @Override
    public void handleZoneUpdate(FanZoneControlHelper zoneHelper, Message message) {
        // The reply text is split into an action and a level.
        String[] responses = ((String) message.obj).split(",");
        int zoneLevel;
        if (responses.length > 1) {
            // The level is rounded to the nearest integer, so 75.4 becomes 75. Unlike the dimmer,
            // no value is raised to 1. A non-numeric level makes Float.parseFloat throw
            // NumberFormatException to the caller.
            zoneLevel = Math.round(Float.parseFloat(responses[1]));
            // Only actions accepted by ZoneControlLevelHelper update the helper.
            if (ZoneControlLevelHelper.shouldUpdateLevelForAction(responses[0])) {
                zoneHelper.updateZoneLevel(zoneLevel);
            }
        }
    }

    @Override
    public void zoneLevelQuery(FanZoneControlHelper zoneHelper) {
        if (!GUIManager.getInstance().isDemoMode()) {
            if (zoneHelper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("?OUTPUT," + zoneHelper.getIntegrationId() + ",1");
            }
        } else {
            Message msgToSend = new Message();
            // In demo mode the query answers itself with the OFF level under action 1, using the
            // same parsing path as a real reply.
            msgToSend.obj = "1," + DradalorConstant.FanLevels.OFF.getLevel();
            handleZoneUpdate(zoneHelper, msgToSend);
        }
    }

    public static class SingletonHolder {
        private static final QSFanZoneControlStrategy INSTANCE = new QSFanZoneControlStrategy();
    }


}
