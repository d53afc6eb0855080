/* Stand-in for the platform's com.talbero.inventory.business.imdg.HazardItemHbr, which is not in this tree. */
package com.talbero.inventory.business.imdg;

public class HazardItemHbr {
}
