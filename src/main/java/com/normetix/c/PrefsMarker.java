/*
 * Declares an empty interface with no methods for types to implement.
 */
package com.normetix.c;

public interface PrefsMarker {
}
