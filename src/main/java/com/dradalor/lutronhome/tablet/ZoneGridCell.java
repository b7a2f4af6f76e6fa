/*
 * Shows one zone of the current area as a cell in a paged grid. The constructor takes the area
 * from GUIManager's last state object, which is either the area itself or a zone whose parent is
 * used. When a mode is given it calls setup. setup picks the zone at the given index in the mode's
 * list, inflates a matching layout and creates the control helper. For shade groups with scenes it
 * also adds a scene selector, and it registers the cell with TelnetManager for zone updates. Zone
 * updates and level queries are passed on to both helpers, and a level query first retries setup
 * when no helper exists.
 */
package com.dradalor.lutronhome.tablet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.zonehelper.DimmedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.FanZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.HorizontalSheerZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.MotorZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ShadeGroupPresetControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ShadeZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.SwitchedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ZoneControlHelper;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.ShadeGroupType;
import com.dradalor.lutronhome.model.TabletDetailCategory;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

public class ZoneGridCell extends FrameLayout implements ZoneUpdateReceiver {

    /**
     * Selects which of the area's zone lists setup reads: lights, shades, shade groups, fans or
     * misc.
     */
    private TabletDetailCategory mMode;
    protected Context mContext;
    private Area mArea;
    /**
     * Used as an index into the mode's zone list.
     */
    private int mCurrentPageNumber;
    /**
     * Assigned by setup here or by a subclass's own setup.
     */
    protected ZoneControlHelper mHelper;
    /**
     * Non-null only for a shade group with scenes.
     */
    private ShadeGroupPresetControlHelper mPresetHelper;

    public ZoneGridCell(final Context context, final TabletDetailCategory mode, final int pageNumber) {
        super(context);
        mContext = context;
        mMode = mode;
        mCurrentPageNumber = pageNumber;
        mArea = null;

        // When the last state object is neither an area nor a zone, mArea stays null and setup
        // does nothing.
        if (GUIManager.getInstance().getLastStateObject() instanceof Area) {
            mArea = (Area) GUIManager.getInstance().getLastStateObject();
        } else if (GUIManager.getInstance().getLastStateObject() instanceof Zone) {
            mArea = (Area) GUIManager.getInstance().getLastStateObject().getParent();
        } else {
            return;
        }
        // Subclasses pass a null mode and call setup themselves once their own fields are set.
        if (mode != null) {
            setup();
        }
    }

    protected void setup() {
        if (mArea != null) {
            Zone zone = null;
            switch (mMode) {
                case lights:
                    // Only dimmed and switched UI types get controls among lights.
                    if (mArea.getLights().size() > mCurrentPageNumber) {
                        zone = mArea.getLights().get(mCurrentPageNumber);
                        if (zone.getUIType() == DradalorConstant.UiTypes.DIMMED) {
                            LayoutInflater.from(mContext).inflate(R.layout.layout_dimmed_zonecontrol_grid_item, this);
                            mHelper = new DimmedZoneControlHelper();
                        } else if (zone.getUIType() == DradalorConstant.UiTypes.SWITCHED) {
                            LayoutInflater.from(mContext).inflate(R.layout.layout_switch_zonecontrol_grid_item, this);
                            mHelper = new SwitchedZoneControlHelper();
                        }
                    }
                    break;
                case shades:
                    if (mArea.getShades().size() > mCurrentPageNumber) {
                        zone = mArea.getShades().get(mCurrentPageNumber);
                        if (zone.getUIType() == DradalorConstant.UiTypes.VENETIAN) {
                            LayoutInflater.from(mContext)
                                    .inflate(R.layout.layout_venetian_zonecontrol_grid_item, this);
                            mHelper = new VenetianZoneControlHelper();
                        } else if (zone.getUIType() == DradalorConstant.UiTypes.HORIZONAL_SHEER) {
                            LayoutInflater.from(mContext)
                                    .inflate(R.layout.layout_venetian_zonecontrol_grid_item, this);
                            mHelper = new HorizontalSheerZoneControlHelper();
                        } else if (zone.getUIType() == DradalorConstant.UiTypes.SHADE) {
                            LayoutInflater.from(mContext).inflate(R.layout.layout_shade_zonecontrol_grid_item, this);
                            mHelper = new ShadeZoneControlHelper();
                        } else if (zone.getUIType() == DradalorConstant.UiTypes.MOTOR) {
                            LayoutInflater.from(mContext).inflate(R.layout.layout_motor_zonecontrol_grid_item, this);
                            mHelper = new MotorZoneControlHelper();
                        }
                    }
                    break;
                case shadeGroups:
                    if (mArea.getShadeGroups().size() > mCurrentPageNumber) {
                        zone = mArea.getShadeGroups().get(mCurrentPageNumber);
                        // Shade groups are matched by group type rather than UI type; roller
                        // groups use the shade layout.
                        if (((ShadeGroup) zone).getShadeGroupType() == ShadeGroupType.VENETIAN) {
                            LayoutInflater.from(mContext)
                                    .inflate(R.layout.layout_venetian_zonecontrol_grid_item, this);
                            mHelper = new VenetianZoneControlHelper();
                        } else if (((ShadeGroup) zone).getShadeGroupType() == ShadeGroupType.HORIZONTAL_SHEER) {
                            LayoutInflater.from(mContext)
                                    .inflate(R.layout.layout_venetian_zonecontrol_grid_item, this);
                            mHelper = new HorizontalSheerZoneControlHelper();
                        } else if (((ShadeGroup) zone).getShadeGroupType() == ShadeGroupType.ROLLER) {
                            LayoutInflater.from(mContext).inflate(R.layout.layout_shade_zonecontrol_grid_item, this);
                            mHelper = new ShadeZoneControlHelper();
                        } else if (((ShadeGroup) zone).getShadeGroupType() == ShadeGroupType.MOTOR) {
                            LayoutInflater.from(mContext).inflate(R.layout.layout_motor_zonecontrol_grid_item, this);
                            mHelper = new MotorZoneControlHelper();
                        }
                    }
                    break;
                case fans:
                    if (mArea.getFans().size() > mCurrentPageNumber) {
                        zone = mArea.getFans().get(mCurrentPageNumber);
                        if (zone.getUIType() == DradalorConstant.UiTypes.FAN) {
                            LayoutInflater.from(mContext).inflate(R.layout.layout_fan_zonecontrol_grid_item, this);
                            mHelper = new FanZoneControlHelper();
                        } else if (zone.getUIType() == DradalorConstant.UiTypes.SWITCHED_FAN) {
                            LayoutInflater.from(mContext).inflate(R.layout.layout_fan_switch_zonecontrol_grid_item,
                                    this);
                            // Switched fans reuse the switched helper with fan LED drawables.
                            final SwitchedZoneControlHelper switchedZoneControlHelper = new SwitchedZoneControlHelper();
                            switchedZoneControlHelper.setLedButtonRes(R.drawable.fan_button_led_on_selector,
                                    R.drawable.fan_button_led_off_selector);
                            mHelper = switchedZoneControlHelper;
                        }
                    }
                    break;
                case misc:
                    // Every misc zone gets the switched layout, whatever its UI type.
                    if (mArea.getMiscZones().size() > mCurrentPageNumber) {
                        zone = mArea.getMiscZones().get(mCurrentPageNumber);
                        LayoutInflater.from(mContext).inflate(R.layout.layout_switch_zonecontrol_grid_item, this);
                        mHelper = new SwitchedZoneControlHelper();
                    }
                    break;
            }
            mHelper.init(this);
            mHelper.configureUIForZone(zone);
            // The scene selector goes into the root of the layout just inflated.
            mPresetHelper = addPresetControl((ViewGroup) getChildAt(0), zone);
            TelnetManager.getInstance().addZoneUpdateReceiver(this);
            if (mPresetHelper != null) {
                mPresetHelper.configureUIForZone(zone);
            }
        }
    }

    /**
     * A shade group that has scenes gets its scene selector below its level controls. Returns
     * its helper, or null for any other zone; the caller configures it for the zone once the
     * caller forwards zone updates to it, since configuring asks for the scene.
     */
    public static ShadeGroupPresetControlHelper addPresetControl(final ViewGroup controls, final Zone zone) {
        // Null for anything but a shade group whose scene list is non-null. An empty list still
        // gets a selector.
        if (!(zone instanceof ShadeGroup) || ((ShadeGroup) zone).getScenes() == null) {
            return null;
        }
        final View preset = LayoutInflater.from(controls.getContext())
                .inflate(R.layout.layout_shadegroup_presetcontrol_grid_item, controls, false);
        controls.addView(preset);
        final ShadeGroupPresetControlHelper helper = new ShadeGroupPresetControlHelper();
        helper.init(preset);
        return helper;
    }

    @Override
    public int integrationID() {
        return mHelper.getIntegrationId();
    }

    @Override
    public void zoneUpdateReceived(final Hashtable<Integer, String> updatedZones) {
        // Both helpers receive the whole update table and pick out their own zone.
        mHelper.zoneUpdateReceived(updatedZones);
        if (mPresetHelper != null) {
            mPresetHelper.zoneUpdateReceived(updatedZones);
        }
    }

    @Override
    public void queryZoneLevel() {
        // A cell whose helper was never built tries setup again. If a helper is still missing, its
        // query is skipped.
        if (mHelper == null) {
            setup();
        }
        if (mHelper != null) {
            mHelper.queryZoneLevel();
        }
        if (mPresetHelper != null) {
            mPresetHelper.queryZoneLevel();
        }
    }

}
