/* Stand-in for the platform's com.talbero.optimization.util.OptimizationTestUtils, which is not in this tree. */
package com.talbero.optimization.util;

public class OptimizationTestUtils {
}
