/* Stand-in for the platform's com.talbero.external.optimization.AbstractDataProvider, which is not in this tree. */
package com.talbero.external.optimization;

public class AbstractDataProvider {
}
