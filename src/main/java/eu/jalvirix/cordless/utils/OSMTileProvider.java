/*
 * Declares an empty class with no fields or methods.
 */
package eu.jalvirix.cordless.utils;

public class OSMTileProvider
{
}
