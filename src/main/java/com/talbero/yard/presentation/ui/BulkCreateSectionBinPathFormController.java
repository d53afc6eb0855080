/*
 * Customises the bulk section bin path form. The ingress-is-low-end value is copied from its
 * widget into the submitted field changes, and the default button enablers are switched on after
 * the base render step.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.util.BizViolation;
import com.talbero.yard.YardField;

@SuppressWarnings("unused")
public class BulkCreateSectionBinPathFormController extends FormController {

    @Override
	public FieldChanges getFieldChanges(boolean inValidate) throws BizViolation {
		FieldChanges fc =  super.getFieldChanges(inValidate);
        ICarinaWidget widget = getFormWidget(YardField.BPH_INGRESS_IS_LOW_END);
        // Without that widget, the base class's field changes are returned unchanged.
        if (widget != null ) {
            fc.setFieldChange(YardField.BPH_INGRESS_IS_LOW_END, widget.getValue());
        }

        return fc;
    }

    @Override
    public void beforeRender() {
        super.beforeRender();
        enableDefaultButtonEnablers();
    }
}
