package com.talbero.yard.business.stow;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.BinField;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class YardStowUtils {

	private static final boolean FAIL_ON_FIRST_ERROR = true;

	private YardStowUtils() {}

	/**
	 * Get Bin Name Map for given Bin Name Table. Using this, can fetch the corresponding Bin User Name
	 * for a given Bin Logical Position (BNM_LOGICAL_POSITION).
	 * 
	 * @param inBinNameTableGKey
	 * @param inCount the maximum number of bin names to fetch
	 * @return Map(Long binLogicalPosition, String binUserName)
	 */
	public static Map<Long, String> fetchBinNames(Serializable inBinNameTableGKey, int inCount) {
		Map<Long, String> binNameMap = new HashMap<Long, String>();
		DomainQuery dq = QueryUtils.createDomainQuery("BinName")
				.addDqField(BinField.BNM_LOGICAL_POSITION)
				.addDqField(BinField.BNM_USER_NAME)
				.addDqPredicate(PredicateFactory.eq(BinField.BNM_NAME_TABLE, inBinNameTableGKey))
				.addDqOrdering(Ordering.asc(BinField.BNM_LOGICAL_POSITION));
		// A non-positive inCount gives a loop limit of at most zero, so the method returns an
		// empty map.
		dq.setMaxResults(inCount);
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		QueryResult qr = Roastery.getHibernateApi().findValuesByDomainQuery(dq);
		// The loop is capped at the smaller of the requested count and the total reported rows, so
		// it never reads past the result. For example, with inCount 50 and 12 rows, it reads 12.
		int loopLimit = (inCount <= qr.getTotalResultCount()) ? inCount : qr.getTotalResultCount();
		for (int i = 0; i < loopLimit; i++) {
			Long pos = (Long) qr.getValue(i, BinField.BNM_LOGICAL_POSITION);
			String name = (String) qr.getValue(i, BinField.BNM_USER_NAME);
			// Positions are expected to be unique per table. If a position repeats, the later row
			// overwrites the earlier name.
			binNameMap.put(pos, name);
		}
		return binNameMap;
	}

	/**
	 * Check whether the given tier is the first tier in the stack.
	 * 
	 * @param inTier
	 * @param inCachedStack
	 * @return
	 */
	public static boolean isFirstTier(Long inTier, IYardStoreStack inCachedStack) {
		// A null tier is never treated as first. Comparison uses Long.equals, so the cached field
		// must also be a Long to match.
		return inTier != null && inTier.equals(inCachedStack.getFieldValue(BinField.ABN_Z_INDEX_MIN));
	}

	/**
	 * Check whether the given tier is the last tier in the stack.
	 * 
	 * @param inTier
	 * @param inCachedStack
	 * @return
	 */
	public static boolean isLastTier(Long inTier, IYardStoreStack inCachedStack) {
		return inTier != null && inTier.equals(inCachedStack.getFieldValue(BinField.ABN_Z_INDEX_MAX));
	}

	/**
	 * Modifies all {@link StowValidationRequest#isSvrFailOnFirstError() fail} flag of all {@link StowValidationRequest}
	 * to {@link YardStowUtils#FAIL_ON_FIRST_ERROR}
	 * @param inRequestList a {@link List<StowValidationRequest>} of {@link StowValidationRequest} entities
	 *
	 * */
	public static void setFailOnFirstError(List<StowValidationRequest> inRequestList) {
		for (StowValidationRequest request : inRequestList) {
			// This mutates every request in place, and the list itself is left unchanged.
			request.setSvrFailOnFirstError(FAIL_ON_FIRST_ERROR);
		}
	}

	/**
	 * Based on the direction that the UFV door is facing and the direction of the stow block, updates the reefer plug position of the request.
	 *
	 * @param inRequest contains the plug position.
	 * @param inStowBlock
	 * @param inUfvDoorDirection the direction that the UFV door faces.
	 * @param inUfvUnitRequiresPower indicates if the UFV's unit requires power.
	 */
	public static void updateReeferPlugPosIfNecessary(@NotNull final StowValidationRequest inRequest, @NotNull final StackBlock inStowBlock, @Nullable final DoorDirectionEnum inUfvDoorDirection,
													  final boolean inUfvUnitRequiresPower) {
		// Plug position should only be updated if power is required.
		if (!inUfvUnitRequiresPower) {
			return;
		}

		String reeferPlugPosId;

		// The block's extend direction decides whether the hanger stack is taken ahead or behind.
		final boolean fortyExtendsAsc = Boolean.TRUE.equals(inStowBlock.getStkblk40sExtendAscending());

		// Only 40 and 45 foot units can span a second slot, so shorter units always plug at their
		// own tier 0 slot.
		if (inRequest.isUnitEqFortyLength() || inRequest.isUnitEqFortyFiveLength()) {
			final boolean isCtrDoorFwd = UnitFacilityVisit.doorsFacingFwd(inStowBlock.getStkblkDirection(), inUfvDoorDirection);

			if (fortyExtendsAsc) {
				// The plug stays in the unit's own slot when the door faces forward and 40s extend
				// ascending, or when the door faces aft and 40s extend descending. Otherwise it
				// moves to the hanger stack.
				reeferPlugPosId = isCtrDoorFwd ? inRequest.getSvrLong0Tier0() : resolveReeferPlugInHangerStack(inRequest, true);
			} else {
				reeferPlugPosId = isCtrDoorFwd ? resolveReeferPlugInHangerStack(inRequest, false) : inRequest.getSvrLong0Tier0();
			}

		} else {
			reeferPlugPosId = inRequest.getSvrLong0Tier0();
		}

		// The plug position may be set to null when resolveReeferPlugInHangerStack matches no
		// case, which overwrites any earlier value.
		inRequest.setReeferPlugPosId(reeferPlugPosId);
	}

	/**
	 * Determines the appropriate slot at tier 0 where the reefer plug should be located based on the container
	 * length and the block type. This only considers hanger stacks.
	 *
	 * @param inRequest contains all the positions we may need to check.
	 * @param inFortyExtendsAsc indicates whether 40s extend ascending.
	 *
	 * @return {@code String} representing:
	 *         <ul>
	 *             <li>
	 *                 {@link StowValidationRequest#getSvrLong1AheadTier0() Long1Ahead} if the UFV length is 40, or 45
	 *                 without partial 45 overhang in non-straddle, and 40s extend ascending is {@code true}
	 *             </li>
	 *             <li>
	 *                 {@link StowValidationRequest#getSvrLong1BehindTier0() Long1Behind} if the UFV length is 40, or 45
	 *                 without partial 45 overhang in non-straddle, and 40s extend ascending is {@code false}
	 *             </li>
	 *             <li>
	 *                 {@link StowValidationRequest#getSvrLong2AheadTier0() Long2Ahead} if the UFV length is 45 and
	 *                 40s extend ascending is {@code true} and partial 45 overhang in non-straddle is {@code true}
	 *             </li>
	 *             <li>
	 *                 {@link StowValidationRequest#getSvrLong2BehindTier0() Long2Behind} if the UFV length is 45 and
	 *                 40s extend ascending is {@code false} and partial 45 overhang in non-straddle is {@code true}
	 *             </li>
	 *             <li>
	 *                 {@code null} otherwise.
	 *             </li>
	 *         </ul>
	 */
	private static String resolveReeferPlugInHangerStack(final StowValidationRequest inRequest, final boolean inFortyExtendsAsc) {
		String reeferPlugPosId = null;

		// && binds tighter than ||, so this reads as: a 40, or a 45 without partial overhang
		// respected. In both cases the hanger is one slot away.
		if (inRequest.isUnitEqFortyLength() ||
				inRequest.isUnitEqFortyFiveLength() &&
						!inRequest.isSvrRespectPartial45OverhangInNonStradBlock()) {
			reeferPlugPosId = inFortyExtendsAsc ? inRequest.getSvrLong1AheadTier0() : inRequest.getSvrLong1BehindTier0();
		} else if (inRequest.isUnitEqFortyFiveLength() && inRequest.isSvrRespectPartial45OverhangInNonStradBlock()) {
			// A 45 with partial overhang respected uses the slot two away in the extend direction.
			reeferPlugPosId = inFortyExtendsAsc ? inRequest.getSvrLong2AheadTier0() : inRequest.getSvrLong2BehindTier0();
		}

		return reeferPlugPosId;
	}
}
