/*
 * Holds cluster items wrapped as QuadItem entries in a list beside a point quadtree over the unit
 * square. The unit-width spherical Mercator projection maps positions into that same square. The
 * quadtree object doubles as the lock for the list. Each QuadItem wraps one item with its point,
 * position and item set.
 */
package eu.jalvirix.cordless.utils.clustering;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class NonHierarchicalDistanceBasedAlgorithmWithItemRemove<T extends ClusterItem>
		 {

	private static final SphericalMercatorProjection cellSize = new SphericalMercatorProjection(1.0);
	private final Collection<QuadItem<T>> items = new ArrayList<QuadItem<T>>();
	private final com.google.maps.android.quadtree.PointQuadTree<QuadItem<T>> quadTree = new com.google.maps.android.quadtree.PointQuadTree<QuadItem<T>>(0, 1, 0, 1);
	
	public Collection<T> getItems() {
		final List<T> results = new ArrayList<T>();
		// Copies the items while holding the quadtree lock, so callers get a fresh list they can
		// change without touching the stored items.
		synchronized (quadTree) {
			for (QuadItem<T> item : items) {
				results.add(item.clusterItem);
			}
		}
		return results;
	}
	
	public static class QuadItem<T extends ClusterItem> {

		private T clusterItem;
		private Point point;
		private LatLng position;
		private Set<T> itemSet;

		public Collection getItems() {
			return getItemSet();
		}

		public int getSize() {
			return 1;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (!(o instanceof QuadItem))
				return false;

			QuadItem<?> quadItem = (QuadItem<?>) o;

			// Only the wrapped item decides equality and hash, so wrappers with different points
			// but equal items match; clusterItem must not be null.
			return clusterItem.equals(quadItem.clusterItem);

		}

		@Override
		public int hashCode() {
			return clusterItem.hashCode();
		}

		public Point getPoint() {
			return point;
		}

		public LatLng getPosition() {
			return position;
		}

		public Set<T> getItemSet() {
			return itemSet;
		}

	}

}
