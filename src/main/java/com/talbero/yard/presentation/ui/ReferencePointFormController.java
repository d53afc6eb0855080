/*
 * On create, links a new reference point to the current yard model through the master reference
 * attributes. On save, it adds map X/Y coordinates taken from the x and y attributes to the
 * collected field changes.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.BizViolation;
import com.talbero.yard.YardField;

import java.io.Serializable;

public class ReferencePointFormController extends FormController {

    @Override
    public void afterValuesAssigned() {
        if (FormAction.CREATE.equals(getFormAction())) {
            Serializable yardModelGkey = (Serializable) getAttribute("yardModelGkey");
            setAttribute("masterRefFieldId", YardField.YMRP_BIN_MODEL);
            setAttribute("masterRefFieldValue", yardModelGkey);
        }
    }

    @Override
    public FieldChanges getFieldChanges(boolean inValidate) throws BizViolation {
        FieldChanges fc = super.getFieldChanges(inValidate);
        // Precondition: x and y are set. Any Number is accepted and widened, e.g. Integer 120 is
        // stored as 120.0.
        Number x = (Number) getAttribute("x");
        fc.setFieldChange(YardField.YMRP_MAP_X_COORD, x.doubleValue());

        Number y = (Number) getAttribute("y");
        fc.setFieldChange(YardField.YMRP_MAP_Y_COORD, y.doubleValue());

        return fc;
    }
}
