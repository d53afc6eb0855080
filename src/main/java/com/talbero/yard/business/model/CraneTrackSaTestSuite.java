/*
 * Tests CraneTrack.findCraneTrackForOriginId in two yards. Each scenario runs inside a session
 * scoped to one yard. It builds an origin transform, a track plan and a crane track under that
 * yard's bin model through YardTestUtils. It then looks the track up by the bin model gkey and the
 * origin ID, and checks that the found track's grandparent bin is that same bin model. Two private
 * helpers build a similar chain directly through the model classes, adding a rail track. Any error
 * raised inside a session is rethrown through throwIfError.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.model.Yard;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardField;
import com.talbero.yard.business.YardTestUtils;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * SA Test Suite for Crane Track.
 */

public class CraneTrackSaTestSuite extends BaseArgoTestCase {

  private static final Logger LOGGER = Logger.getLogger(CraneTrackSaTestSuite.class);

  /**
   * Start coordinates given to the origin transform, in the same units as the XYSHIFT coordinate
   * fields.
   */
  private static final double CRANE_TRACK_START_X = 60000D;
  private static final double CRANE_TRACK_START_Y = 10000D;
  private static final String CRANE_TRACK_NAME = "CTN";
  private static final String TRACK_PLAN_NAME = "TPN";
  private static final String RAIL_TRACK_NAME1 = "RT1";
  private static final String RAIL_TRACK_NAME2 = "RT2";
  private static final String ORIGIN_TRANSFORM_NAME = "IYORIGIN";

  public CraneTrackSaTestSuite(String inS) {
    super(inS);
  }



  /**
   * Both scenarios use the same names and coordinates; they differ only in yard, session and
   * facility user context.
   */
  public void testFindCraneTrackForOriginId() throws BizViolation {
    findCraneTrackForOriginIdYrd1111();
    findCraneTrackForOriginIdYrd1121();
  }



  private void findCraneTrackForOriginIdYrd1111() {
    sessionForYard1111().invokeRunnable(() -> {
        final Yard yard = getYrd1111();
        assertNotNull(yard);
        final AbstractBin ybm = yard.getYrdBinModel();
        assertNotNull(ybm);
        UserContext userContext = getTestUserContextAtFcy111();
        assertNotNull(userContext);
        // The origin sits at (60000, 10000) with zero rotation, and its ID is the value searched
        // for below.
        final YardOriginTransform yto = YardTestUtils.setUpOriginTransform(yard,
                                                                          ORIGIN_TRANSFORM_NAME,
                                                                          CRANE_TRACK_START_X,
                                                                          CRANE_TRACK_START_Y,
                                                                          0D,
                                                                          userContext);
        TrackPlan tp = YardTestUtils.setupTrackPlan(yard, TRACK_PLAN_NAME);
        YardTestUtils.setupCraneTrack(yto, tp, CRANE_TRACK_NAME, userContext);
        // The lookup filters on the origin transform's ID and on the track's grandparent bin gkey,
        // so it finds the track only if the chain crane track, track plan, yard bin model was
        // built as above.
        final CraneTrack testCt = CraneTrack.findCraneTrackForOriginId(ybm.getAbnGkey(), ORIGIN_TRANSFORM_NAME);
        assertNotNull(testCt);
        final AbstractBin trackPlanBin = testCt.getAbnParentBin();
        assertNotNull(trackPlanBin);
        final AbstractBin yardBin = trackPlanBin.getAbnParentBin();
        assertNotNull(yardBin);
        // Walks two parent levels up to confirm the same grandparent link that the query filtered
        // on.
        assertEquals(yardBin, yard.getYrdBinModel());

    }).throwIfError();
  }

  /**
   * Repeats the previous scenario for the second yard, with that facility's user context.
   */
  private void findCraneTrackForOriginIdYrd1121() {
    sessionForYard1121().invokeRunnable(() -> {
        final Yard yard = getYrd1121();
        assertNotNull(yard);
        final AbstractBin ybm = yard.getYrdBinModel();
        assertNotNull(ybm);
        UserContext userContext = getTestUserContextAtFcy112();
        assertNotNull(userContext);
        final YardOriginTransform yto = YardTestUtils.setUpOriginTransform(yard,
                                                                           ORIGIN_TRANSFORM_NAME,
                                                                           CRANE_TRACK_START_X,
                                                                           CRANE_TRACK_START_Y,
                                                                           0D,
                                                                           userContext);
        TrackPlan tp = YardTestUtils.setupTrackPlan(yard, TRACK_PLAN_NAME);
        YardTestUtils.setupCraneTrack(yto, tp, CRANE_TRACK_NAME, userContext);
        final CraneTrack testCt = CraneTrack.findCraneTrackForOriginId(ybm.getAbnGkey(), ORIGIN_TRANSFORM_NAME);
        assertNotNull(testCt);
        final AbstractBin trackPlanBin = testCt.getAbnParentBin();
        assertNotNull(trackPlanBin);
        final AbstractBin yardBin = trackPlanBin.getAbnParentBin();
        assertNotNull(yardBin);
        assertEquals(yardBin, yard.getYrdBinModel());

    }).throwIfError();
  }


  /**
   * Builds a track plan, origin transform, crane track and rail track under the yard's bin model.
   * Any BizViolation is logged and rethrown wrapped in a BizFailure, so callers need not declare
   * it.
   */
  private void setupCraneTrack(@NotNull final Yard inYard,
                               @NotNull final UserContext inUserContext,
                               @NotNull final String inRailTrackName) {
    AbstractBin ybmBin = inYard.getYrdBinModel();
    assertNotNull(ybmBin);
    YardBinModel ybm = YardTestUtils.getYardBinModel();
    assertNotNull(ybm);
    TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan(ybmBin, TRACK_PLAN_NAME);
    assertNotNull(trackPlan);
    try {
      // Uses a rotation of 180 degrees, unlike the zero rotation in the YardTestUtils scenarios.
      setUpOriginTransform(inYard, inUserContext, ORIGIN_TRANSFORM_NAME, CRANE_TRACK_START_X, CRANE_TRACK_START_Y, 180);
      // Looks up the transform by the same ID that setUpOriginTransform configured just before.
      final YardOriginTransform yardOriginTransform = YardOriginTransform.findOrCreateOriginTransform(ybm, ORIGIN_TRANSFORM_NAME);
      assertNotNull(yardOriginTransform);
      // With plan "TPN" and track "CTN", the computed bin name is "TPN_CTN", because "CTN" does
      // not contain "TPN" and is not empty. An existing active track with that name under the plan
      // is reused instead of creating a new one.
      CraneTrack craneTrack = CraneTrack.findOrCreateCraneTrack(trackPlan, CRANE_TRACK_NAME, yardOriginTransform);
      assertNotNull(craneTrack);
      AbstractBin railTrack = RailTrack.findOrCreateRailTrack(trackPlan, inRailTrackName);
      assertNotNull(railTrack);
    } catch (BizViolation inBizViolation) {
      LOGGER.error("RailTrack could not be created: " + inBizViolation.getMessage());
      throw BizFailure.wrap(inBizViolation);
    }
  }


  /**
   * Finds or creates the origin transform under the yard bin model and returns its primary key.
   */
  @NotNull
  private Serializable setUpOriginTransform(@NotNull final Yard inYard,
                                            @NotNull final UserContext inUserContext,
                                            @NotNull final String inOriginTransformId,
                                            final double inOriginTransformX,
                                            final double inOriginTransformY,
                                            final double inRotationAngle) {
    AbstractBin ybmBin = inYard.getYrdBinModel();
    assertNotNull(ybmBin);
    Serializable ybmGkey = ybmBin.getAbnGkey();
    assertNotNull(ybmGkey);
    YardBinModel ybm = YardTestUtils.getYardBinModel();
    assertNotNull(ybm);
    final YardOriginTransform yardOriginTransform = YardOriginTransform.findOrCreateOriginTransform(ybm, ORIGIN_TRANSFORM_NAME);
    new GeometryFactory().createPoint(new Coordinate(inOriginTransformX, inOriginTransformY));
    // All transform fields go through one FieldChanges batch: bin model, ID, description, yard
    // coordinates, zero spatial coordinates and rotation angle.
    FieldChanges originTransformFcs = new FieldChanges();
    originTransformFcs.setFieldChange(YardField.XYSHIFT_BIN_MODEL, ybmGkey);
    originTransformFcs.setFieldChange(YardField.XYSHIFT_ID, inOriginTransformId);
    originTransformFcs.setFieldChange(YardField.XYSHIFT_DESCRIPTION, "desc");
    originTransformFcs.setFieldChange(YardField.XYSHIFT_X_COORD, inOriginTransformX);
    originTransformFcs.setFieldChange(YardField.XYSHIFT_Y_COORD, inOriginTransformY);
    originTransformFcs.setFieldChange(YardField.XYSHIFT_SPATIAL_X_COORD, 0D);
    originTransformFcs.setFieldChange(YardField.XYSHIFT_SPATIAL_Y_COORD, 0D);
    originTransformFcs.setFieldChange(YardField.XYSHIFT_ROTATION_ANGLE_DEG, inRotationAngle);
    yardOriginTransform.applyFieldChanges(originTransformFcs);
    return yardOriginTransform.getPrimaryKey();
  }


}
