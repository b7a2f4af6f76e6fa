/*
 * Row view for choosing which scene a device preset assignment selects. setValueOnView labels the
 * row with the device and its area, stores the assignment as the tag and moves the spinner to its
 * scene number. A later user pick copies that assignment with the new number, sends the scene to
 * the device and passes the copy to the tweaking strategy. Spinner positions double as scene
 * numbers.
 */
package com.dradalor.lutronhome.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradalor.lutronhome.common.KeypadControlHelper;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingStrategy;
import com.dradalor.lutronhome.model.DeviceFamily;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhomeplus.R;

public class DeviceLevelEditingView extends LinearLayout {
	
	
	private TweakingStrategy mTweakingStrat;
	private Spinner mSpinner;
	/**
	 * The last position the user picked; it stays 0 until the listener handles a selection after
	 * the first.
	 */
	private int mSelectedScene;
	
	public DeviceLevelEditingView(final Context context) {
		super(context);
		// Fetched once from StrategyStore; it receives every changed assignment from this view.
		mTweakingStrat = (TweakingStrategy)StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL);
		initUI(context);
	}
	
	private void initUI(final Context context){
		LayoutInflater.from(context).inflate(R.layout.layout_device_level_editor, this);
		mSpinner = (Spinner) findViewById(R.id.scene_spinner);
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				context, R.array.scene_collection, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		mSpinner.setOnItemSelectedListener(new SceneSelectedListener());
	}
	
	public Integer getSelectedScene(){
		return mSelectedScene;
	}
	
	public void setValueToSpinner(int sceneNumber){
		// The scene number is used directly as a spinner position, so scene 3 selects the fourth
		// entry of scene_collection.
		mSpinner.setSelection(sceneNumber);
	}

	public void setValueOnView(ZonePresetAssignmentHolder holder, DeviceFamily deviceFamily){
		// The listener reads this tag, so setValueOnView must run before any user selection; the
		// view id becomes the target's integration id.
		setId(holder.getPresetAssignment().getTargetIntegrationId());
		setTag(holder.getPresetAssignment());
		
		TextView deviceName = (TextView) findViewById(R.id.device_name);
		TextView areaName = (TextView) findViewById(R.id.area_name);
		
		// Device name, trying to extract area name
		deviceName.setText(holder.getDradalorDO().getName());
		DradalorDomainObject deviceParent = holder.getDradalorDO().getParent();
		// The area is the device object's grandparent; if that is null, the area label is left
		// unset.
		DradalorDomainObject areaParent = deviceParent.getParent();
		
		if (areaParent != null){
			areaName.setText(areaParent.getName());
		}
		
		PresetAssignment programmedPresetAssignment = holder.getPresetAssignment();
		setValueToSpinner(programmedPresetAssignment.getNumber());
		
	}
	
	
	private class SceneSelectedListener implements AdapterView.OnItemSelectedListener {
		/**
		 * The first selection the Spinner reports comes from setting it up, not from the user;
		 * skipping it keeps showing the row from sending a scene to the device.
		 */
		boolean initialSelection = true;
		
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			/**
			 * The first selection event is ignored.
			 */
			if (initialSelection) {
				initialSelection = false;
				return;
			}

			mSelectedScene = parent.getSelectedItemPosition();
			PresetAssignment presetAssignmentObj = (PresetAssignment) getTag();
			PresetAssignment newPresetAssignment = new PresetAssignment(presetAssignmentObj, presetAssignmentObj.getParent());
			newPresetAssignment.setNumber(mSelectedScene);
			
			//Select the scene on the device
			KeypadControlHelper.setGrafikEyeScene(newPresetAssignment.getTargetIntegrationId(), mSelectedScene);

			// Notify the tweaking strategy of the changed assignment
			mTweakingStrat.zoneChanged(newPresetAssignment);
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
}
