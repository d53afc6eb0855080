/* Stand-in for the platform's com.talbero.framework.portal.cache.IEntityCacheConfiguration, which is not in this tree. */
package com.talbero.framework.portal.cache;

import com.google.common.collect.ImmutableList;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * What the entity caches hold: per cached entity its fields, key, foreign keys, components and indexes, and how to
 * fetch the values of entities within a scope (inScopeLevel a scope level such as ArgoScope.YARD, inScopeKey the
 * gkey of the scope).
 */
public interface IEntityCacheConfiguration {
    List<String> getEntityNamesForSystemCaches();

    List<String> getEntityNamesForCustomCaches();

    List<String> getEntityNamesForAllCaches();

    DomainQuery getBaseDomainQueryForEntity(String inEntityName);

    MetafieldIdList getCompleteFieldList(String inEntityName);

    MetafieldId getPrimaryKeyMetafieldId(String inEntityName);

    MetafieldIdList getForeignKeyFieldList(String inEntityName);

    /** Per related entity name, the fields of inEntityName holding its key. */
    Map<String, List<MetafieldId>> getRelatedEntityNameKeyFieldMap(String inEntityName);

    /** The qualified fields of inCachedEntityName through which field inFieldId of inUpdatedEntityName is cached. */
    List<MetafieldId> getQualifiedMetafieldIds(MetafieldId inFieldId, String inCachedEntityName, String inUpdatedEntityName);

    Map<MetafieldId, List<MetafieldId>> getComponentFieldToContainedFieldListMap(String inEntityName);

    List<MetafieldId> getComponentFieldsWhichShouldTriggerRefresh(String inEntityName);

    MetafieldIdList getIndexedFieldList(String inEntityName);

    /** The order of the entities indexed under inFieldId, or null for no order. */
    Comparator<ValueHolder> getIndexedEntitiesOrdering(String inEntityName, MetafieldId inFieldId);

    ImmutableList<ValueHolder> fetchValues(String inEntityName, List<Long> inKeys, Object inScopeLevel, Serializable inScopeKey);

    ImmutableList<ValueHolder> fetchValuesForRelatedEntity(String inCachedEntityName, MetafieldId inForeignKeyField,
                                                           Long inForeignKeyValue, Object inScopeLevel, Serializable inScopeKey);

    ImmutableList<ValueHolder> fetchValuesByDq(DomainQuery inQuery, Object inScopeLevel, Serializable inScopeKey);
}
