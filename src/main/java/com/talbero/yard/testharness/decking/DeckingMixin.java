package com.talbero.yard.testharness.decking;

import com.talbero.argo.testharness.RequiredFixture;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.yard.testharness.LiveDataCacheMixin;

public interface DeckingMixin extends LiveDataCacheMixin
{

	@RequiredFixture
	static TestFixture required()
	{
		return DeckingFixture.INSTANCE;
	}

	/**
	 * Invoke decking against the live data cache to generate a decking response
	 *
	 * @param inRequest decking request
	 * @return decking response containing solution set for the corresponding request
	 */
	default DeckingResponse invokeDecker( DeckingRequest inRequest )
	{
		// Rebuilt first so the decker sees the entities created since the last rebuild.
		rebuildLiveDataCache();

		return DeckingCalls.invokeDecker( inRequest, harness().getUserForYard() );
	}
}
