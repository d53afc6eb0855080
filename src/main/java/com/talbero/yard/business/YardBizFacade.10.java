package com.talbero.yard.business;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.XpsField;
import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.SharedParameters;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinCoordinateDetail;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.CraneTrack;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.LineString;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
 * Facade methods that handle yard operations such as crane track lookup, che range assignment,
 * shared parameter data, and bin coordinate detail maintenance, delegating the real work to the yard manager.
 */
public class YardBizFacade implements IYardBizFacade {

	private static final Logger		LOGGER		= Logger.getLogger(YardBizFacade.class);

	

	@Override
	public DomainQuery getRtgLanesForYardBinModelDq(UserContext inUserContext, MessageCollector inMessageCollector, @NotNull Serializable inYardModelGkey, MetafieldIdList inFields) {
		return getYardManager().getRtgLanesForYardBinModelDq(inYardModelGkey, inFields);
	}


	@Override
	public Boolean rtgLanesAreReferenced(UserContext inUserContext, MessageCollector inMc, @NotNull Serializable[] inBinGroupGKeys) {
		return getYardManager().areRtgLanesReferenced(inBinGroupGKeys);
	}


	@Override
	public void clearRefsAndDeleteRtgLanes(UserContext inUserContext, MessageCollector inMc, @NotNull Serializable[] inBinGroupGKeys) {
		getYardManager().clearRefsAndDeleteRtgLanes(inBinGroupGKeys);
	}


	@Override
	public void findSharedParametersData(@NotNull UserContext inUserContext, @NotNull MessageCollector inCollector, @NotNull List<ValueHolder> inOutVhList, @NotNull Map<Long, Tuple<String, String>> inOutYardInfo) {
		// The list is filled by the shared-parameters lookup; the yard map is then keyed by each
		// entry's yard gkey.
		SharedParameters.findAllSharedParameters(inOutVhList);
		HibernateApi hibernateApi = Roastery.getHibernateApi();
    for (ValueHolder vao : inOutVhList) {
			Long yardKey = (Long) vao.getFieldValue(XpsField.SHAREDPARAMETERS_YARD);
      Yard yard = (Yard) hibernateApi.get(Yard.class, yardKey);
      // Entries whose yard no longer exists are left in the list but get no entry in the yard map.
      if (yard == null) {
        continue;
      }
      // Several parameter rows for the same yard write the same key, so the map holds one id and
      // name pair per yard.
      inOutYardInfo.put(yardKey, Tuple.create(yard.getId(), yard.getYrdName()));
		}
	}


	@Override
	public Map<String, Map<String, String>> getSharedParamrtersPenaltyData(UserContext inUserContext, MessageCollector inMc, String inParamId, Serializable inYardGkey) {
		return SharedParameters.getSharedParameterParmsAsMap(inParamId, inYardGkey);
	}


	@Override
	@Nullable
	public LineString getCraneTrackLineStringForYardOriginId(@NotNull UserContext inUserContext, @Nullable MessageCollector inMc, @Nullable Serializable inYardBinModelGkey, @NotNull String inYardOriginId) {
		CraneTrack ct = CraneTrack.findCraneTrackForOriginId(inYardBinModelGkey, inYardOriginId);
		// Returns null when no crane track matches the origin id; otherwise the track's centerline
		// is cast to a LineString.
		if (ct != null) {
			return (LineString) ct.getAbnCenterline();
		} else {
			return null;
		}
	}

	
	@Override
	public void assignCheRange(@NotNull UserContext inUserContext, @NotNull MessageCollector inOutMessageCollector, @NotNull String inOperatorId, @NotNull String inComplexId, @NotNull String inFacilityId, @NotNull String inYardId, @NotNull String inBlockName, @NotNull String inCheShortName) {
        assignCheRangeValidate(inUserContext, inOutMessageCollector, inOperatorId, inComplexId, inFacilityId, inYardId, inBlockName, inCheShortName);
        // Validation stops at its first problem and reports it as SEVERE; any error already in the
        // collector also stops the assignment here.
        if (inOutMessageCollector.hasError()) {
    		return;
    	}

        // The yard, block and che are looked up again after validation passed, so they are
        // expected to be non-null here.
        Serializable yardGKey = getYardGreyByScopeCoordinates(inOperatorId, inComplexId, inFacilityId, inYardId);
        Yard yard = Yard.hydrate(yardGKey);
        YardBinModel yardBinModel = YardBinModel.downcast(yard.getYrdBinModel());
        AbstractYardBlock block = AbstractYardBlock.findAbstractYardBlock(yardBinModel, inBlockName);
        Che che = Che.findCheByShortName(inCheShortName, yard);

        // Business violations keep their own message key and parameters; any other exception is
        // reported as a generic request failure carrying its localized message.
        try {
            getYardManager().assignCheRange(che, yard, block);
        } catch (BizViolation inException){
            inOutMessageCollector.appendMessage(MessageLevel.SEVERE, inException.getMessageKey(), null, inException.getParms());
        } catch (Exception inException){
            inOutMessageCollector.appendMessage(MessageLevel.SEVERE, FrameworkUiPropertyKeys.FAILURE__REQUEST,
                                                inException.getLocalizedMessage(), null);
        }

    }

	
	@Override
	public void assignCheRangeToLaneContainingBlock(@NotNull UserContext inUserContext, @NotNull MessageCollector inOutMessageCollector, @NotNull String inOperatorId, @NotNull String inComplexId, @NotNull String inFacilityId, @NotNull String inYardId, @NotNull String inBlockName, @NotNull String inCheShortName) {
        // Same validation and lookups as assignCheRange; only the yard manager call differs.
        assignCheRangeValidate(inUserContext, inOutMessageCollector, inOperatorId, inComplexId, inFacilityId, inYardId, inBlockName, inCheShortName);
        if (inOutMessageCollector.hasError()) {
    		return;
    	}

        Serializable yardGKey = getYardGreyByScopeCoordinates(inOperatorId, inComplexId, inFacilityId, inYardId);
        Yard yard = Yard.hydrate(yardGKey);
        YardBinModel yardBinModel = YardBinModel.downcast(yard.getYrdBinModel());
        AbstractYardBlock block = AbstractYardBlock.findAbstractYardBlock(yardBinModel, inBlockName);
        Che che = Che.findCheByShortName(inCheShortName, yard);

        try {
            getYardManager().assignCheRangeToLaneContainingBlock(che, yard, block);
        } catch (BizViolation inException){
            inOutMessageCollector.appendMessage(MessageLevel.SEVERE, inException.getMessageKey(), null, inException.getParms());
        } catch (Exception inException){
            inOutMessageCollector.appendMessage(MessageLevel.SEVERE, FrameworkUiPropertyKeys.FAILURE__REQUEST,
                                                inException.getLocalizedMessage(), null);
        }

    }


	/**
	 * Checks run in a fixed order and return after the first failure, so at most one message is
	 * added per call. The che short name is checked first, then the block name, then the four
	 * scope ids.
	 */
	private void assignCheRangeValidate(UserContext inUserContext, MessageCollector inOutMessageCollector, String inOperatorId, String inComplexId, String inFacilityId, String inYardId, String inBlockName, String inCheShortName) {
		if(StringUtils.trimToEmpty(inCheShortName).isEmpty()){
			inOutMessageCollector.appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.VALIDATION_REQUIRED_FIELD, null, new Object[]{"Che Short Name"});
			return;
		}

		if(StringUtils.trimToEmpty(inBlockName).isEmpty()){
			inOutMessageCollector.appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.VALIDATION_REQUIRED_FIELD, null, new Object[]{"Block Name"});
			return;
		}

		// Every scope id must be non-blank because the yard lookup below calls trim on each one
		// and would fail on null.
		if (StringUtils.trimToEmpty(inOperatorId).isEmpty() || StringUtils.trimToEmpty(inComplexId).isEmpty() || StringUtils.trimToEmpty(inFacilityId).isEmpty() || StringUtils.trimToEmpty(inYardId).isEmpty()){
			inOutMessageCollector.appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.YARD_SCOPE_REQUIRED, null, null);
			return;
		}

		Serializable yardGKey = getYardGreyByScopeCoordinates(inOperatorId, inComplexId, inFacilityId, inYardId);
		Yard yard = Yard.hydrate(yardGKey);

		// A yard that cannot be found is reported with the yard id the caller supplied, not with
		// the key that was looked up.
		if(yard == null){
			inOutMessageCollector.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.CANNOT_FIND_YARD_MODEL, null, new Object[]{inYardId});
			return;
		}

		YardBinModel yardBinModel = YardBinModel.downcast(yard.getYrdBinModel());
		if (yardBinModel == null) {
			inOutMessageCollector.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.YARD__INVALID_YARD_MODEL, null, null);
			return;
		}

		AbstractYardBlock block = AbstractYardBlock.findAbstractYardBlock(yardBinModel, inBlockName);
		if (block == null) {
			inOutMessageCollector.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.NO_BLOCK_FOUND, null, new Object[]{inBlockName});
			return;
		}

		// Logical blocks and ASC blocks are rejected before the che is looked up, so a missing che
		// is not reported for those blocks.
		if (block.isLogicalBlock()) {
			inOutMessageCollector.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.CANNOT_ASSIGN_CHE_RANGE_FOR_LOGICAL_BLOCK, null, new Object[]{inBlockName});
			return;
		}

		if (YardBlockTypeEnum.ASC.equals(block.getAyblkBlockType())) {
			inOutMessageCollector.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.CANNOT_ASSIGN_CHE_RANGE_FOR_ASC_BLOCK, null, new Object[]{inBlockName});
			return;
		}

		Che che = Che.findCheByShortName(inCheShortName, yard);
		if (che == null) {
			inOutMessageCollector.appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.XPE_CHE_NOT_FOUND, null, new Object[]{inCheShortName});
			return;
		}
	}


	private Serializable getYardGreyByScopeCoordinates(String inOperatorId, String inComplexId, String inFacilityId, String inYardId){
		// Ids are trimmed and upper-cased before the scope is built, so " yrd1 " and "YRD1"
		// resolve to the same yard.
		ScopeCoordinates scopeCoordinates = N4EntityScoper.buildScopeCoordinates(inOperatorId.trim().toUpperCase(), inComplexId.trim().toUpperCase(), inFacilityId.trim().toUpperCase(), inYardId.trim().toUpperCase());
		// Only the coordinate at the yard scope level is returned, as the key used to hydrate the
		// yard.
		return scopeCoordinates.getScopeLevelCoord(ArgoScope.YARD.intValue());
	}


	
	@Override
	public void generateBinCoordinateDetails(@NotNull UserContext inUserContext, @Nullable MessageCollector inMc, @NotNull Serializable inBinGkey) {
		getYardManager().generateBinCoordinateDetails(inBinGkey);
	}


	
	@Override
	public Serializable updateBinCoordinateDetail(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelGkey, Serializable inBinCoordGkey, FieldChanges inFieldChanges) {
		return getYardManager().updateBinCoordinateDetail(inYardModelGkey, inBinCoordGkey, inFieldChanges);
	}


	
	@Override
	public Serializable addBinCoordinateDetail(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelGkey, FieldChanges inFieldChanges) {
		return getYardManager().addNewGeometryCoordinate(inYardModelGkey, inFieldChanges);
	}


	
	@Override
	public void deleteBinCoordinateDetail(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inBinCoordDetailGkey) {
		// When the manager refuses the delete, only an error is logged and nothing is added to the
		// message collector, so the caller sees no failure.
		if (!getYardManager().deleteBinCoordinateDetail(inBinCoordDetailGkey)) {
			LOGGER.error("deleteBinCoordinateDetail: Could not delete BinCoordinateDetail.");
			return;
		}
		// Loaded after the manager reports success, so the sequence number and owner bin are
		// captured before the row itself is deleted.
		BinCoordinateDetail bcd = (BinCoordinateDetail) HibernateApi.getInstance().load(BinCoordinateDetail.class, inBinCoordDetailGkey);
		int sequenceNumberDeleted = bcd.getBcdSequence();
		AbstractBin ownerBin = bcd.getBcdOwnerBin();
		HibernateApi.getInstance().delete(bcd);
		// Runs after the delete so the remaining details of the same owner bin close the gap left
		// at the deleted sequence number.
		getYardManager().moveUpBinCoordinateDetail(ownerBin, sequenceNumberDeleted);

	}


	
	@Override
	public void findOrCreateGraph(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelGkey,
								  String inGraphName) {
		getYardManager().findOrCreateGraph(inYardModelGkey, inGraphName);
	}
}
