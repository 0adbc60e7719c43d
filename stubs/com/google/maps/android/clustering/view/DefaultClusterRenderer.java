// Stand-in for the Maps utility library's DefaultClusterRenderer: the base a cluster renderer
// extends. The map renderer is not rebuilt, so it draws nothing; the tree only subclasses it.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

public class DefaultClusterRenderer<T extends ClusterItem> {

	public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
	}
}
