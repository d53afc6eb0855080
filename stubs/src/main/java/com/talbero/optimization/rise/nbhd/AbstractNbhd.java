/* Stand-in for the platform's com.talbero.optimization.rise.nbhd.AbstractNbhd, which is not in this tree. */
package com.talbero.optimization.rise.nbhd;

public class AbstractNbhd {
}
