/*
 * Drives the yard bin path form. Once values are assigned, it copies the path index (on create)
 * and any given ingress or egress vertex from the attributes into the widgets. When only the
 * ingress vertex is given, it also sets the ingress-is-low-end flag from the access location.
 * configureField limits both vertex lists to the graph owned by the yard model, and on submit the
 * access location is derived from the path index.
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
import com.talbero.yard.business.atoms.YardBinAccessEnum;

import java.io.Serializable;
import java.util.Map;

/**
 * Form controller for yard bin paths. It filters the ingress and egress vertices to those within the owning yard model, and also sets the ingress low end flag based on the access location
 */
public class YardBinPathFormController extends FormController {


    @Override
    public void afterValuesAssigned() {
        final Serializable ingressVertexGkey = (Serializable) getAttribute(YardField.BPH_INGRESS_VERTEX.getFieldId());
        final Serializable egressVertexGkey = (Serializable) getAttribute(YardField.BPH_EGRESS_VERTEX.getFieldId());
        final YardBinAccessEnum accessLocation = (YardBinAccessEnum) getAttribute(YardField.BPH_ACCESS_LOCATION.getFieldId());
        // The path index is copied only on create, and it is passed on even when it is null.
        if (FormAction.CREATE.equals(getFormAction())) {
            final Number pathIndex = (Number) getAttribute(YardField.BPH_PATH_INDEX.getFieldId());
            ICarinaWidget widget = getFormWidget(YardField.BPH_PATH_INDEX);
            if (widget != null) {
                widget.setValue(pathIndex);
            }
        }

        // Example: ingress gkey 7 with no egress and access LOW sets the low-end flag to true,
        // while HIGH sets it to false. When both vertices are given, the flag is left untouched.
        final boolean settingIngress = ingressVertexGkey != null && egressVertexGkey == null;
        ICarinaWidget widget = getFormWidget(YardField.BPH_INGRESS_VERTEX);
        // Vertex widgets are set only for non-null attributes, in any form action, so values that
        // are already there stay when none is supplied.
        if (widget != null && ingressVertexGkey != null) {
            widget.setValue(ingressVertexGkey);
        }

        widget = getFormWidget(YardField.BPH_EGRESS_VERTEX);
        if (widget != null && egressVertexGkey != null) {
            widget.setValue(egressVertexGkey);
        }

        if (settingIngress && accessLocation != null) {
            widget = getFormWidget(YardField.BPH_INGRESS_IS_LOW_END);
            if (widget != null) {
                if (YardBinAccessEnum.LOW.equals(accessLocation)) {
                    widget.setValue(true);
                } else {
                    widget.setValue(false);
                }
            }
        }
    }

    public FieldUsage configureField(FieldUsage inFieldUsage) {
        MetafieldId fieldId = inFieldUsage.getMetafieldId();
        OverriddenFieldUsage override = new OverriddenFieldUsage(inFieldUsage);
        // Both vertex lists get the same dependence, so ingress and egress choices come from one
        // graph.
        if (YardField.BPH_INGRESS_VERTEX.equals(fieldId) || YardField.BPH_EGRESS_VERTEX.equals(fieldId)) {
            LovKey widgetLovKey = inFieldUsage.getLovKey();
            Map<Object, Object> params = widgetLovKey.getParameterMap();
            Serializable yardModelGkey = (Serializable) getAttribute("yardModelGkey");
            //Restrict the vertices to the graph owned by the yard model
            params.put(new FieldDependence(null, null, GraphCompoundField.GRV_GRAPH_OWNING_BIN.getFieldId(), false, false),
                       yardModelGkey);
            override.setLovKey(widgetLovKey);
        }
        return override;
    }

    public FieldChanges getFieldChanges(boolean inValidate) throws BizViolation {
        final FieldChanges fc = super.getFieldChanges(inValidate);

        ICarinaWidget widget = getFormWidget(YardField.BPH_PATH_INDEX);
        if (widget != null) {
            Number pathIndex = (Number) widget.getValue();
            if (pathIndex != null) {
                // equals(0) compares against an Integer, so only an Integer zero gives LOW. Any
                // other value, including zero held in another Number type, gives HIGH. A null
                // index leaves the access location unchanged.
                fc.setFieldChange(YardField.BPH_ACCESS_LOCATION, pathIndex.equals(0) ? YardBinAccessEnum.LOW : YardBinAccessEnum.HIGH);
            }
        }
        return fc;
    }
}
