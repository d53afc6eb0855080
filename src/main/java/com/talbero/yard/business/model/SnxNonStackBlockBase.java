package com.talbero.yard.business.model;

/**
 * Interface containing static attributes and constants for import and export of non stack block XML snx.
 */
public interface SnxNonStackBlockBase extends SnxYardBlockBase {
	/**
	 * Element name shared by the non-stack block exporter and importer; both sides must agree on
	 * it.
	 */
	public static final String E_NSTACK_BLOCK       = "non-stack-block";

	/**
	 * Attribute names for the non-stack block fields, written by the exporter and read back by the
	 * importer.
	 */
	public static final String A_NSTKBLK_TEU_CAPACITY = "teu-capacity";
	public static final String A_NSTKBLK_CHE_KIND1 = "che-kind-1";
	public static final String A_NSTKBLK_CHE_KIND2 = "che-kind-2";


}
