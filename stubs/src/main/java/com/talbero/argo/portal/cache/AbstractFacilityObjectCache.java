/* Stand-in for the platform's com.talbero.argo.portal.cache.AbstractFacilityObjectCache, which is not in this tree. */
package com.talbero.argo.portal.cache;

public class AbstractFacilityObjectCache {
}
