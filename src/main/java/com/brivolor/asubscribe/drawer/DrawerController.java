/*
 * On attach, finds the screen's DrawerLayout and toolbar and creates the toggle that links them.
 * Both fields stay null until attach runs, so callers must not use the getters earlier. The toggle
 * is added as a drawer listener so its icon follows the drawer as it opens and closes. syncState
 * then matches the icon to the drawer's current state. The remaining overrides give the base class
 * its layout, drawer, navigation view and status bar resources.
 */
package com.brivolor.asubscribe.drawer;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.brivolor.asubscribe.BaseActivity;
import com.brivolor.asubscribe.R;
import com.brivolor.common.menu.MenuItemHandler;
import com.brivolor.common.navigation.NavigationComponent;

/**
 * Navigation drawer of the drawer screens. Holds the DrawerLayout and the toolbar toggle that opens it.
 */
public class DrawerController extends NavigationComponent<BaseActivity> {

    /**
     * Set only by attach and kept for the life of the screen.
     */
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    public DrawerController(MenuItemHandler<BaseActivity> navigationHandler) {
        super(navigationHandler);
    }

    @Override
    public void attach(BaseActivity screen) {
        super.attach(screen);
        drawerLayout = screen.findViewById(getDrawerLayoutId());
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        drawerToggle = new ActionBarDrawerToggle(screen, drawerLayout, toolbar, R.string.nav_open, R.string.nav_close);
        // Without this listener, opening the drawer by swipe would not update the toggle icon.
        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the icon to the drawer's current state when the drawer starts open, as after a
        // restore.
        drawerToggle.syncState();
    }

    /**
     * @return the toggle made on attach, null before
     */
    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    /**
     * @return the drawer layout found on attach, null before
     */
    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    @Override
    protected int getDrawerLayoutId() {
        return R.id.drawer_layout;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.primary_dark;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.nav_drawer;
    }

    @Override
    protected int getNavigationViewId() {
        return R.id.nav_view;
    }
}
