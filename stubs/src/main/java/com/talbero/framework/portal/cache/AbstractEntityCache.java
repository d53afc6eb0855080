/* Stand-in for the platform's com.talbero.framework.portal.cache.AbstractEntityCache, which is not in this tree. */
package com.talbero.framework.portal.cache;

public class AbstractEntityCache {
}
