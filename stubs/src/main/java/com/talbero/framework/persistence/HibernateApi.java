/* Stand-in for the platform's com.talbero.framework.persistence.HibernateApi, which is not in this tree. */
package com.talbero.framework.persistence;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.event.AbstractTxnCommitEntityEventInterceptor;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.query.AggregateFunctionType;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Join;
import com.talbero.framework.portal.query.JoinType;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.OuterQueryMetafieldId;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.vividsolutions.jts.geom.Geometry;
import org.hibernate.FlushMode;
import org.hibernate.Session;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

/**
 * The persistence store: an in-memory store of entities by class and primary key (gkeys are assigned on save),
 * and the runner of {@link DomainQuery}s over it.
 */
public class HibernateApi {
    private static final HibernateApi INSTANCE = new HibernateApi();
    private static final PredicateIntf DEFAULT_FILTER = ObsoletableFilterFactory.createShowActiveFilter();

    /** Entities by their top persistent class (the one just below HibernatingEntity), then by key. */
    private final Map<Class<?>, Map<Serializable, HibernatingEntity>> _store = new ConcurrentHashMap<>();
    /** The last gkey given in each top class's sequence, as each table has its own. */
    private final Map<Class<?>, AtomicLong> _lastGkeys = new ConcurrentHashMap<>();
    private final Map<Class<?>, Field> _keyFields = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<AbstractTxnCommitEntityEventInterceptor<AuditEvent, ?, ?>> _interceptors = new CopyOnWriteArrayList<>();
    /** Field values of each entity as the interceptors last saw them, by (top class, key). */
    private final Map<List<Object>, Map<MetafieldId, Object>> _snapshots = new ConcurrentHashMap<>();

    protected HibernateApi() {
    }

    public static HibernateApi getInstance() {
        return INSTANCE;
    }

    // ---- entities by key ----

    /**
     * Stores the entity, assigning a gkey if it has none; answers its key. In a unit of work its changes are checked
     * by its validateChanges when the unit flushes, as the platform's flush runs them.
     */
    public Serializable save(Object inEntity) {
        HibernatingEntity entity = asEntity(inEntity);
        if (entity.getPrimaryKey() == null) {
            assignGkey(entity);
        }
        Map<Serializable, HibernatingEntity> byKey = mapFor(entity.getClass());
        boolean stored = byKey.get(entity.getPrimaryKey()) == entity;
        Map<MetafieldId, Object> before = stored ? _snapshots.get(rowKey(entity)) : null;
        Map<MetafieldId, Object> current = fieldValues(entity);
        FieldChanges changes = changesBetween(before, current);
        recordInUnitOfWork(entity, !stored);
        if (!UNITS.get().isEmpty() && !UNITS.get().get(UNITS.get().size() - 1)._saved.containsKey(entity)) {
            UNITS.get().get(UNITS.get().size() - 1)._saved.put(entity, before);
        }
        HibernatingEntity previous = byKey.put(entity.getPrimaryKey(), entity);
        keepGeometries(entity);
        _snapshots.put(rowKey(entity), current);
        if (before == null || changes.getFieldChangeCount() > 0) {
            fireEntityChange(entity, previous == null ? AuditEvent.TASK_INSERT : AuditEvent.TASK_UPDATE, changes);
        }
        return entity.getPrimaryKey();
    }

    /** How many entities of each entity class the store holds. */
    public Map<String, Integer> getStoredEntityCounts() {
        Map<String, Integer> counts = new java.util.TreeMap<>();
        for (Map<Serializable, HibernatingEntity> byKey : _store.values()) {
            for (HibernatingEntity entity : byKey.values()) {
                counts.merge(entity.getEntityName(), 1, Integer::sum);
            }
        }
        return counts;
    }

    // ---- entity change interceptors ----

    /** Interceptors told of every insert, update and delete in the store, once it is done. */
    public void addEntityEventInterceptor(AbstractTxnCommitEntityEventInterceptor<AuditEvent, ?, ?> inInterceptor) {
        _interceptors.addIfAbsent(inInterceptor);
    }

    public void removeEntityEventInterceptor(AbstractTxnCommitEntityEventInterceptor<AuditEvent, ?, ?> inInterceptor) {
        _interceptors.remove(inInterceptor);
    }

    /** Tells the interceptors of a change of inEntity (inChanges: the fields changed since it was last stored). An Auditable entity vets it. */
    private void fireEntityChange(HibernatingEntity inEntity, int inTask, FieldChanges inChanges) {
        if (_interceptors.isEmpty()) {
            return;
        }
        AuditEvent event = new AuditEvent(inEntity, inTask, inChanges);
        if (inEntity instanceof Auditable) {
            event = ((Auditable) inEntity).vetAuditEvent(event);
            if (event == null) {
                return;
            }
        }
        List<AuditEvent> events = Collections.singletonList(event);
        for (AbstractTxnCommitEntityEventInterceptor<AuditEvent, ?, ?> interceptor : _interceptors) {
            interceptor.receiveEntityAuditEvents(events);
            interceptor.processEvents();
        }
    }

    /** The values of the entity's simple fields, as its row holds them. */
    private static Map<MetafieldId, Object> fieldValues(HibernatingEntity inEntity) {
        Map<MetafieldId, Object> values = new LinkedHashMap<>();
        for (MetafieldId fieldId : inEntity.getSimpleFieldIds()) {
            try {
                values.put(fieldId, inEntity.getFieldValue(fieldId));
            } catch (RuntimeException e) {
                // a getter that cannot answer now is not a field value
            }
        }
        return values;
    }

    /** The fields whose values differ between the rows (inBefore null: a new row, every field set), arrays by content. */
    private static FieldChanges changesBetween(Map<MetafieldId, Object> inBefore, Map<MetafieldId, Object> inAfter) {
        FieldChanges changes = new FieldChanges();
        for (Map.Entry<MetafieldId, Object> field : inAfter.entrySet()) {
            Object prior = inBefore == null ? null : inBefore.get(field.getKey());
            if (!Objects.deepEquals(prior, field.getValue())) {
                changes.setFieldChange(field.getKey(), prior, field.getValue());
            }
        }
        return changes;
    }

    private static List<Object> rowKey(HibernatingEntity inEntity) {
        return Arrays.asList(topClass(inEntity.getClass()), inEntity.getPrimaryKey());
    }

    // ---- units of work ----

    /** Marks an entity that the unit of work inserted (it had no row before). */
    private static final Object[] INSERTED = new Object[0];
    /** The units of work running on this thread, innermost last. */
    private static final ThreadLocal<List<UnitOfWork>> UNITS = ThreadLocal.withInitial(ArrayList::new);

    /**
     * A unit of work: the entities it met (read or wrote), each with its fields as they were before it, and those it
     * saved since its last flush, each with its row before that (null: inserted).
     */
    private static final class UnitOfWork {
        private final Map<HibernatingEntity, Object[]> _before = new java.util.IdentityHashMap<>();
        private final Map<HibernatingEntity, Map<MetafieldId, Object>> _saved = new java.util.IdentityHashMap<>();
    }

    /** Begins a unit of work (a transaction) on this thread; end it with {@link #endUnitOfWork}. */
    public void beginUnitOfWork() {
        UNITS.get().add(new UnitOfWork());
    }

    /**
     * Ends the innermost unit of work. With inRollback, what it changed is undone, as a database rolls back a failed
     * transaction: the entities it met get back the fields they had when it first met them (a deleted one is stored
     * again) and those it inserted leave the store.
     */
    public void endUnitOfWork(boolean inRollback) {
        List<UnitOfWork> units = UNITS.get();
        UnitOfWork unit = units.remove(units.size() - 1);
        if (!inRollback) {
            return;
        }
        List<Map.Entry<HibernatingEntity, Object[]>> entries = new ArrayList<>(unit._before.entrySet());
        Collections.reverse(entries);
        for (Map.Entry<HibernatingEntity, Object[]> entry : entries) {
            HibernatingEntity entity = entry.getKey();
            Map<Serializable, HibernatingEntity> byKey = mapFor(entity.getClass());
            boolean stored = byKey.get(entity.getPrimaryKey()) == entity;
            if (entry.getValue() == INSERTED) {
                if (stored) {
                    byKey.remove(entity.getPrimaryKey());
                    _snapshots.remove(rowKey(entity));
                    _geometries.remove(rowKey(entity));
                    fireEntityChange(entity, AuditEvent.TASK_DELETE, new FieldChanges());
                }
                continue;
            }
            if (Arrays.equals(rawFields(entity), entry.getValue()) && stored && !unit._saved.containsKey(entity)) {
                continue;
            }
            List<Field> fields = persistentFields(entity.getClass());
            for (int i = 0; i < fields.size(); i++) {
                setField(fields.get(i), entity, entry.getValue()[i]);
            }
            byKey.put(entity.getPrimaryKey(), entity);
            keepGeometries(entity);
            Map<MetafieldId, Object> current = fieldValues(entity);
            FieldChanges changes = changesBetween(_snapshots.put(rowKey(entity), current), current);
            if (!stored || changes.getFieldChangeCount() > 0) {
                fireEntityChange(entity, stored ? AuditEvent.TASK_UPDATE : AuditEvent.TASK_INSERT, changes);
            }
        }
    }

    /** Notes in the running unit of work (if any) the fields inEntity has (inInserted: none, it is new), the first time the unit meets it. */
    private void recordInUnitOfWork(HibernatingEntity inEntity, boolean inInserted) {
        List<UnitOfWork> units = UNITS.get();
        if (!units.isEmpty()) {
            units.get(units.size() - 1)._before.computeIfAbsent(inEntity, e -> inInserted ? INSERTED : rawFields(e));
        }
    }

    /** The non-static fields of each entity class (the columns of its row, its key among them). */
    private final Map<Class<?>, List<Field>> _persistentFields = new ConcurrentHashMap<>();

    private List<Field> persistentFields(Class<?> inClass) {
        return _persistentFields.computeIfAbsent(inClass, c -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> k = c; k != null && k != HibernatingEntity.class; k = k.getSuperclass()) {
                for (Field field : k.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            return fields;
        });
    }

    /** The values of the entity's fields (a collection as a copy of its elements). */
    private Object[] rawFields(HibernatingEntity inEntity) {
        List<Field> fields = persistentFields(inEntity.getClass());
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++) {
            Object value = getField(fields.get(i), inEntity);
            values[i] = value instanceof Set ? new LinkedHashSet<>((Set<?>) value) : value instanceof List ? new ArrayList<>((List<?>) value) : value;
        }
        return values;
    }

    /** An entity the store hands out (by key or as a query's entity): its geometry is this read's, and the unit of work notes it. */
    private <T> T handOut(T inEntity) {
        if (inEntity instanceof HibernatingEntity) {
            readGeometries((HibernatingEntity) inEntity);
            recordInUnitOfWork((HibernatingEntity) inEntity, false);
        }
        return inEntity;
    }

    // ---- geometries ----

    /** Geometry fields of each entity class. */
    private final Map<Class<?>, List<Field>> _geometryFields = new ConcurrentHashMap<>();
    /** For each stored entity's geometry fields: the value its row holds (a copy) and the instance last handed out with it. */
    private final Map<List<Object>, Map<Field, Geometry[]>> _geometries = new ConcurrentHashMap<>();

    private List<Field> geometryFields(Class<?> inClass) {
        return _geometryFields.computeIfAbsent(inClass, c -> persistentFields(c).stream()
                .filter(f -> Geometry.class.isAssignableFrom(f.getType())).collect(java.util.stream.Collectors.toList()));
    }

    /**
     * Writes the entity's geometries to its row: a geometry set since the last read or save (a new instance); one
     * changed in place is not written, as the platform's dirty check sees the same value.
     */
    private void keepGeometries(HibernatingEntity inEntity) {
        List<Field> fields = geometryFields(inEntity.getClass());
        if (fields.isEmpty()) {
            return;
        }
        Map<Field, Geometry[]> row = _geometries.computeIfAbsent(rowKey(inEntity), k -> new ConcurrentHashMap<>());
        for (Field field : fields) {
            Geometry value = (Geometry) getField(field, inEntity);
            Geometry[] kept = row.get(field);
            if (kept == null || kept[1] != value) {
                row.put(field, new Geometry[]{value == null ? null : (Geometry) value.clone(), value});
            }
        }
    }

    /** A read of the entity: a geometry changed in place since its last read gets the row's value back, as a copy of its own. */
    private void readGeometries(HibernatingEntity inEntity) {
        Map<Field, Geometry[]> row = _geometries.get(rowKey(inEntity));
        if (row == null) {
            keepGeometries(inEntity);
            return;
        }
        for (Field field : geometryFields(inEntity.getClass())) {
            Geometry value = (Geometry) getField(field, inEntity);
            Geometry[] kept = row.get(field);
            if (kept == null || kept[1] != value) {
                // set and not saved: the platform's flush writes it
                row.put(field, new Geometry[]{value == null ? null : (Geometry) value.clone(), value});
            } else if (value != null && !value.equalsExact(kept[0])) {
                Geometry copy = (Geometry) kept[0].clone();
                setField(field, inEntity, copy);
                kept[1] = copy;
            }
        }
    }

    public void saveOrUpdate(Object inEntity) {
        save(inEntity);
    }

    /** The store holds the entity objects themselves, so an update only makes sure the entity is stored. */
    public void update(Object inEntity) {
        save(inEntity);
    }

    /** The stored entity of inClass (or a subclass) with key inKey, or null. */
    public <T> T load(Class<T> inClass, Serializable inKey) {
        if (inKey == null) {
            return null;
        }
        Map<Serializable, HibernatingEntity> byKey = _store.get(topClass(inClass));
        HibernatingEntity entity = byKey == null ? null : byKey.get(inKey);
        if (entity == null && inKey instanceof Number && !(inKey instanceof Long) && byKey != null) {
            entity = byKey.get(((Number) inKey).longValue());
        }
        return inClass.isInstance(entity) ? handOut(inClass.cast(entity)) : null;
    }

    public <T> T get(Class<T> inClass, Serializable inKey) {
        return load(inClass, inKey);
    }

    public <T> T downcast(Object inEntity, Class<T> inClass) {
        return inClass.cast(inEntity);
    }

    public void delete(Object inEntity) {
        delete(inEntity, false);
    }

    /**
     * Removes the entity from the store, after its preDelete(). inDatabaseDelete false (and the one-argument delete):
     * an obsoleteable entity that another stored entity refers to can't leave the database, so it is marked obsolete.
     */
    public void delete(Object inEntity, boolean inDatabaseDelete) {
        if (inEntity == null) {
            return;
        }
        HibernatingEntity entity = asEntity(inEntity);
        Map<Serializable, HibernatingEntity> byKey = _store.get(topClass(entity.getClass()));
        if (byKey == null || entity.getPrimaryKey() == null || byKey.get(entity.getPrimaryKey()) != entity) {
            return;
        }
        if (!inDatabaseDelete && entity instanceof IObsoleteable && HibernatingEntity.findMethod(entity.getClass(), "setLifeCycleState", 1) != null
                && isReferenced(entity)) {
            entity.setFieldValue(MetafieldIdFactory.valueOf("lifeCycleState"), LifeCycleStateEnum.OBSOLETE);
            save(entity);
            return;
        }
        entity.preDelete();
        recordInUnitOfWork(entity, false);
        byKey.remove(entity.getPrimaryKey());
        _snapshots.remove(rowKey(entity));
        _geometries.remove(rowKey(entity));
        fireEntityChange(entity, AuditEvent.TASK_DELETE, new FieldChanges());
    }

    /** Entity-typed fields of each class that can hold an entity of the other class. */
    private final Map<Class<?>, Map<Class<?>, List<Field>>> _referenceFields = new ConcurrentHashMap<>();

    /** Whether another stored entity refers to inEntity (a reference field holding it). */
    private boolean isReferenced(HibernatingEntity inEntity) {
        for (Map<Serializable, HibernatingEntity> byKey : _store.values()) {
            for (HibernatingEntity other : byKey.values()) {
                if (other == inEntity) {
                    continue;
                }
                for (Field field : referenceFields(other.getClass(), inEntity.getClass())) {
                    if (getField(field, other) == inEntity) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private List<Field> referenceFields(Class<?> inClass, Class<?> inReferredClass) {
        return _referenceFields.computeIfAbsent(inClass, c -> new ConcurrentHashMap<>()).computeIfAbsent(inReferredClass, r -> persistentFields(inClass)
                .stream().filter(f -> HibernatingEntity.class.isAssignableFrom(f.getType()) && f.getType().isAssignableFrom(r))
                .collect(java.util.stream.Collectors.toList()));
    }

    public void batchDelete(String inEntityName, Serializable[] inKeys) {
        for (HibernatingEntity entity : findByKeys(inEntityName, inKeys)) {
            delete(entity);
        }
    }

    public void batchUpdate(String inEntityName, Serializable[] inKeys, FieldChanges inChanges) {
        for (HibernatingEntity entity : findByKeys(inEntityName, inKeys)) {
            entity.applyFieldChanges(inChanges);
        }
    }

    /**
     * Flushes the running unit of work (if any): each entity it saved has its changes since its row before that
     * checked by its validateChanges, as the platform's flush runs them (its queries read that entity as that row). A
     * refusal fails with the entity's message, and the unit is rolled back. Then each stored entity the unit met and
     * changed (saved or not) is written and its change announced, as the platform's flush writes every changed entity.
     */
    public void flush() {
        List<UnitOfWork> units = UNITS.get();
        if (units.isEmpty()) {
            return;
        }
        UnitOfWork unit = units.get(units.size() - 1);
        for (Map.Entry<HibernatingEntity, Map<MetafieldId, Object>> saved : new ArrayList<>(unit._saved.entrySet())) {
            HibernatingEntity entity = saved.getKey();
            Map<MetafieldId, Object> before = saved.getValue();
            FieldChanges changes = changesBetween(before, fieldValues(entity));
            if (changes.getFieldChangeCount() == 0) {
                continue;
            }
            VALIDATED_ROWS.get().put(entity, before);
            BizViolation violation;
            try {
                violation = entity.validateChanges(changes);
            } finally {
                VALIDATED_ROWS.get().remove(entity);
            }
            if (violation != null) {
                throw BizFailure.wrap(violation);
            }
        }
        unit._saved.clear();
        for (HibernatingEntity entity : new ArrayList<>(unit._before.keySet())) {
            Map<MetafieldId, Object> row = _snapshots.get(rowKey(entity));
            if (row != null && mapFor(entity.getClass()).get(entity.getPrimaryKey()) == entity) {
                Map<MetafieldId, Object> current = fieldValues(entity);
                FieldChanges changes = changesBetween(row, current);
                if (changes.getFieldChangeCount() > 0) {
                    _snapshots.put(rowKey(entity), current);
                    fireEntityChange(entity, AuditEvent.TASK_UPDATE, changes);
                }
            }
        }
    }

    /** The store holds no copies, so there is nothing to evict or refresh. */
    public void evict(Object inEntity) {
    }

    public void refresh(Object inEntity) {
    }

    public void setFlushMode(FlushMode inFlushMode) {
    }

    /** A session over this store: save, saveOrUpdate, update, delete, get/load and flush. */
    public Session getCurrentSession() {
        return (Session) Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[]{Session.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "save":
                    return save(args[args.length - 1]);
                case "saveOrUpdate":
                case "update":
                    save(args[args.length - 1]);
                    return null;
                case "delete":
                    delete(args[args.length - 1]);
                    return null;
                // Any call whose first argument is not a Class answers null, so get or load by
                // entity name finds nothing, unlike Hibernate, which looks the entity up by that
                // name. A missing key also gives null from load, where Hibernate's load gives a
                // proxy that throws when it is used.
                case "get":
                case "load":
                    return args[0] instanceof Class ? load((Class<?>) args[0], (Serializable) args[1]) : null;
                // Does nothing, unlike Hibernate's flush, which writes the pending changes. This
                // class's own flush, with its validateChanges checks and change events, is not run
                // from here.
                case "flush":
                    return null;
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return "Session[in-memory store]";
                // Every other Session method (queries, merge, persist, evict and the rest) throws
                // here, where Hibernate carries it out.
                default:
                    throw new UnsupportedOperationException("Session." + method.getName() + " is not supported by the in-memory store");
            }
        });
    }

    // ---- queries ----

    public List findEntitiesByDomainQuery(DomainQuery inQuery) {
        Set<HibernatingEntity> entities = new LinkedHashSet<>();
        for (Row row : runQuery(inQuery, null)) {
            entities.add(handOut(row._root));
        }
        return limit(new ArrayList<>(entities), inQuery.getMaxResults());
    }

    public Serializable[] findPrimaryKeysByDomainQuery(DomainQuery inQuery) {
        List entities = findEntitiesByDomainQuery(inQuery);
        Serializable[] keys = new Serializable[entities.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = ((HibernatingEntity) entities.get(i)).getPrimaryKey();
        }
        return keys;
    }

    public int findCountByDomainQuery(DomainQuery inQuery) {
        return findEntitiesByDomainQuery(inQuery).size();
    }

    public boolean existsByDomainQuery(DomainQuery inQuery) {
        return existsByDomainQuery(inQuery, null);
    }

    /** Whether inQuery finds a row; its {@link OuterQueryMetafieldId}s read inOuterRow. */
    public boolean existsByDomainQuery(DomainQuery inQuery, Function<MetafieldId, Object> inOuterRow) {
        return !runQuery(inQuery, inOuterRow).isEmpty();
    }

    /** The one entity the query finds, or null; more than one is a failure. */
    public Entity getUniqueEntityByDomainQuery(DomainQuery inQuery) {
        List entities = findEntitiesByDomainQuery(inQuery);
        if (entities.size() > 1) {
            throw BizFailure.create("getUniqueEntityByDomainQuery: " + entities.size() + " entities found for " + inQuery);
        }
        return entities.isEmpty() ? null : (Entity) entities.get(0);
    }

    public void deleteByDomainQuery(DomainQuery inQuery) {
        for (Object entity : findEntitiesByDomainQuery(inQuery)) {
            delete(entity);
        }
    }

    public QueryResult attemptScalarQuery(DomainQuery inQuery) {
        return findValuesByDomainQuery(inQuery);
    }

    /**
     * The requested fields of the rows found, as value objects (with the primary key field). A reference to an
     * entity is answered by the entity's primary key. With aggregate fields, one row per group of the plain fields.
     */
    public QueryResult findValuesByDomainQuery(DomainQuery inQuery) {
        List<Row> rows = runQuery(inQuery, null);
        MetafieldIdList fields = inQuery.getMetafieldIds();
        List<ValueObject> results = new ArrayList<>();
        MetafieldId keyField = null;
        if (!inQuery.getDqAggregateFields().isEmpty()) {
            results.addAll(aggregate(inQuery, rows, fields));
            MetafieldIdList allFields = new MetafieldIdList(fields);
            for (Map.Entry<AggregateFunctionType, MetafieldId> aggregate : inQuery.getDqAggregateFields()) {
                allFields.add(aggregate.getValue());
            }
            fields = allFields;
        } else {
            Set<List<Object>> seen = new HashSet<>();
            for (Row row : rows) {
                ValueObject vo = new ValueObject(inQuery.getEntityName());
                MetafieldId rowKeyField = keyFieldId(row._root);
                keyField = rowKeyField;
                vo.setPrimaryKeyField(rowKeyField);
                vo.setEntityPrimaryKey(row._root.getPrimaryKey());
                List<Object> values = new ArrayList<>();
                for (MetafieldId field : fields) {
                    Object value = projected(row.reader().apply(field));
                    vo.setFieldValue(field, value);
                    values.add(value);
                }
                if (inQuery.isDqFieldsDistinct() && !seen.add(values)) {
                    continue;
                }
                if (!inQuery.isDqFieldsDistinct() && !vo.isFieldPresent(rowKeyField)) {
                    vo.setFieldValue(rowKeyField, row._root.getPrimaryKey());
                }
                results.add(vo);
            }
        }
        return new QueryResultImpl(limit(results, inQuery.getMaxResults()), fields, keyField);
    }

    // ---- query engine ----

    /** One result row: the entity found and the elements joined to it under their aliases. */
    private static final class Row {
        private final HibernatingEntity _root;
        private final Map<String, Object> _joined;
        private final Function<MetafieldId, Object> _outer;

        private Row(HibernatingEntity inRoot, Map<String, Object> inJoined, Function<MetafieldId, Object> inOuter) {
            _root = inRoot;
            _joined = inJoined;
            _outer = inOuter;
        }

        Function<MetafieldId, Object> reader() {
            return fieldReader(_root, _joined, _outer);
        }
    }

    /** Reads a field of a row: outer-query fields from the outer row, "alias.field" from a joined element. */
    private static Function<MetafieldId, Object> fieldReader(Object inRoot, Map<String, Object> inJoined,
                                                              Function<MetafieldId, Object> inOuter) {
        return fieldId -> {
            if (fieldId instanceof OuterQueryMetafieldId) {
                if (inOuter == null) {
                    throw BizFailure.create("Outer query field " + fieldId + " used outside a sub-query");
                }
                return inOuter.apply(((OuterQueryMetafieldId) fieldId).getOuterFieldId());
            }
            String id = fieldId.getQualifiedId();
            int dot = id.indexOf('.');
            String first = dot < 0 ? id : id.substring(0, dot);
            if (inJoined.containsKey(first)) {
                Object joined = inJoined.get(first);
                return dot < 0 || joined == null ? joined : HibernatingEntity.readPath(joined, id.substring(dot + 1));
            }
            return readRoot(inRoot, id);
        };
    }

    /** Entities whose changes are being checked on this thread, with their stored rows (null: inserted, no row yet). */
    private static final ThreadLocal<Map<Object, Map<MetafieldId, Object>>> VALIDATED_ROWS =
            ThreadLocal.withInitial(java.util.IdentityHashMap::new);

    /**
     * Reads field path inId of a row's root. An entity whose changes are being checked is read as its stored row, as
     * the platform's queries read the database while the flush checks the entity's changes.
     */
    private static Object readRoot(Object inRoot, String inId) {
        Map<MetafieldId, Object> row = VALIDATED_ROWS.get().get(inRoot);
        if (row != null) {
            int dot = inId.indexOf('.');
            MetafieldId first = MetafieldIdFactory.valueOf(dot < 0 ? inId : inId.substring(0, dot));
            if (row.containsKey(first)) {
                Object value = row.get(first);
                return dot < 0 || value == null ? value : HibernatingEntity.readPath(value, inId.substring(dot + 1));
            }
        }
        return HibernatingEntity.readPath(inRoot, inId);
    }

    private List<Row> runQuery(DomainQuery inQuery, Function<MetafieldId, Object> inOuterRow) {
        PredicateIntf filter = inQuery.getFilter() != null ? inQuery.getFilter() : DEFAULT_FILTER;
        List<Row> rows = new ArrayList<>();
        for (HibernatingEntity entity : entitiesNamed(inQuery.getEntityName())) {
            if (VALIDATED_ROWS.get().containsKey(entity) && VALIDATED_ROWS.get().get(entity) == null) {
                // an inserted entity whose changes are being checked has no row yet: the flush checks before it writes
                continue;
            }
            List<Row> candidates = Collections.singletonList(new Row(entity, Collections.emptyMap(), inOuterRow));
            for (Join join : inQuery.getDqJoins()) {
                candidates = applyJoin(join, candidates);
            }
            for (Row row : candidates) {
                Function<MetafieldId, Object> reader = row.reader();
                if (!filter.isSatisfiedBy(reader)) {
                    continue;
                }
                boolean satisfied = true;
                for (PredicateIntf predicate : inQuery.getDqPredicates()) {
                    if (!predicate.isSatisfiedBy(reader)) {
                        satisfied = false;
                        break;
                    }
                }
                if (satisfied) {
                    // a row read gives that read's geometry
                    readGeometries(row._root);
                    rows.add(row);
                }
            }
        }
        if (!inQuery.getDqOrderings().isEmpty()) {
            Comparator<Function<MetafieldId, Object>> comparator = null;
            for (Ordering ordering : inQuery.getDqOrderings()) {
                comparator = comparator == null ? ordering.toComparator() : comparator.thenComparing(ordering.toComparator());
            }
            Comparator<Function<MetafieldId, Object>> rowComparator = comparator;
            rows.sort((r1, r2) -> rowComparator.compare(r1.reader(), r2.reader()));
        }
        return rows;
    }

    /** Each row once per joined element that passes the join predicates; an outer join keeps rows with none. */
    private static List<Row> applyJoin(Join inJoin, List<Row> inRows) {
        List<Row> joinedRows = new ArrayList<>();
        for (Row row : inRows) {
            Function<MetafieldId, Object> rowReader = row.reader();
            Object value = rowReader.apply(inJoin.getFieldId());
            Collection<?> elements = value instanceof Collection ? (Collection<?>) value
                    : value == null ? Collections.emptyList() : Collections.singletonList(value);
            boolean found = false;
            for (Object element : elements) {
                Function<MetafieldId, Object> elementReader = fieldReader(element, Collections.emptyMap(), rowReader);
                boolean satisfied = true;
                for (PredicateIntf predicate : inJoin.getJoinPredicates()) {
                    if (!predicate.isSatisfiedBy(elementReader)) {
                        satisfied = false;
                        break;
                    }
                }
                if (satisfied) {
                    found = true;
                    Map<String, Object> joined = new HashMap<>(row._joined);
                    joined.put(inJoin.getAlias(), element);
                    joinedRows.add(new Row(row._root, joined, row._outer));
                }
            }
            if (!found && inJoin.getJoinType() == JoinType.LEFT_OUTER_JOIN) {
                Map<String, Object> joined = new HashMap<>(row._joined);
                joined.put(inJoin.getAlias(), null);
                joinedRows.add(new Row(row._root, joined, row._outer));
            }
        }
        return joinedRows;
    }

    private List<ValueObject> aggregate(DomainQuery inQuery, List<Row> inRows, MetafieldIdList inGroupFields) {
        Map<List<Object>, List<Row>> groups = new LinkedHashMap<>();
        for (Row row : inRows) {
            List<Object> groupKey = new ArrayList<>();
            for (MetafieldId field : inGroupFields) {
                groupKey.add(projected(row.reader().apply(field)));
            }
            groups.computeIfAbsent(groupKey, k -> new ArrayList<>()).add(row);
        }
        if (groups.isEmpty() && inGroupFields.isEmpty()) {
            groups.put(Collections.emptyList(), Collections.emptyList());
        }
        List<ValueObject> results = new ArrayList<>();
        for (Map.Entry<List<Object>, List<Row>> group : groups.entrySet()) {
            ValueObject vo = new ValueObject(inQuery.getEntityName());
            for (int i = 0; i < inGroupFields.size(); i++) {
                vo.setFieldValue(inGroupFields.get(i), group.getKey().get(i));
            }
            for (Map.Entry<AggregateFunctionType, MetafieldId> aggregate : inQuery.getDqAggregateFields()) {
                List<Object> values = new ArrayList<>();
                for (Row row : group.getValue()) {
                    Object value = projected(row.reader().apply(aggregate.getValue()));
                    if (value != null) {
                        values.add(value);
                    }
                }
                vo.setFieldValue(aggregate.getValue(), aggregateOf(aggregate.getKey(), values));
            }
            results.add(vo);
        }
        return results;
    }

    private static Object aggregateOf(AggregateFunctionType inFunction, List<Object> inValues) {
        switch (inFunction) {
            case COUNT:
                return (long) inValues.size();
            case MIN:
                return inValues.stream().min(Ordering::compareValues).orElse(null);
            case MAX:
                return inValues.stream().max(Ordering::compareValues).orElse(null);
            case SUM:
                if (inValues.isEmpty()) {
                    return null;
                }
                boolean integral = inValues.stream().allMatch(v -> v instanceof Long || v instanceof Integer || v instanceof Short);
                if (integral) {
                    return inValues.stream().mapToLong(v -> ((Number) v).longValue()).sum();
                }
                return inValues.stream().mapToDouble(v -> ((Number) v).doubleValue()).sum();
            default:
                throw BizFailure.create("Unknown aggregate " + inFunction);
        }
    }

    /**
     * A query answers a reference to an entity with the entity's primary key, and a geometry or date with a copy
     * (as read from a database), so that changing it does not change the stored entity.
     */
    private static Object projected(Object inValue) {
        if (inValue instanceof Geometry) {
            return ((Geometry) inValue).clone();
        }
        if (inValue instanceof Date) {
            return ((Date) inValue).clone();
        }
        return inValue instanceof HibernatingEntity ? ((HibernatingEntity) inValue).getPrimaryKey() : inValue;
    }

    private static <T> List<T> limit(List<T> inList, int inMax) {
        return inMax >= 0 && inList.size() > inMax ? new ArrayList<>(inList.subList(0, inMax)) : inList;
    }

    /** Stored entities whose class or a superclass has the simple name inEntityName (or whose entity name it is). */
    private List<HibernatingEntity> entitiesNamed(String inEntityName) {
        List<HibernatingEntity> result = new ArrayList<>();
        for (Map<Serializable, HibernatingEntity> byKey : _store.values()) {
            for (HibernatingEntity entity : byKey.values()) {
                if (isNamed(entity, inEntityName)) {
                    result.add(entity);
                }
            }
        }
        result.sort(Comparator.comparing(HibernatingEntity::getPrimaryKey, Ordering::compareValues));
        return result;
    }

    private static boolean isNamed(HibernatingEntity inEntity, String inEntityName) {
        for (Class<?> c = inEntity.getClass(); c != null && c != HibernatingEntity.class; c = c.getSuperclass()) {
            if (c.getSimpleName().equals(inEntityName) || c.getName().equals(inEntityName)) {
                return true;
            }
        }
        return inEntityName.equals(inEntity.getEntityName());
    }

    private List<HibernatingEntity> findByKeys(String inEntityName, Serializable[] inKeys) {
        Set<Object> keys = new LinkedHashSet<>(Arrays.asList(inKeys));
        List<HibernatingEntity> result = new ArrayList<>();
        for (HibernatingEntity entity : entitiesNamed(inEntityName)) {
            if (keys.contains(entity.getPrimaryKey())) {
                result.add(entity);
            }
        }
        return result;
    }

    // ---- keys ----

    private static HibernatingEntity asEntity(Object inEntity) {
        if (!(inEntity instanceof HibernatingEntity)) {
            throw BizFailure.create("Not a persistent entity: " + inEntity);
        }
        return (HibernatingEntity) inEntity;
    }

    private Map<Serializable, HibernatingEntity> mapFor(Class<?> inClass) {
        return _store.computeIfAbsent(topClass(inClass), c -> new ConcurrentHashMap<>());
    }

    /** The class just below HibernatingEntity in inClass's hierarchy (inClass itself if it is not an entity class). */
    static Class<?> topClass(Class<?> inClass) {
        Class<?> top = inClass;
        while (top.getSuperclass() != null && top.getSuperclass() != HibernatingEntity.class && top.getSuperclass() != Object.class) {
            top = top.getSuperclass();
        }
        return top;
    }

    /** Sets a new gkey into the private Long "...Gkey" field that the entity answers as its primary key. */
    private void assignGkey(HibernatingEntity inEntity) {
        Long gkey = _lastGkeys.computeIfAbsent(topClass(inEntity.getClass()), c -> new AtomicLong()).incrementAndGet();
        Field known = _keyFields.get(inEntity.getClass());
        if (known != null) {
            setField(known, inEntity, gkey);
            return;
        }
        for (Field field : gkeyFieldCandidates(inEntity.getClass())) {
            if (getField(field, inEntity) != null) {
                continue;
            }
            setField(field, inEntity, gkey);
            if (gkey.equals(inEntity.getPrimaryKey())) {
                _keyFields.put(inEntity.getClass(), field);
                return;
            }
            setField(field, inEntity, null);
        }
        throw BizFailure.create("No gkey field found for " + inEntity.getClass().getName());
    }

    /** The id of the field holding the entity's primary key ("primaryKey" when it cannot be told). */
    private MetafieldId keyFieldId(HibernatingEntity inEntity) {
        Field known = _keyFields.get(inEntity.getClass());
        if (known == null) {
            Object key = inEntity.getPrimaryKey();
            for (Field field : gkeyFieldCandidates(inEntity.getClass())) {
                if (key != null && key.equals(getField(field, inEntity))) {
                    known = field;
                    _keyFields.put(inEntity.getClass(), field);
                    break;
                }
            }
        }
        return known == null ? MetafieldId.PRIMARY_KEY : MetafieldIdFactory.valueOf(known.getName().replaceFirst("^_", ""));
    }

    private static List<Field> gkeyFieldCandidates(Class<?> inClass) {
        List<Field> candidates = new ArrayList<>();
        for (Class<?> c = inClass; c != null && c != HibernatingEntity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType() == Long.class && field.getName().endsWith("Gkey") && !Modifier.isStatic(field.getModifiers())) {
                    candidates.add(field);
                }
            }
        }
        // The key field is usually declared by the top persistent class.
        Collections.reverse(candidates);
        return candidates;
    }

    private static Object getField(Field inField, Object inTarget) {
        try {
            inField.setAccessible(true);
            return inField.get(inTarget);
        } catch (IllegalAccessException e) {
            throw BizFailure.wrap(e);
        }
    }

    private static void setField(Field inField, Object inTarget, Object inValue) {
        try {
            inField.setAccessible(true);
            inField.set(inTarget, inValue);
        } catch (IllegalAccessException e) {
            throw BizFailure.wrap(e);
        }
    }
}
