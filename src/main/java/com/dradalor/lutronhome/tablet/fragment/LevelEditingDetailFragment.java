/*
 * Lists the zone controls that LevelEditingManager gives for a category, paged through a
 * TweakingControlsPageHelper behind a DradalorPagerAdapter, with page dots that follow the pager.
 * Each of the five category buttons rebuilds the pages through refreshUI, and the pager stays
 * empty until refreshUI is first called. Save hands the changes to the tweaking strategy kept in
 * StrategyStore, and Cancel asks the GUILevelEditorTablet activity to leave level editing. A page
 * helper is cleaned up before a new one replaces it, and again when the view is destroyed.
 */
package com.dradalor.lutronhome.tablet.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingStrategy;
import com.dradalor.lutronhome.manager.LevelEditingManager;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhome.tablet.DradalorPagerAdapter;
import com.dradalor.lutronhome.tablet.GUILevelEditorTablet;
import com.dradalor.lutronhome.tablet.tweaking.TweakingControlsPageHelper;
import com.dradalor.lutronhome.tablet.tweaking.TweakingDetailCategory;
import com.dradalor.lutronhomeplus.R;

import java.util.List;

/**
 * The level editor's detail: the zones of the current area that the scene being edited holds,
 * four to a page, a button per kind of zone, and Save (the tweaking strategy sends the changes)
 * and Cancel.
 */
public class LevelEditingDetailFragment extends DradalorFragment {
	/**
	 * The page helper and the page count both use this value, so they agree on how many cells a
	 * page holds.
	 */
	private static final int CELLS_PER_PAGE = 4;
	/**
	 * Parallel to CATEGORIES: the button at index i shows CATEGORIES[i], so both arrays must keep
	 * the same length and order.
	 */
	private static final int[] CATEGORY_BUTTONS = {R.id.button_all, R.id.button_lights, R.id.button_shades, R.id.button_fans, R.id.button_scene};
	private static final TweakingDetailCategory[] CATEGORIES = {TweakingDetailCategory.ALL, TweakingDetailCategory.LIGHTS,
			TweakingDetailCategory.SHADES, TweakingDetailCategory.FANS, TweakingDetailCategory.SCENES};

	private ViewPager mPager;
	private LinearLayout mDots;
	/**
	 * The helper behind the current pages; null until refreshUI first runs.
	 */
	private TweakingControlsPageHelper mHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_level_editor_detail_fragment, container, false);
		mPager = (ViewPager) view.findViewById(R.id.categoryPages);
		mDots = (LinearLayout) view.findViewById(R.id.dots_area);
		// Moves the highlighted dot to the page that was swiped to.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				GUIHelper.configureUIPageNumberIndicator(position, mDots);
			}
		});
		for (int i = 0; i < CATEGORY_BUTTONS.length; i++) {
			// A final copy for each iteration, so each button's listener keeps its own category.
			final TweakingDetailCategory category = CATEGORIES[i];
			view.findViewById(CATEGORY_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshUI(category);
				}
			});
		}
		view.findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getStrategy().executeChanges(getActivity());
			}
		});
		view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((GUILevelEditorTablet) getActivity()).leaveLevelEdit();
			}
		});
		return view;
	}

	/**
	 * The screen's title is the name of the button whose scene is edited.
	 */
	@Override
	public void setupHeader() {
		// With no button, the title is left as it was.
		Button button = getStrategy().getButtonForTweaking();
		if (button != null) {
			getActivity().setTitle(button.getName());
		}
	}

	/**
	 * Shows the zones of the category in the current area, from the first page.
	 */
	public void refreshUI(TweakingDetailCategory category) {
		List<ZonePresetAssignmentHolder> controls = LevelEditingManager.getInstance().getRequiredTypes(category);
		// The old helper is cleaned up before it is replaced, since its pages go away with the old
		// adapter.
		if (mHelper != null) {
			mHelper.cleanup();
		}
		mHelper = new TweakingControlsPageHelper(getActivity());
		mHelper.setControls(controls);
		mHelper.setCellsPerPage(CELLS_PER_PAGE);
		// Rounds up, so a partial last page still counts: 0 controls give 0 pages, 4 give 1, and 5
		// give 2.
		int pages = (controls.size() + CELLS_PER_PAGE - 1) / CELLS_PER_PAGE;
		DradalorPagerAdapter adapter = new DradalorPagerAdapter(mHelper);
		mPager.setAdapter(adapter);
		adapter.setCount(pages);
		// The dots are redrawn with the first one marked, because a new adapter starts on page 0.
		GUIHelper.addPageNumberDots(pages, 0, mDots);
	}

	@Override
	public void onDestroyView() {
		// Null when refreshUI never ran.
		if (mHelper != null) {
			mHelper.cleanup();
		}
		super.onDestroyView();
	}

	/**
	 * Casts the stored tweaking-control strategy, so that entry must be a TweakingStrategy.
	 */
	private static TweakingStrategy getStrategy() {
		return (TweakingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL);
	}
}
