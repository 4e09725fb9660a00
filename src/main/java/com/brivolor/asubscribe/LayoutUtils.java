/*
 * Returns the frame that an activity's layout is inflated into, looked up by its id from the
 * activity's view tree.
 */
package com.brivolor.asubscribe;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Layout helpers for activities that inflate into the window's content view.
 */
public class LayoutUtils {

    /**
     * @return the activity's content root, android.R.id.content
     */
    public static ViewGroup root(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
