/*
 * Builds one horizontal row of tweaking cells for each pager page, cutting the shared control list
 * into slices of mCellsPerPage entries. Zone entries become grid cells that are registered with
 * TelnetManager for zone updates and remembered per page. Other entries become scene cells, which
 * are not registered. setControls and setCellsPerPage must be called before any page is built,
 * since the slicing reads both. cleanup(page) and cleanup() unregister the remembered cells.
 */
package com.dradalor.lutronhome.tablet.tweaking;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhome.tablet.GrafikEyeSceneTweakingCell;
import com.dradalor.lutronhome.tablet.TweakingZoneGridCell;
import com.dradalor.lutronhome.tablet.ViewPagerHelper;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TweakingControlsPageHelper extends ViewPagerHelper  {
	
	private List<ZonePresetAssignmentHolder> mControlList;
	private int mCellsPerPage;
	private HashMap<Integer, ZoneUpdateReceiver[]> mReceivers;
	
	public TweakingControlsPageHelper(Context context)
	{
		super();
		setContext(context);
		mControlList = new ArrayList<ZonePresetAssignmentHolder>();
		mReceivers = new HashMap<Integer, ZoneUpdateReceiver[]>();
	}

	@Override
	public View getViewForPage(int page) 
	{	
		return getViewForZoneForPage(page);
	}
	
	private View getViewForZoneForPage(int pageNumber)
	{
		
		LinearLayout controlLayout = new LinearLayout(getContext());
		
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		controlLayout.setLayoutParams(linearLayoutParams);
		controlLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		controlLayout.setBackgroundResource(R.color.light_gray);
		//Set weight sum to 1 since 4 equal cells are being positioned in the layout
		controlLayout.setWeightSum(1);
		
		// Has one slot per cell position on the page; only slots holding zone cells get filled.
		ZoneUpdateReceiver[] receivers = new ZoneUpdateReceiver[mCellsPerPage];
		
		//Each cell takes up a quarter of the horizontal space
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.25f);
		
		for (int i = 0 ; i < mCellsPerPage ; i ++) {
			
				// Absolute position in the control list: with 4 cells per page, page 2 slot 1
				// gives 4*2+1 = 9.
				int zoneIndex = (mCellsPerPage*pageNumber) + i;
				
				// Positions past the end of the list, as on a last page that is not full, add no
				// cell.
				if(mControlList.size() > zoneIndex)
				{
					ZonePresetAssignmentHolder tempHolder = mControlList.get(zoneIndex);
			
					DradalorDomainObject dradalorDO =  tempHolder.getDradalorDO();
			
					if (dradalorDO.getObjectType() == DradalorObjectType.Zone)
					{
				        	
						// The cell receives pageOffset plus slot, the same absolute position as
						// zoneIndex.
						addCell(mCellsPerPage * pageNumber, i, controlLayout, params, tempHolder, receivers); 
						
					} 
					else 
					{
						
						addSceneCell(mCellsPerPage * pageNumber, i, controlLayout, params, tempHolder);

					}
				}

			}
			
		// Replaces any array stored earlier under the same page number; cleanup(pageNumber) looks
		// the cells up here.
		mReceivers.put(pageNumber, receivers);
			
		return controlLayout;				

	
	}

	private void addSceneCell(int pageOffset, int index, LinearLayout layout, LinearLayout.LayoutParams params, ZonePresetAssignmentHolder holder)
	{
		        
		GrafikEyeSceneTweakingCell cell = new GrafikEyeSceneTweakingCell(this.getContext(), pageOffset + index, holder);

		// Every cell except the first in the row gets a divider on its left.
		if (index > 0) {
			addSeparator(cell);
		  }

		layout.addView(cell, params);
	
	}

	
	
	private void addCell(int pageOffset, int index, LinearLayout layout, LinearLayout.LayoutParams params, ZonePresetAssignmentHolder holder, ZoneUpdateReceiver[] receivers)
	{
	
		TweakingZoneGridCell cell = new TweakingZoneGridCell(this.getContext(), pageOffset + index, holder);
	
		if (index > 0) {
			addSeparator(cell);
		  }
	
		layout.addView(cell, params );
			
		// The receiver is stored by its slot on the page, so it lines up with its position in the
		// row.
		receivers[index] = cell;
		TelnetManager.getInstance().addZoneUpdateReceiver(cell);
		
	}
	
	private void addSeparator(ViewGroup view)
	{
		LinearLayout separatorLayout = new LinearLayout(this.getContext());
		// A vertical line one pixel wide, inset 20 at the top and 40 at the bottom.
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(1,LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayoutParams.setMargins(0, 20, 0, 40);
		separatorLayout.setLayoutParams(linearLayoutParams);
		separatorLayout.setBackgroundResource(R.color.black);
		// Inserting at child index 0 puts the line before the cell's own content.
		view.addView(separatorLayout, 0);
	}
	
	@Override
	public void cleanup(int pageNumber)
	{
		if (mReceivers.size() == 0) return;
		// Nothing happens for a page that was never built or was already cleaned up.
		if (mReceivers.containsKey(pageNumber) == false) return;
			
		for (ZoneUpdateReceiver receiver : mReceivers.get(pageNumber))
		{
			TelnetManager.getInstance().removeZoneUpdateReceiver(receiver);
		}
		
		// Removing the entry keeps cleanup() from unregistering these cells a second time.
		mReceivers.remove(pageNumber);
	}
	
	@Override
	public void cleanup()
	{
		for (ZoneUpdateReceiver[] receivers : mReceivers.values())
		{
			for(ZoneUpdateReceiver rec : receivers)
				TelnetManager.getInstance().removeZoneUpdateReceiver(rec);
		}
		
		mReceivers.clear();
	}
	
	public void setControls(List<ZonePresetAssignmentHolder> controlList)
	{
		// Keeps the caller's list itself, so later changes to it show in pages built afterwards.
		mControlList = controlList;
	}
	
	public void setCellsPerPage(int cells)
	{
		// Read each time a page is built; with zero, pages come out empty.
		mCellsPerPage = cells;
	}

}
