/*
 * Adds three entity kinds, WorkQueue, WorkShift and PointOfWork, to the base cache configuration
 * as yard-scoped system caches, each with its primary key, the field that ties a row to its yard,
 * and the list of fields to keep. The constructor registers them through cache, which fills the
 * base class's shared maps and this class's own field lists. getCompleteFieldList answers those
 * lists for the three entities and leaves any other entity to the base configuration.
 */
package com.talbero.yard.portal.moves;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.Tuple;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.yard.portal.cache.BaseLivePositionableCacheConfiguration;

import java.util.HashMap;
import java.util.Map;

/** A site's cache configuration (the library extension the yard cache provider loads) that also caches the yard's work queues, work shifts and points of work. */
public class PowCachingConfiguration extends BaseLivePositionableCacheConfiguration {

    /**
     * Field lists for the entities registered here; every other entity's list comes from the base
     * class.
     */
    private final Map<String, MetafieldIdList> _cachedFields = new HashMap<>();

    public PowCachingConfiguration() {
        cache("WorkQueue", MovesField.WQ_GKEY, MetafieldIdFactory.valueOf("wqYardGkey"), MovesField.WQ_NAME, MovesField.WQ_ORDER,
                MovesField.WQ_IS_BLUE, MovesField.WQ_FIRST_RELATED_SHIFT, MovesCompoundField.WQ_SHIFT_POW, MovesCompoundField.WQ_CRANE_ID);
        cache("WorkShift", MetafieldIdFactory.valueOf("workshiftGkey"), ArgoField.WORKSHIFT_YARD, ArgoField.WORKSHIFT_OWNER_POW, ArgoField.WORKSHIFT_START_TIME);
        cache("PointOfWork", MetafieldIdFactory.valueOf("pointofworkGkey"), ArgoField.POINTOFWORK_YARD, ArgoField.POINTOFWORK_NAME,
                ArgoField.POINTOFWORK_CHE_ID, ArgoField.POINTOFWORK_IS_RAIL_POW);
    }

    /**
     * inYardField is used only for the yard scope and goes into the field list only if also passed
     * among inFields; WorkShift's list is thus owner point of work, start time and then its gkey,
     * without the yard field.
     */
    private void cache(String inEntityName, MetafieldId inPrimaryKey, MetafieldId inYardField, MetafieldId... inFields) {
        _entityNamesForSystemCaches.add(inEntityName);
        _entityNamePrimaryKeyMetafieldIdMap.put(inEntityName, inPrimaryKey);
        _entityNameScopeFieldMap.put(inEntityName, Tuple.create(ScopeEnum.YARD, inYardField));
        _cachedFields.put(inEntityName, new MetafieldIdList(inFields));
        // Added to the list just stored, so the primary key always ends the list, after the given
        // fields.
        _cachedFields.get(inEntityName).add(inPrimaryKey);
    }

    @Override
    public MetafieldIdList getCompleteFieldList(String inEntityName) {
        // containsKey decides, so an entity not registered here always falls through to the base
        // configuration's list.
        return _cachedFields.containsKey(inEntityName) ? _cachedFields.get(inEntityName) : super.getCompleteFieldList(inEntityName);
    }
}
