/* Stand-in helper drawing a ZMap as inline SVG (part of the map stand-ins, not a platform type). */
package com.talbero.framework.zk.view.map;

import org.zkoss.json.JSONArray;
import org.zkoss.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a map as HTML: a toolbar of its drawing controls and an SVG of its tiles, visible features and markers.
 * The SVG's view is the map's view; the SVG carries the active control for the client script (zmap.js).
 */
final class ZMapSvgWriter {

    /** The control types the client script works (zmap.js). */
    static final List<String> TOOLS = Arrays.asList("ZDrawFeature", "ZDrawMarker", "ZModifyFeature", "ZDrawNode", "ZDrawEdge", "ZMoveNode");
    private static final String HANDLERS = " onmousedown=\"zkMap.ev(event,this)\" onmousemove=\"zkMap.ev(event,this)\" onmouseup=\"zkMap.ev(event,this)\""
            + " onclick=\"zkMap.ev(event,this)\" ondblclick=\"zkMap.ev(event,this)\" onwheel=\"zkMap.ev(event,this)\" oncontextmenu=\"zkMap.ev(event,this)\"";

    private ZMapSvgWriter() {
    }

    static String write(ZMap inMap, List<ZLayer> inLayers, List<ZNetwork> inNetworks, List<ZControl> inToolbar, ZControl inActive) {
        List<ZVectorLayer> vectorLayers = new ArrayList<>();
        List<ZMarkerLayer> markerLayers = new ArrayList<>();
        List<ZXYZLayer> tileLayers = new ArrayList<>();
        for (ZLayer layer : inLayers) {
            if (layer.isVisible() && layer instanceof ZVectorLayer) {
                vectorLayers.add((ZVectorLayer) layer);
            } else if (layer.isVisible() && layer instanceof ZMarkerLayer) {
                markerLayers.add((ZMarkerLayer) layer);
            } else if (layer.isVisible() && layer instanceof ZXYZLayer) {
                tileLayers.add((ZXYZLayer) layer);
            }
        }
        for (ZNetwork network : inNetworks) {
            if (network.isVisible()) {
                vectorLayers.add(network.getEdgeLayer());
                vectorLayers.add(network.getNodeLayer());
            }
        }
        double[] box = extent(inMap.getMaxExtent(), vectorLayers, markerLayers);
        double flip = box[1] + box[3];
        ZBounds view = inMap.getView();
        double[] viewBox = view == null ? new double[]{box[0], box[1], box[2] - box[0], box[3] - box[1]}
                : new double[]{view.getLeft(), flip - view.getTop(), view.getRight() - view.getLeft(), view.getTop() - view.getBottom()};
        double res = inMap.getResolution() != null ? inMap.getResolution() : (box[2] - box[0]) / 800;
        StringBuilder sb = new StringBuilder("<div style=\"position:absolute;top:4px;left:280px;right:4px;z-index:20;pointer-events:none\">");
        for (ZControl control : inToolbar) {
            Object title = control.getOption("title");
            sb.append("<button style=\"pointer-events:auto").append(control.isActive() ? ";font-weight:bold;background:#9cf" : "")
              .append("\" data-control=\"").append(esc(control.getName())).append("\" onclick=\"zkMap.tool(this)\"")
              .append(control.isEnabled() ? "" : " disabled")
              .append('>').append(esc(title == null ? control.getName() : String.valueOf(title))).append("</button>");
        }
        sb.append("</div><svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100%\" height=\"100%\" preserveAspectRatio=\"xMidYMid meet\" viewBox=\"")
          .append(viewBox[0]).append(' ').append(viewBox[1]).append(' ').append(viewBox[2]).append(' ').append(viewBox[3])
          .append("\" data-zmap=\"1\" data-flip=\"").append(flip).append("\" data-maxres=\"").append(inMap.getMaxResolution())
          .append("\" data-levels=\"").append(inMap.getZoomLevels()).append('"');
        ZVectorLayer modifyLayer = inActive instanceof ZModifyFeature ? ((ZModifyFeature) inActive).getLayer() : null;
        if (inActive != null) {
            String handler = inActive instanceof ZDrawFeature ? ((ZDrawFeature) inActive).getHandler() : inActive.getType();
            sb.append(" data-tool=\"").append(esc(inActive.getName())).append("\" data-ctype=\"").append(esc(inActive.getType()))
              .append("\" data-handler=\"").append(esc(handler)).append('"');
        }
        sb.append(HANDLERS).append('>');
        for (ZXYZLayer layer : tileLayers) {
            writeTiles(sb, inMap, layer, view != null ? view : inMap.getMaxExtent(), res);
        }
        for (ZVectorLayer layer : vectorLayers) {
            ZStyle layerStyle = layer.getStyle("default");
            for (ZVector vector : layer.getVectors()) {
                writeVector(sb, vector, vector.getStyle() != null ? vector.getStyle() : layerStyle, flip, res,
                        layer == modifyLayer || vector instanceof ZNetworkNode);
            }
        }
        for (ZMarkerLayer layer : markerLayers) {
            for (ZMarker marker : layer.getMarkers()) {
                writeMarker(sb, marker, flip, res);
            }
        }
        sb.append("</svg>");
        return sb.toString();
    }

    /**
     * The tiles of the zoom level nearest the resolution that meet the view: level z cuts the max extent into 2^z by
     * 2^z tiles, row 0 at the top; the url's @{z}/${z}, @{x}/${x}, @{y}/${y} name the tile.
     */
    private static void writeTiles(StringBuilder inSb, ZMap inMap, ZXYZLayer inLayer, ZBounds inView, double inRes) {
        ZBounds extent = inMap.getMaxExtent();
        if (inLayer.getUrl() == null || inLayer.getUrl().isEmpty() || extent == null || inView == null) {
            return;
        }
        int z = (int) Math.round(Math.log(inMap.getMaxResolution() / inRes) / Math.log(2));
        z = Math.max(0, Math.min(Math.max(0, inMap.getZoomLevels() - 1), z));
        int n = 1 << z;
        double span = (extent.getRight() - extent.getLeft()) / n;
        for (int y = 0; y < n; y++) {
            double top = extent.getTop() - y * span;
            for (int x = 0; x < n; x++) {
                double left = extent.getLeft() + x * span;
                if (left < inView.getRight() && left + span > inView.getLeft() && top > inView.getBottom() && top - span < inView.getTop()) {
                    String url = inLayer.getUrl().replaceAll("[@$]\\{z}", String.valueOf(z)).replaceAll("[@$]\\{x}", String.valueOf(x))
                            .replaceAll("[@$]\\{y}", String.valueOf(y));
                    inSb.append("<image href=\"").append(esc(url)).append("\" x=\"").append(left).append("\" y=\"")
                        .append(extent.getBottom() + y * span).append("\" width=\"").append(span).append("\" height=\"").append(span)
                        .append("\" preserveAspectRatio=\"none\"/>");
                }
            }
        }
    }

    /** [left, bottom, right, top]: the max extent, else the bounds of what is drawn. */
    private static double[] extent(ZBounds inMaxExtent, List<ZVectorLayer> inVectorLayers, List<ZMarkerLayer> inMarkerLayers) {
        if (inMaxExtent != null && inMaxExtent.getRight() > inMaxExtent.getLeft() && inMaxExtent.getTop() > inMaxExtent.getBottom()) {
            return new double[]{inMaxExtent.getLeft(), inMaxExtent.getBottom(), inMaxExtent.getRight(), inMaxExtent.getTop()};
        }
        double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (ZVectorLayer layer : inVectorLayers) {
            for (ZVector vector : layer.getVectors()) {
                if (vector.getGeometry() != null) {
                    for (ZPoint p : vector.getGeometry().getAllPoints()) {
                        grow(box, p.getX(), p.getY());
                    }
                }
            }
        }
        for (ZMarkerLayer layer : inMarkerLayers) {
            for (ZMarker marker : layer.getMarkers()) {
                grow(box, marker.getLonLat().getLon(), marker.getLonLat().getLat());
            }
        }
        if (box[0] > box[2]) {
            return new double[]{0, 0, 100, 100};
        }
        double pad = Math.max(10, Math.max(box[2] - box[0], box[3] - box[1]) * 0.05);
        return new double[]{box[0] - pad, box[1] - pad, box[2] + pad, box[3] + pad};
    }

    private static void grow(double[] inBox, double inX, double inY) {
        inBox[0] = Math.min(inBox[0], inX);
        inBox[1] = Math.min(inBox[1], inY);
        inBox[2] = Math.max(inBox[2], inX);
        inBox[3] = Math.max(inBox[3], inY);
    }

    /** A feature (with its client form in data-feat when inWithFeature); sizes in screen pixels at the resolution. */
    private static void writeVector(StringBuilder inSb, ZVector inVector, ZStyle inStyle, double inFlip, double inRes, boolean inWithFeature) {
        ZGeometry geometry = inVector.getGeometry();
        if (geometry == null) {
            return;
        }
        String stroke = attr(inStyle, "strokeColor", "#ee9900");
        String fill = attr(inStyle, "fillColor", "#ee9900");
        String fillOpacity = attr(inStyle, "fillOpacity", "0.4");
        String strokeWidth = attr(inStyle, "strokeWidth", "1");
        Object entity = inVector.getAttribute("entityId");
        inSb.append("<g data-fid=\"").append(esc(inVector.getId())).append("\" data-class=\"").append(inVector.getClassName())
            .append("\" data-entity=\"").append(entity == null ? "" : esc(String.valueOf(entity))).append('"');
        if (inWithFeature) {
            inSb.append(" data-feat=\"").append(esc(feature(inVector).toJSONString())).append('"');
        }
        inSb.append('>');
        if (inVector.getLabel() != null) {
            inSb.append("<title>").append(esc(inVector.getLabel())).append("</title>");
        }
        String paint = " stroke=\"" + esc(stroke) + "\" stroke-width=\"" + esc(strokeWidth) + "\" vector-effect=\"non-scaling-stroke\"";
        String filled = paint + " fill=\"" + esc(fill) + "\" fill-opacity=\"" + esc(fillOpacity) + "\" fill-rule=\"evenodd\"";
        if (geometry instanceof ZPoint) {
            ZPoint p = (ZPoint) geometry;
            inSb.append("<circle cx=\"").append(p.getX()).append("\" cy=\"").append(inFlip - p.getY())
                .append("\" r=\"").append(Double.parseDouble(attr(inStyle, "pointRadius", "6")) * inRes).append('"').append(filled).append("/>");
        } else if (geometry instanceof ZLinearRing) {
            inSb.append("<path d=\"").append(ring(((ZLinearRing) geometry).getPoints(), inFlip)).append('"').append(filled).append("/>");
        } else if (geometry instanceof ZLineString) {
            inSb.append("<polyline points=\"");
            for (ZPoint p : ((ZLineString) geometry).getPoints()) {
                inSb.append(p.getX()).append(',').append(inFlip - p.getY()).append(' ');
            }
            inSb.append('"').append(paint).append(" fill=\"none\"/>");
        } else if (geometry instanceof ZPolygon) {
            inSb.append("<path d=\"").append(polygon((ZPolygon) geometry, inFlip)).append('"').append(filled).append("/>");
        } else if (geometry instanceof ZMultiPolygon) {
            StringBuilder d = new StringBuilder();
            for (ZPolygon polygon : ((ZMultiPolygon) geometry).getElements()) {
                d.append(polygon(polygon, inFlip));
            }
            inSb.append("<path d=\"").append(d).append('"').append(filled).append("/>");
        }
        if (inVector.getLabel() != null && !geometry.getAllPoints().isEmpty()) {
            double[] c = center(geometry.getAllPoints());
            inSb.append("<text x=\"").append(c[0]).append("\" y=\"").append(inFlip - c[1])
                .append("\" text-anchor=\"middle\" font-family=\"Arial\" font-size=\"").append(12 * inRes).append("\" fill=\"")
                .append(esc(attr(inStyle, "fontColor", "#000000"))).append("\">").append(esc(inVector.getLabel())).append("</text>");
        }
        inSb.append("</g>");
    }

    private static void writeMarker(StringBuilder inSb, ZMarker inMarker, double inFlip, double inRes) {
        double x = inMarker.getLonLat().getLon();
        double y = inFlip - inMarker.getLonLat().getLat();
        ZIcon icon = inMarker.getIcon();
        inSb.append("<g data-mid=\"").append(esc(inMarker.getId())).append("\">");
        inSb.append("<circle cx=\"").append(x).append("\" cy=\"").append(y).append("\" r=\"").append(4 * inRes).append("\" fill=\"red\"/>");
        if (icon != null) {
            inSb.append("<image href=\"").append(esc(icon.getUrl())).append("\" x=\"").append(x + icon.getOffsetX() * inRes)
                .append("\" y=\"").append(y + icon.getOffsetY() * inRes).append("\" width=\"").append(icon.getWidth() * inRes)
                .append("\" height=\"").append(icon.getHeight() * inRes).append("\"/>");
        }
        if (inMarker instanceof ZLabelMarker && ((ZLabelMarker) inMarker).getLabel() != null) {
            inSb.append("<text x=\"").append(x + 8 * inRes).append("\" y=\"").append(y).append("\" font-size=\"").append(11 * inRes).append("\">")
                .append(esc(((ZLabelMarker) inMarker).getLabel())).append("</text>");
        }
        inSb.append("</g>");
    }

    private static String polygon(ZPolygon inPolygon, double inFlip) {
        StringBuilder d = new StringBuilder();
        for (ZLinearRing ring : inPolygon.getElements()) {
            d.append(ring(ring.getPoints(), inFlip));
        }
        return d.toString();
    }

    private static String ring(List<ZPoint> inPoints, double inFlip) {
        StringBuilder d = new StringBuilder();
        for (int i = 0; i < inPoints.size(); i++) {
            d.append(i == 0 ? 'M' : 'L').append(inPoints.get(i).getX()).append(',').append(inFlip - inPoints.get(i).getY()).append(' ');
        }
        return inPoints.isEmpty() ? "" : d.append("Z ").toString();
    }

    private static double[] center(List<ZPoint> inPoints) {
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (ZPoint p : inPoints) {
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            maxX = Math.max(maxX, p.getX());
            maxY = Math.max(maxY, p.getY());
        }
        return new double[]{(minX + maxX) / 2, (minY + maxY) / 2};
    }

    private static String attr(ZStyle inStyle, String inName, String inDefault) {
        String value = inStyle == null ? null : inStyle.getAttribute(inName);
        // "${fn}" values are client-side style functions: the stock value stands for them
        return value == null || value.startsWith("${") ? inDefault : value;
    }

    /** The client form of a feature: id, class, plain attributes, geometry (and a node's edges). */
    private static JSONObject feature(ZVector inVector) {
        JSONObject feature = new JSONObject();
        feature.put("id", inVector.getId());
        feature.put("CLASS_NAME", inVector.getClassName());
        feature.put("attributes", plain(inVector.getAttributes()));
        feature.put("geometry", geometry(inVector.getGeometry()));
        if (inVector instanceof ZNetworkNode) {
            JSONArray starts = new JSONArray();
            starts.addAll(((ZNetworkNode) inVector).getStartEdges());
            JSONArray ends = new JSONArray();
            ends.addAll(((ZNetworkNode) inVector).getEndEdges());
            feature.put("startEdges", starts);
            feature.put("endEdges", ends);
        }
        return feature;
    }

    /** A client geometry: a point {x, y}, else {components: [...]}, with its plain attributes. */
    private static JSONObject geometry(ZGeometry inGeometry) {
        JSONObject json = new JSONObject();
        List<ZGeometry> parts = new ArrayList<>();
        Map<String, Object> attributes = new LinkedHashMap<>();
        if (inGeometry instanceof ZPoint) {
            json.put("x", ((ZPoint) inGeometry).getX());
            json.put("y", ((ZPoint) inGeometry).getY());
        } else if (inGeometry instanceof ZLineString) {
            parts.addAll(((ZLineString) inGeometry).getPoints());
        } else if (inGeometry instanceof ZPolygon) {
            parts.addAll(((ZPolygon) inGeometry).getElements());
        } else if (inGeometry instanceof ZMultiPolygon) {
            parts.addAll(((ZMultiPolygon) inGeometry).getElements());
        }
        for (String name : new String[]{"n", "gkey", "label"}) {
            attributes.put(name, inGeometry.getAttribute(name));
        }
        if (!(inGeometry instanceof ZPoint)) {
            JSONArray components = new JSONArray();
            for (ZGeometry part : parts) {
                components.add(geometry(part));
            }
            json.put("components", components);
        }
        json.put("attributes", plain(attributes));
        return json;
    }

    private static JSONObject plain(Map<String, Object> inAttributes) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : inAttributes.entrySet()) {
            if (entry.getValue() instanceof Number || entry.getValue() instanceof String || entry.getValue() instanceof Boolean) {
                json.put(entry.getKey(), entry.getValue());
            }
        }
        return json;
    }

    static String esc(String inText) {
        return inText == null ? "" : inText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
