/*
 * Holds the element and attribute names for a yard origin transform, so the exporter writes and
 * the importer reads exactly the same strings.
 */
package com.talbero.yard.business.model;

/**
 * Bundle for dealing with the SNX YardOriginTransform element/entity
 *
 */
public interface SnxYardOriginTransformBase extends SnxYardBinModelAttribute {

	String E_YARD_ORIGIN_TRANSFORM        = "yard-origin-transform";

	String A_ID                         = "id";
	String A_DESCRIPTION                = "description";
	String A_X_COORD                    = "x-coord";
	String A_Y_COORD                    = "y-coord";
	String A_SPATIAL_X_COORD            = "spatial-x-coord";
	String A_SPATIAL_Y_COORD            = "spatial-y-coord";
	/**
	 * The rotation angle is carried as its own attribute next to the two coordinate pairs.
	 */
	String A_ROTATION_ANGLE_DEG         = "rotation-angle-deg";
}
