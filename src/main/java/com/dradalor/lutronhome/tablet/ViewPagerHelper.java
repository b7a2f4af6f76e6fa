package com.dradalor.lutronhome.tablet;

import android.content.Context;
import android.view.View;

import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.model.TabletDetailCategory;

/**
 * Builds the pages of a ViewPager and releases what each page registered when the pager drops it.
 */
public abstract class ViewPagerHelper {

    private Context mContext;

    public ViewPagerHelper() {
    }

    protected void setContext(final Context context) {
        mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    public abstract View getViewForPage(int page);

    /**
     * Releases the receivers registered for this page.
     */
    public abstract void cleanup(int page);

    /**
     * Releases the receivers of every page.
     */
    public abstract void cleanup();

    /**
     * Called when the pager drops a page's view.
     */
    public void cleanup(final int page, final View pageView) {
        cleanup(page);
    }

    /**
     * The zone category shown, the tablet detail state kept by GUIManager.
     */
    public TabletDetailCategory getCategory() {
        return GUIManager.getInstance().getTabletDetailState();
    }
}
