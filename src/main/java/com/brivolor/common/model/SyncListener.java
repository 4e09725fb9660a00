/*
 * Receives the new SyncState, or null, when a sync changes state.
 */
package com.brivolor.common.model;

public interface SyncListener {
    void onStateChanged(SyncState state);
}
