/*
 * Time-clock version of the shared zone add/remove editor. It supplies the header, the back
 * navigation and the build and tweak permission checks from TimeclockHelper. The header's click
 * validates the event name and then runs a BuilderTask; when that task exits the builder,
 * goToPreviousScreen pops the back stack.
 */
package com.dradalor.lutronhome.fragments.timeclock;

import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.builder.BuilderTask;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.fragments.EditorAddRemoveZonesFragment;
import com.dradalor.lutronhome.manager.BuilderManager;

public class TimeclockEventEditorAddRemoveZonesFragment extends EditorAddRemoveZonesFragment
{
	@Override
	protected void configureHeaderAndFooter()
	{
		BuilderConstant.BuilderUiHost parent = BuilderManager.getInstance().getCurrentUIHost();

		parent.setHeaderText(BuilderManager.getInstance().getCurrentTimeClockEvent().getName());

		parent.setupHeaderForMode(BuilderConstant.BuilderUiMode.EditEvent, new BuilderConstant.BuilderClickListener(){
			@Override
			public void doOnClick()
			{
				// Nothing is built if the event name fails validation.
				if (TimeclockHelper.validateTimeClockEventName(getActivity(), null))
				{
					new BuilderTask(getActivity())
					{
						@Override
						public void exitBuilder()
						{
							goToPreviousScreen();
						}
					}
					.execute();
				}
			}
		});
	}
	
	@Override 
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
	    savedInstanceState.putInt("area_name", BuilderManager.getInstance().getCurrentTimeClock().getIntegrationId());
	}

	@Override
	protected void goToPreviousScreen()
	{
		// The inclusive pop also removes the entry named "editor fragment" and everything above
		// it.
		getFragmentManager().popBackStack("editor fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		if (key.equals("com.dradalor.lutronhome.enable_homeowner_editing"))
		{
			// Changing the homeowner-editing preference cancels the builder session and closes the
			// activity.
			BuilderManager.getInstance().cancelSession();

			finishActivity();
		}
	}

	@Override
	protected boolean isBuildingAllowed()
	{
		return TimeclockHelper.isCurrentTimeclockBuildingAllowed();
	}

	@Override
	protected boolean isTweakingAllowed()
	{
		return TimeclockHelper.isCurrentTimeclockTweakingAllowed();
	}
}
