/*
 * Holds the crane-track element name and the origin-id attribute name shared by the crane track
 * exporter and importer. It also takes in the bin and yard-bin-model attribute interfaces.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.SnxBinBase;

public interface SnxCraneTrackBase extends SnxBinBase, SnxYardBinModelAttribute {
	public static final String E_CRANE_TRACK = "crane-track";
	public static final String A_YCT_ORIGIN_ID = "origin-id";
}
