package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.MotorZoneControlHelper;

/**
 * Commands for a motor zone. The helper's level holds the last action code (2 raise, 3 lower, 4 stop).
 */
public interface MotorZoneControlStrategy {

    void raise(MotorZoneControlHelper zoneHelper);

    void lower(MotorZoneControlHelper zoneHelper);

    void stop(MotorZoneControlHelper zoneHelper);

    void handleZoneUpdate(MotorZoneControlHelper zoneHelper, Message message);

    void zoneLevelQuery(MotorZoneControlHelper zoneHelper);
}
