/*
 * Declares a provider of block impact minimizer data accessors, returned either by default or for
 * a given user context and yard gkey, either of which may be null.
 */
package com.talbero.yard.business;

import com.talbero.framework.portal.UserContext;
import com.talbero.yard.data.access.IBlockImpactMinimizerDataAccessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IBlockImpactMinimizerDataAccessorProvider extends IYardDataAccessorProvider {
	String BEAN_ID = "blockImpactMinimizerDataAccessorProvider";

	@NotNull IBlockImpactMinimizerDataAccessor getBlockImpactMinimizerDataAccessor();

	@NotNull IBlockImpactMinimizerDataAccessor getBlockImpactMinimizerDataAccessor(@Nullable UserContext inUserContext,
			@Nullable Long inYrdGkey);

}
