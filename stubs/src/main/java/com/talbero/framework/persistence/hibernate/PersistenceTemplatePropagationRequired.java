/* Stand-in for the platform's com.talbero.framework.persistence.hibernate.PersistenceTemplatePropagationRequired, which is not in this tree. */
package com.talbero.framework.persistence.hibernate;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;

/** Runs the callback inside the thread's current transaction if there is one, else in a new one. */
public class PersistenceTemplatePropagationRequired<T> extends PersistenceTemplate<T> {

    public PersistenceTemplatePropagationRequired(UserContext inUserContext) {
        super(inUserContext);
    }

    @Override
    public MessageCollector invoke(CarinaPersistenceCallback<T> inCallback) {
        if (!TransactionParms.isBound()) {
            return super.invoke(inCallback);
        }
        MessageCollector mc = TransactionParms.getBoundParms().getMessageCollector();
        runIn(inCallback, mc);
        return finish(inCallback, mc);
    }
}
