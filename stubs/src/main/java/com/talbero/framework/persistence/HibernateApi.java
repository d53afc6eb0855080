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
import com.talbero.framework.util.BizFailure;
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

    /** Stores the entity, assigning a gkey if it has none; answers its key. */
    public Serializable save(Object inEntity) {
        HibernatingEntity entity = asEntity(inEntity);
        if (entity.getPrimaryKey() == null) {
            assignGkey(entity);
        }
        HibernatingEntity previous = mapFor(entity.getClass()).put(entity.getPrimaryKey(), entity);
        fireEntityChange(entity, previous == null ? AuditEvent.TASK_INSERT : AuditEvent.TASK_UPDATE);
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
        if (_interceptors.isEmpty()) {
            _snapshots.clear();
        }
    }

    /**
     * Tells the interceptors of a change of inEntity: an insert with all its set fields, an update with the fields
     * changed since the entity was last seen by the store (no event if none), a delete. An Auditable entity vets it.
     */
    private void fireEntityChange(HibernatingEntity inEntity, int inTask) {
        if (_interceptors.isEmpty()) {
            return;
        }
        List<Object> snapshotKey = Arrays.asList(topClass(inEntity.getClass()), inEntity.getPrimaryKey());
        FieldChanges changes = new FieldChanges();
        if (inTask == AuditEvent.TASK_DELETE) {
            _snapshots.remove(snapshotKey);
        } else {
            Map<MetafieldId, Object> current = new LinkedHashMap<>();
            for (MetafieldId fieldId : inEntity.getSimpleFieldIds()) {
                try {
                    current.put(fieldId, inEntity.getFieldValue(fieldId));
                } catch (RuntimeException e) {
                    // a getter that cannot answer now is not a field value
                }
            }
            Map<MetafieldId, Object> before = _snapshots.put(snapshotKey, current);
            for (Map.Entry<MetafieldId, Object> field : current.entrySet()) {
                Object prior = before == null ? null : before.get(field.getKey());
                if (!Objects.equals(prior, field.getValue())) {
                    changes.setFieldChange(field.getKey(), prior, field.getValue());
                }
            }
            if (inTask == AuditEvent.TASK_UPDATE && changes.getFieldIds().isEmpty()) {
                return;
            }
        }
        AuditEvent event = new AuditEvent(inEntity, inTask, changes);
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
        return inClass.isInstance(entity) ? inClass.cast(entity) : null;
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

    /** Removes the entity from the store, after its preDelete(). inFlag is kept for callers (cascade/flush). */
    public void delete(Object inEntity, boolean inFlag) {
        if (inEntity == null) {
            return;
        }
        HibernatingEntity entity = asEntity(inEntity);
        Map<Serializable, HibernatingEntity> byKey = _store.get(topClass(entity.getClass()));
        if (byKey == null || entity.getPrimaryKey() == null || byKey.get(entity.getPrimaryKey()) != entity) {
            return;
        }
        entity.preDelete();
        byKey.remove(entity.getPrimaryKey());
        fireEntityChange(entity, AuditEvent.TASK_DELETE);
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

    /** Changes are in the store at once; nothing to flush. */
    public void flush() {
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
                case "get":
                case "load":
                    return args[0] instanceof Class ? load((Class<?>) args[0], (Serializable) args[1]) : null;
                case "flush":
                    return null;
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return "Session[in-memory store]";
                default:
                    throw new UnsupportedOperationException("Session." + method.getName() + " is not supported by the in-memory store");
            }
        });
    }

    // ---- queries ----

    public List findEntitiesByDomainQuery(DomainQuery inQuery) {
        Set<HibernatingEntity> entities = new LinkedHashSet<>();
        for (Row row : runQuery(inQuery, null)) {
            entities.add(row._root);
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
            return HibernatingEntity.readPath(inRoot, id);
        };
    }

    private List<Row> runQuery(DomainQuery inQuery, Function<MetafieldId, Object> inOuterRow) {
        PredicateIntf filter = inQuery.getFilter() != null ? inQuery.getFilter() : DEFAULT_FILTER;
        List<Row> rows = new ArrayList<>();
        for (HibernatingEntity entity : entitiesNamed(inQuery.getEntityName())) {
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
