package com.dradalor.lutronhome.tablet.tweaking;

import java.util.ArrayList;

/**
 * A level editor screen that keeps the values the user has changed, one entry per integration id,
 * so that controls built again show them.
 */
public interface TweakingValueSaver {

	ArrayList<TweakingValueHolder> getControlValues();

	void updateControlState(TweakingValueHolder valueHolder);
}
