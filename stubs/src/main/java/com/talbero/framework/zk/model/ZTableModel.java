/* Stand-in for the platform's com.talbero.framework.zk.model.ZTableModel, which is not in this tree. */
package com.talbero.framework.zk.model;

import org.zkoss.zul.ListModelList;

import java.util.List;

/** The rows of a ZTable. */
public class ZTableModel<T> extends ListModelList<T> {

    public ZTableModel() {
    }

    public ZTableModel(List<T> inRows) {
        super(inRows, true);
    }
}
