/*
 * Rejects a stow when the unit's nominal length differs from that of any unit already in a stack
 * the stow would cover. Every mismatching occupant adds its own violation to the request, so
 * checking carries on after the first mismatch.
 */
package com.talbero.yard.business.stow2.rules;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.framework.util.internationalization.BasicUserMessage;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;

public class MixedLengthRule extends AbstractSingleRule
{
	@Override
	protected void validate( IYardStowRequest inRequest, IYardStowModel inModel )
	{
		EquipNominalLengthEnum stowLength = inRequest.getStowUnit().getNominalLength();

		// All occupants of a covered stack are checked, whatever their tier; no covered stacks or
		// empty stacks add no violation.
		for ( IStowStack testStack : inRequest.getCoveredStacks() )
		{
			for ( IStowUnit occupant : testStack.getOccupants() )
			{
				// One violation per stack-occupant pair, so an occupant listed in two covered
				// stacks is reported twice.
				if ( stowLength != occupant.getNominalLength() )
				{
					inRequest.addViolation( BasicUserMessage.create(
							YardPropertyKeys.YARD_STOW_PROHIBIT_MIXED_LENGTH,
							inRequest.getStowUnit(),
							inRequest.getSlotDescription(),
							stowLength,
							occupant.getNominalLength() ) );
				}
			}
		}
	}
}
