package com.dradalor.lutronhome.tablet;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager adapter whose pages are built and released by a ViewPagerHelper.
 */
public class DradalorPagerAdapter extends PagerAdapter {
	private final ViewPagerHelper mHelper;
	private int mCount;

	public DradalorPagerAdapter(ViewPagerHelper helper) {
		mHelper = helper;
	}

	/**
	 * Sets the number of pages and tells the pager.
	 */
	public void setCount(int count) {
		mCount = count;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = mHelper.getViewForPage(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		mHelper.cleanup(position, (View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Every page is built again after notifyDataSetChanged, so a refresh shows the current state.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
