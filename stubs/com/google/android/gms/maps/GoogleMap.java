// Stand-in for Google Play services' GoogleMap. The tree only names the type (the map handed to
// OnMapReadyCallback); it calls nothing on it.
package com.google.android.gms.maps;

public final class GoogleMap {
}
