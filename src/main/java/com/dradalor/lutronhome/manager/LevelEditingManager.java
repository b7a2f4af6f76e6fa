/*
 * Works out which zones, devices and areas a button's presets reach so their levels can be shown
 * and edited, and writes edited values back into the preset assignment model. Lookup maps keyed by
 * integration id are filled through the add methods and emptied by clearLevelEditingMap.
 * getDevicesControlledByButton walks the button's actions, presets and assignments through those
 * maps, returns zone or device holders, and records each assignment and its level text. updatePAs
 * later finds a recorded assignment by target id, copies edited values onto it and spreads them to
 * presets sharing a scene. setUpAreas must run before the area and category queries, and
 * setCurrentArea before getRequiredTypes, because those read the state they store.
 */
package com.dradalor.lutronhome.manager;

import com.dradalor.lutronhome.DradalorSparseArray;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.model.Action;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.HWI.HWIZone;
import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.Preset;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.Scene;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhome.tablet.tweaking.TweakingDetailCategory;

import java.util.ArrayList;
import java.util.List;

public class LevelEditingManager
{
    private LevelEditingManager() {
    }

    private static class SingletonHolder
    {
        /**
         * The holder class is loaded only on the first getInstance call, so the single instance is
         * created then, and class initialization makes that creation happen once even under
         * concurrent first calls.
         */
        private static LevelEditingManager      INSTANCE = new LevelEditingManager();
    }

    public static LevelEditingManager getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    // -----------------------------------------------------------------------
    // local variable
    // -----------------------------------------------------------------------
    // This is in common for both major types of systems
    private DradalorSparseArray<Zone>                 mZoneMap                = new DradalorSparseArray<Zone>();                //zones by integration id
    /**
     * Each resolve call clears this map and then refills it; updateIdPresetLevelMap lets callers
     * overwrite a single entry.
     */
    private DradalorSparseArray<String>               mIntegrationIdLevelMap  = new DradalorSparseArray<String>();              //level (or "level,tilt") by target integration id
    private DradalorSparseArray<Device>               mDeviceMap              = new DradalorSparseArray<Device>();               //devices by integration id
    private DradalorSparseArray<ShadeGroup>           mShadeGroupMap          = new DradalorSparseArray<ShadeGroup>();          //smap has shadegroups map
    /**
     * Keyed by shared scene number rather than integration id; each list holds every preset
     * registered for that number, duplicates included, and updatePAs uses it to copy edits across
     * them.
     */
    private DradalorSparseArray<List<Preset>>         mPresetMap              = new DradalorSparseArray<List<Preset>>();        //pmap has presets map (SHARED)
    /**
     * Filled as assignments are resolved, keyed by target id, so a later assignment for the same
     * target replaces the earlier one; updatePAs reads it to find the assignment to edit. Neither
     * clearLevelEditingMap nor clearPresetLevelMap empties it.
     */
    private DradalorSparseArray<PresetAssignment>     mPresetAssignmentMap    = new DradalorSparseArray<PresetAssignment>();    //PresetAssignment by target integration id
    /**
     * Unlike the other maps, the key comes from the area's own getIntegrationId value.
     */
    private DradalorSparseArray<Area>                 mAreaMap                = new DradalorSparseArray<Area>();                //areas by integration id

    //Preset assignment holders controlled by the button, grouped by lights, shades, scenes and fans.

    private List<ZonePresetAssignmentHolder> mLightsPresetAssignmentHolder = new ArrayList<ZonePresetAssignmentHolder>();
    /**
     * All four lists are replaced with new lists by findChildCollections on each setUpAreas call
     * and read by getRequiredTypes; the scenes list holds device entries.
     */
    private List<ZonePresetAssignmentHolder> mShadesPresetAssignmentHolder = new ArrayList<ZonePresetAssignmentHolder>();
    private List<ZonePresetAssignmentHolder> mScenesPresetAssignmentHolder = new ArrayList<ZonePresetAssignmentHolder>();
    private List<ZonePresetAssignmentHolder> mFansPresetAssignmentHolder = new ArrayList<ZonePresetAssignmentHolder>();
    /**
     * Top-level areas reached by the button last passed to setUpAreas; null until then.
     */
    private DradalorDOList<Area>               mAreaCollection;
    /**
     * Every area on the paths from those targets up to the top-level areas, also set by setUpAreas
     * and read by getAllRequiredChildren.
     */
    private DradalorDOList<Area>               mAreaHierarchyCollection;
    /**
     * getRequiredTypes dereferences this without a null check, so it must be set before that call.
     */
    private Area                             mCurrentArea;


    // -----------------------------------------------------------------------
    // public method which will call appropriate private method
    // -----------------------------------------------------------------------

    public List<ZonePresetAssignmentHolder> getDevicesControlledByButton(Button button)
    {
        ProcessorSystem system = null;

        // The exception is swallowed and system stays null, which selects the QS path below.
        try
        {
            system = SystemManager.getInstance().getDefaultSystem();
        }
        catch (SystemNotLoadedException ignored)
        {
        }

        // Only an HWI system uses zone-number matching; any other type, or no loaded system, uses
        // the QS lookup by integration id.
        if ((system != null) && (system.getSystemType() == SystemType.HWI))
        {
            return getHWIDevicesControlledByButton(button);
        }
        else
        {
            return getQSDevicesControlledByButton(button);
        }
    }

    /**
     * Builds holders for a QS-style button. Only presets named "Press On" or "Press", or
     * shared-scene presets, are read. A GOTO_SCENE assignment whose target is a shade group or
     * area has the matching scenes' zone assignments expanded; a GOTO_SCENE target with no such
     * scenes but a registered device becomes a device holder; any other assignment becomes a zone
     * holder when its target is a registered zone. Unregistered targets are dropped. The button's
     * actions and each preset's lists must be non-null.
     */
    private List<ZonePresetAssignmentHolder> getQSDevicesControlledByButton(Button button)
    {
        //TOdO on nullOR empty actions what to show
        if (button == null)
        {
            // Returning before the clear below leaves the level map from the previous call
            // unchanged for a null button.
            return new ArrayList<ZonePresetAssignmentHolder>();
        }
        // Cleared first so the level map describes only this button; entries from an earlier
        // button would otherwise stay visible through getIdPresetLevelMap.
        clearPresetLevelMap();
        // Zones and devices are gathered separately so that every device can be appended after all
        // zones at the end.
        List<ZonePresetAssignmentHolder> zones = new ArrayList<ZonePresetAssignmentHolder>();
        List<ZonePresetAssignmentHolder> devices = new ArrayList<ZonePresetAssignmentHolder>();

        List<Action> actions = button.getActions();

        // traverse actions
        for (Action action : actions)
        {
            List<Preset> lstPresets = action.getPresets();

            // TODO assuming there will only be one preset of type action
            for (Preset preset : lstPresets)
            {
                // The name check is null-guarded; a shared-scene preset qualifies whatever its
                // name, and any other preset name is skipped.
                if ((preset.getName() != null && (preset.getName().equals("Press On") || preset.getName().equals("Press")))
                    || preset.isSharedScene())
                {
                    List<PresetAssignment> presetAssignments = preset.getPresetAssignments();

                    // traverse presetAssignments
                    for (PresetAssignment presetAssignment : presetAssignments)
                    {
                        // traverse zone for integration id
                        Zone zone = mZoneMap.get(presetAssignment.getTargetIntegrationId());

                        // The same target id is looked up in all four maps, and which lookups hit
                        // decides the branch taken below.
                        Device desiredDevice = mDeviceMap.get(presetAssignment.getTargetIntegrationId());

                        ShadeGroup shadeGroupObj = mShadeGroupMap.get(presetAssignment.getTargetIntegrationId());

                        Area area = mAreaMap.get(presetAssignment.getTargetIntegrationId());

                        // A shade group wins over an area when both maps hold the id; hasSomeLevel
                        // checks areas first instead.
                        List<Scene> sceneList = null;
                        if(shadeGroupObj != null)
                        {
                            sceneList = shadeGroupObj.getScenes();
                        }
                        else if(area != null)
                        {
                            sceneList = area.getScenes();
                        }

                        // if goto scene
                        if (presetAssignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE)
                        {
                            if(sceneList != null)
                            {
                                // Every scene in the list whose number matches is expanded, not
                                // only the first, whereas hasSomeLevel(List, Integer) stops at the
                                // first match.
                                int sceneNumber = presetAssignment.getNumber();

                                for (Scene sceneObj : sceneList)
                                {
                                    if (sceneNumber == sceneObj.getSceneNumber())
                                    {
                                        List<Preset> listOfPreset = sceneObj.getPresets();

                                        // loop through all the preset
                                        for(Preset presetObj : listOfPreset) {
                                            List<PresetAssignment> listOfPresetAssignment = presetObj.getPresetAssignments();
                                            // get preset assignment for all the scene
                                            for(PresetAssignment presetAssignmentObj : listOfPresetAssignment)
                                            {
                                                // Nested GOTO_SCENE assignments are not expanded
                                                // further.
                                                if(presetAssignmentObj.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LEVEL || presetAssignmentObj.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LIFT_AND_TILT || presetAssignmentObj.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE)
                                                {
                                                    // Only registered zones are listed: a nested scene
                                                    // of an area or shade group has no zone to show.
                                                    Zone zoneObj = mZoneMap.get(presetAssignmentObj.getTargetIntegrationId());
                                                    if (zoneObj == null)
                                                    {
                                                        continue;
                                                    }
                                                    ZonePresetAssignmentHolder zonePARedHolderObj = new ZonePresetAssignmentHolder();
                                                    zonePARedHolderObj.setPresetAssignment(presetAssignmentObj);
                                                    zonePARedHolderObj.setDradalorDO(zoneObj);

                                                    zones.add(zonePARedHolderObj);
                                                    // Registering under the target id lets updatePAs
                                                    // find this exact assignment object later; when two
                                                    // scenes set the same zone, the one resolved last is
                                                    // the one edited.
                                                    mPresetAssignmentMap.put(presetAssignmentObj.getTargetIntegrationId(), presetAssignmentObj);

                                                    if(zoneObj.getUIType() == DradalorConstant.UiTypes.VENETIAN || zoneObj.getUIType() == DradalorConstant.UiTypes.HORIZONAL_SHEER)
                                                    {
                                                        // Lift-and-tilt zones store both values joined by a
                                                        // comma, so integer level 75 and tilt 40 give
                                                        // "75,40"; other zones store the level alone, such
                                                        // as "75".
                                                        mIntegrationIdLevelMap.put(presetAssignmentObj.getTargetIntegrationId(), String.valueOf(presetAssignmentObj.getLevel() + "," + presetAssignmentObj.getTilt()));
                                                    }
                                                    else
                                                    {
                                                        mIntegrationIdLevelMap.put(presetAssignmentObj.getTargetIntegrationId(), String.valueOf(presetAssignmentObj.getLevel()));
                                                    }

                                                }
                                            }//end of Inner Preset Loop
                                        }
                                    }
                                }//End of scene obj Loop
                            }
                            else if(desiredDevice != null)
                            {
                                // Reached only for GOTO_SCENE when the target has no shade group
                                // or area scenes; no level text is stored, and updatePAs later
                                // edits this assignment's number and delay instead of a level.
                                ZonePresetAssignmentHolder zonePARedHolderObj = new ZonePresetAssignmentHolder();
                                zonePARedHolderObj.setPresetAssignment(presetAssignment);
                                zonePARedHolderObj.setDradalorDO(desiredDevice);
                                devices.add(zonePARedHolderObj);
                                mPresetAssignmentMap.put(presetAssignment.getTargetIntegrationId(), presetAssignment);
                            }
                        }
                        else if(zone != null)
                        {
                            // Any non-scene assignment type to a registered zone is listed as it
                            // is, with no scene expansion.
                            ZonePresetAssignmentHolder zonePARedHolderObj = new ZonePresetAssignmentHolder();
                            zonePARedHolderObj.setPresetAssignment(presetAssignment);
                            zonePARedHolderObj.setDradalorDO(zone);

                            zones.add(zonePARedHolderObj);

                            mPresetAssignmentMap.put(presetAssignment.getTargetIntegrationId(), presetAssignment);

                            if(zone.getUIType() == DradalorConstant.UiTypes.VENETIAN || zone.getUIType() == DradalorConstant.UiTypes.HORIZONAL_SHEER)
                            {
                                mIntegrationIdLevelMap.put(presetAssignment.getTargetIntegrationId(), String.valueOf(presetAssignment.getLevel() + "," + presetAssignment.getTilt()));
                            }
                            else
                            {
                                mIntegrationIdLevelMap.put(presetAssignment.getTargetIntegrationId(), String.valueOf(presetAssignment.getLevel()));
                            }

                        }
                    }// end of inner presetAssignment loop
                }//end of if condition for setting
            }//end of inner preset loop
        }// end of action lopp
        zones.addAll(devices); // Devices are listed after the zones.
        return zones;
    }

    /**
     * Returns true when any assignment on the button sets something above zero. Unlike the
     * resolver, every preset is checked whatever its name, null lists are skipped, and plain
     * assignments need no registered target; a GOTO_SCENE assignment is followed into its area's
     * or shade group's scene. Example: assignments at levels 0 and 30 return true on the second.
     */
    public boolean hasSomeLevel(Button button)
    {
        boolean hasSomeLevel = false;

        if (button == null || button.getActions() == null)
        {
            return hasSomeLevel;
        }
        List<Action> actions = button.getActions();

        for (Action action : actions)
        {
            List<Preset> lstPresets = action.getPresets();

            // TODO assuming there will only be one preset of type action
            if (lstPresets != null)
            {

                for (Preset preset : lstPresets)
                {
                    List<PresetAssignment> presetAssignments = preset.getPresetAssignments();

                    if (presetAssignments != null)
                    {
                        for (PresetAssignment presetAssignment : presetAssignments)
                        {
                            Integer targetIntegrationId = presetAssignment.getTargetIntegrationId();

                            if (presetAssignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE)
                            {
                                List<Scene> scenes = null;

                                // Areas are checked before shade groups; a GOTO_SCENE target in
                                // neither map contributes nothing.
                                if (mAreaMap.containsKey(targetIntegrationId))
                                {
                                    scenes = mAreaMap.get(targetIntegrationId).getScenes();
                                }
                                else if (mShadeGroupMap.containsKey(targetIntegrationId))
                                {
                                    scenes = mShadeGroupMap.get(targetIntegrationId).getScenes();
                                }

                                if (scenes != null)
                                {
                                    if (hasSomeLevel(scenes, presetAssignment.getNumber()))
                                    {
                                        return true;
                                    }
                                }
                            }
                            else
                            {
                                // Only the level counts; tilt is ignored, so a lift-and-tilt
                                // assignment with level 0 and tilt 50 reports no level.
                                if (presetAssignment.getLevel() > 0)
                                {
                                    return true;
                                }
                            }
                        }  // for presetAssignments

                    } // if != null
                } // for lstPresets

            } // if != null
        } // for actions

        // Still false here, because every true result returns early.
        return hasSomeLevel;
    }

    /**
     * Finds the first scene whose number equals sceneNumber and reports whether any of its
     * assignments has a level above zero. Null scenes or no matching scene give false; sceneNumber
     * must be non-null since it is unboxed in the comparison. Example: scenes numbered 1 and 2
     * with 2 requested, where scene 2 holds levels 0 and 50, give true.
     */
    public boolean hasSomeLevel(List<Scene> scenes, Integer sceneNumber)
    {
        boolean hasSomeLevel = false;

        if (scenes != null)
        {
            // Find the matching scene
            Scene scene = null;

            for (Scene tempScene : scenes)
            {
                if (tempScene.getSceneNumber() == sceneNumber.intValue())
                {
                    scene = tempScene;
                    // Stopping here means a later scene with the same number is never examined.
                    break;
                }
            }

            if (scene != null && scene.getPresets() != null)
            {
                for (Preset preset : scene.getPresets())
                {
                    if (preset.getPresetAssignments() != null)
                    {
                        for (PresetAssignment presetAssignment : preset.getPresetAssignments())
                        {
                            if (presetAssignment.getLevel() > 0)
                            {
                                return true;
                            }

                        } // for presetAssignments
                    } // if != null

                } // for scene.getPresets()
            } // if != null

        } // if != null

        return hasSomeLevel;
    }

    /**
     * Builds holders for an HWI system by comparing each assignment's target id with the zone
     * number of every registered zone, listing every zone that matches. The button must be
     * non-null, every non-null zone in the map must be an HWIZone for the cast, and the level text
     * is the level alone with no tilt form.
     */
    private List<ZonePresetAssignmentHolder> getHWIDevicesControlledByButton(Button button)
    {
        clearPresetLevelMap();
        List<ZonePresetAssignmentHolder> zones = new ArrayList<ZonePresetAssignmentHolder>();

        // iterate through all actions in this button
        List<Action> actions = button.getActions();
        for (Action action : actions)
        {
            List<Preset> lstPresets = action.getPresets();
            for (Preset preset : lstPresets)
            {
                // iterate through all objects in this presetAssignment
                List<PresetAssignment> presetAssignments = preset.getPresetAssignments();
                for (PresetAssignment presetAssignment : presetAssignments)
                {
                    // iterate through each zone in map and get the matching zone
                    for (Zone zone : mZoneMap.values())
                    {
                        // Matching uses the HWI zone number rather than the map key, so a zone
                        // stored under a different id can still match.
                        if (zone != null && ((HWIZone) zone).getZoneNum() == presetAssignment
                                .getTargetIntegrationId().intValue())
                        {
                            ZonePresetAssignmentHolder zonePARedHolderObj = new ZonePresetAssignmentHolder();
                            zonePARedHolderObj.setPresetAssignment(presetAssignment);
                            zonePARedHolderObj.setDradalorDO(zone);
                            zones.add(zonePARedHolderObj);

                            // Recorded under the target id, the same key updatePAs looks up, so an
                            // edit finds this assignment whichever zone it matched.
                            mPresetAssignmentMap.put(presetAssignment.getTargetIntegrationId(), presetAssignment);
                            //set in id preset level map
                            mIntegrationIdLevelMap.put(presetAssignment.getTargetIntegrationId(), String.valueOf(presetAssignment.getLevel()));
                        }
                    }
                }
            }
        }
        return zones;
    }

    /**
     * Copies edited values from newPresetAssignment onto the assignment recorded for the same
     * target by the last resolve. Devices take number and delay; lift-and-tilt zones take level,
     * tilt and delay; dimmed zones take level, fade and delay; other zones take level and delay; a
     * target in neither map copies nothing. The target must have been recorded first, because the
     * lookup result is used without a null check.
     */
    public void updatePAs(PresetAssignment newPresetAssignment)
    {
        if (newPresetAssignment != null)
        {
            // newPresetAssignment only carries values; the recorded object from the model is the
            // one changed.
            PresetAssignment presetAssignment = mPresetAssignmentMap.get(newPresetAssignment.getTargetIntegrationId());

            // get new value through order/level and fade/tilt

            int doType = checkIfDeviceOrZone(presetAssignment.getTargetIntegrationId());
            // check if device or zone
            if (doType == 1)
            {
                // Device entries come from GOTO_SCENE assignments, so the scene number is edited
                // rather than a level.
                presetAssignment.setNumber(newPresetAssignment.getNumber());
                presetAssignment.setDelay(newPresetAssignment.getDelay());
            }
            else if (doType == 2)
            {
                // check ui type; if venetian or horizontal sheer then set level and tilt
                Zone zone = mZoneMap.get(newPresetAssignment.getTargetIntegrationId());
                if (zone.getUIType() == DradalorConstant.UiTypes.VENETIAN || zone.getUIType() == DradalorConstant.UiTypes.HORIZONAL_SHEER)
                {
                    presetAssignment.setLevel(newPresetAssignment.getLevel());
                    presetAssignment.setTilt(newPresetAssignment.getTilt());
                    presetAssignment.setDelay(newPresetAssignment.getDelay());
                }
                else
                {
                    // else set order/level
                    presetAssignment.setLevel(newPresetAssignment.getLevel());
                    // Fade is copied only for dimmed zones; other zone types keep their existing
                    // fade.
                    if (zone.getUIType() == DradalorConstant.UiTypes.DIMMED)
                    {
                        presetAssignment.setFade(newPresetAssignment.getFade());
                    }
                    presetAssignment.setDelay(newPresetAssignment.getDelay());
                }
            }

            // PresetObj Assignment types need to be updated with the new PA values.
            Preset presetObj = (Preset) presetAssignment.getParent();

            // Only a preset that is both multiple-usage and a shared scene is propagated; any
            // other preset changes only here.
            if(presetObj.isMultipleUsage() && presetObj.isSharedScene())
            {
                updateAllSharedPresets(presetObj);
            }
        }
    }

    /**
     * Returns the field itself, so caller changes are seen here and the next resolve clears what
     * the caller holds.
     */
    public DradalorSparseArray<String> getIdPresetLevelMap()
    {
        return mIntegrationIdLevelMap;
    }

    /**
     * Lets the editing view store a changed level string, in the same "level" or "level,tilt" form
     * the resolver writes.
     */
    public void updateIdPresetLevelMap(Integer integrationID , String value)
    {
        mIntegrationIdLevelMap.put(integrationID , value);
    }

    /**
     * Empties only the level text; the lookup maps and recorded assignments stay.
     */
    public void clearPresetLevelMap()
    {
        mIntegrationIdLevelMap.clear();
    }


    // -----------------------------------------------------------------------
    // Helper classes  methods
    // -----------------------------------------------------------------------

    public void addToLevelEditingZone(int integrationID, Zone zone)
    {
        // Adding the same id again replaces the earlier zone.
        mZoneMap.put(integrationID, zone);

    }

    public void addShadeGroupToMap(Integer integrationID, ShadeGroup shades)
    {
        mShadeGroupMap.put(integrationID, shades);
    }

    /**
     * Groups presets by shared scene number so updatePAs can reach every copy; the first preset
     * for a number creates the list, later ones append, and the same preset added twice appears
     * twice.
     */
    public void addPresetToSharedSceneMap(int sharedSceneNumber, Preset presetObj)
    {
        List<Preset> presetList;
        if( (presetList = mPresetMap.get(sharedSceneNumber)) == null)
        {
            presetList = new ArrayList<Preset>();
            presetList.add(presetObj);
            mPresetMap.put(sharedSceneNumber, presetList);
        }
        else
        {
            presetList.add(presetObj);
        }
    }

    /**
     * Empties the five lookup maps; recorded assignments, level text and area collections are left
     * as they are.
     */
    public void clearLevelEditingMap()
    {
        mZoneMap.clear();
        mDeviceMap.clear();
        mShadeGroupMap.clear();
        mPresetMap.clear();
        mAreaMap.clear();
    }

    public void addToAreaMap(Area area)
    {
        mAreaMap.put(area.getIntegrationId(), area);
    }

    public void addToDeviceMap(int integrationID , Device device)
    {

        mDeviceMap.put(integrationID, device);
    }

    /**
     * Returns 1 for a device, 2 for a zone and 0 for neither; a device wins when the id is in both
     * maps.
     */
    public int checkIfDeviceOrZone(int integrationID)
    {
        int retVal = 0;
        if(mDeviceMap.containsKey(integrationID))
        {
            retVal = 1;
        }
        else if(mZoneMap.containsKey(integrationID))
        {
            retVal = 2;
        }
        return retVal;
    }

    /**
     * Returns true if any listed assignment's preset is multiple-usage, or that preset's parent is
     * a Scene that is multiple-usage; an empty list gives false. Example: a first holder whose
     * preset sits under an Action without the flag is passed over, and a second whose scene is
     * multiple-usage returns true.
     */
    public boolean checkIfMultipleUsageIntimationRequired(List<ZonePresetAssignmentHolder>zonePresetAssignmentList)
    {
        boolean retVal = false;

        for(int indexer = 0 ; indexer < zonePresetAssignmentList.size() ; indexer++)
        {
            PresetAssignment presetAssignmentObj = zonePresetAssignmentList.get(indexer).getPresetAssignment();
            // Each holder's assignment must have a Preset parent, and that preset a non-null
            // parent, or the cast and calls below fail.
            Preset presetObj = (Preset)presetAssignmentObj.getParent();
            if(presetObj.isMultipleUsage())
            {
                retVal = true;
                break;
            }
            DradalorDomainObject domainObj = presetObj.getParent();
            // A preset under an Action counts only through its own flag; a Scene parent is checked
            // for its own flag as well.
            if(domainObj.getObjectType() != DradalorObjectType.Action)
            {
                if(domainObj.getObjectType() == DradalorObjectType.Scene)
                {
                    Scene sceneObj = (Scene)presetObj.getParent();
                    if(sceneObj.isMultipleUsage())
                    {
                        return true;
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * True when any assignment comes from a shared-scene preset or targets an id the project
     * resolves to an Area; either one ends the scan, and an empty list gives false.
     */
    public boolean cannotBuildDueToSpecialProgramming(List<ZonePresetAssignmentHolder>zonePresetAssignmentList)
    {
        boolean retVal = false;
        for(int indexer = 0 ; indexer < zonePresetAssignmentList.size() ; indexer++)
        {
            PresetAssignment presetAssignmentObj = zonePresetAssignmentList.get(indexer).getPresetAssignment();
            Preset presetObj = (Preset) presetAssignmentObj.getParent();
            if (presetObj.isSharedScene())
            {
                retVal = true;
                break;
            }
            // The area test goes through the project's lookup, not through mAreaMap.
            DradalorDomainObject dradalorDomainObject = Project.getInstance().getDomainObjectFromIntegrationID(presetAssignmentObj.getTargetIntegrationId());

            if(dradalorDomainObject != null && dradalorDomainObject.getObjectType() == DradalorObjectType.Area)
            {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    /**
     * Copies every field of each assignment in the edited preset onto the assignment with an equal
     * target id in each preset sharing its shared scene number; if the edited preset is itself in
     * the list, its values are copied onto themselves. The number must have been registered
     * through addPresetToSharedSceneMap, since the list is used without a null check.
     */
    private void updateAllSharedPresets(Preset preset)
    {
        List<Preset> sharedPresetList = mPresetMap.get(preset.getSharedSceneNumber());

        for(Preset sharedPreset : sharedPresetList)
        {
            List<PresetAssignment> sharedPresetAssignmentList = sharedPreset.getPresetAssignments();
            for(PresetAssignment sharedPresetAssignment : sharedPresetAssignmentList)
            {
                for(PresetAssignment newPresetAssignment : preset.getPresetAssignments())
                {
                    // equals compares the Integer ids by value, where == would compare the boxed
                    // objects.
                    if(sharedPresetAssignment.getTargetIntegrationId().equals(newPresetAssignment.getTargetIntegrationId()))
                    {
                        // All five fields copy regardless of zone type, unlike updatePAs, which
                        // picks fields by type.
                        sharedPresetAssignment.setFade(newPresetAssignment.getFade());
                        sharedPresetAssignment.setDelay(newPresetAssignment.getDelay());
                        sharedPresetAssignment.setLevel(newPresetAssignment.getLevel());
                        sharedPresetAssignment.setTilt(newPresetAssignment.getTilt());
                        sharedPresetAssignment.setNumber(newPresetAssignment.getNumber());
                    }
                }
            }
        }
    }



    /**
     * Same lift-and-tilt test the resolver uses; the id must belong to a registered zone, as the
     * lookup is not null-checked.
     */
    public boolean getIfZoneHasLiftAndTilt(Integer integrationId)
    {
        Zone zoneObj = mZoneMap.get(integrationId);
        return zoneObj.getUIType() ==  DradalorConstant.UiTypes.VENETIAN || zoneObj.getUIType() ==  DradalorConstant.UiTypes.HORIZONAL_SHEER;
    }

    // Returns 0 for none, 1 for lights, 2 for shades and 3 for both
    public int getControlsLightsShadesOrBoth(Device device)
    {
        // Works like two flags: a shade seen after a light, or a light after a shade, moves the
        // result to 3, which then never changes. Example: a light zone first gives 1, then a shade
        // gives 3, and later targets change nothing.
        int picoType = 0;

        for (Button b : device.getButtons())
        {
            if (b.getActions() != null)
            {
                for (Action a : b.getActions())

                {
                    if (a.getPresets()!= null)
                    {
                        for (Preset p:a.getPresets())
                        {
                            if(p.getPresetAssignments() != null)
                            {
                                for(PresetAssignment pa:p.getPresetAssignments())
                                {
                                    // Null target ids are skipped rather than counted as lights.
                                    if(pa.getTargetIntegrationId()!=null)
                                    {
                                        if (isShadeOrShadeGroup(pa.getTargetIntegrationId()))
                                        {
                                            if (picoType == 1)
                                            {
                                                picoType = 3;
                                            }
                                            else if( picoType!=3  )
                                            {
                                                picoType = 2;
                                            }
                                        }
                                        else
                                        {
                                            if (picoType == 2)
                                            {
                                                picoType = 3;
                                            }
                                            else if( picoType!=3  )
                                            {
                                                picoType = 1;
                                            }
                                        }
                                    }
                                } //for all the presetassignments
                            }
                        }//for all the presets under an action

                    }
                }//for all the actions
            }
        }//for all the buttons of a pico
        return picoType;
    }

    /**
     * A registered zone counts as a shade only with the SHADE UI type, so a venetian or horizontal
     * sheer zone counts as a light here; an id not in the zone map counts as a shade only when it
     * is a registered shade group, and any other id counts as a light.
     */
    private boolean isShadeOrShadeGroup(int integrationID)
    {
        return (mZoneMap.get(integrationID) != null)? mZoneMap.get(integrationID).getUIType() == DradalorConstant.UiTypes.SHADE :  (mShadeGroupMap.get(integrationID) != null) ;
    }


    /*****************  ZONE TWEAKING LOGIC ***********************/

    public Area getCurrentArea()
    {
        return mCurrentArea;
    }

    public void setCurrentArea(Area area)
    {
        mCurrentArea = area;
    }

    /**
     * Climbs from each holder's domain object's parent until reaching an object whose grandparent
     * is the Project, and returns those objects, each once. Example: with the parent chain C, B,
     * A, Project, the climb stops at B. Each chain must reach a Project, and the object where the
     * climb stops must be an Area for the cast.
     */
    public DradalorDOList<Area> findAreasControlledByButton(List<ZonePresetAssignmentHolder> zones)
    {

        DradalorDOList<Area> areasList = new DradalorDOList<Area>();

        for (ZonePresetAssignmentHolder holder : zones)
        {
            DradalorDomainObject object = holder.getDradalorDO().getParent();

            while (!(object.getParent().getParent() instanceof Project))
            {
                object = object.getParent();
            }

            if (!areasList.contains(object))
            {
                areasList.add((Area) object);
            }
        }

        return areasList;
    }

    /**
     * Like findAreasControlledByButton, but also keeps every Area passed on the way up. Example:
     * the chain C, B, A, Project yields C and then B, and a second zone under C adds nothing new.
     * Non-Area objects on the way are skipped, but the top object is always added with a cast.
     */
    public DradalorDOList<Area> findAreaHierarchy(List<ZonePresetAssignmentHolder> zones)
    {

        DradalorDOList<Area> areasList = new DradalorDOList<Area>();

        for (ZonePresetAssignmentHolder holder : zones)
        {
            DradalorDomainObject object = holder.getDradalorDO().getParent();

            if (!(object.getParent().getParent() instanceof Project))
            {
                while (!(object.getParent().getParent() instanceof Project))
                {
                    if(!areasList.contains(object) && object.getObjectType() == DradalorObjectType.Area)
                    {
                        areasList.add((Area) object);
                    }
                    object = object.getParent();
                }

                if (!areasList.contains(object))
                {
                    areasList.add((Area) object);
                }
            }
            else
            {
                // The direct parent already sits at the top level, so it alone is added.
                if (!areasList.contains(object))
                {
                    areasList.add((Area) object);
                }
            }
        }

        return areasList;
    }

    /**
     * Sorts holders by UI type: switched or dimmed zones are lights; shade, venetian and
     * horizontal sheer zones are shades; fan and switched fan zones are fans; devices go to
     * scenes. Zones of any other UI type, and other object types, are left out. The lists are
     * recreated first so entries from an earlier button do not remain.
     */
    private void findChildCollections(List<ZonePresetAssignmentHolder> zonePAHolderList)
    {
       mLightsPresetAssignmentHolder = new ArrayList<ZonePresetAssignmentHolder>();
       mShadesPresetAssignmentHolder = new ArrayList<ZonePresetAssignmentHolder>();
       mScenesPresetAssignmentHolder = new ArrayList<ZonePresetAssignmentHolder>();
       mFansPresetAssignmentHolder = new ArrayList<ZonePresetAssignmentHolder>();

        for (ZonePresetAssignmentHolder holder : zonePAHolderList)
        {
            DradalorDomainObject domainObject = holder.getDradalorDO();
            if(domainObject.getObjectType() == DradalorObjectType.Zone)
            {
                Zone zone = (Zone)holder.getDradalorDO();
                if(zone.getUIType() == DradalorConstant.UiTypes.SWITCHED || zone.getUIType() == DradalorConstant.UiTypes.DIMMED)
                {
                    // contains relies on the holder's equals, because each resolve creates new
                    // holder objects.
                    if(!mLightsPresetAssignmentHolder.contains(holder))
                    {
                        mLightsPresetAssignmentHolder.add(holder);
                    }
                }
                else if(zone.getUIType() == DradalorConstant.UiTypes.SHADE || zone.getUIType() == DradalorConstant.UiTypes.VENETIAN || zone.getUIType() == DradalorConstant.UiTypes.HORIZONAL_SHEER)
                {
                    if(!mShadesPresetAssignmentHolder.contains(holder))
                    {
                        mShadesPresetAssignmentHolder.add(holder);
                    }
                }
                else if(zone.getUIType() == DradalorConstant.UiTypes.FAN || zone.getUIType() == DradalorConstant.UiTypes.SWITCHED_FAN)
                {
                    if(!mFansPresetAssignmentHolder.contains(holder))
                    {
                        mFansPresetAssignmentHolder.add(holder);
                    }
                }
            }
            else if(domainObject.getObjectType() == DradalorObjectType.Device)
            {
                if(!mScenesPresetAssignmentHolder .contains(holder))
                {
                    mScenesPresetAssignmentHolder.add(holder);
                }
            }
        }
    }

    /**
     * Returns the direct child areas of parentArea that lie on a path to one of the button's
     * targets, each once; setUpAreas must have run, as the hierarchy collection is read without a
     * null check.
     */
    public DradalorDOList<Area> getAllRequiredChildren(Area parentArea)
    {
        DradalorDOList<Area> areasList = new DradalorDOList<Area>();

        for(Area ar : parentArea.getAreas())
        {
            if(mAreaHierarchyCollection.contains(ar))
            {
                if(!areasList.contains(ar))
                {
                    areasList.add(ar);
                }
            }
        }
        return areasList;
    }

    /**
     * Returns the holders of one category, limited to mCurrentArea unless it is whole-home, in
     * which case all of them are returned. A holder stays when its domain object is in the current
     * area's lights, shades, scenes or fans list. setUpAreas and setCurrentArea must have run
     * first.
     */
    public List<ZonePresetAssignmentHolder> getRequiredTypes(TweakingDetailCategory category)
    {
        List<ZonePresetAssignmentHolder> typeCollection = new ArrayList<ZonePresetAssignmentHolder>();
        switch(category)
        {
            case LIGHTS:
            {
                if(mCurrentArea.isWholeHome())
                {
                    typeCollection.addAll(mLightsPresetAssignmentHolder);
                }
                else{
                    for(ZonePresetAssignmentHolder holder : mLightsPresetAssignmentHolder)
                    {
                        DradalorDomainObject domainObject = holder.getDradalorDO();
                        if(mCurrentArea.getLights().contains(domainObject))
                        {
                            typeCollection.add(holder);
                        }
                    }
                }
            }
            break;
            case SHADES:
                if(mCurrentArea.isWholeHome())
                {
                    typeCollection.addAll(mShadesPresetAssignmentHolder);
                }
                else
                {
                    for(ZonePresetAssignmentHolder holder : mShadesPresetAssignmentHolder)
                    {
                        DradalorDomainObject domainObject = holder.getDradalorDO();
                        if(mCurrentArea.getShades().contains(domainObject))
                        {
                            typeCollection.add(holder);
                        }
                    }
                }
                break;
            case SCENES:

                if(mCurrentArea.isWholeHome())
                {
                    typeCollection.addAll(mScenesPresetAssignmentHolder);
                }
                else
                {
                    for(ZonePresetAssignmentHolder holder : mScenesPresetAssignmentHolder)
                    {
                        DradalorDomainObject domainObject = holder.getDradalorDO();
                        if(mCurrentArea.getScenes().contains(domainObject))
                        {
                            typeCollection.add(holder);
                        }
                    }
                }
                break;

            case FANS:

                if(mCurrentArea.isWholeHome())
                {
                    typeCollection.addAll(mFansPresetAssignmentHolder);
                }
                else
                {
                    for(ZonePresetAssignmentHolder holder : mFansPresetAssignmentHolder)
                    {
                        DradalorDomainObject domainObject = holder.getDradalorDO();
                        if(mCurrentArea.getFans().contains(domainObject))
                        {
                            typeCollection.add(holder);
                        }
                    }
                }
                break;

            // Any other category joins all four lists, in the order lights, shades, scenes, fans,
            // each filtered as above.
            default:
                typeCollection = getRequiredTypes(TweakingDetailCategory.LIGHTS);
                typeCollection.addAll(getRequiredTypes(TweakingDetailCategory.SHADES));
                typeCollection.addAll(getRequiredTypes(TweakingDetailCategory.SCENES));
                typeCollection.addAll(getRequiredTypes(TweakingDetailCategory.FANS));
                break;
        }

        return typeCollection;
    }

    /*
    This method must be called before any usage of any tweaking condition. Else methods will return from null objects

     */
    public void setUpAreas(Button button)
    {
        // Resolving here clears and rebuilds the level text and recorded assignments for this
        // button before both area collections and the category lists are built from the same
        // holders.
        List<ZonePresetAssignmentHolder> zones = LevelEditingManager.getInstance().getDevicesControlledByButton(button);
        mAreaCollection = LevelEditingManager.getInstance().findAreasControlledByButton(zones);
        mAreaHierarchyCollection = LevelEditingManager.getInstance().findAreaHierarchy(zones);
        findChildCollections(zones);
    }

    public DradalorDOList<Area> getAreaControlledByButton()
    {
        return mAreaCollection;
    }

    public DradalorDOList<Area> getAreaHierarchy()
    {
        return mAreaHierarchyCollection;
    }


    /**
     * Flags are only ever set to true here; targets found only in mAreaMap leave their owners
     * unmarked.
     */
    public void setDomainObjectsAsTweakable(ArrayList<PresetAssignment> presetAssignmentList)
    {
        for(PresetAssignment preAssignmentObj : presetAssignmentList)
        {

            // Only assignments whose target is a known device, shade group or zone are marked
            if (mDeviceMap.get(preAssignmentObj.getTargetIntegrationId()) != null || mShadeGroupMap.get(preAssignmentObj.getTargetIntegrationId()) != null || mZoneMap.get(preAssignmentObj.getTargetIntegrationId()) != null)
            {
                setDomainObjectTweakable(preAssignmentObj);
            }
        }
    }

    private void setDomainObjectTweakable(PresetAssignment presetAssignmentObject)
    {
        // These casts require the assignment's parent to be a Preset and that preset's parent to
        // be an Action.
        Preset presetObj = (Preset)presetAssignmentObject.getParent();
        Action actionObj = (Action)presetObj.getParent();
        DradalorDomainObject dradalorDO = actionObj.getParent();

        // A button marks both itself and its parent device, and a time clock event marks itself;
        // other owners are left unchanged.
        if(dradalorDO.getObjectType() == DradalorObjectType.Button)
        {
            Button buttonObj = (Button) dradalorDO;
            buttonObj.setIsButtonTweakable(true);
            Device deviceObj = (Device) buttonObj.getParent();
            deviceObj.setIsDeviceTweakable(true);
        }
        else if(dradalorDO.getObjectType() == DradalorObjectType.TimeClockEvent)
        {
            TimeClockEvent timeclockEventObj = (TimeClockEvent) dradalorDO;
            timeclockEventObj.setIsTimeClockEventTweakable(true);
        }
    }

}
