package com.dradalor.lutronhome.common.zonehelper.tweaking;

import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.HorizontalSheerZeroCrossHandler;
import com.dradalor.lutronhome.common.zonehelper.strategy.VenetianZoneControlStrategy;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.Zone;

/**
 * Horizontal sheer control that edits the programmed lift and tilt of a zone, driven by the sheer
 * strategies, with the tilt controls usable only at the zero-cross point.
 */
public class TweakingHorizontalSheerZoneControlHelper extends TweakingVenetianZoneControlHelper implements HorizontalSheerZeroCrossHandler {

	public TweakingHorizontalSheerZoneControlHelper() {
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
