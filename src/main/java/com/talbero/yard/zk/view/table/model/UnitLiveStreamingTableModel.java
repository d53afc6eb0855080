package com.talbero.yard.zk.view.table.model;

import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.framework.portal.cache.IEntityCache;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.util.ValueHolderFilter;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.presentation.view.DelegatingValueHolder;
import com.talbero.framework.presentation.view.ILiveSharedUiTableManager;
import com.talbero.framework.presentation.view.ISharedUiTableManager;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.zk.model.LiveStreamingTableModel;
import com.talbero.framework.zk.view.AbstractZTable;
import com.talbero.inventory.MovesField;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.security.context.SecurityContext;

/**
 * Work instruction streaming model, overrides how a row of an existing work
 * instruction is replaced.
 *
 * If the most recent update is a work instruction already in the table, its row is replaced when the work
 * instruction is complete, otherwise the addition is skipped.
 * Other rows are added when they match the predicate.
 */
public class UnitLiveStreamingTableModel extends LiveStreamingTableModel {

    public UnitLiveStreamingTableModel(@NotNull AbstractZTable inHostComponent,
                                       @NotNull String inVariformId,
                                       @NotNull List<DelegatingValueHolder> inData,
                                       @NotNull TableVariform inTable,
                                       @NotNull ISharedUiTableManager inSharedUiTableManager,
                                       @Nullable PredicateIntf inInitialPredicate,
                                       @Nullable Map<String, Object> inInitialModelArgs,
                                       @NotNull RequestContext inRequestContext,
                                       @NotNull SecurityContext inSecurityContext) {
        super(inHostComponent, inVariformId, inData, inTable, inSharedUiTableManager, inInitialPredicate,
                inInitialModelArgs, inRequestContext, inSecurityContext);
    }

    /**
     * When a new row needs to be added (or) Replaced for completed work instruction,
     * with a proximate candidate row.
     *
     * @param inNewVh   new value holder row to be added to the UI preview table
     * @param inLookupKey lookup key of the row
     */
    @Override
    protected void handleRowAddition(@NotNull ValueHolder inNewVh, Serializable inLookupKey) {
        // A key already in the lookup is never added twice; the duplicate is logged and dropped.
        if (_rowItemLookup.containsKey(inLookupKey)) {
            LOGGER.error(String.format("Skipping attempt to add an already existing row item" +
                    " (Vh pkey: %s", inNewVh.getEntityPrimaryKey()));
            return;
        }
        // Stored rows are always wrapped so they match the entries in the lookup map.
        DelegatingValueHolder addedDelegatingValueHolder = inNewVh instanceof DelegatingValueHolder ?
                (DelegatingValueHolder) inNewVh : new DelegatingValueHolder(inNewVh);

        ValueHolder recentUpdatedVh = (ValueHolder) inNewVh.getFieldValue(
                IEntityCache.MOST_RECENT_UPDATE_FOR_CACHED_ENTITY);
        // Replacement applies only when the last change is a work instruction that already has a
        // row and the manager supports live lookups.
        if (_sharedUiTableManager instanceof ILiveSharedUiTableManager && recentUpdatedVh != null
                && "WorkInstruction".equals(getEntityName(recentUpdatedVh))
                && _rowItemLookup.containsKey(
                _sharedUiTableManager.getKeyForValueHolder(recentUpdatedVh))) {

            // Only a completed work instruction may be replaced; otherwise nothing is added.
            boolean isCompletedWorkInstruction = WiMoveStageEnum.COMPLETE.equals((
                    (ValueObject) recentUpdatedVh).getFieldValue(MovesField.WI_MOVE_STAGE));
            if (!isCompletedWorkInstruction) {
                LOGGER.error(String.format("Programming error, Replacing work instruction %s whose move-stage" +
                        " isn't complete:", recentUpdatedVh));
                return;
            }
            DelegatingValueHolder vhRemoved = _rowItemLookup.remove(
                    _sharedUiTableManager.getKeyForValueHolder(recentUpdatedVh));
            // If the old row is not in the list, its key is already gone from the lookup and
            // nothing is inserted.
            if (!remove(vhRemoved)) {
                _zTable.resetTotalCount();
                LOGGER.error("Programming error, can't find item to replace:" + vhRemoved);
                return;
            }
            // The index is found after the removal, against the list without the old row.
            int foundIndexForWI = indexOfInsertion(getInnerList(), inNewVh, getComparator());
            _rowItemLookup.put(inLookupKey, addedDelegatingValueHolder);
            add(foundIndexForWI, addedDelegatingValueHolder);
            // The row count changes at the table level after each insertion, so the total is
            // reset.
            _zTable.resetTotalCount();
        } else {
            // Plain additions must match the current predicate; non-matching rows are silently
            // ignored.
            ValueHolderFilter predicateFilter = new ValueHolderFilter(getPredicate());
            if (predicateFilter.matches(inNewVh)) {
                int foundIndex = indexOfInsertion(getInnerList(), inNewVh, getComparator());
                _rowItemLookup.put(inLookupKey, addedDelegatingValueHolder);
                add(foundIndex, addedDelegatingValueHolder);
                _zTable.resetTotalCount();
            }
        }
    }

    /**
     * @param inRecentUpdatedVh field value holder entity
     * @return the entity name
     */
    @Nullable
    private static String getEntityName(ValueHolder inRecentUpdatedVh) {
        // Returns null when the holder is neither wrapped nor a value object.
        String recentUpdatedEntityName = null;
        ValueObject vao = null;
        if (inRecentUpdatedVh instanceof DelegatingValueHolder) {
            vao = (ValueObject) ((DelegatingValueHolder) inRecentUpdatedVh).getInnerValueHolder();
        } else if (inRecentUpdatedVh instanceof ValueObject) {
            vao = (ValueObject) inRecentUpdatedVh;
        }
        if (vao != null) {
            recentUpdatedEntityName = vao.getEntityClassName();
        }
        return recentUpdatedEntityName;
    }


    private static final Logger LOGGER = Logger.getLogger(UnitLiveStreamingTableModel.class);
}
