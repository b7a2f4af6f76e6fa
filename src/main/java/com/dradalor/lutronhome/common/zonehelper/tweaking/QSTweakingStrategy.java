package com.dradalor.lutronhome.common.zonehelper.tweaking;

import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorIntegrationObject;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.Scene;

/**
 * Tweaking on QS systems (also used for CCT). One command stores one assignment:
 * "#TWEAK,keypadId,1,buttonNumber,targetId,value,fade,delay,tilt" for a button's preset, or
 * "#TWEAK,ownerId,2,sceneNumber,targetId,value,fade,delay,tilt" for a scene of an area or shade
 * group. The value is the scene number for a GOTO_SCENE assignment, otherwise the level; the tilt
 * is empty for an assignment without one.
 */
public class QSTweakingStrategy extends TweakingStrategy {

	private QSTweakingStrategy() {
	}

	public static QSTweakingStrategy getInstance() {
		return SingletonHolder.INSTANCE;
	}

	@Override
	protected String getTweakCommand(PresetAssignment pa) {
		// The assignment's parent is its Preset, owned by an Action of a Button or by a Scene.
		DradalorDomainObject owner = pa.getParent().getParent();
		String preset;
		if (owner instanceof Scene) {
			Scene scene = (Scene) owner;
			preset = ((DradalorIntegrationObject) scene.getParent()).getIntegrationId() + ",2," + scene.getSceneNumber();
		} else {
			Button button = (Button) owner.getParent();
			preset = ((Device) button.getParent()).getIntegrationId() + ",1," + button.getComponentID();
		}
		int value = pa.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE ? pa.getNumber()
				: Math.round(pa.getLevel());
		return "#TWEAK," + preset + "," + pa.getTargetIntegrationId() + "," + value + "," + text(pa.getFade()) + ","
				+ text(pa.getDelay()) + "," + (pa.getTilt() == null ? "" : pa.getTilt());
	}

	private static class SingletonHolder {
		private static final QSTweakingStrategy INSTANCE = new QSTweakingStrategy();
	}
}
