package com.talbero.yard.business.model;

/**
 * Base interface for the SNX entity and attributes for the "adjacent-block-location" SNX element.
 */
public interface SnxAdjacentBlockLocationBase extends SnxYardBinModelAttribute
{
    /**
     * Element name in SNX XML; renaming it breaks reading of files already exported.
     */
    String E_ADJACENT_BLOCK_LOCATION = "adjacent-block-location";
    String A_BLOCK_SEQUENCE = "block-sequence";
    String A_RELATIVE_X_CM = "relative-x-cm";
    String A_RELATIVE_Y_CM = "relative-y-cm";
    String A_RELATIVE_ANGLE_DEG = "relative-angle-deg";

    /**
     * Both block attributes carry block names, not gkeys, and are resolved within the yard model
     * on import.
     */
    String A_BLOCK = "block";
    String A_ADJACENT_BLOCK = "adjacent-block";

}
