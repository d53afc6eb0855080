/*
 * Keeps an in-memory list of CHE builders and CHE pool builders for test setup, optionally tied to
 * a YardModel. Every CHE factory goes through createChe, which names the builder from a static
 * counter, gives it IDLE and WORKING defaults and appends it to _ches. The kind-specific factories
 * then layer automation, mode and lift properties on top. The find methods scan _ches in creation
 * order and return the first match or null. Pools are created by name with a uniqueness check, and
 * findOrCreatePool reuses a pool that already has the name. getSubModels exposes the yard model as
 * the only sub-model when one was supplied.
 */
package com.talbero.yard.testharness.che;

import com.google.common.base.Preconditions;
import com.talbero.argo.business.atoms.CheJobStepStateEnum;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.CheLiftOperationalStatusEnum;
import com.talbero.argo.business.atoms.CheOperatingModeEnum;
import com.talbero.argo.business.atoms.CheStatusEnum;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.models.N4SetupModel;
import com.talbero.yard.testharness.YardModel;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;

/**
 * A simple model representing several CHEs and any necessary supporting entities.
 *
 */
@SuppressWarnings({"SameParameterValue", "WeakerAccess", "unused"})
public class CheModel implements N4SetupModel
{
	// Static, so it is shared by every CheModel in the JVM and never resets; generated names stay
	// distinct across models.
	private static final AtomicInteger CHE_COUNTER = new AtomicInteger();

	// Kept in creation order; che(int), lastChe and the find methods all read this list.
	final LinkedList<CheBuilder>     _ches   = new LinkedList<>();
	final LinkedList<ChePoolBuilder> _pools  = new LinkedList<>();
	// Null when the no-argument constructor is used; yard() then fails and getSubModels returns an
	// empty set.
	private final YardModel       _yardModel;

	public CheModel()
	{
		_yardModel = null;
	}

	public CheModel( YardModel inYardModel )
	{
		_yardModel = inYardModel;
	}

	public YardModel yard()
	{
		// Throws IllegalStateException rather than handing a null yard to callers.
		Preconditions.checkState( _yardModel != null, "no yard is available on this model" );
		return _yardModel;
	}

	public CheBuilder che( int inIndex )
	{
		// An index outside the list throws IndexOutOfBoundsException.
		return _ches.get( inIndex );
	}

	public CheBuilder lastChe()
	{
		Preconditions.checkState( !_ches.isEmpty(), "no ches have been created" );
		return _ches.getLast();
	}

	/**
	 * Return the first CHE that is an IT vehicle. IT vehicles include:
	 * - kinds in Che.AHT_CHE_KINDS
	 * - SC
	 *
	 * @return first CHE builder representing an IT vehicle; null if no IT vehicles have been created
	 */
	public CheBuilder findOneItv()
	{
		for (CheBuilder che : _ches)
		{
			// SC matches here as well as in findOneStraddle, so both methods can return the same
			// builder when an SC is the first IT vehicle.
			if (Che.AHT_CHE_KINDS.contains( che.getValue( CheBuilder.CHE_KIND ) ) ||
			    CheKindEnum.SC.equals(      che.getValue( CheBuilder.CHE_KIND ) ))
			{
				return che;
			}
		}

		return null;
	}

	public CheBuilder findOneAsc()
	{
		for (CheBuilder che : _ches)
		{
			if (CheKindEnum.ASC.equals( che.getValue( CheBuilder.CHE_KIND ) ))
			{
				return che;
			}
		}
		return null;
	}

	public CheBuilder findOneRtg()
	{
		for (CheBuilder che : _ches)
		{
			if (CheKindEnum.RTG.equals( che.getValue( CheBuilder.CHE_KIND ) ))
			{
				return che;
			}
		}

		return null;
	}

	public CheBuilder findOneStraddle()
	{
		for (CheBuilder che : _ches)
		{
			if (CheKindEnum.SC.equals( che.getValue( CheBuilder.CHE_KIND ) ))
			{
				return che;
			}
		}

		return null;
	}

	//--------------------------------------------------------
	// Factory methods
	//--------------------------------------------------------
	public CheBuilder createChe( CheKindEnum inCheKind )
	{
		// The cast brings the fluent chain's result back to CheBuilder. Every CHE starts IDLE and
		// WORKING, and later withProperty calls in the kind factories may set these keys again.
		CheBuilder che = (CheBuilder) new CheBuilder( this )
				.withName( nextCheName( inCheKind.getName() ) )
				.withCheKind( inCheKind )
				.withProperty( CheBuilder.CHE_JOB_STEP_STATE, CheJobStepStateEnum.IDLE )
				.withProperty( CheBuilder.CHE_STATUS, CheStatusEnum.WORKING );

		// The builder is listed before the kind-specific properties are applied, so it is already
		// findable when the factory returns.
		_ches.add( che );
		return che;
	}

	public CheBuilder createAsc()
	{
		return createChe( CheKindEnum.ASC )
				.withPropertyUnmodifiable( CheBuilder.CHE_IS_AUTOMATED, true )
				.withProperty( CheBuilder.CHE_SUSPEND_AUTO_DISPATCH, false )
				.withProperty( CheBuilder.CHE_JOB_STEP_STATE, CheJobStepStateEnum.IDLE );
	}

	public CheBuilder createQcWithSingleTrolley()
	{
		// The two QC factories differ only in HAS_PLATFORM: false gives the single-trolley crane
		// and true gives the dual-trolley crane.
		return createChe( CheKindEnum.QC )
				.withPropertyUnmodifiable( CheBuilder.CHE_IS_AUTOMATED, true )
				.withPropertyUnmodifiable( CheBuilder.HAS_PLATFORM, false )
				.withProperty( CheBuilder.CHE_JOB_STEP_STATE, CheJobStepStateEnum.IDLE );
	}

	public CheBuilder createQcWithDualTrolley()
	{
		return createChe( CheKindEnum.QC )
				.withPropertyUnmodifiable( CheBuilder.CHE_IS_AUTOMATED, true )
				.withPropertyUnmodifiable( CheBuilder.HAS_PLATFORM, true )
				.withProperty( CheBuilder.CHE_JOB_STEP_STATE, CheJobStepStateEnum.IDLE );
	}

	public CheBuilder createAsh()
	{
		// ASH gets FULL lift status, while AGV and the automated ITV get NONE.
		return createChe( CheKindEnum.ASH )
				.withPropertyUnmodifiable( CheBuilder.CHE_IS_AUTOMATED, true )
				.withProperty( CheBuilder.CHE_SUSPEND_AUTO_DISPATCH, false )
				.withPropertyUnmodifiable( CheBuilder.CHE_OPERATING_MODE, CheOperatingModeEnum.TRUCK )
				.withPropertyUnmodifiable( CheBuilder.CHE_LIFT_OPERATIONAL_STATUS, CheLiftOperationalStatusEnum.FULL );
	}

	public CheBuilder createAgv()
	{
		return createChe( CheKindEnum.AGV )
				.withPropertyUnmodifiable( CheBuilder.CHE_IS_AUTOMATED, true )
				.withProperty( CheBuilder.CHE_SUSPEND_AUTO_DISPATCH, false )
				.withPropertyUnmodifiable( CheBuilder.CHE_OPERATING_MODE, CheOperatingModeEnum.TRUCK )
				.withPropertyUnmodifiable( CheBuilder.CHE_LIFT_OPERATIONAL_STATUS, CheLiftOperationalStatusEnum.NONE );
	}

	public CheBuilder createAutoTruck()
	{
		return createChe( CheKindEnum.ITV )
				.withPropertyUnmodifiable( CheBuilder.CHE_IS_AUTOMATED, true )
				.withProperty( CheBuilder.CHE_SUSPEND_AUTO_DISPATCH, false )
				.withPropertyUnmodifiable( CheBuilder.CHE_OPERATING_MODE, CheOperatingModeEnum.TRUCK )
				.withPropertyUnmodifiable( CheBuilder.CHE_LIFT_OPERATIONAL_STATUS, CheLiftOperationalStatusEnum.NONE );
	}

	public CheBuilder createMannedItv()
	{
		// The same kind as createAutoTruck but not automated, and it leaves lift operational
		// status unset.
		return createChe( CheKindEnum.ITV )
				.withPropertyUnmodifiable( CheBuilder.CHE_IS_AUTOMATED, false )
				.withProperty( CheBuilder.CHE_SUSPEND_AUTO_DISPATCH, false )
				.withPropertyUnmodifiable( CheBuilder.CHE_OPERATING_MODE, CheOperatingModeEnum.TRUCK );
	}

	public CheBuilder createAutoRtg()
	{
		return createChe( CheKindEnum.RTG )
				.withPropertyUnmodifiable( CheBuilder.CHE_IS_AUTOMATED, true )
				.withProperty( CheBuilder.CHE_SUSPEND_AUTO_DISPATCH, false );
	}

	/**
	 * By default, will create a twin-capable CHE
	 */
	public CheBuilder createStraddle()
	{

		// Only this variant sets a twin weight-difference tolerance, and its maximum weight stays
		// modifiable, unlike createNonTwinCapableStraddle.
		return createChe( CheKindEnum.SC )
				.withProperty( CheBuilder.CHE_IS_TWIN_LIFT_CAPABLE, true )
				.withProperty( CheBuilder.CHE_MAXIMUM_WEIGHT_CAPABILITY_IN_KG, CheBuilder.DEFAULT_STRADDLE_MAX_WEIGHT_CAPABILITY_IN_KG )
				.withProperty( CheBuilder.CHE_TWIN_DIFF_WGT_TOLERANCE_IN_KG, CheBuilder.DEFAULT_STRADDLE_TWIN_DIFF_WGT_TOLERANCE_IN_KG);
	}

	public CheBuilder createNonTwinCapableStraddle()
	{
		return createChe( CheKindEnum.SC )
				.withProperty( CheBuilder.CHE_IS_TWIN_LIFT_CAPABLE, false )
				.withPropertyUnmodifiable( CheBuilder.CHE_MAXIMUM_WEIGHT_CAPABILITY_IN_KG, CheBuilder.DEFAULT_STRADDLE_MAX_WEIGHT_CAPABILITY_IN_KG );
	}

	/**
	 * @param inPrefix machine type name
	 * @return unique name of the CHE based on type
	 */
	String nextCheName( String inPrefix )
	{
		// Example: with the counter at 6 and prefix "X", the result is "X-07". leftPad only pads
		// up to width 2, so the 123rd CHE becomes "X-123".
		int i = CHE_COUNTER.incrementAndGet();
		return inPrefix + "-" + StringUtils.leftPad( Integer.toString( i ), 2, '0' );
	}

	/**
	 * Start the creation of a CHE pool.
	 *
	 * @param inPoolName name of the ChePool; must be unique
	 * @return new ChePool builder
	 * @throws IllegalArgumentException if a pool with this name has already been created
	 */
	public ChePoolBuilder createPool( String inPoolName )
	{
		// The name is checked before the builder is built, so a duplicate name adds nothing to
		// _pools.
		checkPoolName( inPoolName );
		ChePoolBuilder pool = new ChePoolBuilder( inPoolName );
		_pools.add( pool );
		return pool;
	}

	boolean containsPool( ChePoolBuilder inPool )
	{
		return _pools.contains( inPool );
	}

	void checkPoolName( String inPoolName )
	{
		// Compares the requested name against the POOL_NAME property of every existing pool.
		boolean match = _pools.stream()
		                      .anyMatch( ChePoolBuilder.POOL_NAME.matchingValue( inPoolName ) );

		if (match)
		{
			throw new IllegalArgumentException( "ChePool names must be unique: " + inPoolName );
		}
	}

	ChePoolBuilder findOrCreatePool( String inPoolName )
	{

		// Returns the first pool with this name. When there is none, createPool runs, and its
		// uniqueness check passes because no match exists.
		return _pools.stream()
		             .filter( ChePoolBuilder.POOL_NAME.matchingValue( inPoolName ) )
		             .findFirst()
		             .orElseGet( () -> createPool( inPoolName ) );
	}

	public ChePoolBuilder lastPool()
	{
		Preconditions.checkState( !_pools.isEmpty(), "no pools have been created" );
		return _pools.getLast();
	}

	public ChePoolBuilder pool( int inIndex )
	{
		return _pools.get( inIndex );
	}


	@Override
	public Collection<N4SetupModel> getSubModels()
	{
		// The yard model is the only sub-model, and only when it was supplied.
		return _yardModel == null ? Collections.emptySet() : Collections.singleton( _yardModel );
	}
}
