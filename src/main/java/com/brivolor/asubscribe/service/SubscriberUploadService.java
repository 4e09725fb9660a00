/*
 * Runs each queued intent on the IntentService worker thread through a new BatchAddService built
 * from the application singleton, so no handler object is reused between intents.
 */
package com.brivolor.asubscribe.service;

import android.app.IntentService;
import android.content.Intent;

import com.brivolor.asubscribe.SubscribeApplication;

public class SubscriberUploadService extends IntentService {

    public SubscriberUploadService() {
        super("SubscriberUploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final SubscribeApplication application = SubscribeApplication.getInstance();
        final BatchAddService service = new BatchAddService(application);
        service.handleIntent(intent);
    }
}
