package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.SwitchedZoneControlHelper;

/**
 * Commands and replies for a switched zone, whose level is 0 or 100.
 */
public interface SwitchedZoneControlStrategy {

    void turnOn(SwitchedZoneControlHelper zoneHelper);

    void turnOff(SwitchedZoneControlHelper zoneHelper);

    void handleZoneUpdate(SwitchedZoneControlHelper zoneHelper, Message message);

    void zoneLevelQuery(SwitchedZoneControlHelper zoneHelper);
}
