/*
 * Holds the element and attribute names shared by the graph exporter and importer.
 */
package com.talbero.yard.business.model;

public interface SnxGraphBase extends SnxYardBinModelAttribute {
	public static final String E_GRAPH = "graph";
	public static final String A_GRG_NAME = "name";
	public static final String A_GRG_VERSION = "version";
}
