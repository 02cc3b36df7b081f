/*
 * Stand-in for AMap's search SDK class com.amap.api.services.geocoder.GeocodeResult (the real SDK
 * answers only from AMap's cloud). The project only names it in its listener (forward geocoding
 * is never asked for), so it has no members.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
