package com.dradalor.lutronhome.tablet.tweaking;

/**
 * The kinds of zones the level editor shows; ALL gives every kind.
 */
public enum TweakingDetailCategory {
	LIGHTS, SHADES, SCENES, FANS, ALL
}
