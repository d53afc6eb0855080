/* Stand-in for the platform's com.talbero.framework.util.scope.ScopeCoordinates, which is not in this tree. */
package com.talbero.framework.util.scope;

public class ScopeCoordinates {
}
