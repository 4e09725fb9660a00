/*
 * Hands each queued intent, on the IntentService worker thread, to a new SubscriberInsertHandler
 * along with this service's content resolver.
 */
package com.brivolor.asubscribe.service;

import android.app.IntentService;
import android.content.Intent;

public class SubscriberPersistenceService extends IntentService {
    public SubscriberPersistenceService() {
        super("SubscriberPersistenceService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new SubscriberInsertHandler().handleIntent(intent, getContentResolver());
    }
}
