/*
 * Persists and looks up stacking blocks within a yard model, and supplies per-block-type defaults
 * and geometry helpers. The static finders build a DomainQuery on StackBlock, usually restricted
 * to a parent yard model gkey and to active rows, and run it through Roastery's HibernateApi. They
 * return entities, primary keys or selected field values. Instance hooks take part in the
 * framework's update and delete cycle: preProcessUpdate keeps the stored lane name in step with
 * the lane reference, and validateChanges caps the tier count of BUFFER_PARALLEL blocks. The
 * delete hooks queue owned transfer-zone associations and detach prestage locations and rail
 * tracks before the superclass runs its own steps.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.presentation.internationalization.MessageTranslatorUtils;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinGroup;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.atoms.TrafficDirectionEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.util.AffineTransformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The StackBlock entity represents a stacking block, chassis pool, etc. Provides default grid settings, inversion, compass direction.
 *
 */

@SuppressWarnings({"UnusedDeclaration", "SimplifiableIfStatement", "unused"})
public class StackBlock extends StackBlockHbr {
    // Class-wide logger; it records BizViolation messages from formYardIsActivePredicate and path
    // lookups in queryTrafficDirection.
    private static final Logger LOGGER = Logger.getLogger(StackBlock.class);


    // Gives every new block explicit values, so flags are false rather than unset, logical sorting
    // is on, the direction is UNKNOWN and the max height is 0. Only createStackBlock in this class
    // builds instances this way before saving.
    public StackBlock() {
        setStkblk40sExtendAscending(false);
        setStkblkCompressScan(false);
        setStkblkGridExtendsEast(false);
        setStkblkGridExtendsNorth(false);
        setStkblkInvertScanX(false);
        setStkblkInvertScanY(false);
        setStkblkInvertX(false);
        setStkblkInvertY(false);
        setStkblkRotate90(false);
        setStkblkSortLogical(true);
        setStkblkDirection(CompassDirectionEnum.UNKNOWN);
        setStkblkMaxHeightCm(0.0D);
    }

    /**
     * Returns the default column/row widths, spacings and display pixel sizes for the given block type.
     * Unknown block types get null values.
     */

    public static ValueHolder getDefaultValuesForBlockType(YardBlockTypeEnum inBlockType) {
        // Each value stays null unless a branch below matches, so a block type outside the listed
        // groups, or a null type, yields a holder whose fields are all null.
        Double rowWidthCm = null;
        Double rowSpaceBetweenCm = null;
        Double columnWidthCm = null;
        Double columnSpaceBetweenCm = null;
        /**
         * These three are used to calculate yard map sizes that are related to
         * how a yard is displayed in Supervisor.
         */
        Long pixelWidth = null;
        Long pixelLength = null;
        Long pixelBetween = null;

        // The holder is tagged with the entity name so callers can read fields back by their
        // YardField ids.
        ValueObject vao = new ValueObject("StackBlock");

        // Straddle-style blocks share one profile. For example, STRADDLE yields a row width of
        // 243.84, a column width of 609.6, row spacing of 152.4 and no column spacing, with 28 by
        // 13 pixels per stack and 5 pixels between stacks.
        if (YardBlockTypeEnum.STRADDLE.equals(inBlockType) || YardBlockTypeEnum.GRID.equals(inBlockType) || YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE.equals(inBlockType)) {
            rowWidthCm = 243.84;
            columnWidthCm = 609.6;
            columnSpaceBetweenCm = 0.0;
            rowSpaceBetweenCm = 152.4;
            pixelWidth = 28L;
            pixelLength = 13L;
            pixelBetween = 5L;
        } else if (YardBlockTypeEnum.BUFFER_PARALLEL.equals(inBlockType)) {
            rowWidthCm = 243.84;
            columnWidthCm = 1319.2;
            columnSpaceBetweenCm = 0.0;
            rowSpaceBetweenCm = 487.74;
            pixelWidth = 28L;
            pixelLength = 13L;
            pixelBetween = 5L;
        } else if (YardBlockTypeEnum.TRANSTAINER.equals(inBlockType) || YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER.equals(inBlockType) || YardBlockTypeEnum.ASC.equals(inBlockType) || YardBlockTypeEnum.FORKLIFT.equals(inBlockType)) {
            rowWidthCm = 609.6;
            columnWidthCm = 243.84;
            columnSpaceBetweenCm = 0.0;
            rowSpaceBetweenCm = 0.0;
            pixelWidth = 9L;
            pixelLength = 20L;
            pixelBetween = 0L;
        } else if (YardBlockTypeEnum.CHASSIS.equals(inBlockType) || YardBlockTypeEnum.TRANSFER_ZONE_WHEELED.equals(inBlockType)) {
            rowWidthCm = 609.6;
            columnWidthCm = 243.84;
            columnSpaceBetweenCm = 0.0;
            rowSpaceBetweenCm = 0.0;
            pixelWidth = 9L;
            pixelLength = 20L;
            pixelBetween = 0L;
        }

        // Fields are always written, even when null, so a reader can tell an unknown type from a
        // field that was never set.
        vao.setFieldValue(YardField.STKBLK_DEFAULT_COL_WIDTH_CM, columnWidthCm);
        vao.setFieldValue(YardField.STKBLK_DEFAULT_ROW_WIDTH_CM, rowWidthCm);
        vao.setFieldValue(YardField.STKBLK_DEFAULT_COL_SPACING_CM, columnSpaceBetweenCm);
        vao.setFieldValue(YardField.STKBLK_DEFAULT_ROW_SPACING_CM, rowSpaceBetweenCm);

        // The pixel fields are Longs, unlike the Double centimetre fields above.
        vao.setFieldValue(YardField.STKBLK_PIXELS_STACK_WIDTH, pixelWidth);
        vao.setFieldValue(YardField.STKBLK_PIXELS_STACK_LENGTH, pixelLength);
        vao.setFieldValue(YardField.STKBLK_PIXELS_BETWEEN, pixelBetween);

        return vao;
    }

    /**
     * Locate an active StackBlock by name in the given yard model.
     *
     * @param inYardBinModel Model containing the yard blocks
     * @param inBlockCode    Name of block to locate.
     * @return Null or stack block
     */
    @Nullable
    public static StackBlock findStackBlock(YardBinModel inYardBinModel, String inBlockCode) {
        // Restricts the lookup to active blocks; callers who also need obsolete blocks must use
        // the three-argument overload.
        return findStackBlock(inYardBinModel, inBlockCode, true);
    }

    // Name lookup inside a yard model, with the choice between active-only and obsolete-inclusive
    // filtering.
    @Nullable
    public static StackBlock findStackBlock(final YardBinModel inYardBinModel, final String inBlockCode,
                                            final boolean inActiveFilter) {
	    // With a null model the query runs against parent gkey 0 instead of failing.
	    long abnGkey = 0L;

	    if (inYardBinModel != null) {
		    abnGkey = inYardBinModel.getAbnGkey();
	    }

		// Matches on both the parent bin and the block code metafield, so identical codes in
		// different yard models do not collide.
		DomainQuery dq = QueryUtils.createDomainQuery(StackBlock.class.getSimpleName())
															.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, abnGkey))
															.addDqPredicate(PredicateFactory.eq(AbstractBlock.getBlockCodeMetaFieldId(), inBlockCode));
		// When true, only active rows are returned; when false, the obsoletable filter is used
		// instead.
		if (inActiveFilter) {
			dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		} else {
			dq.setFilter(ObsoletableFilterFactory.createShowObsoleteableFilter());
		}

		// The loop below counts only rows that AbstractBin.isBinInstanceOf accepts as StackBlock.
		List<StackBlock> sbs = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
        StackBlock resultBlock = null;
        // More than one matching block is an error rather than a silent choice. An empty result
        // returns null.
        for (StackBlock sb : sbs) {
            if (AbstractBin.isBinInstanceOf(sb, StackBlock.class)) {
                if (resultBlock != null) {
                    // Raised on the second match, with the block code as the message argument.
                    throw new BizFailure(YardPropertyKeys.YARD__STACK_BLOCK_NAME_DUPLICATES_FOUND, null, new String[]{inBlockCode});
                } else {
                    resultBlock = (StackBlock) sb;
                }
            }
        }
        return resultBlock;
    }


    // Resolves the block through the thread's current yard and returns null when no yard or bin
    // model is set.
    @Nullable
    public static StackBlock findStackBlock(String inBlockCode) {
        StackBlock sb = null;
        // Depends on a yard having been bound to the current thread context.
        Yard yard = ContextHelper.getThreadYard();
        if (yard != null && yard.getYrdBinModel() != null) {
            YardBinModel yardBinModel = YardBinModel.downcast(yard.getYrdBinModel());
            sb = findStackBlock(yardBinModel, inBlockCode);
        }
        return sb;
    }

    // Returns every active block whose parent is the given model; a null model queries parent gkey
    // 0.
    public static List<StackBlock> findStackBlocksInYardModel(YardBinModel inYardBinModel) {
	    long abnGkey = 0L;

	    if (inYardBinModel != null) {
		    abnGkey = inYardBinModel.getAbnGkey();
	    }

		// Has no type or name filter, so all block types in the model are returned.
		DomainQuery dq = QueryUtils.createDomainQuery(StackBlock.class.getSimpleName()).addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, abnGkey));
	    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }

    // Returns primary keys, not entities, for active blocks whose name is in the list, optionally
    // narrowed to one block type.
    public static Serializable[] findStackBlocksInYardModelWithNames(YardBinModel inYardBinModel, List<String> inBinNames, @Nullable YardBlockTypeEnum inBlockType) {
	    long abnGkey = 0L;

	    if (inYardBinModel != null) {
		    abnGkey = inYardBinModel.getAbnGkey();
	    }

		// The name match uses BinField.ABN_NAME through an IN predicate over the supplied names.
		final DomainQuery dq = QueryUtils.createDomainQuery(StackBlock.class.getSimpleName())
				.addDqPredicate(PredicateFactory.in(BinField.ABN_NAME, inBinNames))
				.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, abnGkey));
		// A null block type leaves the type unconstrained.
		if (inBlockType != null) {
			dq.addDqPredicate(PredicateFactory.eq(YardField.AYBLK_BLOCK_TYPE, inBlockType));
		}
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		// Keys only, so no entities are loaded.
		return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
    }

    // Takes a raw gkey instead of a model object, so no null-to-zero substitution happens here.
    public static Serializable[] findAllStackBlocksInYardModel(Serializable inYardModelGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery(StackBlock.class.getSimpleName()).addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inYardModelGkey));
	    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
	    return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
    }

    // Returns the first active BUFFER_PARALLEL block in the model, or null when there is none.
    @Nullable 
    public static StackBlock findParallelBuffersBlock(YardBinModel inYardBinModel) {
        List<StackBlock> sbs = findParallelBuffersBlocks(inYardBinModel);
        StackBlock resultBlock = null;

        for (StackBlock sb : sbs) {
            // Stops at the first row that passes the instance check; any further parallel buffers
            // are ignored.
            if (AbstractBin.isBinInstanceOf(sb, StackBlock.class)) {
                resultBlock = sb;
                break;
            }
        }

        return resultBlock;
    }
    
    // Active blocks of type BUFFER_PARALLEL under the model; a null model queries parent gkey 0.
    public static List<StackBlock> findParallelBuffersBlocks(YardBinModel inYardBinModel) {
	    long abnGkey = 0L;

	    if (inYardBinModel != null) {
		    abnGkey = inYardBinModel.getAbnGkey();
	    }

		// Type and parent predicates are combined, so both must hold.
		DomainQuery dq = QueryUtils.createDomainQuery(StackBlock.class.getSimpleName()).
		                                          addDqPredicate(PredicateFactory.eq(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.BUFFER_PARALLEL)).
		                                          addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, abnGkey));
	    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }

    /**
     * All StackBlock values that have a FK to a name in the specified name tables.
     * @param inNameTableGkeys: Array (or Serializable that is an Array) of BinNameTable Gkeys
     * @return All stack block Gkeys that have a FK to a name in the specified tables.
     */
    public static Serializable[] findAllStackBlocksReferringToBinNameTable(Serializable[] inNameTableGkeys) {
        // The disjunction matches a block if any one of its three name-table references, alternate
        // row, standard row or tier, is among the given gkeys.
        Junction nameTableReferences = PredicateFactory.disjunction()
                .add(PredicateFactory.in(BlockField.ABL_CONV_ID_ROW_ALT, inNameTableGkeys))
                .add(PredicateFactory.in(BlockField.ABL_CONV_ID_ROW_STD, inNameTableGkeys))
                .add(PredicateFactory.in(BlockField.ABL_CONV_ID_TIER, inNameTableGkeys));
	    DomainQuery dq = QueryUtils.createDomainQuery(StackBlock.class.getSimpleName()).addDqPredicate(nameTableReferences);
	    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
    }

    /**
     * All StackBlock values that refer to one of the specified RTG lanes.
     * @param inRtgLaneBinGroupGKeys: Array of Yard BinGroup Gkeys
     * @return All stack block Gkeys that refer to one of the specified lanes.
     */
    public static Serializable[] findAllStackBlocksReferringToRtgLanes(@NotNull Serializable[] inRtgLaneBinGroupGKeys) {
            // IN predicate over the lane reference; only active blocks count.
            DomainQuery dq = QueryUtils.createDomainQuery(StackBlock.class.getSimpleName())
    			                        .addDqPredicate(PredicateFactory.in(YardField.STKBLK_RTG_LANE, inRtgLaneBinGroupGKeys));
	    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
    }

	/**
	 * Returns all stack block objects having a reference to the given BinGroup.
	 *
	 * @param inBinGroupGkey: Bin Group Gkey
	 * @return List of stack block objects.
	 */
	public static List<StackBlock> findAllStackBlocksReferringToRtgLane(@NotNull Long inBinGroupGkey) {
		// Equality form of the lane query that loads entities instead of keys.
		DomainQuery dq = QueryUtils.createDomainQuery(StackBlock.class.getSimpleName())
				.addDqPredicate(PredicateFactory.eq(YardField.STKBLK_RTG_LANE, inBinGroupGkey));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}


    // Fetches only the requested fields of one active block by primary key.
    @Nullable
    public static ValueHolder fetchFields(Serializable inStackBlockGkey, MetafieldIdList inFields) {
	    DomainQuery dq = QueryUtils.createDomainQuery(StackBlock.class.getSimpleName()).addDqFields(inFields)
	                               .addDqPredicate(PredicateFactory.pkEq(inStackBlockGkey));
	    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
	    QueryResult qr = Roastery.getHibernateApi().findValuesByDomainQuery(dq);
	    // Returns the first row when any row matched, and null when the key is missing or the
	    // block is not active.
	    return qr.getTotalResultCount() > 0 ? qr.getValueHolder(0) : null;
    }

    // Appends the block types this class offers, in a fixed order; it does not clear the list
    // first, so existing entries are kept and repeats are possible.
    public static void fillBlockTypeEnumsList(@NotNull List<AtomizedEnum> inOutAtoms) {
        inOutAtoms.add(YardBlockTypeEnum.CHASSIS);
        inOutAtoms.add(YardBlockTypeEnum.FORKLIFT);
        inOutAtoms.add(YardBlockTypeEnum.ASC);
        inOutAtoms.add(YardBlockTypeEnum.TRANSTAINER);
        inOutAtoms.add(YardBlockTypeEnum.STRADDLE);
        inOutAtoms.add(YardBlockTypeEnum.GRID);
        inOutAtoms.add(YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE);
        inOutAtoms.add(YardBlockTypeEnum.TRANSFER_ZONE_WHEELED);
        inOutAtoms.add(YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER);
        inOutAtoms.add(YardBlockTypeEnum.BUFFER_PARALLEL);
        inOutAtoms.add(YardBlockTypeEnum.WAREHOUSE_STACKED_INSIDE);
        inOutAtoms.add(YardBlockTypeEnum.WAREHOUSE_STACKED_OUTSIDE);
    }

	// Reuses an active block with the code when one exists, and otherwise creates and saves a new
	// one.
	public static StackBlock findOrCreateStackBlock(YardBinModel inYardBinModel, String inBlockCode) {
	    StackBlock stackBlock = findStackBlock(inYardBinModel, inBlockCode);
        if (stackBlock == null) {
            stackBlock= createStackBlock(inYardBinModel, inBlockCode);
        }
        //since we're not updating this record, we have to always make sure the level is correct manually
        stackBlock.setAbnBinLevel(stackBlock.getBinLevel());
        // Both paths return a block whose stored bin level matches the computed level.
        return stackBlock;
    }

    // Builds, names, parents, types and saves a new block in one step, without checking whether
    // the code already exists.
    public static StackBlock createStackBlock(YardBinModel inYardBinModel, String inBlockCode) {
        // The bin type comes from AbstractYardBlock, which may create it on first use.
        BinType binType = AbstractYardBlock.findOrCreateBinType();
        StackBlock stackBlock = new StackBlock();
        stackBlock.updateName(inBlockCode);
        stackBlock.setParentBin(inYardBinModel);
        stackBlock.setAbnBinType(binType);
        // The level is set after the parent, since the new block's computed level comes from
        // getBinLevel.
        stackBlock.setAbnBinLevel(stackBlock.getBinLevel());
        // Saved through the HibernateApi singleton here, while the finders go through Roastery.
        HibernateApi.getInstance().save(stackBlock);

        return stackBlock;
    }

    // Resolves user-facing row and column strings to the most specific bin found: a stack, else a
    // section, else this block.
    public AbstractBin findYardBinFromRowAndColumnStrings(String inRowString, String inColumnString){
        // Tries the standard row name table first and falls back to the alternate table only when
        // no name matches there.
        BinName rowName = getAblConvIdRowStd().findBinNameFromUserName(inRowString);
        if(rowName == null){
            rowName = getAblConvIdRowAlt().findBinNameFromUserName(inRowString);
        }
        if(rowName != null){
            // The row's logical position, not its user name, selects the section.
            long rowIndex = rowName.getBnmLogicalPosition();
            YardSection yardSection = YardSection.findYardSectionFromBlockAndRowIndex(this, rowIndex);
            YardStack yardStack =  yardSection == null ? null : yardSection.findYardStackFromColumnString(inColumnString);
            // For example, if the row resolves but the column string matches no stack, the section
            // is returned; if no section has that row index, the block itself is returned.
            return yardStack != null ? yardStack : yardSection == null ? this : yardSection;
        }
        return this;
    }

    // Runs the inherited update processing before syncing the lane name, so the superclass sees
    // the original change set first.
    @Override
    public void preProcessUpdate(FieldChanges inChanges, FieldChanges inOutMoreChanges) {
        super.preProcessUpdate(inChanges, inOutMoreChanges);
        // Any lane name derived here is added to inOutMoreChanges so it is saved with the same
        // update.
        synchronizeLaneNameWithLane(inChanges, inOutMoreChanges);
    }

    // Copies the new lane group's name into the denormalised lane-name field whenever the lane
    // reference changes.
    private void synchronizeLaneNameWithLane(FieldChanges inChanges, FieldChanges inOutMoreChanges) {
        // update the stkblk_rtg_lane_name with bgp_name on change of stkblk_rtg_lane field
        if (inChanges.hasFieldChange(YardField.STKBLK_RTG_LANE)) {
            // Setting the lane to null clears the lane name, because a null group yields a null
            // name.
            BinGroup binGroup = (BinGroup) inChanges.getFieldChange(YardField.STKBLK_RTG_LANE).getNewValue();
            String laneName = binGroup == null ? null : binGroup.getBgpName();
            setSelfAndFieldChange(YardField.STKBLK_RTG_LANE_NAME, laneName, inOutMoreChanges);
        }
    }

    // Adds transfer-zone associations that reference this block ahead of the keys added by the
    // superclass, so they are deleted first.
    @Override
    public void addOwnedObjectKeysToListInDeleteOrder(List<HibernatingObjRef> inOutKeysToDelete, boolean inExcludeBinAncestors, boolean inIncludeActiveFilter) {

	    // Delete TransferZoneAssociation for StackBlock
	    Serializable[] tzs = TransferZoneAssociation.findAllTransferZoneAssociationGkeysReferencingBin(this, inIncludeActiveFilter);
	    // Each association is queued by class and gkey, not loaded as an entity.
	    for (Serializable tzGkey : tzs) {
		    inOutKeysToDelete.add(new HibernatingObjRef(TransferZoneAssociation.class, tzGkey));
	    }

	    // Ancestor exclusion and active filtering are passed through unchanged.
	    super.addOwnedObjectKeysToListInDeleteOrder(inOutKeysToDelete, inExcludeBinAncestors, inIncludeActiveFilter);
    }
    // Removes references held by other entities before the block row itself is deleted.
    @Override
    public void clearFKRefsBeforeDelete(){
        // The false argument is passed to the finder's second parameter; the matching prestage
        // locations are then deleted outright.
        List<PrestageLocation> pls = PrestageLocation.findAllPrestageLocationReferencingBlock(this, false);
        for (PrestageLocation pl : pls) {
            pl.setPslBlock(null);
            // The block reference is cleared before deletion.
            HibernateApi.getInstance().delete(pl);
        }
        // Rail tracks adjacent to this block are kept, and only their reference to it is cleared.
        List<RailTrack> tracks = RailTrack.findAllTracksAdjacentToBlock(this.getPrimaryKey(), false);
        for (RailTrack track : tracks) {
            track.setTptAdjacentBlock(null);
        }

        // Runs the inherited cleanup last, after this class's own references are cleared.
        super.clearFKRefsBeforeDelete();
    }
    /**
     * True if the yardName is in one of the tier name maps
     * <br></br>
     * This function just checks for tier name, it doesn't check for the gPath.
     * @param inUserTierName: Name from user interface
     * @return True if the name is found in the Tiers map for this StackBlock.
     */
    public boolean isValidTierName(String inUserTierName) {
        // Returns false when no tier name table is set; otherwise the name must resolve in that
        // table.
        return getAblConvIdTier() == null ? false : getAblConvIdTier().findBinNameFromUserName(inUserTierName) != null;
    }

    /**
     * @param inTierName: String name that is assumed to be for a tier.
     * @return Tier index for the specified tier name, looked up in the Block's tier name table.
     */
    public Long getTierIndexFromName(String inTierName) {
        // Requires a tier name table on the block, since its gkey is read without a null check.
        return BinName.findPositionFromBinNameAndTable(inTierName, getAblConvIdTier().getBntGkey());
    }

    /** Load the block transforming the given gkey to a real block */
    public static StackBlock hydrate( Serializable inBlockGkey ) {
        // Loads by class and key through the HibernateApi rather than querying with a filter.
        return (StackBlock)Roastery.getHibernateApi().load( StackBlock.class, inBlockGkey );
    }

    /**
     * @return - possibly null - casted StackBlock
     */
    @Nullable
    public static StackBlock downcast( @Nullable AbstractBin inBin ) {
        // Returns null both for a null bin and for a bin that is not a StackBlock, so the cast is
        // never attempted on the wrong type.
        return (inBin != null && AbstractBin.isBinInstanceOf(inBin, StackBlock.class)) ? (StackBlock) Roastery.getHibernateApi().downcast(inBin, StackBlock.class) : null;
    }
    
    /**
     * This method returns the rotation parameters that will rotate the block based on the stkblkGeometryRotation and
     * stkblkGeometryRotationPoint.  When both are non-null, a rotation by
     * getStkblkGeometryRotation around stkblkGeometryRotationPoint will be returned.
     * @return - possibly null - AffineTransformation to perform for the rotation specified in the Block.
     */
    @Nullable 
    public AffineTransformation getBlockRotation() {
        // The stored geometry is assumed to be a JTS Point; the cast fails for any other geometry
        // type.
        Point rotationPoint = (Point) getStkblkGeometryRotationPoint();

        AffineTransformation rotation = null;
        if (getStkblkGeometryRotation() != null && rotationPoint != null) {
            // Rotation uses the stored angle about the point's x and y. JTS takes the angle in
            // radians, counter-clockwise.
            rotation = AffineTransformation.rotationInstance(getStkblkGeometryRotation(), rotationPoint.getX(), rotationPoint.getY());
        }
        return rotation;
    }

    // Undoes getBlockRotation, and is null under the same conditions.
    @Nullable
    public AffineTransformation getBlockInverseRotation() {
        Point rotationPoint = (Point) getStkblkGeometryRotationPoint();
        AffineTransformation inverseRotation = null;
        if (getStkblkGeometryRotation() != null && rotationPoint != null) {
            // Negating the angle about the same point gives the inverse, so applying both
            // transformations leaves a coordinate unchanged.
            inverseRotation = AffineTransformation.rotationInstance(-getStkblkGeometryRotation(), rotationPoint.getX(), rotationPoint.getY());
        }
        return inverseRotation;
    }

    /**
     *  Prevents saving a StackBlock with BUFFER_PARALLEL and Tier > 1
     */
    @Override
    public BizViolation validateChanges(FieldChanges inChanges) {
        // Starts from the superclass result, and each check below chains its violation onto the
        // one before.
        BizViolation violation = super.validateChanges(inChanges);
        if(inChanges.hasFieldChange( YardField.AYBLK_BLOCK_TYPE)) {
            YardBlockTypeEnum blockType =  (YardBlockTypeEnum) inChanges.getFieldChange(YardField.AYBLK_BLOCK_TYPE).getNewValue();
            if( YardBlockTypeEnum.BUFFER_PARALLEL.equals(blockType)){
                //check max tier
                Long maxTier= getAbnZIndexMax();
                // A parallel buffer may hold at most one tier.
                long parallelBufferMaxTier = 1L;
                // This first check covers a change to BUFFER_PARALLEL using the block's current
                // maximum Z index. For example, a stored max of 3 raises YARD__MAX_TIER_EXCEEDED
                // with the arguments 3, the translated type label and 1.
                if( maxTier != null && maxTier > parallelBufferMaxTier) {
                    final String blockTypeLabel = MessageTranslatorUtils.getMessage(ArgoUtils.getUserMessageTranslator(),
                            YardBlockTypeEnum.BUFFER_PARALLEL.getDescriptionPropertyKey(), null);
                    violation = BizViolation.createFieldViolation(YardPropertyKeys.YARD__MAX_TIER_EXCEEDED, violation, null, maxTier, blockTypeLabel, parallelBufferMaxTier);
                }
            }
        }
        // This second check covers a change to the maximum Z index on a block that is already
        // BUFFER_PARALLEL, using the new value from the change set.
        if(inChanges.hasFieldChange( BinField.ABN_Z_INDEX_MAX) && YardBlockTypeEnum.BUFFER_PARALLEL.equals(getAyblkBlockType())) {
            Long maxTier = (Long) inChanges.getFieldChange(BinField.ABN_Z_INDEX_MAX).getNewValue();
            long parallelBufferMaxTier = 1L;
            if (maxTier != null && maxTier > parallelBufferMaxTier) {
                final String blockTypeLabel = MessageTranslatorUtils.getMessage(ArgoUtils.getUserMessageTranslator(),
                        YardBlockTypeEnum.BUFFER_PARALLEL.getDescriptionPropertyKey(), null);
                // The same violation as above; if both checks fail, both violations are chained.
                violation = BizViolation.createFieldViolation(YardPropertyKeys.YARD__MAX_TIER_EXCEEDED, violation, null, maxTier, blockTypeLabel, parallelBufferMaxTier);
            }
        }
        // Null when neither this class nor the superclass found a problem.
        return violation;
    }

    // Builds a new list on each call, so callers may change it freely.
    public static List<YardBlockTypeEnum> getBlockTypeEnum40sList () {
        List<YardBlockTypeEnum> list = new ArrayList<YardBlockTypeEnum>();
        list.add(YardBlockTypeEnum.CHASSIS);
        list.add(YardBlockTypeEnum.GRID);
        return list;
    }

    // True only for CHASSIS and GRID; a null type gives false.
    public static boolean isFortyBlock(YardBlockTypeEnum inYardBlockTypeEnum) {
        if (inYardBlockTypeEnum != null) {
            return getBlockTypeEnum40sList().contains(inYardBlockTypeEnum);
        }
        return false;
    }

    //===========================FieldUpdates==============================
    public void updateStkblkDirection(CompassDirectionEnum inCompassDirectionEnum) {
        // The update methods here set one field each through the generated setter.
        setStkblkDirection(inCompassDirectionEnum);
    }

    public void updateStkblkDefaultColWidthCm(Double inDefaultColWidthCm) {
        setStkblkDefaultColWidthCm(inDefaultColWidthCm);
    }

    public void updateStkblkDefaultRowWidthCm(Double inDefaultRowWidthCm) {
        setStkblkDefaultRowWidthCm(inDefaultRowWidthCm);
    }

    public void updateStkblkRtgLane(BinGroup inRtgLane) {
        setStkblkRtgLane(inRtgLane);
    }

    public void updateStkblkDefaultRowSpacingCm(Double inDefaultRowSpacingCm) {
        setStkblkDefaultRowSpacingCm(inDefaultRowSpacingCm);
    }

    public void updateStkblkGeometryRotation(Double inStkblkGeometryRotation) {
        setStkblkGeometryRotation(inStkblkGeometryRotation);
    }

    public void updateStkblkGeometryRotationPoint(Geometry inStkblkGeometryRotationPoint) {
        setStkblkGeometryRotationPoint(inStkblkGeometryRotationPoint);
    }

    // Builds a predicate that matches blocks in the facility's active yard model when the verb is
    // TRUE, and blocks outside it for any other verb.
    public static PredicateIntf formYardIsActivePredicate(MetafieldId inMetafieldId, PredicateVerbEnum inVerb, Object inValue) {
        // BizViolation raised within this block is logged at info level, and the method then falls
        // through to the null comparison below.
        try {
            Facility facility = ContextHelper.getThreadFacility();
            if (facility != null) {
                Yard activeYard = facility.getActiveYard();
                if (activeYard != null && activeYard.getYrdBinModel() != null) {
                    AbstractBin yrdBinModel = activeYard.getYrdBinModel();
                    // Only the TRUE verb gives equality; every other verb, including null, gives
                    // inequality.
                    if (PredicateVerbEnum.TRUE.equals(inVerb)) {
                        return PredicateFactory.eq(BinField.ABN_PARENT_BIN, yrdBinModel.getAbnGkey());
                    } else {
                        return PredicateFactory.ne(BinField.ABN_PARENT_BIN, yrdBinModel.getAbnGkey());
                    }

                }
            }
        } catch (BizViolation inBizViolation) {
            LOGGER.info(inBizViolation.getMessage());
        }
		// This null fallback is also reached when there is no thread facility, no active yard or
		// no bin model.
		if (PredicateVerbEnum.TRUE.equals(inVerb)) { // no active yard model available: compare the parent bin against null
			return PredicateFactory.eq(BinField.ABN_PARENT_BIN, null);
		} else {
			return PredicateFactory.ne(BinField.ABN_PARENT_BIN, null);
		}
    }

    /**
     * Returns the block label schemes of the active blocks in the given yard model.
     * @param inYardModelGkey gkey of the yard model
     */
    public static List<YardBlockLabelScheme> findStackBlockLabelSchemesInYardModel( Serializable inYardModelGkey ) {
		// Only the two label fields are selected, so no block entities are loaded.
		DomainQuery dq = QueryUtils.createDomainQuery(StackBlock.class.getSimpleName())
								  .addDqField( YardField.AYBLK_LABEL_SCHEME_HOST )
								  .addDqField( YardField.AYBLK_LABEL_U_I_FULL_POSITION )
								  .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inYardModelGkey));
	    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

	    QueryResult result = Roastery.getHibernateApi().findValuesByDomainQuery(dq);
		// The list is presized to the result count.
		List<YardBlockLabelScheme> schemes = new ArrayList<>(result.getTotalResultCount());
		// Each row becomes one scheme, built from its host value and its full-position UI value,
		// both cast to String.
		for (int i = 0; i < result.getTotalResultCount(); i++) {
			schemes.add( new YardBlockLabelScheme((String)result.getValue(i, YardField.AYBLK_LABEL_SCHEME_HOST),
					(String)result.getValue(i, YardField.AYBLK_LABEL_U_I_FULL_POSITION)));
		}
		return schemes;
    }

    /**
     * Queries facility topology for the traffic direction (up, down, bi-directional) of the block.
     * @return TrafficDirectionEnum (UNKNOWN if traffic direction can't be found).
     */
    public TrafficDirectionEnum queryTrafficDirection() {
        // A block with no paths reports UNKNOWN instead of failing.
        List<YardBinPath> thePaths = YardBinPath.findYardBinPathsForBin(this);
        if (thePaths.isEmpty()) {
            LOGGER.debug("YardBinPaths could not be found for " + this + ", returning " + TrafficDirectionEnum.UNKNOWN );
            return TrafficDirectionEnum.UNKNOWN;
        }

        // Several paths are logged as an error but still tolerated.
        if (thePaths.size() > 1){
            LOGGER.error("Found multiple YardBinPaths for: " + this + ", will use the first one");
        }

        LOGGER.debug("Traffic Direction for " + this + ": " + thePaths.get(0).getBphTrafficFlow());

        // The result depends on the order in which the finder returns the paths.
        return thePaths.get(0).getBphTrafficFlow();
    }
}
