/*
 * Exposes the SyncSource that an object syncs through, for callers that need it.
 */
package com.brivolor.common.model;

public interface SyncProvider {
    SyncSource getSyncSource();
}
