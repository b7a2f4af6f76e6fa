package com.dradalor.lutronhome.common.zonehelper.tweaking;

import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.HWI.HWIDevice;
import com.dradalor.lutronhome.model.HWI.HWIZone;

/**
 * Tweaking on HWI systems, where keypads and zones are named by their padded addresses. One command
 * stores one zone's level in a button's preset:
 * "#TWEAK,[keypad address],1,buttonNumber,[zone address],level,fade,delay".
 */
public class HWITweakingStrategy extends TweakingStrategy {

	private HWITweakingStrategy() {
	}

	public static HWITweakingStrategy getInstance() {
		return SingletonHolder.INSTANCE;
	}

	@Override
	protected String getTweakCommand(PresetAssignment pa) {
		// HWI presets belong to button actions only, and their targets are zone numbers, which the
		// Project maps back to the zone.
		Button button = (Button) pa.getParent().getParent().getParent();
		HWIDevice keypad = (HWIDevice) button.getParent();
		HWIZone zone = (HWIZone) Project.getInstance().getDomainObjectFromIntegrationID(pa.getTargetIntegrationId());
		return "#TWEAK," + GeneralHelper.padHwiAddressWithZeros(keypad.getAddress()) + ",1," + button.getComponentID() + ","
				+ GeneralHelper.padHwiAddressWithZeros(zone.getAddress()) + "," + Math.round(pa.getLevel()) + ","
				+ text(pa.getFade()) + "," + text(pa.getDelay());
	}

	private static class SingletonHolder {
		private static final HWITweakingStrategy INSTANCE = new HWITweakingStrategy();
	}
}
