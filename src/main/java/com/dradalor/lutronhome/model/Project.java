package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 * class Project
 */
public class Project extends DradalorDomainObject {
	private static final String TAG = "Project";

	private DradalorDOList<Area> mAreas;
	private ArrayList<GreenMode> mGreenModeList;
	private DradalorDOList<HVAC> mHVACS;
	private DradalorDOList<HVAC> mSchedulableHVACs;
	private DradalorDOList<HVAC> mAllAreaHVACs;
	private DradalorDOList<TimeClock> mTimeClocks;

	/**
	 * Integration id to object. Id 0 is never stored; see addDomainObject.
	 */
	private Map<Integer,DradalorDomainObject> mDomainObjectMap;

	private String mExportDate;
	private String mExportTime;
	private String mAppVersion;

	/*
	 * Singleton pattern to have only one instance of the project object
	 * Add synchronized before this function if multi-thread access
	 */
	public static Project getInstance()
	{
		// The holder class creates the single instance on the first call, and the JVM's class
		// initialization ensures that happens once.
		return SingletonHolder.INSTANCE;
	}

	/*
	 * To reset the project to the initial state, need to re-initialize all
	 * the private element in this class
	 */
	public void resetProject() {
		DebugLog.getInstance().debugLog("Project resetProject");
		// Replaces every list and the map with new empty ones. Lists obtained earlier from the
		// getters keep their old contents.
		initProject();
	}

	/*
	 * Initialize all the object in this class
	 */
	private void initProject() {
		DebugLog.getInstance().debugLog("Project init");
		mAreas = new DradalorDOList<Area>();
		mGreenModeList = new ArrayList<GreenMode>();
		mTimeClocks = new DradalorDOList<TimeClock>();
		mHVACS = new DradalorDOList<HVAC>();
		mSchedulableHVACs = new DradalorDOList<HVAC>();
		mAllAreaHVACs = new DradalorDOList<HVAC>();
        mDomainObjectMap = new HashMap<Integer, DradalorDomainObject>();

		mExportDate = "";
		mExportTime = "";
		mAppVersion = "";
	}

	/*
	 * constructor
	 */
	private Project(DradalorDomainObject parent, DradalorObjectType objectType, String name) {
		super(parent, objectType, name);
		initProject();
	}

	public String getExportDate() {
		return mExportDate;
	}

	public void setExportDate(String mExportDate) {
		this.mExportDate = mExportDate;
	}

	public String getExportTime() {
		return mExportTime;
	}

	public void setExportTime(String mExportTime) {
		this.mExportTime = mExportTime;
	}

	public String getAppVersion() {
		return mAppVersion;
	}

	public void setAppVersion(String mAppVersion) {
		this.mAppVersion = mAppVersion;
	}

	public String getExportDateAndTime() {
		// Joined with a comma. After a reset both parts are empty, so the result is ",".
		return getExportDate() + "," + getExportTime();
	}


    public DradalorDOList<Area> getAreas() {
		return mAreas;
	}

    /*
     * getRootArea()
     * 
     * Returns the first Area in a list of Areas, throws an exception if
     * no Areas exist
     */
    public Area getRootArea() throws SystemNotLoadedException {
    	DebugLog.getInstance().debugLog("Project getRootArea");
    	
    	// Not loaded means no root area yet. Calls made before addArea() therefore throw
    	// SystemNotLoadedException.
    	if ( !isLoaded() ) {
    		throw new SystemNotLoadedException();
    	}
    	
    	return mAreas.get(0);
    }// getRootArea()
    
    /*
     * isLoaded()
     * 
     * An indication of whether the information about this project is loaded
     * 
     * @return An indication of whether the Project object is loaded
     */
    public boolean isLoaded() {
    	DebugLog.getInstance().debugLog("Project isLoaded");
    	
    	// Loaded exactly when at least one area exists.
    	return ( mAreas == null || mAreas.size() <= 0 ) ? false : true;
    }

    /**
     * The parameter is the name of the root area, not the name of the project
     * @param name name of the root area
     */
    public void addArea( String name) {
    	DebugLog.getInstance().debugLog("Project addArea");
    	
    	// Both branches leave exactly one area, so getRootArea() always returns the most recently
    	// added one.
    	if ( mAreas.size() == 0 ) {
    		mAreas.add(new Area(Project.this, DradalorObjectType.Area, name));
    	}
    	// we will only allow 1 root level area
    	else {
    		mAreas.clear();
    		mAreas.add(new Area(Project.this, DradalorObjectType.Area, name));
    	}
    }

	public void setGreenModeList(ArrayList<GreenMode> greenModeList) {
		mGreenModeList = greenModeList;
	}

	public ArrayList<GreenMode> getGreenModeList() {
		return mGreenModeList;
	}

	public int getNumberOfTimeClocks() {
		// 0 when the list is null.
		return mTimeClocks != null ? mTimeClocks.size() : 0;
	}

	public int getNumberOfTimeClockEvents() {
		int numEvents = 0;
		if ( mTimeClocks != null ) {
			for ( Iterator<TimeClock> iterator = mTimeClocks.iterator(); iterator.hasNext();) {
				TimeClock tc = iterator.next();
				numEvents += tc.getAllTimeClockEvents().size();
			}// for
		}// if
		return numEvents;
	}// getNumberOfTimeClockEvents()

	public DradalorDOList<TimeClock> getTimeClockList() {
		return mTimeClocks;
	}
	public void addTimeclock(TimeClock timeclock) {
		mTimeClocks.add(timeclock);
		// The clock can also be found by its integration id, unless that id is 0.
		this.addDomainObject(timeclock, timeclock.getIntegrationId());
	}

	public DradalorDOList<HVAC> getHVACs() {
		DebugLog.getInstance().debugLog("Project getHVACs");
		return mHVACS;
	}

	public DradalorDOList<HVAC> getSchedulableHVACs() {
		DebugLog.getInstance().debugLog("Project getSchedulableHVACs");
		return mSchedulableHVACs;
	}

	public DradalorDOList<HVAC> getHVACsForDisplayInAllAreas() {
		return mAllAreaHVACs;
	}

	public void addHVAC(HVAC hvac) {
		DebugLog.getInstance().debugLog("Project addHVAC");
		mHVACS.add(hvac);
		this.addDomainObject(hvac, hvac.getIntegrationId());

		// Schedulable status is decided only at add time, from visibility and whether schedules
		// exist. Later changes to the HVAC do not move it in or out of this list.
		if (hvac.isScheduleVisible() && hvac.getSchedules().size() > 0) {
			mSchedulableHVACs.add(hvac);
		}
	}
	
	public void addHvacForDisplayInAllAreas( HVAC aHvac ) {
		// Adding the same HVAC again, as judged by contains(), does nothing.
		if ( !mAllAreaHVACs.contains(aHvac) ) {
			mAllAreaHVACs.add(aHvac);
		}
	}
	
	/*
	 * Add a domain object into a map so that it can be used anywhere by just using the integration ID.
	 * Maps intgrationID (integer) to the DradalorDomainObject
	 */
	public void addDomainObject(DradalorDomainObject obj, Integer integrationID) {
        // Id 0 is not registered. A repeated id replaces the earlier object.
        if (integrationID != 0) {
        	mDomainObjectMap.put(integrationID, obj);
        }
	}

	/*
	 * Remove a domain object from the map with its integrationID
	 */
	public void removeDomainObject(Integer integrationID) {
		mDomainObjectMap.remove(integrationID);
	}

	/*
	 * Retrieve a domain object from PresetAssignment just by using the target Integration Id
	 * Create an instance of project and do the following call in other classes to access this get method:
	 * 		Project.getInstance().getDomainObjectFromIntegrationID(presetAssignment.getTargetIntegrationId());
	 */
	public DradalorDomainObject getDomainObjectFromIntegrationID(Integer integrationID) {
		// Null for unknown ids and for objects added with id 0.
		return mDomainObjectMap.get(integrationID);
	}

	/*
	 * static class SingletonHolder
	 */
	private static class SingletonHolder {
		private static final Project INSTANCE = new Project( null, DradalorObjectType.Project, "Project" );
	}
	
}// Class: Project
