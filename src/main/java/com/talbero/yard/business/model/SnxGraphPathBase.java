/*
 * Holds the element and attribute names shared by the graph path exporter and importer. Vertices
 * and the owning graph are carried by name.
 */
package com.talbero.yard.business.model;

public interface SnxGraphPathBase extends SnxYardBinModelAttribute {
	public static final String E_GRAPH_PATH = "graph-path";
	public static final String A_GRE_TO_VERTEX = "to-vertex";
	public static final String A_GRE_FROM_VERTEX = "from-vertex";
	public static final String A_GRE_OWNING_GRAPH = "owning-graph";
	public static final String A_GRE_PATH_SPACE = "path-space";
	public static final String A_GRE_DIRECT_DISTANCE_M = "direct-distance-m";
}
