package com.talbero.yard.business;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.MoveKindAllowed;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.extension.portal.IExtensionBizFacade;
import com.talbero.framework.ExtensionField;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.scope.ScopedQueryUtils;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.api.ISpatialBinUtils;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.IYardStoreBuilder;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.RailTrack;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.portal.yardbinstore.request.IYardBinStoreRequest;
import com.talbero.yard.portal.yardbinstore.response.YardStore;
import com.vividsolutions.jts.algorithm.Angle;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YardBizFacade implements IYardBizFacade {

	@Override
	@Nullable
	public Serializable findOrCreateYardBinModel(UserContext inUserContext, MessageCollector inMc, Serializable inYardGkey) {
		// load is expected to find the yard; the result is null only when no bin model is found or
		// created.
		Yard yard = (Yard)HibernateApi.getInstance().load(Yard.class, inYardGkey);
		YardBinModel model = YardBinModel.findOrCreateYardBinModel(yard.getLocId(), yard);
		return model != null ? model.getPrimaryKey() : null;
	}

	@Override
	public Boolean isTrackSpotRelative(UserContext inUserContext, MessageCollector inMc, Serializable inTrackPlanGkey) {
		TrackPlan trackPlan = (TrackPlan)HibernateApi.getInstance().load(TrackPlan.class, inTrackPlanGkey);
		return trackPlan.getTppSpotsAreRelative();
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void updateYardStack(UserContext inUc, MessageCollector inMc, Serializable inStackGKey, FieldChanges inChanges) {
		YardStack stack = YardStack.hydrate(inStackGKey);
		// A missing stack is only logged; the caller gets no message in inMc.
		if(stack == null) {
			LOGGER.error(String.format("Yard stack [gkey=%s] does not exist!", inStackGKey));
			return;
		}

		// The new value is read through getNewValue, which is declared outside this file.
		Long zIndexMin = inChanges.hasFieldChange(BinField.ABN_Z_INDEX_MIN) ? (Long) getNewValue(BinField.ABN_Z_INDEX_MIN,
				inChanges) : stack.getAbnZIndexMin();
		Double verticalMin = inChanges.hasFieldChange(BinField.ABN_VERTICAL_MIN) ? (Double) getNewValue(BinField.ABN_VERTICAL_MIN,
				inChanges) : stack.getAbnVerticalMin();
		// A stack raised above ground (z index min above 1) must carry a non-zero vertical min.
		// Both values are the incoming change when one is present, otherwise the stored value, so
		// one field cannot be changed alone into an invalid pair. On failure nothing is applied or
		// saved.
		if(zIndexMin != null && zIndexMin > 1l && (verticalMin == null || verticalMin == 0.0)) {
			inMc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.YARD_STACK_VERTICAL_MIN_NOT_VALID, null, null);
			return;
		}
		else {
			stack.applyFieldChanges(inChanges);
		}

		/*
		 * When the zIndex min is changed to ground level (1 or none), the stack takes over
		 * the lengths allowed from its owning YardSection.
		 */
		if(inChanges.hasFieldChange(BinField.ABN_Z_INDEX_MIN)) {
			// This re-reads only the submitted change, not the stored value, so lengths are
			// inherited only when this request sets the stack to ground level (null or at most 1).
			zIndexMin = (Long) inChanges.getFieldChange(BinField.ABN_Z_INDEX_MIN).getNewValue();
			// This runs after applyFieldChanges, so section lengths overwrite any lengths-allowed
			// change sent in the same request.
			if(zIndexMin == null || zIndexMin <= 1l)
				stack.consumeLengthsAllowedFromOwningSection();
		}

		Roastery.getHibernateApi().update(stack);
	}

	/**
	 * @see IYardBizFacade#findAllYardStacksOwnedByBlock(UserContext, MessageCollector, Serializable)
	 */
	@Override
	public Serializable[] findAllYardStacksOwnedByBlock(UserContext inUc, MessageCollector inMc, @NotNull Serializable inOwningBlockGkey) {
		return YardStack.findAllYardStacksOwnedByBlock(inOwningBlockGkey);
	}

	@Override
	public Serializable[] findAllStackStatusKeys(UserContext inUserContext, MessageCollector inMc) {
		DomainQuery dq = QueryUtils.createDomainQuery("StackStatus");
		return HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
	}

	@Override
	public Serializable[] findAllMoveKindAllowedKeys(UserContext inUserContext, MessageCollector inMc) {
		DomainQuery dq = QueryUtils.createDomainQuery("MoveKindAllowed");
		return HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
	}

	@Override
	public void cleanupStackStatuses(UserContext inUserContext, MessageCollector inMc, Serializable[] inStackStatusGkeys) {

		// Each status is fixed in place and persisted by the session. A null bin clears only the
		// name, an OBSOLETE bin clears bin and name, and any other bin copies its current name
		// over a differing stored name.
		for (Serializable ssGkey : inStackStatusGkeys) {
			StackStatus stackStatus = (StackStatus)HibernateApi.getInstance().load(StackStatus.class, ssGkey);
			if(stackStatus != null) {
				AbstractBin absBin = stackStatus.getStackstatusBin();
				if(absBin == null) {
					LOGGER.warn("Stack status " + ssGkey + ": bin=null => setting binname to null");
					stackStatus.setStackstatusBinName(null);
				}
				else {
					if(LifeCycleStateEnum.OBSOLETE.equals(absBin.getLifeCycleState())) {
						LOGGER.warn("Stack status " + ssGkey + ": bin is OBSOLETE => setting bin and binname to null");
						stackStatus.setStackstatusBin(null);
						stackStatus.setStackstatusBinName(null);
					}
					else if(!absBin.getAbnName().equals(StringUtils.trim(stackStatus.getStackstatusBinName()))) {
					LOGGER.warn("Stack status " + ssGkey + ": bin name is " + stackStatus.getStackstatusBinName()
							+ "; changing it to correspond to real bin name " + absBin.getAbnName());
							stackStatus.setStackstatusBinName(absBin.getAbnName());
					}
				}
			}
		}
	}

	@Override
	public void cleanupMoveKindsAllowed(UserContext inUserContext, MessageCollector inMc, Serializable[] inMoveKindAllowedGkeys) {
		// Applies the same three rules as cleanupStackStatuses to move-kind-allowed records.
		for (Serializable mkaGkey : inMoveKindAllowedGkeys) {
			MoveKindAllowed moveKindAllowed = (MoveKindAllowed)HibernateApi.getInstance().load(MoveKindAllowed.class,
					mkaGkey);
			if(moveKindAllowed != null) {
				AbstractBin absBin = moveKindAllowed.getMovekindallowedBin();
				if(absBin == null) {
					LOGGER.warn("Move kind allowed " + mkaGkey + ": bin=null => setting binname to null");
					moveKindAllowed.setMovekindallowedBinName(null);
				}
				else {
					if(LifeCycleStateEnum.OBSOLETE.equals(absBin.getLifeCycleState())) {
						LOGGER.warn("Move kind allowed " + mkaGkey + ": bin is OBSOLETE => setting bin and binname to null");
						moveKindAllowed.setMovekindallowedBin(null);
						moveKindAllowed.setMovekindallowedBinName(null);
					}
					else if(!absBin.getAbnName().equals(moveKindAllowed.getMovekindallowedBinName())) {
						LOGGER.warn("Stack status " + mkaGkey + ": bin name is " + moveKindAllowed.getMovekindallowedBinName()
								+ "; changing it to correspond to real bin name " + absBin.getAbnName());
						moveKindAllowed.setMovekindallowedBinName(absBin.getAbnName());
					}
				}
			}
		}
	}

	/**
	 * Updates a section with changes.
	 *
	 * @param inUserContext  User context
	 * @param inMc           Container for recording all errors or messages discovered during the execution
	 * @param inSectionGkey	Section to be updated
	 * @param inChanges	changes to apply
	 */
	@Override
	public void updateYardSection(UserContext inUserContext, MessageCollector inMc, Serializable inSectionGkey, FieldChanges inChanges) {
		YardSection section = YardSection.hydrate(inSectionGkey);
		section.applyFieldChanges(inChanges);
		HibernateApi.getInstance().update(section);
	}

	/**
	 * Method creates a transfer zone association 
	 * @see IYardBizFacade#createTransferZoneAssociation(UserContext, MessageCollector, Serializable, FieldChanges)
	 */
	@Override
	public Serializable createTransferZoneAssociation(UserContext inUserContext, MessageCollector inMc, Serializable inYardModelGkey, FieldChanges inChanges) {
		YardBinModel inYardBinModel = (YardBinModel)HibernateApi.getInstance().load(YardBinModel.class, inYardModelGkey);
		// Both bin fields are required; getFieldChange is dereferenced directly, unlike the
		// optional fields read below.
		final Serializable stowageBinGkey = (Serializable)inChanges.getFieldChange(YardBizMetafield.TZA_STOWAGE_BIN).getNewValue();
		final Serializable transferZoneBinGkey = (Serializable)inChanges.getFieldChange(YardBizMetafield.TZA_TRANSFER_ZONE_BIN).getNewValue();
		AbstractBin stowageBlockBin = (AbstractBin)HibernateApi.getInstance().load(AbstractBin.class, stowageBinGkey);

		// Validate if the transtainer has association with yard blocks or asc or track.
		YardBlockTypeEnum stowageBlockType = YardBlockTypeEnum.UNKNOWN;
		// Only a StackBlock has a block type; any other stowage bin, such as a track plan, keeps
		// UNKNOWN.
		if (AbstractBin.isBinInstanceOf(stowageBlockBin, StackBlock.class)){
			StackBlock stowageBlock = StackBlock.downcast(stowageBlockBin);
			stowageBlockType = stowageBlock.getAyblkBlockType();
		}
		StackBlock inTransferZoneBlock = (StackBlock)HibernateApi.getInstance().load(StackBlock.class, transferZoneBinGkey);

		// A transtainer transfer zone may be tied only to a track plan, an ASC block or a
		// transtainer block. Any other stowage bin shows a dialog and returns null, and no
		// association is created.
		if (YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER.equals(inTransferZoneBlock.getAyblkBlockType())
				&& !AbstractBin.isBinInstanceOf(stowageBlockBin, TrackPlan.class)
				&& stowageBlockType != YardBlockTypeEnum.ASC
				&& stowageBlockType != YardBlockTypeEnum.TRANSTAINER){
			BizViolation bv = BizViolation.create(YardPropertyKeys.CANNOT_CREATE_TRANSTAINER_TZ_ASSOCIATION,
					null, inTransferZoneBlock.getAbnName());
			MessageDialog.showMessageDialog(bv, null, YardPropertyKeys.LABEL_ADD_TZ_ASSOCIATION);
			return null;
		}

		String inGroupName = null;
		if (inChanges.getFieldChange(YardBizMetafield.TZA_GROUP_NAME) != null){
			inGroupName = (String) inChanges.getFieldChange(YardBizMetafield.TZA_GROUP_NAME).getNewValue();
		}

		//Default to NONE if block end association not provided.
		TZBlockAssociationEnum inBlockEndAssociation = TZBlockAssociationEnum.NONE;
		if (inChanges.getFieldChange(YardBizMetafield.TZA_LOCATION) != null){
			inBlockEndAssociation = (TZBlockAssociationEnum)inChanges.getFieldChange(YardBizMetafield.TZA_LOCATION).getNewValue();
		}

		// A missing start or end index defaults to 0.
		Long inStartLocIndex = 0L;
		if (inChanges.getFieldChange(YardBizMetafield.TZA_START_LOC_INDEX) != null){
			inStartLocIndex = (Long)inChanges.getFieldChange(YardBizMetafield.TZA_START_LOC_INDEX).getNewValue();
		}

		Long inEndLocIndex = 0L;
		if (inChanges.getFieldChange(YardBizMetafield.TZA_END_LOC_INDEX) != null){
			inEndLocIndex = (Long)inChanges.getFieldChange(YardBizMetafield.TZA_END_LOC_INDEX).getNewValue();
		}

		// findOrCreate may return an existing association with the same inputs, so the same gkey
		// can come back for a repeated request.
		TransferZoneAssociation tzAssociation = TransferZoneAssociation.findOrCreateTransferZoneAssociation(inYardBinModel, stowageBlockBin,
				inTransferZoneBlock, inGroupName, inBlockEndAssociation, inStartLocIndex, inEndLocIndex);
		return tzAssociation.getTzaGkey();
	}

	/**
	 * Method updates a transfer zone association.
	 * @see IYardBizFacade#updateTransferZoneAssociation(UserContext, MessageCollector, Serializable, Serializable, FieldChanges)
	 */
	@Override
	public void updateTransferZoneAssociation(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inTZAssociationGkey, Serializable inYardModelGkey, FieldChanges inOutFieldChanges) {
		TransferZoneAssociation tzAssociation = TransferZoneAssociation.hydrate(inTZAssociationGkey);
		tzAssociation.applyFieldChanges(inOutFieldChanges);
		HibernateApi.getInstance().update(tzAssociation);
	}

	@Override
	public Serializable createOrUpdateTransferZoneAssociation(UserContext inUserContext,
															  MessageCollector inMessageCollector,
															  Serializable inEntityGkey, Serializable inYardModelGkey,
															  FieldChanges inOutFieldChanges) {
		final HibernateApi ha = HibernateApi.getInstance();
		Serializable tzAssociationGkey;

		// A null gkey means create, and the result may be null when the transtainer check rejects
		// it. Otherwise the changes are applied to the loaded entity and the given gkey is
		// returned unchanged.
		if (inEntityGkey == null) {
			tzAssociationGkey = createTransferZoneAssociation(inUserContext, inMessageCollector, inYardModelGkey,
					inOutFieldChanges);
		} else {
			final TransferZoneAssociation tzAssociation = (TransferZoneAssociation) ha.load(TransferZoneAssociation.class,
					inEntityGkey);
			tzAssociation.applyFieldChanges(inOutFieldChanges);
			tzAssociationGkey = inEntityGkey;
		}

		return tzAssociationGkey;
	}

	/**
	 * @see IYardBizFacade#populateYardStoreForBinRequest(UserContext, MessageCollector, IYardBinStoreRequest, YardStore)
	 */
	@Override
	public void populateYardStoreForBinRequest(UserContext inUserContext, MessageCollector inMc, IYardBinStoreRequest inBinStoreRequest, YardStore inOutYardStore) {
		IYardStoreBuilder yardStoreBuilder = (IYardStoreBuilder)Roastery.getBean("yardStoreBuilder");
		yardStoreBuilder.populateYardStoreForBinRequest(inBinStoreRequest,inOutYardStore);
	}

	/**
	 * @see IYardBizFacade#addAdditionalEntityInfoToYardStore(UserContext, MessageCollector, IYardBinStoreRequest, YardStore)
	 */
	@Override
	public void addAdditionalEntityInfoToYardStore(UserContext inUserContext, MessageCollector inMc, IYardBinStoreRequest inBinStoreRequest, YardStore inOutYardStore) {
		IYardStoreBuilder yardStoreBuilder = (IYardStoreBuilder)Roastery.getBean("yardStoreBuilder");
		yardStoreBuilder.addAdditionalEntityInfo(inBinStoreRequest,inOutYardStore);
	}

	/**
	 * @see IYardBizFacade#getTrackName(UserContext, MessageCollector, String)
	 */
	@Override
	public String getTrackName(UserContext inUserContext, MessageCollector inMessageCollector, String inRailTrackAbnName) {
		return RailTrack.getRailTrackNameString(inRailTrackAbnName);
	}

	@Override
	public ValueHolder getPolygonForBin(UserContext inUserContext, MessageCollector inMessageCollector, String inEntity, Serializable inYardModelGkey) {
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
		return spatialBinUtils.getBinValuesFromGkey(inEntity, new MetafieldIdList(new MetafieldId[]{BinField.ABN_POLYGON}), inYardModelGkey);
	}

	@Override
	public ValueHolder getLogicalBlockFromGkey(UserContext inContext, MessageCollector inCollector, Serializable inBlockGkey) {
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
		return spatialBinUtils.getBinValuesFromGkey("AbstractYardBlock", new MetafieldIdList(new MetafieldId[]{BinField.ABN_PARENT_BIN, BinField.ABN_NAME,
				BinField.ABN_NAME_ALT, YardField.STKBLK_ROTATE90, YardField.STKBLK_INVERT_X, YardField.STKBLK_INVERT_Y, YardField.STKBLK_DIRECTION,
				YardField.STKBLK_PIXELS_BETWEEN, YardField.STKBLK_PIXELS_STACK_LENGTH, YardField.STKBLK_PIXELS_STACK_WIDTH,
				YardField.STKBLK40S_EXTEND_ASCENDING, YardField.AYBLK_BLOCK_TYPE, BinField.ABN_POLYGON}),
				inBlockGkey);
	}

	private static IArgoYardUtils getYardUtils() {
		return (IArgoYardUtils) Roastery.getBean("argoYardUtils");
	}

	private static final MetafieldIdList YARD_SECTION_FIELDS = new MetafieldIdList(new MetafieldId[]{
			BinField.ABN_PARENT_BIN,
			BinField.ABN_NAME,
			BinField.ABN_NAME_ALT,
			BlockField.ASN_ROW_INDEX,
			YardField.YRDSCTN_ROADWAY_COLUMN,
			YardField.YRDSCTN_IS_ACCESS_BLOCKED_AT_FIRST_COLUMN,
			YardField.YRDSCTN_IS_ACCESS_BLOCKED_AT_LAST_COLUMN});

	private static final double METER_TO_CM_FACTOR = 100D;

	private static final Logger LOGGER = Logger.getLogger(YardBizFacade.class);

	private static final String CHE_SHORT_NAME = "Che Short Name";
	private static final String BLOCK_NAME = "Block Name";

	private static class BlockEnvelope {
		public Coordinate _bottomLeft;
		public Coordinate _bottomRight;
		public Coordinate _topLeft;
		public Coordinate _topRight;
	}

	/**
	 * Holds a track plan polygon and, after calculateReferenceEdges, its top and left edges
	 * through the start corner. Either edge is null when the geometry is null, has under four
	 * corners, or matches neither corner ordering.
	 */
	private class TrackPlanReferenceEdges {

		private Geometry _trackPlanGeom;
		private LineString _trackPlanTopEdgde;
		private LineString _trackPlanLeftEdgde;


		TrackPlanReferenceEdges(Geometry inTrackPlanGeom) {
			this._trackPlanGeom = inTrackPlanGeom;
		}

		public LineString getTrackPlanTopEdgde() {
			return _trackPlanTopEdgde;
		}

		public LineString getTrackPlanLeftEdgde() {
			return _trackPlanLeftEdgde;
		}

		public TrackPlanReferenceEdges calculateReferenceEdges(){

			if(_trackPlanGeom == null)
				return this;

			Coordinate[] trackPlanGeomCoords = _trackPlanGeom.getCoordinates();
			int numCoords = trackPlanGeomCoords.length;
			// The geometry is read as a closed ring whose last coordinate repeats the first, so
			// four corners give five coordinates and the logged corner count is numCoords - 1.
			// Fewer than five leaves both edges null.
			if (numCoords < 5) {
				//A closed polygon with four corners has at least five coordinates.
				LOGGER.error("TrackPlan geometry is invalid. Track Plan should have four corners. Number of corners clicked=" + (numCoords - 1) );
				return this;
			}
			else {
				Coordinate startPoint = trackPlanGeomCoords[0];
				Coordinate secondPoint = trackPlanGeomCoords[1];
				// numCoords - 2 is the corner before the start point, because the last coordinate
				// closes the ring back onto trackPlanGeomCoords[0].
				Coordinate lastPoint = trackPlanGeomCoords[numCoords - 2];
				Coordinate centroid = _trackPlanGeom.getCentroid().getCoordinate();

				// Angle.angle returns radians in (-pi, pi], so adding 360 and taking % 360 only
				// shifts negative angles; the result is a positive ordering key, not degrees. The
				// comparisons below only need a consistent order of the three points around the
				// centroid.
				double centroidAndStartPointLineSlope = (360 + Angle.angle(centroid, startPoint)) % 360;
				double centroidAndSecondPointLineSlope = (360 + Angle.angle(centroid, secondPoint)) % 360;
				double centroidAndLastPointLineSlope = (360 + Angle.angle(centroid, lastPoint)) % 360;

				// Both edges are reset first, so a repeated call on an ambiguous ring does not
				// leave edges from an earlier result.
				_trackPlanTopEdgde = null;
				_trackPlanLeftEdgde = null;
				// When the start point's angle lies between those of its two neighbours, the ring
				// runs one way round and start-to-second is the top edge with start-to-last as the
				// left edge. The mirrored case below swaps the two. If neither ordering holds, for
				// example when the angle wraps past zero, both edges stay null.
				if (centroidAndLastPointLineSlope > centroidAndStartPointLineSlope && centroidAndStartPointLineSlope > centroidAndSecondPointLineSlope) {
					_trackPlanTopEdgde = new GeometryFactory().createLineString(new Coordinate[]{startPoint, secondPoint});
					_trackPlanLeftEdgde = new GeometryFactory().createLineString(new Coordinate[]{startPoint, lastPoint});
				} else if (centroidAndLastPointLineSlope < centroidAndStartPointLineSlope && centroidAndStartPointLineSlope < centroidAndSecondPointLineSlope) {
					_trackPlanTopEdgde = new GeometryFactory().createLineString(new Coordinate[]{startPoint, lastPoint});
					_trackPlanLeftEdgde = new GeometryFactory().createLineString(new Coordinate[]{startPoint, secondPoint});
				}

			}
			return this;
		}


	}

	/**
	 * @see IYardBizFacade#getDeckingPenaltyExtensionQueryForBroadestViewableScope(UserContext, MessageCollector)
	 */
	@Override
	public DomainQuery getDeckingPenaltyExtensionQueryForBroadestViewableScope(UserContext inUserContext,
			MessageCollector inMessageCollector) {
		DomainQuery dq = ScopedQueryUtils.getEntityQueryForBroadestViewableScope(inUserContext, "Extension",
				ExtensionField.EXT_SCOPE_LEVEL, ExtensionField.EXT_SCOPE_GKEY);
		dq.addDqPredicate(PredicateFactory.eq(ExtensionField.EXT_TYPE, "DECKING_PENALTY_CODE_EXTENSION"));
		// Ordering by name, then scope level descending, lists each extension name's copies from
		// the highest scope level first.
		dq.addDqOrderings(new Ordering[]{Ordering.asc(ExtensionField.EXT_NAME), Ordering.desc(ExtensionField.EXT_SCOPE_LEVEL)});
		IExtensionBizFacade extFacade = (IExtensionBizFacade) PortalApplicationContext.getBean("extensionBizFacade");
		dq = extFacade.decorateDqWithAllowdExtensions(inUserContext, inMessageCollector, dq);
		return dq;
	}

	@Nullable
	@Override
	public Tuple<Long, String> getRtgLaneGkeyAndNameFromBlockGkey(UserContext inUserContext
			, MessageCollector inOutMessageCollector, @NotNull Serializable inBlockGkey) {
		Tuple<Long, String> laneGkeyAndName = null;
		// Failures are not thrown to the caller. A BizViolation is passed on with its own key and
		// parameters, any other exception becomes a generic request failure, and the method then
		// returns null.
		try {
			laneGkeyAndName = getYardManager().getLaneGkeyAndNameFromBlockGkey(inBlockGkey);
		} catch (BizViolation inException) {
			inOutMessageCollector.appendMessage(MessageLevel.SEVERE, inException.getMessageKey(),
					null, inException.getParms());
		} catch (Exception inException) {
			inOutMessageCollector.appendMessage(MessageLevel.SEVERE, FrameworkUiPropertyKeys.FAILURE__REQUEST,
					inException.getLocalizedMessage(), null);
		}

		return laneGkeyAndName;
	}


}
