package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.DradalorConstant.UiTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * An area of the project. The lights, shades, fans, misc zones, shade groups and device groups
 * of an area include those of all its sub-areas, so the root area holds the whole home. Zones,
 * scenes and HVACs are the area's own.
 */
public class Area extends DradalorDomainObject implements DradalorIntegrationObject {
	private Integer mIntegrationId;
	private boolean mIsLeafArea = true;
	private DradalorDOList<Area> mAreas = new DradalorDOList<Area>();
	private DradalorDOList<Zone> mZones = new DradalorDOList<Zone>();
	private DradalorDOList<Zone> mLights = new DradalorDOList<Zone>();
	private DradalorDOList<Zone> mShades = new DradalorDOList<Zone>();
	private DradalorDOList<Zone> mFans = new DradalorDOList<Zone>();
	private DradalorDOList<Zone> mMiscZones = new DradalorDOList<Zone>();
	private DradalorDOList<Zone> mShadeGroups = new DradalorDOList<Zone>();
	private DradalorDOList<DeviceGroup> mDeviceGroups = new DradalorDOList<DeviceGroup>();
	private DradalorDOList<HVAC> mHvacs = new DradalorDOList<HVAC>();
	private List<Scene> mScenes = new ArrayList<Scene>();

	public Area(DradalorDomainObject parent, DradalorObjectType objectType, String name) {
		super(parent, objectType, name);
	}

	@Override
	public Integer getIntegrationId() {
		return mIntegrationId;
	}

	@Override
	public void setIntegrationId(Integer id) {
		mIntegrationId = id;
	}

	public DradalorObjectType getParentObjectType() {
		return mParent != null ? mParent.getObjectType() : null;
	}

	public boolean isLeafArea() {
		return mIsLeafArea;
	}

	public void setLeafArea(boolean isLeafArea) {
		mIsLeafArea = isLeafArea;
	}

	/**
	 * The root area, directly under the Project, stands for the whole home.
	 */
	public boolean isWholeHome() {
		return mParent instanceof Project;
	}

	public DradalorDOList<Area> getAreas() {
		return mAreas;
	}

	public void setAreas(DradalorDOList<Area> areas) {
		mAreas = areas;
	}

	/**
	 * Adds the zone to this area, files it by UI type here and in every enclosing area, and
	 * registers it in the Project by integration id.
	 */
	public void addZone(Zone zone) {
		mZones.add(zone);
		for (DradalorDomainObject o = this; o instanceof Area; o = o.getParent()) {
			DradalorDOList<Zone> list = ((Area) o).getCategory(zone.getUIType());
			if (list != null) {
				list.add(zone);
			}
		}
		register(zone);
	}

	private DradalorDOList<Zone> getCategory(UiTypes type) {
		if (type == null) {
			return null;
		}
		switch (type) {
			case DIMMED:
			case SWITCHED:
				return mLights;
			case SHADE:
			case VENETIAN:
			case HORIZONAL_SHEER:
			case MOTOR:
				return mShades;
			case FAN:
			case SWITCHED_FAN:
				return mFans;
			case MISC_SWITCHED:
				return mMiscZones;
			default:
				return null;
		}
	}

	private void register(Zone zone) {
		if (zone.getIntegrationId() != null) {
			Project.getInstance().addDomainObject(zone, zone.getIntegrationId());
		}
	}

	public DradalorDOList<Zone> getZones() {
		return mZones;
	}

	public DradalorDOList<Zone> getLights() {
		return mLights;
	}

	public void setLights(DradalorDOList<Zone> lights) {
		mLights = lights;
	}

	public DradalorDOList<Zone> getShades() {
		return mShades;
	}

	public void setShades(DradalorDOList<Zone> shades) {
		mShades = shades;
	}

	public DradalorDOList<Zone> getFans() {
		return mFans;
	}

	public DradalorDOList<Zone> getMiscZones() {
		return mMiscZones;
	}

	public boolean hasLights() {
		return !mLights.isEmpty();
	}

	public boolean hasShades() {
		return !mShades.isEmpty();
	}

	public boolean hasFans() {
		return !mFans.isEmpty();
	}

	public boolean hasMiscZones() {
		return !mMiscZones.isEmpty();
	}

	public int getNumberOfLightsInArea() {
		return mLights.size();
	}

	public int getNumberOfShadesInArea() {
		return mShades.size();
	}

	public DradalorDOList<Zone> getShadeGroups() {
		return mShadeGroups;
	}

	public void setShadesGroups(DradalorDOList<Zone> shadeGroups) {
		mShadeGroups = shadeGroups;
	}

	/**
	 * Adds the group here and to every enclosing area, and registers it in the Project.
	 */
	public void addShadeGroup(ShadeGroup shadeGroup) {
		for (DradalorDomainObject o = this; o instanceof Area; o = o.getParent()) {
			((Area) o).mShadeGroups.add(shadeGroup);
		}
		register(shadeGroup);
	}

	public DradalorDOList<DeviceGroup> getDeviceGroups() {
		return mDeviceGroups;
	}

	public void setDeviceGroups(DradalorDOList<DeviceGroup> deviceGroups) {
		mDeviceGroups = deviceGroups;
	}

	/**
	 * Adds the group here and to every enclosing area.
	 */
	public void addDeviceGroup(DeviceGroup deviceGroup) {
		for (DradalorDomainObject o = this; o instanceof Area; o = o.getParent()) {
			((Area) o).mDeviceGroups.add(deviceGroup);
		}
	}

	/**
	 * Counts the device groups that hold at least one keypad.
	 */
	public int getNumberofDeviceGroupsWithKeypads() {
		int count = 0;
		for (DeviceGroup group : mDeviceGroups) {
			for (Device device : group.getDevices()) {
				if (device.isKeypad()) {
					count++;
					break;
				}
			}
		}
		return count;
	}

	public List<Scene> getScenes() {
		return mScenes;
	}

	public void setScenes(List<Scene> scenes) {
		mScenes = scenes;
	}

	public void addScene(Scene scene) {
		mScenes.add(scene);
	}

	public DradalorDOList<HVAC> getHvacs() {
		return mHvacs;
	}

	public void addHvac(HVAC hvac) {
		mHvacs.add(hvac);
	}
}
