/*
 * Firebase Cloud Messaging service subclass that adds no behaviour beyond the library default.
 */
package com.brivolor.asubscribe.messaging;

import com.google.firebase.messaging.FirebaseMessagingService;

public class AtomFirebaseMessagingService extends FirebaseMessagingService {

  public AtomFirebaseMessagingService() {
    super();
  }
}
