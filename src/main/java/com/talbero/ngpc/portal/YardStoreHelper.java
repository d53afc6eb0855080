/*
 * Keeps one in-memory store per yard, listing its blocks, sections, stacks and slots, and answers
 * neighbour and pairing questions from it. getYardStore creates a store on first request, reading
 * the yard and its bin model, and registers it for cache monitoring. addBlockToYardStoreIfNeeded
 * then fills in one block at a time, and addAdditionalInfoToYardStore adds yard-wide data. The
 * stores, each block's bin-label map and the list of block types seen are held in static fields,
 * so every instance shares them. Each load runs inside the caller's transaction when one is bound,
 * and otherwise through the portal facade or query delegate under the system user context.
 */
package com.talbero.ngpc.portal;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.OverridesField;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.health.mbean.CacheMBeanRegistry;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.cache.AbstractEntityCache;
import com.talbero.framework.portal.cache.IEntityCache;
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
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.IYardStoreBuilder;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.portal.cache.IYardCacheProvider;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.apache.commons.collections.map.MultiKeyMap;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *  Helper class to provide services for building and utilizing a YardStore.<br>
 *  This class should be invoked as follows:<br>
 *      1) Call #getYardStore(inYardKey) - This will provide an empty/unpopulated YardStore
 *      2) Call #addBlockToYardStoreIfNeeded(inYardGkey, inBlockGkey)
 */
public class YardStoreHelper {

    public static final String BEAN_ID = "yardStoreHelper";

    /**
     * Holds no state of its own; every method works on the static maps below, so two instances see
     * the same stores.
     */
    public YardStoreHelper() {
    }

    /**
     * Returns the cached YardStore for the specified Yard, creating and registering an unpopulated one if absent.
     * @param inYardGkey
     */
    @Deprecated
    public IYardStore getYardStore(@NotNull Long inYardGkey) {
        // computeIfAbsent on the concurrent map runs this function at most once per absent key.
        // The store is built and registered only while no store exists for that yard. After
        // clearYardStore removes it, the next call builds and registers a new one.
        return _yardStoreMap.computeIfAbsent(inYardGkey, t -> {
                    YardStore store = createYardStore(inYardGkey);

                    IYardCacheProvider cacheProvider = (IYardCacheProvider) PortalApplicationContext
                            .getBean("yardCacheProvider");
                    // The facility gkey comes from the yard cache provider and is passed to the
                    // monitoring registry, together with the yard id read from the new store.
                    Long facilityGkey = cacheProvider.getFacilityGkey(inYardGkey);
                    CacheMBeanRegistry registry = (CacheMBeanRegistry) PortalApplicationContext.getBean("cacheMBeanRegistry");

                    // The callback is given to the registry so that cache statistics are worked
                    // out from the live caches each time an attribute is read, rather than once
                    // here.
                    registry.registerYard(facilityGkey, inYardGkey, store.getYardId(), getAttributeCalculationCallback(inYardGkey));

                    return store;
                }
        );
    }

    @NotNull
    private Function<String, Long> getAttributeCalculationCallback(@NotNull final Long inYardKey) {
        // Maps an attribute name to a long. Three names are recognised, and any other name gives
        // null. The provider bean is looked up on every call, not captured once.
        return attrName -> {
            IYardCacheProvider cacheProvider = (IYardCacheProvider) PortalApplicationContext
                    .getBean("yardCacheProvider");

            if ("objectCount".equals(attrName)) {
                // objectCount is the sum of entry counts over all caches for the yard. For
                // example, caches holding 120 and 30 entries give 150.
                List<IEntityCache> caches = cacheProvider.getAllCachesForTheYard(inYardKey, false);
                long count = 0;
                for (IEntityCache cache : caches) {
                    count += cache.getCachedEntityMap().entrySet().size();
                }
                return count;
            } else if ("estimatedCacheSizeInBytes".equals(attrName)) {
                // The size estimate counts only caches that are AbstractEntityCache, each as
                // entries times its estimated object size. For example, 200 entries at 512 bytes
                // give 102400, and other cache types add nothing.
                List<IEntityCache> caches = cacheProvider.getAllCachesForTheYard(inYardKey, false);
                long size = 0;
                for (IEntityCache cache : caches) {
                    if(cache instanceof AbstractEntityCache) {
                        size += cache.getCachedEntityMap().entrySet().size() * ((AbstractEntityCache)cache).getEstimateObjectSize();
                    }
                }
                return size;
            } else if ("enqueueCount".equals(attrName)) {
                CacheMBeanRegistry registry = (CacheMBeanRegistry) PortalApplicationContext.getBean("cacheMBeanRegistry");
                // enqueueCount is taken from the registry's event-bus processors for this yard,
                // not from the caches.
                return registry.getTotalEnqueueCountFromEventBusProcessors(inYardKey);
            }

            return null;
        };
    }

    @NotNull
    private YardStore createYardStore(@NotNull Long inYardKey) {
        // An anonymous callback cannot assign a local variable, so a one-element array carries the
        // store out of the transaction.
        final YardStore[] store = new YardStore[1];

        // Runs in a new persistence template under the global-scope system user context, so
        // loading the yard does not depend on the caller's user or transaction.
        PersistenceTemplate<Void> pt = new PersistenceTemplate<>(ContextHelper.getSystemUserContextForScope(ScopeEnum.GLOBAL, null));
        final MessageCollector messageCollector = pt.invoke(new CarinaPersistenceCallback<Void>() {
            @Override
            protected void doInTransaction() {
                Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, inYardKey);
                // When the yard or its bin model is missing, store[0] stays null and this method
                // returns a store with only the yard gkey, without any error being reported.
                if (yard == null || yard.getYrdBinModel() == null) {
                    LOGGER.error("populateStackBlockGkeys: Yard or Yard Bin Model is null for yard[gkey=" + inYardKey + "]");
                    return;
                }
                AbstractBin binModel = yard.getYrdBinModel();
                // A fully described store carries the yard gkey, the yard id, the bin model gkey
                // and the model's geodetic anchor orientation.
                store[0] = new YardStore(inYardKey, yard.getYrdId(), binModel.getAbnGkey(), binModel.getAbnGeodeticAnchorOrientation());
            }
        });

        // When the transaction reports errors, they are logged and a store holding only the yard
        // gkey is returned. The caller therefore always receives a non-null store, even if the
        // yard could not be read.
        if (messageCollector.hasError()) {
            LOGGER.error(messageCollector.toLoggableString(ContextHelper.getSystemUserContextForScope(ScopeEnum.GLOBAL, null)));
            return store[0] = new YardStore(inYardKey, null, null, null);
        }
        // Reached without errors: either the store built in the transaction, or the gkey-only
        // store when the yard or its bin model was missing.
        return store[0] != null ? store[0] : new YardStore(inYardKey, null, null, null);
    }

    public IYardStore clearYardStore(@NotNull Long inYardGkey) {
        // Removes only the store. The block's label map and the block-type list keep their entries
        // for that yard's blocks.
        return _yardStoreMap.remove(inYardGkey);
    }

    public void clearAllYardStores() {
       // Empties the store map only; _blockBinLabelsMap and _yardBlockTypeEnumList are left as
       // they are.
       _yardStoreMap.clear();
    }

    /**
     * Populates the specified Block into the YardStore of the specified Yard, unless it is already present.
     * @param inYardGkey
     * @param inBlockGkey
     */
    public void addBlockToYardStoreIfNeeded(Long inYardGkey, Long inBlockGkey) {
        // This fetches, or first creates, the yard's store, so a caller need not call getYardStore
        // beforehand.
        IYardStore yardStore = getYardStore(inYardGkey);
        // A block counts as present once its gkey is a key of the store's block map. When present,
        // nothing is reloaded and only an info message is logged.
        if(!yardStore.getBlocks().containsKey(inBlockGkey)) {
            YardBinStoreRequest binStoreRequest = getBinStoreRequest(inBlockGkey);
            final MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

            // With a transaction bound to the thread, the builder bean fills the store directly in
            // that transaction. Otherwise the biz facade does the work under the system user
            // context and reports problems into messageCollector.
            if(TransactionParms.isBound()) {
                IYardStoreBuilder yardStoreBuilder = (IYardStoreBuilder) Roastery.getBean("yardStoreBuilder");
                yardStoreBuilder.populateYardStoreForBinRequest(binStoreRequest, (YardStore)yardStore);
            } else {
                final IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
                yardBizFacade.populateYardStoreForBinRequest(
                        UserContextUtils.getSystemUserContext(),
                        messageCollector,
                        binStoreRequest,
                        (YardStore) yardStore
                );
            }

            // messageCollector is handed only to the facade, so this check can fail only on the
            // non-transactional path. Errors stop the method before the block's labels and pairs
            // are set up.
            if (messageCollector.hasError()) {
                // Throw the appropriate exception.
                throw new MessageCollectorWrapperException(messageCollector);
            }

            // Reads the block back from the store to record its type. When population added no
            // block under this gkey, no type is recorded and the steps below still run.
            YardStoreBlock yardStoreBlock = (YardStoreBlock) yardStore.getBlocks().get(inBlockGkey);
            if (yardStoreBlock != null) {
                YardBlockTypeEnum blockTypeEnum = (YardBlockTypeEnum) yardStoreBlock.getFieldValue(YardField.AYBLK_BLOCK_TYPE);
                if (!_yardBlockTypeEnumList.contains(blockTypeEnum)) {
                    _yardBlockTypeEnumList.add(blockTypeEnum);
                }
            }

            // Runs after population because it needs the block's sections, and before
            // finishBlockInitialization so the block is complete when that is called.
            associateSectionPairs(inYardGkey, inBlockGkey);

            // The label map is built from the sections and stacks just loaded. It replaces any
            // earlier map for this block gkey, whichever yard that map came from.
            MultiKeyMap binNamePositionMap = generateBinNamePositionMap(inYardGkey, inBlockGkey);
            _blockBinLabelsMap.put(inBlockGkey, binNamePositionMap);

            yardStore.finishBlockInitialization(inBlockGkey);
        } else {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("addBlockToYardStore: Block[gkey=" + inBlockGkey + "] already present in store");
            }
        }
    }

    /**
     * Adds the additional info like TZ associations, stack status and move-kind-allowed to the yard store.
     * @param inYardGkey
     */
    public void addAdditionalInfoToYardStore(@NotNull Long inYardGkey) {

        IYardStore yardStore = getYardStore(inYardGkey);
        // The request names no block, and asks only for time-zone associations, stack status and
        // allowed move kinds to be added to the store as a whole.
        final YardBinStoreRequest binStoreRequest = new YardBinStoreRequest();
        binStoreRequest.addStoreEntity(YardBinStoreEntityEnum.TZ_ASSOCIATION);
        binStoreRequest.addStoreEntity(YardBinStoreEntityEnum.STACK_STATUS);
        binStoreRequest.addStoreEntity(YardBinStoreEntityEnum.MOVE_KIND_ALLOWED);

        final MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

        // Same split as in addBlockToYardStoreIfNeeded: the builder bean inside a bound
        // transaction, otherwise the facade. Only the facade path can leave errors in
        // messageCollector.
        if(TransactionParms.isBound()) {
            IYardStoreBuilder yardStoreBuilder = (IYardStoreBuilder) Roastery.getBean("yardStoreBuilder");
            yardStoreBuilder.addAdditionalEntityInfo(binStoreRequest, (YardStore)yardStore);
        } else {
            final IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
            yardBizFacade.addAdditionalEntityInfoToYardStore(UserContextUtils.getSystemUserContext(), messageCollector,
                    binStoreRequest, (YardStore)yardStore);
        }

        if (messageCollector.hasError()) {
            // Throw the appropriate exception.
            throw new MessageCollectorWrapperException(messageCollector);
        }
    }

    public MultiKeyMap getBinNameLabelMap(Long inBlockGkey) {
        // Returns null for a block that has not passed through addBlockToYardStoreIfNeeded. Keys
        // are (name table gkey, logical position) and values are the user-facing bin names.
        return _blockBinLabelsMap.get(inBlockGkey);
    }

    @Nullable
    public IYardStoreSection getPairedFromSection(IYardStore inYardStore, Long inSectionGkey) {
        // Follows the section's paired-from row to the section stored at that row in the same
        // block.
        return getPairedSection(inYardStore, inSectionGkey, BlockField.ASN_ROW_PAIRED_FROM);
    }

    @Nullable
    private static IYardStoreSection getPairedIntoSection(IYardStore inYardStore, Long inSectionGkey) {
        return getPairedSection(inYardStore, inSectionGkey, BlockField.ASN_ROW_PAIRED_INTO);
    }

    @Nullable
    private static IYardStoreSection getPairedSection(IYardStore inYardStore, Long inSectionGkey, MetafieldId inPairedMetafieldId) {
        IYardStoreSection pairedSection = null;
        IYardStoreSection currentSection = inYardStore.findSectionFromStore(inSectionGkey);
        assert(currentSection != null);
        Long pairedRow = (Long) currentSection.getFieldValue(inPairedMetafieldId);
        if (pairedRow != null && pairedRow != 0L) {
            IYardStoreSection pairedIntoSectionFromStore = inYardStore.findSection(currentSection.getBlock().getBinGKey(), pairedRow);

            if(pairedIntoSectionFromStore != null) {
                // The second lookup by gkey returns the store's own section object for the row
                // found above.
                pairedSection = inYardStore.findSectionFromStore(pairedIntoSectionFromStore.getBinGKey());
            }
        }
        return pairedSection;
    }

    @Nullable
    public IYardStoreSection getYardStoreSection(@NotNull Long inSectionGKey) {
        // Searches every cached yard's blocks for a section with this gkey, so the caller need not
        // know the yard. Each child bin is cast to YardStoreSection, and findAny returns whichever
        // match the parallel stream reaches first.
        return _yardStoreMap.values().stream()
                .flatMap(inYardStore -> inYardStore.getBlocks().values().stream())
                .flatMap(inYardStoreBlock -> inYardStoreBlock.getChildrenBins().stream())
                .map(YardStoreSection.class::cast)
                .parallel()
                .filter(inYardStoreSection -> inSectionGKey.equals(inYardStoreSection.getBinGKey()))
                .findAny()
                .orElse(null);
    }

    /**
     * Returns the stack that the given stack hangs onto, if any.
     * @param inYardStore
     * @param inYardStoreStack
     */
    @Nullable
    public IYardStoreStack getHangOntoStack(IYardStore inYardStore, IYardStoreStack inYardStoreStack) {
        // The stack's section and that section's block must be set. The block type must also be
        // present, as only the assert at the next step checks it.
        YardStoreBlock yardStoreBlock = inYardStoreStack.getSection().getBlock();

        YardBlockTypeEnum blockType = (YardBlockTypeEnum) yardStoreBlock.getFieldValue(YardField.AYBLK_BLOCK_TYPE);
        assert(blockType != null);

        // The "Extent Ascending" field defines which direction/side an overhanging section overhangs onto.
        // This Boolean specifies whether the overhang occurs at a higher or lower Row or Column Index.
        // NULL defaults to true, which is above/right.
        Boolean fortyExtendsAscending = (Boolean) yardStoreBlock.getFieldValue(YardField.STKBLK40S_EXTEND_ASCENDING);
        if (fortyExtendsAscending == null) {
            fortyExtendsAscending = true;
        }

        // Straddle, grid and transfer-zone straddle blocks overhang sideways, so the neighbour is
        // in the same row one column over. All other block types overhang into the next row in the
        // same column.
        boolean isStraddleBlock = YardBlockTypeEnum.STRADDLE.equals(blockType) ||
                YardBlockTypeEnum.GRID.equals(blockType) ||
                YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE.equals(blockType);
        if (isStraddleBlock) {
            // Example: a straddle-block stack in column 5 gives column 6 when extending ascending,
            // or column 4 otherwise. Its row is kept.
            long pairedToStackColumnIndex = fortyExtendsAscending ?
                    inYardStoreStack.getColumnIndex() + 1L : inYardStoreStack.getColumnIndex() - 1L;

            return inYardStore.findStack(yardStoreBlock.getBinGKey(), inYardStoreStack.getSection().getRowIndex(), pairedToStackColumnIndex);
        } else {
            Long sectionRowIndex = inYardStoreStack.getSection().getRowIndex();
            // Example: a stack in section row 3 of a non-straddle block gives row 4 when
            // ascending, or row 2 otherwise. Its column is kept. findStack returns null when no
            // such stack exists.
            Long hangOntoRowIndex = fortyExtendsAscending ? sectionRowIndex + 1L : sectionRowIndex - 1L;

            return inYardStore.findStack(yardStoreBlock.getBinGKey(), hangOntoRowIndex, inYardStoreStack.getColumnIndex());
        }
    }

    @Nullable
    public IYardStoreStack getTheOverhungStack(@NotNull IYardStore inYardStore, @NotNull IYardStoreStack inYardStoreStack) {
        // Uses the section pairing rather than the block's extend direction: the stack in the
        // paired-into section's row at the same column. It returns null when the stack has no
        // section, the section has no pair, or the stack has no block.
        IYardStoreStack result = null;
        IYardStoreSection storeSection = inYardStoreStack.getSection();
        if(storeSection != null) {
            IYardStoreSection pairedSection = getPairedIntoSection(inYardStore, storeSection.getBinGKey());
            if(pairedSection != null) {
                YardStoreBlock storeBlock = inYardStoreStack.getBlock();
                if(storeBlock != null) {
                    result = inYardStore.findStack(storeBlock.getBinGKey(), pairedSection.getRowIndex(), inYardStoreStack.getColumnIndex());
                }
            }
        }
        return result;
    }

    @Nullable
    public YardSlot getHangOntoSlot(IYardStore inYardStore, YardSlot inYardSlot) {
        // Determine the stack that this slot's stack hangs onto.
        IYardStoreStack pairedToStack = getHangOntoStack(inYardStore, inYardSlot.getStack());

        if (pairedToStack != null) {
            // Find the slot in that stack with the same tier, to return.
            return inYardStore.findYardSlot(pairedToStack.getBinName() + "." + inYardSlot.getTierName());
        }
        return null;
    }

    public boolean hasParallelBufferBlock(IYardStore inYardStore) {
        // The store argument is not consulted. The answer comes from the shared type list, which
        // gathers block types from every yard whose blocks were added.
        return _yardBlockTypeEnumList.contains(YardBlockTypeEnum.BUFFER_PARALLEL);
    }

    private MultiKeyMap generateBinNamePositionMap(Long inYardGkey, Long inBlockGkey) {
        // The block must already be in the store, because its fields are read without a null
        // check. The method is called only after the block has been populated.
        IYardStore yardStore = getYardStore(inYardGkey);
        // binNameTableGkeys collects the naming tables used by the block and its sections.
        // binLogicalPositions collects the row, column and tier indexes to look up in them. Each
        // list skips values it already holds, except for the tier loop.
        List<Serializable> binNameTableGkeys = new ArrayList<>();
        List<Serializable> binLogicalPositions = new ArrayList<>();
        MultiKeyMap binNamePositionMap = new MultiKeyMap();

        YardStoreBlock yardStoreBlock = (YardStoreBlock) yardStore.getBlocks().get(inBlockGkey);

        Serializable blkConvIdRowGkey = (Serializable) yardStoreBlock.getFieldValue(BlockField.ABL_CONV_ID_ROW_STD);
        Serializable blkConvIdRowAltGkey = (Serializable) yardStoreBlock.getFieldValue(BlockField.ABL_CONV_ID_ROW_ALT);
        Serializable blkConvIdTierGkey = (Serializable) yardStoreBlock.getFieldValue(BlockField.ABL_CONV_ID_TIER);
        long maxTiers = yardStore.findMaxTierForBlock(inBlockGkey);

        // Add standard and alternate conversion ID row gkeys for the block bin to list of name table gkeys.
        if (blkConvIdRowGkey != null && !binNameTableGkeys.contains(blkConvIdRowGkey)) {
            binNameTableGkeys.add(blkConvIdRowGkey);
        }
        if (blkConvIdRowAltGkey != null && !binNameTableGkeys.contains(blkConvIdRowAltGkey)) {
            binNameTableGkeys.add(blkConvIdRowAltGkey);
        }

        // Add conversion ID tier gkeys for the block bin to list of conv id tier gkeys.
        if (blkConvIdTierGkey != null && !binNameTableGkeys.contains(blkConvIdTierGkey)) {
            binNameTableGkeys.add(blkConvIdTierGkey);
        }

        Collection<IYardStoreSection> allSections = yardStore.findAllSections(inBlockGkey);
        for (IYardStoreSection yardStoreSection : allSections) {
            // Add column conversion ID row gkey for the section bin to list of conv id row gkeys.
            Serializable snConvIdColGkey = (Serializable) yardStoreSection.getFieldValue(BlockField.ASN_CONV_ID_COL);
            if (snConvIdColGkey != null && !binNameTableGkeys.contains(snConvIdColGkey)) {
                binNameTableGkeys.add(snConvIdColGkey);
            }

            // The row index is used both as a position to look up and as the key for finding this
            // section's stacks.
            Long currentRowIndex = yardStoreSection.getRowIndex();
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

        // Adds every tier from 0 to the block's maximum inclusive, so a maximum of 4 adds 0, 1, 2,
        // 3 and 4. These may repeat values already added for rows or columns.
        for (int i = 0; i <= maxTiers; i++) {
            binLogicalPositions.add((long) i);
        }

        // query doesn't get fired if both lists are empty or if either one of them is empty
        if (!binNameTableGkeys.isEmpty() && !binLogicalPositions.isEmpty()) {
            // A single query restricts both fields with IN predicates over the two collected
            // lists, so a row matches any collected table at any collected position.
            DomainQuery binNameDq = QueryUtils.createDomainQuery("BinName")
                    .addDqField(BinField.BNM_NAME_TABLE)
                    .addDqField(BinField.BNM_LOGICAL_POSITION)
                    .addDqField(BinField.BNM_USER_NAME)
                    .addDqPredicate(PredicateFactory.in(
                            BinField.BNM_NAME_TABLE,
                            binNameTableGkeys.toArray(new Serializable[binNameTableGkeys.size()])))
                    .addDqPredicate(PredicateFactory.in(
                            BinField.BNM_LOGICAL_POSITION,
                            binLogicalPositions.toArray(new Serializable[binLogicalPositions.size()])));

            // Only active BinName rows are returned.
            binNameDq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

            QueryResult binNameQueryResult = null;
            // As with block population, the query runs in the bound transaction if there is one,
            // otherwise through the query delegate as the system user.
            if(TransactionParms.isBound()) {
                binNameQueryResult = HibernateApi.getInstance().findValuesByDomainQuery(binNameDq);
            } else {
                binNameQueryResult = CrudDelegate.doDomainQuery(
                        UserContextUtils.getSystemUserContext(),
                        binNameDq)
                        .getQueryResult();
            }

            int binNameCount = binNameQueryResult.getTotalResultCount();

            ValueHolder binNameValueHolder = null;
            for (int i = 0; i < binNameCount; i++) {
                binNameValueHolder = (ValueHolder) binNameQueryResult.getValueHolder(i);
                // Value holder fields follow the order of addDqField: name table, logical
                // position, user name. Those three become key one, key two and value of the
                // multi-key map.
                binNamePositionMap.put(
                        binNameValueHolder.getFieldValue(0),
                        binNameValueHolder.getFieldValue(1),
                        binNameValueHolder.getFieldValue(2));
            }
        }

        return binNamePositionMap;
    }

    private void associateSectionPairs(Long inYardGkey, Long inBlockGkey) {
        IYardStore yardStore = getYardStore(inYardGkey);

        // Links each section to the section in the same parent bin whose row equals its
        // paired-into row, adding that section as an ancestor. A link is made only when such a
        // section is found, and unlike getPairedSection a row of 0 is not skipped here.
        for(IYardStoreSection section : yardStore.findAllSections(inBlockGkey)) {
            Long pairedIntoRow = (Long) section.getFieldValue(BlockField.ASN_ROW_PAIRED_INTO);
            if(pairedIntoRow != null) {
                IYardStoreSection pairedIntoSection = yardStore.findSection(section.getParentBinGKey(), pairedIntoRow);
                if(pairedIntoSection != null) {
                    section.addAncestorBins(pairedIntoSection);
                }
            }
        }
    }

    @Nullable
    private Double getYardAnchorOrientation(@NotNull Long inYardKey) {
        // Reads only the bin model's anchor orientation, in its own global-scope transaction. It
        // returns null when the yard or model is missing, since setResult is then never called,
        // and also when the transaction reports errors.
        PersistenceTemplate pt = new PersistenceTemplate(ContextHelper.getSystemUserContextForScope(ScopeEnum.GLOBAL, null));
        final MessageCollector messageCollector = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, inYardKey);
                if (yard == null || yard.getYrdBinModel() == null) {
                    LOGGER.error("populateStackBlockGkeys: Yard or Yard Bin Model is null for yard[gkey=" + inYardKey + "]");
                    return;
                }
                setResult(yard.getYrdBinModel().getAbnGeodeticAnchorOrientation());
            }
        });

        if (messageCollector.hasError()) {
            LOGGER.error(messageCollector.toLoggableString(ContextHelper.getSystemUserContextForScope(ScopeEnum.GLOBAL, null)));
            return null;
        }
        return (Double) pt.getResult();
    }

    // Builds the request with the fields we need to populate YardStore
    private YardBinStoreRequest getBinStoreRequest(Long inBlockGKey) {
        // Each bin level asks for the common bin fields plus its own list. YARD_SLOT asks for the
        // block's slots as well, which getHangOntoSlot later finds by name.
        YardBinStoreRequest binStoreRequest = new YardBinStoreRequest(inBlockGKey);
        binStoreRequest.addBlockFields(COMMON_BIN_FIELDS);
        binStoreRequest.addBlockFields(BLOCK_FIELDS);
        binStoreRequest.addSectionFields(COMMON_BIN_FIELDS);
        binStoreRequest.addSectionFields(SECTION_FIELDS);
        binStoreRequest.addStackFields(COMMON_BIN_FIELDS);
        binStoreRequest.addStackFields(STACK_FIELDS);
        binStoreRequest.addStoreEntity(YardBinStoreEntityEnum.YARD_SLOT);
        return binStoreRequest;
    }

    /**
     * Fields wanted at every level: names, polygon, parent, sub-type and geodetic anchor. These
     * are filled once when the class loads.
     */
    private static final com.talbero.framework.metafields.MetafieldIdList COMMON_BIN_FIELDS                  = new com.talbero.framework.metafields.MetafieldIdList();
    static {
        COMMON_BIN_FIELDS.add(BinField.ABN_NAME);
        COMMON_BIN_FIELDS.add(BinField.ABN_NAME_ALT);
        COMMON_BIN_FIELDS.add(BinField.ABN_POLYGON);
        COMMON_BIN_FIELDS.add(BinField.ABN_PARENT_BIN);
        COMMON_BIN_FIELDS.add(BinField.ABN_SUB_TYPE);
        COMMON_BIN_FIELDS.add(BinField.ABN_GEODETIC_ANCHOR_LATITUDE);
        COMMON_BIN_FIELDS.add(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE);
        COMMON_BIN_FIELDS.add(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION);
    }

    /**
     * Block-level fields: naming tables for rows and tiers, block type, label options, stacking
     * display settings, and the 40-foot extend direction read by getHangOntoStack.
     */
    private static final com.talbero.framework.metafields.MetafieldIdList BLOCK_FIELDS                       = new com.talbero.framework.metafields.MetafieldIdList();
    static {
        BLOCK_FIELDS.add(BlockField.ABL_CONV_ID_ROW_STD);
        BLOCK_FIELDS.add(BlockField.ABL_CONV_ID_ROW_ALT);
        BLOCK_FIELDS.add(BlockField.ABL_CONV_ID_TIER);
        BLOCK_FIELDS.add(YardField.AYBLK_BLOCK_TYPE);
        BLOCK_FIELDS.add(YardField.AYBLK_ANGLE_ROTATION);
        BLOCK_FIELDS.add(YardField.AYBLK_LABEL_U_I_FULL_POSITION);
        BLOCK_FIELDS.add(YardField.AYBLK_LABEL_SCHEME_HOST);
        BLOCK_FIELDS.add(YardField.AYBLK_LABEL_U_I_COL_ONLY);
        BLOCK_FIELDS.add(YardField.AYBLK_LABEL_U_I_ROW_ONLY);
        BLOCK_FIELDS.add(YardField.AYBLK_LABEL_U_I_TIER_ONLY);
        BLOCK_FIELDS.add(YardField.STKBLK40S_EXTEND_ASCENDING);
        BLOCK_FIELDS.add(YardField.STKBLK_INVERT_Y);
        BLOCK_FIELDS.add(YardField.STKBLK_INVERT_X);
        BLOCK_FIELDS.add(YardField.STKBLK_INVERT_SCAN_X);
        BLOCK_FIELDS.add(YardField.STKBLK_INVERT_SCAN_Y);
        BLOCK_FIELDS.add(YardField.STKBLK_ROTATE90);
        BLOCK_FIELDS.add(YardField.STKBLK_PIXELS_STACK_LENGTH);
        BLOCK_FIELDS.add(YardField.STKBLK_PIXELS_STACK_WIDTH);
        BLOCK_FIELDS.add(YardField.STKBLK_PIXELS_BETWEEN);
        BLOCK_FIELDS.add(YardField.STKBLK_DIRECTION);
        BLOCK_FIELDS.add(YardField.STKBLK40S_EXTEND_ASCENDING);

        // Populates the Max z-index of a block
        BLOCK_FIELDS.add(BinField.ABN_Z_INDEX_MAX);
    }

    /**
     * Section-level fields: row index, the paired-from and paired-into rows used for pairing,
     * column naming tables, extend-opposes settings by length, and section length.
     */
    private static final com.talbero.framework.metafields.MetafieldIdList SECTION_FIELDS                     = new com.talbero.framework.metafields.MetafieldIdList();
    static {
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

        // Populates the lengths allowed in a Section Bin
        SECTION_FIELDS.add(OverridesField.ACNSN_LENGTHS_ALLOWED);

        // Populates door direction of a Section Bin
        SECTION_FIELDS.add(OverridesField.ACNSN_DEFAULT_DOOR_DIRECTIONS);
    }

    /**
     * Stack-level fields: column index, z-index range and the allowed container lengths.
     */
    private static final MetafieldIdList STACK_FIELDS                       = new MetafieldIdList();
    static {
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
    }

    /**
     * These statics are shared by every instance of the helper. The yard store map and label map
     * are concurrent; the type list is a plain collection.
     */
    private static     List<YardBlockTypeEnum>                      _yardBlockTypeEnumList  = new ArrayList<>();
    /**
     * Keyed by yard gkey; getYardStore is the only code here that adds entries.
     */
    private static     Map<Serializable, YardStore>                 _yardStoreMap           = new ConcurrentHashMap<>();
    /**
     * Keyed by block gkey alone, without the yard. It is filled by addBlockToYardStoreIfNeeded and
     * never cleared by the clear methods.
     */
    private static     Map<Long, MultiKeyMap>                       _blockBinLabelsMap      = new ConcurrentHashMap<>();

    private static final Logger LOGGER = Logger.getLogger(YardStoreHelper.class);
}
