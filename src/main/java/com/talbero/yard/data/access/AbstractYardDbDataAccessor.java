/*
 * Computes the same block TZ layout as the cache accessor, but from persisted model objects. It
 * loads the associations referencing the block and, for each row association, queries the allowed
 * move kinds of the stowage bins under the TZ bin in the current thread's yard. Column
 * associations set the side-TZ flag. The first result row with a vessel or land move kind fixes
 * whether the low row is at WS.
 */
package com.talbero.yard.data.access;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.business.filters.model.FilterDbDataAccessor;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.data.DeckingBlockTzLocation;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AbstractYardDbDataAccessor extends FilterDbDataAccessor  {

    /**
     * Never returns null: both flags start false and are returned as they stand when no
     * association decides them. Associations are processed in the order the finder returns them,
     * with no ROWLOW-first sort.
     */
    @NotNull
	public DeckingBlockTzLocation getBlockTzLocation(@NotNull AbstractBin inBlock) {
        List<TransferZoneAssociation> tzAs = TransferZoneAssociation.findAllTransferZoneAssociationsReferencingBin(inBlock);
        boolean checkAllTzs = false;
        boolean hasSideTz = false;
        boolean lowRowAtWs = false;
        // Stands in for a null check, since lowRowAtWs alone cannot tell an undecided false from a
        // decided one.
        boolean lowRowAtWsCalculated = false;
        for (TransferZoneAssociation tzA : tzAs) {
            TZBlockAssociationEnum tzaLocation = tzA.getTzaLocation();
            if (TZBlockAssociationEnum.COLHIGH.equals(tzaLocation) || TZBlockAssociationEnum.COLLOW.equals(tzaLocation)) {
                hasSideTz = true;
            } else if (checkAllTzs || !lowRowAtWsCalculated) {
                boolean isLSTZ = false;
                boolean isWSTZ = false; // We need to check if stack is assigned with VeslLoad or VeslDisch
                AbstractBin t_tzbin = tzA.getTzaTransferZoneBin();
                // Collects the gkeys of all descendant bins in the STOWAGE_CONTAINERS context,
                // because the query below takes them as a Serializable array.
                Serializable[] binKeys = (Serializable[]) t_tzbin.findAllDescendantBinGkeys(BinContext.findBinContext("STOWAGE_CONTAINERS"))
                        .toArray(new Serializable[0]);
                QueryResult moveKindAllowedQR = YardStack.getMoveKindAllowedCharsForBins(binKeys,
                        ContextHelper.getThreadYard().getYrdGkey());
                String moveKindAllowed;
                for (int i = 0; i < moveKindAllowedQR.getTotalResultCount(); i++) {
                    moveKindAllowed = (String) moveKindAllowedQR.getValue(i, ArgoField.MOVEKINDALLOWED_MOVE_KINDS);

                    if (StackStatusUtils.isMoveKindAllowed(WiMoveKindEnum.VeslLoad, moveKindAllowed) ||
                            StackStatusUtils.isMoveKindAllowed(WiMoveKindEnum.VeslDisch, moveKindAllowed)) {
                        isWSTZ = true;
                    }
                    if (StackStatusUtils.isMoveKindAllowed(WiMoveKindEnum.RailLoad, moveKindAllowed) ||
                            StackStatusUtils.isMoveKindAllowed(WiMoveKindEnum.RailDisch, moveKindAllowed) ||
                            StackStatusUtils.isMoveKindAllowed(WiMoveKindEnum.Receival, moveKindAllowed) ||
                            StackStatusUtils.isMoveKindAllowed(WiMoveKindEnum.Delivery, moveKindAllowed)) {
                        isLSTZ = true;
                    }
                    // Once a single result row allows both vessel and land kinds, every later row
                    // association is computed again and may overwrite lowRowAtWs.
                    if (isLSTZ && isWSTZ) {
                        checkAllTzs = true;
                    }
                    if (isLSTZ) {
                        // Clearing the vessel flag makes the land side win for a mixed row. The
                        // ROWLOW and ROWHIGH checks below test isWSTZ first, so without this a row
                        // allowing both VeslLoad and Receival would count as WS.
                        isWSTZ = false;
                        break;
                    } else if (isWSTZ) {
                        break;
                    }
                }
                // If no result row matched either group, lowRowAtWsCalculated stays false and the
                // next row association is examined.
                if(TZBlockAssociationEnum.ROWLOW.equals(tzaLocation)){
                    if(isWSTZ){
                        lowRowAtWs = true;
                        lowRowAtWsCalculated = true;
                    }else if(isLSTZ){
                        lowRowAtWs = false;
                        lowRowAtWsCalculated = true;
                    }
                }

                if(TZBlockAssociationEnum.ROWHIGH.equals(tzaLocation)){
                    if(isWSTZ){
                        lowRowAtWs = false;
                        lowRowAtWsCalculated = true;
                    }else if(isLSTZ){
                        lowRowAtWs = true;
                        lowRowAtWsCalculated = true;
                    }
                }
            }
        }
		return new DeckingBlockTzLocation(hasSideTz, lowRowAtWs);
	}

}
