// Stand-in for the Maps utility library's DefaultClusterRenderer: the base a cluster renderer
// extends. The map renderer is not rebuilt, so it draws nothing; the tree only subclasses it.
package com.google.maps.android.clustering.view;

import com.google.maps.android.clustering.ClusterItem;

public class DefaultClusterRenderer<T extends ClusterItem> {
}
