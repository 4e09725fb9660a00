package com.brivolor.common.menu;

import android.view.MenuItem;

import com.brivolor.common.BaseScreen;

/**
 * A delegate for handling menu selections.
 * @param <A> the type of activity this handler works on
 */
public interface MenuItemHandler<A extends BaseScreen> {
    /**
     * Returns whether this handler consumed the menu selection.
     */
    boolean onMenuItemSelected(MenuItem item, A activity);
}
