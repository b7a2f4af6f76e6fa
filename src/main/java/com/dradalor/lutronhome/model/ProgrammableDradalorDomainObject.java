package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.ActionType;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * class ProgrammableDradalorDomainObject
 * 		This is a base class for any domain objects that need to have a Programmable Preset under it
 */
public abstract class ProgrammableDradalorDomainObject extends DradalorDomainObject {
	/**
	 * Shared with subclasses and returned as-is by getActions(), so callers can change it
	 * directly.
	 */
	protected List<Action> mActions = new ArrayList<Action>();

	private List<Zone> mLightsList;
	private List<Zone> mShadesList;
	private List<Zone> mFansList;
	private List<Zone> mMiscZoneList;

	public ProgrammableDradalorDomainObject(DradalorDomainObject parent, DradalorObjectType objectType, String name) {
		super( parent, objectType, name );
	}

	/*
	 * getProgrammablePreset()
	 * 		Returns a preset of this programmable unit.  If there is no preset, it will add a programmable preset
	 * 		and returns it.
	 */
	public Preset getProgrammablePreset() {
		// Calling this getter changes the object: with no actions it adds a "Press" action holding
		// a "Press On" preset. A null status on that preset is what marks it as programmable.
		if (mActions == null || mActions.size() == 0) {
			Action action = new Action(this, DradalorObjectType.Action, "Press");
			action.setActionType(ActionType.PRESS);
			addAction(action);

			// create a preset with presetStatus set to null so that it assumes it is a programmable preset
			Preset preset = new Preset(null, DradalorObjectType.Preset, "Press On");
			action.addPreset(preset);
		}

		// when programmable units are created from area layout or selection program but not sent in this file
		// they don't have a programmable preset so an empty one must be created
		for (Action action : mActions) {
			// The first action that has no presets and is named "Press On" or "Press" gets an
			// empty "Press On" preset added and returned. The check runs before the preset loop
			// because that loop would find nothing for this action.
			if (action.getPresets().size() == 0
					&& action.getName() != null && (action.getName().equals("Press On") ||
							action.getName().equals("Press"))) {
				Preset preset = new Preset(null, DradalorObjectType.Preset, "Press On");
				action.getPresets().add(preset);
				return preset;
			}

			// it is possible for the action to have no name set so only use the programmable preset, if there is one
			for (Preset preset : action.getPresets()) {
				// Match on the preset name, not the action name, because the action name may be
				// unset. A shared scene counts as programmable whatever its name.
				if ( (preset.getName() != null && ( preset.getName().equals("Press On") || preset.getName().equals("Press") ))
						|| preset.isSharedScene()) {
					return preset;
				}
			}
		}

		// it is possible the unit does not have a programmable preset but has a press action with presets.  If so, return
		// the first preset found with a press action
		for (Action action : this.mActions) {
			// Fallback when no preset matched by name: the first preset of the first press action
			// that has any.
			if (action.isPressAction() && action.getPresets().size() > 0) {
				return action.getPresets().get(0);
			}
		}

		// Null only when no action gives a usable preset, which can happen even after the action
		// was created above.
		return null;
	}

	/*
	 * getLights()
	 * 		Whenever this is called, it returns a collection of all the switched/dimmed zones in this
	 * 		FC/keypad.  It will not trim out the special case where a zone is in a preset twice since it could be the
	 * 		multiple shade is being used to change two zones to different levels.  We need to add zones to the fixture
	 * 		section for a programmable unit even if it is a zone that appears in the preset multiple times
	 */
	public List<Zone> getLights() {
		// A new list is built on every call, so a list returned earlier is not updated. A zone
		// assigned more than once appears more than once, on purpose: each entry counts as a
		// separate fixture.
		mLightsList = new ArrayList<Zone>();

		// the presetAssignments under the programmable preset
		if ( getProgrammablePreset() != null ) {
			// Assignments whose target id is not registered in the Project map resolve to null and
			// are skipped. So are non-zone targets such as areas.
			for (PresetAssignment pa : getProgrammablePreset().getPresetAssignments()) {
				// Use the Project Instance function
				DradalorDomainObject obj = Project.getInstance().getDomainObjectFromIntegrationID(pa.getTargetIntegrationId());

				if (obj instanceof Zone) {
					Zone zone = (Zone) obj;

					// Only DIMMED and SWITCHED count as lights. Every other UI type is ignored
					// here.
					switch (zone.getUIType()) {
					case DIMMED:
					case SWITCHED:
						mLightsList.add(zone);
						break;
					}
				}
			}
		}

		return mLightsList;
	}

	/*
	 * getNumberOfLights()
	 * 		This returns the quantity of the lights in the fixture.  It does find the special case where the zone is
	 * 		in the preset multiple times.  It will return the full count to represent that it could be two different
	 * 		levels and therefore, it needs two different zones in the floorplan
	 */
	public int getNumberOfLights() {
		// A null area means no area filter: the full size of getLights(), duplicates included.
		return getNumberOfLights( null );
	}

	/*
	 * getNumberOfLights()
	 * 		This returns the quantity of the lights in the fixture with the special case.  If it is to determine what
	 * 		appears in the Fixture section for one room, then we need to get the zones for the current room and seperate
	 * 		these into seperate fixture entries.  If it is the root area then it is the area of main interest
	 */
	public int getNumberOfLights(Area area) {
		int numLights = 0;

		if ( area != null ) {
			// A zone counts once for each time it appears in the list, if its area is the given
			// area or one of its ancestors.
			List<Zone> listZones = getLights();

			if (listZones != null){
				for (Zone z : listZones) {
					Area tmp = z.getArea();
					try {
						// walk up the area tree until the root area is reached
						while (tmp != Project.getInstance().getRootArea() ) {
							if ( tmp == area ) {
								numLights ++;
								break;
							}
							tmp = (Area) tmp.getParent();
						}
					} catch (SystemNotLoadedException e) {
						e.printStackTrace();
						// If the project is not loaded, the count reached so far is returned
						// rather than failing.
						return numLights;
					}
				}
			}
		}
		else {
			numLights = getLights().size();
		}

		return numLights;
	}

	/*
	 * getShades()
	 * 		Whenever this is called, it returns a collection of all the shade zones in this
	 * 		FC/keypad.  It will not trim out the special case where a zone is in a preset twice since it could be the
	 * 		multiple shade is being used to change two zones to different levels.  We need to add zones to the fixture
	 * 		section for a programmable unit even if it is a zone that appears in the preset multiple times
	 */
	public List<Zone> getShades() {
		// Same rules as getLights(): rebuilt on each call, duplicates kept, and unresolved or
		// non-zone targets skipped.
		mShadesList = new ArrayList<Zone>();

		if ( getProgrammablePreset() != null ) {
			// the presetAssignments under the programmable preset
			for (PresetAssignment pa : getProgrammablePreset().getPresetAssignments()) {
				// Use the Project Instance function
				DradalorDomainObject obj = Project.getInstance().getDomainObjectFromIntegrationID(pa.getTargetIntegrationId());

				if (obj instanceof Zone) {
					Zone zone = (Zone) obj;

					// These four UI types count as shades. ShadeGroup.getUIType() always returns
					// one of them.
					switch (zone.getUIType()) {
					case HORIZONAL_SHEER:
					case VENETIAN:
					case SHADE:
					case MOTOR:
						mShadesList.add(zone);
						break;
					}
				}
			}
		}

		return mShadesList;
	}

	/*
	 * getNumberOfShades()
	 * 		This returns the quantity of the shades in the fixture.  It does find the special case where the zone is
	 * 		in the preset multiple times.  It will return the full count to represent that it could be two different
	 * 		levels and therefore, it needs two different zones in the floorplan
	 */
	public int getNumberOfShades() {
		// Null area: no area filter, so the full size of getShades().
		return getNumberOfShades( null );
	}

	/*
	 * getNumberOfShades()
	 * 		This returns the quantity of the shades in the fixture with the special case.  If it is to determine what
	 * 		appears in the Fixture section for one room, then we need to get the zones for the current room and seperate
	 * 		these into seperate fixture entries.  If it is the root area then it is the area of main interest
	 */
	public int getNumberOfShades(Area area) {
		int numShades = 0;

		if ( area != null ) {
			List<Zone> listZones = getShades();

			if (listZones != null){
				for (Zone z : listZones) {
					Area tmp = z.getArea();
					try {
						// walk up the area tree until the root area is reached
						while (tmp != Project.getInstance().getRootArea() ) {
							if ( tmp == area ) {
								numShades ++;
								break;
							}
							tmp = (Area) tmp.getParent();
						}
					} catch (SystemNotLoadedException e) {
						e.printStackTrace();
						return numShades;
					}
				}
			}
		}
		else {
			numShades = getShades().size();
		}

		return numShades;
	}

	/*
	 * getFans()
	 * 		Whenever this is called, it returns a collection of all the Fan Types in this
	 * 		FC/keypad.  It will not trim out the special case where a zone is in a preset twice since it could be the
	 * 		multiple shade is being used to change two zones to different levels.  We need to add zones to the fixture
	 * 		section for a programmable unit even if it is a zone that appears in the preset multiple times
	 */
	public List<Zone> getFans() {
		// Rebuilt on each call. Both FAN and SWITCHED_FAN count.
		mFansList = new ArrayList<Zone>();

		if ( getProgrammablePreset() != null ) {
			// the presetAssignments under the programmable preset
			for (PresetAssignment pa : getProgrammablePreset().getPresetAssignments()) {
				// Use the Project Instance function
				DradalorDomainObject obj = Project.getInstance().getDomainObjectFromIntegrationID(pa.getTargetIntegrationId());

				if (obj instanceof Zone) {
					Zone zone = (Zone) obj;

					switch (zone.getUIType()) {
					case FAN:
					case SWITCHED_FAN:
						mFansList.add(zone);
						break;
					}
				}
			}
		}

		return mFansList;
	}// getFans()

	/*
	 * getNumberOfFans()
	 * 		This returns the quantity of fans in the fixture.  It does find the special case where the zone is
	 * 		in the preset multiple times.  It will return the full count to represent that it could be two different
	 * 		levels and therefore, it needs two different zones in the floorplan
	 */
	public int getNumberOfFans() {
		return getNumberOfFans( null );
	}

	/*
	 * getNumberOfFans()
	 * 		This returns the quantity of the fans in the fixture special case.  If it is to determine what
	 * 		appears in the Fixture section for one room, then we need to get the zones for the current room and seperate
	 * 		these into seperate fixture entries.  If it is the root area then it is the area of main interest
	 */
	public int getNumberOfFans(Area area) {
		int numFans = 0;

		if ( area != null ) {
			List<Zone> listZones = getFans();

			if (listZones != null){
				for (Zone z : listZones) {
					Area tmp = z.getArea();
					try {
						// walk up the area tree until the root area is reached
						while (tmp != Project.getInstance().getRootArea() ) {
							if ( tmp == area ) {
								numFans ++;
								break;
							}
							tmp = (Area) tmp.getParent();
						}
					} catch (SystemNotLoadedException e) {
						e.printStackTrace();
						return numFans;
					}
				}
			}
		}
		else {
			numFans = getFans().size();
		}

		return numFans;
	}


	/*
	 * getMiscZones()
	 * 		Whenever this is called, it returns a collection of all the MiscSwitch Zones in this
	 * 		FC/keypad.  It will not trim out the special case where a zone is in a preset twice since it could be the
	 * 		multiple shade is being used to change two zones to different levels.  We need to add zones to the fixture
	 * 		section for a programmable unit even if it is a zone that appears in the preset multiple times
	 */
	public List<Zone> getMiscZones() {
		// Rebuilt on each call. Only MISC_SWITCHED zones are included.
		mMiscZoneList = new ArrayList<Zone>();

		if ( getProgrammablePreset() != null ) {
			// the presetAssignments under the programmable preset
			for (PresetAssignment pa : getProgrammablePreset().getPresetAssignments()) {
				// Use the Project Instance function
				DradalorDomainObject obj = Project.getInstance().getDomainObjectFromIntegrationID(pa.getTargetIntegrationId());

				if (obj instanceof Zone) {
					Zone zone = (Zone) obj;

					if ( zone.getUIType() == DradalorConstant.UiTypes.MISC_SWITCHED ) {
						mMiscZoneList.add(zone);
					}
				}
			}
		}

		return mMiscZoneList;
	}// getMiscZones()

	/*
	 * getNumberOfMiscZones()
	 * 		This returns the quantity of misc zones in the fixture.  It does find the special case where the zone is
	 * 		in the preset multiple times.  It will return the full count to represent that it could be two different
	 * 		levels and therefore, it needs two different zones in the floorplan
	 */
	public int getNumberOfMiscZones() {
		return getNumberOfMiscZones( null );
	}

	/*
	 * getNumberOfMiscZones()
	 * 		This returns the quantity of the misc zones in the fixture special case.  If it is to determine what
	 * 		appears in the Fixture section for one room, then we need to get the zones for the current room and seperate
	 * 		these into seperate fixture entries.  If it is the root area then it is the area of main interest
	 */
	public int getNumberOfMiscZones(Area area) {
		int numOfMiscZones = 0;

		if ( area != null ) {
			List<Zone> listZones = getMiscZones();

			if (listZones != null){
				for (Zone z : listZones) {
					Area tmp = z.getArea();
					try {
						// walk up the area tree until the root area is reached
						while (tmp != Project.getInstance().getRootArea() ) {
							if ( tmp == area ) {
								numOfMiscZones ++;
								break;
							}
							tmp = (Area) tmp.getParent();
						}
					} catch (SystemNotLoadedException e) {
						e.printStackTrace();
						return numOfMiscZones;
					}
				}
			}
		}
		else {
			numOfMiscZones = getMiscZones().size();
		}

		return numOfMiscZones;
	}

	public List<Action> getActions() {
		return mActions;
	}

	public void addAction(Action action) {
		mActions.add(action);
	}

	/*
	 * containsMultipleUsageSharedScene()
	 * 		Returns true if any preset of this unit is a shared scene that is set to multiple usage.
	 */
	public boolean containsMultipleUsageSharedScene() {
		boolean result = false;

		// Checks every preset of every action. The break only leaves the preset loop, but the
		// result stays true once set.
		for (Action action : mActions) {

			for (Preset preset : action.getPresets()) {

				if ( preset.isSharedScene() && preset.isMultipleUsage() ) {
					result = true;
					break;
				}
			}// for looping each preset
		}// for looping each action

		return result;
	}// containsMultipleUsageSharedScene()

	/*
	 * cannotBuildDueToSpecialProgramming()
	 * 		It is possible that we cannot process this unit due to some of the special programming cases that we do
	 * 		not currently process such as shared scenes and programming to whole area objects.
	 *
	 * 		If this function finds a PresetAssignment in a preset that has a target id for an area object, then this
	 * 		is an unsupported special case and it returns true.  If it does not find this special case, then it
	 * 		returns false so that we can continue building as normal.
	 *
	 * 		If a preset is a shared scene, then we also cannot build it so it should return true.
	 */
	public boolean cannotBuildDueToSpecialProgramming () {
		boolean cannotBuild = false;

		// True if any preset is a shared scene, or any assignment targets an Area object.
		// Assignments whose target id is not registered resolve to null and do not block the
		// build.
		for (Action action : mActions) {
			for (Preset preset : action.getPresets()) {
				// Special Case for Shared Scene
				if ( preset.isSharedScene() ) {
					cannotBuild = true;
					break;
				}

				for (PresetAssignment pa : preset.getPresetAssignments()) {
					DradalorDomainObject dradalorDomainObject = Project.getInstance().getDomainObjectFromIntegrationID(pa.getTargetIntegrationId());

					// Special Case for Programming to area object
					if ( dradalorDomainObject != null && dradalorDomainObject.getObjectType() == DradalorObjectType.Area ) {
						// This break only leaves the assignment loop. The flag stays set while the
						// remaining presets are still scanned.
						cannotBuild = true;
						break;
					}
				}
			}// for looping each preset
		}// for looping each action

		return cannotBuild;
	} // cannotBuildDueToSpecialProgramming()

}// Class: ProgrammableDradalorDomainObject
