/*
 * Adds the yard-section element and attribute names to those inherited from the container-section
 * and bin-model interfaces, so the section exporter and importer agree on spelling.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.SnxCntrSectionBase;

public interface SnxYardSectionBase extends SnxCntrSectionBase, SnxYardBinModelAttribute {

	String E_YARD_SECTION	= "yard-section";

	/**
	 * The value under this name is a name-table index: the exporter writes the table's index and
	 * the importer looks the table up by it.
	 */
	String A_YRDSN_CONV_ID_COL_40                       = "conv-id-col-40";
	String A_YRDSN_ROADWAY_COLUMN                       = "roadway-column";
	String A_YRDSN_IS_ACCESS_BLOCKED_AT_FIRST_COLUMN    = "is-access-blocked-at-first-column";
	String A_YRDSN_IS_ACCESS_BLOCKED_AT_LAST_COLUMN     = "is-access-blocked-at-last-column";
	String A_YRDSN_SECTION_LENGTH_CM                    = "section-length-cm";
	/**
	 * There is one boolean extend-opposes-block attribute for each suffix from 20s to 53s, eight
	 * in all, and each maps to its own section field.
	 */
	String A_YRDSN_EXTEND_OPPOSES_BLOCK_20S             = "extend-opposes-block-20s";
	String A_YRDSN_EXTEND_OPPOSES_BLOCK_40S             = "extend-opposes-block-40s";
	String A_YRDSN_EXTEND_OPPOSES_BLOCK_45S             = "extend-opposes-block-45s";
	String A_YRDSN_EXTEND_OPPOSES_BLOCK_24S             = "extend-opposes-block-24s";
	String A_YRDSN_EXTEND_OPPOSES_BLOCK_48S             = "extend-opposes-block-48s";
	String A_YRDSN_EXTEND_OPPOSES_BLOCK_53S             = "extend-opposes-block-53s";
	String A_YRDSN_EXTEND_OPPOSES_BLOCK_30S             = "extend-opposes-block-30s";
	String A_YRDSN_EXTEND_OPPOSES_BLOCK_35S             = "extend-opposes-block-35s";
}
