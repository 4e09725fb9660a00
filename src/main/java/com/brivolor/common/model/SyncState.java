/*
 * Sync snapshot identified by a timestamp, which is deprecated, and a version string.
 */
package com.brivolor.common.model;

public interface SyncState {

    @Deprecated
    long getTimestamp();

    String getVersion();

}
