/* Stand-in for the platform's com.talbero.optimization.util.SystemProblemType, which is not in this tree. */
package com.talbero.optimization.util;

public class SystemProblemType {
}
