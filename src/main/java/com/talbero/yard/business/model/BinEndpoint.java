/*
 * Wraps an AbstractBin as a distance endpoint; getEndpoint returns the bin, cast unchecked to the
 * caller's type.
 */
package com.talbero.yard.business.model;

import com.talbero.spatial.business.model.AbstractBin;

public class BinEndpoint implements IDistanceEndpoint {
    private final AbstractBin _bin;

    public BinEndpoint(AbstractBin inBin) {
        _bin = inBin;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getEndpoint() {
        return (T) _bin;
    }
}
