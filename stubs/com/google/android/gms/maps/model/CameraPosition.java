// Stand-in for Google Play services' CameraPosition. The tree only names the type (a renderer
// keeps the last one); it creates or reads none.
package com.google.android.gms.maps.model;

public final class CameraPosition {
}
