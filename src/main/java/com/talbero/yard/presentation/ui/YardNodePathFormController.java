/*
 * Drives a form for a path between two yard graph nodes. After values are assigned it copies the
 * direct distance into its widget. It then asks the yard facade for one new vertex id for each of
 * the startNode and endNode attributes that is set, and writes each generated id into the matching
 * from or to widget. An end without a node keeps the vertex id passed in as an attribute.
 * configureField keeps the distance read-only, and also keeps a vertex id read-only when its end
 * has no node, so only the generated ids can be edited.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.OverriddenFieldUsage;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.GraphVertexIdProcessor;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.ui.event.listener.YardNodePathSubmitListener;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class YardNodePathFormController extends FormController {

    protected void afterValuesAssigned() {

        ICarinaWidget distanceWidget = getFormWidget(GraphField.GRE_DIRECT_DISTANCE_M);
        distanceWidget.setValue(getAttribute((GraphField.GRE_DIRECT_DISTANCE_M.getFieldId())));

        // Ids are generated once and the same array goes to both setters, so they agree on which
        // index belongs to which end.
        String[] generatedVtxIds = generateVertexIdIfNecessary();

        setFromVertexId(generatedVtxIds);
        setToVertexId(generatedVtxIds);
    }


    public FieldUsage configureField(FieldUsage inFieldUsage) {

        MetafieldId fieldId = inFieldUsage.getMetafieldId();
        OverriddenFieldUsage override = new OverriddenFieldUsage(inFieldUsage);

        // Example: with no startNode attribute the from vertex id becomes view-only, while the
        // distance is view-only in every case; every other field is only wrapped, with its usage
        // unchanged.
        if (((YardBizMetafield.FROM_VERTEX_ID).equals(fieldId) &&
                getAttribute("startNode") == null) ||
                ((YardBizMetafield.TO_VERTEX_ID).equals(fieldId) &&
                        getAttribute("endNode") == null) ||
                (GraphField.GRE_DIRECT_DISTANCE_M).equals(fieldId)) {
            override.setDisplayMode(DisplayMode.VIEW_ONLY);

        }

        return override;
    }

    public void beforeRender() {
        super.beforeRender();
        // Default button enablers are switched on after the base render setup has run.
        enableDefaultButtonEnablers();
    }

    public ISubmitFormListener createSubmitFormListener() {
        return new YardNodePathSubmitListener();
    }

    @Nullable
    public String createFormViewTitle() {
        // The title is whatever was passed in as the label attribute, and it may be null.
        return (String) getAttribute("label");
    }

    /**
     * Generate vertex ids if required, i.e. one for each of the startNode and endNode attributes that is set.
     *
     * @return String[]
     */
    @Nullable
    private String[] generateVertexIdIfNecessary() {
        String[] vertexIds = null;
        Serializable yardModelGkey = (Serializable) getAttribute("yardModelGkey");
        UserContext userContext = FrameworkPresentationUtils.getUserContext();

        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        int requiredIdCount = getRequiredIdCount();
        // The count is 0, 1 or 2; with 0 the facade is never called and null is returned, which
        // both setters handle by leaving node-driven widgets unchanged.
        if (requiredIdCount > 0) {
            vertexIds = yardBizFacade.generateVertexId(userContext, mc, yardModelGkey, requiredIdCount, GraphVertexIdProcessor.AUTO_GEN_VERTEX_ID_PREFIX);
            // When errors are collected the dialog is shown, but the facade's result is still
            // returned to the caller.
            if (mc.containsMessage()) {
                MessageDialog.showMessageDialog(getParentWindow(), mc, YardPropertyKeys.LABEL_VERTEX_ID_GENERATION_FAILED, YardPropertyKeys.LABEL_VERTEX_ID_GENERATION);
            }
        }

        return vertexIds;
    }

//Get required id count based on startNode and endNode attribute


    private int getRequiredIdCount() {
        int count = 0;
        if (getAttribute("startNode") != null) {
            ++count;
        }
        if (getAttribute("endNode") != null) {
            ++count;
        }
        return count;
    }

    //set from vertex id or generated vertex id

    private void setFromVertexId(String[] inGeneratedIds) {
        ICarinaWidget fromVtxWidget = getFormWidget(YardBizMetafield.FROM_VERTEX_ID);

        // A start node means the id had to be generated; if no array came back, the widget keeps
        // its current value.
        if (getAttribute("startNode") != null) {
            if (inGeneratedIds != null) {
                fromVtxWidget.setValue(inGeneratedIds[0]);
            }

        } else {
            // Without a start node, the existing id passed in as a form attribute is shown.
            fromVtxWidget.setValue(getAttribute(YardBizMetafield.FROM_VERTEX_ID.getFieldId()));
        }
    }

    //set to vertex id or generated vertex id


    private void setToVertexId(String[] inGeneratedIds) {
        ICarinaWidget toVtxWidget = getFormWidget(YardBizMetafield.TO_VERTEX_ID);

        if (getAttribute("endNode") != null) {

            if (inGeneratedIds != null) {
                // The array holds one id per node that is set, in start-then-end order. With both
                // nodes set, [a, b] gives the to end b. With only endNode set, the single id a
                // belongs to the to end, hence the length check.
                String toVtxId = inGeneratedIds.length == 1 ? inGeneratedIds[0] : inGeneratedIds[1];
                toVtxWidget.setValue(toVtxId);
            }

        } else {
            toVtxWidget.setValue(getAttribute(YardBizMetafield.TO_VERTEX_ID.getFieldId()));
        }
    }
}
