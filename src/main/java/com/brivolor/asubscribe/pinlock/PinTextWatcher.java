/*
 * Adapter for the PIN fields' text watchers. The before-change and during-change callbacks do
 * nothing, and afterTextChanged forwards the editable, so a subclass implements only
 * onAfterTextChanged.
 */
package com.brivolor.asubscribe.pinlock;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher for the PIN fields that only reacts after the text has changed.
 */
public abstract class PinTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // not needed for the PIN fields
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // not needed for the PIN fields
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The Editable passed on is the field's live text, and changing it here makes the watcher
        // fire again.
        onAfterTextChanged(s);
    }

    /**
     * @param charEntered the field's text after the change
     */
    public abstract void onAfterTextChanged(Editable charEntered);
}
