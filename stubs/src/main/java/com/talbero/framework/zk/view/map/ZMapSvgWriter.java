/* Stand-in helper drawing a ZMap as inline SVG (part of the map stand-ins, not a platform type). */
package com.talbero.framework.zk.view.map;

import java.util.ArrayList;
import java.util.List;

/** Writes a map's visible features and markers as an SVG document string. */
final class ZMapSvgWriter {

    private static final String CONTEXT_MENU_SCRIPT =
            "var t=event.target.closest('[data-fid]');if(t){event.preventDefault();"
            + "zAu.send(new zk.Event(zk.Widget.$(this).parent,'onMapEvent',{type:'contextMenuClick',pageX:event.pageX,pageY:event.pageY,"
            + "feature:{id:t.getAttribute('data-fid'),CLASS_NAME:t.getAttribute('data-class'),"
            + "attributes:{entityId:t.getAttribute('data-entity')}}},{toServer:true}));}";

    private ZMapSvgWriter() {
    }

    static String write(ZMap inMap, List<ZLayer> inLayers, List<ZNetwork> inNetworks, boolean inContextMenu) {
        List<ZVectorLayer> vectorLayers = new ArrayList<>();
        List<ZMarkerLayer> markerLayers = new ArrayList<>();
        for (ZLayer layer : inLayers) {
            if (layer.isVisible() && layer instanceof ZVectorLayer) {
                vectorLayers.add((ZVectorLayer) layer);
            } else if (layer.isVisible() && layer instanceof ZMarkerLayer) {
                markerLayers.add((ZMarkerLayer) layer);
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
        StringBuilder sb = new StringBuilder();
        sb.append("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100%\" height=\"100%\" preserveAspectRatio=\"xMidYMid meet\" viewBox=\"")
          .append(box[0]).append(' ').append(box[1]).append(' ').append(box[2] - box[0]).append(' ').append(box[3] - box[1]).append('"');
        if (inContextMenu) {
            sb.append(" oncontextmenu=\"").append(CONTEXT_MENU_SCRIPT).append('"');
        }
        sb.append('>');
        for (ZVectorLayer layer : vectorLayers) {
            ZStyle layerStyle = layer.getStyle("default");
            for (ZVector vector : layer.getVectors()) {
                writeVector(sb, vector, vector.getStyle() != null ? vector.getStyle() : layerStyle, flip);
            }
        }
        for (ZMarkerLayer layer : markerLayers) {
            for (ZMarker marker : layer.getMarkers()) {
                writeMarker(sb, marker, flip);
            }
        }
        sb.append("</svg>");
        return sb.toString();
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

    private static void writeVector(StringBuilder inSb, ZVector inVector, ZStyle inStyle, double inFlip) {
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
            .append("\" data-entity=\"").append(entity == null ? "" : esc(String.valueOf(entity))).append("\">");
        if (inVector.getLabel() != null) {
            inSb.append("<title>").append(esc(inVector.getLabel())).append("</title>");
        }
        String paint = " stroke=\"" + esc(stroke) + "\" stroke-width=\"" + esc(strokeWidth) + "\"";
        String filled = paint + " fill=\"" + esc(fill) + "\" fill-opacity=\"" + esc(fillOpacity) + "\" fill-rule=\"evenodd\"";
        if (geometry instanceof ZPoint) {
            ZPoint p = (ZPoint) geometry;
            inSb.append("<circle cx=\"").append(p.getX()).append("\" cy=\"").append(inFlip - p.getY())
                .append("\" r=\"").append(esc(attr(inStyle, "pointRadius", "6"))).append('"').append(filled).append("/>");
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
                .append("\" text-anchor=\"middle\" font-family=\"Arial\" font-size=\"12\" fill=\"")
                .append(esc(attr(inStyle, "fontColor", "#000000"))).append("\">").append(esc(inVector.getLabel())).append("</text>");
        }
        inSb.append("</g>");
    }

    private static void writeMarker(StringBuilder inSb, ZMarker inMarker, double inFlip) {
        double x = inMarker.getLonLat().getLon();
        double y = inFlip - inMarker.getLonLat().getLat();
        ZIcon icon = inMarker.getIcon();
        inSb.append("<g data-mid=\"").append(esc(inMarker.getId())).append("\">");
        if (icon != null) {
            inSb.append("<image href=\"").append(esc(icon.getUrl())).append("\" x=\"").append(x + icon.getOffsetX())
                .append("\" y=\"").append(y + icon.getOffsetY()).append("\" width=\"").append(icon.getWidth())
                .append("\" height=\"").append(icon.getHeight()).append("\"/>");
        } else {
            inSb.append("<circle cx=\"").append(x).append("\" cy=\"").append(y).append("\" r=\"4\" fill=\"red\"/>");
        }
        if (inMarker instanceof ZLabelMarker && ((ZLabelMarker) inMarker).getLabel() != null) {
            inSb.append("<text x=\"").append(x + 8).append("\" y=\"").append(y).append("\" font-size=\"11\">")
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
        return value == null ? inDefault : value;
    }

    static String esc(String inText) {
        return inText == null ? "" : inText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
