/*
 * Reads an HWI XML export from a stream with a pull parser and builds the project's area, room,
 * zone, device, button and action model under a synthetic root area. go walks the top-level events
 * and hands each Area element to a chain of nested parse methods: area, room, outputs or inputs,
 * control station, devices, device, buttons, actions. Each of these methods advances the one
 * shared parser until it meets its own end tag, so when it returns the cursor sits on that end tag
 * and the caller's loop carries on from there. Zones and qualifying devices are also registered
 * with the Project and LevelEditingManager singletons, and the export date and time are stored on
 * the project.
 */
package com.dradalor.lutronhome.handler;

import com.dradalor.lutronhome.common.ActionType;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.manager.LevelEditingManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Action;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.HWI.HWIArea;
import com.dradalor.lutronhome.model.HWI.HWIButton;
import com.dradalor.lutronhome.model.HWI.HWIDevice;
import com.dradalor.lutronhome.model.HWI.HWIRoom;
import com.dradalor.lutronhome.model.HWI.HWIZone;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.Preset;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.Project;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds no instance state. Everything parsed is attached to model objects or handed to the Project
 * and LevelEditingManager singletons, so a second call to go adds to the same project.
 */
public class HWIFastParser {

	/**
	 * Element names are matched by exact, case-sensitive equals against xpp.getName(). A nested
	 * method claims a name only while the cursor is inside its own element, so the same name, such
	 * as Name or Type, means different things at different depths.
	 */
	private static final String DEVICE = "Device";
	private static final String DISPLAY_PROPERTIES_NAME = "DisplayProperties";
	private static final String ID_ELEMENT_NAME = "Id";
	private static final String AREA_ELEMENT_NAME = "Area";
	private static final String ROOM_ELEMENT_NAME = "Room";
	private static final String OUTPUT_ELEMENT_NAME = "Output";
	private static final String OUTPUTS_ELEMENT_NAME = "Outputs";
	private static final String NAME_ELEMENT_NAME = "Name";
	private static final String INPUTS_ELEMENT_NAME = "Inputs";
	private static final String BUTTON = "Button";
	private static final String DEVICES = "Devices";
	private static final String MODEL = "Model";
	private static final String ADDRESS = "Address";
	private static final String WEB_KEYPAD_NAME = "WebKeypadName";
	private static final String WEB_ENABLED = "WebEnabled";
	private static final String GANG_POSITION = "GangPosition";
	private static final String BUTTONS_GROUP = "Buttons";
	private static final String TYPE = "Type";
	private static final String NUMBER = "Number";
	private static final String DELAY_NODE_NAME = "Delay";
	private static final String FADE_NODE_NAME = "Fade";
	private static final String PRESET_NODE_NAME = "Preset";
	private static final String ACTIONS = "Actions";
	private static final String CONTROL_STATION = "ControlStation";
	private static final String LEVEL_NODE_NAME = "Level";
	private static final String PRIMARY_ACTION = "PrimaryAction";
	private static final String NOTES = "Notes";
	private static final String SCENE_SAVER = "SceneSaver";
	private static final String CYCLE_DIM = "CycleDim";
	private static final String TRACKING = "Tracking";
	private static final String STOP_QED_SHADE_IF_MOVING = "StopQEDShadeIfMoving";
	private static final String EXPORTDATE = "ExportDate";
	private static final String EXPORTTIME = "ExportTime";
	private static final String LOW_END = "LowEnd";
	private static final String HIGH_END = "HighEnd";
	private static final String ZONE_NUMBER = "ZoneNum";
	private static final String ELECTRONIC_BYPASS_LEVEL = "ElectronicBypassLevel";
	private static final String MANUAL_OVERRIDE_LEVEL = "ManualOverrideLevel";
	
	/**
	 * Drives the top-level event loop. Only ExportDate, ExportTime and Area start tags act here;
	 * everything inside an Area is consumed by parseArea and never reaches this loop.
	 */
	public void go(InputStream in) throws XmlPullParserException,
			IOException {
		// A default factory gives a parser without namespace processing, so getName returns
		// element names exactly as written.
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xpp = factory.newPullParser();
		// A null encoding lets the parser work out the stream's encoding itself.
		xpp.setInput(in, null);

		Project project = Project.getInstance();
		
		// There isn't a real root area in the HWI export doc, so we create one here
		project.addArea("ROOT");
		// rootArea stays null if the project reports it is not loaded. In that case Area elements
		// are not handed to parseArea, and their children are walked by this loop, where only
		// ExportDate, ExportTime and Area act.
		Area rootArea = null;
		try {
			rootArea =  project.getRootArea();
			rootArea.setLeafArea(false);
		} catch (SystemNotLoadedException e) {}
		
		// Before the first next() the parser reports START_DOCUMENT, which is why that case is
		// handled in the loop.
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {

			if (eventType == XmlPullParser.START_DOCUMENT) {
				DebugLog.getInstance().debugLog("HWI doc start");

			} else if (eventType == XmlPullParser.START_TAG) {
				DebugLog.getInstance().debugLog("Start top level tag " + xpp.getName());

				String localName = xpp.getName();
				if (localName.equals(EXPORTDATE)) {
					parseDate(xpp, project);
				} else if (localName.equals(EXPORTTIME)) {
					parseTime(xpp, project);
				} else if (localName.equals(AREA_ELEMENT_NAME)) {
					if( rootArea != null ) {
						HWIArea area = parseArea(xpp, rootArea);
						// parseArea returns with the cursor on the Area end tag, so the next() at
						// the bottom of the loop moves past that area.
						rootArea.getAreas().add(area);
					}
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				// End tags that reach this branch are ones no nested method consumed, for example
				// the ExportDate end tag: getNextText advances only to the text and leaves that
				// end tag for this loop.
				DebugLog.getInstance().debugLog("Unhandled End tag " + xpp.getName());
			}
			eventType = xpp.next();
		}
		DebugLog.getInstance().debugLog("HWI doc end");
	}

	/**
	 * Builds one HWIArea from the events up to the matching Area end tag. Its ID is -1 until an Id
	 * element is read. Room subtrees are consumed whole by parseRoom, so a room's Name or Id never
	 * overwrites the area's. A non-numeric or empty Id makes parseInt throw NumberFormatException,
	 * which nothing here catches.
	 */
	private HWIArea parseArea(XmlPullParser xpp, Area rootArea) throws XmlPullParserException, IOException {
		boolean areaDone = false;
		HWIArea area = new HWIArea(rootArea, DradalorObjectType.Area, null, -1);
		while (areaDone == false) {
			xpp.next();
			int eventType = xpp.getEventType();
			if (eventType == XmlPullParser.START_TAG) {
				String localName = xpp.getName();
				if (localName.equals(NAME_ELEMENT_NAME)) {
					area.setName(getNextText(xpp));
				} else if (localName.equals(ID_ELEMENT_NAME)) {
					area.setID(Integer.parseInt(getNextText(xpp)));
				} else if (localName.equals(ROOM_ELEMENT_NAME)) {
					HWIRoom room = parseRoom(xpp, area);
					area.addRoom(room);
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				if (AREA_ELEMENT_NAME.equals(xpp.getName())) {
					areaDone = true;
				}
			}
		}
		return area;
	}

	/**
	 * Same pattern as parseArea, one level down. Outputs and Inputs are delegated, and their Name
	 * and Id children are consumed inside those calls, so only the room's own Name and Id reach
	 * the setters here.
	 */
	private HWIRoom parseRoom(XmlPullParser xpp, HWIArea parent) throws XmlPullParserException, IOException {
		boolean roomDone = false;
		HWIRoom room = new HWIRoom(parent, DradalorObjectType.Area, null, -1);

		while (roomDone == false) {
			xpp.next();
			int eventType = xpp.getEventType();
			if (eventType == XmlPullParser.START_TAG) {
				String localName = xpp.getName();
				if (localName.equals(NAME_ELEMENT_NAME)) {
					room.setName(getNextText(xpp));
				} else if (localName.equals(ID_ELEMENT_NAME)) {
					room.setID(Integer.parseInt(getNextText(xpp)));
				} else if (localName.equals(OUTPUTS_ELEMENT_NAME)) {
					parseOutputs(xpp, room);
				} else if (localName.equals(INPUTS_ELEMENT_NAME)) {
					parseInputs(xpp, room);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (ROOM_ELEMENT_NAME.equals(xpp.getName())) {
					roomDone = true;
				}
			}
		}
		return room;
	}

	/**
	 * Collects every Output under an Outputs element as a zone on the room. Other children and end
	 * tags are passed over until the Outputs end tag.
	 */
	private void parseOutputs(XmlPullParser xpp, HWIRoom room) throws XmlPullParserException, IOException {
		boolean groupDone = false;
		while (groupDone == false) {
			xpp.next();
			int eventType = xpp.getEventType();
			if (eventType == XmlPullParser.START_TAG) {
				String localName = xpp.getName();
				if (localName.equals(OUTPUT_ELEMENT_NAME)) {
					room.addZone(parseOutput(xpp, room));
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (OUTPUTS_ELEMENT_NAME.equals(xpp.getName())) {
					groupDone = true;
				}
			}
		}
	}

	/**
	 * The zone starts with placeholder values (UNKNOWN fixture type, -1 numbers, null strings),
	 * which are replaced only by the elements that are present. Any numeric element left out keeps
	 * its -1.
	 */
	private HWIZone parseOutput(XmlPullParser xpp, HWIRoom room) throws XmlPullParserException, IOException {
		boolean zoneDone = false;
		HWIZone zone = new HWIZone(room,  DradalorObjectType.Zone, null, DradalorConstant.FixtureTypes.UNKNOWN, -1, -1, null, -1, -1, -1, -1, -1);
		while (zoneDone == false) {
			xpp.next();
			int eventType = xpp.getEventType();
			if (eventType == XmlPullParser.START_TAG) {
				String localName = xpp.getName();
				if (localName.equals(NAME_ELEMENT_NAME)) {
					zone.setName(getNextText(xpp));
				} else if (localName.equals(ID_ELEMENT_NAME)) {
					zone.setID(Integer.parseInt(getNextText(xpp)));
				} else if (localName.equals(ZONE_NUMBER)) {
					zone.setZoneNum(getNextText(xpp));
					// The zone is registered with the project under its zone number as soon as
					// ZoneNum is read, before any later sibling elements such as Type or HighEnd
					// are applied.
					Project.getInstance().addDomainObject(zone, zone.getZoneNum());
				} else if (localName.equals(ADDRESS)) {
					zone.setAddress(getNextText(xpp));
				} else if (localName.equals(TYPE)) {
					zone.setType(getNextText(xpp));
				} else if (localName.equals(HIGH_END)) {
					zone.setHighEnd(Integer.parseInt(getNextText(xpp)));
				} else if (localName.equals(LOW_END)) {
					zone.setLowEnd(Integer.parseInt(getNextText(xpp)));
				} else if (localName.equals(ELECTRONIC_BYPASS_LEVEL)) {
					zone.setElectronicBypassLevel(Integer.parseInt(getNextText(xpp)));
				} else if (localName.equals(MANUAL_OVERRIDE_LEVEL)) {
					zone.setManualOverrideLevel(Integer.parseInt(getNextText(xpp)));
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (OUTPUT_ELEMENT_NAME.equals(xpp.getName())) {
					
					// Level-editing registration waits for the Output end tag, so every child
					// element has already been applied to the zone when its integration id is
					// read.
					LevelEditingManager.getInstance().addToLevelEditingZone(zone.getIntegrationId(), zone);					
					zoneDone = true;
				}
			}
		}
		return zone;
	}

	/**
	 * Only ControlStation children matter. Each control station adds its device group to the room
	 * directly, so nothing is returned here.
	 */
	private void parseInputs(XmlPullParser xpp, HWIRoom room) throws XmlPullParserException, IOException {
		boolean groupDone = false;
		while (groupDone == false) {
			xpp.next();
			int eventType = xpp.getEventType();
			if (eventType == XmlPullParser.START_TAG) {
				String localName = xpp.getName();
				if (localName.equals(CONTROL_STATION)) {
					parseControlStation(xpp, room);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (INPUTS_ELEMENT_NAME.equals(xpp.getName())) {
					groupDone = true;
				}
			}
		}
	}

	/**
	 * The station name is whatever Name element came before Devices. If Devices comes first, the
	 * group is built with a null name. Name elements inside Devices are consumed by parseDevices
	 * and never reach this loop.
	 */
	private void parseControlStation(XmlPullParser xpp, HWIRoom room) throws XmlPullParserException, IOException {
		boolean stationDone = false;
		String controlStationName = null;
		while (stationDone == false) {
			xpp.next();
			int eventType = xpp.getEventType();
			if (eventType == XmlPullParser.START_TAG) {
				String localName = xpp.getName();
				if (localName.equals(NAME_ELEMENT_NAME)) {
					controlStationName = getNextText(xpp);
				} else if (localName.equals(DEVICES)) {
					DeviceGroup group = parseDevices(xpp, room, controlStationName);
					// Empty groups are dropped, which happens when no device in the station has
					// both an address and web access.
					if(group.getDevices().size() > 0) {
						room.addDeviceGroup(group);
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (CONTROL_STATION.equals(xpp.getName())) {
					stationDone = true;
				}
			}
		}
	}

	/**
	 * Builds one DeviceGroup named after the control station and fills it with the devices that
	 * pass the filter below. Devices that fail are still parsed, but are not attached to the group
	 * or registered.
	 */
	private DeviceGroup parseDevices(XmlPullParser xpp, HWIRoom room, String controlStationName)
			throws XmlPullParserException, IOException {
		boolean devicesDone = false;
		DeviceGroup currentDeviceGroup = new DeviceGroup(room, DradalorObjectType.DeviceGroup, controlStationName);
		
		while (devicesDone == false) {
			xpp.next();
			int eventType = xpp.getEventType();
			if (eventType == XmlPullParser.START_TAG) {
				String localName = xpp.getName();
				if (localName.equals(DEVICE)) {
					HWIDevice device = parseDevice(xpp, currentDeviceGroup);
					// A device is kept only if it has an address and is web enabled. Keypads and
					// GRX main units among the kept devices are also indexed by ID in
					// LevelEditingManager.
					if( device.getAddress() != null && device.isWebEnabled() ) {
						currentDeviceGroup.addDevice(device);

						if (isLevelEditableDeviceType(device.getHwiDeviceType())) {
							LevelEditingManager.getInstance().addToDeviceMap(device.getID(), device);
						}
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (DEVICES.equals(xpp.getName())) {
					devicesDone = true;
				}
			}
		}
		return currentDeviceGroup;
	}

	/**
	 * The device's display name comes from WebKeypadName, not from a Name element. Buttons are
	 * attached as their Buttons subtree is parsed.
	 */
	private HWIDevice parseDevice(XmlPullParser xpp, DeviceGroup currentDeviceGroup) throws XmlPullParserException, IOException {
		boolean deviceDone = false;
		HWIDevice currentDevice = new HWIDevice(currentDeviceGroup, DradalorObjectType.Device, null);
		while (deviceDone == false) {
			xpp.next();
			int eventType = xpp.getEventType();
			if (eventType == XmlPullParser.START_TAG) {
				String localName = xpp.getName();
				if (localName.equals(ID_ELEMENT_NAME)) {
					currentDevice.setID(Integer.parseInt(getNextText(xpp)));
				} else if (localName.equals(ADDRESS)) {
					String address = getNextText(xpp);
					if(address == null) {
						// An empty Address element yields null text, and the break then returns
						// the device with no address, so parseDevices drops it. The rest of that
						// device's children are passed over by parseDevices, which reacts only to
						// Device start tags and the Devices end tag.
						break;
					}
					currentDevice.setAddress(address);
				} else if (localName.equals(MODEL)) {
					currentDevice.setModel(getNextText(xpp));
				} else if (localName.equals(GANG_POSITION)) {
					currentDevice.setGangPosition(Integer.parseInt(getNextText(xpp)));
				} else if (localName.equals(TYPE)) {
					currentDevice.setHwiDeviceType(getNextText(xpp));
				} else if (localName.equals(WEB_ENABLED)) {
					currentDevice.setWebEnabled(getNextText(xpp));
				} else if (localName.equals(WEB_KEYPAD_NAME)) {
					currentDevice.setName(getNextText(xpp));
				} else if (localName.equals(BUTTONS_GROUP)) {
					parseButtons(xpp, currentDevice);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (DEVICE.equals(xpp.getName())) {
					deviceDone = true;
				}
			}
		}
		return currentDevice;
	}

	/**
	 * currentButton is null until the first Button start tag. Leaf elements seen before then are
	 * skipped by the null checks, and their text is passed over by the loop.
	 */
	private void parseButtons(XmlPullParser xpp, HWIDevice currentDevice) throws XmlPullParserException, IOException {
		boolean buttonsDone = false;
		HWIButton currentButton = null;
		
		while (buttonsDone == false) {
			xpp.next();
			int eventType = xpp.getEventType();
			if (eventType == XmlPullParser.START_TAG) {
				String localName = xpp.getName();
				if (localName.equals(BUTTON)) {
					currentButton = new HWIButton(currentDevice, DradalorObjectType.Button, null);
					
				} else if (localName.equals(NUMBER)) {
					if( currentButton != null ) {
						currentButton.setComponentID(Integer.parseInt(getNextText(xpp)));
					}
					
				} else if (localName.equals(NAME_ELEMENT_NAME)) {
					// The text is read before the null check, so the Name text is consumed either
					// way. The same string becomes both the button's name and its engraving.
					String name = getNextText(xpp);
					if( currentButton != null ){
						currentButton.setName(name);
						currentButton.setEngraving(name);
					}
					
				} else if (localName.equals(TYPE)) {
					if( currentButton != null ) {
						currentButton.setHwiButtonType(getNextText(xpp));
					}
					
				} else if (localName.equals(SCENE_SAVER)) {
					if( currentButton != null ) {
						currentButton.setSceneSaver(getNextText(xpp));
					}
					
				} else if (localName.equals(CYCLE_DIM)) {
					if( currentButton != null ) {
						currentButton.setCycleDim(getNextText(xpp));
					}
					
				} else if (localName.equals(TRACKING)) {
					if( currentButton != null ) {
						currentButton.setTracking(getNextText(xpp));
					}
					
				} else if (localName.equals(STOP_QED_SHADE_IF_MOVING)) {
					if( currentButton != null ) {
						currentButton.setStopQedIfMoving(getNextText(xpp));
					}
					
				} else if (localName.equals(PRIMARY_ACTION)) {
					if( currentButton != null ) {
						currentButton.setPrimaryAction(getNextText(xpp));
					}
					
				} else if (localName.equals(NOTES)) {
					if( currentButton != null ) {
						currentButton.setNotes(getNextText(xpp));
					}
					
				} else if (localName.equals(ACTIONS)) {
					// Actions and DisplayProperties subtrees are consumed by their own methods, so
					// a Type or Name inside them is not taken as the button's own Type or Name.
					parseActions(xpp, currentButton);
					
				} else if ( localName.equals(DISPLAY_PROPERTIES_NAME) ) {
					parseDisplayProperties(xpp, currentButton);
				}
				
			} else if (eventType == XmlPullParser.END_TAG) {
				if (BUTTON.equals(xpp.getName())) {
					// The button is attached to the device at its end tag, after every child has
					// been applied.
					currentDevice.addButton(currentButton);
				} else if (BUTTONS_GROUP.equals(xpp.getName())) {
					buttonsDone = true;
				}
			}
		}
	}
	
	/**
	 * Within DisplayProperties, only Type is read, and it sets the button's LED type rather than
	 * its button type.
	 */
	private void parseDisplayProperties(XmlPullParser xpp, HWIButton currentButton) throws XmlPullParserException, IOException {
		boolean displayPropsDone = false;
		while (displayPropsDone == false) {
			xpp.next();
			int eventType = xpp.getEventType();
			if (eventType == XmlPullParser.START_TAG) {
				String localName = xpp.getName();
				if (localName.equals(TYPE)) {
					currentButton.setButtonTypeLED(getNextText(xpp));
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (DISPLAY_PROPERTIES_NAME.equals(xpp.getName())) {
					displayPropsDone = true;
				}
			}
		}
	}

	/**
	 * Each Actions element becomes one PRESS Action for the button. Every Preset inside it becomes
	 * a Preset, and every Output inside a preset becomes a PresetAssignment carrying its zone
	 * number, fade, delay and level. The action is attached to the button only at the Actions end
	 * tag.
	 */
	private void parseActions(XmlPullParser xpp, HWIButton currentButton) throws XmlPullParserException, IOException {
		boolean actionsDone = false;
		Action currentAction = new Action(currentButton, DradalorObjectType.Action, null);
		currentAction.setActionType(ActionType.PRESS);
		
		Preset currentPreset = null;
		PresetAssignment currentPresetAssignment = null;
		
		while (actionsDone == false) {
			xpp.next();
			int eventType = xpp.getEventType();
			if (eventType == XmlPullParser.START_TAG) {
				String localName = xpp.getName();
				if (localName.equals(PRESET_NODE_NAME)) {
					currentPreset = new Preset(currentAction, DradalorObjectType.Preset, null);
					
				} else if (localName.equals(NAME_ELEMENT_NAME)) {
					if (currentPreset != null) {
						// Every preset is named "Press" regardless of the Name element. Its text
						// is not read here, and the loop passes over it.
						currentPreset.setName("Press");
					}
					
				} else if (localName.equals(OUTPUT_ELEMENT_NAME)) {
					// An Output before any Preset builds an assignment whose preset is null. At
					// its end tag that assignment is not added anywhere, because of the check in
					// the END_TAG branch.
					currentPresetAssignment = new PresetAssignment(currentPreset, DradalorObjectType.PresetAssignment, null);
					
				} else if (localName.equals(ZONE_NUMBER)) {
					if (currentPresetAssignment != null) {
						// The zone number is padded by GeneralHelper, stripped of every non-digit
						// and parsed as an int. For instance, if the padded text were "01:04:02",
						// stripping gives "010402" and parseInt gives 10402. That same number
						// becomes the assignment's target integration id.
						int number = Integer.parseInt(GeneralHelper.padHwiAddressWithZeros(getNextText(xpp)).replaceAll("\\D", ""));
						currentPresetAssignment.setNumber(number);
						currentPresetAssignment.setTargetIntegrationId(currentPresetAssignment.getNumber());
					}
					
				} else if (localName.equals(FADE_NODE_NAME)) {
					if (currentPresetAssignment != null) {
						currentPresetAssignment.setFade(getNextText(xpp));
					}
					
				} else if (localName.equals(DELAY_NODE_NAME)) {
					if (currentPresetAssignment != null) {
						currentPresetAssignment.setDelay(getNextText(xpp));
					}
					
				} else if (localName.equals(LEVEL_NODE_NAME)) {
					// The level text is read before the null check, so it is consumed even without
					// a current assignment. A non-numeric or missing value makes parseFloat throw.
					String level = getNextText(xpp);
					if (currentPresetAssignment != null) {
						currentPresetAssignment.setLevel(Float.parseFloat(level));
					}
				}
				
			} else if (eventType == XmlPullParser.END_TAG) {
				if (OUTPUT_ELEMENT_NAME.equals(xpp.getName())) {
					if (currentPreset != null) {
						currentPreset.addPresetAssignment(currentPresetAssignment);
					}
					
				} else if (PRESET_NODE_NAME.equals(xpp.getName())) {
					// Presets are added to the action at their end tag, once all of their
					// assignments have been attached.
					currentAction.addPreset(currentPreset);
					
				} else if (ACTIONS.equals(xpp.getName())) {
					actionsDone = true;
					currentButton.addAction(currentAction);
				}
			}
		}
	}
	
	/**
	 * Stores the ExportDate text on the project. The element's end tag is left for the top-level
	 * loop in go.
	 */
	private void parseDate(XmlPullParser xpp, Project project) 
			throws XmlPullParserException, IOException {
		project.setExportDate(getNextText(xpp));
	}
	
	/**
	 * Stores the ExportTime text the same way. An empty element stores null.
	 */
	private void parseTime(XmlPullParser xpp, Project project) 
			throws XmlPullParserException, IOException {
		project.setExportTime(getNextText(xpp));
	}
	
	/**
	 * Returns true only for KEYPAD and GRX_MAIN_UNIT. The null guard is needed because a switch on
	 * a null enum throws NullPointerException, so a device with no recognised type is simply not
	 * level-editable.
	 */
	private boolean isLevelEditableDeviceType(DradalorConstant.HWIDeviceTypes deviceType) {
		boolean editable = false;
		
		if (deviceType != null) {
			switch(deviceType) {
				case KEYPAD:
				case GRX_MAIN_UNIT:						
					editable = true;
					break;
				default:
					break;
			}
		}
		
		return editable;
	}
	
	/**
	 * Advances exactly one event and returns its text. For an element with text content that is
	 * the text itself. For an empty element the event is the END_TAG, so getText returns null and
	 * that end tag has already been consumed, which is why callers must cope with null.
	 */
	private String getNextText(XmlPullParser xpp) throws XmlPullParserException, IOException {
		xpp.next();
		return xpp.getText();
	}
}
