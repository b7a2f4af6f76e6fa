package com.dradalor.lutronhome.tablet.hg.favkeypads;

import android.content.Context;

import com.dradalor.lutronhome.model.DevicesList;
import com.dradalor.lutronhome.tablet.DevicePageHelper;

/**
 * The pages of the favorite keypad editing screen, whose devices are the keypads offered.
 */
public class FavoriteKeypadPagerHelper extends DevicePageHelper {

	public FavoriteKeypadPagerHelper(Context context) {
		super(context);
	}

	public DevicesList getDeviceList() {
		return mDevicesToBeShown;
	}
}
