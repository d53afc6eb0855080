/*
 * Names the SNX elements and attributes for yard models and their map images, on top of the
 * generic bin names and the yard model code.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.SnxBinBase;

public interface SnxYardBinModelBase extends SnxBinBase, SnxYardBinModelAttribute {

    public static final String E_YRD_MDL = "yard-model";
    public static final String E_MAP_IMAGE = "map-image";

    public static final String A_OWNING_YARD_CODE = "owning-yard-code";

    public static final String A_MODEL_NAME = "model-name";

    // map image attrs
    public static final String A_MAP_IMAGE_UPDATE_TIME = "map-image-update-time";
}
