/*
 * Declares the operations a dimmed-zone control forwards to a per-system strategy: level commands,
 * raise, lower and stop movement, level queries, and the handling of the processor's replies, each
 * taking the helper it acts on.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.DimmedZoneControlHelper;

/**
 * Commands and replies for a dimmed zone, one implementation per system type.
 */
public interface DimmedZoneControlStrategy {

    void turnOn(DimmedZoneControlHelper zoneHelper);

    void turnOff(DimmedZoneControlHelper zoneHelper);

    void goToLevel(DimmedZoneControlHelper zoneHelper, int level);

    void raise(DimmedZoneControlHelper zoneHelper);

    void lower(DimmedZoneControlHelper zoneHelper);

    void stop(DimmedZoneControlHelper zoneHelper);

    /**
     * The HWI implementation reads message.obj as an "action,level" string.
     */
    void handleZoneUpdate(DimmedZoneControlHelper zoneHelper, Message message);

    void zoneLevelQuery(DimmedZoneControlHelper zoneHelper);
}
