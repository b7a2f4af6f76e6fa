/*
 * Lists upcoming timeclock events from all of the project's timeclocks and refreshes the list when
 * the first listed event is due. onCreateView builds either a ListView or the empty message;
 * onActivityCreated fills the list and starts the timer. The timer fires on its own thread and
 * posts to AutoRefreshHandler, which refills the list and schedules the next refresh on the UI
 * thread. For RadioRA 2 systems setupHeader adds a mode spinner that shares mAdapter and mTceList,
 * and the current mode filters the events. onDestroy unregisters the receivers and stops the
 * timer.
 */
package com.dradalor.lutronhome.tablet.hg.timeClock;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.listener.TimeclockUpdateReceiver;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.manager.SystemTimeManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HolidayTimeClockEvent;
import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.model.TimeclockMode;
import com.dradalor.lutronhome.model.WeeklyTimeClockEvent;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhome.widget.TimeClockEventRow;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

public class TimeClockOverview extends DradalorFragment {
	protected View mContentView; 
    protected LinearLayout mParentLayout = null;
    private Timer mTimer;
    /**
     * Backing list of the adapter; it is cleared and refilled in place so the adapter and spinner
     * helper keep the same reference.
     */
    private ArrayList<TimeClockEvent> mTceList;
    private DradalorDOList<TimeClock> mTimeClocks;
    private TimeclockEventAdapter mAdapter;
    private Handler mAutoRefeshHandler;
    private Spinner modeSpinner;
    private TimeClockOverviewSpinnerHelper mTcSpinnerHelper;
    /**
     * One minute, in milliseconds, used when the list has no future event to wait for.
     */
    private static final long EMPTY_LIST_REFRESH_RATE = 60000;

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no timeclocks initUI created no list view, so neither loading nor the timer is
		// started.
		if(Project.getInstance().getTimeClockList().size() > 0) {
			updateUI();
			// initialize the timer
			startTimer();
		}
	} 
    
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	mParentLayout = (LinearLayout)inflater.inflate(R.layout.layout_homeglance_time_clock_overview_fragment_view, container, false);
    	initUI();
        return mParentLayout;	
	}
    
    
    
    protected void initUI() {
    	/*
		 * This is called from onCreateView method.
		 */
     	if (Project.getInstance().getTimeClockList().size() == 0) {
    		mParentLayout.findViewById(R.id.no_timeclock_layout).setVisibility(View.VISIBLE);
    	} else {
    		// On ACTION_DOWN the parent is asked not to intercept touches and ACTION_UP releases
    		// that, so a scrolling parent does not take over the list's own scrolling.
    		mContentView = new ListView(getActivity()) {
        		@Override
                public boolean onTouchEvent(MotionEvent ev) {
                        	if(ev.getAction() == MotionEvent.ACTION_DOWN){
                            	getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        	else if(ev.getAction() == MotionEvent.ACTION_UP){
                            	getParent().requestDisallowInterceptTouchEvent(false);
                            }
                            return super.onTouchEvent(ev);
                    }
        	};
        	// Inserted at child index 1 of the parent layout, filling the remaining space.
        	mParentLayout.addView(mContentView, 1, new LinearLayout.LayoutParams(
    				ViewGroup.LayoutParams.MATCH_PARENT,
    				ViewGroup.LayoutParams.MATCH_PARENT));
    	}
    }
    
    /**
     * Undoes every registration with the TelnetManager singleton and stops the auto refresh timer.
     */
    private void listenerCleanup(){
    	if(mTcSpinnerHelper != null) {
    		TelnetManager.getInstance().removeTimeClockUpdateReceiver(
					mTcSpinnerHelper);
    	}
    	if(mAdapter != null) {    		
    		// These are the rows the adapter created, collected in its listeners list.
    		for(TimeclockUpdateReceiver listener : mAdapter.listeners) {
        		TelnetManager.getInstance().removeTimeClockUpdateReceiver(
    					listener);
        	}    		
    	}
    	if(mTimer != null) {
    		mTimer.cancel();
    		mTimer.purge();
    		// A refresh already queued would start a new timer.
    		mAutoRefeshHandler.removeCallbacksAndMessages(null);
    	}
    }

	public void loadTimeclockEvents() {
		mTimeClocks = Project.getInstance().getTimeClockList();

		if (mTimeClocks.size() != 0) {
			populateLists();
		} else {
			mParentLayout.findViewById(R.id.no_timeclock_layout).setVisibility(View.VISIBLE);
		}
	}
	
	private void populateLists() {
		if(mTceList == null) {
			mTceList = new ArrayList<TimeClockEvent>();
		}
		
		// Events are gathered from all timeclocks, filtered to the next 24 hours and the spinner's
		// mode, sorted, and only then swapped into mTceList.
		ArrayList<TimeClockEvent> temp = new ArrayList<TimeClockEvent>();
		for (int i=0; i < mTimeClocks.size(); i++) {
			temp.addAll(mTimeClocks.get(i).getAllTimeClockEvents());
		}
		
		// The mode is null until setupHeader has created the spinner helper.
		final TimeclockMode mode = (mTcSpinnerHelper != null) ? mTcSpinnerHelper.mCurrentMode : null;
		TimeClockOverviewHelper.filterWithin24Hours(temp, mode);
		
		// startTimer reads element 0's next fire time, so it relies on the order this comparator
		// gives.
		Collections.sort(temp, new Comparator<TimeClockEvent>() {
			@Override
			public int compare(TimeClockEvent lhs, TimeClockEvent rhs) {
				return TimeClockOverviewHelper.compare(lhs, rhs);
			}
		});
		
		// The adapter is created once and bound to mTceList; later calls only refill that list.
		if(mAdapter == null) {
			mAdapter = new TimeclockEventAdapter(getActivity(), R.layout.layout_timeclock_event_row, mTceList);
			
			if(mContentView == null){
				// Without a list view it returns here, leaving mTceList empty.
				return;
			}
			
			((ListView)mContentView).setAdapter(mAdapter);
		}
		mTceList.clear();
		mTceList.addAll(temp);
		mAdapter.notifyDataSetChanged();
		if(mTceList.size() == 0) {
		}
	}
    
    private void updateUI(){
    	if(mContentView !=null && getActivity()!=null) {	
    		loadTimeclockEvents();
		}	
    } 
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	listenerCleanup();
    }
    
	public void setupHeader() {		
		ImageView imageView = (ImageView) mParentLayout.findViewById(R.id.time_clock_overview_web);
		if(imageView != null){
			GUIHelper.setHeaderBackground(imageView,"timeclock_header.svg");
		}


		// HWQS is kept when the default system is not loaded.
		SystemType type = SystemType.HWQS;
		try {
			type = SystemManager.getInstance().getDefaultSystem()
					.getSystemType();
		} catch (SystemNotLoadedException e) {
			e.printStackTrace();
		}
		
		modeSpinner = (Spinner)mParentLayout.findViewById(R.id.timeclock_overview_mode);
		
		// Only RadioRA 2 gets a mode spinner; it is built on the first timeclock, so mTimeClocks
		// must already have been loaded by loadTimeclockEvents.
		if(type == SystemType.RADIORA2){
			mTcSpinnerHelper = new TimeClockOverviewSpinnerHelper(getActivity(), mTimeClocks.get(0), mAdapter, mTceList);
			TelnetManager.getInstance().addTimeClockUpdateReceiver(mTcSpinnerHelper);	   	
			mTcSpinnerHelper.setupUIControls(modeSpinner);		
		} else {
			if(modeSpinner != null) {
				modeSpinner.setVisibility(View.GONE);
			}
		}
	}
    
    private class TimeclockEventAdapter extends ArrayAdapter<TimeClockEvent> {

		private ArrayList<TimeclockUpdateReceiver> listeners = new ArrayList<TimeclockUpdateReceiver>(); 
		private ArrayList<TimeClockEvent> items;
		
		public TimeclockEventAdapter(final Context context, int textViewResourceId,
				ArrayList<TimeClockEvent> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TimeClockEventRow row;
			// Recycled rows are reused; a new row is an anonymous subclass whose extra text is the
			// event time for weekly and holiday events and empty for any other event, and it is
			// kept in listeners for cleanup.
			if (convertView instanceof TimeClockEventRow) {
				row = (TimeClockEventRow) convertView;
			} else {
				row = new TimeClockEventRow(getContext()) {
					protected String getExtrasText() {
						String text = "";
						if (mEvent instanceof WeeklyTimeClockEvent) {
							text = mEvent.getTimeForDisplay(false);
						} else if (mEvent instanceof HolidayTimeClockEvent) {
							text = mEvent.getTimeForDisplay(false);
						}
						return text;
					}
				};
				
				listeners.add(row);
			}

			row.init(items.get(position));

			return row;
		}
		
		@Override
    	public boolean isEnabled(int position){
	               // Rows are display-only, so no position can be selected or clicked.
	               return false;
	    }
		
		@Override
		public int getCount() {
			return items.size();
		}
	}

	private void startTimer() {		
		// The first call also creates the handler; later calls need a new Timer because a
		// cancelled Timer cannot schedule again.
		if(mTimer==null){
			mTimer = new Timer();	
			mAutoRefeshHandler = new AutoRefreshHandler(this);
		} else {
			mTimer.cancel();
			mTimer.purge();
			mTimer = new Timer();
		}	
		// Example: next fire 10:05:00 and now 10:00:00 give 300000 ms; an empty list or a fire
		// time not after now keeps 60000 ms.
		long delay = EMPTY_LIST_REFRESH_RATE;
		if(mTceList.size() > 0) {
			final long nextTime = mTceList.get(0).getNextFireTime().getTime();    		
			final long currentTime = SystemTimeManager.getInstance().getCurrentTime().getTime();
			
			if (nextTime > currentTime) {
				delay = nextTime - currentTime;
			}		
		}
		
		mTimer.schedule(new AutoRefreshTimer(), delay);
	}
	
	/**
	 * Runs on the Timer thread, so it only posts an empty message for the UI thread to handle.
	 */
	private class AutoRefreshTimer extends TimerTask {
		@Override
		public void run() {
          Message m = Message.obtain();
          mAutoRefeshHandler.sendMessage(m);
		}
  	}
	
	private static class AutoRefreshHandler extends DradalorHandler<TimeClockOverview> {
		
		public AutoRefreshHandler(final TimeClockOverview target) {
			super(target);
		}

		@Override
		public void handleMsg(final Message msg) { 
				    	   TimeClockOverview frag = getTarget();
				    	   // getTarget can yield null, in which case the refresh is dropped and no
				    	   // new timer is scheduled.
				    	   if(frag!=null){	
				    	   // The list is refilled first so the next delay is computed from the
				    	   // refreshed first event.
				    	   frag.populateLists();		  
				    	   frag.startTimer();  
				    	   }
		
	}
  } 
}
