/*
 * Hides the soft keyboard for an activity by closing it on the window of the currently focused
 * view. It does nothing when the activity, the input method service or the focused view is null.
 */
package com.brivolor.common.util;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        if(activity == null) return;

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(imm != null) {
            View currentFocus = activity.getCurrentFocus();
            if(currentFocus != null) {
                // Flag 0 puts no restriction on hiding.
                imm.hideSoftInputFromWindow(  currentFocus.getWindowToken(),0);
            }
        }
    }
}
