package com.talbero.yard.business.stow2.hazmat;

import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.util.CompassDirectionUtils;
import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.unit.LengthUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardStack;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static helpers only; the private constructor blocks instantiation.
 */
public class ReeferUnitPolygonCalculator {
    private ReeferUnitPolygonCalculator() {
    }

    /**
     * See {@link ReeferUnitPolygonCalculator#calculateRfrUnitPolygonForYardStackCntrDoorsAndCntrLength(Polygon, String, Double, CompassDirectionEnum, EquipNominalLengthEnum, DoorDirectionEnum)}
     * This is a convenience method form with specific inputs from a yard stack.
     *
     * @return the reefer unit polygon in cm, or null if it could not be calculated
     */
    @Nullable
    public static Polygon calculateRfrUnitPolygonForYardStackCntrDoorsAndCntrLength(
            @NotNull final YardStack inYardStack,
            @NotNull final EquipNominalLengthEnum inContainerNomLength,
            @Nullable final DoorDirectionEnum inExpectedDoorDirection) {

        Polygon rfrUnitPolygonCm = null;
        if (inYardStack == null) {
            LOGGER.error("calculateRfrUnitPolygonForBinCntrDoorsAndCntrLength(): inYardStack == null");
        } else {

            Polygon positionablePolygonCm = YardInventorySpatialUtils.calculatePolygonCmForYardStackAndCntrLength(inYardStack, inContainerNomLength);
            // Assumes the stack's grandparent bin is a StackBlock; a null grandparent or a failed
            // downcast is not guarded here.
            StackBlock positionableBlock = (StackBlock) HibernateApi.getInstance().downcast(inYardStack.getAbnParentBin().getAbnParentBin(), StackBlock.class);
            CompassDirectionEnum blockDoorOrientationCardinal = positionableBlock.getStkblkDirection();
            // The yard anchor orientation is read from the block's parent bin and is added to the
            // door angle later.
            Double yardCompassOrientationDeg = positionableBlock.getAbnParentBin().getAbnGeodeticAnchorOrientation();

            // Any missing input is logged and the method returns null instead of throwing.
            if (positionablePolygonCm == null) {
                LOGGER.error("calculateRfrUnitPolygonForBinCntrDoorsAndCntrLength(): positionablePolygonCm == null for yardStack " + inYardStack);
            } else if (blockDoorOrientationCardinal == null) {
                LOGGER.error("calculateRfrUnitPolygonForBinCntrDoorsAndCntrLength(): blockDoorOrientationCardinal == null for yardStack " + inYardStack);
            } else if (yardCompassOrientationDeg == null) {
                LOGGER.error("calculateRfrUnitPolygonForBinCntrDoorsAndCntrLength(): yardCompassOrientationDeg == null for yardStack " + inYardStack);
            } else {
                rfrUnitPolygonCm = calculateRfrUnitPolygonForYardStackCntrDoorsAndCntrLength(
                        positionablePolygonCm, inYardStack.getAbnName(), yardCompassOrientationDeg, blockDoorOrientationCardinal, inContainerNomLength, inExpectedDoorDirection);
            }
        }
        return rfrUnitPolygonCm;
    }

    /**
     * Calculates the polygon of the reefer unit of a container in the given stack polygon. The container doors can be
     * oriented fwd/aft or north, south, east, west through the inExpectedDoorDirection parameter; the reefer unit is at
     * the end opposite the doors.
     *
     * @return the reefer unit polygon in cm, or null if it could not be calculated
     */
    @Nullable
    public static Polygon calculateRfrUnitPolygonForYardStackCntrDoorsAndCntrLength(
            Polygon inStackPolygonCm,
            String inStackName,
            Double inYardCompassOrientationDeg,
            CompassDirectionEnum inBlockDoorOrientationCardinal,
            EquipNominalLengthEnum inContainerNomLength,
            DoorDirectionEnum inExpectedDoorDirection
    ) {
        Polygon rfrUnitPolygonCm = null;

        // An unrecognised or null door direction yields UNKNOWN, which is passed straight to the
        // compass conversion.
        CompassDirectionEnum posDoorsOrientationCardinal = getDoorsCardinalOrientation(inExpectedDoorDirection, inBlockDoorOrientationCardinal);
        double posDoorsOrientationCardinalCompassDeg = CompassDirectionUtils.cardinalPointToCompassDegrees(posDoorsOrientationCardinal);

        // normalize for the direction vector (origin is +ve orientation of +ve x-axis ; +ve direction is counter clockwise from origin)
        // this transforms 0 deg (N) to 90 deg (+ve Y-axis),  90 deg (E) to 0 deg (+ve X-axis) etc.
        double completeRevolutionDeg = 360d;
        // Converts compass bearing (clockwise from north) to math angle (counter clockwise from
        // +X): 0 N gives 90, 90 E gives 0, 180 S gives 270, 270 W gives 180.
        double posDoorsOrientationCardinalNormalXyDeg = (450d - posDoorsOrientationCardinalCompassDeg) % completeRevolutionDeg;

        // angle of the doors direction from the +ve x axis, adjusted by the yard orientation and converted to rads
        double posDoorsOrientationCardinalXyRad = Math.toRadians(posDoorsOrientationCardinalNormalXyDeg + inYardCompassOrientationDeg) % (2 * Math.PI);

        // offset 180 deg to reverse the direction of the angle vector to get the position of the potential reeferUnit.
        double posReeferOrientationCardinalXyRad = (posDoorsOrientationCardinalXyRad + Math.PI) % (2 * Math.PI);

        // extreme coordinate on the polygon is the one closest to a point far out along the reeferUnit direction from the centroid
        Point positionableCentroidCm = inStackPolygonCm.getCentroid();
        // Fixed 1000 cm reach; a stack polygon whose extent from the centroid exceeds this could
        // pick a wrong extreme vertex.
        double vectorLengthCm = 1000d;    // large enough to make sure we go outside the polygon

        double vectorEndXCm = positionableCentroidCm.getX() + (vectorLengthCm * Math.cos(posReeferOrientationCardinalXyRad));
        double vectorEndYCm = positionableCentroidCm.getY() + (vectorLengthCm * Math.sin(posReeferOrientationCardinalXyRad));

        // The vertex nearest the far point is the corner furthest in the reefer direction; ties
        // between two end corners resolve inside JTSUtils.
        Coordinate extremeCoordCm = JTSUtils.calcClosestCoordFromCoord(new Coordinate(vectorEndXCm, vectorEndYCm), inStackPolygonCm.getCoordinates());
        if (extremeCoordCm == null) {
            LOGGER.error("calculateRfrUnitPolygonForBinCntrDoorsAndCntrLength(): extremeCoordCm == null for yardStack " + inStackName);
        } else {
            // Reefer unit depth is taken as a fixed 100 cm.
            double reeferLengthCm = 100d;
            double containerLengthMm = inContainerNomLength.getValueInUnits(LengthUnitEnum.MILLIMETERS);
            double containerLengthCm = UnitUtils.convertTo(containerLengthMm, LengthUnitEnum.MILLIMETERS, LengthUnit.CENTIMETERS);

            // shorten the stack polygon from the container length down to the reefer unit length, keeping the extreme end
            double lengthToShortenByCm = containerLengthCm - reeferLengthCm;
            // Negative lengthening shortens the rectangle, anchored at the extreme end: a 40 ft
            // container (about 1219 cm) shrinks by about 1119 cm to a 100 cm strip.
            rfrUnitPolygonCm = JTSUtils.createLengthenedRectangle(inStackPolygonCm, extremeCoordCm, -lengthToShortenByCm);
        }

        return rfrUnitPolygonCm;
    }

    /**
     * FWD and AFT are relative to the block door direction; the four compass values are absolute.
     */
    private static CompassDirectionEnum getDoorsCardinalOrientation(
            DoorDirectionEnum inPositionableDoorDirection, CompassDirectionEnum inBlockDoorDir) {
        CompassDirectionEnum doorsCardinalOrientation = CompassDirectionEnum.UNKNOWN;
        if (DoorDirectionEnum.FWD.equals(inPositionableDoorDirection)) {
            doorsCardinalOrientation = inBlockDoorDir;
        } else if (DoorDirectionEnum.AFT.equals(inPositionableDoorDirection)) {
            doorsCardinalOrientation = CompassDirectionUtils.getOppositeDirection(inBlockDoorDir);
        } else if (DoorDirectionEnum.NORTH.equals(inPositionableDoorDirection)) {
            doorsCardinalOrientation = CompassDirectionEnum.NORTH;
        } else if (DoorDirectionEnum.SOUTH.equals(inPositionableDoorDirection)) {
            doorsCardinalOrientation = CompassDirectionEnum.SOUTH;
        } else if (DoorDirectionEnum.EAST.equals(inPositionableDoorDirection)) {
            doorsCardinalOrientation = CompassDirectionEnum.EAST;
        } else if (DoorDirectionEnum.WEST.equals(inPositionableDoorDirection)) {
            doorsCardinalOrientation = CompassDirectionEnum.WEST;
        }
        return doorsCardinalOrientation;
    }

    protected static final Logger LOGGER = Logger.getLogger(ReeferUnitPolygonCalculator.class);

}
