/*
 * Extends the venetian group strategy so that a horizontal sheer shade group sends its raise,
 * lower and stop as "#SHADEGRP" commands. It also adds a second query and reply path for action
 * 28. The inherited query and update logic runs first in both paths, then action 28 replies are
 * passed to the helper's zero-cross handling. The class is used through one shared instance.
 */
package com.dradalor.lutronhome.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronhome.common.zonehelper.HorizontalSheerZeroCrossHandler;
import com.dradalor.lutronhome.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;

public class QSHorizontalSheerGroupZoneControlStrategy extends QSVenetianGroupZoneControlStrategy {

    protected QSHorizontalSheerGroupZoneControlStrategy() {

    }

    /**
     * Lazily returns the single instance held by SingletonHolder.
     */
    public static QSHorizontalSheerGroupZoneControlStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void raise(VenetianZoneControlHelper zoneHelper) {
        // Movement commands depend only on demo mode; in demo mode nothing happens.
        if(!GUIManager.getInstance().isDemoMode()) {
            TelnetManager.getInstance().sendCommands("#SHADEGRP," + zoneHelper.getIntegrationId() + ",2");
        }
    }

    @Override
    public void lower(VenetianZoneControlHelper zoneHelper) {
        if(!GUIManager.getInstance().isDemoMode()) {
            TelnetManager.getInstance().sendCommands("#SHADEGRP," + zoneHelper.getIntegrationId() + ",3");
        }
    }

    @Override
    public void stop(VenetianZoneControlHelper zoneHelper) {
        if(!GUIManager.getInstance().isDemoMode()) {
            TelnetManager.getInstance().sendCommands("#SHADEGRP," + zoneHelper.getIntegrationId() + ",4");
        }
    }

    @Override
    public void zoneLevelQuery(VenetianZoneControlHelper zoneHelper) {
        // The inherited query runs first, then action 28 is requested as well.
        super.zoneLevelQuery(zoneHelper);
        if(!GUIManager.getInstance().isDemoMode()) {
            if (zoneHelper.getZone() != null) {
                TelnetManager.getInstance().sendCommands("?SHADEGRP," + zoneHelper.getIntegrationId() + ",28");
            }
        } else {
            Message msgToSend = new Message();
            // Demo mode answers itself with action 28 and value 1.
            msgToSend.obj = "28,1";
            handleZoneUpdate(zoneHelper, msgToSend);
        }
    }

    @Override
    public void handleZoneUpdate(VenetianZoneControlHelper zoneHelper, Message message) {
        // The inherited handler processes every reply, including action 28 ones, before this class
        // looks at it.
        super.handleZoneUpdate(zoneHelper, message);
        String[] responses = ((String) message.obj).split(",");
        if(responses.length > 1) {
            // For action 28 the helper must implement HorizontalSheerZeroCrossHandler, because the
            // cast fails otherwise. The value must be an integer string, such as "1".
            if(responses[0].equals("28")) {
                ((HorizontalSheerZeroCrossHandler)zoneHelper).handleZeroCross(Integer.parseInt(responses[1]));
            }
        }
    }

    public static class SingletonHolder {
        private static final QSHorizontalSheerGroupZoneControlStrategy INSTANCE = new QSHorizontalSheerGroupZoneControlStrategy();
    }
}
