/* Stand-in for the platform's com.talbero.framework.util.unit.LengthUnit, which is not in this tree. */
package com.talbero.framework.util.unit;

public class LengthUnit {
}
