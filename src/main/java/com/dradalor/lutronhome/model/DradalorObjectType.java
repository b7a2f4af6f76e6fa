package com.dradalor.lutronhome.model;

/**
 * The kind of a domain object. The value is stored in the systems database and equals the
 * ordinal, except for Unknown, which is stored as -1.
 */
public enum DradalorObjectType {
	Project, Area, DeviceGroup, Device, Button, LED, Zone, ShadeGroup, Scene, Action, Preset,
	PresetAssignment, TimeClock, TimeClockEvent, HVAC, HVACSchedule, HVACEvent, GreenMode,
	GreenModeStep, Unknown;

	public int getValue() {
		return this == Unknown ? -1 : ordinal();
	}
}
