/* Stand-in for the platform's com.talbero.framework.zk.controller.LiveUpdateTableController, which is not in this tree. */
package com.talbero.framework.zk.controller;

import com.talbero.argo.zk.view.ArgoLiveZTable;
import com.talbero.framework.portal.rx.ICarinaObserver;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.message.MessageUtils;
import com.talbero.framework.presentation.ui.table.ILiveTableController;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.presentation.view.DelegatingValueHolder;
import com.talbero.framework.presentation.view.ISharedUiTableManager;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.zk.model.LiveStreamingTableModel;
import com.talbero.framework.zk.model.Modification;
import com.talbero.framework.zk.view.ZTable;
import org.apache.log4j.Logger;
import org.springframework.security.context.SecurityContextHolder;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.util.DesktopCleanup;
import org.zkoss.zul.Listitem;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A table controller whose rows are kept up to date by live streamed changes. */
public class LiveUpdateTableController extends DefaultTableController implements ILiveTableController {

    private static final Logger LOGGER = Logger.getLogger(LiveUpdateTableController.class);

    private volatile boolean _liveCompleted;

    private TableVariform _tableVariform;

    /** The subscriptions to the streams of changes, ended when the table leaves its page or its desktop goes. */
    private final CompositeSubscription _subscriptions = new CompositeSubscription();

    /**
     * Builds the table; its rows are loaded (by refresh) into a live streaming model. The subscriptions end when the
     * table leaves its page (its window closed) or when its desktop goes (the page reloaded or left).
     */
    @Override
    public Component open(TableVariform inTable, ISharedUiTableManager inManager, Map<String, Object> inAttributes) {
        _tableVariform = inTable;
        Component view = super.open(inTable, inManager, inAttributes);
        Desktop desktop = Executions.getCurrent() == null ? null : Executions.getCurrent().getDesktop();
        DesktopCleanup cleanup = inDesktop -> _subscriptions.unsubscribe();
        if (desktop != null) {
            desktop.addListener(cleanup);
        }
        getTable().setDetachHandler(() -> {
            _subscriptions.unsubscribe();
            if (desktop != null) {
                desktop.removeListener(cleanup);
            }
        });
        return view;
    }

    /** Keeps the subscription until the table leaves its page or its desktop goes; the page takes the changes by server push. */
    @Override
    public void addSubscription(Subscription inSubscription) {
        Execution exec = Executions.getCurrent();
        if (exec != null && !exec.getDesktop().isServerPushEnabled()) {
            exec.getDesktop().enableServerPush(true);
        }
        _subscriptions.add(inSubscription);
    }

    /**
     * Reloads the rows from the manager into a live streaming model that the streamed changes then keep up to date
     * (a live table's own model for an ArgoLiveZTable).
     */
    @Override
    public void refresh() {
        ZTable table = getTable();
        if (table == null || getSharedUiTableManager() == null) {
            return;
        }
        List<DelegatingValueHolder> rows = new ArrayList<>();
        try {
            if (table instanceof ArgoLiveZTable) {
                ((ArgoLiveZTable) table).setup(_tableVariform, getSharedUiTableManager());
                ((ArgoLiveZTable) table).loadLiveModel(null, getAttributes());
                table.resetTotalCount();
                return;
            }
            for (ValueHolder vh : getSharedUiTableManager().createModel(getAttributes())) {
                rows.add(new DelegatingValueHolder(vh));
            }
        } catch (BizViolation bv) {
            MessageUtils.handleException(bv);
            return;
        }
        table.setModel(new LiveStreamingTableModel(table, _tableVariform == null ? null : _tableVariform.getVariformId(), rows, _tableVariform,
                getSharedUiTableManager(), null, getAttributes(), PresentationContextUtils.getRequestContext(), SecurityContextHolder.getContext()));
        table.resetTotalCount();
    }

    /** The rows selected in the table. */
    public List<ValueHolder> getSelectedItems() {
        List<ValueHolder> selected = new ArrayList<>();
        ZTable table = getTable();
        if (table != null) {
            for (Listitem item : table.getSelectedItems()) {
                Object value = item.getValue();
                if (value instanceof ValueHolder) {
                    selected.add((ValueHolder) value);
                }
            }
        }
        return selected;
    }

    /** Reloads the rows. */
    public void onRefreshClick() {
        refresh();
    }

    /**
     * An observer applying streamed batches to the table's streaming model: "onLiveDelete" removes
     * rows, any other callback adds rows (or updates rows already shown).
     */
    public ICarinaObserver<List<? extends ValueHolder>> createObserver(final String inCallbackMethodOnTable) {
        return new ICarinaObserver<List<? extends ValueHolder>>() {
            @Override
            public void onNext(List<? extends ValueHolder> inValueHolders) {
                ZTable table = getTable();
                if (table == null || !(table.getModel() instanceof LiveStreamingTableModel)) {
                    LOGGER.error("no streaming table model for " + inCallbackMethodOnTable);
                    return;
                }
                LiveStreamingTableModel model = (LiveStreamingTableModel) table.getModel();
                if ("onLiveDelete".equals(inCallbackMethodOnTable)) {
                    model.streamingDelete(inValueHolders);
                } else {
                    model.streamingAddOrUpdate(inValueHolders, (inVh, inLookup) ->
                            inLookup.containsKey(getSharedUiTableManager().getKeyForValueHolder(inVh))
                                    ? Modification.updated(inVh) : Modification.added(inVh));
                }
            }

            @Override
            public void onError(Throwable inError) {
                LOGGER.error("live update failed for " + inCallbackMethodOnTable, inError);
            }

            @Override
            public void onCompleted() {
                disposeOnComplete();
            }
        };
    }

    /** The live stream has ended: no more changes will come. */
    public void disposeOnComplete() {
        _liveCompleted = true;
    }

    public boolean isLiveCompleted() {
        return _liveCompleted;
    }
}
