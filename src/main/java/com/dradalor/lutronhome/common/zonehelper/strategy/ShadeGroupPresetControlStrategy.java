package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.ShadeGroupPresetControlHelper;

/**
 * Scene commands and replies for a shade group; the helper's level holds the scene number.
 */
public interface ShadeGroupPresetControlStrategy {

    void goToScene(ShadeGroupPresetControlHelper zoneHelper, int sceneNumber);

    void handleGroupUpdate(ShadeGroupPresetControlHelper zoneHelper, Message message);

    void groupPresetQuery(ShadeGroupPresetControlHelper zoneHelper);
}
