/*
 * Formats the X and Y spatial coordinate columns of the reference point table and hands every
 * other column, and any non-numeric coordinate, to the default converter.
 */
package com.talbero.yard.presentation.view;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.table.DefaultValueConverter;
import com.talbero.framework.util.ValueHolder;
import com.talbero.yard.YardField;

public class ReferencePointsTableValueConverter extends DefaultValueConverter {

  @Override
  public Object convert(Object inValue, MetafieldId inColumn, ValueHolder inValueHolder) {
    // A column matches on its left-most node, so any field path whose first step is either
    // coordinate field takes this branch.
    if (YardField.YMRP_SPATIAL_X_COORD.equals(inColumn.getMfidLeftMostNode()) || YardField.YMRP_SPATIAL_Y_COORD.equals(inColumn.getMfidLeftMostNode())) {
      if (inValue == null) {
        return null;
      }
      if (inValue instanceof Number) {
        //Numeric coordinates are shown as text with a trailing space
        return inValue.toString() + ' ';
      }
    }
    return super.convert(inValue, inColumn, inValueHolder);
  }
}
