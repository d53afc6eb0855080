package com.talbero.yard.business.layout;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.resolver.N4Resolver;
import com.talbero.spatial.business.api.IBinClassesMetaData;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinGroup;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.vividsolutions.jts.geom.Point;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * A component in the TZ module that builds quick-reference maps for IBinCoordinateProviders,
 * which in turn are able to access a tree of block models from an arbitrary DB-backed bin.
 *
 */
public class BinCoordinateCache implements IBinCoordinateCache, N4Resolver {

	private static final Logger LOGGER = Logger.getLogger(BinCoordinateCache.class);

	private BinCoordinateCache() {
	}

	/**
	 * The coordinate cache is expensive to build. It holds at most 1000 providers.
	 */
	final Cache<String, IBinCoordinateProvider> _cache = CacheBuilder.newBuilder()
			.removalListener(new RemovalListener<Object, Object>() {
				@Override
				public void onRemoval(RemovalNotification<Object, Object> inN) {
					LogUtils.forceLogAtInfo(LOGGER, "removed entry from cache: " + inN.getKey());
				}
			})
			.maximumSize(1000l)
			.build();

	/**
	 * @param inBinGroup the bin-group for which to return a {@link BinCoordinateProvider}
	 * @return a coordinate provider for the passed-in {@linkplain BinGroup}
	 */
	@Override
	public IBinCoordinateProvider getCoordinatesForBinGroup(@NotNull final BinGroup inBinGroup) {
		final String key = keyForBinGroup(inBinGroup);
		try {
			// The loader runs only when the key is absent; concurrent callers with the same key
			// wait for one build rather than each querying the database.
			return _cache.get(key, new Callable<IBinCoordinateProvider>() {
				@Override
				public IBinCoordinateProvider call() throws Exception {
					return createProviderForBinGroup(inBinGroup);
				}
			});
		} catch (Throwable e) {
			LOGGER.error("while creating cache for " + key, e);
			// The cause is rethrown so callers see the loader's own exception rather than the
			// cache wrapper.
			throw Throwables.propagate(e.getCause());
		}
	}

	/**
	 * @param inStackBlock the stack block for which to return a {@link BinCoordinateProvider}
	 * @return a coordinate provider for the passed-in {@linkplain StackBlock}
	 */
	@Override
	public IBinCoordinateProvider getCoordinatesForBlock(@NotNull final StackBlock inStackBlock) {
		final String key = keyForStackBlock(inStackBlock);
		try {
			return _cache.get(key, new Callable<IBinCoordinateProvider>() {
				@Override
				public IBinCoordinateProvider call() throws Exception {
					return createProviderForBlock(inStackBlock);
				}
			});
		} catch (ExecutionException e) {
			LOGGER.error("while creating cache for " + key, e);
			throw Throwables.propagate(e.getCause());
		}
	}

	/**
	 * Constructs the coordinates for a rail TZ that is backed by a trackplan. Instead of a
	 * <code>StackBlock</code>, pass in a <code>TrackPlan</code> and it will create coordinate
	 * objects for the TZ Associations.
	 *
	 * @param inTrackPlan the bin provider to be used to construct coordinate objects
	 * @return the coordinate provider
	 */
	@Override
	public IBinCoordinateProvider getCoordinatesForRailTz(@NotNull final TrackPlan inTrackPlan) {
		final String key = keyForRailTz(inTrackPlan);
		try {
			return _cache.get(key, new Callable<IBinCoordinateProvider>() {
				@Override
				public IBinCoordinateProvider call() throws Exception {
					return createProviderForRailTz(inTrackPlan);
				}
			});
		} catch (ExecutionException e) {
			LOGGER.error("while creating cache for " + key, e);
			throw Throwables.propagate(e.getCause());
		}
	}


	@Override
	public void invalidate() {
		// Clears every provider at once; the next request for any key rebuilds it from the
		// database.
		_cache.invalidateAll();
	}

	/**
	 * @param inBinGroup the bin group to use in a cache key
	 * @return a string representation of the cache key
	 */
	static String keyForBinGroup(BinGroup inBinGroup) {
		// Key example: group gkey 7 under model 42 changed at 1000 ms gives
		// "[BinGroup:7][BinModel:42:1000]".
		return "[BinGroup:" + inBinGroup.getBgpGkey() + ']' + keyForBinModel(inBinGroup.getBgpOwningBin());
	}

	/**
	 * @param inStackBlock the stowage block to use in a cache key
	 * @return a string representation of the cache key
	 */
	static String keyForStackBlock(StackBlock inStackBlock) {
		return "[StackBlock:" + inStackBlock.getAbnGkey() + ']' + keyForBinModel(inStackBlock.getAbnParentBin());
	}

	static String keyForRailTz(TrackPlan inTrackPlan) {
		return "[RailTz:" + inTrackPlan.getAbnGkey() + ']' + keyForBinModel(inTrackPlan.getAbnParentBin());
	}

	/**
	 * The key embeds the parent bin's changed time, so an edit to the model yields a new key and a
	 * fresh provider; the stale entry is left until size eviction or invalidate(). A null changed
	 * date becomes the literal "null", e.g. "[BinModel:42:null]".
	 */
	static String keyForBinModel(AbstractBin inBinModel) {
		Date changedDate = inBinModel.getAbnChanged();
		return "[BinModel:" + inBinModel.getAbnGkey() + ':' + (changedDate == null ? "null" : changedDate.getTime()) + ']';
	}

	private IBinCoordinateProvider createProviderForBinGroup(BinGroup inBinGroup) {
		// Only active transtainer, straddle and ASC blocks whose RTG lane is this group's gkey
		// belong to the group.
		DomainQuery dq = QueryUtils.createDomainQuery("StackBlock")
				.addDqPredicate(PredicateFactory.eq(YardField.STKBLK_RTG_LANE, inBinGroup.getBgpGkey()))
				.addDqPredicate(PredicateFactory.in(YardField.AYBLK_BLOCK_TYPE,
						new Object[]{YardBlockTypeEnum.TRANSTAINER, YardBlockTypeEnum.STRADDLE, YardBlockTypeEnum.ASC}));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		List<StackBlock> stowageBlocks = getHibernateApi().findEntitiesByDomainQuery(dq);
		String binGroupName = inBinGroup.getBgpName();
		LOGGER.debug("bin group " + binGroupName + " found stowage blocks: " + stowageBlocks);

		// An empty query result still yields a provider, holding only the empty named group.
		return createFromBlocks(binGroupName, stowageBlocks);
	}

	private IBinCoordinateProvider createProviderForBlock(StackBlock inStackBlock) {
		// A single-block provider still carries the block's linked transfer zones, added in
		// createPojoBlocks.
		return createFromBlocks(inStackBlock.getAbnName(), Collections.singletonList(inStackBlock));
	}

	private IBinCoordinateProvider createProviderForRailTz(TrackPlan inTrackPlan) {
		BasicBlockGroup blockGroup = new BasicBlockGroup(inTrackPlan.getAbnName());
		BinCoordinateProvider coordinateProvider = new BinCoordinateProvider(blockGroup);
		List<TransferZoneAssociation> tzaList = TransferZoneAssociation.findAllTZAssociationsForStowageBin(inTrackPlan.getAbnGkey());
		// Each association yields its own block, registered directly and tagged with its location;
		// no stowage block is linked here, unlike createFromBlocks.
		for (TransferZoneAssociation tza : tzaList){
			StackBlock stackBlockEntity = HibernateApi.getInstance().downcast(tza.getTzaTransferZoneBin(), StackBlock.class);
			BasicBlock basicBlock = convertBlock(stackBlockEntity, tza.getTzaLocation());
			blockGroup.registerBlock(basicBlock);
			createCoordinates(basicBlock, coordinateProvider);
		}
		return coordinateProvider;
	}

	private BinCoordinateProvider createFromBlocks(String inName, List<StackBlock> inBlocks) {
		BasicBlockGroup blockGroup = new BasicBlockGroup(inName);
		BinCoordinateProvider coordProvider = new BinCoordinateProvider(blockGroup);
		for (StackBlock stowageBlock : inBlocks) {
			createPojoBlocks(stowageBlock, blockGroup);
		}
		// Coordinates are built only after every stowage block and linked transfer zone is
		// registered, so this pass covers both kinds.
		for (IBlock block : coordProvider.getAllBlocks()) {
			createCoordinates((BasicBlock) block, coordProvider);
		}
		return coordProvider;
	}

	/**
	 * Given a stowage block, registers a POJO block for it in the block group and links
	 * POJO blocks for each of its transfer zones to it.
	 * @param inStowageBlock the stowage block
	 * @param inBlockGroup the group receiving the blocks
	 */
	private void createPojoBlocks(StackBlock inStowageBlock, BasicBlockGroup inBlockGroup) {
		// Transfer zones reach the group only through link() from their stowage block; passing one
		// in here would make it a stowage block of its own.
		Preconditions.checkArgument(!inStowageBlock.isTransferZoneBlock(), "method expects a stowage block, not a transfer zone: " + inStowageBlock);

		BasicBlock basicStowageBlock = convertBlock(inStowageBlock, null);
		inBlockGroup.registerBlock(basicStowageBlock);

		for (Map.Entry<StackBlock, TZBlockAssociationEnum> e : findTransferZones(inStowageBlock).entrySet()) {
			StackBlock tzBlock = e.getKey();
			IBlock myTransferZone = convertBlock(tzBlock, e.getValue());
			inBlockGroup.link(basicStowageBlock, myTransferZone);
		}
	}

	/**
	 * Creates coordinates for the block and its descendant bins:
	 * <ul>
	 * <li>each {@link YardStack YardStack} is added as a stack coordinate, and also as a
	 * transfer point if the block is a transfer zone
	 * <li>each {@link com.talbero.yard.business.model.YardSection YardSection} is added as a
	 * section coordinate
	 * <li>the {@link StackBlock} itself is added as a block
	 * </ul>
	 *
	 * @param inBlock        the block to be injected with coordinates
	 * @param inCoordProvider the provider where coordinates are stowed
	 */
	private void createCoordinates(BasicBlock inBlock, BinCoordinateProvider inCoordProvider) {
		// The block is reloaded by gkey because BasicBlock holds only the gkey, not the entity.
		StackBlock stackBlock = getEntity(StackBlock.class, inBlock.getBlockGkey());
		HibernateApi hapi = getHibernateApi();
		IBinClassesMetaData binMetaData = (IBinClassesMetaData) Roastery.getBean("binClassesMetaData");
		// The query returns the block itself and all descendant bins; each is classified below by
		// its bin class.
		DomainQuery dq = stackBlock.getThisAndDescendantBinsDq(null, true);
		List<AbstractBin> bins = hapi.findEntitiesByDomainQuery(dq);
		for (AbstractBin b : bins) {
			if (binMetaData.isBinAnInstanceOf(b, YardStack.class)) {
				YardStack stack = hapi.downcast(b, YardStack.class);
				// A stack's row comes from its parent section, so every stack must sit directly
				// under a YardSection.
				YardSection section = hapi.downcast(b.getAbnParentBin(), YardSection.class);
				int column = stack.getAstColIndex().intValue();
				int row = section.getAsnRowIndex().intValue();
				IBlockRange range = inBlock.stack(row, column);
				ICoordinate coord = createCoordinate(b, range);
				inCoordProvider.addStack(coord);
				// Stacks of a transfer zone are both stack coordinates and transfer points;
				// stowage block stacks are only stacks.
				if (inBlock.isTransferZone())
					inBlock.addTransferPoint(coord);
			} else if (binMetaData.isBinAnInstanceOf(b, YardSection.class)) {
				YardSection section = hapi.downcast(b, YardSection.class);
				int row = section.getAsnRowIndex().intValue();
				IBlockRange range = inBlock.row(row);
				// The section's extent depends on the block's 40-foot extend direction.
				IExtendFinder extend = new YardSectionExtendFinder(stackBlock.getStkblk40sExtendAscending());
				inCoordProvider.addSection(createCoordinate(b, range), extend);
			} else if (binMetaData.isBinAnInstanceOf(b, StackBlock.class)) {
				// The block itself is added when its own bin appears in the result, not before the
				// loop.
				inCoordProvider.addBlock(inBlock);
			}
		}
	}


	/**
	 * Creates a coordinate for the bin, also setting the XY position if the
	 * bin has a non-<code>null</code> point.
	 * @param inAstBin the bin for which to create a coordinate
	 * @param inRange  the blocks range to use in a stack
	 *@return the coordinate
	 */
	@Override
	public ICoordinate createCoordinate(final AbstractBin inAstBin, IBlockRange inRange) {
		BasicCoordinate coordinate = new BasicCoordinate(inRange);
		coordinate.setBinGkey(inAstBin.getAbnGkey());
		setCentroid(inAstBin, coordinate);
		return coordinate;
	}

	private static void setCentroid(AbstractBin inBin, BasicCoordinate inCoordinate) {
		// Bins without a point keep the coordinate's default position.
		Point myPoint = inBin.getXYPoint();
		if (myPoint != null)
			inCoordinate.setPosition(myPoint.getX(), myPoint.getY());
	}

	private BasicBlock convertBlock(StackBlock inBlockEntity, TZBlockAssociationEnum inTzAssociation) {
		// Row, column and tier bounds are narrowed to int; the TZ association is null for a
		// stowage block and set for a transfer zone.
		BasicBlockRange range = new BasicBlockRange(
				inBlockEntity.getBlockName(),
				(int) inBlockEntity.getMinRow(),
				(int) inBlockEntity.getMaxRow(),
				(int) inBlockEntity.getMinColumn(),
				(int) inBlockEntity.getMaxColumn(),
				(int) inBlockEntity.getMinTier(),
				(int) inBlockEntity.getMaxTier(),
				inTzAssociation);

		BasicBlock myBlock = new BasicBlock(range,
				inBlockEntity.getAyblkBlockType());
		myBlock.setCompassDirection(inBlockEntity.getStkblkDirection());
		myBlock.setBinGkey(inBlockEntity.getAbnGkey());
		setCentroid(inBlockEntity, myBlock);
		LOGGER.debug("created " + myBlock);
		return myBlock;
	}

	/**
	 * If the passed-in stowage block does <b>not</b> have TZ associations, the map will be empty.
	 * @param inMainStowageBlock the main stowage block
	 * @return a map of transfer-zone stack blocks to their TZ location
	 */
	private Map<StackBlock, TZBlockAssociationEnum> findTransferZones(StackBlock inMainStowageBlock) {
		// A transfer-zone block referenced by several associations keeps only the last location
		// put.
		Map<StackBlock, TZBlockAssociationEnum> map = new HashMap<StackBlock, TZBlockAssociationEnum>();
		List<TransferZoneAssociation> tzList = TransferZoneAssociation.findAllTransferZoneAssociationsReferencingBin(inMainStowageBlock);
		for (TransferZoneAssociation tz : tzList) {
			AbstractBin tzBin = tz.getTzaTransferZoneBin();
			StackBlock stackBlock = getHibernateApi().downcast(tzBin, StackBlock.class);
			map.put(stackBlock, tz.getTzaLocation());

		}
		LOGGER.debug(inMainStowageBlock + " found transfer zone associations: " + map);
		return map;
	}
}
