/*
 * Shows the keypads of one device group as swipeable pages, one page per keypad or, for some
 * keypad kinds, one page per column of the first keypad. onCreateOverridden finds the group from
 * saved state or GUIManager's last state object, builds the device list, sizes the pager and picks
 * the start page. PageChangeHelper then writes each selected page back into GUIManager, and
 * resume, the favorite item and back navigation read it from there. Outside demo mode a handler
 * handed to TelnetReconnectHelper shows a no-connection popup or re-queries LEDs, and onDestroy
 * tears that helper and the disconnect receiver down.
 */
package com.dradalor.lutronhome.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.common.GUIActivityTransition;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.KeypadControlHelper;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.TelnetReconnectHelper;
import com.dradalor.lutronhome.listener.TelnetDisconnectReceiver;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.DevicesList;
import com.dradalor.lutronhome.tablet.DevicePageHelper;
import com.dradalor.lutronhome.tablet.DradalorPagerAdapter;
import com.dradalor.lutronhomeplus.R;

public class GUIKeypad extends GUIHandsetActivity implements TelnetDisconnectReceiver {

    private int mPageCount;
    private int mCurrentPage = 0;
    /**
     * Not reassigned in this class, so the title, favorite state and tweak checks all use the
     * first device in mKeypads.
     */
    private int mSelectedDeviceIndex = 0;
    private DevicesList mKeypads;
    private DeviceGroup mDeviceGroup;
    /**
     * Static, so each instance created outside demo mode replaces the handler of any earlier one.
     */
    private static Handler mHandler;
    private TelnetReconnectHelper mTelnetHelper;
    private DevicePageHelper mPageHelper;
    private DradalorPagerAdapter mPagerAdapter;
    private ViewPager mMiddleLayout;


    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_keypad);
        setupDrawer();
        showUpNav();
        if (!GUIManager.getInstance().isDemoMode()) {
            mHandler = new DradalorHandler<GUIKeypad>(this) {
                @Override
                public void handleMsg(Message msg) {

                    // Messages may arrive after the activity started finishing, when popups must
                    // not be shown.
                    if (!getTarget().isFinishing()) {

                        // Cancel all popups, either it'll be a new
                        // popup or a connected dialog.
                        mTelnetHelper.dismissPopups();

                        // Popups were just dismissed, so exactly one of these runs: the
                        // no-connection popup, or an LED refresh once the link is back.
                        if (!mTelnetHelper.connected()) {

                            mTelnetHelper.showNoTelnetConnectionPopup();

                        } else {

                            mPageHelper.queryLEDs();
                        }
                    }
                }
            };

            mTelnetHelper = new TelnetReconnectHelper(this, mHandler);
            TelnetManager.getInstance().addTelnetDisconnectReceiver(this);
        }


        mMiddleLayout = (ViewPager) findViewById(R.id.keypad_viewpager);
        mPageHelper = new DevicePageHelper(this);

        // The key holds the group's full path written by onSaveInstanceState, so a recreated
        // activity reopens the same group.
        if (savedInstanceState != null && savedInstanceState.containsKey("com.dradalor.lutronhome.saveddevicegroup")) {
            String savedDeviceGroupName =  savedInstanceState.getString("com.dradalor.lutronhome.saveddevicegroup");
            mDeviceGroup = GUIManager.getInstance().getDeviceGroupByFullPath(savedDeviceGroupName);
        } else {
            // When the last state object is not a DeviceGroup, mDeviceGroup stays null and is
            // passed as null to the helpers below.
            if (GUIManager.getInstance().getLastStateObject() instanceof DeviceGroup) {
                mDeviceGroup = (DeviceGroup) GUIManager.getInstance().getLastStateObject();
            }
        }

        mKeypads = KeypadControlHelper.getTheKeypads(mDeviceGroup);

        // Integration button devices come after the keypads, so mKeypads.get(0) is a keypad
        // whenever the group has one.
        mKeypads.addAll(KeypadControlHelper.getIntegrationButtonDevice(mDeviceGroup));

        // With no devices, setup stops here and mPagerAdapter stays null; onResumeOverridden and
        // isTweakingAllowed check for this.
        if (mKeypads.size() == 0) {
            return;
        }

        // Only the first device decides the layout. A first device with 3 columns gives 3 pages
        // whatever the list size; otherwise two keypads give 2 pages.
        if (isQsgOrTtOrInt() || isIntegrationButtonsDevice() || isLegacyWallKeypad() || isMultiColumnPalladiom()) {
            mPageCount = KeypadControlHelper.getNumberOfColumns(mKeypads.get(0));
        } else {
            mPageCount = mKeypads.size();
        }

        if (isIntegrationButtonsDevice()) {
            boolean showIntegrationButtons = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("com.dradalor.lutronhome.show_integration_buttons", false);
            // Integration buttons are shown only when the preference is on and there is at least
            // one column; otherwise the activity leaves for the area menu and finishes.
            if (!showIntegrationButtons || mPageCount == 0) {
                navigateToAreaMenu();
            }
        }

        // The adapter draws pages through mPageHelper, so the devices and page count are set on
        // them before the pager shows anything.
        mPagerAdapter = new DradalorPagerAdapter(mPageHelper);
        mMiddleLayout.setAdapter(mPagerAdapter);
        mPageHelper.setDevices(mKeypads);
        mPagerAdapter.setCount(mPageCount);
        if (getActionBar() != null) {
            getActionBar().setTitle(KeypadControlHelper.getDeviceNameText(mKeypads.get(mSelectedDeviceIndex)));
        }

        // This may consume a page number left pending in GUIManager, so it is read once and reused
        // for both the dots and the pager.
        int currentPage = getCurrentPageNumber();

        LinearLayout pagenumholder = (LinearLayout) findViewById(R.id.keypad_layout_page_dot_holder);
        GUIHelper.addPageNumberDots(mPageCount, currentPage, pagenumholder);
        mMiddleLayout.setOnPageChangeListener(new PageChangeHelper());

        mMiddleLayout.setCurrentItem(currentPage);

    }

    /**
     * These four checks read index 0, so they are only valid after the empty-list return in
     * onCreateOverridden.
     */
    private boolean isQsgOrTtOrInt() {
        return mKeypads.get(0).isDeviceQsgOrTtOrInternational();
    }

    private boolean isIntegrationButtonsDevice() {
        return mKeypads.get(0).isIntegrationButtonsDevice();
    }

    private boolean isLegacyWallKeypad() {
        return mKeypads.get(0).isLegacyWallKeypad();
    }

    private boolean isMultiColumnPalladiom() {
        return mKeypads.get(0).isMultiColumnPalladiom();
    }

    /**
     * Keeps mCurrentPage, GUIManager's selected page and last state in step with the pager, then
     * refreshes the dots and the favorite and edit items for the new page.
     */
    private class PageChangeHelper extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            mCurrentPage = position;
            GUIManager.getInstance().setKeypadSelectedPage(position);
            // The device is paired with the page; setupFavoriteMenuitem compares this pair against
            // the stored favorite.
            GUIManager.getInstance().setLastStateObject(mKeypads.get(mSelectedDeviceIndex), position);

            LinearLayout pagenumholder = (LinearLayout) findViewById(R.id.keypad_layout_page_dot_holder);
            GUIHelper.configureUIPageNumberIndicator(position, pagenumholder);

            setupFavoriteMenuitem();
            handleEditButtonVisiblity();
        }
    }

    @Override
    protected void onDestroy() {
        // Editing state lives in the GUIManager singleton, so it is reset here to keep it from
        // carrying over to the next screen.
        GUIManager.getInstance().setLevelEditingState(false);

        if (mPageHelper != null) {
            mPageHelper.cleanup();
        }

        if (!GUIManager.getInstance().isDemoMode()) {
            TelnetManager.getInstance().removeTelnetDisconnectReceiver(this);

            // Popups are dismissed and monitoring stopped before the helper drops its context,
            // since both of those still use the activity.
            if (mTelnetHelper != null) {
                mTelnetHelper.dismissPopups();
                mTelnetHelper.stopMonitoringConnection();
                mTelnetHelper.nullOutContext();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onResumeOverridden() {
        super.onResumeOverridden();

        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }

        if (!GUIManager.getInstance().isDemoMode() && mTelnetHelper != null) {
            mTelnetHelper.reconnectIfNeeded();
        }

        // The bounds check covers an empty device list, where index 0 does not exist.
        if (mKeypads != null && mKeypads.size() > mSelectedDeviceIndex) {
            GUIManager.getInstance().setLastStateObject(mKeypads.get(mSelectedDeviceIndex), mCurrentPage);
        }

        GUIHelper.logFlurryEvent("navigation.guikeypad.loaded");
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (!GUIManager.getInstance().isDemoMode()) {
            // Cancel all popups, either it'll be a new
            // popup or a connected dialog.
            mTelnetHelper.dismissPopups();
        }
    }

    /**
     * Priority: a pending page in GUIManager, then the page stored for the favorite or last state,
     * then a default. For a QSG keypad with mPageCount 3 and no saved page, the result is 2.
     */
    private int getCurrentPageNumber() {
        int position;
        int keypadSelectedPage = GUIManager.getInstance().getKeypadSelectedPage();
        if (keypadSelectedPage != -1) {
            position = keypadSelectedPage;
            // Resetting to -1 makes a pending page apply to one screen opening only.
            GUIManager.getInstance().setKeypadSelectedPage(-1);
        } else {
            // 2 = favorite object, 1 = last state object, 3 = none
            int objectTypeToLoad = getIntent().getIntExtra(TYPE_OF_SAVED_OBJECT, INITIAL_SCREEN);
            if (objectTypeToLoad == FAVORITE) {

                try {
                    position = SystemManager.getInstance().getDefaultSystem().getFavoriteObjectPageNum();
                } catch (SystemNotLoadedException e) {
                    // With no system loaded the page is -1 rather than a saved value.
                    position = -1;
                }

            } else if (objectTypeToLoad == LAST_STATE) {
                try {
                    position = SystemManager.getInstance().getDefaultSystem().getLastStateObjectPageNum();
                } catch (SystemNotLoadedException e) {
                    position = -1;
                }
            } else if (isQsgOrTtOrInt() || isMultiColumnPalladiom()) {
                // Column-based keypads open on their last column instead of the first.
                position = mPageCount - 1;
            } else {
                position = 0;
            }

        }
        return position;
    }

    private void handleEditButtonVisiblity() {
        // The edit item exists only after onCreateOptionsMenu has run.
        if (mEditMenuItem != null) {
            mEditMenuItem.setVisible(isTweakingAllowed());
        }
    }

    @Override
    public void telnetDisconnected() {
        // mTelnetHelper is created only outside demo mode, hence the same check here.
        if (!isFinishing() && !GUIManager.getInstance().isDemoMode()) {
            mTelnetHelper.handleDisconnect();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path is saved; onCreateOverridden looks the group up again through GUIManager.
        if (mDeviceGroup != null)
            outState.putString("com.dradalor.lutronhome.saveddevicegroup", mDeviceGroup.getFullPath());
    }

    @Override
    public void onBackPressed() {
        // Back uses the same route as the up button, so the last state is set to the parent area.
        navigateUp();
    }

    /**
     * Unlike navigateUp, this reads mDeviceGroup.getParent() without a null check, and it also
     * clears the pending keypad page.
     */
    private void navigateToAreaMenu() {
        GUIManager.getInstance().setLastStateObject(mDeviceGroup.getParent());
        GUIManager.getInstance().setKeypadSelectedPage(-1);
        Intent intent = new Intent(GUIKeypad.this, GUIAreaMenu.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing area menu to the front instead of stacking
        // a new one on top of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        //Override the Left sliding animation.
        GUIActivityTransition.overridePendingTransitionLeft(this);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The parent class creates mFavoriteMenuItem and mEditMenuItem here; both are used right
        // after.
        boolean ret = super.onCreateOptionsMenu(menu);
        mFavoriteMenuItem.setVisible(true);

        if (isTweakingAllowed()) {
            mEditMenuItem.setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Each tap toggles the chevrons on the pages through mPageHelper; returning
                    // false does not mark the click as consumed.
                    mPageHelper.toggleChevronVisibility();
                    return false;
                }
            });

        } else {
            mEditMenuItem.setVisible(false);
        }
        return ret;
    }

    public boolean isTweakingAllowed() {
        Device deviceObj = null;
        if (mKeypads != null && mKeypads.size() > mSelectedDeviceIndex) {
            deviceObj = mKeypads.get(mSelectedDeviceIndex);
        }
        // A homeowner keypad is always tweakable. Any other device needs both the system-wide
        // switch and its own flag, so a tweakable device on a system with the switch off gives
        // false.
        return deviceObj != null && (deviceObj.isHomeownerKeypad() || SystemManager.getInstance().isKeypadTweakableEnabled() && deviceObj.isDeviceTweakable());
    }


    @Override
    public void navigateUp() {
        Log.d("GUIKeypad", "navigateUp called");
        // Without a group the area menu falls back to the last state, or the root area.
        if (mDeviceGroup != null) {
            GUIManager.getInstance().setLastStateObject(mDeviceGroup.getParent());
        }
        Intent intent = new Intent(this, GUIAreaMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        //Override the Left sliding animation.
        GUIActivityTransition.overridePendingTransitionLeft(this);
        finish();
    }

    @Override
    protected void setupFavoriteMenuitem() {

        // The item is highlighted and disabled only when the last state object and the favorite
        // share a full path and the favorite's page equals mCurrentPage. On page 1 of the favorite
        // keypad stored at page 0, it stays enabled.
        if (mFavoriteMenuItem != null) {

            // The first icon seen is kept so that the plain icon can be restored after a
            // highlight.
            if (mOriginalFavoriteDrawable == null) {
                mOriginalFavoriteDrawable = mFavoriteMenuItem.getIcon();
            }

            if (GUIManager.getInstance().getLastStateObject() != null && GUIManager.getInstance().getFavoriteObject() != null &&
                    GUIManager.getInstance().getLastStateObject().getFullPath().equals(GUIManager.getInstance().getFavoriteObject().getFullPath()) &&
                    GUIManager.getInstance().getFavoriteObjectPageNum() == mCurrentPage) {

                mFavoriteMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_action_favorite_hightlighted));
                mFavoriteMenuItem.setEnabled(false);


            } else {
                mFavoriteMenuItem.setEnabled(true);
                mFavoriteMenuItem.setIcon(mOriginalFavoriteDrawable);

                mFavoriteMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        GUIHelper.makeGenericYesNoDialogWindow(GUIKeypad.this, getString(R.string.setnewfavoritescreen),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The last state already holds the current device, so
                                    // confirming stores the current device and page; rerunning
                                    // setupFavoriteMenuitem then highlights the item.
                                    GUIManager.getInstance().setFavoriteObject(GUIManager.getInstance().getLastStateObject(), mCurrentPage);
                                    setupFavoriteMenuitem();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                        return false;
                    }
                });
            }
        }
    }
}
