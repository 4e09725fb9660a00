package com.brivolor.common.navigation2;

import com.brivolor.common.AppContext;

/**
 * Represents a thing that can navigate forward or backward. Used by the {@link NavigationHelper}.
 */
public interface NavigationTarget {

    /**
     * Navigate the target forward
     */
    void navigateForward();

    /**
     * Navigate the target back.
     */
    void navigateBack();

    /**
     * App whose login state NavigationHelper checks to choose a direction.
     */
    AppContext getApp();
}
