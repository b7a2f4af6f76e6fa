/*
 * Extends the venetian strategy for a single horizontal sheer shade: raise, lower and stop become
 * "#OUTPUT" actions 2, 3 and 4. Queries and replies are extended with action 28. The inherited
 * zoneLevelQuery and handleZoneUpdate always run first, and only then is action 28 handled here.
 * Action 28 values go to handleZeroCross on whichever of the two supported helper types is passed
 * in.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.HorizontalSheerZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingHorizontalSheerZoneControlHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;

public class QSHorizontalSheerZoneControlStrategy extends QSVenetianZoneControlStrategy {

    protected QSHorizontalSheerZoneControlStrategy() {

    }

    /**
     * Returns the shared instance, created when SingletonHolder is first loaded.
     */
    public static QSHorizontalSheerZoneControlStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void raise(VenetianZoneControlHelper zoneHelper) {
        // Movement commands are skipped in demo mode and are sent without checking the helper's
        // zone.
        if(!GUIManager.getInstance().isDemoMode()) {
            TelnetManager.getInstance().sendCommands("#OUTPUT," + zoneHelper.getIntegrationId() + ",2");
        }
    }

    @Override
    public void lower(VenetianZoneControlHelper zoneHelper) {
        if(!GUIManager.getInstance().isDemoMode()) {
            TelnetManager.getInstance().sendCommands("#OUTPUT," + zoneHelper.getIntegrationId() + ",3");
        }
    }

    @Override
    public void stop(VenetianZoneControlHelper zoneHelper) {
        if(!GUIManager.getInstance().isDemoMode()) {
            TelnetManager.getInstance().sendCommands("#OUTPUT," + zoneHelper.getIntegrationId() + ",4");
        }
    }

    @Override
    public void zoneLevelQuery(VenetianZoneControlHelper zoneHelper) {
        // The parent's level query is issued before the action 28 query.
        super.zoneLevelQuery(zoneHelper);
        if(!GUIManager.getInstance().isDemoMode()) {
            if (zoneHelper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("?OUTPUT," + zoneHelper.getIntegrationId() + ",28");
            }
        } else {
            Message msgToSend = new Message();
            // In demo mode a synthetic "28,1" reply goes through the normal update path, so
            // zero-cross handling runs with value 1.
            msgToSend.obj = "28,1";
            handleZoneUpdate(zoneHelper, msgToSend);
        }

    }

    @Override
    public void handleZoneUpdate(VenetianZoneControlHelper zoneHelper, Message message) {
        // The inherited parsing runs on every reply before the action 28 check.
        super.handleZoneUpdate(zoneHelper, message);
        String[] responses = ((String) message.obj).split(",");
        if(responses.length > 1) {
            if(responses[0].equals("28")) {
                // Both helper types are checked separately, and any other helper type ignores
                // action 28 replies. The value is parsed with Integer.parseInt, so a decimal value
                // such as "1.0" would throw.
                if (zoneHelper instanceof HorizontalSheerZoneControlHelper) {
                    ((HorizontalSheerZoneControlHelper) zoneHelper).handleZeroCross(
                            Integer.parseInt(responses[1]));
                } else if (zoneHelper instanceof TweakingHorizontalSheerZoneControlHelper) {
                    ((TweakingHorizontalSheerZoneControlHelper) zoneHelper).handleZeroCross(
                            Integer.parseInt(responses[1]));
                }
            }
        }
    }

    public static class SingletonHolder {
        private static final QSHorizontalSheerZoneControlStrategy INSTANCE = new QSHorizontalSheerZoneControlStrategy();
    }

}
