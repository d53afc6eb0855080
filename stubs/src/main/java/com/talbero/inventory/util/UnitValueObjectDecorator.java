/* Stand-in for the platform's com.talbero.inventory.util.UnitValueObjectDecorator, which is not in this tree. */
package com.talbero.inventory.util;

public class UnitValueObjectDecorator {
}
