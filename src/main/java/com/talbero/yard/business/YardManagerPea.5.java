package com.talbero.yard.business;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.unit.LengthUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinCoordinateDetail;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.model.CraneTrack;
import com.talbero.yard.business.model.RailTrack;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.TrackSpot;
import com.talbero.yard.business.model.YardMapReferencePoint;
import com.talbero.yard.business.model.YardOriginTransform;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YardManagerPea extends BaseSessionPea implements IYardManager {
    private static final Logger LOGGER   = Logger.getLogger(YardManagerPea.class);

    @Override
    public Serializable createOrUpdateRailTrack(Serializable inTrackPlanGkey, FieldChanges inFieldChanges) {

        HibernateApi hibernateApi = Roastery.getHibernateApi();
        List<TrackSpot> spots = new ArrayList<TrackSpot>();
        String trackName = (String) getNewValue(BinField.ABN_NAME, inFieldChanges);
        // The name is taken out of the field changes and passed to findOrCreateRailTrack instead,
        // so applyFieldChanges never sets it a second time.
        inFieldChanges.removeFieldChange(BinField.ABN_NAME);
        // The duplicate check runs before the track is found or created.
        checkDuplicateRailTrack(inTrackPlanGkey, trackName);

        TrackPlan trackPlan = (TrackPlan)hibernateApi.load(TrackPlan.class, inTrackPlanGkey);
        RailTrack railTrack;
        try {
            railTrack = RailTrack.findOrCreateRailTrack(trackPlan, trackName);
        } catch (BizViolation inBizViolation) {
            // The checked BizViolation is rethrown as an unchecked BizFailure. createCraneTrack
            // does the same.
            throw BizFailure.wrap(inBizViolation);
        }
        // Generate the new track's bin ancestors
        railTrack.generateBinAncestors();

        LineString binCenterLine = (LineString)getNewValue(BinField.ABN_CENTERLINE, inFieldChanges);
        // A track without a centerline gets no polygon, so the call fails here.
        if(binCenterLine == null) {
            throw BizFailure.create(FrameworkPropertyKeys.ERROR__NULL_MESSAGE, null, "Could not create or update rail track: binCenterLine is null for [name=" + trackName + " gkey=" + inTrackPlanGkey);
        }
        Point trackCenterStartPoint = binCenterLine.getStartPoint();

        // A missing track width defaults to 1.0 metre.
        double trackWidthM = (getNewValue(YardBizMetafield.TPT_TRACK_WIDTH, inFieldChanges) != null) ? (Double)getNewValue(YardBizMetafield.TPT_TRACK_WIDTH, inFieldChanges) : 1.0;
        Double spotLengthMeters;
        // In relative mode the spot length is the centerline's own length, read as centimetres and
        // turned into metres, so a 5000 cm centerline gives 50.0 m spots. Otherwise the spot
        // length field change must carry a value, because it is unboxed directly.
        Boolean isTrackSpotRelative = isTrackSpotRelative(inTrackPlanGkey);
        if (Boolean.TRUE.equals(isTrackSpotRelative)) {
            spotLengthMeters = UnitUtils.convertTo(binCenterLine.getLength(), LengthUnit.CENTIMETERS, LengthUnit.METERS);
        } else {
            spotLengthMeters = ((Double) getNewValue(YardBizMetafield.TPS_SPOT_LENGTH, inFieldChanges)).doubleValue();
        }

        Long trackTopOffset = (Long)getNewValue(YardBizMetafield.TPT_TOP_OFFSET, inFieldChanges);
        Long trackWidthPixels = (Long)getNewValue(YardBizMetafield.TPT_WIDTH, inFieldChanges);
        Long spotLeftOffset = (Long)getNewValue(YardBizMetafield.TPS_LEFT_OFFSET, inFieldChanges);

        //Remove the track plan properties from the field-changes before applying them to the RailTrack
        inFieldChanges.removeFieldChange(YardBizMetafield.TPT_TRACK_WIDTH);
        inFieldChanges.removeFieldChange(YardBizMetafield.TPT_TOP_OFFSET);
        inFieldChanges.removeFieldChange(YardBizMetafield.TPT_WIDTH);
        inFieldChanges.removeFieldChange(YardBizMetafield.TPS_LEFT_OFFSET);
        inFieldChanges.removeFieldChange(YardBizMetafield.TPS_LENGTH);
        inFieldChanges.removeFieldChange(YardBizMetafield.TPS_SPOT_LENGTH);

        double trackWidthCm = UnitUtils.convertTo(trackWidthM, LengthUnit.METERS, LengthUnit.CENTIMETERS);
        // The buffer is half the width on each side of the centerline, so the default 1.0 m
        // becomes 100 cm and 50 cm on each side, a polygon 100 cm wide.
        Geometry trackPolygon = JTSUtils.addBuffer(binCenterLine, 2, trackWidthCm/2);
        // The polygon is added to the field changes so it is applied together with the caller's
        // own changes.
        inFieldChanges.setFieldChange(BinField.ABN_POLYGON, trackPolygon);
        
        railTrack.applyFieldChanges(inFieldChanges);
        hibernateApi.update(railTrack);

        Double spotLengthCm = UnitUtils.convertTo(spotLengthMeters, LengthUnit.METERS, LengthUnit.CENTIMETERS);
        // This runs after the update so the track already carries its new polygon. The spots list
        // passed in is always empty here.
        YardUtils.calculateTrackAndSpotsDisplayBoundary(trackPlan, railTrack, trackWidthCm, spotLengthCm, spots);

        return railTrack.getAbnGkey();
    }

    @Override
    public Serializable createCraneTrack(Serializable inTrackPlanGkey, FieldChanges inFieldChanges) {
        HibernateApi hibernateApi = Roastery.getHibernateApi();

        String trackName = (String) inFieldChanges.getFieldChange(BinField.ABN_NAME).getNewValue();
        inFieldChanges.removeFieldChange(BinField.ABN_NAME);
        
        // The origin arrives as a gkey. It is removed so applyFieldChanges never sees the raw
        // Long, and the loaded entity is passed to findOrCreateCraneTrack instead.
        Long yardOriginTransformGkey = (Long) inFieldChanges.getFieldChange(YardField.YCT_ORIGIN).getNewValue();
        inFieldChanges.removeFieldChange(YardField.YCT_ORIGIN);

        checkDuplicateCraneTrack(inTrackPlanGkey, trackName);

        TrackPlan trackPlan = (TrackPlan) hibernateApi.load(TrackPlan.class, inTrackPlanGkey);
        YardOriginTransform yardOriginTransform = (YardOriginTransform) hibernateApi.load(YardOriginTransform.class, yardOriginTransformGkey);
        CraneTrack craneTrack;
        try {
            craneTrack = CraneTrack.findOrCreateCraneTrack(trackPlan, trackName, yardOriginTransform);
        } catch (BizViolation inBizViolation) {
            throw BizFailure.wrap(inBizViolation);
        }

        LineString binCenterLine = (LineString)getNewValue(BinField.ABN_CENTERLINE, inFieldChanges);
        if(binCenterLine == null) {
            throw BizFailure.create(FrameworkPropertyKeys.ERROR__NULL_MESSAGE, null, "Could not create or update crane track: binCenterLine is null for [name=" + trackName + " track plan gkey=" + inTrackPlanGkey);
        }
        
        // Crane tracks use a fixed 100 cm width, 50 cm on each side of the centerline.
        // updateCraneTrack uses the same value.
        double trackWidthCm = 100.0;
        Geometry trackPolygon = JTSUtils.addBuffer(binCenterLine, 2, trackWidthCm/2);
        inFieldChanges.setFieldChange(BinField.ABN_POLYGON, trackPolygon);
        
        //Set the fieldChanges on the craneTrack instance
        craneTrack.applyFieldChanges(inFieldChanges);
        hibernateApi.update(craneTrack);

        return craneTrack.getAbnGkey();
    }

    @Override
    public Serializable updateCraneTrack(Serializable inCraneTrackGkey, FieldChanges inFieldChanges) {
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        CraneTrack craneTrack = (CraneTrack) hibernateApi.load(CraneTrack.class, inCraneTrackGkey);

        //Check if their is a fieldChange for the track name
        if (inFieldChanges.hasFieldChange(BinField.ABN_NAME)) {

            //Check if there exists a different track with the same name in this track plan
            String trackName = (String) inFieldChanges.getFieldChange(BinField.ABN_NAME).getNewValue();
            // The check runs against the parent track plan, using the name the user entered.
            checkDuplicateCraneTrack(craneTrack.getAbnParentBin().getAbnGkey(), trackName);

            //Compute the new aliased track name
            AbstractBin ab = craneTrack.getAbnParentBin();
            TrackPlan tp = (TrackPlan)hibernateApi.load(TrackPlan.class, ab.getAbnGkey());
            // The stored name is derived from the plan and the entered name. The raw name is used
            // only for the duplicate check above.
            trackName = CraneTrack.computeBinNameFromPlanAndTrackName(tp, trackName);

            //Replace the original trackName with the newly computed aliased track name
            inFieldChanges.removeFieldChange(BinField.ABN_NAME);
            inFieldChanges.setFieldChange(BinField.ABN_NAME, trackName);
        }

        //Check if their is a fieldChange for the crane track origin
        if (inFieldChanges.hasFieldChange(YardField.YCT_ORIGIN)) {
            Long yardOriginTransformGkey = (Long) inFieldChanges.getFieldChange(YardField.YCT_ORIGIN).getNewValue();
            inFieldChanges.removeFieldChange(YardField.YCT_ORIGIN);
            
            //Load the yard origin transform
            YardOriginTransform yardOriginTransform = (YardOriginTransform) hibernateApi.load(YardOriginTransform.class, yardOriginTransformGkey);
            // The gkey is swapped for the loaded entity, so applyFieldChanges receives a
            // YardOriginTransform rather than a Long.
            inFieldChanges.setFieldChange(YardField.YCT_ORIGIN, yardOriginTransform);
        }

        //Check if their is a fieldChange for the crane track centerline, if there is one,
        // then generate the new polygon based on the track centerline and knowing a constant track width
        if (inFieldChanges.hasFieldChange(BinField.ABN_CENTERLINE)) {
            Geometry trackCenterLine = (Geometry) inFieldChanges.getFieldChange(BinField.ABN_CENTERLINE).getNewValue();
            inFieldChanges.setFieldChange(BinField.ABN_CENTERLINE, trackCenterLine);
            
            double trackWidthCm = 100.0;
            Geometry trackPolygon = JTSUtils.addBuffer(trackCenterLine, 2, trackWidthCm/2);
            inFieldChanges.setFieldChange(BinField.ABN_POLYGON, trackPolygon);
        }

        //apply the field changes to the crane track instance
        craneTrack.applyFieldChanges(inFieldChanges);
        hibernateApi.update(craneTrack);
        return craneTrack.getAbnGkey();
    }

    /**
     * Create new geometry coordinate and assign to the specified track or yard block.
     * @param inYardModelGkey The gkey of the yard in which to create the geometry coordinate.
     * @param inFieldChanges Changes used to apply to the new geometry coordinate.
     */
    @Override
    @Nullable
    public BinCoordinateDetail addNewGeometryCoordinate(final Serializable inYardModelGkey, FieldChanges inFieldChanges) {
        BinCoordinateDetail newBinCoordinateDetail = null;

        // Find the track or yard block to which the new coordinate will be added.
        Serializable abstractBinGkey = (Serializable) inFieldChanges.getFieldChange(BinField.BCD_OWNER_BIN).getNewValue();
        // get is used rather than load, so a missing bin shows up as null and makes this method
        // return null.
        AbstractBin abstractBin = (AbstractBin)Roastery.getHibernateApi().get(AbstractBin.class, abstractBinGkey);
        if (abstractBin == null)
        {
            LOGGER.error("addNewGeometryCoordinate: AbstractBin[gkey=" + abstractBinGkey + "] is null.");
            // Returns null when the owner bin does not exist.
            return newBinCoordinateDetail;
        }

        String newCoordinateID = (String)getNewValue(BinField.BCD_ID, inFieldChanges);
        // The sequence is 1-based and must be present, because it is unboxed to int when passed to
        // getValidSequenceNumber.
        Integer newSequence = (Integer)getNewValue(BinField.BCD_SEQUENCE, inFieldChanges);

        // Adjust sequence number, in case the sequence number is larger than the number of coordinates.
        int validSequence = getValidSequenceNumber(abstractBin, newSequence);

        // Move down the other coordinates starting at the new validSequence.
        moveDownBinCoordinateDetail(abstractBin, validSequence);

        // Tracks are shaped by their centerline and all other bins by their polygon.
        // insertCoordinateInBin makes the same choice.
        String geometryType = YardUtils.isAbstractBinATrack(abstractBin) ? abstractBin.getAbnCenterline().getGeometryType() : abstractBin.getAbnPolygon().getGeometryType();
        newBinCoordinateDetail = BinCoordinateDetail.createCoordinateDetail(validSequence, newCoordinateID, abstractBin, geometryType);
        // Returns null when no detail could be created.
        if (newBinCoordinateDetail == null)
        {
            LOGGER.error("addNewGeometryCoordinate: Cannot create new BinCoordinateDetail for AbstractBin[gkey=" + abstractBinGkey + "].");
            return newBinCoordinateDetail;
        }

        // A missing latitude or longitude defaults to 0.0 before the conversion to x-y.
        Double newLatitude = 0.0;
        if (inFieldChanges.hasFieldChange(YardBizMetafield.BCD_LATITUDE)) {
            newLatitude = (Double)inFieldChanges.getFieldChange(YardBizMetafield.BCD_LATITUDE).getNewValue();
        }
        Double newLongitude = 0.0;
        if (inFieldChanges.hasFieldChange(YardBizMetafield.BCD_LONGITUDE)) {
            newLongitude = (Double)inFieldChanges.getFieldChange(YardBizMetafield.BCD_LONGITUDE).getNewValue();
        }

        Point newPoint = calculateNewXYFromLatLong(inYardModelGkey, newLatitude, newLongitude);
        boolean successfullInsert = insertCoordinateInBin(abstractBin, newPoint.getCoordinate(), validSequence);

        if (!successfullInsert)
        {
            LOGGER.error("addNewGeometryCoordinate: Cannot insert new coordinate in AbstractBin[gkey=" + abstractBinGkey + "].");
            return newBinCoordinateDetail;
        }

        return newBinCoordinateDetail;
    }

    /*
     * Adjust sequence number so that maximum sequence number is (numOfPoints in binGeometry + 1).
     */
    private int getValidSequenceNumber(@NotNull AbstractBin inOwnerBin, int inSequenceNum) {
        Geometry binGeometry = null;
        if (YardUtils.isAbstractBinATrack(inOwnerBin)) {
            binGeometry = inOwnerBin.getAbnCenterline();
        } else {
            binGeometry = inOwnerBin.getAbnPolygon();
        }

        if (binGeometry == null)
        {
            LOGGER.error("Error in getValidSequenceNumber: AbstracBin " + inOwnerBin.getAbnName() + " has a null Centerline or Polygon. Therefore a coordinate cannot be updated.");
            // With no geometry the sequence is returned unchanged. insertCoordinateInBin then
            // fails on the same null geometry.
            return inSequenceNum;
        }

        // Only the upper bound is clamped, to one past the last point, which means append. A
        // 4-point centerline turns sequence 9 into 5. Values below 1 pass through unchanged.
        if (inSequenceNum > binGeometry.getNumPoints() + 1) {
            return binGeometry.getNumPoints() + 1;
        }

        return inSequenceNum;
    }

    /*
     * Insert new coordinate in bin geometry and update bin.
     */
    private boolean insertCoordinateInBin(@NotNull AbstractBin inOwnerBin, @NotNull Coordinate inNewCoordinate, int inSequenceNum) {
        boolean successful = false;
        
        Geometry binGeometry = null;
        if (YardUtils.isAbstractBinATrack(inOwnerBin)) {
            binGeometry = inOwnerBin.getAbnCenterline();
        } else {
            binGeometry = inOwnerBin.getAbnPolygon();
        }
        
        if (binGeometry == null)
        {
            LOGGER.error("Error in insertCoordinateInBin: AbstracBin " + inOwnerBin.getAbnName() + " has a null Centerline or Polygon. Therefore a coordinate cannot be updated.");
            return successful;
        }        

        Coordinate[] coordinates = binGeometry.getCoordinates();
        ArrayList<Coordinate> newCoordinates = new ArrayList<Coordinate>(Arrays.asList(coordinates));

        // Insert new coordinate at the appropriate sequence number.
        newCoordinates.add(inSequenceNum - 1, inNewCoordinate);
        GeometryFactory gf = new GeometryFactory();
        FieldChanges binChanges = new FieldChanges();
        Coordinate[] newCoordinateArray = newCoordinates.toArray(new Coordinate[newCoordinates.size()]);

        if (YardUtils.isAbstractBinATrack(inOwnerBin))
        {
            LineString newCenterLine = gf.createLineString(newCoordinateArray);
            binChanges.setFieldChange(BinField.ABN_CENTERLINE, newCenterLine);
            // After an insert the track polygon is rebuilt 200 cm wide, 100 cm on each side of the
            // new centerline.
            double trackWidthCm = 200.0;
            Geometry trackPolygon = JTSUtils.addBuffer(newCenterLine, 2, trackWidthCm/2);
            binChanges.setFieldChange(BinField.ABN_POLYGON, trackPolygon);
        }
        else
        {
            // JTS only builds a linear ring whose first and last coordinates are equal, with at
            // least four points. The insert position must leave the closing coordinate in place,
            // or createLinearRing throws.
            Geometry newPolygon = gf.createPolygon(gf.createLinearRing(newCoordinateArray), null);
            binChanges.setFieldChange(BinField.ABN_POLYGON, newPolygon);
        }
        inOwnerBin.applyFieldChanges(binChanges);
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        hibernateApi.update(inOwnerBin);

        // False is returned only when the bin has no geometry. Every other path returns true after
        // the update.
        return true;
    }

    /**
    * Update a bin coordinate detail.
    * @param inYardModelGkey the GKey of the yardModel in which the bin coordinate detail lives
    * @param inBinCoordGkey The gkey of the bin coordinate detail to modify
    * @param inFieldChanges Changes used to existing bin coordinate detail instance
    * @return the gkey of the updated bin coordinate detail
    */
    @Override
    public Serializable updateBinCoordinateDetail (Serializable inYardModelGkey, @NotNull Serializable inBinCoordGkey, FieldChanges inFieldChanges)
    {
        BinCoordinateDetail binCoordinateDetail = (BinCoordinateDetail)HibernateApi.getInstance().load(BinCoordinateDetail.class, inBinCoordGkey);
        // Returns the given gkey unchanged when no detail is found, and nothing is updated.
        if(binCoordinateDetail == null) {
            LOGGER.error("Error in updateBinCoordinateDetail: BinCoordinateDetail is null.");
            return inBinCoordGkey;
        }

        AbstractBin ownerBin = binCoordinateDetail.getBcdOwnerBin();
        boolean n4CoordsChanged = inFieldChanges.hasFieldChange(YardBizMetafield.BCD_X_COORD) || inFieldChanges.hasFieldChange(YardBizMetafield.BCD_Y_COORD);
        boolean latLongChanged = inFieldChanges.hasFieldChange(YardBizMetafield.BCD_LATITUDE) || inFieldChanges.hasFieldChange(YardBizMetafield.BCD_LONGITUDE);
        
        // When both kinds of coordinate change, latitude and longitude win and the x and y changes
        // are ignored.
        if (n4CoordsChanged && latLongChanged)
        {
            // If both N4coordinate and LatLong coordinate are changed, recalculate based on the Lat Long only
            n4CoordsChanged = false;
        }
        
        // Recalculate x and y of the geometry coordinate based on the changed Lat Long or x and y coordinates
        Point newPoint = null;
        if (latLongChanged) {
            newPoint = recalculateXYFromLatLong(inYardModelGkey, ownerBin, binCoordinateDetail, inFieldChanges);
        } else if (n4CoordsChanged) {
            newPoint = recalculateXYFromNewXY(ownerBin, binCoordinateDetail, inFieldChanges);
        }
        
        if (newPoint != null) {
            int sequenceNum = binCoordinateDetail.getBcdSequence();
            // The detail's sequence picks which point of the owner's geometry is moved.
            updateBinCoordinate(ownerBin, sequenceNum, newPoint);
        }

        // Remove LatLong and N4 coordinates from fieldchanges.
        inFieldChanges.removeFieldChange(YardBizMetafield.BCD_X_COORD);
        inFieldChanges.removeFieldChange(YardBizMetafield.BCD_Y_COORD);
        inFieldChanges.removeFieldChange(YardBizMetafield.BCD_LATITUDE);
        inFieldChanges.removeFieldChange(YardBizMetafield.BCD_LONGITUDE);

        binCoordinateDetail.applyFieldChanges(inFieldChanges);
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        hibernateApi.update(binCoordinateDetail);
        return binCoordinateDetail.getBcdGkey();
    }
    
    /*
     * Get the current N4 x-y point and the x-y point calculated from the latitude-longitude point of the BinCoordinateDetail.
     * If the latitude or longitude was changed, then recaluclate the x-y of the BinCoordinateDetail using the new
     * latitude and longitude and return the point. 
     */
    @Nullable
    private Point recalculateXYFromLatLong(Serializable inYardModelGkey, @NotNull AbstractBin inOwnerBin, @NotNull BinCoordinateDetail inBinCoordinateDetail, FieldChanges inFieldChanges) {
        Point newXYPoint = null;
        
        Serializable yardModelGkey = inYardModelGkey;
        // A null yard model gkey is resolved from the thread's yard only for tracks. For other
        // bins the null is passed on to the reference point lookup.
        if (yardModelGkey == null && YardUtils.isAbstractBinATrack(inOwnerBin))
        {
            Yard yard = ContextHelper.getThreadYard();
            if (yard == null)
            {
                LOGGER.error("Yard is null in recalculateXYFromLatLong.");
                return newXYPoint;
            }
            
            AbstractBin yardBinModel = yard.getYrdBinModel();
            if (yardBinModel == null)
            {
                LOGGER.error("YardBinModel is null in recalculateXYFromLatLong.");
                return newXYPoint;
            }
            
            yardModelGkey = yardBinModel.getAbnGkey();
        }
        
        // Get the map reference points used for the longLat to XY conversion
        Map<String, Point> refPointsXYLatLongPointsMap = YardMapReferencePoint.getMapReferencePointsXYAndLongLatPoints(yardModelGkey);
        
        // The conversion needs two reference points, each given both as a map x-y point and as a
        // longitude-latitude point.
        Point mapXY1 = refPointsXYLatLongPointsMap.get("refPoint1MapXYPoint");
        Point longLat1 = refPointsXYLatLongPointsMap.get("refPoint1LongLatPoint");
        Point mapXY2 = refPointsXYLatLongPointsMap.get("refPoint2MapXYPoint");
        Point longLat2 = refPointsXYLatLongPointsMap.get("refPoint2LongLatPoint");
        Geometry binGeometry = inOwnerBin.getAbnPolygon();
        
        if (YardUtils.isAbstractBinATrack(inOwnerBin))
        {
            binGeometry = (LineString) inOwnerBin.getAbnCenterline();
        }
        
        if(binGeometry == null)
        {
            LOGGER.error("Error in recalculateXYFromLatLong: Bin's geometry = null.");
            return newXYPoint;
        }
        
        // Retrieve the current Long-Lat point of the coordinate
        int sequenceNum = inBinCoordinateDetail.getBcdSequence();
        // The current longitude and latitude of the coordinate supply whichever value did not
        // change.
        Point oldLongLatPoint = YardUtils.getLongLatPointOfGeometryCoordinate(yardModelGkey, binGeometry, sequenceNum);
        if (oldLongLatPoint == null) {
            LOGGER.error("Error in recalculateXYFromLatLong: Old Coordinate = null.");
            return newXYPoint;
        }

        Double newLatitude = null;
        if (inFieldChanges.hasFieldChange(YardBizMetafield.BCD_LATITUDE)) {
            newLatitude = (Double)inFieldChanges.getFieldChange(YardBizMetafield.BCD_LATITUDE).getNewValue();
        }
        else {
            // In JTS points y holds latitude and x holds longitude, which is why the new point is
            // built as (longitude, latitude).
            newLatitude = oldLongLatPoint.getY();
        }

        Double newLongitude = null;
        if (inFieldChanges.hasFieldChange(YardBizMetafield.BCD_LONGITUDE)) {
            newLongitude = (Double)inFieldChanges.getFieldChange(YardBizMetafield.BCD_LONGITUDE).getNewValue();
        }
        else {
            newLongitude = oldLongLatPoint.getX();
        }

        // This guards against a field change that is present but carries a null value.
        if(newLatitude != null && newLongitude != null) {

            Point lonLatPt = new GeometryFactory().createPoint(new Coordinate(newLongitude, newLatitude));
            newXYPoint = JTSUtils.convertLatLongToXYInCm(lonLatPt, mapXY1, mapXY2, longLat1, longLat2);
        }

        return newXYPoint;
    }
}
