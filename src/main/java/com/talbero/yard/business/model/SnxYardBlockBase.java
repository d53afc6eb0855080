/*
 * Extends the shared block attribute names with yard-block settings: the label scheme and its row,
 * column, tier and full-position labels, plus rotation angle, code characters, block type and
 * purpose, sub-yard, group and icon.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.SnxBlockBase;

public interface SnxYardBlockBase extends SnxBlockBase {
    /**
     * Each value is the exact attribute spelling used in the XML, mixed hyphens and underscores
     * included.
     */
    String A_YBLK_LABEL_SCHEME_HOST = "label-scheme-host";
    String A_YBLK_LABEL_U_I_FULL_POSITION = "label-u_i_full-position";
    String A_YBLK_LABEL_U_I_ROW_ONLY = "label-u_i_row-only";
    String A_YBLK_LABEL_U_I_COL_ONLY = "label-u_i_col-only";
    String A_YBLK_LABEL_U_I_TIER_ONLY = "label-u_i_tier-only";    

    String A_YBLK_ANGLE_ROTATION = "angle-rotation";
    String A_YBLK_CODE_CHARS = "code-chars";
    String A_YBLK_BLOCK_TYPE = "block-type";
    String A_YBLK_BLOCK_PURPOSE = "block-purpose";
    String A_YBLK_SUB_YARD_CODE = "sub-yard-code";
    String A_YBLK_BLOCK_GROUP = "block-group";
    String A_YBLK_ICON_ID = "icon-id";

}
