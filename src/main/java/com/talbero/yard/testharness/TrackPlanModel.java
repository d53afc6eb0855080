package com.talbero.yard.testharness;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.talbero.argo.models.N4SetupModel;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.typedkey.BasePropertyBuilder;
import com.talbero.framework.util.typedkey.TypedKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * A WiModel represents the TrackPlan Model, It will be used by data scenarios setting up Tracks, Transfer Zones, etc...
 * This class also provides builders for TrackPlan entities.
 * </p>
 */
public class TrackPlanModel implements N4SetupModel {
	//Parent yard model reference
	private YardModel _owningYardModel;

	//Is this whole model written to the DB?
	private final AtomicBoolean _isWritten = new AtomicBoolean();

	//Model gkey...
	private Long _trackPlanGkey;

	/**
	 * Also used as the TrackPlan bin name and as the prestage group name.
	 */
	private String _trackPlanName;

	private List<RailTrackBuilder> _tracks = new ArrayList<RailTrackBuilder>();

	private List<RailTzBuilder> _transferZones = new ArrayList<RailTzBuilder>();

	@SuppressWarnings("unused")
	private TrackPlanModel(){
	}

	public TrackPlanModel(@NotNull final String inTrackPlanName, @NotNull YardModel inOwningYardModel) {
		this._owningYardModel = inOwningYardModel;
		this._trackPlanName = inTrackPlanName;
	}

	@Override
	public Collection<N4SetupModel> getSubModels() {
		// The owning yard is a sub model so it is set up before this plan.
		return ImmutableList.<N4SetupModel>of(_owningYardModel);
	}

	public YardModel yard() {
		return this._owningYardModel;
	}

	public List<RailTrackBuilder> getTracks() {
		return Collections.unmodifiableList(this._tracks);
	}

	public List<RailTzBuilder> getTransferZones() {
		return Collections.unmodifiableList(this._transferZones);
	}

	public String getTrackPlanName() {
		return _trackPlanName;
	}

	public TrackPlanModel withTracks(@NotNull final Set<String> inTrackNames){
		// Adds one track builder per name; the set keeps the names distinct here, but railTrack
		// itself does not check for duplicates.
		inTrackNames.forEach(trackName -> railTrack(trackName));
		return this;
	}

	/**
	 * Only valid after writing starts: the flag is set before the gkey is stored, so a failed
	 * write leaves this returning null.
	 */
	public Long getTrackPlanGkey() {
		if(!this._isWritten.get()){
			throw new AssertionError("this model is not written to the DB");
		}
		return this._trackPlanGkey;
	}

	public void setTrackPlanGkey(@NotNull final Long inTrackPlanGkey) {
		this._trackPlanGkey = inTrackPlanGkey;
	}

	/**
	 * Creates a new {@link TrackPlanModel.RailTzBuilder rail TZ builder} and adds it to this model.
	 *
	 */
	public RailTzBuilder railTz(@NotNull final String inTzName) {
		final RailTzBuilder tzBuilder = new RailTzBuilder();
		this._transferZones.add(tzBuilder);
		// The name is set unmodifiable, so it stays the key used by tpCoordinate, getTzBlockGkey
		// and hasTrack.
		tzBuilder.withPropertyUnmodifiable(TZ_NAME, inTzName);
		return tzBuilder;
	}

	/**
	 * Creates a new {@link TrackPlanModel.RailTrackBuilder rail track builder} and adds it to this model.
	 *
	 */
	public RailTrackBuilder railTrack(@NotNull final String inTrackName) {
		final RailTrackBuilder trackBuilder = new RailTrackBuilder();
		this._tracks.add(trackBuilder);
		trackBuilder.withPropertyUnmodifiable(TRACK_NAME, inTrackName);
		return trackBuilder;
	}

	/**
	 * Check whether this track plan model has that track
	 */
	public boolean hasTrack(@NotNull final String inTrackId) {
		// Compares by name; a null id throws NullPointerException.
		return _tracks.stream().filter(track -> inTrackId.equals(track.getTrackName())).findAny().isPresent();
	}
	/**
	 * Returns the coordinate of a row in a transfer zone block.
	 */
	public RailTpCoordinate tpCoordinate(@NotNull String inTzBlockName, Long inRowIndex) {
		// The first zone with that name wins; an unknown name is a programming failure, not a
		// null.
		final RailTzBuilder tzBuilder = this._transferZones.stream()
				.filter(railTz -> railTz.getTzName().equals(inTzBlockName))
				.findAny()
				.orElseThrow(() -> BizFailure.createProgrammingFailure("Block not found: " + inTzBlockName));
		// Rows are 1-based and bounded by the zone's row count, which defaults to 10 when unset,
		// matching the writer's default. For TRZ2 with 20 rows, indexes 1 to 20 pass and 21 fails.
		Preconditions.checkArgument(inRowIndex >= 1 && inRowIndex <= tzBuilder.findResource(TZ_ROW_COUNT, 10));
		RailTpCoordinate tpCoordinate = (RailTpCoordinate) new RailTpCoordinate()
				.withPropertyUnmodifiable(TZ_NAME, inTzBlockName);
		tpCoordinate = (RailTpCoordinate) tpCoordinate
				.withPropertyUnmodifiable(TZ_ROW_INDEX, inRowIndex);
		return tpCoordinate;
	}

	/**
	 * Return Tz Block gkey for a given Tz name
	 */
	public Long getTzBlockGkey(@NotNull String inTzName) {
		// Null until writeTzBlocks has run, or when no zone has this name.
		return this._transferZones.stream()
				.filter(tzBuilder -> inTzName.equals(tzBuilder.getTzName()))
				.findFirst()
				.map(RailTzBuilder::getTzBlockGkey)
				.orElse(null);
	}

	public RailTzBuilder lastTz() {
		// Fails fast when no zone has been added, instead of an index error.
		Preconditions.checkState(!this._transferZones.isEmpty(), "cannot locate last TZ, collection is empty");
		return this._transferZones.get(this._transferZones.size() - 1);
	}

	/**
	 * This is essentially a setter for the _isWritten Atomic boolean, however it throws an assertion error if it is called more then once. This avoids two different test fixtures
	 * from trying to write the TrackPlan model at the same time.
	 */
	protected void setWritten() {
		// Atomic compare-and-set, so only the first caller wins even across threads.
		if(!this._isWritten.compareAndSet(false, true)){
			throw new AssertionError("this model has already been written to the DB; create a new TrackPlan model if you need two in your test");
		}
	}

	/*****************
	 * Property Keys *
	 *****************/
	static final TypedKey<String> TZ_NAME = TypedKey.stringKey("TZ_NAME");

	/**
	 * Filled by the writer once the block exists; read later by the prestage step.
	 */
	static final TypedKey<Long> TZ_BLOCK_GKEY = TypedKey.longKey("TZ_BLOCK_GKEY");
	
	static final TypedKey<Long> TZ_ROW_INDEX = TypedKey.longKey("TZ_ROW_INDEX");
	
	/**
	 * Integer because it is passed straight to the int rows argument of setupTzBlock.
	 */
	static final TypedKey<Integer> TZ_ROW_COUNT = TypedKey.integerKey("TZ_ROW_COUNT");
	
	static final TypedKey<String> TRACK_NAME = TypedKey.stringKey("TRACK_NAME");

	/**
	 * Set with putValueIfAbsent, so the first gkey written for a track is kept.
	 */
	static final TypedKey<Long> TRACK_GKEY = TypedKey.longKey("TRACK_GKEY");
	
	
	
	/******************
	 * Builder Class *
	 ******************/
	public static class RailTzBuilder extends BasePropertyBuilder<RailTzBuilder> {
		public String getTzName() {
			return getValue(TZ_NAME);
		}
		public Long getTzBlockGkey() { return getValue(TZ_BLOCK_GKEY); }
		
		/**
		 * Unmodifiable, so the row count can be set only once per zone.
		 */
		public RailTzBuilder numberOfRows(int inCount) {
			withPropertyUnmodifiable(TZ_ROW_COUNT, inCount);
			return this;
		}
	}
	public static class RailTrackBuilder extends BasePropertyBuilder<RailTrackBuilder> {
		public String getTrackName() {
			return getValue(TRACK_NAME);
		}
		public Long getTrackGkey() { return getValue(TRACK_GKEY); }
	}

	/******************
	 * Builder Class *
	 ******************/
	public static class RailTpCoordinate extends BasePropertyBuilder<RailTpCoordinate> {
		public String getTzName() {
			return getValue(TZ_NAME);
		}
		public Long getRowIndex() { return getValue(TZ_ROW_INDEX); }
	}
}
