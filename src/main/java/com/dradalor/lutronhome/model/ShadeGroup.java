package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.DradalorConstant;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents a Shade Zone, it inherits from Zone class
 */
public class ShadeGroup extends Zone implements DradalorIntegrationObject {

    /**
     * ROLLER unless set, which maps to the SHADE UI type.
     */
    private ShadeGroupType mShadeGroupType = ShadeGroupType.ROLLER;
    private List<Scene> mScenes;

    public ShadeGroup(DradalorDomainObject parent, DradalorObjectType objectType, String name) {
        super(parent, objectType, name);
    }


    public void setShadeGroupType(ShadeGroupType shadeGroupType) {
        this.mShadeGroupType = shadeGroupType;
    }

    public ShadeGroupType getShadeGroupType() {
        return this.mShadeGroupType;
    }

    public List<Scene> getScenes() {
        // Null until a scene has been added.
        return this.mScenes;
    }

    public void addSceneObj(Scene sceneObj) {
        if (mScenes == null) {
            mScenes = new ArrayList<Scene>();
        }
        mScenes.add(sceneObj);
    }


    /**
     * This function returns the UI Types (Switched, Dimmed, MISC, MOTOR, FAN,
     * SHADE, Venetian, etc.) of the zone.
     *
     * @return An DradalorConstant.UiTypes that is the type of the Zone
     */
    @Override
    public DradalorConstant.UiTypes getUIType() {
        DradalorConstant.UiTypes uiType = null;
        // Every group type maps to a type that ProgrammableDradalorDomainObject.getShades() accepts.
        // ROLLER and any other unlisted value fall to SHADE.
        switch (mShadeGroupType) {
            case VENETIAN:
                uiType = DradalorConstant.UiTypes.VENETIAN;
                break;
            case HORIZONTAL_SHEER:
                uiType = DradalorConstant.UiTypes.HORIZONAL_SHEER;
                break;
            case MOTOR:
                uiType = DradalorConstant.UiTypes.MOTOR;
                break;
            case ROLLER:
            default:
                uiType = DradalorConstant.UiTypes.SHADE;
                break;
        }

        return uiType;
    }

    public Scene getSceneByNumber(int sceneNumber) {
        Scene sceneObject = null;
        // Expects at least one scene to have been added, since mScenes starts out null. Returns
        // the first scene with a matching number, or null.
        Iterator<Scene> iterator = mScenes.iterator();
        while (iterator.hasNext()) {
            Scene scene = iterator.next();
            if (scene.getSceneNumber() == sceneNumber) {
                sceneObject = scene;
                break;
            }
        }
        return sceneObject;
    }
}
