/*
 * Drives the yard graph vertex form, whose id field is a list of values with parameters that
 * depend on the form action. When creating, the LOV is tied to the yard model key, and a fresh
 * vertex id is generated through the yard facade and written into the LOV text. When updating, the
 * LOV is tied to the vertex's own key, and the fetched values carry that key as the id field's
 * value. Default button enablers are switched on only for creation.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.metafields.FieldDependence;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.OverriddenFieldUsage;
import com.talbero.framework.presentation.ui.CarinaLovWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.view.ZPopupLov;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.GraphVertexIdProcessor;
import com.talbero.spatial.business.api.GraphCompoundField;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

public class YardVertexFormController extends FormController {


    public FieldUsage configureField(FieldUsage inFieldUsage) {

        MetafieldId fieldId = inFieldUsage.getMetafieldId();
        OverriddenFieldUsage override = new OverriddenFieldUsage(inFieldUsage);

        // Only the vertex id field is changed; its LOV key's parameter map is changed in place and
        // the key is then set on the override.
        if ((YardBizMetafield.GRV_ID_UI_VALUE).equals(fieldId)) {
            LovKey widgetLovKey = inFieldUsage.getLovKey();
            Map<Object, Object> params = widgetLovKey.getParameterMap();

            // On create, the dependence names the graph's owning-bin field and carries the yard
            // model key; for any other action it names the vertex gkey field and carries this
            // entity's key.
            if (FormAction.CREATE.equals(getFormAction())) {
                Serializable yardModelGkey = (Serializable) getAttribute("yardModelGkey");
                params.put(new FieldDependence(null, null, GraphCompoundField.GRV_GRAPH_OWNING_BIN.getFieldId(), false, false), yardModelGkey);
            } else {
                params.put(new FieldDependence(null, GraphField.GRV_GKEY.getFieldId(), null, false, false), getEntityGkey());
            }
            override.setLovKey(widgetLovKey);
        }
        return override;
    }

    protected void afterValuesAssigned() {
        if (FormAction.CREATE.equals(getFormAction())) {
            populateVertexIdLovForCreate();
        }
    }

//set entity gkey to GRV_ID_UI_VALUE on fetching form data


    public ValueHolder fetchCurrentValues(Serializable inEntityGkey) throws BizViolation {
        ValueHolder valueHolder = super.fetchCurrentValues(inEntityGkey);

        // On update the id field gets the entity key as text, the same key that configureField
        // binds to the GRV_GKEY dependence.
        if (FormAction.UPDATE.equals(getFormAction()) && getEntityGkey() != null) {
            ((ValueObject) valueHolder).setFieldValue(YardBizMetafield.GRV_ID_UI_VALUE, getEntityGkey().toString());
        }
        return valueHolder;
    }

// Populate vertex id for create action


    private void populateVertexIdLovForCreate() {
        UserContext userContext = FrameworkPresentationUtils.getUserContext();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");

        Serializable yardMdlGkey = (Serializable) getAttribute("yardModelGkey");
        // Exactly one id is requested, so only index 0 is read below.
        String[] vertexIds = yardBizFacade.generateVertexId(userContext, mc, yardMdlGkey, 1, GraphVertexIdProcessor.AUTO_GEN_VERTEX_ID_PREFIX);

        // When generation reports messages, the dialog is shown and the LOV text is left as it
        // was.
        if (mc.containsMessage()) {
            MessageDialog.showMessageDialog(getParentWindow(), mc, YardPropertyKeys.LABEL_VERTEX_ID_GENERATION_FAILED, YardPropertyKeys.LABEL_VERTEX_ID_GENERATION);
        } else {
            CarinaLovWidget idWidget = (CarinaLovWidget) getFormWidget(YardBizMetafield.GRV_ID_UI_VALUE);
            // The id is written as the text of the underlying popup component rather than through
            // the widget's setValue.
            ZPopupLov lov = (ZPopupLov) idWidget.getComponent();
            lov.setText(vertexIds[0]);
        }
    }

    @Override
    public void beforeRender() {
        super.beforeRender();
        // Button enablers are switched on only for creation; other actions keep the base render
        // behaviour.
        if (FormAction.CREATE.equals(getFormAction())) {
            enableDefaultButtonEnablers();
        }
    }
}
