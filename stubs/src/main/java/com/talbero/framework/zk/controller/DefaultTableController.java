/* Stand-in for the platform's com.talbero.framework.zk.controller.DefaultTableController, which is not in this tree. */
package com.talbero.framework.zk.controller;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.ui.message.MessageUtils;
import com.talbero.framework.presentation.ui.table.ITableController;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.presentation.view.ISharedUiTableManager;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.zk.model.ZTableModel;
import com.talbero.framework.zk.view.ZTable;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Listhead;
import org.zkoss.zul.Listheader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Shows a table variform as a ZTable (one column per visible field) holding the rows of its shared table manager. */
public class DefaultTableController implements ITableController {

    private ZTable _table;
    private ISharedUiTableManager _sharedUiTableManager;
    private final Map<String, Object> _attributes = new HashMap<>();

    @Override
    public Component open(TableVariform inTable, ISharedUiTableManager inManager, Map<String, Object> inAttributes) {
        _sharedUiTableManager = inManager;
        if (inAttributes != null) {
            _attributes.putAll(inAttributes);
        }
        _table = new ZTable();
        Listhead head = new Listhead();
        for (MetafieldId fieldId : inTable.getVisibleFields(null)) {
            String id = fieldId.getFieldId();
            String label = inTable.getLabel(id);
            head.appendChild(new Listheader(label == null ? id : label));
        }
        _table.appendChild(head);
        _table.setModel(new ZTableModel<>());
        for (Map.Entry<String, Object> e : _attributes.entrySet()) {
            _table.setAttribute(e.getKey(), e.getValue());
        }
        if (inManager != null) {
            inManager.setup(inTable, this, _attributes);
        }
        refresh();
        return _table;
    }

    /** Reloads the rows from the manager (with the table's attributes as arguments) and redraws them. */
    @Override
    public void refresh() {
        if (_table == null) {
            return;
        }
        if (_sharedUiTableManager != null) {
            try {
                _table.setModel(new ZTableModel<>(new ArrayList<ValueHolder>(_sharedUiTableManager.createModel(_attributes))));
            } catch (BizViolation bv) {
                MessageUtils.handleException(bv);
                return;
            }
        }
        _table.refresh();
    }

    public ZTable getTable() {
        return _table;
    }

    public ISharedUiTableManager getSharedUiTableManager() {
        return _sharedUiTableManager;
    }

    public Object getAttribute(String inName) {
        return _attributes.get(inName);
    }

    public void setAttribute(String inName, Object inValue) {
        _attributes.put(inName, inValue);
    }

    public Map<String, Object> getAttributes() {
        return _attributes;
    }
}
