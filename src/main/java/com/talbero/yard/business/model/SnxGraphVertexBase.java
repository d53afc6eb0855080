/*
 * Holds the element and attribute names shared by the graph vertex import and export. A vertex is
 * keyed by its id and its owning graph's name.
 */
package com.talbero.yard.business.model;

public interface SnxGraphVertexBase extends SnxYardBinModelAttribute {
	public static final String E_GRAPH_VERTEX = "graph-vertex";
	public static final String A_GRV_ID = "id";
	public static final String A_GRV_LOCATION = "location";
	public static final String A_GRV_OWNING_GRAPH = "owning-graph";
}
