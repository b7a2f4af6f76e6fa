/*
 * Recalls preset scenes on a shade group with "#SHADEGRP,<integration id>,6,<scene>" commands. It
 * also reads the active scene back from action 6 replies. In demo mode, or when the helper
 * declines to send commands, the scene number is stored in the helper as its level. The shared
 * singleton keeps no state of its own.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.ShadeGroupPresetControlHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;

public class QSShadeGroupPresetControlStrategy implements ShadeGroupPresetControlStrategy {

    private QSShadeGroupPresetControlStrategy() {

    }

    /**
     * Returns the one lazily created instance.
     */
    public static QSShadeGroupPresetControlStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void goToScene(ShadeGroupPresetControlHelper zoneHelper, int sceneNumber) {
        // Only scenes 0 to 30 are accepted. Anything else is ignored without sending or updating.
        if(sceneNumber >= 0 && sceneNumber <= 30) {
            if(GUIManager.getInstance().isDemoMode() || !zoneHelper.shouldSendProcCommands()) {
                zoneHelper.updateZoneLevel(sceneNumber);
            }
            else if (zoneHelper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("#SHADEGRP," + zoneHelper.getZone().getIntegrationId() + ",6," + sceneNumber);
            }
        }
    }

    @Override
    public void handleGroupUpdate(ShadeGroupPresetControlHelper helper, Message message) {
        String[] responses = ((String) message.obj).split(",");
        int scene;
        if (responses.length > 1) {
            // Only action 6 replies carry a scene; other actions are ignored.
            if(responses[0].equals("6")) {
                try {
                    scene = Integer.parseInt(responses[1]);
                    helper.updateZoneLevel(scene);
                } catch (NumberFormatException e) {
                    // An unparseable scene is stored as -1, so the helper shows no valid preset
                    // instead of keeping a stale one.
                    helper.updateZoneLevel(-1);
                }
            }
        }
    }

    @Override
    public void groupPresetQuery(ShadeGroupPresetControlHelper helper) {
        if(!GUIManager.getInstance().isDemoMode()) {
            if (helper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("?SHADEGRP," + helper.getZone().getIntegrationId() + ",6");
            }
        }
        else {
            Message msgToSend = new Message();
            // Demo mode answers itself with scene 1 through the normal reply path.
            msgToSend.obj = "6,1";
            handleGroupUpdate(helper, msgToSend);
        }
    }

    public static class SingletonHolder {
        private static final QSShadeGroupPresetControlStrategy INSTANCE =
                new QSShadeGroupPresetControlStrategy();
    }

}
