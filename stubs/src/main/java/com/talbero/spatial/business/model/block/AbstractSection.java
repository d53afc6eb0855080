/* Stand-in for the platform's com.talbero.spatial.business.model.block.AbstractSection, which is not in this tree. */
package com.talbero.spatial.business.model.block;

public class AbstractSection {
}
