/*
 * Keeps a process-wide cache of yard stores keyed by yard gkey and fills it one block at a time.
 * addBlockToYardStoreIfNeeded gets or creates the store and builds a field request for the block.
 * It fills the store through a builder bean inside a bound transaction, or through a facade bean
 * with the system user context otherwise. It then records the block type, links paired sections,
 * builds a per-block bin label map from BinName rows and finishes block initialization. The other
 * lookups (paired sections, hang-onto stacks and slots, section search) read the same static maps,
 * so a block must be added before its data can be found.
 */
package com.talbero.ngpc.portal.util;

import com.talbero.argo.OverridesField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.MessageCollectorWrapperException;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.IYardStoreBuilder;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.portal.yardbinstore.YardBinStoreEntityEnum;
import com.talbero.yard.portal.yardbinstore.request.YardBinStoreRequest;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;
import com.talbero.yard.portal.yardbinstore.response.YardStore;
import com.talbero.yard.portal.yardbinstore.response.YardStoreBlock;
import com.talbero.yard.portal.yardbinstore.response.YardStoreSection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.map.MultiKeyMap;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility methods to build, cache and query yard stores per yard gkey.
 */
public class YardStoreUtils {

    /**
     * Private constructor, because every member is static and the class is never instantiated.
     */
    private YardStoreUtils() {
    }


    /**
     * Block types seen across every block added in any yard, without duplicates; clearYardStore
     * and clearAllYardStores leave it untouched.
     */
    private static List<YardBlockTypeEnum> _yardBlockTypeEnumList = new ArrayList<YardBlockTypeEnum>();

    /**
     * Name fields requested at every level: getBinStoreRequest adds this list to the block,
     * section and stack field sets.
     */
    private static final MetafieldIdList COMMON_BIN_FIELDS = new MetafieldIdList();
    /**
     * Block-level fields; the row and tier name table gkeys feed generateBinNamePositionMap, and
     * the block type and 40s-ascending flag drive getHangOntoStack.
     */
    private static final MetafieldIdList BLOCK_FIELDS = new MetafieldIdList();
    /**
     * Section-level fields; the paired-from and paired-into rows drive section pairing, and the
     * column name table gkey feeds the bin label query.
     */
    private static final MetafieldIdList SECTION_FIELDS = new MetafieldIdList();
    /**
     * Stack-level fields: column index, tier range and the allowed-length overrides.
     */
    private static final MetafieldIdList STACK_FIELDS = new MetafieldIdList();

    /**
     * Cached stores keyed by yard gkey; they are created lazily by getYardStore and removed only
     * by the clear methods.
     */
    private static Map<Serializable, YardStore> _yardStoreMap;
    /**
     * Bin label maps keyed by block gkey alone, not by yard, so clearing a yard store does not
     * remove its blocks' labels.
     */
    private static Map<Long, MultiKeyMap> _blockBinLabelsMap;

    static {
        //Common Fields
        COMMON_BIN_FIELDS.add(BinField.ABN_NAME);
        COMMON_BIN_FIELDS.add(BinField.ABN_NAME_ALT);

        //Block Fields
        BLOCK_FIELDS.add(BlockField.ABL_CONV_ID_ROW_STD);
        BLOCK_FIELDS.add(BlockField.ABL_CONV_ID_ROW_ALT);
        BLOCK_FIELDS.add(BlockField.ABL_CONV_ID_TIER);
        BLOCK_FIELDS.add(YardField.AYBLK_BLOCK_TYPE);
        BLOCK_FIELDS.add(YardField.STKBLK40S_EXTEND_ASCENDING);
        BLOCK_FIELDS.add(YardField.STKBLK_INVERT_Y);
        BLOCK_FIELDS.add(YardField.STKBLK_INVERT_X);
        BLOCK_FIELDS.add(YardField.STKBLK_ROTATE90);
        BLOCK_FIELDS.add(YardField.STKBLK_PIXELS_STACK_LENGTH);
        BLOCK_FIELDS.add(YardField.STKBLK_PIXELS_STACK_WIDTH);
        BLOCK_FIELDS.add(YardField.STKBLK_PIXELS_BETWEEN);
        BLOCK_FIELDS.add(YardField.STKBLK40S_EXTEND_ASCENDING);

        //Section Fields
        SECTION_FIELDS.add(BlockField.ASN_ROW_INDEX);
        SECTION_FIELDS.add(BlockField.ASN_ROW_PAIRED_FROM);
        SECTION_FIELDS.add(BlockField.ASN_ROW_PAIRED_INTO);
        SECTION_FIELDS.add(BlockField.ASN_CONV_ID_COL);
        SECTION_FIELDS.add(BlockField.ASN_COL_TABLE_OFFSET);
        SECTION_FIELDS.add(YardField.YRDSCTN_CONV_ID_COL40);
        SECTION_FIELDS.add(YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK20S);
        SECTION_FIELDS.add(YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK24S);
        SECTION_FIELDS.add(YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK30S);
        SECTION_FIELDS.add(YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK35S);
        SECTION_FIELDS.add(YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK40S);
        SECTION_FIELDS.add(YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK45S);
        SECTION_FIELDS.add(YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK48S);
        SECTION_FIELDS.add(YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK53S);
        SECTION_FIELDS.add(YardField.YRDSCTN_SECTION_LENGTH_CM);
        SECTION_FIELDS.add(OverridesField.ACNSN_LENGTHS_ALLOWED);

        //Stack Fields
        STACK_FIELDS.add(BlockField.AST_COL_INDEX);
        STACK_FIELDS.add(BinField.ABN_Z_INDEX_MIN);
        STACK_FIELDS.add(BinField.ABN_Z_INDEX_MAX);
        STACK_FIELDS.add(OverridesField.ACNSK_ALLOWS20S);
        STACK_FIELDS.add(OverridesField.ACNSK_ALLOWS24S);
        STACK_FIELDS.add(OverridesField.ACNSK_ALLOWS30S);
        STACK_FIELDS.add(OverridesField.ACNSK_ALLOWS35S);
        STACK_FIELDS.add(OverridesField.ACNSK_ALLOWS40S);
        STACK_FIELDS.add(OverridesField.ACNSK_ALLOWS45S);
        STACK_FIELDS.add(OverridesField.ACNSK_ALLOWS48S);
        STACK_FIELDS.add(OverridesField.ACNSK_ALLOWS53S);

        // Both caches are ConcurrentHashMaps, so they reject null keys and null values.
        _yardStoreMap = new ConcurrentHashMap<Serializable, YardStore>();
        _blockBinLabelsMap = new ConcurrentHashMap<Long, MultiKeyMap>();
    }

    @Deprecated
    public static IYardStore getYardStore(@NotNull Long inYardKey) {
        // The first call for a yard creates an empty store holding only the gkey, and later calls
        // return that same instance; a null key throws a NullPointerException.
        return _yardStoreMap.computeIfAbsent(inYardKey, t -> new YardStore(inYardKey, null, null, null));

    }

    /**
     * Returns the removed store, or null when none was cached; the bin label map and the block
     * type list keep their entries.
     */
    public static IYardStore clearYardStore(@NotNull Long inYardKey) {
        return _yardStoreMap.remove(inYardKey);
    }

    public static void clearAllYardStores() {
        _yardStoreMap.clear();
    }

    /**
     * Adds a block to the yard store if it is not already present.
     *
     * @param inYardGkey  The yard primary key
     * @param inBlockGkey The gkey of the block to add to store
     */
    public static void addBlockToYardStoreIfNeeded(final Long inYardGkey, final Long inBlockGkey) {
        // Creates an empty store when the yard is not cached yet, so this call also seeds a new
        // yard.
        IYardStore yardStore = getYardStore(inYardGkey);
        // A block already in the store is not reloaded, so its labels and section links from the
        // first load stay in place.
        if (yardStore.getBlocks().containsKey(inBlockGkey)) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("addBlockToYardStore: Block[gkey=" + inBlockGkey + "] already present in store");
            }
            return;
        }

        // Asks for the common, block, section and stack fields plus slot entries for this block
        // only.
        YardBinStoreRequest binStoreRequest = getBinStoreRequest(inBlockGkey);

        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        // With a bound transaction the builder bean fills the store directly; without one, the
        // facade does it under the system user context and reports problems into the collector.
        if (TransactionParms.isBound()) {
            IYardStoreBuilder yardStoreBuilder = (IYardStoreBuilder) Roastery.getBean("yardStoreBuilder");
            // The cast holds because getYardStore only ever creates YardStore instances.
            yardStoreBuilder.populateYardStoreForBinRequest(binStoreRequest, (YardStore) yardStore);
        } else {
            IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
            yardBizFacade.populateYardStoreForBinRequest(UserContextUtils.getSystemUserContext(), messageCollector, binStoreRequest, (YardStore) yardStore);
        }

        // On error the rest of the setup is skipped, so the block gets no label map and
        // finishBlockInitialization is not called.
        if (messageCollector.hasError()) {
            throw new MessageCollectorWrapperException(messageCollector);
        }

        // Null when the population step added no block for this gkey; the type recording is then
        // skipped.
        YardStoreBlock yardStoreBlock = (YardStoreBlock) yardStore.getBlocks().get(inBlockGkey);
        if (yardStoreBlock != null) {
            YardBlockTypeEnum blockTypeEnum = (YardBlockTypeEnum) yardStoreBlock.getFieldValue(YardField.AYBLK_BLOCK_TYPE);
            // Adds the type only once, which is what lets hasParallelBufferBlock answer with a
            // simple contains check.
            if (!_yardBlockTypeEnumList.contains(blockTypeEnum)) {
                _yardBlockTypeEnumList.add(blockTypeEnum);
            }
        }
        // Pairing runs after population because it resolves sections that must already be in the
        // store.
        associateSectionPairs(inYardGkey, inBlockGkey);
        // The label map depends on the sections, stacks and tier count loaded above.
        MultiKeyMap binNamePositionMap = generateBinNamePositionMap(inYardGkey, inBlockGkey);
        //Keep the bin name map in a global map keyed by block gkey
        _blockBinLabelsMap.put(inBlockGkey, binNamePositionMap);
        // Runs last, after the pair links and the label map are in place.
        yardStore.finishBlockInitialization(inBlockGkey);
    }

    /**
     * Adds TZ association, stack status and allowed move kind information to the yard store.
     */
    public static void addAdditionalInfoToYardStore(@NotNull Long inYardGkey) {
        // Needs the yard to already hold blocks for the extra entity data to attach to; otherwise
        // it works on a newly created empty store.
        IYardStore yardStore = getYardStore(inYardGkey);
        // A request with no block gkey that asks only for the three extra entity kinds, with no
        // field lists.
        YardBinStoreRequest binStoreRequest = new YardBinStoreRequest();
        binStoreRequest.addStoreEntity(YardBinStoreEntityEnum.TZ_ASSOCIATION);
        binStoreRequest.addStoreEntity(YardBinStoreEntityEnum.STACK_STATUS);
        binStoreRequest.addStoreEntity(YardBinStoreEntityEnum.MOVE_KIND_ALLOWED);

        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        // Uses the same transaction-or-facade choice as addBlockToYardStoreIfNeeded.
        if (TransactionParms.isBound()) {
            IYardStoreBuilder yardStoreBuilder = (IYardStoreBuilder) Roastery.getBean("yardStoreBuilder");
            yardStoreBuilder.addAdditionalEntityInfo(binStoreRequest, (YardStore) yardStore);
        } else {
            IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
            yardBizFacade.addAdditionalEntityInfoToYardStore(UserContextUtils.getSystemUserContext(), messageCollector, binStoreRequest, (YardStore) yardStore);
        }

        if (messageCollector.hasError()) {
            throw new MessageCollectorWrapperException(messageCollector);
        }

    }

    /**
     * Method to get the multi key map of a block, mapping (bin name table gkey, logical position) to the bin user name.
     *
     * @param inBlockGkey - Block GKey
     * @return multi key map of (bin name table gkey, logical position) to bin user name for the block
     */
    public static MultiKeyMap getBinNameLabelMap(Long inBlockGkey) {
        // Returns null for a block that has not been added, or whose setup stopped on an error.
        return _blockBinLabelsMap.get(inBlockGkey);
    }

    /**
     * Method to get parent paired section
     *
     * @param inYardStore
     * @param inSectionGkey of the current section
     * @return The IYardStoreSection of the parent pair
     */
    @Nullable
    public static IYardStoreSection getPairedFromSection(IYardStore inYardStore, Long inSectionGkey) {
        IYardStoreSection currentSection = inYardStore.findSectionFromStore(inSectionGkey);
        // The assert only runs when assertions are enabled; otherwise an unknown gkey fails on the
        // next line with a NullPointerException.
        assert currentSection != null;

        Long pairedFromRow = (Long) currentSection.getFieldValue(BlockField.ASN_ROW_PAIRED_FROM);
        // Both null and 0 mean the section has no paired-from row.
        if (pairedFromRow != null && pairedFromRow != 0) {
            // Finds the partner by block gkey and row index, then resolves it again by its own
            // gkey through findSectionFromStore.
            IYardStoreSection pairedFromSection = inYardStore.findSection(currentSection.getBlock().getBinGKey(), pairedFromRow);
            if (pairedFromSection != null) {
                return inYardStore.findSectionFromStore(pairedFromSection.getBinGKey());
            }
        }
        return null;
    }

    /**
     * Find the specified YardStoreSection
     *
     * @param inSectionGKey
     * @return IYardStoreSection
     */
    @Nullable
    public static IYardStoreSection getYardStoreSection(@NotNull Long inSectionGKey) {
        // Scans every cached yard and casts each child bin of every block to YardStoreSection. The
        // stream is parallel and uses findAny, so it returns some match without any ordering, or
        // null when none is found.
        return _yardStoreMap.values().stream()
                .flatMap(inYardStore -> inYardStore.getBlocks().values().stream())
                .flatMap(inYardStoreBlock -> inYardStoreBlock.getChildrenBins().stream())
                .map(YardStoreSection.class::cast).parallel()
                .filter(inYardStoreSection -> inSectionGKey.equals(inYardStoreSection.getBinGKey()))
                .findAny()
                .orElse(null);
    }


    /**
     * Method to get the hang onto stack from a given stack
     *
     * @param inYardStore      - The YardStore
     * @param inYardStoreStack - The stack for which hang onto needs to be found
     * @return - The paired hang on stack
     */
    @Nullable
    public static IYardStoreStack getHangOntoStack(IYardStore inYardStore, IYardStoreStack inYardStoreStack) {
        YardStoreBlock yardStoreBlock = inYardStoreStack.getSection().getBlock();
        YardBlockTypeEnum blockType = (YardBlockTypeEnum) yardStoreBlock.getFieldValue(YardField.AYBLK_BLOCK_TYPE);
        assert blockType != null;
        // An unset flag counts as ascending.
        Boolean fortyExtendsAscending = (Boolean) yardStoreBlock.getFieldValue(YardField.STKBLK40S_EXTEND_ASCENDING);
        if (fortyExtendsAscending == null) {
            fortyExtendsAscending = true;
        }
        // Straddle, grid and transfer-zone straddle blocks pair stacks along the column axis;
        // every other block type pairs along the row axis.
        boolean isStraddleBlock = YardBlockTypeEnum.STRADDLE.equals(blockType) || YardBlockTypeEnum.GRID.equals(blockType) ||
                YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE.equals(blockType);

        if (isStraddleBlock) {
            // Same row, next column: column 4 gives 5 when ascending and 3 when descending.
            // Returns null if findStack has no stack there.
            long pairedToStackColumnIndex = fortyExtendsAscending ? inYardStoreStack.getColumnIndex() + 1L : inYardStoreStack.getColumnIndex() - 1L;
            return inYardStore.findStack(yardStoreBlock.getBinGKey(), inYardStoreStack.getSection().getRowIndex(), pairedToStackColumnIndex);
        } else {
            Long sectionRowIndex = inYardStoreStack.getSection().getRowIndex();
            // Same column, neighbouring row: row 7 gives 8 when ascending and 6 otherwise. The
            // section's row index must be non-null, because the arithmetic unboxes it.
            Long hangOntoRowIndex = fortyExtendsAscending ? sectionRowIndex + 1L : sectionRowIndex - 1L;
            return inYardStore.findStack(yardStoreBlock.getBinGKey(), hangOntoRowIndex, inYardStoreStack.getColumnIndex());
        }

    }

    /**
     * Method to get the hang onto YardSlot from a given YardSlot
     *
     * @param inYardStore - The YardStore
     * @param inYardSlot  - The slot for which hang onto needs to be found
     * @return - The paired hang on slot
     */
    @Nullable
    public static YardSlot getHangOntoSlot(IYardStore inYardStore, YardSlot inYardSlot) {
        IYardStoreStack pairedToStack = getHangOntoStack(inYardStore, inYardSlot.getStack());
        if (pairedToStack != null) {
            // Slot names are built as stack bin name, a dot, then tier name; a stack "A01" with
            // tier "2" is looked up as "A01.2".
            return inYardStore.findYardSlot(pairedToStack.getBinName() + "." + inYardSlot.getTierName());
        }
        return null;
    }

    /**
     * Checks whether any block loaded so far is of type BUFFER_PARALLEL.
     */
    @Nullable
    public static boolean hasParallelBufferBlock(IYardStore inYardStore) {
        // Reads the shared type list, which is filled by addBlockToYardStoreIfNeeded across all
        // yards.
        return _yardBlockTypeEnumList.contains(YardBlockTypeEnum.BUFFER_PARALLEL);
    }

    /**
     * Builds a map from (name table gkey, logical position) to bin user name, covering every table
     * and position the block uses.
     */
    private static MultiKeyMap generateBinNamePositionMap(Long inYardGkey, Long inBlockGkey) {
        IYardStore yardStore = getYardStore(inYardGkey);
        List<Serializable> binNameTableGkeys = new ArrayList<Serializable>();
        List<Serializable> binLogicalPositions = new ArrayList<Serializable>();
        MultiKeyMap binNamePositionMap = new MultiKeyMap();
        YardStoreBlock yardStoreBlock = (YardStoreBlock) yardStore.getBlocks().get(inBlockGkey);
        // The block must already be in the store; a missing block throws a NullPointerException
        // here.
        Serializable blockConvIdRowGkey = (Serializable) yardStoreBlock.getFieldValue(BlockField.ABL_CONV_ID_ROW_STD);
        Serializable blockConvIdRowAltGkey = (Serializable) yardStoreBlock.getFieldValue(BlockField.ABL_CONV_ID_ROW_ALT);
        Serializable blockConvIdTierGkey = (Serializable) yardStoreBlock.getFieldValue(BlockField.ABL_CONV_ID_TIER);
        long maxTiers = yardStore.findMaxTierForBlock(inBlockGkey);


        // The contains checks keep each table gkey only once when the standard row, alternate row
        // or tier tables are shared.
        if (blockConvIdRowGkey != null && !binNameTableGkeys.contains(blockConvIdRowGkey)) {
            binNameTableGkeys.add(blockConvIdRowGkey);
        }

        if (blockConvIdRowAltGkey != null && !binNameTableGkeys.contains(blockConvIdRowAltGkey)) {
            binNameTableGkeys.add(blockConvIdRowAltGkey);
        }

        if (blockConvIdTierGkey != null && !binNameTableGkeys.contains(blockConvIdTierGkey)) {
            binNameTableGkeys.add(blockConvIdTierGkey);
        }


        // Each section adds its column name table and its row index, and each stack in that row
        // adds its column index.
        Collection<IYardStoreSection> allSections = yardStore.findAllSections(inBlockGkey);
        for (IYardStoreSection yardStoreSection : allSections) {
            Serializable sectionConvIdColGkey = (Serializable) yardStoreSection.getFieldValue(BlockField.ASN_CONV_ID_COL);
            if (sectionConvIdColGkey != null && !binNameTableGkeys.contains(sectionConvIdColGkey)) {
                binNameTableGkeys.add(sectionConvIdColGkey);
            }

            Long currentRowIndex = yardStoreSection.getRowIndex();
            // Row, column and tier positions share one list, so the query fetches every
            // combination of table and position; the map key still keeps labels apart per table.
            if (currentRowIndex != null && !binLogicalPositions.contains(currentRowIndex)) {
                binLogicalPositions.add(currentRowIndex);
            }

            Collection<IYardStoreStack> allStacks = yardStore.findAllStacks(inBlockGkey, currentRowIndex);
            for (IYardStoreStack yardStoreStack : allStacks) {
                Long currentColumnIndex = yardStoreStack.getColumnIndex();
                if (currentColumnIndex != null && !binLogicalPositions.contains(currentColumnIndex)) {
                    binLogicalPositions.add(currentColumnIndex);
                }
            }
        }

        // Adds tiers 0 through maxTiers inclusive, so maxTiers 4 adds 0, 1, 2, 3 and 4. There is
        // no contains check here, so values can repeat ones already in the list.
        for (int index = 0; index <= maxTiers; index++) {
            binLogicalPositions.add((long) index);
        }

        // When either list is empty the query is skipped, and an empty map is returned and cached.
        if (!binNameTableGkeys.isEmpty() && !binLogicalPositions.isEmpty()) {
            DomainQuery binNameDq = QueryUtils.createDomainQuery("BinName")
                    .addDqField(BinField.BNM_NAME_TABLE)
                    .addDqField(BinField.BNM_LOGICAL_POSITION)
                    .addDqField(BinField.BNM_USER_NAME)
                    .addDqPredicate(PredicateFactory.in(BinField.BNM_NAME_TABLE, binNameTableGkeys.toArray(new Serializable[binNameTableGkeys.size()])))
                    .addDqPredicate(PredicateFactory.in(BinField.BNM_LOGICAL_POSITION, binLogicalPositions.toArray(new Serializable[binLogicalPositions.size()])));
            // Only non-obsolete BinName rows are returned.
            binNameDq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

            QueryResult binNameQueryResult = null;
            // Inside a bound transaction the query runs through Hibernate directly; otherwise it
            // goes through the CRUD delegate with the system user context.
            if (TransactionParms.isBound()) {
                binNameQueryResult = HibernateApi.getInstance().findValuesByDomainQuery(binNameDq);
            } else {
                binNameQueryResult = CrudDelegate.doDomainQuery(UserContextUtils.getSystemUserContext(), binNameDq).getQueryResult();
            }

            // Field positions 0, 1 and 2 follow the order of the addDqField calls: name table,
            // logical position, user name.
            int binNameCount = binNameQueryResult.getTotalResultCount();
            ValueHolder binNameValueHolder = null;
            for (int i = 0; i < binNameCount; i++) {
                binNameValueHolder = binNameQueryResult.getValueHolder(i);
                // A later row with the same table and position replaces the earlier label.
                binNamePositionMap.put(binNameValueHolder.getFieldValue(0), binNameValueHolder.getFieldValue(1), binNameValueHolder.getFieldValue(2));
            }

        }

        return binNamePositionMap;
    }

    /**
     * Links each section of the block to the section at its paired-into row in the same parent
     * block, registering that partner as an ancestor bin.
     */
    private static void associateSectionPairs(final Long inYardGkey, final Long inBlockGkey) {
        IYardStore yardStore = getYardStore(inYardGkey);
        for (IYardStoreSection section : yardStore.findAllSections(inBlockGkey)) {
            Long pairedIntoRow = (Long) section.getFieldValue(BlockField.ASN_ROW_PAIRED_INTO);
            // Only null is skipped here; a row value with no matching section is also skipped by
            // the null check below.
            if (pairedIntoRow != null) {
                IYardStoreSection pairedIntoSection = yardStore.findSection(section.getParentBinGKey(), pairedIntoRow);
                if (pairedIntoSection != null) {
                    section.addAncestorBins(pairedIntoSection);
                }
            }
        }
    }

    /**
     * The request is scoped to one block gkey, and each level gets the common name fields plus its
     * own list.
     */
    private static YardBinStoreRequest getBinStoreRequest(final Long inBlockGKey) {
        YardBinStoreRequest binStoreRequest = new YardBinStoreRequest(inBlockGKey);
        binStoreRequest.addBlockFields(COMMON_BIN_FIELDS);
        binStoreRequest.addBlockFields(BLOCK_FIELDS);
        binStoreRequest.addSectionFields(COMMON_BIN_FIELDS);
        binStoreRequest.addSectionFields(SECTION_FIELDS);
        binStoreRequest.addStackFields(COMMON_BIN_FIELDS);
        binStoreRequest.addStackFields(STACK_FIELDS);

        // Asks for yard slot entries as well, so slot names can later be resolved with
        // findYardSlot.
        binStoreRequest.addStoreEntity(YardBinStoreEntityEnum.YARD_SLOT);

        return binStoreRequest;
    }


    /**
     * Only addBlockToYardStoreIfNeeded logs; the static initializer above does not use the logger,
     * so declaring it last is harmless.
     */
    private static final Logger LOGGER = Logger.getLogger(YardStoreUtils.class);
}
