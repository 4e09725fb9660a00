/*
 * Single-method callback that signals some work has finished, passing no result.
 */
package com.brivolor.asubscribe.callback;

public interface Callback2 {
  public void onComplete();
}
