/* Stand-in for the platform's com.talbero.optimization.rise.RiseShell, which is not in this tree. */
package com.talbero.optimization.rise;

public class RiseShell {
}
