/*
 * Marker interface with no members, bounding the environment type of network services.
 */
package com.brivolor.common.network

interface EnvironmentSpec
