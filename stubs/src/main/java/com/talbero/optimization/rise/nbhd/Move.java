/* Stand-in for the platform's com.talbero.optimization.rise.nbhd.Move, which is not in this tree. */
package com.talbero.optimization.rise.nbhd;

public interface Move {
}
