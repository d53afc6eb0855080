/* Stand-in for the platform's com.talbero.framework.util.resolver.N4Resolver, which is not in this tree. */
package com.talbero.framework.util.resolver;

public interface N4Resolver {
}
