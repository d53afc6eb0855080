/*
 * Copies the ABN_NAME attribute into its widget once values are assigned; the widget must be
 * present on the form.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.presentation.ui.FormController;
import com.talbero.spatial.BinField;

@SuppressWarnings("unused")
public class RegenRailTrackGeometriesFormController extends FormController {

  @Override
  public void afterValuesAssigned() {
    String latitude = (String) getAttribute(BinField.ABN_NAME.getFieldId());
    getFormWidget(BinField.ABN_NAME).setValue(latitude);
  }
}
