/*
 * Shows one category of whole-home zones (lights, shades, fans or misc) as a scrolling list of
 * per-zone level editors. When the activity is created, the fragment reads the category from the
 * hosting activity's intent, sets the action bar title and header image, then takes the matching
 * zone collection from the project's root area, sorts it by full path and hands it to an adapter.
 * The adapter builds a row for each zone that inflates an editor layout chosen by the zone's UI
 * type and attaches a control helper to it. Each row registers with the telnet manager for zone
 * updates and unregisters when it is detached from the window.
 */
package com.dradalor.lutronhome.fragments.zonelist;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dradalor.lutronhome.activity.GUISplashScreen;
import com.dradalor.lutronhome.activity.GUIZoneList;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.zonehelper.DimmedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.FanZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.HorizontalSheerZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.MotorZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ShadeGroupPresetControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ShadeZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.SwitchedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ZoneControlHelper;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.tablet.ZoneGridCell;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

public class ZoneListFragment extends DradalorFragment {
	private static final String TAG = "ZoneListFragment";

	/**
	 * Chooses both the collection loadZones reads and the title setupHeader shows, so it must be
	 * set before either of them runs.
	 */
	private DradalorConstant.WholeHomeZoneScreens mMode;

	private View mContentView;
	private ListView mZoneListView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The extra is read as an ordinal into WholeHomeZoneScreens.values(), so an int of 1
		// selects the second constant; an index outside the enum's range throws
		// ArrayIndexOutOfBoundsException.
		mMode = DradalorConstant.WholeHomeZoneScreens.values()[getActivity().getIntent().getExtras()
				.getInt(GUIZoneList.WHOLE_HOME_ZONE_TYPE)];

		// Both calls below switch on mMode, which is why the assignment above comes first.
		setupHeader();

		loadZones();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the returned view is attached by the fragment framework
		// rather than here.
		mContentView = inflater.inflate(R.layout.layout_zone_list_fragment, null);

		mZoneListView = (ListView) mContentView.findViewById(R.id.zone_listview);

		return mContentView;
	}

	/**
	 * Fills the list from the root area for the current mode; if the project is not loaded, the
	 * SystemNotLoadedException is only printed and the list view keeps no adapter.
	 */
	public void loadZones() {
		try {
			DradalorDOList<Zone> zones = null;
			switch (mMode) {
				case lights:
					zones = Project.getInstance().getRootArea().getLights();
					break;
				case shades:
					// On HWQS systems the shade screen lists shade groups instead of individual
					// shades.
					if (SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.HWQS) {
						zones = Project.getInstance().getRootArea().getShadeGroups();
					}
					else {
						zones = Project.getInstance().getRootArea().getShades();
					}
					break;
				case fans:
					zones = Project.getInstance().getRootArea().getFans();
					break;
				case misc:
					zones = Project.getInstance().getRootArea().getMiscZones();
					break;
				// Any mode not handled above sends the user to the splash screen and finishes this
				// activity, and the return keeps the null zones from reaching the sort.
				default:
					DebugLog.getInstance().debugLog(TAG + " loadZones: Zone collection is emtpy, going to splash");

					Intent intent = new Intent(getActivity(),GUISplashScreen.class);
					this.startActivity(intent);
					getActivity().finish();

					// There is no list to show.
					return;
			}

			// Sorts the list object returned by the root area in place, ordered by each zone's
			// full path.
			Collections.sort(zones, new DradalorZonePathAlphabeticalSort());

			mZoneListView.setAdapter(new ZoneAdapter(getActivity(), zones));
			// The root area is kept as the list view's tag alongside the adapter.
			mZoneListView.setTag(Project.getInstance().getRootArea());
		} catch (SystemNotLoadedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves nothing; on recreation the mode is read again from the activity's intent.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void setupHeader() {
		// Setup the Action bar
		ActionBar bar = getActivity().getActionBar();

		if (bar != null) {
			switch (mMode) {
				case lights:
					bar.setTitle(getString(R.string.adjust_lights));
					break;
				case shades:
					bar.setTitle(getString(R.string.adjust_shades));
					break;
				case fans:
					bar.setTitle(getString(R.string.adjust_fans));
					break;
				case misc:
					bar.setTitle(getString(R.string.adjust_misc));
					break;
				default:
					break;
			}
		}

		ImageView imageView = (ImageView) getActivity().findViewById(R.id.schedules_web);
		if (imageView != null) {
			GUIHelper.setHeaderBackground(imageView, "shades_header.svg");
		}
	}

	/**
	 * One list row: it owns the control helper for its zone and forwards telnet updates and level
	 * queries to it and to the optional preset helper.
	 */
	private class ZoneListItem extends LinearLayout implements ZoneUpdateReceiver {

		protected Context mContext;
		protected Zone mZone;
		protected ZoneControlHelper mHelper;
		private ShadeGroupPresetControlHelper mPresetHelper;


		public ZoneListItem(Context context, Zone zone) {
			super(context);

			mContext = context;

			setup(zone);
		}

		/**
		 * Order matters: the layout is inflated before init so the helper can bind to its views,
		 * and the preset control is placed in the first child of that inflated layout.
		 */
		public void setup(Zone zone) {
			mZone = zone;

			switch (mZone.getUIType()) {
				case DIMMED:
					LayoutInflater.from(mContext).inflate(R.layout.layout_dimmable_level_editor, this);
					mHelper = new DimmedZoneControlHelper();
					break;
				case SWITCHED:
				case MISC_SWITCHED:
					LayoutInflater.from(mContext).inflate(R.layout.layout_nondimmable_level_editor, this);
					mHelper = new SwitchedZoneControlHelper();
					break;
				case SWITCHED_FAN:
					LayoutInflater.from(mContext).inflate(R.layout.layout_fan_nondimmable_level_editor, this);
					SwitchedZoneControlHelper fanHelper = new SwitchedZoneControlHelper();
					// Fan rows reuse the switched helper but swap in fan LED drawables for the on
					// and off states.
					fanHelper.setLedButtonRes(R.drawable.fan_button_led_on_selector, R.drawable.fan_button_led_off_selector);
					mHelper = fanHelper;
					break;
				case SHADE:
					LayoutInflater.from(mContext).inflate(R.layout.layout_shade_level_editor, this);
					mHelper = new ShadeZoneControlHelper();
					break;
				case VENETIAN:
					LayoutInflater.from(mContext).inflate(R.layout.layout_venetian_editor, this);
					mHelper = new VenetianZoneControlHelper();
					break;
				case FAN:
					LayoutInflater.from(mContext).inflate(R.layout.layout_fan_level_editor, this);
					mHelper = new FanZoneControlHelper();
					break;
				// Horizontal sheers share the venetian layout but drive it with their own helper.
				case HORIZONAL_SHEER:
					LayoutInflater.from(mContext).inflate(R.layout.layout_venetian_editor, this);
					mHelper = new HorizontalSheerZoneControlHelper();
					break;
				case MOTOR:
					LayoutInflater.from(mContext).inflate(R.layout.layout_motor_level_editor, this);
					mHelper = new MotorZoneControlHelper();
					break;
			}

			mHelper.init(this);

			TelnetManager.getInstance().addZoneUpdateReceiver(this);

			mHelper.configureUIForZone(mZone);
			// addPresetControl may return null; every later use of mPresetHelper is guarded for
			// that case.
			mPresetHelper = ZoneGridCell.addPresetControl((ViewGroup) getChildAt(0), mZone);
			if (mPresetHelper != null) {
				mPresetHelper.configureUIForZone(mZone);
			}
		}

		@Override
		public void onDetachedFromWindow() {
			super.onDetachedFromWindow();

			// Pairs with the registration in setup so a row that leaves the window stops receiving
			// updates.
			TelnetManager.getInstance().removeZoneUpdateReceiver(this);

		}

		@Override
		public int integrationID() {
			// The id reported to the telnet manager is whatever the helper holds for this zone.
			return mHelper.getIntegrationId();
		}

		@Override
		public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
			// Each update goes to the main helper first, then to the preset helper if there is
			// one.
			mHelper.zoneUpdateReceived(updatedZones);
			if (mPresetHelper != null) {
				mPresetHelper.zoneUpdateReceived(updatedZones);
			}
		}

		@Override
		public void queryZoneLevel() {
			mHelper.queryZoneLevel();
			if (mPresetHelper != null) {
				mPresetHelper.queryZoneLevel();
			}
		}
	}

	private class ZoneAdapter extends ArrayAdapter<Zone> {
		public ZoneAdapter(Context context, DradalorDOList<Zone> items) {
			// Resource id 0 is passed because getView builds every row itself; the zones are
			// copied into an array, so later changes to the list are not seen by the adapter.
			super(context, 0, items.toArray(new Zone[items.size()]));

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Zone zone = getItem(position);
			// convertView is not reused, so every call builds a new row and registers a new
			// receiver.
			View v = new ZoneListItem(getActivity(), zone);
			v.setTag(zone);

			return v;

		}
	}

	private class DradalorZonePathAlphabeticalSort implements Comparator<Zone> {
		@Override
		public int compare(Zone object1, Zone object2) {
			// Case is ignored, so "bedroom" sorts before "Kitchen"; a plain compareTo would put
			// "Kitchen" first because 'K' (75) is less than 'b' (98).
			return object1.getFullPathTillRootArea().compareToIgnoreCase(object2.getFullPathTillRootArea());
		}
	}
}
