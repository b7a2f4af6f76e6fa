/*
 * Builds the in-memory home-control project model from an XML export as a SAX handler.
 * startElement creates a domain object for each recognised element and attaches it to whichever
 * parent is currently held in the m-prefixed "current" fields, such as area, device group, device,
 * button, action, preset, preset assignment, timeclock, HVAC or green mode. endElement reads the
 * accumulated element text into the current preset assignment or project, then clears the matching
 * current field so later siblings attach to the right parent. When the Project element closes, it
 * runs finalize passes: it flags shared presets and scenes that are used more than once, places
 * motor outputs according to the system type, and hands the collected preset assignments to
 * LevelEditingManager. startDocument must run before any other callback, because it creates the
 * text buffer and fetches the project.
 */
package com.dradalor.lutronhome.handler;

import com.dradalor.lutronhome.DradalorSparseArray;
import com.dradalor.lutronhome.common.ActionType;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.manager.LevelEditingManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Action;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceFamily;
import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.GreenMode;
import com.dradalor.lutronhome.model.GreenModeStep;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.HVACEvent;
import com.dradalor.lutronhome.model.HVACSchedule;
import com.dradalor.lutronhome.model.HolidayTimeClockEvent;
import com.dradalor.lutronhome.model.LED;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.Preset;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.Scene;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.ShadeGroupType;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.model.WeeklyTimeClockEvent;
import com.dradalor.lutronhome.model.Zone;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The handler keeps parse state in instance fields. A single instance follows one document from
 * start to end, and the multiple-usage maps stay filled until their clear methods are called.
 */
public class XMLParser1 extends DefaultHandler
{

	/**
	 * Element names are matched against localName with equalsIgnoreCase. The same strings used as
	 * attribute names go through Attributes.getValue, which matches exactly, so attribute spelling
	 * and case must match the export.
	 */
	private static final String PROJECT = "Project";
	private static final String EXPORTDATE = "DbExportDate";
	private static final String EXPORTTIME = "DbExportTime";
	private static final String APPVERSION = "AppVer";
	private static final String AREA = "Area";
	private static final String INTEGRATIONID = "IntegrationID";
	private static final String NAME = "Name";
	private static final String DEVICEGROUP = "DeviceGroup";
	private static final String SHADEGROUP = "ShadeGroup";
	private static final String SORT_ORDER = "SortOrder";
	private static final String DEVICE = "Device";
	private static final String COMPONENT = "Component";
	private static final String BUTTON = "Button";
	private static final String ACTION = "Action";
	private static final String PRESET = "Preset";
	private static final String LEVEL = "Level";
	private static final String PRESET_ASSIGNMENT = "PresetAssignment";
	private static final String ASSIGNMENT_NAME = "AssignmentName";
	private static final String ASSIGNMENT_TYPE = "AssignmentType";
	private static final String ACTION_TYPE = "ActionType";
	private static final String PRIMARY_ACTION_TYPE = "PrimaryActionType";
	private static final String COMPONENT_TYPE = "ComponentType";
	private static final String COMPONENT_NUMBER = "ComponentNumber";
	private static final String LED = "LED";
	private static final String ENGRAVING = "Engraving";
	private static final String CYCLE_DIM = "CycleDim";
	private static final String DELAY = "Delay";
	private static final String FADE = "Fade";
	private static final String OUTPUT = "Output";
	private static final String LIFT = "Lift";
	private static final String TILT = "Tilt";
	private static final String DEVICE_TYPE = "DeviceType";
	private static final String BUTTON_TYPE = "ButtonType";
	private static final String OUTPUT_TYPE = "OutputType";
	private static final String GANG_POSITION = "GangPosition";
	private static final String TIMECLOCK_EVENT = "TimeclockEvent";
	private static final String TIMECLOCK = "Timeclock";
	private static final String HVAC = "HVAC";
	private static final String HVACSCHEDULE = "HVACSchedule";
	private static final String TIMECLOCK_MODE = "TimeclockMode";
	private static final String DAYS = "Days";
	private static final String REFROUTINEID = "RefRoutineID";
	private static final String MODE = "Mode";
	private static final String TYPE = "Type";
	private static final String EVENT_NUMBER = "EventNumber";
	private static final String HVACEVENT = "HVACEvent";
	private static final String HEATING_SETPOINT = "HeatingSetPoint";
	private static final String COOLING_SETPOINT = "CoolingSetPoint";
	private static final String TIME = "Time";
	private static final String EVENT_TIME = "Time";
	private static final String MAX_HEAT_SET = "MaxHeatSet";
	private static final String AVAILABLE_OPERATING_MODES = "AvailableOperatingModes";
	private static final String MAX_COOL_SET = "MaxCoolSet";
	private static final String MIN_HEAT_SET = "MinHeatSet";
	private static final String MIN_COOL_SET = "MinCoolSet";
	private static final String HEAT_COOL_DELTA = "HeatCoolDelta";
	private static final String SCHEDULE_ENABLED = "Schedule_Enabled";
	private static final String SCHEDULETYPE = "ScheduleType";
	private static final String TEMPERATURE_UNITS = "TemperatureUnits";
	private static final String AVAILABLE_FAN_MODES = "AvailableFanModes";
	private static final String AVAILABLE_MISC_FEATURES = "AvailableMiscFeatures";
	private static final String INDEX = "Index";
	private static final String SCHEDULE_NUMBER = "ScheduleNumber";
	private static final String OVERRIDE = "Override";
	private static final String PREBUILT_VACAMODE_TC = "PreBuiltVacationModeTimeClock";
	private static final String GREENMODESTEP = "GreenModeStep";
	private static final String GREENMODE = "GreenMode";
	private static final String MAIN_REPEATER = "MAIN_REPEATER";
	private static final String ROUTINEID = "RoutineID";
	private static final String SCHEDULE = "Schedule";
	private static final String DATE = "Date";
	private static final String YEAR = "Year";
	private static final String MONTH = "Month";
	private static final String EVENT_ENABLED = "EventEnabled";
	private static final String AFFECTED_AREA_IDS = "AffectedAreaIDs";
	private static final String EVENTNUMBER = "EventNumber";
	private static final String LEVEL_UNAFFECTED = "LEVEL_UNAFFECTED";
	private static final String VARIABLEEVENT = "VariableEvent";
	private static final String WEEKLY = "Weekly";
	private static final String SHAREDSCENE = "SharedScene";
	private static final String NUMBER = "Number";
	private static final String SCENE = "Scene";
	private static final String OFFSET = "Offset";

	/**
	 * Obtained from Project.getInstance() in startDocument, so every parse writes into that one
	 * shared project.
	 */
	private Project mProject;
	/**
	 * Acts as the area stack. A nested Area start moves it down to the new child, and the Area end
	 * moves it back up through getParent().
	 */
	private Area mCurrentArea;
	private Device mCurrentDevice;
	private DeviceGroup mCurrentDeviceGroup;
	private ShadeGroup mShadeGroup;
	private Action mAction;
	private Button mCurrentButton;
	private GreenModeStep mGreenModeStep;
	private GreenMode mGreenMode;
	/**
	 * Collects character data between element ends. Whitespace and text before a child's start tag
	 * also land here, which is why every read trims it.
	 */
	private StringBuilder mBuilder;
	private Preset mPreset;	
	private TimeClock mTimeClock;
	private TimeClockEvent mTimeClockEvent;
	private HVAC mCurrentHVAC;
	private HVACSchedule mCurrentHVACSchedule;
	private Scene mScene;
	
	/**
	 * Holds the dates of each Schedule element, keyed by its RoutineID. Override timeclock events
	 * look dates up here by RefRoutineID, so Schedule elements must come before the events that
	 * refer to them.
	 */
	private DradalorSparseArray<List<Date>> mScheduleDatesMap = new DradalorSparseArray<List<Date>>();
	/**
	 * Holds the list belonging to the most recent Schedule. Each Date element appends to it, so a
	 * Date is assigned to the last Schedule opened before it.
	 */
	private List<Date> mScheduleDatesList = new ArrayList<Date>();

	/**
	 * Groups presets by shared scene number. finalizeSharedPresetStatus flags every preset in a
	 * group that has more than one member.
	 */
	private DradalorSparseArray<List<Preset>> mPresetMultipleUsageMap = new DradalorSparseArray<List<Preset>>();
	/**
	 * Groups GOTO_SCENE preset assignments by the key "targetIntegrationId_number". The format is
	 * the same as the scene keys, so the two maps can be compared.
	 */
	private Map<String, List<PresetAssignment>> mPresetAssignmentMultipleUsageMap = new HashMap<String, List<PresetAssignment>>();
	
	/**
	 * Ensures the first Area element becomes the project's root area, while all later Area
	 * elements become children of the current area.
	 */
	private boolean  mRootAreaAdded;
	/**
	 * Holds the ComponentNumber of the last Component whose type is Button. The next Button
	 * element takes it as its component ID, so the Component start must come before its Button.
	 */
	private int mCurrentButtonComponentID;
	
	/**
	 * Keeps the first scene seen for each "integrationId_sceneNumber" key. A later scene with the
	 * same key is ignored.
	 */
	private Map<String, Scene> mSceneMultipleUsageMap = new HashMap<String, Scene>();
	
	/**
	 * Holds Output zones of type MOTOR out of their areas until the Project end. At that point
	 * finalizeMotorDomainObject places them according to the system type.
	 */
	private ArrayList<Zone> mTempMotors=new ArrayList<Zone>();
	/**
	 * Collects the preset assignments that finalizeDomainObjectIsTweakable passes to
	 * LevelEditingManager at the Project end.
	 */
	private ArrayList<PresetAssignment> mPresetAssignmentList = new ArrayList<PresetAssignment>();
	private PresetAssignment mPresetAssignment;
	
	/**
	 * SAX may deliver one text node in several chunks, so each chunk is appended rather than
	 * assigned. The full value is only read when endElement fires.
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		mBuilder.append(ch, start, length);
	}

	/**
	 * Runs after an element's children have closed. Text-valued elements read mBuilder here,
	 * container elements either commit their object to a parent or just drop their current
	 * pointer, and the buffer is always emptied at the end.
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException 
	{
		super.endElement(uri, localName, qName);
		
		// Export date, time and app version are element text, not attributes, so they can only be
		// read at the close tag.
		if (localName.equalsIgnoreCase(EXPORTDATE))
		{
			mProject.setExportDate(mBuilder.toString().trim());
		} 
		else if (localName.equalsIgnoreCase(EXPORTTIME))
		{
			mProject.setExportTime(mBuilder.toString().trim());
		} 
		else if (localName.equalsIgnoreCase(APPVERSION))
		{
			mProject.setAppVersion(mBuilder.toString().trim());
		} 
		else if (localName.equalsIgnoreCase(PROJECT))
		{
			// update the status of shared Preset
			finalizeSharedPresetStatus();
			// Must run before scene flags are used. It marks a scene as multiple usage when more
			// than one GOTO_SCENE assignment points at its key, for example two assignments keyed
			// "12_3" while scene "12_3" exists.
			finalizeSharedSceneStatus();	
			
			// Runs only here, because the system type may be set by any MAIN_REPEATER device,
			// which can appear late in the document.
			finalizeMotorDomainObject();
			// For LevelEditing
			finalizeDomainObjectIsTweakable();
		} else if (localName.equalsIgnoreCase(AREA)) {
			// Only areas that actually hold scenes are registered for level editing. Empty areas
			// are left out of LevelEditingManager's area map.
			if (mCurrentArea.getScenes() != null
					&& mCurrentArea.getScenes().size() > 0) {
				LevelEditingManager.getInstance().addToAreaMap(mCurrentArea);
			}
			// The root area's parent is not an Area, so closing the root leaves mCurrentArea on
			// the root. Closing any nested area marks its parent as non-leaf and steps back up to
			// it.
			if(mCurrentArea.getParent() instanceof Area)
			{
				Area parentArea=(Area)mCurrentArea.getParent();
				parentArea.setLeafArea(false);
				mCurrentArea = (Area)mCurrentArea.getParent();
			}
		
		} 
		else if (localName.equalsIgnoreCase(DEVICEGROUP)) 
		{
			// A device group is only attached to its area when its end tag closes. Groups whose
			// devices were all skipped, for example because their IntegrationID was 0, are
			// dropped.
			if(mCurrentDeviceGroup.getDevices().size() > 0)
			{
				mCurrentArea.addDeviceGroup(mCurrentDeviceGroup);
			}	
			mCurrentDeviceGroup = null;
		} 
		else if (localName.equalsIgnoreCase(SHADEGROUP)) 
		{
			mShadeGroup = null;
		} 
		else if (localName.equalsIgnoreCase(DEVICE)) 
		{
			mCurrentDevice = null;
		} 
		else if(localName.equalsIgnoreCase(SCENE))
		{
			mScene = null;
		}
		else if(localName.equalsIgnoreCase(TIMECLOCK_EVENT))
		{
			mTimeClockEvent = null;
		}
		else if(localName.equalsIgnoreCase(TIMECLOCK))
		{
			// mTimeClock is null for the skipped prebuilt vacation-mode timeclock, so that
			// timeclock never reaches the project.
			if(mTimeClock != null){
				mProject.addTimeclock(mTimeClock);
			}
			mTimeClock = null;
		}
		else if(localName.equalsIgnoreCase(HVAC))
		{
			if(mCurrentHVAC != null){
				mProject.addHVAC(mCurrentHVAC);
			}
			mCurrentHVAC = null;
		}
		else if (localName.equalsIgnoreCase(ACTION)) {
			mAction = null;
		} 
		else if (localName.equalsIgnoreCase(PRESET)) {

			mPreset = null;

		} else if (localName.equalsIgnoreCase(PRESET_ASSIGNMENT)) 
			{
				// Commits the assignment built from its child elements. It stays unattached when
				// no preset was open, for example when the PresetAssignment start was filtered
				// out.
				if(mPresetAssignment !=null)
				{
					if(mPreset !=null)
					{
						mPreset.addPresetAssignment(mPresetAssignment);
						// Builds the same key format as the scene map. A GOTO_SCENE assignment
						// with target 12 and number 3 is filed under "12_3".
						if (mPresetAssignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE) {
							String hashKey = mPresetAssignment
									.getTargetIntegrationId().toString()
									+ "_"
									+ mPresetAssignment.getNumber().toString();
								addPresetAssignmentToMultipleUsageMap(hashKey,
										mPresetAssignment);
						}
					
						// Collects assignments for level editing only when they go to a scene,
						// level or lift-and-tilt, their preset is named "Press On" or "Press" or
						// is a shared scene, and that preset hangs under a Scene or an Action.
						if (mPresetAssignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE
								|| mPresetAssignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LEVEL || mPresetAssignment.getAssignmentType()== DradalorConstant.AssignmentTypes.GOTO_LIFT_AND_TILT) {

							// The assignment was constructed with mPreset as its parent, which is
							// why this cast to Preset is expected to hold.
							Preset parentObj = (Preset) mPresetAssignment.getParent();
							if (parentObj.getName() != null
									&& (parentObj.getName().equals("Press On")
											|| parentObj.getName().equals("Press") || parentObj
											.isSharedScene())) {
								DradalorDomainObject dradalorDO = parentObj
										.getParent();
								if (dradalorDO.getObjectType() == DradalorObjectType.Scene
										|| dradalorDO.getObjectType() == DradalorObjectType.Action) {
									mPresetAssignmentList
											.add(mPresetAssignment);
								}
							}
						}					
					}
				}				
				mPresetAssignment = null;
		}
		else if (localName.equalsIgnoreCase(LIFT))
		{
			if(mPresetAssignment!= null){
				try
				{
					// The lift value is stored through setLevel. Integer.valueOf accepts whole
					// numbers only, so "50" is stored as 50 while "50.5" lands in the catch.
					mPresetAssignment.setLevel(Integer.valueOf(mBuilder.toString().trim()));
				}
				catch(NumberFormatException nfe)
				{
					// LEVEL_UNAFFECTED is stored as 101. Any other non-integer text leaves the
					// value unset.
					if(mBuilder.toString().trim().equals(LEVEL_UNAFFECTED)){
						mPresetAssignment.setLevel(101f);
					}
				}
			}
		} 
		else if (localName.equalsIgnoreCase(TILT))
		{
			if(mPresetAssignment!= null){
				try
				{
					mPresetAssignment.setTilt(Integer.parseInt(mBuilder.toString().trim()));
				}
				catch(NumberFormatException nfe){
					if(mBuilder.toString().trim().equals(LEVEL_UNAFFECTED)){
						// Same handling as Lift, but written to the tilt.
						mPresetAssignment.setTilt(101f);
					}
				}	
			}
		} 
		else if (localName.equalsIgnoreCase(DELAY)) 
		{
			if(mPresetAssignment!= null){
				mPresetAssignment.setDelay(mBuilder.toString().trim());
			}
		} 
		else if (localName.equalsIgnoreCase(FADE)) 
		{
			if(mPresetAssignment!= null){
				mPresetAssignment.setFade(mBuilder.toString().trim());
			}
		} 
		else if (localName.equalsIgnoreCase(LEVEL))
		{
			if(mPresetAssignment!= null)
			{
				try
				{
					// Unlike Lift, Level accepts decimals through Float.valueOf. Unparsable text
					// is printed and leaves the level unchanged.
					mPresetAssignment.setLevel(Float.valueOf(mBuilder.toString().trim()));
				}
				catch(NumberFormatException nfe){
					nfe.printStackTrace();
				}		
			}					
		} 
		else if (localName.equalsIgnoreCase(INTEGRATIONID))
		{
			if(mPresetAssignment!= null)
			{
			try{
				// This IntegrationID is the child element's text naming the assignment's target,
				// not the attribute read in startElement.
				mPresetAssignment.setTargetIntegrationId(Integer.valueOf(mBuilder.toString().trim()));		
				}
				catch(NumberFormatException nfe){
					// Non-numeric target text falls back to 0 rather than aborting the parse.
					mPresetAssignment.setTargetIntegrationId(0);
				}
			}
		} 
		else if (localName.equalsIgnoreCase(NUMBER))
		{
			if(mPresetAssignment!= null)
			{
				mPresetAssignment.setNumber(Integer.valueOf(mBuilder.toString().trim()));
			}
		} 
		else if (localName.equalsIgnoreCase(SHADEGROUP)) 
		{
			mShadeGroup = null;
		}
		else if(localName.equalsIgnoreCase(BUTTON))
		{
			// A button that received no Action elements gets its default actions here, after all
			// its children have been seen.
			if(mCurrentButton !=null && mCurrentButton.getActions().isEmpty())
			{
				mCurrentButton.setDefaultActions();
			}
			mCurrentButton = null;
		}
		else if(localName.equalsIgnoreCase(GREENMODESTEP)){
			mGreenModeStep = null;
		}
		else if(localName.equalsIgnoreCase(GREENMODE)){
			mGreenMode = null;
		}

		// Clears the buffer for every closing element, recognised or not, so the next element's
		// text does not include this one's.
		mBuilder.setLength(0);
	}

	/**
	 * Prepares per-document state. The multiple-usage maps, mTempMotors and mPresetAssignmentList
	 * are not reset here.
	 */
	public void startDocument() throws SAXException
	{
		super.startDocument();
		mProject = Project.getInstance();
		mBuilder = new StringBuilder();
		mRootAreaAdded = false;
	}

	public void startElement(String uri, String localName, String qName,
		Attributes attributes) throws SAXException 
	{
		super.startElement(uri, localName, qName, attributes);
		// Elements with IntegrationID "0" are skipped entirely, except Area and Timeclock, which
		// are always processed. Elements without the attribute pass the check. A skipped element
		// leaves its current field null, so its descendants are dropped by the null checks below.
		// The end tag is still handled in endElement.
		String stringIntegrationId = attributes.getValue(INTEGRATIONID);
		if (localName.equalsIgnoreCase(AREA) || localName.equalsIgnoreCase(TIMECLOCK) ||
			stringIntegrationId == null || Integer.parseInt(stringIntegrationId) != 0)
		{
			if (localName.equalsIgnoreCase(AREA)) 
			{
				Area newArea = null;
				// The first Area seen becomes the project's root through addArea. Any
				// SystemNotLoadedException is swallowed and leaves mCurrentArea as it was.
				if (!mRootAreaAdded) 
				{	// do this only once at project level				
					mProject.addArea(attributes.getValue(NAME));
					try {
						mCurrentArea = mProject.getRootArea();					
					} catch (SystemNotLoadedException e) {
					}

					mRootAreaAdded = true;		
				} 
				else 
				{				
					// A nested area is linked to its parent by adding it to getAreas() and then
					// becomes the current area. It is only registered by integration ID when the
					// attribute is present.
					newArea= new Area(mCurrentArea, DradalorObjectType.Area,
								attributes.getValue(NAME));
					newArea.setSortOrder(attributes.getValue(SORT_ORDER));
					mCurrentArea.getAreas().add(newArea);
					mCurrentArea = newArea;
					if (attributes.getValue(INTEGRATIONID) != null) 
					{
						mCurrentArea.setIntegrationId(Integer
								.parseInt(attributes.getValue(INTEGRATIONID)));
						mProject.addDomainObject(newArea, Integer
								.parseInt(attributes.getValue(INTEGRATIONID)));
					}
				}
			}
			else if (localName.equalsIgnoreCase(DEVICEGROUP))
			{
				if (mCurrentArea != null) 
				{
					// The device group is only held here. endElement attaches it to the area once
					// it knows the group has devices.
					mCurrentDeviceGroup= new DeviceGroup(mCurrentArea,
							DradalorObjectType.DeviceGroup, attributes.getValue(NAME));
					mCurrentDeviceGroup.setSortOrder(attributes.getValue(SORT_ORDER));
				}
			}
			
			else if (localName.equalsIgnoreCase(SCENE))
			{
				// A scene inside an open ShadeGroup belongs to the shade group. Otherwise it
				// belongs to the current area. Both cases build the key
				// "parentIntegrationId_sceneNumber", and in the area case the area's integration
				// ID must be set.
				if (mCurrentArea != null && mShadeGroup == null) 
				{
					mScene = new Scene(mCurrentArea, DradalorObjectType.Scene,
								attributes.getValue(NAME));
					if (attributes.getValue(NUMBER) != null)
					{
						mScene.setSceneNumber(Integer.parseInt(attributes.getValue(NUMBER)));

						// For example, an area with integration ID 12 and a Scene with Number "3"
						// gives the key "12_3".
						String hashKey = ((Area) mScene.getParent())
							.getIntegrationId().toString()
							+ "_" + Integer.toString(mScene.getSceneNumber());
							addSceneToMultipleUsageMap(hashKey, mScene);
					}
					mCurrentArea.addScene(mScene);									
				}
				else if (mCurrentArea != null && mShadeGroup != null)
				{
					mScene = new Scene(mShadeGroup, DradalorObjectType.Scene,
							attributes.getValue(NAME));
					if (attributes.getValue(NUMBER) != null) 
					{
						mScene.setSceneNumber(Integer.parseInt(attributes
								.getValue(NUMBER)));
						String hashKey = ((ShadeGroup) mScene.getParent()).getIntegrationId()
								.toString()
								+ "_" + Integer.toString(mScene.getSceneNumber());
						addSceneToMultipleUsageMap(hashKey, mScene);
					}
					mShadeGroup.addSceneObj(mScene);
				}
			}			
			else if (localName.equalsIgnoreCase(SHADEGROUP)) 
			{
				if (mCurrentArea != null) 
				{
					// The IntegrationID attribute is required here, because parseInt is called
					// without a null check. The shade group stays current until its end tag, which
					// routes nested Scene and Tilt elements to it.
					mShadeGroup = new ShadeGroup(mCurrentArea,
								DradalorObjectType.ShadeGroup, attributes.getValue(NAME));
					mShadeGroup.setIntegrationId(Integer
								.parseInt(attributes.getValue(INTEGRATIONID)));
					mShadeGroup.setSortOrder(attributes.getValue(SORT_ORDER));
					mCurrentArea.addShadeGroup(mShadeGroup);
					if (mShadeGroup != null)
						LevelEditingManager
								.getInstance()
								.addShadeGroupToMap(mShadeGroup.getIntegrationId(),
										mShadeGroup);

				}
			}
			else if (localName.equalsIgnoreCase(DEVICE))
			{ 			
				// A MAIN_REPEATER device switches the default system to RADIORA2.
				// finalizeMotorDomainObject later reads this to decide where motor zones go.
				if(attributes.getValue(DEVICE_TYPE) != null && attributes.getValue(DEVICE_TYPE).equalsIgnoreCase(MAIN_REPEATER))
				{
					try {
						SystemManager.getInstance().getDefaultSystem().setSystemType(SystemType.RADIORA2);
					} catch (SystemNotLoadedException e) {
						e.printStackTrace();
					}
				}

				// Devices are only built inside an open device group. A missing DeviceType becomes
				// "" and a missing GangPosition becomes 0.
				if (mCurrentDeviceGroup != null)
				{
					mCurrentDevice= new Device(mCurrentDeviceGroup,
							DradalorObjectType.Device, attributes.getValue(NAME));
			
					mCurrentDevice.setIntegrationId(Integer.parseInt(attributes
								.getValue(INTEGRATIONID)));
					mCurrentDevice.setDeviceType(attributes.getValue(DEVICE_TYPE) == null
								? "" : attributes.getValue(DEVICE_TYPE));
					mCurrentDevice.setGangPosition(attributes
								.getValue(GANG_POSITION) == null ? 0 : Integer
								.parseInt(attributes.getValue(GANG_POSITION)));
					
					if(mCurrentDeviceGroup != null){
						mCurrentDeviceGroup.addDevice(mCurrentDevice);
					}
					
					// Only keypad-like device types from isLevelEditableDeviceType are registered
					// with LevelEditingManager.
					if(isLevelEditableDeviceType(mCurrentDevice.getDeviceType())){
						LevelEditingManager.getInstance().addToDeviceMap(mCurrentDevice.getIntegrationId(),mCurrentDevice);
					}
				}
			} 
			else if (localName.equalsIgnoreCase(COMPONENT)) 
			{
				if (mCurrentDevice != null)
				{
				 // ComponentType is required, since it is dereferenced without a null check.
				 // Button components only record their number, while LED components attach an LED
				 // to an existing button.
				 if(attributes.getValue(COMPONENT_TYPE).equalsIgnoreCase(BUTTON))
				 {
					 mCurrentButtonComponentID = Integer.parseInt(attributes.getValue
							(COMPONENT_NUMBER));
				 } else if(attributes.getValue(COMPONENT_TYPE).equalsIgnoreCase(LED)){
					 
					 // An LED is matched by order, not by number. It goes to the first button in
					 // the device's list that should have an LED and has none yet. With buttons A
					 // and B both eligible, the first LED goes to A and the next to B.
					 Iterator<Button> iteratorbutton = mCurrentDevice.getButtons().iterator();
					 	Boolean foundButtonForLED = false;
						while (iteratorbutton.hasNext() && foundButtonForLED == false) {
							Button button = iteratorbutton.next();
							if(button.shouldHaveLED() && button.getLED() == null){
								foundButtonForLED = true;
								LED led = new LED(button, DradalorObjectType.LED, "LED"+attributes.getValue(COMPONENT_NUMBER));
						
								// QSG-family LEDs take their ID from hackLEDsForQSG using the
								// button's component ID. All other families use the LED's own
								// ComponentNumber.
								if(mCurrentDevice.getDeviceFamily() == DeviceFamily.QSG){	
									led.setComponentID(hackLEDsForQSG(button));
								}
								else{
									led.setComponentID(Integer.parseInt(attributes
											.getValue(COMPONENT_NUMBER)));
								}
								button.setLED(led);
							}
						}
					}
				 }	
			}
			else if (localName.equalsIgnoreCase(BUTTON))
			{
				 if(mCurrentDevice != null)
				 {
					// The component ID comes from the preceding Button component. A missing
					// Engraving or ButtonType becomes "", and a missing PrimaryActionType becomes
					// 0.
					mCurrentButton= new Button(mCurrentDevice, DradalorObjectType.Button, attributes.getValue(NAME));
					mCurrentButton.setComponentID(mCurrentButtonComponentID);
					mCurrentButton.setEngraving(attributes.getValue(ENGRAVING) == null ? ""
							: attributes.getValue(ENGRAVING));
					mCurrentButton.setCycleDimSupported(Boolean.parseBoolean(attributes
						.getValue(CYCLE_DIM)));
				
					mCurrentButton.setPrimaryActionType(attributes
						.getValue(PRIMARY_ACTION_TYPE) == null ? 0 : Integer
						.parseInt(attributes.getValue(PRIMARY_ACTION_TYPE)));
					mCurrentButton.setButtonType(attributes.getValue(BUTTON_TYPE) == null ? "" :
						attributes.getValue(BUTTON_TYPE));

					//If led exists for this button it will be added to the collection when the LED tag is encountered.
					if(mCurrentDevice.getDeviceFamily() == DeviceFamily.INTEGRATIONBUTTONS || (
					   mCurrentButton.getComponentID() != 16 && mCurrentButton.getComponentID() != 17 &&
					   mCurrentButton.getComponentID() != 18 && mCurrentButton.getComponentID() != 19 &&
					   mCurrentButton.getComponentID() != 41 && mCurrentButton.getComponentID() != 47 &&
					   mCurrentButton.getComponentID() != 52 && mCurrentButton.getComponentID() != 53 &&
					   mCurrentButton.getComponentID() != 57 && mCurrentButton.getComponentID() != 58 &&
					   mCurrentDevice.getDeviceFamily() != DeviceFamily.PICOCONTROL &&
					   !(mCurrentDevice.getDeviceFamily() == DeviceFamily.WALLSEETOUCH && mCurrentButton.getComponentID() == 10) &&
					   !(mCurrentDevice.getDeviceFamily() == DeviceFamily.TABLETOPSEETOUCH && mCurrentButton.getComponentID() == 24) &&
					   !(mCurrentDevice.getDeviceFamily() == DeviceFamily.TABLETOPSEETOUCH && mCurrentButton.getComponentID() == 25))){
						// Buttons on INTEGRATIONBUTTONS devices always qualify. Other buttons
						// qualify only when their component ID is outside the listed set, the
						// device is not PICOCONTROL, and the WALLSEETOUCH 10 and TABLETOPSEETOUCH
						// 24/25 pairs do not apply. For example, component 16 on a non-integration
						// device gets no LED.
						mCurrentButton.setShouldHaveLED();
					}
					
					// An ignored button still becomes mCurrentButton, so its actions are built,
					// but it is never added to the device and cannot receive an LED.
					if(!ignoreButtonForQSGHack(mCurrentButton)){
						mCurrentDevice.addButton(mCurrentButton);
					}
		          }
			}
			else if (localName.equalsIgnoreCase(ACTION)) {
				// A button takes precedence over a timeclock event as the action's parent.
				// ActionType must be a number, or parseInt throws.
				if(mCurrentButton != null)
				{
					mAction= new Action(mCurrentButton,
							DradalorObjectType.Action, attributes.getValue(NAME));
					mAction.setActionType(ActionType.getActionType(Integer
							.parseInt(attributes.getValue(ACTION_TYPE))));
					mCurrentButton.addAction(mAction);
				}
				else if(mTimeClockEvent != null){
					mAction = new Action(mTimeClockEvent, DradalorObjectType.Action, attributes.getValue(NAME));
					mAction.setActionType(ActionType.getActionType(Integer
							.parseInt(attributes.getValue(ACTION_TYPE))));
					mTimeClockEvent.addAction(mAction);
				}
				
			} 
			else if (localName.equalsIgnoreCase(PRESET)) 
			{
				// The parent is chosen in the order open action, then scene, then green mode step.
				// A preset with none of these open is not created.
				if (mAction != null) 
				{
					mPreset= new Preset(mAction, DradalorObjectType.Preset,
							attributes.getValue(NAME));
					// A SharedScene attribute marks the preset as shared and files it both
					// locally, for the multiple-usage count, and in LevelEditingManager's
					// shared-scene map.
					if (attributes.getValue(SHAREDSCENE) != null) {
						mPreset.setSharedSceneNumber(Integer
								.parseInt(attributes.getValue(SHAREDSCENE)
										.trim()));
						mPreset.setIsSharedScene(true);
						addPresetToMultipleUsageMap(
								mPreset.getSharedSceneNumber(), mPreset);
					
						LevelEditingManager
								.getInstance()
								.addPresetToSharedSceneMap(
										mPreset.getSharedSceneNumber(), mPreset);
					}					
					mAction.addPreset(mPreset);
				} 
				else if(mScene != null) // Preset under a scene directly without going through Preset Assignment
				{
					mPreset = new Preset(mScene, DradalorObjectType.Preset, attributes.getValue(NAME));
					mScene.addPresetToCollection(mPreset);

				}
				else if(mGreenModeStep != null)
				{
					mPreset = new Preset(mGreenModeStep, DradalorObjectType.Preset, attributes.getValue(NAME));
					mGreenModeStep.addPresetToCollection(mPreset);
				}
			} 
			else if (localName.equalsIgnoreCase(PRESET_ASSIGNMENT))
			{
				if(mPreset != null)
				{
					// The assignment's name comes from AssignmentName, and its type from the
					// numeric AssignmentType. Its target, number and levels are filled in later
					// from child elements in endElement.
					mPresetAssignment= new PresetAssignment(mPreset, null, attributes.getValue(ASSIGNMENT_NAME));
					mPresetAssignment.setAssignmentType(DradalorConstant.AssignmentTypes.fromValue
							(Integer.parseInt(attributes.getValue(ASSIGNMENT_TYPE))));
				}
			} 
			else if (localName.equalsIgnoreCase(OUTPUT))
			{	
				if (mCurrentArea != null)
				{
					Zone zone = new Zone(mCurrentArea, DradalorObjectType.Zone,
							attributes.getValue(NAME));
					zone.setIntegrationId(Integer.parseInt(attributes
							.getValue(INTEGRATIONID)));
					zone.setSortOrder(attributes.getValue(SORT_ORDER));
					try
					{
						// A missing OutputType is turned into "", and any name that does not match
						// the enum makes valueOf throw IllegalArgumentException. Both cases fall
						// to UNKNOWN.
						zone.setOutputType(DradalorConstant.LoadTypes.valueOf(attributes
								.getValue(OUTPUT_TYPE) == null ? "" : attributes
								.getValue(OUTPUT_TYPE)));
						if (zone.getOutputType() == DradalorConstant.LoadTypes.SHEER_BLIND)
						{
							if (mCurrentArea.getShadeGroups().size() > 0) {
								// Only shade groups already parsed in this area are searched. The
								// first assignment that targets this zone's integration ID makes
								// that group HORIZONTAL_SHEER, and the labelled break ends all
								// four loops.
								outerloop: for (Zone shadeZone : mCurrentArea
										.getShadeGroups()) {
									ShadeGroup shadeGroup = (ShadeGroup) shadeZone;
									for (Scene scene : shadeGroup
											.getScenes()) {
										for (Preset preset : scene
												.getPresets()) {
											for (PresetAssignment presetAssignmentObj : preset
													.getPresetAssignments()) {
												if (presetAssignmentObj
														.getTargetIntegrationId()
														.equals(zone
																.getIntegrationId())) {
													shadeGroup
															.setShadeGroupType(ShadeGroupType.HORIZONTAL_SHEER);
													break outerloop;
												}
											} // end presetAssignment
										} // end preset
									} // end scene
								} // end shadgroup
							}
						}
					} catch (IllegalArgumentException e) {
						zone.setOutputType(DradalorConstant.LoadTypes.UNKNOWN);
					}
					
					// Compared on the raw attribute text, case-sensitively. MOTOR zones wait in
					// mTempMotors, and all others join the area at once.
					if(DradalorConstant.LoadTypes.MOTOR.toString().equals(attributes.getValue(OUTPUT_TYPE)))
					{
						mTempMotors.add(zone);
					}
					else
					{
						mCurrentArea.addZone(zone);	
					}
					
					// Zones are registered for level editing even when they are held back as
					// motors. UNKNOWN is not in the editable list.
					if(isLevelEditableZoneType(zone.getOutputType())){
						LevelEditingManager.getInstance().addToLevelEditingZone(zone.getIntegrationId(),zone);
					}
				}
			} 
			else if (localName.equalsIgnoreCase(TIMECLOCK)) 
			{				
				if(mProject != null){
					String name = attributes.getValue(NAME);
					// The prebuilt vacation-mode timeclock is skipped, which leaves mTimeClock
					// null so its modes and events are dropped too.
					if(!name.equalsIgnoreCase(PREBUILT_VACAMODE_TC))
					{
						TimeClock timeclock = new TimeClock(mProject, DradalorObjectType.TimeClock, name);
						timeclock.setIntegrationId(Integer.parseInt(attributes.getValue(INTEGRATIONID)));
						mTimeClock = timeclock;
					}
				}
			} 
		
			else if (localName.equalsIgnoreCase(HVAC)) 
			{
				// HVAC is built without a parent-null check. It is stored as current before the
				// integer attributes are parsed.
				HVAC hvac = new HVAC(mProject, DradalorObjectType.HVAC, attributes.getValue(NAME));
				mCurrentHVAC = hvac;
				hvac.setIntegrationId(Integer.parseInt(attributes.getValue(INTEGRATIONID)));
				hvac.setSortOrder(attributes.getValue(SORT_ORDER));
				// These limits are required, because a missing one makes parseInt throw and stops
				// the parse.
				hvac.setMaxHeatSet(Integer.parseInt(attributes.getValue(MAX_HEAT_SET)));
				hvac.setMaxCoolSet(Integer.parseInt(attributes.getValue(MAX_COOL_SET)));
				hvac.setMinHeatSet(Integer.parseInt(attributes.getValue(MIN_HEAT_SET)));
				hvac.setMinCoolSet(Integer.parseInt(attributes.getValue(MIN_COOL_SET)));
				hvac.setHeatCoolDelta(Integer.parseInt(attributes.getValue(HEAT_COOL_DELTA)));
				
				// Without a TemperatureUnits attribute the units default to 1.
				if(attributes.getValue(TEMPERATURE_UNITS) != null){
					hvac.setTemperatureUnits(Integer.parseInt(attributes.getValue(TEMPERATURE_UNITS)));
				}
				else{
					hvac.setTemperatureUnits(1);
				}
				hvac.setAvailableOperatingModes(attributes.getValue(AVAILABLE_OPERATING_MODES));
				hvac.setAvailableFanModes(attributes.getValue(AVAILABLE_FAN_MODES));
				hvac.setAvailableMiscModes(attributes.getValue(AVAILABLE_MISC_FEATURES));
				
				//HVAC for specific areas. By default it is displayed in all areas
				String areaIds = attributes.getValue(AFFECTED_AREA_IDS);
				DradalorDomainObject area;
				// Each comma-separated ID is looked up among objects already registered, so areas
				// must precede the HVAC element. An ID naming an Area attaches the HVAC there. An
				// ID naming nothing or a non-area shows it in all areas. A non-numeric ID is
				// skipped.
				if(areaIds != null){
					String[] ids = areaIds.split(",");
					for(String id : ids){
						try{
							area = mProject.getDomainObjectFromIntegrationID(Integer.parseInt(id));
							if(area != null && area instanceof Area){
								((Area) area).addHvac(hvac);
							}
							else{
								mProject.addHvacForDisplayInAllAreas(hvac);
							}
						}
						catch(NumberFormatException nfe){
							
						}
					}
				}
				else{
					// With no AffectedAreaIDs the HVAC is shown in every area.
					mProject.addHvacForDisplayInAllAreas(hvac);
				}
			}
			
			else if (localName.equalsIgnoreCase(HVACSCHEDULE)) 
			{
				// Only enabled schedules are added to the HVAC. A disabled one still becomes
				// mCurrentHVACSchedule, so its events attach to a schedule the HVAC does not hold.
				if(mCurrentHVAC != null){
					HVACSchedule schedule = new HVACSchedule(mCurrentHVAC, DradalorObjectType.HVACSchedule, attributes.getValue(NAME), 
							Integer.parseInt(attributes.getValue(SCHEDULE_NUMBER)), attributes.getValue(SCHEDULE_ENABLED));
					mCurrentHVACSchedule = schedule;
					ArrayList<String> daysList = new ArrayList<String>();
					// Days is a comma-separated list. When it is missing the schedule gets an
					// empty list.
					if(attributes.getValue(DAYS) != null){
						String[] days = attributes.getValue(DAYS).split(",");
						daysList = new ArrayList<String>();
						Collections.addAll(daysList, days);
					}
					schedule.setDays(daysList);
					
					if(schedule.isScheduleEnabled()){
						mCurrentHVAC.addSchedule(schedule);
					}
				}
			} 
			else if (localName.equalsIgnoreCase(HVACEVENT)) 
			{
				// All numeric event attributes are required, because parseInt is called on each
				// without a null check.
				if(mCurrentHVACSchedule != null){
					HVACEvent event = new HVACEvent(mCurrentHVACSchedule, DradalorObjectType.HVACEvent, attributes.getValue(NAME));
					event.setCoolSetpoint(Integer.parseInt(attributes.getValue(COOLING_SETPOINT)));
					event.setHeatSetpoint(Integer.parseInt(attributes.getValue(HEATING_SETPOINT)));
					event.setEventEnabled(Integer.parseInt(attributes.getValue(EVENT_ENABLED)));
					event.setEventTime(attributes.getValue(EVENT_TIME));
					event.setEventNumber(Integer.parseInt(attributes.getValue(EVENTNUMBER)));
					mCurrentHVACSchedule.addEvent(event);
				}
			} 
			else if (localName.equalsIgnoreCase(TIMECLOCK_MODE)) 
			{
				if(mTimeClock != null){
					mTimeClock.addMode(attributes.getValue(NAME), Integer.parseInt(attributes.getValue(INDEX)));
				}
			} 
			else if (localName.equalsIgnoreCase(TIMECLOCK_EVENT)) 
			{
				if(mTimeClock != null){
					String name = attributes.getValue(NAME);
					// Unlike the timeclock check, which needs an exact name, this one skips any
					// event whose name contains the vacation-mode string.
					if(!name.contains(PREBUILT_VACAMODE_TC))
					{
						//Add Time clock event
						if (attributes.getValue(SCHEDULETYPE).equals(WEEKLY)) 
						{
							// ScheduleType is required. Weekly and Override build the two event
							// kinds, and any other value leaves mTimeClockEvent as it was.
							mTimeClockEvent = new WeeklyTimeClockEvent(mTimeClock, DradalorObjectType.TimeClockEvent, name);
							((WeeklyTimeClockEvent) mTimeClockEvent).setDays(attributes.getValue(DAYS));
						} 
						else if(attributes.getValue(SCHEDULETYPE).equals(OVERRIDE))
						{
							mTimeClockEvent = new HolidayTimeClockEvent(mTimeClock, DradalorObjectType.TimeClockEvent, name);
							try {
								// Each RefRoutineID contributes the first date of the matching
								// Schedule's list. A non-numeric ID, or one with no Schedule, is
								// printed and leaves the event without that date.
								String routineIds = attributes.getValue(REFROUTINEID);
								String[] rids = routineIds.split(",");
								for (String rid : rids) {
									((HolidayTimeClockEvent) mTimeClockEvent).addDate(mScheduleDatesMap.get(Integer.valueOf(rid)).get(0));
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (NullPointerException e){
								e.printStackTrace();
							}
						}
						
						mTimeClockEvent.setModes(attributes.getValue(MODE));
						mTimeClockEvent.setType(attributes.getValue(TYPE));
						mTimeClockEvent.setEventNumber(Integer.parseInt(attributes.getValue(EVENT_NUMBER)));
						
						// The offset type read back from the event decides which attributes apply:
						// Fixed uses Time, At uses VariableEvent, and anything else uses
						// VariableEvent plus Offset.
						if(mTimeClockEvent.getOffsetType() == DradalorConstant.OffsetType.Fixed){
							mTimeClockEvent.setTime(attributes.getValue(TIME));
						}
						else if(mTimeClockEvent.getOffsetType() == DradalorConstant.OffsetType.At){
							mTimeClockEvent.setVariableEvent(DradalorConstant.VariableEvent.valueOf(attributes.getValue(VARIABLEEVENT)));
						}
						else{
							mTimeClockEvent.setVariableEvent(DradalorConstant.VariableEvent.valueOf(attributes.getValue(VARIABLEEVENT)));
							mTimeClockEvent.setOffset(attributes.getValue(OFFSET));					
						}
						
						mTimeClock.addTimeClockEvent(mTimeClockEvent);
					}
				}
			}  
	
			else if(localName.equalsIgnoreCase(TILT)) 
			{
				// A Tilt element inside an open shade group, typically in one of its scene
				// presets, marks that group as VENETIAN.
				if (mShadeGroup != null) 
				{
					mShadeGroup.setShadeGroupType(ShadeGroupType.VENETIAN);
				}
			}
			else if(localName.equalsIgnoreCase(GREENMODE)){
				if(mProject != null){
					GreenMode greenMode = new GreenMode(mProject, DradalorObjectType.GreenMode, attributes.getValue(NAME));
					mGreenMode = greenMode;
					greenMode.setIntegrationId(Integer.parseInt(attributes.getValue(INTEGRATIONID)));
					mProject.getGreenModeList().add(greenMode);
				}
			}
			else if(localName.equalsIgnoreCase(GREENMODESTEP)){
				if(mGreenMode != null){
					GreenModeStep greenModeStep = new GreenModeStep(mGreenMode, DradalorObjectType.GreenModeStep, attributes.getValue(NAME));
					mGreenModeStep = greenModeStep;
					// StepNumber is passed as the raw attribute string.
					mGreenModeStep.setStepNumber(attributes.getValue("StepNumber"));
					mGreenMode.getGreenModeStepList().add(greenModeStep);
				}
			}
			else if(localName.equalsIgnoreCase(SCHEDULE)){
				// Starts a fresh date list for this RoutineID. A repeated RoutineID replaces the
				// earlier list in the map.
				int refID = Integer.parseInt(attributes.getValue(ROUTINEID));
				mScheduleDatesList = new ArrayList<Date>();
				mScheduleDatesMap.put(refID, mScheduleDatesList);
			}
			else if(localName.equalsIgnoreCase(DATE)){
				// Calendar months start at 0, so Month "12" with Date "25" sets MONTH to 11 and
				// DATE to 25.
				int month = Integer.parseInt(attributes.getValue(MONTH)) - 1;
				int day = Integer.parseInt(attributes.getValue(DATE));
				int year;

				// A missing Year is stored as year 1.
				if (attributes.getValue(YEAR) == null) {
					year = 1;
				} else {
					year = Integer.parseInt(attributes.getValue(YEAR));
				}
				
				// The calendar starts from the current time, so hours, minutes and seconds are
				// kept from the moment of parsing. Calendar is lenient by default, so a day past
				// the month's end rolls into the next month.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month);
				cal.set(Calendar.DATE, day);
				mScheduleDatesList.add(cal.getTime());
			}
		}	
	}
	
	// Maps QSG button component IDs to the component IDs of their LEDs
	private int hackLEDsForQSG(Button button){
		// Component IDs that are not listed return 0.
		int ledID = 0;
		switch(button.getComponentID()){
		case 38:
			ledID = 174;
			break;
		case 39:
			ledID = 175;
			break;
		case 40:
			ledID = 211;
			break;
		case 44:
			ledID = 183;
			break;
		case 45:
			ledID = 184;
			break;
		case 46:
			ledID = 220;
			break;
		case 50:
			ledID = 192;
			break;
		case 51:
			ledID = 193;
			break;
		case 56:
			ledID = 229;
			break;
		case 70:
			ledID = 201;
			break;
		case 71:
			ledID = 210;
			break;
		case 76:
			ledID = 219;
			break;
		case 77:
			ledID = 228;
			break;
		case 83:
			ledID = 237;
			break;
		}
		return ledID;

	}
	
	/**
	 * Any component ID of 327 or more is ignored, for example 327 is dropped and 326 is kept.
	 */
	private boolean ignoreButtonForQSGHack(Button button){
		boolean ignore = false;
		if(button.getComponentID() >= 327){
			ignore = true;
		}
	
		return ignore;
	}
	
	private boolean isLevelEditableZoneType(DradalorConstant.LoadTypes zoneType){
		boolean editableZoneType = false;
		// The null check is needed, because a switch on a null enum throws NullPointerException.
		if(zoneType != null){
			// Every listed case falls through to the single assignment, so any listed type returns
			// true and all others return false.
			switch (zoneType) {
			case INC:
			case FLUORESCENT_DB:
			case NEON_CC:
			case ELV:
			case MLV:
			case TU_WIRE:
			case ZERO_TO_TEN:
			case PWM_LOAD_TYPE:
			case TRIDONIC1:
			case TRIDONIC2:
			case AUTO_DETECT:
			case ECO_SYSTEM_FLUORESCENT:
			case TRIDONIC_FL_LOG_SCALE:
			case DALI_FL_LOG_SCALE:
			case ECO_10_BALLAST:
			case ECO_SYSTEM_BALLAST_MODULE:
					
			case NON_DIM:
			case NON_DIM_INC:
			case NON_DIM_FLUORESCENT:
			case NON_DIM_NEON_CC:
			case NON_DIM_ELV:
			case NON_DIM_MLV:
			case NON_DIM_40_60:
			case NON_DIM_LOFO:
			case ECO_SYSTEM_NON_DIM_FLUORESCENT:
					
			case SYSTEM_SHADE:
			case VENETIAN_BLIND:
					
			case CCO_MAINTAINED_LIGHTING:
					
			case CEILING_FAN_TYPE:
			case DALI:
			case SWITCHED_MOTOR:
			case RELAY:
			case SHEER_BLIND:
			case MOTOR:
			case EXHAUST_FAN_TYPE:
			case FAN_SWITCHED:
			case RECEPTACLE:
			case RELAY_LIGHTING:
				editableZoneType = true;
		    }
		}
		return editableZoneType;
	}
	
	private boolean isLevelEditableDeviceType(DradalorConstant.DeviceTypes deviceType){
		boolean editableDeviceType = false;
		// Same fall-through pattern as the zone check: listed keypad types return true, and null
		// or any other type returns false.
		if(deviceType != null){
			switch (deviceType) {
			case  HYBRID_SEETOUCH_KEYPAD :
			case  GRAFIK_EYE_QS:
			case  SEETOUCH_KEYPAD:
			case  HWI_SEETOUCH_KEYPAD:
			case  HWI_SEETOUCH_KEYPAD_IR:
			case  SEETOUCH_TABLETOP_KEYPAD:
			case  PICO_KEYPAD:
			case  INTERNATIONAL_SEETOUCH_KEYPAD:
			case  HWI_SEETOUCH_KEYPAD_INT:
			case  HWI_ARCHITRAVE:
			case  HWI_SLIM:
			case  HWI_SEETOUCH_BANGOLUFSEN:
			case  PALLADIOM_KEYPAD:
				editableDeviceType = true;
		    }
		}
		return editableDeviceType;
	}
	
	/**
	 * Creates the list on the first preset for a shared scene number and appends on every later
	 * one, so the list size counts how often that number is used.
	 */
	private void addPresetToMultipleUsageMap(int sharedSceneNumber,
			Preset presetObj) {
		List<Preset> presetList = mPresetMultipleUsageMap.get(sharedSceneNumber);
		if (presetList == null) {
			presetList = new ArrayList<Preset>();
			presetList.add(presetObj);
			mPresetMultipleUsageMap.put(sharedSceneNumber, presetList);
		} else {
			presetList.add(presetObj);
		}
	}

	/**
	 * Needed between parses, because startDocument does not empty this map.
	 */
	public void clearPresetMultipleUsageMap() {
		mPresetMultipleUsageMap.clear();
	}

	/**
	 * Same create-or-append pattern as the preset map, keyed by "targetIntegrationId_number"
	 * strings.
	 */
	private void addPresetAssignmentToMultipleUsageMap(String hashKey,
			PresetAssignment presetAssignmentObj) {
		List<PresetAssignment> presetAssignmentList = mPresetAssignmentMultipleUsageMap.get(hashKey);
		if (presetAssignmentList == null) {
			presetAssignmentList = new ArrayList<PresetAssignment>();
			presetAssignmentList.add(presetAssignmentObj);
			mPresetAssignmentMultipleUsageMap.put(hashKey,
					presetAssignmentList);
		} else {
			presetAssignmentList.add(presetAssignmentObj);
		}
	}

	public void clearPresetAssignmentMap() {
		mPresetAssignmentMultipleUsageMap.clear();
	}

	/**
	 * Only the first scene for a key is kept. A later one with the same key is ignored, so only
	 * that first scene can be flagged.
	 */
	public void addSceneToMultipleUsageMap(String hashKey, Scene sceneObj) {
		if (!mSceneMultipleUsageMap.containsKey(hashKey))
			mSceneMultipleUsageMap.put(hashKey, sceneObj);
	}

	public void clearSceneMap() {
		mSceneMultipleUsageMap.clear();
	}
	
	public void finalizeSharedPresetStatus() 
	{
		for (Integer sharedSceneNumber : mPresetMultipleUsageMap.keySet()) 
		{
			List<Preset> presetList = mPresetMultipleUsageMap.get(sharedSceneNumber);
			// A group of one keeps its flag unset. For example, two presets with SharedScene 5 are
			// both flagged, while a lone preset with SharedScene 7 is not.
			if (presetList.size() > 1) 
			{
				for (Preset preset : presetList) 
				{
					preset.setIsMultipleUsage(true);
				}
			}
		}
	}

	public void finalizeSharedSceneStatus() 
	{
		for (String presetAssignmentHashKey : mPresetAssignmentMultipleUsageMap.keySet()) 
		{
			List<PresetAssignment> presetList = mPresetAssignmentMultipleUsageMap.get(presetAssignmentHashKey);
			// A key flags a scene only when at least two GOTO_SCENE assignments use it and a scene
			// with that key was recorded.
			if (presetList.size() > 1 && mSceneMultipleUsageMap
						.containsKey(presetAssignmentHashKey)) 
			{
				Scene sharedSceneObj = mSceneMultipleUsageMap.get(presetAssignmentHashKey);
				sharedSceneObj.setMultipleUsage(true);
			}
		}
	}
	
	/**
	 * Places the held-back MOTOR zones according to the default system type. For any other type
	 * they are never added to the model.
	 */
	public void finalizeMotorDomainObject()
	{
		try {
			// Under RADIORA2 each motor joins its area as an ordinary zone. The cast holds because
			// motor zones were created with mCurrentArea as parent.
			if(SystemManager.getInstance().getDefaultSystem().getSystemType() == SystemType.RADIORA2)
			{
				for(Zone zone:mTempMotors)
				{
					Area parentArea=(Area)zone.getParent();
					parentArea.addZone(zone);
				}
			}
			else if(SystemManager.getInstance().getDefaultSystem().getSystemType() == SystemType.HWQS)
			{
				for(Zone zone:mTempMotors)
				{
					Area parentArea=(Area)zone.getParent();
					// Under HWQS each motor is turned into a MOTOR-type shade group that reuses
					// the zone's name and integration ID, and the zone object itself is not added.
					ShadeGroup shadeGroup= new ShadeGroup(parentArea, DradalorObjectType.ShadeGroup, zone.getName());
					shadeGroup.setIntegrationId(zone.getIntegrationId());
					shadeGroup.setShadeGroupType(ShadeGroupType.MOTOR);
					parentArea.addShadeGroup(shadeGroup);
				}
			}
		} catch (SystemNotLoadedException e) {
			// If the system is not loaded, the motors are left unplaced and the trace is printed.
			e.printStackTrace();
		}
	}
	
	// For LevelEditing
	private void finalizeDomainObjectIsTweakable()
	{
		// Passes the assignments collected at PresetAssignment ends so LevelEditingManager can
		// mark their targets as adjustable.
		LevelEditingManager.getInstance().setDomainObjectsAsTweakable(mPresetAssignmentList);
	}
}
