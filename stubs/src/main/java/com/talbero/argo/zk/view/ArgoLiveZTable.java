/* Stand-in for the platform's com.talbero.argo.zk.view.ArgoLiveZTable, which is not in this tree. */
package com.talbero.argo.zk.view;

import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.presentation.view.DelegatingValueHolder;
import com.talbero.framework.presentation.view.ISharedUiTableManager;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.zk.model.ZTableModel;
import com.talbero.framework.zk.view.ZTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A ZK table whose rows are live: the rows come from the shared UI table manager of its variform, wrapped so the
 * live model can swap them, and the subclass makes the (streaming) table model.
 */
public abstract class ArgoLiveZTable extends ZTable {
    protected String _variformId;
    protected ISharedUiTableManager _sharedUiManager;
    private TableVariform _tableVariform;

    /** Binds the table to its variform and the shared UI table manager giving its rows. */
    public void setup(TableVariform inTable, ISharedUiTableManager inSharedUiManager) {
        _tableVariform = inTable;
        _variformId = inTable == null ? null : inTable.getVariformId();
        _sharedUiManager = inSharedUiManager;
        if (inTable != null) {
            setColumns(inTable);
        }
    }

    public TableVariform getTableVariform() {
        return _tableVariform;
    }

    /** Loads the rows for inArgs (limited by inPredicate in the model) and shows them. */
    public void loadLiveModel(PredicateIntf inPredicate, Map inArgs) throws BizViolation {
        List<DelegatingValueHolder> rows = new ArrayList<>();
        for (ValueHolder vh : _sharedUiManager.createModel(inArgs)) {
            rows.add(new DelegatingValueHolder(vh));
        }
        setModel(getLiveTableModel(inPredicate, inArgs, rows));
    }

    /** The live model over the wrapped rows. */
    protected abstract ZTableModel<? extends ValueHolder> getLiveTableModel(PredicateIntf inPredicate, Map inArgs,
                                                                           List<DelegatingValueHolder> inWrapperList);
}
