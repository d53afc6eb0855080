/*
 * Names the yard-stack element and the block and row-index attributes that, with the model code,
 * locate a stack's section.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.SnxStackBase;

public interface SnxYardStackBase  extends SnxStackBase, SnxYardBinModelAttribute {

    public static final String E_YARD_STACK = "yard-stack";  // parent block, row-index, and col-index
    public static final String A_YARD_BLOCK_CODE = "block";
    public static final String A_SN_ROW_INDEX = "row-index";

}
