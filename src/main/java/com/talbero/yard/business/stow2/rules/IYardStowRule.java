/*
 * Contract for a stow rule: execute checks a batch of requests against one shared stow model.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

import java.util.Collection;

public interface IYardStowRule {
	void execute(Collection<IYardStowRequest> inRequests, IYardStowModel inDataModel);
}
