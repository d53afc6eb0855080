/* Stand-in for the platform's com.talbero.framework.zk.view.AbstractZTable, which is not in this tree. */
package com.talbero.framework.zk.view;

import org.zkoss.zul.Listbox;
import org.zkoss.zul.ListModel;

/** A table listbox whose rows come from a model; refresh() redraws the rows. */
public abstract class AbstractZTable extends Listbox {

    private int _totalCount = -1;

    /** Forgets the cached row count (after rows were added or removed). */
    public void resetTotalCount() {
        _totalCount = -1;
    }

    /** The number of rows of the model (0 without a model). */
    public int getTotalCount() {
        if (_totalCount < 0) {
            ListModel<?> model = getModel();
            _totalCount = model == null ? 0 : model.getSize();
        }
        return _totalCount;
    }

    /** The row model (raw, so callers may cast it to their model class). */
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public ListModel getModel() {
        return super.getModel();
    }

    /** Redraws the rows from the model. */
    public void refresh() {
        resetTotalCount();
        ListModel<?> model = getModel();
        if (model != null) {
            setModel(model);
        }
        invalidate();
    }
}
