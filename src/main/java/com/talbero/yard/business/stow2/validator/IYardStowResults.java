/*
 * A validation run's outcome, holding an immutable list of requests and the yard stow model.
 */
package com.talbero.yard.business.stow2.validator;

import com.google.common.collect.ImmutableList;
import com.talbero.yard.business.stow2.model.IYardStowModel;

public interface IYardStowResults {

    ImmutableList<IYardStowRequest> getYardStowRequests();

    IYardStowModel getYardStowModel();

}
