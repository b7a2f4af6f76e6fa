/*
 * Builds one cell for setting a zone's level inside a scene assignment. It picks the layout and
 * tweaking helper by zone kind, with shade groups checked before UI type. The helper is configured
 * without querying the zone, and the holder's programming is loaded into it afterwards. The cell
 * registers for live zone updates only when live editing is on; the id and updates are both
 * delegated to the helper.
 */
package com.dradalor.lutronhome.tablet;

import android.content.Context;
import android.view.LayoutInflater;

import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingDimmedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingFanZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingHorizontalSheerZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingShadeGroupPresetControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingShadeZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingSwitchedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingVenetianZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingZoneControlHelper;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

public class TweakingZoneGridCell extends ZoneGridCell implements ZoneUpdateReceiver {

    public TweakingZoneGridCell(final Context context, final int pageNum,
            final ZonePresetAssignmentHolder holder) {
        // A null mode keeps the base constructor from running setup, which here needs mHolder and
        // so runs only after it is assigned.
        super(context, null, pageNum);
        mHolder = holder;
        setup();
    }

    /**
     * The scene assignment whose zone and stored level this cell shows.
     */
    private ZonePresetAssignmentHolder mHolder;

    @Override
    protected void setup() {
        final Zone zone = (Zone) mHolder.getDradalorDO();

        // Any shade group uses the preset layout, whatever its UI type.
        if (zone instanceof ShadeGroup) {
            LayoutInflater.from(mContext).inflate(R.layout.layout_shadegroup_presetcontrol_grid_item, this);
            mHelper = new TweakingShadeGroupPresetControlHelper();
        } else {
            switch (zone.getUIType()) {
                case DIMMED:
                    LayoutInflater.from(mContext).inflate(R.layout.layout_tweaking_dimmed_zonecontrol_item, this);
                    mHelper = new TweakingDimmedZoneControlHelper();
                    break;
                case FAN:
                    LayoutInflater.from(mContext).inflate(R.layout.layout_tweaking_fan_zonecontrol_item, this);
                    mHelper = new TweakingFanZoneControlHelper();
                    break;
                // Horizontal sheers reuse the venetian layout but get their own helper.
                case HORIZONAL_SHEER:
                    LayoutInflater.from(mContext).inflate(R.layout.layout_tweaking_venetian_zonecontrol_item, this);
                    mHelper = new TweakingHorizontalSheerZoneControlHelper();
                    break;
                case SHADE:
                    LayoutInflater.from(mContext).inflate(R.layout.layout_tweaking_shade_zonecontrol_item, this);
                    mHelper = new TweakingShadeZoneControlHelper();
                    break;
                // Misc switched and switched zones share the switched layout and helper.
                case MISC_SWITCHED:
                case SWITCHED:
                    LayoutInflater.from(mContext).inflate(R.layout.layout_tweaking_switched_zonecontrol_item, this);
                    mHelper = new TweakingSwitchedZoneControlHelper();
                    break;
                case SWITCHED_FAN:
                    LayoutInflater.from(mContext).inflate(R.layout.layout_tweaking_fan_switched_zonecontrol_item, this);
                    // A switched fan uses the switched helper with fan LED drawables in place of
                    // its defaults.
                    final TweakingSwitchedZoneControlHelper tweakingSwitchedZoneControlHelper = new TweakingSwitchedZoneControlHelper();
                    tweakingSwitchedZoneControlHelper.setLedButtonRes(R.drawable.fan_button_led_on_selector, R.drawable.fan_button_led_off_selector);
                    mHelper = tweakingSwitchedZoneControlHelper;
                    break;
                case VENETIAN:
                    LayoutInflater.from(mContext).inflate(R.layout.layout_tweaking_venetian_zonecontrol_item, this);
                    mHelper = new TweakingVenetianZoneControlHelper();
                    break;
            }
        }
        // The helper must be bound to this view before it configures controls for the zone.
        mHelper.init(this);
        // The scene's stored level is shown, so the zone's current level is not asked for.
        ((TweakingZoneControlHelper) mHelper).setQuery(false);
        mHelper.configureUIForZone(zone);
        ((TweakingZoneControlHelper) mHelper).setProgramming(mHolder);
        // Without live editing the cell is never registered here.
        if (BuilderManager.getInstance().isLiveEditingEnabled()) {
            TelnetManager.getInstance().addZoneUpdateReceiver(this);
        }
    }

    @Override
    public int integrationID() {
        return mHelper.getIntegrationId();
    }

    @Override
    public void zoneUpdateReceived(final Hashtable<Integer, String> updatedZones) {
        mHelper.zoneUpdateReceived(updatedZones);
    }

}
