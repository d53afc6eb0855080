package com.talbero.yard.data.allocations;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.xps.model.SharedParameters;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.filters.filterprocessor.PositionableFilterProcessor;
import com.talbero.inventory.business.filters.filterutils.FilterErrorType;
import com.talbero.inventory.business.filters.filterutils.FilterFields;
import com.talbero.inventory.business.filters.model.PositionableFilter;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.YardConfig;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.data.access.IYardDeckingDataAccessor;
import com.talbero.yard.deckingengine.model.DeckingAllocationGroup;
import com.talbero.yard.deckingengine.model.DeckingAllocationRange;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class YardAllocationHelper {
    public boolean checkSlotInAllocation(List<DeckingAllocationGroup> inDagList, @NotNull StackInfo inStackInfo,
                                         long inTier, boolean inIsDefaultStrategyEnforced) {
        // A tier of zero or less means the slot just above the current top of the stack; for a top
        // tier of 3 the check is made against tier 4.
        long theTier = inTier > 0 ? inTier : inStackInfo.getTopTier() + 1;

        // Groups whose active flag is null are skipped like inactive ones, but logged as an error
        // because the attribute should always be set.
        for (DeckingAllocationGroup dag : inDagList) {
            // skip allocation group if inactive
            if (dag.getActive() == null) {
                LOGGER.error("Allocation Group gkey=" + dag.getDagKey() + " has NULL 'active' attribute. Ignoring it.");
                continue;
            } else if (!dag.getActive()) {
                LOGGER.debug("Allocation Group gkey=" + dag.getDagKey() + " is not active. Ignoring it.");
                continue;
            }


            for (DeckingAllocationRange dar : dag.getDarList()) {

                if (dar.isSlotInStackCovered(inStackInfo, theTier)) {
                    String filterName = dag.getFilterName();
                    if (filterName != null) {
                        inStackInfo.setAllocationFilterName(filterName);
                    }
                    String agName = dag.getAgName();
                    if (agName != null) {
                        inStackInfo.setAllocationGroupName(agName);
                    }

                    // When the default strategy is enforced it replaces the range's own strategy,
                    // so every covered slot reports the same strategy name.
                    String arEdStrategy = inIsDefaultStrategyEnforced ? SharedParameters.getDefaultStrategyName() : dar.getArEdStrategy();
                    // Add ED strategy name of this allocation range on stack info
                    if (arEdStrategy != null && !arEdStrategy.equals(inStackInfo.getEdStrategy())) {
                        inStackInfo.setEDStrategy(arEdStrategy);
                    }
                    // The first covering range of the first active group wins; later groups and
                    // ranges are never consulted, so list order decides the allocation.
                    return true;
                } else {
                    // With enforcement on, the default strategy is set even for ranges that do not
                    // cover the slot, so the stack info carries it when no range matches and false
                    // is returned.
                    if (inIsDefaultStrategyEnforced) {
                        inStackInfo.setEDStrategy(SharedParameters.getDefaultStrategyName());
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the gkeys of the allocation groups in which the UFV may be placed, in order of preference.
     *
     * Each AllocationGroup:
     * 1. is an ordered list of slots to put equipment in
     * 2. references a Filter - put the ones matching the filter in these slots.
     * 3. has a flag telling whether it accepts overflow once an earlier group has already matched
     *
     * The first matching group is always admitted. Further matching groups are only admitted if they accept overflow,
     * and the search stops at an admitted overflow group that is flagged "look no further".
     */
    @NotNull
    public List<Long> getAllocationGroupsForUfv(@NotNull final Long inUfvGKey, @NotNull final IYardDeckingDataAccessor inDataAccessor) {
        CodeTimer ct = new CodeTimer(LOGGER, Level.DEBUG);

        // The response: AgGKeys where the UFV can be found
        List<Long> response = new ArrayList<Long>();

        // Get the data: the ordered allocation group list
        List<ValueHolder> agVhList = inDataAccessor.getOrderedAllocationGroupList();

        // Now we check the UFV against the AGs, in list order.
        for (ValueHolder agValueHolder : agVhList) {

            // Only accept non-direct AGs
            Boolean isDirect = (Boolean) agValueHolder.getFieldValue(InventoryField.AG_DIRECT);
            // Direct groups are never returned here, whatever their filter or flags say.
            if (Boolean.TRUE.equals(isDirect)) {
                continue;
            }

            // Double check we have a good Filter we can access
            Long allocationFilterPKey = (Long) agValueHolder.getFieldValue(InventoryField.AG_OWNER_REF);
            if (allocationFilterPKey == null) {
                LOGGER.error("No AF pKey defined for AG " + agValueHolder);
                continue;
            }

            // Start by the easy...
            if (!ufvMatchesAg(inUfvGKey, agValueHolder, inDataAccessor)) {
                continue;
            }

            // Hit an AG, but not the filter... Example: FULL in a EMPTY block,
            // Business Rule: Skip to next AG if the filter does not match
            if (!ufvFitsFilter(inUfvGKey, allocationFilterPKey, inDataAccessor)) {
                continue;
            }

            // Order of the returned list follows the accessor's ordered group list, which gives
            // the preference order to callers.
            if (response.isEmpty()) {
                // The first one is always admitted
                response.add((Long) agValueHolder.getFieldValue(InventoryField.AG_GKEY));
            } else {
                // All additional options must accept overflow, even if they match the filter and categories.
                if (!Boolean.TRUE.equals((Boolean) agValueHolder.getFieldValue(InventoryField.AG_ACCEPT_OVERFLOW))) {
                    continue;
                }
                // The AG is okay
                response.add((Long) agValueHolder.getFieldValue(InventoryField.AG_GKEY));

                // Stop going forward if this AG says to look no further
                if (Boolean.TRUE.equals((Boolean) agValueHolder.getFieldValue(InventoryField.AG_LOOK_NO_FURTHER))) {
                    break;
                }
            }
        }

        ct.reportInterval("Found " + response.size() + " AGs for UFV");
        return response;
    }

    protected boolean ufvMatchesAg(@NotNull final Long inUfvGKey, @NotNull final ValueHolder inAgVh, @NotNull final IYardDeckingDataAccessor inDataAccessor) {
        // Get a Positionable, this method expects an UFV
        IPositionable ufvPositionable = inDataAccessor.getUfvPositionable(inUfvGKey);
        if (ufvPositionable == null) {
            LOGGER.error("Null UFV returned for gKey: " + inUfvGKey);
            return false;
        }

        // Value Object for fast-access
        ValueObject ufvVO = ufvPositionable.getValueObject();
        if (ufvVO == null) {
            LOGGER.error("Null Value Object returned for UFV: " + ufvPositionable);
            return false;
        }

        // Get the AG's filter
        Long allocationFilterPKey = (Long) inAgVh.getFieldValue(InventoryField.AG_OWNER_REF);
        PositionableFilter filterForAG = inDataAccessor.getPositionableFilterFromPkey(allocationFilterPKey);
        // The filter returned for the key is dereferenced without a null check; an empty filter is
        // what marks a missing one.
        if (filterForAG.isEmptyPosFilter()) {
            LOGGER.error("Null filter object for AG: " + inAgVh);
            return false;
        }

        String agID = filterForAG.getName();
        final String ufvID = (String) ufvVO.getFieldValue(UnitField.UFV_UNIT_ID);
        LOGGER.debug("Checking AG <" + filterForAG.getName() + "> for match with UFV <" + ufvID + ">");

        // Skip any AG that is NOT ACTIVE
        Boolean isActive = (Boolean) inAgVh.getFieldValue(InventoryField.AG_ACTIVE);
        // Only an explicit FALSE rejects the group; a null active flag is treated as active here.
        if (Boolean.FALSE.equals(isActive)) {
            LOGGER.debug("AG <" + agID + "> inactive");
            return false;
        }

        // Check Category (FIRST)
        if (!ufvMatchesAgCategory(ufvVO, inAgVh)) {
            return false;
        }

        // Check POD (SECOND)
        final String agPOD = (String) inAgVh.getFieldValue(InventoryField.AG_DISCHARGE_PORT);
        if (!StringUtils.isEmpty(agPOD)) {
            String ufvPOD = (String) ufvVO.getFieldValue(UnitField.UFV_POD_ID);
            // A POD of "%" (after trimming) matches any UFV POD; an empty POD skips the check. A
            // UFV without a POD fails against any other value.
            if (!PERCENT_STR.equals(agPOD.trim()) && !agPOD.equals(ufvPOD)) {
                LOGGER.debug("AG POD <" + agPOD + "> does not match UFV POD <" + ufvPOD + ">");
                return false;
            }
        }

        // Check AgKind (THIRD)
        if (!ufvMatchesAgKind(inUfvGKey, ufvVO, inAgVh, inDataAccessor)) {
            return false;
        }

        // Check Booking (FOURTH)
        final String agBooking = (String) inAgVh.getFieldValue(InventoryField.AG_BOOKING);
        if (!StringUtils.isEmpty(agBooking) && !PERCENT_STR.equals(agBooking.trim())) {
            String ufvBooking = (String) ufvVO.getFieldValue(UnitField.UFV_DEPART_ORDER_NBR);
            if (!agBooking.equals(ufvBooking)) {
                LOGGER.debug("AG Booking <" + agBooking + "> does not match UFV Booking <" + ufvBooking + ">");
                return false;
            }
        }

        // Check Special Stow (FIFTH)
        final String agSpecialStow = (String) inAgVh.getFieldValue(InventoryField.AG_SPECIAL_STOW);
        if (!StringUtils.isEmpty(agSpecialStow) && !PERCENT_STR.equals(agSpecialStow.trim())) {
            String ufvStow = (String) ufvVO.getFieldValue(UnitField.UFV_UNIT_SPECIAL_STOW_ID);
            if (!agSpecialStow.equals(ufvStow)) {
                LOGGER.debug("AG Special Stow <" + agSpecialStow + "> does not match UFV Special Stow <" + ufvStow + ">");
                return false;
            }
        }

        // Check AG MIN Weight ( SIXTH )
        final Long agMinWgt = (Long) inAgVh.getFieldValue(InventoryField.AG_WEIGHT_LOWER);
        // A lower bound of zero or less means no minimum. A UFV with no recorded weight fails
        // whenever a bound is set.
        if (agMinWgt != null && agMinWgt > 0) {
            Double ufvWgt = (Double) ufvVO.getFieldValue(UnitField.UFV_GOODS_AND_CTR_WT_KG);
            // Both bounds are inclusive: a 20000 kg unit passes a minimum of 20000 and a maximum
            // of 20000.
            if (ufvWgt == null || agMinWgt > ufvWgt) {
                LOGGER.debug("AG Min Weight <" + agMinWgt + "> over UFV weight <" + ufvWgt + ">");
                return false;
            }
        }

        // Check AG MAX Weight ( SEVENTH )
        final Long agMaxWgt = (Long) inAgVh.getFieldValue(InventoryField.AG_WEIGHT_UPPER);
        if (agMaxWgt != null && agMaxWgt > 0) {
            Double ufvWgt = (Double) ufvVO.getFieldValue(UnitField.UFV_GOODS_AND_CTR_WT_KG);
            if (ufvWgt == null || agMaxWgt < ufvWgt) {
                LOGGER.debug("AG Max Weight <" + agMaxWgt + "> under UFV weight <" + ufvWgt + ">");
                return false;
            }
        }

        LOGGER.debug("AG Match");
        return true;
    }

    private static boolean ufvFitsFilter(@NotNull final Long inUfvGKey, @NotNull final Long inFilterPKey, @NotNull final IYardDeckingDataAccessor inDataAccessor) {
        PositionableFilter filterForAG = inDataAccessor.getPositionableFilterFromPkey(inFilterPKey);

        if (!filterForAG.isEmptyPosFilter()) {
            // Run the UFV through the allocation filter
            PositionableFilterProcessor aPFP = new PositionableFilterProcessor(filterForAG, inUfvGKey);

            FilterErrorType filterError = aPFP.positionableFitsFilter();
            if (!FilterErrorType.eNoError.equals(filterError)) {
                LOGGER.debug("Allocation filter did not match, error: <" + filterError + ">");
            } else {
                LOGGER.debug("Ufv matches allocation filter " + filterForAG.getName());
            }

            return FilterErrorType.eNoError.equals(filterError);
        } else {
            // The logged gkey is the UFV's, not the group's, despite the message wording.
            LOGGER.error("No Allocation Filter found for Allocation Group gKey: " + inUfvGKey);
        }

        return false;
    }

    private static boolean ufvMatchesAgCategory(@NotNull final ValueObject inUfvVO, @NotNull final ValueHolder inAgVh) {
        final String agCatStr = (String) inAgVh.getFieldValue(InventoryField.AG_CATEGORY);

        // A % matches any category.
        if (agCatStr != null && PERCENT_STR.equals(agCatStr.trim())) {
            return true;
        }

        // Convert category to enum and check.
        final UnitCategoryEnum agCat = FilterFields.xpsStringToCategory(agCatStr);
        if (agCat != null) {
            final UnitCategoryEnum ufvCat = (UnitCategoryEnum) inUfvVO.getFieldValue(UnitField.UFV_CATEGORY);

            // Import groups accept only import units, with no transshipment equivalence.
            if (UnitCategoryEnum.IMPORT.equals(agCat)) {
                if (!UnitCategoryEnum.IMPORT.equals(ufvCat)) {
                    // Import is strict
                    LOGGER.debug("AG Category <IMPORT> does not match UFV category <" + ufvCat + ">");
                    return false;
                }
            } else {

                boolean isExportAG = UnitCategoryEnum.EXPORT.equals(agCat);
                boolean isExportUFV = UnitCategoryEnum.EXPORT.equals(ufvCat);

                // To include transhipment category as Export category.
                if (YardConfig.TRANSSHIP_AND_EXPORT_TREATED_SAME_IN_DECKING.isOn(ContextHelper.getThreadUserContext())) {
                    isExportAG = UnitCategoryEnum.EXPORT.equals(agCat) || UnitCategoryEnum.TRANSSHIP.equals(agCat);
                    isExportUFV = UnitCategoryEnum.EXPORT.equals(ufvCat) || UnitCategoryEnum.TRANSSHIP.equals(ufvCat);
                }

                // Apart from that export equivalence, categories must be identical; enum identity
                // is used for the comparison.
                if (!(isExportAG && isExportUFV) && !(agCat == ufvCat)) {

                    LOGGER.debug("AG Category <" + agCat + "> does not match UFV category <" + ufvCat + ">");
                    return false;
                }
            }
        }

        return true;
    }

    /* Kind of reference held by an allocation group.
     * The stored kind value is used as an index into values(), so the order must match the values.
     */
    protected enum AgKind {
        UNKNOWN(0),
        VESSEL(1),
        LINEOP(2),
        SERVICE(3),
        TRAIN(4),
        GROUP(5),
        POW(6);

        private final int _value;

        AgKind(int inValue) {
            _value = inValue;
        }

        public int getValue() {
            return _value;
        }

        public Long getLongValue() {
            return (long) _value;
        }
    }



    /**
     * Matches the UFV against the AG's reference value according to the AG kind.
     */
    private static boolean ufvMatchesAgKind(@NotNull final Long inUfvGKey, @NotNull final ValueObject inUfvVO, @NotNull final ValueHolder inAgVh,
                                            @NotNull IYardDeckingDataAccessor inDataAccessor) {
        // Check the AG reference value (unless empty or a %)
        final String agVesRef = (String) inAgVh.getFieldValue(InventoryField.AG_VESSEL_REF);
        // An empty or "%" reference skips the kind check entirely, so the kind value is only read
        // when a concrete reference is set.
        if (!StringUtils.isEmpty(agVesRef) && !PERCENT_STR.equals(agVesRef.trim())) {

            // Verify the Ref Kind
            final Long agKindValue = (Long) inAgVh.getFieldValue(InventoryField.AG_KIND);
            AgKind agKind = AgKind.UNKNOWN;

            if (agKindValue != null && agKindValue <= AgKind.POW.getLongValue()) {
                // The stored kind is used directly as an index into values(), so the enum
                // constants must stay in value order (UNKNOWN=0 ... POW=6); the bound check above
                // stops only values over 6. A stored kind of 4 selects TRAIN; a missing kind stays
                // UNKNOWN and falls to the default branch.
                agKind = AgKind.values()[agKindValue.intValue()]; // Depends on enum order!
            }

            switch (agKind) {
                case VESSEL:
                    // Vessel lookup: IB visit for imports, OB visit otherwise
                    final UnitCategoryEnum ufvCat = (UnitCategoryEnum) inUfvVO.getFieldValue(UnitField.UFV_CATEGORY);
                    String cvId;
                    // Vessel and service references are compared against the inbound side for
                    // import units and the outbound side for every other category, including units
                    // with no category.
                    if (UnitCategoryEnum.IMPORT.equals(ufvCat)) {
                        cvId = (String) inUfvVO.getFieldValue(UnitField.UFV_ACTUAL_IB_ID);
                        if (!agVesRef.equals(cvId)) {
                            LOGGER.debug("AG Vessel <" + agVesRef + "> does not match UFV IB Visit <" + cvId + ">");
                            return false;
                        }
                    } else {
                        cvId = (String) inUfvVO.getFieldValue(UnitField.UFV_INTENDED_OB_ID);
                        if (!agVesRef.equals(cvId)) {
                            LOGGER.debug("AG Vessel <" + agVesRef + "> does not match UFV OB Visit <" + cvId + ">");
                            return false;
                        }
                    }
                    break;
                case LINEOP:
                    final String ufvLineOp = (String) inUfvVO.getFieldValue(UnitField.UFV_LINE_OPERATOR_ID);
                    if (!agVesRef.equals(ufvLineOp)) {
                        LOGGER.debug("AG LineOp <" + agVesRef + "> does not match UFV <" + ufvLineOp + ">");
                        return false;
                    }
                    break;
                case SERVICE:
                    //AgKind.SERVICE lookup for IB and OB UFVs
                    final UnitCategoryEnum serviceUfvCat = (UnitCategoryEnum) inUfvVO.getFieldValue(UnitField.UFV_CATEGORY);
                    if (UnitCategoryEnum.IMPORT.equals(serviceUfvCat)) {
                        final String ufvIbService = (String) inUfvVO.getFieldValue(UnitField.UFV_IB_CVD_SERVICE_ID);
                        if (!agVesRef.equals(ufvIbService)) {
                            LOGGER.debug("AG Service <" + agVesRef + "> does not match UFV IB Service <" + ufvIbService + ">");
                            return false;
                        }
                    } else {
                        final String ufvObService = (String) inUfvVO.getFieldValue(UnitField.UFV_INTENDED_OB_CVD_SERVICE_ID);
                        if (!agVesRef.equals(ufvObService)) {
                            LOGGER.debug("AG Service <" + agVesRef + "> does not match UFV OB Service <" + ufvObService + ">");
                            return false;
                        }
                    }
                    break;
                case TRAIN:
                    //AgKind.TRAIN lookup for OB UFVs
                    cvId = (String) inUfvVO.getFieldValue(UnitField.UFV_INTENDED_OB_ID);
                    if (!agVesRef.equals(cvId)) {
                        LOGGER.debug("AG Train <" + agVesRef + "> does not match UFV <" + cvId + ">");
                        return false;
                    }
                    break;
                case GROUP:
                    final String ufvGroup = (String) inUfvVO.getFieldValue(UnitField.UFV_UNIT_GROUP_ID);
                    if (!agVesRef.equals(ufvGroup)) {
                        LOGGER.debug("AG Group <" + agVesRef + "> does not match UFV <" + ufvGroup + ">");
                        return false;
                    }

                    break;
                case POW:

                    // The point-of-work name comes from the accessor rather than the value object,
                    // so this branch may cost an extra lookup.
                    final String powName = inDataAccessor.getPointOfWorkName(inUfvGKey);
                    if (!agVesRef.equals(powName)) {
                        LOGGER.debug("AG POW <" + agVesRef + "> does not match UFV <" + powName + ">");
                        return false;
                    }

                    break;
                default:
                    // Unknown kind: be fail safe, no match
                    LOGGER.warn("Unknown Allocation Group Kind: " + agKindValue);
                    return false;
            }
        }

        return true;
    }

    static final String PERCENT_STR = "%";
    static final Logger LOGGER = Logger.getLogger(YardAllocationHelper.class);

    public static final String BEAN_ID = "yardAllocationHelper";

}
