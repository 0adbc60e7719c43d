/*
 * Empty holder type that only declares a nested listener interface with no methods.
 */
package eu.jalvirix.cordless.ui.swipe.utils;

public class GeocoderWrapper
{

    public interface GeocoderWrapperListener
    {
    }
}
