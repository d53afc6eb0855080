/*
 * Declares a provider of yard decking data accessors, returned either by default or for a given
 * user context and yard gkey, either of which may be null.
 */
package com.talbero.yard.business;

import com.talbero.framework.portal.UserContext;
import com.talbero.yard.data.access.IYardDeckingDataAccessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IYardDeckingDataAccessorProvider extends IYardDataAccessorProvider {
	String BEAN_ID = "yardDeckingDataAccessorProvider";
	
	@NotNull IYardDeckingDataAccessor getYardDeckingDataAccessor();


	@NotNull IYardDeckingDataAccessor getYardDeckingDataAccessor(@Nullable UserContext inUserContext, @Nullable Long inYrdGkey);

}
