package com.dradalor.lutronhome.common.zonehelper;

import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.strategy.VenetianZoneControlStrategy;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.Zone;

/**
 * Control helper for a horizontal sheer zone or group: the venetian controls, driven by the sheer
 * strategies, with the tilt controls usable only at the zero-cross point.
 */
public class HorizontalSheerZoneControlHelper extends VenetianZoneControlHelper implements HorizontalSheerZeroCrossHandler {

	public HorizontalSheerZoneControlHelper() {
	}

	@Override
	protected VenetianZoneControlStrategy findStrategy(Zone zone) {
		return (VenetianZoneControlStrategy) StrategyStore.getStrategy(zone instanceof ShadeGroup
				? StrategyStore.DradalorStrategy.HORIZONTAL_SHEER_GROUP_CONTROL : StrategyStore.DradalorStrategy.HORIZONTAL_SHEER_ZONE_CONTROL);
	}

	@Override
	public void handleZeroCross(int value) {
		setTiltEnabled(value == 1);
	}
}
