/*
 * Fluent builder for the requests that DeckingCalls turns into a solve context. The factories fix
 * DECKING_TYPE to INTRA_BLOCK_DECKER or REHANDLE_DECKER. The constructor installs a null-rejecting
 * set of UFV gkeys that withUfv and withUfvs add to. withBlock and withBlockRange set the range,
 * block name and block gkey together, while the time frame and allocation flag are optional and
 * read with defaults.
 */
package com.talbero.yard.testharness.decking;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.talbero.framework.util.typedkey.BasePropertyBuilder;
import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.yard.business.atoms.YardProblemTypeEnum;
import com.talbero.yard.business.layout.IBlock;
import com.talbero.yard.business.layout.IBlockRange;
import com.talbero.yard.testharness.inventory.UfvBuilder;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Decking request
 *
 */
public class DeckingRequest
		extends BasePropertyBuilder<DeckingRequest>
{
	/**
	 * Created from the raw Set.class but typed as Set<Long>.
	 */
	static final TypedKey<Set<Long>> UFV_GKEYS = TypedKey.create( "UFV_GKEYS", Set.class );
	static final TypedKey<IBlockRange> BLOCK_RANGE = TypedKey.create( "BLOCK_RANGE", IBlockRange.class );
	/**
	 * Within this code it is read only by toString.
	 */
	static final TypedKey<String> BLOCK_NAME = TypedKey.stringKey( "BLOCK_NAME" );
	static final TypedKey<Long> BLOCK_GKEY = TypedKey.create( "BLOCK_GKEY", Long.class );

	//-----------------------------------------------------------------------
	// optional properties
	//-----------------------------------------------------------------------
	static final TypedKey<TimeFrame> TIME_FRAME = TypedKey.forClass( TimeFrame.class );
	/**
	 * Read with a default of false by createSolveContext.
	 */
	static final TypedKey<Boolean> CONSIDER_ALLOCATIONS = TypedKey.booleanKey( "CONSIDER_ALLOCATIONS" );

	static final TypedKey<YardProblemTypeEnum> DECKING_TYPE = TypedKey.forClass( YardProblemTypeEnum.class );

	//--------------------------------------------------------
	// factory methods
	//--------------------------------------------------------
	public static DeckingRequest ofType( YardProblemTypeEnum inProblemType )
	{
		// Any other problem type, null included, throws IllegalArgumentException.
		if (inProblemType == YardProblemTypeEnum.INTRA_BLOCK_DECKER ||
		    inProblemType == YardProblemTypeEnum.REHANDLE_DECKER)
		{
			return (DeckingRequest) new DeckingRequest()
					.withPropertyUnmodifiable( DECKING_TYPE, inProblemType );
		}

		throw new IllegalArgumentException( "unsupported decker type: " + inProblemType );
	}

	public static DeckingRequest intrablock()
	{
		// Unlike ofType, these two factories need no check because the type is fixed.
		return (DeckingRequest) new DeckingRequest()
				.withPropertyUnmodifiable( DECKING_TYPE, YardProblemTypeEnum.INTRA_BLOCK_DECKER );
	}

	public static DeckingRequest rehandle()
	{
		return (DeckingRequest) new DeckingRequest()
				.withPropertyUnmodifiable( DECKING_TYPE, YardProblemTypeEnum.REHANDLE_DECKER );
	}

	DeckingRequest()
	{
		//-----------------------------------------------------------------------
		// Placeholder properties
		//-----------------------------------------------------------------------
		Set<Long> ufvGkeys = Sets.filter( new LinkedHashSet<>( 4 ), Objects::nonNull );
		withPropertyUnmodifiable( UFV_GKEYS, ufvGkeys );
	}

	public DeckingRequest withUfv( Long inUfvGkey )
	{
		// The stored set is mutated in place, so gkeys can still be added after the property
		// itself has been set.
		findResource( UFV_GKEYS ).add( inUfvGkey );
		return this;
	}

	public DeckingRequest withUfv( UfvBuilder inUfvBuilder )
	{
		// A builder whose gkey is null is rejected by the set's non-null filter.
		return withUfv( inUfvBuilder.getUfvGkey() );
	}

	public DeckingRequest withUfvs( Collection<Long> inGkeys )
	{
		findResource( UFV_GKEYS ).addAll( inGkeys );
		return this;
	}

	public DeckingRequest withBlock( IBlock inBlock )
	{
		// The block itself serves as the range, so the request covers its full bay and cell
		// extent.
		withBlockRange( inBlock, inBlock.getBlockGkey() );
		return this;
	}

	public DeckingRequest withBlockRange( IBlockRange inBlockRange, Long inBlockGkey )
	{
		Preconditions.checkNotNull( inBlockRange );
		Preconditions.checkNotNull( inBlockGkey );
		// Range, name and gkey are always set together, so createSolveContext can rely on
		// BLOCK_GKEY whenever BLOCK_RANGE is present.
		withPropertyUnmodifiable( BLOCK_RANGE, inBlockRange );
		withPropertyUnmodifiable( BLOCK_NAME, inBlockRange.getBlockName() );
		withPropertyUnmodifiable( BLOCK_GKEY, inBlockGkey );

		return this;
	}

	//-----------------------------------------------------------------------
	// ADD'L FLUENT OPERATORS
	//-----------------------------------------------------------------------
	public DeckingRequest withTimeFrame( TimeFrame inTimeFrame )
	{
		return (DeckingRequest) withPropertyUnmodifiable( TIME_FRAME, inTimeFrame );
	}

	public DeckingRequest withConsiderAllocations( boolean inAllocations )
	{
		return (DeckingRequest) withPropertyUnmodifiable( CONSIDER_ALLOCATIONS, inAllocations );
	}

	public Set<Long> getUfvGkeys()
	{
		// A read-only live view: later withUfv calls show through it.
		return Collections.unmodifiableSet( findResource( UFV_GKEYS ) );
	}

	@Override
	public String toString()
	{
		// Missing properties print as null because each lookup supplies a null default.
		return "DeckingRequest{" + "deckingType" + findResource( DECKING_TYPE, null ) +
		       ", ufvGkeys=" + findResource( UFV_GKEYS, null ) +
		       ", blockName=" + findResource( BLOCK_NAME, null ) +
		       '}';
	}

}
