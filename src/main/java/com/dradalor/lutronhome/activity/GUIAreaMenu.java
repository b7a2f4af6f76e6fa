package com.dradalor.lutronhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.common.DradalorConstant.WholeHomeZoneScreens;
import com.dradalor.lutronhome.common.GUIActivityTransition;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.KeypadControlHelper;
import com.dradalor.lutronhome.common.ScreenConnectionHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The handset's menu of the last-state area, six entries a page (a fling or a page dot turns the
 * page): its sub-areas, which open this screen again, its lights, shades, fans and misc zones,
 * its keypads and its HVACs. On the root area the zone entries are the whole-home lists, shown
 * when the show-whole-home setting is on.
 */
public class GUIAreaMenu extends GUIHandsetActivity {

    /** Extra of the zone list screen: the ordinal of a WholeHomeZoneScreens. */
    public static final String WHOLE_HOME_ZONE_TYPE = "WholeHomeZoneType";
    private static final String SHOW_WHOLE_HOME = "com.dradalor.lutronhome.show_whole_home";

    private static final int[] BUTTONS = { R.id.areamenu_top_left_button, R.id.areamenu_top_right_button,
            R.id.areamenu_mid_left_button, R.id.areamenu_mid_right_button, R.id.areamenu_bottom_left_button,
            R.id.areamenu_bottom_right_button };
    private static final int[] TEXTS = { R.id.areamenu_top_left_text, R.id.areamenu_top_right_text,
            R.id.areamenu_mid_left_text, R.id.areamenu_mid_right_text, R.id.areamenu_bottom_left_text,
            R.id.areamenu_bottom_right_text };

    private Area mArea;
    private final List<Entry> mEntries = new ArrayList<Entry>();
    private int mPage;
    private LinearLayout mDots;
    private GestureDetector mGestures;
    private ScreenConnectionHelper mConnection;

    /**
     * One entry: its text and icon, the object it opens, and for a zone list its kind.
     */
    private static class Entry {
        final String mText;
        final int mIcon;
        final DradalorDomainObject mObject;
        final WholeHomeZoneScreens mZones;

        Entry(String text, int icon, DradalorDomainObject object, WholeHomeZoneScreens zones) {
            mText = text;
            mIcon = icon;
            mObject = object;
            mZones = zones;
        }
    }

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_areamenu);
        setupDrawer();
        mDots = (LinearLayout) findViewById(R.id.areamenu_page_dot_holder);
        for (int i = 0; i < BUTTONS.length; i++) {
            final int slot = i;
            findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(getScreen(mEntries.get(mPage * BUTTONS.length + slot)));
                    GUIActivityTransition.overridePendingTransitionRight(GUIAreaMenu.this);
                }
            });
        }
        mGestures = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dx = e2.getX() - e1.getX();
                return Math.abs(dx) > 40 && Math.abs(velocityX) > 100 && showPage(mPage + (dx < 0 ? 1 : -1));
            }
        });
        mConnection = new ScreenConnectionHelper(this);
        loadArea();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        loadArea();
    }

    @Override
    protected void onResumeOverridden() {
        super.onResumeOverridden();
        // Coming back from a screen it opened, this area is the last state again.
        GUIManager.getInstance().setLastStateObject(mArea);
        mConnection.resume();
        GUIHelper.logFlurryEvent("navigation.guiareamenu.loaded");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mConnection != null) {
            mConnection.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (mConnection != null) {
            mConnection.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        mFavoriteMenuItem.setVisible(true);
        return ret;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A fling turns the page and is not also a click on the entry under it.
        if (mGestures != null && mGestures.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Up goes to the enclosing area's menu, an existing one if it is below this screen.
     */
    @Override
    public void navigateUp() {
        GUIManager.getInstance().setLastStateObject(mArea.getParent());
        startActivity(new Intent(this, GUIAreaMenu.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        GUIActivityTransition.overridePendingTransitionLeft(this);
        finish();
    }

    /**
     * Shows the last-state area, or the root area when the last state is no area.
     */
    private void loadArea() {
        DradalorDomainObject lastState = GUIManager.getInstance().getLastStateObject();
        try {
            mArea = lastState instanceof Area ? (Area) lastState : Project.getInstance().getRootArea();
        } catch (SystemNotLoadedException e) {
            // The sanity check on resume restarts the app.
            return;
        }
        setTitle(mArea.getName());
        if (!mArea.isWholeHome()) {
            showUpNav();
        } else if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
        }
        mEntries.clear();
        for (Area area : mArea.getAreas()) {
            mEntries.add(new Entry(area.getName(), R.drawable.round_border, area, null));
        }
        if (!mArea.isWholeHome() || PreferenceManager.getDefaultSharedPreferences(this).getBoolean(SHOW_WHOLE_HOME, true)) {
            // On HWQS the shades are listed as shade groups, as the zone list shows them.
            boolean hwqs = SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.HWQS;
            addZones(R.string.drawer_item_lights, R.drawable.menu_adjustlights_button, mArea.getLights(), WholeHomeZoneScreens.lights);
            addZones(R.string.drawer_item_shades, R.drawable.menu_adjustshades_button,
                    hwqs ? mArea.getShadeGroups() : mArea.getShades(), WholeHomeZoneScreens.shades);
            addZones(R.string.drawer_item_fans, R.drawable.menu_adjustfans_button, mArea.getFans(), WholeHomeZoneScreens.fans);
            addZones(R.string.drawer_item_misc, R.drawable.menu_adjustmisc_button, mArea.getMiscZones(), WholeHomeZoneScreens.misc);
        }
        // The area's list holds its sub-areas' groups too; only its own are entries here.
        for (DeviceGroup group : mArea.getDeviceGroups()) {
            if (group.getParent() == mArea && !(KeypadControlHelper.getTheKeypads(group).isEmpty()
                    && KeypadControlHelper.getIntegrationButtonDevice(group).isEmpty())) {
                mEntries.add(new Entry(group.getName(), R.drawable.menu_seetouch_wall_button, group, null));
            }
        }
        for (HVAC hvac : mArea.getHvacs()) {
            mEntries.add(new Entry(hvac.getName(), R.drawable.menu_temperature_button, hvac, null));
        }
        GUIHelper.addPageNumberDots(getPageCount(), 0, mDots);
        for (int i = 0; i < mDots.getChildCount(); i++) {
            final int page = i;
            mDots.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(page);
                }
            });
        }
        mDots.setVisibility(getPageCount() > 1 ? View.VISIBLE : View.GONE);
        mPage = -1;
        showPage(0);
    }

    private void addZones(int text, int icon, List<Zone> zones, WholeHomeZoneScreens kind) {
        if (!zones.isEmpty()) {
            mEntries.add(new Entry(getString(text), icon, mArea, kind));
        }
    }

    private int getPageCount() {
        return Math.max(1, (mEntries.size() + BUTTONS.length - 1) / BUTTONS.length);
    }

    /**
     * Fills the six slots from the page's entries; returns false for a page that does not exist.
     */
    private boolean showPage(int page) {
        if (page < 0 || page >= getPageCount() || page == mPage) {
            return false;
        }
        mPage = page;
        for (int i = 0; i < BUTTONS.length; i++) {
            int index = page * BUTTONS.length + i;
            Entry entry = index < mEntries.size() ? mEntries.get(index) : null;
            ImageButton button = (ImageButton) findViewById(BUTTONS[i]);
            TextView text = (TextView) findViewById(TEXTS[i]);
            button.setVisibility(entry != null ? View.VISIBLE : View.INVISIBLE);
            text.setVisibility(entry != null ? View.VISIBLE : View.INVISIBLE);
            if (entry != null) {
                button.setImageResource(entry.mIcon);
                button.setContentDescription(entry.mText);
                text.setText(entry.mText);
            }
        }
        GUIHelper.configureUIPageNumberIndicator(page, mDots);
        return true;
    }

    /**
     * The screen an entry opens. Its object becomes the last state, which that screen shows: an
     * area (this screen, or a zone list of the area's zones of one kind), a keypad group or an
     * HVAC.
     */
    private Intent getScreen(Entry entry) {
        GUIManager.getInstance().setLastStateObject(entry.mObject);
        if (entry.mZones != null) {
            return new Intent(this, GUIZoneList.class).putExtra(WHOLE_HOME_ZONE_TYPE, entry.mZones.ordinal());
        } else if (entry.mObject instanceof DeviceGroup) {
            // A keypad opened from here starts where its kind starts, not on a page selected before.
            GUIManager.getInstance().setKeypadSelectedPage(-1);
            return new Intent(this, GUIKeypad.class);
        } else if (entry.mObject instanceof HVAC) {
            return new Intent(this, GUITemperature.class).putExtra(TYPE_OF_SAVED_OBJECT, LAST_STATE);
        }
        return new Intent(this, GUIAreaMenu.class);
    }
}
