/*
 * Marker type for the object that owns a syncer; it declares no methods.
 */
package com.brivolor.common.model;

public interface SyncOwner {
}
