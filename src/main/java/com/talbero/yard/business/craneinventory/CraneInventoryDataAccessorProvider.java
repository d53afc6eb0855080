/*
 * Chooses a crane inventory data accessor on every call. If the helper finds a crane slot occupant
 * cache for the given user context and yard key, a cache accessor bean is built around that cache.
 * Otherwise a database accessor bean is fetched. The no-argument overload reads both keys from the
 * helper's thread-bound values and then follows the same path.
 */
package com.talbero.yard.business.craneinventory;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.yard.business.YardDataAccessorProviderHelper;
import com.talbero.yard.business.craneinventory.data.access.ICraneInventoryDataAccessor;
import com.talbero.yard.cache.ICraneSlotOccupantCache;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides data accessors that decide internally whether to return DB or cache data accessors, depending on whether
 * a crane slot occupant cache is available for the given context.
 *
 * @see ICraneInventoryDataAccessor
 * @see ICraneInventoryDataAccessorProvider
 *
 */
public class CraneInventoryDataAccessorProvider implements ICraneInventoryDataAccessorProvider {

  /**
   * Supplies both the cache lookup and the thread-bound user context and yard key. The constructor
   * does not check it for null.
   */
  private YardDataAccessorProviderHelper _yardDataAccessorProviderHelper;

  public CraneInventoryDataAccessorProvider(YardDataAccessorProviderHelper inYardDataAccessorProviderHelper) {
    _yardDataAccessorProviderHelper = inYardDataAccessorProviderHelper;
  }

  /**
   * @param inUserContext
   * @param inYardKey
   * @return ICraneInventoryDataAccessor
   * @see com.talbero.yard.business.craneinventory.ICraneInventoryDataAccessorProvider
   */
  @Override
  @NotNull
  public ICraneInventoryDataAccessor getCraneSlotOccupantDataAccessor(@Nullable UserContext inUserContext, @Nullable Long inYardKey) {

    ICraneInventoryDataAccessor accessor;
    // Either argument may be null and is passed to the helper unchanged. Only the presence of a
    // cache decides which accessor is returned.
    ICraneSlotOccupantCache occupantCache = _yardDataAccessorProviderHelper.getCraneSlotOccupantCache(inUserContext, inYardKey);

    if (occupantCache != null) {
      accessor = getCraneInventoryCacheDataAccessor(occupantCache);
    } else  {
      accessor = getCraneInventoryDbDataAccessor();
    }
    return accessor;
  }

  /**
   * @see com.talbero.yard.business.craneinventory.ICraneInventoryDataAccessorProvider
   */
  @Override
  @NotNull
  public ICraneInventoryDataAccessor getCraneSlotOccupantDataAccessor() {
    // If the current thread has no context, the helper's values go through as they are, and the
    // two-argument method accepts nulls.
    return getCraneSlotOccupantDataAccessor(_yardDataAccessorProviderHelper.getThreadUserContext(), _yardDataAccessorProviderHelper.getThreadYardKey());
  }

  @NotNull
  protected ICraneInventoryDataAccessor getCraneInventoryCacheDataAccessor(ICraneSlotOccupantCache inCraneSlotOccupantCache) {
    // Spring's getBean with arguments passes the cache to the bean's construction, so each
    // accessor is bound to the cache found for this call.
    return (ICraneInventoryDataAccessor) PortalApplicationContext.getApplicationContext().getBean("craneInventoryCacheDataAccessor",
        new Object[]{inCraneSlotOccupantCache});
  }

  @NotNull
  protected ICraneInventoryDataAccessor getCraneInventoryDbDataAccessor() {
    // Unlike the cache path, this takes no arguments, so it does not depend on the user context or
    // the yard.
    return (ICraneInventoryDataAccessor) PortalApplicationContext.getBean("craneInventoryDbDataAccessor");
  }

}
