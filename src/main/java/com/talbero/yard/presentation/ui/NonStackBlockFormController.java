/*
 * Controls the non-stack block form. For a fresh create that is not a clone, the geodetic anchor
 * latitude, longitude and orientation held in form attributes are pushed into their widgets after
 * values are assigned. The polygon attribute is added to the submitted field changes in the same
 * case. A clone instead gets an empty name. During configuration, the block type list is narrowed
 * to non-stack block types.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.ui.CarinaLovWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardField;
import com.talbero.yard.presentation.YardLovFactory;
import com.vividsolutions.jts.geom.Polygon;

@SuppressWarnings("serial")
public class NonStackBlockFormController extends FormController {

    @Override
    public void afterValuesAssigned() {
        // Preserve geodetic values only for create, not for update or clone
        boolean isClone = this.getAttribute("clone") != null && Boolean.TRUE.equals(this.getAttribute("clone"));
        if (FormAction.CREATE.equals(getFormAction()) && !isClone) {
			// Geodetic values are picked up from the form attributes
            Double latitude = (Double) getAttribute(BinField.ABN_GEODETIC_ANCHOR_LATITUDE.getFieldId());
            Double longitude = (Double) getAttribute(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE.getFieldId());
            Double orientation = (Double) getAttribute(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION.getFieldId());

            ICarinaWidget widget = getFormWidget(BinField.ABN_GEODETIC_ANCHOR_LATITUDE);
            if (widget != null) {
                widget.setValue(latitude);
            }
            widget = getFormWidget(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE);
            if (widget != null) {
                widget.setValue(longitude);
            }
            widget = getFormWidget(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION);
            if (widget != null) {
                widget.setValue(orientation);
            }
        }
        // This is separate from the create branch above, which a clone never enters.
        if(isClone){
            ICarinaWidget widget = getFormWidget(BinField.ABN_NAME);
            if (widget != null) {
                widget.setValue("");
            }
        }
    }

    @Override
    public FieldChanges getFieldChanges(boolean inValidate) throws BizViolation {
        FieldChanges fc =  super.getFieldChanges(inValidate);
        // Preserve polygon only for create, not for update or clone
        boolean isClone = this.getAttribute("clone") != null && Boolean.TRUE.equals(this.getAttribute("clone"));
        if (FormAction.CREATE.equals(getFormAction()) && !isClone) {
            // The polygon is read from the attributes map by field id and written even when it is
            // null.
            Polygon polygon = (Polygon) getAttributes().get(BinField.ABN_POLYGON.getFieldId());
            fc.setFieldChange(BinField.ABN_POLYGON, polygon);
        }
        return fc;
    }

    @Override
    protected void configure() {
        super.configure();
        // Block type lov is filtered to non-stack block types
        CarinaLovWidget widget ;
        widget = (CarinaLovWidget) getFormWidget(YardField.AYBLK_BLOCK_TYPE);
        if (widget != null) {
            // Replaces any list key from the form definition with the shared non-stack block types
            // key.
            widget.setLovKey(YardLovFactory.NON_STACK_BLOCK_TYPES);
        }

    }
}
