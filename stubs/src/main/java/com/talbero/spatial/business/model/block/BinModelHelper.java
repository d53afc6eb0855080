/* Stand-in for the platform's com.talbero.spatial.business.model.block.BinModelHelper, which is not in this tree. */
package com.talbero.spatial.business.model.block;

public class BinModelHelper {
}
