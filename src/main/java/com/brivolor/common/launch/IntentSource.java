/*
 * Supplies an Intent and the AppContext to code that needs both.
 */
package com.brivolor.common.launch;

import android.content.Intent;

import com.brivolor.common.AppContext;

public interface IntentSource {
    Intent getIntent();

    AppContext getApp();
}
