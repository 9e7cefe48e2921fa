package com.melridex.mbsmap;

/**
 * Declares no methods, so it serves only as a type for marker objects.
 */
public abstract interface Marker {
}
