/* Stand-in for the platform's com.talbero.optimization.rise.nbhd.Nbhd, which is not in this tree. */
package com.talbero.optimization.rise.nbhd;

public class Nbhd {
}
