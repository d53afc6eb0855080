/* Stand-in for the platform's com.talbero.spatial.business.model.block.AbstractStack, which is not in this tree. */
package com.talbero.spatial.business.model.block;

public class AbstractStack {
}
