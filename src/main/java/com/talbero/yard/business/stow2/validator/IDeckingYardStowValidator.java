package com.talbero.yard.business.stow2.validator;

import com.talbero.inventory.business.TimeFrame;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingSlot;

import java.util.Collection;
import java.util.List;

/**
 * Validator used by decking. Stack info and the time frame are set before slots are searched.
 */
public interface IDeckingYardStowValidator extends IYardStowValidator {

    String BEAN_ID = "deckingYardStowValidator";

    void setStackInfo(Collection<StackInfo> inStackInfos);

    void setTimeFrame(TimeFrame inTimeFrame);

    /**
     * Takes a list of container left to decide and current stack state, find all valid slots for that container
     */
    List<IDeckingSlot> findValidSlots(IDeckingContainer inDeckingContainer, List<IDeckingSlot> inStackPendingStatus);

    /**
     * Requests already evaluated by this validator.
     */
    List<IYardStowRequest> getPreviousRequests();

}
