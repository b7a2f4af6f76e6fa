package com.dradalor.lutronhome.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dradalor.lutronhomeplus.R;

/**
 * Turns WiFi on in the background and waits until it is up or a timeout passes, under a progress
 * dialog. Callers ask the user first. Override doInPostExecute to act afterwards.
 */
public class EnableWifiTask extends AsyncTask<Void, Void, Void> {
	private static final int POLL_DELAY = 250; // ms
	private static final int TIMEOUT = 10000; // ms

	private final Context mContext;
	private ProgressDialog mDialog;

	public EnableWifiTask(Context context) {
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.add_systems_enabling_wifi), true, false);
	}

	@Override
	protected Void doInBackground(Void... params) {
		GeneralHelper.enableWifi(false);
		int waited = 0;
		while (!GeneralHelper.isWifiEnabled() && waited < TIMEOUT) {
			try {
				Thread.sleep(POLL_DELAY);
			} catch (InterruptedException e) {
				break;
			}
			waited += POLL_DELAY;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		GUIHelper.safelyDismissDialog(mDialog);
		doInPostExecute();
	}

	/**
	 * Runs on the UI thread once WiFi is up or the wait has timed out. Does nothing by default.
	 */
	public void doInPostExecute() {
	}
}
