package com.brivolor.common.launch;

import android.os.Bundle;

/**
 * Holds a Google Play services status, read either from the extras of the launching intent
 * or from the application.
 */
public class PlayServicesStatus
{
    private IntentSource source;
    /**
     * Stays 0 until loadStatusFromIntent or fetchStatus assigns a value.
     */
    protected int playServicesStatus = 0;

    public PlayServicesStatus(IntentSource source) {
        this.source = source;
    }

    void loadStatusFromIntent() {
        Bundle bundle =  source.getIntent().getExtras();
        // Without extras or without the key, the previous value is kept, not reset.
        if (bundle != null && bundle.containsKey("googlePlayServicesStatus")) {
            this.playServicesStatus = bundle.getInt("googlePlayServicesStatus");
        }
    }

    public int getPlayServicesStatus() {
        return this.playServicesStatus;
    }

    /**
     * Re-reads the intent only; the application's value is read only by fetchStatus.
     */
    public void refresh() {
        loadStatusFromIntent();
    }

    /**
     * Takes the status currently stored by the application.
     */
    public void fetchStatus() {
        playServicesStatus = source.getApp().getPlayServicesStatus();
    }
}
