/*
 * Stand-in for the AMap SDK, which can't run here (its map is a native renderer and its services
 * need the vendor's servers). Written from the app's calls; only the members the app uses.
 */
package com.amap.api.services.geocoder;

/** Result of an address-to-point search; the app never starts one. */
public class GeocodeResult {
}
