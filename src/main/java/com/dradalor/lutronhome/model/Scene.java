package com.dradalor.lutronhome.model;

import java.util.ArrayList;
import java.util.List;

/*
 * this class is used to represent scene in RadioRa2 for transition to belngs to, this may belongs to shade group or ShadezoneSet
 */
public class Scene extends DradalorDomainObject {
    private boolean isMultipleUsage;
    /**
     * Null until setPresets() or addPresetToCollection() is called, so getPresets() may return
     * null.
     */
    private List<Preset> mPresets;
    private int sceneNumber;

    public Scene(DradalorDomainObject parent, DradalorObjectType objectType, String name) {

        super(parent, objectType, name);
    }

    public void setSceneNumber(int sceneNumber) {
        this.sceneNumber = sceneNumber;
    }


    public int getSceneNumber() {
        return sceneNumber;
    }

    public void setPresets(List<Preset> presetCollection) {
        this.mPresets = presetCollection;
    }

    public List<Preset> getPresets() {
        return mPresets;
    }

    /**
     * This method is used to add the individual preset in a list.
     *
     * @param presetObj
     *            Preset Object
     */
    public void addPresetToCollection(Preset presetObj) {
        // The list is created on the first add.
        if (mPresets == null)
            mPresets = new ArrayList<Preset>();
        mPresets.add(presetObj);
    }

    public void setMultipleUsage(boolean multipleUsage) {
        isMultipleUsage = multipleUsage;
    }

    public boolean isMultipleUsage() {
        return isMultipleUsage;
    }

    @Override
    public String toString(){
        // Just the scene name.
        return this.getName();
    }

}// Class: Scene
