package com.dradalor.lutronhome.tablet.hg.favkeypads;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dradalor.lutronhome.activity.DradalorLocalizedActivity;
import com.dradalor.lutronhome.common.GUIActivityTransition;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick the favorite keypad of the home glance tab: the areas that have keypads on
 * the left, the keypads of the chosen area on the right.
 */
public class FavoriteKeypadEditingScreen extends DradalorLocalizedActivity {
	private final List<Area> mAreas = new ArrayList<Area>();
	private FavoriteKeypadDetailFragment mDetailFragment;

	@Override
	protected void onCreateOverridden(Bundle savedInstanceState) {
		super.onCreateOverridden(savedInstanceState);
		setContentView(R.layout.layout_favorite_keypad_screen);
		mDetailFragment = (FavoriteKeypadDetailFragment) getFragmentManager().findFragmentById(R.id.detail_favorite_keypad);

		Area rootArea = null;
		try {
			rootArea = Project.getInstance().getRootArea();
		} catch (SystemNotLoadedException e) {
			e.printStackTrace();
		}
		addAreasWithKeypads(rootArea);
		List<String> names = new ArrayList<String>();
		for (Area area : mAreas) {
			names.add(area.isWholeHome() ? area.getName() : area.getFullPathTillRootArea());
		}
		ListView areaList = (ListView) findViewById(R.id.arealist_favorite_keypad);
		areaList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDetailFragment.setCurrentPageNumber(0);
				showArea(mAreas.get(position));
			}
		});

		// The screen opens on the area of the favorite keypad, or on the whole home.
		Area area = rootArea;
		if (GUIManager.getInstance().getFavoriteObject() instanceof Device) {
			area = (Area) GUIManager.getInstance().getFavoriteObject().getParent().getParent();
		}
		showArea(area);
	}

	/**
	 * Adds the area and its sub-areas, depth first, when they hold keypads.
	 */
	private void addAreasWithKeypads(Area area) {
		if (area != null && area.getNumberofDeviceGroupsWithKeypads() > 0) {
			mAreas.add(area);
			for (Area child : area.getAreas()) {
				addAreasWithKeypads(child);
			}
		}
	}

	private void showArea(Area area) {
		FavoriteKeypadHelper.getInstance().setCurrentArea(area);
		mDetailFragment.refreshUI();
		mDetailFragment.setupHeader();
	}

	/**
	 * Closes the screen once a favorite keypad was picked.
	 */
	public void leaveKeypadEdit() {
		finish();
		GUIActivityTransition.overridePendingTransitionBottom(this);
	}
}
