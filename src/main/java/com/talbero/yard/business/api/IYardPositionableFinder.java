/*
 * Declares a yard-specific finder, extending the general positionable finder, that returns
 * positionables for a list of entity keys within a time frame, limited to the given position
 * fields.
 */
package com.talbero.yard.business.api;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.IPositionableFinder;
import com.talbero.inventory.util.position.IPositionable;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IYardPositionableFinder extends IPositionableFinder {

    /**
     * The entity keys, time frame and field list are marked non-null; the flag is a primitive, so
     * it is never null.
     */
    List<IPositionable> getYardVisiblePositionables(@NotNull List<Serializable> entityGkeys,
                                                    @NotNull TimeFrame timeFrame,
                                                    @NotNull MetafieldIdList positionFields,
                                                    @Nullable boolean isUtilizeBlockConstraints);

}
