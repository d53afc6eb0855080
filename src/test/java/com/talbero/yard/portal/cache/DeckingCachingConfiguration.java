package com.talbero.yard.portal.cache;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.portal.cache.VesselVisitCache;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.Tuple;

/** A site's cache configuration (the library extension the yard cache provider loads) that also caches what intra-block decking reads: allocations and vessel visits. */
public class DeckingCachingConfiguration extends BaseLivePositionableCacheConfiguration {

    public DeckingCachingConfiguration() {
        cache("AllocationRange", "arGkey", ScopeEnum.YARD, "arYard");
        cache("AllocationGroup", "agGkey", ScopeEnum.YARD, "agYard");
        cache("UfvAllocationGroup", "ufvagGkey", ScopeEnum.YARD, "ufvagYard");
        // Vessel visits are scoped to the facility through their carrier visit, while the
        // allocation entities are scoped to the yard.
        cache(VesselVisitCache.ENTITY_NAME, "cvdGkey", ScopeEnum.FACILITY, "cvdCv.cvFacility");
        // Only these three vessel visit fields are cached; they are the start of work, ETA and ETD
        // times that decking asks for.
        _entityNameMetafieldIdListMap.put(VesselVisitCache.ENTITY_NAME, new MetafieldIdList(new MetafieldId[]{
                MetafieldIdFactory.valueOf("vvdTimeStartWork"), ArgoField.CVD_E_T_A, ArgoField.CVD_E_T_D}));
    }

    /** The vessel visit fields (the base configuration answers those of the positionables only). */
    @Override
    public MetafieldIdList getCompleteFieldList(String inEntityName) {
        // Only vessel visits answer from the map filled above; every other entity keeps the base
        // configuration's field list.
        return VesselVisitCache.ENTITY_NAME.equals(inEntityName) ? _entityNameMetafieldIdListMap.get(inEntityName) : super.getCompleteFieldList(inEntityName);
    }

    /**
     * Registers the entity as a system cache keyed by its primary key and bounded by the scope
     * field.
     */
    private void cache(String inEntityName, String inPrimaryKey, ScopeEnum inScope, String inScopeField) {
        _entityNamesForSystemCaches.add(inEntityName);
        _entityNamePrimaryKeyMetafieldIdMap.put(inEntityName, MetafieldIdFactory.valueOf(inPrimaryKey));
        _entityNameScopeFieldMap.put(inEntityName, Tuple.create(inScope, MetafieldIdFactory.valueOf(inScopeField)));
    }
}
