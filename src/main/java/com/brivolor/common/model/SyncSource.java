/*
 * Accepts the last SyncState to sync against, and nests a callback for list clicks.
 */
package com.brivolor.common.model;

public interface SyncSource {
    void sync(SyncState lastSyncState);

    interface SyncCallback {
        void onListClicked();
    }
}
