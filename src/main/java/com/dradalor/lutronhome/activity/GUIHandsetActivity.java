package com.dradalor.lutronhome.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhomeplus.R;

/**
 * A handset screen: it knows which screen shows a saved object (last state, favorite or the
 * project's root area) and offers the favorite and edit menu items.
 */
public abstract class GUIHandsetActivity extends MenuActivity {

    private static final String TAG = "GUIHandsetActivity";

    protected static final String TYPE_OF_SAVED_OBJECT = "com.dradalor.lutronhome.typeofsavedobjecttoload";
    private static final String APPLICATION_STARTUP = "com.dradalor.lutronhome.application_startup_key";
    // Values of both TYPE_OF_SAVED_OBJECT and the start-up preference
    protected static final int LAST_STATE = 1;
    protected static final int FAVORITE = 2;
    protected static final int INITIAL_SCREEN = 3;

    // Null until the menu is built; both start hidden.
    protected MenuItem mFavoriteMenuItem;
    protected MenuItem mEditMenuItem;
    // The plain favorite icon, kept to restore it after the highlighted one.
    protected Drawable mOriginalFavoriteDrawable;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        mFavoriteMenuItem = menu.findItem(R.id.action_favorite);
        mEditMenuItem = menu.findItem(R.id.action_edit);
        setupFavoriteMenuitem();
        return ret;
    }

    /**
     * Highlights and disables the favorite item when the last state object is the favorite;
     * otherwise a click asks to make the last state object the favorite.
     */
    protected void setupFavoriteMenuitem() {
        if (mOriginalFavoriteDrawable == null) {
            mOriginalFavoriteDrawable = mFavoriteMenuItem.getIcon();
        }
        DradalorDomainObject lastState = GUIManager.getInstance().getLastStateObject();
        DradalorDomainObject favorite = GUIManager.getInstance().getFavoriteObject();
        if (lastState != null && favorite != null && lastState.getFullPath().equals(favorite.getFullPath())) {
            mFavoriteMenuItem.setIcon(R.drawable.ic_action_favorite_hightlighted);
            mFavoriteMenuItem.setEnabled(false);
        } else {
            mFavoriteMenuItem.setEnabled(true);
            mFavoriteMenuItem.setIcon(mOriginalFavoriteDrawable);
            mFavoriteMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    GUIHelper.makeGenericYesNoDialogWindow(GUIHandsetActivity.this, getString(R.string.setnewfavoritescreen),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    GUIManager.getInstance().setFavoriteObject(GUIManager.getInstance().getLastStateObject());
                                    setupFavoriteMenuitem();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    return true;
                }
            });
        }
    }

    @Override
    protected Intent getDrawerScreen(int position) {
        return position == DRAWER_AREAS ? getInitialScreen() : super.getDrawerScreen(position);
    }

    /**
     * The screen of the last state object, on its saved page.
     */
    public Intent getLastStateScreen() {
        int pageNum = 0;
        try {
            pageNum = SystemManager.getInstance().getDefaultSystem().getLastStateObjectPageNum();
        } catch (SystemNotLoadedException e) {
            DebugLog.getInstance().debugLog(TAG + " getLastStateScreen: no default system");
        }
        return getScreenForObject(GUIManager.getInstance().getLastStateObject(), LAST_STATE, pageNum);
    }

    /**
     * The area menu of the project's root area.
     */
    public Intent getInitialScreen() {
        try {
            GUIManager.getInstance().setLastStateObject(Project.getInstance().getRootArea());
        } catch (SystemNotLoadedException e) {
            DebugLog.getInstance().debugLog(TAG + " getInitialScreen: system not loaded");
        }
        return new Intent(this, GUIAreaMenu.class);
    }

    /**
     * The screen chosen in the start-up setting: "1" last state, "2" favorite, "3" initial screen.
     */
    public Intent getApplicationStartupScreen() {
        String startup = PreferenceManager.getDefaultSharedPreferences(this).getString(APPLICATION_STARTUP, String.valueOf(LAST_STATE));
        switch (Integer.parseInt(startup)) {
            case FAVORITE:
                return getScreenForObject(GUIManager.getInstance().getFavoriteObject(), FAVORITE,
                        GUIManager.getInstance().getFavoriteObjectPageNum());
            case INITIAL_SCREEN:
                return getInitialScreen();
            default:
                return getLastStateScreen();
        }
    }

    /**
     * A keypad opens its group's keypad screen, an HVAC the temperature screen and an area the area
     * menu; anything else, or nothing saved, gives the initial screen. The object (a keypad's
     * group) becomes the last state, which those screens read.
     */
    private Intent getScreenForObject(DradalorDomainObject obj, int typeOfObject, int pageNum) {
        if (obj instanceof Device) {
            obj = obj.getParent();
        }
        String screen;
        if (obj instanceof DeviceGroup) {
            screen = GUIKeypad.class.getName();
        } else if (obj instanceof HVAC) {
            screen = GUITemperature.class.getName();
        } else if (obj instanceof Area) {
            screen = GUIAreaMenu.class.getName();
        } else {
            return getInitialScreen();
        }
        GUIManager.getInstance().setLastStateObject(obj, pageNum);
        return new Intent().setClassName(this, screen).putExtra(TYPE_OF_SAVED_OBJECT, typeOfObject);
    }
}
