/* Stand-in for the platform's com.talbero.framework.persistence.HiberCache, which is not in this tree. */
package com.talbero.framework.persistence;

public class HiberCache {
}
