/*
 * Berth form controller with separate handling for a fresh create, a clone and other actions. On a
 * create that is not a clone, it shows the anchor coordinates held in form attributes and adds the
 * polygon attribute as a field change. On a clone, it blanks the name. configure limits the
 * paired-berth list to berths under the yard model in "yardModelGkey".
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.metafields.FieldDependence;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.ui.CarinaLovWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardField;
import com.vividsolutions.jts.geom.Polygon;

import java.io.Serializable;
import java.util.Map;

/**
 * Provides any overrides to be applied to the Berth Variform.
 */
public class BerthFormController extends FormController {

    @Override
    public void afterValuesAssigned() {
        // Only Boolean.TRUE counts as a clone; a missing attribute, false or the string "true" all
        // mean not a clone.
        boolean isClone = getAttribute("clone") != null && Boolean.TRUE.equals(getAttribute("clone"));
        if (FormAction.CREATE.equals(getFormAction()) && !isClone) {

            Double latitude = (Double) getAttribute(BinField.ABN_GEODETIC_ANCHOR_LATITUDE.getFieldId());
            Double longitude = (Double) getAttribute(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE.getFieldId());
            Double orientation = (Double) getAttribute(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION.getFieldId());
            ICarinaWidget widget;
            widget = getFormWidget(BinField.ABN_GEODETIC_ANCHOR_LATITUDE);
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
        // A clone clears the name widget whatever the form action is; the other copied values stay
        // as assigned.
        if (isClone) {
            ICarinaWidget widget;
            widget = getFormWidget(BinField.ABN_NAME);
            if (widget != null) {
                widget.setValue("");
            }
        }
    }

    @Override
    public FieldChanges getFieldChanges(boolean inValidate) throws BizViolation {
        FieldChanges fc = super.getFieldChanges(inValidate);
        boolean isClone = getAttribute("clone") != null && Boolean.TRUE.equals(getAttribute("clone"));
        if (FormAction.CREATE.equals(getFormAction()) && !isClone) {
            // The polygon is taken from the attributes map, not from a widget, and is added even
            // when null; on edits and clones the base changes are returned unchanged.
            Polygon polygon = (Polygon) getAttributes().get(BinField.ABN_POLYGON.getFieldId());

            fc.setFieldChange(BinField.ABN_POLYGON, polygon);
        }
        return fc;
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public void configure() {
        super.configure();
        Serializable yardModelKey = (Serializable) getAttribute("yardModelGkey");

        // Unlike the other controllers, no null check is made, so the form must contain the
        // paired-berth field; existing key parameters are kept.
        CarinaLovWidget widget = (CarinaLovWidget) getFormWidget(YardField.BTH_PAIRED_BERTH);

        LovKey widgetLovKey = widget.getLovKey();
        Map<Object, Object> params = widgetLovKey.getParameterMap();
        params.put(new FieldDependence(null, null, BinField.ABN_PARENT_BIN.getFieldId(), false, false), yardModelKey);
        widget.setLovKey(widgetLovKey);
    }
}
