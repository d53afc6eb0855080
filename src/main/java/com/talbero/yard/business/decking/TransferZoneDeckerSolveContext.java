/*
 * Stores everything a transfer zone decking solve needs as named properties in the
 * BaseSolveContext property store. The constructor writes each argument under a key constant, and
 * each getter reads its key back and casts it to the expected type. The block gkey is written
 * under two keys. The set of required transfer zone data defaults to stacks and traffic regime,
 * and addRequiredTzDataOption can replace it.
 */
package com.talbero.yard.business.decking;

import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.optimization.portal.BaseSolveContext;
import com.talbero.optimization.portal.queueing.QueueJob;
import com.talbero.optimization.portal.queueing.QueueServerClass;
import com.talbero.optimization.portal.queueing.QueueTimeWindow;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * The idea of this class is to offer the constructor to require all of the information need, since the yardzonedecking is interested in quite a few attributes.
 */
public class TransferZoneDeckerSolveContext extends BaseSolveContext implements ITransferZoneDeckerSolveContext {

    /** valid values for the getRequiredTzDataOptions(). */
    public static enum TzDataOption {
        /** include stack closed and headroom info. */
        STACKS,
        /** include row priority regime. */
        TRAFFIC_REGIME,
        /** include future yard jobs assigned to slots. */
        FUTURE_JOB_COUNT
    }

    /**
     * Each key below names one property written by the constructor; the getters must read with the
     * same key or they get null.
     */
    public static final String REQUIRED_TZ_DATA = "requestedTzData";
    public static final String WI_VO_LIST = "workInstructionVoList";
    public static final String TIME_WINDOW_LIST = "timeWindowList";
    public static final String TRANSFERRING_INTO_STOW_BLOCK = "transferringIntoStowageBlock";
    public static final String TIME_FRAME = "timeFrame";
    public static final String DECK_NEAR_BIN = "deckNearBinGKey";
    public static final String PREFERRED_TRANSFER_TYPE = "preferableTransferType";
    public static final String QUEUED_TP_RESERVATION_REQUIRED = "queuedTPReservationRequired";
    public static final String AVOID_STACKS =  "avoidStackKeyList";
    public static final String PREFERRED_STACKS = "preferredStackKeyList";
    public static final String TZ_IN_PREFERRED_LIST = "tzInPreferredList";
    public static final String TZ_BLOCK_GKEY = "tzBlockGkey";
    public static final String URGENCY = "isUrgent";
    public static final String TZ_IS_GROUNDED = "TZisGrounded";
    public static final String NON_PREFERRED_STACKS = "nonPreferredStacks";

    public TransferZoneDeckerSolveContext(List<ValueObject> inWiList, List<QueueTimeWindow> inReservationTimeWindowList,
                                          Serializable inTzBlockGkey, boolean inTransferringIntoStowageBlock, TimeFrame inTimeFrame,
                                          Serializable inDeckNearBinGKey, QueueServerClass inPreferableTransferType,
                                          boolean inQueuedTPReservationRequired, List<Serializable> inAvoidStackKeyList,
                                          List<Serializable> inPreferredStackKeyList, boolean inTzInPreferredList,
                                          QueueJob.JobUrgency inUrgency, boolean inIsTzGrounded, List<Serializable> inNonPreferredStacks) {

        setProperty(WI_VO_LIST, inWiList);
        setProperty(TIME_WINDOW_LIST, inReservationTimeWindowList);
        // The block gkey goes under both "EntityGkey" and TZ_BLOCK_GKEY; see setTzBlockGkey.
        setTzBlockGkey(inTzBlockGkey);
        setProperty(TRANSFERRING_INTO_STOW_BLOCK, inTransferringIntoStowageBlock);
        setProperty(TIME_FRAME, inTimeFrame);
        setProperty(DECK_NEAR_BIN, inDeckNearBinGKey);
        setProperty(PREFERRED_TRANSFER_TYPE, inPreferableTransferType);
        setProperty(QUEUED_TP_RESERVATION_REQUIRED, inQueuedTPReservationRequired);
        setProperty(AVOID_STACKS, inAvoidStackKeyList);
        setProperty(PREFERRED_STACKS, inPreferredStackKeyList);
        setProperty(TZ_IN_PREFERRED_LIST, inTzInPreferredList);
        // FUTURE_JOB_COUNT is not in the default set; it becomes required only after
        // addRequiredTzDataOption is called with it.
        setProperty(REQUIRED_TZ_DATA, Arrays.asList(TzDataOption.STACKS, TzDataOption.TRAFFIC_REGIME));
        setProperty(URGENCY, inUrgency);
        setProperty(TZ_IS_GROUNDED, inIsTzGrounded);
        setProperty(NON_PREFERRED_STACKS, inNonPreferredStacks);
    }

    @Override
    public List<ValueObject> getWorkInstructionVoList() {
        // The stored list may be any List type passed to the constructor.
        return (List<ValueObject>) getProperty(WI_VO_LIST);
    }

    @Override
    public Serializable getTzBlockGkey() {
        // Reads the "EntityGkey" key, which setTzBlockGkey fills with the same value as
        // TZ_BLOCK_GKEY.
        return (Serializable)getProperty("EntityGkey");
    }

    @Override
    public TimeFrame getTimeFrame() {
        return (TimeFrame)getProperty(TIME_FRAME);
    }

    @Override
    public boolean getTransferringIntoStowageBlock() {
        // The constructor stores a boxed primitive under this key, so unboxing it here has a value
        // to work with.
        Boolean transferringIntoStowageBlock = (Boolean)getProperty(TRANSFERRING_INTO_STOW_BLOCK);
        return transferringIntoStowageBlock;
    }

    @Override
    public List<QueueTimeWindow> getReservationTimeWindowList() {
        return (List<QueueTimeWindow>)getProperty(TIME_WINDOW_LIST);
    }

    @Override
    public Serializable getShouldDeckNearBin() {
        return (Serializable)getProperty(DECK_NEAR_BIN);
    }

    @Override
    public Object getPreferableTransferType() {
        return getProperty(PREFERRED_TRANSFER_TYPE);
    }

    @Override
    public boolean getQueuedTPReservationRequired() {
        return (Boolean)getProperty(QUEUED_TP_RESERVATION_REQUIRED);
    }

    @Override
    public List<Serializable> getAvoidStackKeyList() {
        return (List<Serializable>)getProperty(AVOID_STACKS);
    }

    @Override
    public List<Serializable> getPreferredStackKeyList() {
        return (List<Serializable>)getProperty(PREFERRED_STACKS);
    }

    @Override
    public QueueJob.JobUrgency getUrgency() {
        // Returns whatever urgency was passed to the constructor, including null.
        return ((QueueJob.JobUrgency)getProperty(URGENCY));
    }

    @Override
    public boolean getIsTzInPreferredList() {
        return (Boolean)getProperty(TZ_IN_PREFERRED_LIST);
    }

    @Override
    public Long getCheKey() {
        // The constructor writes nothing under "CheKey", so this returns null unless that key is
        // set on the context by other means.
        return (Long)getProperty("CheKey");
    }

    @Override
    public List<Serializable> getNonPreferredStacks() {
        return (List<Serializable>)getProperty(NON_PREFERRED_STACKS);
    }

    @Override
    public boolean isTzGrounded() {
        return (Boolean)getProperty(TZ_IS_GROUNDED);
    }

    @Override
    public boolean isAdvancedUrgencyDeckingEnabled() {
        Boolean enableAdvancedLogic = (Boolean) getProperty("enableAdvancedUrgencyDecking");
        // If the property is absent, advanced urgency decking counts as enabled; it is off only
        // when explicitly set to false.
        return enableAdvancedLogic != null ? enableAdvancedLogic : true;
    }

    private void setTzBlockGkey(Serializable inTzBlockGkey) {
        setProperty("EntityGkey", inTzBlockGkey);
        setProperty(TZ_BLOCK_GKEY, inTzBlockGkey);
    }

    @Override
    public List<TzDataOption> getRequiredTzDataOptions() {
        return (List<TzDataOption>)getProperty(REQUIRED_TZ_DATA);
    }

    @Override
    public boolean isTzDataRequired(TzDataOption inTzDataOption) {
        final List<TzDataOption> options = getRequiredTzDataOptions();
        // Uses the list stored under REQUIRED_TZ_DATA, which the constructor always sets, by
        // default to STACKS and TRAFFIC_REGIME.
        return options.contains(inTzDataOption);
    }

    public void addRequiredTzDataOption(final TzDataOption... inOptions) {
        // Replaces the whole stored list instead of appending to it: passing TRAFFIC_REGIME alone
        // drops STACKS. The list Arrays.asList returns has a fixed size.
        setProperty(REQUIRED_TZ_DATA, Arrays.asList(inOptions));
    }
}
