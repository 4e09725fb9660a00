/*
 * Marker interface with no members, bounding the error type of callbacks.
 */
package com.brivolor.common.network

interface NetworkMarker
