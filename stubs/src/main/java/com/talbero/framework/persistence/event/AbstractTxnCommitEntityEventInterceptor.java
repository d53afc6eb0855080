/* Stand-in for the platform's com.talbero.framework.persistence.event.AbstractTxnCommitEntityEventInterceptor, which is not in this tree. */
package com.talbero.framework.persistence.event;

import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.ValueHolder;
import org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the audit events of committed entity changes (registered with the store through
 * {@link HibernateApi#addEntityEventInterceptor}), runs them through its filters and hands the values kept, per
 * entity and task, to the callback registered for the entity.
 */
public abstract class AbstractTxnCommitEntityEventInterceptor<E extends AuditEvent, F extends AbstractTxnCommitEntityEventFilter<E>,
        C extends ITxnCommitEntityEventVOCallback> {
    private static final Logger LOGGER = Logger.getLogger(AbstractTxnCommitEntityEventInterceptor.class);

    private final List<F> _filters = new CopyOnWriteArrayList<>();
    private final Map<EntityId, C> _callbacks = new LinkedHashMap<>();
    /** Values kept, by entity, then task; filled by receiveEntityAuditEvents, emptied by processEvents. */
    private final Map<EntityId, Map<Integer, List<ValueHolder>>> _pending = new LinkedHashMap<>();

    /** Registers this interceptor with the store, as the platform does for each interceptor bean at start (its init-method). */
    @SuppressWarnings("unchecked")
    public void registerWithStore() {
        HibernateApi.getInstance().addEntityEventInterceptor((AbstractTxnCommitEntityEventInterceptor<AuditEvent, ?, ?>) this);
    }

    protected void registerFilter(F inFilter) {
        _filters.add(inFilter);
    }

    protected synchronized void registerProcessCallback(EntityId inEntityId, C inCallback) {
        _callbacks.put(inEntityId, inCallback);
    }

    public synchronized void receiveEntityAuditEvents(List<E> inAuditEvents) {
        for (E event : inAuditEvents) {
            if (event.getEntity() == null) {
                continue;
            }
            EntityId entityId = EntityIdFactory.valueOf(event.getEntity().getEntityName());
            for (F filter : _filters) {
                ValueHolder kept = filter.filter(event.getTask(), event);
                if (kept != null) {
                    _pending.computeIfAbsent(entityId, k -> new LinkedHashMap<>())
                            .computeIfAbsent(event.getTask(), k -> new ArrayList<>()).add(kept);
                }
            }
        }
    }

    /** Hands the pending values to the callbacks; answers whether there were any. */
    public boolean processEvents() {
        Map<EntityId, Map<Integer, List<ValueHolder>>> pending;
        Map<EntityId, C> callbacks;
        synchronized (this) {
            if (_pending.isEmpty()) {
                return false;
            }
            pending = new LinkedHashMap<>(_pending);
            _pending.clear();
            callbacks = new LinkedHashMap<>(_callbacks);
        }
        for (Map.Entry<EntityId, Map<Integer, List<ValueHolder>>> byEntity : pending.entrySet()) {
            C callback = callbacks.get(byEntity.getKey());
            if (callback == null) {
                LOGGER.warn("No callback registered for " + byEntity.getKey() + "; dropping its events");
                continue;
            }
            for (Map.Entry<Integer, List<ValueHolder>> byTask : byEntity.getValue().entrySet()) {
                try {
                    callback.process(byEntity.getKey(), byTask.getKey(), byTask.getValue());
                } catch (RuntimeException e) {
                    LOGGER.error("Processing " + byEntity.getKey() + " task " + byTask.getKey() + " failed", e);
                }
            }
        }
        return true;
    }
}
