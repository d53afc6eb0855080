/* Stand-in for the platform's com.talbero.inventory.business.TimeFrame, which is not in this tree. */
package com.talbero.inventory.business;

public class TimeFrame {
}
