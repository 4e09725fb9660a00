package com.brivolor.asubscribe.pinlock;

/**
 * Callback the PIN dialog calls on its hosting activity after a correct entry.
 */
public interface PinLockListener {
	public void onUnlocked();
}
