/*
 * Models one yard stack for display: its name, the bin gkey of its section, its row, its column
 * and a selection flag. These values are also published as a compressed field list for the
 * string-compressible model. All fields are final and set once in the constructor. SlotViewModel
 * reads the protected fields and swaps in its own compressed list.
 */
package com.talbero.ngpc.presentation.view;

import com.google.common.collect.Lists;
import com.talbero.framework.presentation.ui.json.StringCompressibleModel;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.jetbrains.annotations.NotNull;

public class StackViewModel extends StringCompressibleModel {

    protected final String _name;
    protected final Long _targetViewBinGkey;
    protected final Long _row;
    protected final Long _column;
    protected final boolean _selected;

    /**
     * Used by toString; name "A01", column 4, row 2 and gkey 900 give "A01:4:2:900".
     */
    public static final String SLOT_NAME_FORMAT = "%s:%d:%d:%d";

    public StackViewModel(@NotNull Long inColumn, @NotNull Long inRow,
                          @NotNull String inName, @NotNull Long inTargetViewBinGkey, boolean inSelected) {

        _column = inColumn;
        _row = inRow;
        _name = inName;
        _targetViewBinGkey = inTargetViewBinGkey;
        _selected = inSelected;

        // The Serializable cast makes the list's element type Serializable, so the String, Long
        // and boolean values fit in one list. The order is gkey, name, column, row, selected.
        _compressibleModelFieldValues = Lists.newArrayList((Serializable) _targetViewBinGkey, _name, _column,
                _row, _selected);
    }

    public static StackViewModel from(IYardStoreStack inYardStack) {
        // The row index and bin gkey come from the stack's section rather than the stack itself; a
        // stack built this way always starts unselected.
        return new StackViewModel(inYardStack.getColumnIndex(), inYardStack.getSection().getRowIndex(),
                inYardStack.getBinName(), inYardStack.getSection().getBinGKey(), false);
    }

    public String getName() {
        return _name;
    }

    public Long getRow() {
        return _row;
    }

    public Long getColumn() {
        return _column;
    }

    public Long getTargetViewBinGkey() {
        return _targetViewBinGkey;
    }

    public boolean getSelected() {
        return _selected;
    }

    @Override
    public String toString() {
        return String.format(SLOT_NAME_FORMAT, _name, _column, _row, _targetViewBinGkey);
    }

    @Override
    public boolean equals(Object inO) {
        // Compares every non-static, non-transient field by reflection, so adding a field changes
        // equality and hashing.
        return EqualsBuilder.reflectionEquals(this, inO);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}
