/*
 * Names the XML element and attributes for a yard map reference point, a map x/y pair and a
 * spatial x/y pair.
 */
package com.talbero.yard.business.model;

public interface SnxYardMapReferencePointBase extends SnxYardBinModelAttribute {

    String E_YARD_MAP_REFERENCE_POINT = "yard-map-reference-point";

    String A_MAP_X_COORD = "map-x-coord";
    String A_MAP_Y_COORD = "map-y-coord";
    String A_SPATIAL_X_COORD = "spatial-x-coord";
    String A_SPATIAL_Y_COORD = "spatial-y-coord";
}
