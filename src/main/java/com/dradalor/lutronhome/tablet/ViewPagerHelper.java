package com.dradalor.lutronhome.tablet;

import android.content.Context;
import android.view.View;

import com.dradalor.lutronhome.model.TabletDetailCategory;

/**
 * Builds the pages of a ViewPager for DradalorPagerAdapter and releases what a page registered
 * once the pager drops it.
 */
public abstract class ViewPagerHelper {
	private Context mContext;
	private TabletDetailCategory mCategory;

	public ViewPagerHelper() {
	}

	protected void setContext(Context context) {
		mContext = context;
	}

	protected Context getContext() {
		return mContext;
	}

	public abstract View getViewForPage(int page);

	/**
	 * Releases the receivers registered for the page.
	 */
	public abstract void cleanup(int page);

	/**
	 * Releases the receivers of every page.
	 */
	public abstract void cleanup();

	/**
	 * Called when the pager drops the page's view.
	 */
	public void cleanup(int page, View pageView) {
		cleanup(page);
	}

	/**
	 * The kind of zones that the pages show.
	 */
	public TabletDetailCategory getCategory() {
		return mCategory;
	}

	public void setCategory(TabletDetailCategory category) {
		mCategory = category;
	}
}
