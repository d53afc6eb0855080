/*
 * Converts a DeckingProblemData into a tree of BentoNode children and attributes, and rebuilds an
 * equivalent DeckingProblemData from such a tree. On writing, each positionable is Java-serialized
 * once into a shared Positionables node. Stack infos and decking containers are then written in
 * key-only mode and refer to those positionables by key. Maps, lists and sets are stored as JSON
 * strings through Jackson. Reading follows dependency order: positionables first, then section and
 * stack infos, which are cross-linked only once both lists are complete, then containers, slots
 * and scalar settings. Helpers pack section extend flags into a bitmask, compare keys across Long
 * and Integer, and turn JSON map keys back into Tuple and enum values.
 */
package com.talbero.yard.business.decking;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.community.bento.BentoAttribute;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.bento.BentoString;
import com.talbero.framework.portal.Tuple;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.optimization.rise.util.SerializableUtils;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.deckingengine.model.DeckingContainer;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.model.DeckingSlot;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingSlot;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Holds only static members. Each writer and its matching reader share the attribute-name
 * constants below, so changing a constant's text leaves nodes written with the old text unreadable
 * by the reader.
 */
public class DeckingSerializationTestUtils {
  /**
   * Single-bit masks for the SectionInfo.ExtendData flags. Each is a distinct power of two, so
   * summing the set flags equals OR-ing them, and every flag can be tested on its own. MASK_ASND
   * is bit 12, so bits 8 through 11 are never set by these masks.
   */
  static final int MASK_20 = 1;
  static final int MASK_24 = 2;
  static final int MASK_30 = 4;
  static final int MASK_35 = 8;
  static final int MASK_40 = 16;
  static final int MASK_45 = 32;
  static final int MASK_48 = 64;
  static final int MASK_53 = 128;
  static final int MASK_ASND = 4096;

  /**
   * Names of the child nodes under the DeckingProblemData root. Readers look these up with
   * findNode by exactly these names.
   */
  private static final String DPD_POSITIONABLES_NODE = "Positionables";
  private static final String DPD_SECTIONINFO_NODE = "SectionInfos";
  private static final String DPD_STACKINFO_NODE = "StackInfos";
  private static final String DPD_DECKINGCONTAINER_NODE = "DeckingContainers";
  private static final String DPD_DUMPISCLOSE_NODE = "DumpItCloseData";

  /**
   * Names of attributes stored directly on the root node, either scalars or JSON strings produced
   * by Jackson.
   */
  private static final String DPD_SKIP_REEFER_VAL = "SkipReeferValidation";
  private static final String DPD_EXTEND_LOGGING = "ExtendedLogging";
  private static final String DPD_MOVETIMES_FETCH_WI = "MoveTimesForDFetchWis";
  private static final String DPD_DECKING_PARAMETERS = "Deckingparameters";
  private static final String DPD_DUMPITCLOSE_WS = "DumpItClose_FromWS";
  private static final String DPD_DUMPITCLOSE_LS = "DumpItClose_FromLS";
  private static final String DPD_DUMPITCLOSE_REQ = "DumpItClose_Required";
  private static final String DPD_DUMPITCLOSE_JOBS = "DumpItClose_JobCount";

  private static final String DPD_CHE_MAX_OVERHIGHT = "CheMaxOverheight";
  private static final String DPD_EXCLUDED_STACKS = "ExcludedStacks";
  private static final String DPD_AVOIDED_STACKS = "AvoidedStacks";
  private static final String DPD_ISREHANDLE = "IsRehandle";
  private static final String DPD_IN_ASC_BLOCK = "InAscBlock";

  /**
   * Node and attribute names for the block info. Unlike the other child nodes, a missing BlockInfo
   * node is tolerated when reading.
   */
  private static final String DPD_BLOCKINFO_NODE = "BlockInfo";
  private static final String DPD_BLOCKINFO_NAME = "BlockInfo_Name";
  private static final String DPD_BLOCKINFO_TYPE = "BlockInfo_Type";
  private static final String DPD_BLOCKINFO_SIDE_TZ = "BlockInfo_SideTz";
  private static final String DPD_BLOCKINFO_MAX_ROW = "BlockInfo_MaxRow";
  private static final String DPD_BLOCKINFO_MIN_ROW = "BlockInfo_MinRow";
  private static final String DPD_BLOCKINFO_LOW_ROW_AT_WS = "BlockInfo_LowRowAtWs";

  /**
   * Attribute names inside each StackInfo node. The positionables and LowestPutWi attributes
   * change their stored type with the save mode, so they can only be read back in the same mode
   * they were written in.
   */
  static final String STACKINFO_GKEY = "gKey";
  static final String STACKINFO_ROW = "row";
  static final String STACKINFO_COLUMN = "column";
  static final String STACKINFO_NAME = "name";
  static final String STACKINFO_ALT_NAME = "altName";
  static final String STACKINFO_STACK_STATUS = "StackStatus";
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
  static final String STACKINFO_LOWEST_PUT_WI = "LowestPutWi";
  static final String STACKINFO_HAS_HOLES = "HasHoles";
  static final String STACKINFO_IS_HUNG_INTO = "IsHungInto";
  static final String STACKINFO_MAX_STOWABLE_TIER = "MaxStowableTier";
  static final String STACKINFO_IS_20_PRESENT = "Is20Present";
  static final String STACKINFO_IS_40_PRESENT = "Is40Present";
  static final String STACKINFO_OVERHANGEE_NAMES = "OverhangeeStackNames";
  static final String STACKINFO_POSITIONABLES = "positionables";
  static final String STACKINFO_BLOCKING_MAP = "BlockingFactorMap";
  static final String STACKINFO_TIER_MAP = "TierNameMap";
  static final String STACKINFO_STRATEGY = "strategy";
  static final String STACKINFO_YARD_PARTIAL_OVERHANG = "yardPartialOverhang";
  static final String STACKINFO_SECTION_INFO_ROW = "SectionInfoRow";

  /**
   * Attribute names inside each SectionInfo node. Hang neighbours are stored as row numbers rather
   * than as nested nodes.
   */
  static final String SECTIONINFO_HUNG_INTO = "HungInto";
  static final String SECTIONINFO_HAS_OCCUPANT = "HasOccupant";
  static final String SECTIONINFO_IS_45_BLOCKER = "45Blocker";
  static final String SECTIONINFO_PARTIAL_HUNG = "PartialHung";
  static final String SECTIONINFO_MAX_HANG_AFT = "MaxHangAft";
  static final String SECTIONINFO_MAX_HANG_FORE = "MaxHangFore";
  static final String SECTIONINFO_MAX_OVERHANG_AFT = "MaxOverhangAft";
  static final String SECTIONINFO_MAX_OVERHANG_FORE = "MaxOverhangFore";
  static final String SECTIONINFO_EXTENDS_BOTH_DIR = "ExtendsBothDir";
  static final String SECTIONINFO_HANG_AFT_ROW = "HangAftRow";
  static final String SECTIONINFO_HANG_FORE_ROW = "HangForeRow";
  static final String SECTIONINFO_NAME = "Name";
  static final String SECTIONINFO_ROW = "Row";
  static final String SECTIONINFO_MIN_COL = "MinCol";
  static final String SECTIONINFO_MAX_COL = "MaxCol";
  static final String SECTIONINFO_LENGTH = "Length";
  static final String SECTIONINFO_LENGTHS_ALLOWED = "LengthsAllowed";
  static final String SECTIONINFO_EXTEND_DATA = "ExtendData";
  static final String SECTIONINFO_STRATEGY = "Strategy";

  /**
   * Attribute names inside each DeckingContainer node. A container node holds either the
   * positionable attribute alone or every other attribute, never both.
   */
  static final String DECKINGCONTAINER_UFV_GKEY = "ufvGkey";
  static final String DECKINGCONTAINER_NOM_LENGTH = "nomLength";
  static final String DECKINGCONTAINER_BASIC_LENGTH = "basicLen";
  static final String DECKINGCONTAINER_HEIGHT = "heightCm";
  static final String DECKINGCONTAINER_NEXT_POS = "nextPlanPosName";
  static final String DECKINGCONTAINER_ISREEFER = "isReefer";
  static final String DECKINGCONTAINER_OB_VISIT = "outboundCarrierVisit";
  static final String DECKINGCONTAINER_OB_MODE = "outboundMode";
  static final String DECKINGCONTAINER_STK_FACTOR = "stackingFactor";
  static final String DECKINGCONTAINER_SCT_FACTOR = "sectionFactor";
  static final String DECKINGCONTAINER_MOVE_TIME = "moveTime";
  static final String DECKINGCONTAINER_MOVE_TIME_BASED_ON_VESSEL_TIME = "moveTimeBasedOnVesselTime";
  static final String DECKINGCONTAINER_WEIGHT = "weight";
  static final String DECKINGCONTAINER_ISEMPTY = "isEmpty";
  static final String DECKINGCONTAINER_STACK_KEY = "curStackKey";
  static final String DECKINGCONTAINER_STACK_NAME = "curStackName";
  static final String DECKINGCONTAINER_ROW_MIN = "deckingRangeRowMin";
  static final String DECKINGCONTAINER_ROW_MAX = "deckingRangeRowMax";
  static final String DECKINGCONTAINER_UNIT_ID = "unitId";
  static final String DECKINGCONTAINER_PREFERRED_ROW = "preferredRowIndex";
  static final String DECKINGCONTAINER_PLANNED_STACK_KEY = "plannedStackKey";
  static final String DECKINGCONTAINER_POSITIONABLE = "positionable";

  /****************************************************************************************
   * serialization
   ***************************************************************************************/

  public static BentoNode deckingProblemDataToBentoNode(DeckingProblemData inProblemData) throws IOException {
    // DeckingProblemData bento node
    BentoNode dpdBento = new BentoNode("DeckingProblemData");
    // positionables node to bento
    dpdBento.addChildNode(allPositionablesToBentoNode(inProblemData));

    // deckin containers
    dpdBento.addChildNode(allDeckingContainersToBentoNode(inProblemData));

    // section infos
    dpdBento.addChildNode(allSectionInfosToBentoNode(inProblemData));

    // stack infos
    dpdBento.addChildNode(allStackInfosToBentoNode(inProblemData));

    // dump it close
    dpdBento.addChildNode(dumpItCloseNode(inProblemData));

    // block info
    dpdBento.addChildNode(blockInfoNode(inProblemData));

    // One mapper serves every JSON-string attribute of the root. No custom modules are needed on
    // the writing side; only reading registers key deserializers.
    ObjectMapper mapper = new ObjectMapper();
    // move times map
    Map <Tuple, Long> moveTimesForSerialization = new HashMap<>();
    // Jackson writes non-string map keys using their toString form, so the Tuple keys become text
    // that fromTupleSerializedString must parse back when reading. Dates are reduced to epoch
    // milliseconds first so the values are plain numbers.
    Map<Tuple, Date> moveTimesForFetchWis = inProblemData.getPositionablesFetchWiMoveTimes();
    for (Map.Entry<Tuple, Date> entry : moveTimesForFetchWis.entrySet()) {
      Tuple key = entry.getKey();
      // Entries whose Date is null are dropped, so after a round trip such a key is absent rather
      // than mapped to null.
      if (moveTimesForFetchWis.get(key) != null) {
        moveTimesForSerialization.put(key, moveTimesForFetchWis.get(key).getTime());
      }
    }
    // For a single entry whose date is at epoch millisecond 1000, the result is a one-entry JSON
    // object mapping the Tuple's text to 1000.
    String ufvMoveTimesStr = mapper.writeValueAsString(moveTimesForSerialization);
    dpdBento.addString(DPD_MOVETIMES_FETCH_WI, ufvMoveTimesStr);

    // deckingparameters
    final String deckingParametersStr = mapper.writeValueAsString(inProblemData.getDeckingParametersMap());
    // This nested map is written with LocTypeEnum keys as text. On reading, the text is matched by
    // LocTypeEnumKeyDeserializer, which maps any unrecognised text to UNKNOWN.
    dpdBento.addString(DPD_DECKING_PARAMETERS, deckingParametersStr);

    // These scalar flags and the overheight limit are read back by the same attribute names, in
    // the same order, near the end of deckingProblemDataFromBentoNode.
    dpdBento.addBoolean(DPD_SKIP_REEFER_VAL, inProblemData.isSkipReeferValidation());
    dpdBento.addBoolean(DPD_EXTEND_LOGGING, inProblemData.isUseExtendedLogging());
    dpdBento.addDouble(DPD_CHE_MAX_OVERHIGHT, inProblemData.getCheMaxOverHeightLimitCM());
    dpdBento.addBoolean(DPD_ISREHANDLE, inProblemData.getDeckingIsRehandle());
    dpdBento.addBoolean(DPD_IN_ASC_BLOCK, inProblemData.isDeckingInAscBlock());

    // Excluded and avoided stack keys are written as JSON arrays. They are read back through an
    // untyped List, where Jackson returns numbers that fit in an int as Integer rather than Long.
    String excludedStacksStr = mapper.writeValueAsString(inProblemData.getExcludedStacks());
    dpdBento.addString(DPD_EXCLUDED_STACKS, excludedStacksStr);

    String avoidedStacksStr = mapper.writeValueAsString(inProblemData.getAvoidStacks());
    dpdBento.addString(DPD_AVOIDED_STACKS, avoidedStacksStr);

    return dpdBento;
  }

  /****************************************************************************************
   * deserialization
   ***************************************************************************************/

  public static DeckingProblemData deckingProblemDataFromBentoNode(BentoNode inDPDBento) throws IOException, ClassNotFoundException {
    // positionables
    List<IPositionable> positionablesList = getPositionablesFromBentoNode(inDPDBento);

    // section infos
    List<SectionInfo> sectionInfoList = getSectionInfosFromBentoNode(inDPDBento);

    // stack infos
    List<StackInfo> stackInfoList = getStackInfosFromBentoNode(inDPDBento, positionablesList);
    // populate stacks and hung sections for each section, and overhangee stacks for each stack
    for (SectionInfo sectionInfo: sectionInfoList) {
      // Linking runs only after both complete lists exist, because each call is handed the full
      // section and stack lists to resolve its references against.
      sectionInfo.populateStacksAndHungSections(sectionInfoList, stackInfoList);
    }
    for (StackInfo stackInfo: stackInfoList) {
      // Overhangee links are resolved in a second pass, after every section has been linked, and
      // again against the full lists.
      stackInfo.populateOverhangeeStackInfos(stackInfoList, sectionInfoList);
    }

    // decking containers
    List<IDeckingContainer> dContainers = getDeckingContainersFromBentoNode(inDPDBento, positionablesList);

    // decking problem data
    DeckingProblemData dpData = new DeckingProblemData();
    // create new decking slots with stack infos
    List<IDeckingSlot> deckingSlots = new ArrayList<>();
    // Each stack becomes one slot, and slots keep the order in which the stack infos were read.
    stackInfoList.stream().forEach(
        stackInfo -> {
          // The slot is offered at the tier above the current top. For example, top tier 3 with
          // max stowable tier 5 gives tier 4, while top tier 5 (or more) gives a null tier.
          Long theTier = (stackInfo.getTopTier() < stackInfo.getMaxStowableTier()) ? (stackInfo.getTopTier() + 1) : null;
          IDeckingSlot slot = new DeckingSlot(stackInfo, theTier);
          deckingSlots.add(slot);
        }
    );
    // Slots and containers are set on a fresh DeckingProblemData. The remaining settings are
    // copied from root attributes below.
    dpData.setDeckingSlots(deckingSlots);

    // set decking containers
    dpData.setDeckingContainers(dContainers);

    // set dump it close data
    DumpItCloseData dicData = getDicDataFromBentoNode(inDPDBento);
    dpData.setDumpItCloseData(dicData);

    // set block info
    dpData.setBlockInfo(getBlockInfoFromBentoNode(inDPDBento));

    // A fresh mapper. The LocTypeEnum key module is registered on it further down, before the
    // parameters map is read; earlier reads on it need no modules.
    ObjectMapper mapper = new ObjectMapper();
    // move times map
    String posMoveTimesStr = inDPDBento.getString(DPD_MOVETIMES_FETCH_WI);
    // Keys arrive as Tuple text and values as epoch milliseconds. The loop reverses the writing
    // loop, parsing each key into a Tuple and each value into a Date.
    Map<String, Long> posMoveTimesDeserialized = mapper.readValue(posMoveTimesStr, Map.class);
    Map<Tuple, Date> posMoveTimesForFetchWis = new HashMap<>();
    for (String key: posMoveTimesDeserialized.keySet()) {
      Tuple theKey = fromTupleSerializedString(key);
      posMoveTimesForFetchWis.put(theKey, new Date(posMoveTimesDeserialized.get(key)));
    }
    dpData.setPositionablesFetchWiMoveTimes(posMoveTimesForFetchWis);

    // deckingParameters
    final String deckingparametersStr = inDPDBento.getString(DPD_DECKING_PARAMETERS);
    // This registration must precede the readValue call below. Without a key deserializer, Jackson
    // cannot build LocTypeEnum map keys from the stored text.
    mapper.registerModule(new LocTypeEnumKeyDeserializerModule());
    TypeReference<Map<String, Map<LocTypeEnum, Map<String, String>>>> typeRef = new TypeReference<Map<String, Map<LocTypeEnum, Map<String, String>>>>(){};
    Map<String, Map<LocTypeEnum, Map<String, String>>>  deckingParametersMap = mapper.readValue(deckingparametersStr, typeRef);
    dpData.setDeckingParametersMap(deckingParametersMap);

    // Scalars are read with the same attribute names they were written under. These getters expect
    // each attribute to be present.
    dpData.setSkipReeferValidation(inDPDBento.getBoolean(DPD_SKIP_REEFER_VAL));
    dpData.setUseExtendedLogging(inDPDBento.getBoolean(DPD_EXTEND_LOGGING));
    dpData.setCheMaxOverHeightLimitCM(inDPDBento.getDouble(DPD_CHE_MAX_OVERHIGHT));
    dpData.setDeckingIsRehandle(inDPDBento.getBoolean(DPD_ISREHANDLE));
    dpData.setDeckingInAscBlock(inDPDBento.getBoolean(DPD_IN_ASC_BLOCK));

    String excludedStackStr = inDPDBento.getString(DPD_EXCLUDED_STACKS);
    // Untyped List read: numeric stack keys that fit in an int come back as Integer, not Long.
    List<Serializable> excludedStackKeys = mapper.readValue(excludedStackStr, List.class);
    dpData.setExcludedStacks(excludedStackKeys);

    String avoidedStackStr = inDPDBento.getString(DPD_AVOIDED_STACKS);
    List<Serializable> avoidedStackKeys = mapper.readValue(avoidedStackStr, List.class);
    dpData.setAvoidStacks(avoidedStackKeys);

    return dpData;
  }

  /****************************************************************************************
   * deckingProblemData serialization
   ***************************************************************************************/

  /**
   * get all positionables from decking problem data
   * @param inProblemData
   * @return Set<Positionable>
   */
  private static Set<IPositionable> getAllPositionables(DeckingProblemData inProblemData) {
    // A HashSet collapses equal positionables found both in a stack and as a container's
    // positionable, so each is written only once.
    Set<IPositionable> allPositionables = new HashSet<>();
    // add all positionables from stacks and containers
    for (IDeckingSlot slot: inProblemData.getSlotsForDecking()) {
      // Every slot's stack info contributes all of its positionables. This assumes each slot has a
      // stack info.
      allPositionables.addAll(slot.getStackInfo().getPositionables());
    }
    for (IDeckingContainer dCntr: inProblemData.getContainersForDecking()) {
      IPositionable positionable = dCntr.getPositionable();
      // A container without a positionable adds nothing here; its data is written field by field
      // instead.
      if (positionable != null) {
        allPositionables.add(positionable);
      }
    }
    return allPositionables;
  }

  /**
   * Writes each positionable as a Java-serialized byte array. Jackson turns the bytes into a
   * Base64 JSON string, stored under an attribute named by the key's toString. The reader ignores
   * these names and rebuilds the list from the values alone.
   */
  private static BentoNode allPositionablesToBentoNode(DeckingProblemData inProblemData) throws JsonProcessingException {
    ObjectMapper mapper = new ObjectMapper();
    Set<IPositionable> allPositionables = getAllPositionables(inProblemData);
    BentoNode posBentoNode = new BentoNode(DPD_POSITIONABLES_NODE);
    for (IPositionable positionable : allPositionables) {
      byte[] posBytes = SerializableUtils.toByteArray(positionable);
      String positionableStr = mapper.writeValueAsString(posBytes);
      posBentoNode.addString(positionable.getKey().toString(), positionableStr);
    }

    return posBentoNode;
  }

  /**
   * Every container is written in key-only mode, so a container with a positionable refers by key
   * into the Positionables node written alongside it.
   */
  private static BentoNode allDeckingContainersToBentoNode(DeckingProblemData inProblemData)
      throws JsonProcessingException {
    BentoNode dCntrNode = new BentoNode(DPD_DECKINGCONTAINER_NODE);
    for (IDeckingContainer dCntr: inProblemData.getContainersForDecking()) {
      BentoNode aNode = deckingContainerToBentoNode(dCntr, false);
      dCntrNode.addChildNode(aNode);
    }

    return dCntrNode;
  }

  /**
   * get all section infos from decking problem data
   * @param inProblemData
   * @return Set<SectionInfo>
   */
  private static Set<SectionInfo> getAllSectionInfos(DeckingProblemData inProblemData) {
    // A section shared by several stacks is collected once, because the set keeps equal
    // SectionInfo objects only once.
    Set<SectionInfo> siSet = new HashSet<>();

    for (IDeckingSlot slot: inProblemData.getSlotsForDecking()) {
      siSet.add(slot.getStackInfo().getSectionInfo());
    }

    return siSet;
  }

  /**
   * Writes one child node per distinct SectionInfo reachable from the slots.
   */
  private static BentoNode allSectionInfosToBentoNode(DeckingProblemData inProblemData) {
    BentoNode sectionInfosNode = new BentoNode(DPD_SECTIONINFO_NODE);
    Set<SectionInfo> siSet = getAllSectionInfos(inProblemData);

    for (SectionInfo sectionInfo: siSet) {
      sectionInfosNode.addChildNode(sectionInfoToBentoNode(sectionInfo));
    }

    return sectionInfosNode;
  }

  private static BentoNode allStackInfosToBentoNode(DeckingProblemData inProblemData)
      throws JsonProcessingException {
    BentoNode stackInfosNode = new BentoNode(DPD_STACKINFO_NODE);
    // Collecting into a set writes a StackInfo once even when several slots share it. Stacks are
    // saved in key-only mode, relying on the Positionables node.
    Set<StackInfo> siSet = inProblemData.getSlotsForDecking().stream().map(IDeckingSlot::getStackInfo).collect(Collectors.toSet());
    for (StackInfo stackInfo: siSet) {
      stackInfosNode.addChildNode(stackInfoToBentoNode(stackInfo, false));
    }

    return stackInfosNode;
  }

  /**
   * Reverses allPositionablesToBentoNode. Each attribute's JSON string is decoded back to bytes
   * and Java-deserialized, in attribute order. The cast throws ClassCastException if the object is
   * not an IPositionable.
   */
  private static List<IPositionable> getPositionablesFromBentoNode(BentoNode inBentoNode) throws IOException, ClassNotFoundException {
    BentoNode positionablesNode = inBentoNode.findNode(DPD_POSITIONABLES_NODE);
    List<IPositionable> positionableList = new ArrayList<>();
    ObjectMapper mapper = new ObjectMapper();

    for (BentoAttribute attribute: positionablesNode.getAttributes()) {
      String positionableStr = (String) attribute.getValueAsObject();
      byte[] positionableBytes = mapper.readValue(positionableStr, byte[].class);
      positionableList.add((IPositionable) SerializableUtils.fromByteArray(positionableBytes));
    }

    return positionableList;
  }

  /**
   * Sections are rebuilt here without their neighbour and stack references. Those are filled in by
   * deckingProblemDataFromBentoNode once the stack infos exist too.
   */
  private static List<SectionInfo> getSectionInfosFromBentoNode(BentoNode inBentoNode) {
    BentoNode sectionInfosNode = inBentoNode.findNode(DPD_SECTIONINFO_NODE);
    List<SectionInfo> sectionInfoList = new ArrayList<>();

    for (BentoNode siNode: sectionInfosNode.getNodes()) {
      SectionInfo sInfo = sectionInfoFromBentoNode(siNode);
      sectionInfoList.add(sInfo);
    }

    return sectionInfoList;
  }

  /**
   * Each stack is read in key-only mode against the already-decoded positionables. The
   * positionables must therefore be read before this runs.
   */
  private static List<StackInfo> getStackInfosFromBentoNode(BentoNode inBentoNode,
                                                            List<IPositionable> inPositionables) throws IOException, ClassNotFoundException {
    BentoNode steckInfosNode = inBentoNode.findNode(DPD_STACKINFO_NODE);
    List<StackInfo> stackInfoList = new ArrayList<>();

    for (BentoNode siNode: steckInfosNode.getNodes()) {
      StackInfo sInfo = stackInfoFromBentoNode(siNode, false, inPositionables);
      stackInfoList.add(sInfo);
    }

    return stackInfoList;
  }

  /**
   * Containers are read in key-only mode, matching how allDeckingContainersToBentoNode wrote them.
   */
  private static List<IDeckingContainer> getDeckingContainersFromBentoNode(BentoNode inBentoNode,
                                                                    List<IPositionable> inPositionables)
      throws IOException, ClassNotFoundException {
    BentoNode deckingContainersNode = inBentoNode.findNode(DPD_DECKINGCONTAINER_NODE);
    List<IDeckingContainer> deckingContainerList = new ArrayList();

    for (BentoNode dcNode: deckingContainersNode.getNodes()) {
      IDeckingContainer dCntr = deckingContainerFromBentoNode(dcNode, false, inPositionables);
      deckingContainerList.add(dCntr);
    }

    return deckingContainerList;
  }

  /**
   * The block type is stored as its key string and the row bounds as longs.
   */
  private static BentoNode blockInfoNode(DeckingProblemData inProblemData) {
    BentoNode node = new BentoNode(DPD_BLOCKINFO_NODE);

    BlockInfo bi = inProblemData.getBlockInfo();

    node.addString(DPD_BLOCKINFO_NAME, bi.getBlockName());
    node.addString(DPD_BLOCKINFO_TYPE, bi.getBlockType().getKey());
    node.addBoolean(DPD_BLOCKINFO_SIDE_TZ, bi.isHasSideTZ());
    node.addBoolean(DPD_BLOCKINFO_LOW_ROW_AT_WS, bi.isLowRowsAtWS());
    node.addLong(DPD_BLOCKINFO_MIN_ROW, bi.getBlockMinRow());
    node.addLong(DPD_BLOCKINFO_MAX_ROW, bi.getBlockMaxRow());

    return node;
  }

  /**
   * If the data has no BlockInfo node, this returns a BlockInfo built with the builder's defaults
   * instead of failing. Otherwise each stored field goes by name into the builder.
   */
  private static BlockInfo getBlockInfoFromBentoNode(BentoNode inBentoNode) {
    BentoNode node = inBentoNode.findNode(DPD_BLOCKINFO_NODE);
    if (node == null) {
      return new BlockInfo.Builder().build();
    }

    BlockInfo bi = new BlockInfo.Builder()
        .name(node.getString(DPD_BLOCKINFO_NAME))
        .type(YardBlockTypeEnum.getEnum(node.getString(DPD_BLOCKINFO_TYPE)))
        .minRow(node.getLong(DPD_BLOCKINFO_MIN_ROW))
        .maxRow(node.getLong(DPD_BLOCKINFO_MAX_ROW))
        .lowRowAtWS(node.getBoolean(DPD_BLOCKINFO_LOW_ROW_AT_WS))
        .hasSideTZ(node.getBoolean(DPD_BLOCKINFO_SIDE_TZ))
        .build();

    return bi;
  }

  /**
   * The four dump-it-close values are stored as separate attributes on one child node.
   */
  private static BentoNode dumpItCloseNode(DeckingProblemData inProblemData) {
    BentoNode dumpItCloseNode = new BentoNode(DPD_DUMPISCLOSE_NODE);
    DumpItCloseData dicData = inProblemData.getDumpItCloseData();
    dumpItCloseNode.addBoolean(DPD_DUMPITCLOSE_WS, dicData.isFromWS());
    dumpItCloseNode.addBoolean(DPD_DUMPITCLOSE_LS, dicData.isFromLS());
    dumpItCloseNode.addBoolean(DPD_DUMPITCLOSE_REQ, dicData.isDICRequired());
    dumpItCloseNode.addLong(DPD_DUMPITCLOSE_JOBS, dicData.getCheJobCount());

    return dumpItCloseNode;
  }

  private static DumpItCloseData getDicDataFromBentoNode(BentoNode inBentoNode) {
    BentoNode dumpItCloseNode = inBentoNode.findNode(DPD_DUMPISCLOSE_NODE);
    // The arguments follow the constructor's parameter order (required, from WS, from LS, job
    // count), which differs from the order the values are written in.
    DumpItCloseData dicData = new DumpItCloseData(
        dumpItCloseNode.getBoolean(DPD_DUMPITCLOSE_REQ),
        dumpItCloseNode.getBoolean(DPD_DUMPITCLOSE_WS),
        dumpItCloseNode.getBoolean(DPD_DUMPITCLOSE_LS),
        dumpItCloseNode.getLong(DPD_DUMPITCLOSE_JOBS)
    );

    return dicData;
  }

  /****************************************************************************************
   * stack info serialization
   ***************************************************************************************/
  private static BentoNode stackInfoToBentoNode(StackInfo inStackInfo) throws JsonProcessingException {
    // With no mode given, full positionables are embedded in the stack node.
    return stackInfoToBentoNode(inStackInfo, true);
  }
  /**
   * Full mode embeds each positionable's serialized bytes in the stack node. Key-only mode stores
   * just the keys and relies on a separate Positionables node. The reader must be called with the
   * flag that matches the mode used here.
   */
  private static BentoNode stackInfoToBentoNode(StackInfo inStackInfo, boolean inSaveFullPositionables)
      throws JsonProcessingException {
    // The node name carries the stack name, but readers walk the children with getNodes() and do
    // not look nodes up by this name.
    BentoNode stackInfoBentoNode = new BentoNode("StackInfo " + inStackInfo.getName());
    ObjectMapper mapper = new ObjectMapper();
    // The gkey cast requires a Long key; a key of any other type throws ClassCastException here.
    // The same holds below for the top-tier key, and for the lowest-put key in key-only mode.
    stackInfoBentoNode.addLong(STACKINFO_GKEY, (Long) inStackInfo.getGKey());
    stackInfoBentoNode.addLong(STACKINFO_ROW, inStackInfo.getRowIndex());
    stackInfoBentoNode.addLong(STACKINFO_COLUMN, inStackInfo.getColumnIndex());
    stackInfoBentoNode.addString(STACKINFO_NAME, inStackInfo.getName());
    stackInfoBentoNode.addString(STACKINFO_ALT_NAME, inStackInfo.getAltName());
    // Stack status is written only when non-null. The reader treats a missing attribute as null.
    if (inStackInfo.getStackStatusString() != null) {
      stackInfoBentoNode.addString(STACKINFO_STACK_STATUS, inStackInfo.getStackStatusString());
    }
    // Extend data is packed into a single long using the MASK bits. It is unpacked again by
    // sectionInfoExtendDataFromBitmap.
    stackInfoBentoNode.addLong(STACKINFO_EXTEND_DATA, sectionInfoExtendDataToBitmap(inStackInfo.getExtendData()));
    stackInfoBentoNode.addString(STACKINFO_TOP_TIER_NOM_LEN, inStackInfo.getTopTierCntrNominalLength().getKey());
    stackInfoBentoNode.addLong(STACKINFO_TOP_TIER, inStackInfo.getTopTier());
    stackInfoBentoNode.addLong(STACKINFO_HEIGHT, inStackInfo.getHeight());
    // The count maps are stored as JSON. The nominal-length keys are turned back into enums on
    // reading by NominalLengthEnumKeyDeserializer.
    String nomLenCountStr = mapper.writeValueAsString(inStackInfo.getNominalLengthCount());
    stackInfoBentoNode.addString(STACKINFO_NOM_LENGTH_COUNT, nomLenCountStr);
    String sectionFactorCountStr = mapper.writeValueAsString(inStackInfo.getSectionFactorCount());
    stackInfoBentoNode.addString(STACKINFO_SECTION_FACTOR_COUNT, sectionFactorCountStr);
    stackInfoBentoNode.addLong(STACKINFO_HC_COUNT, inStackInfo.getStkHCsCount());
    stackInfoBentoNode.addLong(STACKINFO_NON_HC_COUNT, inStackInfo.getStkNonHCsCount());
    stackInfoBentoNode.addLong(STACKINFO_MOVES_PUT, inStackInfo.getMovesPut());
    stackInfoBentoNode.addLong(STACKINFO_MOVES_FETCH, inStackInfo.getMovesFetch());
    stackInfoBentoNode.addLong(STACKINFO_MOVES_IMMINENT_PUT, inStackInfo.getMovesImminentPut());
    stackInfoBentoNode.addLong(STACKINFO_MOVES_IMMINENT_FETCH, inStackInfo.getMovesImminentFetch());
    // The lowest-put positionable is optional. When it is absent no attribute is written, and the
    // reader leaves it null.
    if (inStackInfo.getLowestPutWI() != null) {
      if (inSaveFullPositionables) {
        byte[] lowestWiPosBytes = SerializableUtils.toByteArray(inStackInfo.getLowestPutWI());
        String lowestWiPosStr = mapper.writeValueAsString(lowestWiPosBytes);
        stackInfoBentoNode.addString(STACKINFO_LOWEST_PUT_WI, lowestWiPosStr);
      } else {
        stackInfoBentoNode.addLong(STACKINFO_LOWEST_PUT_WI, (Long) inStackInfo.getLowestPutWI().getKey());
      }
    }
    stackInfoBentoNode.addBoolean(STACKINFO_HAS_HOLES, inStackInfo.getHasHoles());
    stackInfoBentoNode.addBoolean(STACKINFO_IS_HUNG_INTO, inStackInfo.getHungInto());
    stackInfoBentoNode.addLong(STACKINFO_MAX_STOWABLE_TIER, inStackInfo.getMaxStowableTier());
    stackInfoBentoNode.addBoolean(STACKINFO_IS_20_PRESENT, inStackInfo.isBasicLengthPresent(EquipBasicLengthEnum.BASIC20));
    stackInfoBentoNode.addBoolean(STACKINFO_IS_40_PRESENT, inStackInfo.isBasicLengthPresent(EquipBasicLengthEnum.BASIC40));

    // overhangee stacks name
    inStackInfo.populateOverhangeeStackNames();
    // The names are computed on the input just before writing, which changes the passed stack
    // info. Only names, not object references, can be stored, and reading resolves them back to
    // stacks.
    stackInfoBentoNode.addStringArray(STACKINFO_OVERHANGEE_NAMES, inStackInfo.getOverhangeeStackNames());
    String blockingMapStr = mapper.writeValueAsString(inStackInfo.getBlockingFactorMap());
    stackInfoBentoNode.addString(STACKINFO_BLOCKING_MAP, blockingMapStr);
    String tierMapStr = mapper.writeValueAsString(inStackInfo.getTierNameMap());
    stackInfoBentoNode.addString(STACKINFO_TIER_MAP, tierMapStr);
    stackInfoBentoNode.addString(STACKINFO_STRATEGY, inStackInfo.getEdStrategy());
    stackInfoBentoNode.addBoolean(STACKINFO_YARD_PARTIAL_OVERHANG, inStackInfo.doesYardRespectPartialOverhang());
    // Likewise, the section's row is recorded on the input so that the reader can relink the stack
    // to its section by matching row numbers.
    inStackInfo.populateSectionInfoRow();
    stackInfoBentoNode.addLong(STACKINFO_SECTION_INFO_ROW, inStackInfo.getSectionInfoRow());
    // In both modes the top-tier positionable is stored only as a Long key. On reading it is
    // resolved from whichever positionables the stack ends up with.
    if (inStackInfo.getTopTierPos() != null) {
      stackInfoBentoNode.addLong(STACKINFO_TOP_TIER_POS, (Long) inStackInfo.getTopTierPos().getKey());
    }
    // Full mode stores a string array with one Base64 JSON string per positionable. Key-only mode
    // stores a single JSON array of the keys.
    if (inSaveFullPositionables) {
      List<String> positionableStrings = new ArrayList<>();
      for (IPositionable positionable: inStackInfo.getPositionables()) {
        byte[] posBytes = SerializableUtils.toByteArray(positionable);
        String positionableStr = mapper.writeValueAsString(posBytes);
        positionableStrings.add(positionableStr);
      }
      stackInfoBentoNode.addStringArray(STACKINFO_POSITIONABLES, positionableStrings);
    } else {
      List<Serializable> positionablekeys = inStackInfo.getPositionables().stream().map(IPositionable::getKey).collect(Collectors.toList());
      String posKeysString = mapper.writeValueAsString(positionablekeys);
      stackInfoBentoNode.addString(STACKINFO_POSITIONABLES, posKeysString);
    }

    return stackInfoBentoNode;
  }

  private static StackInfo stackInfoFromBentoNode(BentoNode inStackInfoBentoNode) throws IOException, ClassNotFoundException {
    // With no mode given, full mode is used with an empty lookup list, so nodes written in
    // key-only mode cannot be resolved through this overload.
    return stackInfoFromBentoNode(inStackInfoBentoNode, true, Collections.emptyList());
  }

  private static StackInfo stackInfoFromBentoNode(BentoNode inStackInfoBentoNode,
                                                  boolean inRetrieveFullPositionables,
                                                  @NotNull List<IPositionable> inPositionables) throws IOException, ClassNotFoundException {
    ObjectMapper mapper = new ObjectMapper();

    Long stackGKey = inStackInfoBentoNode.getLong(STACKINFO_GKEY);
    long rowIndex = inStackInfoBentoNode.getLong(STACKINFO_ROW);
    long column = inStackInfoBentoNode.getLong(STACKINFO_COLUMN);
    String name = inStackInfoBentoNode.getString(STACKINFO_NAME);
    String altName = inStackInfoBentoNode.getString(STACKINFO_ALT_NAME);
    BentoString attributeString;
    String stackStatus = null;
    // Stack status is optional. The attribute is cast to BentoString, so it must have been written
    // as a string.
    if ((attributeString = (BentoString) inStackInfoBentoNode.findAttribute(STACKINFO_STACK_STATUS)) != null) {
      stackStatus = attributeString.getValue();
    }
    long extendDataBitmap = inStackInfoBentoNode.getLong(STACKINFO_EXTEND_DATA);
    SectionInfo.ExtendData extendData = sectionInfoExtendDataFromBitmap(extendDataBitmap);
    EquipNominalLengthEnum topTierCntrNominalLength = EquipNominalLengthEnum.getEnum(inStackInfoBentoNode.getString(STACKINFO_TOP_TIER_NOM_LEN));
    long topTier = inStackInfoBentoNode.getLong(STACKINFO_TOP_TIER);
    long height = inStackInfoBentoNode.getLong(STACKINFO_HEIGHT);
    String nominalLengthCountStr = inStackInfoBentoNode.getString(STACKINFO_NOM_LENGTH_COUNT);
    // The module must be registered before the typed read that follows. Otherwise Jackson cannot
    // build EquipNominalLengthEnum keys from text.
    mapper.registerModule(new NominalLengthEnumKeyDeserializerModule());
    Map<EquipNominalLengthEnum, Long> nominalLengthCount = mapper.readValue(nominalLengthCountStr,
                                                                            new TypeReference<Map<EquipNominalLengthEnum, Long>>(){});
    // Untyped map read: the values come back as Integer when they fit in an int, despite the
    // declared Long type.
    Map<String, Long> sectionFactorCount = mapper.readValue(inStackInfoBentoNode.getString(STACKINFO_SECTION_FACTOR_COUNT), Map.class);
    long stkHCsCount = inStackInfoBentoNode.getLong(STACKINFO_HC_COUNT);
    long stkNonHCsCount = inStackInfoBentoNode.getLong(STACKINFO_NON_HC_COUNT);
    long movesPut = inStackInfoBentoNode.getLong(STACKINFO_MOVES_PUT);
    long movesFetch = inStackInfoBentoNode.getLong(STACKINFO_MOVES_FETCH);
    long movesImminentPut = inStackInfoBentoNode.getLong(STACKINFO_MOVES_IMMINENT_PUT);
    long movesImminentFetch = inStackInfoBentoNode.getLong(STACKINFO_MOVES_IMMINENT_FETCH);
    BentoAttribute attribute;
    Long lowestPutWiPosKey = null;
    IPositionable lowestPutWiPos = null;
    // In key-only mode the stored long is matched against the positionables list with
    // compareSerializable; if nothing matches, the value stays null. In full mode the embedded
    // bytes are decoded instead.
    if ((attribute = inStackInfoBentoNode.findAttribute(STACKINFO_LOWEST_PUT_WI)) != null) {
      if (!inRetrieveFullPositionables) {
        lowestPutWiPosKey = inStackInfoBentoNode.getLong(STACKINFO_LOWEST_PUT_WI);
        for (IPositionable posByKey: inPositionables) {
          if (compareSerializable(posByKey.getKey(), lowestPutWiPosKey)) {
            lowestPutWiPos = posByKey;
            break;
          }
        }
      } else {
        String positionableStr = inStackInfoBentoNode.getString(STACKINFO_LOWEST_PUT_WI);
        byte[] lowestWiPosBytes = mapper.readValue(positionableStr, byte[].class);
        lowestPutWiPos = (IPositionable) SerializableUtils.fromByteArray(lowestWiPosBytes);
      }
    }
    boolean hasHoles = inStackInfoBentoNode.getBoolean(STACKINFO_HAS_HOLES);
    boolean isHungInto = inStackInfoBentoNode.getBoolean(STACKINFO_IS_HUNG_INTO);
    long maxStowableTier = inStackInfoBentoNode.getLong(STACKINFO_MAX_STOWABLE_TIER);
    boolean is20BasicLengthPresent = inStackInfoBentoNode.getBoolean(STACKINFO_IS_20_PRESENT);
    boolean is40BasicLengthPresent = inStackInfoBentoNode.getBoolean(STACKINFO_IS_40_PRESENT);
    // Overhangee stacks are kept as names here. Turning them into StackInfo links happens only
    // after every stack has been read.
    List<String> overhangeeStacksNameList = inStackInfoBentoNode.getStringArray(STACKINFO_OVERHANGEE_NAMES);
    // Keys and values are read back with the Long types they were written with.
    Map<Serializable, Long> blockingFactorMap = new HashMap<>(mapper.readValue(inStackInfoBentoNode.getString(STACKINFO_BLOCKING_MAP), new TypeReference<Map<Long, Long>>() {}));
    Map<Long, String> tierNameMap = mapper.readValue(inStackInfoBentoNode.getString(STACKINFO_TIER_MAP), new TypeReference<Map<Long, String>>() {});
    String edStrategy = inStackInfoBentoNode.getString(STACKINFO_STRATEGY);
    boolean yardPartialOverhang = inStackInfoBentoNode.getBoolean(STACKINFO_YARD_PARTIAL_OVERHANG);
    long sectionInfoRow = inStackInfoBentoNode.getLong(STACKINFO_SECTION_INFO_ROW);
    Long topTierPosKey = null;
    // The top-tier key is optional. A null key never matches in compareSerializable, so topTierPos
    // then stays null.
    if ((attribute = inStackInfoBentoNode.findAttribute(STACKINFO_TOP_TIER_POS)) != null) {
      topTierPosKey = inStackInfoBentoNode.getLong(STACKINFO_TOP_TIER_POS);
    }
    IPositionable topTierPos = null;
    List<IPositionable> positionables = new ArrayList<>();
    // Full mode decodes each embedded positionable in its stored order and picks out the top-tier
    // one by key in the same pass.
    if (inRetrieveFullPositionables) {
      List<String> positionableStrings = inStackInfoBentoNode.getStringArray(STACKINFO_POSITIONABLES);
      for (String posString: positionableStrings) {
        byte[] positionableBytes = mapper.readValue(posString, byte[].class);
        IPositionable positionable = (IPositionable) SerializableUtils.fromByteArray(positionableBytes);
        positionables.add(positionable);
        if (compareSerializable(positionable.getKey(), topTierPosKey)) {
          topTierPos = positionable;
        }
      }
    } else {
      // Key-only mode keeps the order of inPositionables, not the order of the stored keys. The
      // break adds each positionable at most once. Keys read as Integer still match Long keys
      // through compareSerializable.
      String posKeysString = inStackInfoBentoNode.getString(STACKINFO_POSITIONABLES);
      List<Serializable> positionableKeys = mapper.readValue(posKeysString, List.class);
      for (IPositionable positionable: inPositionables) {
        for (Serializable posKey: positionableKeys) {
          if (compareSerializable(positionable.getKey(), posKey)) {
            positionables.add(positionable);
            break;
          }
        }
        // The top-tier positionable is searched for across the whole input list, so it is found
        // even when its key is not in this stack's key list.
        if (compareSerializable(positionable.getKey(), topTierPosKey)) {
          topTierPos = positionable;
        }
      }
    }

    // The arguments must follow the StackInfo constructor's parameter order. Neighbour links and
    // the section reference are not set here.
    StackInfo newStackInfo = new StackInfo(stackGKey,
                                         rowIndex,
                                         column,
                                         name,
                                         altName,
                                         stackStatus,
                                         extendData,
                                         topTierPos,
                                         topTierCntrNominalLength,
                                         topTier,
                                         height,
                                         nominalLengthCount,
                                         sectionFactorCount,
                                         stkHCsCount,
                                         stkNonHCsCount,
                                         movesPut,
                                         movesFetch,
                                         movesImminentPut,
                                         movesImminentFetch,
                                         lowestPutWiPos,
                                         hasHoles,
                                         isHungInto,
                                         maxStowableTier,
                                         is20BasicLengthPresent,
                                         is40BasicLengthPresent,
                                         overhangeeStacksNameList,
                                         positionables,
                                         blockingFactorMap,
                                         tierNameMap,
                                         edStrategy,
                                         sectionInfoRow);

    return newStackInfo;
  }

  private static void populateOverhangeeStackInfosAndSectionInfo(@NotNull StackInfo inStackInfo,
                                                          @NotNull List<StackInfo> inStackInfoList,
                                                          List<SectionInfo> inSectionInfoList) {
    // i counts the overhangee slots filled so far. A name with no stack of that name is skipped
    // without using a slot. For example, names A, B, C with an array of length 2 and no stack
    // named B put A in slot 0 and C in slot 1, then stop.
    int i=0;
    for (String name: inStackInfo.getOverhangeeStackNames()) {
      for (StackInfo stackInfo: inStackInfoList) {
        if (StringUtils.equals(stackInfo.getName(), name)) {
          inStackInfo.setOverhangeeStack(i++, stackInfo);
          break;
        }
      }
      if (i == inStackInfo.getOverhangeeStacks().length) {
        break;
      }
    }
    for (SectionInfo sectionInfo: inSectionInfoList) {
      // The stack is linked to the first section whose row equals its recorded section row. With
      // no match, the section reference is left unchanged.
      if (sectionInfo.getRow() == inStackInfo.getSectionInfoRow()) {
        inStackInfo.setSectionInfo(sectionInfo);
        break;
      }
    }
  }
  /****************************************************************************************
   * section info serialization
   ***************************************************************************************/
  private static BentoNode sectionInfoToBentoNode(SectionInfo inSectionInfo) {
    // Section nodes are read back in child order, and the name in the node title is not used for
    // lookup.
    BentoNode sectInfoBentoNode = new BentoNode("SectionInfo " + inSectionInfo.getName());
    sectInfoBentoNode.addBoolean(SECTIONINFO_HUNG_INTO, inSectionInfo.getIsHungInto());
    sectInfoBentoNode.addBoolean(SECTIONINFO_HAS_OCCUPANT, inSectionInfo.getHasOccupant());
    sectInfoBentoNode.addBoolean(SECTIONINFO_IS_45_BLOCKER, inSectionInfo.getIsPotential45FtBlocker());
    sectInfoBentoNode.addBoolean(SECTIONINFO_PARTIAL_HUNG, inSectionInfo.getIsPartialHungInto());
    sectInfoBentoNode.addLong(SECTIONINFO_MAX_HANG_AFT, inSectionInfo.getMaxHangAftRowIndex());
    sectInfoBentoNode.addLong(SECTIONINFO_MAX_HANG_FORE, inSectionInfo.getMaxHangForeRowIndex());
    sectInfoBentoNode.addLong(SECTIONINFO_MAX_OVERHANG_AFT, inSectionInfo.getMaxOverhangAftCm());
    sectInfoBentoNode.addLong(SECTIONINFO_MAX_OVERHANG_FORE, inSectionInfo.getMaxOverhangForeCm());
    sectInfoBentoNode.addBoolean(SECTIONINFO_EXTENDS_BOTH_DIR, inSectionInfo.getExtendsBothDirections());
    sectInfoBentoNode.addLong(SECTIONINFO_HANG_AFT_ROW, inSectionInfo.getHangAftSectionInfoRow());
    sectInfoBentoNode.addLong(SECTIONINFO_HANG_FORE_ROW, inSectionInfo.getHangForeSectionInfoRow());
    sectInfoBentoNode.addString(SECTIONINFO_NAME, inSectionInfo.getName());
    sectInfoBentoNode.addLong(SECTIONINFO_ROW, inSectionInfo.getRow());
    sectInfoBentoNode.addLong(SECTIONINFO_MIN_COL, inSectionInfo.getMinColumn());
    sectInfoBentoNode.addLong(SECTIONINFO_MAX_COL, inSectionInfo.getMaxColumn());
    sectInfoBentoNode.addDouble(SECTIONINFO_LENGTH, inSectionInfo.getSectionLengthCm());
    sectInfoBentoNode.addString(SECTIONINFO_LENGTHS_ALLOWED, inSectionInfo.getLengthsAllowed().getKey());
    // The strategy is written only when non-null; the reader yields null when the attribute is
    // absent.
    if (inSectionInfo.getEdStrategy() != null) {
      sectInfoBentoNode.addString(SECTIONINFO_STRATEGY, inSectionInfo.getEdStrategy());
    }
    sectInfoBentoNode.addLong(SECTIONINFO_EXTEND_DATA, sectionInfoExtendDataToBitmap(inSectionInfo.getExtendData()));

    return sectInfoBentoNode;
  }

  /**
   * Reverses sectionInfoToBentoNode field by field. Hang-aft and hang-fore neighbours come back as
   * plain row numbers, to be linked to sections later.
   */
  private static SectionInfo sectionInfoFromBentoNode(@NotNull BentoNode inSectionInfoBentoNode) {
    boolean isHungInto = inSectionInfoBentoNode.getBoolean(SECTIONINFO_HUNG_INTO);
    boolean hasOccupant = inSectionInfoBentoNode.getBoolean(SECTIONINFO_HAS_OCCUPANT);
    boolean isPotential45FtBlocker = inSectionInfoBentoNode.getBoolean(SECTIONINFO_IS_45_BLOCKER);
    boolean isPartialHungInto = inSectionInfoBentoNode.getBoolean(SECTIONINFO_PARTIAL_HUNG);
    long maxHangAftRowIndex = inSectionInfoBentoNode.getLong(SECTIONINFO_MAX_HANG_AFT);
    long maxHangForeRowIndex = inSectionInfoBentoNode.getLong(SECTIONINFO_MAX_HANG_FORE);
    long maxOverhangAftCm = inSectionInfoBentoNode.getLong(SECTIONINFO_MAX_OVERHANG_AFT);
    long maxOverhangForeCm = inSectionInfoBentoNode.getLong(SECTIONINFO_MAX_OVERHANG_FORE);
    boolean extendsBothDir = inSectionInfoBentoNode.getBoolean(SECTIONINFO_EXTENDS_BOTH_DIR);
    long hangAftSectionInfoRow = inSectionInfoBentoNode.getLong(SECTIONINFO_HANG_AFT_ROW);
    long hangForeSectionInfoRow = inSectionInfoBentoNode.getLong(SECTIONINFO_HANG_FORE_ROW);
    String name = inSectionInfoBentoNode.getString(SECTIONINFO_NAME);
    long row = inSectionInfoBentoNode.getLong(SECTIONINFO_ROW);
    long minColumn = inSectionInfoBentoNode.getLong(SECTIONINFO_MIN_COL);
    long maxColumn = inSectionInfoBentoNode.getLong(SECTIONINFO_MAX_COL);
    double sectionLengthCm = inSectionInfoBentoNode.getDouble(SECTIONINFO_LENGTH);
    SectionLengthsAllowedEnum lengthsAllowed = SectionLengthsAllowedEnum.getEnum(inSectionInfoBentoNode.getString(SECTIONINFO_LENGTHS_ALLOWED));
    SectionInfo.ExtendData extendData = sectionInfoExtendDataFromBitmap(inSectionInfoBentoNode.getLong(SECTIONINFO_EXTEND_DATA));
    BentoAttribute attribute;
    String edStrategy = null;
    if ((attribute = inSectionInfoBentoNode.findAttribute(SECTIONINFO_STRATEGY)) != null) {
      edStrategy = inSectionInfoBentoNode.getString(SECTIONINFO_STRATEGY);
    }

    SectionInfo sectionInfo = new SectionInfo(isHungInto,
                                              hasOccupant,
                                              isPotential45FtBlocker,
                                              isPartialHungInto,
                                              maxHangAftRowIndex,
                                              maxHangForeRowIndex,
                                              maxOverhangAftCm,
                                              maxOverhangForeCm,
                                              extendsBothDir,
                                              hangAftSectionInfoRow,
                                              hangForeSectionInfoRow,
                                              name,
                                              row,
                                              minColumn,
                                              maxColumn,
                                              sectionLengthCm,
                                              lengthsAllowed,
                                              extendData,
                                              edStrategy);

    return sectionInfo;
  }

  private static void populateStacksAndHungSections(@NotNull SectionInfo inSectionInfo,
                                              @NotNull List<SectionInfo> inSectionInfoList,
                                              @NotNull List<StackInfo> inStackInfoList) {
    // The aft and fore neighbours are found by row number, and the scan stops once both are set.
    // If one row has no match, the whole list is scanned and that neighbour stays unset. If both
    // rows are equal, the same section fills both.
    boolean populatedAft = false;
    boolean populatedFore = false;
    for (SectionInfo sectionInfo: inSectionInfoList) {
      if (sectionInfo.getRow() == inSectionInfo.getHangAftSectionInfoRow()) {
        inSectionInfo.setHangAftSection(sectionInfo);
        populatedAft = true;
      }
      if (sectionInfo.getRow() == inSectionInfo.getHangForeSectionInfoRow()) {
        inSectionInfo.setHangForeSection(sectionInfo);
        populatedFore = true;
      }
      if (populatedAft && populatedFore) {
        break;
      }
    }

    // populate stacks
    for (StackInfo stackInfo: inStackInfoList) {
      // This appends every stack whose row index equals the section's row. Calling it twice on the
      // same section therefore adds each stack twice.
      if (stackInfo.getRowIndex() == inSectionInfo.getRow()) {
        inSectionInfo.getStacks().add(stackInfo);
      }
    }
  }
  /****************************************************************************************
   * decking container serialization
   ***************************************************************************************/
  private static BentoNode deckingContainerToBentoNode(@NotNull IDeckingContainer inDeckingContainer) throws Exception {
    // With no mode given, the full positionable is embedded in the container node.
    return deckingContainerToBentoNode(inDeckingContainer, true);
  }

  private static BentoNode deckingContainerToBentoNode(@NotNull IDeckingContainer inDeckingContainer,
                                                       boolean inSaveFullPositionable) throws JsonProcessingException {

    String unitID = inDeckingContainer.getUnitId();
    IPositionable positionable = inDeckingContainer.getPositionable();
    if (positionable != null) {
      // When a positionable exists, the node name uses the unit id read from its value object
      // rather than getUnitId().
      unitID = inDeckingContainer.getPositionable().getValueObject().getFieldString(UnitField.EQS_EQ_ID_FULL);
    }
    BentoNode dCntrNode = new BentoNode("DeckingContainer " + unitID);
    // if the positionable is there, store either the whole positionable or just its key
    if (positionable != null) {
      if (inSaveFullPositionable) {
        byte[] posBytes = SerializableUtils.toByteArray(positionable);
        ObjectMapper mapper = new ObjectMapper();
        String positionableStr = mapper.writeValueAsString(posBytes);
        dCntrNode.addString(DECKINGCONTAINER_POSITIONABLE, positionableStr);
      } else {
      // In key-only mode the positionable's key must be a Long; otherwise the cast throws
      // ClassCastException.
      dCntrNode.addLong(DECKINGCONTAINER_POSITIONABLE, (Long) positionable.getKey());
      }
    } else {

      // Without a positionable, every container field is stored explicitly. The next planned
      // position and the planned stack key are optional and are written only when non-null.
      dCntrNode.addLong(DECKINGCONTAINER_UFV_GKEY, (Long) inDeckingContainer.getUfvGkey());
      dCntrNode.addString(DECKINGCONTAINER_NOM_LENGTH, inDeckingContainer.getNomLength().getKey());
      dCntrNode.addString(DECKINGCONTAINER_BASIC_LENGTH, inDeckingContainer.getBasicLen().getKey());
      dCntrNode.addDouble(DECKINGCONTAINER_HEIGHT, inDeckingContainer.getHeightCm());
      if (inDeckingContainer.getNextPlanPosName() != null) {
        dCntrNode.addString(DECKINGCONTAINER_NEXT_POS, inDeckingContainer.getNextPlanPosName());
      }
      dCntrNode.addBoolean(DECKINGCONTAINER_ISREEFER, inDeckingContainer.isReefer());
      dCntrNode.addLong(DECKINGCONTAINER_OB_VISIT, inDeckingContainer.getObCarrierVisitKey());
      dCntrNode.addString(DECKINGCONTAINER_OB_MODE, inDeckingContainer.getOutboundMode().getKey());
      dCntrNode.addString(DECKINGCONTAINER_STK_FACTOR, inDeckingContainer.getStackingFactor());
      dCntrNode.addString(DECKINGCONTAINER_SCT_FACTOR, inDeckingContainer.getSectionFactor());
      // The move time is stored as an instant and read back as a Date with getInstant.
      dCntrNode.addInstant(DECKINGCONTAINER_MOVE_TIME, inDeckingContainer.getMoveTime());
      dCntrNode.addBoolean(DECKINGCONTAINER_MOVE_TIME_BASED_ON_VESSEL_TIME,
                           inDeckingContainer.isMoveTimeBasedOnVesselTime());
      dCntrNode.addDouble(DECKINGCONTAINER_WEIGHT, inDeckingContainer.getWeight());
      dCntrNode.addBoolean(DECKINGCONTAINER_ISEMPTY, inDeckingContainer.isEmpty());
      dCntrNode.addLong(DECKINGCONTAINER_STACK_KEY, (Long) inDeckingContainer.getCurStackKey());
      dCntrNode.addString(DECKINGCONTAINER_STACK_NAME, inDeckingContainer.getCurStackName());
      dCntrNode.addLong(DECKINGCONTAINER_ROW_MIN, inDeckingContainer.getDeckingRangeRowMin());
      dCntrNode.addLong(DECKINGCONTAINER_ROW_MAX, inDeckingContainer.getDeckingRangeRowMax());
      dCntrNode.addString(DECKINGCONTAINER_UNIT_ID, inDeckingContainer.getUnitId());
      dCntrNode.addLong(DECKINGCONTAINER_PREFERRED_ROW, inDeckingContainer.getPreferredRowIndex());
      if (inDeckingContainer.getPlannedStackKey() != null) {
        dCntrNode.addLong(DECKINGCONTAINER_PLANNED_STACK_KEY, inDeckingContainer.getPlannedStackKey());
      }
    }
    return dCntrNode;
  }

  private static IDeckingContainer deckingContainerFromBentoNode(@NotNull BentoNode inBentoNode) throws IOException, ClassNotFoundException {
    // With no mode given, full mode is used with an empty lookup list, so only nodes written in
    // full mode are read correctly.
    return deckingContainerFromBentoNode(inBentoNode, true, Collections.emptyList());
  }

  private static IDeckingContainer deckingContainerFromBentoNode(@NotNull BentoNode inBentoNode,
                                                                 boolean inRetrieveFullPositionable,
                                                                 @NotNull List<IPositionable> inPositionables)
      throws IOException, ClassNotFoundException {
    IDeckingContainer dCntr;
    // positionable attribute is present, so positionable is here, just retrieve it
    BentoString attributeStr;
    // Presence of the positionable attribute decides which form the node is in. The attribute
    // holds a string in full mode and a Long in key-only mode, so it is only tested for presence.
    if (inBentoNode.findAttribute(DECKINGCONTAINER_POSITIONABLE) != null) {
      IPositionable positionable = null;
      if (!inRetrieveFullPositionable) {
        // In key-only mode the stored long is matched with compareSerializable. A key with no
        // match leaves positionable null, and the container is then built around null.
        long positionableKey = inBentoNode.getLong(DECKINGCONTAINER_POSITIONABLE);
        for (IPositionable posByKey: inPositionables) {
          if (compareSerializable(posByKey.getKey(), positionableKey)) {
            positionable = posByKey;
            break;
          }
        }
      } else {
        String positionableStr = inBentoNode.getString(DECKINGCONTAINER_POSITIONABLE);
        ObjectMapper mapper = new ObjectMapper();
        byte[] positionableBytes = mapper.readValue(positionableStr, byte[].class);
        positionable = (IPositionable) SerializableUtils.fromByteArray(positionableBytes);
      }
      dCntr = new DeckingContainer(positionable);
    } else {
      // This explicit form reads every field written by the non-positionable branch. Only the next
      // position and the planned stack key are checked for presence first.
      Long ufvGkey = inBentoNode.getLong(DECKINGCONTAINER_UFV_GKEY);
      EquipNominalLengthEnum nomLength = EquipNominalLengthEnum.getEnum(inBentoNode.getString(DECKINGCONTAINER_NOM_LENGTH));
      EquipBasicLengthEnum basicLength = EquipBasicLengthEnum.getEnum(inBentoNode.getString(DECKINGCONTAINER_BASIC_LENGTH));
      Double height = inBentoNode.getDouble(DECKINGCONTAINER_HEIGHT);
      String nextPos = null;
      if ((attributeStr = (BentoString) inBentoNode.findAttribute(DECKINGCONTAINER_NEXT_POS)) != null) {
        nextPos = attributeStr.getValue();
      }
      Boolean isReefer = inBentoNode.getBoolean(DECKINGCONTAINER_ISREEFER);
      Long obVisitKey = inBentoNode.getLong(DECKINGCONTAINER_OB_VISIT);
      LocTypeEnum obMode = LocTypeEnum.getEnum(inBentoNode.getString(DECKINGCONTAINER_OB_MODE));
      String stackingFactor = inBentoNode.getString(DECKINGCONTAINER_STK_FACTOR);
      String sectionFactor = inBentoNode.getString(DECKINGCONTAINER_SCT_FACTOR);
      Date moveTime = inBentoNode.getInstant(DECKINGCONTAINER_MOVE_TIME);
      boolean moveTimeBasedOnVesselTime = inBentoNode.getBoolean(DECKINGCONTAINER_MOVE_TIME_BASED_ON_VESSEL_TIME);
      Double weight = inBentoNode.getDouble(DECKINGCONTAINER_WEIGHT);
      Boolean isEmpty = inBentoNode.getBoolean(DECKINGCONTAINER_ISEMPTY);
      Long stackKey = inBentoNode.getLong(DECKINGCONTAINER_STACK_KEY);
      String stackName = inBentoNode.getString(DECKINGCONTAINER_STACK_NAME);
      Long rowMin = inBentoNode.getLong(DECKINGCONTAINER_ROW_MIN);
      Long rowMax = inBentoNode.getLong(DECKINGCONTAINER_ROW_MAX);
      String unitId = inBentoNode.getString(DECKINGCONTAINER_UNIT_ID);
      Long preferredRow = inBentoNode.getLong(DECKINGCONTAINER_PREFERRED_ROW);
      BentoAttribute attributeStackKey;
      Long plannedStackKey = null;
      if ((attributeStackKey = inBentoNode.findAttribute(DECKINGCONTAINER_PLANNED_STACK_KEY)) != null) {
        // The planned stack key is read through getValueAsObject and cast, matching the Long
        // written by addLong.
        plannedStackKey = (Long) attributeStackKey.getValueAsObject();
      }
      // The arguments follow the constructor's parameter order, which differs from the write
      // order; for example, unitId comes second here.
      dCntr = new DeckingContainer(ufvGkey,
                 unitId,
                 basicLength,
                 nomLength,
                 height,
                 nextPos,
                 isReefer,
                 obVisitKey,
                 obMode,
                 stackingFactor,
                 sectionFactor,
                 moveTime,
                 moveTimeBasedOnVesselTime,
                 weight,
                 isEmpty,
                 stackKey,
                 stackName,
                 rowMin,
                 rowMax,
                 preferredRow,
                 plannedStackKey);
    }

    return dCntr;
  }

  /****************************************************************************************
   * bit mask
   ***************************************************************************************/
  static long sectionInfoExtendDataToBitmap(SectionInfo.ExtendData inExtendData) {
    // Example: with only the 20-foot and ascending flags set, the bitmap is 1 + 4096 = 4097.
    // Because each mask is a distinct bit added at most once, the sum equals a bitwise OR.
    long bitmap = 0;
    if (inExtendData._extendOpposesBlock20s) {
      bitmap += MASK_20;
    }
    if (inExtendData._extendOpposesBlock24s) {
      bitmap += MASK_24;
    }
    if (inExtendData._extendOpposesBlock30s) {
      bitmap += MASK_30;
    }
    if (inExtendData._extendOpposesBlock35s) {
      bitmap += MASK_35;
    }
    if (inExtendData._extendOpposesBlock40s) {
      bitmap += MASK_40;
    }
    if (inExtendData._extendOpposesBlock45s) {
      bitmap += MASK_45;
    }
    if (inExtendData._extendOpposesBlock48s) {
      bitmap += MASK_48;
    }
    if (inExtendData._extendOpposesBlock53s) {
      bitmap += MASK_53;
    }
    if (inExtendData._extendBlockAscending) {
      bitmap += MASK_ASND;
    }

    return bitmap;
  }

  static SectionInfo.ExtendData sectionInfoExtendDataFromBitmap(long inBitmap) {
    // Each flag is true when its bit is set. For 4097: 4097 & MASK_20 = 1 gives true, 4097 &
    // MASK_40 = 0 gives false, and 4097 & MASK_ASND = 4096 gives true. Bits outside the masks are
    // ignored.
    boolean extendOpposesBlock20s = (inBitmap & MASK_20) == 0 ? false : true;
    boolean extendOpposesBlock24s = (inBitmap & MASK_24) == 0 ? false : true;
    boolean extendOpposesBlock30s = (inBitmap & MASK_30) == 0 ? false : true;
    boolean extendOpposesBlock35s = (inBitmap & MASK_35) == 0 ? false : true;
    boolean extendOpposesBlock40s = (inBitmap & MASK_40) == 0 ? false : true;
    boolean extendOpposesBlock45s = (inBitmap & MASK_45) == 0 ? false : true;
    boolean extendOpposesBlock48s = (inBitmap & MASK_48) == 0 ? false : true;
    boolean extendOpposesBlock53s = (inBitmap & MASK_53) == 0 ? false : true;
    boolean extendBlockAscending = (inBitmap & MASK_ASND) == 0 ? false : true;

    SectionInfo.ExtendData extendData = new SectionInfo.ExtendData(extendOpposesBlock20s,
                                                                   extendOpposesBlock24s,
                                                                   extendOpposesBlock30s,
                                                                   extendOpposesBlock35s,
                                                                   extendOpposesBlock40s,
                                                                   extendOpposesBlock45s,
                                                                   extendOpposesBlock48s,
                                                                   extendOpposesBlock53s,
                                                                   extendBlockAscending);

    return extendData;
  }

  /****************************************************************************************
   * special comparison - Long and Integer values are compared by their long value;
   * values of any other type count as 0
   * @param inVal1
   * @param inVal2
   * @return true or false
   */
  static boolean compareSerializable(Serializable inVal1, Serializable inVal2) {
    // A null on either side never matches, even when both sides are null. Lookups with an absent
    // key therefore find nothing.
    if ((inVal1 == null) || (inVal2 == null)) {
      return false; // at least one value is null, return false
    }

    // check equal first
    if (inVal1.equals(inVal2)) {
      return true;
    }

    long val1 = 0L, val2 = 0L;
    if (inVal1 instanceof Long) {
      val1 = (Long) inVal1;
    } else if (inVal1 instanceof Integer) {
      val1 = (Integer) inVal1;
    }

    if (inVal2 instanceof Long) {
      val2 = (Long) inVal2;
    } else if (inVal2 instanceof Integer) {
      val2 = (Integer) inVal2;
    }

    return (val1 == val2);
  }

  /**
   * Maps the stored text of a LocTypeEnum map key back to its constant. Text that matches none of
   * the cases falls back to UNKNOWN instead of raising an error.
   */
  public static class LocTypeEnumKeyDeserializer extends KeyDeserializer {
    @Override
    public Object deserializeKey(String inKey, DeserializationContext inCtxt) throws JsonProcessingException {
      switch (inKey) {
        case "LocTypeEnum[VESSEL]":
          return LocTypeEnum.VESSEL;
        case "LocTypeEnum[UNKNOWN]":
          return LocTypeEnum.UNKNOWN;
        case "LocTypeEnum[COMMUNITY]":
          return LocTypeEnum.COMMUNITY;
        case "LocTypeEnum[CONTAINER]":
          return LocTypeEnum.CONTAINER;
        case "LocTypeEnum[RAILCAR]":
          return LocTypeEnum.RAILCAR;
        case "LocTypeEnum[SEA]":
          return LocTypeEnum.SEA;
        case "LocTypeEnum[TRAIN]":
          return LocTypeEnum.TRAIN;
        case "LocTypeEnum[TRUCK]":
          return LocTypeEnum.TRUCK;
        case "LocTypeEnum[YARD]":
          return LocTypeEnum.YARD;
        default:
          return LocTypeEnum.UNKNOWN;
      }
    }
  }

  /**
   * Only NOM20, NOM40 and NOM45 are recognised. Any other key text, including other nominal
   * lengths, is read as NOMXX.
   */
  public static class NominalLengthEnumKeyDeserializer extends KeyDeserializer {
    @Override
    public Object deserializeKey(String inKey, DeserializationContext inCtxt) throws JsonProcessingException {
      switch (inKey) {
        case "EquipNominalLengthEnum[NOM20]":
          return EquipNominalLengthEnum.NOM20;
        case "EquipNominalLengthEnum[NOM40]":
          return EquipNominalLengthEnum.NOM40;
        case "EquipNominalLengthEnum[NOM45]":
          return EquipNominalLengthEnum.NOM45;
        default:
          return EquipNominalLengthEnum.NOMXX;
      }
    }
  }

  /**
   * Splits the text on the first '=', the next ',', a second '=' and the closing '}'. Example:
   * "{x=ABC, y=42}" gives sub1 "ABC, y=42}", strFirst "ABC", sub2 "42}", strSecond "42", hence the
   * Tuple ("ABC", 42L). The first element stays a String whatever its original type.
   */
  static Tuple fromTupleSerializedString(String inTupleDeserilizedString) {
    String sub1 = StringUtils.substringAfter(inTupleDeserilizedString, "=");
    String strFirst = StringUtils.substringBefore(sub1, ",");
    String sub2 = StringUtils.substringAfter(sub1, "=");
    String strSecond = StringUtils.substringBefore(sub2, "}");
    if (StringUtils.isNumeric(strSecond)) {
      return Tuple.create(strFirst, Long.valueOf(strSecond));
    }
    // When the second part is not all digits, for example "-7" or "4.5", the pair (0, 0) is
    // returned instead.
    return Tuple.create(0, 0);
  }

  /**
   * Registering this module makes the mapper's readValue use LocTypeEnumKeyDeserializer for
   * LocTypeEnum map keys.
   */
  public static class LocTypeEnumKeyDeserializerModule extends SimpleModule {
    public LocTypeEnumKeyDeserializerModule() {
      addKeyDeserializer(LocTypeEnum.class, new LocTypeEnumKeyDeserializer());
    }
  }

  /**
   * Registering this module makes the mapper's readValue use NominalLengthEnumKeyDeserializer for
   * EquipNominalLengthEnum map keys.
   */
  public static class NominalLengthEnumKeyDeserializerModule extends SimpleModule {
    public NominalLengthEnumKeyDeserializerModule() {
      addKeyDeserializer(EquipNominalLengthEnum.class, new NominalLengthEnumKeyDeserializer());
    }
  }
}
