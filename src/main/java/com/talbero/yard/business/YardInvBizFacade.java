/*
 * Serves yard bin inventory requests by fetching the "yardInventoryFinder" bean on each call and
 * returning its visible positionables for the given bin gkeys, time frame and display fields.
 */
package com.talbero.yard.business;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.business.api.IYardInventoryFinder;
import com.talbero.yard.portal.IYardInvBizFacade;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class YardInvBizFacade implements IYardInvBizFacade {

  @Override
  public List<IPositionable> findVisiblePositionablesForYardBinGkeys(
      @NotNull UserContext inUserContext,
      @NotNull MessageCollector inOutMessageCollector,
      @NotNull List<Serializable> inBinGkeys,
      @NotNull TimeFrame inTimeFrame,
      @NotNull MetafieldIdList inDisplayFieldList) {

    // The bean is fetched on every call rather than held in a field, so the facade itself keeps no
    // state.
    IYardInventoryFinder finder = (IYardInventoryFinder)Roastery.getBean("yardInventoryFinder");

    // Only the bin gkeys, time frame and field list reach the finder; the result list is returned
    // as the finder produced it.
    List<IPositionable> result = finder.findVisiblePositionablesForYardBins(
        inBinGkeys, inTimeFrame, inDisplayFieldList);

    return result;
  }
}
