package com.dradalor.lutronhome.common;

import android.content.Context;

import com.dradalor.lutronhome.GUIGlobalSettings;

import java.io.File;

/**
 * Holds the external storage call that needs API level 8, so that older devices never load it.
 */
public class ExternalStorageDirectoryForFroyoAndUp {

	/**
	 * @return the app's directory on external storage, or null when there is no context yet or the
	 *         storage is not mounted
	 */
	public static File getExternalStorageDirectoryForFroyoAndUp() {
		Context c = GUIGlobalSettings.getContext();
		return (c != null) ? c.getExternalFilesDir(null) : null;
	}
}
