/*
 * Shows one HVAC at a time with its temperature, mode and fan controls, and horizontal flings page
 * through a list of units while dots mark the page. The list is the current leaf area's HVACs plus
 * those shown in all areas, otherwise every project HVAC. Screen logic lives in HVACHelper, which
 * is given its views here and re-initialised with the unit on each page change. Live state arrives
 * through TelnetManager as an HVACUpdateReceiver, is posted to a handler, then applied and redrawn
 * on the UI thread. The receiver is registered in onActivityCreated and removed in onDestroyView,
 * and the page index survives recreation through the saved state.
 */
package com.dradalor.lutronhome.fragments.temperature;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.activity.GUISplashScreen;
import com.dradalor.lutronhome.activity.GUITemperature;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.HVACHelper;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.TemperatureUI;
import com.dradalor.lutronhome.communication.HVACState;
import com.dradalor.lutronhome.listener.HVACUpdateReceiver;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

public class TemperatureMainFragment extends DradalorFragment implements TemperatureUI, HVACUpdateReceiver {

	private static final String CURRENT_PAGE_NUMBER_BUNDLE_KEY = "current_page_number";

	private static final String TAG = "TemperatureMainFragment";

	private HVACHelper mHVACHelper;
	/**
	 * Index into mHVACs of the unit on screen; it is kept within 0..mMaxPageNumber.
	 */
	private int mCurrentPageNumber = 0;
	/**
	 * Last valid page index, which is the list size minus one.
	 */
	private int mMaxPageNumber;
	private DradalorDOList<HVAC> mHVACs;
	private View mContentView;
	private LinearLayout mDotsLayout;
	/**
	 * Updates from hvacUpdateReceived are posted here and applied in HVACUpdateHandler.handleMsg.
	 */
	private final Handler mHVACUpdateHandler = new HVACUpdateHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mContentView = inflater.inflate(R.layout.layout_temperature_handset, null);
		final GestureDetector gestureDetector = new GestureDetector(getActivity(), new TemperatureGestureListener());
		// The whole content view feeds its touches to the detector and reports a touch as consumed
		// only when the detector handled it.
		mContentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector.onTouchEvent(event)) {
					return true;
				} else {
					return false;
				}
			}
		});
		mDotsLayout = (LinearLayout) mContentView.findViewById(R.id.temp_layout_page_dot_holder);
		//hide the schedule buttons area; it keeps its space only in landscape mode.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// INVISIBLE keeps the area's space in landscape, while GONE frees it in portrait.
			mContentView.findViewById(R.id.schedule_buttons_area).setVisibility(View.INVISIBLE);
		} else {
			mContentView.findViewById(R.id.schedule_buttons_area).setVisibility(View.GONE);
		}
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mHVACHelper = new HVACHelper(this);

		// In a leaf area, a new list is built from the area's own HVACs followed by the all-area
		// ones, so the area's units come first.
		if (GUIManager.getInstance().getLastStateObject() instanceof Area && ((Area) GUIManager.getInstance().getLastStateObject()).isLeafArea()) {
			final Area currentArea = (Area) GUIManager.getInstance().getLastStateObject();
			mHVACs = new DradalorDOList<HVAC>();
			mHVACs.addAll(currentArea.getHvacs());
			mHVACs.addAll(Project.getInstance().getHVACsForDisplayInAllAreas());
		} else {
			mHVACs = Project.getInstance().getHVACs();
		}

		// With no units, it goes to the splash screen and none of the setup below runs.
		if (mHVACs.size() == 0) {
			DebugLog.getInstance().debugLog("TemperatureMainFragment onActivityCreated: HVAC to load is null, going to splash");
			Intent intent = new Intent(getActivity(), GUISplashScreen.class);
			startActivity(intent);
		} else {
			// A restored page index wins. Otherwise the intent extra picks the start unit: 1 uses
			// the last state object and 2 uses the favourite, each only if it is an HVAC. Any
			// other value falls back to the first unit.
			if (savedInstanceState != null){
				mCurrentPageNumber = savedInstanceState.getInt(CURRENT_PAGE_NUMBER_BUNDLE_KEY);	
			} else {
				HVAC hvac = null;

				switch (getActivity().getIntent().getIntExtra("com.dradalor.lutronhome.typeofsavedobjecttoload", -1)) {
					case 1:
						if (GUIManager.getInstance().getLastStateObject() instanceof HVAC) {
							hvac = (HVAC) GUIManager.getInstance().getLastStateObject();
						}
						break;
					case 2:
						if (GUIManager.getInstance().getFavoriteObject() instanceof HVAC) {
							hvac = (HVAC) GUIManager.getInstance().getFavoriteObject();
						}
						break;
				}

				if (hvac == null){
					hvac = mHVACs.get(0);	
				}				
				// indexOf gives -1 for a unit not in the list, and sanitizeCurrentPageNumber then
				// turns that into 0.
				mCurrentPageNumber = mHVACs.indexOf(hvac);	
			}	

			// Example: with 3 units the maximum is 2, so a saved 5 or an index of -1 both become
			// page 0.
			mMaxPageNumber = mHVACs.size() - 1;
			sanitizeCurrentPageNumber();
			// The helper receives its HVAC, then its views, before initButtonListeners and
			// initButtonViews run on them.
			mHVACHelper.init(mHVACs.get(mCurrentPageNumber));
			initButtonViewsAndActions();
			mHVACHelper.initButtonListeners();
			mHVACHelper.getDefaultModeSettings();
			setupHeader();
			mHVACHelper.initButtonViews();
			GUIHelper.addPageNumberDots(mHVACs.size(), mCurrentPageNumber, mDotsLayout);
			TelnetManager.getInstance().addHVACUpdateReceiver(this);

			// Demo mode redraws from local state. Otherwise the arrows are enabled, the mode
			// layout is drawn and a full query is sent, with answers coming back through
			// hvacUpdateReceived.
			if (GUIManager.getInstance().isDemoMode()) {
				updateScreen();
			} else {
				mHVACHelper.greyOutArrows(false);
				mHVACHelper.updateForMode();
				queryHvac();
			}
			// Stored as the last state object, which the intent extra value 1 reads on a later
			// start.
			GUIManager.getInstance().setLastStateObject(mHVACHelper.getHVAC());
		}
	}

	private void sanitizeCurrentPageNumber() {
		if (mCurrentPageNumber < 0 || mCurrentPageNumber > mMaxPageNumber) {
			mCurrentPageNumber = 0;
		}
	}

	private void initButtonViewsAndActions() {
		mHVACHelper.setPointTempView = (TextView) mContentView.findViewById(R.id.set_point_temp);
		mHVACHelper.currentTempView = (TextView) mContentView.findViewById(R.id.current_temp);
		mHVACHelper.autoHeatButton = (Button) mContentView.findViewById(R.id.temp_auto_heat_button);
		mHVACHelper.autoCoolButton = (Button) mContentView.findViewById(R.id.temp_auto_cool_button);
		mHVACHelper.changeOpModeButton = (Button) mContentView.findViewById(R.id.change_op_mode_button);
		mHVACHelper.changeFanModeButton = (Button) mContentView.findViewById(R.id.change_fan_mode_button);
		mHVACHelper.raiseButton = (Button) mContentView.findViewById(R.id.temp_raise_button);
		mHVACHelper.lowerButton = (Button) mContentView.findViewById(R.id.temp_lower_button);
		mHVACHelper.ecoButton = (Button) mContentView.findViewById(R.id.temp_eco_button);
		mHVACHelper.opModeArea = mContentView.findViewById(R.id.op_mode_area);
		mHVACHelper.fanModeArea = mContentView.findViewById(R.id.fan_mode_area);
		mHVACHelper.adjustSetpointsRow = mContentView.findViewById(R.id.temp_adjust_setpoint_row);
		mHVACHelper.setpointsRow = mContentView.findViewById(R.id.temp_setpoints_row);
		mHVACHelper.hvacOffRow = mContentView.findViewById(R.id.temp_hvac_off_row);
		mHVACHelper.modeIcon = (ImageView) mContentView.findViewById(R.id.temp_mode_icon);
		mHVACHelper.currentOperatingMode = (TextView) mContentView.findViewById(R.id.op_mode_text);
		mHVACHelper.mFanIcon = (ImageView) mContentView.findViewById(R.id.temp_fan_icon);
		mHVACHelper.currentFanMode = (TextView) mContentView.findViewById(R.id.fan_mode_text);
	}

	/**
	 * Titles the bar with the unit's name and passes a schedule menu action only when the unit has
	 * scheduling, otherwise null. The action stores the HVAC as the selected schedule, which
	 * TemperatureEventSettingsFragment reads later. It then swaps in TemperatureScheduleFragment
	 * on the back stack, so Back returns here.
	 */
	@Override
	public void setupHeader() {	
		ActionBar bar = getActivity().getActionBar();
		if (bar != null) {
			bar.setTitle(mHVACHelper.getHVAC().getName());
		}
		((GUITemperature) getActivity()).setupHeaderForMode(GUITemperature.HvacUiMode.TempControl,
				mHVACHelper.getHVAC().hasNoScheduling() ? null : new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						GUIManager.getInstance().setSelectedSchedule(mHVACHelper.getHVAC());
						TemperatureScheduleFragment frag = new TemperatureScheduleFragment();
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						ft.replace(R.id.temperature_frame, frag);
						ft.addToBackStack(null);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						ft.commit();

						return false;
					}
				});
	}

	/**
	 * Can be reached from the update handler, so it does nothing once the activity is gone or
	 * finishing and otherwise redraws on the UI thread.
	 */
	@Override
	public void updateScreen() {
		Activity act = getActivity();
		if (act != null && !act.isFinishing()) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//update the screen as normal
					mHVACHelper.updateTempText();
					mHVACHelper.greyOutArrows(false);
					mHVACHelper.updateForMode();
				}
			});
		}
	}

	@Override
	public Object getContainer() {
		return this;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(CURRENT_PAGE_NUMBER_BUNDLE_KEY, mCurrentPageNumber);
	}

	/**
	 * Queries every value of the current unit by its integration id; results arrive asynchronously
	 * as updates.
	 */
	private void queryHvac() {
		HVACHelper.queryEverything(mHVACHelper.getHVAC().getIntegrationId());
	}

	@Override
	public void hvacUpdateReceived(HVACState update) {
		// The state object rides in the message's obj field and is handled later by
		// HVACUpdateHandler.
		Message message = Message.obtain();
		message.obj = update;
		mHVACUpdateHandler.sendMessage(message);
	}

	/**
	 * Applies the temperature, backs up the state, updates the controls for the new state and then
	 * redraws, in that order.
	 */
	private void updateHVACSettings(HVACState update) {
		mHVACHelper.temperatureUpdate(update);
		mHVACHelper.backUpState();
		mHVACHelper.updateUIForState(update);
		updateScreen();
	}

	/**
	 * Reports the shown unit's id, which changes after each swipe.
	 */
	@Override
	public int integrationID() {
		return mHVACHelper.getHVAC().getIntegrationId();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering here stops updates from reaching this fragment once its views are
		// destroyed.
		TelnetManager.getInstance().removeHVACUpdateReceiver(this);
	}

	// INNER CLASSES

	private static class HVACUpdateHandler extends DradalorHandler<TemperatureMainFragment> {
		public HVACUpdateHandler(TemperatureMainFragment target) {
			super(target);
		}

		@Override
		public void handleMsg(Message msg) {
			// Unwraps the HVACState that hvacUpdateReceived put in the message and applies it to
			// the target fragment.
			getTarget().updateHVACSettings((HVACState) msg.obj);
		}
	}

	private class TemperatureGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			Log.d(TAG, "GD onDown");
			return true;
		}

		/**
		 * Moves by offset (+1 or -1, bounds checked by the caller), animates, re-initialises the
		 * helper and records the new unit. It then repeats the startup refresh for demo or live
		 * mode and updates the dots and header.
		 */
		private void performSwipe(int offset, int anim) {
			mContentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), anim));
			mCurrentPageNumber += offset;
			mHVACHelper.init(mHVACs.get(mCurrentPageNumber));

			GUIManager.getInstance().setLastStateObject(mHVACHelper.getHVAC());
			//reset to the default mode settings and query the newly selected HVAC unit
			mHVACHelper.getDefaultModeSettings();
			if (!GUIManager.getInstance().isDemoMode()) {
				mHVACHelper.greyOutArrows(false);
				mHVACHelper.updateForMode();
				queryHvac();
			} else {
				// Demo mode redraws from local state, as when the screen opens.
				updateScreen();
			}
			GUIHelper.configureUIPageNumberIndicator(mCurrentPageNumber, mDotsLayout);
			setupHeader();
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Log.d(TAG, "GD onFling");
			// Either event can be null, in which case the fling is left unhandled.
			if (e1 == null || e2 == null) return false;

			//ignore movements if the user is scrolling up or down
			if (Math.abs(e1.getY() - e2.getY()) > 300) return false;

			// A page turn needs more than 40 px of horizontal travel and more than 100 px/s of
			// speed. Example: a finger going from x=500 to x=400 is a leftward fling and shows the
			// next unit, unless the last page is already shown.
			if (e1.getX() - e2.getX() > 40 && Math.abs(velocityX) > 100) {
				// mMaxPageNumber > 0 means there is more than one unit to page through.
				if (mMaxPageNumber > 0 && mCurrentPageNumber != mMaxPageNumber) {
					performSwipe(1, R.anim.slide_left);
					return true;
				}
				return false;
			} else if (e2.getX() - e1.getX() > 40 && Math.abs(velocityX) > 100) {
				if (mMaxPageNumber > 0 && mCurrentPageNumber != 0) {
					performSwipe(-1, R.anim.slide_right);
					return true;
				}
				return false;
			}

			return false;
		}
	}

}
