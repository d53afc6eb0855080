/*
 * Converts a map network into a JSON object holding a vertices array and an edges array, each made
 * of positional arrays for drawing on the client. Vertices come from the node layer as id, x and
 * y. Edges come from the edge layer as id prefix, two end points and two attributes. A null
 * network serializes to an empty object.
 */
package com.talbero.ngpc.presentation.view;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.talbero.framework.zk.view.map.ZLineString;
import com.talbero.framework.zk.view.map.ZNetwork;
import com.talbero.framework.zk.view.map.ZPoint;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.log4j.Logger;

public class ZNetworkAdapter implements JsonSerializer<ZNetwork>, JsonDeserializer<ZNetwork> {

    @Override
    public ZNetwork deserialize(JsonElement inJson, Type inTypeOfT, JsonDeserializationContext inContext) throws JsonParseException {
        LOGGER.error("Unimplemented deserialize method");
        return null;
    }

    @Override
    public JsonElement serialize(ZNetwork inSrc, Type inTypeOfSrc, JsonSerializationContext inContext) {
        JsonObject jsonObject = new JsonObject();

        if (inSrc != null) {
            JsonArray verticesArray = new JsonArray();
            inSrc.getNodeLayer().getVectors().forEach(node -> {
                ZPoint point = (ZPoint) node.getGeometry();
                JsonArray nodeArrayElm = new JsonArray();
                nodeArrayElm.add(new JsonPrimitive(node.getId()));
                nodeArrayElm.add(new JsonPrimitive(point.getX()));
                nodeArrayElm.add(new JsonPrimitive(point.getY()));
                verticesArray.add(nodeArrayElm);
            });

            jsonObject.add("vertices", verticesArray);

            JsonArray edgesArray = new JsonArray();
            inSrc.getEdgeLayer().getVectors().forEach(edge -> {
                // Only the first two points of the line string are sent, so a multi-point edge
                // becomes a straight segment between them; fewer than two points makes get throw.
                List<ZPoint> points = ((ZLineString) edge.getGeometry()).getPoints();
                String edgeId = edge.getId();

                JsonArray edgeArrayElm = new JsonArray();
                // The id is cut at its first comma, e.g. "12,3" gives "12"; an id without a comma
                // makes indexOf return -1 and substring throw.
                edgeArrayElm.add(new JsonPrimitive(edgeId.substring(0, edgeId.indexOf(','))));
                edgeArrayElm.add(new JsonPrimitive(points.get(0).getX()));
                edgeArrayElm.add(new JsonPrimitive(points.get(0).getY()));

                edgeArrayElm.add(new JsonPrimitive(points.get(1).getX()));
                edgeArrayElm.add(new JsonPrimitive(points.get(1).getY()));

                // Missing attributes get defaults so every edge row has eight entries: false for
                // the two-way flag, and the literal string "null" for the path type.
                Boolean isTwoWayPath = (Boolean) edge.getAttribute("isTwoWayPath");
                edgeArrayElm.add(new JsonPrimitive(isTwoWayPath == null ? false : isTwoWayPath));

                String pathType = (String) edge.getAttribute("pathType");
                edgeArrayElm.add(new JsonPrimitive(pathType == null ? "null" : pathType));

                edgesArray.add(edgeArrayElm);
            });

            jsonObject.add("edges", edgesArray);
        }
        return jsonObject;
    }

    private static final Logger LOGGER = Logger.getLogger(ZNetworkAdapter.class);
}
