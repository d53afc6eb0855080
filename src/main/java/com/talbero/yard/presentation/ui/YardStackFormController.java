/*
 * Keeps a stack form's length fields enabled only while the minimum Z index is above 1. The check
 * runs once after values are assigned and again whenever the Z-index-minimum widget changes,
 * through a listener added in configure. Both paths read the widget's current value, then enable
 * or disable each field in YardStack.ALL_LENGTH_FIELDS that is present on the form.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.ui.CarinaWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.spatial.BinField;
import com.talbero.yard.business.model.YardStack;

public class YardStackFormController extends FormController {

    public void afterValuesAssigned() {
        super.afterValuesAssigned();
        // Applies the rule to the loaded value, so the initial state already matches it and does
        // not wait for an edit.
        resetLengthAllowedWidgets();
    }

    @Override
    public void configure() {
        super.configure();

        CarinaWidget zIndexMinWidget = (CarinaWidget) getFormWidget(BinField.ABN_Z_INDEX_MIN);
        if (zIndexMinWidget != null) {
            // The listener is only registered when the widget exists, matching the null check in
            // the reset method.
            zIndexMinWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                protected void safeValueChanged(final CarinaFormValueEvent inCarinaFormValueEvent) {
                    resetLengthAllowedWidgets();
                }
            });
        }
    }

    private void resetLengthAllowedWidgets() {
        CarinaWidget zIndexMinWidget = (CarinaWidget) getFormWidget(BinField.ABN_Z_INDEX_MIN);
        // Without this widget nothing changes, so the length fields keep whatever state they
        // already had.
        if (zIndexMinWidget != null) {
            Long zMinIndex = (Long) zIndexMinWidget.getValue();
            // Example: a minimum of 2 enables the fields, while 1, 0 or an empty value disables
            // them.
            boolean isEnabled = zMinIndex != null && zMinIndex > 1;
            resetLengthAllowedWidgets(isEnabled);
        }
    }

    private void resetLengthAllowedWidgets(Boolean inIsEnabled) {
        for (MetafieldId fieldId : YardStack.ALL_LENGTH_FIELDS) {
            ICarinaWidget widget = getFormWidget(fieldId);
            // Length fields missing from this form are skipped.
            if (widget != null) {
                widget.setEnabled(inIsEnabled);
            }
        }
    }
}
