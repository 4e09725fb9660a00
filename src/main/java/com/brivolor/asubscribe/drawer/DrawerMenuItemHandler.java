/*
 * Maps drawer item ids to actions. About starts AboutActivity. Log out calls clearSession and then
 * onSessionCleared, in that order. It returns true only for these two items, so any other item
 * returns false and the caller can handle it.
 */
package com.brivolor.asubscribe.drawer;

import android.content.Intent;
import android.view.MenuItem;

import com.brivolor.asubscribe.AboutActivity;
import com.brivolor.asubscribe.BaseActivity;
import com.brivolor.asubscribe.R;
import com.brivolor.asubscribe.SubscribeApplication;
import com.brivolor.common.menu.MenuItemHandler;

/**
 * Drawer menu: About opens the about screen, Log out ends the session and returns to login.
 */
public class DrawerMenuItemHandler implements MenuItemHandler<BaseActivity> {

    @Override
    public boolean onMenuItemSelected(MenuItem item, BaseActivity activity) {
        final int itemId = item.getItemId();
        if (itemId == R.id.nav_about) {
            activity.startActivity(new Intent(activity, AboutActivity.class));
            return true;
        }
        if (itemId == R.id.nav_logout) {
            SubscribeApplication application = activity.getSubscribeApplication();
            application.clearSession();
            application.onSessionCleared();
            return true;
        }
        return false;
    }
}
