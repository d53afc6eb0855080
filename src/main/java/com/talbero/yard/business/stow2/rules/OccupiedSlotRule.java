/*
 * Rejects a stow when another unit is already at the requested tier in any stack the stow would
 * cover. A clash in the request's own stack is reported as an occupied slot naming the blocking
 * unit. A clash in a neighbouring covered stack is reported as an occupied hanger stack, without
 * naming the unit.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.framework.util.internationalization.BasicUserMessage;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

public class OccupiedSlotRule extends AbstractSingleRule
{
	@Override
	protected void validate( IYardStowRequest inRequest, IYardStowModel inModel )
	{
		int currentTier = inRequest.getTier();
		IStowUnit stowUnit = inRequest.getStowUnit();

		for ( IStowStack testStack : inRequest.getCoveredStacks() )
			for ( IStowUnit testUnit : testStack.getOccupantsAtTier( currentTier ) )
				if ( !stowUnit.isSameUnit( testUnit ) )
				{
					// Only the request's own stack counts as the slot itself; any other covered
					// stack is one the unit hangs into.
					if (testStack.equals( inRequest.getStowStack() ))
					{
						inRequest.addViolation( BasicUserMessage.create(
								YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED,
								inRequest.getStowUnit(),
								inRequest.getSlotDescription(),
								testUnit ) );
					}
					else
					{
						inRequest.addViolation( BasicUserMessage.create(
								YardPropertyKeys.YARD_STOW_HANGER_STACK_OCCUPIED,
								inRequest.getStowUnit(),
								inRequest.getSlotDescription() ) );
					}
				}
	}
}
