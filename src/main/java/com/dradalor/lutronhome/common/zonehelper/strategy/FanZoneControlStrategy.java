package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.FanZoneControlHelper;

/**
 * Commands and replies for a fan zone; each speed is a level from FanLevels.
 */
public interface FanZoneControlStrategy {

    void turnOnHigh(FanZoneControlHelper zoneHelper);

    void turnOnMediumHigh(FanZoneControlHelper zoneHelper);

    void turnOnMedium(FanZoneControlHelper zoneHelper);

    void turnOnLow(FanZoneControlHelper zoneHelper);

    void turnOff(FanZoneControlHelper zoneHelper);

    void handleZoneUpdate(FanZoneControlHelper zoneHelper, Message message);

    void zoneLevelQuery(FanZoneControlHelper zoneHelper);
}
