/*
 * Configures each screen's toolbar: it uses R.id.toolbar and takes the title from getScreenName.
 * Home-up is on only when the screen's modes lack NAV_DRAWER. AddSubscriberActivity returns
 * NAV_DRAWER and TOOLBAR, so it gets no home-up and a null title.
 */
package com.brivolor.asubscribe.drawer;

import com.brivolor.asubscribe.BaseActivity;
import com.brivolor.asubscribe.R;
import com.brivolor.common.BaseScreen;
import com.brivolor.common.navigation.ToolbarComponent;

/**
 * Toolbar of the app's screens, titled with the screen name. Screens without the drawer get home-up.
 */
public class DrawerComponent extends ToolbarComponent<BaseActivity> {

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Drawer screens show the drawer toggle in the home position instead.
     */
    @Override
    protected boolean isHomeUpEnabled(BaseActivity screen) {
        return !screen.getModes().contains(BaseScreen.ToolbarMode.NAV_DRAWER);
    }

    @Override
    protected String getTitle(BaseActivity screen) {
        return screen.getScreenName();
    }
}
