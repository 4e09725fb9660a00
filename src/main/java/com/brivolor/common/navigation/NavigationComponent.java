/*
 * Attaches a navigation drawer to a screen by finding the drawer layout in the screen's activity
 * and inflating the subclass's drawer layout resource into it. Each tap on a navigation item
 * closes the drawers and is then handed to the shared MenuItemHandler together with the screen.
 * Subclasses supply the four resource ids. supports limits attachment to screens whose modes
 * include NAV_DRAWER.
 */
package com.brivolor.common.navigation;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MenuItem;

import androidx.annotation.ColorRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.brivolor.common.BaseScreen;
import com.brivolor.common.component.Component;
import com.brivolor.common.menu.MenuItemHandler;
import com.google.android.material.navigation.NavigationView;

public abstract class NavigationComponent<A extends BaseScreen> implements Component<A> {

    private final MenuItemHandler<A> navigationHandler;

    public NavigationComponent(MenuItemHandler<A> navigationHandler) {
        this.navigationHandler = navigationHandler;
    }

    @Override
    public void attach(final A screen) {
        Activity activity = screen.getActivity();

        // Find the drawer layout
        final DrawerLayout drawerLayout = activity.findViewById(getDrawerLayoutId());
        // The color id from getStatusBarColor is resolved to a color value here; the activity's
        // views must already contain the drawer layout id when attach runs.
        drawerLayout.setStatusBarBackgroundColor(ContextCompat.getColor(activity, getStatusBarColor()));

        // Inflate the nav drawer resource into the drawer layout
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The inflated layout is attached to the drawer layout, and the navigation view lookup
        // below comes after this so that a view inside the inflated layout can be found.
        inflater.inflate(getLayoutId(), drawerLayout);

        NavigationView navigationView = activity.findViewById(getNavigationViewId());
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Drawers close before the handler runs, whatever it returns; the handler's
                // boolean becomes the listener's result.
                drawerLayout.closeDrawers();
                return navigationHandler.onMenuItemSelected(menuItem, screen);
            }
        });
    }

    @Override
    public boolean supports(A screen) {
        return screen.getModes().contains(BaseScreen.ToolbarMode.NAV_DRAWER);
    }

    @IdRes
    protected abstract int getDrawerLayoutId();

    @ColorRes
    protected abstract int getStatusBarColor();

    @LayoutRes
    protected abstract int getLayoutId();

    @IdRes
    protected abstract int getNavigationViewId();
}
