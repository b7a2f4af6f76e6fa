package com.dradalor.lutronhome.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.activity.GuiRemoteAccessLogin;
import com.dradalor.lutronhome.common.DradalorConstant.DAYS_OF_THE_WEEK;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.flurry.android.FlurryAgent;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Small UI helpers shared by the screens: dialogs, buttons, page dots, day lists and analytics.
 */
public class GUIHelper {
	private static final float DISABLED_ALPHA = 0.4f;
	private static final int DOT_PADDING_DIPS = 3;
	private static final int HEADER_BACKGROUND_COLOR = Color.DKGRAY;

	/**
	 * Dismisses the dialog if it is showing. A window that is already gone is ignored.
	 */
	public static void safelyDismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException | WindowManager.BadTokenException e) {
				// The activity's window has already been removed
			}
		}
	}

	public static void logFlurryEvent(String eventId) {
		FlurryAgent.logEvent(eventId);
	}

	public static void logFlurryEvent(String eventId, boolean timed) {
		FlurryAgent.logEvent(eventId, timed);
	}

	public static void logFlurryEvent(String eventId, Map<String, String> params) {
		FlurryAgent.logEvent(eventId, params);
	}

	/**
	 * Reports an error that has no exception, so its error class is left empty.
	 */
	public static void logFlurryError(String errorId, String message) {
		FlurryAgent.onError(errorId, message, "");
	}

	/**
	 * A null button is skipped: the set point popup passes null for the arrows it does not show.
	 */
	public static void enableButton(View button) {
		if (button != null) {
			button.setEnabled(true);
			button.setAlpha(1f);
		}
	}

	/**
	 * Disables the buttons and greys them out; null ones are skipped.
	 */
	public static void disableButtons(View... buttons) {
		for (View button : buttons) {
			if (button != null) {
				button.setEnabled(false);
				button.setAlpha(DISABLED_ALPHA);
			}
		}
	}

	public static void setButtonChecked(ImageButton button, boolean checked) {
		button.setImageResource(checked ? R.drawable.temp_checked : R.drawable.temp_checkbox);
	}

	/**
	 * Shows the view, or hides it with GONE.
	 */
	public static void setVisibilty(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public static int getPixelsForDips(float dips) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips,
				GUIGlobalSettings.getContext().getResources().getDisplayMetrics()));
	}

	/**
	 * Gives a header its background. The SVG art named by the asset is not drawn: every header
	 * gets the same plain colour.
	 */
	public static void setHeaderBackground(ImageView view, String svgAssetName) {
		view.setBackgroundColor(HEADER_BACKGROUND_COLOR);
	}

	public static void makeGenericDialogWindow(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.OKButton, null).show();
	}

	public static void makeGenericOkCancelDialogWindow(Context context, String message,
			DialogInterface.OnClickListener onOk, DialogInterface.OnClickListener onCancel) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.OKButton, onOk)
				.setNegativeButton(R.string.cancel, onCancel).show();
	}

	public static void makeGenericYesNoDialogWindow(Context context, String message,
			DialogInterface.OnClickListener onYes, DialogInterface.OnClickListener onNo) {
		makeGenericYesNoDialogWindow(context, message, onYes, onNo, null);
	}

	/**
	 * @param onCancel called when the dialog is dismissed with the back key
	 */
	public static void makeGenericYesNoDialogWindow(Context context, String message,
			DialogInterface.OnClickListener onYes, DialogInterface.OnClickListener onNo,
			DialogInterface.OnCancelListener onCancel) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.yes, onYes)
				.setNegativeButton(R.string.no, onNo).setOnCancelListener(onCancel).show();
	}

	/**
	 * Fills the holder with one dot per page; the current page's dot is black, the others grey.
	 */
	public static void addPageNumberDots(int pageCount, int currentPage, LinearLayout holder) {
		holder.removeAllViews();
		int padding = getPixelsForDips(DOT_PADDING_DIPS);
		for (int i = 0; i < pageCount; i++) {
			ImageView dot = new ImageView(holder.getContext());
			dot.setPadding(padding, padding, padding, padding);
			holder.addView(dot);
		}
		configureUIPageNumberIndicator(currentPage, holder);
	}

	/**
	 * Moves the black dot to the given page.
	 */
	public static void configureUIPageNumberIndicator(int position, LinearLayout holder) {
		for (int i = 0; i < holder.getChildCount(); i++) {
			((ImageView) holder.getChildAt(i)).setImageResource(i == position ? R.drawable.black_dot : R.drawable.grey_dot);
		}
	}

	/**
	 * @param dayNames English day names, e.g. "Monday", in any order
	 * @param longNames whether to show "Monday" or "Mon"
	 * @return e.g. "Weekdays", "Every day", or the days from Monday on, separated by commas
	 */
	public static String daysListString(List<String> dayNames, boolean longNames) {
		Context c = GUIGlobalSettings.getContext();
		boolean saturday = dayNames.contains(DAYS_OF_THE_WEEK.Saturday.toString());
		boolean sunday = dayNames.contains(DAYS_OF_THE_WEEK.Sunday.toString());
		String text;
		if (dayNames.isEmpty()) {
			text = c.getString(R.string.no_days_in_schedule);
		} else if (dayNames.size() == 7) {
			text = c.getString(R.string.everyday);
		} else if (dayNames.size() == 5 && !saturday && !sunday) {
			text = c.getString(R.string.weekdays);
		} else if (dayNames.size() == 2 && saturday && sunday) {
			text = c.getString(R.string.weekends);
		} else {
			List<ScheduleHelper.DayOfWeek> days = new ArrayList<ScheduleHelper.DayOfWeek>();
			for (String name : dayNames) {
				days.add(ScheduleHelper.DayOfWeek.getDay(name));
			}
			Collections.sort(days);
			StringBuilder sb = new StringBuilder();
			for (ScheduleHelper.DayOfWeek day : days) {
				if (sb.length() > 0) {
					sb.append(c.getString(R.string.comma_space));
				}
				sb.append(day.getDisplayString(longNames));
			}
			text = sb.toString();
		}
		return text;
	}

	/**
	 * Lets the user tick the days of the schedule. Each tick changes the schedule at once, so pass
	 * a copy; OK then calls onOk, Cancel leaves the copy to be dropped.
	 */
	public static void makeDayRepeatPopup(Activity activity, final WeeklySchedule schedule,
			DialogInterface.OnClickListener onOk) {
		DAYS_OF_THE_WEEK[] days = DAYS_OF_THE_WEEK.values();
		String[] names = new String[days.length];
		for (int i = 0; i < days.length; i++) {
			names[i] = ScheduleHelper.DayOfWeek.getDay(days[i].toString()).getDisplayString(true);
		}
		new AlertDialog.Builder(activity).setTitle(R.string.edit_days)
				.setMultiChoiceItems(names, schedule.getSelectedDays(), new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						if (isChecked) {
							schedule.addDay(DAYS_OF_THE_WEEK.values()[which]);
						} else {
							schedule.removeDay(DAYS_OF_THE_WEEK.values()[which]);
						}
					}
				})
				.setPositiveButton(R.string.OKButton, onOk).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Opens the remote access login for the system being added, with the option to create an
	 * account.
	 */
	public static void startRemoteAccessAddFlow(Activity activity) {
		ProcessorDiscoveryData system = RemoteAccessManager.getInstance().getSystemBeingAdded();
		Intent intent = new Intent(activity, GuiRemoteAccessLogin.class);
		intent.putExtra(GuiRemoteAccessLogin.NEW_REMOTE_SYSTEM_NAME, system.getName());
		intent.putExtra(GuiRemoteAccessLogin.NEW_REMOTE_SYSTEM_GUID, system.getGuid());
		intent.putExtra(GuiRemoteAccessLogin.SHOW_CREATE_BUTTON, true);
		activity.startActivity(intent);
	}
}
