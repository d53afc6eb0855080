/* Stand-in for the platform's consumer of live data cache messages (bean "liveDataCacheConsumer"), which is not in this tree. */
package com.talbero.argo.portal.cache;

import com.google.common.collect.ImmutableMap;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.event.AbstractTxnCommitEntityEventFilter;
import com.talbero.framework.persistence.event.AbstractTxnCommitEntityEventInterceptor;
import com.talbero.framework.persistence.event.ITxnCommitEntityEventVOCallback;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.cache.IEntityCache;
import com.talbero.framework.portal.cache.IEntityCacheConfiguration;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.util.position.IPositionable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Feeds the store's committed entity changes into the live caches built on this node. For every cache of each yard
 * based cache provider created so far, of each yard whose live data caching is on, a change of an entity the cache
 * holds or refers to (as its configuration names them) goes in through the cache's own entry points: a new or updated
 * held entity is merged (entity name and the changed fields, a component of the entity as the map of its contained
 * fields by their last node), a deleted one is removed by its key, an update of a referred entity is merged. The live
 * positionable cache holds unit facility visits and work instructions keyed by (position type, gkey) and merges only
 * what it holds, so a new positionable (or one updated but not held yet) is put with its values fetched as the cache
 * fetches them; every other cache holds its own entity keyed by gkey and fetches a new one itself. Registered with the
 * store at start; stopConsumer of the reset cache delegate stops it.
 */
public class LiveDataCacheConsumer extends AbstractTxnCommitEntityEventInterceptor<AuditEvent, AbstractTxnCommitEntityEventFilter<AuditEvent>,
        ITxnCommitEntityEventVOCallback> {
    private static final Logger LOGGER = Logger.getLogger(LiveDataCacheConsumer.class);

    /** Entity name of the live positionable cache. */
    public static final String LIVE_POSITIONABLE = "LivePositionable";

    /** The entities a live positionable cache holds, by their position type. */
    private static final Map<String, IPositionable.PositionType> POSITIONABLE_ENTITIES = ImmutableMap.of(
            "UnitFacilityVisit", IPositionable.PositionType.UNIT_FACILITY_VISIT,
            "WorkInstruction", IPositionable.PositionType.WORK_INSTRUCTION);

    /** Stops taking the store's changes. */
    public void stop() {
        HibernateApi.getInstance().removeEntityEventInterceptor(this);
    }

    @Override
    public void receiveEntityAuditEvents(List<AuditEvent> inAuditEvents) {
        List<AuditEvent> events = new ArrayList<>();
        for (AuditEvent event : inAuditEvents) {
            if (event.getEntity() != null && event.getEntity().getPrimaryKey() instanceof Number) {
                events.add(event);
            }
        }
        if (events.isEmpty()) {
            return;
        }
        for (IYardBasedCacheProvider provider : createdProviders()) {
            for (Long yardGkey : provider.getAllActiveYardKeys()) {
                if (!provider.checkLiveDataCachingSetting(yardGkey)) {
                    continue;
                }
                for (IEntityCache cache : provider.getAllCachesForTheYard(yardGkey, false)) {
                    for (AuditEvent event : events) {
                        try {
                            feed(cache, event, yardGkey);
                        } catch (RuntimeException e) {
                            LOGGER.error("Cache " + cache.getEntityName() + " of yard " + yardGkey + " could not take " + event, e);
                        }
                    }
                }
            }
        }
    }

    /** The yard based cache providers already made (a provider not yet made has no caches). */
    private static List<IYardBasedCacheProvider> createdProviders() {
        ApplicationContext context = PortalApplicationContext.getApplicationContext();
        if (!(context instanceof ConfigurableApplicationContext)) {
            return Collections.emptyList();
        }
        List<IYardBasedCacheProvider> providers = new ArrayList<>();
        for (String name : context.getBeanNamesForType(IYardBasedCacheProvider.class, false, false)) {
            if (((ConfigurableApplicationContext) context).getBeanFactory().containsSingleton(name)) {
                providers.add((IYardBasedCacheProvider) context.getBean(name));
            }
        }
        return providers;
    }

    @SuppressWarnings("unchecked")
    private static void feed(IEntityCache inCache, AuditEvent inEvent, Long inYardGkey) {
        Entity entity = inEvent.getEntity();
        String entityName = entity.getEntityName();
        Long gkey = ((Number) entity.getPrimaryKey()).longValue();
        IEntityCacheConfiguration configuration = inCache.getEntityCacheConfiguration();
        boolean positionables = LIVE_POSITIONABLE.equals(inCache.getEntityName());
        List<String> heldEntities = positionables ? new ArrayList<>(POSITIONABLE_ENTITIES.keySet())
                : Collections.singletonList(inCache.getEntityName());
        if (heldEntities.contains(entityName)) {
            Object key = positionables ? Tuple.create(POSITIONABLE_ENTITIES.get(entityName), gkey) : gkey;
            if (inEvent.getTask() == AuditEvent.TASK_DELETE) {
                inCache.remove(key);
            } else if (!positionables || inEvent.getTask() == AuditEvent.TASK_UPDATE && inCache.getCachedEntityMap().containsKey(key)) {
                inCache.merge(entityName, changedValues(entity, inEvent.getFieldChanges(), configuration.getComponentFieldToContainedFieldListMap(entityName)));
            } else {
                List<ValueHolder> values = configuration.fetchValues(entityName, Collections.singletonList(gkey), ArgoScope.YARD, inYardGkey);
                if (!values.isEmpty()) {
                    inCache.put(key, values.get(0));
                }
            }
            return;
        }
        if (inEvent.getTask() == AuditEvent.TASK_UPDATE) {
            for (String heldEntity : heldEntities) {
                if (configuration.getRelatedEntityNameKeyFieldMap(heldEntity).containsKey(entityName)) {
                    inCache.merge(entityName, changedValues(entity, inEvent.getFieldChanges(), Collections.emptyMap()));
                    return;
                }
            }
        }
    }

    /**
     * The changed fields of inEntity with their new values (an entity as its key), each component of inComponents as
     * the map of its contained fields' values by their last node, as the caches merge them.
     */
    private static ValueObject changedValues(Entity inEntity, FieldChanges inChanges, Map<MetafieldId, List<MetafieldId>> inComponents) {
        ValueObject values = new ValueObject(inEntity.getEntityName());
        values.setEntityPrimaryKey(inEntity.getPrimaryKey());
        for (MetafieldId field : inChanges.getFieldIds()) {
            Object newValue = inChanges.getFieldChange(field).getNewValue();
            List<MetafieldId> containedFields = inComponents.get(field);
            if (containedFields != null && newValue != null) {
                Map<MetafieldId, Object> component = new HashMap<>();
                for (MetafieldId containedField : containedFields) {
                    component.put(containedField.getMfidRightMostNode(), keyOf(inEntity.getFieldValue(containedField)));
                }
                newValue = component;
            }
            values.setFieldValue(field, keyOf(newValue));
        }
        return values;
    }

    private static Object keyOf(Object inValue) {
        return inValue instanceof Entity ? ((Entity) inValue).getPrimaryKey() : inValue;
    }
}
