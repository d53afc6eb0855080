/* Stand-in for the platform's com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent, which is not in this tree. */
package com.talbero.framework.ulc.server.application.event;

import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.util.UserAction;

import java.io.Serializable;

/** A UI event about entities: what was done (the action) to which entities (name and primary keys). */
public class CarinaEntityUIEvent extends CarinaUIEvent {

    private final UserAction _action;
    private final String _entityName;
    private final Serializable[] _primaryKeys;

    public CarinaEntityUIEvent(Object inSource, UserAction inAction, String inEntityName, Serializable[] inPrimaryKeys) {
        super(inSource);
        _action = inAction;
        _entityName = inEntityName;
        _primaryKeys = inPrimaryKeys == null ? new Serializable[0] : inPrimaryKeys.clone();
    }

    public UserAction getAction() {
        return _action;
    }

    public String getEntityName() {
        return _entityName;
    }

    public Serializable[] getPrimaryKeys() {
        return _primaryKeys.clone();
    }
}
