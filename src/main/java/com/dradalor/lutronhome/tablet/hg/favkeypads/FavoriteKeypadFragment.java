/*
 * Reads the favorite from GUIManager on every resume and builds a new DevicePageHelper and adapter
 * for it, so a keypad picked on FavoriteKeypadEditingScreen shows when the tab comes back. The
 * page count is the keypad's number of columns, and the page dots follow the pager. setupHeader
 * titles the slot with the keypad's name, or with a default title when the favorite is not a
 * Device. The helper is cleaned up when the view is destroyed.
 */
package com.dradalor.lutronhome.tablet.hg.favkeypads;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.KeypadControlHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DevicesList;
import com.dradalor.lutronhome.tablet.DevicePageHelper;
import com.dradalor.lutronhome.tablet.DradalorPagerAdapter;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

/**
 * The favorite keypad on the home glance tab, one column per page. Its header button opens
 * FavoriteKeypadEditingScreen to pick another one.
 */
public class FavoriteKeypadFragment extends DradalorFragment {
	/**
	 * Kept so that onResume and setupHeader can reach the inflated views.
	 */
	private View mView;
	/**
	 * The helper made by the latest onResume; null before the first one.
	 */
	private DevicePageHelper mPageHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.layout_home_glance_favoritekeypad, container, false);
		mView.findViewById(R.id.favorite_keypad_header_right_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), FavoriteKeypadEditingScreen.class));
			}
		});
		return mView;
	}

	/**
	 * The favorite may have been changed on the editing screen, so it is shown again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		DevicesList devices = new DevicesList();
		// When the favorite is null or not a Device, the list stays empty and the slot shows no
		// pages.
		if (GUIManager.getInstance().getFavoriteObject() instanceof Device) {
			devices.add((Device) GUIManager.getInstance().getFavoriteObject());
		}
		mPageHelper = new DevicePageHelper(getActivity());
		// Puts the helper in home glance mode, where each page holds one column.
		mPageHelper.setPagingForFavoriteKeypads(FavoriteKeypadEnum.HOME_GLANCE_FAVORITE_KEYPAD);
		mPageHelper.setDevices(devices);
		// One column a page: a keypad with 3 columns gives 3 pages, and with no favorite the count
		// is 0.
		int pageCount = devices.isEmpty() ? 0 : KeypadControlHelper.getNumberOfColumns(devices.get(0));

		ViewPager pager = (ViewPager) mView.findViewById(R.id.include_viewpager);
		DradalorPagerAdapter adapter = new DradalorPagerAdapter(mPageHelper);
		pager.setAdapter(adapter);
		adapter.setCount(pageCount);
		final LinearLayout dots = (LinearLayout) mView.findViewById(R.id.dots_area);
		// With a page count of 0, no dots are shown.
		GUIHelper.addPageNumberDots(pageCount, 0, dots);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				GUIHelper.configureUIPageNumberIndicator(position, dots);
			}
		});
		// Runs again on resume, since the favorite may have changed while the editing screen was
		// open.
		setupHeader();
	}

	@Override
	public void onDestroyView() {
		// Null when onResume never ran.
		if (mPageHelper != null) {
			mPageHelper.cleanup();
		}
		super.onDestroyView();
	}

	@Override
	public void setupHeader() {
		// The favorite may be any object or null, and only a Device gives a keypad name.
		Object favorite = GUIManager.getInstance().getFavoriteObject();
		((TextView) mView.findViewById(R.id.favorite_keypad_header_text)).setText(favorite instanceof Device
				? KeypadControlHelper.getDeviceNameText((Device) favorite) : getString(R.string.hg_favorite_keypad_title));
	}
}
