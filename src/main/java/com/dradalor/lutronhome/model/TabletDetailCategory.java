package com.dradalor.lutronhome.model;

/**
 * The zone category shown on the tablet's control pages.
 */
public enum TabletDetailCategory {
	lights, shades, shadeGroups, fans, misc
}
