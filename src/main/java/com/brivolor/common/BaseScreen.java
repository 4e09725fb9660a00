/*
 * Contract for a screen that lets the application object and presenter show dialogs, record
 * analytics, read toolbar modes and reach the underlying Activity.
 */
package com.brivolor.common;

import android.app.Activity;

import com.brivolor.common.launch.IntentSource;

import java.util.EnumSet;

public interface BaseScreen extends IntentSource {
    String getClassTag();
    void showErrorDialog(String errorMessage);
    void trackOrientation(int orientation);
    EnumSet<ToolbarMode> getModes();
    Activity getActivity();
    void showDialog(String id, ScreenDialog dialog);
    ScreenPresenter getPresenter();

    enum ToolbarMode {
        NONE,
        NAV_DRAWER,
        TOOLBAR

    }
}
