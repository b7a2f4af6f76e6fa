/*
 * Declares the operations a venetian control forwards to a per-system strategy. One set drives the
 * lift (open, close, goToLevel, raise, lower, stop) and a matching set drives the tilt, alongside
 * level queries and reply handling.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.VenetianZoneControlHelper;

/**
 * Commands and replies for a venetian zone or group: lift and tilt are driven separately.
 */
public interface VenetianZoneControlStrategy {

    void open(VenetianZoneControlHelper zoneHelper);

    void close(VenetianZoneControlHelper zoneHelper);

    void goToLevel(VenetianZoneControlHelper zoneHelper, int level);

    void raise(VenetianZoneControlHelper zoneHelper);

    void lower(VenetianZoneControlHelper zoneHelper);

    void stop(VenetianZoneControlHelper zoneHelper);

    /**
     * Each tilt method matches a lift method one for one but acts on the tilt instead of the lift.
     */
    void openTilt(VenetianZoneControlHelper zoneHelper);

    void closeTilt(VenetianZoneControlHelper zoneHelper);

    void goToLevelTilt(VenetianZoneControlHelper zoneHelper, int level);

    void raiseTilt(VenetianZoneControlHelper zoneHelper);

    void lowerTilt(VenetianZoneControlHelper zoneHelper);

    void stopTilt(VenetianZoneControlHelper zoneHelper);

    void handleZoneUpdate(VenetianZoneControlHelper zoneHelper, Message message);

    void zoneLevelQuery(VenetianZoneControlHelper zoneHelper);
}
