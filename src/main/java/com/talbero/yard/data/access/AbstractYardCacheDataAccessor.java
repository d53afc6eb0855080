/*
 * Derives a block's TZ layout from a yard store that the subclass supplies through getYardStore.
 * getBlockTzLocation reads the block's TZ associations and marks a side TZ for any column
 * association. For row associations it inspects the move kinds allowed on the TZ block's stacks to
 * decide whether the block's low row is at WS. Both flags default to false when nothing decides
 * them.
 */
package com.talbero.yard.data.access;

import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.cache.IAllocationFilterCache;
import com.talbero.yard.cache.IAllocationFilterItemCache;
import com.talbero.yard.data.DeckingBlockTzLocation;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreTzAssociation;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractYardCacheDataAccessor extends FilterCacheDataAccessor {

	public AbstractYardCacheDataAccessor(IAllocationFilterCache inAllocationFilterCache,
        IAllocationFilterItemCache inAllocationFilterItemCache) {
        super(inAllocationFilterCache, inAllocationFilterItemCache);
    }

    /**
     * Returns null only when the store gives no association list for the block; an empty list
     * yields both flags false.
     */
    @Nullable
    public DeckingBlockTzLocation getBlockTzLocation(@NotNull Long inBlockGkey) {
        IYardStore yardStore = getYardStore();
        //Collect the block and TZ association info
        List<IYardStoreTzAssociation> tZAs =  yardStore.findTzAssociationsForStowBlock(inBlockGkey);
        if(tZAs == null){
            LOGGER.error("getDeckingBlockTzLocation: tZAs == null, block key " + inBlockGkey);
            return null;
        }
        // Puts ROWLOW associations ahead of ROWHIGH ones so the low row is evaluated first; all
        // other pairs compare equal, and the store's list is sorted in place.
        if(tZAs.size() > 1){
            Collections.sort(tZAs, new Comparator() {
                public int compare(Object inTZa1, Object inTZa2) {
                    TZBlockAssociationEnum tza1Loc = ((IYardStoreTzAssociation) inTZa1).getTzLocation();
                    TZBlockAssociationEnum tza2Loc = ((IYardStoreTzAssociation) inTZa2).getTzLocation();
                    if(TZBlockAssociationEnum.ROWLOW.equals(tza1Loc) &&
                            TZBlockAssociationEnum.ROWHIGH.equals(tza2Loc)){
                        return -1;
                    }
                    if(TZBlockAssociationEnum.ROWHIGH.equals(tza1Loc) &&
                            TZBlockAssociationEnum.ROWLOW.equals(tza2Loc)){
                        return 1;
                    }
                    return 0;
                }
            });
        }

        // Null means not yet decided; while lowRowAtWs is null, the next row association is still
        // examined.
        Boolean hasSideTz = null;
        Boolean lowRowAtWs = null;
        // Once set, this stays true for the rest of the loop, so every later row association is
        // examined again and may overwrite lowRowAtWs.
        boolean checkAllTzs = false;

        TZBlockAssociationEnum tzaLoc;
        for (IYardStoreTzAssociation tZa : tZAs) {
            tzaLoc = tZa.getTzLocation();
            if (TZBlockAssociationEnum.COLHIGH.equals(tzaLoc) || TZBlockAssociationEnum.COLLOW.equals(tzaLoc)) {
                hasSideTz = Boolean.TRUE;
            } else if (checkAllTzs || lowRowAtWs == null) {
                // if first tz association, we need to find out the location of TZ.
                // Otherwise, if we need to check all TZ associations, we have to find kinds of moves for all TZ's.
                Long tzBlockKey = (Long) tZa.getTzBlockGKey();
                boolean thisIsLSTZ = false;
                boolean thisIsWSTZ = false; // We need to check if stack is assigned with VeslLoad or VeslDisch
                //do the require queries
                List<IYardStoreStack> storeTPs = yardStore.findAllStacksForBlock(tzBlockKey);
                // A TZ block with no stack list is skipped, leaving lowRowAtWs as it was so that a
                // later row association can still decide it.
                if (storeTPs == null) {
                    LOGGER.error("getDeckingBlockTzLocation: storeTPs == null, block key " + inBlockGkey);
                    continue;
                }
                boolean isLstp, isWstp;
                String moveKindAllowed;
                for (IYardStoreStack aTp : storeTPs) {
                    isLstp = false;
                    isWstp = false;
                    moveKindAllowed = yardStore.findMoveKindAllowed(aTp.getBinGKey());
                    // Stacks with no move-kind string are ignored rather than ending the scan.
                    if (moveKindAllowed == null) {
                        continue;
                    }
                    if (StackStatusUtils.isMoveKindAllowed(WiMoveKindEnum.VeslLoad, moveKindAllowed) ||
                            StackStatusUtils.isMoveKindAllowed(WiMoveKindEnum.VeslDisch, moveKindAllowed)) {
                        isWstp = true;
                    }
                    if (StackStatusUtils.isMoveKindAllowed(WiMoveKindEnum.RailLoad, moveKindAllowed) ||
                            StackStatusUtils.isMoveKindAllowed(WiMoveKindEnum.RailDisch, moveKindAllowed) ||
                            StackStatusUtils.isMoveKindAllowed(WiMoveKindEnum.Receival, moveKindAllowed) ||
                            StackStatusUtils.isMoveKindAllowed(WiMoveKindEnum.Delivery, moveKindAllowed)) {
                        isLstp = true;
                    }
                    // A stack allowing both a vessel kind and a land kind, for example VeslDisch
                    // and Delivery, turns on checking of all remaining TZs.
                    if (isLstp && isWstp) {
                        checkAllTzs = true;
                    }
                    // The first stack allowing any listed kind decides the TZ, and when it allows
                    // both groups the land-side flag wins. Stacks allowing none of them are passed
                    // over.
                    if (isLstp) {
                        thisIsLSTZ = true;
                        break;
                    } else if (isWstp) {
                        thisIsWSTZ = true;
                        break;
                    }

                }
                // Worked case: a ROWLOW TZ whose deciding stack allows only VeslLoad gives
                // lowRowAtWs TRUE, while the same stack on a ROWHIGH TZ gives FALSE. A TZ with no
                // deciding stack changes nothing.
                if (TZBlockAssociationEnum.ROWLOW.equals(tzaLoc)) {
                    if (thisIsWSTZ) {
                        lowRowAtWs = Boolean.TRUE;
                    } else if (thisIsLSTZ) {
                        lowRowAtWs = Boolean.FALSE;
                    }
                }
                if (TZBlockAssociationEnum.ROWHIGH.equals(tzaLoc)) {
                    if (thisIsWSTZ) {
                        lowRowAtWs = Boolean.FALSE;
                    } else if (thisIsLSTZ) {
                        lowRowAtWs = Boolean.TRUE;
                    }
                }
            }
        }
        if (lowRowAtWs == null) {
            lowRowAtWs = Boolean.FALSE;
        }
        if (hasSideTz == null) {
            hasSideTz = Boolean.FALSE;
        }
        return new DeckingBlockTzLocation(hasSideTz, lowRowAtWs);
    }

    /**
     * Called once per lookup; the returned store answers every association, stack and move-kind
     * query made above.
     */
    protected abstract IYardStore getYardStore();

    private static Logger LOGGER = Logger.getLogger(AbstractYardCacheDataAccessor.class);

}
