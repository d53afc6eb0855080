package com.talbero.yard.presentation;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.portal.cache.IYardBasedCacheProvider;
import com.talbero.argo.portal.cache.IYardCustomCacheProvider;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.cache.CacheStatus;
import com.talbero.framework.portal.cache.IEntityCache;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.JoinType;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MessageCollectorWrapperException;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.ngpc.presentation.command.OpenMultipleSectionViewsCommand;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.portal.ISpatialBizFacade;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.portal.cache.IYardCacheProvider;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;
import com.talbero.yard.portal.yardbinstore.response.YardStoreBlock;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Some common utilities.
 *
 */

public final class YardPresentationUtils {

	/**
	 * Suppress default constructor for noninstantiability
	 */
	private YardPresentationUtils() {
	}

	private static final Logger LOGGER = Logger.getLogger(YardPresentationUtils.class);

	@Nullable
	public static Long getCurrentYardKey() {
		// The yard key from the user scope takes priority. Without one, the first active yard of
		// the scoped facility is used. The method returns null when neither a yard nor a facility
		// is in scope, or when the facility has no active yards.
		Long yardScopeYardGkey = (Long) ContextHelper.getYardKey(getUserContext());
		if (yardScopeYardGkey == null) {
			final Serializable facilityGkey = ContextHelper.getFacilityKey(getUserContext());
			if (facilityGkey == null) {
				return null;
			}
			IYardCacheProvider yardCacheProvider =
					(IYardCacheProvider) PortalApplicationContext.getBean("yardCacheProvider");
			List<Long> yardGkeys = yardCacheProvider.getActiveYardKeys("Facility", (Long) facilityGkey);
			// The first key returned by the cache provider is used, so which yard wins depends on
			// that list's order.
			return yardGkeys.isEmpty() ? null : yardGkeys.get(0);

		}
		return yardScopeYardGkey;
	}

	/**
	 * Returns null when no current yard can be resolved. Otherwise the provider's result is
	 * returned as is.
	 */
	@Nullable
	public static IYardStore getYardStore() {
		Long yardKey = getCurrentYardKey();
		if (yardKey == null) {
			return null;
		}

		IYardCacheProvider yardCacheProvider = (IYardCacheProvider) PortalApplicationContext.getBean("yardCacheProvider");
		return yardCacheProvider.getYardStore(yardKey);
	}

	private static UserContext getUserContext() {
		return FrameworkPresentationUtils.getUserContext();
	}

	/**
	 * Returns the yard model map tiles URL for the given yard model gkey
	 *
	 * @param inYardModelGkey yard model gkey
	 * @return URL string for the yard model map tiles
	 */
	@Nullable
	public static String getMapTilesUrlStringForYardModel(Serializable inYardModelGkey) {
		RequestContext rc = PresentationContextUtils.getRequestContext();
		if (rc != null) {
			URL url = rc.getApplicationUrl();
			return url != null ? url.toString() + "/images/tiles/" + inYardModelGkey : null;
		}
		return null;
	}

	/**
	 * Checks for a relationship between active yards and the given yard model gkeys.
	 * Pass in an array of active yard model gkeys.
	 *
	 * @param inYardModelGkeys model gkeys
	 * @return true if at least one of the given yard model gkeys matches an existing yard; otherwise, false.
	 */
	public static boolean containsActiveYardModel(Serializable[] inYardModelGkeys) {

		DomainQuery dq = QueryUtils.createDomainQuery("Yard");
		dq.addDqPredicate(PredicateFactory.in(ArgoField.YRD_BIN_MODEL, inYardModelGkeys));

		// Scoping is turned off so that yards outside the current user scope are counted as well.
		dq.setScopingEnabled(false);

		BizResponse bizResponse = CrudDelegate.doDomainQuery(getUserContext(), dq);
		QueryResult qr = bizResponse.getQueryResult();

		// A null query result is treated the same as no matching yard.
		if (qr != null && (qr.getTotalResultCount() > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks for non-obsoleted yard models that match the given yard model gkeys.
	 * Pass in an array containing both active and obsoleted yard model gkeys.
	 *
	 * @param inYardModelGkeys model gkeys
	 * @return true if at least one of the given yard model gkeys is an obsoleted yard model; otherwise, false.
	 */
	public static boolean containsObsoleteYardModel(Serializable[] inYardModelGkeys) {

		DomainQuery dq = QueryUtils.createDomainQuery("YardBinModel");
		dq.addDqPredicate(PredicateFactory.in(BinField.ABN_GKEY, inYardModelGkeys));

		dq.setScopingEnabled(false);
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		BizResponse bizResponse = CrudDelegate.doDomainQuery(getUserContext(), dq);
		QueryResult qr = bizResponse.getQueryResult();

		// Returns false only when every given gkey matches an active yard model. This assumes the
		// gkeys are distinct, so a duplicate gkey makes the counts differ and yields true. An
		// empty array also yields true, because the count is zero.
		if (qr != null
				&& (qr.getTotalResultCount() > 0) && (qr.getTotalResultCount() == inYardModelGkeys.length)) {
			return false;
		}
		return true;
	}

	/**
	 * Return the pos that's occupying the given slot in the given time frame, as the yard's live inventory holds it.
	 *
	 * @param inTimeFrame
	 * @param inSlot
	 */
	@Nullable
	public static IPositionable getPositionableInSlot(TimeFrame inTimeFrame, String inSlot) {

		IPositionable pos = null;
		IYardStore yardStore = getYardStore();
		YardSlot yardSlot = yardStore == null ? null : yardStore.findYardSlot(inSlot);
		if (yardSlot != null) {
			Optional<ILivePositionableCache> yardInventory = getYardInventory(getCurrentYardKey());
			if (yardInventory.isPresent()) {
				pos = getPositionableVisibleInTimeframe(yardInventory.get().get(yardSlot), inTimeFrame);
			}
		}
		return pos;
	}

	/**
	 * Get any pos that's hanging into the tier of the given pos.
	 *
	 * @param inStackGkey
	 * @param inTierName
	 */
	@Nullable
	public static IPositionable getPositionableHangingIntoStackTier(TimeFrame inTimeFrame, Serializable inStackGkey, String inTierName) {
		IPositionable pos = null;
		IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		ISpatialBizFacade spatialBizFacade = (ISpatialBizFacade) PortalApplicationContext.getBean("spatialBizFacade");
		UserContext userContext = getUserContext();

		ValueHolder hangerSection;
		ValueHolder hangerStack = null;
		// level 3 is the section, level 2 the block
		Serializable yardSectionKey = spatialBizFacade.getPrimaryKeyAncestorBinAtLevel(userContext,
				MessageCollectorFactory.createMessageCollector(), inStackGkey, 3L);
		Serializable yardBlockKey = spatialBizFacade.getPrimaryKeyAncestorBinAtLevel(userContext,
				MessageCollectorFactory.createMessageCollector(), inStackGkey, 2L);
		ValueHolder yardBlock = yardBizFacade.getStackBlockFromGkey(userContext,
				MessageCollectorFactory.createMessageCollector(), yardBlockKey);
		// For straddle, grid and transfer-zone-straddle blocks, the stack to look at is the one in
		// the previous column of the same section. For every other block type, it is the stack in
		// the same column of the previous row's section.
		if (YardBlockTypeEnum.STRADDLE.equals(yardBlock.getFieldValue(YardField.AYBLK_BLOCK_TYPE))
				|| YardBlockTypeEnum.GRID.equals(yardBlock.getFieldValue(YardField.AYBLK_BLOCK_TYPE))
				|| YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE.equals(yardBlock.getFieldValue(YardField.AYBLK_BLOCK_TYPE))) {

			ValueHolder yardStack = yardBizFacade.getYardStackFromGkey(userContext,
					MessageCollectorFactory.createMessageCollector(), (Serializable) inStackGkey);
			Long columnIndex = (Long) yardStack.getFieldValue(BlockField.AST_COL_INDEX);
			// The column index is reduced by one, so column 0 asks for column -1. What that lookup
			// returns depends on the facade.
			hangerStack = yardBizFacade.getYardStackFromSectionAndColumn(userContext,
					MessageCollectorFactory.createMessageCollector(), yardSectionKey, columnIndex - 1L);
		} else {
			ValueHolder yardSection = yardBizFacade.getYardSectionFromSectionGKey(userContext,
					MessageCollectorFactory.createMessageCollector(), (Serializable) yardSectionKey);
			Long sectionRowIndex = (Long) yardSection.getFieldValue(BlockField.ASN_ROW_INDEX);
			hangerSection = yardBizFacade.getYardSectionFromBlockAndRow(userContext,
					MessageCollectorFactory.createMessageCollector(), yardBlockKey, sectionRowIndex - 1L);
			if (hangerSection != null) {
				Long stackColumnIndex =
						(Long) yardBizFacade.getYardStackFromGkey(userContext,
								MessageCollectorFactory.createMessageCollector(), inStackGkey)
						.getFieldValue(BlockField.AST_COL_INDEX);
				hangerStack = yardBizFacade.getYardStackFromSectionAndColumn(userContext,
						MessageCollectorFactory.createMessageCollector(), hangerSection.getEntityPrimaryKey(),
						stackColumnIndex);
			}
		}

		// The pos in the hanger stack's tier is read by slot name, the stack name plus the tier
		// name.
		if (null != hangerStack) {
			pos = getPositionableInSlot(inTimeFrame, hangerStack.getFieldValue(BinField.ABN_NAME) + inTierName);
		}
		if ((null != hangerStack) && pos != null && pos.isUfv()) {
			MetafieldIdList list = new MetafieldIdList();
			list.add(UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH);
			ValueHolder unitVAO = pos.getValueObject(list);
			// A unit counts as 40ft only when its basic length is 40ft. Any other value clears pos.
			boolean unitIs40ft =
					EquipBasicLengthEnum.BASIC40.equals(unitVAO.getFieldValue(UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH));
			if (!unitIs40ft) {
				pos = null;
			}
		}
		return pos;
	}

	public static String getTierNameFor(Serializable inStackGkey, Long inTier) {
		IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		ISpatialBizFacade spatialBizFacade = (ISpatialBizFacade) PortalApplicationContext.getBean("spatialBizFacade");
		UserContext userContext = getUserContext();

		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		Serializable yardBlockKey = spatialBizFacade.getPrimaryKeyAncestorBinAtLevel(userContext,
				mc, inStackGkey, 2L);
		// The level-2 ancestor of the stack is its block. The block type decides whether a tier
		// name is looked up at all.
		ValueHolder yardBlock = yardBizFacade.getStackBlockFromGkey(userContext,
				MessageCollectorFactory.createMessageCollector(), yardBlockKey);
		return getTierNameFor(inStackGkey, inTier, (YardBlockTypeEnum) yardBlock.getFieldValue(YardField.AYBLK_BLOCK_TYPE));
	}

	public static String getTierNameFor(Serializable inStackGkey, Long inTier, YardBlockTypeEnum inBlockTypeEnum) {
		IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		UserContext userContext = getUserContext();

		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		String tierName = "";
		// Chassis blocks get no tier name, so the result is the empty string.
		if (!YardBlockTypeEnum.CHASSIS.equals(inBlockTypeEnum)) {
			tierName = yardBizFacade.getYardStackTierName(userContext,
					mc, inStackGkey, inTier);
		}
		// A null or empty tier name becomes "". Any other name is prefixed with a dot, so tier "3"
		// becomes ".3" and can be appended straight to a bin name.
		if (tierName == null) {
			tierName = "";
		} else if (!tierName.isEmpty()) {
			tierName = "." + tierName;
		}
		return tierName;
	}

	@SuppressWarnings({"unused"})
	public static List<Serializable> getYardSectionKeysFromUfvKeys(List<Serializable> inUfvGkeys)
			throws MessageCollectorWrapperException {

		// A null or empty input returns a new empty list without running any query.
		if (inUfvGkeys == null || inUfvGkeys.isEmpty()) {
			return new ArrayList<>(0);
		}

		//Define query bits.
		final String abnBinAncestorSetAlias = "ban";
		final EntityId banEI = EntityIdFactory.valueOf("BinAncestor", abnBinAncestorSetAlias);
		final MetafieldId eaBanAncestorBinGkey = MetafieldIdFactory.getEntityAwareMetafieldId(banEI, YardCompoundField.BAN_ANCESTOR_BIN_GKEY);
		final MetafieldId abnUfvBinAncestorSet = YardCompoundField.UFV_POS_BIN_ANCESTOR_SET;
		final MetafieldId eaBanAncestorBinLevel = MetafieldIdFactory.getEntityAwareMetafieldId(banEI, BinField.BAN_ANCESTOR_LEVEL);


		final List<Serializable> sectionKeyList = new LinkedList<Serializable>();

		// the keys are queried in batches of at most 1000
		int processed = 0;
		// Keys are queried in batches of at most 1000, with processed as the start of the next
		// batch. For example, 2500 keys give batches 0-999, 1000-1999 and 2000-2499, and the loop
		// ends when processed reaches 2500. Lists of 1000 or fewer are sent as one batch.
		for (int index = 0; index < inUfvGkeys.size(); index = processed) {
			List<Serializable> subGkeys;
			if (inUfvGkeys.size() > 1000) {
				subGkeys = inUfvGkeys.subList(processed, Math.min(processed + 1000, inUfvGkeys.size()));
				processed = processed + subGkeys.size();
			} else {
				subGkeys = inUfvGkeys.subList(0, inUfvGkeys.size());
				processed = inUfvGkeys.size();
			}

			// Each unit facility visit is inner-joined to its position bin ancestors. Only the
			// level-3 ancestor is kept, so a visit with no section ancestor contributes nothing.
			DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit");
			dq.addDqField(eaBanAncestorBinGkey);
			dq.addDqJoin(PredicateFactory.createJoin(JoinType.INNER_JOIN, abnUfvBinAncestorSet, abnBinAncestorSetAlias));
			// level 3 is the section
			dq.addDqPredicate(PredicateFactory.eq(eaBanAncestorBinLevel, 3L));
			dq.addDqPredicate(PredicateFactory.in(UnitField.UFV_GKEY, subGkeys));
			dq.setFullLeftOuterJoin(true);
			dq.setDqFieldsDistinct();
			dq.addDqOrdering(Ordering.asc(eaBanAncestorBinGkey));

			BizResponse br = CrudDelegate.doDomainQuery(FrameworkPresentationUtils.getUserContext(), dq);
			if (br.hasError()) {
				// A failed batch aborts the whole call, and sections gathered from earlier batches
				// are not returned.
				throw new MessageCollectorWrapperException(br);
			}
			QueryResult qr = br.getQueryResult();
			if (qr == null) {
				// A null result only skips this batch. The remaining batches still run.
				LOGGER.error("Query results are null - not adding to sectionKeyList");
			} else {
				final int resultCount = qr.getTotalResultCount();
				if (resultCount > 0) {
					for (int j = 0; j < resultCount; j++) {
						// Results from every batch are appended in query order. The ordering and
						// distinct setting apply per batch only, so a section key can appear once
						// for each batch that touches it.
						sectionKeyList.add((Serializable) qr.getValue(j, eaBanAncestorBinGkey));
					}
				}
			}
		}
		return sectionKeyList;
	}

	/**
	 * Get the cached yard inventory for the given yard
	 * @param inYardGkey
	 */
	public static Optional<ILivePositionableCache> getYardInventory(Serializable inYardGkey) {
		IYardCacheProvider yardCacheProvider =
				(IYardCacheProvider) PortalApplicationContext.getBean("yardCacheProvider");
		return yardCacheProvider.getLivePositionableCache(inYardGkey, true);
	}

	/**
	 * Get the cache based on the passed in cache name.
	 * If the cache is not available as a system cache, search for the cache in the custom cache provider.
	 * When both these search are unsuccessful, an empty Optional will be returned.
	 *
	 * @param inYardKey
	 * @param inCachedEntityName
	 */
	public static Optional<? extends IEntityCache> getiEntityCache(Serializable inYardKey, String inCachedEntityName) {
		// The system cache is tried first. The custom provider is asked only when the system cache
		// is absent, so a system cache shadows a custom cache with the same name.
		IYardBasedCacheProvider yardScopedCacheProvider = (IYardBasedCacheProvider) PortalApplicationContext.getBean("yardCacheProvider");
		Optional<? extends IEntityCache> entityCacheOptional = yardScopedCacheProvider.getEntityCache(inCachedEntityName, (Long) inYardKey, false);
		if (!entityCacheOptional.isPresent()) {
			yardScopedCacheProvider = (IYardBasedCacheProvider) PortalApplicationContext.getBean("yardCustomCacheProvider");
			entityCacheOptional = yardScopedCacheProvider.getEntityCache(inCachedEntityName, (Long) inYardKey, false);
		}
		return entityCacheOptional;
	}

	/**
	 * Get cache status based on passed in cache name.
	 * If the cache is part of the custom cache provider search for that specific cache and return its cache status.
	 *
	 * @param inYardGkey
	 * @param inCacheName
	 */
	@SuppressWarnings({"unused"})
	public static CacheStatus getYardCacheStatus(Serializable inYardGkey, String inCacheName) {

		IYardCacheProvider yardCacheProvider =
				(IYardCacheProvider) PortalApplicationContext.getBean("yardCacheProvider");
		// Only system caches are answered by the yard cache provider. Every other name goes to the
		// custom provider.
		if (yardCacheProvider.isSystemCache(inCacheName)) {
			return yardCacheProvider.getCacheStatus(inYardGkey, inCacheName);
		}

		IYardCustomCacheProvider controlCacheProvider =
				(IYardCustomCacheProvider) PortalApplicationContext.getBean("yardCustomCacheProvider");
		return controlCacheProvider.getCacheStatus(inYardGkey, inCacheName);
	}

	/**
	 * Check if the requested entity cache is ready.
	 * - Live data caching is enabled in quay/yard and general settings.
	 * - Entity cache is ready
	 *
	 * @param inCacheName  - Cache to check on
	 * @param inShowMessage - If a dialog box must be shown if cache is not ready.
	 */
	public static boolean checkIfCacheIsReady(String inCacheName, boolean inShowMessage) {
		// Checks run in order: caching enabled, then a yard in scope, then cache status. The first
		// failure returns false.
		if (!FrameworkPresentationUtils.isLiveDataCachingEnabled()) {
			if (inShowMessage) {
				OptionDialog.showMessage(FrameworkUiPropertyKeys.LIVE_DATA_CACHING_DISABLED_MESSAGE,
										FrameworkUiPropertyKeys.LIVE_DATA_CACHING_DISABLED_TITLE,
										"errorMessage", ButtonTypes.OK, null);
			}
			LOGGER.error(inCacheName + " cache not found. Live data caching setting is disabled");
			return false;
		}

		final Serializable currentYardKey = getCurrentYardKey();
		if (currentYardKey == null) {
			LOGGER.error("verifyYardInventoryCacheIsReady: No yard found in the scope."
			             + " The user must be logged at the yard level");
			return false;
		}

		CacheStatus cacheStatus = getYardCacheStatus(currentYardKey, inCacheName);
		if (cacheStatus.isNotInitialized()) {
			if (inShowMessage) {
				final PropertyKey messageKey;
				final PropertyKey titleKey;
				// A stopped cache gets the "not available" message, and any other uninitialized
				// state gets the "initializing" message.
				if (cacheStatus.isStopped()) {
					messageKey = FrameworkUiPropertyKeys.LIVE_DATA_CACHE_NOT_AVAILABLE_FOR_ENTITY_MESSAGE;
					titleKey = FrameworkUiPropertyKeys.LIVE_DATA_CACHE_NOT_AVAILABLE_TITLE;
				} else {
					messageKey = FrameworkUiPropertyKeys.LIVE_DATA_CACHE_INITIALIZING_MESSAGE;
					titleKey = FrameworkUiPropertyKeys.LIVE_DATA_CACHE_INITIALIZING_TITLE;
				}
				Object[] messageParams = {inCacheName};
				OptionDialog.showMessage(messageKey, messageParams,
										titleKey, "errorMessage", ButtonTypes.OK, null);
			}
		    LOGGER.error(inCacheName + " cache is not initialized");
			return false;
		}
		return true;
	}

	/**
	 * Check if the requested entity cache is ready.
	 * - Live data caching is enabled in quay/yard and general settings.
	 * - Entity cache is ready
	 *
	 * @param inCacheName  - Cache to check on
	 */
	public static MessageCollector checkIfCacheIsReady(String inCacheName) {
		// An empty collector means the cache is ready. Every failure is reported as one appended
		// message instead of a dialog.
		final MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		if (!FrameworkPresentationUtils.isLiveDataCachingEnabled()) {
			messageCollector.appendMessage(BizViolation.create(FrameworkUiPropertyKeys.LIVE_DATA_CACHING_DISABLED_MESSAGE,
																null));
			LOGGER.error(inCacheName + " cache not found. Live data caching setting is disabled");
			return messageCollector;
		}

		final Serializable currentYardKey = getCurrentYardKey();
		if (currentYardKey == null) {
			// Unlike the other branches, this one appends a failure built from a plain text string
			// rather than a property key.
			messageCollector.appendMessage(BizFailure.create("No yard found in the scope."
															+ "The user must be logged at the yard level"));
			LOGGER.error("verifyYardInventoryCacheIsReady: No yard found in the scope."
			             + " The user must be logged at the yard level");
			return messageCollector;
		}

		final CacheStatus cacheStatus = getYardCacheStatus(currentYardKey, inCacheName);
		if (cacheStatus.isNotInitialized()) {
			final PropertyKey propertyKey;
			if (cacheStatus.isStopped()) {
				propertyKey = FrameworkUiPropertyKeys.LIVE_DATA_CACHE_NOT_AVAILABLE_FOR_ENTITY_MESSAGE;
			} else {
				propertyKey = FrameworkUiPropertyKeys.LIVE_DATA_CACHE_INITIALIZING_MESSAGE;
			}
			messageCollector.appendMessage(BizViolation.create(propertyKey, null, inCacheName));
			LOGGER.error(inCacheName + " cache is " + cacheStatus.getCacheStatusString());
			return messageCollector;
		}
		return messageCollector;
	}

	/**
	 * Check if the live positionable cache is ready.
	 * - Live data caching is enabled in quay/yard and general settings.
	 * - Live positionable cache for the current yard is ready
	 *
	 * @param inShowMessage - If a dialog box must be shown if cache is not ready.
	 */
	public static boolean checkIfLivePositionableCacheIsReady(boolean inShowMessage) {
		return checkIfCacheIsReady("LivePositionable", inShowMessage);
	}

	/**
	 * The array keeps the retrieved results' order. Each entry is the value of the result's
	 * primary key field.
	 */
	public static Serializable[] getPrimaryKeys(QueryResult inQr) {
		final List<ValueObject> voList = inQr.getRetrievedResults();
		final MetafieldId primaryKeyField = inQr.getPrimaryKeyField();

		Serializable[] primaryKeys = new Serializable[voList.size()];
		int index = 0;
		for (ValueObject vo : voList) {
			primaryKeys[index++] = (Serializable) vo.getFieldValue(primaryKeyField);
		}
		return primaryKeys;
	}

	/**
	 * From a set of positionables return any pos that's visible in the given time frame.
	 *
	 * @param inPositionables
	 * @param inTimeFrame
	 */
	public static IPositionable getPositionableVisibleInTimeframe(Set<IPositionable> inPositionables,
																TimeFrame inTimeFrame) {
		IPositionable returnPos = null;
		// Returns the first visible positionable in the set's iteration order, or null if none is
		// visible or the set is empty.
		for (IPositionable pos : inPositionables) {
			if (pos.isVisibleInTimeFrame(inTimeFrame)) {
				returnPos = pos;
				break;
			}
		}
		return returnPos;
	}

	/**
	 * Given a slot name, return the bin name.
	 * @param inPosSlotName
	 */
	public static String getBinNameFromSlotName(String inPosSlotName) {
		String result = inPosSlotName;
		// Strips everything from the last dot, so "A01.3" gives "A01". A name without a dot is
		// returned unchanged.
		int lastDot = inPosSlotName.lastIndexOf('.');
		if (lastDot > -1) {
			result = inPosSlotName.substring(0, lastDot);
		}
		return result;
	}

	/**
	 * Given a slot name get the tier
	 * @param inPosSlotName
	 * @return null if no tier found otherwise the tier name
	 */
	public static String getTierNameFromSlotName(String inPosSlotName) {
		String tierName = null;
		int lastDot = inPosSlotName.lastIndexOf('.');
		// A dot at index 0 is not treated as a tier separator, so ".3" returns null. A trailing
		// dot returns "".
		if (lastDot > 0) {
			tierName = inPosSlotName.substring(lastDot + 1, inPosSlotName.length());
		}
		return tierName;
	}

	/**
	 * WARNING: Do not use this method unless your yard entity been only partially loaded from yard store gkey is the only piece of information
	 * available and a full yard store is not available.
	 * @param inBlockGkey
	 */
	public static String getBlockNameFromStore(@NotNull Long inBlockGkey) {
		// Returns "" when there is no yard store or no matching block.
		final IYardStore yardStore = getYardStore();
		if (yardStore != null) {
			final YardStoreBlock yardStoreBlock = yardStore.getBlocks().get(inBlockGkey);
			if (yardStoreBlock != null) {
				return yardStoreBlock.getBinName();
			}
		}
		return "";
	}

	/**
	 * WARNING: Do not use this method unless your yard entity been only partially loaded from yard store gkey is the only piece of information
	 * available and a full yard store is not available.
	 * @param inSectionGkey
	 */
	public static String getSectionNameFromStore(@NotNull Long inSectionGkey) {
		// Returns "" when there is no yard store or no matching section.
		final IYardStore yardStore = getYardStore();
		if (yardStore != null) {
			final IYardStoreSection yardStoreSection = yardStore.findSectionFromStore(inSectionGkey);
			if (yardStoreSection != null) {
				return yardStoreSection.getBinName();
			}
		}
		return "";
	}

	public static boolean isSpecificPosBlock(String inBlockType) {
		// Unknown or null type names give false in both this check and the non-specific check.
		YardBlockTypeEnum blockTypeEnum = YardBlockTypeEnum.getEnum(inBlockType);
		if (blockTypeEnum == null) {
			return false;
		}
		return YardBlockTypeEnum.ASC == blockTypeEnum
				|| YardBlockTypeEnum.GRID == blockTypeEnum
				|| YardBlockTypeEnum.CHASSIS == blockTypeEnum
				|| YardBlockTypeEnum.STRADDLE == blockTypeEnum
				|| YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE == blockTypeEnum
				|| YardBlockTypeEnum.BUFFER_PARALLEL == blockTypeEnum
				|| YardBlockTypeEnum.BUFFER_SERIAL == blockTypeEnum
				|| YardBlockTypeEnum.FORKLIFT == blockTypeEnum
				|| YardBlockTypeEnum.RAIL == blockTypeEnum
				|| YardBlockTypeEnum.TRANSTAINER == blockTypeEnum
				|| YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER == blockTypeEnum
				|| YardBlockTypeEnum.TRANSFER_ZONE_WHEELED == blockTypeEnum;
	}

	public static boolean isNonSpecificPosBlock(String inBlockType) {
		YardBlockTypeEnum blockTypeEnum = YardBlockTypeEnum.getEnum(inBlockType);
		if (blockTypeEnum == null) {
			return false;
		}
		return YardBlockTypeEnum.HEAP == blockTypeEnum
				|| YardBlockTypeEnum.WHEELED_HEAP == blockTypeEnum
				|| YardBlockTypeEnum.BUFFER_HEAP == blockTypeEnum
				|| YardBlockTypeEnum.LOGICAL == blockTypeEnum;
	}

	public static void openMultipleYardSections(@NotNull List<Serializable> inSectionGkeys,
												@Nullable TimeFrame inTimeFrame) {

		// Does nothing for an empty key list or when there is no request context.
		if (inSectionGkeys.isEmpty()) {
			return;
		}

		final RequestContext requestContext = PresentationContextUtils.getRequestContext();
		if (requestContext == null) {
			return;
		}

		final OpenMultipleSectionViewsCommand variformCommand = (OpenMultipleSectionViewsCommand)
				requestContext.getBean("openMultipleYardSectionViewsCommand");
		variformCommand.setSource(inSectionGkeys);
		// With no time frame given, the section views open in the current time frame.
		variformCommand.setAttribute(VIEW_TIME_FRAME_ATTRIBUTE, inTimeFrame != null ? inTimeFrame : TimeFrame.CURRENT);
		variformCommand.setDestination(DestinationEnum.OVERLAPPED);
		variformCommand.execute();
	}

	public static MetafieldIdList getSectionViewFieldList() {
		MetafieldIdList list = new MetafieldIdList();
		list.add(UnitField.UFV_UNIT_ID);
		list.add(UnitField.UE_EQ_ID_PREFIX);
		list.add(UnitField.UE_EQ_ID_NBR_ONLY);
		list.add(UnitField.EQ_BASIC_LENGTH);
		list.add(UnitField.EQ_NOMINAL_LENGTH);
		list.add(UnitField.EQ_EQTYPE_HEIGHT);
		list.add(UnitField.UNIT_CATEGORY);
		list.add(UnitField.UNIT_FREIGHT_KIND);
		list.add(UnitField.UFV_POD_ID);
		list.add(UnitField.UNIT_VISIT_STATE);
		list.add(UnitField.UNIT_DRAY_STATUS);
		list.add(UnitField.UNIT_DECK_RQMNT);
		list.add(UnitField.UNIT_INBOND);
		list.add(UnitField.UNIT_EXAM);
		list.add(UnitField.UFV_TRANSIT_STATE);
		list.add(UnitField.UFV_HANDLING_REASON);
		list.add(UnitField.UFV_RESTOW_TYPE);
		list.add(UnitField.UFV_YARD_STOWAGE_TYPE);
		list.add(UnitField.UNIT_REQUIRES_POWER);
		list.add(UnitField.UNIT_TEMP_REQUIRED_C);
		list.add(UnitField.EQ_RFR_TYPE);
		list.add(UnitField.EQ_EQTYPE_IS_SUPER_FREEZE_REEFER);
		list.add(UnitField.EQ_EQTYPE_IS_CONTROLLED_ATMOSPHERE_REEFER);
		list.add(UnitField.UNIT_PRIMARY_EQ_IS_STARVENT);
		list.add(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
		list.add(UnitField.UNIT_PRIMARY_EQTYPE_ID);
		list.add(UnitField.UNIT_IS_OOG);
		list.add(UnitField.UNIT_OOG_TOP_CM);
		list.add(UnitField.UNIT_OOG_FRONT_CM);
		list.add(UnitField.UNIT_OOG_BACK_CM);
		list.add(UnitField.UNIT_OOG_LEFT_CM);
		list.add(UnitField.UNIT_OOG_RIGHT_CM);
		list.add(UnitField.UFV_IS_SPARCS_STOPPED);
		list.add(UnitField.UFV_UNIT_STOP_ROAD);
		list.add(UnitField.UFV_UNIT_STOP_RAIL);
		list.add(UnitField.UFV_UNIT_STOP_VESSEL);
		list.add(UnitField.UFV_IS_HAZARDOUS);
		list.add(UnitField.UFV_HAZARDS);
		list.add(UnitField.UNIT_SPECIAL_STOW_ID);
		list.add(UnitField.UNIT_SPECIAL_STOW_ID2);
		list.add(UnitField.UNIT_SPECIAL_STOW_ID3);
		list.add(UnitField.WI_UFV_GKEY);
		list.add(MovesField.WI_IS_DEFINITE_MOVE);
		list.add(MovesField.WI_IS_ALMOST_CURRENT);
		list.add(MovesField.WI_IS_ALMOST_IMMINENT);
		list.add(MovesField.WI_MOVE_STAGE);
		list.add(MovesField.WI_EC_STATE_DISPATCH);
		list.add(MovesField.WI_IS_LOCKED);
		list.add(MovesField.WI_IS_CONFIRMED);
		list.add(MovesField.WI_SEQUENCE);
		return list;
	}

	/**
	 * This is the attribute name under which the time frame is passed to the section views
	 * command.
	 */
	private final static String VIEW_TIME_FRAME_ATTRIBUTE = "timeframe";
}
