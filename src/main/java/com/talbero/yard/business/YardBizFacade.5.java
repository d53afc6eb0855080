package com.talbero.yard.business;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.GraphVertexIdProcessor;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphPath;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.atoms.YardBinAccessEnum;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinPath;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.util.AffineTransformation;
import com.vividsolutions.jts.operation.distance.DistanceOp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YardBizFacade implements IYardBizFacade {

    /**
     * Holds the four corners of a block outline in the block's unrotated frame. Callers choose two
     * corners from it as the connection points for a side of the block.
     */
    private static class BlockEnvelope {

        public Coordinate _bottomLeft;
        public Coordinate _bottomRight;
        public Coordinate _topLeft;
        public Coordinate _topRight;

    }

    /**
     * Returns a two-element array: index 0 is the line from the ingress vertex to the bin, index 1
     * is the line from the egress vertex. Either slot stays null when its vertex or location is
     * missing. Both stay null when the bin has no polygon and is neither a stack block nor a
     * section.
     */
    private Geometry[] getYardBinPathGeometries(AbstractBin inYardBin, YardBinPath inYardBinPath) {
        StackBlock stackBlock;
        YardSection yardSection;
        HibernateApi hibernateApi = HibernateApi.getInstance();
        Geometry[] geometries = new Geometry[2];

        // The StackBlock and YardSection checks run before the generic polygon branch. Those bin
        // types need their own corner or edge points, not the centroid.
        if (AbstractBin.isBinInstanceOf(inYardBin, StackBlock.class)) {

            stackBlock = (StackBlock) hibernateApi.downcast(inYardBin, StackBlock.class);
            return getYardBinPathGeometriesForStackBlock(stackBlock, inYardBinPath);

        } else if (AbstractBin.isBinInstanceOf(inYardBin, YardSection.class)) {
            yardSection = (YardSection) hibernateApi.downcast(inYardBin, YardSection.class);
            return getYardBinPathGeometriesForYardSection(yardSection, inYardBinPath);

        } else if (inYardBin.getAbnPolygon() != null) {
            //bin to bin
            Geometry binGeometry = inYardBin.getAbnPolygon();
            GeometryFactory gf = new GeometryFactory();
            Geometry ingressGeometry = inYardBinPath.getBphIngressVertex() != null ? inYardBinPath.getBphIngressVertex().getGrvLocation() : null;
            Geometry egressGeometry = inYardBinPath.getBphEgressVertex() != null ? inYardBinPath.getBphEgressVertex().getGrvLocation() : null;

            // For a generic bin, both lines end at the polygon centroid, so the ingress and egress
            // lines meet at the same point.
            if (ingressGeometry != null)
                geometries[0] = gf.createLineString(new Coordinate[]{ingressGeometry.getCoordinate(), binGeometry.getCentroid().getCoordinate()});
            if (egressGeometry != null)
                geometries[1] = gf.createLineString(new Coordinate[]{egressGeometry.getCoordinate(), binGeometry.getCentroid().getCoordinate()});

        }
        return geometries;
    }

    /**
     * Works in the block's unrotated frame. It picks corner points there, then rotates them back
     * into yard coordinates before building the lines.
     */
    private Geometry[] getYardBinPathGeometriesForStackBlock(StackBlock inStackBlock, YardBinPath inYardBinPath) {
        Geometry[] geometries = new Geometry[2];
        //if row_index increases as position along the block's LengthX increases, bphIngressIsLowEnd == true
        YardBinAccessEnum minXlocation = YardBinAccessEnum.LOW;
        YardBinAccessEnum maxXlocation = YardBinAccessEnum.HIGH;

        // A null ingress-is-low-end flag is treated as true, so the low end becomes the access
        // side.
        Boolean ingressIsLowEnd = inYardBinPath.getBphIngressIsLowEnd();
        if (ingressIsLowEnd == null)
            ingressIsLowEnd = true;
        YardBinAccessEnum accessLocation = YardBinAccessEnum.LOW;
        if (!ingressIsLowEnd)
            accessLocation = YardBinAccessEnum.HIGH;
        GeometryFactory gf = new GeometryFactory();
        //get the Rotation of the block
        AffineTransformation rotation = inStackBlock.getBlockRotation();
        AffineTransformation inverseRotation = inStackBlock.getBlockInverseRotation();
        Geometry blockGeometry = inStackBlock.getAbnPolygon();
        //rotate blockGeometry so it can be offset to the origin
        if (blockGeometry != null) {
            // clone to prevent polygon shape being modified
            blockGeometry = (Geometry) blockGeometry.clone();
            if (inverseRotation != null)
                blockGeometry.apply(inverseRotation);
            //making a call to getEnvelope gives the bottom left coordinate when rotation is at the origin
            BlockEnvelope blockEnvelope = getBlockEnvelope(inStackBlock.getPrimaryKey(), inverseRotation);
            // The centroid is only kept when the path index is neither 0 nor 1.
            Coordinate ingressCoord = blockGeometry.getCentroid().getCoordinate();
            Coordinate egressCoord = blockGeometry.getCentroid().getCoordinate();

            // Path index 0 uses the bottom edge and index 1 uses the top edge. The access end
            // decides which corner is ingress: the low end starts at the left corner and runs to
            // the right, and the high end does the reverse.
            if (inYardBinPath.getBphPathIndex() == 0) {
                if (minXlocation.equals(accessLocation)) {
                    ingressCoord = blockEnvelope._bottomLeft;
                    egressCoord = blockEnvelope._bottomRight;
                } else if (maxXlocation.equals(accessLocation)) {
                    ingressCoord = blockEnvelope._bottomRight;
                    egressCoord = blockEnvelope._bottomLeft;
                }

            } else if (inYardBinPath.getBphPathIndex() == 1) {
                if (minXlocation.equals(accessLocation)) {
                    ingressCoord = blockEnvelope._topLeft;
                    egressCoord = blockEnvelope._topRight;
                } else if (maxXlocation.equals(accessLocation)) {
                    ingressCoord = blockEnvelope._topRight;
                    egressCoord = blockEnvelope._topLeft;
                }
            }

            Point ingressCxPoint = gf.createPoint(ingressCoord);
            Point egressCxPoint = gf.createPoint(egressCoord);
            // The corner points are in the unrotated frame. Rotating them puts them back into the
            // same yard coordinates as the graph vertices. With no rotation, the frame is already
            // the yard frame.
            if (rotation != null) {

                ingressCxPoint.apply(rotation);
                egressCxPoint.apply(rotation);
            }

            Geometry ingressGeometry = inYardBinPath.getBphIngressVertex() != null ? inYardBinPath.getBphIngressVertex().getGrvLocation() : null;
            Geometry egressGeometry = inYardBinPath.getBphEgressVertex() != null ? inYardBinPath.getBphEgressVertex().getGrvLocation() : null;
            if (ingressGeometry != null)
                geometries[0] = gf.createLineString(new Coordinate[]{ingressGeometry.getCoordinate(), ingressCxPoint.getCoordinate()});
            if (egressGeometry != null)
                geometries[1] = gf.createLineString(new Coordinate[]{egressGeometry.getCoordinate(), egressCxPoint.getCoordinate()});
        }
        return geometries;
    }

    /**
     * A section has a single connection point on its low or high Y edge. Both the ingress line and
     * the egress line end at that point.
     */
    private Geometry[] getYardBinPathGeometriesForYardSection(YardSection inYardSection, YardBinPath inYardBinPath) {
        HibernateApi hibernateApi = HibernateApi.getInstance();
        Geometry[] geometries = new Geometry[2];
        // As this is a section, pathIndex can only be 0, that is, on the Length Y axis with min and max as bottom and top respectively.
        // Get the rotation on the parent bin.
        StackBlock parentBlock = (StackBlock) hibernateApi.downcast(inYardSection.getAbnParentBin(), StackBlock.class);
        //if row_index increases as position along the block's LengthX increases, bphIngressIsLowEnd == true
        YardBinAccessEnum minYlocation = YardBinAccessEnum.LOW;
        YardBinAccessEnum maxYlocation = YardBinAccessEnum.HIGH;

        Boolean ingressIsLowEnd = inYardBinPath.getBphIngressIsLowEnd();
        if (ingressIsLowEnd == null)
            ingressIsLowEnd = true;
        YardBinAccessEnum accessLocation = YardBinAccessEnum.LOW;
        if (!ingressIsLowEnd)
            accessLocation = YardBinAccessEnum.HIGH;
        GeometryFactory gf = new GeometryFactory();
        AffineTransformation rotation = parentBlock.getBlockRotation();
        AffineTransformation inverseRotation = parentBlock.getBlockInverseRotation();
        Geometry sectionGeometry = inYardSection.getAbnPolygon();
        //rotate sectionGeometry so it can be offset to the origin
        if (sectionGeometry != null) {
            // clone to prevent polygon shape being modified
            sectionGeometry = (Geometry) sectionGeometry.clone();
            if (inverseRotation != null)
                sectionGeometry.apply(inverseRotation);

            Envelope sectionEnvelope = sectionGeometry.getEnvelopeInternal();
            double minY = sectionEnvelope.getMinY();
            double maxY = sectionEnvelope.getMaxY();
            double minX = sectionEnvelope.getMinX();
            double width = sectionEnvelope.getWidth();

            double x = sectionGeometry.getCentroid().getX();
            double y = sectionGeometry.getCentroid().getY();

            // The connection point is the midpoint of the bottom or top edge in the unrotated
            // frame. For example, minX 10, width 4 and minY 2 give the point (12, 2) for the low
            // end.
            if (minYlocation.equals(accessLocation)) {
                x = minX + (width / 2);
                y = minY;
            } else if (maxYlocation.equals(accessLocation)) {
                x = minX + (width / 2);
                y = maxY;
            }

            Point cxPoint = gf.createPoint(new Coordinate(x, y));

            // The point is rotated back into yard coordinates.
            if (rotation != null) {
                cxPoint.apply(rotation);
            }

            Geometry ingressGeometry = inYardBinPath.getBphIngressVertex() != null ? inYardBinPath.getBphIngressVertex().getGrvLocation() : null;
            Geometry egressGeometry = inYardBinPath.getBphEgressVertex() != null ? inYardBinPath.getBphEgressVertex().getGrvLocation() : null;
            if (ingressGeometry != null)
                geometries[0] = gf.createLineString(new Coordinate[]{ingressGeometry.getCoordinate(), cxPoint.getCoordinate()});
            if (egressGeometry != null)
                geometries[1] = gf.createLineString(new Coordinate[]{egressGeometry.getCoordinate(), cxPoint.getCoordinate()});
        }
        return geometries;
    }

    @Override
    public void deleteYardBinPathVertex(UserContext inUserContext, MessageCollector inMc, Serializable inYardBinPathGkey, Serializable inIngressVertexGkey, Serializable inEgressVertexGkey) {
        YardUtils.clearYardBinPathVertices(inYardBinPathGkey, inIngressVertexGkey, inEgressVertexGkey);
    }

    /**
     * Places a vertex on the block's graph path for every section connection point, or every Nth
     * point when a vertex-to-path ratio is given. It chains those vertices with edges from the
     * block ingress vertex to the block egress vertex and sets each section's bin path to its
     * vertex. It stops with a SEVERE message if either end vertex is missing, if both ends are the
     * same vertex, or if no active graph path joins them.
     */
    @Override
    public void createRowVerticesAndPathsUsingBlockBinPath(UserContext inUserContext, MessageCollector inMc, Serializable inBlockBinPathGkey, FieldChanges inSectionBinPathFieldValues, Serializable inYardModelGkey) {
        // Get the specified block bin path - it has the starting and ending vertex
        HibernateApi hibernateApi = HibernateApi.getInstance();
        YardBinPath blockBinPath = (YardBinPath) hibernateApi.load(YardBinPath.class, inBlockBinPathGkey);
        GraphVertex ingressVertex = blockBinPath.getBphIngressVertex();
        GraphVertex egressVertex = blockBinPath.getBphEgressVertex();
        boolean isCpathTwoWay = false;

        // Get the vertex to path ratio
        FieldChange vertexPathRatioFieldChange = inSectionBinPathFieldValues.getFieldChange(YardBizMetafield.BPH_VERTEX_PATH_RATIO);
        // The default ratio of 1 gives every section its own vertex.
        long vertexPathRatio = 1;
        if (vertexPathRatioFieldChange != null) {
            vertexPathRatio = (Long) vertexPathRatioFieldChange.getNewValue();
            // The ratio is removed here so that the remaining field changes, applied below to
            // every section bin path, no longer carry it.
            inSectionBinPathFieldValues.removeFieldChange(YardBizMetafield.BPH_VERTEX_PATH_RATIO);
        }


        if ((ingressVertex != null) && (ingressVertex.getGrvLocation() != null)) {
            if ((egressVertex != null) && (egressVertex.getGrvLocation() != null)) {
                if (egressVertex.equals(ingressVertex)) {
                    inMc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.CANNOT_CREATE_ROW_VERTICES_PATHS_FOR_SAME_BLOCK_VERTEX, null, null);
                    return;
                }
            } else {
                inMc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.CANNOT_CREATE_ROW_VERTICES_PATHS_EGRESS_VERTEX_UNDEFINED, null, null);
                return;
            }
        } else {
            inMc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.CANNOT_CREATE_ROW_VERTICES_PATHS_INGRESS_VERTEX_UNDEFINED, null, null);
            return;
        }

        // Verify the block vertices exists in the graph space
        DomainQuery graphPathQuery =
                QueryUtils.createDomainQuery("GraphPath")
                        .addDqField(GraphField.GRE_PATH_SPACE)
                        .addDqPredicate(PredicateFactory.conjunction()
                                .add(PredicateFactory.disjunction()
                                        .add(PredicateFactory.eq(GraphField.GRE_FROM_VERTEX, ingressVertex.getGrvGkey()))
                                        .add(PredicateFactory.eq(GraphField.GRE_FROM_VERTEX, egressVertex.getGrvGkey())))
                                .add(PredicateFactory.disjunction()
                                        .add(PredicateFactory.eq(GraphField.GRE_TO_VERTEX, ingressVertex.getGrvGkey()))
                                        .add(PredicateFactory.eq(GraphField.GRE_TO_VERTEX, egressVertex.getGrvGkey()))));

        graphPathQuery.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        QueryResult graphPathQr = hibernateApi.findValuesByDomainQuery(graphPathQuery);
        Serializable graphPathGkey;
        LineString graphPathSpace;
        if (graphPathQr == null || graphPathQr.getTotalResultCount() == 0) {
            // Error: Graph space not found for the given block path
            inMc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.CANNOT_CREATE_ROW_VERTICES_PATHS_BLOCK_VERTICES_NOT_CONNECTED, null, null);
            return;
        } else {
            // Only the first result provides the path key and geometry used for snapping.
            graphPathGkey = (Serializable) graphPathQr.getValue(0, graphPathQr.getPrimaryKeyField());
            graphPathSpace = (LineString) graphPathQr.getValue(0, GraphField.GRE_PATH_SPACE);
            if (graphPathSpace == null) {
                Object[] parms = {GraphField.GRE_PATH_SPACE.getFieldId(), null};
                inMc.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.CRUD__INVALID_FIELD_VALUE, null, parms);
                return;
            }

            // A second result counts as the reverse leg only when its geometry is exactly the
            // first one reversed. When it is, every new edge below is also created in the opposite
            // direction.
            if (graphPathQr.getTotalResultCount() > 1) {
                // check for two way paths
                LineString graphPathSpace2 = (LineString) graphPathQr.getValue(1, GraphField.GRE_PATH_SPACE);
                isCpathTwoWay = graphPathSpace2.equals(graphPathSpace.reverse());
            }
        }

        List<Serializable> verticesGkeyList = new ArrayList<>();
        // Check whether the row vertices are already created for this block
        DomainQuery dq = QueryUtils.createDomainQuery("YardBinPath")
                .addDqPredicate(PredicateFactory.eq(YardField.BPH_INGRESS_VERTEX, ingressVertex.getGrvGkey()))
                .addDqPredicate(PredicateFactory.eq(YardField.BPH_EGRESS_VERTEX, egressVertex.getGrvGkey()));
        // Looks for vertices already created for this block's rows. The first matching path is
        // tried first, and the second only when the first yields none. Their position in the list
        // is matched against the running section index below.
        Serializable[] yardBinPathGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
        if (yardBinPathGkeys.length > 0) {
            verticesGkeyList = getYardManager().getRowVerticesGkeysUsingBlockBinPath(yardBinPathGkeys[0]);
            if (verticesGkeyList.isEmpty() && yardBinPathGkeys.length > 1) {
                verticesGkeyList = getYardManager().getRowVerticesGkeysUsingBlockBinPath(yardBinPathGkeys[1]);
            }
        }


        // Get the sections in this block
        AbstractBin ownerBin = blockBinPath.getBphOwnerBin();
        if (AbstractBin.isBinInstanceOf(ownerBin, StackBlock.class)) {
            YardBinAccessEnum location = YardBinAccessEnum.LOW;
            Integer pathIndex = blockBinPath.getBphPathIndex();
            // Path index 0 connects sections on their low side and index 1 on their high side. Any
            // other value or null keeps the low side.
            if (pathIndex != null && pathIndex == 0) {
                location = YardBinAccessEnum.LOW;
            } else if (pathIndex != null && pathIndex == 1) {
                location = YardBinAccessEnum.HIGH;
            }

            // order by row index. simulate the start and end locations if ingress not low end of block.
            Ordering rowOrdering;
            Boolean ingressIsLowEnd = blockBinPath.getBphIngressIsLowEnd();
            // A null flag counts as low end, so the rows run in ascending order. Descending order
            // makes the walk start from the ingress vertex when the ingress sits at the high end.
            if (ingressIsLowEnd != null && !ingressIsLowEnd) {
                rowOrdering = Ordering.desc(BlockField.ASN_ROW_INDEX);
            } else {
                rowOrdering = Ordering.asc(BlockField.ASN_ROW_INDEX);
            }
            List<ValueObject> connectionPoints = getConnectionPointsForStackBlockSections(ownerBin.getAbnGkey(), null, location, rowOrdering);
            Graph graph = ingressVertex.getGrvOwningGraph();
            GeometryFactory gf = new GeometryFactory();
            int i = 1;
            int vertCount = verticesGkeyList.size();
            GraphVertex previousVertex = blockBinPath.getBphIngressVertex();
            for (ValueObject cxPointVao : connectionPoints) {

                // Get the section bin
                AbstractBin sectionBin = (AbstractBin) hibernateApi.load(AbstractBin.class, cxPointVao.getEntityPrimaryKey());
                // When the ratio skips a section, no vertex is created for it. The section's bin
                // path is then attached to the last vertex that was created.
                GraphVertex vertex = previousVertex;
                if (sectionBin != null) {
                    // The first section always gets a vertex. After that, only multiples of the
                    // ratio do. For example, ratio 3 over 7 sections gives vertices at 1, 3 and 6.
                    if ((i % vertexPathRatio == 0) || (i == 1)) {
                        // Create a vertex and an edge for sections where the running index is
                        // multiple of the vertex to path ratio
                        Point cxPoint = (Point) cxPointVao.getFieldValue(YardBizMetafield.ABN_CONNECTION_POINT);
                        // Get nearest point on the graph space
                        Coordinate[] nearestCoords = new DistanceOp(graphPathSpace, cxPoint).closestPoints();
                        Point vertexPoint = gf.createPoint(nearestCoords[0]);

                        // Generate the vertex name with running index
                        String prefix = (blockBinPath.getBphPathIndex().equals(0)) ? "-" : "+";
                        String vertexName = GraphVertexIdProcessor.generateUniqueVertexId(inYardModelGkey, prefix);
                        vertexName = GraphVertexIdProcessor.formatAutoGenIdForDb(vertexName);
                        vertex = GraphVertex.updateOrCreateGraphVertex(graph, vertexName, vertexPoint);
                        hibernateApi.saveOrUpdate(vertex);

                        // Create edge
                        createEdge(graph, gf, previousVertex, vertex, vertexPoint, isCpathTwoWay);

                        // The existing row vertex at the same position (index i - 1) is linked to
                        // the new vertex. This joins the vertices of this pass to the row vertices
                        // that were created earlier.
                        if (vertCount > (i - 1)) {
                            Serializable vertexGkey = verticesGkeyList.get(i - 1);
                            // If we already have a row vertex in this block row, connect it using the vertex
                            GraphVertex prevBlockVertex = (GraphVertex) HibernateApi.getInstance().load(GraphVertex.class, vertexGkey);
                            createEdge(graph, gf, prevBlockVertex, vertex, vertexPoint, isCpathTwoWay);
                        }
                    }

                    // Create and update the section bin path
                    Integer sectionPathIndex = (Integer) cxPointVao.getFieldValue(YardField.BPH_PATH_INDEX);
                    YardBinPath sectionBinPath = YardBinPath.findOrCreateYardBinPath(sectionBin, sectionPathIndex);
                    sectionBinPath.applyFieldChanges(inSectionBinPathFieldValues);
                    // The path index is set to 0 after the field changes are applied, so any path
                    // index in those changes is replaced.
                    sectionBinPath.setFieldValue(YardField.BPH_PATH_INDEX, 0);

                    // The vertex is written as ingress when the section's ingress end matches the
                    // side being connected. Otherwise it is written as egress.
                    if (((YardBinAccessEnum.LOW.equals(location)) && sectionBinPath.getBphIngressIsLowEnd())
                            || ((YardBinAccessEnum.HIGH.equals(location) && !sectionBinPath.getBphIngressIsLowEnd()))) {
                        sectionBinPath.setFieldValue(YardField.BPH_INGRESS_VERTEX, vertex);
                    } else {
                        sectionBinPath.setFieldValue(YardField.BPH_EGRESS_VERTEX, vertex);
                    }
                    hibernateApi.saveOrUpdate(sectionBinPath);

                    previousVertex = vertex;
                }
                i++;
            }

            // Closes the chain with an edge from the last vertex to the block egress vertex. The i
            // > 1 check means at least one connection point was processed.
            if ((previousVertex != null) && (i > 1)) {
                GraphVertex vertex = blockBinPath.getBphEgressVertex();
                Point vertexPoint = (Point) vertex.getGrvLocation();
                Point previousVertexPt = (Point) previousVertex.getGrvLocation();
                // Update the graph with new path
                LineString pathSpace = gf.createLineString(new Coordinate[]{previousVertexPt.getCoordinate(), vertexPoint.getCoordinate()});
                // The edge cost is the line length divided by 100. For example, a length of 2500
                // gives 25.0.
                double distanceM = pathSpace.getLength() / 100.0;
                GraphPath graphPath = GraphPath.updateOrCreateGraphPath(graph, previousVertex, vertex, distanceM, pathSpace);
                hibernateApi.saveOrUpdate(graphPath);

                if (isCpathTwoWay) {
                    GraphPath reverseGraphPath = GraphPath.updateOrCreateGraphPath(graph, vertex, previousVertex, distanceM, pathSpace.reverse());
                    hibernateApi.saveOrUpdate(reverseGraphPath);
                }
            }
        }
    }

    /**
     * Saves an edge from the previous vertex to the new one, using a straight segment and a cost
     * of length / 100. When the path is two-way, it also saves the reverse edge over the reversed
     * segment with the same cost.
     */
    private void createEdge(Graph inGraph, GeometryFactory inGf, GraphVertex inPreviousVertex, GraphVertex inVertex, Point inVertexPoint, boolean inIsCpathTwoWay) {
        Point previousVertexPt = (Point) inPreviousVertex.getGrvLocation();
        // Update the graph with new path
        LineString pathSpace = inGf.createLineString(new Coordinate[]{previousVertexPt.getCoordinate(), inVertexPoint.getCoordinate()});
        double distanceM = pathSpace.getLength() / 100.0;
        GraphPath graphPath = GraphPath.updateOrCreateGraphPath(inGraph, inPreviousVertex, inVertex, distanceM, pathSpace);
        HibernateApi.getInstance().saveOrUpdate(graphPath);

        if (inIsCpathTwoWay) {
            GraphPath reverseGraphPath = GraphPath.updateOrCreateGraphPath(inGraph, inVertex, inPreviousVertex, distanceM, pathSpace.reverse());
            HibernateApi.getInstance().saveOrUpdate(reverseGraphPath);
        }
    }

}
