/*
 * Builds an in-memory yard store for the one block named in a request, then adds whatever optional
 * data the request asks for. The block is loaded first, then its active sections and then its
 * active stacks, each limited to the requested row and column ranges; stacks hang under their
 * parent sections, and tier slots are added to them when asked for. addAdditionalEntityInfo then
 * adds further data to that tree, each piece only if requested: transfer-zone associations, stack
 * status, move-kind-allowed for transfer-zone stacks, and positionables. The order is required,
 * because stacks find their parent through the store's section index and the optional steps read
 * stack keys from the finished tree. Several request field lists are changed in place to add the
 * fields these steps need.
 */
package com.talbero.yard.business;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.xps.model.MoveKindAllowed;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.Conjunction;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.api.BlockCompoundField;
import com.talbero.spatial.business.model.BinName;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.IYardInventoryFinder;
import com.talbero.yard.business.api.IYardStoreBuilder;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.portal.yardbinstore.PositionableTypeEnum;
import com.talbero.yard.portal.yardbinstore.YardBinStoreEntityEnum;
import com.talbero.yard.portal.yardbinstore.YardBinStoreUtils;
import com.talbero.yard.portal.yardbinstore.request.IYardBinStoreRequest;
import com.talbero.yard.portal.yardbinstore.request.PositionableRequest;
import com.talbero.yard.portal.yardbinstore.request.YardStoreBlockRange;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreBin;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;
import com.talbero.yard.portal.yardbinstore.response.YardStore;
import com.talbero.yard.portal.yardbinstore.response.YardStoreBlock;
import com.talbero.yard.portal.yardbinstore.response.YardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.YardStoreStack;
import com.talbero.yard.portal.yardbinstore.response.YardStoreTzAssociation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Has no state of its own besides the logger; the instance methods are the ones that query through
 * the inherited _hibernateApi, and the static helpers work only on their arguments.
 */
public class YardStoreBuilder extends BaseSessionPea implements IYardStoreBuilder {
	private static final Logger LOGGER = Logger.getLogger(YardStoreBuilder.class);

	/**
	 * Every optional step in the build is guarded by this test against the request's set of store
	 * entities.
	 */
	private static boolean isEntityRequested(IYardBinStoreRequest inBinStoreRequest, YardBinStoreEntityEnum inEntity) {
		return inBinStoreRequest.getStoreEntities().contains(inEntity);
	}

	/**
	 * Copies the stacks into a bin-typed list so stripGKeys can take them; this covers every stack
	 * in the store, not only those of the block just built.
	 */
	private static List<Serializable> collectAllStackGKeys(IYardStore inYardStore) {
		List<IYardStoreBin> stacks = new ArrayList<IYardStoreBin>();
		stacks.addAll(collectAllStacks(inYardStore));
		List<Serializable> stackGKeys = stripGKeys(stacks);
		return stackGKeys;
	}

	/**
	 * Keeps input order and passes null gkeys through unchanged.
	 */
	private static List<Serializable> stripGKeys(List<IYardStoreBin> inBins) {
		List<Serializable> stackGKeys = new ArrayList<Serializable>();
		for (IYardStoreBin bin : inBins) {
			stackGKeys.add(bin.getBinGKey());
		}
		return stackGKeys;
	}

	/**
	 * Walks the block, section and stack tree and keeps only stacks under blocks whose
	 * transfer-zone flag is true; a missing flag counts as false.
	 */
	private static List<Serializable> collectTzStackGKeys(IYardStore inYardStore) {
		List<Serializable> stackGKeys = new ArrayList<Serializable>();
		for (YardStoreBlock block : inYardStore.getBlocks().values()) {
			Boolean isTzBlock = (Boolean) block.getFieldValue(YardBinStoreUtils.BLK_IS_TRANSFER_ZONE);
			if (isTzBlock != null && isTzBlock) {
				for (IYardStoreSection section : block.getChildrenBins()) {
					for (IYardStoreStack stack : section.getChildrenBins()) {
						stackGKeys.add(stack.getBinGKey());
					}
				}
			}
		}

		return stackGKeys;
	}

	private static List<IYardStoreStack> collectAllStacks(IYardStore inYardStore) {
		return inYardStore.findStacksWithFilter(YardBinStoreUtils.getBinTypePredicate(YardBinStoreUtils.BinTypeEnum.STACK));
	}

	/**
	 * Fills two maps from the query rows, stack gkey to status chars and status gkey to stack
	 * gkey, and hands both to the store's index.
	 */
	private static void buildStackStatus(YardStore inYardStore, List<Serializable> inStackGKeys) {
		Map<Long, String> stackGkeyToStackChars = new HashMap<Long, String>();
		Map<Long, Long> stackStatusGkeyToStackGkey = new HashMap<Long, Long>();
		QueryResult qr;
		// Without a yard on the store, fall back to the thread's yard
		if (inYardStore.getYardGkey() == null) {
			// The key list is used only in this branch, and toArray into Long[] needs every key to
			// really be a Long.
			qr = StackStatus.findStackStatusForBins(inStackGKeys.toArray(new Long[inStackGKeys.size()]), ContextHelper.getThreadYardKey());
		} else {
			// With a yard on the store, the key list is ignored and every status row of that yard
			// with a non-null bin is loaded, so the maps can hold stacks outside this block.
			DomainQuery dq = QueryUtils.createDomainQuery("StackStatus")
					.addDqField(ArgoField.STACKSTATUS_GKEY)
					.addDqField(ArgoField.STACKSTATUS_STATUS_CHARS)
					.addDqField(ArgoField.STACKSTATUS_BIN)
					.addDqPredicate(PredicateFactory.eq(ArgoField.STACKSTATUS_YARD, inYardStore.getYardGkey()))
					.addDqPredicate(PredicateFactory.isNotNull(ArgoField.STACKSTATUS_BIN));
			qr = Roastery.getHibernateApi().findValuesByDomainQuery(dq);
		}

		// If two rows name the same bin, the later row's chars replace the earlier ones in the
		// first map.
		for (int i = 0; i < qr.getTotalResultCount(); ++i) {
			stackGkeyToStackChars.put((Long) qr.getValue(i, ArgoField.STACKSTATUS_BIN), (String) qr.getValue(i, ArgoField.STACKSTATUS_STATUS_CHARS));
			stackStatusGkeyToStackGkey.put((Long) qr.getValue(i, ArgoField.STACKSTATUS_GKEY), (Long) qr.getValue(i, ArgoField.STACKSTATUS_BIN));
		}
		inYardStore.buildStackStatusIndex(stackGkeyToStackChars, stackStatusGkeyToStackGkey);
	}

	/**
	 * Same shape as buildStackStatus, but an empty key list skips both queries; the index is still
	 * built, from empty maps.
	 */
	private static void buildMoveKindAllowed(YardStore inYardStore, List<Serializable> inStackGKeys) {
		//This is only being filled with TZ STACK GKEYS
		Map<Long, String> stackGkeyToMoveKinds = new HashMap<Long, String>();
		Map<Long, Long> moveKindAllowedGkeyToStackGkey = new HashMap<Long, Long>();
		if (!inStackGKeys.isEmpty()) {
			QueryResult qr;
			// Without a yard on the store, fall back to the thread's yard
			if (inYardStore.getYardGkey() == null) {
				qr = MoveKindAllowed.findMoveKindAllowedForBins(inStackGKeys.toArray(new Long[inStackGKeys.size()]), ContextHelper.getThreadYardKey());
			} else {
				DomainQuery dq = QueryUtils.createDomainQuery("MoveKindAllowed")
						.addDqField(ArgoField.MOVEKINDALLOWED_GKEY)
						.addDqField(ArgoField.MOVEKINDALLOWED_MOVE_KINDS)
						.addDqField(ArgoField.MOVEKINDALLOWED_BIN)
						.addDqPredicate(PredicateFactory.eq(ArgoField.MOVEKINDALLOWED_YARD, inYardStore.getYardGkey()))
						.addDqPredicate(PredicateFactory.isNotNull(ArgoField.MOVEKINDALLOWED_BIN));
				qr = Roastery.getHibernateApi().findValuesByDomainQuery(dq);
			}
			for (int i = 0; i < qr.getTotalResultCount(); ++i) {
				stackGkeyToMoveKinds.put((Long) qr.getValue(i, ArgoField.MOVEKINDALLOWED_BIN), (String) qr.getValue(i, ArgoField.MOVEKINDALLOWED_MOVE_KINDS));
				moveKindAllowedGkeyToStackGkey.put((Long) qr.getValue(i, ArgoField.MOVEKINDALLOWED_GKEY), (Long) qr.getValue(i, ArgoField.MOVEKINDALLOWED_BIN));
			}
		}
		inYardStore.buildMoveKindAllowedIndex(stackGkeyToMoveKinds, moveKindAllowedGkeyToStackGkey);
	}

	/**
	 * Fetched positionables go in first and pending ones after, so on a shared stack the pending
	 * entries follow the fetched ones in its list.
	 */
	private static void populatePositionables(YardStore inYardStore, IYardBinStoreRequest inBinStoreRequest) {
		Map<Long, List<IPositionable>> positionableMap = new HashMap<Long, List<IPositionable>>();
		addFetchedPositionablesToMap(positionableMap, fetchPositionables(inYardStore, inBinStoreRequest));
		addPendingPositionablesToMap(positionableMap, inBinStoreRequest.getPendingPositionables());
		inYardStore.setPositionables(positionableMap);
	}

	/**
	 * Returns an empty list when no request is for containers.
	 */
	@NotNull
	private static List<IPositionable> fetchPositionables(YardStore inYardStore, IYardBinStoreRequest inBinStoreRequest) {
		//Unit fetch is only according to Stacks.
		IYardInventoryFinder finder = (IYardInventoryFinder) Roastery.getBean("yardInventoryFinder");
		// Only stacks of the requested block are searched; the list is built once and reused for
		// each request.
		List<IYardStoreBin> stacks = new ArrayList<IYardStoreBin>();
		stacks.addAll(inYardStore.findAllStacksForBlock(inBinStoreRequest.getBlockGKey()));
		List<IPositionable> fetchedPositionables = new ArrayList<IPositionable>();
		for (PositionableRequest pr : inBinStoreRequest.getPositionableRequests()) {
			// Only container requests fetch anything; each one queries with its own time frame and
			// fields, and the results of several container requests are simply appended.
			if (PositionableTypeEnum.CONTAINER.equals(pr.getPositionableType())) {
				List<IPositionable> posList = finder.findVisiblePositionablesForYardStacks(
						stripGKeys(stacks), pr.getTimeFrame(), pr.getFields()
				);
				fetchedPositionables.addAll(posList);
			}

		}
		return fetchedPositionables;
	}

	/**
	 * Keys each positionable by the stack gkey it resolves to; one whose key resolves to null is
	 * dropped by addPositionablesForStack.
	 */
	private static void addFetchedPositionablesToMap(Map<Long, List<IPositionable>> inYardStorePositionableMap, List<IPositionable> inFetchedPositionables) {
		// Build a map of Stack BinGKey to IPositionables
		for (IPositionable pos : inFetchedPositionables) {
			Long posBinGKey = YardBinStoreUtils.getPositionableBinGKey(pos);
			addPositionablesForStack(inYardStorePositionableMap, posBinGKey, Arrays.asList(pos));
		}
	}

	/**
	 * A null pending map adds nothing.
	 */
	private static void addPendingPositionablesToMap(Map<Long, List<IPositionable>> inYardStorePositionableMap, Map<Long, List<IPositionable>> inPendingPositionablesMap) {
		if (inPendingPositionablesMap != null) {
			for (Map.Entry<Long, List<IPositionable>> entry : inPendingPositionablesMap.entrySet()) {
				addPositionablesForStack(inYardStorePositionableMap, entry.getKey(), entry.getValue());
			}
		}

	}

	/**
	 * Creates the stack's list on first use and copies entries into it, so the map holds its own
	 * lists rather than the caller's.
	 */
	private static void addPositionablesForStack(Map<Long, List<IPositionable>> inYardStorePositionableMap,
	                                             Long inStackKey, List<IPositionable> inPositionables) {
		if (inStackKey != null) {
			if (!inYardStorePositionableMap.containsKey(inStackKey)) {
				inYardStorePositionableMap.put(inStackKey, new ArrayList<IPositionable>());
			}
			inYardStorePositionableMap.get(inStackKey).addAll(inPositionables);
		}
	}

	/**
	 * Copies every column of the row onto the bin, including the key and name columns already
	 * given to its constructor.
	 */
	private static void setOptionalFields(IYardStoreBin inBin, QueryResult inQueryResult, int inLoopIndex) {
		for (MetafieldId field : inQueryResult.getFieldList()) {
			inBin.setFieldValue(field, inQueryResult.getValue(inLoopIndex, field));
		}
	}

	/**
	 * Stamps the block gkey as the stack's grandparent before attaching it, so later filters can
	 * reach the block from the stack.
	 */
	private static void addStack(Serializable inBlockGKey, IYardStoreStack inStack, IYardStoreSection inParentSection) {
		inStack.setFieldValue(BinCompoundField.ABN_GRANDPARENT_BIN_GKEY, inBlockGKey);
		inParentSection.addChildBin(inStack);
	}


	/**
	 * This method builds and populates {@link IYardStore} containing the bin(s), postionable(s) and status information
	 * for the required Blocks.
	 *
	 * @param inBinStoreRequest Request input for the blocks that should be part of the response
	 * @return The {@link IYardStore}
	 */
	@Override
	public IYardStore buildYardStore(IYardBinStoreRequest inBinStoreRequest) {
		// Each call starts from an empty store; populateYardStoreForBinRequest is the entry point
		// for adding a block to an existing one.
		YardStore yardStore = new YardStore();
		populateYardStoreForBinRequest(inBinStoreRequest, yardStore);
		return yardStore;
	}

	/**
	 * Builds the {@link IYardStore} object graph for the given request
	 *
	 * @param inBinStoreRequest Request input for the blocks that should be part of the response
	 * @param inOutYardStore    YardStore object graph that needs to be build with the information
	 */
	@Override
	public void populateYardStoreForBinRequest(IYardBinStoreRequest inBinStoreRequest, YardStore inOutYardStore) {
		// Reports the block build time at debug level, then the full time at info level.
		CodeTimer ct = new CodeTimer(LOGGER, Level.DEBUG);
		// The bin tree must exist first, because addAdditionalEntityInfo gathers stack keys from
		// it.
		buildStackBlock(inBinStoreRequest, inOutYardStore);
		ct.reportInterval("Blocks initialized.");

		addAdditionalEntityInfo(inBinStoreRequest, inOutYardStore);
		ct.report(Level.INFO, "Yard store initialization complete for block.");
	}

	/**
	 * Populate additional information in YardStore (based on request input)
	 *
	 * @param inBinStoreRequest Request input for the blocks that should be part of the response
	 * @param inOutYardStore    Yard Store that needs to have additional information populated
	 */
	@Override
	public void addAdditionalEntityInfo(@NotNull IYardBinStoreRequest inBinStoreRequest, @NotNull YardStore inOutYardStore) {
		CodeTimer ct = new CodeTimer(LOGGER);
		if (isEntityRequested(inBinStoreRequest, YardBinStoreEntityEnum.TZ_ASSOCIATION)) {
			buildTzAssociations(inOutYardStore);
			ct.report(Level.INFO, "TZ associations initialized.", true);
		}

		// Gathered even when stack status is not requested, and across every block already in the
		// store.
		List<Serializable> stackGKeys = collectAllStackGKeys(inOutYardStore);
		if (isEntityRequested(inBinStoreRequest, YardBinStoreEntityEnum.STACK_STATUS)) {
			buildStackStatus(inOutYardStore, stackGKeys);
			ct.report(Level.INFO, "Stack status data initialized.StackGKeys size = " + stackGKeys.size(), true);
		}

		if (isEntityRequested(inBinStoreRequest, YardBinStoreEntityEnum.MOVE_KIND_ALLOWED)) {
			//Move Kind Allowed
			//Note: use only TZ(transfer zone) stacks to populate move kind allowed index.
			List<Serializable> tzStackGKeys = collectTzStackGKeys(inOutYardStore);
			buildMoveKindAllowed(inOutYardStore, tzStackGKeys);
			ct.report(Level.INFO, "Move kind allowed data initialized.", true);
		}

		if (isEntityRequested(inBinStoreRequest, YardBinStoreEntityEnum.POSITIONABLE)) {
			populatePositionables(inOutYardStore, inBinStoreRequest);
			ct.report(Level.INFO, "Positionable data initialized.", true);
		}
	}

	/**
	 * Uses every block key in the store, not just the newest block.
	 */
	private void buildTzAssociations(YardStore inYardStore) {
		List<Serializable> blockGKeys = new ArrayList<Serializable>(inYardStore.getBlocks().size());
		for (Map.Entry<Serializable, YardStoreBlock> entry : inYardStore.getBlocks().entrySet()) {
			blockGKeys.add(entry.getKey());
		}
		PredicateIntf stowageBlockPredicate = PredicateFactory.in(YardField.TZA_STOWAGE_BIN, blockGKeys);
		PredicateIntf transferZoneBlockPredicate = PredicateFactory.in(YardField.TZA_TRANSFER_ZONE_BIN, blockGKeys);

		// An association matches if either its stowage side or its transfer-zone side is a loaded
		// block, so links to blocks outside the store are included too.
		Junction binRefPred = PredicateFactoryBase.disjunction()
				.add(stowageBlockPredicate)
				.add(transferZoneBlockPredicate);

		DomainQuery dq = QueryUtils.createDomainQuery("TransferZoneAssociation")
				.addDqPredicate(binRefPred);
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		List<TransferZoneAssociation> tzaList = _hibernateApi.findEntitiesByDomainQuery(dq);
		for (TransferZoneAssociation tza : tzaList) {
			// Either end may be null on the entity; the store entry then gets a null key for that
			// side.
			YardStoreTzAssociation ystz = new YardStoreTzAssociation(tza.getPrimaryKey(), tza.getTzaLocation(),
					tza.getTzaStowageBin() != null ? tza.getTzaStowageBin().getPrimaryKey() : null,
					tza.getTzaTransferZoneBin() != null ? tza.getTzaTransferZoneBin().getPrimaryKey() : null);
			inYardStore.addTzAssociation(ystz);
		}
	}


	/**
	 * Steps run in a fixed order: hydrate and register the block, load its fields, build and index
	 * sections, build and index stacks, then finish the block.
	 */
	private YardStoreBlock buildStackBlock(IYardBinStoreRequest inBinStoreRequest, YardStore inYardStore) {
		final Long blockGKey = inBinStoreRequest.getBlockGKey();
		final StackBlock block = StackBlock.hydrate(blockGKey);
		final YardStoreBlock ysb = new YardStoreBlock(blockGKey, block.getAbnName(),
				inYardStore.getYardBinModelGkey(), LocTypeEnum.YARD, inYardStore.getYardGkey());
		inYardStore.addBlock(ysb);
		// populate fields from the hydrated block object
		ysb.setFieldValue(YardBinStoreUtils.BLK_IS_TRANSFER_ZONE, block.isTransferZoneBlock());

		MetafieldIdList metafieldIdList = inBinStoreRequest.getBlockFields();
		// Slot naming needs the block's tier naming key, so that field is added to the request's
		// own block field list when slots are wanted.
		if (isEntityRequested(inBinStoreRequest, YardBinStoreEntityEnum.YARD_SLOT) && !metafieldIdList.contains(BlockField.ABL_CONV_ID_TIER)) {
			metafieldIdList.add(BlockField.ABL_CONV_ID_TIER);
		}
		// Skips reading the value object when no block fields are asked for.
		if (metafieldIdList.getSize() > 0) {
			ValueObject blockValueObject = block.getValueObject(metafieldIdList);
			for (MetafieldId metafieldId : metafieldIdList) {
				ysb.setFieldValue(metafieldId, blockValueObject.getFieldValue(metafieldId));
			}
		}
		// When the block has no tier naming key, the map stays null and slots are named by their
		// numeric index.
		Long tierBntGkey = (Long) ysb.getFieldValue(BlockField.ABL_CONV_ID_TIER);
		Map<Long, String> logicalUserPositionNameMap = null;
		if (tierBntGkey != null) {
			logicalUserPositionNameMap = BinName.getLogicalToUserPositionMap(tierBntGkey);
		}
		inYardStore.indexYardStoreBinByName(ysb);
		buildSections(inYardStore, ysb, inBinStoreRequest);
		// Must run before buildStacks, which resolves each stack's parent through this index.
		inYardStore.indexSectionByGkey();
		buildStacks(inYardStore, inBinStoreRequest, logicalUserPositionNameMap);
		inYardStore.indexStackByGkey();
		inYardStore.finishBlockInitialization(blockGKey);
		return ysb;
	}

	private void buildSections(YardStore inYardStore, YardStoreBlock inYsb, IYardBinStoreRequest inBinStoreRequest) {
		QueryResult qr = fetchSections(inBinStoreRequest);
		// Rows with a null gkey or null row index are skipped without notice.
		for (int i = 0; i < qr.getTotalResultCount(); ++i) {
			Long binGKey = (Long) qr.getValue(i, qr.getPrimaryKeyField());
			String binName = (String) qr.getValue(i, BinField.ABN_NAME);
			Long rowIndex = (Long) qr.getValue(i, BlockField.ASN_ROW_INDEX);
			if (binGKey != null && rowIndex != null) {
				IYardStoreSection section = new YardStoreSection(binGKey, binName, rowIndex, inYsb);
				setOptionalFields(section, qr, i);
				inYsb.addChildBin(section);
				inYardStore.indexYardStoreBinByName(section);
			}
		}
	}

	private void buildStacks(YardStore inYardStore, IYardBinStoreRequest inBinStoreRequest, Map<Long, String> inLogicalUserPositionNameMap) {
		QueryResult qr = fetchStacks(inBinStoreRequest);
		for (int i = 0; i < qr.getTotalResultCount(); ++i) {
			Long binGKey = (Long) qr.getValue(i, qr.getPrimaryKeyField());
			String binName = (String) qr.getValue(i, BinField.ABN_NAME);
			Long colIndex = (Long) qr.getValue(i, BlockField.AST_COL_INDEX);

			Long parentSectionGKey = (Long) qr.getValue(i, BinCompoundField.ABN_PARENT_BIN_GKEY);
			// The parent lookup comes before any null check, so a stack whose section is not in
			// the store, for example one outside the requested rows or inactive, fails the whole
			// build.
			IYardStoreSection parentSection = inYardStore.findSectionFromStore(parentSectionGKey);
			if (parentSection == null) {
				throw BizFailure.createProgrammingFailure(
						"The YardStoreStack in the YardStore is being created before the parent YardStoreSection is created."
								+ "[Stack Bin gkey=" + binGKey + ", name=" + binName + "]"
				);
			}
			// Stacks with a null gkey or column index are skipped without notice.
			if (binGKey != null && colIndex != null) {
				IYardStoreStack stack = new YardStoreStack(binGKey, binName, colIndex, parentSection);
				setOptionalFields(stack, qr, i);
				addStack(inBinStoreRequest.getBlockGKey(), stack, parentSection);
				inYardStore.indexYardStoreBinByName(stack);
				if (isEntityRequested(inBinStoreRequest, YardBinStoreEntityEnum.YARD_SLOT)) {
					Long minTierIndex = (Long) qr.getValue(i, BinField.ABN_Z_INDEX_MIN);
					Long maxTierIndex = (Long) qr.getValue(i, BinField.ABN_Z_INDEX_MAX);
					if (minTierIndex != null && maxTierIndex != null) {
						// One slot per tier from min to max inclusive; for example, min 1, max 3
						// and a map holding only 2 to "B" give slots named "1", "B" and "3".
						for (long index = minTierIndex; index <= maxTierIndex; index++) {
							String tierName = String.valueOf(index);
							String tierNameFromBnt = inLogicalUserPositionNameMap != null ? inLogicalUserPositionNameMap.get(index) : null;
							if (tierNameFromBnt != null) {
								tierName = tierNameFromBnt;
							}
							YardSlot yardSlot = new YardSlot(index, tierName, stack);
							inYardStore.addYardSlotToMap(yardSlot);
							stack.addChildSlot(yardSlot);
						}

					} else {
						// Without both tier bounds the stack is kept but has no slots.
						LOGGER.error("buildStacks: Not creating YardSlots as " + stack + " has a either a null min tier or null max tier");
					}
				}
			}
		}
	}

	/**
	 * Fetch the stack bins based on the input block fields and block ranges
	 *
	 * @param inBinStoreRequest Request input for the block and ranges to fetch
	 * @return The {@link QueryResult} containing the required entities
	 */
	private QueryResult fetchStacks(IYardBinStoreRequest inBinStoreRequest) {
		// The parent gkey is added to the request's own stack field list so buildStacks can find
		// each stack's section; slot bounds are added the same way when slots are wanted.
		MetafieldIdList stackFields = inBinStoreRequest.getStackFields();
		stackFields.add(BinCompoundField.ABN_PARENT_BIN_GKEY);
		if (isEntityRequested(inBinStoreRequest, YardBinStoreEntityEnum.YARD_SLOT)) {
			if (!stackFields.contains(BinField.ABN_Z_INDEX_MIN)) {
				stackFields.add(BinField.ABN_Z_INDEX_MIN);
			}
			if (!stackFields.contains(BinField.ABN_Z_INDEX_MAX)) {
				stackFields.add(BinField.ABN_Z_INDEX_MAX);
			}
		}
		// Stacks are tied to the block through their grandparent key, since their direct parent is
		// a section.
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack")
				.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN_GKEY, inBinStoreRequest.getBlockGKey()))
				.addDqFields(stackFields);
		// sub predicate for the requested ranges
		Junction allRanges = new Disjunction();
		// Each range is a rectangle that ANDs its row and column bounds, and the rectangles are
		// ORed; with rows 1 to 2 and columns 1 to 5 plus row 7 and column 3, a stack matches if it
		// lies in either rectangle.
		for (YardStoreBlockRange range : inBinStoreRequest.getBlockRanges()) {
			Junction aRange = new Conjunction();
			aRange.add(PredicateFactory.ge(BlockCompoundField.AST_ROW_INDEX, range.getFirstRow()))
					.add(PredicateFactory.le(BlockCompoundField.AST_ROW_INDEX, range.getLastRow()))
					.add(PredicateFactory.ge(BlockField.AST_COL_INDEX, range.getFirstColumn()))
					.add(PredicateFactory.le(BlockField.AST_COL_INDEX, range.getLastColumn()));
			allRanges.add(aRange);
		}
		// With no ranges no predicate is added, so every active stack of the block is returned.
		if (allRanges.getPredicateCount() > 0) {
			dq.addDqPredicate(allRanges);
		}
		// Only active bins are returned; obsolete ones are left out.
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return _hibernateApi.findValuesByDomainQuery(dq);
	}

	/**
	 * Fetch the section bins based on the input block fields and block ranges
	 *
	 * @param inBinStoreRequest Request input for the block and ranges to fetch
	 * @return The {@link QueryResult} containing the required entities
	 */
	private QueryResult fetchSections(IYardBinStoreRequest inBinStoreRequest) {
		// Sections are selected by direct parent and filtered on row bounds only, since column
		// bounds apply to stacks.
		DomainQuery dq = QueryUtils.createDomainQuery("YardSection")
				.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inBinStoreRequest.getBlockGKey()))
				.addDqFields(inBinStoreRequest.getSectionFields());

		// sub predicate for the requested ranges
		Junction allRanges = new Disjunction();
		for (YardStoreBlockRange range : inBinStoreRequest.getBlockRanges()) {
			Junction aRange = new Conjunction();
			aRange.add(PredicateFactory.ge(BlockField.ASN_ROW_INDEX, range.getFirstRow()))
					.add(PredicateFactory.le(BlockField.ASN_ROW_INDEX, range.getLastRow()));
			allRanges.add(aRange);
		}
		// As with stacks, an empty range list returns every active section of the block.
		if (allRanges.getPredicateCount() > 0) {
			dq.addDqPredicate(allRanges);
		}
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return _hibernateApi.findValuesByDomainQuery(dq);
	}
}
