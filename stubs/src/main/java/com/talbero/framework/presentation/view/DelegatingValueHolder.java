/* Stand-in for the platform's com.talbero.framework.presentation.view.DelegatingValueHolder, which is not in this tree. */
package com.talbero.framework.presentation.view;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.util.ValueHolder;
import org.jetbrains.annotations.NotNull;

import java.io.Serializable;

/**
 * A table row wrapping the value holder it shows; the wrapped holder can be replaced when the row's entity
 * changes, and the row marked obsolete when its entity is gone.
 */
public class DelegatingValueHolder implements ValueHolder {

    private ValueHolder _inner;
    private boolean _obsolete;

    public DelegatingValueHolder(@NotNull ValueHolder inInner) {
        _inner = inInner;
    }

    public ValueHolder getInnerValueHolder() {
        return _inner;
    }

    public void setInnerValueHolder(@NotNull ValueHolder inInner) {
        _inner = inInner;
    }

    public boolean isObsolete() {
        return _obsolete;
    }

    public void setObsolete(boolean inObsolete) {
        _obsolete = inObsolete;
    }

    @Override
    public Serializable getEntityPrimaryKey() {
        return _inner.getEntityPrimaryKey();
    }

    @Override
    public MetafieldId getPrimaryKeyField() {
        return _inner.getPrimaryKeyField();
    }

    @Override
    public MetafieldIdList getFields() {
        return _inner.getFields();
    }

    @Override
    public boolean isFieldPresent(MetafieldId inFieldId) {
        return _inner.isFieldPresent(inFieldId);
    }

    @Override
    public Object getFieldValue(MetafieldId inFieldId) {
        return _inner.getFieldValue(inFieldId);
    }

    @Override
    public Object getFieldValue(int inIndex) {
        return _inner.getFieldValue(inIndex);
    }

    @Override
    public String toString() {
        return "DelegatingValueHolder[" + _inner + (_obsolete ? ", obsolete]" : "]");
    }
}
