/*
 * Holds the test description of one che as typed properties plus an ordered list of block ranges,
 * which a fixture later turns into database rows. Name, kind, pool and weights are stored through
 * the inherited property builder, and ranges and positions are checked against the owner model's
 * yard. Range methods work only when the kind is a yard crane or quay crane, so the kind must be
 * set before any range is added. Once CHE_GKEY is present, onModify rejects every other key, so
 * the builder's properties become read-only after the che has been written.
 */
package com.talbero.yard.testharness.che;

import com.talbero.argo.business.atoms.BatteryStateEnum;
import com.talbero.argo.business.atoms.CheJobStepStateEnum;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.CheLiftOperationalStatusEnum;
import com.talbero.argo.business.atoms.CheOperatingModeEnum;
import com.talbero.argo.business.atoms.CheStatusEnum;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.framework.util.typedkey.BasePropertyBuilder;
import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.yard.business.layout.IBlock;
import com.talbero.yard.business.layout.IBlockRange;
import com.talbero.yard.business.layout.ICoordinate;
import com.talbero.yard.testharness.YardModel;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

public class CheBuilder extends BasePropertyBuilder<CheBuilder> {

	public final static TypedKey<CheJobStepStateEnum> CHE_JOB_STEP_STATE =
			TypedKey.create("CHE_JOB_STEP_STATE", CheJobStepStateEnum.class);

	public final static TypedKey<CheOperatingModeEnum> CHE_OPERATING_MODE =
			TypedKey.create("CHE_OPERATING_MODE", CheOperatingModeEnum.class);

	public static final TypedKey<CheStatusEnum> CHE_STATUS = TypedKey.create("CHE_STATUS", CheStatusEnum.class);

	public static final TypedKey<Boolean> CHE_SUSPEND_AUTO_DISPATCH = TypedKey.booleanKey("CHE_SUSPEND_AUTO_DISPATCH");

	public final static TypedKey<Boolean> CHE_IS_AUTOMATED = TypedKey.booleanKey("CHE_IS_AUTOMATED");

	public static final TypedKey<CheLiftOperationalStatusEnum> CHE_LIFT_OPERATIONAL_STATUS =
			TypedKey.create("CHE_LIFT_OPERATIONAL_STATUS", CheLiftOperationalStatusEnum.class);

	public static final TypedKey<Boolean> CHE_IS_TWIN_LIFT_CAPABLE = TypedKey.booleanKey("CHE_IS_TWIN_LIFT_CAPABLE");

	public static final TypedKey<BatteryStateEnum> BATTERY_STATE_ENUM =
			TypedKey.create("BATTERY_STATE_ENUM", BatteryStateEnum.class);

	public static final TypedKey<Boolean> HAS_PLATFORM = TypedKey.booleanKey("HAS_PLATFORM");

	public static final TypedKey<Long> POW_GKEY = TypedKey.longKey("POW_GKEY");

	public static final TypedKey<ICoordinate> CHE_LAST_KNOWN_POSITION =
			TypedKey.create("CHE_LAST_KNOWN_POSITION", ICoordinate.class);

	public static final TypedKey<Double> CHE_MAXIMUM_WEIGHT_CAPABILITY_IN_KG =
			TypedKey.doubleKey("CHE_MAXIMUM_WEIGHT_CAPABILITY_IN_KG");

	public static final TypedKey<Double> CHE_TWIN_DIFF_WGT_TOLERANCE_IN_KG =
			TypedKey.doubleKey("CHE_TWIN_DIFF_WGT_TOLERANCE_IN_KG");

	/**
	 * Straddle reference values in kilograms; nothing in this class applies them, so a caller has
	 * to pass them to the two weight setters itself.
	 */
	public static final Double DEFAULT_STRADDLE_MAX_WEIGHT_CAPABILITY_IN_KG = 65000d;
	public static final Double DEFAULT_STRADDLE_TWIN_DIFF_WGT_TOLERANCE_IN_KG = 10000d;

	/**
	 * Package-private keys set by the owner model or written back by the fixture after saving;
	 * CHE_GKEY also acts as the freeze marker checked in onModify.
	 */
	static final TypedKey<Long> CHE_GKEY = TypedKey.longKey("CHE_GKEY");
	static final TypedKey<String> CHE_NAME = TypedKey.stringKey("CHE_NAME");
	static final TypedKey<CheKindEnum> CHE_KIND = TypedKey.create("CHE_KIND", CheKindEnum.class);
	static final TypedKey<ChePoolBuilder> CHE_POOL = TypedKey.create("CHE_POOL", ChePoolBuilder.class);
	static final TypedKey<Long> CHE_ID = TypedKey.longKey("CHE_ID");

	private final CheModel _owner;
	/**
	 * Kept in insertion order with duplicates allowed; each entry later becomes its own zone row.
	 */
	private final List<IBlockRange> _ranges = new LinkedList<>();

	CheBuilder(CheModel inOwner) {
		_owner = checkNotNull(inOwner);
	}

	CheBuilder withName(String inName) {
		return withPropertyUnmodifiable(CHE_NAME, inName);
	}

	CheBuilder withCheKind(CheKindEnum inCheKind) {
		return withPropertyUnmodifiable(CHE_KIND, inCheKind);
	}

	YardModel yard() {
		return _owner.yard();
	}

	CheModel getOwnerModel() {
		return _owner;
	}

	public Long getCheGkey() {
		return findResource(CHE_GKEY);
	}

	public Long getCheId() {
		return findResource(CHE_ID);
	}

	public CheKindEnum getCheKind() {
		return findResource(CHE_KIND);
	}

	public String getCheName() {
		return findResource(CHE_NAME);
	}

	/**
	 * The pool must belong to this builder's own owner model; a pool from another model fails with
	 * IllegalArgumentException.
	 */
	public CheBuilder withPool(final ChePoolBuilder inPool) {
		checkNotNull(inPool);
		checkArgument(_owner.containsPool(inPool), "unrecognized pool");
		return withPropertyUnmodifiable(CHE_POOL, inPool);
	}

	public CheBuilder withCheMaxWeightCapabilityInKg(Double inCheMaxWeightCapabilityInKg) {
		return withPropertyUnmodifiable(CHE_MAXIMUM_WEIGHT_CAPABILITY_IN_KG, inCheMaxWeightCapabilityInKg);
	}

	public CheBuilder withCheTwinDiffWgtToleranceInKg(Double inCheTwinDiffWgtToleranceInKg) {
		return withPropertyUnmodifiable(CHE_TWIN_DIFF_WGT_TOLERANCE_IN_KG, inCheTwinDiffWgtToleranceInKg);
	}

	/**
	 * The owner creates the pool when the name is unknown, so the containsPool check in the other
	 * overload always passes for pools obtained this way.
	 */
	public CheBuilder withPool(String inPoolName) {
		return withPool(_owner.findOrCreatePool(inPoolName));
	}

	public CheBuilder suspendAutoDispatch() {
		return withProperty(CHE_SUSPEND_AUTO_DISPATCH, true);
	}

	public Optional<ChePoolBuilder> getPool() {
		return findResourceOptional(CHE_POOL);
	}

	/**
	 * Also needs a crane kind, so it throws IllegalStateException for any other kind even when the
	 * list is already empty.
	 */
	public CheBuilder clearCheRanges() {
		assertCheRangeAllowed();
		_ranges.clear();
		return this;
	}

	/**
	 * Adds every yard block without removing existing entries, so calling it after coveringBlock,
	 * or calling it twice, produces duplicate ranges.
	 */
	public CheBuilder coveringEveryBlock() {
		assertCheRangeAllowed();
		_ranges.addAll(yard().getAllBlocks());
		return this;
	}

	public CheBuilder withLastKnownPosition(ICoordinate inLastKnownPosition) {
		// The coordinate must lie inside the yard model, otherwise IllegalArgumentException is
		// thrown before the property is stored.
		checkArgument(yard().containsRange(inLastKnownPosition), "Position invalid for the yard" + inLastKnownPosition);
		this.withProperty(CHE_LAST_KNOWN_POSITION, inLastKnownPosition);
		return this;
	}

	public CheBuilder coveringBlock(String inBlock) {
		checkNotNull(inBlock);
		assertCheRangeAllowed();
		// The lookup returns null for an unknown name, which the next check turns into
		// IllegalArgumentException.
		IBlock block = yard().findBlockByName(inBlock);
		checkArgument(block != null, "cannot locate block: " + inBlock);
		_ranges.add(block);
		return this;
	}

	public CheBuilder coveringRange(IBlockRange inRange) {
		checkNotNull(inRange);
		assertCheRangeAllowed();
		checkBlockRange(inRange);
		_ranges.add(inRange);
		return this;
	}

	public Collection<IBlockRange> getRanges() {
		// Read-only view over the live list, so ranges added later still show through it.
		return Collections.unmodifiableList(_ranges);
	}

	public boolean isYardCrane() {
		return Che.isYardCrane(findResource(CHE_KIND));
	}

	public boolean isQuayCrane() {
		return CheKindEnum.QC.equals(findResource(CHE_KIND));
	}

	/**
	 * Throws IllegalStateException for any kind that is neither a yard crane nor a quay crane.
	 */
	private void assertCheRangeAllowed() {
		checkState(isYardCrane() || isQuayCrane(), "che range is not allowed");
	}

	private void checkBlockRange(IBlockRange inRange) {
		if (!yard().containsRange(inRange)) {
			throw new IllegalArgumentException("this range is not in the yard: " + inRange);
		}
	}

	/**
	 * Example: after the fixture stores CHE_GKEY, calling withPool or suspendAutoDispatch throws
	 * IllegalStateException, while CHE_GKEY itself passes the check.
	 */
	@Override
	protected <T> void onModify(TypedKey<T> inKey, T inValue) {
		if (inKey != CHE_GKEY && containsKey(CHE_GKEY)) {
			throw new IllegalStateException("Che has already been written to DB, no further modifications allowed");
		}
	}

	@Override
	public String toString() {
		// Shows the name, or the text null when no name has been set.
		return "CheBuilder{" +
				findResourceOptional(CHE_NAME).orElse(null) +
				'}';
	}
}
