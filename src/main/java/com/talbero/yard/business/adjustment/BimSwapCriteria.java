package com.talbero.yard.business.adjustment;

import com.talbero.framework.metafields.MetafieldId;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list of meta fields on which the swapping will be done
 *
 */
public class BimSwapCriteria {
    // list of supported criteria or meta-fields on which to do WI swaps on
    private List<MetafieldId> _supportedSwapCriteriaMetaFields = new ArrayList<>();

    /**
     * Constructor
     * @param inSupportedMetaFields - list of meta fields on which to do swap
     */
    public BimSwapCriteria(List<MetafieldId> inSupportedMetaFields) {
        // Copies the given entries into this object's own list, so later changes to the caller's
        // list are not seen here; a null argument throws here.
        _supportedSwapCriteriaMetaFields.addAll(inSupportedMetaFields);
    }

    /**
     * A getter that returns the supported swap criteria metafields
     *
     * @return A list of supported swap criteria meta fields
     */
    public List<MetafieldId> getSupportedSwapCriteriaMetaFields() {
        // Returns the live internal list rather than a copy, so callers that add or remove entries
        // change this criteria object.
        return _supportedSwapCriteriaMetaFields;
    }
}
