/*
 * Form controller for yard blocks anchored in a yard model. createFormViewTitle passes the "title"
 * attribute and a "binType" substitution to the framework title builder. afterValuesAssigned
 * copies the geodetic anchor latitude, longitude and orientation from form attributes into their
 * widgets. configure rebuilds the child-bin list filter from the "yardModelGkey" attribute and the
 * form's subtype attribute.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.metafields.FieldDependence;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.ui.CarinaLovWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardBizMetafield;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class AnchorYardBlockFormController extends FormController {
    
    @Nullable
    public String createFormViewTitle() {
        // Only one substitution is supplied, keyed "binType"; its value is whatever the attribute
        // holds, and HashMap accepts it even when null.
        Map<String, String> substitutions = new HashMap<>();

        String title = (String) getAttribute("title");
        substitutions.put("binType", (String) getAttribute("binType"));

        return FrameworkPresentationUtils.createFormViewTitle(PresentationContextUtils.getRequestContext(), getVariform(), getFormAction(), substitutions, title);
    }

    @Override
    public void afterValuesAssigned() {
        // Attributes are keyed by each field's id; a null attribute is passed to the widget as
        // null.
        Double latitude = (Double) getAttribute(BinField.ABN_GEODETIC_ANCHOR_LATITUDE.getFieldId());
        Double longitude = (Double) getAttribute(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE.getFieldId());
        Double orientation = (Double) getAttribute(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION.getFieldId());
        ICarinaWidget widget;

        // Each widget is set only if the form contains it, so a variform without one of the anchor
        // fields still loads.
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

    @Override
    @SuppressWarnings({"unchecked"})
    public void configure() {
        super.configure();
        Serializable yardModelKey = (Serializable) getAttribute("yardModelGkey");
        // The subtype attribute must be a String or null for this cast to succeed.
        Serializable binSubType = (String) getAttribute(BinField.ABN_SUB_TYPE.getFieldId());

        CarinaLovWidget widget = (CarinaLovWidget) getFormWidget(YardBizMetafield.YARD_MODEL_CHILD_ABSTRACT_BIN_LOV);
        if (widget != null) {
            // The widget's own list key is cleared and refiltered to children of this yard model
            // with the given subtype.
            LovKey widgetLovKey = widget.getLovKey();
            Map<Object, Object> params = widgetLovKey.getParameterMap();
            // Clearing first leaves exactly two filters: parent bin equal to the yard model key
            // and subtype equal to this form's subtype.
            params.clear();
            params.put(new FieldDependence(null, null, BinField.ABN_PARENT_BIN.getFieldId(), false, false), yardModelKey);
            params.put(new FieldDependence(null, null, BinField.ABN_SUB_TYPE.getFieldId(), false, false), binSubType);
            widget.setLovKey(widgetLovKey);
        }
    }
}
