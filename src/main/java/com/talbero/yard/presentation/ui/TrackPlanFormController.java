/*
 * Controls the track plan form. Configuration publishes the yard model key to the request context,
 * scopes the sub spot name table list to that yard model, and disables the list whenever the
 * spots-are-relative widget is true. After values are assigned, a plain create copies the anchor
 * latitude, longitude and orientation from attributes, and a clone blanks the name. On submit, a
 * plain create adds the polygon taken from the form attributes to the field changes.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.metafields.FieldDependence;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.ui.CarinaLovWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardField;
import com.vividsolutions.jts.geom.Polygon;

import java.io.Serializable;
import java.util.Map;

/**
 * Controls track Plan form behavior
 *
 *
 */

public class TrackPlanFormController extends FormController {


    @Override
    protected void configure() {
        super.configure();
        Serializable yrdMdlGkey = (Serializable) getAttribute("yardModelGkey");
        // Only a non-null key is written, so a value already in the request context stays when
        // this form has none.
        if (yrdMdlGkey != null) {
            PresentationContextUtils.getRequestContext().setAttribute("yardModelGkey", yrdMdlGkey);
        }

        final CarinaLovWidget subspotLovWidget = (CarinaLovWidget) getFormWidget(YardField.TPP_SUB_SPOT_NAME_TABLE);
        if (subspotLovWidget == null) {
            // Returning here also skips attaching the relative-spot listener, because that
            // listener only toggles this list.
            return;
        }
        LovKey widgetLovKey = subspotLovWidget.getLovKey();
        Map<Object, Object> params = widgetLovKey.getParameterMap();
        // The dependence maps the owning bin field id to the yard model key, even when that key is
        // null.
        params.put(new FieldDependence(null, null, BinField.BNT_OWNING_BIN.getFieldId(), false, false), yrdMdlGkey);
        subspotLovWidget.setLovKey(widgetLovKey);

        final ICarinaWidget isRelativeSpotWidget = getFormWidget(YardField.TPP_SPOTS_ARE_RELATIVE);
        if (isRelativeSpotWidget != null) {
            isRelativeSpotWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    // Boolean.TRUE.equals treats null as false: a value of true disables the sub
                    // spot list, while false or empty enables it. This runs only on a value
                    // change, so the list's starting state is not set here.
                    boolean isRelative = Boolean.TRUE.equals(isRelativeSpotWidget.getValue());
                    subspotLovWidget.setEnabled(!isRelative);
                }
            });
        }
    }

    @Override
    public void afterValuesAssigned() {
        // A form is a clone only when the "clone" attribute holds Boolean.TRUE.
        boolean isClone = this.getAttribute("clone") != null && Boolean.TRUE.equals(this.getAttribute("clone"));
        // Only a create that is not a clone takes its anchor from attributes, and each attribute
        // must be a Double or null to pass the cast.
        if (FormAction.CREATE.equals(getFormAction()) && !isClone) {

            // Get the lat, long, orientation values
            final Double latitudeValue = (Double) getAttribute(BinField.ABN_GEODETIC_ANCHOR_LATITUDE.getFieldId());
            final Double longitudeValue = (Double) getAttribute(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE.getFieldId());
            final Double orientationValue = (Double) getAttribute(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION.getFieldId());

            // Set the values from the explorer attribute
            ICarinaWidget widget = getFormWidget(BinField.ABN_GEODETIC_ANCHOR_LATITUDE);
            if (widget != null) {
                widget.setValue(latitudeValue);
            }
            widget = getFormWidget(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE);
            if (widget != null) {
                widget.setValue(longitudeValue);
            }
            widget = getFormWidget(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION);
            if (widget != null) {
                widget.setValue(orientationValue);
            }
        }
        // A clone gets its name emptied whatever the form action is.
        if (isClone) {
            ICarinaWidget widget = getFormWidget(BinField.ABN_NAME);
            if (widget != null) {
                widget.setValue("");
            }
        }
    }

    @Override
    public FieldChanges getFieldChanges(boolean inValidate) throws BizViolation {

        // The framework's field changes are gathered first, and the polygon is then added on top
        // of them.
        FieldChanges fc = super.getFieldChanges(inValidate);
        boolean isClone = this.getAttribute("clone") != null && Boolean.TRUE.equals(this.getAttribute("clone"));

        if (FormAction.CREATE.equals(getFormAction()) && !isClone) {
            // Get the polygon value.
            final Polygon polygon = (Polygon) getAttributes().get(BinField.ABN_POLYGON.getFieldId());
            fc.setFieldChange(BinField.ABN_POLYGON, polygon);
        }
        return fc;
    }
}
