/*
 * Declares the shade operations a control forwards to a per-system strategy: open, close and
 * absolute levels, raise, lower and stop movement, level queries, and the handling of processor
 * replies.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.ShadeZoneControlHelper;

/**
 * Commands and replies for a shade zone or a roller shade group.
 */
public interface ShadeZoneControlStrategy {

    void open(ShadeZoneControlHelper zoneHelper);

    void close(ShadeZoneControlHelper zoneHelper);

    void goToLevel(ShadeZoneControlHelper zoneHelper, int level);

    void raise(ShadeZoneControlHelper zoneHelper);

    void lower(ShadeZoneControlHelper zoneHelper);

    void stop(ShadeZoneControlHelper zoneHelper);

    /**
     * The HWI implementation reads message.obj as an "action,level" string.
     */
    void handleZoneUpdate(ShadeZoneControlHelper zoneHelper, Message message);

    void zoneLevelQuery(ShadeZoneControlHelper zoneHelper);
}
