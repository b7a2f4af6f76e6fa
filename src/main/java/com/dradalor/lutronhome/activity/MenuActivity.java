package com.dradalor.lutronhome.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SlidingDrawer;

import com.dradalor.lutronhome.common.GUIActivityTransition;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhomeplus.R;

/**
 * A screen with the common menu (systems, settings, about, support file), the up button and the
 * navigation drawer. Subclasses show the add, refresh and other items they use.
 */
public abstract class MenuActivity extends DradalorLocalizedActivity {

    // Rows of R.array.drawer_items; the rows after these open the common menu's items below.
    protected static final int DRAWER_AREAS = 0;
    protected static final int DRAWER_REMOTE_ACCESS = 1;
    private static final int[] DRAWER_MENU_ITEMS = {R.id.edit_systems_from_menu, R.id.edit_settings,
            R.id.about_application, R.id.send_support_file};

    // Null until the menu is built.
    protected MenuItem mSystemsMenuItem;
    protected MenuItem mAddMenuItem;
    protected MenuItem mRefreshMenuItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common, menu);
        mSystemsMenuItem = menu.findItem(R.id.edit_systems_from_menu);
        mAddMenuItem = menu.findItem(R.id.action_add);
        mRefreshMenuItem = menu.findItem(R.id.action_refresh);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return openCommonItem(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    /**
     * Opens an item of the common menu, from the menu or the drawer; false if it is none of them.
     */
    private boolean openCommonItem(int itemId) {
        switch (itemId) {
            case android.R.id.home:
                navigateUp();
                return true;
            case R.id.about_application:
                GeneralHelper.showVersionInfoDialog(this);
                return true;
            case R.id.send_support_file:
                new GeneralHelper().launchFeedback(this);
                return true;
            case R.id.edit_systems_from_menu:
                startActivity(new Intent(this, GUIEditSystems.class));
                return true;
            case R.id.edit_settings:
                startActivity(new Intent(this, GUISettings.class));
                return true;
            default:
                return false;
        }
    }

    /**
     * Leaves the screen for the one below it.
     */
    public void navigateUp() {
        finish();
        GUIActivityTransition.overridePendingTransitionLeft(this);
    }

    /**
     * Shows the up button in the action bar if the screen has one.
     */
    protected void showUpNav() {
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * Puts the content view set by the subclass into the drawer layout, whose handle opens the
     * list of R.array.drawer_items. Must follow setContentView.
     */
    protected void setupDrawer() {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        View screen = content.getChildAt(0);
        content.removeView(screen);
        View drawerLayout = getLayoutInflater().inflate(R.layout.drawer_list, content, false);
        ((ViewGroup) drawerLayout.findViewById(R.id.content_frame)).addView(screen);
        content.addView(drawerLayout);

        final ListView drawerList = (ListView) drawerLayout.findViewById(R.id.left_drawer);
        drawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, R.id.item_title,
                getResources().getStringArray(R.array.drawer_items)));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((SlidingDrawer) drawerList.getParent()).close();
                if (position > DRAWER_REMOTE_ACCESS) {
                    openCommonItem(DRAWER_MENU_ITEMS[position - DRAWER_REMOTE_ACCESS - 1]);
                } else {
                    startActivity(getDrawerScreen(position));
                }
            }
        });
    }

    /**
     * The screen a drawer row opens. Here no project is assumed, so the areas are reached through
     * the splash screen, which connects to the default system first.
     */
    protected Intent getDrawerScreen(int position) {
        if (position == DRAWER_REMOTE_ACCESS) {
            return new Intent(this, GuiRemoteAccessLogin.class);
        }
        return new Intent(this, GUISplashScreen.class).putExtra("com.dradalor.lutronhome.load_root_area", true);
    }
}
