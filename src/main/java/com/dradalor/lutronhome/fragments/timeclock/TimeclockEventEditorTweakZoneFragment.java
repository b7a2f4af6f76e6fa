/*
 * Time-clock version of the shared tweak-zone editor. After the base header setup, it shows the
 * event's name and makes the header click validate the name and run a BuilderTask. When that task
 * exits the builder, tablets pop back through the "editor fragment" entry and other devices finish
 * the activity.
 */
package com.dradalor.lutronhome.fragments.timeclock;

import android.app.FragmentManager;
import android.os.Bundle;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.builder.BuilderTask;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.fragments.EditorTweakZoneFragment;
import com.dradalor.lutronhome.manager.BuilderManager;

public class TimeclockEventEditorTweakZoneFragment extends EditorTweakZoneFragment
{
	@Override
	protected void configureHeaderAndFooter()
	{
		// The base setup runs first, so the header text and click set below take its place.
		super.configureHeaderAndFooter();

		BuilderConstant.BuilderUiHost parent = BuilderManager.getInstance().getCurrentUIHost();

		parent.setHeaderText(BuilderManager.getInstance().getCurrentTimeClockEvent().getName());

		parent.setupHeaderForMode(BuilderConstant.BuilderUiMode.EditEvent, new BuilderConstant.BuilderClickListener(){

			@Override
			public void doOnClick()
			{
				if(TimeclockHelper.validateTimeClockEventName(getActivity(), null))
				{
					new BuilderTask(getActivity()) 
					{
						@Override 
						public void exitBuilder()
						{
							if (GUIGlobalSettings.isTablet())
							{
								getFragmentManager().popBackStack("editor fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
							}
							else
							{
								getActivity().finish();
							}
						}
					}.execute();
				}
			}
		});
	}
	
	@Override 
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
	    // Saves the current time clock's integration ID under the "area_name" key.
	    savedInstanceState.putInt("area_name", BuilderManager.getInstance().getCurrentTimeClock().getIntegrationId());
	}
}
