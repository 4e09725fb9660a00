/*
 * Network service contract fixed to the AtomEnvironmentSpec environment type, with no members of
 * its own.
 */
package com.brivolor.asubscribe.network;

import com.brivolor.asubscribe.api.AtomEnvironmentSpec;
import com.brivolor.common.network.NetworkService;

public interface ApiProvider extends NetworkService<AtomEnvironmentSpec> {
}
