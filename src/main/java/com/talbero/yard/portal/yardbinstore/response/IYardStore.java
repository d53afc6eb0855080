package com.talbero.yard.portal.yardbinstore.response;

import com.google.common.base.Predicate;
import com.talbero.framework.portal.cache.RxMap;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.business.model.StackStatusModel;
import com.talbero.yard.portal.store.IStoreBin;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lookups over the block, section, stack and slot hierarchy. A slot's ancestors follow the same
 * chain: stack, then section, then block.
 */
public interface IYardStore {

    void finishBlockInitialization(Long inBlockGKey);

    void indexSectionByGkey();

    void indexStackByGkey();

    void addBlock(YardStoreBlock inBlock);

    /**
     * Keys are Serializable, while findBlockFromStore and the row lookups take a Long block key.
     */
    Map<Serializable, YardStoreBlock> getBlocks();

    /**
     * Holds the StackStatusModel values keyed by Long gkey. updateStackStatus returns the same
     * model type.
     */
    RxMap<Long, StackStatusModel> getStackStatusCacheMap();
    /**
     * find the block by the block name
     * @param inBlockName
     * @return
     */
    Optional<YardStoreBlock> findBlockByName(String inBlockName);


    /**
     * yard store representation for slot with identifier seriesCode BLOCK_NAME.ROW.COL.TIER, ex: A.A1.C1.Z1 where A is the block the blocks map
     * returns yard store slot objects representation
     * @param inSlotId
     */
    @Nullable
    YardSlot findYardSlot(@Nullable String inSlotId);


    /**
     * yard store representation for slot with identifier seriesCode BLOCK_NAME.ROW.COL.TIER, ex: A.A1.C1.Z1 where A is the block the blocks map
     * returns bin of type slot,
     * @param inBinName
     */
    @Nullable
    IStoreBin findYardStoreBin(@Nullable String inBinName);
    /**
     * return all the bins for a certain predicate
     * @return
     */
    List<IYardStoreBin<? extends IStoreBin>> findBinsWithFilter(Predicate<IYardStoreBin<? extends IStoreBin>> inPredicate);

    /**
     * return all the bins for a certain predicate
     * @return
     */
    List<IYardStoreSection> findSectionsWithFilter(Predicate<IYardStoreBin> inPredicate);

    /**
     * return all the bins for a certain predicate
     * @return
     */
    List<IYardStoreStack> findStacksWithFilter(Predicate<IYardStoreBin> inPredicate);

    /**
     * find the section by the bock name and the row name that constitutes a unique row for a certain block
     * @param inBlockGKey
     * @return
     */
    IYardStoreSection findSection(Long inBlockGKey, Long inRowIndex);

    /**
     * find all sections for a block with the inBlockGKey
     * @param inBlockGKey
     * @return
     */
    Collection<IYardStoreSection> findAllSections(Long inBlockGKey);

    /**
     * find all the stacks for a block and in a certain row
     * @param inSectionGkey
     * @param inColumn
     * @return
     */
    Collection<IYardStoreStack> findAllStacks(Long inSectionGkey, Long inColumn);

    /**
     * find stack position for a certain block
     * @param inBlockKey
     * @param inColumn
     * @return
     */
    IYardStoreStack findStack(Serializable inBlockKey, Long inRow, Long inColumn);
    /**
     * find yard position for a certain yard cell (stack a position)
     * @param inBlockKey
     * @param inStackName bay.row.tier.col
     * @return
     */
    IYardStoreStack findStack(Serializable inBlockKey, String inStackName);

    /**
     * find the stack position attached to the stack through an additional name
     * @param inBlockKey
     * @param inStackAltName
     * @return
     */
    @Nullable
    IYardStoreStack findStackWithBinNameAlt(Serializable inBlockKey, String inStackAltName);

    /**
     * Can return null; callers must check the result before use.
     */
    @Nullable
    IYardStoreStack findStackForPositionableBinName(Serializable inBlockKey, String inSlotName);

    /**
     * Can return null; callers must check the result before use.
     */
    @Nullable
    IYardStoreSection findSectionFromStore(Long inSectionGkey);

    /**
     * Can return null; callers must check the result before use.
     */
    @Nullable
    IYardStoreStack findStackFromStore(Long inStackKey);

    /**
     * Can return null. It takes a Long key, while getBlocks is keyed by Serializable.
     */
    @Nullable
    YardStoreBlock findBlockFromStore(Long inBlockKey);

    /**
     * find the maximum row number (maximum Soi) in the block
     * @param inBlockKey
     * @return
     */
    long findMaxRowForBlock(Long inBlockKey);


    /**
     * find the minimum row number (minimum Soi) in the block
     * @param inBlockKey
     * @return
     */
    long findMinRowForBlock(Long inBlockKey);

    /**
     * find the maximum column number (maximum Bay) in the row,
     * @param inSectionGKey
     * @return
     */
    long findMaxColumnForBlock(Long inSectionGKey);

    /**
     * find the minimum column number (minimum Bay) in the row,
     * @param inSectionGKey
     * @return
     */
    long findMinColumnForBlock(Long inSectionGKey);

    /**
     * find the maximum tier number (maximum tier) in the stack position
     * @param inStackGKey
     * @return
     */
    long findMaxTierForBlock(Serializable inStackGKey);

    /**
     * find the minimum tier number (minimum tier) in the stack position
     * @param inStackGKey
     * @return
     */
    long findMinTierForBlock(Serializable inStackGKey);

    /**
     * find the stack for all stack definitions in that block
     * @param inBlockKey
     * @return
     */
    @NotNull
    List<IYardStoreStack> findAllStacksForBlock(Long inBlockKey);

    /**
     * Returns the stacks within the row and column index range in inclusive manner
     *
     * @param inBlockKey
     * @param inSoIStart
     * @param inSoIEnd
     * @param inBayStart
     * @param inBayEnd
     * @return
     */
    @NotNull
    List<IYardStoreStack> findAllStacksForBlockRange(@NotNull Long inBlockKey, @NotNull Long inSoIStart, @NotNull Long inSoIEnd, @NotNull Long inBayStart, @NotNull Long inBayEnd);
    /**
     * Find all the pool association that a tz location can work with
     * @param inTZBlockGKey
     * @return
     */
    IYardStoreTzAssociation findTzAssociationForTzBlock(Serializable inTZBlockGKey);

    /**
     * Find all the tzAssociations for a stowage block
     * @param inStowBlockGKey
     * @return
     */
    List<IYardStoreTzAssociation> findTzAssociationsForStowBlock(Serializable inStowBlockGKey);

    /**
     * find the stack status for a certain stack (row, column)
     * @param inStackKey
     * @return
     */
    String findStackStatus(Serializable inStackKey);

    /**
     * find men used position in the block
     * @param inBlockKey
     * @return
     */
    List<IYardStoreStack> findMenWorkingStackPositions(@NotNull Long inBlockKey);

    /**
     * Update the stack status.
     * @param inSectionGKey
     * @param inColumnIndex
     * @param inStackStatus
     * @return
     */
    StackStatusModel updateStackStatus(@NotNull Long inSectionGKey, @NotNull Long inColumnIndex, @Nullable String inStackStatus);

    /**
     * Remove only the status.
     *
     * @param inStackGKey
     * @return
     */
    boolean removeStackStatus(@NotNull Long inStackGKey);

    /**
     * Remove move kind information
     * @param inStackGKey
     * @return
     */
    boolean removeMoveKindAllowed(@NotNull Long inStackGKey);

    /**
     * Get the move kind allowed for the stack environment with tzalt name
     * @param inSectionGkey
     * @return
     */
    String findMoveKindAllowed(Serializable inSectionGkey);

    /**
     * Update the move kind allowed on a particular stack
     * If the moveKind is null, we remove the attribute
     * @param inSectionGKey
     * @param inColWIth
     * @param inMoveKind
     * @return
     */
    String updateMoveKindAllowed(@NotNull Long inSectionGKey, @NotNull Long inColWIth, @Nullable String inMoveKind);

    /**
     * find the set of positionables on a certain position
     * @param inPositionName
     * @return
     */
    List<IPositionable> findPositionables(String inPositionName);

    /**
     * find the set of positionables on a certain tier and for a certain position
     * @param inStackGKey
     * @param inTier
     * @return
     */
    @Deprecated
    List<IPositionable> findPositionables(Long inStackGKey, int inTier);

    /**
     * Can return null; callers must check.
     */
    @Nullable
    Long getYardBinModelGkey();

    /**
     * Can return null; callers must check.
     */
    @Nullable
    Long getYardGkey();

    /**
     * Returns a boxed Double, so callers that unbox it must allow for null.
     */
    Double getGeodeticAnchorOrientation();

    /**
     * The parameter is a stack gkey.
     */
    boolean containsBin(Long inStackGKey);

    /**
     * Returned as a Set. findTzAssociationForTzBlock returns one association per tz block, while
     * findTzAssociationsForStowBlock returns a list per stow block.
     */
    Set<IYardStoreTzAssociation> getTzAssociations();

}
