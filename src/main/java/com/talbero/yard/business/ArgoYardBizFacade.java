/*
 * Answers questions about yard positions for a caller holding a user context. It can tell whether
 * a slot name resolves to a bin, what kind of block holds that bin, the bin's column index or tier
 * names, whether a rail track or spot exists or uses relative spots, which stack in each named
 * block lies nearest a point, and which bollards have a location. Most slot queries go through
 * getBinFromSlotName, which loads the context's yard and searches its bin model under the
 * STOWAGE_CONTAINERS bin context. Block classification and wheeled-yard lookups are delegated to
 * the argoYardUtils bean, fetched from Roastery on each call. Checked BizViolation from that bean
 * or from loading the active yard is logged and rethrown as an unchecked BizFailure carrying only
 * its message.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.portal.IArgoYardBizFacade;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.AbstractStack;
import com.talbero.spatial.business.model.block.BinModelHelper;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.business.model.BerthMarker;
import com.talbero.yard.business.model.RailTrack;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.TrackSpot;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardStack;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no state apart from the static logger, so every call stands on its own and repeats its own
 * yard and bean lookups.
 */
public class ArgoYardBizFacade implements IArgoYardBizFacade {
	
	/**
	 * Returns null in two cases: the stack name does not resolve to a bin, or the bin is not a
	 * YardStack. The isBinInstanceOf check runs before the downcast, so the downcast is only
	 * attempted on a confirmed YardStack.
	 */
	@Nullable
	public HashMap<Long, String> getTierNameMapFromStackName(UserContext inContext, MessageCollector inCollectorString, String inStackName) {
		
		HashMap<Long, String> result = null;
		AbstractBin yardStackAbn = getBinFromSlotName(inContext, inStackName);
		
        if (AbstractBin.isBinInstanceOf(yardStackAbn, YardStack.class)) {
            YardStack yardStack = (YardStack) HibernateApi.getInstance().downcast(yardStackAbn, YardStack.class);
            result = yardStack.getTierNameMap();
        }
        return result;
	}

    /**
     * Returns whether the passed slot position is a valid yard bin, i.e. whether a bin exists for it in the yard model.
     */
	public Boolean isValidYardBin(UserContext inUserContext, MessageCollector inMessageCollector, String inPos) {

		AbstractBin bin = getBinFromSlotName(inUserContext, inPos);
		// Any bin that the stowage-context lookup returns counts as valid, whatever its level or
		// type.
		return ((bin != null) ? true : false);
	}

	/**
	 * The four isSlotIn* methods share one shape. Each gives false when the slot resolves to no
	 * bin or the bin has no enclosing block, and otherwise returns the utils bean's answer for
	 * that block.
	 */
	public Boolean isSlotInWheeledBlock(UserContext inUserContext, MessageCollector inMessageCollector, String inPos) {

		boolean result = false;
		AbstractBin bin = getBinFromSlotName(inUserContext, inPos);

		if (bin != null) {
			AbstractBlock block = BinModelHelper.getBlockFromModelBin(bin);
			if (block != null) {
				IArgoYardUtils yardUtils = (IArgoYardUtils)Roastery.getBean("argoYardUtils");
				result = yardUtils.isBlockWheeledBlock(block);
			}
		}

		return result;
	}
	
	public Boolean isSlotInGroundedBlock(UserContext inUserContext, MessageCollector inMessageCollector, String inPos) {

		boolean result = false;
		AbstractBin bin = getBinFromSlotName(inUserContext, inPos);
		if (bin != null) {
			AbstractBlock block = BinModelHelper.getBlockFromModelBin(bin);
			if (block != null) {
				IArgoYardUtils yardUtils = (IArgoYardUtils)Roastery.getBean("argoYardUtils");
				result = yardUtils.isBlockGroundedBlock(block);
			}
		}
		return result;
	}	

	public Boolean isSlotInTransferZoneBlock(UserContext inUserContext, MessageCollector inMessageCollector, String inPos) {

		boolean result = false;
		AbstractBin bin = getBinFromSlotName(inUserContext, inPos);
		if (bin != null) {
			AbstractBlock block = BinModelHelper.getBlockFromModelBin(bin);
			if (block != null) {
				IArgoYardUtils yardUtils = (IArgoYardUtils)Roastery.getBean("argoYardUtils");
				result = yardUtils.isBlockTransferZone(block);
			}
		}
		return result;
	}
	
	public Boolean isSlotInGridBlock(UserContext inUserContext, MessageCollector inMessageCollector, String inPos) {

		boolean result = false;
		AbstractBin bin = getBinFromSlotName(inUserContext, inPos);
		if (bin != null) {
			AbstractBlock block = BinModelHelper.getBlockFromModelBin(bin);
			if (block != null) {
				IArgoYardUtils yardUtils = (IArgoYardUtils)Roastery.getBean("argoYardUtils");
				result = yardUtils.isBlockGridBlock(block);
			}
		}
		return result;
	}

	public List<String> getWheeledYardSectionPositions (UserContext inUserContext, MessageCollector inMessageCollector,
		String inSection, EquipBasicLengthEnum inEqLength, Boolean inIsPosName, Boolean inIncludeTier) {

		List<String> result = null;
		// The checked BizViolation is logged at warn and converted to BizFailure, so callers do
		// not need to catch a checked exception.
		IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
        try {
            result = yardUtils.getWheeledYardSectionPositions(inUserContext, inSection,inEqLength, inIsPosName ,inIncludeTier);
        }   catch (BizViolation inBizViolation) {
            LOGGER.warn(inBizViolation);
            throw BizFailure.create(inBizViolation.getMessage());
        }
		return result;
	}
	
	/**
	 * The result is 0 when the slot resolves to no bin or to a bin that is not an AbstractStack.
	 * The primitive long is boxed into the Long return value.
	 */
	public Long getStackColIndex(UserContext inUserContext, MessageCollector inMessageCollector, String inPos) {
		
		long result = 0;
		AbstractBin bin = getBinFromSlotName(inUserContext, inPos);

		if (bin != null && AbstractBin.isBinInstanceOf(bin, AbstractStack.class)) {
			AbstractStack stack = (AbstractStack) HibernateApi.getInstance().downcast(bin, AbstractStack.class);
			result = stack.getAstColIndex();
		}
		return result;
	}

	/**
	 * Passes the slot list straight to the utils bean. Unlike the other wrappers here, a
	 * BizViolation is logged at error level before it is rethrown as BizFailure.
	 */
	public Map<String, Map<Serializable, String>> findUfvsByPositionForWheeledYardInv(UserContext inUserContext, MessageCollector inMessageCollector,
                                                            List<String> inPosSlots) {

		Map<String, Map<Serializable, String>> result = null;
		IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");

        try {
            result = yardUtils.findUfvsByPositionForWheeledYardInv(inUserContext, inPosSlots);
        }   catch (BizViolation inBizViolation) {
            LOGGER.error("findUfvsByPositionForWheeledYardInv() - " + inBizViolation);
            throw BizFailure.create(inBizViolation.getMessage());
        }


		return result;
	}
	
	/**
	 * Loads the yard named by the context's yard key and searches its bin model only under the
	 * STOWAGE_CONTAINERS context. Every public caller treats a null result as "not found".
	 */
	private AbstractBin getBinFromSlotName(UserContext inUserContext, String inPos) {
		
		Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(inUserContext));
		
		AbstractBin yardBinModel = yard.getYrdBinModel();
		BinContext stowageContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
		
		return yardBinModel.findDescendantBinFromInternalSlotString(inPos, stowageContext);
	}
	
	public Boolean isValidTrackPosition(UserContext inUserContext, MessageCollector inMessageCollector, 
			String inTrackName, String inTrackSpot) {
		boolean trackPostionExist  = false;
		// The spot is looked up by track and spot name alone; no yard from the context takes part
		// in this lookup.
		TrackSpot aTrackSpot = RailTrack.findRailPosition(inTrackName, inTrackSpot);
		trackPostionExist = (aTrackSpot != null) ;
	    return trackPostionExist;
	}

	/**
	 * Uses the active yard of the thread's facility, not the context's yard key. A track missing
	 * from that yard's bin model is logged at warn and gives false. The answer is true only when
	 * the track's parent bin resolves to a TrackPlan whose spots are marked relative.
	 */
	public Boolean isTrackRelative(UserContext inUserContext, MessageCollector inMessageCollector, String inTrackName) {
		boolean isRelative = false;
		Facility currentFacility = ContextHelper.getThreadFacility();
		Yard currentYard = null;
        try {
            currentYard = currentFacility.getActiveYard();
        }   catch (BizViolation inBizViolation) {
            LOGGER.warn(inBizViolation);
            throw BizFailure.create(inBizViolation.getMessage());
        }
		RailTrack aTrack = RailTrack.findRailTrack(inTrackName, currentYard.getYrdBinModel().getAbnGkey());
		if (aTrack == null) {
			LOGGER.warn("Rail Track " + inTrackName + " was not found in yard.");
		}
		else {
			TrackPlan tp = TrackPlan.resolveTrackPlan(aTrack.getAbnParentBin());
			if (tp != null && tp.getTppSpotsAreRelative()) {
				isRelative = true;
			}
		}
		return isRelative;
	}
	
	/**
	 * Runs the same active-yard track lookup as isTrackRelative but only tests whether the track
	 * exists, and logs nothing when it is missing.
	 */
	public Boolean isTrackExist(UserContext inUserContext, MessageCollector inMessageCollector, String inTrackName) {
		boolean isExisting = false;
		Facility currentFacility = ContextHelper.getThreadFacility();
		Yard currentYard = null;
        try {
            currentYard = currentFacility.getActiveYard();
        }   catch (BizViolation inBizViolation) {
            LOGGER.warn(inBizViolation);
            throw BizFailure.create(inBizViolation.getMessage());
        }
		RailTrack aTrack = RailTrack.findRailTrack(inTrackName, currentYard.getYrdBinModel().getAbnGkey());
		if (aTrack != null) {
			isExisting = true;
		}
		return isExisting;
	}
	

	/**
	 * Adds one entry per name in inBlocks, in the same order, so result index i belongs to block
	 * i. A block with no stacks adds null. The yard model comes from inYardModelGkey rather than
	 * from the context.
	 */
	public List<String> getNearestRailTzSlot(UserContext inUserContext, MessageCollector inMessageCollector, 
			Point inCentroid, Serializable inYardModelGkey, List<String> inBlocks){
		List<String> nearestRailTzSlots =  new ArrayList<String>();
		YardBinModel yardModel = (YardBinModel) HibernateApi.getInstance().
			load(YardBinModel.class, inYardModelGkey);
		for (String blockName : inBlocks) {
			StackBlock block = StackBlock.findStackBlock(yardModel,blockName);
			Serializable[] yardStacks =  YardStack
					.findAllYardStacksOwnedByBlock(block.getAbnGkey());
			nearestRailTzSlots.add(getNearestYardStack(yardStacks, inCentroid));
		}
		return nearestRailTzSlots;
	}
	
	/**
	 * Does a linear scan that compares the JTS distance from the centroid to each stack polygon; a
	 * centroid inside a polygon measures 0. The first stack seeds the minimum and is visited again
	 * in the loop, where it cannot replace itself. With distances 5, 3, 3 the strict less-than
	 * keeps the second stack, so ties go to the earliest one. An empty array gives null.
	 */
	private String getNearestYardStack(Serializable[] inYardStacks, Point inCentroid){
		String result = null;
		double distance;
		if (inYardStacks.length>0){
			YardStack firstYardStack = (YardStack) HibernateApi.getInstance().
					load(YardStack.class,inYardStacks[0]);
			double minDistance = inCentroid.distance(firstYardStack.getAbnPolygon());
			result = firstYardStack.getAbnName();
			for (Serializable gkey: inYardStacks){
				YardStack yardStack = (YardStack) HibernateApi.getInstance().
						load(YardStack.class,gkey);
				distance = inCentroid.distance(yardStack.getAbnPolygon());
				if(distance < minDistance){
					minDistance = distance;
					result = yardStack.getAbnName();
				}
			}
		}
		return result;
	}

	public List<String> getBollardsWithLocation(UserContext inUserContext, MessageCollector inMessageCollector) {
		// Returns an empty list when the facility has no active yard, when that yard has no bin
		// model, or when the bollard query returns null.
		List<String> result = new ArrayList<String>();
		Facility facility = ContextHelper.getThreadFacility();
		List<Yard> yardsForFacility = Yard.findActiveYardsForFacility(facility);
		if (yardsForFacility.isEmpty()) {
			return result;
		}
		// Only the first active yard in the facility's list is searched; bollards in any other
		// active yard are not included.
		Yard yard = yardsForFacility.get(0);
		if (yard != null && yard.getYrdBinModel() != null) {
			List<BerthMarker> list = BerthMarker.findAllBollardsWithLocationInYardModel(yard.getYrdBinModel().getAbnGkey());
			if (list != null) {
				for(BerthMarker bollard: list) {
					// Names are added in the order the query returned the bollards.
					result.add(bollard.getBhmName());
				}
			}
		}
		return result;
	}

    /**
     * Get the type of block in which the specified slot is located.
     * @param inUserContext UserContext
     * @param inSlot The slot to check.
     * @return "APRON", "HEAP" or "YARD" depending on the block at the given slot, or null if the slot or its block type cannot be resolved.
     */
    public String getBlockType(UserContext inUserContext, String inSlot) {
        // Unlike getBinFromSlotName, this method searches the bin model with a null bin context,
        // and it guards against a null or empty slot, a missing yard and a missing bin model,
        // returning null in each case.
        Serializable yardGkey = ContextHelper.getYardKey(inUserContext);

        AbstractBlock block = null;
        String blockType = null;

        if (inSlot != null && !inSlot.isEmpty()) {
            Yard yard = Yard.loadByGkey(yardGkey);
            if (yard != null) {
                AbstractBin yardModel = yard.getYrdBinModel();
                if (yardModel != null) {
                    AbstractBin bin = yardModel.findDescendantBinFromInternalSlotString(inSlot, null);
                    if (bin != null) {
                        block = BinModelHelper.getBlockFromModelBin(bin);
                        // The order of the tests matters: apron is checked before heap, and heap
                        // before yard, so a block that passes several tests gets the first label.
                        // A block that passes none leaves the result null.
                        if (LocPosition.isApronBlock(block)) {
                            blockType = "APRON";
                        } else if (LocPosition.isHeapBlock(block)) {
                            blockType = "HEAP";
                        } else if (getYardUtils().isYardBlock(block)) {
                            blockType = "YARD";
                        }
                    }
                }
            }
        }

        return blockType;
    }

    /**
     * Fetches the bean from Roastery on every call; nothing is cached in this class.
     */
    private static IArgoYardUtils getYardUtils() {
        return (IArgoYardUtils) Roastery.getBean("argoYardUtils");
    }

    /**
     * As a static field it is initialised when the class loads, so it is ready for the methods
     * above even though it is declared last.
     */
    private static final Logger LOGGER = Logger.getLogger(ArgoYardBizFacade.class);

}
