/* Stand-in for the platform's com.talbero.spatial.business.atoms.BinNameTypeEnum, which is not in this tree. */
package com.talbero.spatial.business.atoms;

public class BinNameTypeEnum {
}
