/*
 * Creates or updates a yard vertex. It copies the vertex location and key from the form attributes
 * into the field changes. It then passes them, together with the yard model key, the graph name
 * and the intersected edges, to the yard business facade. The key the facade returns becomes the
 * response's return value, and failures are registered on the response instead of being thrown.
 */
package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.IDoSubmitCommand;
import com.talbero.framework.util.ValueObject;
import com.talbero.spatial.GraphField;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.YardEditorUtils;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.zkoss.json.JSONArray;

/**
 * This is a submit (create/update) command for a yard vertex.
 *
 */
public class YardVertexDoSubmitCommand implements IDoSubmitCommand {
    public YardVertexDoSubmitCommand() {
    }

    public void dispose() {
    }

    public BizResponse execute(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        BizResponse response = new BizResponse();
        try {
            UserContext userContext = FrameworkPresentationUtils.getUserContext();
            Serializable yardModelGkey = (Serializable) inAttrs.get("yardModelGkey");
            Geometry vertexLocation = (Geometry) inAttrs.get(GraphField.GRV_LOCATION.getFieldId());
            // A missing location leaves any location already present in the field changes
            // untouched.
            if(vertexLocation != null){
                inOutFieldChanges.setFieldChange(GraphField.GRV_LOCATION, vertexLocation);
            }
            String graphName = (String) inAttrs.get(GraphField.GRG_NAME.getFieldId());

            Serializable vertexGkey = (Serializable) inAttrs.get("entityGkey");
            // Unlike the location, the key is written whatever its value, including null.
            inOutFieldChanges.setFieldChange(GraphField.GRV_GKEY, vertexGkey);
            JSONArray jsonArray = (JSONArray) inAttrs.get("edgesIntersected");
            List<ValueObject> nodeIntersectedEdges = YardEditorUtils.getIntersectedEdgeVo(jsonArray);
            final IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
            // The variable is reused for the facade's result, so the response carries the key the
            // facade reports, not the one read from the attributes.
            vertexGkey = yardBizFacade.createOrUpdateYardVertex(userContext, response.getMessageCollector(),yardModelGkey, graphName, inOutFieldChanges,  nodeIntersectedEdges);
            response.setReturnValue(vertexGkey);
        } catch (Exception e) {
            response.registerExceptions(e);
        }
        return response;
    }
}
