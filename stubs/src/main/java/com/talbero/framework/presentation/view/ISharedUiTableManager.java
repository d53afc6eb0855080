/* Stand-in for the platform's com.talbero.framework.presentation.view.ISharedUiTableManager, which is not in this tree. */
package com.talbero.framework.presentation.view;

import com.talbero.framework.presentation.ui.table.ITableController;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** Supplies a table: its rows, the key of each row, the current selection and what the user may do. */
public interface ISharedUiTableManager {

    /** Binds the manager to its table and controller and merges inAttributes into its attributes, then initializes it. */
    void setup(TableVariform inTable, ITableController inController, Map<String, Object> inAttributes);

    /** The rows of the table for the arguments inArgs. */
    List<? extends ValueHolder> createModel(Map inArgs) throws BizViolation;

    Serializable getKeyForValueHolder(ValueHolder inValueHolder);

    Object getAttribute(String inName);

    List<ValueHolder> getCurrentSelection();

    /** Tells the manager which rows are selected now. */
    void setCurrentSelection(List<? extends ValueHolder> inSelection);

    void dispose();
}
