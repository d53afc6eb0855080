/*
 * Submits a yard path drawn in the editor. Geometry and intersection data held in the command's
 * attributes are copied into the field changes, or passed alongside them, to the yard facade's
 * processYardNodePath. Before that, checkDuplicateIds asks the facade whether the start or end
 * vertex ids already exist in the yard model. If any do, nothing is processed; the response
 * instead carries a LABEL_MOVE_EXISTING_NODE violation naming those ids, and
 * handleApplicationError then skips the default error handling for it.
 */
package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.GraphVertexIdProcessor;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.YardEditorUtils;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.zkoss.json.JSONArray;

/**
 * Handles the submit of an internal yard node/path
 *
 */
public class YardNodePathSubmitFormCommand extends SubmitFormCommand {
    /**
     * Reads everything from getAttributes, so the path, vertices, sections and intersection lists
     * must already be stored there before submit runs. Any cast or lookup failure is registered on
     * the response instead of thrown.
     */
    @NotNull
    public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        BizResponse response = new BizResponse();

        try {
            Map<String, Object> attributes = getAttributes();
            UserContext userContext = FrameworkPresentationUtils.getUserContext();

            Serializable yardModelGkey = (Serializable) attributes.get("yardModelGkey");
            Serializable yardModelBinName = (Serializable) attributes.get("yardModelBinName");
            LineString pathSpace = (LineString) (attributes.get(GraphField.GRE_PATH_SPACE.getFieldId()));
            String graphName = (String) (attributes.get(GraphField.GRG_NAME.getFieldId()));
            // The path line and both vertex geometries are written into the field changes before
            // the duplicate check, so they are present even when the submit is stopped.
            inOutFieldChanges.setFieldChange(GraphField.GRE_PATH_SPACE, pathSpace);
            Geometry fromVertex = (Geometry) (attributes.get("startNode"));
            inOutFieldChanges.setFieldChange(GraphField.GRE_FROM_VERTEX, fromVertex);
            Geometry toVertex = (Geometry) (attributes.get("endNode"));
            inOutFieldChanges.setFieldChange(GraphField.GRE_TO_VERTEX, toVertex);

            // The editor supplies the keys of nodes crossed by the path, the path split into
            // sections, and the edges touching each end. YardEditorUtils turns the two JSON arrays
            // into value objects.
            Serializable[] intersectedNodeGkeys = (Serializable[]) attributes.get("nodesIntersected");
            List<LineString> edgeSections = (List<LineString>) attributes.get("sections");
            JSONArray jsonArray = (JSONArray) attributes.get("startNodeIntersectedEdges");
            List<ValueObject> startNodeIntersectedEdges = YardEditorUtils.getIntersectedEdgeVo(jsonArray);
            jsonArray = (JSONArray) attributes.get("endNodeIntersectedEdges");
            List<ValueObject> endNodeIntersectedEdges = YardEditorUtils.getIntersectedEdgeVo(jsonArray);

            IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");

            // An empty string means neither end vertex exists yet. That is the only case that
            // reaches processYardNodePath.
            String duplicateIds = checkDuplicateIds(attributes, inOutFieldChanges, yardModelGkey);
            if (duplicateIds.isEmpty()) {
                yardBizFacade.processYardNodePath(userContext, response.getMessageCollector(), yardModelGkey, inOutFieldChanges, intersectedNodeGkeys,
                        edgeSections, startNodeIntersectedEdges, endNodeIntersectedEdges, graphName);
            } else {

                    // The field changes, including the geometry written above, are stored on the
                    // form controller under "formWidgetValues".
                    IFormController controller = (IFormController) attributes.get("controller");
                    controller.setAttribute("formWidgetValues", inOutFieldChanges);
                // The violation carries the comma-separated ids and the yard model bin name as
                // message arguments. It is appended as a message, not registered as an exception.
                BizViolation bv = BizViolation.create(YardPropertyKeys.LABEL_MOVE_EXISTING_NODE, null, duplicateIds, yardModelBinName);
                response.appendMessage(bv);

            }
        } catch (Exception e) {
            response.registerExceptions(e);
        }

        return response;
    }

    /**
     * Skips the default error handling when the response already carries the duplicate node message.
     *
     * @param inBizResponse the submit response
     */
    @Override
    protected void handleApplicationError(BizResponse inBizResponse) {
        // Every other error still goes through the inherited handling.
        if (!inBizResponse.containsMessage(YardPropertyKeys.LABEL_MOVE_EXISTING_NODE)) {
            super.handleApplicationError(inBizResponse);
        }
    }

    /**
     * Returns the ids of the start and end vertices that already exist in the yard model, comma separated.
     *
     * @param inAttrs the command attributes
     * @param inFieldChanges the submitted field changes
     * @param inYardModelGkey the yard model gkey
     * @return the existing ids, or an empty string if there are none
     */
    private String checkDuplicateIds(Map<String, Object> inAttrs, FieldChanges inFieldChanges,
                                     Serializable inYardModelGkey) {
        StringBuilder ids = new StringBuilder();
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        UserContext userContext = FrameworkPresentationUtils.getUserContext();
        // Messages from the existence lookups go into this local collector and are not copied into
        // the submit response.
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        String fromVtxId = null;
        // Each end is checked only when its geometry attribute is set. Its id is read from the
        // field changes and converted with formatAutoGenIdForDb before the lookup.
        if (inAttrs.get("startNode") != null) {
            fromVtxId = (String) inFieldChanges.getFieldChange(YardBizMetafield.FROM_VERTEX_ID).getNewValue();
            String idInDbFormat = GraphVertexIdProcessor.formatAutoGenIdForDb(fromVtxId);
            if (yardBizFacade.vertexAlreadyExists(userContext, mc, idInDbFormat, inYardModelGkey)) {
                ids.append(fromVtxId);
            }
        }
        if (inAttrs.get("endNode") != null) {
            String toVtxId = (String) inFieldChanges.getFieldChange(YardBizMetafield.TO_VERTEX_ID).getNewValue();
            String idInDbFormat = GraphVertexIdProcessor.formatAutoGenIdForDb(toVtxId);
            if (yardBizFacade.vertexAlreadyExists(userContext, mc, idInDbFormat, inYardModelGkey)) {
                // The separator is added only when the start id was already appended. If both
                // exist the result is "A1, B2"; if only the end exists it is "B2".
                if (ids.length() > 0) {
                    ids.append(", ");
                }
                ids.append(toVtxId);
            }
        }
        return ids.toString();
    }
}
