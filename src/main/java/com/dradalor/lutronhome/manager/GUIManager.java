package com.dradalor.lutronhome.manager;

import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.TabletDetailCategory;

import java.util.Locale;

/**
 * Singleton that holds the UI state of the session: demo mode, the last-state and favorite
 * objects, the selected schedule, the keypad page, the level-editing flag, the locale and the
 * tablet detail tab. The last-state and favorite objects are saved in the default system, by full
 * path, object type and page, and found again in a newly loaded project.
 */
public class GUIManager {

	/** Read on the telnet threads as well. */
	private volatile boolean mDemoMode;
	private DradalorDomainObject mLastStateObject;
	private DradalorDomainObject mFavoriteObject;
	private DradalorDomainObject mSelectedSchedule;
	/** -1 means no page was selected. */
	private int mKeypadSelectedPage = -1;
	private boolean mLevelEditingState;
	private Locale mLocale;
	private TabletDetailCategory mTabletDetailState = TabletDetailCategory.lights;

	private GUIManager() { }

	private static class SingletonHolder {
		private static final GUIManager INSTANCE = new GUIManager();
	}

	public static GUIManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public boolean isDemoMode() {
		return mDemoMode;
	}

	public void setDemoMode(boolean demoMode) {
		mDemoMode = demoMode;
	}

	/**
	 * Found from the default system's saved path and type when not set in this session; null when
	 * nothing is saved or the object is not in the loaded project.
	 */
	public DradalorDomainObject getLastStateObject() {
		ProcessorSystem system = getDefaultSystem();
		if (mLastStateObject == null && system != null) {
			mLastStateObject = getObjectByPathAndObjectType(system.getLastStatePath(), system.getLastStateObjectType());
		}
		return mLastStateObject;
	}

	public void setLastStateObject(DradalorDomainObject obj) {
		setLastStateObject(obj, 0);
	}

	public void setLastStateObject(DradalorDomainObject obj, int pageNum) {
		mLastStateObject = obj;
		ProcessorSystem system = getDefaultSystem();
		if (system != null) {
			system.setLastStatePath(obj != null ? obj.getFullPath() : "");
			system.setLastStateObjectType(obj != null ? obj.getObjectType() : DradalorObjectType.Unknown);
			system.setLastStateObjectPageNum(pageNum);
			SystemManager.getInstance().updateSystem(system);
		}
	}

	/**
	 * Found like getLastStateObject, from the favorite saved in the default system.
	 */
	public DradalorDomainObject getFavoriteObject() {
		ProcessorSystem system = getDefaultSystem();
		if (mFavoriteObject == null && system != null) {
			mFavoriteObject = getObjectByPathAndObjectType(system.getFavoriteObjectPath(), system.getFavoriteObjectType());
		}
		return mFavoriteObject;
	}

	public void setFavoriteObject(DradalorDomainObject obj) {
		setFavoriteObject(obj, 0);
	}

	public void setFavoriteObject(DradalorDomainObject obj, int pageNum) {
		mFavoriteObject = obj;
		ProcessorSystem system = getDefaultSystem();
		if (system != null) {
			system.setFavoriteObjectPath(obj != null ? obj.getFullPath() : "");
			system.setFavoriteObjectType(obj != null ? obj.getObjectType() : DradalorObjectType.Unknown);
			system.setFavoriteObjectPageNum(pageNum);
			SystemManager.getInstance().updateSystem(system);
		}
	}

	/**
	 * The saved favorite's page, or -1 when no system is loaded.
	 */
	public int getFavoriteObjectPageNum() {
		ProcessorSystem system = getDefaultSystem();
		return system != null ? system.getFavoriteObjectPageNum() : -1;
	}

	public int getKeypadSelectedPage() {
		return mKeypadSelectedPage;
	}

	public void setKeypadSelectedPage(int page) {
		mKeypadSelectedPage = page;
	}

	public DeviceGroup getDeviceGroupByFullPath(String fullPath) {
		return (DeviceGroup) getObjectByPathAndObjectType(fullPath, DradalorObjectType.DeviceGroup);
	}

	/**
	 * Drops the objects of the previous project; the last-state and favorite objects are found
	 * again in the next one.
	 */
	public void resetStateObjectsToNull() {
		mLastStateObject = null;
		mFavoriteObject = null;
		mSelectedSchedule = null;
	}

	/**
	 * The HVAC or TimeClock whose schedule is selected.
	 */
	public DradalorDomainObject getSelectedSchedule() {
		return mSelectedSchedule;
	}

	public void setSelectedSchedule(DradalorDomainObject schedule) {
		mSelectedSchedule = schedule;
	}

	public boolean getLevelEditingState() {
		return mLevelEditingState;
	}

	public void setLevelEditingState(boolean levelEditing) {
		mLevelEditingState = levelEditing;
	}

	public void toggleLevelEditingState() {
		mLevelEditingState = !mLevelEditingState;
	}

	/**
	 * Stores the language the app was started with.
	 */
	public void setLocale(Locale locale) {
		mLocale = locale;
	}

	/**
	 * The language the models were built for; a different one means the app must restart.
	 */
	public Locale getOldLocale() {
		return mLocale;
	}

	public TabletDetailCategory getTabletDetailState() {
		return mTabletDetailState;
	}

	public void setTabletDetailState(TabletDetailCategory category) {
		mTabletDetailState = category;
	}

	/**
	 * Searches the loaded project for the object with this full path and type: areas, zones, shade
	 * groups, device groups, devices, HVACs and timeclocks. Null when none matches.
	 */
	public static DradalorDomainObject getObjectByPathAndObjectType(String path, DradalorObjectType type) {
		if (path == null || type == null) {
			return null;
		}
		Project project = Project.getInstance();
		DradalorDomainObject found = null;
		for (Area area : project.getAreas()) {
			if (found == null) {
				found = findInArea(area, path, type);
			}
		}
		if (found == null) {
			found = find(project.getHVACs(), path, type);
		}
		if (found == null) {
			found = find(project.getTimeClockList(), path, type);
		}
		return found;
	}

	/**
	 * Maps a stored DradalorObjectType value back to the type; unknown values, such as the -1 of a
	 * new system, give Unknown.
	 */
	public static DradalorObjectType getZoneObjectTypeFromInt(int value) {
		for (DradalorObjectType type : DradalorObjectType.values()) {
			if (type.getValue() == value) {
				return type;
			}
		}
		return DradalorObjectType.Unknown;
	}

	private static DradalorDomainObject findInArea(Area area, String path, DradalorObjectType type) {
		if (matches(area, path, type)) {
			return area;
		}
		DradalorDomainObject found = find(area.getZones(), path, type);
		if (found == null) {
			found = find(area.getShadeGroups(), path, type);
		}
		if (found == null) {
			found = find(area.getHvacs(), path, type);
		}
		for (DeviceGroup group : area.getDeviceGroups()) {
			if (found == null) {
				found = matches(group, path, type) ? group : find(group.getDevices(), path, type);
			}
		}
		for (Area child : area.getAreas()) {
			if (found == null) {
				found = findInArea(child, path, type);
			}
		}
		return found;
	}

	private static DradalorDomainObject find(Iterable<? extends DradalorDomainObject> objects, String path, DradalorObjectType type) {
		for (DradalorDomainObject obj : objects) {
			if (matches(obj, path, type)) {
				return obj;
			}
		}
		return null;
	}

	private static boolean matches(DradalorDomainObject obj, String path, DradalorObjectType type) {
		return obj.getObjectType() == type && path.equals(obj.getFullPath());
	}

	private static ProcessorSystem getDefaultSystem() {
		try {
			return SystemManager.getInstance().getDefaultSystem();
		} catch (SystemNotLoadedException e) {
			return null;
		}
	}
}
