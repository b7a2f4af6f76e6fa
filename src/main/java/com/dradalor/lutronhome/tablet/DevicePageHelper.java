/*
 * Builds the pages of a keypad ViewPager, where each KeypadColumn view shows one column of a
 * device's buttons. setDevices must run first: it stores the device list and builds mPageToDevice,
 * which holds one entry per column of each device. getViewForPage finds the device for a page and
 * inflates a header and its columns. How it lays them out depends on the device family, whether
 * the screen is a tablet and the favorite-keypad mode. It records the columns as LED receivers per
 * page and adds a security listener to the device. The cleanup methods undo these per page or for
 * all pages, and queryLEDs and toggleChevronVisibility act on every recorded column.
 */
package com.dradalor.lutronhome.tablet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.DradalorSparseArray;
import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.common.KeypadControlHelper;
import com.dradalor.lutronhome.listener.LEDUpdateReceiver;
import com.dradalor.lutronhome.listener.SimpleSecurityUpdateListener;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceFamily;
import com.dradalor.lutronhome.model.DevicesList;
import com.dradalor.lutronhome.model.DradalorSecurityObject;
import com.dradalor.lutronhome.tablet.hg.favkeypads.FavoriteKeypadEnum;
import com.dradalor.lutronhome.tablet.hg.favkeypads.FavoriteKeypadHelper;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;

public class DevicePageHelper extends ViewPagerHelper {
	/**
	 * Null until setDevices is called, so pages must not be requested before then.
	 */
	protected DevicesList mDevicesToBeShown = null;
	/**
	 * Keyed by page index; each list holds the KeypadColumns built for that page, which are
	 * removed from TelnetManager when the page is cleaned up.
	 */
	private DradalorSparseArray<ArrayList<LEDUpdateReceiver>> mReceivers;
	private DradalorSparseArray<Integer> mDeviceIds;
	private DradalorSparseArray<DradalorSecurityObject.SecurityUpdateListener> mSecurityListeners;
	/**
	 * Only used for integration-button devices on a tablet, and must be set through
	 * setColumnsPerPage before those pages are built.
	 */
	private int mColumnsPerPage = 0;
	private FavoriteKeypadEnum mFavoriteKeypadEnum;
	/**
	 * Index is the page and value is the device's index in mDevicesToBeShown. For example, devices
	 * with 2 and 3 columns give [0,0,1,1,1], so page 3 shows device 1.
	 */
	private ArrayList<Integer> mPageToDevice;
	/**
	 * Passed to every KeypadColumn; it stays null when the one-argument constructor is used.
	 */
	private BuilderConstant.BuilderUiHost mBuilderUIHost;

	public DevicePageHelper(Context context) {
		super();
		setContext(context);
		mReceivers = new DradalorSparseArray<ArrayList<LEDUpdateReceiver>>();
		mSecurityListeners = new DradalorSparseArray<DradalorSecurityObject.SecurityUpdateListener>();
		mDeviceIds = new DradalorSparseArray<Integer>();
	}

	public DevicePageHelper(Context context, BuilderConstant.BuilderUiHost uiHost) {
		this(context);
		mBuilderUIHost = uiHost;
	}

	@Override
	public View getViewForPage(int page) {
		ArrayList<LEDUpdateReceiver> receivers = new ArrayList<LEDUpdateReceiver>();
		Device childDevice = getDeviceForPage(page);

		ViewGroup pageLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_page_layout, null);
		TextView deviceNameView = (TextView) pageLayout.findViewById(R.id.device_name_text);
		// The device name header is hidden on phones and on the home-glance favorite keypad.
		if (mFavoriteKeypadEnum == FavoriteKeypadEnum.HOME_GLANCE_FAVORITE_KEYPAD || !GUIGlobalSettings.isTablet()) {
			deviceNameView.setVisibility(View.GONE);
		} else {
			String deviceName = KeypadControlHelper.getDeviceNameText(childDevice);

			// The area prefix is shown in two cases: when editing favorites in a whole-home area,
			// or when the last GUI state is a whole-home Area.
			boolean showWholeHome = ((mFavoriteKeypadEnum == FavoriteKeypadEnum.HOME_GLANCE_FAVORITE_KEYPAD_EDITING_SCREEN)
					&& FavoriteKeypadHelper.getInstance().getCurrentArea().isWholeHome())
					|| (GUIManager.getInstance().getLastStateObject() instanceof Area && ((Area) GUIManager.getInstance().getLastStateObject()).isWholeHome());

			if (showWholeHome) {
				// The device's grandparent gives the area name, so the header reads "Area >
				// Device".
				String areaName = childDevice.getParent().getParent().getName();
				deviceNameView.setText(areaName + " > " + deviceName);
			} else {
				deviceNameView.setText(deviceName);
			}
		}

		LinearLayout deviceLayout = (LinearLayout) pageLayout.findViewById(R.id.pagesView);
		// Column weights are fractions of this sum of 1, so the columns share the page width
		// equally.
		deviceLayout.setWeightSum(1.0f);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

		// For these families every column goes on one page, with each column keeping the default
		// weight of 1.
		if (childDevice.getDeviceFamily() == DeviceFamily.WALLSEETOUCH || childDevice.getDeviceFamily() == DeviceFamily.PICOCONTROL
				|| childDevice.getDeviceFamily() == DeviceFamily.HWI_SEETOUCH || childDevice.getDeviceFamily() == DeviceFamily.SIGNATURE_SERIES
				|| childDevice.getDeviceFamily() == DeviceFamily.ARCHITRAVE || childDevice.getDeviceFamily() == DeviceFamily.LEGACY_ARCHITRAVE
				|| childDevice.getDeviceFamily() == DeviceFamily.HOMEOWNER) {
			addColumns(deviceLayout, childDevice, receivers, params, getContext());
		} else if (childDevice.getDeviceFamily() == DeviceFamily.TABLETOPSEETOUCH || childDevice.getDeviceFamily() == DeviceFamily.QSG
				|| childDevice.getDeviceFamily() == DeviceFamily.INTERNATIONALSEETOUCH || childDevice.getDeviceFamily() == DeviceFamily.PALLADIOM
				|| childDevice.getDeviceFamily() == DeviceFamily.LEGACY_INTERNATIONALSEETOUCH || childDevice.getDeviceFamily() == DeviceFamily.LEGACY_WALLSEETOUCH
				|| childDevice.getDeviceFamily() == DeviceFamily.HWI_INTERNATIONALSEETOUCH || childDevice.getDeviceFamily() == DeviceFamily.ARCHITECTUAL_SLIM_BUTTON
				|| childDevice.getDeviceFamily() == DeviceFamily.LEGACY_ARCHITECTUAL_SLIM_BUTTON || childDevice.getDeviceFamily() == DeviceFamily.DESIGNER_SLIM_BUTTON
				|| childDevice.getDeviceFamily() == DeviceFamily.HWI_TABLETOP || childDevice.getDeviceFamily() == DeviceFamily.LARGE_BUTTON
				|| childDevice.getDeviceFamily() == DeviceFamily.WEBONLY || childDevice.getDeviceFamily() == DeviceFamily.BANG_AND_OLUFSEN
				|| childDevice.getDeviceFamily() == DeviceFamily.LEGACY_BANG_AND_OLUFSEN || childDevice.getDeviceFamily() == DeviceFamily.EUROPEAN
				|| childDevice.getDeviceFamily() == DeviceFamily.INTEGRATIONBUTTONS) {

			// Integration buttons on a tablet are split over pages of mColumnsPerPage columns. For
			// example, with 7 columns and 3 per page, page 0 gets 3 (4 capped to 3), page 1 gets
			// 3, and page 2 gets 7-6 = 1 column, which is column 6.
			if (childDevice.getDeviceFamily() == DeviceFamily.INTEGRATIONBUTTONS && GUIGlobalSettings.isTablet()) {
				int totalColumns = KeypadControlHelper.getNumberOfColumns(childDevice);
				int curColumns = totalColumns - mColumnsPerPage * page;
				if (curColumns > mColumnsPerPage) {
					curColumns = mColumnsPerPage;
				}
				// The weight divides the width among this page's columns, so a last page with one
				// column gives it the whole width.
				params.weight = 1.0f / curColumns;
				for (int i = 0; i < curColumns; i++) {
					addColumns(deviceLayout, childDevice, receivers, params, mColumnsPerPage * page + i, getContext());
				}
			} else if (!GUIGlobalSettings.isTablet() || mFavoriteKeypadEnum == FavoriteKeypadEnum.HOME_GLANCE_FAVORITE_KEYPAD) {
				int column = -1;
				for (int i = 0; i < mPageToDevice.size(); i++) {
					if (mPageToDevice.get(i) == mDevicesToBeShown.indexOf(childDevice)) {
						column = page - i;
						break;
					}
				}
				addColumns(deviceLayout, childDevice, receivers, params, column, getContext());
			} else {
				// On other tablet pages the whole device fits on one page, split evenly.
				params.weight = 1.0f / KeypadControlHelper.getNumberOfColumns(childDevice);
				addColumns(deviceLayout, childDevice, receivers, params, getContext());
			}
		}

		// Recorded per page so that cleanup(page), queryLEDs and toggleChevronVisibility can reach
		// these columns later.
		mReceivers.put(page, receivers);
		mDeviceIds.put(page, childDevice.getIntegrationId());
		// The listener is bound to this page's layout and its locked_text view.
		DradalorSecurityObject.SecurityUpdateListener listener = new SimpleSecurityUpdateListener(pageLayout, pageLayout.findViewById(R.id.locked_text));
		mSecurityListeners.put(page, listener);

		childDevice.addSecurityUpdateListener(listener);
		// The tag lets cleanup(page, pageView) find the device whose security listener must be
		// removed.
		pageLayout.setTag(childDevice);
		return pageLayout;
	}

	/**
	 * Obtain the device to be displayed for the given page of the ViewPager.
	 * 
	 * On a phone, in favorites mode, or when the devices shown are integration buttons, mPageToDevice maps the page to the index of its device.
	 * 
	 * Otherwise each page shows one device, found at the index of the page.
	 * 
	 * @param page
	 *            The index of the page we are trying to display.
	 * @return device The device for this page of the pager.
	 */
	private Device getDeviceForPage(int page) {
		Device device = null;
		if (mFavoriteKeypadEnum != FavoriteKeypadEnum.HOME_GLANCE_FAVORITE_KEYPAD && GUIGlobalSettings.isTablet()) {
			// Only the first device decides the mode, so the list must not be empty.
			if (mDevicesToBeShown.get(0).isIntegrationButtonsDevice()) {
				device = mDevicesToBeShown.get(mPageToDevice.get(page));
			} else {
				device = mDevicesToBeShown.get(page);
			}
		} else {
			device = mDevicesToBeShown.get(mPageToDevice.get(page));
		}
		return device;
	}

	/**
	 * A columnIndex of -1 adds every column of the device; any other value adds just that one
	 * column. All columns added in one call share the same params object.
	 */
	private void addColumns(LinearLayout parent, Device device, ArrayList<LEDUpdateReceiver> receivers, LinearLayout.LayoutParams params, int columnIndex, Context context) {
		int columns = KeypadControlHelper.getNumberOfColumns(device);
		KeypadColumn column;

		if (columnIndex == -1) {
			for (int i = 0; i < columns; i++) {
				column = new KeypadColumn(context, mBuilderUIHost);
				column.setFavoriteKeypadEnum(mFavoriteKeypadEnum);
				column.setPropertiesForKeypad(i, columns, device);
				column.setLayoutParams(params);
				parent.addView(column);
				receivers.add(column);
			}
		} else {
			column = new KeypadColumn(context, mBuilderUIHost);
			column.setFavoriteKeypadEnum(mFavoriteKeypadEnum);
			column.setPropertiesForKeypad(columnIndex, columns, device);
			column.setLayoutParams(params);
			parent.addView(column);
			receivers.add(column);
		}
	}

	/**
	 * Adds every column of the device.
	 */
	private void addColumns(LinearLayout parent, Device device, ArrayList<LEDUpdateReceiver> receivers, LinearLayout.LayoutParams params, Context context) {
		addColumns(parent, device, receivers, params, -1, context);
	}

	@Override
	public void cleanup(int page, View pageView) {
		super.cleanup(page, pageView);

		if (pageView != null) {
			Device device = (Device) pageView.getTag();

			if (device != null) {
				device.removeSecurityUpdateListener(mSecurityListeners.get(page));
				mSecurityListeners.remove(page);
			}
		}
	}

	@Override
	public void cleanup(int page) {
		// Removes only the page's LED receivers from TelnetManager. Pages never built are ignored,
		// and security listeners are left to the two-argument cleanup.
		if (mReceivers.size() != 0 && mReceivers.containsKey(page)) {
			ArrayList<LEDUpdateReceiver> retrievedArray = mReceivers.get(page);
			for (int index = 0; index < retrievedArray.size(); index++) {
				TelnetManager.getInstance().removeLEDUpdateReceiver(retrievedArray.get(index));
			}

			mReceivers.remove(page);
		}
	}

	/**
	 * Replaces the list and rebuilds mPageToDevice from scratch. A device with 0 columns gets no
	 * page.
	 */
	public void setDevices(DevicesList deviceList) {
		mDevicesToBeShown = deviceList;
		mPageToDevice = new ArrayList<Integer>();

		for (int deviceIndex = 0; deviceIndex < mDevicesToBeShown.size(); deviceIndex++) {
			Device device = mDevicesToBeShown.get(deviceIndex);
			int limit = KeypadControlHelper.getNumberOfColumns(device);

			for (int i = 0; i < limit; i++) {
				mPageToDevice.add(deviceIndex);
			}
		}
	}

	@Override
	public void cleanup() {
		for (ArrayList<LEDUpdateReceiver> receivers : mReceivers.values()) {
			for (LEDUpdateReceiver rec : receivers) {
				TelnetManager.getInstance().removeLEDUpdateReceiver(rec);
			}
		}
		mReceivers.clear();

		for (int i = 0; i < mSecurityListeners.size(); i++) {
			int page = mSecurityListeners.keyAt(i);
			getDeviceForPage(page).removeSecurityUpdateListener(mSecurityListeners.get(page));
		}
		mSecurityListeners.clear();
	}

	public void toggleChevronVisibility() {
		// The global level-editing state is switched first, so each column reads the new state
		// when it updates its chevrons.
		GUIManager.getInstance().toggleLevelEditingState();
		for (ArrayList<LEDUpdateReceiver> devicePage : mReceivers.values()) {
			for (LEDUpdateReceiver column : devicePage) {
				// This cast holds because addColumns is the only code that fills mReceivers, and
				// it adds only KeypadColumns.
				KeypadColumn keypadColumn = (KeypadColumn) column;
				keypadColumn.handleChevronVisibility();
			}
		}
	}

	public void setPagingForFavoriteKeypads(FavoriteKeypadEnum favoriteEnum) {
		this.mFavoriteKeypadEnum = favoriteEnum;
	}

	public void queryLEDs() {
		for (ArrayList<LEDUpdateReceiver> columns : mReceivers.values()) {
			for (LEDUpdateReceiver column : columns) {
				// Each live column sends its own LED query command.
				column.sendQueryCommand();
			}
		}
	}

	public void setColumnsPerPage(int columnsPerPage) {
		mColumnsPerPage = columnsPerPage;
	}
}
