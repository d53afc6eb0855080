/* Stand-in for the platform's com.talbero.framework.presentation.ui.table.ILiveTableController, which is not in this tree. */
package com.talbero.framework.presentation.ui.table;

import com.talbero.framework.portal.rx.ICarinaObserver;
import com.talbero.framework.util.ValueHolder;
import rx.Subscription;

import java.util.List;

/** A table controller that follows live changes: managers subscribe its observers to their caches' streams. */
public interface ILiveTableController extends ITableController {

    /** An observer handing each list of rows it receives to the table's method inCallbackMethodOnTable (onLiveAdd, onLiveUpdate, onLiveDelete). */
    ICarinaObserver<List<? extends ValueHolder>> createObserver(String inCallbackMethodOnTable);

    /** Keeps the subscription until the table is disposed, which unsubscribes it. */
    void addSubscription(Subscription inSubscription);
}
