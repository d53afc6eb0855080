/*
 * Keeps a persisted crane inventory of CraneSlotOccupant records in step with unit movements,
 * recording which unit id, unit reference or unit facility visit sits in each operational position
 * of a point of work. Equipment control events, checktool events, unit position changes and stack
 * status changes come in through the public update methods. Each resolves a target slot and then
 * calls insertUnitAtCraneSlotOccupant or clearUnitFromCraneInventory. Insertion first clears the
 * unit from any other slot and empties linked positions. Clearing deletes Apron records outright
 * and empties all other records. Finders return the first match on duplicates, position, bin and
 * quay-order lookups go to the control manager bean, and all work runs in the caller's Hibernate
 * session with the thread's yard.
 */
package com.talbero.yard.business;

import com.google.common.base.Joiner;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.XpsField;
import com.talbero.argo.business.api.EcEventTypeConsts;
import com.talbero.argo.business.api.IArgoControlManager;
import com.talbero.argo.business.api.IArgoCraneInventoryManager;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.EcEvent;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.services.business.event.Event;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.ICraneInventoryManager;
import com.talbero.yard.business.atoms.CraneSlotTypeEnum;
import com.talbero.yard.business.model.CraneSlotOccupant;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements both the yard-level and the argo-level crane inventory interfaces on one session
 * bean. It holds no instance state, so every method reads and writes only through Hibernate and
 * the thread context.
 */
public class CraneInventoryManager extends BaseSessionPea implements ICraneInventoryManager, IArgoCraneInventoryManager {
	/**
	 * Single-letter suffixes of operational position ids. Center slots end in the CENTER letter,
	 * twin slots are built as base + "." + HIGH or LOW letter, and an id ending in the UNKNOWN
	 * letter is treated as a twin drop whose base id must be split into the two.
	 */
	private static final String QCSPREADER_SPREADERPOS_UNKNOWN = "U";
	private static final String QCSPREADER_SPREADERPOS_CENTER = "C";
	private static final String QCSPREADER_SPREADERPOS_HIGH = "H";
	private static final String QCSPREADER_SPREADERPOS_LOW = "L";
	private static final Logger LOGGER = Logger.getLogger(CraneInventoryManager.class);

	/**
	 * If CraneSlotOccupant exists for opsPosId, then return that.
	 * Otherwise, create a new CraneSlotOccupant for opsPosId and inPowGkey and return that one.
	 * If inLocPosition is given, take the Bin and Tier from it and make the CraneSlotOccupant reflect that information.
	 * @param inPowGkey            Point of work gkey.
	 * @param inOpsPosId           Operational position id of the slot.
	 * @param inType               Slot type enum for the new slot.
	 * @param inLocPosition        Optional position supplying Bin and Tier.
	 * @param inLinkedPositions    Linked positions to be added.
	 * @return CraneSlotOccupant
	 */
	@Override
	@Nullable
	public CraneSlotOccupant findOrCreate(@NotNull Serializable inPowGkey,
										  @NotNull String inOpsPosId,
										  @NotNull CraneSlotTypeEnum inType,
										  @Nullable LocPosition inLocPosition,
										  @Nullable String inLinkedPositions)
	{
		// Apron slots are never looked up or created here and the caller gets null. Apron records
		// are created per unit by createApronCraneSlotOccupant instead.
		if (CraneSlotTypeEnum.Apron.equals(inType)) {
			LOGGER.error("CraneInventory cannot create an empty (or find unique) Apron CraneSlotOccupant for: " + inLocPosition);
			return null;
		}

		// Try to find existing one by opsPosId.
		CraneSlotOccupant slotMatchingOpsPosId = findByOpsPosId(inOpsPosId);
		// An existing record is returned as is, even if its slot type or point of work differs
		// from inType and inPowGkey, and the bin and tier are not refreshed from inLocPosition.
		if (slotMatchingOpsPosId != null) {
			return slotMatchingOpsPosId;
		}

		// Without a position, the new record is saved with no bin, tier or blocked state.
		if (inLocPosition == null) {
			return create(
					inOpsPosId,
					ContextHelper.getThreadYard(),
					(Long)inPowGkey,
					inType,
					inLinkedPositions);
		}

		CraneSlotOccupant result = create(
				inOpsPosId,
				ContextHelper.getThreadYard(),
				(Long)inPowGkey,
				inType,
				inLinkedPositions);

		AbstractBin posBin = inLocPosition.getPosBin();
		// The blocked flag is taken from the stack status of the bin at creation time. Later
		// changes arrive through updateForBlockedStatus.
		if (isBinTempBlockedOrMenWorking(posBin)) {
			result.markAsBlocked();
		}

		// Bin and tier are set after the save, so they are written to the already persisted record
		// within the same session.
		result.updatePosBin(posBin);
		result.setFieldValue(YardField.CSO_POSITION_TIER, inLocPosition.getPosTier());
		return result;
	}

	/**
	 * Builds a record for the given yard and saves it right away, so later domain queries in the
	 * same session, such as findByOpsPosId, can see it.
	 */
	private static CraneSlotOccupant create(@NotNull String inOpsPosId,
											@NotNull Yard inYard,
											@NotNull Long inPowGkey,
											@NotNull CraneSlotTypeEnum inSlotTypeEnum,
											@Nullable String inLinkedPositions) {
		CraneSlotOccupant cso = new CraneSlotOccupant(inOpsPosId, inYard, inPowGkey, inSlotTypeEnum, inLinkedPositions);
		HibernateApi.getInstance().save(cso);
		return cso;
	}

	/**
	 * A bin with no stack status characters counts as not blocked. Otherwise, either the
	 * temp-blocked flag or the men-working flag is enough to block it.
	 */
	private static boolean isBinTempBlockedOrMenWorking(@NotNull AbstractBin inBin) {
		String stackStatusChars = StackStatus.findStackStatusChar(inBin, ContextHelper.getThreadYardKey());
		return stackStatusChars != null
				&& (StackStatusUtils.isTempBlocked(stackStatusChars) || StackStatusUtils.isMenWorking(stackStatusChars));
	}

	@Override
	@Nullable
	public CraneSlotOccupant findByOpsPosId(@NotNull String inOpsPosId) {
		// The id is trimmed before matching, and the same trimming is applied when units are
		// cleared by id or reference. Stored values must therefore be untrimmed-free for matches
		// to hit.
		String trimmedOpsPosId = inOpsPosId.trim();
		DomainQuery dq = QueryUtils.createDomainQuery("CraneSlotOccupant")
				.addDqPredicate(PredicateFactory.eq(YardField.CSO_OPERATIONAL_POS_ID, trimmedOpsPosId))
				.addDqPredicate(PredicateFactory.eq(YardField.CSO_YARD, ContextHelper.getThreadYardKey()));
		List<CraneSlotOccupant> dqResults = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

		if (dqResults.isEmpty()) {
			LOGGER.debug("findOpsPosId for [" + trimmedOpsPosId + "] did not find any related CraneSlotOccupant");
			return null;
		} else if (dqResults.size() > 1) {
			// Duplicates are logged at error level but not resolved. The first row the query
			// returns is used, so callers may act on an arbitrary one of them.
			LOGGER.error("findOpsPosId for [" + trimmedOpsPosId + "] found multiple CraneSlotOccupant records (using first one): " + Joiner.on("...").join(dqResults));
		}

		return dqResults.get(0);
	}

	@Override
	@Nullable
	public CraneSlotOccupant findByUnitRef(@NotNull String inUnitRef) {
		// Matches on the trimmed reference alone, with no yard predicate. An empty result returns
		// null rather than throwing.
		String trimmedUnitRef = inUnitRef.trim();
		DomainQuery dq = QueryUtils.createDomainQuery("CraneSlotOccupant")
				.addDqPredicate(PredicateFactory.eq(YardField.CSO_UNIT_REFERENCE, trimmedUnitRef));
		List<CraneSlotOccupant> dqResults = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

		if (dqResults.isEmpty()) {
			LOGGER.debug("Unit reference [" + trimmedUnitRef + "] did not match any related CraneSlotOccupant");
			return null;
		} else if (dqResults.size() > 1) {
			LOGGER.error("Unit reference [" + trimmedUnitRef + "] matched multiple CraneSlotOccupant records (using first one): " + Joiner.on("...").join(dqResults));
		}

		return dqResults.get(0);
	}

	@Override
	@Nullable
	public CraneSlotOccupant findByUnitId(@NotNull String inUnitId) {
		// Matches on the trimmed unit id alone. This is the lookup insert paths use to tell
		// whether a unit is already placed.
		String trimmedUnitId = inUnitId.trim();
		DomainQuery dq = QueryUtils.createDomainQuery("CraneSlotOccupant")
				.addDqPredicate(PredicateFactory.eq(YardField.CSO_UNIT_ID, trimmedUnitId));
		List<CraneSlotOccupant> dqResults = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

		if (dqResults.isEmpty()) {
			LOGGER.debug("Unit id [" + trimmedUnitId + "] did not match any related CraneSlotOccupant");
			return null;
		} else if (dqResults.size() > 1) {
			LOGGER.error("Unit id [" + trimmedUnitId + "] matched multiple CraneSlotOccupant records (using first one): " + Joiner.on("...").join(dqResults));
		}

		return dqResults.get(0);
	}

	@Override
	@Nullable
	public CraneSlotOccupant findByUfvGkey(@NotNull Serializable inUfvGkey) {
		// The gkey is compared as given, with no trimming, because it is a key rather than text.
		DomainQuery dq = QueryUtils.createDomainQuery("CraneSlotOccupant")
				.addDqPredicate(PredicateFactory.eq(YardField.CSO_UFV_GKEY, inUfvGkey));
		List<CraneSlotOccupant> dqResults = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

		if (dqResults.isEmpty()) {
			LOGGER.debug("Ufv gkey " + inUfvGkey + " did not match any related CraneSlotOccupant");
			return null;
		} else if (dqResults.size() > 1) {
			LOGGER.error("Ufv gkey " + inUfvGkey + " matched multiple CraneSlotOccupant records (using first one): " + Joiner.on("...").join(dqResults));
		}

		return dqResults.get(0);
	}

	@Override
	@NotNull
	public List<CraneSlotOccupant> findByBin(@NotNull Serializable inBinGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery("CraneSlotOccupant")
				.addDqPredicate(PredicateFactory.eq(YardField.CSO_POSITION_BIN, inBinGkey));
		List<CraneSlotOccupant> dqResults = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

		if (dqResults.isEmpty()) {
			LOGGER.debug("findByBin for " + inBinGkey + " did not find any related CraneSlotOccupant");
			// Returns an empty list rather than null, so callers such as insertUfv and
			// updateForBlockedStatus can test isEmpty() directly.
			return Collections.emptyList();
		}

		return dqResults;
	}

	@Override
	@NotNull
	public List<CraneSlotOccupant> findByPowAndSlotType(@NotNull Long inPowGkey, @Nullable CraneSlotTypeEnum inSlotTypeEnum) {
		DomainQuery dq = QueryUtils.createDomainQuery("CraneSlotOccupant")
				.addDqPredicate(PredicateFactory.eq(YardField.CSO_POW_GKEY, inPowGkey));

		// A null slot type widens the query to every slot of the point of work, whatever its type.
		if (inSlotTypeEnum != null) {
			dq.addDqPredicate(PredicateFactory.eq(YardField.CSO_SLOT_TYPE, inSlotTypeEnum));
		}

		List<CraneSlotOccupant> dqResults = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

		if (dqResults.isEmpty()) {
			if (inSlotTypeEnum != null) {
				LOGGER.debug("CraneInventory: Did not find any slots of type " + inSlotTypeEnum + " for pow gkey " + inPowGkey);
			} else {
				LOGGER.debug("CraneInventory: Did not find any slots for pow gkey " + inPowGkey);
			}
			return Collections.emptyList();
		}

		return dqResults;
	}

	/**
	 * If the ufv exists and its last known position is a Crane Inventory position, update the inventory;
	 * otherwise clear the unit from Crane Inventory. Returns false with a warning if the ufv does not exist.
	 *
	 * @param inUfvGkey gkey of the unit facility visit
	 * @param inUserId  user that made the position change
	 */
	@Override
	public boolean updateForUfvPos(@NotNull Long inUfvGkey, @NotNull String inUserId) {
		// A missing ufv returns false without touching the inventory. Both other outcomes return
		// true or the result of the update.
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
		if (ufv == null) {
			LOGGER.warn("CraneInventory: Cannot update crane inventory, ufv with gkey " + inUfvGkey + " does not exist");
			return false;
		}

		// The decision rests on whether any crane slot shares the ufv's last known bin or ops pos
		// id. If none does, the unit has left the crane area and is cleared from every slot by
		// gkey, id and reference.
		if (isLastKnownPositionInCraneInventory(ufv)) {
			return processUfvLastKnownPosUpdate(ufv, inUserId);
		} else {
			LOGGER.trace("CraneInventory: " + ufv + " position [" + ufv.getUfvLastKnownPosition() + "] is not a Crane Inventory position.");
			clearUnitFromCraneInventory(inUfvGkey, ufv.getPrimaryEqId(), ufv.getUfvCasUnitReference());
			return true;
		}
	}

	private static boolean isLastKnownPositionInCraneInventory(@NotNull UnitFacilityVisit inUfv) {
		LocPosition ufvLastKnownPos = inUfv.getUfvLastKnownPosition();

		// Null positions and positions without a bin gkey both answer false, which makes
		// updateForUfvPos clear the unit.
		if (ufvLastKnownPos == null) {
			LOGGER.debug("CraneInventory: " + inUfv + " last known position is null, cannot process last known position update.");
			return false;
		}

		AbstractBin lastKnownBin = ufvLastKnownPos.getPosBin();
		Long lastKnownBinGkey = lastKnownBin != null ? lastKnownBin.getAbnGkey() : null;

		if (lastKnownBinGkey == null) {
			LOGGER.debug("CraneInventory: " + inUfv + " last known pos [" + ufvLastKnownPos + "] is missing bin.");
			return false;
		}

		// Either a bin match or an ops pos id match is enough. For example, a position whose bin
		// has no slot but whose ops pos id names one still counts as crane inventory.
		Disjunction craneSlotIdentifiers = new Disjunction();

		craneSlotIdentifiers.add(PredicateFactory.eq(YardField.CSO_POSITION_BIN, lastKnownBinGkey));

		if (ufvLastKnownPos.getPosOperationalPosId() != null) {
			craneSlotIdentifiers.add(PredicateFactory.eq(YardField.CSO_OPERATIONAL_POS_ID, ufvLastKnownPos.getPosOperationalPosId()));
		}

		DomainQuery dq = QueryUtils.createDomainQuery("CraneSlotOccupant")
				.addDqPredicate(craneSlotIdentifiers);

		// Only existence is asked, so no records are loaded. The query has no yard predicate.
		return HibernateApi.getInstance().existsByDomainQuery(dq);
	}

	private boolean processUfvLastKnownPosUpdate(@NotNull UnitFacilityVisit inUfv, @NotNull String inUserId) {
		String unitId = inUfv.getPrimaryEqId();
		// Looks the unit up by its primary equipment id, not by ufv gkey. This also catches a slot
		// filled from an event before the ufv was known.
		CraneSlotOccupant occupiedCraneSlot = findByUnitId(unitId);

		// If the unit already occupies a slot in the same bin, only the ufv gkey and unit id are
		// refreshed, and the slot's position is left unchanged.
		if (occupiedCraneSlot != null && isUnitAlreadyInCorrectSlot(occupiedCraneSlot, inUfv)) {
			LOGGER.debug("CraneInventory: Updating " + occupiedCraneSlot + " with ufv gkey [" + inUfv.getUfvGkey() + "] and unit id[" + unitId + "]");
			occupiedCraneSlot.updateUfvGkey(inUfv.getUfvGkey());
			occupiedCraneSlot.updateUnitId(unitId);
			return true;
		} else if (isManualPositionUpdate(inUserId)) {
			LOGGER.debug("CraneInventory: User id " + inUserId + " found in user table. Considering this as a manual pos change and inserting " + inUfv + " at " + inUfv.getUfvLastKnownPosition());
			return insertUfv(
					inUfv.getUfvLastKnownPosition(),
					inUfv.getUfvGkey(),
					unitId,
					inUfv.getUfvCasUnitReference(),
					inUfv.getBasicLength());
		}

		LOGGER.debug("CraneInventory: Unit not found in Crane Inventory, ignoring update for " + inUfv + " at " + inUfv.getUfvLastKnownPosition() + " as this is not a manual pos update.");
		return false;
	}

	/**
	 * Compares bin gkeys only, so a unit moved between two slots of the same bin still counts as
	 * correctly placed. It relies on isLastKnownPositionInCraneInventory having already confirmed
	 * a non-null position and bin.
	 */
	private static boolean isUnitAlreadyInCorrectSlot(@NotNull CraneSlotOccupant inOccupiedCraneSlot, @NotNull UnitFacilityVisit inUfv) {
		Long ufvLastKnownPosBin = inUfv.getUfvLastKnownPosition().getPosBin().getAbnGkey();
		return ufvLastKnownPosBin.equals(inOccupiedCraneSlot.getCsoPositionBin());
	}

	private static boolean isManualPositionUpdate(@NotNull String inUserId) {
		// Without a yard in the thread context, no insertion can resolve the yard for a new
		// record, so the update is refused.
		if (ContextHelper.getThreadYard() == null) {
			LOGGER.warn("CraneInventory: Thread yard is null, cannot update Crane Inventory via Rectify Unit unless logged in at Yard scope.");
			return false;
		}

		return isXpsUser(inUserId);
	}

	/**
	 * A position change counts as manual when the acting user name exists in the XpeUser table.
	 */
	private static boolean isXpsUser(@NotNull String inUserId) {
		DomainQuery dq = QueryUtils.createDomainQuery("XpeUser")
				.addDqPredicate(PredicateFactory.eq(XpsField.USER_NAME, inUserId));
		return HibernateApi.getInstance().existsByDomainQuery(dq);
	}

	private boolean insertUfv(@NotNull LocPosition inUfvLastKnownPos,
							  @NotNull Long inUfvGkey,
							  @NotNull String inUnitId,
							  @Nullable String inUnitRef,
							  @NotNull EquipBasicLengthEnum inUfvBasicLengthEnum) {
		// A position without a bin yields an empty list, which falls through to resolving an ops
		// pos id.
		List<CraneSlotOccupant> craneSlotsMatchingPosBin = inUfvLastKnownPos.getPosBin() != null ?
				findByBin(inUfvLastKnownPos.getPosBin().getAbnGkey()) : Collections.<CraneSlotOccupant>emptyList();

		// Only the slot type of the first record is checked. If it is Platform, the whole bin is
		// treated as a platform and one of its slots is chosen by the unit length.
		if (!craneSlotsMatchingPosBin.isEmpty() && CraneSlotTypeEnum.Platform.equals(craneSlotsMatchingPosBin.get(0).getCsoSlotType())) {
			insertUfvAtPlatform(craneSlotsMatchingPosBin, inUfvBasicLengthEnum, inUfvGkey, inUnitId, inUnitRef);
			return true;
		} else {
			// Non-platform bins need an exact ops pos id from the control manager. If none can be
			// resolved, the unit is removed from inventory and false is returned.
			String opsPosId = getArgoControlManager().resolveOpsPosIdFromLocPosition(inUfvLastKnownPos);
			if (opsPosId == null) {
				LOGGER.warn("CraneInventory: Cannot resolve ops pos id of LocPosition[" + inUfvLastKnownPos + "] for ufv gkey [" + inUfvGkey + "] even though the bin is a Crane Inventory position. Clearing unit from Crane Inventory.");
				clearUnitFromCraneInventory(inUfvGkey, inUnitId, inUnitRef);
				return false;
			}

			LOGGER.debug("CraneInventory: Attempting to insert unit id[" + inUnitId + "] unit ref [" + inUnitRef + "] and ufv gkey [" + inUfvGkey + "] for last known position update to " + opsPosId);
			// The point of work comes from the ufv's next work instruction. It is only used if the
			// position is an apron, where a new record has to be created.
			updateOccupantOfOpsPos(opsPosId, inUfvLastKnownPos, getPowGkeyFromUfv(inUfvGkey), inUfvGkey, inUnitId, inUnitRef);
			return true;
		}
	}

	private void insertUfvAtPlatform(@NotNull List<CraneSlotOccupant> inPlatformCraneSlots,
									 @NotNull EquipBasicLengthEnum inUfvBasicLengthEnum,
									 @NotNull Long inUfvGkey,
									 @NotNull String inUnitId,
									 @Nullable String inUnitRef) {
		// Choice of slot: a lone platform slot is always used; a BASIC40 unit goes to the slot
		// whose ops pos id ends in the center letter; any other length goes to the first slot not
		// ending in it.
		if (inPlatformCraneSlots.size() == 1) {
			insertUnitAtCraneSlotOccupant(inPlatformCraneSlots.get(0), inUfvGkey, inUnitId, inUnitRef);
		} else if (EquipBasicLengthEnum.BASIC40.equals(inUfvBasicLengthEnum)) {
			insertUfvAtCenterPlatformSlot(inPlatformCraneSlots, inUfvGkey, inUnitId, inUnitRef);
		} else {
			insertUfvAtNonCenterPlatformSlot(inPlatformCraneSlots, inUfvGkey, inUnitId, inUnitRef);
		}
	}

	private void insertUfvAtCenterPlatformSlot(@NotNull List<CraneSlotOccupant> inPlatformCraneSlots,
											   @NotNull Long inUfvGkey,
											   @NotNull String inUnitId,
											   @Nullable String inUnitRef) {
		for (CraneSlotOccupant platformCraneSlot : inPlatformCraneSlots) {
			// The first center slot in query order wins. If none exists, the unit falls back to
			// the first slot of the list.
			if (platformCraneSlot.getCsoOperationalPosId().endsWith(QCSPREADER_SPREADERPOS_CENTER)) {
				insertUnitAtCraneSlotOccupant(platformCraneSlot, inUfvGkey, inUnitId, inUnitRef);
				return;
			}
		}

		LOGGER.warn("CraneInventory: No CENTER Platform crane slot found, inserting ufv gkey[" + inUfvGkey + "] unit id[" + inUnitId + "] at first available platform: " + inPlatformCraneSlots.get(0));
		insertUnitAtCraneSlotOccupant(inPlatformCraneSlots.get(0), inUfvGkey, inUnitId, inUnitRef);
	}

	private void insertUfvAtNonCenterPlatformSlot(@NotNull List<CraneSlotOccupant> inPlatformCraneSlots,
												  @NotNull Long inUfvGkey,
												  @NotNull String inUnitId,
												  @Nullable String inUnitRef) {
		for (CraneSlotOccupant platformCraneSlot : inPlatformCraneSlots) {
			// Any non-center suffix qualifies, so the high or low slot that comes first in query
			// order is taken.
			if (!platformCraneSlot.getCsoOperationalPosId().endsWith(QCSPREADER_SPREADERPOS_CENTER)) {
				insertUnitAtCraneSlotOccupant(platformCraneSlot, inUfvGkey, inUnitId, inUnitRef);
				return;
			}
		}

		LOGGER.warn("CraneInventory: No HIGH or LOW BOLLARD Platform crane slot found, inserting ufv gkey[" + inUfvGkey + "] unit id[" + inUnitId + "] at first available platform: " + inPlatformCraneSlots.get(0));
		insertUnitAtCraneSlotOccupant(inPlatformCraneSlots.get(0), inUfvGkey, inUnitId, inUnitRef);
	}

	@Override
	public boolean updateForBlockedStatus(@NotNull Serializable inStackStatusGkey) {
		// A stack status gkey that no longer resolves returns false, as does a bin without crane
		// slots. True means at least one slot was updated.
		StackStatus ss = (StackStatus) Roastery.getHibernateApi().get(StackStatus.class, inStackStatusGkey);
		if (ss == null) {
			return false;
		}

		List<CraneSlotOccupant> csoList = findByBin(ss.getStackstatusBin().getAbnGkey());
		if (csoList.isEmpty()) {
			return false;
		}

		// All slots of the bin get the same state. A status with neither flag set unblocks every
		// one of them, even slots that were blocked when they were created.
		if (StackStatusUtils.isTempBlocked(ss.getStackstatusStatusChars()) || StackStatusUtils.isMenWorking(ss.getStackstatusStatusChars())) {
			for (CraneSlotOccupant craneSlotOccupant : csoList) {
				craneSlotOccupant.markAsBlocked();
			}
		} else {
			for (CraneSlotOccupant craneSlotOccupant : csoList) {
				craneSlotOccupant.markAsUnblocked();
			}
		}

		return true;
	}

	@Override
	public void updateForEcEvent(@NotNull Serializable inEcEventGkey) {
		EcEvent ecEvent = (EcEvent) Roastery.getHibernateApi().get(EcEvent.class, inEcEventGkey);

		if (ecEvent == null) {
			LOGGER.error("CraneInventory: Failed to update EcEvent. EcEvent with  gkey: " + inEcEventGkey + " doesn't exist");
			return;
		}

		// Description codes are checked before the numeric type and return early, so such events
		// are handled even when their numeric type is null.
		String eventTypeDescription = ecEvent.getEceventTypeDescription();
		if ("LTRW".equals(eventTypeDescription)) {
			updateForEcEventLadenToRow(ecEvent);
			return;
		} else if ("LTTR".equals(eventTypeDescription)) {
			updateForEcEventLadenTwinToRow(ecEvent);
			return;
		}

		Long eventType = ecEvent.getEceventType();
		if (eventType == null) {
			LOGGER.error("CraneInventory: Failed to update EcEvent. EcEvent with  gkey: " + inEcEventGkey + " missing type");
			return;
		}

		// Each type code is compared in its own if rather than an else-if chain. An event
		// therefore runs every handler whose code equals its type.
		if (eventType.equals(43L)) {
			updateForEcEventQcPut(ecEvent);
		}

		if (eventType.equals(42L)) {
			updateForEcEventQcFetch(ecEvent);
		}

		if (eventType.equals(45L)) {
			updateForEcEventIdentified(ecEvent);
		}

		if (eventType.equals(52L)) {
			updateForEcEventAshQuaysidePick(ecEvent);
		}

		if (eventType.equals(53L)) {
			updateForEcEventAshQuaysideGround(ecEvent);
		}

		// A job complete event ends up in updateForEcEventCheJobComplete, which only acts on drops
		// to a QCLANE position.
		if (eventType.equals(EcEventTypeConsts.ECEVENT_TYPE_CHE_JOB_COMPLETE)) {
			updateForEcEventCheJobComplete(ecEvent);
		}
	}

	@Override
	public void updateForChecktool(@NotNull Long inEventGkey) {
		Event event = (Event) HibernateApi.getInstance().get(Event.class, inEventGkey);
		if (event == null) {
			LOGGER.warn("CraneInventory: Not processing Checktool Event, Event is null for gkey " + inEventGkey);
			return;
		}

		// event.getEventAppliedToGkey should be the gkey of a Unit
		Serializable unitGkey = event.getEventAppliedToGkey();
		// The event's applied-to gkey is loaded as a Unit. If it refers to anything else, the
		// lookup returns null and processing stops with a warning.
		Unit unit = (Unit) HibernateApi.getInstance().get(Unit.class, unitGkey);
		if (unit == null) {
			LOGGER.warn("CraneInventory: Not processing Checktool " + event + ", Unit is null for gkey " + unitGkey);
			return;
		}

		UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
		if (ufv == null) {
			LOGGER.warn("CraneInventory: UFV was null for unit " + unit + " from " + event + " ignoring Checktool.");
			return;
		}

		// Unlike updateForUfvPos, a checktool insert needs no manual-user check. A unit outside
		// crane inventory is also left alone rather than cleared.
		if (isLastKnownPositionInCraneInventory(ufv)) {
			LOGGER.debug("CraneInventory: Received Checktool " + event + ", attempting to insert " + ufv + " at " + ufv.getUfvLastKnownPosition());
			insertUfv(
					ufv.getUfvLastKnownPosition(),
					ufv.getUfvGkey(),
					ufv.getPrimaryEqId(),
					null,
					ufv.getBasicLength());
		}
	}

	/**
	 * Clears the blocked flag on every slot in the bin, whatever its stack status. An empty bin
	 * does nothing.
	 */
	public void unblockCraneSlotOccupantsByBin(long inBinGkey) {
		List<CraneSlotOccupant> slotsToUnblock = findByBin(inBinGkey);
		for (CraneSlotOccupant craneSlotOccupant : slotsToUnblock) {
			craneSlotOccupant.markAsUnblocked();
		}
	}

	/**
	 * Empties only the directly linked slots and does not follow their own links. A linked id with
	 * no record is logged and skipped, and the method returns true if at least one slot was
	 * emptied.
	 */
	private boolean clearLinkedPositionsOccupants(@NotNull CraneSlotOccupant inCso) {
		boolean anyCsoCleared = false;
		List<String> linkedPositions = inCso.getLinkedOpsPosIdsAsList();

		for (String pos : linkedPositions) {
			CraneSlotOccupant cso = findByOpsPosId(pos);

			if (cso != null) {
				LOGGER.debug("CraneInventory: clearLinkedPositionsOccupants clearing " + cso);
				cso.clearOccupant();
				anyCsoCleared = true;
			} else {
				LOGGER.error("CraneInventory: clearLinkedPositionsOccupants could not resolve CraneSlotOccupant for linked position: " + pos);
			}
		}

		return anyCsoCleared;
	}

	protected void updateForEcEventCheJobComplete(@NotNull EcEvent inEcEvent) {
		String unitId = inEcEvent.getEceventUnitIdName();
		if (unitId == null || unitId.isEmpty()) {
			LOGGER.warn("CraneInventory: Update failed: CMPL EcEvent missing unit id - " + inEcEvent);
			return;
		}

		// end position for CMPL indicates which slot it was moved to.
		String opsPosId = inEcEvent.getEceventPosOperationalPosId();
		if (opsPosId == null || opsPosId.isEmpty()) {
			LOGGER.warn("CraneInventory: Update failed: CMPL EcEvent missing OperationalPosId - " + inEcEvent);
			return;
		}

		// Positions the control manager does not recognise as QCLANE are ignored at trace level.
		// Only QCLANE drops change the inventory here.
		if (isOpsPosIdQclane(opsPosId)) {
			handleCheJobCompleteToQclane(unitId, opsPosId);
		} else {
			LOGGER.trace("CraneInventory: OperationalPosId " + opsPosId + " is not a QCLANE, ignoring CMPL EcEvent " + inEcEvent);
		}
	}

	protected void handleCheJobCompleteToQclane(@NotNull String inUnitId, @NotNull String inOpsPosId) {
		// A center drop holds one unit and is inserted with the event's unit id only.
		if (inOpsPosId.endsWith(QCSPREADER_SPREADERPOS_CENTER)) {
			LOGGER.trace("CraneInventory: Inserting unit " + inUnitId + " at " + inOpsPosId);
			updateOccupantOfOpsPos(inOpsPosId, null, null, null, inUnitId, null);
		} else if (inOpsPosId.endsWith(QCSPREADER_SPREADERPOS_UNKNOWN)) {
			// Drops the last two characters, the separator and the UNKNOWN letter. For example
			// "QC1.U" (5 characters) becomes "QC1", and the twin handler then adds ".H" and ".L"
			// to it.
			String opsPosIdSpreadPosRemoved = StringUtils.left(inOpsPosId, inOpsPosId.length() - 2);
			handleTwinCmplToQclane(inUnitId, opsPosIdSpreadPosRemoved);
		} else {
			// Any other suffix, such as an explicit high or low slot, is still tried as a
			// single-unit insert at the given id.
			LOGGER.warn("CraneInventory: CMPL to QCLANE for unit " + inUnitId + " has unexpected ops pos id suffix; Attempting update to " + inOpsPosId);
			updateOccupantOfOpsPos(inOpsPosId, null, null, null, inUnitId, null);
		}
	}

	protected void handleTwinCmplToQclane(@NotNull String inCompoundUnitId, @NotNull String inOpsPosId) {
		// The compound id must split into exactly two ids. For example "A,B" gives A and B, while
		// "A" or "A,B,C" is logged and ignored.
		String[] unitIdTokens = inCompoundUnitId.split(",");
		if (unitIdTokens.length != 2) {
			LOGGER.warn("CraneInventory: Expected two unit ids, but found " + inCompoundUnitId + " for CMPL EcEvent to " + inOpsPosId);
			return;
		}

		String unitId = unitIdTokens[0];
		String twinUnitId = unitIdTokens[1];

		// Exceptions, including BizViolation from the unit finder, are caught and logged, so a
		// failed twin lookup never fails the event update.
		try {
			updateToRelativeQclanePositions(unitId, twinUnitId, inOpsPosId);
		} catch (Exception e) {
			LOGGER.warn("CraneInventory: Exception while attempting to insert units " + inCompoundUnitId + " at " + inOpsPosId, e);
		}
	}

	protected void updateToRelativeQclanePositions(@NotNull String inUnitId, @NotNull String inTwinUnitId, @NotNull String inOpsPosId) throws BizViolation {
		LOGGER.trace("CraneInventory: Resolving relative positions for units " + inUnitId + " and " + inTwinUnitId + " at ops pos id" + inOpsPosId);

		Optional<Boolean> isUnit1PlannedHigherOnQuay = isUnit1PlannedHigherOnQuay(inUnitId, inTwinUnitId);

		if (!isUnit1PlannedHigherOnQuay.isPresent()) {
			LOGGER.warn("CraneInventory: Unable to resolve relative position of units within QCLANE. Cannot insert units " + inUnitId + " and " + inTwinUnitId + " at " + inOpsPosId);
			return;
		}

		// The unit planned higher on the quay takes the high slot and the other takes the low
		// slot. When the answer is false, the arguments are swapped.
		if (isUnit1PlannedHigherOnQuay.get()) {
			addTwinUnitsToQclane(inUnitId, inTwinUnitId, inOpsPosId);
		} else {
			addTwinUnitsToQclane(inTwinUnitId, inUnitId, inOpsPosId);
		}
	}

	/**
	 * Resolves each unit id to a ufv and compares their next work instructions. Any missing step
	 * yields an empty Optional instead of a guess.
	 */
	protected Optional<Boolean> isUnit1PlannedHigherOnQuay(@NotNull String inUnitId1, @NotNull String inUnitId2) throws BizViolation {
		UnitFacilityVisit ufv1 = findUfvMatchingId(inUnitId1);
		if (ufv1 == null) {
			LOGGER.warn("CraneInventory: Cannot find UFV matching unit id " + inUnitId1);
			return Optional.empty();
		}

		UnitFacilityVisit ufv2 = findUfvMatchingId(inUnitId2);
		if (ufv2 == null) {
			LOGGER.warn("CraneInventory: Cannot find UFV matching unit id " + inUnitId2);
			return Optional.empty();
		}

		return isUfv1PlannedHigherOnQuay(ufv1, ufv2);
	}

	protected UnitFacilityVisit findUfvMatchingId(@NotNull String inUnitId) throws BizViolation {
		UnitFinder finder = getUnitFinder();

		CodeTimer timer = new CodeTimer(LOGGER);
		// The unit finder searches by the digits of the unit id. Its primary key is loaded only
		// when the search found one.
		SearchResults results = finder.findUfvByDigits(inUnitId, true, false);
		// Logs the elapsed time of the finder search through the class logger.
		timer.reportInterval("Time to execute findUfvByDigits");

		Serializable ufvGkey = results.getFoundPrimaryKey();

		if (ufvGkey == null) {
			LOGGER.warn("CraneInventory: Could not find UFV matching unit id " + inUnitId);
			return null;
		}

		return (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, ufvGkey);
	}

	protected Optional<Boolean> isUfv1PlannedHigherOnQuay(@NotNull UnitFacilityVisit inUfv1, @NotNull UnitFacilityVisit inUfv2) {
		// Uses the next work instruction of each ufv, whose to-position is expected to be the
		// planned vessel slot.
		WorkInstruction wi1 = inUfv1.getNextWorkInstruction();
		if (wi1 == null) {
			LOGGER.warn("CraneInventory: Cannot determine relative order of units at QCLANE, cannot resolve WI from UFV " + inUfv1);
			return Optional.empty();
		}

		WorkInstruction wi2 = inUfv2.getNextWorkInstruction();
		if (wi2 == null) {
			LOGGER.warn("CraneInventory: Cannot determine relative order of units at QCLANE, cannot resolve WI from UFV " + inUfv2);
			return Optional.empty();
		}

		return isWi1PlannedHigherOnQuay(wi1, wi2);
	}

	protected Optional<Boolean> isWi1PlannedHigherOnQuay(@NotNull WorkInstruction inWi1, @NotNull WorkInstruction inWi2) {
		Optional<LocPosition> vesselPos1 = getPlannedVesselPosition(inWi1);
		Optional<LocPosition> vesselPos2 = getPlannedVesselPosition(inWi2);

		// If either work instruction lacks a planned vessel position, the order stays unknown and
		// no units are inserted.
		if (vesselPos1.isPresent() && vesselPos2.isPresent()) {
			return isPos1HigherOnQuay(inWi1.getWiGkey(), vesselPos1.get(), vesselPos2.get());
		}

		return Optional.empty();
	}

	/**
	 * Only to-positions on a vessel are usable for the quay order comparison. Any other
	 * to-position makes the result empty.
	 */
	protected Optional<LocPosition> getPlannedVesselPosition(@NotNull WorkInstruction inWi) {
		LocPosition vesselPos = inWi.getWiToPosition();
		if (vesselPos == null) {
			LOGGER.warn("CraneInventory: Cannot determine relative order of units at QCLANE, WI " + inWi + " missing to position");
			return Optional.empty();
		} else if (!vesselPos.isVesselPosition()) {
			LOGGER.warn("CraneInventory: Cannot determine relative order of units at QCLANE, WI " + inWi + " not planned to vessel position");
			return Optional.empty();
		}

		return Optional.of(vesselPos);
	}

	protected Optional<Boolean> isPos1HigherOnQuay(@NotNull Long inWiGkey, @NotNull LocPosition inVesselPos1, @NotNull LocPosition inVesselPos2) {
		CodeTimer timer = new CodeTimer(LOGGER);
		// The control manager decides the quay order given the first work instruction's gkey. Its
		// result is converted to a java.util Optional, and an absent value means the order is
		// unknown.
		Optional<Boolean> isPos1HigherOnQuay = getArgoControlManager().isPos1HigherOnQuay(inWiGkey, inVesselPos1, inVesselPos2).toJavaUtil();
		timer.reportInterval("Time to execute isPos1HigherOnQuay");

		if (!isPos1HigherOnQuay.isPresent()) {
			LOGGER.warn("CraneInventory: Cannot determine if pos " + inVesselPos1 + " is higher on quay than " + inVesselPos2);
		}

		return isPos1HigherOnQuay;
	}

	protected void addTwinUnitsToQclane(@NotNull String inHighUnitId, @NotNull String inLowUnitId, @NotNull String inOpsPosId) {
		// Builds the two twin slot ids by appending the separator and suffix. For example base
		// "QC1" gives "QC1.H" for the high unit and "QC1.L" for the low one.
		String highOpsPosId = inOpsPosId + "." + QCSPREADER_SPREADERPOS_HIGH;
		String lowOpsPosId = inOpsPosId + "." + QCSPREADER_SPREADERPOS_LOW;

		// The high unit is inserted before the low one. Each insert first clears its own unit from
		// other slots, so neither insert undoes the other.
		updateOccupantOfOpsPos(highOpsPosId, null, null, null, inHighUnitId, null);
		updateOccupantOfOpsPos(lowOpsPosId, null, null, null, inLowUnitId, null);
	}

	protected boolean isOpsPosIdQclane(String inOpsPosId) {
		return getArgoControlManager().isOpsPosIdQclane(inOpsPosId);
	}

	private void updateForEcEventQcPut(@NotNull EcEvent inEcEvent) {
		insertUnitsFromEvent(inEcEvent);
	}

	private void updateForEcEventQcFetch(@NotNull EcEvent inEcEvent) {
		insertUnitsFromEvent(inEcEvent);
	}

	/**
	 * Compound ids and references are comma separated and paired by index. For example ids "A,B"
	 * with references "r1,r2" give the pairs (A,r1) and (B,r2), while "A,B" with "r1" is rejected.
	 */
	private void insertUnitsFromEvent(@NotNull EcEvent inEcEvent) {
		String unitIdCompound = inEcEvent.getEceventUnitIdName();
		String unitRefCompound = inEcEvent.getEceventUnitReference();
		if (unitIdCompound == null && unitRefCompound == null) {
			LOGGER.warn("CraneInventory: Received EcEvent with both unit Id and unit reference null - " + inEcEvent + ". Doing nothing.");
			return;
		}

		String[] unitIdElements = unitIdCompound != null ? unitIdCompound.split(",") : null;
		String[] unitRefElements = unitRefCompound != null ? unitRefCompound.split(",") : null;

		if (unitIdElements != null
				&& unitRefElements != null
				&& unitIdElements.length != unitRefElements.length) {
			LOGGER.error("CraneInventory: Unequal number of unit ids ("
					+ unitIdElements.length + ") and unit references ("
					+ unitRefElements.length + ") during insertion. Ignoring.");
			return;
		}

		String opsPosId = inEcEvent.getEceventPosOperationalPosId();
		if (opsPosId == null) {
			LOGGER.error("CraneInventory: Attempt to insert unit(s) for event with null OpsPosId - " + inEcEvent.getEceventGkey() + ". Ignoring.");
			return;
		}

		Long powGkey = null;
		// A point of work that cannot be found by name leaves powGkey null. Lookup is then
		// deferred to the unit, per unit, inside the loop.
		PointOfWork pow = PointOfWork.findPointOfWorkByName(inEcEvent.getEceventPowName(), ContextHelper.getThreadYard());
		if (pow != null) {
			powGkey = pow.getPointofworkGkey();
		}

		String unitPrevOpsPosId = inEcEvent.getEceventPrevPosOperationalPosId();
		// The slot the units were lifted from is emptied before the new position is filled, even
		// if the units then turn out to be already in place.
		if(unitPrevOpsPosId != null && !unitPrevOpsPosId.isEmpty()) {
			CraneSlotOccupant csoLiftedFrom = findByOpsPosId(unitPrevOpsPosId);
			if (csoLiftedFrom != null) {
				LOGGER.debug("CraneInventory: Clearing CraneSlotOccupant when lifted from: " + unitPrevOpsPosId);
				clearCraneSlotOccupant(csoLiftedFrom);
			}
		}

		// When ids are absent, references drive the count. The earlier null check guarantees at
		// least one of the two arrays exists.
		int numberOfUnits = unitIdElements != null ? unitIdElements.length : unitRefElements.length;
		for (int index = 0; index < numberOfUnits; index++) {
			String unitId = unitIdElements != null ? unitIdElements[index] : null;
			String unitRef = unitRefElements != null ? unitRefElements[index] : null;
			CraneSlotOccupant craneSlotMatchingUnitId;

			// A unit already recorded at the target ops pos id, by id or by reference, is skipped.
			// This keeps a repeated event from clearing and refilling the same slot.
			if (unitId != null
					&& (craneSlotMatchingUnitId = findByUnitId(unitId)) != null
					&& opsPosId.equals(craneSlotMatchingUnitId.getCsoOperationalPosId())) {
				// Occupant is already in correct pos.
				continue;
			}

			if (unitRef != null) {
				CraneSlotOccupant craneSlotMatchingUnitRef = findByUnitRef(unitRef);
				if (craneSlotMatchingUnitRef != null && opsPosId.equals(craneSlotMatchingUnitRef.getCsoOperationalPosId())) {
					// Occupant is already in correct pos.
					continue;
				}
			}

			// The point of work is resolved from the first unit id that needs it. The value then
			// carries over to later units in the loop.
			if (powGkey == null && unitId != null) {
				powGkey = findPowGkeyFromUnitId(unitId);
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("CraneInventory: Inserting unitId[" + unitId + "] and unitRef[" + unitRef + "] at [" + opsPosId + "] for " + inEcEvent);
			}
			updateOccupantOfOpsPos(opsPosId, null, powGkey, null, unitId, unitRef);
		}
	}

	private boolean updateOccupantOfOpsPos(@NotNull String inOpsPosId,
										   @Nullable LocPosition inUfvLastKnownPosition,
										   @Nullable Long inPowGkey,
										   @Nullable Long inUfvGkey,
										   @Nullable String inUnitId,
										   @Nullable String inUnitRef) {
		// An explicit position decides whether the target is an apron. Without one, the control
		// manager is asked about the ops pos id itself.
		boolean isApronPos = inUfvLastKnownPosition != null ? inUfvLastKnownPosition.isApron() : isOpsPosIdApron(inOpsPosId);
		// Apron positions always get a freshly created record per call, while other positions must
		// already exist. The inline note's "update" wording does not apply: no existing apron
		// record is looked up.
		CraneSlotOccupant cso = isApronPos ?
				createApronCraneSlotOccupant(inOpsPosId, inPowGkey, inUfvGkey, inUnitId, inUnitRef) : //create/update the apron ops CSO
				findByOpsPosId(inOpsPosId); //select the existing CSO corresponding to opsPosId

		if (cso != null) {
			insertUnitAtCraneSlotOccupant(cso, inUfvGkey, inUnitId, inUnitRef);
			return true;
		}

		// A non-apron id without a record means the unit cannot be placed. It is removed from
		// every slot so the inventory does not keep a stale location, and false is returned.
		LOGGER.debug("CraneInventory: ops pos id [" + inOpsPosId + "] did not match a CraneSlotOccupant, clearing ufv gkey[" + inUfvGkey + "] unit id [" + inUnitId + "] and unit ref [" + inUnitRef + "] from Crane Inventory");
		clearUnitFromCraneInventory(inUfvGkey, inUnitId, inUnitRef);
		return false;
	}

	@NotNull
	private static CraneSlotOccupant createApronCraneSlotOccupant(
			@NotNull String inOpsPosId, @Nullable Long inPowGkey, @Nullable Long inUfvGkey,
			@Nullable String inUnitId, @Nullable String inUnitRef) {
		// An explicit point of work takes precedence. Otherwise it is derived from the ufv, which
		// yields 0 when no chain to a point of work exists.
		Long powGkey = inPowGkey != null ? inPowGkey : getPowGkeyFromUfv(inUfvGkey);
		Long binGkey = getBinGkeyFromOpsPosId(inOpsPosId);
		LOGGER.info("CraneInventory: Adding occupant (UfvGkey " + inUfvGkey + ", unitId " + inUnitId + ", unitRef " + inUnitRef + ") to Apron " + inOpsPosId
				+ " with bin " + binGkey + " and with PowGkey " + powGkey + "(from parameter " + inPowGkey + ")");

		CraneSlotOccupant apron = create(
				inOpsPosId,
				ContextHelper.getThreadYard(),
				powGkey,
				CraneSlotTypeEnum.Apron,
				null);

		// A bin the control manager cannot resolve leaves the apron record without a bin. The
		// record is still saved and returned.
		if (binGkey != null) {
			apron.updatePosBinGkey(binGkey);
		}

		return apron;
	}

	private static boolean isOpsPosIdApron(String inOpsPosId) {
		return getArgoControlManager().isOpsPosIdApron(inOpsPosId);
	}

	@Nullable
	private static Long getBinGkeyFromOpsPosId(@NotNull String inOpsPosId) {
		return getArgoControlManager().getBinGkeyOfEciPosition(inOpsPosId);
	}

	/**
	 * Walks ufv, next work instruction, work queue, then point of work through the work shift. Any
	 * missing link, or a null gkey, leaves the default of 0 rather than null.
	 */
	private static Long getPowGkeyFromUfv(@Nullable Long inUfvGkey) {
		Long powGkey = 0L;
		if (inUfvGkey != null) {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
			if (ufv != null) {
				WorkInstruction wi = ufv.getNextWorkInstruction();
				if (wi != null) {
					WorkQueue wq = wi.getWiWorkQueue();
					if (wq != null) {
						PointOfWork pow = wq.getWqPowViaWorkShift();
						if (pow != null) {
							powGkey = pow.getPointofworkGkey();
						}
					}
				}
			}
		}
		return powGkey;
	}

	private void updateForEcEventIdentified(@NotNull EcEvent inEcEvent) {
		String unitId = inEcEvent.getEceventUnitIdName();
		if (unitId == null) {
			// report warning : cannot determine unit id
			LOGGER.warn("CraneInventory: Received null unitId in identification event. Ignoring.");
			return;
		}

		// A record that already has both this unit id and a unit reference means the unit was
		// identified before. The event is then handled as a normal insert at its position.
		CraneSlotOccupant existingRecordWithId = findByUnitId(unitId);
		if (existingRecordWithId != null && existingRecordWithId.getCsoUnitReference() != null) {
			LOGGER.warn("CraneInventory: Found existing record with unit id (" + unitId + ") and unit reference (" +
					existingRecordWithId.getCsoUnitReference() + ") during unit identification. Treating update like an insert.");
			insertUnitsFromEvent(inEcEvent);
			return;
		}

		LOGGER.debug("CraneInventory: Clearing unit by id: " + unitId + " as part of unit identification update.");
		// Otherwise the id is removed from every slot, then attached to the slot already holding
		// the event's reference. This turns an anonymous occupant into an identified one without
		// moving it.
		clearUnitFromCraneInventory(null, unitId, null);

		String unitRef = inEcEvent.getEceventUnitReference();

		// If updateForEcEventIdentified gets a new unitRef that matches an existing cso, set unitId on that cso
		CraneSlotOccupant identifiedOccupant = unitRef != null ? findByUnitRef(unitRef) : null;
		if (identifiedOccupant != null) {
			identifiedOccupant.updateUnitId(unitId);
		}
	}

	private void updateForEcEventAshQuaysidePick(@NotNull EcEvent inEcEvent) {
		String unitId = inEcEvent.getEceventUnitIdName();
		String unitRef = inEcEvent.getEceventUnitReference();
		// Each comma-separated id and reference is cleared separately. The slot at the pick
		// position is emptied as well, even if it holds a unit not named in the event.
		if (unitId != null) {
			String[] unitIdElements = unitId.split(",");
			for (String unitIdElement : unitIdElements) {
				clearUnitFromCraneInventory(null, unitIdElement, null);
			}
		}
		if (unitRef != null) {
			String[] unitRefElements = unitRef.split(",");
			for (String unitRefElement : unitRefElements) {
				clearUnitFromCraneInventory(null, null, unitRefElement);
			}
		}

		String opsPosId = inEcEvent.getEceventPosOperationalPosId();
		CraneSlotOccupant slotWherePickOccurred = opsPosId != null ? findByOpsPosId(opsPosId) : null;
		if (slotWherePickOccurred != null) {
			clearCraneSlotOccupant(slotWherePickOccurred);
		}
	}

	protected void updateForEcEventLadenToRow(@NotNull EcEvent inEcEvent) {
		String unitId = inEcEvent.getEceventUnitIdName();
		if (unitId == null) {
			LOGGER.warn("CraneInventory: Skipping " + inEcEvent + " unit id is null");
			return;
		}

		// The unit is only removed from inventory and no destination slot is recorded.
		clearUnitFromCraneInventory(null, unitId, null);
	}

	protected void updateForEcEventLadenTwinToRow(@NotNull EcEvent inEcEvent) {
		String compoundUnitId = inEcEvent.getEceventUnitIdName();
		if (compoundUnitId == null) {
			LOGGER.warn("CraneInventory: Skipping " + inEcEvent + " unit id is null");
			return;
		}

		String[] unitIdTokens = compoundUnitId.split(",");
		// Requires exactly two ids. Anything else is skipped with a warning and neither unit is
		// cleared.
		if (unitIdTokens.length != 2) {
			LOGGER.warn("CraneInventory: Skipping " + inEcEvent + " Expected two unit ids, but found " + Arrays.asList(unitIdTokens));
			return;
		}

		clearUnitFromCraneInventory(null, unitIdTokens[0], null);
		clearUnitFromCraneInventory(null, unitIdTokens[1], null);
	}

	@Nullable
	private static Long findPowGkeyFromUnitId(@NotNull String inUnitId) {
		Long powGkey = null;
		// Gets the unit finder bean directly rather than through getUnitFinder. An override of
		// that method does not affect this lookup.
		UnitFinder finder = (UnitFinder) Roastery.getBean("unitFinder");

		try {
			SearchResults results = finder.findUfvByDigits(inUnitId, true, false);
			UnitFacilityVisit ufv = (UnitFacilityVisit)
					HibernateApi.getInstance().load(UnitFacilityVisit.class, results.getFoundPrimaryKey());
			if (ufv == null) {
				LOGGER.warn(String.format("findPowGkeyFromUnitId can't find UFV (%s)", inUnitId));
			} else {
				// The result can be null after a BizViolation, or 0 when the ufv has no path to a
				// point of work.
				powGkey = getPowGkeyFromUfv(ufv.getUfvGkey());
			}
		} catch (BizViolation inBizViolation) {
			LOGGER.error(String.format("findPowGkeyFromUnitId can't find UFV->powGkey for (%s), reason(%s)",
					inUnitId, inBizViolation));
		}
		return powGkey;
	}

	private void updateForEcEventAshQuaysideGround(@NotNull EcEvent inEcEvent) {
		insertUnitsFromEvent(inEcEvent);
	}

	private void insertUnitAtCraneSlotOccupant
			(@NotNull CraneSlotOccupant inCraneSlotOccupant, @Nullable Long inUfvGkey, @Nullable String inUnitId, @Nullable String inUnitRef) {
		// The order matters: the unit is cleared from all slots before it is written into this
		// one. In reverse, the clearing query would match the freshly filled slot and empty it
		// again.
		clearUnitFromCraneInventory(inUfvGkey, inUnitId, inUnitRef);
		// Linked positions are emptied so that a slot and the slots linked to it never hold
		// occupants at the same time.
		clearLinkedPositionsOccupants(inCraneSlotOccupant);
		inCraneSlotOccupant.updateOccupant(inUfvGkey, inUnitId, inUnitRef);
	}

	private void clearUnitFromCraneInventory(@Nullable Long inUfvGkey, @Nullable String inUnitId, @Nullable String inUnitRef) {
		// With no attribute to match on, no query is built and nothing is cleared.
		if (inUfvGkey == null && inUnitId == null && inUnitRef == null) {
			LOGGER.debug("CraneInventory: Cannot clear unit from crane inventory, all unit fields are null");
			return;
		}

		LOGGER.debug("CraneInventory: Clearing by ufvgkey[" + inUfvGkey + "] unit id[" + inUnitId + "] unit reference[" + inUnitRef + "]");
		// Any one attribute is enough to match. For example, passing a ufv gkey and a unit id
		// clears slots holding either of them, not only slots holding both.
		Disjunction unitAttributes = PredicateFactoryBase.disjunction();

		if (inUfvGkey != null) {
			unitAttributes.add(PredicateFactory.eq(YardField.CSO_UFV_GKEY, inUfvGkey));
		}

		if (inUnitId != null) {
			String trimmedUnitId = inUnitId.trim();
			unitAttributes.add(PredicateFactory.eq(YardField.CSO_UNIT_ID, trimmedUnitId));
		}

		if (inUnitRef != null) {
			String trimmedUnitRef = inUnitRef.trim();
			unitAttributes.add(PredicateFactory.eq(YardField.CSO_UNIT_REFERENCE, trimmedUnitRef));
		}

		DomainQuery dq = QueryUtils.createDomainQuery("CraneSlotOccupant")
				.addDqPredicate(unitAttributes);
		List<CraneSlotOccupant> dqResults = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

		for (CraneSlotOccupant craneSlotOccupant : dqResults) {
			clearCraneSlotOccupant(craneSlotOccupant);
		}
	}

	private void clearCraneSlotOccupant(@NotNull CraneSlotOccupant inCso) {
		// Apron records are deleted because they are created per unit. Any other slot is kept, has
		// its occupant emptied, and has its linked slots emptied too.
		if (inCso.isApronPos()) {
			LOGGER.debug("CraneInventory: clearCraneSlotOccupant delete an Apron-type CraneSlotOccupant " + inCso);
			HibernateApi.getInstance().delete(inCso);
		} else {
			LOGGER.trace("CraneInventory: Clearing from inventory " + inCso);
			inCso.clearOccupant();
			clearLinkedPositionsOccupants(inCso);
		}
	}

	/**
	 * Looks the control manager bean up on every call instead of caching it in a field.
	 */
	private static IArgoControlManager getArgoControlManager() {
		return (IArgoControlManager) Roastery.getBean("controlManager");
	}

	/**
	 * Protected so that a subclass can supply another unit finder to the QCLANE twin resolution
	 * path.
	 */
	protected UnitFinder getUnitFinder() {
		return (UnitFinder) Roastery.getBean("unitFinder");
	}
}
