/*
 * Declares one query that takes a list of yard bin keys and a time frame, and returns
 * positionables for those bins. The fields to load come from a metafield list, and problems are
 * reported through the message collector.
 */
package com.talbero.yard.portal;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface IYardInvBizFacade {

    /**
     * Fixed lookup name for this facade. Any code that resolves it by string must use exactly this
     * value.
     */
    public static final String BEAN_ID = "yardInvBizFacade";

    /**
     * Returns the visible UFVs or UTs contained in the given yard bins.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inBinGkeys
     * @param inFilterAtTime
     * @param inMetafieldIdList
     * @return
     */
    public List<IPositionable> findVisiblePositionablesForYardBinGkeys(@NotNull UserContext inUserContext,
                                                                       @NotNull MessageCollector inMessageCollector,
                                                                       @NotNull List<Serializable> inBinGkeys,
                                                                       @NotNull TimeFrame inFilterAtTime,
                                                                       @NotNull MetafieldIdList inMetafieldIdList);
}
