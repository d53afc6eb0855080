/*
 * Builds the properties of one CHE pool, whose name is fixed when it is constructed. Once
 * POOL_GKEY has been stored, onModify rejects every change except another write of POOL_GKEY
 * itself. add attaches a CHE by calling withPool on the CHE's own builder.
 */
package com.talbero.yard.testharness.che;

import com.talbero.framework.util.typedkey.BasePropertyBuilder;
import com.talbero.framework.util.typedkey.TypedKey;

/**
 * CHE pool builder
 *
 */
public class ChePoolBuilder
		extends BasePropertyBuilder<ChePoolBuilder>
{
	/**
	 * The presence of this key marks the pool as written to the database and freezes all other
	 * properties.
	 */
	static final TypedKey<Long> POOL_GKEY = TypedKey.longKey( "POOL_GKEY" );
	static final TypedKey<String> POOL_NAME = TypedKey.stringKey( "POOL_NAME" );

	ChePoolBuilder( String inPoolName )
	{
		//-----------------------------------------------------------------------
		// setting a property that is actually a candidate key means that this
		// property must be marked "unmodifiable"
		//-----------------------------------------------------------------------
		withPropertyUnmodifiable( POOL_NAME, inPoolName );
	}

	public String getPoolName()
	{
		return findResource( POOL_NAME );
	}

	public Long getPoolGkey()
	{
		return findResource( POOL_GKEY );
	}

	//=======================================================================
	// POLICIES
	//=======================================================================
	@Override
	protected <T> void onModify( TypedKey<T> inKey, T inValue )
	{
		// Keys are compared by identity against the constant. POOL_GKEY itself may still be
		// written after it is present.
		if (inKey != POOL_GKEY && containsKey( POOL_GKEY ))
		{
			throw new IllegalStateException( "ChePool has already been written to DB, no further modifications allowed" );
		}
	}

	//-----------------------------------------------------------------------
	// ADD'L FLUENT OPERATORS
	//-----------------------------------------------------------------------
	public ChePoolBuilder add( CheBuilder inBuilder )
	{
		// The CHE builder records the link, and this pool stays unchanged.
		inBuilder.withPool( this );
		return this;
	}
}
