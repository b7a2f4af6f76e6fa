package com.dradalor.lutronhome.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.common.DradalorConstant.WholeHomeZoneScreens;
import com.dradalor.lutronhome.common.GUIActivityTransition;
import com.dradalor.lutronhome.fragments.leveleditor.LevelEditorAddRemoveZonesFragment;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

/**
 * The builder of a keypad button, on phones and tablets: BuilderManager's session on the button,
 * its zones of one kind at a time (picked with the buttons at the top), and Save, which the
 * shown fragment sets up, and Cancel. The screen closes when its fragments are gone.
 */
public class GUIButtonBuilder extends DradalorLocalizedActivity implements BuilderConstant.BuilderUiHost {
	private static final int[] MODE_BUTTONS = {R.id.lights_text, R.id.shades_text, R.id.fans_text, R.id.misc_text};

	private BuilderConstant.BuilderClickListener mSaveListener;

	@Override
	protected void onCreateOverridden(Bundle savedInstanceState) {
		super.onCreateOverridden(savedInstanceState);
		setContentView(R.layout.layout_level_editor_fragment);
		BuilderManager.getInstance().setCurrentUIHost(this);
		for (int i = 0; i < MODE_BUTTONS.length; i++) {
			final WholeHomeZoneScreens mode = WholeHomeZoneScreens.values()[i];
			findViewById(MODE_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showZones(mode);
				}
			});
		}
		findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSaveListener != null) {
					mSaveListener.doOnClick();
				}
			}
		});
		findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leaveBuilder();
			}
		});
		getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (getFragmentManager().getBackStackEntryCount() == 0) {
					leaveBuilder();
				}
			}
		});
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(R.id.editor_frame, new LevelEditorAddRemoveZonesFragment())
					.addToBackStack("editor fragment").commit();
		}
	}

	/**
	 * Lists the zones of the kind from the whole home down; an open zone editor is closed first.
	 */
	private void showZones(WholeHomeZoneScreens mode) {
		try {
			BuilderManager.getInstance().setCurrentArea(Project.getInstance().getRootArea());
		} catch (SystemNotLoadedException e) {
			return;
		}
		BuilderManager.getInstance().setCurrentEditMode(mode);
		getFragmentManager().popBackStackImmediate("editor fragment", 0);
		Fragment list = getFragmentManager().findFragmentById(R.id.editor_frame);
		// Detached and attached in two transactions: in one the fragment keeps its view and list.
		getFragmentManager().beginTransaction().detach(list).commit();
		getFragmentManager().executePendingTransactions();
		getFragmentManager().beginTransaction().attach(list).commit();
	}

	/**
	 * Back goes up the area list first, then closes a zone editor, then the builder.
	 */
	@Override
	public void onBackPressed() {
		Fragment shown = getFragmentManager().findFragmentById(R.id.editor_frame);
		if (!(shown instanceof DradalorFragment && ((DradalorFragment) shown).handleBack())) {
			super.onBackPressed();
		}
	}

	@Override
	public void setHeaderText(String text) {
		setTitle(text);
	}

	@Override
	public void setupHeaderForMode(BuilderConstant.BuilderUiMode mode, BuilderConstant.BuilderClickListener clickListener) {
		mSaveListener = clickListener;
		findViewById(R.id.save_button).setVisibility(clickListener != null ? View.VISIBLE : View.GONE);
	}

	@Override
	public int getFragmentContainerID() {
		return R.id.editor_frame;
	}

	/**
	 * Unsaved changes are dropped.
	 */
	private void leaveBuilder() {
		if (!isFinishing()) {
			BuilderManager.getInstance().cancelSession();
			finish();
			GUIActivityTransition.overridePendingTransitionBottom(this);
		}
	}
}
