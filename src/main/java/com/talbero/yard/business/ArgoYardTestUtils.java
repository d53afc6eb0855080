package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IArgoYardTestUtils;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.testharness.UniquePkeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DoubleValue;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.xpscache.XpsDbManagerId;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.model.CraneTrack;
import com.talbero.yard.business.model.RailTrack;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardBinTestUtils;
import com.talbero.yard.business.model.YardOriginTransform;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.List;

import junit.framework.Assert;
import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ArgoYardTestUtils implements IArgoYardTestUtils {
	public void createTrackPlan(String inTrackPlanName) {

		//
		// Find the yard we're doing this in.
		//
		Yard yard = ContextHelper.getThreadYard();
		assert(yard != null);

		//
		// Fetch the bin model for the yard.
		//
		AbstractBin model = yard.getYrdBinModel();
		assert(model != null);

		TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan(model, inTrackPlanName);

		Object binLevel = trackPlan.getFieldValue(BinField.ABN_BIN_LEVEL);
		// A track plan found or created directly under the yard bin model sits at bin level 2; the
		// assertion fails if it was attached elsewhere.
		Assert.assertTrue(new Long(2L).equals(binLevel));

		// The returned gkey is discarded.
		trackPlan.getAbnGkey();

		trackPlan.generateBinAncestors();

		//We'll create a few railtacks.
		String[] railTrackNames_ = {"1", "2", "3", "4"};
		// Each rail track is a horizontal line 100000 units long, offset by 1 in y per track:
		// track "1" at y=0, "2" at y=1, "3" at y=2, "4" at y=3.
		double deltay = 0;
		for (String railTrackName_ : railTrackNames_) {
			Coordinate c0 = new Coordinate(0, deltay);
			Coordinate c1 = new Coordinate(100000, deltay);
			deltay += 1;
			Coordinate[] coords = {c0, c1};
			Geometry g = new GeometryFactory().createLineString(coords);
			AbstractBin railTrack_ = null;

			try {
				// A BizViolation here is logged and rethrown unchecked as a BizFailure, so this
				// method declares no checked exception.
				railTrack_ = RailTrack.findOrCreateRailTrack(trackPlan, railTrackName_);
			} catch (BizViolation inBizViolation) {
				LOGGER.error("RailTrack could not be created: " + inBizViolation.getMessage());
				throw BizFailure.wrap(inBizViolation);
			}

			binLevel = railTrack_.getFieldValue(BinField.ABN_BIN_LEVEL);
			// Rail tracks hang one level below the track plan, so they must be at bin level 3.
			Assert.assertTrue(new Long(3L).equals(binLevel));
			railTrack_.generateBinAncestors();
			// The centerline is set after the ancestors are generated and then persisted by the
			// update below; rerunning overwrites the geometry of existing tracks.
			railTrack_.setFieldValue(BinField.ABN_CENTERLINE, g);

			HibernateApi.getInstance().update(railTrack_);

		}
	}

	/**
	 * Find or create the given trackPlan and hang a railTrack off of it.
	 * Also set some information on them.
	 *
	 * @param inTrackPlanName - name of track plan
	 * @param inRailTrackName - name of rail track
	 */
	public void findOrCreateTrackPlanAndRailTrack(@NotNull String inTrackPlanName,
												  @NotNull List<DoubleValue<MetafieldId, Object>> inTrackPlanProperties,
												  @NotNull String inRailTrackName,
												  @NotNull List<DoubleValue<MetafieldId, Object>> inRailTrackProperties)
			throws BizViolation {
		// Create/find a trackPlan.
		AbstractBin model = ContextHelper.getThreadYard().getYrdBinModel();
		TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan(model, inTrackPlanName);
		TestCase.assertNotNull(trackPlan);
		trackPlan.generateBinAncestors();

		// Update the trackPlan with the property values.
		for (DoubleValue<MetafieldId, Object> fieldAndValue : inTrackPlanProperties) {
			MetafieldId field = fieldAndValue.getFirst();
			// Only the meter mark offset is applied to the track plan; any other field is logged
			// and ignored. The value must be a Double or the cast throws ClassCastException.
			if (YardField.TPP_METER_MARK_OFFSET == field) {
				trackPlan.setFieldValue(YardField.TPP_METER_MARK_OFFSET, (Double) fieldAndValue.getSecond());
				HibernateApi.getInstance().update(trackPlan);
			} else {
				LOGGER.error("unexpected value in " + fieldAndValue);
			}
		}

		// Create/find the rail track from the track plan.
		AbstractBin railTrack = RailTrack.findOrCreateRailTrack(trackPlan, inRailTrackName);
		railTrack.generateBinAncestors();

		// Update the rail track with the property values.
		for (DoubleValue<MetafieldId, Object> fieldAndValue : inRailTrackProperties) {
			MetafieldId field = fieldAndValue.getFirst();
			// Only centerline and display boundary are applied to the rail track; values must be
			// Geometry instances, and other fields are only logged.
			if (BinField.ABN_CENTERLINE == field) {
				railTrack.setFieldValue(BinField.ABN_CENTERLINE, (Geometry) fieldAndValue.getSecond());
			} else if (YardField.TPT_DISPLAY_BOUNDARY == field) {
				railTrack.setFieldValue(YardField.TPT_DISPLAY_BOUNDARY, (Geometry) fieldAndValue.getSecond());
			} else {
				LOGGER.error("unexpected value in " + fieldAndValue);
			}
		}

		// A single update persists all property changes made above, including when the property
		// list is empty.
		HibernateApi.getInstance().update(railTrack);
	}

	/**
	 * Attempts to find, return the primary key of an existing crane track on a given track plan.
	 *
	 * @param inTrackPlanName -
	 * @param inCraneTrackName -
	 * @return null if not found, the primary key of a CraneTrack if it is.
	 */
	@Nullable
	public Serializable findCraneTrack(@NotNull String inTrackPlanName, @NotNull String inCraneTrackName) {
		AbstractBin model = ContextHelper.getThreadYard().getYrdBinModel();
		// Even this lookup creates the named track plan if it does not exist, so calling it has a
		// side effect.
		TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan(model, inTrackPlanName);
		TestCase.assertNotNull(trackPlan);
		CraneTrack craneTrack = CraneTrack.findCraneTrackFromPlanAndName(trackPlan, inCraneTrackName);
		if (craneTrack != null) {
			return craneTrack.getPrimaryKey();
		}
		return null;
	}

	/**
	 * Creates a CraneTrack having specified name runs along the specified coordinates,
	 * having the specified origin transform as its origin.
	 *
	 * @param inUserContext                   who we are.
	 * @param inTrackPlanGkey                 The PK for the Track Plan where the new CraneTrack will live
	 * @param inCraneTrackOriginTransformGkey The PK for the crane track's YardOriginTransform
	 * @param inCraneTrackName                The name for the CraneTrack we'll create.
	 * @param inCraneTrackOriginID            The name of the origin transform
	 * @param inCraneTrackCoordinates         The coordinates that describe the CraneTrack.
	 * @return The primary key of the new crane track.
	 */
	@NotNull
	public Serializable createCraneTrack(@NotNull UserContext inUserContext,
										 @NotNull Serializable inTrackPlanGkey,
										 @NotNull Serializable inCraneTrackOriginTransformGkey,
										 @NotNull String inCraneTrackName,
										 @NotNull String inCraneTrackOriginID,
										 @NotNull Coordinate[] inCraneTrackCoordinates) {
		// Set up the field changes for the new CraneTrack.
		FieldChanges craneTrackFieldChanges = new FieldChanges();
		craneTrackFieldChanges.setFieldChange(BinField.ABN_NAME, inCraneTrackName);
		Geometry lineString = new GeometryFactory().createLineString(inCraneTrackCoordinates);
		craneTrackFieldChanges.setFieldChange(BinField.ABN_CENTERLINE, lineString);
		craneTrackFieldChanges.setFieldChange(YardField.YCT_ORIGIN, inCraneTrackOriginTransformGkey);

		IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		// The crane track is created through the yard facade bean, so it goes through the facade's
		// own validation and transaction.
		Serializable craneTrackGkey = yardBizFacade.createCraneTrack(inUserContext, null, inTrackPlanGkey, craneTrackFieldChanges);
		return craneTrackGkey;
	}

	/**
	 * Purges the named rail track from the yard.
	 *
	 * @param inTrackPlanName -
	 * @param inRailTrack     -
	 */
	@Override
	public void purgeRailTrack(@NotNull String inTrackPlanName, @NotNull String inRailTrack) {
		// Missing track plan or rail track is silently ignored, so purging is safe to repeat.
		TrackPlan tp = TrackPlan.getTrackPlan(inTrackPlanName, null);
		if (tp == null) {
			return;
		}
		RailTrack rt = RailTrack.findRailTrackFromPlanAndName(tp, inRailTrack);
		if (rt == null) {
			return;
		}
		ArgoUtils.carefulDelete(rt);
	}

	/**
	 * Gets rid of the named crane track.
	 *
	 * @param inTrackPlanName -
	 * @param inCraneTrackName -
	 */
	public void purgeCraneTrack(@NotNull String inTrackPlanName, @NotNull String inCraneTrackName){
		Yard yard = ContextHelper.getThreadYard();
		TestCase.assertNotNull(yard);
		AbstractBin model = yard.getYrdBinModel();
		TestCase.assertNotNull(model);

		Serializable ybmGkey = model.getAbnGkey();

		// The track plan is looked up only to confirm it exists; the crane track itself is
		// searched by the yard bin model gkey, not by the plan.
		TrackPlan trackPlan = TrackPlan.findTrackPlanFromParentBinAndName(model, inTrackPlanName);
		if ( trackPlan != null) {
			CraneTrack craneTrack = CraneTrack.findCraneTrackFromPlanAndName(ybmGkey, inCraneTrackName);
			if (craneTrack != null) {
				AbstractBin.deleteBinAndOwnedObjects(craneTrack.getPrimaryKey(), true);
			}
		}
	}
	/**
	 * Purges the named tracks from the yard.
	 *
	 * @param inTrackPlan -
	 */
	public void purgeTrackPlanRailTracks(@NotNull String inTrackPlan) {
		TrackPlan tp = TrackPlan.getTrackPlan(inTrackPlan, null);
		if (tp == null) {
			return;
		}
		List<RailTrack> rtList = RailTrack.findAllRailTracksFromPlan(tp);
		if (rtList == null || rtList.isEmpty()) {
			return;
		}
		// Each track is purged through the bean rather than a direct call, so every purge passes
		// through the bean's proxy.
		IArgoYardTestUtils yardTestUtils = (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils");
		for (RailTrack rt : rtList) {
			yardTestUtils.purgeRailTrack(inTrackPlan, rt.getTrackName());
		}
	}

	/**
	 * Gets the primary key of the named origin transform. It will be under the current yard, and the
	 * yard context MUST be set correctly before calling this method.
	 *
	 * @param inOriginTransformId The id of the YardOriginTransform to search for.
	 * @return The primary key of the desired OriginTransform, or null if not found.
	 */
	@Nullable
	public Serializable findOriginTransform(@NotNull String inOriginTransformId) {
		YardOriginTransform originTransform = null;

		AbstractBin model = ContextHelper.getThreadYard().getYrdBinModel();
		Serializable ybmGkey = model.getAbnGkey();

		originTransform = YardOriginTransform.findOriginTransformFromParentBinAndId(ybmGkey, inOriginTransformId);
		Serializable originTransformGkey = originTransform == null ? null : originTransform.getPrimaryKey();
		return originTransformGkey;
	}

	/**
	 * Creates an origin transform with the given id under the given yard bin model.
	 *
	 * @param inUserContext The user context in which the origin transform should be created.
	 * @param inYbmGkey The primary key of the yard bin model to hang this origin transform off of.
	 * @param inOriginTransformId The id of the new YardOriginTransform.
	 * @param inOriginTransformX The desired absolute X-offset on the yard bin model of the new transform, in cm
	 * @param inOriginTransformY The desired absolute Y-offset, in cm
	 * @param inRotationAngle The desired absolute orientation angle of this transform, in degrees.
	 * @return The gkey for the newly created origin transform.
	 */
	@NotNull
	public Serializable createOriginTransform(@NotNull UserContext inUserContext,
											  @NotNull Serializable inYbmGkey,
											  @NotNull String inOriginTransformId,
											  double inOriginTransformX,
											  double inOriginTransformY,
											  double inRotationAngle) {
		IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		
		// Convert the XY position (cm) to lon/lat for the spatial coordinates.
		Point xyPoint = new GeometryFactory().createPoint(new Coordinate(inOriginTransformX, inOriginTransformY));
		// The facade converts the centimetre XY offset to a longitude/latitude point; JTS keeps
		// longitude in X and latitude in Y.
		Point latLongPoint = yardBizFacade.getLonLatFromXYPointInCm(inUserContext, null, inYbmGkey, xyPoint);
		TestCase.assertNotNull(latLongPoint);
		double ctsLat = latLongPoint.getY();
		double ctsLong = latLongPoint.getX();

		FieldChanges originTransformFcs = new FieldChanges();
		originTransformFcs.setFieldChange(YardField.XYSHIFT_BIN_MODEL, inYbmGkey);
		originTransformFcs.setFieldChange(YardField.XYSHIFT_ID, inOriginTransformId);
		originTransformFcs.setFieldChange(YardField.XYSHIFT_DESCRIPTION, "desc");
		originTransformFcs.setFieldChange(YardField.XYSHIFT_X_COORD, Double.valueOf(inOriginTransformX));
		originTransformFcs.setFieldChange(YardField.XYSHIFT_Y_COORD, Double.valueOf(inOriginTransformY));
		originTransformFcs.setFieldChange(YardField.XYSHIFT_SPATIAL_X_COORD, Double.valueOf(ctsLong));
		originTransformFcs.setFieldChange(YardField.XYSHIFT_SPATIAL_Y_COORD, Double.valueOf(ctsLat));
		originTransformFcs.setFieldChange(YardField.XYSHIFT_ROTATION_ANGLE_DEG, Double.valueOf(inRotationAngle));
		// Both the centimetre offsets and the derived spatial coordinates are stored, so the two
		// stay consistent for the given yard bin model.
		Serializable originTransformGkey = yardBizFacade.createOrUpdateOriginTransform(inUserContext, null, null, inYbmGkey, originTransformFcs);
		return originTransformGkey;
	}
	
	/**
	 * Purges the named origin transform from the yard specified by the current yard context. The yard context MUST
	 * be set correctly before calling this method.
	 *
	 * @param inOriginTransform The id of the the origin transform.
	 */
	public void purgeExistingOriginTransform(@NotNull String inOriginTransform) {
		Yard yard = ContextHelper.getThreadYard();
		TestCase.assertNotNull(yard);
		AbstractBin model = yard.getYrdBinModel();
		TestCase.assertNotNull(model);
		Serializable ybmGkey = model.getAbnGkey();

		YardOriginTransform originTransform = YardOriginTransform.findOriginTransformFromParentBinAndId(ybmGkey, inOriginTransform);
		if (originTransform != null) {
			HibernateApi ha = HibernateApi.getInstance();
			// Flushing right away makes the delete visible to queries later in the same session.
			ha.delete(originTransform, true);
			ha.flush();
		}
	}

	/**
	 * Find an entity that is a descendant of a BinModel having the given name.
	 * @param inEntityName - The name of the entity to find, such as "RailTrack".
	 * @param inBinName - The name of the bin in question.
	 * @return gkey for the found entity, null if it cannot be found.
	 */
	@Nullable
	public Serializable findBinEntityGkey(@NotNull String inEntityName, @NotNull String inBinName) {
		DomainQuery dq = QueryUtils.createDomainQuery(inEntityName)
				.addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME, inBinName));
		// Throws or fails if more than one bin of this entity type shares the name; the lookup is
		// not scoped to a yard.
		Entity entity = HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
		if (entity != null) {
			return entity.getPrimaryKey();
		}
		return null;
	}

	public void setUpYardFakeBinPolygonsAndYardMapReferencePoints(@NotNull UserContext inContext, @NotNull Yard inYard) {

		AbstractBin yardModel = inYard.getYrdBinModel();
		String sampleStackName = "E01B";
		AbstractBin testStackBin = yardModel.findDescendantBinFromInternalSlotString(sampleStackName, null);
		//May have been done
		boolean stackPolygonFound = testStackBin != null && testStackBin.getAbnPolygon() != null;
		if (!stackPolygonFound) {
			YardBinTestUtils.setupFakeBinPolygons(inContext, null, inYard.getId());
		}
	}

	/**
	 * Delete Trackplan if it exists
	 * @param inParentBin
	 * @param inTrackPlanName
	 */
	@Override
	public void purgeExistingTrackPlan(AbstractBin inParentBin, String inTrackPlanName) {
		TrackPlan trackPlan = TrackPlan.findTrackPlanFromParentBinAndName(inParentBin, inTrackPlanName);
		if (trackPlan != null) {
			AbstractBin.deleteBinAndOwnedObjects(trackPlan.getPrimaryKey(), true);
		}
	}

	/**
	 * Purges the reference points from the yard map and sets the geodetic orientation.
	 *
	 * @param inYardBin            yard bin to purge points from
	 * @param inYardOrientationDeg yard orientation in degrees
	 */
	public void purgeYardMapReferencePointsAndSetGeodeticOrientation(@NotNull AbstractBin inYardBin, double inYardOrientationDeg) {
		YardTestUtils.purgeYardMapReferencePointsAndSetGeodeticOrientation(inYardBin, inYardOrientationDeg);
	}



	/**
	 * Create transtainer stowage and transfer zone blocks.
	 * @param inStowageBlockName stowage block name
	 * @param inTzBlockName transfer zone block name
	 * @param inCheShortName user defined CHE's name
	 * @param inCheKindEnum  che kind enum
	 */
	public void createTestTranstainerTransferZoneBlock(@NotNull String inStowageBlockName, @NotNull String inTzBlockName,
		                                               @NotNull String inCheShortName,  @NotNull CheKindEnum inCheKindEnum) {
		final Yard yard = ContextHelper.getThreadYard();
		final YardBinModel yardModel = (YardBinModel)HibernateApi.getInstance().downcast(yard.getYrdBinModel(), YardBinModel.class);
		// Create the stowage block.
		StackBlock stowageBlock = createTranstainerStackBlock(yardModel, inStowageBlockName, false);
		// Create the transfer zone block.
		StackBlock tzBlock = createTranstainerStackBlock(yardModel, inTzBlockName, true);

		// Save and associate the blocks.
		Roastery.getHibernateApi().save(stowageBlock);
		Roastery.getHibernateApi().save(tzBlock);
		// Both blocks must be saved and flushed before they are associated, so the association can
		// reference persisted rows.
		Roastery.getHibernateApi().flush();

		TransferZoneAssociation.findOrCreateTransferZoneAssociation(yardModel, stowageBlock, tzBlock, null,
			TZBlockAssociationEnum.ROWHIGH, 0L, 0L);

		// Table id = 11
		XpsDbManagerId.registerEntity(Che.class, 11);
	    //
		// Create the CHE
		//
		long cheId = UniquePkeys.next();
		// A fresh unique key is used for both the CHE id and its pkey, so each call creates a new
		// CHE.
		Che che = Che.findOrCreateChe(cheId, yard);
		che.setCheShortName(inCheShortName);
		che.setChePkey(cheId);
		che.setCheKindEnum(inCheKindEnum);
		che.setCheIsAutomated(true);
		Roastery.getHibernateApi().save(che);
		Roastery.getHibernateApi().flush();
		// The CHE's zone covers the full row and column range of the stowage block.
		YardTestUtils.findOrCreateCheZone(yard.getYrdGkey(), che.getCheId(), inStowageBlockName,
				stowageBlock.getMinRow(), stowageBlock.getMaxRow(), stowageBlock.getMinColumn(),
				stowageBlock.getMaxColumn());
		LOGGER.debug("Stowage Block: " + stowageBlock);
		LOGGER.debug("TZ Block: " + tzBlock);
	}

	/**
	 * Creates or updates a stack block in the test transtainer model, together with its sections and stacks.
	 * @param inYardModel yard bin where stack block will live.
	 * @param inBlockName name of stack block
	 * @param inIsTransferZone true if making a transfer zone block
	 * @return the stack block created
	 *
	 */
	private static StackBlock createTranstainerStackBlock(YardBinModel inYardModel, String inBlockName,
		                                                  boolean inIsTransferZone) {
		StackBlock stackBlock = StackBlock.findStackBlock(inYardModel, inBlockName);
                final IYardManager yardManager = (IYardManager) Roastery.getBean("yardManager");

		FieldChanges fieldChanges;

		if (inIsTransferZone) {
		    // Transfer block field changes
		    fieldChanges = YardTestUtils.getDefaultTranstainerTZBlockFieldChanges();
		    // Transfer zone rows use separate odd and even name tables, each covering positions up
		    // to 250 in steps of 2.
		    fieldChanges.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, "B2R2");
		    fieldChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_STD,
			    YardTestUtils.findOrCreateBinNameTable("ODD2", 1, 250, 2, 2).getBntGkey());
		    fieldChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_ALT,
			    YardTestUtils.findOrCreateBinNameTable("EVEN2", 2, 250, 2, 2).getBntGkey());
		} else {
		    // Stowage block field changes
		    fieldChanges = YardTestUtils.getDefaultRtgBlockFieldChanges();
		}

		// An existing block of the same name is updated with the defaults instead of created, so
		// this is repeatable.
		if (stackBlock == null) {
		    fieldChanges.setFieldChange(BinField.ABN_NAME, inBlockName);

		    stackBlock = yardManager.createStackBlock(inYardModel, fieldChanges, null, null);
		} else {
		    stackBlock = yardManager.updateStackBlock(stackBlock, fieldChanges, null, null);
		}
		// The stowage block gets 4 columns of stacks, the transfer zone block 1, both over rows 1
		// to 5.
		YardTestUtils.createOrUpdateSectionsAndStacks(stackBlock, 1, 5, 1, inIsTransferZone ? 1 : 4,
			new FieldChanges(), true);

		return stackBlock;
	}

	private static final Logger LOGGER = Logger.getLogger(ArgoYardTestUtils.class);
	
}
