/* Stand-in for the platform's com.talbero.inventory.business.units.MoveInfoBean, which is not in this tree. */
package com.talbero.inventory.business.units;

public class MoveInfoBean {
}
