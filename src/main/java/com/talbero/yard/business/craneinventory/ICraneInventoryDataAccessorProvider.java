package com.talbero.yard.business.craneinventory;

import com.talbero.framework.portal.UserContext;
import com.talbero.yard.business.craneinventory.data.access.ICraneInventoryDataAccessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface for a ICraneInventoryDataAccessorProvider class that chooses the correct slot occupant data accessor to access Crane occupancy information
 *
 */
public interface ICraneInventoryDataAccessorProvider {

  /**
   * Bean name under which the provider is registered and looked up in the application context.
   */
  public static final String BEAN_ID = "craneInventoryDataAccessorProvider";

  /**
   * Returns a data accessor that should be used to query slot occupants in the given context.
   * @param inUserContext
   * @param inYardKey
   * @return ICraneInventoryDataAccessor
   */
  @NotNull
  ICraneInventoryDataAccessor getCraneSlotOccupantDataAccessor(@Nullable UserContext inUserContext, @Nullable Long inYardKey);

  /**
   * Returns a slot occupant data accessor that should be used in the given context. This method (though overloaded) retrieves user context and yard key
   * internally.
   * <p/>
   * If trying to access slot occupant information for a different context (GUI navigation or other), the above method should
   * be used.
   * @return ICraneInventoryDataAccessor
   */
  @NotNull
  ICraneInventoryDataAccessor getCraneSlotOccupantDataAccessor();

}
