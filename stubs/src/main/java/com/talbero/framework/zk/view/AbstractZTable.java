/* Stand-in for the platform's com.talbero.framework.zk.view.AbstractZTable, which is not in this tree. */
package com.talbero.framework.zk.view;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.table.DefaultValueConverter;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.util.ValueHolder;
import org.zkoss.zk.ui.Page;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listhead;
import org.zkoss.zul.Listheader;
import org.zkoss.zul.ListModel;

import java.util.ArrayList;
import java.util.List;

/** A table listbox whose rows come from a model, one cell per column of its variform; refresh() reloads the rows. */
public abstract class AbstractZTable extends Listbox {

    private int _totalCount = -1;
    private Runnable _loader;
    private Runnable _detachHandler;
    private final List<MetafieldId> _columns = new ArrayList<>();
    private final DefaultValueConverter _converter = new DefaultValueConverter();

    protected AbstractZTable() {
        setItemRenderer((inItem, inRow, inIndex) -> {
            inItem.setValue(inRow);
            // a double-click on a row asks the table to open it (its controller listens to "onOpenRow")
            inItem.addForward(org.zkoss.zk.ui.event.Events.ON_DOUBLE_CLICK, this, "onOpenRow");
            for (MetafieldId column : _columns) {
                Object value = null;
                if (inRow instanceof ValueHolder && ((ValueHolder) inRow).isFieldPresent(column)) {
                    value = _converter.convert(((ValueHolder) inRow).getFieldValue(column), column, (ValueHolder) inRow);
                }
                inItem.appendChild(new Listcell(value == null ? "" : String.valueOf(value)));
            }
        });
    }

    /** Shows the visible columns of inTable: their headers, and one cell per column in each row. */
    public void setColumns(TableVariform inTable) {
        _columns.clear();
        Listhead head = getListhead();
        if (head == null) {
            head = new Listhead();
            appendChild(head);
        }
        head.getChildren().clear();
        for (MetafieldId fieldId : inTable.getVisibleFields(null)) {
            _columns.add(fieldId);
            head.appendChild(new Listheader(inTable.getLabel(fieldId.getFieldId())));
        }
    }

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

    /** Reloads the rows through the table's loader (its controller), else redraws them. */
    public void refresh() {
        if (_loader != null) {
            _loader.run();
        } else {
            redraw();
        }
    }

    public void setLoader(Runnable inLoader) {
        _loader = inLoader;
    }

    /** Runs inHandler when the table leaves its page (its window is closed). */
    public void setDetachHandler(Runnable inHandler) {
        _detachHandler = inHandler;
    }

    @Override
    public void onPageDetached(Page inPage) {
        super.onPageDetached(inPage);
        if (_detachHandler != null) {
            _detachHandler.run();
        }
    }

    /** Redraws the rows from the model. */
    public void redraw() {
        resetTotalCount();
        ListModel<?> model = getModel();
        if (model != null) {
            setModel(model);
        }
        invalidate();
    }
}
