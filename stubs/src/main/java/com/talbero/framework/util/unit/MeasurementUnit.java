/* Stand-in for the platform's com.talbero.framework.util.unit.MeasurementUnit, which is not in this tree. */
package com.talbero.framework.util.unit;

/** A unit of some quantity, given by how many base units (metre, kilogram, second) one of it is. */
public interface MeasurementUnit {
    double getBaseUnitsPerUnit();
}
