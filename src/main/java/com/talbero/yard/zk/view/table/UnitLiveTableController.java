/*
 * Extends a live-updating table controller for a table that mixes unit facility visit rows with
 * work instruction rows. When commands run on a selection, it splits the selected rows' keys by
 * entity kind and gives each command the list that matches its "entityname" attribute. Observers
 * made by createObserver push streamed value holders into the table's live streaming model, either
 * deleting them or adding and updating them, with isItAnAdd choosing per row between update,
 * replacement and addition. Changing the time frame stores it as an attribute, hands all
 * attributes to the shared table manager and refreshes the table.
 */
package com.talbero.yard.zk.view.table;

import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.rx.AbstractCarinaObserver;
import com.talbero.framework.portal.rx.ICarinaObserver;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.view.DelegatingValueHolder;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.zk.controller.LiveUpdateTableController;
import com.talbero.framework.zk.model.LiveStreamingTableModel;
import com.talbero.framework.zk.model.Modification;
import com.talbero.framework.zk.view.ZTable;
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
import org.springframework.security.context.SecurityContextHolder;

public class UnitLiveTableController extends LiveUpdateTableController {

    @Override
    protected void setSourceKeysOnCommands(List<Serializable> inSelectedKeys, List<IBaseCommand> inBaseCommands) {
        // A null command list returns at once, so the selection is never read.
        if (inBaseCommands == null) {
            return;
        }
        List<ValueHolder> selectedVhList = getSelectedItems();
        List<Serializable> wiGkeys = new ArrayList<>();
        List<Serializable> ufvGkeys = new ArrayList<>();
        for (ValueHolder valueHolder : selectedVhList) {
            // Selected rows may be wrapped in a DelegatingValueHolder, so the inner holder is
            // unwrapped to read the entity class name and key of the row itself.
            ValueObject vao = (valueHolder instanceof DelegatingValueHolder) ?
                    (ValueObject) ((DelegatingValueHolder) valueHolder).getInnerValueHolder() : (ValueObject) valueHolder;
            if ("UnitFacilityVisit".equals(vao.getEntityClassName())) {
                ufvGkeys.add(vao.getEntityPrimaryKey());
            } else if ("WorkInstruction".equals(vao.getEntityClassName())) {
                // A work instruction adds its own key to the instruction list and the key of its
                // visit to the visit list. For example, selecting visit V1 and instruction W2 of
                // visit V3 gives instruction keys [W2] and visit keys [V1, V3]. Keys are not
                // de-duplicated.
                wiGkeys.add(vao.getEntityPrimaryKey());
                ufvGkeys.add((Serializable) vao.getFieldValue(MovesCompoundField.WI_UYV_UFV));
            }
        }
        for (IBaseCommand baseCommand : inBaseCommands) {
            String entityName = (String) baseCommand.getAttribute("entityname");
            // Any command whose entityname is not "WorkInstruction", including a null one,
            // receives the visit keys.
            if ("WorkInstruction".equals(entityName)) {
                baseCommand.setSource(wiGkeys);
            } else {
                baseCommand.setSource(ufvGkeys);
            }
        }
    }

    public TimeFrame getTimeFrame() {
        return _timeFrame;
    }

    public void setTimeFrame(@NotNull TimeFrame inTimeFrame) {
        // The new value is compared with the stored "timeframe" attribute, so an equal value skips
        // both the model update and the refresh.
        TimeFrame existingTimeFrame = (TimeFrame) getAttribute("timeframe");
        if (Objects.equals(existingTimeFrame, inTimeFrame)) {
            LOGGER.trace("Skipping setting timeFrame as there is no change with the previous");
            return;
        }
        _timeFrame = inTimeFrame;
        setAttribute("timeframe", _timeFrame);
        // The whole attribute map is passed on, not only the time frame.
        updateModel(getAttributes());
    }

    /**
     * Get observer that will call to given callback method
     */
    public ICarinaObserver<List<? extends ValueHolder>> createObserver(final String inCallbackMethodOnTable) {
        PresentationContextUtils.getRequestContext();
        SecurityContextHolder.getContext();
        // The table is captured once, when the observer is created, and every later notification
        // uses it.
        final ZTable zTable = getTable();

        return new AbstractCarinaObserver<List<? extends ValueHolder>>() {
            @Override
            public void safeOnNext(@NotNull List<? extends ValueHolder> inValueHolders) {
                boolean success = false;
                // Only the exact name "onLiveDelete" deletes rows; any other name, null included,
                // adds or updates them.
                if ("onLiveDelete".equals(inCallbackMethodOnTable)) {
                    LiveStreamingTableModel model = (LiveStreamingTableModel) zTable.getModel();
                    success = model.streamingDelete(inValueHolders);
                } else {
                    LiveStreamingTableModel model = (LiveStreamingTableModel) zTable.getModel();
                    success = model.streamingAddOrUpdate(inValueHolders, (ValueHolder vh, Map<Serializable, DelegatingValueHolder> map) -> isItAnAdd(vh, map));
                }

                // A false result from the model is logged and then raised as a RuntimeException.
                if (!success) {
                    LOGGER.debug("Failed to process live streaming table model: " + inCallbackMethodOnTable);
                    throw new RuntimeException("Failed to process live streaming table model: ");
                }
            }
        };
    }

    /**
     * Decides how the given value holder changes the table: an update of an existing row, a replacement of the
     * unit facility visit row a work instruction belongs to, or an addition.
     */
    @Nullable
    public Modification<ValueHolder> isItAnAdd(ValueHolder inValueHolder, Map<Serializable, DelegatingValueHolder> inLookupCache) {
        Serializable primaryKey = inValueHolder.getEntityPrimaryKey();
        // The primary key is read before the type check, so a holder that is not a value object
        // still has getEntityPrimaryKey called on it.
        if (!(inValueHolder instanceof ValueObject) || primaryKey == null) {
            LOGGER.error("It's not an value object: " + inValueHolder);
            return null;
        }
        // Cache entries are keyed by a tuple of the entity class name and the primary key.
        Tuple<String, Serializable> key = Tuple.create(((ValueObject) inValueHolder).getEntityClassName(), primaryKey);
        // A visit already in the table is updated; a new visit falls through to the addition
        // below.
        if ("UnitFacilityVisit".equals(key.getFirst())) {
            if (inLookupCache.containsKey(key)) {
                return Modification.updated(inValueHolder);
            }
        } else if ("WorkInstruction".equals(key.getFirst())) {
            if (inLookupCache.containsKey(key)) {
                return Modification.updated(inValueHolder);
            }
            Serializable ufvGkey = (Serializable) inValueHolder.getFieldValue(MovesCompoundField.WI_UYV_UFV);
            if (ufvGkey == null) {
                LOGGER.error("Can't find ufv gkey: " + inValueHolder);
                return null;
            }
            Tuple<String, Serializable> ufvTuple = Tuple.create("UnitFacilityVisit", ufvGkey);
            // If the instruction's visit is shown as its own row, the instruction takes that row's
            // place. For example, instruction W5 of visit V3 arrives while the cache holds visit
            // V3 but not W5, so the V3 row is replaced by W5.
            if (inLookupCache.containsKey(ufvTuple)) {
                return Modification.replaced(inLookupCache.get(ufvTuple).getInnerValueHolder(), inValueHolder);
            }
        }
        // Rows of any other entity class are always treated as additions.
        return Modification.added(inValueHolder);
    }

    private void updateModel(Map<String, Object> inAttributes) {
        //Update model
        ((UnitLiveViewSharedUiTableManager) getSharedUiTableManager()).setAttributes(inAttributes);
        // The refresh reloads the table under the attributes that were just set.
        onRefreshClick();
    }

    private static final Logger LOGGER = Logger.getLogger(UnitLiveTableController.class);
    /**
     * Default not set
     */
    private TimeFrame _timeFrame;
}
