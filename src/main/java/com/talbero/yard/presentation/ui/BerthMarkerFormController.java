/*
 * Form controller for berth markers. afterValuesAssigned blanks the name on clones and pushes the
 * stored ingress and egress vertex keys into their widgets. On a create that is not a clone,
 * getFieldChanges adds the location geometry from attributes and sets the marker type to UNKNOWN
 * when the changes hold none. configureField narrows the ingress and egress vertex lists to graph
 * vertices owned by the yard model in "yardModelGkey".
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.metafields.FieldDependence;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.OverriddenFieldUsage;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.api.GraphCompoundField;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.BerthMarkerTypeEnum;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.Map;

/**
 * Provides any overrides to be applied to the Berth Marker Variform.
 */
public class BerthMarkerFormController extends FormController {

    @Override
    public void afterValuesAssigned() {
        boolean isClone = getAttribute("clone") != null && Boolean.TRUE.equals(getAttribute("clone"));
        if (isClone) {
            ICarinaWidget widget = getFormWidget(YardField.BHM_NAME);
            if (widget != null) {
                widget.setValue("");
            }
        }

        //For the LOV Widget to be able to display the selected ingress and egress vertex, we need to set its value.
        Serializable ingressVertexGkey = (Serializable) getAttribute(YardField.BHM_INGRESS_VERTEX.getFieldId());
        Serializable egressVertexGkey = (Serializable) getAttribute(YardField.BHM_EGRESS_VERTEX.getFieldId());
        ICarinaWidget widget = getFormWidget(YardField.BHM_INGRESS_VERTEX);
        // A null key leaves the widget as it is rather than clearing it.
        if (widget != null && ingressVertexGkey != null) {
            widget.setValue(ingressVertexGkey);
        }
        widget = getFormWidget(YardField.BHM_EGRESS_VERTEX);
        if (widget != null && egressVertexGkey != null) {
            widget.setValue(egressVertexGkey);
        }
    }

    @Override
    public FieldChanges getFieldChanges(boolean inValidate) throws BizViolation {
        FieldChanges fc = super.getFieldChanges(inValidate);
        boolean isClone = getAttribute("clone") != null && Boolean.TRUE.equals(getAttribute("clone"));

        if (FormAction.CREATE.equals(getFormAction()) && !isClone) {
            Geometry geometry = (Geometry) getAttributes().get(YardField.BHM_LOCATION.getFieldId());
            fc.setFieldChange(YardField.BHM_LOCATION, geometry);
            // Called after the location is set; it only fills the type when the changes have no
            // type entry.
            setDefaultBerthMarkerType(fc);
        }
        return fc;
    }

    private static void setDefaultBerthMarkerType(FieldChanges inOutFieldChanges) {
        // Example: a create with no type chosen gets BerthMarkerTypeEnum.UNKNOWN, while one with a
        // chosen type keeps it.
        if (!inOutFieldChanges.hasFieldChange(YardField.BHM_TYPE)) {
            inOutFieldChanges.setFieldChange(YardField.BHM_TYPE, BerthMarkerTypeEnum.UNKNOWN);
        }
    }

    @SuppressWarnings({"unchecked"})
    public FieldUsage configureField(FieldUsage inFieldUsage) {
        MetafieldId fieldId = inFieldUsage.getMetafieldId();
        // Every field is wrapped in an override, even when nothing is changed, so the method
        // always returns an OverriddenFieldUsage.
        OverriddenFieldUsage override = new OverriddenFieldUsage(inFieldUsage);

        if (YardField.BHM_INGRESS_VERTEX.equals(fieldId) || YardField.BHM_EGRESS_VERTEX.equals(fieldId)) {
            // The key comes from the incoming usage, and its parameter map is changed in place
            // before the key is set on the override; one dependence serves both vertex fields.
            LovKey widgetLovKey = inFieldUsage.getLovKey();
            Map<Object, Object> params = widgetLovKey.getParameterMap();
            Serializable yardModelGkey = (Serializable) getAttribute("yardModelGkey");

            params.put(new FieldDependence(null, null, GraphCompoundField.GRV_GRAPH_OWNING_BIN.getFieldId(), false, false), yardModelGkey);
            override.setLovKey(widgetLovKey);
        }

        return override;
    }

}
