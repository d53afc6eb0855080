package com.talbero.yard.zk.view.table.controller;

import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.cache.IEntityCache;
import com.talbero.framework.portal.rx.AbstractCarinaObserver;
import com.talbero.framework.portal.rx.ICarinaObserver;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.view.DelegatingValueHolder;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.zk.controller.LiveUpdateTableController;
import com.talbero.framework.zk.model.LiveStreamingTableModel;
import com.talbero.framework.zk.model.Modification;
import com.talbero.framework.zk.view.ZTable;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.yard.presentation.view.UnitLiveViewSharedUiTableManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UnitLiveTableController extends LiveUpdateTableController {
     /**
      * Commands act on work instructions or on unit facility visits, so the selected keys are
      * split by entity type before being handed out.
      */
     protected void setSourceKeysOnCommands(List<Serializable> inSelectedKeys, List<IBaseCommand> inBaseCommands) {
        if (inBaseCommands == null){
            return;
        }
        // Keys come from the current selection, so inSelectedKeys is not read here.
        List<ValueHolder> selectedVhList = getSelectedItems();
        List<Serializable> wiGkeys = new ArrayList<Serializable>();
        List<Serializable> ufvGkeys = new ArrayList<Serializable>();

        ValueObject vao;
        for (ValueHolder valueHolder : selectedVhList) {
        if (valueHolder instanceof DelegatingValueHolder){
            // Rows may be wrapped, so the inner value object supplies the entity name and key.
            vao = (ValueObject) ((DelegatingValueHolder)valueHolder).getInnerValueHolder();
        }
        else{
            vao = (ValueObject) valueHolder;
        }
        // A selected visit contributes only its own key.
        if ("UnitFacilityVisit".equals(vao.getEntityClassName())) {
            ufvGkeys.add(vao.getEntityPrimaryKey());
            continue;
        }
        // A selected work instruction adds its key and its owning visit's key, so visit commands
        // still apply to work instruction rows. Rows of any other entity are left out of both
        // lists.
        if ("WorkInstruction".equals(vao.getEntityClassName())) {
            wiGkeys.add(vao.getEntityPrimaryKey());
            ufvGkeys.add((Serializable) vao.getFieldValue(MovesCompoundField.WI_UYV_UFV));
        }
        }

        // For each command, based on its entity type, set an appropriate Source key
        for (IBaseCommand baseCommand : inBaseCommands) {
            // Any command not tagged for work instructions, including untagged ones, gets the
            // visit keys.
            String entityName = (String)baseCommand.getAttribute("entityname");
            if ("WorkInstruction".equals(entityName)) {
                baseCommand.setSource(wiGkeys);
            } else {
                baseCommand.setSource(ufvGkeys);
            }
        }
    }

    /**
     *
     * @return the time frame
     */
    public TimeFrame getTimeFrame() {
        return _timeFrame;
    }

    /**
     * Sets time frame
     *
     * @param inTimeFrame timeframe with start, end
     */
    public void setTimeFrame(@NotNull TimeFrame inTimeFrame) {
        // The stored attribute, not the field, is compared, so an equal time frame causes no
        // refresh of the model.
        TimeFrame existingTimeFrame = (TimeFrame)getAttribute("timeframe");
        if (Objects.equals(existingTimeFrame, inTimeFrame)) {
            LOGGER.trace("Skipping setting timeFrame as there is no change with the previous");
            return;
        }
        _timeFrame = inTimeFrame;

        // updates the table model too.
        setAttribute("timeframe", _timeFrame);
        // Pushes the attributes to the shared table manager and reloads the table.
        updateModel(getAttributes());
    }

    /**
     * Method is called to create an observer.
     * @param inCallbackMethodOnTable : onLiveDelete deletes the rows, any other callback adds or updates them
     *
     * @return an observer on onNext call tries to modify the current streaming table model.
     */
    @Override
    public ICarinaObserver<List<? extends ValueHolder>> createObserver(final String inCallbackMethodOnTable) {
        // The table is captured once here; a null table only fails when the first batch arrives.
        final ZTable zTable = getTable();
        return new AbstractCarinaObserver<List<? extends ValueHolder>>("Unit live add, delete, update") {

            /**
             * Applies the streamed changes to the table model.
             * @param inValueHolders changed rows to delete, add or update
             */
            @Override
            public void safeOnNext(@NotNull final List<? extends ValueHolder> inValueHolders) {

                if (zTable == null) {
                    // throwing exception, because there is nothing we can do
                    LOGGER.error("No table model found: " + inCallbackMethodOnTable);
                    throw new RuntimeException("No table model found. Failed to process live streaming table model: ");
                }
                // An empty batch changes nothing and is not reported as a failure.
                if (inValueHolders.isEmpty()) {
                    return;
                }

                boolean success =false;
                LiveStreamingTableModel model = (LiveStreamingTableModel) zTable.getModel();
                // Only the "onLiveDelete" callback removes rows; every other callback name adds or
                // updates.
                if ("onLiveDelete".equals(inCallbackMethodOnTable)) {
                    success = model.streamingDelete(inValueHolders);
                } else {
                    // isItAnAdd decides per row whether it is an add, update or replace.
                    success = model.streamingAddOrUpdate(inValueHolders, UnitLiveTableController.this::isItAnAdd);
                }

                // A failed apply is thrown so the observer's error handling sees it, not silently
                // dropped.
                if(!success){
                    LOGGER.debug("Failed to process live streaming table model: " + inCallbackMethodOnTable);
                    throw new RuntimeException("Failed to process live streaming table model: ");
                }
            }

            /**
             * Once complete, disposes the observer.
             */
            @Override
            public void safeOnCompleted() {
                // Completion of the stream releases this controller's subscription.
                UnitLiveTableController.this.disposeOnComplete();
            }
        };
    }


    /**
     * Determines how the incoming change modifies the table model.
     * @param inValueHolder of the incoming table model entities
     * @param inLookupCache of the current table model
     * @return Modification type according to what has been determined of INOUT valueHolder.
     */
    @Nullable
    public Modification<ValueHolder> isItAnAdd(@NotNull ValueHolder inValueHolder, Map<Serializable, DelegatingValueHolder> inLookupCache) {
        // Cache keys are (entity class name, primary key) tuples, so a row without a value object
        // or a key cannot be matched and is skipped by returning null.
        Serializable primaryKey = inValueHolder.getEntityPrimaryKey();
        if(!(inValueHolder instanceof ValueObject) || primaryKey==null){
            LOGGER.error("It's not a value object: " + inValueHolder);
            return null;
        }
        Tuple<String, Serializable> key = Tuple.create(((ValueObject)inValueHolder).getEntityClassName(),
                primaryKey);

        if ("UnitFacilityVisit".equals(key.getFirst())) {
            return determineUfvsModificationType(inValueHolder, inLookupCache, key);
        } else if ("WorkInstruction".equals(key.getFirst())) {
            return determineWorkInstructionModificationType(inValueHolder, inLookupCache, key);
        }
        // Entities other than visits and work instructions are always treated as new rows.
        return Modification.added(inValueHolder);
    }

    /**
     * Ufv modifications depend on the most recently updated cached entity.
     * @param inValueHolder change to be applied to the table
     * @param inLookupCache of the current table model
     * @param inKey of unit facility visit entity being updated
     * @return Modification type
     */
    @Nullable
    private Modification<ValueHolder> determineUfvsModificationType(@NotNull ValueHolder inValueHolder, Map<Serializable, DelegatingValueHolder> inLookupCache, Tuple<String, Serializable> inKey) {
        // A live cached row of the same visit is simply updated; an obsolete one falls through as
        // if absent.
        if (inLookupCache.containsKey(inKey) && !inLookupCache.get(inKey).isObsolete()) {
            return Modification.updated(inValueHolder);
        }
        // The visit carries the last change that touched it, which tells whether a work
        // instruction row currently stands in for it.
        ValueHolder recentUpdatedVh = (ValueHolder) inValueHolder.getFieldValue(
                IEntityCache.MOST_RECENT_UPDATE_FOR_CACHED_ENTITY);
        if (recentUpdatedVh != null) {
            String entityClassName = ((ValueObject)recentUpdatedVh).getEntityClassName();
            if ("WorkInstruction".equalsIgnoreCase(entityClassName)) {
                Serializable wiPrimaryKey = recentUpdatedVh.getEntityPrimaryKey();
                if (wiPrimaryKey == null) {
                    LOGGER.error("Can't find primary key for work instruction : " + inValueHolder);
                    return null;
                }

                Tuple<String, Serializable> wiTuple = Tuple.create("WorkInstruction", wiPrimaryKey);
                // The work instruction has no row, so the visit itself becomes a new row.
                if (!inLookupCache.containsKey(wiTuple)) {
                    return Modification.added(inValueHolder);
                }
                // While the move is not complete, the work instruction row stays and is refreshed
                // with that work instruction's data.
                if (!WiMoveStageEnum.COMPLETE.equals(recentUpdatedVh.getFieldValue(MovesField.WI_MOVE_STAGE))) {
                    return Modification.updated(recentUpdatedVh);
                }
                // Once the move is complete, the work instruction row is swapped for the visit
                // row.
                return Modification.replaced(recentUpdatedVh, inValueHolder);

            }
        }
        return Modification.added(inValueHolder);
    }

    /**
     * Work instruction modification evaluates:
     * It's existence in the cached registry. If its move state isn't complete, then consider the change as an update, else
     * a replace operation shall be performed.
     * @param inValueHolder of the change over live stream to the preview table
     * @param inLookupCache of the current table data records
     * @param inKey to look for the change type
     * @return Modification Type - null in case the ufv is not present but the wi is completed.
     */
    @Nullable
    private static Modification<ValueHolder> determineWorkInstructionModificationType(@NotNull ValueHolder inValueHolder, Map<Serializable, DelegatingValueHolder> inLookupCache, Tuple<String, Serializable> inKey) {
        // Uses the confirmed move stage, unlike the visit path, which reads the move stage.
        ValueHolder recentUpdatedVh = (ValueHolder) inValueHolder.getFieldValue(
                IEntityCache.MOST_RECENT_UPDATE_FOR_CACHED_ENTITY);
        String recentEntityClassName = null;
        if(recentUpdatedVh!=null){
            recentEntityClassName = ((ValueObject)recentUpdatedVh).getEntityClassName();
        }
        // A live cached row is updated when there is no recent change or the recent change is an
        // unfinished work instruction.
        if (inLookupCache.containsKey(inKey) && !inLookupCache.get(inKey).isObsolete() &&
                (recentEntityClassName== null ||
                        ("WorkInstruction".equalsIgnoreCase(recentEntityClassName)
                                && !WiMoveStageEnum.COMPLETE.equals((WiMoveStageEnum)
                                recentUpdatedVh.getFieldValue(MovesField.WI_CONFIRMED_MOVE_STAGE))))) {
            return Modification.updated(inValueHolder);
        }
        else if (recentEntityClassName!=null && "Unit".equalsIgnoreCase(recentEntityClassName)){
            return Modification.updated(inValueHolder);
        }
        Serializable ufvGkey = (Serializable)inValueHolder.getFieldValue(MovesCompoundField.WI_UYV_UFV);
        if (ufvGkey != null) {

            Tuple<String, Serializable> ufvTuple = Tuple.create("UnitFacilityVisit", ufvGkey);
            // An existing visit row is replaced by the work instruction row, so one unit shows at
            // most one of the two.
            if (inLookupCache.containsKey(ufvTuple)) {
                return Modification.replaced(((DelegatingValueHolder) inLookupCache.get(ufvTuple)).getInnerValueHolder(), inValueHolder);
            } else if(recentEntityClassName!=null &&
                    "WorkInstruction".equalsIgnoreCase(recentEntityClassName)
                    && WiMoveStageEnum.COMPLETE.equals((WiMoveStageEnum)
                    recentUpdatedVh.getFieldValue(MovesField.WI_CONFIRMED_MOVE_STAGE))){
                return null;
            }
            return Modification.added(inValueHolder);
        }
        LOGGER.error("Can't find ufv gkey for work instruction : " + inValueHolder);
        return null;

    }

    /**
     * update table model with latest attributes
     * @param inAttributes of latest user selected time-frame, etc
     */
    private void updateModel(Map<String, Object> inAttributes) {
        ((UnitLiveViewSharedUiTableManager)getSharedUiTableManager()).setAttributes(inAttributes);
        onRefreshClick();
    }

    private static final Logger LOGGER = Logger.getLogger(UnitLiveTableController.class);
    private TimeFrame _timeFrame;
}
