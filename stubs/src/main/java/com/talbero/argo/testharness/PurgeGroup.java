/* Stand-in for the platform's com.talbero.argo.testharness.PurgeGroup, which is not in this tree. */
package com.talbero.argo.testharness;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Kinds of data fixtures write that are removed after each test: the entities of each group, in deletion order. */
public enum PurgeGroup {
    UNITS("WorkInstruction", "UnitYardVisit", "UnitFacilityVisit", "TbdUnit", "AllocationRange", "AllocationGroup", "Unit"),
    CHE("CheZone", "Che", "ChePool"),
    SPATIAL_GRAPH("GraphPath", "GraphVertex", "Graph"),
    YARD("StackStatus", "MoveKindAllowed");

    private final List<String> _entityNames;

    PurgeGroup(String... inEntityNames) {
        _entityNames = Collections.unmodifiableList(Arrays.asList(inEntityNames));
    }

    public List<String> getEntityNames() {
        return _entityNames;
    }

    /** Deletes every stored entity of the group. */
    public void purge() {
        for (String entityName : _entityNames) {
            HibernateApi.getInstance().deleteByDomainQuery(QueryUtils.createDomainQuery(entityName));
        }
    }
}
