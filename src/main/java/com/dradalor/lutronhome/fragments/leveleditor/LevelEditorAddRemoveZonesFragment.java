/*
 * Reuses the zone add/remove editor for a keypad button. The header shows the button's name, and
 * its EditEvent action runs a BuilderTask whose exitBuilder pops back past the editor.
 */
package com.dradalor.lutronhome.fragments.leveleditor;

import android.app.FragmentManager;

import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.builder.BuilderTask;
import com.dradalor.lutronhome.fragments.EditorAddRemoveZonesFragment;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.SystemManager;

/**
 * Zone add/remove editor for a keypad button. Permissions come from the keypad settings.
 */
public class LevelEditorAddRemoveZonesFragment extends EditorAddRemoveZonesFragment {

	@Override
	protected void configureHeaderAndFooter() {
		BuilderConstant.BuilderUiHost parent = BuilderManager.getInstance().getCurrentUIHost();
		parent.setHeaderText(BuilderManager.getInstance().getCurrentButton().getName());
		parent.setupHeaderForMode(BuilderConstant.BuilderUiMode.EditEvent, new BuilderConstant.BuilderClickListener() {
			@Override
			public void doOnClick() {
				new BuilderTask(getActivity()) {
					@Override
					public void exitBuilder() {
						goToPreviousScreen();
					}
				}.execute();
			}
		});
	}

	@Override
	protected void goToPreviousScreen() {
		// "editor fragment" is the back stack name the editor was opened under; the inclusive pop
		// removes that entry and every entry above it.
		getFragmentManager().popBackStack("editor fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	protected boolean isBuildingAllowed() {
		// Building and tweaking are each gated by a keypad flag read from SystemManager.
		return SystemManager.getInstance().isKeypadBuildingEnabled();
	}

	@Override
	protected boolean isTweakingAllowed() {
		return SystemManager.getInstance().isKeypadTweakableEnabled();
	}
}
