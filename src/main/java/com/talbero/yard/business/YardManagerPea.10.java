package com.talbero.yard.business;

import com.google.common.base.Preconditions;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.CheZone;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinGroup;
import com.talbero.spatial.business.model.BinPolygon;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.CraneTrack;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardStack;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineSegment;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.util.AffineTransformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YardManagerPea extends BaseSessionPea
        implements IYardManager {

    /**
     * Returns the key of an active bin in the same block whose polygon holds the centre of a
     * rectangle shifted inRelativeRowIndex rows from the reference stack. Returns null when the
     * reference polygon is missing, the rectangle cannot be built or no bin matches.
     */
    @Override
    @Nullable
    public Serializable getStackInAdjacentRow(YardStack inReferenceStack, int inRelativeRowIndex) {
        StackBlock owningBlock = inReferenceStack.getOwningBlock();

        // Grab the Rotation transform so we can create proper-orientation rectangle
        Double gridAngle = owningBlock.getStkblkGeometryRotation();
        Point rotationPoint = (Point) owningBlock.getStkblkGeometryRotationPoint();
        AffineTransformation rotation = null;
        AffineTransformation inverseRotation = null;
        // Both the angle and the pivot are needed. If either is null the transforms stay null,
        // transformGeometry does nothing, and the block is treated as unrotated.
        if (gridAngle != null && rotationPoint != null) {
            rotation = AffineTransformation.rotationInstance(gridAngle, rotationPoint.getX(), rotationPoint.getY());
            inverseRotation = AffineTransformation.rotationInstance(-gridAngle, rotationPoint.getX(), rotationPoint.getY());
        }

        Geometry referenceBinPolygon = inReferenceStack.getAbnPolygon();
        if (referenceBinPolygon == null) {
            LOGGER.error("getStackInAdjacentRow: Stack[gkey=" + inReferenceStack.getAbnGkey() +
                    ", name=" + inReferenceStack.getAbnName() + "] has null polygon ");
            return null;
        }

        // Need to work it on an unrotated (x-y aligned sides) polygon
        transformGeometry(referenceBinPolygon, inverseRotation);

        Envelope refBinEnv = referenceBinPolygon.getEnvelopeInternal();  // unrotated envelope

        // Create an adjacent bin
        double adjBinBottomX = refBinEnv.getMinX() + inRelativeRowIndex * owningBlock.getStkblkDefaultRowWidthCm() +
                inRelativeRowIndex * owningBlock.getStkblkDefaultRowSpacingCm();
        Coordinate adjBinLeftBottom = new Coordinate(adjBinBottomX, refBinEnv.getMinY());

        // Create the rectangle polygon based on the size of the adjacent stack bin
        Geometry adjBinPolygon = JTSUtils.createRectangle(adjBinLeftBottom,
                owningBlock.getStkblkDefaultColWidthCm(),
                owningBlock.getStkblkDefaultRowWidthCm());

        if (adjBinPolygon == null) {
            return null;
        }

        // Rotate the polygon to align with the yard geometry
        transformGeometry(adjBinPolygon, rotation);

        // The grandparent match keeps the search inside the reference stack's block. Testing only
        // the centroid lets a bin count as long as it covers the centre of the rectangle.
        DomainQuery dq = QueryUtils.createDomainQuery("AbstractBin")
                .addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN_GKEY, owningBlock.getPrimaryKey()))
                .addDqPredicate(PredicateFactory.geoContains(BinField.ABN_POLYGON, adjBinPolygon.getCentroid()));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        Serializable[] keys = _hibernateApi.findPrimaryKeysByDomainQuery(dq);
        // If several bins match, the first key returned by the query is used.
        return keys.length > 0 ? keys[0] : null;

    }

    /**
     * Reports two SEVERE messages: sections that have no stacks, and blocks whose geometry needs
     * regenerating. It runs only when automation is licensed.
     */
    @Override
    public void validateCorruptedGeometries(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector, @NotNull Serializable inYardBinModelGkey) {
        if (!ArgoUtils.isAutomationFeatureOn()) {
            LOGGER.trace("Validate Geometries only if automation is licensed");
            return;
        }
        YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().get(YardBinModel.class, inYardBinModelGkey);

        List<BinPolygon> yardBlocks = yardBinModel.findStackBlockBins();
        if (yardBlocks.isEmpty()) {
            return;
        }
        Map<Serializable, List<BinPolygon>> sections = yardBinModel.findSectionBins(yardBlocks.size());
        Map<Serializable, List<BinPolygon>> stacks = yardBinModel.findStackBins();

        // The set removes duplicates and sorts the names, so each bad block appears once in the
        // message.
        TreeSet<String> blocksToRegenerateGeometry = new TreeSet<>();  // Sorted unique list of block names
        StringBuilder sectionNeedsStack = new StringBuilder();

        for (BinPolygon yardBlockBin : yardBlocks) {
            List<BinPolygon> yardSectionBins = sections.get(yardBlockBin.getAbnGkey());
            if (yardSectionBins == null || yardSectionBins.isEmpty()) {
                continue;  // Nothing to validate
            }
            yardBlockBin.getAbnPolygon();
            for (BinPolygon yardSectionBin : yardSectionBins) {
                List<BinPolygon> yardStackBins = stacks.get(yardSectionBin.getAbnGkey());
                // The first section without stacks ends the checks for the rest of that block's
                // sections.
                if (yardStackBins == null || yardStackBins.isEmpty()) {
                    LOGGER.trace("YardSection " + yardSectionBin.getAbnName() + " in StackBlock " + yardBlockBin.getAbnName() + " needs yard stack");
                    sectionNeedsStack.append("YardSection " + yardSectionBin.getAbnName() + " in StackBlock " + yardBlockBin.getAbnName() + ", ");
                    break;
                }
                // Once a block is marked bad, checking its remaining sections would add nothing.
                if (blocksToRegenerateGeometry.contains(yardBlockBin.getAbnName())) {
                    break; // done with geometry validation for this block since it is already marked
                }
                // The block itself acts as the parent here, so this line checks the section
                // against the block.
                if (hasBadGeometry(inMessageCollector, yardBlockBin, yardBlockBin, yardSectionBin, blocksToRegenerateGeometry)) {
                    break; // done with geometry validation for this block since block is invalid
                }
                for (BinPolygon yardStackBin : yardStackBins) {
                    // Breaking here only ends this section's loop. The next section then stops at
                    // the contains check above, so one bad stack ends the whole block.
                    if (hasBadGeometry(inMessageCollector, yardBlockBin, yardSectionBin, yardStackBin, blocksToRegenerateGeometry)) {
                        break; // done with geometry validation for this section since the section is invalid
                    }
                }
            }
        }
        // The joined text keeps its trailing ", ".
        if (ArgoUtils.isNotEmpty(sectionNeedsStack.toString())) {
            inMessageCollector.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.SECTION_HAS_NO_STACK, null, new Object[]{sectionNeedsStack.toString()});
        }
        if (!blocksToRegenerateGeometry.isEmpty()) {
            inMessageCollector.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.BAD_GEOMETRY, null, new Object[]{blocksToRegenerateGeometry.toString()});
        }
    }

    @Nullable
    @Override
    public LineString getCraneTrackLineStringForYardOriginId(@NotNull Serializable inYardBinModelGkey,
                                                             @NotNull String inYardOriginId) {
        CraneTrack ct = CraneTrack.findCraneTrackForOriginId(inYardBinModelGkey, inYardOriginId);
        if (ct != null) {
            return (LineString) ct.getAbnCenterline();
        }
        return null;
    }

    @Override
    @NotNull
    public Point getCraneTrackXYPointForN4XYCoordinates(double inXN4Coord ,
                                                        double inYN4Coord,
                                                        @NotNull LineString inCraneTrackLineString) {
        GeometryFactory gf = new GeometryFactory();
        // Create a new point with the X Y values from N4
        Point tmpXYPoint = gf.createPoint(new Coordinate(inXN4Coord, inYN4Coord));
        // Find the perpendicular point on the track
        Point craneTrackPoint = JTSUtils.snapPointToLineString(tmpXYPoint, inCraneTrackLineString);

        // A null snap result throws here instead of failing later in the distance calls.
        Preconditions.checkNotNull(craneTrackPoint);

        double convertedX = JTSUtils.getDistanceAlongLineString(inCraneTrackLineString, craneTrackPoint);
        // The distance from the snapped point is never negative. The side of the track is carried
        // by the sign set below.
        double convertedY = craneTrackPoint.distance(tmpXYPoint);

        // The sign for the Y distance depends on which side the original graph point is, relative to the crane track
        // We will use the sign to denote which side of the crane track for which the point lies.

        // From N4 lower left orientation, if the incoming Y coordinate is greater than
        // the snapped crane track y coordinate, that means the Y point is behind the crane
        // so we make it negative.
        // Things behind the crane get negative coords
        // and the things that are front of the crane get positive coordinates.
        if (inYN4Coord > craneTrackPoint.getY()) {
            convertedY = -convertedY;
        }
        return gf.createPoint(new Coordinate(convertedX, convertedY));
    }

    /**
     * This reverses getCraneTrackXYPointForN4XYCoordinates. X is read as a distance along the
     * track from its start, and the absolute value of Y as a perpendicular offset.
     */
    @Override
    @NotNull
    public Point getN4XYPointForCraneTrackXYPoint(Point inCraneTrackXYPoint,
                                                  @NotNull LineString inCraneTrackLineString) {
        LOGGER.trace("getN4XYPointForCraneTrackXYPoint");
        LOGGER.trace("inCraneTrackXYPoint " + inCraneTrackXYPoint);
        LOGGER.trace("inCraneTrackLineString " + inCraneTrackLineString);

        Point craneTrackStart = inCraneTrackLineString.getStartPoint();
        LOGGER.trace("craneTrackStart " + craneTrackStart);

        // From the start point on the crane track, find the point that's perpendicular to the inTrackXYPoint x value
        Point pointOnCraneTrackForProvidedX = JTSUtils.pointAlongLineString(inCraneTrackLineString,
                craneTrackStart,
                inCraneTrackXYPoint.getX());
        LOGGER.trace("pointOnCraneTrackForProvidedX " + pointOnCraneTrackForProvidedX);

        LineSegment craneTrackSegment = JTSUtils.getClosestSegmentToPointNearLine(inCraneTrackLineString, pointOnCraneTrackForProvidedX);
        LOGGER.trace("craneTrackSegment " + craneTrackSegment);

        Double craneTrackSegmentSlope = JTSUtils.calculateSlopeForCoordPair(craneTrackSegment.getCoordinate(0),
                craneTrackSegment.getCoordinate(1));
        LOGGER.trace("craneTrackSegmentSlope " + craneTrackSegmentSlope);

        // A -1/m perpendicular only exists for a non-zero slope. Zero and null slopes pass null on
        // to projectLineStringFromPoint.
        Double perpendicularSlope = craneTrackSegmentSlope != null && Math.abs(craneTrackSegmentSlope) != 0 ?
                -(1 / craneTrackSegmentSlope) :
                null;
        LOGGER.trace("perpendicularSlope " + perpendicularSlope);

        LineString perpendicularLineString = JTSUtils.projectLineStringFromPoint(pointOnCraneTrackForProvidedX,
                perpendicularSlope,
                Math.abs(inCraneTrackXYPoint.getY()));
        LOGGER.trace("perpendicularLineString " + perpendicularLineString);
        Preconditions.checkNotNull(perpendicularLineString);

        // A Y of zero counts as the negative side.
        boolean isRailPoint = inCraneTrackXYPoint.getY() > 0;
        LOGGER.trace("isRailPoint " + isRailPoint);

        double startPointY = perpendicularLineString.getStartPoint().getY();
        LOGGER.trace("startPointY " + startPointY);
        double endPointY = perpendicularLineString.getEndPoint().getY();
        LOGGER.trace("endPointY " + endPointY);

        Point retVal;
        // Positive Y takes the endpoint with the lower N4 Y, and negative Y takes the higher one.
        // This mirrors the forward conversion, where a point above the snapped Y becomes negative.
        if (startPointY > endPointY) {
            retVal =  isRailPoint ?
                    perpendicularLineString.getEndPoint() :
                    perpendicularLineString.getStartPoint();
        }
        else {
            retVal = isRailPoint ?
                    perpendicularLineString.getStartPoint() :
                    perpendicularLineString.getEndPoint();
        }
        LOGGER.trace("retVal " + retVal);
        return retVal;
    }

    /**
     * A child is bad if either polygon is missing, its area is not positive, less than 95% of it
     * lies inside the parent, or its centroid falls outside the parent. For example, 94 of 100
     * units inside gives 0.94 and fails. The block's name is recorded, not the parent's.
     */
    private boolean hasBadGeometry(@NotNull MessageCollector inMessageCollector, @NotNull BinPolygon inBlockBin, @NotNull BinPolygon inParentBin, @NotNull BinPolygon inChildBin,
                                   @NotNull TreeSet<String> inBlocksToRegenerateGeometry) {
        final double minOverlapAreaPercentage = 0.95;

        boolean isBadGeometry = false;

        Geometry parentPolygon = inParentBin.getAbnPolygon();
        Geometry childPolygon = inChildBin.getAbnPolygon();

        try {
            if (parentPolygon != null && childPolygon != null) {
                Geometry blockSectionIntersection = parentPolygon.intersection(childPolygon);
                double intersectionArea = blockSectionIntersection.getArea();
                double yardSectionArea = childPolygon.getArea();
                double intersectionAreaPercentage = 0.0;
                if (yardSectionArea <= 0) {
                    isBadGeometry = true;
                    LOGGER.trace("Area of the yard section is zero for " + inChildBin.getAbnName());
                } else {
                    intersectionAreaPercentage = intersectionArea/yardSectionArea;

                    if (intersectionAreaPercentage < minOverlapAreaPercentage || !parentPolygon.contains(childPolygon.getCentroid())) {
                        isBadGeometry = true;
                    }
                }
            } else {
                isBadGeometry = true;
                LOGGER.trace("Polygon is empty for either parent - " + parentPolygon + " - or child - " + childPolygon +
                        " - parent name - " + inParentBin.getAbnName() + " - child name -" + inChildBin.getAbnName());
            }
        } catch (Exception excp) {
            isBadGeometry = true;
            LOGGER.trace("parent name -" + inParentBin.getAbnName() + "- child name -" + inChildBin.getAbnName() + " Something went wrong during yard model validation - " + excp);
        }

        if (isBadGeometry) {
            inBlocksToRegenerateGeometry.add(inBlockBin.getAbnName());
            LOGGER.trace("StackBlock name - " + inBlockBin.getAbnName() + ", Parent - " + inParentBin.getAbnName() + ", Parent geometry - " + parentPolygon + ", Child - " + inChildBin.getAbnName() + ", Child geometry - " + childPolygon);
        }

        return isBadGeometry;
    }

    /**
     * Changes the geometry in place. A null geometry or null transform leaves everything
     * unchanged.
     */
    private void transformGeometry(Geometry inOutGeometry, AffineTransformation inTransformation) {
        if (inOutGeometry == null || inTransformation == null) return;

        inOutGeometry.apply(inTransformation);
    }

    public static class BlockEnvelopeOffset {
        public long _leftOffset;
        public long _rightOffset;
        public long _topOffset;
        public long _bottomOffset;
    }

    /**
     * Takes the top and left edges of a track plan from corner 0 of its ring.
     */
    private class TrackPlanReferenceEdges {
        private Geometry _trackPlanGeom;
        private LineString _trackPlanTopEdge;
        private LineString _trackPlanLeftEdge;

        TrackPlanReferenceEdges(Geometry inTrackPlanGeom) {
            _trackPlanGeom = inTrackPlanGeom;
        }

        public LineString getTrackPlanTopEdge() {
            return _trackPlanTopEdge;
        }

        public LineString getTrackPlanLeftEdge() {
            return _trackPlanLeftEdge;
        }

        public TrackPlanReferenceEdges calculateReferenceEdges() {
            if (_trackPlanGeom == null) {
                return this;
            }

            Coordinate[] trackPlanGeomCoords = _trackPlanGeom.getCoordinates();

            // A closed four-corner ring repeats its first coordinate, so it needs at least 5
            // coordinates. Fewer leaves both edges as they were.
            int numCoords = trackPlanGeomCoords.length;
            //4 edges and one repeat corner coordinate is 5 coordinates
            if (numCoords < 5) {
                LOGGER.error("TrackPlan geometry is invalid. Track Plan should have four corners. Number of corners clicked=" + (numCoords - 1));
                return this;
            }

            _trackPlanTopEdge = null;
            _trackPlanLeftEdge = null;

            // Of the two sides starting at corner 0, the longer one becomes the top edge and the other the left edge.
            LineSegment line01 = new LineSegment(trackPlanGeomCoords[0], trackPlanGeomCoords[1]);
            // Coordinates 1 and 3 are the corners on either side of corner 0 in the ring. On equal
            // lengths, the side to corner 1 becomes the top edge.
            LineSegment line03 = new LineSegment(trackPlanGeomCoords[0], trackPlanGeomCoords[3]);

            if (line01.getLength() >= line03.getLength()) {
                _trackPlanTopEdge = new GeometryFactory().createLineString((new Coordinate[] {line01.getCoordinate(0), line01.getCoordinate(1)}));
                _trackPlanLeftEdge = new GeometryFactory().createLineString((new Coordinate[] {line03.getCoordinate(0), line03.getCoordinate(1)}));
            } else {
                _trackPlanTopEdge = new GeometryFactory().createLineString((new Coordinate[] {line03.getCoordinate(0), line03.getCoordinate(1)}));
                _trackPlanLeftEdge = new GeometryFactory().createLineString((new Coordinate[] {line01.getCoordinate(0), line01.getCoordinate(1)}));
            }

            return this;
        }

    }

    /**
     * An immutable pair in which either value may be null.
     */
    private final class DoubleValue<T, U> {
        @Nullable
        private final T _first;
        @Nullable
        private final U _second;

        private DoubleValue(@Nullable T inFirst, @Nullable U inSecond) {
            _first = inFirst;
            _second = inSecond;
        }

        @Nullable
        public T getFirst() {
            return _first;
        }

        @Nullable
        public U getSecond() {
            return _second;
        }
    }

    /**
     * Replaces all of the equipment's zones in the yard with this one block.
     */
    @Override
    public void assignCheRange(Che inChe, Yard inYard, AbstractYardBlock inAbstractYardBlock)
            throws BizViolation {
        assignCheRange(inChe, inYard, inAbstractYardBlock, true);
    }

    @Override
    public void assignCheRange(Che inChe, Yard inYard, AbstractYardBlock inAbstractYardBlock, boolean inResetRanges)
            throws BizViolation {
        // Only the listed equipment kinds may be given ranges. The violation names the allowed
        // kind keys, joined by commas.
        if (!CheZone.ALLOWED_CHE_KINDS_FOR_ASSIGN_CHE_RANGE.contains(inChe.getCheKindEnum())) {
            List<String> allowedCheKinds = new ArrayList<String>();
            for (CheKindEnum cheKindEnum : CheZone.ALLOWED_CHE_KINDS_FOR_ASSIGN_CHE_RANGE) {
                allowedCheKinds.add(cheKindEnum.getKey());
            }
            throw BizViolation.create(YardPropertyKeys.CANNOT_ASSIGN_CHE_RANGE_FOR_CHE_KIND, null, inChe.getCheKindEnum().getDescriptionPropertyKey(), String.join(", ", allowedCheKinds));
        }
        // When this is false the new zone is added next to the existing ones.
        if (inResetRanges) {
            CheZone.deleteCheZonesInYardByCheId(inChe.getCheId(), inYard.getYrdGkey());
        }
        CheZone.createCheZone(inChe, inYard, inAbstractYardBlock);
    }

    /**
     * Assigns the equipment in question to the lane containing given yard block.
     */
    @Override
    public void assignCheRangeToLaneContainingBlock(Che inChe, Yard inYard,
                                                    AbstractYardBlock inAbstractYardBlock) throws BizViolation {
        // Any block type other than StackBlock fails on this cast.
        StackBlock block = (StackBlock) inAbstractYardBlock;
        BinGroup rtgLane = block.getStkblkRtgLane();
        // A block outside any lane leaves the existing zones unchanged.
        if (rtgLane == null) {
            LOGGER.error("Given block " + block + " does not belong to an RTG Lane");
            return;
        }

        // First reset (delete zones, if any) for this che
        CheZone.deleteCheZonesInYardByCheId(inChe.getCheId(), inYard.getYrdGkey());

        // Now, assign the RTG to all blocks sitting in the lane.
        List<StackBlock> blocksInTheLane = StackBlock.findAllStackBlocksReferringToRtgLane(rtgLane.getBgpGkey());
        // Passing false stops each block from deleting the zones just created for earlier blocks
        // in the lane. The reset above runs once. An empty lane leaves the equipment with no
        // zones, and the kind check first runs here, after that reset.
        for (AbstractYardBlock b : blocksInTheLane) {
            assignCheRange(inChe, inYard, b, false);
        }

    }

    @Override
    public Tuple<Long, String> getLaneGkeyAndNameFromBlockGkey(@NotNull Serializable inBlockGkey) throws BizViolation {
        // A bin that is not a StackBlock raises CANNOT_FIND_YARD_BLOCK. A block with no lane
        // returns null.
        AbstractBin originBin = (AbstractBin) HibernateApi.getInstance().get(StackBlock.class, inBlockGkey);
        if (AbstractBin.isBinInstanceOf(originBin, StackBlock.class)) {
            // Downcast before using the StackBlock accessor on the loaded bin.
            StackBlock originStkBlk = (StackBlock) HibernateApi.getInstance().downcast(originBin, StackBlock.class);
            BinGroup lane = originStkBlk.getStkblkRtgLane();
            if (lane != null) {
                return Tuple.create(lane.getBgpGkey(), lane.getBgpName());
            }
        } else {
            throw BizViolation.create(YardPropertyKeys.CANNOT_FIND_YARD_BLOCK, null, inBlockGkey);
        }
        return null;
    }

    @Override
    public void findOrCreateGraph(Serializable inYardModelGkey, String inGraphName) {
        AbstractBin owningBin = (AbstractBin) HibernateApi.getInstance().get(AbstractBin.class, inYardModelGkey);
        Graph.findOrCreateGraph(owningBin, inGraphName);
    }

    private static final Logger LOGGER = Logger.getLogger(YardManagerPea.class);
}
