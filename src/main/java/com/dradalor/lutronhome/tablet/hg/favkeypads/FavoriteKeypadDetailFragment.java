/*
 * Shows the keypads of the current favorite area as ViewPager pages and lets the user make the
 * shown keypad the favorite. refreshUI rebuilds everything: showKeypads gathers the keypads of
 * each device group into a new pager helper, then a fresh adapter gets that page count, the saved
 * page is restored, dots are drawn and the favorite button's visibility is set.
 * mCurrentSelectedPage is shared by the saved state, the page listener, the button click and the
 * visibility check. refreshUI must run before the button is clicked or its visibility is computed,
 * because mPagerHelper is only assigned in showKeypads.
 */
package com.dradalor.lutronhome.tablet.hg.favkeypads;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.KeypadControlHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.DevicesList;
import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.tablet.DevicePageHelper;
import com.dradalor.lutronhome.tablet.DradalorPagerAdapter;
import com.dradalor.lutronhome.tablet.ViewPagerHelper;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

public class FavoriteKeypadDetailFragment extends DradalorFragment{
	/**
	 * Index of the shown page, used to pick the keypad out of the pager helper's device list; it
	 * survives recreation under the "User_Current_Page" key.
	 */
	private int mCurrentSelectedPage = 0;
	private View mParentView;
	private View mContentView;
	private Button mFavoriteButton;
	private ViewPagerHelper mPagerHelper;

	public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to page 0 when no page was saved.
            mCurrentSelectedPage = savedInstanceState.getInt("User_Current_Page", 0);
        }
    }

    public void onSaveInstanceState (Bundle savedInstanceState) {
        savedInstanceState.putInt("User_Current_Page", mCurrentSelectedPage);
    }

    public void setTitle() {    	
		// The title view belongs to the hosting activity's layout and may be absent, hence the
		// null check.
		TextView titleText = (TextView) getActivity().findViewById(R.id.area_text);
		if(titleText != null){			
			Area currentFavoriteObjArea = FavoriteKeypadHelper.getInstance().getCurrentArea();
			String text = "";				
			if(currentFavoriteObjArea!=null){
				text = currentFavoriteObjArea.getFullPathTillRootArea();
			}
			titleText.setText(text);
		}
    }
   
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	mParentView = inflater.inflate(R.layout.layout_favorite_keypad_detail_fragment,null);    	
    	// refreshUI and setupDots cast this view to ViewPager, so the layout must define
    	// categoryPages as one.
    	mContentView = mParentView.findViewById(R.id.categoryPages);    	
    	mFavoriteButton = (Button)mParentView.findViewById(R.id.favorite_Button);
    	mFavoriteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the keypad of the shown page from the helper built in showKeypads.
				final Device favoriteKeypad = ((FavoriteKeypadPagerHelper)mPagerHelper).getDeviceList().get(mCurrentSelectedPage);
				GUIManager.getInstance().setFavoriteObject(favoriteKeypad);
				// Hidden right away because the shown keypad is now the favorite, the same result
				// getFavoriteButtonVisibility would give.
				mFavoriteButton.setVisibility(View.INVISIBLE);
				((FavoriteKeypadEditingScreen)getActivity()).leaveKeypadEdit();
			}
		});
		return mParentView;    	
    }

    /**
     * Hides the button when there are no keypads or when the shown keypad equals the stored
     * favorite; a favorite that is not a Device never matches. Example: favorite A, pages [A, B]:
     * page 0 gives INVISIBLE, page 1 gives VISIBLE.
     */
    private int getFavoriteButtonVisibility(){
		Device setFavoriteKeypadObj = null;
		if (GUIManager.getInstance().getFavoriteObject() instanceof Device) {
			setFavoriteKeypadObj = (Device)GUIManager.getInstance().getFavoriteObject();
		}
		
		if ( ((FavoriteKeypadPagerHelper)mPagerHelper).getDeviceList().isEmpty()) {
			return View.INVISIBLE;
		} else {
			final Device favoriteKeypad = ((FavoriteKeypadPagerHelper)mPagerHelper).getDeviceList().get(mCurrentSelectedPage);
			if (setFavoriteKeypadObj != null && setFavoriteKeypadObj.equals(favoriteKeypad)) {
				return View.INVISIBLE;
			} else {
				return View.VISIBLE;
			}
		}		
    }
    
   @Override
    public void setupHeader() {
		ImageView imageView = (ImageView) getActivity().findViewById(R.id.detail_favorite_keypad_web);		
		if(imageView != null){
			GUIHelper.setHeaderBackground(imageView,"title_bar_black.svg");
		}		
    	setTitle();
	}	
    
	public void refreshUI() {
		// Does nothing before onCreateView has run or once the fragment is detached from its
		// activity.
		if(mContentView !=null && getActivity()!=null) {	
			ViewPager view = (ViewPager)mContentView;			
			view.removeAllViews();	
			// showKeypads replaces mPagerHelper, so it has to run before the adapter is built on
			// that helper.
			final int desiredNumberOfPages = showKeypads();			
			DradalorPagerAdapter adapter = new DradalorPagerAdapter(mPagerHelper);
			view.setAdapter(adapter);
			// Count comes from the keypad total, e.g. two groups with 3 and 1 keypads give 4
			// pages.
			adapter.setCount(desiredNumberOfPages);
			adapter.notifyDataSetChanged();		
			view.setCurrentItem(mCurrentSelectedPage);
			setupDots(desiredNumberOfPages);			
			mFavoriteButton.setVisibility(getFavoriteButtonVisibility());
		}	
    }
	
	private int showKeypads(){
		final Area area = FavoriteKeypadHelper.getInstance().getCurrentArea();		
		// Keypads are appended group by group, so page order follows the area's group order.
		DradalorDOList<DeviceGroup> deviceGroupsToBeShown = area.getDeviceGroups();		
		DevicesList devices = new DevicesList();
		for(DeviceGroup selectedDeviceGroup : deviceGroupsToBeShown){
			devices.addAll(KeypadControlHelper.getTheKeypads(selectedDeviceGroup));
		}
		final int desiredNumberOfPages = devices.size();
		mPagerHelper = new FavoriteKeypadPagerHelper(getActivity());		
		((FavoriteKeypadPagerHelper) mPagerHelper).setDevices(devices);
		((DevicePageHelper) mPagerHelper).setPagingForFavoriteKeypads(FavoriteKeypadEnum.HOME_GLANCE_FAVORITE_KEYPAD_EDITING_SCREEN);
		return desiredNumberOfPages;
	}

    private void setupDots(final int pagecount) {
			LinearLayout pagenumholder = (LinearLayout) mParentView.findViewById(R.id.dots_area);
			GUIHelper.addPageNumberDots(pagecount, mCurrentSelectedPage, pagenumholder);
			((ViewPager) mContentView).setOnPageChangeListener(new PageChangeHelper());
		}
    
		public void setCurrentPageNumber(int pageNumber) {
			mCurrentSelectedPage = pageNumber;
		}
    
    private class PageChangeHelper extends ViewPager.SimpleOnPageChangeListener {
        @Override
		public void onPageSelected(int position) {
        	// Keeps the shared index in step so the click handler and visibility check use the
        	// page now shown.
        	mCurrentSelectedPage = position;   
			LinearLayout pagenumholder = (LinearLayout) mParentView.findViewById(R.id.dots_area);
			GUIHelper.configureUIPageNumberIndicator(position,pagenumholder);
	        mFavoriteButton.setVisibility(getFavoriteButtonVisibility());
		}
    }
	}
