/*
 * On create, links a new record to the current yard model through the master reference attributes
 * and copies the spatial X/Y attributes into their form widgets. On save, it adds the plain X/Y
 * coordinate attributes to the field changes the base form collects.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.BizViolation;
import com.talbero.yard.YardField;

import java.io.Serializable;

public class OriginTransformFormController extends FormController {

    @Override
    public void afterValuesAssigned() {
        // Only the create action seeds the master reference and the coordinates; other actions
        // leave the form as loaded.
        if (FormAction.CREATE.equals(getFormAction())) {
            Serializable yardModelGkey = (Serializable) getAttribute("yardModelGkey");
            setAttribute("masterRefFieldId", YardField.XYSHIFT_BIN_MODEL);
            setAttribute("masterRefFieldValue", yardModelGkey);

            //Default Long/Lat from Origin
            Double longitude = (Double)getAttribute(YardField.XYSHIFT_SPATIAL_X_COORD.getFieldId());
            Double latitude = (Double)getAttribute(YardField.XYSHIFT_SPATIAL_Y_COORD.getFieldId());

            // A widget may be absent from the form layout, so each one is null-checked before its
            // value is set.
            ICarinaWidget widget = getFormWidget(YardField.XYSHIFT_SPATIAL_X_COORD);
            if (widget != null) {
                widget.setValue(longitude);
            }

            widget = getFormWidget(YardField.XYSHIFT_SPATIAL_Y_COORD);
            if (widget != null) {
                widget.setValue(latitude);
            }
        }
    }

    @Override
    public FieldChanges getFieldChanges(boolean inValidate) throws BizViolation {
        // X and Y are read from form attributes, not widgets; a null attribute is passed on as a
        // null change.
        FieldChanges fc = super.getFieldChanges(inValidate);
        Double x = (Double) getAttribute(YardField.XYSHIFT_X_COORD.getFieldId());
        fc.setFieldChange(YardField.XYSHIFT_X_COORD, x);

        Double y = (Double) getAttribute(YardField.XYSHIFT_Y_COORD.getFieldId());
        fc.setFieldChange(YardField.XYSHIFT_Y_COORD, y);

        return fc;
    }
}
