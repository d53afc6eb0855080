package com.talbero.yard.business.stow;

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
import org.jetbrains.annotations.Nullable;

/**
 * The ReeferUnitPolygonCalculator creates a polygon representing container block space taken up by a reefer unit room.
 * The polygon covers 100 CM at the reefer end (opposite the doors) of the "parent" container.
 */
public class ReeferUnitPolygonCalculator {
  /**
   * Use static method calculateRfrUnitPolygonForYardStackCntrDoorsAndCntrLength to get reefer polygon.
   */
  private ReeferUnitPolygonCalculator() {
  }

  /**
   * Creates a polygon representing container block space taken up by a reefer unit room.
   *
   * @param inYardStack        TEU location
   * @param inContainerNomLength   The nominal length of the parent container.
   * @param inExpectedDoorDirection    The parent container's door direction.
   * @return Polygon reefer room polygon representing block space in centimeters, or null.
   */
  @Nullable
  public static Polygon calculateRfrUnitPolygonForYardStackCntrDoorsAndCntrLength(YardStack inYardStack,
                                                                                  EquipNominalLengthEnum inContainerNomLength,
                                                                                  DoorDirectionEnum inExpectedDoorDirection) {
    // Stays null when any orientation input is missing or no reefer-end vertex is found; callers
    // get null rather than an exception.
    Polygon rfrUnitPolygonCm = null;

    // validate the inputs
    if (inYardStack == null) {
      LOGGER.error("calculateRfrUnitPolygonForBinCntrDoorsAndCntrLength(): inYardStack == null");
      return null;
    }

    // get the cntr
    Polygon positionablePolygonCm = YardInventorySpatialUtils.calculatePolygonCmForYardStackAndCntrLength(inYardStack, inContainerNomLength);
    // Assumes the stack's grandparent bin is a StackBlock. The downcast resolves the persistent
    // proxy so the block-specific getters can be used.
    StackBlock positionableBlock = (StackBlock) HibernateApi.getInstance().downcast(inYardStack.getAbnParentBin().getAbnParentBin(), StackBlock.class);
    CompassDirectionEnum blockDoorOrientationCardinal = positionableBlock.getStkblkDirection();
    // The anchor orientation is in degrees; it is added to a degree value before the radian
    // conversion below.
    Double yardCompassOrientationDeg = positionableBlock.getAbnParentBin().getAbnGeodeticAnchorOrientation();

    // validate the cntr and block orientations and position
    if (positionablePolygonCm == null) {
      LOGGER.error("calculateRfrUnitPolygonForBinCntrDoorsAndCntrLength(): positionablePolygonCm == null for yardStack " + inYardStack);
    } else if (blockDoorOrientationCardinal == null) {
      LOGGER.error("calculateRfrUnitPolygonForBinCntrDoorsAndCntrLength(): blockDoorOrientationCardinal == null for yardStack " + inYardStack);
    } else if (yardCompassOrientationDeg == null) {
      LOGGER.error("calculateRfrUnitPolygonForBinCntrDoorsAndCntrLength(): yardCompassOrientationDeg == null for yardStack " + inYardStack);
    } else {
      // the vector points in the direction of the reefer based on the cardinal orientation of the door
      CompassDirectionEnum posDoorsOrientationCardinal = getDoorsCardinalOrientation(inExpectedDoorDirection, blockDoorOrientationCardinal);
      // Compass degrees run clockwise from north, e.g. EAST = 90.
      double posDoorsOrientationCardinalCompassDeg = CompassDirectionUtils.cardinalPointToCompassDegrees(posDoorsOrientationCardinal);
      double completeRevolutionDeg = 360.0;
      // normalize as a positive vector pointing in the appropriate direction in the XY plane, but not oriented to the yard
      double posDoorsOrientationCardinalNormalXyDeg = (completeRevolutionDeg + DEG_NORM_ADJ - posDoorsOrientationCardinalCompassDeg) % completeRevolutionDeg;
      // Rotates into the yard frame by the block's anchor orientation before converting to
      // radians; the result stays in [0, 2*pi).
      double posDoorsOrientationCardinalXyRad = Math.toRadians(posDoorsOrientationCardinalNormalXyDeg + yardCompassOrientationDeg) % RADIANS_360_DEG;
      // point the vector towards the reefer so we can get the reefer side of the container based on the orientation of the block
      double posReeferOrientationCardinalXyRad = (posDoorsOrientationCardinalXyRad + Math.PI) % RADIANS_360_DEG;

      // create the vector
      Point positionableCentroidCm = positionablePolygonCm.getCentroid();
      // 1000 cm reaches well past the container's own half-length, so the vertex nearest the end
      // point lies on the reefer end.
      double vectorLengthCm = 1000d;
      double vectorEndXCm = positionableCentroidCm.getX() + vectorLengthCm * Math.cos(posReeferOrientationCardinalXyRad);
      double vectorEndYCm = positionableCentroidCm.getY() + vectorLengthCm * Math.sin(posReeferOrientationCardinalXyRad);
      // projecting the vector from the centroid of the positionable in the direction of the reefer should
      // find the coordinate where we would want a line segment parallel to the vector to terminate
      Coordinate extremeCoordCm = JTSUtils.calcClosestCoordFromCoord(new Coordinate(vectorEndXCm, vectorEndYCm), positionablePolygonCm.getCoordinates());

      // Only possible when the polygon has no coordinates to compare against.
      if (extremeCoordCm == null) {
        LOGGER.error("calculateRfrUnitPolygonForBinCntrDoorsAndCntrLength(): extremeCoordCm == null for yardStack " + inYardStack);
      } else {
        // now that we have the reefer side of the container, shorten the container rectangle from its far end
        // so that only the reefer unit room at this side remains
        double reeferLengthCm = 100d;
        double containerLengthMm =
                inContainerNomLength.getValueInUnits(LengthUnitEnum.MILLIMETERS);
        // The container length is converted to centimetres so it matches the polygon's units.
        double containerLengthCm = UnitUtils.convertTo(containerLengthMm, LengthUnitEnum.MILLIMETERS, LengthUnit.CENTIMETERS);
        // amount of container length to shorten given that we want to keep a reefer unit room of 100 cm
        double lengthToShortenByCm = containerLengthCm - reeferLengthCm;

        // A negative length shortens the rectangle from the end away from extremeCoordCm. For
        // example, a 1200 cm container is cut by 1100 cm, leaving a 100 cm strip at the reefer
        // end.
        rfrUnitPolygonCm = JTSUtils.createLengthenedRectangle(positionablePolygonCm, extremeCoordCm, -lengthToShortenByCm);
      }
    }
    return rfrUnitPolygonCm;
  }

  /**
   * Find the cardinal orientation of the positionable's doors.
   *
   * @param inPositionableDoorDirection   The orientation of the positionable's doors.
   * @param inBlockDoorDir                The door direction of the block.
   * @return CompassDirectionEnum Cardinal  orientation of the positionable's doors, or CompassDirectionEnum.UNKNOWN.
   */
  private static CompassDirectionEnum getDoorsCardinalOrientation(DoorDirectionEnum inPositionableDoorDirection,
                                                                  CompassDirectionEnum inBlockDoorDir) {
    CompassDirectionEnum doorsCardinalOrientation;

    // determine the positionable's doors cardinal orientation from the positionable's orientation
    doorsCardinalOrientation = CompassDirectionEnum.UNKNOWN;
    // FWD and AFT are relative to the block's door direction; the compass values are absolute and
    // ignore the block.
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

  /**
   * Calculate the coordinate, of the coordinates passed in, whose adjusted value is greater than the adjusted value of each of those coordinates.
   *
   * @param inCoordinateEnum    the relative maximum: [MIN_X,MIN_Y] denote adjusted values as -1*value in order to have a "greater than" context.
   * @param inCoordinatesToCompare    maximum of these coordinates is what is searched for.
   * @return  Maximum coordinate (per context denoted in inCoordinateEnum), or null if no input inCoordinatesToCompare.
   */
  @Nullable
  private static Coordinate calcExtremeCoordinate(ExtremeCoordinateEnum inCoordinateEnum, Coordinate[] inCoordinatesToCompare) {
    Coordinate extremeCoordinate = null;
    // Negating X or Y turns a minimum search into a maximum search, so one "greater than" test
    // serves all four enum values.
    double factor = inCoordinateEnum == ExtremeCoordinateEnum.MIN_X || inCoordinateEnum == ExtremeCoordinateEnum.MIN_Y ? -1 : 1;
    double maxCoordCm = 0d;
    for (Coordinate coordToCompare : inCoordinatesToCompare) {
      if (extremeCoordinate == null) {
        extremeCoordinate = coordToCompare;
      } else {
        double currentCoordCm = inCoordinateEnum == ExtremeCoordinateEnum.MIN_X || inCoordinateEnum == ExtremeCoordinateEnum.MAX_X ?
            coordToCompare.x : coordToCompare.y;
        currentCoordCm *= factor;
        if (currentCoordCm > maxCoordCm) {
          extremeCoordinate = coordToCompare;
          maxCoordCm = currentCoordCm;
        }
      }
    }

    return extremeCoordinate;
  }

  /**
   * Each value is tied to the math angle of the direction in which that extreme lies, in radians
   * counterclockwise from +X.
   */
  private static enum ExtremeCoordinateEnum {

    MAX_X(RADIANS_0_DEG),
    MAX_Y(RADIANS_90_DEG),
    MIN_X(RADIANS_180_DEG),
    MIN_Y(RADIANS_270_DEG);

    private final double _angleRad;

    ExtremeCoordinateEnum(double inAngleRad) {
      this._angleRad = inAngleRad;
    }

    /**
     * MIN_X falls to the default branch and maps to MAX_X.
     */
    ExtremeCoordinateEnum getOppositeExtremeCoordinate() {
      ExtremeCoordinateEnum oppExtremeCoord;
      switch (this) {
        case MAX_Y:
          oppExtremeCoord = MIN_Y;
          break;
        case MAX_X:
          oppExtremeCoord = MIN_X;
          break;
        case MIN_Y:
          oppExtremeCoord = MAX_Y;
          break;
        default:
          oppExtremeCoord = MAX_X;
          break;
      }
      return oppExtremeCoord;
    }

    /**
     * Get the enum relative to the inAngleRad: angles below an enum's angle + 45 deg default to the first such enum.
     * <br/>
     * e.g.
     * An angle of 45 deg will return MAX_Y.
     *
     * @param inAngleRad    angle relative to which a ExtremeCoordinateEnum will be returned.
     * @return ExtremeCoordinateEnum particular extreme coordinate relative to angle.
     */
    static ExtremeCoordinateEnum getEnumForAngle(double inAngleRad) {
      // Only wraps angles above 2*pi; negative input is left as is.
      if (inAngleRad > RADIANS_360_DEG) {
        inAngleRad = inAngleRad % RADIANS_360_DEG;
      }
      // Angles above 315 degrees are shifted negative so they resolve to MAX_X. For example, 350
      // degrees becomes -10 degrees, which gives MAX_X.
      if (inAngleRad > MIN_Y.getAngleRad() + ERROR_BOUNDARY) {
        inAngleRad -= RADIANS_360_DEG;
      }
      ExtremeCoordinateEnum resultEnum = MIN_X;
      // This relies on declaration order MAX_X, MAX_Y, MIN_X, MIN_Y with rising angles. The first
      // enum whose angle plus 45 degrees exceeds the input wins. For example, 100 degrees is not
      // below 45 but is below 135, so it gives MAX_Y.
      for (ExtremeCoordinateEnum coordEnum : ExtremeCoordinateEnum.values()) {
        if (inAngleRad < coordEnum.getAngleRad() + ERROR_BOUNDARY) {
          resultEnum = coordEnum;
          break;
        }
      }
      return resultEnum;
    }

    public double getAngleRad() {
      return _angleRad;
    }
  }

  private static final double DEG_NORM_ADJ = 90d;
  /**
   * Half of the 90-degree sector that each extreme coordinate covers.
   */
  private static final double ERROR_BOUNDARY = Math.PI / 4;
  private static final double RADIANS_0_DEG = 0d;
  private static final double RADIANS_90_DEG = Math.PI / 2;
  private static final double RADIANS_180_DEG = Math.PI;
  private static final double RADIANS_270_DEG = 3 * Math.PI / 2;
  private static final double RADIANS_360_DEG = 2 * Math.PI;

  protected static final Logger LOGGER = Logger.getLogger(ReeferUnitPolygonCalculator.class);
}
