/* Stand-in for the platform's com.talbero.framework.portal.cache.IEntityCacheConfiguration, which is not in this tree. */
package com.talbero.framework.portal.cache;

public interface IEntityCacheConfiguration {
}
