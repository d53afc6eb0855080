package com.talbero.yard.business;

import com.google.common.base.Preconditions;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.spatial.BinField;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.GraphVertexIdProcessor;
import com.talbero.spatial.business.api.GraphCompoundField;
import com.talbero.spatial.business.model.BinGroup;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphPath;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.atoms.BerthMarkerTypeEnum;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.BerthMarker;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardBinPath;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineSegment;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.math3.util.Precision;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YardManagerPea extends BaseSessionPea implements IYardManager {

    @Override
    public void generateYardPathSpaces(YardBinModel inYardModel) {
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        Serializable[] pathGkeys = fetchGraphPathsWithNoPathSpace(inYardModel);
        for (Serializable pathGkey : pathGkeys) {
            GraphPath path = (GraphPath)hibernateApi.load(GraphPath.class, pathGkey);
            // The result is null when either vertex has no location.
            Geometry pathSpace = generatePathSpace(path.getGreFromVertex(), path.getGreToVertex());
            path.updatePathSpace(pathSpace);
            hibernateApi.update(path);
        }
    }

    private static Serializable[] fetchGraphPathsWithNoPathSpace(YardBinModel inYardModel) {
        DomainQuery dq = QueryUtils.createDomainQuery("GraphPath")
                .addDqPredicate(PredicateFactory.eq(GraphCompoundField.GRE_GRAPH_OWNING_BIN, inYardModel.getAbnGkey()))
                .addDqPredicate(PredicateFactory.isNull(GraphField.GRE_PATH_SPACE))
                .addDqPredicate(PredicateFactory.isNotNull(GraphField.GRE_FROM_VERTEX))
                .addDqPredicate(PredicateFactory.isNotNull(GraphField.GRE_TO_VERTEX));
        // Only active paths get a path space.
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        return HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
    }

    private static Geometry generatePathSpace(GraphVertex inFromVtx, GraphVertex inToVtx) {
        //No path space can be generated unless both vertices have a location
        if (inFromVtx == null || inToVtx == null
                || inFromVtx.getGrvLocation() == null || inToVtx.getGrvLocation() == null) {
            return null;
        }
        // The path space is a straight two-point line from the from-vertex location to the
        // to-vertex location.
        Coordinate[] pathSpaceCoords = new Coordinate[2];
        pathSpaceCoords[0] = inFromVtx.getGrvLocation().getCoordinate();
        pathSpaceCoords[1] = inToVtx.getGrvLocation().getCoordinate();
        return new GeometryFactory().createLineString(pathSpaceCoords);
    }

    private void processIntersectedEdges(GraphVertex inVertex, List<ValueObject> inEdges) {
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        for (ValueObject vo : inEdges) {
            GraphPath intersectedPath = (GraphPath)hibernateApi
                    .load(GraphPath.class, (Serializable)vo.getFieldValue(GraphField.GRE_GKEY));
            // Paths that already start or end at this vertex are not split.
            if (!isOwnPath(inVertex, intersectedPath)) {
                LineString[] splitPaths = splitPathAtVertexPoint(intersectedPath.getGrePathSpace(),
                        inVertex.getGrvLocation());

                // Both halves keep the original path's two-way flag and its owning graph, taken
                // from the from-vertex.
                persistSplitPaths(intersectedPath.getGreFromVertex(), inVertex,
                        intersectedPath.getGreToVertex(), splitPaths, (Boolean)vo.getFieldValue(
                                YardBizMetafield.GRE_IS_TWO_WAY_PATH));

                // The original path is removed only after its halves exist. Its reverse
                // counterpart is removed too, so no unsplit direction remains.
                hibernateApi.delete(intersectedPath, true);
                //Delete otherside yard path of original path
                if (vo.getFieldValue(YardBizMetafield.GRE_OTHER_PATH_GKEY) != null) {
                    deleteYardPath((Serializable)vo.getFieldValue(YardBizMetafield.GRE_OTHER_PATH_GKEY), true);
                }
            }
        }
    }

    private void deleteYardPath(Serializable inYardPathGkey, boolean inDatabaseDelete) {
        HibernateApi ha = HibernateApi.getInstance();
        GraphPath yardPath = (GraphPath)ha.load(GraphPath.class, inYardPathGkey);
        ha.delete(yardPath, inDatabaseDelete);
    }


    @Override
    public void deleteYardVertex(Serializable inVertexGkey, boolean inDatabaseDelete) {
        HibernateApi ha = HibernateApi.getInstance();
        //Don't delete the vertex if it's linked to the Bollard
        List<Entity> entityList = BerthMarker.getBerthMarkersListFromVertex(inVertexGkey,
                                                                             BerthMarkerTypeEnum.BOLLARD);
        // Nothing is deleted when a bollard berth marker references the vertex. The user sees a
        // message naming the first such marker, and the method returns.
        if (!entityList.isEmpty()) {
            MessageTranslator translator = PresentationContextUtils.getRequestContext().getMessageTranslator();
            String message = translator.getMessage(YardPropertyKeys.CANNOT_DELETE_VERTEX_REFERENCING_BOLLARD,
                                                   new Object[]{((BerthMarker) entityList.get(0)).getBhmName().toString()});

            OptionDialog.showMessage(message, "", ButtonTypes.OK, "errorMessage", null);
            return;
        }

        // Paths linked to the vertex and yard bin path references are cleared before the vertex
        // itself is deleted.
        Serializable[] linkedPathGkeys = GraphPath.getAllPathsLinkedToVertex(inVertexGkey);
        if (linkedPathGkeys.length > 0) {
            for (Serializable pathGkey : linkedPathGkeys) {
                GraphPath path = (GraphPath)ha.load(GraphPath.class, pathGkey);
                ha.delete(path, inDatabaseDelete);
            }
        }

        //Clear references to this vertex in yard paths
        deleteYardBinPaths(inVertexGkey);

        GraphVertex vertex = (GraphVertex)ha.load(GraphVertex.class, inVertexGkey);
        ha.delete(vertex, inDatabaseDelete);
    }

    /**
     * Check if RTG Lanes are referenced by Stack Blocks
     * @param inRtgLaneBinGroupGKeys - gkeys of the RTG lane bin groups to check
     * @return true if atleast one RTG lane is referenced by a Stack Block, false otherwise
     */
    @Override
    public Boolean areRtgLanesReferenced(@NotNull Serializable[] inRtgLaneBinGroupGKeys) {
        Serializable[] stackBlockGkeys = StackBlock.findAllStackBlocksReferringToRtgLanes(inRtgLaneBinGroupGKeys);
        return stackBlockGkeys.length > 0;
    }

    @Override
    public void clearRefsAndDeleteRtgLanes(@NotNull Serializable[] inRtgLaneBinGroupGKeys) {
        Serializable[] stackBlockGkeys = StackBlock.findAllStackBlocksReferringToRtgLanes(inRtgLaneBinGroupGKeys);
        for (Serializable stackBlockGkey : stackBlockGkeys) {
            StackBlock stackBlock = (StackBlock)HibernateApi.getInstance().load(StackBlock.class, stackBlockGkey);
            stackBlock.updateStkblkRtgLane(null);
        }

        // Flushing writes the nulled stack block references before the batch delete removes the
        // lane bin groups they pointed to.
        HibernateApi.getInstance().flush();

        HibernateApi.getInstance().batchDelete(BinGroup.class.getName(), inRtgLaneBinGroupGKeys);
    }

    @Override
    public DomainQuery getRtgLanesForYardBinModelDq(@NotNull Serializable inYardModelGkey, MetafieldIdList inFields) {
        return QueryUtils.createDomainQuery("BinGroup")
                         .addDqFields(inFields)
                         .addDqPredicate(PredicateFactory.eq(BinField.BGP_OWNING_BIN, inYardModelGkey));

    }

    private void deleteYardBinPaths(Serializable inVertexGkey) {
        Serializable[] linkedYardBinPathGkeys = YardBinPath.getAllBinPathsLinkedToVertex(inVertexGkey);
        if (linkedYardBinPathGkeys.length > 0) {
            for (Serializable binPathGkey : linkedYardBinPathGkeys) {
                YardUtils.clearYardBinPathVertices(binPathGkey, inVertexGkey, inVertexGkey);
            }
        }
    }

    private void persistSplitPaths(GraphVertex inFromVtx, GraphVertex inIntersectingVtx,
                                   GraphVertex inToVtx, LineString[] inSplitPaths, Boolean inIsTwoWayPath) {
        Graph owningGraph = inFromVtx.getGrvOwningGraph();
        createGraphPath(owningGraph, inFromVtx, inIntersectingVtx, inSplitPaths[0], inIsTwoWayPath);
        createGraphPath(owningGraph, inIntersectingVtx, inToVtx, inSplitPaths[1], inIsTwoWayPath);
    }


    private Boolean canSnapToPathVirtualVertex(Geometry inVtxPoint, Coordinate inPathVirtualVtx) {
        Geometry virtualVtx = new GeometryFactory().createPoint(inPathVirtualVtx);
        return (inVtxPoint.intersects(virtualVtx) || inVtxPoint.equalsExact(virtualVtx));
    }

    /**
     * Given a vertex and segment of path space, check if the vertex lies on the segment (less than 1 unit away)
     */
    private boolean isVertexOnPathSegment(Coordinate inSegmentCoord1, Coordinate inSegmentCoord2,
                                          Geometry inVtxPoint) {

        LineSegment segment = new LineSegment(inSegmentCoord1, inSegmentCoord2);
        // Distances are floored, so anything under 1 unit counts as on the segment: 0.99 is on,
        // 1.0 is not.
        return Precision.equals(Math.floor(segment.distance(inVtxPoint.getCoordinate())), 0.0, Precision.EPSILON);
    }


    /**
     * Slice path space polyline into 2 separate polylines at the vertex's point location
     */
    private LineString[] splitPathAtVertexPoint(Geometry inPathSpace, Geometry inVtxPoint) {
        // The vertex splits the path at the first segment it lies on. For path
        // (0,0),(100,0),(100,100) and a vertex at (50,0), the halves are [(0,0),(50,0)] and
        // [(50,0),(100,0),(100,100)]. With the vertex at (100,0), it snaps to that point and the
        // halves are [(0,0),(100,0)] and [(100,0),(100,100)].
        GeometryFactory gf = new GeometryFactory();
        LineString[] splitPaths = new LineString[2];
        Coordinate[] segmentCoordArray = new Coordinate[0];
        List<Coordinate> firstSegmentCoords = new ArrayList<Coordinate>();
        List<Coordinate> secondSegmentCoords = new ArrayList<Coordinate>();

        Coordinate[] pathCoords = inPathSpace.getCoordinates();
        Boolean canSnapToVirtualVtx = false;

        for (int index = 0; index < pathCoords.length - 1; index++) {
            if (splitPaths[0] == null) {
                firstSegmentCoords.add(pathCoords[index]);

                if (isVertexOnPathSegment(pathCoords[index], pathCoords[index + 1], inVtxPoint)) {
                    //Close off the first segment
                    firstSegmentCoords.add(inVtxPoint.getCoordinate());
                    // If the vertex sits on the segment's end coordinate, that existing coordinate
                    // is used instead of the vertex point, so both halves share one exact point.
                    canSnapToVirtualVtx = canSnapToPathVirtualVertex(inVtxPoint, pathCoords[index + 1]);
                    segmentCoordArray = firstSegmentCoords.toArray(segmentCoordArray);
                    if (canSnapToVirtualVtx) {
                        segmentCoordArray[segmentCoordArray.length - 1] = pathCoords[index + 1];
                    }
                    splitPaths[0] = gf.createLineString(segmentCoordArray);
                    // The second half starts at the same point the first half ends on.
                    secondSegmentCoords.add(segmentCoordArray[segmentCoordArray.length - 1]);
                }
            }
            else{
                //Start with new segment's coords
                if (canSnapToVirtualVtx) {
                    canSnapToVirtualVtx = false;
                }
                else {
                    secondSegmentCoords.add(pathCoords[index]);
                }
            }
        }

        //Close off the second segment
        secondSegmentCoords.add(pathCoords[pathCoords.length - 1]);
        segmentCoordArray = new Coordinate[]{};
        segmentCoordArray = secondSegmentCoords.toArray(segmentCoordArray);
        splitPaths[1] = gf.createLineString(segmentCoordArray);
        return splitPaths;
    }

    private Boolean isOwnPath(GraphVertex inVertex, GraphPath inPath) {
        return (inPath.getGreFromVertex().equals(inVertex) || inPath.getGreToVertex().equals(inVertex));
    }

    private List<Serializable> persistSectionsAsGraphPath(Graph inOwningYrdMdlGraph, GraphVertex inOriginVtx,
                                          GraphVertex inDestinationVtx, Serializable[] inIntersectedVtxGkeys,
                                          List<LineString> inPathSections, Boolean inIsTwoWayPath){
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        List<Serializable> pathGkeys = new ArrayList<Serializable>();

        GraphVertex fromVtx = inOriginVtx;
        GraphVertex toVtx;

        // Section i ends at intersected vertex i, and the last section ends at the destination.
        // Three sections need at least two intersected gkeys: origin to v0, v0 to v1, v1 to
        // destination.
        for (int index = 0; index < inPathSections.size(); index ++){
            LineString pathSpace = inPathSections.get(index);

            if (index == inPathSections.size() - 1){
                toVtx = inDestinationVtx;
            }
            else{
                toVtx = (GraphVertex)hibernateApi.load(GraphVertex.class, inIntersectedVtxGkeys[index]);
            }

            pathGkeys.addAll(createGraphPath(inOwningYrdMdlGraph, fromVtx, toVtx, pathSpace, inIsTwoWayPath));
            // Each section starts where the previous one ended.
            fromVtx = toVtx;
        }

        return pathGkeys;
    }

    private List<Serializable> createGraphPath(Graph inGraph, GraphVertex inFromVtx, GraphVertex inToVtx,
                                        Geometry inPathSpace, Boolean inIsTwoWayPath) {
        List<Serializable> pathGkeys = new ArrayList<Serializable>();

        Geometry filteredPathSpace = filterOverlyingVertices(inPathSpace);
        // A collapsed path space yields no path, so the returned list can be empty.
        if (filteredPathSpace != null) {
            Double pathDistance = calculatePathDistanceM(filteredPathSpace);
            GraphPath path = GraphPath.createGraphPath(inGraph, inFromVtx, inToVtx,
                                                       pathDistance, filteredPathSpace);
            pathGkeys.add(path.getGreGkey());
            // The reverse path reuses the same distance and runs along the reversed geometry. Its
            // gkey follows the forward one in the list.
            if (inIsTwoWayPath != null && inIsTwoWayPath) {
                path = GraphPath.createGraphPath(inGraph, inToVtx, inFromVtx, pathDistance,
                                                 filteredPathSpace.reverse());
                pathGkeys.add(path.getGreGkey());
            }
        }

        return pathGkeys;
    }

    /**
     * Filter out a LineString Geometry's overlying vertices.
     * Returns null if fewer than 2 distinct vertices remain.
     */
    @Nullable
    private Geometry filterOverlyingVertices(Geometry inLineString) {
        LineString filteredLine = null;
        Coordinate[] coords = inLineString.getCoordinates();
        List<Coordinate> filteredCoords = new ArrayList<Coordinate>();
        filteredCoords.add(coords[0]);

        // Each point is compared with the last kept point, not the previous input point. For
        // (0,0),(0.6,0),(1.2,0) the middle point is dropped and (1.2,0) is kept, since it is 1.2
        // from (0,0).
        for (int index = 1; index < coords.length; index ++) {
            double distance = filteredCoords.get(filteredCoords.size() - 1).distance(coords[index]);
            //Add all vertices that are >=1 cm away from their previous vertices
            if (Math.floor(distance) > 0.0) {
                filteredCoords.add(coords[index]);
            }
        }

        // A line needs at least two points. When everything collapses onto the first coordinate,
        // null is returned and callers create no path.
        if (filteredCoords.size() > 1) {  //Coordinate Set must contain atleast 2 distinct vertices
            coords = new Coordinate[]{};
            coords = filteredCoords.toArray(coords);

            filteredLine = new GeometryFactory().createLineString(coords);
        }

        return filteredLine;
    }

    private Double calculatePathDistanceM(Geometry inPathSpace) {
        // Geometry is in centimetres. A length of 2500 gives 25.0 m.
        return inPathSpace.getLength() * 0.01;  // Convert cm to m
    }

    private GraphVertex getExistingVertex(String inVtxIdOrGkey) {
        GraphVertex vertex = null;
        // Only digit strings are treated as gkeys. Anything else returns null without a query.
        if (StringUtils.isNumeric(inVtxIdOrGkey)) {
            Long vertexGkey = Long.valueOf(inVtxIdOrGkey);
            DomainQuery dq = QueryUtils.createDomainQuery("GraphVertex")
                    .addDqPredicate(PredicateFactory.eq(GraphField.GRV_GKEY, vertexGkey));
            List<GraphVertex> vertices = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
            if (!vertices.isEmpty()) {
                vertex = vertices.get(0);
            }
        }
        return vertex;
    }

    private void moveVertex(GraphVertex inVertex, Geometry inNewLocation) {
        if (inNewLocation == null) { return; }

        inVertex.updateLocation(inNewLocation);
        movePaths(inVertex, inNewLocation);
    }

    private void movePaths(GraphVertex inVertex, Geometry inNewLocation) {
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        Coordinate newCoord = inNewLocation.getCoordinate();
        Serializable[] paths = GraphPath.getActivePathsLinkedToVertex(inVertex.getGrvGkey());
        for (Serializable pathGkey : paths) {
            GraphPath path = (GraphPath) hibernateApi.load(GraphPath.class, pathGkey);
            Geometry existingPathSpace = path.getGrePathSpace();
            if (existingPathSpace != null) {
                // The path space is rebuilt from copied coordinates instead of being edited in
                // place. Only the endpoint attached to this vertex moves. Interior points stay
                // put.
                Coordinate[] movedPathCoords = copyCoordinates(existingPathSpace);
                // A linked path that does not start at this vertex is treated as ending at it, so
                // its last coordinate moves.
                if (inVertex.equals(path.getGreFromVertex())) {
                    movedPathCoords[0] = newCoord;
                } else {
                    movedPathCoords[movedPathCoords.length - 1] = newCoord;
                }
                Geometry movedPathSpace = new GeometryFactory().createLineString(movedPathCoords);
                path.updatePathSpace(movedPathSpace);
                HibernateApi.getInstance().update(path);
            }
        }
    }

    private Coordinate[] copyCoordinates(Geometry inGeometry) {
        Coordinate[] coords = inGeometry.getCoordinates();
        Coordinate[] copyCoords  = new Coordinate[coords.length];
        for (int i = 0; i < coords.length; i++) {
            copyCoords[i] = new Coordinate(coords[i]);
        }
        return copyCoords;
    }

    private GraphVertex processGraphVertex(String inVertexId, Graph inOwningGraph, Point inVertexLocation) {
        String vtxIdInDbFormat = GraphVertexIdProcessor.formatAutoGenIdForDb(inVertexId);
        GraphVertex vertex;
        //blank inVertexLocation is a signal that the vertex should not be moved
        if (inVertexLocation == null) {
            vertex = GraphVertex.findGraphVertexFromGraphAndId(inOwningGraph, vtxIdInDbFormat);
        }
        else {
            vertex = GraphVertex.findVertexByIdAndOwningBin(vtxIdInDbFormat, inOwningGraph.getGrgOwningBin().getAbnGkey());
            if (vertex != null) {
                moveVertex(vertex, inVertexLocation);
            }
            else {
                vertex = GraphVertex.createGraphVertex(inOwningGraph, vtxIdInDbFormat, inVertexLocation);
            }
        }
        return vertex;
    }

    private void checkDuplicateYardBlock(YardBinModel inYardModel, String inBinName) {
        AbstractYardBlock block = AbstractYardBlock.findAbstractYardBlock(inYardModel, inBinName);
        if(block != null) {
            BizViolation bv = BizViolation.create(YardPropertyKeys.DUPLICATE_ABSTRACT_YARD_BLOCK_WITH_NAME, null, inBinName);
            throw BizFailure.wrap(bv);
        }
    }

    @Override
    public StackBlock createStackBlock(@NotNull YardBinModel inYardModel,
                                       @NotNull FieldChanges inFieldChanges,
                                       @Nullable Double inAnchorXcm,
                                       @Nullable Double inAnchorYcm) {
        String binName = (String) getNewValue(BinField.ABN_NAME, inFieldChanges);
        // A missing name fails fast with a NullPointerException.
        Preconditions.checkNotNull(binName, "bin name is required");
        // The duplicate-name check runs before the block is created. A clash throws a BizFailure
        // that wraps the violation.
        checkDuplicateYardBlock(inYardModel, binName);

        StackBlock stackBlock = StackBlock.createStackBlock(inYardModel, binName);
        stackBlock.createBinAncestors();
        // Field changes are applied before the defaults. This makes the block type available for
        // the default lookup, and lets defaults fill only the fields still null.
        stackBlock.applyFieldChanges(inFieldChanges);

        ValueHolder defaultValues = StackBlock.getDefaultValuesForBlockType(stackBlock.getAyblkBlockType());
        for (MetafieldId field : defaultValues.getFields()) {
            if (stackBlock.getFieldValue(field) == null) {
                stackBlock.setFieldValue(field, defaultValues.getFieldValue(field));
            }
        }

        // A missing anchor coordinate is taken as 0.0.
        Geometry binPolygon = createStackBlockPolygon(inAnchorXcm != null ? inAnchorXcm.doubleValue() : 0.0,
                inAnchorYcm != null ? inAnchorYcm.doubleValue() : 0.0);
        stackBlock.updateBinPolygon(binPolygon);

        return stackBlock;
    }
}
