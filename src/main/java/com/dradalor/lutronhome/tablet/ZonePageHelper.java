/*
 * Builds view-pager pages of zone cells. Each page is a LinearLayout holding up to mCellsPerPage
 * equally weighted ZoneGridCells, each created with its index in the whole zone list. Each page's
 * cells are kept by page number so cleanup can unregister them from TelnetManager and
 * queryZoneLevels can reach every built cell. setCellsPerPage must be called before pages are
 * built; at 0, pages come out empty.
 */
package com.dradalor.lutronhome.tablet;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.DradalorSparseArray;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.model.TabletDetailCategory;
import com.dradalor.lutronhome.model.Zone;

public class ZonePageHelper extends ViewPagerHelper {

    /**
     * Page number to that page's cells. Slots past the last zone stay null.
     */
    protected DradalorSparseArray<ZoneUpdateReceiver[]> mReceivers;
    /**
     * Only its size is used here, to decide how many cells a page gets.
     */
    private DradalorDOList<Zone> mZoneList = null;
    protected int mCellsPerPage;

    public ZonePageHelper(final Context context) {
        setContext(context);
        mZoneList = new DradalorDOList<Zone>();
        mReceivers = new DradalorSparseArray<ZoneUpdateReceiver[]>();
    }

    @Override
    public View getViewForPage(final int page) {
        return getViewForZoneForPage(page, getCategory());
    }

    @Override
    public void cleanup(final int page) {
        // A page with no recorded cells is ignored.
        if (mReceivers.size() != 0 && mReceivers.containsKey(page)) {
            for (final ZoneUpdateReceiver receiver : mReceivers.get(page)) {
                TelnetManager.getInstance().removeZoneUpdateReceiver(receiver);
            }
            mReceivers.remove(page);
        }
    }

    @Override
    public void cleanup() {
        for (final ZoneUpdateReceiver[] receivers : mReceivers.values()) {
            for (final ZoneUpdateReceiver rec : receivers) {
                TelnetManager.getInstance().removeZoneUpdateReceiver(rec);
            }
        }
        mReceivers.clear();
    }

    private View getViewForZoneForPage(final int pageNumber, final TabletDetailCategory desiredMode) {

        final LinearLayout zoneLayout = new LinearLayout(getContext());
        final LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        zoneLayout.setLayoutParams(linearLayoutParams);
        zoneLayout.setGravity(Gravity.CENTER);
        zoneLayout.setWeightSum(1);

        final ZoneUpdateReceiver[] receivers = new ZoneUpdateReceiver[mCellsPerPage];
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f / mCellsPerPage);
        final int controlCount = mZoneList.size();
        for (int i = 0; i < mCellsPerPage; i++) {
            // For example, 10 zones at 4 per page: page 2 adds cells for indexes 8 and 9, and
            // slots 2 and 3 stay null.
            if (controlCount > (mCellsPerPage * pageNumber) + i) {
                addCell(desiredMode, pageNumber * mCellsPerPage, i, zoneLayout, params, receivers);
            }
        }

        mReceivers.put(pageNumber, receivers);
        return zoneLayout;
    }

    /**
     * Subclasses can override this to build other cell types. The cell's index within the page is
     * also its slot in receivers.
     */
    protected void addCell(final TabletDetailCategory mode, final int firstCellIndex, final int index,
            final LinearLayout layout, final LinearLayout.LayoutParams params, final ZoneUpdateReceiver[] receivers) {
        final ZoneGridCell cell = new ZoneGridCell(getContext(), mode, firstCellIndex + index);
        layout.addView(cell, params);
        receivers[index] = cell;
    }

    /**
     * Affects only pages built afterwards.
     */
    public void setZones(final DradalorDOList<Zone> zoneList) {
        mZoneList = zoneList;
    }

    public DradalorDOList<Zone> getZones() {
        return mZoneList;
    }

    public void setCellsPerPage(final int cells) {
        mCellsPerPage = cells;
    }

    public void queryZoneLevels() {
        for (final ZoneUpdateReceiver[] receivers : mReceivers.values()) {
            for (final ZoneUpdateReceiver rec : receivers) {
                // a partly filled last page leaves empty slots
                if (rec != null) {
                    rec.queryZoneLevel();
                }
            }
        }
    }

}
