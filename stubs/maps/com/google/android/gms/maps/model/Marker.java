/*
 * Stand-in for Google Maps' Marker (com.google.android.gms.maps.model.Marker), which is not on Maven Central.
 * NearbyMarkers only keeps a reference of this type; nothing calls a member of it.
 */
package com.google.android.gms.maps.model;

public final class Marker {
}
