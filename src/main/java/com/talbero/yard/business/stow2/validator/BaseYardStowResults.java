/*
 * Bundles the list of stow requests with the yard stow model they were evaluated against. Both are
 * stored exactly as passed, with no null checks, and the two getters hand them back unchanged.
 */
package com.talbero.yard.business.stow2.validator;

import com.google.common.collect.ImmutableList;
import com.talbero.yard.business.stow2.model.IYardStowModel;

/**
 * Basic implementation of the yard stow results.
 */
public class BaseYardStowResults implements IYardStowResults {

    public BaseYardStowResults( ImmutableList<IYardStowRequest> inRequests, IYardStowModel inModel ) {
        _requests   = inRequests;
        _model      = inModel;
    }

    @Override
    public IYardStowModel getYardStowModel() {
        return _model;
    }

    @Override
    public ImmutableList<IYardStowRequest> getYardStowRequests() {
        return _requests;
    }

    //-- Instance Data ----------------------------------
    private final ImmutableList<IYardStowRequest>    _requests;
    private final IYardStowModel _model;
}
