/*
 * Holds the yard model code attribute name shared by SNX interfaces.
 */
package com.talbero.yard.business.model;

public interface SnxYardBinModelAttribute {

    public static final String A_YARD_MODEL_CODE = "yard-model-code";
}
