/*
 * Dialog fragments that can show themselves in a given activity under a tag.
 */
package com.brivolor.common.dialog;

import android.app.Activity;

/**
 * A dialog fragment that can show itself in an activity under a tag.
 */
public interface BrivoLorDialogFragment {
    void showDialog(Activity source, String tag);
}
