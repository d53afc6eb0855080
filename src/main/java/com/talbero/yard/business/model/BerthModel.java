package com.talbero.yard.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.model.BollardLocation;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.QuaySpan;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.unit.LengthUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.api.GraphCompoundField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.atoms.BerthMarkerTypeEnum;
import com.talbero.yard.business.atoms.LinearOriginEnum;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineSegment;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.util.AffineTransformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A BerthModel collects all the Berths for a given Complex into the same coordinate space,  Each Berth represents a selectable or allocatable berth location where a vessel visit
 * can be stowed.  BRM coordinates are in the cartesian orientation and in centimeters.
 *
 */
public class BerthModel extends BerthModelHbr {

  public BerthModel() {
    // New models measure offsets from the right.
    setBrmLinearOrigin(LinearOriginEnum.RIGHT);
  }

  @NotNull
  public static BerthModel findOrCreateBerthModel(Complex inComplex) {
    BerthModel berthModel = findBerthModelFromComplexKey(inComplex.getCpxGkey());
    if (berthModel == null) {
      berthModel = new BerthModel();
      berthModel.setBrmComplex(inComplex);
      // The model is saved first so that its gkey exists before it is written back to the Complex.
      HibernateApi.getInstance().save(berthModel);
      inComplex.updateBerthModelGkey(berthModel.getBrmGkey());
    }
    return berthModel;
  }

  @Nullable
  public static BerthModel findBerthModelFromComplexKey(Serializable inOwnerKey) {
    DomainQuery dq = QueryUtils.createDomainQuery("BerthModel")
        .addDqPredicate(PredicateFactory.eq(YardField.BRM_COMPLEX, inOwnerKey));
    // Only an active BerthModel counts. An obsolete one for the same Complex is not found, and a
    // new one can then be created.
    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
    return (BerthModel) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
  }

  /**
   * Returns a list of all active Berths in the active yards of this Complex.  Warning: this function will
   * return active Berths from many yards.
   */
  public List<Berth> findAllBerthsInModel() {
    Complex cpx = this.getBrmComplex();
    Collection facilities = cpx.getCpxFcySet();
    List<Serializable> allYardGkeys = new ArrayList<Serializable>();
    for (Object facilityObj : facilities) {
      Facility facility = (Facility) facilityObj;
      Collection facilityYards = facility.getFcyYrdSet();
      for (Object yardObj : facilityYards) {
        // The set elements are downcast to Yard so that the Yard accessors are available.
        Yard yard = (Yard) HibernateApi.getInstance().downcast((HibernatingEntity) yardObj, Yard.class);
        // Obsolete yards are left out, so their berths are never returned.
        if (!LifeCycleStateEnum.OBSOLETE.equals(yard.getLifeCycleState())) {
          allYardGkeys.add(yard.getYrdGkey());
        }
      }
    }
    return Berth.findAllActiveBerthsInOwningYards(allYardGkeys);
  }

  /**
   * Returns a list of all Bollard BerthMarkers owned by the Berths of this Complex, with the Berths in sequence order.  Warning: this
   * function will return active Bollards from many yards.
   */
  public List<BerthMarker> findAllBollardsInModel() {
    // Fetch all the active berths.  Warning: this function will return active Bollards from many yards.
    List<Berth> allBerths = findAllBerthsInModel();
    // Sort the Berths by sequence.
    Collections.sort(allBerths, new Berth.SequenceComparator());
    List<Serializable> allBerthGkeys = new ArrayList<Serializable>();
    for (Berth berth : allBerths) {
      allBerthGkeys.add(berth.getAbnGkey());
    }
    List<BerthMarker> bollards;
    // An empty key list returns an empty result without running a marker query.
    if (allBerths.isEmpty()) {
      bollards = new ArrayList<BerthMarker>();
    } else {
      bollards = BerthMarker.findAllBollardsInOwningBerths(allBerthGkeys);
    }
    return bollards;
  }

  /**
   * Returns a list of all Label BerthMarkers owned by the Berths of this Complex, with the Berths in sequence order.  Warning: this function will return active labels for Berths from
   * many yards.
   */
  public List<BerthMarker> findAllLabelsInModel() {
    // Fetch all the active berths.  Warning: this function will return active labels Objects from many yards.
    List<Berth> allBerths = findAllBerthsInModel();
    // Sort the Berths by sequence.
    Collections.sort(allBerths, new Berth.SequenceComparator());
    List<Serializable> allBerthGkeys = new ArrayList<Serializable>();
    for (Berth berth : allBerths) {
      allBerthGkeys.add(berth.getAbnGkey());
    }
    List<BerthMarker> labels;
    if (allBerths.isEmpty()) {
      labels = new ArrayList<BerthMarker>();
    } else {
      labels = BerthMarker.findAllLabelsInOwningBerths(allBerthGkeys);
    }
    return labels;
  }

  /**
   * Returns a list of all Slip BerthMarkers owned by the Berths of this Complex, with the Berths in sequence order.  Warning: this function will return active Slips from many
   * yards.
   */
  public List<BerthMarker> findAllSlipsInModel() {
    // Fetch all the active berths.  Warning: this function will return active slip Objects from many yards.
    List<Berth> allBerths = findAllBerthsInModel();
    // Sort the Berths by sequence.
    Collections.sort(allBerths, new Berth.SequenceComparator());
    List<Serializable> allBerthGkeys = new ArrayList<Serializable>();
    for (Berth berth : allBerths) {
      allBerthGkeys.add(berth.getAbnGkey());
    }
    List<BerthMarker> slips;
    if (allBerths.isEmpty()) {
      slips = new ArrayList<BerthMarker>();
    } else {
      slips = BerthMarker.findAllSlipsInOwningBerths(allBerthGkeys);
    }
    return slips;
  }

  /**
   * Call this method after placing an initial guess for a proximal QuaySpan.  The QuaySpan's start and end offsets will be adjusted, so that the QuaySpan does not intersect or overlap
   * with any BerthUserRange/Divisions.
   *
   * @param inYardBinModel  must be a YardBinModel, where yard bins in this model are from the same Complex as the BerthModel.
   * @param inOutQuaySpanCm in/out param.
   */
  public void snap1dSpanAwayFromDivisions(AbstractBin inYardBinModel, QuaySpan inOutQuaySpanCm) {
    // Example: offsets 2000..4000 give a half width of 1000 and a midpoint of 3000.
    double halfWidthCm = (inOutQuaySpanCm.getMaxOffset() - inOutQuaySpanCm.getMinOffset()) / 2.0;
    double midPointCm = inOutQuaySpanCm.getMinOffset() + halfWidthCm;

    YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().downcast(inYardBinModel, YardBinModel.class);

    List<Berth> berths = Berth.findBerthsInYardModelOrderBySequence(yardBinModel);
    Waterfront wf = deriveWaterfrontFromBerths(berths);

    if (wf != null) {
      //The waterfront is measured by actual physical locations.  It is not stored this way and is only derived.
      double wfMinCm = 0.0;
      double wfMaxCm = wf.get1dLengthCm();

      // Clamp the midpoint so the whole span stays on the waterfront. Example: length 10000, half
      // width 1000 keeps the midpoint in 1000..9000. If the span is longer than the waterfront,
      // the second clamp wins.
      midPointCm = Math.max(wfMinCm + halfWidthCm, midPointCm);
      midPointCm = Math.min(wfMaxCm - halfWidthCm, midPointCm);

      List<BerthUserRange> divisions = BerthUserRange.findAllDivisionsInBerthModel(this.getBrmGkey());

      Collections.sort(divisions, new BerthUserRange.SequenceComparator());

      for (BerthUserRange division : divisions) {
        double divMinCm = division.getUbr1DStartLocCm();
        double divMaxCm = division.getUbr1DEndLocCm();
        // Only divisions that lie entirely inside the waterfront, 0 to its derived length, are
        // considered.
        if (divMinCm >= wfMinCm && divMaxCm <= wfMaxCm) {
          // A division is skipped only when the span plus the minimum gap ends before it or starts
          // after it. Example: midpoint 5000, half width 1000, gap 200, division 6300..7000 is
          // clear (6200 < 6300); a division 6100..7000 is not.
          if ((midPointCm + halfWidthCm + getBrmMinGapCm()) < divMinCm || (midPointCm - halfWidthCm - getBrmMinGapCm()) > divMaxCm) {
            // The span, with the minimum gap, is clear of this division.
            continue;
          }
          // The span moves to whichever side of the division's centre its midpoint is already on,
          // keeping the minimum gap from the division.
          if (midPointCm < (divMinCm + divMaxCm) / 2.0) {
            // Snap the berth away in the negative direction.
            midPointCm = Math.min(divMinCm - halfWidthCm - getBrmMinGapCm(), midPointCm);
          } else {
            // Snap the berth away in the positive direction.
            midPointCm = Math.max(divMaxCm + halfWidthCm + getBrmMinGapCm(), midPointCm);
          }
        }
      }

      // The span keeps its width and only its position changes. When there is no waterfront, the
      // span is left as it was.
      inOutQuaySpanCm.setMinOffset(midPointCm - halfWidthCm);
      inOutQuaySpanCm.setMaxOffset(midPointCm + halfWidthCm);
    }
  }

  /**
   * Adjust a Berth's footprint polygon (in place) so that it lays along nearby other Berths, and not interfering within any BerthUserRanges.
   *
   * @param inYardBinModel Must be a YardBinModel, where yard bins in this model are from the same Complex as the BerthModel.
   * @param inOutPolygonCm The input geometry, in BRM model coordinate space.  In cm.  The cartesian orientation, consistent with the YardModel orientation (E,SE,S,...  0, -45, -90, ...)
   */
  public void snapPolygonToBerthModel(AbstractBin inYardBinModel, Polygon inOutPolygonCm) {

    Berth intersectingBerth = findAnyIntersectingBerth(inYardBinModel, inOutPolygonCm);
    if (intersectingBerth == null) {
      LOGGER.error("snapPolygonToBerthModel() - intersectingBerth == null for " + inYardBinModel.getAbnName());
      return;
    }

    LineSegment berthSegmentAlongQuay = calcWaterfrontEdgeFromBerth(intersectingBerth);
    if (berthSegmentAlongQuay == null) {
      LOGGER.error("snapPolygonToBerthModel() - berthSegmentAlongQuay == null for " + intersectingBerth.getAbnName());
      return;
    }
    // The direction opposite the berth's facing direction, in yard cartesian space.
    YardBinModel yardBin = YardBinModel.downcast(intersectingBerth.getAbnParentBin());
    // A berth with a null facing direction is treated as facing 0 degrees, as elsewhere in this
    // class.
    double quayDirectionXyAngleDeg = JTSUtils.mapCompassBearingDegToCartesianRotationDeg(getLandSideFacingDirectionDeg(intersectingBerth), yardBin.getYardGeodeticOrientation());
    Double quayDirectionXyAngleRadians = Math.toRadians(quayDirectionXyAngleDeg);

    // Find the longest vector that:
    // * Starts at the closest point of berthSegmentAlongQuay
    // * Ends at a polygon vertex
    // * is within one degree of quayDirectionXyAngleDeg
    LineSegment longestVector = null;
    double oneDegreeRadians = Math.toRadians(1.0);
    Coordinate[] polygonCoords = inOutPolygonCm.getCoordinates();

    for (int i = 0; i < polygonCoords.length; i++) {
      Coordinate polygonCoord = polygonCoords[i];
      Coordinate closestCoord = berthSegmentAlongQuay.closestPoint(polygonCoord);
      LineSegment currentVector = new LineSegment(closestCoord, polygonCoord);
      // LineSegment.angle() is in the range -PI to PI, so after adding 2*PI this value is in PI to
      // 3*PI; the difference is taken modulo 2*PI, so a quay direction in any range can match.
      double lineSegmentXyAngleRadians = (2.0 * Math.PI) + currentVector.angle();
      if (Math.abs(Math.IEEEremainder(lineSegmentXyAngleRadians - quayDirectionXyAngleRadians, 2.0 * Math.PI)) < oneDegreeRadians) {
        // Match!  Keep the longest one.
        if (longestVector == null || longestVector.getLength() < currentVector.getLength()) {
          longestVector = currentVector;
        }
      }
    }
    if (longestVector != null) {
      // Moving the polygon by the longest matching vector, against the quay direction, brings its
      // farthest vertex back onto the berth's quay edge.
      double snapXCm = -Math.cos(quayDirectionXyAngleRadians) * longestVector.getLength();
      double snapYCm = -Math.sin(quayDirectionXyAngleRadians) * longestVector.getLength();
      AffineTransformation at = new AffineTransformation();
      at.translate(snapXCm, snapYCm);
      // The polygon argument itself is changed.
      inOutPolygonCm.apply(at); /* MUTATE */
    }
    // Now translate the polygon along the quay, to avoid divisions (this object's BerthUserRange elements).
    LineSegment polygonSegmentAlongQuay = findPolygonEdgeFacingGivenCompassBearing(inOutPolygonCm, quayDirectionXyAngleDeg);
    if (polygonSegmentAlongQuay != null) {
      Coordinate firstEndCoordCm = polygonSegmentAlongQuay.getCoordinate(0);
      Coordinate secondEndCoordCm = polygonSegmentAlongQuay.getCoordinate(1);
      double firstEnd1dOffsetCm = getOffsetFromCoordinate(firstEndCoordCm);
      double secondEnd1dOffsetCm = getOffsetFromCoordinate(secondEndCoordCm);
      // The offsets are ordered so that the QuaySpan gets min before max.
      if (secondEnd1dOffsetCm < firstEnd1dOffsetCm) {
        double tempOffsetCm = secondEnd1dOffsetCm;
        secondEnd1dOffsetCm = firstEnd1dOffsetCm;
        firstEnd1dOffsetCm = tempOffsetCm;
      }
      // Find one dimensional center of polygon along quay.
      double midPoint = firstEnd1dOffsetCm + (secondEnd1dOffsetCm - firstEnd1dOffsetCm) / 2.0;
      QuaySpan quaySpan = new QuaySpan(firstEnd1dOffsetCm, secondEnd1dOffsetCm);
      // snap1dSpanAwayFromDivisions() moves the span clear of the divisions.
      snap1dSpanAwayFromDivisions(inYardBinModel, quaySpan);
      // Shift the polygon along the quay by the change of the span's midpoint.
      double newMidPoint = quaySpan.getMinOffset() + (quaySpan.getMaxOffset() - quaySpan.getMinOffset()) / 2.0;
      // The shift is the distance the midpoint moved. It is zero when the span needed no change.
      double oneDimSnapCm = newMidPoint - midPoint;
      double quaySegmentRadians = polygonSegmentAlongQuay.angle();
      // The shift follows the polygon's own quay edge, so the polygon slides along the quay and
      // does not move toward or away from the water.
      double snapXCm = Math.cos(quaySegmentRadians) * oneDimSnapCm;
      double snapYCm = Math.sin(quaySegmentRadians) * oneDimSnapCm;
      AffineTransformation at = new AffineTransformation();
      at.translate(snapXCm, snapYCm);
      inOutPolygonCm.apply(at); /* MUTATE */
    }
  }

  /**
   * Returns the BollardLocation of the bollard nearest to the given offset along the waterfront.
   *
   * @param inOneDoffsetCm the offset along the quay, in centimeters
   * @return the nearest bollard with the signed offset from it, or null if there are no bollards.
   */
  @Nullable
  public BollardLocation map1dOffsetToBollardLocation(double inOneDoffsetCm) {
    List<BerthMarker> allBollards = findAllBollardsInModel();
    BerthMarker closestBollard = null;
    // The running distance is signed, and only its magnitude is compared. A positive result means
    // the offset lies past the bollard.
    double closestBollardDistCm = Integer.MAX_VALUE;
    for (BerthMarker bollard : allBollards) {
      double distToThisBollard = inOneDoffsetCm - getBollard1DimOffset(bollard);
      if (Math.abs(distToThisBollard) < Math.abs(closestBollardDistCm)) {
        closestBollardDistCm = distToThisBollard;
        closestBollard = bollard;
      }
    }
    // The location is keyed by the yard bin that owns the bollard's berth, not by this model.
    return (closestBollard) != null ? new BollardLocation(closestBollard
        .getBhmOwningBerth()
        .getAbnParentBin()
        .getAbnGkey(), closestBollard.getBhmName(), closestBollardDistCm) : null;
  }

  /**
   * Returns the global offset value along the quay for the named bollard, or -1 if no offset can be determined.
   *
   * @param inBollardLocation a BollardLocation
   * @return the bollard's offset along the quay plus the relative offset of the location, or -1.0 if the bollard or its location is not found.
   */
  public double mapBollardLocationTo1dOffsetCm(BollardLocation inBollardLocation) {
    // -1 is returned when the bollard is not found or has no location.
    double oneDimOffsetCm = -1;
    DomainQuery dq = QueryUtils.createDomainQuery("BerthMarker")
        .addDqPredicate(PredicateFactory.eq(YardField.BHM_TYPE, BerthMarkerTypeEnum.BOLLARD))
        .addDqPredicate(PredicateFactory.eq(YardField.BHM_NAME, inBollardLocation.getName()))
        .addDqPredicate(PredicateFactory.eq(YardCompoundField.BHM_MODEL, inBollardLocation.getYardModelGkey()));
    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
    BerthMarker bollard = (BerthMarker) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
    if (bollard != null && bollard.getBhmLocation() != null) {
      // The stored coordinate is turned into a quay offset, and then the location's relative
      // offset is added.
      oneDimOffsetCm = getOffsetFromCoordinate(bollard.getBhmLocation().getCoordinate());
      oneDimOffsetCm += inBollardLocation.getOffsetCm();
    }
    return oneDimOffsetCm;
  }

  /**
   * Convert a bollard's location coordinate into a relative one dimensional offset along the waterfront of a berth model.
   *
   * @param inYardBinModel The yard model in which the bollard resides
   * @param inBollardName  The bollard name to calculate the 1d offset position on the berth model
   * @return The location of the bollard on the quay, measured as the number of centimeters the bollard is from the beginning of the quay
   */
  public double calculateBollardTo1dOffsetCm(@NotNull YardBinModel inYardBinModel, @NotNull String inBollardName) {
    double oneDimOffsetCm = -1;
    BerthMarker bollard = BerthMarker.findBollardInYardModelFromName(inYardBinModel, inBollardName);
    // The bollard lookup result is used without a null check, so the name must exist in the yard
    // model.
    if (bollard.getBhmLocation() != null) {
      oneDimOffsetCm = getOffsetFromCoordinate(bollard.getBhmLocation().getCoordinate(), inYardBinModel);
    }
    return oneDimOffsetCm;
  }

  public List<Coordinate> getCoordinateFromOffsets(List<Double> inOffsetsList, LineString inWaterfrontLine) {
    List<Coordinate> coordinatesList = new ArrayList<Coordinate>();
    Waterfront waterfront = new Waterfront(inWaterfrontLine);
    Waterfront.WaterfrontEdgeInfo waterfrontEdgeInfo = new Waterfront.WaterfrontEdgeInfo();

    for (Double offset : inOffsetsList) {
      // Offsets that cannot be placed on the line are skipped, so the output can be shorter than
      // the input.
      if (waterfront.convertOffsetIntoCoordinateOnWaterfront(offset, waterfrontEdgeInfo)) {
        coordinatesList.add(waterfrontEdgeInfo._start);
      }
    }
    return coordinatesList;
  }

  @Nullable
  public Coordinate getCoordinateFromOffset(double inOffsets) {
    Waterfront waterfront = this.getWaterfront();
    if (waterfront != null) {
      Waterfront.WaterfrontEdgeInfo waterfrontEdgeInfo = new Waterfront.WaterfrontEdgeInfo();

      if (waterfront.convertOffsetIntoCoordinateOnWaterfront(inOffsets, waterfrontEdgeInfo)) {
        return waterfrontEdgeInfo._start;
      }
    }

    return null;
  }

  public List<Double> getOffsetsFromCoordinates(List<Coordinate> inCoordinatesList, LineString inWaterfrontLine) {
    List<Double> offsetList = new ArrayList<Double>();
    Waterfront waterfront = new Waterfront(inWaterfrontLine);

    for (Coordinate coordinate : inCoordinatesList) {
      double offset = waterfront.convertCoordinateIntoOffsetOnWaterfront(coordinate);
      // -1.0 means the coordinate could not be mapped, and such entries are dropped. The result
      // can therefore be shorter than the input list.
      if (offset != -1.0) {
        offsetList.add(offset);
      }
    }
    return offsetList;
  }

  public double getOffsetFromCoordinate(Coordinate inCoordinate) {
    Waterfront waterfront = this.getWaterfront();
    if (waterfront != null) {
      return waterfront.convertCoordinateIntoOffsetOnWaterfront(inCoordinate);
    }
    return -1.0;
  }

  public double getOffsetFromCoordinate(Coordinate inCoordinate, YardBinModel inYardBinModel) {
    if (inYardBinModel == null) {
      return getOffsetFromCoordinate(inCoordinate);
    }
    Waterfront waterfront = this.getWaterfront(inYardBinModel);
    if (waterfront != null) {
      return waterfront.convertCoordinateIntoOffsetOnWaterfront(inCoordinate);
    }
    return -1.0;
  }

  /**
   * @param inPolygon                The polygon object
   * @param inCartesianRotationDeg   The compass bearing in degrees, converted into the orientation of the yard, in other words, converted into the yard model coordinate space
   * @return Find the polygon side that is at least roughly facing the desired compass bearing.
   */
  @Nullable
  public static LineSegment findPolygonEdgeFacingGivenCompassBearing(Geometry inPolygon, double inCartesianRotationDeg) {
    if (inPolygon == null) {
      return null;
    }
    int numVertices = inPolygon.getNumPoints();
    // At least three points are needed to form a side and to index the fallback neighbours below.
    if (numVertices < 3) {
      return null;
    }
    Geometry boundingRectangle = inPolygon.getEnvelope();
    Point centroid = boundingRectangle.getCentroid();
    // The envelope's length is its perimeter, and half of it always reaches past the envelope from
    // its centre. Example: a 300 x 400 envelope gives a radius of 700, while the half diagonal is
    // 250, so the line leaves the polygon.
    double radius = boundingRectangle.getLength() / 2.0;
    double cartesianAngleInRadians = Math.toRadians(inCartesianRotationDeg);
    double dx = radius * Math.cos(cartesianAngleInRadians);
    double dy = radius * Math.sin(cartesianAngleInRadians);
    Coordinate endPoint = new Coordinate(centroid.getX() + dx, centroid.getY() + dy);
    Coordinate startPoint = new Coordinate(centroid.getX(), centroid.getY());
    LineString intersectingLine = new GeometryFactory().createLineString(new Coordinate[]{startPoint, endPoint});
    // Check every side, two coordinates at a time, against the line from the centroid toward the bearing.
    Coordinate[] vertices = inPolygon.getCoordinates();
    Coordinate prevVertex = vertices[0];

    // Polygon coordinates repeat the first vertex at the end, so these pairs cover every side
    // once, including the closing side.
    for (int index = 1; index <= numVertices - 1; index++) {
      Coordinate currVertex = vertices[index];
      LineString edge = new GeometryFactory().createLineString(new Coordinate[]{prevVertex, currVertex});
      if (edge.intersects(intersectingLine)) {
        // Order the segment endpoints by ascending x.
        LineSegment result;
        // Ordering by ascending x gives callers the same orientation whichever way the ring is
        // wound.
        if (prevVertex.x <= currVertex.x) {
          result = new LineSegment(prevVertex, currVertex);
        } else {
          result = new LineSegment(currVertex, prevVertex);
        }
        return result;
      }
      prevVertex = currVertex;
    }

    // Couldn't find one.  Fall back to an edge from the first vertex to a neighbouring vertex with a different x.
    LineSegment defaultEdge = null;
    Coordinate edgeEndVertex = null;
    // numVertices - 2 is the last vertex before the repeated closing point, so it is the first
    // vertex's other neighbour.
    if (vertices[0].x != vertices[numVertices - 2].x) {
      edgeEndVertex = vertices[numVertices - 2];
    } else if (vertices[0].x != vertices[1].x) {
      edgeEndVertex = vertices[1];
    }
    // if null, then both neighbouring vertices share the first vertex's x.
    if (edgeEndVertex != null) {
      defaultEdge = new LineSegment(vertices[0], edgeEndVertex);
    }
    return defaultEdge;
  }

  /**
   * Derive the waterside edge of a berth.
   *
   * @param inBerth  a berth object
   * @return LineSegment that defines the quay edge from the polygon, with its endpoints ordered by ascending x.  Looks up the facing direction from the berth level.  Return null if no
   *     edge can be found.
   */
  @Nullable
  public static LineSegment calcWaterfrontEdgeFromBerth(@NotNull Berth inBerth) {
    double oppositeDirection = getLandSideFacingDirectionDeg(inBerth);

    Geometry berthPolygon = inBerth.getAbnPolygon();
    YardBinModel yardBin = YardBinModel.downcast(inBerth.getAbnParentBin());
    double cartesianAngleInDegrees = JTSUtils.mapCompassBearingDegToCartesianRotationDeg(oppositeDirection, yardBin.getYardGeodeticOrientation());

    return findPolygonEdgeFacingGivenCompassBearing(berthPolygon, cartesianAngleInDegrees);
  }

  /**
   * Returns the compass direction opposite the berth's facing direction; a berth without a facing direction is treated as facing 0 degrees.
   */
  public static double getLandSideFacingDirectionDeg(@NotNull Berth inBerth) {
    double watersideFacingDirectionDeg = 0.0;
    if (inBerth.getBthFacingDirectionDeg() != null) {
      watersideFacingDirectionDeg = inBerth.getBthFacingDirectionDeg();
    } else {
      LOGGER.debug("getLandSideFacingDirectionDeg: inBerth " + inBerth.toString() + " has null facing direction. Return default direction as South");
    }
    // Adding 180 and taking the remainder keeps the result in 0..360 for inputs in that range.
    // Example: 270 becomes 90, and 200 becomes 20.
    return (watersideFacingDirectionDeg + 180.0) % 360.0;
  }

  /**
   * Derive the waterfront line from the quay edges of the given Berths.  The edge endpoints are sorted before they form the line of the
   * Waterfront object.
   *
   * @param inBerths the list of Berths
   * @return the Waterfront object, or null if there are no Berths.
   */
  @Nullable
  public static Waterfront deriveWaterfrontFromBerths(List<Berth> inBerths) {
    if (inBerths == null || inBerths.isEmpty()) {
      return null;
    }
    Berth berth = null;
    int i = 0;
    int numBerths = inBerths.size();
    // The TreeSet sorts the edge endpoints and drops duplicates.
    Set<Coordinate> coordinateList = new TreeSet<Coordinate>();
    // Each pass either fetches the next berth or processes the fetched one, so every berth is
    // handled exactly once.
    while (berth != null || i < numBerths) {
      if (berth == null) {
        berth = inBerths.get(i++);
        continue;
      }
      LineSegment edge = calcWaterfrontEdgeFromBerth(berth);
      if (edge != null) {
        coordinateList.add(edge.getCoordinate(0));
        coordinateList.add(edge.getCoordinate(1));
      }
      berth = null;
    }
    Coordinate[] coordinates = coordinateList.toArray(new Coordinate[coordinateList.size()]);
    return new Waterfront(new GeometryFactory().createLineString(coordinates));
  }

  /**
   * Derive the waterfront line from the quay edges of the given Berths.  The edge endpoints keep the order of the Berths in the list and
   * form the line of the Waterfront object.
   *
   * @param inBerths the list of Berths
   * @return the Waterfront object, or null if there are no Berths.
   */
  @Nullable
  public static Waterfront deriveWaterfrontFromBerths(List<Berth> inBerths, YardBinModel inYardBinModel) {
    if (inBerths == null || inBerths.isEmpty()) {
      return null;
    }
    Berth berth = null;
    int i = 0;
    int numBerths = inBerths.size();
    // Insertion order is kept here, so the line follows the berth sequence, and shared endpoints
    // are still kept once.
    Set<Coordinate> coordinateList = new LinkedHashSet<Coordinate>();
    while (berth != null || i < numBerths) {
      if (berth == null) {
        berth = inBerths.get(i++);
        continue;
      }
      LineSegment edge = calcWaterfrontEdgeFromBerth(berth);
      if (edge != null) {
        coordinateList.add(edge.getCoordinate(0));
        coordinateList.add(edge.getCoordinate(1));
      }
      berth = null;
    }
    Coordinate[] coordinates = coordinateList.toArray(new Coordinate[coordinateList.size()]);
    return new Waterfront(new GeometryFactory().createLineString(coordinates));
  }

  /**
   * Places the Berths and BerthUserRange divisions of the given yard model on the given waterfront line in sequence order, then places
   * the Bollards of the placed Berths.
   *
   * @param inYardBinModel
   * @param inWaterfrontLine
   */
  public void placeBerthObjectsOnWaterfront(YardBinModel inYardBinModel, LineString inWaterfrontLine) {
    if (inYardBinModel == null || inWaterfrontLine == null) {
      return;
    }
    Waterfront waterfront = new Waterfront(inWaterfrontLine);
    List<Berth> berths = Berth.findBerthsInYardModelOrderBySequence(inYardBinModel);
    List<BerthUserRange> berthUserRanges = BerthUserRange.findAllDivisionsInBerthModel(this.getBrmGkey());
    Collections.sort(berthUserRanges, new BerthUserRange.SequenceComparator());
    List<Serializable> berthGkeys = new ArrayList<Serializable>();
    // When both lists are empty nothing is placed, and bollards are looked up with an empty gkey
    // list.
    if (!berths.isEmpty() || !berthUserRanges.isEmpty()) {
      Berth berth = null;
      BerthUserRange berthUserRange = null;
      int i = 0;
      int j = 0;
      int numBerths = berths.size();
      int numBerthUserRanges = berthUserRanges.size();
      int currentSequenceNumber = 0;

      // Walk the Berths and the divisions together.  Whichever holds the current sequence number is placed on the
      // Waterfront line and the sequence number advances; the walk stops at the first sequence number that neither holds.
      while ((berth != null || i < numBerths) || (berthUserRange != null || j < numBerthUserRanges)) {
        if (berth == null && i < numBerths) {
          berth = berths.get(i++);
          // The gkey is recorded when the berth is fetched, before it is placed, so bollards are
          // looked up for every fetched berth.
          berthGkeys.add(berth.getAbnGkey());
          continue;
        } else {
          while (berthUserRange == null && j < numBerthUserRanges) {
            berthUserRange = berthUserRanges.get(j++);
          }
        }
        if (berth != null && berth.getBth1DSequence() == currentSequenceNumber) {
          waterfront.placeBerthOnWaterfront(berth);
          currentSequenceNumber++;
          berth = null;
        } else if (berthUserRange != null && berthUserRange.getUbr1DSequence() == currentSequenceNumber) {
          waterfront.placeBerthUserRangeOnWaterfront(berthUserRange);
          currentSequenceNumber++;
          berthUserRange = null;
        } else {
          break;
        }
      }
    }
    // Get the BerthMarker List and then place each Bollard on the Waterfront line.
    List<BerthMarker> bollards = BerthMarker.findAllBollardsInOwningBerths(berthGkeys);
    if (bollards != null) {
      for (BerthMarker bollard : bollards) {
        waterfront.placeBollardOnWaterfront(bollard);
      }
    }
  }

  public List<GraphVertex> getBerthModelVertices() {
    Geometry bufferArea = getBufferArea();
    MetafieldId grvYrd = YardCompoundField.YRDMDL_OWNING_YARD_GRAPH_OWNING_BIN;
    MetafieldId grvFcy = MetafieldIdFactory.getCompoundMetafieldId(grvYrd, ArgoField.YRD_FACILITY);
    MetafieldId grvCpx = MetafieldIdFactory.getCompoundMetafieldId(grvFcy, ArgoField.FCY_COMPLEX);
    Long complexGkey = this.getBrmComplex().getCpxGkey();
    DomainQuery dq = QueryUtils
        .createDomainQuery("GraphVertex")
        .addDqPredicate(PredicateFactory.geoWithin(GraphField.GRV_LOCATION, bufferArea))
        .addDqPredicate(PredicateFactory.eq(grvCpx, complexGkey));
    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
    return (List<GraphVertex>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
  }

  private Geometry getBufferArea() {
    Waterfront waterfront = this.getWaterfront();
    Geometry bufferArea = null;
    if (waterfront != null) {
      LineString waterfrontLine = waterfront.getWatrefrontLine();
      if (waterfrontLine != null) {
        // The 10 m search zone is 1000 cm in model units.
        double vertexZoneRadiusInM = 10.0;
        double vertexZoneRadiusInCm = UnitUtils.convertTo(vertexZoneRadiusInM, LengthUnit.METERS, LengthUnit.CENTIMETERS);
        // The buffer is null when there is no waterfront line.
        bufferArea = JTSUtils.addBuffer(waterfrontLine, 1, vertexZoneRadiusInCm);
      }
    }
    return bufferArea;
  }

  private Geometry getBufferArea(YardBinModel inYardBinModel) {
    Waterfront waterfront = this.getWaterfront(inYardBinModel);
    Geometry bufferArea = null;
    if (waterfront != null) {
      LineString waterfrontLine = waterfront.getWatrefrontLine();
      if (waterfrontLine != null) {
        double vertexZoneRadiusInM = 10.0;
        double vertexZoneRadiusInCm = UnitUtils.convertTo(vertexZoneRadiusInM, LengthUnit.METERS, LengthUnit.CENTIMETERS);
        bufferArea = JTSUtils.addBuffer(waterfrontLine, 1, vertexZoneRadiusInCm);
      }
    }
    return bufferArea;
  }

  public List<GraphVertex> getBerthModelVertices(YardBinModel inYardBinModel) {
    if (inYardBinModel == null) {
      return getBerthModelVertices();
    }
    Geometry bufferArea = getBufferArea(inYardBinModel);
    DomainQuery dq = QueryUtils
        .createDomainQuery("GraphVertex")
        .addDqPredicate(PredicateFactory.geoWithin(GraphField.GRV_LOCATION, bufferArea))
        .addDqPredicate(PredicateFactory.eq(GraphCompoundField.GRV_GRAPH_OWNING_BIN, inYardBinModel.getAbnGkey()));
    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
    return (List<GraphVertex>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
  }

  @Nullable
  private static Berth findAnyIntersectingBerth(AbstractBin inYardBinModel, Polygon inPolygon) {
    Berth intersectingBerth = null;

    BinContext binContext = BinContext.findBinContext("STOWAGE_VESSELS");
    List<AbstractBin> intersectingBerths = inYardBinModel.findDescendantsIntersectingPolygon(inPolygon, binContext);
    if (!intersectingBerths.isEmpty()) {
      // When several berths intersect, only the first one returned is used.
      intersectingBerth = (Berth) HibernateApi.getInstance().downcast(intersectingBerths.get(0), Berth.class);
    }
    return intersectingBerth;
  }

  @Override
  public BizViolation validateChanges( FieldChanges inChanges) {
    BizViolation violation = super.validateChanges( inChanges );
    // The duplicate check applies only to a model not yet saved whose Complex is being set.
    if (this.getPrimaryKey() == null && inChanges.hasFieldChange( YardField.BRM_COMPLEX )) {
      Complex cpx = this.getBrmComplex( );
      BerthModel brm = findBerthModelFromComplexKey( cpx.getCpxGkey( ) );
      if (brm != null) {
        violation = BizViolation.createFieldViolation(
            YardPropertyKeys.DUPLICATE_BERTH_MODEL_FOR_COMPLEX, violation , YardField.BRM_COMPLEX, brm.getBrmName( ), cpx.getCpxId( ) );
      }
    }
    return violation;
  }

  @Nullable
  private Waterfront getWaterfront() {
    // The waterfront is cached in one field shared by both getWaterfront methods, so whichever is
    // computed first is returned by the other later.
    if (_waterfront == null) {
      List<Berth> berths = findAllBerthsInModel();
      if (!berths.isEmpty()) {
        Collections.sort(berths, new Berth.SequenceComparator());
        _waterfront = deriveWaterfrontFromBerths(berths);
      }
    }
    return _waterfront;
  }

  @Nullable
  private Waterfront getWaterfront(YardBinModel inYardBinModel) {
    if (inYardBinModel == null) {
      LOGGER.warn("Input YardBinModel is null, the waterfront you will get will be at complex level and may not be correct for your Yard");
      return this.getWaterfront();
    }
    // When a waterfront is already cached, the given yard model is ignored.
    if (_waterfront == null) {
      List<Berth> berths = Berth.findBerthsInYardModelOrderBySequence(inYardBinModel);
      if (!berths.isEmpty()) {
        Collections.sort(berths, new Berth.SequenceComparator());
        _waterfront = deriveWaterfrontFromBerths(berths, inYardBinModel);
      }
    }
    return _waterfront;
  }

  private double getBollard1DimOffset(BerthMarker inBollard) {
    Point yardXyCm = (Point) inBollard.getBhmLocation();
    return getOffsetFromCoordinate(yardXyCm.getCoordinate());
  }

  private static final Logger LOGGER = Logger.getLogger(BerthModel.class);

  private Waterfront _waterfront;
}
