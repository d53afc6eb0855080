package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinCoordinateDetail;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.model.RailTrack;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.TrackSpot;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.business.model.YardMapReferencePoint;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class edits bin geometry one coordinate at a time, keeps BinCoordinateDetail sequences
 * aligned with the centerline or polygon, and rebuilds rail track display geometry.
 */
public class YardManagerPea extends BaseSessionPea implements IYardManager {

    private static final Logger LOGGER = Logger.getLogger(YardManagerPea.class);

    @Nullable
    private Point calculateNewXYFromLatLong(Serializable inYardModelGkey, @NotNull Double inNewLatitude, @NotNull Double inNewLongitude) {
        //Passed in Latitude and Longitude to be converted into X,Y
        Point newXYPoint = null;

        //Verify the yardModelGkey is set
        Serializable yardModelGkey = inYardModelGkey;
        // With no gkey given, the thread's yard bin model is used. Without a yard or bin model,
        // null is returned and nothing is converted.
        if (yardModelGkey == null) {
            Yard yard = ContextHelper.getThreadYard();
            if (yard != null) {
                AbstractBin yardBinModel = yard.getYrdBinModel();
                if (yardBinModel != null) {
                    yardModelGkey = yardBinModel.getAbnGkey();
                } else {
                    LOGGER.error("YardBinModel is null in calculateNewXYFromLatLong.");
                    return newXYPoint;
                }
            } else {
                LOGGER.error("Yard is null in calculateNewXYFromLatLong.");
                return newXYPoint;
            }
        }

        //Get the ReferencePoints for the YardModel.
        Map<String, Point> refPointsXYLatLongPointsMap = YardMapReferencePoint.getMapReferencePointsXYAndLongLatPoints(yardModelGkey);
        Point mapXY1 = refPointsXYLatLongPointsMap.get("refPoint1MapXYPoint");
        Point longLat1 = refPointsXYLatLongPointsMap.get("refPoint1LongLatPoint");
        Point mapXY2 = refPointsXYLatLongPointsMap.get("refPoint2MapXYPoint");
        Point longLat2 = refPointsXYLatLongPointsMap.get("refPoint2LongLatPoint");

        // JTS points here are longitude as x and latitude as y, so swapping the arguments would
        // place the point wrongly.
        Point lonLatPt = new GeometryFactory().createPoint(new Coordinate(inNewLongitude, inNewLatitude));
        // The two reference points pair map XY in centimetres with longitude and latitude, and
        // they fix the conversion for this yard model.
        newXYPoint = JTSUtils.convertLatLongToXYInCm(lonLatPt, mapXY1, mapXY2, longLat1, longLat2);

        return newXYPoint;
    }

    @Nullable
    private Point recalculateXYFromNewXY(@NotNull AbstractBin inOwnerBin, @NotNull BinCoordinateDetail inBinCoordinateDetail, FieldChanges inFieldChanges) {
        Point newXYPoint = null;
        int sequenceNum = inBinCoordinateDetail.getBcdSequence();

        Coordinate oldCoordinate = null;
        if (YardUtils.isAbstractBinATrack(inOwnerBin)) {
            LineString binCenterLine = (LineString) inOwnerBin.getAbnCenterline();
            /**NOTE: the BinCoordinateDetailsSequence refer to LineString.getCoordinateN(sequence-1), because its indexing starts at 0.*/
            oldCoordinate = binCenterLine.getCoordinateN(sequenceNum - 1);
        } else {
            Geometry binPolygon = inOwnerBin.getAbnPolygon();
            Coordinate[] coordinates = binPolygon.getCoordinates();
            // For a polygon the sequence is the array index itself, while tracks use sequence
            // minus one. A sequence at or past the array length leaves oldCoordinate null.
            if (coordinates.length > 0 && sequenceNum < coordinates.length) {
                /**NOTE: for a polygon the sequence is used directly as the index into its coordinates.*/
                oldCoordinate = coordinates[sequenceNum];
            }
        }
        if (oldCoordinate == null) {
            LOGGER.error("Error in recalculateXYFromNewXY: Old Coordinate = null.");
            return newXYPoint;
        }

        //First we need the X.
        Double newX = null;
        // An axis missing from the field changes keeps the old coordinate's value, so moving only
        // X or only Y is allowed. New values are expected to be Double.
        if (inFieldChanges.hasFieldChange(YardBizMetafield.BCD_X_COORD)) {
            newX = (Double) inFieldChanges.getFieldChange(YardBizMetafield.BCD_X_COORD).getNewValue();
        } else {
            newX = oldCoordinate.x;
        }

        //Secondly we need the Y.
        Double newY = null;
        if (inFieldChanges.hasFieldChange(YardBizMetafield.BCD_Y_COORD)) {
            newY = (Double) inFieldChanges.getFieldChange(YardBizMetafield.BCD_Y_COORD).getNewValue();
        } else {
            newY = oldCoordinate.y;
        }

        if (newX != null && newY != null) {
            newXYPoint = new GeometryFactory().createPoint(new Coordinate(newX, newY));
        }
        return newXYPoint;
    }

    /**
     * Updates the AbstracBin's Centerline or Polygon to have a new coordinate in it.
     */
    private void updateBinCoordinate(@NotNull AbstractBin inOwnerBin, int inSequenceNum, @NotNull Point inNewXYPoint) {

        Geometry binGeometry = null;
        if (YardUtils.isAbstractBinATrack(inOwnerBin)) {
            binGeometry = inOwnerBin.getAbnCenterline();
        } else {
            binGeometry = inOwnerBin.getAbnPolygon();
        }

        if (binGeometry == null) {
            LOGGER.error("Error in updateBinCoordinate: AbstracBin " + inOwnerBin.getAbnName() + " has a null Centerline or Polygon. Therefore a coordinate cannot be updated.");
            return;
        }

        ArrayList<Coordinate> newCoordinates = new ArrayList<Coordinate>();
        Coordinate[] coordinates = binGeometry.getCoordinates();
        for (int i = 0; i < coordinates.length; i++) {
            Coordinate aNewCoord = null;
            // Only the coordinate at sequence minus one is replaced. Every other coordinate is
            // copied, so the new geometry holds no Coordinate objects shared with the old one.
            if (i == inSequenceNum - 1) {
                aNewCoord = new Coordinate(inNewXYPoint.getX(), inNewXYPoint.getY());
            } else {
                aNewCoord = new Coordinate(coordinates[i]);
            }
            newCoordinates.add(aNewCoord);
        }

        GeometryFactory gf = new GeometryFactory();
        FieldChanges binChanges = new FieldChanges();
        Coordinate[] newCoordinateArray = newCoordinates.toArray(new Coordinate[newCoordinates.size()]);
        if (YardUtils.isAbstractBinATrack(inOwnerBin)) {
            LineString newCenterLine = gf.createLineString(newCoordinateArray);
            binChanges.setFieldChange(BinField.ABN_CENTERLINE, newCenterLine);
            double trackWidthCm = 200; //default to 2 meters
            // The track polygon is rebuilt by buffering the new centerline by half of 200 cm, that
            // is 100 cm each side, so the polygon follows every centerline edit.
            Geometry trackPolygon = JTSUtils.addBuffer(newCenterLine, 2, (trackWidthCm / 2));
            binChanges.setFieldChange(BinField.ABN_POLYGON, trackPolygon);
        } else {
            // createLinearRing needs a closed array, with its first and last coordinates equal.
            // Both must be kept in step when a corner is moved.
            Geometry newPolygon = gf.createPolygon(gf.createLinearRing(newCoordinateArray), null);
            binChanges.setFieldChange(BinField.ABN_POLYGON, newPolygon);
        }
        inOwnerBin.applyFieldChanges(binChanges);
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        hibernateApi.update(inOwnerBin);
    }

    /**
     * Creates the BinCoordinateDetails from a AbstracBin's Centerline and/or Polygon.
     */
    @Override
    public void generateBinCoordinateDetails(@NotNull Serializable inBinGkey) {
        AbstractBin abstractBin = (AbstractBin) Roastery.getHibernateApi().get(AbstractBin.class, inBinGkey);
        if (abstractBin == null) {
            LOGGER.error("generateBinCoordinateDetails: AbstractBin[gkey=" + inBinGkey + "] is null.");
            return;
        }
        // Track details come from the centerline and all other bins use the polygon, matching how
        // sequences are indexed elsewhere in this class.
        if (YardUtils.isAbstractBinATrack(abstractBin)) {
            BinCoordinateDetail.findOrCreateCoordinateDetails(abstractBin.getAbnCenterline(), abstractBin);
        } else {
            BinCoordinateDetail.findOrCreateCoordinateDetails(abstractBin.getAbnPolygon(), abstractBin);
        }
    }

    @Override
    public boolean deleteBinCoordinateDetail(@NotNull Serializable inBinCoordGkey) {
        boolean successful = false;

        BinCoordinateDetail binCoordinateDetail = (BinCoordinateDetail) HibernateApi.getInstance().load(BinCoordinateDetail.class, inBinCoordGkey);
        if (binCoordinateDetail == null) {
            LOGGER.error("Error in deleteBinCoordinateDetail: BinCoordinateDetail is null.");
            return successful;
        }

        //Get the parent AbstracBin and other information to update the coordinate.
        AbstractBin ownerBin = binCoordinateDetail.getBcdOwnerBin();
        if (ownerBin == null) {
            LOGGER.error("Error in deleteBinCoordinateDetail: ownerBin is null.");
            return successful;
        }
        int deleteSequenceNum = binCoordinateDetail.getBcdSequence();

        Geometry binGeometry = null;
        if (YardUtils.isAbstractBinATrack(ownerBin)) {
            binGeometry = ownerBin.getAbnCenterline();
        } else {
            binGeometry = ownerBin.getAbnPolygon();
        }
        if (binGeometry == null) {
            LOGGER.error("Error in deleteBinCoordinateDetail: AbstracBin " + ownerBin.getAbnName() + " has a null Centerline or Polygon. Therefore a coordinate cannot be deleted.");
            return successful;
        }

        // Any missing detail, owner bin or geometry returns false before anything is changed.
        if (YardUtils.isAbstractBinATrack(ownerBin)) {
            successful = removeCoordinateFromTrack(ownerBin, deleteSequenceNum);
        } else {
            successful = removeCoordinateFromPolygon(ownerBin, deleteSequenceNum);
        }
        return successful;
    }

    private boolean removeCoordinateFromTrack(@NotNull AbstractBin inTrackBin, int inDeleteSeqNum) {

        ArrayList<Coordinate> newCenterlineCoordinates = new ArrayList<Coordinate>();
        LineString oldCenterLine = (LineString) inTrackBin.getAbnCenterline();
        int numPoints = oldCenterLine.getNumPoints();
        // A centerline needs at least two points to stay a line, so a two-point track is refused.
        // The int is compared with a double literal, so only exactly 2 matches.
        if (numPoints == 2.0) {
            LOGGER.error("Error in removeCoordinateFromTrack: AbstracBin " + inTrackBin.getAbnName() + " can have no less than 2 coordinates for its Centerline. Therefore a coordinate cannot be deleted.");
            return false;
        }

        /**NOTE: the BinCoordinateDetailsSequence refer to LineString.getCoordinateN(sequence-1), because its indexing starts at 0.*/
        for (int i = 0; i < numPoints; i++) {
            // The detail sequence is 1-based, hence the minus one. A sequence outside 1..numPoints
            // removes nothing, yet the centerline is still rewritten and true is returned.
            if (i != (inDeleteSeqNum - 1)) {
                Coordinate aNewCoord = new Coordinate(oldCenterLine.getCoordinateN(i));
                newCenterlineCoordinates.add(aNewCoord);
            }
        }

        Coordinate[] newCenterlineCoordinateArray = newCenterlineCoordinates.toArray(new Coordinate[newCenterlineCoordinates.size()]);
        LineString newCenterline = new GeometryFactory().createLineString(newCenterlineCoordinateArray);

        FieldChanges binChanges = new FieldChanges();
        binChanges.setFieldChange(BinField.ABN_CENTERLINE, newCenterline);
        double trackWidthCm = 200; //default to 2 meters
        Geometry trackPolygon = JTSUtils.addBuffer(newCenterline, 2, (trackWidthCm / 2));
        binChanges.setFieldChange(BinField.ABN_POLYGON, trackPolygon);

        inTrackBin.applyFieldChanges(binChanges);
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        hibernateApi.update(inTrackBin);

        return true;
    }

    private boolean removeCoordinateFromPolygon(@NotNull AbstractBin inBin, int inDeleteSeqNum) {
        ArrayList<Coordinate> newPolygonCoordinates = new ArrayList<Coordinate>();
        Polygon oldPolygon = (Polygon) inBin.getAbnPolygon();
        LineString oldPolygonExteriorRing = oldPolygon.getExteriorRing();
        int numPoints = oldPolygonExteriorRing.getNumPoints();
        // A ring of 5 points is 4 distinct corners plus the repeated closing point, so this is the
        // smallest polygon this method will shrink. Only exactly 5 is refused.
        if (numPoints == 5.0) {
            LOGGER.error("Error in removeCoordinateFromPolygon: AbstracBin " + inBin.getAbnName() + " can have no less than 4 coordinates for its Polygon. Therefore a coordinate cannot be deleted.");
            return false;
        }

        for (int i = 0; i < numPoints; i++) {
            // The ring is walked with the same 1-based sequence as tracks. The rebuilt array must
            // still be closed, with its first and last coordinates equal, for createLinearRing to
            // accept it.
            if (i != (inDeleteSeqNum - 1)) {
                Coordinate aNewCoord = new Coordinate(oldPolygonExteriorRing.getCoordinateN(i));
                newPolygonCoordinates.add(aNewCoord);
            }
        }

        Coordinate[] newPolygonCoordinateArray = newPolygonCoordinates.toArray(new Coordinate[newPolygonCoordinates.size()]);
        LinearRing newPolygonLinearRing = new GeometryFactory().createLinearRing(newPolygonCoordinateArray);
        Polygon newPolygon = new GeometryFactory().createPolygon(newPolygonLinearRing, null);
        FieldChanges binChanges = new FieldChanges();
        binChanges.setFieldChange(BinField.ABN_POLYGON, newPolygon);

        inBin.applyFieldChanges(binChanges);
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        hibernateApi.update(inBin);

        return true;
    }

    @Override
    public void moveUpBinCoordinateDetail(@NotNull AbstractBin inOwnerBin, int inStartSequence) {
        List<BinCoordinateDetail> listOfBinCoordDetails = null;
        if (YardUtils.isAbstractBinATrack(inOwnerBin)) {
            listOfBinCoordDetails = BinCoordinateDetail.findOrCreateCoordinateDetails(inOwnerBin.getAbnCenterline(), inOwnerBin);
        } else {
            listOfBinCoordDetails = BinCoordinateDetail.findOrCreateCoordinateDetails(inOwnerBin.getAbnPolygon(), inOwnerBin);
        }

        if (listOfBinCoordDetails == null) {
            LOGGER.error("moveUpBinCoordinateDetail: Could not shift up BinCoordinateDetails.m  There are no BinCoordinateDetails that belong to AbstracBin " + inOwnerBin.getAbnName());
            return;
        }

        // Decrement the sequence of every coordinate detail from the start sequence onwards
        for (int i = (inStartSequence - 1); i < listOfBinCoordDetails.size(); i++) {
            BinCoordinateDetail binCoordinateDetail = listOfBinCoordDetails.get(i);
            int oldSequenceNum = binCoordinateDetail.getBcdSequence();
            FieldChanges binChanges = new FieldChanges();
            binChanges.setFieldChange(BinField.BCD_SEQUENCE, Integer.valueOf(oldSequenceNum - 1));
            binCoordinateDetail.applyFieldChanges(binChanges);
            HibernateApi hibernateApi = Roastery.getHibernateApi();
            hibernateApi.update(binCoordinateDetail);
        }
    }

    @Override
    public void moveDownBinCoordinateDetail(@NotNull AbstractBin inOwnerBin, int inStartSequence) {
        List<BinCoordinateDetail> listOfBinCoordDetails = null;
        if (YardUtils.isAbstractBinATrack(inOwnerBin)) {
            listOfBinCoordDetails = BinCoordinateDetail.findOrCreateCoordinateDetails(inOwnerBin.getAbnCenterline(), inOwnerBin);
        } else {
            listOfBinCoordDetails = BinCoordinateDetail.findOrCreateCoordinateDetails(inOwnerBin.getAbnPolygon(), inOwnerBin);
        }

        if (listOfBinCoordDetails == null) {
            LOGGER.error("moveUpBinCoordinateDetail: Could not shift up BinCoordinateDetails.m  There are no BinCoordinateDetails that belong to AbstracBin " + inOwnerBin.getAbnName());
            return;
        }

        // Increment the sequence of every coordinate detail from the start sequence onwards
        for (int i = (inStartSequence - 1); i < listOfBinCoordDetails.size(); i++) {
            BinCoordinateDetail binCoordinateDetail = listOfBinCoordDetails.get(i);
            int oldSequenceNum = binCoordinateDetail.getBcdSequence();
            FieldChanges binChanges = new FieldChanges();
            binChanges.setFieldChange(BinField.BCD_SEQUENCE, Integer.valueOf(oldSequenceNum + 1));
            binCoordinateDetail.applyFieldChanges(binChanges);
            HibernateApi hibernateApi = Roastery.getHibernateApi();
            hibernateApi.update(binCoordinateDetail);
        }
    }

    @Override
    public List<AbstractBin> findTransferZonesForTrackPlan(TrackPlan inTrackPlan) {
        List<TransferZoneAssociation> tzaList = TransferZoneAssociation.findAllTZAssociationsForStowageBin(inTrackPlan.getAbnGkey());
        List<AbstractBin> tzBins = new ArrayList<AbstractBin>();
        // One bin is added per association, in the order returned, so duplicates are kept.
        for (TransferZoneAssociation tza : tzaList) {
            tzBins.add(tza.getTzaTransferZoneBin());
        }
        return tzBins;
    }

    @Override
    public void regenerateRailTrackXPSDisplayGeometry(@NotNull Serializable inTrackPlanGkey) {
        /**
         * Recalculates the display geometry of the individual RailTracks and their spots
         * based on their Center Line coordinates.
         */
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        TrackPlan trackPlan = (TrackPlan) hibernateApi.load(TrackPlan.class, inTrackPlanGkey);
        if (trackPlan == null) {
            LOGGER.warn("Cannot regenerate Rail Track geometries. Failed to load Track Plan with Gkey = " + inTrackPlanGkey.toString());
            return;
        }

        // Get list of Rail tracks
        List<RailTrack> railTracks = RailTrack.findAllRailTracksFromPlan(trackPlan);

        // Is a Relative plan ?
        boolean isRelativeTrackPlan = isTrackSpotRelative(inTrackPlanGkey);

        //Build the rail track geometries
        double trackWidthCm = 200; //default to 2 meters
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("RGEN> =======================================");
            LOGGER.debug("RGEN> Start:  XPS track geometries");
            LOGGER.debug(String.format("RGEN>  Track Plan: %s  Width (cm): %f", trackPlan.getAbnName(), trackWidthCm));
        }

        for (RailTrack railTrack : railTracks) {
            // Get track length
            LineString trackBinCenterLine = (LineString) railTrack.getAbnCenterline();
            double trackLengthCm = trackBinCenterLine.getLength();
            double spotLengthCm = trackBinCenterLine.getLength();

            // Get track-spots currently attached to the track
            DomainQuery dq = QueryUtils.createDomainQuery("TrackSpot").addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, railTrack.getAbnGkey()))
                                       .addDqOrdering(Ordering.asc(YardField.TPS_INDEX_WITHIN_TRACK));
            dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
            List<TrackSpot> trackSpots = hibernateApi.findEntitiesByDomainQuery(dq);

            // Spot length is either track length / spot count (absolute) or the track length (relative)
            if (!trackSpots.isEmpty()) {
                // Calculate spot length for an Absolute plan
                if (!isRelativeTrackPlan) {
                    // In an absolute plan the track length is shared evenly and rounded down. For
                    // example, a 10000 cm track with 3 spots gives 3333 cm per spot. A relative
                    // plan keeps the full track length.
                    spotLengthCm = Math.floor(trackLengthCm / trackSpots.size());
                }

                // Use track-spot width as track width
                TrackSpot aTrackSpot = trackSpots.get(0);
                Geometry spotDisplayBoundary = aTrackSpot.getTpsDisplayBoundary();
                Geometry spotEnvelope = spotDisplayBoundary != null ? spotDisplayBoundary.getEnvelope() : null;
                Envelope spotInternalEnv = spotEnvelope != null ? spotEnvelope.getEnvelopeInternal() : null;
                if (spotInternalEnv != null) {
                    // spot width is defined from top-left to bottom-right so zone height is the same as spot width
                    trackWidthCm = spotInternalEnv.getHeight();
                }
            }

            List<TrackSpot> spots = new ArrayList<TrackSpot>();
            YardUtils.calculateTrackAndSpotsDisplayBoundary(trackPlan, railTrack, trackWidthCm, spotLengthCm, spots);
        }
    }

    private void checkDuplicateRailTrack(Serializable inTrackPlanGkey, String inTrackName) {
        TrackPlan trackPlan = (TrackPlan) HibernateApi.getInstance().load(TrackPlan.class, inTrackPlanGkey);
        RailTrack track = RailTrack.findRailTrackFromPlanAndName(trackPlan, inTrackName);
        // Track names must be unique within a plan. A match raises the violation as a BizFailure,
        // with the track and plan names as arguments.
        if (track != null) {
            BizViolation bv = BizViolation.create(YardPropertyKeys.DUPLICATE_TRACK_WITH_NAME_AND_PLAN, null, inTrackName, trackPlan.getAbnName());
            throw BizFailure.wrap(bv);
        }
    }
}
