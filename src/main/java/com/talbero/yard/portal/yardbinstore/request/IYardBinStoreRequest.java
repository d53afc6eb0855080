/*
 * Declares the inputs of a yard bin store request: a block key, the entity kinds to store, block
 * ranges, positionable requests, field lists for the block, section and stack levels, and pending
 * positionables grouped by key.
 */
package com.talbero.yard.portal.yardbinstore.request;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.portal.yardbinstore.YardBinStoreEntityEnum;

import java.util.List;
import java.util.Map;

public interface IYardBinStoreRequest {

    Long getBlockGKey();

    List<YardBinStoreEntityEnum> getStoreEntities();

    List<YardStoreBlockRange> getBlockRanges();

    List<PositionableRequest> getPositionableRequests();

    MetafieldIdList getSectionFields();

    MetafieldIdList getStackFields();

    MetafieldIdList getBlockFields();

    Map<Long, List<IPositionable>> getPendingPositionables();

}
