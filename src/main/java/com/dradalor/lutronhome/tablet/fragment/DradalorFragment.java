package com.dradalor.lutronhome.tablet.fragment;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Base of the app's fragments: each sets up its own header, may handle Back, and hears setting
 * changes while it is resumed.
 */
public abstract class DradalorFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	public abstract void setupHeader();

	/**
	 * Returns true when the fragment handled Back itself.
	 */
	public boolean handleBack() {
		return false;
	}

	protected void finishActivity() {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	/**
	 * Subclasses that react to a setting override this.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
}
