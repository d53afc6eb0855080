package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.SectionDoorDirectionEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BatchKeys;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.unit.LengthUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.inventory.business.units.AllocationRange;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.BlockCompoundField;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinCopier;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.yard.YardConfig;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.IYardUtils;
import com.talbero.yard.business.decking.SectionInfo;
import com.talbero.yard.business.model.RailTrack;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.TrackSpot;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardBinPath;
import com.talbero.yard.business.model.YardMapReferencePoint;
import com.talbero.yard.business.model.YardModelReader;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.business.stow.StowValidationRequest;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.operation.distance.DistanceOp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YardUtils implements IYardUtils {

    @Override
    public void synchSlotNamesOnUFVsAndWisWithBins(UserContext inUserContext, MessageCollector inMessageCollector,
                                                   Serializable inYardGkey) {
        YardBinInventoryQueryManager.synchSlotNamesOnUFVsAndWisWithBins(inYardGkey);
    }

    @Override
    public void mergeBinIntoOtherBin(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inFromBinGkey,
                                     Serializable inToBinGkey, IBinOwnedEntitiesFilter inBinOwnedEntitiesFilter, Observer inObserver) {
        BinCopier binCopier = new BinCopier();
        // The observer is optional and is attached only when given, so it can follow the copy
        // progress.
        if (inObserver != null) {
            binCopier.addObserver(inObserver);
        }
        binCopier.mergeBinIntoOtherBin(inUserContext, inFromBinGkey, inToBinGkey,
                inBinOwnedEntitiesFilter, inMessageCollector);
    }

    @Override
    public Serializable createDeepBinCopy(UserContext inUserContext, MessageCollector inMessageCollector,
                                          Serializable inFromBinGkey, FieldChanges inToBinFieldChanges, Observer inObserver,
                                          IBinOwnedEntitiesFilter inBinOwnedEntitiesFilter) {
        BinCopier binCopier = new BinCopier();
        if (inObserver != null) {
            binCopier.addObserver(inObserver);
        }
        return binCopier.createDeepBinCopy(inUserContext, inFromBinGkey,
                inToBinFieldChanges, inBinOwnedEntitiesFilter, inMessageCollector);
    }


    @Override
    public void updateOrCreateYardModelFromBinaryFile(
            final UserContext inContext, final MessageCollector inCollector,
            final String inYardId) {
        final YardFileParms yfp = new YardFileParms();
        PersistenceTemplate pt = new PersistenceTemplate(inContext);
        // Reads the compiled yard file and yard key in their own transaction. The values are
        // carried out through yfp, because the anonymous callback can only reach final locals.
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Facility facility = (Facility)HibernateApi.getInstance().load(Facility.class,
                        ContextHelper.getFacilityKey(inContext));
                Yard yard = Yard.findYard(inYardId, facility);
                if(yard == null) {
                    // A yard id that is not found in the current facility aborts this first
                    // transaction with a failure.
                    throw BizFailure.create(YardPropertyKeys.CANNOT_FIND_YARD, null, inYardId);
                }

                yfp._compiledYardFile = yard.getYrdCompiledYard();
                yfp._yardGkey = yard.getYrdGkey();
            }
        });

        if (msg != null && msg.hasError()) {
            for (int i = 0; i < msg.getMessages().size(); i++) {
                inCollector.appendMessage(msg.getMessages().get(i));
            }
            return;
        }

        YardModelReader yardModelReader = new YardModelReader();

        final Serializable ybmGkey;
        try {
            ybmGkey = yardModelReader.updateOrCreateYardModelFromBinaryFile(
                    inContext, yfp._compiledYardFile, yfp._yardGkey);
        } catch (BizViolation inBizViolation) {
            inCollector.appendMessage(inBizViolation);
            return;
        }

        pt = new PersistenceTemplate(inContext);
        // Links the yard to the new bin model in a second transaction that runs only after the
        // model has been built.
        msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                YardBinModel binModel = (YardBinModel) HibernateApi
                        .getInstance().load(YardBinModel.class, ybmGkey);
                Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class,
                        yfp._yardGkey);
                yard.setBinModel(binModel);
            }
        });
    }

    @Override
    public void updateOrCreateYardEntitiesFromBinaryFile(UserContext inContext, MessageCollector inCollector,
                                                         Serializable inYardModelGkey, byte[] inBinaryFile, Observer inProgressObserver) {
        YardModelReader yardModelReader = new YardModelReader();
        // The observer is added without a null check, unlike the copy methods above.
        yardModelReader.addObserver(inProgressObserver);
        yardModelReader.updateOrCreateYardEntitiesFromBinaryFile(inContext, inCollector, inBinaryFile, inYardModelGkey);
    }

    @Override
    public BizResponse cleanupStackStatusesAndMoveKindsAllowed(UserContext inUserContext) {
        BizResponse response = new BizResponse();
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        // Single-element arrays are used as holders for the key arrays. The loops below read from
        // them.
        final Serializable[][] stackStatusKeys = new Serializable[1][];
        final Serializable[][] moveKindAllowedKeys = new Serializable[1][];
        MessageCollector mc = response.getMessageCollector();
        stackStatusKeys[0] = yardBizFacade.findAllStackStatusKeys(inUserContext, mc);
        // Keys are cleaned up in batches of at most 1,000 per facade call.
        BatchKeys<Serializable> br = new BatchKeys<Serializable>(stackStatusKeys[0], 1000);
        for (Iterator iterator = br.getIterator(); iterator.hasNext(); ) {
            Serializable[] batchGkeys = (Serializable[]) iterator.next();
            yardBizFacade.cleanupStackStatuses(inUserContext, mc, batchGkeys);
        }
        // Move-kind cleanup starts only after all stack status batches have been processed. Both
        // phases share one message collector.
        moveKindAllowedKeys[0] = yardBizFacade.findAllMoveKindAllowedKeys(inUserContext, mc);
        br = new BatchKeys<Serializable>(moveKindAllowedKeys[0], 1000);
        for (Iterator iterator = br.getIterator(); iterator.hasNext(); ) {
            Serializable[] batchGkeys = (Serializable[]) iterator.next();
            yardBizFacade.cleanupMoveKindsAllowed(inUserContext, mc, batchGkeys);
        }
        return response;
    }

    public static boolean yardRespectsPartialOverhang() {
        return YardConfig.ALLOW_PARTIAL_OVERHANG_45.isOn(ContextHelper.getThreadUserContext());
    }

    /**
     * Gkeys of the given stack and of the stacks the request's unit takes up beyond it, in the direction the block's
     * forties extend: one more stack for a 40' unit, two for a 45' one. A missing stack gives an empty list.
     */
    public static List<Serializable> getAdjacentYardStacksGkeysForUnitContext(StowValidationRequest inRequest, Long inStackGkey) {
        List<Serializable> stackGkeys = new ArrayList<>();
        YardStack stack = inStackGkey != null ? YardStack.hydrate(inStackGkey) : null;
        if (stack == null) {
            return stackGkeys;
        }
        stackGkeys.add(inStackGkey);
        int reach = inRequest.isUnitEqFortyFiveLength() ? 2 : inRequest.isUnitEqFortyLength() ? 1 : 0;
        StackBlock block = stack.getOwningBlock();
        if (reach == 0 || block == null) {
            return stackGkeys;
        }
        boolean straddle = block.isStraddleBlock();
        int direction = Boolean.TRUE.equals(block.getStkblk40sExtendAscending()) ? 1 : -1;
        Long rowIndex = (Long) stack.getFieldValue(BlockCompoundField.AST_ROW_INDEX);
        Long colIndex = stack.getAstColIndex();
        Long[] covered = new Long[reach];
        for (int i = 1; i <= reach; i++) {
            covered[i - 1] = (straddle ? colIndex : rowIndex) + i * direction;
        }
        Serializable[] found = straddle ? YardStack.getAdjacentStacksInColumns(block.getAbnGkey(), covered, rowIndex)
                                        : YardStack.getAdjacentStacksInRows(block.getAbnGkey(), covered, colIndex);
        Collections.addAll(stackGkeys, found);
        return stackGkeys;
    }

    @Nullable
    public static YardStack get20FootPairedStackForStraddleBlock(@Nullable AbstractBin inBlockBin, @Nullable YardSection inSection,
                                                                 long inColumnIndex) {
        if (inBlockBin == null || inSection == null) {
            return null;
        }
        // Now we need to derive the other stack which many actually be in a different section.
        // A 40' straddle block is defined to have an extend direction of ascending or descending
        Boolean extendAscending = (Boolean) inBlockBin.getFieldValue(YardField.STKBLK40S_EXTEND_ASCENDING);
        // A missing extend flag is treated as broken block data and fails instead of guessing a
        // direction.
        if (extendAscending == null) {
            throw BizFailure.create("Unexpected STKBLK40S_EXTEND_ASCENDING for block(" + inBlockBin.getAbnGkey() +
                    ") " + inBlockBin.getAbnName());
        }
        YardStack stack;
        if (!extendAscending) {
            // If the block extends descending, the paired stack is the previous column. Otherwise
            // it is the next column. The lookup stays in the given section, so it returns null
            // when the neighbour column is not there.
            stack = YardStack.findYardStackFromSectionAndColumnIndex(inSection, inColumnIndex - 1);              //NOSONAR
        } else {
            stack = YardStack.findYardStackFromSectionAndColumnIndex(inSection, inColumnIndex + 1);
        }
        if (stack == null) {
            return null;
        }
        return stack;
    }

    /**
     * Check if two Bins are the same, including their Yard Stacks
     * Handle Comparison of Bins that are Yard Stacks.
     */
    public static boolean isSameYardStack(@NotNull AbstractBin inBin1, @NotNull AbstractBin inBin2) {

        // Returns false unless the first bin is a YardStack. A YardStack as the second bin alone
        // does not make the result true.
        if (!(AbstractBin.isBinInstanceOf(inBin1, YardStack.class))) {
            return false;
        }

        YardStack fromYardStack = YardStack.downcast(inBin1);
        return fromYardStack != null && fromYardStack.equals(inBin2);
    }

    private static class YardFileParms {
        public Serializable _yardGkey;
        public byte[] _compiledYardFile;
    }

    public static void createAndPopulateSectionInfo(@NotNull Map<Long, SectionInfo> inSectionInfos,
                                                    @NotNull String inSectionName,
                                                    long inRow,
                                                    long inColumn,
                                                    double inSectionLengthCm,
                                                    SectionLengthsAllowedEnum inLengthsAllowed,
                                                    SectionDoorDirectionEnum inDoorDir,
                                                    @NotNull SectionInfo.ExtendData inExtendData,
                                                    @NotNull Map<String, SectionInfo> inSectionInfoMap) {
        SectionInfo sectionInfo = new SectionInfo();
        sectionInfo.setName(inSectionName);
        sectionInfo.setRow(inRow);
        // A new section covers only this one column, so its minimum and maximum column start out
        // equal.
        sectionInfo.setMinColumn(inColumn);
        sectionInfo.setMaxColumn(inColumn);
        sectionInfo.setSectionLengthCm(inSectionLengthCm);
        sectionInfo.setLengthsAllowed(inLengthsAllowed);
        sectionInfo.setDoorDirection(inDoorDir);
        sectionInfo.setExtendData(inExtendData);
        // Keyed by row, so a later section in the same row replaces the earlier one in
        // inSectionInfos, while both stay in the name map.
        inSectionInfos.put(inRow, sectionInfo);
        inSectionInfoMap.put(inSectionName, sectionInfo);
    }

    /**
     * This method will populate the trackspots of the track.
     * If IsTrackSpotRelative is true, a single spot covering the whole track is created.
     *
     * @param inRailTrack Track for which spots need to be generated
     * @param inSpotLengthCm Length of Spot
     * @param inTrackWidthCm Width of Track or Spot
     * @param inSpotIndex Index for this spot
     * @param inIsTrackSpotRelative Is RelativeSpot
     * @return the index following the last generated spot
     */
    static int computeSpotsForTrackSegment(@NotNull RailTrack inRailTrack,
                                           double inTrackWidthCm,
                                           double inSpotLengthCm,
                                           int inSpotIndex,
                                           List<TrackSpot> inOutSpots,
                                           boolean inIsTrackSpotRelative) {
        // addBuffer with the flat end cap option results in a polygon containing a
        // rectangle within the boundaries of the line + 0.5w from the line centerpoint.
        // We create one segment of Line that goes from start point to end point
        // We move along this line by the SpotLength to the next point i.e. End point at SpotLength from start Point
        // This start point and end point create a unit Line String.
        // Then we call addBuffer on it everytime to create Polygon Rectangle
        LineString trackCenterLine = (LineString) inRailTrack.getAbnCenterline();
        GeometryFactory gf = new GeometryFactory();
        Point startPoint = trackCenterLine.getStartPoint();
        Point endPoint = null;
        int possibleSpots = 0;

        if (inIsTrackSpotRelative) {
            possibleSpots = 1;
        } else {
            // Calculate the possible number of spots
            possibleSpots = (int) Math.floor(trackCenterLine.getLength() / inSpotLengthCm);
        }

        // Iterate over the number of possible spots
        for (int loop = 1; loop <= possibleSpots; loop++) {

            LineString spotLine = null;
            Geometry spotBin = null;

            // If the relative spots is not set, move over the spot length on the trackline segment and create a straight
            // Line String that is used to create a buffer, roughly representing the spot
            if (!inIsTrackSpotRelative) {
                endPoint = JTSUtils.pointAlongLineString(trackCenterLine, startPoint, inSpotLengthCm);
                // Stops early and returns the next unused index when no point lies a full spot
                // length further along the line. The caller then gets fewer spots than
                // possibleSpots predicted.
                if (endPoint == null || endPoint.isEmpty()) {
                    return inSpotIndex;
                }
                spotLine = gf.createLineString(new Coordinate[] {startPoint.getCoordinate(), endPoint.getCoordinate()});
                // 2 = flat end cap
                spotBin = JTSUtils.addBuffer(spotLine, 2, inTrackWidthCm / 2);

            } else {

                // It is a relative spot, We create a buffer against the whole line, removing the need to calculate
                // possible number of spots
                spotBin = JTSUtils.addBuffer(trackCenterLine, 2, inTrackWidthCm / 2);

            }

            //--------------------------------------------------------------------
            // generate spot bin based on spotBin polygon boundary and add to list
            //--------------------------------------------------------------------
            TrackSpot trackSpot = createOrUpdateTrackSpot(inRailTrack, spotBin, inSpotIndex);
            trackSpot.generateBinAncestors();
            // Spots are inserted at position index - 1, so the list is kept in spot order only
            // while spot indexes start at 1 and the list starts empty. A start index beyond the
            // list size makes List.add throw.
            inOutSpots.add(inSpotIndex - 1, trackSpot);

            // Generate polygon for next spot
            startPoint = endPoint;
            inSpotIndex++;
        }
        return inSpotIndex;
    }

    private static TrackSpot createOrUpdateTrackSpot(RailTrack inRailTrack, Geometry inSpotBin, int inSpotIndex) {
        // Reuses the track's spot with this index as its name if one exists, so the index and the
        // name always match.
        TrackSpot trackSpot = TrackSpot.findOrCreateTrackSpot(inRailTrack, String.valueOf(inSpotIndex));
        trackSpot.setFieldValue(BinField.ABN_POLYGON, inSpotBin);
        trackSpot.setFieldValue(YardField.TPS_INDEX_WITHIN_TRACK, inSpotIndex);
        return trackSpot;
    }

    /**
     * Will set the Display Boundaries of the Rail Track & Spots and disregard any other parameters
     *
     * @param inTrackPlan
     * @param inOutTrack
     * @param inSpots
     * @param inTrackBlockOffset
     */
    static void updateTrackAndSpotDisplayBoundary(@NotNull TrackPlan inTrackPlan, @NotNull RailTrack inOutTrack, @NotNull List<TrackSpot> inSpots,
                                                  @NotNull Envelope inTrackBlockOffset) {
        // Create the Rail Track Display Boundary using the given offsets
        Coordinate[] coordinates = new Coordinate[5];
        // The ring starts and ends on the same coordinate because a JTS LinearRing must be closed.
        // Its corners run top-left, top-right, bottom-right, bottom-left.
        coordinates[0] = new Coordinate(inTrackBlockOffset.getMinX(), inTrackBlockOffset.getMaxY());
        coordinates[1] = new Coordinate(inTrackBlockOffset.getMaxX(), inTrackBlockOffset.getMaxY());
        coordinates[2] = new Coordinate(inTrackBlockOffset.getMaxX(), inTrackBlockOffset.getMinY());
        coordinates[3] = new Coordinate(inTrackBlockOffset.getMinX(), inTrackBlockOffset.getMinY());
        coordinates[4] = new Coordinate(inTrackBlockOffset.getMinX(), inTrackBlockOffset.getMaxY());

        LinearRing linearRing = new GeometryFactory().createLinearRing(coordinates);
        Geometry trackDisplayBoundary = new GeometryFactory().createPolygon(linearRing, null);
        inOutTrack.setFieldValue(YardField.TPT_DISPLAY_BOUNDARY, trackDisplayBoundary);
        // The track boundary is still set when there are no spots. This early return also prevents
        // dividing by a spot count of zero below.
        if (inSpots.isEmpty()) {
            return;
        }
        // Divide the Rail Track Display Boundary into the Spot Boundaries without regard to
        // whether or not the resulting spot boundary exceeds the yard's track boundary.
        Envelope trackDisplayBoundartyEnvelope = trackDisplayBoundary.getEnvelopeInternal();

        // Every spot gets the same width, rounded down. For example, a boundary 100 units wide
        // with 3 spots gives 33 per spot, so the last 1 unit at the right edge is left uncovered.
        Double spotDisplayBoundaryLength =
                Math.floor((trackDisplayBoundartyEnvelope.getMaxX() - trackDisplayBoundartyEnvelope.getMinX()) / inSpots.size());

        Coordinate cursorBottomLeft = new Coordinate(trackDisplayBoundartyEnvelope.getMinX(), trackDisplayBoundartyEnvelope.getMinY());
        for (TrackSpot spot : inSpots) {
            Coordinate spotBottomLeft = new Coordinate(cursorBottomLeft);
            Coordinate spotBottomRight = new Coordinate(spotBottomLeft.x + spotDisplayBoundaryLength,
                    trackDisplayBoundartyEnvelope.getMinY());
            Coordinate spotTopRight = new Coordinate(spotBottomLeft.x + spotDisplayBoundaryLength,
                    trackDisplayBoundartyEnvelope.getMaxY());
            Coordinate spotTopLeft = new Coordinate(spotBottomLeft.x, trackDisplayBoundartyEnvelope.getMaxY());
            Coordinate[] spotCoordinates = new Coordinate[] {spotBottomLeft, spotBottomRight, spotTopRight, spotTopLeft, spotBottomLeft};
            LinearRing spotLinearRing = new GeometryFactory().createLinearRing(spotCoordinates);
            Geometry spotDisplayBoundary = new GeometryFactory().createPolygon(spotLinearRing, null);
            spot.setFieldValue(YardField.TPS_DISPLAY_BOUNDARY, spotDisplayBoundary);

            // Moves the cursor to this spot's bottom-right corner, so the next spot starts where
            // this one ends. The cursor object was built separately from the spot coordinates, so
            // changing it never alters a ring that was already built.
            cursorBottomLeft.setCoordinate(spotBottomRight);
        }
    }

    /**
     * Will set Display Boundaries of the Rail Track & Spots using fixed offsets and lengths
     *
     * @param inOutTrack
     * @param inSpots
     * @param inTrackTopOffset
     * @param inTrackWidthCm
     * @param inSpotLeftOffset
     * @param inSpotLengthCm
     */
    static void updateFixedTrackAndSpotDisplayBoundary(@NotNull RailTrack inOutTrack, @NotNull List<TrackSpot> inSpots,
                                                       @NotNull Long inTrackTopOffset, @NotNull Long inTrackWidthCm,
                                                       @NotNull Long inSpotLeftOffset, @NotNull Long inSpotLengthCm) {
        // With no spots trackRightOffset would stay null, so the track boundary is skipped as well
        // rather than unboxing a null below.
        if (inSpots.isEmpty()) {
            return;
        }

        Long spotLeftOffset = inSpotLeftOffset;
        Long trackLeftOffset = spotLeftOffset;
        Long trackRightOffset = null;
        for (TrackSpot spot : inSpots) {
            Geometry spotDisplayBoundary = JTSUtils.createRectangle(new Coordinate(spotLeftOffset.longValue(), inTrackTopOffset.longValue()),
                    inTrackWidthCm.longValue(), inSpotLengthCm.longValue());
            spot.setFieldValue(YardField.TPS_DISPLAY_BOUNDARY, spotDisplayBoundary);
            // Each spot starts where the previous one ended, so the track's right edge is the
            // first offset plus the total length of all spots. For example, an offset of 10 with 3
            // spots of 20 gives a track from 10 to 70.
            spotLeftOffset += inSpotLengthCm;
            trackRightOffset = spotLeftOffset;
        }

        Geometry trackDisplayBoundary = JTSUtils.createRectangle(new Coordinate(trackLeftOffset.longValue(), inTrackTopOffset.longValue()),
                inTrackWidthCm.longValue(), trackRightOffset - trackLeftOffset);
        inOutTrack.setFieldValue(YardField.TPT_DISPLAY_BOUNDARY, trackDisplayBoundary);
    }

    /**
     * Clears the ingress and/or egress vertex of the given bin path when it matches the given vertex gkey.
     */
    static void clearYardBinPathVertices(Serializable inYardBinPathGkey, Serializable inIngressVertexGkey,
                                         Serializable inEgressVertexGkey) {

        HibernateApi hibernateApi = HibernateApi.getInstance();
        YardBinPath binPath = (YardBinPath) hibernateApi.load(YardBinPath.class, inYardBinPathGkey);
        GraphVertex vertex = binPath.getBphIngressVertex();
        // A vertex is cleared only when a key was given for it and the path's current vertex has
        // that same key. A null key leaves that side untouched.
        if ((inIngressVertexGkey != null) && (vertex != null)) {
            // Clear the ingress and egress vertices!
            Serializable vertexGkey = vertex.getGrvGkey();
            if (inIngressVertexGkey.equals(vertexGkey)) {
                binPath.setFieldValue(YardField.BPH_INGRESS_VERTEX, null);
            }
        }
        vertex = binPath.getBphEgressVertex();
        if ((inEgressVertexGkey != null) && (vertex != null)) {
            Serializable vertexGkey = vertex.getGrvGkey();
            if (inEgressVertexGkey.equals(vertexGkey)) {
                binPath.setFieldValue(YardField.BPH_EGRESS_VERTEX, null);
            }
        }
        // Stores the path even when neither vertex was cleared.
        hibernateApi.update(binPath);
    }

    /**
     * Will generate the trackspots for the track.
     * @param inTrackPlan TrackPlan that contains the tracks
     * @param inRailTrack Track for which spots need to be generated
     * @param inSpotLengthCm Length of Spot
     * @param inTrackWidthCm Width of Track or Spot
     * @param inOutSpots
     * @param inMc
     */
    public static void generateTrackSpots(@NotNull TrackPlan inTrackPlan, @NotNull RailTrack inRailTrack, @NotNull Double inTrackWidthCm,
                                          @NotNull Double inSpotLengthCm, @NotNull List<TrackSpot> inOutSpots, MessageCollector inMc) {

        // Existing spots are deleted before new ones are computed, and numbering starts at 1
        // again.
        purgeExistingSpots(inRailTrack.getAbnGkey(), inMc);

        computeSpotsForTrackSegment(inRailTrack, inTrackWidthCm,
                inSpotLengthCm, 1, inOutSpots, inTrackPlan.getTppSpotsAreRelative());

    }

    /**
     * Calculates the spots and thier display boundaries for each track
     *
     * @param inTrackPlan
     * @param inRailTrack
     * @param inTrackWidthCm
     * @param inSpotLengthCm
     * @param inOutSpots
     */
    public static void calculateTrackAndSpotsDisplayBoundary(@NotNull TrackPlan inTrackPlan, @NotNull RailTrack inRailTrack,
                                                             @NotNull Double inTrackWidthCm, @NotNull Double inSpotLengthCm,
                                                             @NotNull List<TrackSpot> inOutSpots) {

        Envelope blockEnvelopeOffset = YardManagerPea.calculateRailTrackDisplayOffsets(inTrackPlan, inRailTrack);

        // Passes no message collector, so messages from deleting the old spots are not collected
        // here.
        generateTrackSpots(inTrackPlan, inRailTrack, inTrackWidthCm, inSpotLengthCm, inOutSpots, null);
        updateTrackAndSpotDisplayBoundary(inTrackPlan, inRailTrack, inOutSpots, blockEnvelopeOffset);
        // The boundaries are built left to right first and are flipped only afterwards, for plans
        // shown right to left.
        if (inTrackPlan.getTppSpotsShowR2L()) {
            YardManagerPea.flipRailTrackAndSpots(inTrackPlan, inRailTrack, inOutSpots);
        }

    }

    /**
     * Method to delete all the spots from the track
     *
     * @param inTrackGkey
     * @param inMc
     */
    private static void purgeExistingSpots(Serializable inTrackGkey, MessageCollector inMc) {

        HibernateApi hibernateApi = Roastery.getHibernateApi();

        // Clear Trackspots
        DomainQuery dq = QueryUtils.createDomainQuery("TrackSpot")
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inTrackGkey));
        // The show-all filter also picks up obsolete spots, so every existing spot of the track is
        // deleted.
        dq.setFilter(ObsoletableFilterFactory.createShowAllFilter());

        Serializable[] spotGkeys = hibernateApi.findPrimaryKeysByDomainQuery(dq);
        for (Serializable gkey : spotGkeys) {
            AbstractBin.deleteBinAndOwnedObjects(gkey, inMc, true);
        }
    }

    /**
     * <p>Returns the calculated rectangle that will project the display boundary
     * for the given Rail Track box.</p>
     * <p>The offset are calculated based on the Rail Track's Top / Bottom as well
     * as Start / End Offsets relative to Track Plan's Top / Bottom and Start / End
     * Offsets.</p>
     *
     * @param inTrackPlanPolygon - The Track Plan's polygon.
     * @param inRailTrackPolygon - This refers to the polygon build around the
     *                           <code>inRailTrackCenterLine</code>.  This LineString is for the
     *                           Rail Track's Centerline.
     * @param inRailTrackCenterLine
     * @return <code>Envelope</code>
     */
    @NotNull
    public static Envelope calculateRailTrackDisplayOffsetsInTrackPlan(@NotNull Geometry inTrackPlanPolygon,
                                                                       @NotNull Geometry inRailTrackPolygon,
                                                                       @NotNull LineString inRailTrackCenterLine) {
        Envelope envelope = null;
        double leftOffset = 0;
        double rightOffset = 0;
        double topOffset = 0;
        double bottomOffset = 0;
        // To Calculate the Left Offset, we need to determine the gaps between the
        // calculated distance by creating a line from the start point of the
        // RailTrack's Centerline and the Track Plan in cm.
        // Here we are calculating the distance in cm.
        leftOffset = calculateRailTrackLeftOffset(inTrackPlanPolygon, inRailTrackCenterLine);

        // Calculating the right offset by (leftOffset + rail track centerline length)
        // is easier because the calculation does not need to consider and scenario
        // where there is multiple intersections next to each other
        rightOffset = leftOffset + inRailTrackCenterLine.getLength();

        topOffset = calculateRailTrackTopOffset(inTrackPlanPolygon, inRailTrackPolygon, inRailTrackCenterLine);
        bottomOffset = calculateRailTrackBottomOffset(inTrackPlanPolygon, inRailTrackPolygon, inRailTrackCenterLine);

        // Convert the offsets from cm to whole meters
        leftOffset = (long) UnitUtils.convertTo(leftOffset, LengthUnit.CENTIMETERS, LengthUnit.METERS);
        rightOffset = (long) UnitUtils.convertTo(rightOffset, LengthUnit.CENTIMETERS, LengthUnit.METERS);
        topOffset = (long) UnitUtils.convertTo(topOffset, LengthUnit.CENTIMETERS, LengthUnit.METERS);
        bottomOffset = (long) UnitUtils.convertTo(bottomOffset, LengthUnit.CENTIMETERS, LengthUnit.METERS);

        // The Envelope constructor takes x1, x2, y1, y2 and sorts each pair, so top and bottom may
        // be swapped into min and max order.
        envelope = new Envelope(leftOffset, rightOffset, topOffset, bottomOffset);

        return envelope;
    }

    private static double calculateRailTrackLeftOffset(@NotNull Geometry inTrackPlanPolygon, @NotNull LineString inRailTrackCenterLine) {
        double leftOffset = 0;
        // To Calculate the Left Offset, we need to determine the gaps between the
        // calculated distance by creating a line from the start point of the
        // RailTrack's Centerline and the Track Plan in cm.
        // Here we are calculating the distance in cm.
        Coordinate firstCoordinate = inRailTrackCenterLine.getCoordinateN(0);
        Coordinate secondCoordinate = inRailTrackCenterLine.getCoordinateN(1);
        Double slope = JTSUtils.calculateSlopeForCoordPair(firstCoordinate, secondCoordinate);
        Point firstPoint = new GeometryFactory().createPoint(firstCoordinate);
        // Extends the first centerline segment's direction up to 200,000 cm from the start point
        // so that the line reaches the track plan's edge.
        LineString extendedFirstLineSegment = JTSUtils.projectLineStringFromPoint(firstPoint, slope, 200000);
        List<Point> intersections;

        // Intersect the extended first segment with the Track Plan polygon
        if (extendedFirstLineSegment != null) {
            intersections = JTSUtils.findIntersectionOfLineStringAndPolygon(extendedFirstLineSegment, inTrackPlanPolygon);
            if (!intersections.isEmpty()) {
                leftOffset = new DistanceOp(intersections.get(0), firstPoint).distance();
                // When the extended line crosses the plan twice, the nearer crossing is used.
                // Crossings past the first two are ignored. If there is no crossing, the offset
                // stays 0.
                if (intersections.size() > 1) {
                    double secondDistance = new DistanceOp(intersections.get(1), firstPoint).distance();
                    if (secondDistance < leftOffset) {
                        leftOffset = secondDistance;
                    }
                }
            }
        }
        return leftOffset;
    }


    /**
     * Determines the drawing direction from the centerline of the first RailTrack of the TrackPlan.
     *
     * @param inTrackPlanGkey - The target TrackPlan.
     * @return Boolean - indicator of whether the RailTracks (for this TrackPlan) were drawn from left to right.
     */
    public static Boolean railTracksDrawnFromLeftToRight(@NotNull Serializable inTrackPlanGkey) {
        Boolean leftToRight = true;
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        TrackPlan trackPlan = (TrackPlan) hibernateApi.load(TrackPlan.class, inTrackPlanGkey);
        List<RailTrack> railTracks = RailTrack.findAllRailTracksFromPlan(trackPlan);

        // At least one RailTrack is required within a valid TrackPlan.
        // Used to double check the direction of the RailTracks.
        if (railTracks.isEmpty()) {
            LOGGER.warn("There are no RailTracks in the TrackPlan to verify direction of RailTracks.");
            return leftToRight;
        }

        // Only the first track returned is checked. The other tracks are assumed to be drawn the
        // same way.
        RailTrack referenceTrack = railTracks.get(0);
        LineString trackCenterLine = (LineString)referenceTrack.getAbnCenterline();
        leftToRight = isLineStringLeftToRight(trackCenterLine);

        return leftToRight;
    }

    /**
     * The determination is simply based upon whether the start point's X value is not greater than the end point's
     * X value.
     *
     * @param inLineString - The LineString being evaluated (could be rail track centerline)
     * @return Boolean - true if LineString is left to right ... false if right to left.
     */
    public static Boolean isLineStringLeftToRight(@NotNull LineString inLineString) {
        Boolean isLeftToRight = true;
        Point startPoint = inLineString.getStartPoint();
        Point endPoint = inLineString.getEndPoint();

        // When the X values are equal, the line counts as left to right, as does any line whose
        // start X is not greater than its end X.
        if (startPoint.getX() > endPoint.getX()) {
            isLeftToRight = false;
        }

        return isLeftToRight;
    }

    /**
     * Will calculate the Top Offset for the Given Rail Track
     * (The distance of the Rail Track to the Drawn Boundary of the Track Plan will be challenging for the following reasons:
     * - The Rail Track Short Name position in relation to the boundary of the Track Plan has been unknown
     * - The angle by which the highest point to the right of the Rail Track's center line in relation to the Track Plan
     */
    private static double calculateRailTrackTopOffset(@NotNull Geometry inTrackPlanPolygon,
                                                      @NotNull Geometry inRailTrackPolygon,
                                                      @NotNull LineString inRailTrackCenterline) {
        double topOffset = 0;
        Point rtCentroid = JTSUtils.pointAlongLineString(inRailTrackCenterline,
                inRailTrackCenterline.getStartPoint(), inRailTrackCenterline.getLength() / 2);
        // A second point 100 cm further along the centerline gives the local direction at the
        // midpoint. The orthogonal slope taken from it points across the track.
        Point rtCentroidDelta = (rtCentroid != null) ? JTSUtils.pointAlongLineString(inRailTrackCenterline,
                rtCentroid, 100.0D) : null;

        if (rtCentroid != null && rtCentroidDelta != null) {
            Double orthSlope = JTSUtils.calculateOrthagonalSlopeForCoordPair(rtCentroid.getCoordinate(), rtCentroidDelta.getCoordinate());
            boolean negativeSlope = (orthSlope != null && orthSlope < 0);
            // A null orthogonal slope counts as non-negative. Which side the vector points to
            // depends on the sign of the slope.
            LineString rtCentroidVector = JTSUtils.projectVectorLineStringFromPoint(rtCentroid, orthSlope, 200000.0D, negativeSlope);

            // Continue only when the vector line is not null
            // Here we took the centroid and rail track centerline to intersect the rail track and Obtain one position or the other
            // This is to determine whether the distance of the rail track to the top boundary of the track plan the bin
            if (rtCentroidVector != null) {
                List<Point> rtIntersectPts = JTSUtils.findIntersectionOfLineStringAndPolygon(rtCentroidVector, inRailTrackPolygon);
                Point topRailTrackIntersection = rtIntersectPts.isEmpty() ? null : rtIntersectPts.get(0);
                Point topTrackPlanIntersection = JTSUtils.findTopIntersectionOfPolygon(inTrackPlanPolygon, rtCentroidVector);

                // Don't continue unless there are intersections for both Rail Track and the Track Plan.
                if (topRailTrackIntersection != null && topTrackPlanIntersection != null) {
                    topOffset = new DistanceOp(topRailTrackIntersection, topTrackPlanIntersection).distance();
                    // The trace check avoids building the format string and the point text when
                    // tracing is off.
                    if (LOGGER.isTraceEnabled()) {
                        LOGGER.trace(String.format("YRDUT> " + "RT Top offset:%f RT_intersect:%s TP_intersect:%s",
                                topOffset, topRailTrackIntersection.toString(), topTrackPlanIntersection.toString()));
                    }
                }
            }
            return topOffset;
        }
        return topOffset;
    }

    /**
     * Will calculate the Bottom Offset for the Given Rail Track
     * - The distance of the Rail Track to the Drawn Boundary of the Track Plan will be challenging for the following reasons:
     * - The Rail Track Short Name position in relation to the boundary of the Track Plan has been unknown
     * - The angle by which the highest point to the right of the Rail Track's center line in relation to the Track Plan
     */
    public static double calculateRailTrackBottomOffset(@NotNull Geometry inTrackPlanPolygon,
                                                        @NotNull Geometry inRailTrackPolygon,
                                                        @NotNull LineString inRailTrackCenterline) {
        double bottomOffset = 0;

        Point rtCentroid = JTSUtils.pointAlongLineString(inRailTrackCenterline,
                inRailTrackCenterline.getStartPoint(), inRailTrackCenterline.getLength() / 2);
        Point rtCentroidDelta = (rtCentroid != null) ?
                JTSUtils.pointAlongLineString(inRailTrackCenterline, rtCentroid, 100.0D) : null;

        if (rtCentroid != null && rtCentroidDelta != null) {
            Double orthSlope = JTSUtils.calculateOrthagonalSlopeForCoordPair(rtCentroid.getCoordinate(),
                    rtCentroidDelta.getCoordinate());
            boolean negativeSlope = (orthSlope != null && orthSlope < 0);
            LineString rtCentroidVector = JTSUtils.projectVectorLineStringFromPoint(rtCentroid, orthSlope, 200000.0D, negativeSlope);
            // Projects the same perpendicular line the opposite way from the midpoint to reach the
            // track's other side.
            LineString rtNegativeCentroidVector = JTSUtils.projectVectorLineStringFromPoint(rtCentroid, orthSlope, 200000.0D, !negativeSlope);

            if (rtCentroidVector != null && rtNegativeCentroidVector != null) {
                List<Point> rtIntersectPts = JTSUtils.findIntersectionOfLineStringAndPolygon(rtNegativeCentroidVector, inRailTrackPolygon);
                Point bottomRailTrackIntersection = rtIntersectPts.isEmpty() ? null : rtIntersectPts.get(0);
                // The bottom offset is measured from the track's far side to the plan's top
                // crossing, not to its bottom. So it spans the track width plus the top gap.
                Point topTrackPlanIntersection = JTSUtils.findTopIntersectionOfPolygon(inTrackPlanPolygon, rtCentroidVector);

                if (bottomRailTrackIntersection != null && topTrackPlanIntersection != null) {
                    bottomOffset = new DistanceOp(bottomRailTrackIntersection, topTrackPlanIntersection).distance();
                    if (LOGGER.isTraceEnabled()) {
                        LOGGER.trace(String.format("YRDUT> "
                                + "RT Bottom offset:%f RT_bottom_intersect:%s TP_top_intersect:%s",
                                bottomOffset, bottomRailTrackIntersection.toString(), topTrackPlanIntersection.toString()));
                    }
                }
            }
            return bottomOffset;
        }
        return bottomOffset;
    }

    /**
     * This method is designed to find the Long.Lat point of a Yard Geometry object.
     * This Geometry object must belong to the YardBinModel identified by the YardBinModelGKEY
     * parameter.
     *
     * NOTE: For LineStrings the sequence number passed in is expected to be a 1 based number.
     *
     * @param inYardBinModelGkey       - Identifies which MapReferencePoint and their corresponding Long.Lat
     *                                 Points that will be used as reference.
     * @param inGeometry               - Geometry object of concern.
     * @param inCoordinateSeqNum       - Coordinate Sequence number of this Geometry object to be used
     *                                 as the point being evaluated.
     *
     * @return Point - Long.Lat of Geometry's Coordinate indicated by sequence number, or null if no such coordinate.
     */
    @Nullable
    public static Point getLongLatPointOfGeometryCoordinate(@NotNull Serializable inYardBinModelGkey,
                                                            @NotNull Geometry inGeometry,
                                                            int inCoordinateSeqNum) {
        Point longLatPoint = null;
        Map<String,Point> refPointsXYLatLongPointsMap = YardMapReferencePoint.getMapReferencePointsXYAndLongLatPoints(inYardBinModelGkey);
        // The conversion needs both reference points, each given as a map XY point and a long/lat
        // point, and they are looked up by these fixed keys.
        Point mapXY1 = refPointsXYLatLongPointsMap.get("refPoint1MapXYPoint");
        Point longLat1 = refPointsXYLatLongPointsMap.get("refPoint1LongLatPoint");
        Point mapXY2 = refPointsXYLatLongPointsMap.get("refPoint2MapXYPoint");
        Point longLat2 = refPointsXYLatLongPointsMap.get("refPoint2LongLatPoint");
        // It is expected the sequence number to always be > 0
        Coordinate coordinate = null;
        if (inGeometry instanceof LineString) {
            // For a LineString the sequence number is 1-based. A value of 0 or one past the end
            // goes out of range in getCoordinateN rather than returning null.
            coordinate = ((LineString) inGeometry).getCoordinateN(inCoordinateSeqNum - 1);
        }
        else {
            Coordinate[] coordinates = inGeometry.getCoordinates();
            // For other geometries the 1-based sequence number is checked against the array
            // length, returning null when out of range.
            if (inCoordinateSeqNum > 0 && inCoordinateSeqNum <= coordinates.length) {
                coordinate = coordinates[inCoordinateSeqNum - 1];
            }
        }
        if (coordinate != null) {
            GeometryFactory gf = new GeometryFactory();
            Point aPoint = gf.createPoint(coordinate);
            longLatPoint = JTSUtils.convertXYInCmToLatLong(aPoint, mapXY1, mapXY2, longLat1, longLat2);
        }
        return longLatPoint;
    }

    public static boolean isAbstractBinATrack(@NotNull AbstractBin inBin) {
        // A bin counts as a track only when its subtype is one of these two codes.
        return inBin.getAbnSubType().equals("TPT") || inBin.getAbnSubType().equals("YCT");
    }

    public static boolean blockHasAllocationRange(@NotNull List<AllocationRange> inAllocationRangesList, @NotNull StackBlock inStackBlock) {
        boolean considerAllocations = false;           
        for (AllocationRange theAR : inAllocationRangesList) {
            // Block names are compared after trimming both sides. Matching is case-sensitive.
            if (inStackBlock.getBlockName().trim().equals(theAR.getArSelBlock().trim())) {
                considerAllocations = true;
                break;
            }
        }
        return considerAllocations;
    }

    private static final Logger LOGGER = Logger.getLogger(YardUtils.class);     
}
