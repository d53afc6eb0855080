/* Stand-in for the platform's com.talbero.framework.zk.model.LiveStreamingTableModel, which is not in this tree. */
package com.talbero.framework.zk.model;

import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.presentation.view.DelegatingValueHolder;
import com.talbero.framework.presentation.view.ISharedUiTableManager;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.zk.view.AbstractZTable;
import org.apache.log4j.Logger;
import org.springframework.security.context.SecurityContext;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

/**
 * Table rows (wrapped value holders) changed by streamed batches: each row is known by the
 * shared table manager's key; additions go in at their sorted place. A batch streamed from another thread
 * changes the rows in an execution of the table's desktop (server push), as the page's components must be.
 */
public class LiveStreamingTableModel extends ZTableModel<DelegatingValueHolder> {

    private static final Logger LOGGER = Logger.getLogger(LiveStreamingTableModel.class);

    protected final AbstractZTable _zTable;
    protected final String _variformId;
    protected final TableVariform _table;
    protected final ISharedUiTableManager _sharedUiTableManager;
    protected final Map<Serializable, DelegatingValueHolder> _rowItemLookup = new HashMap<>();
    protected final RequestContext _requestContext;
    protected final SecurityContext _securityContext;
    private final PredicateIntf _predicate;
    private final Map<String, Object> _modelArgs;
    private Comparator<Object> _comparator;

    public LiveStreamingTableModel(AbstractZTable inHostComponent, String inVariformId, List<DelegatingValueHolder> inData,
                                   TableVariform inTable, ISharedUiTableManager inSharedUiTableManager, PredicateIntf inInitialPredicate,
                                   Map<String, Object> inInitialModelArgs, RequestContext inRequestContext, SecurityContext inSecurityContext) {
        super(inData);
        _zTable = inHostComponent;
        _variformId = inVariformId;
        _table = inTable;
        _sharedUiTableManager = inSharedUiTableManager;
        _predicate = inInitialPredicate;
        _modelArgs = inInitialModelArgs == null ? Collections.emptyMap() : inInitialModelArgs;
        _requestContext = inRequestContext;
        _securityContext = inSecurityContext;
        for (DelegatingValueHolder row : inData) {
            _rowItemLookup.put(_sharedUiTableManager.getKeyForValueHolder((ValueHolder) (Object) row), row);
        }
    }

    public PredicateIntf getPredicate() {
        return _predicate;
    }

    public Map<String, Object> getModelArgs() {
        return _modelArgs;
    }

    /** The row order (null: rows are appended). */
    public Comparator<Object> getComparator() {
        return _comparator;
    }

    public void setComparator(Comparator<Object> inComparator) {
        _comparator = inComparator;
    }

    /** Where the item goes in the sorted list: after the rows not greater than it (the end without a comparator). */
    protected static int indexOfInsertion(List<?> inList, Object inItem, Comparator<Object> inComparator) {
        if (inComparator == null) {
            return inList.size();
        }
        int low = 0;
        int high = inList.size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (inComparator.compare(inList.get(mid), inItem) <= 0) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return low;
    }

    /** Adds a new row (already wrapped) at its place. */
    protected void handleRowAddition(ValueHolder inNewVh, Serializable inLookupKey) {
        if (_rowItemLookup.containsKey(inLookupKey)) {
            LOGGER.error("row already present: " + inLookupKey);
            return;
        }
        Object row = inNewVh;
        if (!(row instanceof DelegatingValueHolder)) {
            LOGGER.error("row is not wrapped, not added: " + inLookupKey);
            return;
        }
        _rowItemLookup.put(inLookupKey, (DelegatingValueHolder) row);
        add(indexOfInsertion(getInnerList(), row, getComparator()), (DelegatingValueHolder) row);
        _zTable.resetTotalCount();
    }

    private boolean removeRow(ValueHolder inVh) {
        DelegatingValueHolder row = _rowItemLookup.remove(_sharedUiTableManager.getKeyForValueHolder(inVh));
        boolean removed = row != null && remove(row);
        _zTable.resetTotalCount();
        return removed;
    }

    /** Removes the rows of the value holders; false if one had no row. */
    public boolean streamingDelete(List<? extends ValueHolder> inValueHolders) {
        return onTablesDesktop(() -> {
            boolean all = true;
            for (ValueHolder vh : inValueHolders) {
                all &= removeRow(vh);
            }
            return all;
        });
    }

    /** Applies each value holder as the classifier says (added, updated, replaced; null: skipped); always true. */
    public boolean streamingAddOrUpdate(List<? extends ValueHolder> inValueHolders,
                                        BiFunction<ValueHolder, Map<Serializable, DelegatingValueHolder>, Modification<ValueHolder>> inClassifier) {
        return onTablesDesktop(() -> addOrUpdate(inValueHolders, inClassifier));
    }

    private boolean addOrUpdate(List<? extends ValueHolder> inValueHolders,
                                BiFunction<ValueHolder, Map<Serializable, DelegatingValueHolder>, Modification<ValueHolder>> inClassifier) {
        for (ValueHolder vh : inValueHolders) {
            Modification<ValueHolder> change = inClassifier.apply(vh, _rowItemLookup);
            if (change == null) {
                continue;
            }
            DelegatingValueHolder row = _rowItemLookup.get(_sharedUiTableManager.getKeyForValueHolder(change.getValue()));
            if (change.getType() == Modification.Type.UPDATED && row != null) {
                // the row shows the new values where it stands, still selected if it was
                row.setInnerValueHolder(change.getValue());
                set(indexOf(row), row);
                continue;
            }
            if (change.getType() == Modification.Type.REPLACED) {
                removeRow(change.getReplaced());
            } else if (change.getType() == Modification.Type.UPDATED) {
                removeRow(change.getValue());
            }
            handleRowAddition(change.getValue(), _sharedUiTableManager.getKeyForValueHolder(change.getValue()));
        }
        return true;
    }

    /**
     * Runs a change of the rows at once in an execution of the table's desktop; otherwise in the desktop's next
     * execution by server push (answering true), or not at all when the table has no desktop or its desktop is gone or
     * has no server push.
     */
    private boolean onTablesDesktop(BooleanSupplier inChange) {
        Desktop desktop = _zTable.getDesktop();
        Execution current = Executions.getCurrent();
        if (desktop != null && current != null && current.getDesktop() == desktop) {
            return inChange.getAsBoolean();
        }
        if (desktop != null && desktop.isAlive() && desktop.isServerPushEnabled()) {
            Executions.schedule(desktop, inEvent -> inChange.getAsBoolean(), new Event("onLiveRows", _zTable));
        } else {
            LOGGER.debug("table not reachable, change dropped");
        }
        return true;
    }
}
