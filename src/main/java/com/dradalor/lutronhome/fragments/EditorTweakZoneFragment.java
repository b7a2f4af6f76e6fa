/*
 * Picks a tweaking helper by the zone's UI type, makes that type's control view visible, binds the
 * helper to the layout and hands it a holder that pairs the zone with the builder's dirty preset
 * assignment. All of this runs in onActivityCreated, after onCreateView has inflated mContentView,
 * which createHelper and show depend on. configureHeaderAndFooter is protected so the level editor
 * subclass can put in its own header and back action. setupHeader reruns it when the host asks for
 * the header again.
 */
package com.dradalor.lutronhome.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradalor.lutronhome.common.zonehelper.SecurityZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingDimmedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingFanZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingHorizontalSheerZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingMotorZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingShadeGroupPresetControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingShadeZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingSwitchedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingVenetianZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingZoneControlHelper;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

/**
 * Sets the programmed level of the zone being edited in the builder session, with the control of
 * its kind. The level is written into the session's assignment; Back returns to the zone list.
 */
public class EditorTweakZoneFragment extends DradalorFragment {
	private View mContentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.layout_editor_tweak_zone_fragment, container, false);
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		configureHeaderAndFooter();
		// The builder must already have a zone being edited; a null zone fails in createHelper.
		Zone zone = BuilderManager.getInstance().getCurrentlyEditingZone();
		// Creating the helper also makes its control view visible, before init binds the helper to
		// the tweaking container.
		SecurityZoneControlHelper helper = createHelper(zone);
		helper.init(mContentView.findViewById(R.id.editor_tweaking_zone));
		((TweakingZoneControlHelper) helper).setQuery(false);
		helper.setShowZoneLevelText(true);
		helper.configureUIForZone(zone);
		// The holder pairs the zone with the assignment the builder session returns for it.
		// setProgramming runs last, after the UI has been configured for the zone.
		ZonePresetAssignmentHolder holder = new ZonePresetAssignmentHolder();
		holder.setPresetAssignment(BuilderManager.getInstance().getDirtyPresetAssignmentForZone(zone));
		holder.setDradalorDO(zone);
		((TweakingZoneControlHelper) helper).setProgramming(holder);
	}

	/**
	 * The helper for the zone's kind, with that kind's controls shown.
	 */
	private SecurityZoneControlHelper createHelper(Zone zone) {
		// A ShadeGroup gets the group preset selector for the shade, venetian and horizontal sheer
		// types; the other types ignore this flag.
		boolean group = zone instanceof ShadeGroup;
		switch (zone.getUIType()) {
			case DIMMED:
				return show(R.id.tweaking_dimmed_zonecontrol, new TweakingDimmedZoneControlHelper());
			case SHADE:
				return group ? show(R.id.shadegroup_presetcontrol_scene_selector, new TweakingShadeGroupPresetControlHelper())
						: show(R.id.tweaking_shade_zonecontrol, new TweakingShadeZoneControlHelper());
			case VENETIAN:
				return group ? show(R.id.shadegroup_presetcontrol_scene_selector, new TweakingShadeGroupPresetControlHelper())
						: show(R.id.tweaking_venetian_zonecontrol, new TweakingVenetianZoneControlHelper());
			case HORIZONAL_SHEER:
				return group ? show(R.id.shadegroup_presetcontrol_scene_selector, new TweakingShadeGroupPresetControlHelper())
						: show(R.id.tweaking_venetian_zonecontrol, new TweakingHorizontalSheerZoneControlHelper());
			case FAN:
				return show(R.id.tweaking_fan_zonecontrol, new TweakingFanZoneControlHelper());
			case MOTOR:
				// A motor zone gets no control view made visible.
				return new TweakingMotorZoneControlHelper();
			default:
				// Any other UI type uses the switched control.
				return show(R.id.tweaking_switched_zonecontrol, new TweakingSwitchedZoneControlHelper());
		}
	}

	private SecurityZoneControlHelper show(int controlsId, SecurityZoneControlHelper helper) {
		// Only the chosen view is made visible; the others keep the visibility the layout gives
		// them.
		mContentView.findViewById(controlsId).setVisibility(View.VISIBLE);
		return helper;
	}

	/**
	 * The header shows the zone's name.
	 */
	protected void configureHeaderAndFooter() {
		BuilderManager.getInstance().getCurrentUIHost().setHeaderText(BuilderManager.getInstance().getCurrentlyEditingZone().getName());
	}

	@Override
	public void setupHeader() {
		configureHeaderAndFooter();
	}
}
