/* Stand-in for the platform's com.talbero.argo.business.model.N4EntityScoper, which is not in this tree. */
package com.talbero.argo.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.scope.ScopeCoordinates;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Scoping rules of entities (bean "entityScoper"): per entity class, the fields leading from the entity to its
 * facility, complex and operator (null when the entity is not scoped at that level).
 */
public class N4EntityScoper {
    private final Map<Class<?>, MetafieldId[]> _criteria = new ConcurrentHashMap<>();

    public void registerCriteria(Class<?> inEntityClass, MetafieldId inFacilityField, MetafieldId inComplexField, MetafieldId inOperatorField) {
        _criteria.put(inEntityClass, new MetafieldId[]{inFacilityField, inComplexField, inOperatorField});
    }

    /** The scope coordinates (operator, complex, facility, yard keys) of the entities with those ids; a missing one ends them. */
    public static ScopeCoordinates buildScopeCoordinates(String inOperatorId, String inComplexId, String inFacilityId, String inYardId) {
        Operator opr = (Operator) unique("Operator", ArgoField.OPR_ID, inOperatorId, null, null);
        Complex cpx = opr == null ? null : (Complex) unique("Complex", ArgoField.CPX_ID, inComplexId, ArgoField.CPX_OPERATOR, opr.getOprGkey());
        Facility fcy = cpx == null ? null : (Facility) unique("Facility", ArgoField.FCY_ID, inFacilityId, ArgoField.FCY_COMPLEX, cpx.getCpxGkey());
        Yard yrd = fcy == null ? null : Yard.findYard(inYardId, fcy);
        Serializable[] coords = {opr == null ? null : opr.getOprGkey(), cpx == null ? null : cpx.getCpxGkey(),
                fcy == null ? null : fcy.getFcyGkey(), yrd == null ? null : yrd.getYrdGkey()};
        return new ScopeCoordinates(coords);
    }

    private static Object unique(String inEntity, MetafieldId inIdField, String inId, MetafieldId inParentField, Serializable inParentKey) {
        com.talbero.framework.portal.query.DomainQuery dq = QueryUtils.createDomainQuery(inEntity).addDqPredicate(PredicateFactory.eq(inIdField, inId));
        if (inParentField != null) {
            dq.addDqPredicate(PredicateFactory.eq(inParentField, inParentKey));
        }
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        return found.isEmpty() ? null : found.get(0);
    }
}
