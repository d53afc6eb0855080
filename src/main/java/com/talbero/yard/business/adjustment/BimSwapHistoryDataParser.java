/*
 * Turns block-impact swap data into a text report, and also builds that data. The two static
 * populate methods copy fields from a source work instruction, and from either a target work
 * instruction or a target unit visit, into a flat map. Its keys are a SOURCE or TARGET prefix
 * joined to a suffix constant, and the data provider supplies rehandle counts and CHE zone
 * coverage. getFormattedSwapDetails reads such a map back through buildSectionMaps, which groups
 * the values into four ordered sections keyed by display label, then lays each section out as
 * padded, tab-separated rows. The static label map, filled once in the static block, links each
 * data key the report shows to its label.
 */
package com.talbero.yard.business.adjustment;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.yard.business.SwapHistoryDataParser;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Block Impact Minimizer specific parser for swap data
 */
public class BimSwapHistoryDataParser implements SwapHistoryDataParser {


    /**
     * Build a data structure with contents that easily map to rows in a table/grid report
     *
     * @param inDetails data read from details argument of AdjustmentGrouping
     */
    private static List<Map<String, String>> buildSectionMaps(@NotNull Map<String, Object> inDetails) {
        // Sections are added in display order (settings, source container, target container,
        // solver names), and getFormattedSwapDetails prints them in that order.
        List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
        // Date and time formats in populateSectionMaps follow the locale of the user bound to the
        // current thread.
        Locale locale = ContextHelper.getThreadUserContext().getUserLocale();

        // These casts expect Integer values, and a value of another type throws
        // ClassCastException. A missing window size throws NullPointerException when it is unboxed
        // to pass as populateSectionMaps' long parameter.
        Integer impactWinSizesec = (Integer) inDetails.get(IMPACT_WINDOW_SIZE_SEC);
        Integer impactIntervalSizeSec = (Integer) inDetails.get(IMPACT_INTERVAL_SIZE_SEC);
        Integer impactOffsetSizeSec = (Integer) inDetails.get(IMPACT_OFFSET_SIZE_SEC);
        Long solStartTime = (Long) inDetails.get(SOLUTION_START_TIME);
        // The solution start time must be present: new Date takes a primitive long, so a null Long
        // throws NullPointerException on unboxing.
        Date start = new Date(solStartTime);

        // LinkedHashMap keeps rows in insertion order. Keys are display labels, so two data keys
        // with the same label would collapse into one row.
        Map<String, String> labelsMap = new LinkedHashMap<String, String>();
        // String.valueOf on a null Integer yields the text null, so a missing setting prints as
        // null rather than failing.
        labelsMap.put(DATA_VALUE_CONTS_TO_LABELS.get(IMPACTED_BLOCK_THRESHOLD), String.valueOf((Integer) inDetails.get(IMPACTED_BLOCK_THRESHOLD)));
        labelsMap.put(DATA_VALUE_CONTS_TO_LABELS.get(IMPACT_WINDOW_SIZE_SEC), String.valueOf(impactWinSizesec));
        labelsMap.put(DATA_VALUE_CONTS_TO_LABELS.get(IMPACT_INTERVAL_SIZE_SEC), String.valueOf(impactIntervalSizeSec));
        labelsMap.put(DATA_VALUE_CONTS_TO_LABELS.get(IMPACT_OFFSET_SIZE_SEC), String.valueOf(impactOffsetSizeSec));
        maps.add(labelsMap);

        Map<String, String> sourceMap = new LinkedHashMap<String, String>();
        Map<String, String> targetMap = new LinkedHashMap<String, String>();

        // Fills both maps in one pass using the label map as lookup. The source map gets the
        // Container 1 labels and the target map gets the Container 2 labels.
        populateSectionMaps(DATA_VALUE_CONTS_TO_LABELS, inDetails, sourceMap, targetMap, start, impactWinSizesec, locale);

        maps.add(sourceMap);
        maps.add(targetMap);

        Date targetPeriodEnd, targetPeriodStart;
        targetPeriodEnd = new Date();
        targetPeriodStart = new Date();
        Integer targetBlockTimePeriod = (Integer) inDetails.get(TARGET_BLOCK_TIME_PERIOD);
        // Unboxing here needs both TARGET_BLOCK_TIME_PERIOD and the window size to be present; if
        // either is missing, a NullPointerException is thrown.
        targetPeriodStart.setTime(start.getTime() + targetBlockTimePeriod * impactWinSizesec);
        targetPeriodEnd.setTime(targetPeriodStart.getTime() + impactWinSizesec);

        Map<String, String> fourth = new LinkedHashMap<String, String>();
        maps.add(fourth);
        // These values are cast to String, so the details map must hold text or null under the
        // four solver name keys.
        fourth.put(DATA_VALUE_CONTS_TO_LABELS.get(SOLVER_THREAD_NAME), (String) inDetails.get(SOLVER_THREAD_NAME));
        fourth.put(DATA_VALUE_CONTS_TO_LABELS.get(CONFIG_PROVIDER_NAME), (String) inDetails.get(CONFIG_PROVIDER_NAME));
        fourth.put(DATA_VALUE_CONTS_TO_LABELS.get(DATA_PROVIDER_NAME), (String) inDetails.get(DATA_PROVIDER_NAME));
        fourth.put(DATA_VALUE_CONTS_TO_LABELS.get(SOLVE_STRATEGY_NAME), (String) inDetails.get(SOLVE_STRATEGY_NAME));

        return maps;
    }

    /**
     * Each section starts with two newlines, and each entry becomes one row: a tab, the label
     * padded to the longest known label, two tabs, then the value. For example, label WQ with
     * value WQ_A becomes a tab, WQ plus 27 spaces, two tabs, WQ_A and a newline, because the
     * longest label, Container 1 N4 Equipment Type, has 29 characters.
     */
    @Override
    public String getFormattedSwapDetails(@NotNull Map<String, Object> inDetails) {
        StringBuilder retVal = new StringBuilder();
        List<Map<String, String>> sections = buildSectionMaps(inDetails);
        for (Map<String, String> section : sections) {
            retVal.append("\n\n");
            for (Map.Entry<String, String> entry : section.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();
                retVal.append("\t");
                // Padding uses the longest label in the whole label map, not just this section's,
                // so every section lines up in the same columns.
                retVal.append(padRightToMaxLen(key));
                retVal.append("\t\t");
                // A null value is appended as the text null.
                retVal.append(val);
                retVal.append("\n");
            }
        }
        return retVal.toString();
    }

    /**
     * Populate a map used for adjustments attached to a WORK INSTRUCTION
     * Compute and add in that data object other values that can be derived from the input work instruction objects:
     * - Re-handle count and ...
     *
     * @param inDataProvider interface to compute re-handles
     */
    public static void populateWiSwapData(@NotNull Map<String, Object> inSwapData, @NotNull final WorkInstruction inSourceWi,
                                          @NotNull final WorkInstruction inTargetWi,
                                          @NotNull final IBlockImpactMinimizerDataProvider inDataProvider) {
        // Both instructions get the same fields and are told apart only by prefix. The map ties
        // each prefix to its instruction, so one loop body serves both.
        String[] stType = {SOURCE_PREFIX, TARGET_PREFIX};
        Map<String, WorkInstruction> stMap = new HashMap<String, WorkInstruction>();
        stMap.put(SOURCE_PREFIX, inSourceWi);
        stMap.put(TARGET_PREFIX, inTargetWi);
        for (String stPrefix : stType) {
            WorkInstruction entryWI = stMap.get(stPrefix);
            // Values are stored as returned, not converted to text. populateSectionMaps later
            // formats EMT as a date-time only when it is a Long.
            inSwapData.put(stPrefix + WI_EMT, entryWI.getWiEstimatedMoveTime());
            inSwapData.put(stPrefix + WI_PUSHRATE_TIME_OFFSET, entryWI.getWiPushrateTimeOffset());
            inSwapData.put(stPrefix + WI_WQ, entryWI.getWiWorkQueue().getWqName());
            inSwapData.put(stPrefix + WI_SEQ, entryWI.getWiSequence());
            inSwapData.put(stPrefix + WI_IS_TANDEM_WITH_NEXT, entryWI.getWiIsTandemWithNext());
            inSwapData.put(stPrefix + WI_IS_TANDEM_WITH_PREVIOUS, entryWI.getWiIsTandemWithPrevious());
            // Planned position is the instruction's to-position and last known position is its
            // from-position, unlike the pool variant, which reads the unit visit's last known
            // position.
            inSwapData.put(stPrefix + UNIT_PLANNED_POS, entryWI.getWiToPosition());
            inSwapData.put(stPrefix + UNIT_LAST_KNOWN_POS, entryWI.getWiFromPosition());
            // These chained getters assume the instruction carries a unit visit whose unit,
            // category, equipment and type are all set; any null link throws NullPointerException.
            inSwapData.put(stPrefix + UNIT_ID, entryWI.getWiUfv().getUfvUnit().getUnitId());
            inSwapData.put(stPrefix + UNIT_CATEGORY, entryWI.getWiUfv().getUfvUnit().getUnitCategory().getKey());
            inSwapData.put(stPrefix + UNIT_EQUIP_TYPE, entryWI.getWiUfv().getUfvUnit().getUnitEquipment().getEqEquipType().getEqtypId());
            inSwapData.put(stPrefix + UNIT_FREIGHT_KIND, entryWI.getWiUfv().getUfvUnit().getUnitFreightKind().getKey());
            // Tier height comes from the unit visit's last known position, not from the
            // instruction's from-position recorded just above.
            inSwapData.put(stPrefix + UNIT_TIER_HEIGHT, entryWI.getWiUfv().getUfvLastKnownPosition().getPosTier());

            // Re-handles are linked to the carried UFV. The value are not stored on the WI and they neet to be computed
            // This is done in data provider
            inSwapData.put(stPrefix + UNIT_REHANDLES, inDataProvider.getRehandleCountForWi(entryWI.getPrimaryKey()));

            // When the provider finds no CHE zone the key is left out, and the report later shows
            // null for that row.
            ValueHolder cheZone = inDataProvider.findCheZoneCoveringUnitForWIGkey(entryWI.getWiGkey());
            if (cheZone != null) {
                inSwapData.put(stPrefix + UNIT_CHE_ZONE_COVERAGE, cheZone.getFieldValue(ArgoField.CHEZONE_SEL_BLOCK));
            }
        }
    }

    /**
     * Populate a map used for adjustments attached to a POOL CONTAINER
     * Compute and add in that data object other values that can be derived from the input objects:
     * - Re-handle count and ...
     *
     * @param inDataProvider interface to compute re-handles
     */
    public static void populatePoolContainerSwapData(@NotNull Map<String, Object> inSwapData,
                                                     @NotNull final WorkInstruction inSourceWi,
                                                     @NotNull final UnitFacilityVisit inTargetUfv,
                                                     @NotNull final IBlockImpactMinimizerDataProvider inDataProvider) {
        // The source side reads from the work instruction and the target side from a unit visit
        // with no instruction, so each value is chosen by prefix. Instruction-only fields get n/a,
        // false or null on the target side.
        String[] stType = {SOURCE_PREFIX, TARGET_PREFIX};

        for (String stPrefix : stType) {
            // The target EMT of n/a is a String, which populateSectionMaps prints as is.
            inSwapData.put(stPrefix + WI_EMT, SOURCE_PREFIX.equals(stPrefix) ? inSourceWi.getWiEstimatedMoveTime() : "n/a");
            inSwapData.put(stPrefix + WI_PUSHRATE_TIME_OFFSET, SOURCE_PREFIX.equals(stPrefix) ? inSourceWi.getWiPushrateTimeOffset() : "n/a");
            inSwapData.put(stPrefix + WI_WQ, SOURCE_PREFIX.equals(stPrefix) ? inSourceWi.getWiWorkQueue().getWqName() : "n/a");
            inSwapData.put(stPrefix + WI_SEQ, SOURCE_PREFIX.equals(stPrefix) ? inSourceWi.getWiSequence() : "n/a");
            inSwapData.put(stPrefix + WI_IS_TANDEM_WITH_NEXT, SOURCE_PREFIX.equals(stPrefix) ? inSourceWi.getWiIsTandemWithNext() : false);
            inSwapData.put(stPrefix + WI_IS_TANDEM_WITH_PREVIOUS, SOURCE_PREFIX.equals(stPrefix) ? inSourceWi.getWiIsTandemWithPrevious() : false);
            inSwapData.put(stPrefix + UNIT_PLANNED_POS, SOURCE_PREFIX.equals(stPrefix) ? inSourceWi.getWiToPosition() : null);
            // Both sides take the unit visit's last known position here, whereas
            // populateWiSwapData stores the instruction's from-position under the same key.
            inSwapData.put(stPrefix + UNIT_LAST_KNOWN_POS, SOURCE_PREFIX.equals(stPrefix) ? inSourceWi.getWiUfv().getUfvLastKnownPosition() : inTargetUfv.getUfvLastKnownPosition());
            // The source zone is looked up by instruction gkey and the target zone by unit visit
            // primary key. A null result leaves the key unset on that side only.
            ValueHolder cheZone = SOURCE_PREFIX.equals(stPrefix) ? inDataProvider.findCheZoneCoveringUnitForWIGkey(inSourceWi.getWiGkey()) :
                    inDataProvider.findCheZoneCoveringUnitForUfvGkey(inTargetUfv.getPrimaryKey());
            if (cheZone != null) {
                inSwapData.put(stPrefix + UNIT_CHE_ZONE_COVERAGE, cheZone.getFieldValue(ArgoField.CHEZONE_SEL_BLOCK));
            }
            // Once the unit is picked by prefix, its fields are read the same way for both sides.
            Unit unit = SOURCE_PREFIX.equals(stPrefix) ? inSourceWi.getWiUfv().getUfvUnit() : inTargetUfv.getUfvUnit();
            inSwapData.put(stPrefix + UNIT_ID, unit.getUnitId());
            inSwapData.put(stPrefix + UNIT_CATEGORY, unit.getUnitCategory().getKey());
            inSwapData.put(stPrefix + UNIT_EQUIP_TYPE, unit.getUnitEquipment().getEqEquipType().getEqtypId());
            inSwapData.put(stPrefix + UNIT_FREIGHT_KIND, unit.getUnitFreightKind().getKey());
            // Picks the visit whose last known position supplies the tier height; a missing
            // position throws NullPointerException.
            UnitFacilityVisit ufv = SOURCE_PREFIX.equals(stPrefix) ? inSourceWi.getWiUfv() : inTargetUfv;
            inSwapData.put(stPrefix + UNIT_TIER_HEIGHT, ufv.getUfvLastKnownPosition().getPosTier());

            // Re-handles are linked to the carried UFV. The value are not stored on the WI and they neet to be computed
            // This is done in data provider
            inSwapData.put(stPrefix + UNIT_REHANDLES, SOURCE_PREFIX.equals(stPrefix) ?
                    inDataProvider.getRehandleCountForWi(inSourceWi.getPrimaryKey()) :
                    inDataProvider.getRehandleCountForUfv(inTargetUfv.getPrimaryKey())
            );
        }
    }

    /**
     * Fills the source and target section maps from the details map, using inDataMap to turn each
     * prefixed data key into its display label. Rows go in a fixed order: unit id, block, WI
     * count, WQ, planned location, EMT, CHE cover, rehandles, freight kind, equipment type,
     * category, tier height, sort reasons. That is the order the report prints. A missing detail
     * yields a null value, or the text null for Integer fields, but EMT gets no row unless it is a
     * Long or a String.
     */
    static void populateSectionMaps(@NotNull Map<String, String> inDataMap, @NotNull Map<String, Object> inDetails,
                                    @NotNull Map<String, String> inoutMap1, @NotNull Map<String, String> inoutMap2, Date inStart, long inImpactWinSizeSec, @NotNull Locale inLocale) {
        // The window is in seconds, so it is multiplied by 1000 to get milliseconds: a start of
        // 10:00 with a window of 900 gives an end of 10:15. The product is computed in long
        // because the parameter is long.
        Date firstPeriodEnd = new Date(inStart.getTime() + (inImpactWinSizeSec * 1000));
        String[] stType = new String[]{SOURCE_PREFIX, TARGET_PREFIX};
        Map<String, Map<String, String>> stMap = new HashMap<String, Map<String, String>>();
        stMap.put(SOURCE_PREFIX, inoutMap1);
        stMap.put(TARGET_PREFIX, inoutMap2);
        // Both formatters use the short style for the given locale: df for full EMT timestamps, tf
        // for the bare times in the WI count row.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, inLocale);
        DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT, inLocale);
        for (String stPrefix : stType) {
            Map<String, String> mapToUpdate = stMap.get(stPrefix);
            mapToUpdate.put(inDataMap.get(stPrefix + UNIT_ID), (String) inDetails.get(stPrefix + UNIT_ID));
            // Block keys carry no prefix, so the source side explicitly takes the impacted block
            // and the target side the target block.
            String blockName = SOURCE_PREFIX.equals(stPrefix) ? IMPACTED_BLOCK_NAME : TARGET_BLOCK_NAME;
            mapToUpdate.put(inDataMap.get(blockName), (String) inDetails.get(blockName));
            String blockWiCount = SOURCE_PREFIX.equals(stPrefix) ? IMPACTED_BLOCK_WI_COUNT : TARGET_BLOCK_WI_COUNT;
            // Both sides describe the same first period from the start, for example 12 WI in time
            // period [10:00 to 10:15]. This label is looked up in the static map directly, not in
            // inDataMap.
            mapToUpdate.put(DATA_VALUE_CONTS_TO_LABELS.get(blockWiCount), (Integer) inDetails.get(blockWiCount) + " WI in time period [" + tf.format(inStart) + " to " + tf.format(firstPeriodEnd) + "]");
            mapToUpdate.put(inDataMap.get(stPrefix + WI_WQ), (String) inDetails.get(stPrefix + WI_WQ));
            mapToUpdate.put(inDataMap.get(stPrefix + UNIT_PLANNED_POS), (String) inDetails.get(stPrefix + UNIT_PLANNED_POS));
            // EMT may be a Long of epoch milliseconds, formatted as a short date-time, or a String
            // such as the n/a written for pool targets, copied unchanged.
            Object emt = inDetails.get(stPrefix + WI_EMT);
            if (emt instanceof Long) {
                mapToUpdate.put(inDataMap.get(stPrefix + WI_EMT), df.format(new Date((Long) emt)));
            } else if (emt instanceof String) {
                mapToUpdate.put(inDataMap.get(stPrefix + WI_EMT), (String) emt);
            }
            // An absent CHE zone key gives a null value here, since the populate methods skip it
            // when no zone is found.
            mapToUpdate.put(inDataMap.get(stPrefix + UNIT_CHE_ZONE_COVERAGE), (String) inDetails.get(stPrefix + UNIT_CHE_ZONE_COVERAGE));
            // String.valueOf turns a missing rehandle or tier count into the text null, while a
            // non-Integer value throws ClassCastException.
            mapToUpdate.put(inDataMap.get(stPrefix + UNIT_REHANDLES), String.valueOf((Integer) inDetails.get(stPrefix + UNIT_REHANDLES)));
            mapToUpdate.put(inDataMap.get(stPrefix + UNIT_FREIGHT_KIND), (String) inDetails.get(stPrefix + UNIT_FREIGHT_KIND));
            mapToUpdate.put(inDataMap.get(stPrefix + UNIT_EQUIP_TYPE), (String) inDetails.get(stPrefix + UNIT_EQUIP_TYPE));
            mapToUpdate.put(inDataMap.get(stPrefix + UNIT_CATEGORY), (String) inDetails.get(stPrefix + UNIT_CATEGORY));
            mapToUpdate.put(inDataMap.get(stPrefix + UNIT_TIER_HEIGHT), String.valueOf((Integer) inDetails.get(stPrefix + UNIT_TIER_HEIGHT)));
            mapToUpdate.put(inDataMap.get(stPrefix + SORT_REASONS), (String) inDetails.get(stPrefix + SORT_REASONS));

        }
    }

    /**
     * Scans every label on each call, and padRightToMaxLen calls it once per printed row. With the
     * current labels it returns 29; an empty map would give 0 and leave keys unpadded.
     */
    private static int getLargestLabelLen() {
        int largestLabelLen = 0;
        for (String label : DATA_VALUE_CONTS_TO_LABELS.values()) {
            if (label.length() > largestLabelLen) {
                largestLabelLen = label.length();
            }
        }
        return largestLabelLen;
    }

    private static String padRightToMaxLen(String inStr) {
        return StringUtils.rightPad(inStr, getLargestLabelLen());
    }

    /**
     * Maps each data key to its display label and is filled by the static block during class
     * initialization, so this declaration must stay above that block. buildSectionMaps passes it
     * to populateSectionMaps as inDataMap.
     */
    final static Map<String, String> DATA_VALUE_CONTS_TO_LABELS = new HashMap<String, String>();
    public static final String IMPACTED_BLOCK_NAME = "IMPACTED_BLOCK_NAME";
    public static final String IMPACTED_BLOCK_THRESHOLD = "IMPACTED_BLOCK_THRESHOLD";
    public static final String IMPACTED_BLOCK_WI_COUNT = "IMPACTED_BLOCK_WI_COUNT";
    public static final String SOLUTION_START_TIME = "SOLUTION_START_TIME";
    public static final String IMPACT_WINDOW_SIZE_SEC = "IMPACT_WINDOW_SIZE_SEC";
    public static final String IMPACT_INTERVAL_SIZE_SEC = "IMPACT_INTERVAL_SIZE_SEC";
    public static final String IMPACT_OFFSET_SIZE_SEC = "IMPACT_OFFSET_SIZE_SEC";
    public static final String SOLVER_THREAD_NAME = "SOLVER_THREAD_NAME";
    public static final String CONFIG_PROVIDER_NAME = "CONFIG_PROVIDER_NAME";
    public static final String DATA_PROVIDER_NAME = "DATA_PROVIDER_NAME";
    public static final String SOLVE_STRATEGY_NAME = "SOLVE_STRATEGY_NAME";
    /**
     * Suffix constants start with an underscore, so SOURCE_PREFIX + WI_EMT gives SOURCE_WI_EMT.
     * Keys without one, such as TARGET_BLOCK_NAME, stand alone.
     */
    public static final String WI_EMT = "_WI_EMT";
    public static final String WI_PUSHRATE_TIME_OFFSET = "_WI_PUSHRATE_TIME_OFFSET";
    public static final String WI_WQ = "_WI_WQ";
    public static final String WI_IS_TANDEM_WITH_NEXT = "_WI_IS_TANDEM_WITH_NEXT";
    public static final String WI_IS_TANDEM_WITH_PREVIOUS = "_WI_IS_TANDEM_WITH_PREVIOUS";
    public static final String WI_SEQ = "_WI_SEQ";
    public static final String UNIT_CHE_ZONE_COVERAGE = "_UNIT_CHE_ZONE_COVERAGE";
    public static final String UNIT_ID = "_UNIT_ID";
    public static final String UNIT_FREIGHT_KIND = "_UNIT_FREIGHT_KIND";
    public static final String UNIT_EQUIP_TYPE = "_UNIT_EQUIP_TYPE";
    public static final String UNIT_CATEGORY = "_UNIT_CATEGORY";
    public static final String UNIT_PLANNED_POS = "_UNIT_PLANNED_POS";
    public static final String UNIT_LAST_KNOWN_POS = "_UNIT_LAST_KNOWN_POS";
    public static final String UNIT_REHANDLES = "_UNIT_REHANDLES";
    public static final String UNIT_TIER_HEIGHT = "_UNIT_TIER_HEIGHT";
    public static final String SORT_REASONS = "_SORT_REASONS";
    /**
     * Joined to IMPACTED or TARGET, these give IMPACTED_BLOCK_NAME, TARGET_BLOCK_NAME and the
     * matching WI count keys, which the static block labels in a loop.
     */
    public static final String BLOCK_NAME = "_BLOCK_NAME";
    public static final String BLOCK_WI_COUNT = "_BLOCK_WI_COUNT";
    public static final String TARGET_BLOCK_NAME = "TARGET_BLOCK_NAME";
    public static final String TARGET_BLOCK_TIME_PERIOD = "TARGET_BLOCK_TIME_PERIOD";
    public static final String TARGET_BLOCK_WI_COUNT = "TARGET_BLOCK_WI_COUNT";
    public static final String SOURCE_UNIT_CARRIER_VISIT = "SOURCE_UNIT_CARRIER_VISIT";
    public static final String TARGET_UNIT_CARRIER_VISIT = "TARGET_UNIT_CARRIER_VISIT";
    /**
     * The populate methods and populateSectionMaps must use these same prefixes for a stored value
     * to find its label.
     */
    public static final String SOURCE_PREFIX = "SOURCE";
    public static final String TARGET_PREFIX = "TARGET";
    public static final String IMPACTED_PREFIX = "IMPACTED";


    /**
     * Built in the static block and wrapped as unmodifiable, so any attempt to add or remove
     * entries throws.
     */
    public static final List<String> RECOMMENDED_DETAILS_PROPS;

    static {
        DATA_VALUE_CONTS_TO_LABELS.put(IMPACTED_BLOCK_THRESHOLD, "ImpactThreshold");
        DATA_VALUE_CONTS_TO_LABELS.put(IMPACT_WINDOW_SIZE_SEC, "ImpactWindowSizeSec");
        DATA_VALUE_CONTS_TO_LABELS.put(IMPACT_INTERVAL_SIZE_SEC, "ImpactIntervalSizeSec");
        DATA_VALUE_CONTS_TO_LABELS.put(IMPACT_OFFSET_SIZE_SEC, "ImpactOffsetSizeSec");
        // IMPACTED labels its block High Impact Block and TARGET labels it Low Impact Block. Both
        // WI count keys share the label Impact, and they land in different section maps.
        for (String prefix : Arrays.asList(IMPACTED_PREFIX, TARGET_PREFIX)) {
            String highOrLow = IMPACTED_PREFIX.equals(prefix) ? "High " : "Low ";
            DATA_VALUE_CONTS_TO_LABELS.put(prefix + BLOCK_NAME, highOrLow + "Impact Block");
            DATA_VALUE_CONTS_TO_LABELS.put(prefix + BLOCK_WI_COUNT, "Impact");
        }

        // index numbers the container labels, 1 for SOURCE and 2 for TARGET, so per-container rows
        // differ between the two sections. WQ, EMT and Planned Location are shared labels because
        // each side has its own map.
        int index = 1;
        for (String prefix : Arrays.asList(SOURCE_PREFIX, TARGET_PREFIX)) {
            String labelCntrId = SOURCE_PREFIX.equals(prefix) ? "Container Id" : "Swapped with";
            DATA_VALUE_CONTS_TO_LABELS.put(prefix + UNIT_ID, labelCntrId);
            DATA_VALUE_CONTS_TO_LABELS.put(prefix + WI_WQ, "WQ");
            DATA_VALUE_CONTS_TO_LABELS.put(prefix + UNIT_PLANNED_POS, "Planned Location");
            DATA_VALUE_CONTS_TO_LABELS.put(prefix + WI_EMT, "EMT");

            DATA_VALUE_CONTS_TO_LABELS.put(prefix + UNIT_CHE_ZONE_COVERAGE, "Container " + index + " Che Cover");
            DATA_VALUE_CONTS_TO_LABELS.put(prefix + UNIT_REHANDLES, "Container " + index + " Rehandles");
            DATA_VALUE_CONTS_TO_LABELS.put(prefix + UNIT_FREIGHT_KIND, "Container " + index + " N4 Freight Kind");
            DATA_VALUE_CONTS_TO_LABELS.put(prefix + UNIT_EQUIP_TYPE, "Container " + index + " N4 Equipment Type");
            DATA_VALUE_CONTS_TO_LABELS.put(prefix + UNIT_CATEGORY, "Container " + index + " N4 Category");
            DATA_VALUE_CONTS_TO_LABELS.put(prefix + UNIT_TIER_HEIGHT, "Container " + index + " Tier Height");
            DATA_VALUE_CONTS_TO_LABELS.put(prefix + SORT_REASONS, "Container " + index + " Sort Reasons");
            index++;
        }

        // These four labels key the fourth section built in buildSectionMaps.
        DATA_VALUE_CONTS_TO_LABELS.put(SOLVER_THREAD_NAME, "Thread Name");
        DATA_VALUE_CONTS_TO_LABELS.put(CONFIG_PROVIDER_NAME, "Config Provider");
        DATA_VALUE_CONTS_TO_LABELS.put(DATA_PROVIDER_NAME, "Data Provider");
        DATA_VALUE_CONTS_TO_LABELS.put(SOLVE_STRATEGY_NAME, "Solve Strategy");

        // Entries are built from the same prefix and suffix constants that the populate methods
        // and populateSectionMaps use, so renaming a constant changes both at once.
        RECOMMENDED_DETAILS_PROPS = Collections.unmodifiableList(
                Arrays.asList(IMPACTED_BLOCK_NAME, TARGET_BLOCK_NAME,
                        IMPACTED_BLOCK_THRESHOLD, IMPACTED_BLOCK_WI_COUNT, SOLUTION_START_TIME, IMPACT_WINDOW_SIZE_SEC,
                        TARGET_BLOCK_TIME_PERIOD, IMPACT_INTERVAL_SIZE_SEC, IMPACT_OFFSET_SIZE_SEC, SOLVER_THREAD_NAME,
                        TARGET_PREFIX + WI_EMT, SOURCE_PREFIX + WI_WQ, TARGET_PREFIX + WI_WQ,
                        SOURCE_PREFIX + WI_EMT, TARGET_PREFIX + WI_EMT,
                        SOURCE_PREFIX + WI_SEQ, TARGET_PREFIX + WI_SEQ,

                        SOURCE_PREFIX + UNIT_CHE_ZONE_COVERAGE, TARGET_PREFIX + UNIT_CHE_ZONE_COVERAGE,
                        SOURCE_PREFIX + UNIT_ID, TARGET_PREFIX + UNIT_ID,
                        SOURCE_PREFIX + UNIT_FREIGHT_KIND, SOURCE_PREFIX + UNIT_EQUIP_TYPE, SOURCE_PREFIX + UNIT_CATEGORY,
                        TARGET_PREFIX + UNIT_FREIGHT_KIND, TARGET_PREFIX + UNIT_EQUIP_TYPE, TARGET_PREFIX + UNIT_CATEGORY,
                        SOURCE_PREFIX + UNIT_PLANNED_POS, TARGET_PREFIX + UNIT_PLANNED_POS,
                        TARGET_PREFIX + UNIT_TIER_HEIGHT, SOURCE_PREFIX + UNIT_TIER_HEIGHT,
                        TARGET_PREFIX + UNIT_REHANDLES, SOURCE_PREFIX + UNIT_REHANDLES,
                        TARGET_PREFIX + BLOCK_WI_COUNT,
                        SOURCE_PREFIX + SORT_REASONS, TARGET_PREFIX + SORT_REASONS,

                        SOLVE_STRATEGY_NAME, CONFIG_PROVIDER_NAME, DATA_PROVIDER_NAME));

    }
}
