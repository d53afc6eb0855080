/* Stand-in for the platform's com.talbero.framework.health.mbean.CacheMBeanRegistry, which is not in this tree. */
package com.talbero.framework.health.mbean;

public class CacheMBeanRegistry {
}
