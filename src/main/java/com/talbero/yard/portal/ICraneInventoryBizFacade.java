/*
 * Declares crane inventory operations, each taking a UserContext and a MessageCollector, keyed by
 * a unit facility visit gkey, a blocked-status gkey or an event gkey; BEAN_ID names the Spring
 * bean to look up.
 */
package com.talbero.yard.portal;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ICraneInventoryBizFacade {

    String BEAN_ID = "craneInventoryBizFacade"; // holds spring beanId

    void updateForChecktool(@NotNull UserContext inUserContext, @NotNull MessageCollector inOutMessageCollector, @NotNull Long inUfvGkey);

    /**
     * Unlike updateForChecktool and updateForEcEvent, this and updateForBlockedStatus return a
     * Boolean result, so callers must handle a possible null.
     */
    Boolean updateForUfvPos(@NotNull UserContext inUserContext, @NotNull MessageCollector inOutMessageCollector, @NotNull Long inUfvGkey, @NotNull String inPostionSpec);

    Boolean updateForBlockedStatus(@NotNull UserContext inUserContext, @NotNull MessageCollector inOutMessageCollector, @NotNull Serializable inYbwpGkey);

    void updateForEcEvent(@NotNull UserContext inUserContext, @NotNull MessageCollector inOutMessageCollector, @NotNull Serializable inEventGkey);

    /**
     * Both ids may be null, and the result is null when no position id is found.
     */
    @Nullable
    String findOpsPosIdOfUnitSlotInCraneInventory(@NotNull UserContext inUserContext, @NotNull MessageCollector inOutMsgCollector, @Nullable String inUnitId, @Nullable String inPositionId);

}
