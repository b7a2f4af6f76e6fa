/*
 * Reuses the zone tweak editor for a keypad button. The button's name is the header, and the
 * EditEvent action runs a BuilderTask and then leaves the editor.
 */
package com.dradalor.lutronhome.fragments.leveleditor;

import android.app.FragmentManager;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.builder.BuilderTask;
import com.dradalor.lutronhome.fragments.EditorTweakZoneFragment;
import com.dradalor.lutronhome.manager.BuilderManager;

/**
 * Zone tweak editor for a keypad button.
 */
public class LevelEditorTweakZoneFragment extends EditorTweakZoneFragment {

	@Override
	protected void configureHeaderAndFooter() {
		super.configureHeaderAndFooter();
		BuilderConstant.BuilderUiHost parent = BuilderManager.getInstance().getCurrentUIHost();
		// This replaces the zone name the super call just set, so the button's name is what shows.
		parent.setHeaderText(BuilderManager.getInstance().getCurrentButton().getName());
		parent.setupHeaderForMode(BuilderConstant.BuilderUiMode.EditEvent, new BuilderConstant.BuilderClickListener() {
			@Override
			public void doOnClick() {
				new BuilderTask(getActivity()) {
					@Override
					public void exitBuilder() {
						// A tablet pops back past the editor entry; a phone finishes the activity.
						if (GUIGlobalSettings.isTablet()) {
							// The inclusive pop removes the "editor fragment" entry and all
							// entries above it.
							getFragmentManager().popBackStack("editor fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
						} else {
							getActivity().finish();
						}
					}
				}.execute();
			}
		});
	}
}
