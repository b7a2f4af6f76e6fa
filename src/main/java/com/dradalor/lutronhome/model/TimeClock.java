package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.listener.TimeclockUpdateReceiver;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimeClock extends DradalorDomainObject implements DradalorIntegrationObject, TimeclockUpdateReceiver {
	private String mName;
	private Integer mIntegrationID;
	private ArrayList<TimeclockMode> mModes;
	private TimeclockMode mNormalMode;
	private DradalorDOList<TimeClockEvent> mTimeClockEvents;

	public TimeClock(DradalorDomainObject parent, DradalorObjectType objectType, String name) {
		super(parent, objectType, name);
		// Kept separately from the base name, and getName() returns this constructor value.
		mName = name;
		mModes = new ArrayList<TimeclockMode>();
		mTimeClockEvents = new DradalorDOList<TimeClockEvent>();
	}

	@Override
	public String getName() {
		return mName;
	}

	public List<TimeclockMode> getModes() {
		return mModes;
	}

	// returns the list of modes without the mode at index 1 (the suspend mode)
	public List<TimeclockMode> getModesWithoutSuspend() {
		// Works on a copy, so mModes is unchanged. Needs at least two modes, because the mode at
		// index 1 is the one dropped.
		ArrayList<TimeclockMode> temp = new ArrayList<TimeclockMode>(mModes);
		temp.remove(1);
		return temp;
	}

	public DradalorDOList<TimeClockEvent> getAllTimeClockEvents() {
		return mTimeClockEvents;
	}

	public DradalorDOList<TimeClockEvent> getWeeklyTimeClockEvents() {
		DradalorDOList<TimeClockEvent> out = new DradalorDOList<TimeClockEvent>();
		// A new list on each call, in insertion order unless time sort order is turned on.
		for( TimeClockEvent e: mTimeClockEvents ) {
			if( e instanceof WeeklyTimeClockEvent ) {
				out.add(e);
			}
		}
		if( GUIGlobalSettings.useEventsbyTimeSortOrder() ) { Collections.sort( out ); }
		return out;
	}

	public DradalorDOList<TimeClockEvent> getHolidayTimeClockEvents() {
		DradalorDOList<TimeClockEvent> out = new DradalorDOList<TimeClockEvent>();
		for( TimeClockEvent e: mTimeClockEvents ) {
			if( e instanceof HolidayTimeClockEvent ) {
				out.add(e);
			}
		}
		if( GUIGlobalSettings.useEventsbyTimeSortOrder() ) { Collections.sort( out ); }
		return out;
	}

	public TimeClockEvent getTimeClockEvent( int index ) {
		return mTimeClockEvents.get(index);
	}

	@Override
	public Integer getIntegrationId() {
		return mIntegrationID;
	}

	@Override
	public void setIntegrationId(Integer integrationId) {
		mIntegrationID = integrationId;
	}

	/*
	 * addMode():
	 * 		The programming file sets the mode names to fixed constants.  The "Normal" and "Away" mode names are
	 * 		detected and replaced with the localized strings.
	 */
	public void addMode(String name, int index) {
		// The mode is created with the raw name and renamed below. Only exact, case-sensitive
		// "Normal" and "Away" are localized.
		TimeclockMode mode = new TimeclockMode(this, null, name);

		if (name.equals("Normal")) {
			name = GUIGlobalSettings.getContext().getString(R.string.normal_timeclock_mode);
			// If "Normal" appears more than once, the last one added wins.
			mNormalMode = mode;
		} else if (name.equals("Away")) {
			name = GUIGlobalSettings.getContext().getString(R.string.away_timeclock_mode);
		}

		mode.setName(name);
		// The mode number comes from the caller. List order is add order, not mode number.
		mode.setModeNumber(index);

		mModes.add(mode);
	}// addMode()

	/*
	 * addTimeClockEvent()
	 * 		This inserts the event passed into it into the DradalorDOList
	 */
	public void addTimeClockEvent( TimeClockEvent event ) {

		if ( event != null ) {
			mTimeClockEvents.add(event);
		}// if
	}// addTimeClockEvent()

	@Override
	public void timeclockModeReceived( String timeClockMode ) {
		// not implemented
	}

	@Override
	public void timeclockEventEnabledUpdateReceived( int eventNumber, int state ) {

		for( TimeClockEvent event: mTimeClockEvents ) {

			// Every event with this number is updated. State values other than 1 and 2 leave the
			// event unchanged.
			if( event.getEventNumber() == eventNumber ) {

				// 2 = disabled, 1 = enabled
				if ( state == 2 ) {
					event.setEnabled( false );
				} else if ( state == 1 ) {
					event.setEnabled( true );
				}// if
			}

		}// for

	}// timeclockEventEnabledUpdateReceived()

	/**
	 * This function tells if the given timeClockEvent object has a time clock event with same name.
	 * @return true if another event in the time clock has the same name
	 *         false otherwise
	 */
	public boolean hasTimeClockEventWithName(String aTimeClockEventName, TimeClockEvent currentTimeClockEvent ) {
		boolean result = true;

		// If new, simply search the list for a matching name
		if ( currentTimeClockEvent.isNewEvent() ) {
			for ( TimeClockEvent tce: mTimeClockEvents ) {
				if ( tce.getName().equalsIgnoreCase( aTimeClockEventName ) ) {
					return result;
				}// if
			}// for

			// No Match found
			result = false;
		}

		else {
			int eventNumber = currentTimeClockEvent.getEventNumber();

			for ( TimeClockEvent tce: mTimeClockEvents ) {
				if ( eventNumber != tce.getEventNumber() ) {
					if ( tce.getName().equalsIgnoreCase( aTimeClockEventName ) ) {
						return result;
					}// if
				}// if

			}// for

			// No Match found
			result = false;
		}// else

		return result;
	}// hasTimeClockEventWithName()

	public TimeclockMode getNormalMode() {
		return mNormalMode;
	}

	public boolean canBuild() {
		// An integration id of 0 marks a clock that cannot be built or edited, and Project does
		// not register id 0. The id must be set first, because a null id cannot be compared with
		// 0.
		return mIntegrationID != 0;
	}

	public boolean canEdit() {
		return canBuild();
	}
}
