package com.brivolor.asubscribe.service;

import android.app.IntentService;
import android.content.Intent;

/**
 * Service to save AWListings to the local Android Content Provider.
 */
public class AwListPersistenceService extends IntentService {
    public AwListPersistenceService() {
        super("AwListPersistenceService");
    }

    /**
     * Runs on the IntentService worker thread, so content resolver inserts stay off the main
     * thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        new ListInsertHandler().handleIntent(intent, getContentResolver());
    }
}
