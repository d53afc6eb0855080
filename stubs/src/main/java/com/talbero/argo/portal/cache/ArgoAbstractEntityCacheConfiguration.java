/* Stand-in for the platform's com.talbero.argo.portal.cache.ArgoAbstractEntityCacheConfiguration, which is not in this tree. */
package com.talbero.argo.portal.cache;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Table;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A cache configuration kept in maps that subclasses fill in their constructor: per cached entity its fields, key,
 * foreign keys (by related entity), components, indexes and scope field. Values are fetched from the store with
 * the entity's base query, limited to the scope asked for when the entity's scope field is known.
 */
public abstract class ArgoAbstractEntityCacheConfiguration implements IScopedEntityCacheConfiguration {
    protected final List<String> _entityNamesForSystemCaches = new ArrayList<>();
    protected final List<String> _entityNamesForCustomCaches = new ArrayList<>();
    protected final Map<String, MetafieldId> _entityNamePrimaryKeyMetafieldIdMap = new HashMap<>();
    protected final Map<String, MetafieldIdList> _entityNameMetafieldIdListMap = new HashMap<>();
    protected final Map<String, MetafieldIdList> _entityNameForeignKeyMetafieldIdListMap = new HashMap<>();
    protected final Map<String, Map<String, List<MetafieldId>>> _foreignKeyEntityNameMetafieldIdListMap = new HashMap<>();
    protected final Map<String, Map<MetafieldId, List<MetafieldId>>> _entityNameComponentMetafieldIdListMap = new HashMap<>();
    protected final Map<String, List<MetafieldId>> _entityNameComponentsTriggeringRefreshMap = new HashMap<>();
    protected final Map<String, MetafieldIdList> _entityNameIndexedMetafieldIdListMap = new HashMap<>();
    protected final Map<String, Tuple<ScopeEnum, MetafieldId>> _entityNameScopeFieldMap = new HashMap<>();
    protected final Table<String, MetafieldId, Comparator<ValueHolder>> _entityOrdering = HashBasedTable.create();
    protected final Set<MetafieldId> _metafieldsToBeIgnoredForCacheUpdates = new HashSet<>();

    /** A new modifiable list of the fields. */
    protected static List<MetafieldId> createList(MetafieldId... inFields) {
        return new ArrayList<>(Arrays.asList(inFields));
    }

    @Override
    public List<String> getEntityNamesForSystemCaches() {
        return Collections.unmodifiableList(_entityNamesForSystemCaches);
    }

    @Override
    public List<String> getEntityNamesForCustomCaches() {
        return Collections.unmodifiableList(_entityNamesForCustomCaches);
    }

    @Override
    public List<String> getEntityNamesForAllCaches() {
        Set<String> all = new LinkedHashSet<>(_entityNamesForSystemCaches);
        all.addAll(_entityNamesForCustomCaches);
        return new ArrayList<>(all);
    }

    /** The entity's fields and foreign keys. */
    @Override
    public MetafieldIdList getCompleteFieldList(String inEntityName) {
        MetafieldIdList fields = new MetafieldIdList();
        MetafieldId pk = _entityNamePrimaryKeyMetafieldIdMap.get(inEntityName);
        if (pk != null) {
            fields.add(pk);
        }
        MetafieldIdList own = _entityNameMetafieldIdListMap.get(inEntityName);
        if (own != null) {
            for (MetafieldId field : own) {
                if (!fields.contains(field)) {
                    fields.add(field);
                }
            }
        }
        for (MetafieldId fk : getForeignKeyFieldList(inEntityName)) {
            if (!fields.contains(fk)) {
                fields.add(fk);
            }
        }
        return fields;
    }

    /** All rows of the entity with its complete field list (references outer-joined). */
    @Override
    public DomainQuery getBaseDomainQueryForEntity(String inEntityName) {
        return QueryUtils.createDomainQuery(inEntityName).addDqFields(getCompleteFieldList(inEntityName)).setFullLeftOuterJoin(true);
    }

    @Override
    public MetafieldId getPrimaryKeyMetafieldId(String inEntityName) {
        return _entityNamePrimaryKeyMetafieldIdMap.get(inEntityName);
    }

    @Override
    public MetafieldIdList getForeignKeyFieldList(String inEntityName) {
        MetafieldIdList fks = _entityNameForeignKeyMetafieldIdListMap.get(inEntityName);
        return fks == null ? new MetafieldIdList() : fks;
    }

    @Override
    public Map<String, List<MetafieldId>> getRelatedEntityNameKeyFieldMap(String inEntityName) {
        Map<String, List<MetafieldId>> map = _foreignKeyEntityNameMetafieldIdListMap.get(inEntityName);
        return map == null ? Collections.<String, List<MetafieldId>>emptyMap() : map;
    }

    /** Field inFieldId of the entity itself, or reached through each foreign key to inUpdatedEntityName, if cached. */
    @Override
    public List<MetafieldId> getQualifiedMetafieldIds(MetafieldId inFieldId, String inCachedEntityName, String inUpdatedEntityName) {
        List<MetafieldId> qualified = new ArrayList<>();
        if (_metafieldsToBeIgnoredForCacheUpdates.contains(inFieldId)) {
            return qualified;
        }
        if (inCachedEntityName.equals(inUpdatedEntityName) && isFieldOfInterest(inCachedEntityName, inFieldId)) {
            qualified.add(inFieldId);
        }
        List<MetafieldId> fks = getRelatedEntityNameKeyFieldMap(inCachedEntityName).get(inUpdatedEntityName);
        if (fks != null) {
            for (MetafieldId fk : fks) {
                MetafieldId field = MetafieldIdFactory.getCompoundMetafieldId(fk, inFieldId);
                if (isFieldOfInterest(inCachedEntityName, field)) {
                    qualified.add(field);
                }
            }
        }
        return qualified;
    }

    /** Whether the cache of inBaseEntity holds the (qualified) field, or a component of it (whose contained fields it holds). */
    protected boolean isFieldOfInterest(String inBaseEntity, MetafieldId inQualifiedFieldId) {
        return getCompleteFieldList(inBaseEntity).contains(inQualifiedFieldId)
                || getComponentFieldToContainedFieldListMap(inBaseEntity).containsKey(inQualifiedFieldId);
    }

    /** Called after a field is added to the cached fields of inCachedEntityName. */
    protected void afterFieldAddedToMap(MetafieldId inQualifiedMfid, String inCachedEntityName) {
    }

    /** Called after a foreign key to inEntityNameOfField is added to the cached fields of inCachedEntityName. */
    protected void afterForeignKeyFieldAddedToMap(String inCachedEntityName, String inEntityNameOfField, MetafieldId inForeignKeyField) {
    }

    @Override
    public Map<MetafieldId, List<MetafieldId>> getComponentFieldToContainedFieldListMap(String inEntityName) {
        Map<MetafieldId, List<MetafieldId>> map = _entityNameComponentMetafieldIdListMap.get(inEntityName);
        return map == null ? Collections.<MetafieldId, List<MetafieldId>>emptyMap() : map;
    }

    @Override
    public List<MetafieldId> getComponentFieldsWhichShouldTriggerRefresh(String inEntityName) {
        List<MetafieldId> list = _entityNameComponentsTriggeringRefreshMap.get(inEntityName);
        return list == null ? Collections.<MetafieldId>emptyList() : list;
    }

    @Override
    public MetafieldIdList getIndexedFieldList(String inEntityName) {
        MetafieldIdList list = _entityNameIndexedMetafieldIdListMap.get(inEntityName);
        return list == null ? new MetafieldIdList() : list;
    }

    @Override
    public Comparator<ValueHolder> getIndexedEntitiesOrdering(String inEntityName, MetafieldId inFieldId) {
        return _entityOrdering.get(inEntityName, inFieldId);
    }

    @Override
    public Tuple<ScopeEnum, MetafieldId> getScopeFieldOfCachedEntity(String inEntityName) {
        return _entityNameScopeFieldMap.get(inEntityName);
    }

    @Override
    public ImmutableList<ValueHolder> fetchValues(String inEntityName, List<Long> inKeys, Object inScopeLevel, Serializable inScopeKey) {
        if (inKeys == null || inKeys.isEmpty()) {
            return ImmutableList.of();
        }
        MetafieldId pk = getPrimaryKeyMetafieldId(inEntityName);
        DomainQuery dq = getBaseDomainQueryForEntity(inEntityName)
                .addDqPredicate(PredicateFactory.in(pk != null ? pk : MetafieldId.PRIMARY_KEY, inKeys));
        return fetchValuesByDq(dq, inScopeLevel, inScopeKey);
    }

    @Override
    public ImmutableList<ValueHolder> fetchValuesForRelatedEntity(String inCachedEntityName, MetafieldId inForeignKeyField, Long inForeignKeyValue,
                                                                  Object inScopeLevel, Serializable inScopeKey) {
        DomainQuery dq = getBaseDomainQueryForEntity(inCachedEntityName).addDqPredicate(PredicateFactory.eq(inForeignKeyField, inForeignKeyValue));
        return fetchValuesByDq(dq, inScopeLevel, inScopeKey);
    }

    /** The rows of the query within the scope inScopeKey (when the entity's scope field is known). */
    @Override
    public ImmutableList<ValueHolder> fetchValuesByDq(DomainQuery inQuery, Object inScopeLevel, Serializable inScopeKey) {
        Tuple<ScopeEnum, MetafieldId> scope = getScopeFieldOfCachedEntity(inQuery.getEntityName());
        if (scope != null && inScopeKey != null && scope.getSecond() != null) {
            inQuery.addDqPredicate(PredicateFactory.eq(scope.getSecond(), inScopeKey));
        }
        QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(inQuery);
        ImmutableList.Builder<ValueHolder> rows = ImmutableList.builder();
        for (int i = 0; i < result.getTotalResultCount(); i++) {
            rows.add(result.getValueHolder(i));
        }
        return rows.build();
    }
}
