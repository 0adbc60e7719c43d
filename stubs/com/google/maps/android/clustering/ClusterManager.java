// Stand-in for the Maps utility library's ClusterManager: the manager a cluster renderer is made
// for. The map renderer is not rebuilt, so it groups and draws nothing.
package com.google.maps.android.clustering;

public class ClusterManager<T extends ClusterItem> {
}
