/*
 * A single callback that receives an entered PIN as a string.
 */
package com.brivolor.asubscribe.pinlock;

public interface PinEntryListener {
	public void onPinComplete(String pinEntered);
}
