/*
 * onCreateView builds a two-tab host, weekly then holiday. onActivityCreated fills one list per
 * tab from the builder's current timeclock and, when the target fragment listens, tells it that no
 * editor is open. Tapping an event, or confirming a name after the header's add action, makes that
 * event the builder's current object and replaces the host's fragment container with the editor.
 * Each event row the adapters create is kept in mRows, so onDestroyView can remove it from
 * TelnetManager's timeclock update receivers.
 */
package com.dradalor.lutronhome.fragments.timeclock;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.SystemTimeManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.HolidayTimeClockEvent;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.model.WeeklyTimeClockEvent;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhome.widget.TimeClockEventRow;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The weekly and holiday events of the builder's current timeclock, one tab each. An event opens
 * in the event editor; "+" (where building is allowed) names and opens a new event.
 * <p/>
 * The target fragment hosts the header and is told when an editor opens and closes.
 */
public class TimeclockEventsListFragment extends DradalorFragment {

	/**
	 * Implemented by the target fragment when it wants to know whether an event editor is open;
	 * notifyEditorOpen skips a target that does not implement it.
	 */
	public interface TimeclockEventEditorListener {
		void onOpenTimeclockEventEditor(boolean open);
	}

	/**
	 * Index of the second tab added in onCreateView, so the tab order there must keep holiday
	 * second.
	 */
	private static final int HOLIDAY_TAB = 1;
	private View mContentView;
	private TabHost mTabHost;
	/**
	 * Holds every row the adapters created, so their receivers can be removed when the view goes.
	 */
	private final List<TimeClockEventRow> mRows = new ArrayList<TimeClockEventRow>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.layout_timeclock_event_list, container, false);
		mTabHost = (TabHost) mContentView.findViewById(R.id.timeclock_event_type_selector_tabhost);
		mTabHost.setup();
		mTabHost.addTab(mTabHost.newTabSpec("weekly").setIndicator(getString(R.string.weekly)).setContent(R.id.weekly_event_tab));
		mTabHost.addTab(mTabHost.newTabSpec("holiday").setIndicator(getString(R.string.holiday)).setContent(R.id.holiday_event_tab));
		return mContentView;
	}

	/**
	 * Also runs when an editor closes and this list comes back.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadTimeclockEvents();
		notifyEditorOpen(false);
	}

	@Override
	public void onDestroyView() {
		for (TimeClockEventRow row : mRows) {
			// Rows are unregistered before the list is cleared; once cleared, they could no longer
			// be reached for removal.
			TelnetManager.getInstance().removeTimeClockUpdateReceiver(row);
		}
		mRows.clear();
		super.onDestroyView();
	}

	/**
	 * Lists the events of the builder's current timeclock.
	 */
	public void loadTimeclockEvents() {
		TimeClock tc = BuilderManager.getInstance().getCurrentTimeClock();
		// Nothing happens before onCreateView or without a current timeclock, so a call from
		// outside the lifecycle does nothing.
		if (mContentView == null || tc == null) {
			return;
		}
		setupHeader();
		fill(R.id.weekly_timeclock_events_list, tc.getWeeklyTimeClockEvents());
		fill(R.id.holiday_timeclock_events_list, tc.getHolidayTimeClockEvents());
	}

	private void fill(int listId, List<TimeClockEvent> events) {
		ListView list = (ListView) mContentView.findViewById(listId);
		list.setAdapter(new ArrayAdapter<TimeClockEvent>(getActivity(), R.layout.layout_timeclock_event_row, events) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TimeClockEventRow row = (TimeClockEventRow) convertView;
				// A recycled row is reused and only re-initialised, so mRows grows with the number
				// of rows made, not the number of events.
				if (row == null) {
					row = new TimeClockEventRow(getContext());
					mRows.add(row);
				}
				row.init(getItem(position));
				return row;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition returns the event from the adapter's list, so a tap opens that
				// very object.
				openEditor((TimeClockEvent) parent.getItemAtPosition(position));
			}
		});
	}

	@Override
	public void setupHeader() {
		// The target fragment must implement BuilderUiHost or the cast throws; a missing target
		// leaves the header unchanged.
		BuilderConstant.BuilderUiHost host = (BuilderConstant.BuilderUiHost) getTargetFragment();
		TimeClock tc = BuilderManager.getInstance().getCurrentTimeClock();
		if (host == null || tc == null) {
			return;
		}
		host.setHeaderText(tc.getName());
		host.setupHeaderForMode(BuilderConstant.BuilderUiMode.EventList, new BuilderConstant.BuilderClickListener() {
			@Override
			public void doOnClick() {
				askNewEventName();
			}
		});
		ImageView imageView = (ImageView) getActivity().findViewById(R.id.schedules_web);
		// The background is set only when the activity holds the schedules_web view.
		if (imageView != null) {
			GUIHelper.setHeaderBackground(imageView, "timeclock_header.svg");
		}
	}

	private void askNewEventName() {
		final EditText name = new EditText(getActivity());
		// The default name is filled in; whatever text is there on OK, even empty, names the new
		// event.
		name.setText(R.string.new_event_default_name);
		new AlertDialog.Builder(getActivity()).setTitle(R.string.name_label).setView(name)
				.setPositiveButton(R.string.OKButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openEditor(newEvent(name.getText().toString()));
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * A new event of the open tab's kind, in the timeclock's normal mode at the time it is made:
	 * every day, or today only.
	 */
	private TimeClockEvent newEvent(String name) {
		TimeClock tc = BuilderManager.getInstance().getCurrentTimeClock();
		Calendar now = Calendar.getInstance();
		// The time comes from SystemTimeManager, not the device clock: at 18:05 the event gets
		// setTimeFrom24Hr(18, 5).
		now.setTime(SystemTimeManager.getInstance().getCurrentTime());
		TimeClockEvent event;
		if (mTabHost.getCurrentTab() == HOLIDAY_TAB) {
			event = new HolidayTimeClockEvent(tc, DradalorObjectType.TimeClockEvent, name);
			((HolidayTimeClockEvent) event).addDate(now.getTime());
		} else {
			event = new WeeklyTimeClockEvent(tc, DradalorObjectType.TimeClockEvent, name);
		}
		event.setOffsetType(DradalorConstant.OffsetType.Fixed);
		event.setTimeFrom24Hr(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		event.addMode(tc.getNormalMode());
		return event;
	}

	/**
	 * Starts the builder session on the event and opens its zones; a holiday event's dates are
	 * shown first, and Back returns to its zones.
	 */
	private void openEditor(TimeClockEvent event) {
		// The event becomes the builder's current object before either editor fragment is
		// committed.
		BuilderManager.getInstance().setCurrentObject(event);
		notifyEditorOpen(true);
		int container = BuilderManager.getInstance().getCurrentUIHost().getFragmentContainerID();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(container, new TimeclockEventEditorAddRemoveZonesFragment());
		// Popping this name inclusively, as the level editors do, removes every editor entry above
		// this list.
		ft.addToBackStack("editor fragment");
		ft.commit();
		if (event instanceof HolidayTimeClockEvent) {
			// The dates editor goes on an unnamed entry above the zones editor. Back from the
			// dates shows the zones, and popping "editor fragment" inclusively removes both.
			getFragmentManager().beginTransaction().replace(container, new TimeclockEventEditorAddRemoveDatesFragment())
					.addToBackStack(null).commit();
		}
	}

	private void notifyEditorOpen(boolean open) {
		if (getTargetFragment() instanceof TimeclockEventEditorListener) {
			((TimeclockEventEditorListener) getTargetFragment()).onOpenTimeclockEventEditor(open);
		}
	}
}
