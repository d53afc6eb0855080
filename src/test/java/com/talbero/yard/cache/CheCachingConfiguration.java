/*
 * A cache configuration that adds the yard's CHEs to the live caches and otherwise keeps the base
 * configuration. The constructor registers the "Che" entity in the inherited maps;
 * getCompleteFieldList then limits that entity's cached fields to two.
 */
package com.talbero.yard.cache;

import com.talbero.argo.ArgoField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.Tuple;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.yard.portal.cache.BaseLivePositionableCacheConfiguration;

/** A site's cache configuration (the library extension the yard cache provider loads) that also caches the yard's CHEs. */
public class CheCachingConfiguration extends BaseLivePositionableCacheConfiguration {

    /**
     * The entity is added to the system caches and keyed by its gkey field. Its scope is the yard,
     * read from its yard field.
     */
    public CheCachingConfiguration() {
        _entityNamesForSystemCaches.add("Che");
        _entityNamePrimaryKeyMetafieldIdMap.put("Che", ArgoField.CHE_GKEY);
        _entityNameScopeFieldMap.put("Che", Tuple.create(ScopeEnum.YARD, ArgoField.CHE_YARD));
    }

    @Override
    public MetafieldIdList getCompleteFieldList(String inEntityName) {
        // A cached CHE holds only its gkey and short name, and every other entity name falls back
        // to the base field list.
        return "Che".equals(inEntityName) ? new MetafieldIdList(new MetafieldId[]{ArgoField.CHE_GKEY, ArgoField.CHE_SHORT_NAME})
                : super.getCompleteFieldList(inEntityName);
    }
}
