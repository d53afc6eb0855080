/*
 * Turns a decking problem into a tree of BentoNodes and rebuilds it on the receiving side. The
 * problem covers the container to place, the candidate stacks and their sections, the
 * positionables in those stacks, and the block, allocation, dump-it-close and penalty data. On the
 * way out, positionables are Java-serialized once into a shared child node, and stack infos refer
 * to them by key. Section infos are widened to their hung neighbours up to two steps aft and fore.
 * Maps and lists travel as JSON strings written by Jackson. On the way back, positionables are
 * read first, then section infos, then stack infos that resolve positionables by key, then the
 * cross links between stacks and sections, and finally the container, its current slot and the
 * decking slots. ExtendData flags are packed into a long bitmap with the MASK constants.
 */
package com.talbero.yard.deckingengine.serialization;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.SectionDoorDirectionEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.community.bento.BentoAttribute;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.bento.BentoS64;
import com.talbero.community.bento.BentoString;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.SerializableUtils;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.business.IYardDeckingDataAccessorProvider;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.decking.BlockInfo;
import com.talbero.yard.business.decking.DeckingParameterSetType;
import com.talbero.yard.business.decking.DeckingPenaltyParameters;
import com.talbero.yard.business.decking.DumpItCloseData;
import com.talbero.yard.business.decking.IDeckingPenaltyParameters;
import com.talbero.yard.business.decking.SectionInfo;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.data.access.IYardDeckingDataAccessor;
import com.talbero.yard.data.allocations.YardAllocationHelper;
import com.talbero.yard.deckingengine.model.DeckingAllocationGroup;
import com.talbero.yard.deckingengine.model.DeckingAllocationRange;
import com.talbero.yard.deckingengine.model.DeckingContainer;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.model.DeckingSlot;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingSlot;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Client serialization/de-serialization utility for the YardDeckingEngine.
 */
@SuppressWarnings("NonJREEmulationClassesInClientCode")
public class DeckingSerializationUtils {
    /*
       Masks used for serializing / deserializing both StackInfo's ExtendData bitmap and SectionInfo's ExtendData bitmap.
    */
    @SuppressWarnings("PointlessArithmeticExpression")
    static final int MASK_20 = 1 << 0;
    static final int MASK_24 = 1 << 1;
    static final int MASK_30 = 1 << 2;
    static final int MASK_35 = 1 << 3;
    static final int MASK_40 = 1 << 4;
    static final int MASK_45 = 1 << 5;
    static final int MASK_48 = 1 << 6;
    static final int MASK_53 = 1 << 7;
    /**
     * The ascending flag uses bit 12, and no mask here uses bits 8 to 11. For example, a section
     * that opposes 20s and 40s and extends ascending encodes as 1 + 16 + 4096 = 4113.
     */
    static final int MASK_ASND = 1 << 12;

    /*
      BentoNode and attribute names for DeckingProblemData and its child nodes.
    */
    private static final String DPD_POSITIONABLES_NODE = "Positionables";
    private static final String DPD_SECTIONINFO_NODE = "SectionInfos";
    private static final String DPD_STACKINFO_NODE = "StackInfos";
    private static final String DPD_DECKINGCONTAINER_NODE = "DeckingContainers";
    private static final String DPD_DUMPISCLOSE_NODE = "DumpItCloseData";
    private static final String DPD_SKIP_REEFER_VAL = "SkipReeferValidation";
    private static final String DPD_EXTEND_LOGGING = "ExtendedLogging";
    /**
     * The value is a JSON object whose keys are the text Jackson writes for each Tuple key, and
     * whose values are epoch milliseconds. fromTupleSerializedString turns those keys back into
     * Tuples.
     */
    private static final String DPD_MOVETIMES_FETCH_WI = "MoveTimesForDFetchWis";
    /**
     * Holds whatever string getSerializedPenaltyParameters produces. The reader hands it to
     * DeckingPenaltyParameters together with a mapper that knows the DeckingParameterSetType keys.
     */
    private static final String DPD_DECKING_PARAMETERS = "Deckingparameters";
    private static final String DPD_DUMPITCLOSE_WS = "DumpItClose_FromWS";
    private static final String DPD_DUMPITCLOSE_LS = "DumpItClose_FromLS";
    private static final String DPD_DUMPITCLOSE_REQ = "DumpItClose_Required";
    private static final String DPD_DUMPITCLOSE_JOBS = "DumpItClose_JobCount";
    private static final String DPD_CHE_MAX_OVERHIGHT = "CheMaxOverheight";
    /**
     * Both stack lists travel as JSON arrays of stack keys. Read back untyped, small numbers come
     * out as Integer rather than Long.
     */
    private static final String DPD_EXCLUDED_STACKS = "ExcludedStacks";
    private static final String DPD_AVOIDED_STACKS = "AvoidedStacks";
    private static final String DPD_ISREHANDLE = "IsRehandle";
    private static final String DPD_ISPROXIMITY = "IsProximity";
    private static final String DPD_IN_ASC_BLOCK = "InAscBlock";
    private static final String DPD_CNTR_SLOT_OUTOF_RANGE = "DeckingContainerSlotOutOfRange";
    /**
     * When a node has no row range, the reader uses 15.
     */
    private static final String DPD_REHANDLE_ROW_RANGE = "RehandleRowRange";
    private static final String DPD_BLOCKINFO_NODE = "BlockInfo";
    private static final String DPD_BLOCKINFO_NAME = "BlockInfo_Name";
    private static final String DPD_BLOCKINFO_TYPE = "BlockInfo_Type";
    private static final String DPD_BLOCKINFO_SIDE_TZ = "BlockInfo_SideTz";
    private static final String DPD_BLOCKINFO_MAX_ROW = "BlockInfo_MaxRow";
    private static final String DPD_BLOCKINFO_MIN_ROW = "BlockInfo_MinRow";
    private static final String DPD_BLOCKINFO_LOW_ROW_AT_WS = "BlockInfo_LowRowAtWs";
    /**
     * Each allocation group child node is named by its group key, and each range child node by its
     * range key. The readers parse those names back with Long.valueOf.
     */
    private static final String DPD_DAG_NODES = "DeckingAllocationGroups";
    private static final String DPD_DAR_NODE = "DeckingAllocationRanges";
    private static final String DPD_DARSTK_NODE = "DeckingAllocationRangeStacks";
    private static final String DAG_ACTIVE ="AGActive";
    private static final String DAG_NAME ="AGName";
    private static final String DAR_ACTIVE = "ARActive";
    private static final String DPD_PHIDEP = "EcParmPHIDEP";
    private static final String DPD_DEKMIX = "EcParmDEKMIX";
    private static final String DPD_DECKING_IS_TWIN = "IsTwinDecking";

    /*
      Classes a serialized positionable may hold: the product's own, JDK values and collections, and Guava's
      immutable collections. Any other class in the bytes is refused.
    */
    private static final ObjectInputFilter POSITIONABLE_FILTER = ObjectInputFilter.Config.createFilter(
            "com.talbero.**;java.lang.*;java.util.*;java.math.*;java.sql.Timestamp;com.google.common.collect.*;!*");


    /*
      BentoNode attribute names for StackInfo. The positionables of a StackInfo are stored in the 'positionables'
      attribute, either as a JSON list of their keys or as an array of fully serialized positionables.
    */
    static final String STACKINFO_GKEY = "gKey";
    static final String STACKINFO_ROW = "row";
    static final String STACKINFO_COLUMN = "column";
    static final String STACKINFO_NAME = "name";
    static final String STACKINFO_ALT_NAME = "altName";
    static final String STACKINFO_STACK_STATUS = "StackStatus";
    /**
     * Written by sectionInfoExtendDataToBitmap and decoded by sectionInfoExtendDataFromBitmap, the
     * same helpers that SectionInfo uses.
     */
    static final String STACKINFO_EXTEND_DATA = "ExtendData";
    static final String STACKINFO_TOP_TIER_POS = "TopTierPos";
    static final String STACKINFO_TOP_TIER_NOM_LEN = "TopTierNomLen";
    static final String STACKINFO_TOP_TIER = "TopTier";
    static final String STACKINFO_HEIGHT = "height";
    static final String STACKINFO_NOM_LENGTH_COUNT = "NominalLengthCount";
    static final String STACKINFO_SECTION_FACTOR_COUNT = "SectionFactorCount";
    static final String STACKINFO_HC_COUNT = "HCsCount";
    static final String STACKINFO_NON_HC_COUNT = "NonHCsCount";
    static final String STACKINFO_MOVES_PUT = "MovesPut";
    static final String STACKINFO_MOVES_FETCH = "MovesFetch";
    static final String STACKINFO_MOVES_IMMINENT_PUT = "MovesImminentPut";
    static final String STACKINFO_MOVES_IMMINENT_FETCH = "MovesImminentFetch";
    /**
     * Holds either the positionable key as a long or a JSON byte-array string of the whole
     * serialized positionable. The choice follows the save-full flag, and the reader must be
     * called with the matching flag.
     */
    static final String STACKINFO_LOWEST_PUT_WI = "LowestPutWi";
    static final String STACKINFO_HAS_HOLES = "HasHoles";
    static final String STACKINFO_IS_HUNG_INTO = "IsHungInto";
    static final String STACKINFO_MAX_STOWABLE_TIER = "MaxStowableTier";
    static final String STACKINFO_IS_20_PRESENT = "Is20Present";
    static final String STACKINFO_IS_40_PRESENT = "Is40Present";
    static final String STACKINFO_OVERHANGEE_NAMES = "OverhangeeStackNames";
    static final String STACKINFO_POSITIONABLES = "positionables";
    /**
     * Only the adjacent stack's key is stored. Adjacency is linked once every stack info has been
     * read, because the adjacent stack may come later in the node or be absent altogether.
     */
    static final String STACKINFO_ADGACENT_GKEY = "adjacentStackInfoGkey";
    static final String STACKINFO_BLOCKING_MAP = "BlockingFactorMap";
    static final String STACKINFO_TIER_MAP = "TierNameMap";
    static final String STACKINFO_STRATEGY = "strategy";
    static final String STACKINFO_YARD_PARTIAL_OVERHANG = "yardPartialOverhang";
    static final String STACKINFO_45_OVERHANG_EXTRA = "yard45OverhangExtra";
    static final String STACKINFO_SECTION_INFO_ROW = "SectionInfoRow";
    static final String STACKINFO_BLOCK_NAME = "BlockName";
    static final String STACKINFO_BLOCK_GKEY = "BlockGkey";
    /**
     * When this attribute is absent, the reader treats the stack as an actual decking slot.
     */
    static final String STACKINFO_SLOT_TO_DECK = "SlotToDeck";


    /*
      BentoNode attribute names for SectionInfos
    */
    static final String SECTIONINFO_HUNG_INTO = "HungInto";
    static final String SECTIONINFO_HAS_OCCUPANT = "HasOccupant";
    static final String SECTIONINFO_IS_45_BLOCKER = "45Blocker";
    static final String SECTIONINFO_PARTIAL_HUNG = "PartialHung";
    static final String SECTIONINFO_MAX_OVERHANG_AFT = "MaxOverhangAft";
    static final String SECTIONINFO_MAX_OVERHANG_FORE = "MaxOverhangFore";
    static final String SECTIONINFO_EXTENDS_BOTH_DIR = "ExtendsBothDir";
    /**
     * The hang rows stand in for object links to neighbouring sections. After deserialization the
     * links are rebuilt by matching these values against each section's row.
     */
    static final String SECTIONINFO_HANG_AFT_ROW = "HangAftRow";
    static final String SECTIONINFO_HANG_FORE_ROW = "HangForeRow";
    static final String SECTIONINFO_20_BLOCKING_40_MULTIPLIER = "20Blocking40Multiplier";
    static final String SECTIONINFO_NAME = "Name";
    static final String SECTIONINFO_ROW = "Row";
    static final String SECTIONINFO_MIN_COL = "MinCol";
    static final String SECTIONINFO_MAX_COL = "MaxCol";
    static final String SECTIONINFO_LENGTH = "Length";
    static final String SECTIONINFO_LENGTHS_ALLOWED = "LengthsAllowed";
    static final String SECTIONINFO_EXTEND_DATA = "ExtendData";
    /**
     * Optional: it is written only when the section has a strategy, and it is read back as null
     * when absent.
     */
    static final String SECTIONINFO_STRATEGY = "Strategy";

    /*
      BentoNode attribute names for DeckingContainer
    */
    static final String DECKINGCONTAINER_UFV_GKEY = "ufvGkey";
    static final String DECKINGCONTAINER_NOM_LENGTH = "nomLength";
    static final String DECKINGCONTAINER_BASIC_LENGTH = "basicLen";
    static final String DECKINGCONTAINER_HEIGHT = "heightCm";
    static final String DECKINGCONTAINER_NEXT_POS = "nextPlanPosName";
    static final String DECKINGCONTAINER_ISREEFER = "isReefer";
    static final String DECKINGCONTAINER_ISHAZARD = "isHazard";
    static final String DECKINGCONTAINER_OB_VISIT = "outboundCarrierVisit";
    static final String DECKINGCONTAINER_OB_MODE = "outboundMode";
    static final String DECKINGCONTAINER_STK_FACTOR = "stackingFactor";
    static final String DECKINGCONTAINER_SCT_FACTOR = "sectionFactor";
    static final String DECKINGCONTAINER_MOVE_TIME = "moveTime";
    static final String DECKINGCONTAINER_OB_CV_ETD = "obCvETD";
    static final String DECKINGCONTAINER_MOVE_TIME_BASED_ON_VESSEL_TIME = "moveTimeBasedOnVesselTime";
    static final String DECKINGCONTAINER_WEIGHT = "weight";
    static final String DECKINGCONTAINER_ISEMPTY = "isEmpty";
    /**
     * On the receiving side this key picks out the container's current stack among the
     * deserialized stack infos.
     */
    static final String DECKINGCONTAINER_STACK_KEY = "curStackKey";
    static final String DECKINGCONTAINER_BLOCK_KEY = "curBlockKey";
    /**
     * Optional. When it is missing, the rebuilt current slot uses tier 1.
     */
    static final String DECKINGCONTAINER_STACK_TIER = "curStackTier";
    static final String DECKINGCONTAINER_STACK_NAME = "curStackName";
    static final String DECKINGCONTAINER_ROW_MIN = "deckingRangeRowMin";
    static final String DECKINGCONTAINER_ROW_MAX = "deckingRangeRowMax";
    static final String DECKINGCONTAINER_UNIT_ID = "unitId";
    static final String DECKINGCONTAINER_PREFERRED_ROW = "preferredRowIndex";
    static final String DECKINGCONTAINER_PLANNED_STACK_KEY = "plannedStackKey";
    static final String DECKINGCONTAINER_ISOOG = "isOog";
    static final String DECKINGCONTAINER_ISOPENTOP = "isOpenTop";
    static final String DECKINGCONTAINER_ISHIGHCUBE = "isHighCube";
    static final String DECKINGCONTAINER_ISTANK = "isTank";

    /*
      BentoNode attribute names for DeckingAllocation
    */
    static final String DECKINGALLOCATIONRANCE_BLOCK = "deckingAllocationRangeBlock";
    static final String DECKINGALLOCATIONRANCE_MIN_TIER = "deckingAllocationRangeMinTier";
    /**
     * When the minimum tier or the tier limit is absent, the reader uses 0.
     */
    static final String DECKINGALLOCATIONRANCE_TIER_LIMIT = "deckingAllocationRangeTierLimit";
    static final String DECKINGALLOCATIONRANCE_ED_STRATEGY = "deckingAllocationRangeEdStrategy";


    /**
     * Generates a BentoNode containing data structured or required for populating a DeckingProblemData object on the other end
     * of a service call.
     * @param inProblemData			the data to be serialized.  With the exception of transient fields
     *                              (such as data context), all data required for decking problem solving should be
     *                              captured upon return.
     * @return						a BentoNode which may be deserialized to recreate the DeckingProblemData
     * 								as nearly as possible on the other end of the call
     */
    public static BentoNode deckingProblemDataToBentoNode(@NotNull DeckingProblemData inProblemData) throws IOException {
        // Copies the slot list so the container's current slot can be added without altering the
        // list held by the problem data.
        List<IDeckingSlot> deckingSlots = new ArrayList( inProblemData.getSlotsForDecking());
        List<Serializable> deckingSlotKeys = deckingSlots.stream().map(s -> s.getStackGkey()).collect(Collectors.toList());
        IDeckingSlot containerSlot = inProblemData.getDeckingContainerCurrentSlot();
        // Adds the current slot only when its stack is not already a candidate. Either way, that
        // stack is then flagged SlotToDeck by allStackInfosToBentoNode; the reader later pulls it
        // back out of the decking slots.
        if (containerSlot != null && !deckingSlotKeys.contains(containerSlot.getStackGkey())) {
            deckingSlots.add(containerSlot);
        }

        // The reader finds each child node by its name, so the order in which they are added
        // carries no meaning.
        BentoNode dpdBento = new BentoNode("DeckingProblemData");
        // Positionables are written once here. Stack infos then carry only their keys, because
        // allStackInfosToBentoNode serializes them with the full flag off.
        dpdBento.addChildNode(allPositionablesToBentoNode(inProblemData));
        dpdBento.addChildNode(allDeckingContainersToBentoNode(inProblemData));
        dpdBento.addChildNode(allSectionInfosToBentoNode(inProblemData));
        dpdBento.addChildNode(allStackInfosToBentoNode(inProblemData, deckingSlots));
        dpdBento.addChildNode(dumpItCloseNode(inProblemData));
		dpdBento.addChildNode(blockInfoNode(inProblemData));
        dpdBento.addChildNode(allocationGroupsNode(inProblemData));

        // One mapper writes every JSON-valued attribute of this node, and it is also passed to the
        // problem data for its penalty parameters.
        ObjectMapper mapper = new ObjectMapper();
        Map<Tuple, Long> moveTimesForSerialization = new HashMap<>();
        Map<Tuple, Date> moveTimesForFetchWis = inProblemData.getPositionablesFetchWiMoveTimes();
        // Converts each fetch move time from a Date to epoch milliseconds and keeps the Tuple key.
        // Entries whose Date is null are left out, because calling getTime on them would throw.
        // For example, a key mapped to null simply does not appear in the JSON.
        for (Map.Entry<Tuple, Date> entry : moveTimesForFetchWis.entrySet()) {
            Tuple key = entry.getKey();
            if (moveTimesForFetchWis.get(key) != null) {
                moveTimesForSerialization.put(key, moveTimesForFetchWis.get(key).getTime());
            }
        }
        // Jackson writes a non-string map key with its toString text, which is the form
        // fromTupleSerializedString parses on the way back.
        String ufvMoveTimesStr = mapper.writeValueAsString(moveTimesForSerialization);
        dpdBento.addString(DPD_MOVETIMES_FETCH_WI, ufvMoveTimesStr);

        String deckingParametersStr = inProblemData.getSerializedPenaltyParameters(mapper);
        dpdBento.addString(DPD_DECKING_PARAMETERS, deckingParametersStr);

        dpdBento.addBoolean(DPD_SKIP_REEFER_VAL, inProblemData.isSkipReeferValidation());
        dpdBento.addBoolean(DPD_EXTEND_LOGGING, inProblemData.isUseExtendedLogging());
        dpdBento.addDouble(DPD_CHE_MAX_OVERHIGHT, inProblemData.getCheMaxOverHeightLimitCM());
        dpdBento.addBoolean(DPD_ISREHANDLE, inProblemData.getDeckingIsRehandle());
        dpdBento.addBoolean(DPD_ISPROXIMITY, inProblemData.getDeckingIsProximity());
        dpdBento.addBoolean(DPD_IN_ASC_BLOCK, inProblemData.isDeckingInAscBlock());
        dpdBento.addBoolean(DPD_CNTR_SLOT_OUTOF_RANGE, inProblemData.isDeckingContainerSlotOutOfDeckingRange());
        // Written as a long so the reader can recover it with getLong. When it is missing, the
        // reader falls back to 15.
        dpdBento.addLong(DPD_REHANDLE_ROW_RANGE, inProblemData.getRowRehandleRange());
        dpdBento.addBoolean(DPD_DECKING_IS_TWIN, inProblemData.getDeckingIsTwin());
        // The excluded and avoided stack lists are written as plain JSON arrays of keys. The
        // reader parses them back without a type, so the element classes may differ from the
        // originals.
        String excludedStacksStr = mapper.writeValueAsString(inProblemData.getExcludedStacks());
        dpdBento.addString(DPD_EXCLUDED_STACKS, excludedStacksStr);
        String avoidedStacksStr = mapper.writeValueAsString(inProblemData.getAvoidStacks());
        dpdBento.addString(DPD_AVOIDED_STACKS, avoidedStacksStr);
		// The two EC parameters are optional and are added only when non-null. The reader checks
		// for each attribute before reading it.
		String ecParmPHIDEP = inProblemData.getEcParmPHIDEPhours();
		if (ecParmPHIDEP !=null) dpdBento.addString(DPD_PHIDEP, ecParmPHIDEP);
        String ecParmDEKMIX = inProblemData.getEcParmDEKMIX();
        if (ecParmDEKMIX !=null) dpdBento.addString(DPD_DEKMIX, ecParmDEKMIX);

        return dpdBento;
    }

    /**
     * Generates a DeckingProblemData object from a BentoNode consisting of data transmitted from a client.
     * @param inDPDBento			a BentoNode with data transmitted from a DeckingProblemData object by a client elsewhere.
     * @return                      an approximation of the transmitted DeckingProblemData, reconstituted here
     */
    public static DeckingProblemData deckingProblemDataFromBentoNode(BentoNode inDPDBento) throws IOException, ClassNotFoundException {

        // Create full set of positionables first to be used when deserializing and populating StackInfos
        List<IPositionable> positionablesList = getPositionablesFromBentoNode(inDPDBento);

        // get the list of SectionInfo only, no stacks and hang stacks with row info populated.
        List<SectionInfo> sectionInfoList = getSectionInfosFromBentoNode(inDPDBento);

        // Deserialize the StackInfos, resolving their positionables from the full list of positionables
        List<StackInfo> stackInfoList = getStackInfosFromBentoNode(inDPDBento, positionablesList);

        // now populate the stacks' and hung sections'
        for (SectionInfo sectionInfo : sectionInfoList) {
            // populate section stacks list with stackInfos from stackInfoList
            // and the hang aft and hang fore stacks from the list of SectionInfo
            sectionInfo.populateStacksAndHungSections(sectionInfoList, stackInfoList);
        }

        // now that sectionInfo stacks are populated, we can populate the overhangee stacksinfos from the stackInfoList.
        // no need for deserializing overhangee stackInfos, saves retrieving positionables for them
        for (StackInfo stackInfo : stackInfoList) {
            // Runs only after every section has its stacks filled in, because the overhangee links
            // are resolved from the lists that loop built.
            stackInfo.populateOverhangeeStackInfos(stackInfoList, sectionInfoList);
        }

        // The container is rebuilt from its own node. The list it returns is expected to hold
        // exactly the single container the writer produces.
        List<IDeckingContainer> dContainers = getDeckingContainersFromBentoNode(inDPDBento, positionablesList);

        DeckingProblemData dpData = new DeckingProblemData();

        // Rebuilds the decking slots from the stack infos and not from a separate list, using the
        // SlotToDeck flag and the stack's free room.
        List<IDeckingSlot> deckingSlots = new ArrayList<IDeckingSlot>();
        stackInfoList.forEach(stackInfo -> {
            // A stack offers a slot one tier above its top tier, but only while that tier is below
            // the maximum stowable tier. For example, top tier 3 with maximum 5 gives a slot at
            // tier 4, while top tier 5 with maximum 5 gives null and no slot.
            Long theTier = stackInfo.getTopTier() < stackInfo.getMaxStowableTier() ? stackInfo.getTopTier() + 1 : null;
            if (stackInfo.isActualDeckingSlot() && theTier != null) {
                DeckingSlot slot = new DeckingSlot(stackInfo, theTier);
                deckingSlots.add(slot);
                // The block key is copied only when the stack node carried one. Otherwise the slot
                // keeps whatever block key DeckingSlot starts with.
                if (stackInfo.getBlockGkey() != null) {
                    slot.setBlockGkey(stackInfo.getBlockGkey());
                }
            }
        });
        dpData.setDeckingSlots( deckingSlots);

        // get(0) throws when the containers node holds no child.
        IDeckingContainer deckingContainer = dContainers.get(0);
        dpData.setDeckingIsRehandle( inDPDBento.getBoolean(DPD_ISREHANDLE));
        // First looks for the container's current stack by its exact stack key among the
        // deserialized stacks.
        List<StackInfo> deckingContainerStackInfoList = stackInfoList.stream()
                .filter(stackInfo -> stackInfo.getGKey().equals(deckingContainer.getCurStackKey()))
                .collect(Collectors.toList());
        // For a rehandle with no exact match, falls back to the stacks lying in the container's
        // preferred row.
        if (dpData.getDeckingIsRehandle() && deckingContainerStackInfoList.isEmpty()) {
            deckingContainerStackInfoList = stackInfoList.stream()
                    .filter(stackInfo -> stackInfo.getRowIndex() == deckingContainer.getPreferredRowIndex())
                    .collect(Collectors.toList());
        }
        // If that also finds nothing, picks the stack whose row is nearest the preferred row. The
        // strict comparison keeps the first stack at the smallest distance, and the 10000 start
        // means a stack 10000 or more rows away is never chosen. For example, preferred row 7 with
        // stacks in rows 3 and 10 gives distances 4 and 3, so the row 10 stack is chosen.
        if (dpData.getDeckingIsRehandle() && deckingContainerStackInfoList.isEmpty()) {
            StackInfo closestStackInfo = null;
            long rowDistance = 10000l;
            for(StackInfo si: stackInfoList) {
                long curDist = Math.abs(deckingContainer.getPreferredRowIndex() - si.getRowIndex());
                if (curDist < rowDistance) {
                    rowDistance = curDist;
                    closestStackInfo = si;
                }
            }
            if (closestStackInfo != null) deckingContainerStackInfoList = Collections.singletonList(closestStackInfo);
        }

        // Only the first matching stack is used. With no match the current slot is null, and the
        // container is set without a slot.
        DeckingSlot deckingContainerSlot = deckingContainerStackInfoList.isEmpty() ? null : new DeckingSlot( deckingContainerStackInfoList.get(0),
                deckingContainer.getCurStackTier() == null ? 1L : deckingContainer.getCurStackTier());

        // The container's block key overrides the slot's own only when the container node carried
        // one.
        if (deckingContainerSlot != null && deckingContainer.getBlockGkey() != null) {
            deckingContainerSlot.setBlockGkey(deckingContainer.getBlockGkey());
        }

        // remove if current slot is contained in deckingSlots
        if (deckingContainerSlot !=null) {
            // Removes the first candidate slot on the container's current stack, so that stack is
            // not also offered as a target. It stops after one removal because each stack yields
            // at most one slot above.
            for (Iterator<IDeckingSlot> slotsIterator = deckingSlots.iterator(); slotsIterator.hasNext(); ) {
                IDeckingSlot slot = slotsIterator.next();
                if (slot.getStackGkey().equals(deckingContainerSlot.getStackGkey())) {
                    slotsIterator.remove();
                    break;
                }
            }
        }

        dpData.setDeckingContainer(deckingContainer, deckingContainerSlot);

        // getDicDataFromBentoNode has no null check, so the dump-it-close node must be present.
        DumpItCloseData dicData = getDicDataFromBentoNode(inDPDBento);
        dpData.setDumpItCloseData(dicData);
		dpData.setBlockInfo(getBlockInfoFromBentoNode(inDPDBento));
        // The allocation groups must be in place before the loop below, because each slot's
        // fitting allocation is checked against dpData.getAllocationGroupList().
        dpData.appendToAllocationGroupList(getAllocationGroupsFromBentoNode(inDPDBento));
        YardAllocationHelper helper = (YardAllocationHelper)Roastery.getBean("yardAllocationHelper");
        // Each slot is checked with a tier argument of 0 and a false flag. The cast assumes every
        // slot is a DeckingSlot, as each one built above is.
        for(IDeckingSlot slot: dpData.getSlotsForDecking()) {
            ((DeckingSlot)slot).setFittingAllocation(helper.checkSlotInAllocation(dpData.getAllocationGroupList(), slot.getStackInfo(), 0L, false));
        }

        ObjectMapper mapper = new ObjectMapper();
        String posMoveTimesStr = inDPDBento.getString(DPD_MOVETIMES_FETCH_WI);
        // Parsed untyped, so the keys are the Tuple text written by the serializer and the values
        // are the epoch milliseconds as JSON numbers.
        Map<String, Long> posMoveTimesDeserialized = mapper.readValue(posMoveTimesStr, Map.class);
        Map<Tuple, Date> posMoveTimesForFetchWis = new HashMap<>();
        for (Map.Entry<String, Long> entry : posMoveTimesDeserialized.entrySet()) {
            // Rebuilds each Tuple key from its text and each Date from its milliseconds.
            Tuple theKey = fromTupleSerializedString(entry.getKey());
            posMoveTimesForFetchWis.put(theKey, new Date(entry.getValue()));
        }
        dpData.setPositionablesFetchWiMoveTimes(posMoveTimesForFetchWis);

        String deckingparametersStr = inDPDBento.getString(DPD_DECKING_PARAMETERS);
        // The module makes the mapper turn the map keys inside the parameter string into
        // DeckingParameterSetType values. Names it does not know fall back to DEPART_VESSEL.
        mapper.registerModule(new DeckingParameterSetTypeKeyDeserializerModule());
        // The penalty parameters come from the Roastery bean. If parsing throws IOException, only
        // a warning is logged, and the bean is still set on the problem data below without the
        // parsed map.
        IDeckingPenaltyParameters deckingPenaltyParameters = (IDeckingPenaltyParameters) Roastery.getBean("deckingPenaltyParameters");
        try {
            ((DeckingPenaltyParameters)deckingPenaltyParameters).deserializeDeckingParametersMap(deckingparametersStr, mapper);
            dpData.setDeckingPenaltyParameters(deckingPenaltyParameters);
        } catch (IOException inE) {
            LOGGER.warn(inE.getMessage());
        }
        dpData.setDeckingPenaltyParameters(deckingPenaltyParameters);

        dpData.setSkipReeferValidation( inDPDBento.getBoolean(DPD_SKIP_REEFER_VAL));
        dpData.setUseExtendedLogging( inDPDBento.getBoolean(DPD_EXTEND_LOGGING));
        dpData.setCheMaxOverHeightLimitCM( inDPDBento.getDouble(DPD_CHE_MAX_OVERHIGHT));
        dpData.setDeckingIsTwin(inDPDBento.getBoolean(DPD_DECKING_IS_TWIN));

        // These three attributes are read inside try blocks. A BizFailure from the getter is taken
        // to mean the attribute is missing, which leaves the defaults: false, false and a row
        // range of 15.
        boolean isProximity = false;
        try {
            isProximity = inDPDBento.getBoolean(DPD_ISPROXIMITY);
        } catch (BizFailure bf) {
            LOGGER.debug("Serialized data does not have DPD_ISPROXIMITY attribute");
        }
        dpData.setDeckingIsProximity( isProximity);

        dpData.setDeckingInAscBlock( inDPDBento.getBoolean(DPD_IN_ASC_BLOCK));
        boolean slotOutOfRange = false;
        try {
            slotOutOfRange = inDPDBento.getBoolean(DPD_CNTR_SLOT_OUTOF_RANGE);
        } catch (BizFailure bf) {
            LOGGER.debug("Serialized data does not have DPD_CNTR_SLOT_OUTOF_RANGE attribute");
        }
        dpData.setDeckingContainerSlotOutOfDeckingRange( slotOutOfRange);
        Long rehandleRowRange = 15l;
        try {
            rehandleRowRange = inDPDBento.getLong(DPD_REHANDLE_ROW_RANGE);
        } catch (BizFailure bf) {
            LOGGER.debug("Serialized data does not have DPD_REHANDLE_ROW_RANGE attribute");
        }
        dpData.setRowRehandleRange(rehandleRowRange);

        // Read as an untyped List, so Jackson yields Integer for keys that fit in 32 bits and Long
        // for larger ones.
        String excludedStackStr = inDPDBento.getString(DPD_EXCLUDED_STACKS);
        List<Serializable> excludedStackKeys = mapper.readValue(excludedStackStr, List.class);
        dpData.setExcludedStacks(excludedStackKeys);

        String avoidedStackStr = inDPDBento.getString(DPD_AVOIDED_STACKS);
        List<Serializable> avoidedStackKeys = mapper.readValue(avoidedStackStr, List.class);
        dpData.setAvoidStacks(avoidedStackKeys);

		// findAttribute checks whether the optional EC parameter was sent. When it was not, the
		// problem data keeps its own value.
		BentoAttribute attribute = inDPDBento.findAttribute(DPD_PHIDEP);
		if (attribute != null) {
		    dpData.setEcParmPHIDEPhours(inDPDBento.getString(DPD_PHIDEP));
        }
        attribute = inDPDBento.findAttribute(DPD_DEKMIX);
        if (attribute != null) {
            dpData.setEcParmDEKMIX(inDPDBento.getString(DPD_DEKMIX));
        }

        return dpData;
    }

    /**
     * Returns the set of all positionables in the stacks of this DeckingProblemData's decking slots
     * @param inProblemData  The DeckingProblemData whose positionables are to be collected
     * @return A set of all positionables necessary for inclusion in the DeckingProblemData's BentoNode
      */
    private static Set<IPositionable> getAllPositionables(DeckingProblemData inProblemData) {
        // Only stacks under getSlotsForDecking contribute their positionables. The HashSet drops
        // any positionable that equals one already collected, so a positionable shared by two slot
        // stacks is written once.
        Set<IPositionable> allPositionables = new HashSet<>();
        for( IDeckingSlot slot: inProblemData.getSlotsForDecking()) {
            allPositionables.addAll(slot.getStackInfo().getPositionables());
        }
        return allPositionables;
    }

    /**
     * Returns a BentoNode containing all positionables of this DeckingProblemData's decking slots
     * @param inProblemData  The DeckingProblemData whose positionables are to be serialized
     * @return A BentoNode holding each serialized positionable as an attribute named by the positionable's key
     */
    private static BentoNode allPositionablesToBentoNode(DeckingProblemData inProblemData) throws JsonProcessingException {

        // Each positionable goes through Java serialization to bytes, and Jackson then writes
        // those bytes as a base64 JSON string.
        ObjectMapper mapper = new ObjectMapper();

        Set<IPositionable> allPositionables = getAllPositionables(inProblemData);
        BentoNode posBentoNode = new BentoNode(DPD_POSITIONABLES_NODE);
        for (IPositionable positionable: allPositionables) {
            byte[] posBytes = SerializableUtils.toByteArray(positionable);
            String positionableStr = mapper.writeValueAsString(posBytes);
            // The attribute is named by the positionable key's toString. The reader ignores the
            // name and decodes only the value.
            posBentoNode.addString(positionable.getKey().toString(), positionableStr);
        }

        return posBentoNode;
    }

    /**
     * The writer puts exactly one container under this node, and the reader then takes the first
     * child.
     */
    private static BentoNode allDeckingContainersToBentoNode(DeckingProblemData inProblemData) throws JsonProcessingException {
        // currently we have only one decking Container
        BentoNode dCntrNode = new BentoNode(DPD_DECKINGCONTAINER_NODE);
        BentoNode aNode = deckingContainerToBentoNode(inProblemData, false);
        dCntrNode.addChildNode(aNode);

        return dCntrNode;
    }

    /**
     * Returns a set shared between all SectionInfos in this DeckingProblemData's StackInfo objects
     * @param inProblemData  The DeckingProblemData whose StackInfos and SectionInfos are to be organized
     * @return A set of all SectionInfos necessary for inclusion in the DeckingProblemData's BentoNode
      */
    private static Set<SectionInfo> getAllSectionInfos(DeckingProblemData inProblemData) {
        Set <SectionInfo> siSet = new HashSet();
        for( IDeckingSlot slot: inProblemData.getSlotsForDecking()) {
            siSet.add(slot.getStackInfo().getSectionInfo());
        }
        return siSet;
    }

    /**
     * Returns a BentoNode containing all SectionInfoNodes in this DeckingProblemData's StackInfo objects
     * @param inProblemData  The DeckingProblemData whose StackInfos' and SectionInfos' nodes need to be organized
     * @return A BentoNode with synthesized names, containing all such Nodes as children
     */
    private static BentoNode allSectionInfosToBentoNode(DeckingProblemData inProblemData) {
        // Uses the widened set, so hung neighbours up to two steps away are sent as well as the
        // candidate stacks' own sections.
        BentoNode sectionInfosNode = new BentoNode(DPD_SECTIONINFO_NODE);
        Set<SectionInfo> siSet = getAllRelatedSectionInfos(inProblemData);
        for (SectionInfo sectionInfo: siSet){
            sectionInfosNode.addChildNode(sectionInfoToBentoNode(sectionInfo));
        }
        return sectionInfosNode;
    }

    /**
     * Returns a BentoNode containing all StackInfoNodes in this DeckingProblemData's StackInfo objects
     * @param inProblemData  The DeckingProblemData whose StackInfos' and SectionInfos' nodes need to be organized
     * @param inDeckingSlots The DeckingSlots for which this StackInfo is being made
     * @return A BentoNode with synthesized names, containing all such Nodes as children
     */
    private static BentoNode allStackInfosToBentoNode(@NotNull DeckingProblemData inProblemData,
                                                      @NotNull List<IDeckingSlot> inDeckingSlots) throws JsonProcessingException {

        // Collects the stacks of every related section, not just the candidate stacks. Each stack
        // appears once because the set removes duplicates.
        Set<StackInfo> stackInfoSet = new HashSet();
        Set<SectionInfo> sectionInfoSet = getAllRelatedSectionInfos(inProblemData);
        for (SectionInfo sectionInfo: sectionInfoSet){
            stackInfoSet.addAll(sectionInfo.getStacks());
        }

        BentoNode stackInfosNode = new BentoNode(DPD_STACKINFO_NODE);

        // The data accessor is looked up once and shared by every stack, so each stack's block key
        // can be found in stackInfoToBentoNode.
        IYardDeckingDataAccessorProvider dataAccessorProvider =
                (IYardDeckingDataAccessorProvider) PortalApplicationContext.getBean("yardDeckingDataAccessorProvider");
        IYardDeckingDataAccessor yardDeckingDataAccessor =  dataAccessorProvider.getYardDeckingDataAccessor();

        // A stack is flagged as an actual decking slot when its key equals the stack key of any
        // slot passed in. This is a linear scan, so the cost grows with stacks times slots.
        for (StackInfo stackInfo: stackInfoSet) {
            boolean isActualSlotForDecking = false;
            for (IDeckingSlot slot: inDeckingSlots) {
                if( Objects.equals(stackInfo.getGKey(), slot.getStackGkey())) {
                    isActualSlotForDecking = true;
                    break;
                }
            }
            // Passes false for full positionables, so each stack carries only keys that point into
            // the shared positionables node.
            stackInfosNode.addChildNode( stackInfoToBentoNode(inProblemData, stackInfo,
                                                                isActualSlotForDecking, false, yardDeckingDataAccessor));
        }
        return stackInfosNode;
    }

    private static Set<SectionInfo> getAllRelatedSectionInfos( @NotNull DeckingProblemData inProblemData) {
        // Widens the sections of the candidate stacks with their hung neighbours up to two steps
        // aft and two steps fore.
        Set<SectionInfo> sectionInfoSet = getAllSectionInfos(inProblemData);
        // Iterates over a copy because the loop adds to sectionInfoSet, and adding to the set
        // being iterated would throw ConcurrentModificationException. Sections added during the
        // loop are not themselves widened.
        Set<SectionInfo> sectionInfoSetCopy = new HashSet<>(sectionInfoSet);
        for(SectionInfo sectionInfo: sectionInfoSetCopy) {
            SectionInfo aftSInfo = sectionInfo.getHangAftSection();
            SectionInfo foreSInfo = sectionInfo.getHangForeSection();
            if (aftSInfo != null) {
                // For example, a candidate section whose aft neighbour has its own aft neighbour
                // contributes both. With fore neighbours on the other side, up to five sections
                // result from one candidate.
                sectionInfoSet.add(aftSInfo);
                // populate - Aft Aft
                SectionInfo aftNextSInfo = aftSInfo.getHangAftSection();
                if (aftNextSInfo != null) {
                    sectionInfoSet.add(aftNextSInfo);
                }
            }

            if (foreSInfo != null) {
                sectionInfoSet.add(foreSInfo);
                // populate Fore Fore row
                SectionInfo foreNextSInfo = foreSInfo.getHangForeSection();
                if (foreNextSInfo != null) {
                    sectionInfoSet.add(foreNextSInfo);
                }
            }
        }
        return sectionInfoSet;
    }

    /**
     * Returns a list of IPositionables stored in a BentoNode
     * @param inBentoNode  The parent of the separate BentoNode intended to be a container of IPositionables
     * @return A List of IPositionables which were transmitted by a client
     */
    private static List<IPositionable> getPositionablesFromBentoNode(BentoNode inBentoNode) throws IOException, ClassNotFoundException {
        // Reverses the writer: each JSON string becomes bytes, and the bytes go through the
        // filtered object stream.
        BentoNode positionablesNode = inBentoNode.findNode(DPD_POSITIONABLES_NODE);
        List<IPositionable> positionableList = new ArrayList<>();
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Stays inside the try, so a missing positionables node gives an empty list instead of
            // failing the whole call.
            for (BentoAttribute attribute: positionablesNode.getAttributes()) {
                String positionableStr = (String)attribute.getValueAsObject();
                byte[] positionableBytes = mapper.readValue(positionableStr, byte[].class);
                positionableList.add( positionableFromByteArray(positionableBytes));
            }
        }
        catch (Exception inE) {
            LOGGER.error("Could not deserialize positionables");
        }
        return positionableList;
    }

    /**
     * Returns a list of SectionInfos stored in a BentoNode
     * @param inBentoNode  The parent of the separate BentoNode intended to be a container of SectionInfos
     * @return A List of SectionInfos which were transmitted by a client
     */
    private static List<SectionInfo> getSectionInfosFromBentoNode(BentoNode inBentoNode) {
        // Expects the SectionInfos node to be present. The sections come back without stacks or
        // hung links; those are filled in later by the caller.
        BentoNode sectionInfosNode = inBentoNode.findNode(DPD_SECTIONINFO_NODE);
        List<SectionInfo> sectionInfoList = new ArrayList<>();
        for(BentoNode siNode :sectionInfosNode.getNodes()) {
            SectionInfo sInfo = sectionInfoFromBentoNode(siNode);
            sectionInfoList.add(sInfo);
        }
        return sectionInfoList;
    }

    /**
     * Returns a list of StackInfos stored in a BentoNode
     * @param inBentoNode  The parent of the separate BentoNode intended to be a container of StackInfos
     * @return A List of StackInfos which were transmitted by a client
     */
    private static List<StackInfo> getStackInfosFromBentoNode(BentoNode inBentoNode, List<IPositionable> inPositionables)
            throws IOException, ClassNotFoundException {
        // A missing StackInfos node yields an empty list.
        BentoNode steckInfosNode = inBentoNode.findNode(DPD_STACKINFO_NODE);
        if( steckInfosNode == null) return Collections.emptyList();
        List<StackInfo> stackInfoList = new ArrayList<>();
        // Adjacent keys are gathered in this first pass and linked only after every stack exists,
        // since the adjacent stack may appear later in the node.
        Map<Serializable, Long> adjacentGkeysMap = new HashMap<>();
        for(BentoNode siNode :steckInfosNode.getNodes()) {
            // Stacks are read in key mode, matching the writer, so their positionables are taken
            // from the shared list.
            StackInfo sInfo = stackInfoFromBentoNode(siNode, false,inPositionables);
            BentoAttribute adjacentSiAttr = siNode.findAttribute(STACKINFO_ADGACENT_GKEY);
            if (adjacentSiAttr != null) {
                Long adgacentGkey = siNode.getLong(STACKINFO_ADGACENT_GKEY);
                adjacentGkeysMap.put(sInfo.getGKey(), adgacentGkey);
            }
            stackInfoList.add(sInfo);
        }
        populateAdjacentStackInfos(stackInfoList, adjacentGkeysMap);
        return stackInfoList;
    }

    /**
     * Returns a list of DeckingContainers stored in a BentoNode
     * @param inBentoNode  The parent of the separate BentoNode intended to be a container of DeckingContainers
     * @return A List of DeckingContainers which were transmitted by a client
     */
    private static List<IDeckingContainer> getDeckingContainersFromBentoNode(BentoNode inBentoNode, List<IPositionable> inPositionables)
            throws IOException, ClassNotFoundException {
        // Like the section reader, this expects its node to be present.
        BentoNode deckingContainersNode = inBentoNode.findNode(DPD_DECKINGCONTAINER_NODE);
        List<IDeckingContainer> deckingContainerList = new ArrayList<>();

        for(BentoNode dcNode :deckingContainersNode.getNodes()) {
            IDeckingContainer dCntr = deckingContainerFromBentoNode(dcNode, false, inPositionables);
            deckingContainerList.add(dCntr);
        }
        return deckingContainerList;
    }

    private static BentoNode blockInfoNode(DeckingProblemData inProblemData) {
        BentoNode node = new BentoNode(DPD_BLOCKINFO_NODE);
        BlockInfo bi = inProblemData.getBlockInfo();
        // The block type travels as its enum key and is rebuilt with YardBlockTypeEnum.getEnum.
        node.addString(DPD_BLOCKINFO_NAME, bi.getBlockName());
        node.addString(DPD_BLOCKINFO_TYPE, bi.getBlockType().getKey());
        node.addBoolean(DPD_BLOCKINFO_SIDE_TZ, bi.isHasSideTZ());
        node.addBoolean(DPD_BLOCKINFO_LOW_ROW_AT_WS, bi.isLowRowsAtWS());
        node.addLong(DPD_BLOCKINFO_MIN_ROW, bi.getBlockMinRow());
        node.addLong(DPD_BLOCKINFO_MAX_ROW, bi.getBlockMaxRow());
        return node;
    }

    private static BentoNode allocationGroupsNode(DeckingProblemData inProblemData) {
        BentoNode node = new BentoNode(DPD_DAG_NODES);
        for(DeckingAllocationGroup dag: inProblemData.getAllocationGroupList()) {
            BentoNode dagNode = new BentoNode(String.valueOf(dag.getDagKey()));
            // A group with a null active flag is written as active, matching the reader's default
            // of true when the attribute is absent.
            boolean active = dag.getActive() != null ? dag.getActive().booleanValue() : true;
            dagNode.addBoolean(DAG_ACTIVE, active);
            dagNode.addChildNode(allocationRangeListNode(dag));
            // The group name is optional and is written only when set.
            if (dag.getAgName() != null) {
                dagNode.addString(DAG_NAME, dag.getAgName());
            }
            node.addChildNode(dagNode);
        }
        return node;
    }

    private static BentoNode allocationRangeListNode(DeckingAllocationGroup inDag) {
        BentoNode node = new BentoNode(DPD_DAR_NODE);
        for(DeckingAllocationRange dar: inDag.getDarList()) {
            // Each range node is named by its range key. The reader refuses names that do not
            // parse as a long, and also refuses 0.
            BentoNode darNode = new BentoNode(String.valueOf(dar.getDarKey()));
            boolean active = dar.getActive() != null ? dar.getActive().booleanValue() : true;
            darNode.addBoolean(DAR_ACTIVE, active);
            // Counter for the synthetic stack attribute names ST 1, ST 2 and so on. The reader
            // ignores these names and takes the values in attribute order.
            long i=1;
            darNode.addString(DECKINGALLOCATIONRANCE_BLOCK, dar.getDarBlock());
            darNode.addLong(DECKINGALLOCATIONRANCE_MIN_TIER, dar.getDarMinTier());
            darNode.addLong(DECKINGALLOCATIONRANCE_TIER_LIMIT, dar.getDarTierLimit());
            darNode.addString(DECKINGALLOCATIONRANCE_ED_STRATEGY, dar.getArEdStrategy());

            // The stacks node is always added, even for a range without stacks, because the reader
            // drops any range whose stacks node is missing.
            BentoNode stacksNode = new BentoNode(DPD_DARSTK_NODE);
            darNode.addChildNode(stacksNode);
            for(Long stackKey: dar.getStackKeys()) {
                stacksNode.addLong("ST "+Long.valueOf(i).toString(), stackKey);
                i++;
            }

            node.addChildNode(darNode);
        }
        return node;
    }

    private static BlockInfo getBlockInfoFromBentoNode(BentoNode inBentoNode) {
        BentoNode node = inBentoNode.findNode(DPD_BLOCKINFO_NODE);
        // Without a block node, an unconfigured BlockInfo from a bare builder is returned.
        if (node == null) return new BlockInfo.Builder().build();

        BlockInfo bi = new BlockInfo.Builder()
                .name(node.getString(DPD_BLOCKINFO_NAME))
                .type(YardBlockTypeEnum.getEnum(node.getString(DPD_BLOCKINFO_TYPE)))
                .minRow(node.getLong(DPD_BLOCKINFO_MIN_ROW))
                .maxRow(node.getLong(DPD_BLOCKINFO_MAX_ROW))
                .lowRowAtWS(node.getBoolean(DPD_BLOCKINFO_LOW_ROW_AT_WS))
                .hasSideTZ(node.getBoolean(DPD_BLOCKINFO_SIDE_TZ))
                .doorDirection(CompassDirectionEnum.UNKNOWN)
                .build();
        return bi;
    }

    @NotNull
    private static List<DeckingAllocationGroup> getAllocationGroupsFromBentoNode(BentoNode inBentoNode) {
        BentoNode node = inBentoNode.findNode(DPD_DAG_NODES);
        // A missing allocation node gives an empty list, which the caller appends as nothing.
        if (node == null) return Collections.emptyList();
        List<DeckingAllocationGroup> dagList = new ArrayList<>();
        for(BentoNode dagNode: node.getNodes()) {
            DeckingAllocationGroup dag = getAnAllocationGroupFromBentoNode(dagNode);
            if (dag !=null) {
                dagList.add(dag);
            }
        }
        return dagList;
    }

    @Nullable
    private static DeckingAllocationGroup getAnAllocationGroupFromBentoNode(@NotNull BentoNode inBentoNode) {
        Long dagKey = null;
        try {
            // The group key comes from the node name. A name that is not a number, such as "null",
            // makes the whole group be skipped.
            dagKey = Long.valueOf(inBentoNode.getName());
        } catch (NumberFormatException inE) {
            return null;
        }
        // A key of 0 also skips the group.
        if (dagKey.equals(0L)) return null;
        BentoNode allocationRangesNode = inBentoNode.findNode(DPD_DAR_NODE);
        // A group with no ranges node is kept with an empty range list.
        List<DeckingAllocationRange> darList = Collections.emptyList();
        if (allocationRangesNode != null) {
            darList = getAllocationRangesFromBentoNode(allocationRangesNode);
        }
        BentoAttribute attrActive = inBentoNode.findAttribute(DAG_ACTIVE);
        // A missing active attribute counts as active, matching the writer's null-as-true rule.
        Boolean agActive = attrActive != null ? inBentoNode.getBoolean(DAG_ACTIVE) : true;
        DeckingAllocationGroup dag = new DeckingAllocationGroup(dagKey, agActive, darList);
        BentoAttribute attrAgName = inBentoNode.findAttribute(DAG_NAME);
        if (attrAgName != null) {
            dag.setAgName(inBentoNode.getString(DAG_NAME));
        }
        return dag;
    }

    @NotNull
    private static List<DeckingAllocationRange> getAllocationRangesFromBentoNode(@NotNull BentoNode inBentoNode) {
        List<DeckingAllocationRange> darList = new ArrayList<>();
        for(BentoNode darNode: inBentoNode.getNodes()) {
            DeckingAllocationRange dar = getAnAllocationRangeFromBentoNode(darNode);
            if (dar !=null) darList.add(dar);
        }
        return darList;
    }

    @Nullable
    private static DeckingAllocationRange getAnAllocationRangeFromBentoNode(@NotNull BentoNode inBentoNode) {
        Long darKey = null;
        try {
            // The same key rules as for groups apply: a non-numeric name or 0 drops the range.
            darKey = Long.valueOf(inBentoNode.getName());
        } catch (NumberFormatException inE) {
            return null;
        }
        if (darKey.equals(0L)) return null;
        BentoNode node = inBentoNode.findNode(DPD_DARSTK_NODE);
        // A range without a stacks node is dropped entirely, not kept with no stacks.
        if (node == null) return null;
        String blockName = inBentoNode.getString(DECKINGALLOCATIONRANCE_BLOCK);
        List<Long> stackKeyList = new ArrayList();
        for(BentoAttribute stackAttribute: node.getAttributes()) {
            // The values were written with addLong, so each is cast straight to Long in attribute
            // order.
            stackKeyList.add( (Long)stackAttribute.getValueAsObject());
        }
        BentoAttribute minTierAttr = inBentoNode.findAttribute(DECKINGALLOCATIONRANCE_MIN_TIER);
        // The minimum tier and tier limit default to 0, the strategy to null and the active flag
        // to true when their attributes are absent.
        Long minTier = minTierAttr != null ? inBentoNode.getLong(DECKINGALLOCATIONRANCE_MIN_TIER) : 0l;

        BentoAttribute tierLimitAttr = inBentoNode.findAttribute(DECKINGALLOCATIONRANCE_TIER_LIMIT);
        Long tierLimit = tierLimitAttr != null ? inBentoNode.getLong(DECKINGALLOCATIONRANCE_TIER_LIMIT) : 0l;

        BentoAttribute arEdStrategyAtrr = inBentoNode.findAttribute(DECKINGALLOCATIONRANCE_ED_STRATEGY);
        String arEdStrategy = arEdStrategyAtrr != null ? inBentoNode.getString(DECKINGALLOCATIONRANCE_ED_STRATEGY) : null;

        BentoAttribute attrActive = inBentoNode.findAttribute(DAR_ACTIVE);
        Boolean arActive = attrActive != null ? inBentoNode.getBoolean(DAR_ACTIVE) : true;

        DeckingAllocationRange dar = new DeckingAllocationRange(darKey, blockName, minTier,
                tierLimit, stackKeyList, arActive, arEdStrategy);
        return dar;
    }

    /**
     * Returns a serializable node based on the DICdata contained in the DeckingProblem data
     * @param inProblemData  The DeckingProblemData whose DumpItCloseData is to be encoded
     * @return  A serializable BentoNode representing the DumpItCloseData of the incoming DeckingProblemData
     */
    private static BentoNode dumpItCloseNode(DeckingProblemData inProblemData) {
        BentoNode dumpItCloseNode = new BentoNode(DPD_DUMPISCLOSE_NODE);
        DumpItCloseData dicData = inProblemData.getDumpItCloseData();
        // The four dump-it-close values go under fixed names. The reader passes them to the
        // DumpItCloseData constructor in the order required, from-WS, from-LS, then job count.
        dumpItCloseNode.addBoolean(DPD_DUMPITCLOSE_WS, dicData.isFromWS());
        dumpItCloseNode.addBoolean(DPD_DUMPITCLOSE_LS, dicData.isFromLS());
        dumpItCloseNode.addBoolean(DPD_DUMPITCLOSE_REQ, dicData.isDICRequired());
        dumpItCloseNode.addLong(DPD_DUMPITCLOSE_JOBS, dicData.getCheJobCount());
        return dumpItCloseNode;
    }

    /**
     * Returns a DumipItCloseData object encoded from a serialized node
     * @param inBentoNode  A node that transmitted from a client, coding DumipItCloseData
     * @return A DumipItCloseData fully instantiated from the node's data
     */
    private static DumpItCloseData getDicDataFromBentoNode(BentoNode inBentoNode) {
        BentoNode dumpItCloseNode = inBentoNode.findNode(DPD_DUMPISCLOSE_NODE);
        // Arguments follow the constructor's order, not the order the writer added them. All four
        // attributes must be present.
        DumpItCloseData dicData = new DumpItCloseData(
                dumpItCloseNode.getBoolean(DPD_DUMPITCLOSE_REQ),
                dumpItCloseNode.getBoolean(DPD_DUMPITCLOSE_WS),
                dumpItCloseNode.getBoolean(DPD_DUMPITCLOSE_LS),
                dumpItCloseNode.getLong(DPD_DUMPITCLOSE_JOBS));
        return dicData;
    }

    /**
     * Adjacency relationships between StackInfos require all StackInfos to exist for proper serialization.
     * This method completes such relationships as part of the deserialization process, after all StackInfo nodes
     * have been processed.
     * @param inStackInfoList  All StackInfo objects under consideration for de-serialization
     * @param inAdjacentGkeysMap  A map describing potential adjacency relationships between current StackInfo objects
     */
    private static void populateAdjacentStackInfos(@NotNull List<StackInfo> inStackInfoList,
                                                   @NotNull Map<Serializable, Long> inAdjacentGkeysMap) {
        // Each stack that recorded an adjacent key is linked to the stack with that key found by a
        // linear search of the list.
        for(StackInfo stackInfo: inStackInfoList) {
            Long adjacentSiGkey = inAdjacentGkeysMap.get(stackInfo.getGKey());
            if (adjacentSiGkey !=null) {
                for (StackInfo possibleAdjacentSi : inStackInfoList) {
                    if (adjacentSiGkey.equals(possibleAdjacentSi.getGKey())) {
                        stackInfo.setAdjacentStackInfo(possibleAdjacentSi);
                        break;
                    }
                }
                // When the adjacent stack was not sent, a placeholder stack is made with that key,
                // a name built from this stack's name, and a row index 1000 above this stack's.
                // For example, a stack named A05 in row 5 gets a placeholder named "Adjacent to
                // A05" in row 1005. The placeholder carries no positionables.
                if (stackInfo.getAdjacentStackInfo() == null) {
                    StackInfo fakeSi = new StackInfo();
                    fakeSi.setGKey(adjacentSiGkey);
                    fakeSi.setName("Adjacent to " + stackInfo.getName());
                    fakeSi.setRowIndex(1000 + stackInfo.getRowIndex());
                    stackInfo.setAdjacentStackInfo(fakeSi);
                }
            }

        }
    }

    /**
     * Creates a BentoNode representing all encoded information about a StackInfo, to be transmitted to another site.
     * @param inStackInfo                       The StackInfo whose attributes are to be encoded into a BentoNode
     * @param inIsActualSlotForDecking          Whether the info in the deckingProblemData contains
     *                                          the actual StackInfo for deck planning
     *                                          (not the representative stack of a series of in-line hung stacks)
     * @param inSaveFullPositionables           Whether the positionables of this StackInfo are saved fully serialized
     *                                          (true), or only their keys are saved (false), in which case the full
     *                                          positionables are transmitted separately.
     * @param inYardDeckingDataAccessor         YardDeckingData Accessor for yard Decking data
     * @return A BentoNode which describes the given StackInfo
     */
    private static BentoNode stackInfoToBentoNode(@NotNull DeckingProblemData inProblemData, StackInfo inStackInfo,
                                                  boolean inIsActualSlotForDecking, boolean inSaveFullPositionables,
                                                  IYardDeckingDataAccessor inYardDeckingDataAccessor) throws JsonProcessingException {

        // Node names are informative only. Attributes are read back by their fixed names.
        BentoNode stackInfoBentoNode = new BentoNode("StackInfo " + inStackInfo.getName());

        ObjectMapper mapper = new ObjectMapper();

        // The stack key is cast to Long, so this method requires Long keys. The same holds for the
        // top tier and lowest put WI positionable keys below.
        stackInfoBentoNode.addLong(STACKINFO_GKEY, (Long)inStackInfo.getGKey());
        stackInfoBentoNode.addLong(STACKINFO_ROW, inStackInfo.getRowIndex());
        stackInfoBentoNode.addLong(STACKINFO_COLUMN, inStackInfo.getColumnIndex());
        stackInfoBentoNode.addString(STACKINFO_NAME, inStackInfo.getName());
        stackInfoBentoNode.addString(STACKINFO_ALT_NAME, inStackInfo.getAltName());
        if (inStackInfo.getStackStatusString() != null) {
        	stackInfoBentoNode.addString(STACKINFO_STACK_STATUS, inStackInfo.getStackStatusString());
        }
        // The stack's ExtendData is packed with the same bitmap helper used for sections.
        stackInfoBentoNode.addLong(STACKINFO_EXTEND_DATA, sectionInfoExtendDataToBitmap(inStackInfo.getExtendData()));
        stackInfoBentoNode.addString(STACKINFO_TOP_TIER_NOM_LEN, inStackInfo.getTopTierCntrNominalLength().getKey());
        stackInfoBentoNode.addLong(STACKINFO_TOP_TIER, inStackInfo.getTopTier());
        stackInfoBentoNode.addLong(STACKINFO_HEIGHT, inStackInfo.getHeight());

        // The nominal length count map is written with Jackson's default key text. The reader
        // turns the keys back with NominalLengthEnumKeyDeserializer, which recognises three key
        // strings and maps any other to NOMXX.
        String nomLenCountStr = mapper.writeValueAsString(inStackInfo.getNominalLengthCount());
        stackInfoBentoNode.addString(STACKINFO_NOM_LENGTH_COUNT, nomLenCountStr );

        String sectionFactorCountStr = mapper.writeValueAsString(inStackInfo.getSectionFactorCount());
        stackInfoBentoNode.addString(STACKINFO_SECTION_FACTOR_COUNT, sectionFactorCountStr);

        stackInfoBentoNode.addLong(STACKINFO_HC_COUNT, inStackInfo.getStkHCsCount());
        stackInfoBentoNode.addLong(STACKINFO_NON_HC_COUNT, inStackInfo.getStkNonHCsCount());
        stackInfoBentoNode.addLong(STACKINFO_MOVES_PUT, inStackInfo.getMovesPut());
        stackInfoBentoNode.addLong(STACKINFO_MOVES_FETCH, inStackInfo.getMovesFetch());
        stackInfoBentoNode.addLong(STACKINFO_MOVES_IMMINENT_PUT, inStackInfo.getMovesImminentPut());
        stackInfoBentoNode.addLong(STACKINFO_MOVES_IMMINENT_FETCH, inStackInfo.getMovesImminentFetch());
        // In full mode the lowest put WI positionable is serialized whole; otherwise only its key
        // is written. The reader needs the matching flag to read either form.
        if (inStackInfo.getLowestPutWI() != null) {
            if(inSaveFullPositionables) {
                byte[] lowestWiPosBytes = SerializableUtils.toByteArray(inStackInfo.getLowestPutWI());
                String lowestWiPosStr = mapper.writeValueAsString(lowestWiPosBytes);
                stackInfoBentoNode.addString(STACKINFO_LOWEST_PUT_WI, lowestWiPosStr);
            } else {
                stackInfoBentoNode.addLong(STACKINFO_LOWEST_PUT_WI, (Long)inStackInfo.getLowestPutWI().getKey());
            }
        }

        stackInfoBentoNode.addBoolean(STACKINFO_HAS_HOLES, inStackInfo.getHasHoles());
        stackInfoBentoNode.addBoolean(STACKINFO_IS_HUNG_INTO, inStackInfo.getHungInto());
        stackInfoBentoNode.addLong(STACKINFO_MAX_STOWABLE_TIER, inStackInfo.getMaxStowableTier());
        stackInfoBentoNode.addBoolean(STACKINFO_IS_20_PRESENT, inStackInfo.isBasicLengthPresent(EquipBasicLengthEnum.BASIC20));
        stackInfoBentoNode.addBoolean(STACKINFO_IS_40_PRESENT, inStackInfo.isBasicLengthPresent(EquipBasicLengthEnum.BASIC40));
        // Must run before getOverhangeeStackNames so the names written here reflect the stack's
        // current overhangees. On the other side the stacks are linked back by these names.
        inStackInfo.populateOverhangeeStackNames();
        stackInfoBentoNode.addStringArray(STACKINFO_OVERHANGEE_NAMES, inStackInfo.getOverhangeeStackNames());

        String blockingMapStr = mapper.writeValueAsString(inStackInfo.getBlockingFactorMap());
        stackInfoBentoNode.addString(STACKINFO_BLOCKING_MAP, blockingMapStr);

        String tierMapStr = mapper.writeValueAsString(inStackInfo.getTierNameMap());
        stackInfoBentoNode.addString(STACKINFO_TIER_MAP, tierMapStr);
        stackInfoBentoNode.addString(STACKINFO_BLOCK_NAME, inStackInfo.getBlockName());
        stackInfoBentoNode.addString(STACKINFO_STRATEGY, inStackInfo.getEdStrategy());
        stackInfoBentoNode.addBoolean(STACKINFO_YARD_PARTIAL_OVERHANG, inStackInfo.doesYardRespectPartialOverhang());
        stackInfoBentoNode.addBoolean(STACKINFO_45_OVERHANG_EXTRA, inStackInfo.does45OverhangExtraRow());

        // populateSectionInfoRow must run before getSectionInfoRow. On the other side, that row is
        // what links the stack back to its section.
        inStackInfo.populateSectionInfoRow();
        stackInfoBentoNode.addLong(STACKINFO_SECTION_INFO_ROW, inStackInfo.getSectionInfoRow());

        // Only the key of the top tier positionable is written. The reader finds the positionable
        // again among the stack's resolved positionables.
        if (inStackInfo.getTopTierPos() != null) {
            stackInfoBentoNode.addLong(STACKINFO_TOP_TIER_POS, (Long)inStackInfo.getTopTierPos().getKey());
        }

        // In full mode each positionable becomes a base64 JSON string in a string array. In key
        // mode the whole key list becomes one JSON array string.
        if(inSaveFullPositionables) {
            List<String> positionableStrings = new ArrayList<>();
            for (IPositionable positionable: inStackInfo.getPositionables()) {
                byte[] posBytes = SerializableUtils.toByteArray(positionable);
                String positionableStr = mapper.writeValueAsString(posBytes);
                positionableStrings.add(positionableStr);
            }
            stackInfoBentoNode.addStringArray(STACKINFO_POSITIONABLES, positionableStrings);
        } else {
            List<Serializable> positionablekeys = inStackInfo.getPositionables().stream()
                                                        .map( pos -> pos.getKey()).collect(Collectors.toList());
            String posKeysString =  mapper.writeValueAsString(positionablekeys);
            stackInfoBentoNode.addString(STACKINFO_POSITIONABLES, posKeysString);
        }

        StackInfo adjacentStackInfo = inStackInfo.getAdjacentStackInfo();
        if (adjacentStackInfo != null) {
            stackInfoBentoNode.addLong(STACKINFO_ADGACENT_GKEY, (Long)adjacentStackInfo.getGKey());
        }

        // The block key comes from the problem data through the data accessor; only the second
        // value of the returned tuple is used.
        Tuple<Long,Long> sectionAndBlockKeys = inProblemData.getSectionAndBlockKeys((Long)inStackInfo.getGKey(), inYardDeckingDataAccessor);
        Long blockGkey = sectionAndBlockKeys.getSecond();
        stackInfoBentoNode.addLong(STACKINFO_BLOCK_GKEY, blockGkey);

        stackInfoBentoNode.addBoolean(STACKINFO_SLOT_TO_DECK, inIsActualSlotForDecking);

        return stackInfoBentoNode;
    }

    /**
     * Returns a StackInfo object populated with information from a BentoNode, typically received from another site.
     * The positionables are expected to be fully serialized in the node.
     * @param inStackInfoBentoNode		A BentoNode transmitted from someplace else to encode the desired StackInfo.
     * @return							A StackInfo object built as nearly as possible from the data at hand.
     */
    private static StackInfo stackInfoFromBentoNode(BentoNode inStackInfoBentoNode) throws IOException, ClassNotFoundException {
        // Convenience overload for nodes that hold fully serialized positionables, so no shared
        // list is needed.
        return stackInfoFromBentoNode(inStackInfoBentoNode, true, Collections.emptyList());
    }

    /**
     * Returns a StackInfo object populated with information from a BentoNode, typically received from another site.
     *
     * @param inStackInfoBentoNode
     * @param inRetrieveFullPositionables       Indicates whether the node holds full serialized positionable
     *                                          objects (true), or only the positionables' keys (false).
     * @param inPositionables -
     *                        if inRetrieveFullPositionables=false, this parameter list must be filled with full
     *                        positionables, so that keys given in the node may be used to populate the StackInfo's
     *                        positionable objects
     * @return StackInfo generated from inStackInfoBentoNode
     */
    private static StackInfo stackInfoFromBentoNode(BentoNode inStackInfoBentoNode, boolean inRetrieveFullPositionables,
                                                        @NotNull List<IPositionable> inPositionables)
                                                        throws IOException, ClassNotFoundException {
        // A fresh mapper per stack, because a key-deserializer module is registered on it below.
        ObjectMapper mapper = new ObjectMapper();
        Long stackGKey = inStackInfoBentoNode.getLong(STACKINFO_GKEY);
        long rowIndex = inStackInfoBentoNode.getLong(STACKINFO_ROW);
        long column = inStackInfoBentoNode.getLong(STACKINFO_COLUMN);
        String name = inStackInfoBentoNode.getString(STACKINFO_NAME);
        String altName = inStackInfoBentoNode.getString(STACKINFO_ALT_NAME);
        String stackStatus = null;
        // Stack status is optional, and the cast assumes a present attribute is a BentoString.
        BentoString attributeString = (BentoString)inStackInfoBentoNode.findAttribute(STACKINFO_STACK_STATUS);
        if (attributeString != null) {
             stackStatus = (attributeString).getValue();
        }
        long extendDataBitmap = inStackInfoBentoNode.getLong(STACKINFO_EXTEND_DATA);
        SectionInfo.ExtendData extendData = sectionInfoExtendDataFromBitmap(extendDataBitmap);
        IPositionable topTierPos = null;
        EquipNominalLengthEnum topTierCntrNominalLength = EquipNominalLengthEnum.getEnum(inStackInfoBentoNode.getString(STACKINFO_TOP_TIER_NOM_LEN));
        long topTier = inStackInfoBentoNode.getLong(STACKINFO_TOP_TIER);
        long height = inStackInfoBentoNode.getLong(STACKINFO_HEIGHT);
        String nominalLengthCountStr = inStackInfoBentoNode.getString(STACKINFO_NOM_LENGTH_COUNT);
        // Registered before the nominal length map is read, so its keys become
        // EquipNominalLengthEnum values through NominalLengthEnumKeyDeserializer.
        mapper.registerModule(new NominalLengthEnumKeyDeserializerModule());
        Map<EquipNominalLengthEnum, Long> nominalLengthCount = mapper.readValue(nominalLengthCountStr, new TypeReference<Map<EquipNominalLengthEnum, Long>>() {});
        Map<String, Long> sectionFactorCount = mapper.readValue(inStackInfoBentoNode.getString(STACKINFO_SECTION_FACTOR_COUNT), new TypeReference<Map<String, Long>>() {});

        long stkHCsCount = inStackInfoBentoNode.getLong(STACKINFO_HC_COUNT);
        long stkNonHCsCount = inStackInfoBentoNode.getLong(STACKINFO_NON_HC_COUNT);
        long movesPut = inStackInfoBentoNode.getLong(STACKINFO_MOVES_PUT);
        long movesFetch = inStackInfoBentoNode.getLong(STACKINFO_MOVES_FETCH);
        long movesImminentPut = inStackInfoBentoNode.getLong(STACKINFO_MOVES_IMMINENT_PUT);
        long movesImminentFetch = inStackInfoBentoNode.getLong(STACKINFO_MOVES_IMMINENT_FETCH);

        BentoAttribute attribute = inStackInfoBentoNode.findAttribute(STACKINFO_LOWEST_PUT_WI);
        IPositionable lowestPutWiPos = null;
        if (attribute !=null) {
            // In key mode the lowest put WI positionable is found by a linear search of the shared
            // list. If no key matches, it stays null.
            if (!inRetrieveFullPositionables) {
                long lowestPutWiPosKey = inStackInfoBentoNode.getLong(STACKINFO_LOWEST_PUT_WI);
                for (IPositionable posByKey : inPositionables) {
                    // compareSerializable bridges Integer and Long keys, so a stored long key
                    // still matches a positionable whose key has the other boxed type.
                    if (compareSerializable(posByKey.getKey(), lowestPutWiPosKey)) {
                        lowestPutWiPos = posByKey;
                        break;
                    }
                }
            } else {
                String positionableStr = inStackInfoBentoNode.getString(STACKINFO_LOWEST_PUT_WI);
                byte[] lowestWiPosBytes = mapper.readValue(positionableStr, byte[].class);
                lowestPutWiPos = positionableFromByteArray(lowestWiPosBytes);
            }
        }

        boolean hasHoles = inStackInfoBentoNode.getBoolean(STACKINFO_HAS_HOLES);
        boolean isHungInto = inStackInfoBentoNode.getBoolean(STACKINFO_IS_HUNG_INTO);
        long maxStowableTier = inStackInfoBentoNode.getLong(STACKINFO_MAX_STOWABLE_TIER);
        boolean is20BasicLengthPresent = inStackInfoBentoNode.getBoolean(STACKINFO_IS_20_PRESENT);
        boolean is40BasicLengthPresent = inStackInfoBentoNode.getBoolean(STACKINFO_IS_40_PRESENT);
        List<String> overhangeeStacksNameList = inStackInfoBentoNode.getStringArray(STACKINFO_OVERHANGEE_NAMES);
        String blockName = inStackInfoBentoNode.getString(STACKINFO_BLOCK_NAME);
        // The blocking map is read with Long keys and then copied into a map with Serializable
        // keys, the type the StackInfo constructor receives.
        Map<Serializable, Long> blockingFactorMap = new HashMap<>(mapper.readValue(inStackInfoBentoNode.getString(STACKINFO_BLOCKING_MAP), new TypeReference<Map<Long, Long>>() {}));
        Map<Long, String> tierNameMap = mapper.readValue(inStackInfoBentoNode.getString(STACKINFO_TIER_MAP), new TypeReference<Map<Long, String>>() {});
        String edStrategy = inStackInfoBentoNode.getString(STACKINFO_STRATEGY);
        inStackInfoBentoNode.getBoolean(STACKINFO_YARD_PARTIAL_OVERHANG);
        // The 45 overhang flag is optional and defaults to false when absent.
        boolean yard45OverhangsExtraRow = false;
        attribute = inStackInfoBentoNode.findAttribute(STACKINFO_45_OVERHANG_EXTRA);
        if (attribute != null) {
            yard45OverhangsExtraRow = inStackInfoBentoNode.getBoolean(STACKINFO_45_OVERHANG_EXTRA);
        }

        long sectionInfoRow = inStackInfoBentoNode.getLong(STACKINFO_SECTION_INFO_ROW);

        Long topTierPosKey = null;
        attribute = inStackInfoBentoNode.findAttribute(STACKINFO_TOP_TIER_POS);
        if (attribute != null) {
            topTierPosKey = inStackInfoBentoNode.getLong(STACKINFO_TOP_TIER_POS);
        }

        List<IPositionable> positionables = new ArrayList<IPositionable>();
        // In full mode the positionables keep the order of the string array, and the one whose key
        // equals the top tier key becomes topTierPos.
        if (inRetrieveFullPositionables) {
            List<String> positionableStrings = inStackInfoBentoNode.getStringArray(STACKINFO_POSITIONABLES);
            for (String posString: positionableStrings) {
                byte[] positionableBytes = mapper.readValue(posString, byte[].class);
                IPositionable positionable = positionableFromByteArray(positionableBytes);
                positionables.add( positionable);
                if (topTierPosKey != null) {
                    if (compareSerializable(positionable.getKey(), topTierPosKey)) {
                        topTierPos = positionable;
                    }
                }
            }
        } else {
            String posKeysString = inStackInfoBentoNode.getString(STACKINFO_POSITIONABLES);
            // The keys come back untyped, so small ones are Integer. For example, key 42 read as
            // Integer 42 against a positionable key of Long 42 fails equals but matches once both
            // are widened to 42.
            List<Serializable> positionableKeys = mapper.readValue(posKeysString, List.class);
            // The outer loop runs over the shared list, so the result follows that list's order,
            // not the key order in the node. Positionables whose keys are not listed are left out.
            for (IPositionable positionable: inPositionables) {
                for (Serializable posKey: positionableKeys) {
                    if (compareSerializable( positionable.getKey(),posKey)) {
                        positionables.add(positionable);
                        break;
                    }
                }
                if (topTierPosKey != null) {
                    if (compareSerializable(positionable.getKey(), topTierPosKey)) {
                        topTierPos = positionable;
                    }
                }
            }
        }

        // Nodes without the SlotToDeck attribute are treated as actual decking slots.
        boolean isActualDeckingSlot = true;
        attribute = inStackInfoBentoNode.findAttribute(STACKINFO_SLOT_TO_DECK);
        if( attribute != null) {
           isActualDeckingSlot = inStackInfoBentoNode.getBoolean(STACKINFO_SLOT_TO_DECK);
        }

        // Outgoing WI positionables are not transmitted, so every rebuilt stack starts with an
        // empty list.
        List<IPositionable> outgoingWIPositionables = new ArrayList<>();

        StackInfo stackInfo = new StackInfo(stackGKey, rowIndex, column, name, altName, stackStatus, extendData, topTierPos, topTierCntrNominalLength, topTier,
                height, nominalLengthCount, sectionFactorCount, stkHCsCount, stkNonHCsCount, movesPut, movesFetch, movesImminentPut,
                movesImminentFetch, lowestPutWiPos, hasHoles, isHungInto, maxStowableTier, is20BasicLengthPresent,
                is40BasicLengthPresent, overhangeeStacksNameList, positionables, outgoingWIPositionables, blockingFactorMap,
                tierNameMap, edStrategy, sectionInfoRow, blockName, yard45OverhangsExtraRow, isActualDeckingSlot);

        // The block key is optional; when it is absent the stack keeps its default.
        attribute = inStackInfoBentoNode.findAttribute(STACKINFO_BLOCK_GKEY);
        if (attribute != null) {
            Long blockGkey = inStackInfoBentoNode.getLong(STACKINFO_BLOCK_GKEY);
            stackInfo.setBlockGkey(blockGkey);
        }

        return stackInfo;
    }

    /**
     * Populates a StackInfo's overhangee stacks and SectionInfo, now that a full StackInfo list and SectionInfo exist
     * @param inStackInfo       The StackInfo to whom overhangees and SectionInfo must be added
     * @param inStackInfoList   A list with all StackInfos, from which overhangees are retrieved
     * @param inSectionInfoList A list of all SectionInfos, from which this StackInfo's SectionInfo is retrieved
     */
    private static void populateOverhangeeStackInfosAndSectionInfo(@NotNull StackInfo inStackInfo, @NotNull List<StackInfo> inStackInfoList,
                                                                   List<SectionInfo> inSectionInfoList) {
        // i counts overhangee slots filled so far. A name with no matching stack does not advance
        // it, so later matches move down into the free slots.
        int i = 0;
        //populate overhanggee stacks
        for(String name: inStackInfo.getOverhangeeStackNames()) {
            for (StackInfo stackInfo : inStackInfoList) {
                if (StringUtils.equals(stackInfo.getName(), name)) {
                    inStackInfo.setOverhangeeStack(i++, stackInfo);
                    break;
                }
            }
            // Stops once the stack's overhangee array is full, which also means any extra names
            // are ignored.
            if (i == inStackInfo.getOverhangeeStacks().length) break;
        }

        // Links the stack to the first section whose row equals the stack's recorded section row.
        for(SectionInfo sectionInfo: inSectionInfoList) {
            if (sectionInfo.getRow() == inStackInfo.getSectionInfoRow()) {
                inStackInfo.setSectionInfo(sectionInfo);
                break;
            }
        }
    }

    /**
     * Creates a BentoNode representing all encoded information about a SectionInfo, to be transmitted to another site.
     * @param inSectionInfo		The SectionInfo whose attributes are to be encoded into a BentoNode
     * @return					A BentoNode which describes the given SectionInfo
     */
    private static BentoNode sectionInfoToBentoNode(SectionInfo inSectionInfo) {
        // to populate hang_aft row and hang_fore row
        inSectionInfo.populateForeAftSectionRows();
        // Node names are informative only. The reader relies on the fixed attribute names.
        BentoNode sectInfoBentoNode = new BentoNode("SectionInfo " + inSectionInfo.getName());
        sectInfoBentoNode.addBoolean(SECTIONINFO_HUNG_INTO, inSectionInfo.getIsHungInto());
        sectInfoBentoNode.addBoolean(SECTIONINFO_HAS_OCCUPANT, inSectionInfo.getHasOccupant());
        sectInfoBentoNode.addBoolean(SECTIONINFO_IS_45_BLOCKER, inSectionInfo.getIsPotential45FtBlocker());
        sectInfoBentoNode.addBoolean(SECTIONINFO_PARTIAL_HUNG, inSectionInfo.getIsPartialHungInto());
        sectInfoBentoNode.addLong(SECTIONINFO_MAX_OVERHANG_AFT, inSectionInfo.getMaxOverhangAftCm());
        sectInfoBentoNode.addLong(SECTIONINFO_MAX_OVERHANG_FORE, inSectionInfo.getMaxOverhangForeCm());
        sectInfoBentoNode.addBoolean(SECTIONINFO_EXTENDS_BOTH_DIR, inSectionInfo.getExtendsBothDirections());
        sectInfoBentoNode.addLong(SECTIONINFO_HANG_AFT_ROW, inSectionInfo.getHangAftSectionInfoRow());
        sectInfoBentoNode.addLong(SECTIONINFO_HANG_FORE_ROW, inSectionInfo.getHangForeSectionInfoRow());
        sectInfoBentoNode.addLong(SECTIONINFO_20_BLOCKING_40_MULTIPLIER, inSectionInfo.getTwentyBlocking40Multiplier());
        sectInfoBentoNode.addString(SECTIONINFO_NAME, inSectionInfo.getName());
        sectInfoBentoNode.addLong(SECTIONINFO_ROW, inSectionInfo.getRow());
        sectInfoBentoNode.addLong(SECTIONINFO_MIN_COL, inSectionInfo.getMinColumn());
        sectInfoBentoNode.addLong(SECTIONINFO_MAX_COL, inSectionInfo.getMaxColumn());
        sectInfoBentoNode.addDouble(SECTIONINFO_LENGTH, inSectionInfo.getSectionLengthCm());
        // The allowed lengths travel as the enum key and are rebuilt with
        // SectionLengthsAllowedEnum.getEnum.
        sectInfoBentoNode.addString(SECTIONINFO_LENGTHS_ALLOWED, inSectionInfo.getLengthsAllowed().getKey());
        if( inSectionInfo.getEdStrategy() !=null) {
            sectInfoBentoNode.addString(SECTIONINFO_STRATEGY, inSectionInfo.getEdStrategy());
        }
        // The section's ExtendData travels as a long bitmap.
        sectInfoBentoNode.addLong(SECTIONINFO_EXTEND_DATA, sectionInfoExtendDataToBitmap(inSectionInfo.getExtendData()));
        return sectInfoBentoNode;
    }

    /**
     * Returns a SectionInfo object populated with information from a BentoNode, typically received from another site.
     * Its stacks and hung sections are populated afterwards.
     * @param inSectionInfoBentoNode		A BentoNode transmitted from someplace else to encode the desired SectionInfo.
     * @return                  A SectionInfo object built as nearly as possible from the data at hand.
     */
    private static SectionInfo sectionInfoFromBentoNode(@NotNull BentoNode inSectionInfoBentoNode) {

        boolean isHungInto = inSectionInfoBentoNode.getBoolean(SECTIONINFO_HUNG_INTO);
        boolean hasOccupant = inSectionInfoBentoNode.getBoolean(SECTIONINFO_HAS_OCCUPANT);
        boolean isPotential45FtBlocker = inSectionInfoBentoNode.getBoolean(SECTIONINFO_IS_45_BLOCKER);
        boolean isPartialHungInto = inSectionInfoBentoNode.getBoolean(SECTIONINFO_PARTIAL_HUNG);
        long maxOverhangAftCm = inSectionInfoBentoNode.getLong(SECTIONINFO_MAX_OVERHANG_AFT);
        long maxOverhangForeCm = inSectionInfoBentoNode.getLong(SECTIONINFO_MAX_OVERHANG_FORE);
        boolean extendsBothDir = inSectionInfoBentoNode.getBoolean(SECTIONINFO_EXTENDS_BOTH_DIR);
        long hangAftSectionInfoRow = inSectionInfoBentoNode.getLong(SECTIONINFO_HANG_AFT_ROW);
        long hangForeSectionInfoRow = inSectionInfoBentoNode.getLong(SECTIONINFO_HANG_FORE_ROW);
        long twentyBlocking40Multiplier = inSectionInfoBentoNode.getLong(SECTIONINFO_20_BLOCKING_40_MULTIPLIER);
        String name = inSectionInfoBentoNode.getString(SECTIONINFO_NAME);
        long row = inSectionInfoBentoNode.getLong(SECTIONINFO_ROW);
        long minColumn = inSectionInfoBentoNode.getLong(SECTIONINFO_MIN_COL);
        long maxColumn = inSectionInfoBentoNode.getLong(SECTIONINFO_MAX_COL);
        double sectionLengthCm = inSectionInfoBentoNode.getDouble(SECTIONINFO_LENGTH);
        SectionLengthsAllowedEnum lengthsAllowed = SectionLengthsAllowedEnum.getEnum(
            inSectionInfoBentoNode.getString(SECTIONINFO_LENGTHS_ALLOWED));
        // Door direction is not transmitted, so every rebuilt section gets UNKNOWN.
        SectionDoorDirectionEnum doorDir = SectionDoorDirectionEnum.UNKNOWN;
        SectionInfo.ExtendData extendData = sectionInfoExtendDataFromBitmap(inSectionInfoBentoNode.getLong(SECTIONINFO_EXTEND_DATA));
        String edStrategy = null;

        BentoAttribute attribute = inSectionInfoBentoNode.findAttribute(SECTIONINFO_STRATEGY);
        if (attribute != null) {
            edStrategy = inSectionInfoBentoNode.getString(SECTIONINFO_STRATEGY);
        }
        // The section comes back with no stacks and no hung links. populateStacksAndHungSections,
        // or SectionInfo's method of the same name, fills them in afterwards.
        return new SectionInfo( isHungInto, hasOccupant, isPotential45FtBlocker,
                        isPartialHungInto, maxOverhangAftCm, maxOverhangForeCm,
                        extendsBothDir, hangAftSectionInfoRow, hangForeSectionInfoRow,
                        twentyBlocking40Multiplier, name, row, minColumn, maxColumn,
                        sectionLengthCm, lengthsAllowed, doorDir, extendData,
                        edStrategy);
    }

    /**
     * Populates all the StackInfos for a given SectionInfo, now that all other data structures have been initiated
     * @param inSectionInfo The SectionInfo for which stacks and hung-into SectionInfos must be assigned
     * @param inSectionInfoList List of SectionInfos available for the decking problem
     * @param inStackInfoList List of StackInfos available for the decking problem
     */
    private static void populateStacksAndHungSections(@NotNull SectionInfo inSectionInfo,
                                                      @NotNull List<SectionInfo> inSectionInfoList,
                                                      @NotNull List<StackInfo> inStackInfoList) {
        boolean populatedAft = false;
        boolean populatedFore = false;
        // Sets each hung link to a section whose row equals the recorded hang row. It stops early
        // once both are found; otherwise it scans the whole list and any unmatched link stays
        // unset.
        for (SectionInfo sectionInfo: inSectionInfoList) {
            if (sectionInfo.getRow() == inSectionInfo.getHangAftSectionInfoRow()) {
                inSectionInfo.setHangAftSection(sectionInfo);
                populatedAft = true;
            }
            if (sectionInfo.getRow() == inSectionInfo.getHangForeSectionInfoRow()) {
                inSectionInfo.setHangForeSection(sectionInfo);
                populatedFore = true;
            }
            if (populatedAft && populatedFore) break;
        }

        // Appends every stack whose row index equals this section's row. The stacks are appended,
        // so running this twice lists each stack twice.
        for(StackInfo stackInfo: inStackInfoList) {
            if (stackInfo.getRowIndex() == inSectionInfo.getRow()) {
                inSectionInfo.getStacks().add(stackInfo);
            }
        }
    }

    /**
     * Creates a BentoNode representing all encoded information about a DeckingContainer, to be transmitted to another site.
     * @param inProblemData 	   The DC object whose information is to be transmitted.
     * @return A BentoNode which describes the given DeckingContainer
     */
    private static BentoNode deckingContainerToBentoNode(@NotNull DeckingProblemData inProblemData) throws Exception {
        // Convenience overload that passes true for full positionables.
        return deckingContainerToBentoNode(inProblemData, true);
    }

    /**
     * Creates a BentoNode representing all encoded information about a DeckingContainer, to be transmitted to another site.
     * @param inProblemData				   The DC object whose information is to be transmitted.
     * @param inSaveFullPositionables      Flag indicating whether full dump of current positionable to be saved or only key
     * @return A BentoNode which describes the given DeckingContainer
     */
    private static BentoNode deckingContainerToBentoNode(@NotNull DeckingProblemData inProblemData,
                                                         boolean inSaveFullPositionables)
                                                         throws JsonProcessingException {
        IDeckingContainer deckingContainer = inProblemData.getContainerForDecking();
        String unitID = deckingContainer.getUnitId();
        // The node name includes the unit id for readability. The reader uses only the attribute
        // names.
        BentoNode dCntrNode = new BentoNode("DeckingContainer " +  unitID);

        dCntrNode.addLong(DECKINGCONTAINER_UFV_GKEY, deckingContainer.getUfvGkey());
        dCntrNode.addString(DECKINGCONTAINER_NOM_LENGTH, deckingContainer.getNomLength().getKey());
        dCntrNode.addString(DECKINGCONTAINER_BASIC_LENGTH, deckingContainer.getBasicLen().getKey());
        dCntrNode.addDouble(DECKINGCONTAINER_HEIGHT, deckingContainer.getHeightCm());
        if (deckingContainer.getNextPlanPosName() != null) {
            dCntrNode.addString(DECKINGCONTAINER_NEXT_POS, deckingContainer.getNextPlanPosName());
        }
        dCntrNode.addBoolean(DECKINGCONTAINER_ISREEFER, deckingContainer.isReefer());
        dCntrNode.addBoolean(DECKINGCONTAINER_ISHAZARD, deckingContainer.isHazard());
        dCntrNode.addLong(DECKINGCONTAINER_OB_VISIT, deckingContainer.getObCarrierVisitKey());
        dCntrNode.addString(DECKINGCONTAINER_OB_MODE, deckingContainer.getOutboundMode().getKey());
        String stkFact = deckingContainer.getStackingFactor();
        // Null factors are written as empty strings, so the reader's getString always finds them.
        // They come back as "" rather than null.
        dCntrNode.addString(DECKINGCONTAINER_STK_FACTOR, stkFact != null ? stkFact : "");
        String sctFact = deckingContainer.getSectionFactor();
        dCntrNode.addString(DECKINGCONTAINER_SCT_FACTOR, sctFact != null ? sctFact : "");
        // Move time and ETD travel as instants, and the reader takes them back as Dates. The
        // reader treats ETD as optional.
        dCntrNode.addInstant(DECKINGCONTAINER_MOVE_TIME, deckingContainer.getMoveTime());
        dCntrNode.addInstant(DECKINGCONTAINER_OB_CV_ETD, deckingContainer.getObCarrierETD());
        dCntrNode.addBoolean(DECKINGCONTAINER_MOVE_TIME_BASED_ON_VESSEL_TIME, deckingContainer.isMoveTimeBasedOnVesselTime());
        dCntrNode.addDouble(DECKINGCONTAINER_WEIGHT, deckingContainer.getWeight());
        dCntrNode.addBoolean(DECKINGCONTAINER_ISEMPTY, deckingContainer.isEmpty());
        dCntrNode.addLong(DECKINGCONTAINER_STACK_KEY, (Long)deckingContainer.getCurStackKey());
        // The current tier is written only when known. The reader leaves it null, and the rebuilt
        // current slot then uses tier 1.
        if (deckingContainer.getCurStackTier() != null) {
            dCntrNode.addLong(DECKINGCONTAINER_STACK_TIER, deckingContainer.getCurStackTier());
        }
        dCntrNode.addString(DECKINGCONTAINER_STACK_NAME, deckingContainer.getCurStackName());
        dCntrNode.addLong(DECKINGCONTAINER_ROW_MIN, deckingContainer.getDeckingRangeRowMin());
        dCntrNode.addLong(DECKINGCONTAINER_ROW_MAX, deckingContainer.getDeckingRangeRowMax());
        dCntrNode.addString(DECKINGCONTAINER_UNIT_ID, deckingContainer.getUnitId());
        dCntrNode.addLong(DECKINGCONTAINER_PREFERRED_ROW, deckingContainer.getPreferredRowIndex());
        // The planned stack key is optional, and the reader checks for it before reading.
        if (deckingContainer.getPlannedStackKey() != null) {
            dCntrNode.addLong(DECKINGCONTAINER_PLANNED_STACK_KEY, deckingContainer.getPlannedStackKey());
        }
        dCntrNode.addBoolean(DECKINGCONTAINER_ISOOG, deckingContainer.isOog());
        dCntrNode.addBoolean(DECKINGCONTAINER_ISOPENTOP, deckingContainer.isOpenTop());

        IYardDeckingDataAccessorProvider dataAccessorProvider =
                (IYardDeckingDataAccessorProvider) PortalApplicationContext.getBean("yardDeckingDataAccessorProvider");
        IYardDeckingDataAccessor yardDataAccessor =  dataAccessorProvider.getYardDeckingDataAccessor();

        // The block key is resolved through the problem data with the data accessor.
        Long blockGkey = inProblemData.getDeckingContainerBlockKeyForSerialization(yardDataAccessor);
        dCntrNode.addLong(DECKINGCONTAINER_BLOCK_KEY, blockGkey);

        return dCntrNode;
    }

    /**
     * Returns a DeckingContainer object populated with information from a BentoNode, typically received from another site.
     * @param inBentoNode		A BentoNode transmitted from someplace else to encode the desired DeckingContainer.
     * @return                  A DeckingContainer object built as nearly as possible from the data at hand.
     */
    private static IDeckingContainer deckingContainerFromBentoNode(@NotNull BentoNode inBentoNode)
            throws IOException, ClassNotFoundException {
        // Convenience overload with full retrieval and no shared positionables list.
        return deckingContainerFromBentoNode(inBentoNode, true, Collections.emptyList());
    }

    /**
     * Returns a DeckingContainer object populated with information from a BentoNode, typically received from another site.
     * @param inBentoNode		A BentoNode transmitted from someplace else to encode the desired DeckingContainer.
     * @return                  A DeckingContainer object built as nearly as possible from the data at hand.
     */
    private static IDeckingContainer deckingContainerFromBentoNode(@NotNull BentoNode inBentoNode,
                                                            boolean inRetrieveFullPositionable,
                                                            @NotNull List<IPositionable> inPositionables)
            throws IOException, ClassNotFoundException {

        Long ufvGkey = inBentoNode.getLong(DECKINGCONTAINER_UFV_GKEY);
        EquipNominalLengthEnum nomLength = EquipNominalLengthEnum.getEnum(inBentoNode.getString(DECKINGCONTAINER_NOM_LENGTH));
        EquipBasicLengthEnum basicLength = EquipBasicLengthEnum.getEnum(inBentoNode.getString(DECKINGCONTAINER_BASIC_LENGTH));
        Double height = inBentoNode.getDouble(DECKINGCONTAINER_HEIGHT);
        String nextPos = null;
        // The next plan position is optional, and the cast assumes a present attribute is a
        // BentoString.
        BentoString attributeStr = (BentoString)inBentoNode.findAttribute(DECKINGCONTAINER_NEXT_POS);
        if (attributeStr != null) {
            nextPos = (attributeStr).getValue();
        }
        Boolean isReefer = inBentoNode.getBoolean(DECKINGCONTAINER_ISREEFER);
        // The hazard flag defaults to false when the node does not carry it.
        Boolean isHazard = false;
        BentoAttribute attribute = inBentoNode.findAttribute(DECKINGCONTAINER_ISHAZARD);
        if (attribute != null) {
            isHazard = inBentoNode.getBoolean(DECKINGCONTAINER_ISHAZARD);
        }
        Long obVisitKey = inBentoNode.getLong(DECKINGCONTAINER_OB_VISIT);
        LocTypeEnum obMode = LocTypeEnum.getEnum(inBentoNode.getString(DECKINGCONTAINER_OB_MODE));
        String stackingFactor = inBentoNode.getString(DECKINGCONTAINER_STK_FACTOR);
        String sectionFactor = inBentoNode.getString(DECKINGCONTAINER_SCT_FACTOR);
        Date moveTime = inBentoNode.getInstant(DECKINGCONTAINER_MOVE_TIME);
        Date obCvETD = null;
        // ETD stays null when absent.
        attribute = inBentoNode.findAttribute(DECKINGCONTAINER_OB_CV_ETD);
        if( attribute != null) {
            obCvETD = inBentoNode.getInstant(DECKINGCONTAINER_OB_CV_ETD);
        }
        boolean moveTimeBasedOnVesselTime = inBentoNode.getBoolean(DECKINGCONTAINER_MOVE_TIME_BASED_ON_VESSEL_TIME);
        Double weight = inBentoNode.getDouble(DECKINGCONTAINER_WEIGHT);
        Boolean isEmpty = inBentoNode.getBoolean(DECKINGCONTAINER_ISEMPTY);

        Long stackKey = inBentoNode.getLong(DECKINGCONTAINER_STACK_KEY);
        Long stackTier = null;

        // The current tier is optional, and the cast assumes a present attribute is a BentoS64.
        BentoS64 tierAttribute = (BentoS64)inBentoNode.findAttribute(DECKINGCONTAINER_STACK_TIER);
        if (tierAttribute !=null) {
             stackTier = (tierAttribute).getValue();
        }

        String stackName = inBentoNode.getString(DECKINGCONTAINER_STACK_NAME);
        Long rowMin = inBentoNode.getLong(DECKINGCONTAINER_ROW_MIN);
        Long rowMax = inBentoNode.getLong(DECKINGCONTAINER_ROW_MAX);
        String unitId = inBentoNode.getString(DECKINGCONTAINER_UNIT_ID);
        Long preferredRow = inBentoNode.getLong(DECKINGCONTAINER_PREFERRED_ROW);
        Long plannedStackKey = null;
        BentoAttribute attributeStackKey = inBentoNode.findAttribute(DECKINGCONTAINER_PLANNED_STACK_KEY);
        if( attributeStackKey != null) {
            plannedStackKey = (Long)attributeStackKey.getValueAsObject();
        }
        // Boolean.TRUE.equals yields false for anything other than a true value.
        boolean isOog = Boolean.TRUE.equals(inBentoNode.getBoolean(DECKINGCONTAINER_ISOOG));
        boolean isOpenTop = Boolean.TRUE.equals(inBentoNode.getBoolean(DECKINGCONTAINER_ISOPENTOP));
        // Arguments passed as null are container fields that this node does not carry.
        DeckingContainer deckingContainer = new DeckingContainer(ufvGkey, unitId, basicLength, nomLength, null, height,
                                                        nextPos, isReefer, isHazard, obVisitKey, obMode,
                                                        stackingFactor, sectionFactor, moveTime, obCvETD,
                                                        moveTimeBasedOnVesselTime, weight, isEmpty, stackKey, stackTier,
                                                        stackName, rowMin, rowMax, preferredRow, plannedStackKey,
                                                        null, null, null, isOog, null, null, isOpenTop);

        // The block key is applied only when the node carries it.
        attribute = inBentoNode.findAttribute(DECKINGCONTAINER_BLOCK_KEY);
        if (attribute != null) {
            Long blockGkey = inBentoNode.getLong(DECKINGCONTAINER_BLOCK_KEY);
            deckingContainer.setBlockGkey(blockGkey);
        }

        return deckingContainer;
    }

    /**
     * Returns a long integer bitmap containing a representation of the content of a SectionInfo.ExtendData object,
     * used for serialization.
     *
     * @param inExtendData  the ED Data object
     * @return a bitmask representation of the incoming ED Data object
     */
    static long sectionInfoExtendDataToBitmap(SectionInfo.ExtendData inExtendData) {
        // Each mask is a distinct single bit, so adding it works like a bitwise OR. For example,
        // only the 24 and 45 flags set gives 2 + 32 = 34.
        long bitmap = 0l;
        if (inExtendData._extendOpposesBlock20s)    bitmap += MASK_20;
        if (inExtendData._extendOpposesBlock24s)    bitmap += MASK_24;
        if (inExtendData._extendOpposesBlock30s)    bitmap += MASK_30;
        if (inExtendData._extendOpposesBlock35s)    bitmap += MASK_35;
        if (inExtendData._extendOpposesBlock40s)    bitmap += MASK_40;
        if (inExtendData._extendOpposesBlock45s)    bitmap += MASK_45;
        if (inExtendData._extendOpposesBlock48s)    bitmap += MASK_48;
        if (inExtendData._extendOpposesBlock53s)    bitmap += MASK_53;
        if (inExtendData._extendBlockAscending)     bitmap += MASK_ASND;
        return bitmap;
    }

    /**
     * Returns a SectionInfo.ExtendData object decoded from a bitmask representation sent via serialization.
     *
     * @param inBitmap      the source ED Data bitmask
     * @return              a SectionInfo.ExtendData object decoded from the source bitmask
     */
    static SectionInfo.ExtendData sectionInfoExtendDataFromBitmap(long inBitmap) {
        // Each flag is true when its bit is set. Bits without a mask are ignored, so 34 decodes
        // back to just the 24 and 45 flags.
        boolean extendOpposesBlock20s = (inBitmap & MASK_20) != 0l;
        boolean extendOpposesBlock24s = (inBitmap & MASK_24) != 0l;
        boolean extendOpposesBlock30s = (inBitmap & MASK_30) != 0l;
        boolean extendOpposesBlock35s = (inBitmap & MASK_35) != 0l;
        boolean extendOpposesBlock40s = (inBitmap & MASK_40) != 0l;
        boolean extendOpposesBlock45s = (inBitmap & MASK_45) != 0l;
        boolean extendOpposesBlock48s = (inBitmap & MASK_48) != 0l;
        boolean extendOpposesBlock53s = (inBitmap & MASK_53) != 0l;
        boolean extendBlockAscending = (inBitmap & MASK_ASND) != 0l;
        return new SectionInfo.ExtendData(
                extendOpposesBlock20s, extendOpposesBlock24s, extendOpposesBlock30s, extendOpposesBlock35s,
                extendOpposesBlock40s, extendOpposesBlock45s, extendOpposesBlock48s, extendOpposesBlock53s,
                extendBlockAscending
        );
    }


    /**
     * Returns the positionable serialized in the given bytes, reading only the classes POSITIONABLE_FILTER allows.
     */
    private static IPositionable positionableFromByteArray(byte[] inBytes) throws IOException, ClassNotFoundException {
        // The filter is installed before readObject, so a class outside the allowed patterns makes
        // the read fail with InvalidClassException. The stream is closed by try-with-resources,
        // and an object that is not an IPositionable fails the cast.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(inBytes))) {
            in.setObjectInputFilter(POSITIONABLE_FILTER);
            return (IPositionable) in.readObject();
        }
    }

    /**
     * Returns true if an incoming Serializable matches one sent after serialization
     * @param inVal1 the first of two Serializable objects to be compared
     * @param inVal2 the second of two Serializable objects to be compared
     * @return true if the objects contain the same value.
     */
    @SuppressWarnings("ConstantConditions")
    static boolean compareSerializable( Serializable inVal1, Serializable inVal2) {
        // Returns false when either side is null, even when both are.
        if (inVal1 == null || inVal2 == null) return false;
        // Equal values match at once, so two Longs or two Strings with the same value return true
        // here.
        if (inVal1.equals(inVal2)) return true;
        // Otherwise Long and Integer are widened to long so mixed boxing still matches, and any
        // other type is taken as 0. For example, Integer 7 against Long 7 gives 7 == 7, which is
        // true.
        long val1 = inVal1 instanceof Long ? (long) inVal1 : inVal1 instanceof Integer ? (long)(((Integer)inVal1).intValue()) : 0L;
        long val2 = inVal2 instanceof Long ? (long) inVal2 : inVal2 instanceof Integer ? (long)(((Integer)inVal2).intValue()) : 0L;
        return ( val1 == val2);
    }

    /**
     * Jackson key deserializer used when reading the nominal length count map. It recognises three
     * key strings, and any other key maps to NOMXX.
     */
    public static class NominalLengthEnumKeyDeserializer extends KeyDeserializer {
        @Override
        public Object deserializeKey(String key, DeserializationContext context) throws JsonProcessingException {
            switch (key) {
                case "EquipNominalLengthEnum[NOM20]":
                    return (Object)EquipNominalLengthEnum.NOM20;
                case "EquipNominalLengthEnum[NOM40]":
                    return (Object)EquipNominalLengthEnum.NOM40;
                case "EquipNominalLengthEnum[NOM45]":
                    return (Object)EquipNominalLengthEnum.NOM45;
                default:
                    return (Object)EquipNominalLengthEnum.NOMXX;
            }
        }
    }

    /**
     * Turns the names of the five parameter set types back into values. Any unrecognised key maps
     * to DEPART_VESSEL.
     */
    public static class DeckingParameterSetTypeKeyDeserializer extends KeyDeserializer {
        @Override
        public Object deserializeKey(String key, DeserializationContext context) throws JsonProcessingException {
            switch (key) {
                case "DEPART_VESSEL":
                    return (Object)DeckingParameterSetType.DEPART_VESSEL;
                case "DEPART_RAIL":
                    return (Object)DeckingParameterSetType.DEPART_RAIL;
                case "DEPART_TRUCK":
                    return (Object)DeckingParameterSetType.DEPART_TRUCK;
                case "TRANSSHIP":
                    return (Object)DeckingParameterSetType.TRANSSHIP;
                case "STORAGE":
                    return (Object)DeckingParameterSetType.STORAGE;
                default:
                    return (Object)DeckingParameterSetType.DEPART_VESSEL;
            }
        }
    }

    /**
     * Registers the nominal length key deserializer on an ObjectMapper, which
     * stackInfoFromBentoNode does before reading its nominal length count map.
     */
    public static class NominalLengthEnumKeyDeserializerModule extends SimpleModule {

        public NominalLengthEnumKeyDeserializerModule() {
            addKeyDeserializer(EquipNominalLengthEnum.class, new NominalLengthEnumKeyDeserializer());
        }
    }

    /**
     * Registers the parameter set key deserializer on the mapper used to read the penalty
     * parameters.
     */
    public static class DeckingParameterSetTypeKeyDeserializerModule extends SimpleModule {

        public DeckingParameterSetTypeKeyDeserializerModule() {
            addKeyDeserializer(DeckingParameterSetType.class, new DeckingParameterSetTypeKeyDeserializer());
        }
    }
    /**
     *  Parses the string form of a Tuple key, as written for the fetch WI move times map, back into a Tuple.
     *  The first value is taken after the first '=' up to the following ',', the second value after the next '='
     *  up to '}'. If the second value is not numeric, Tuple(0, 0) is returned.
	 *
	 * @param inTupleDeserilizedString
     * @return Tuple object
	 */
    static Tuple fromTupleSerializedString(String inTupleDeserilizedString) {
	    // For example, "{a=AB, b=42}" gives sub1 "AB, b=42}" and strFirst "AB". sub2 is then
	    // "42}", so strSecond is "42", and the result is Tuple("AB", 42L).
	    String sub1 = StringUtils.substringAfter(inTupleDeserilizedString,"=");
	    String strFirst = StringUtils.substringBefore(sub1, ",");

	    String sub2 = StringUtils.substringAfter(sub1,"=");
	    String strSecond =  StringUtils.substringBefore(sub2, "}");
		// The first value is always kept as a String. A minus sign fails isNumeric, so a negative
		// second value gives Tuple(0, 0).
		if (StringUtils.isNumeric(strSecond)) {
			return Tuple.create(strFirst, Long.valueOf(strSecond));
		} else {
			return Tuple.create(0, 0);
		}
    }

    /**
     * Used by the read paths to log missing attributes and failed decoding. Static initialization
     * finishes before any method runs, so declaring it last does not affect its use.
     */
    private static final Logger LOGGER = Logger.getLogger( DeckingSerializationUtils.class );
}
