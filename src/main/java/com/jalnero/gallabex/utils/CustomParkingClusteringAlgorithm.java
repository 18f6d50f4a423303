package com.jalnero.gallabex.utils;

import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;

/**
 * The clustering of the parkings map: android-maps-utils' distance-based algorithm, which groups
 * the items that lie within 100 dp of each other at the current zoom.
 */
public class CustomParkingClusteringAlgorithm<T extends ClusterItem> extends NonHierarchicalDistanceBasedAlgorithm<T> {
}
