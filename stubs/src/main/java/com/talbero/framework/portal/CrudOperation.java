/* Stand-in for the platform's com.talbero.framework.portal.CrudOperation, which is not in this tree. */
package com.talbero.framework.portal;

import java.io.Serializable;

/** One create (1), update (2) or delete (3) of entities of a name, with the field changes to apply. */
public class CrudOperation implements Serializable {
    private final int _operation;
    private final String _entityName;
    private final FieldChanges _fieldChanges;
    private final Serializable[] _keys;

    public CrudOperation(Object inSource, int inOperation, String inEntityName, FieldChanges inFieldChanges, Serializable[] inKeys) {
        _operation = inOperation;
        _entityName = inEntityName;
        _fieldChanges = inFieldChanges;
        _keys = inKeys;
    }

    public int getOperation() {
        return _operation;
    }

    public String getEntityName() {
        return _entityName;
    }

    public FieldChanges getFieldChanges() {
        return _fieldChanges;
    }

    public Serializable[] getKeys() {
        return _keys;
    }
}
