package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.inventory.util.position.IPositionable;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Static lookups that let the comparator treat UFVs and work instructions alike through
 * IPositionable.
 */
public class TransferClaimHelper {

	/**
	 * Gets the UYV associated with the specified IPositionable. For UFVs we get the UYV in the yard context value, for Work Instructions it uses the WI's UYV field.
	 * @param inIPositionable - what we expect to be a UFV, WI, or Job Placeholder UFV.
	 * @return the UYV
	 * @throws NullPointerException if inIPositionable is null.
	 */
	@NotNull
	public static UnitYardVisit getUyvFor(@NotNull IPositionable inIPositionable) {

		UnitYardVisit uyv;
		// Anything that is not a work instruction is hydrated as a UFV, so a key of another entity
		// type would not resolve here.
		if (!inIPositionable.isWorkInstruction()) {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inIPositionable.getKey());
			// The UYV comes from the thread's current yard, so results depend on the yard context
			// set for the calling thread.
			uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
		} else {
			WorkInstruction wi = WorkInstruction.hydrate(inIPositionable.getKey());
			uyv = wi.getWiUyv();
		}
		return uyv;
	}

	public static Serializable getPositionableUfvPosBinGkey(@NotNull IPositionable inOccupant) {
		Serializable ufvBinGkey;
		// Work instructions read the UFV bin through the WI field, and UFVs through their own
		// field; either may be null when no bin is set.
		if (inOccupant.isWorkInstruction()) {
			ufvBinGkey = ((Serializable)inOccupant.getValueObject().getFieldValue(UnitField.WI_UFV_POS_BIN));
		} else {
			ufvBinGkey = ((Serializable)inOccupant.getValueObject().getFieldValue(UnitField.UFV_POS_BIN));
		}
		return ufvBinGkey;
	}

	public static boolean isRack(@NotNull IPositionable inPositionable) {
		// May create a stack status for the bin name in the thread's yard; a null status or a
		// non-rack transfer type gives false.
		StackStatus status = StackStatus.findOrCreateStackStatus(inPositionable.getPosBinName(), ContextHelper.getThreadYard());
		return status != null && StackStatusUtils.isTpTransferTypeRack(status.getStackstatusStatusChars());
	}

}
