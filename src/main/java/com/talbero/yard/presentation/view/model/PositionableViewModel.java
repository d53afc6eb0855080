/*
 * Builds immutable yard-display records for a positionable unit by turning an IPositionable's
 * value holder and its place in an IYardStore layout into colors, slot ids, a block name and
 * status flags. Both factories read the same fields with the same defaults. They differ in how
 * they place the unit: fromPositionable yields one record and sets the overhang flag from the
 * sections it is given, while getUnitViewsForPositionable yields one record per occupied YardSlot,
 * adding an overhanging record for a BASIC40 unit that hangs onto a second slot.
 * getYardSlotForPositionable resolves the slot used by the short fromPositionable form. Every
 * record hands its values to StringCompressibleModel as an ordered list, and records compare equal
 * by equipment id alone.
 */
package com.talbero.yard.presentation.view.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.ui.json.StringCompressibleModel;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InvField;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.ngpc.portal.YardStoreHelper;
import com.talbero.ngpc.presentation.util.ContainerColorByUtils;
import com.talbero.ngpc.presentation.view.FormattingProvider;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.cache.LivePositionable;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;
import com.talbero.yard.portal.yardbinstore.response.YardStoreStack;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Container used to record information about a container in the yard.
 */
public class PositionableViewModel extends StringCompressibleModel {

    // Id
    @Nullable
    protected final Long _id;

    // Display color
    @NotNull
    protected final String _displayColorCategory;

    // Display color: length
    @NotNull
    protected final String _displayColorEquipmentLength;

    // Display color: POD
    @NotNull
    protected final String _displayColorPOD;

    /**
     * Name of the UnitCategoryEnum read from the value holder, or null when the unit has no
     * category.
     */
    @Nullable
    protected final String _unitCategory;

    // OverHang ?
    @NotNull
    protected final Boolean _isOverHang;

    // Position Slot
    @NotNull
    protected final String _posSlot;

    // Equipment Id (Container Id)
    @Nullable
    protected final String _equipmentId;

    // POD
    @Nullable
    protected final String _pod;

    // Equipment Type Id
    @Nullable
    protected final String _equipmentType;

    // Basic Equipment Length
    @NotNull
    protected final String _basicEquipmentLength;

    /**
     * True when the entity primary key or the ufv gkey appears in the caller's selection
     * collection.
     */
    @Nullable
    protected final Boolean _isSelected;

    /**
     * Name of the FreightKindEnum, or an empty string when the value holder has none.
     */
    @NotNull
    protected final String _freightKind;

    /**
     * Gross weight already formatted for display by the FormattingProvider, not a raw number.
     */
    @NotNull
    protected final String _grossWeight;

    /**
     * Name of the IPositionable's type enum constant.
     */
    @NotNull
    protected final String _type;

    /**
     * True when the positionable is not visible in the FUTURE time frame.
     */
    @Nullable
    protected final Boolean _planned;

    // Physical Slot
    @NotNull
    protected final String _physicalSlot;

    // ufvGKey
    @NotNull
    protected final Long _ufvGkey;

    /**
     * Bin name of the block that holds the slot resolved for this record; empty when the factory
     * found no slot.
     */
    @NotNull
    protected final String _blockName;

    // Indicates whether this container is a live Reefer
    @NotNull
    protected final Boolean _isLiveReefer;

    // Indicates whether this container is connected to power
    @NotNull
    protected final Boolean _isConnectedToPower;

    /**
     * Key of the EquipNominalLengthEnum; the factories fall back to the NOM20 key when the value
     * is missing.
     */
    @NotNull
    protected final String _equipmentNominalLength;

    /**
     * Line operator id; the factories store an empty string instead of null.
     */
    @Nullable
    protected final String _lineOperator;

    /**
     * Primary equipment archetype id; the factories store an empty string instead of null.
     */
    @Nullable
    protected final String _archType;

    /**
     * Stop-road flag from the value holder; the factories default it to false.
     */
    @NotNull
    protected final Boolean _isStoppedRoad;


    /**
     * Constructor
     *
     * @param inUnitView Copy constructor parameter: contains the values to copy
     */
    public PositionableViewModel(@NotNull final PositionableViewModel inUnitView) {
        // Copies each value through the getters into the full constructor, so the copy also
        // rebuilds its own compressible value list in the same order.
        this(inUnitView.getId(), inUnitView.getDisplayColorCategory(), inUnitView.getDisplayColorEquipmentLength(), inUnitView.getDisplayColorPOD(),
                inUnitView.isOverHang(), inUnitView.getPosSlot(), inUnitView.getEquipmentId(), inUnitView.getBasicEquipmentLength(),
                inUnitView.getPod(), inUnitView.getEquipmentType(), inUnitView.getUnitCategory(), inUnitView.isSelected(),
                inUnitView.getFreightKind(), inUnitView.getGrossWeight(), inUnitView.getType(), inUnitView.getPlanned(),
                inUnitView.getPhysicalSlot(), inUnitView.getUfvGkey(), inUnitView.getBlockName(), inUnitView.getIsLiveReefer(),
                inUnitView.getIsConnectedToPower(), inUnitView.getEquipmentNominalLength(), inUnitView.getLineOperator(),
                inUnitView.getArchType(), inUnitView.getIsStoppedRoad());
    }

    /**
     * Constructor
     *
     * @param inId
     * @param inDisplayColorCategory
     * @param inPosSlot
     * @param inEquipmentId
     * @param inPod
     * @param inEquipmentType
     * @param inUnitCategory
     */
    public PositionableViewModel(@Nullable Long inId,
                                 @NotNull final String inDisplayColorCategory,
                                 @NotNull final String inDisplayColorEquipmentLength,
                                 @NotNull final String inDisplayColorPOD,
                                 final Boolean inIsOverHang,
                                 @NotNull final String inPosSlot,
                                 @Nullable final String inEquipmentId,
                                 @NotNull final String inBasicEquipmentLength,
                                 @Nullable final String inPod,
                                 @Nullable final String inEquipmentType,
                                 @Nullable final String inUnitCategory,
                                 final Boolean inIsSelected,
                                 final String inFreightKind,
                                 final String inGrossWeight,
                                 final String inType,
                                 final Boolean inPlanned,
                                 @NotNull final String inPhysicalSlot,
                                 @NotNull final Long inUfvGkey,
                                 @NotNull final String inBlockName,
                                 @NotNull Boolean inIsLiveReefer,
                                 @NotNull Boolean inIsConnectedToPower,
                                 final String inEquipmentNominalLength,
                                 final String inLineOperator,
                                 final String inArchType,
                                 final Boolean inIsStoppedRoad) {
        // Each field is final, so a record cannot change after construction; a different slot or
        // overhang state needs a new instance.
        _id = inId;
        _displayColorCategory = inDisplayColorCategory;
        _displayColorEquipmentLength = inDisplayColorEquipmentLength;
        _displayColorPOD = inDisplayColorPOD;
        _isOverHang = inIsOverHang;
        _posSlot = inPosSlot;
        _equipmentId = inEquipmentId;
        _pod = inPod;
        _equipmentType = inEquipmentType;
        _basicEquipmentLength = inBasicEquipmentLength;
        _unitCategory = inUnitCategory;
        _isSelected = inIsSelected;
        _freightKind = inFreightKind;
        _grossWeight = inGrossWeight;
        _ufvGkey = inUfvGkey;
        _type = inType;
        _planned = inPlanned;
        _physicalSlot = inPhysicalSlot;
        _blockName = inBlockName;
        _isLiveReefer = inIsLiveReefer;
        _isConnectedToPower = inIsConnectedToPower;
        _equipmentNominalLength = inEquipmentNominalLength;
        _lineOperator = inLineOperator;
        _archType = inArchType;
        _isStoppedRoad = inIsStoppedRoad;
        // The values are listed in a fixed order that differs from the parameter order: basic
        // equipment length comes after equipment type here but after equipment id in the
        // parameters. Reordering this list changes what StringCompressibleModel receives even
        // though the fields stay the same.
        _compressibleModelFieldValues = Lists.newArrayList(_id, _displayColorCategory, _displayColorEquipmentLength, _displayColorPOD,
                _isOverHang, _posSlot, _equipmentId, _pod, _equipmentType, _basicEquipmentLength, _unitCategory, _isSelected,
                _freightKind, _grossWeight, _type, _planned, _physicalSlot, _ufvGkey, _blockName, _isLiveReefer,
                _isConnectedToPower, _equipmentNominalLength, _lineOperator, _archType, _isStoppedRoad);
    }



    /**
     * Creator: wrapper around the constructor
     *  @param inId
     * @param inDisplayColorCategory
     */
    public static PositionableViewModel create(Long inId,
                                               @NotNull final String inDisplayColorCategory,
                                               @NotNull final String inDisplayColorEquipmentLength,
                                               @NotNull final String inDisplayColorPOD,
                                               final Boolean inIsOverHang, @NotNull final String inPosSlot,
                                               @Nullable final String inEquipmentId,
                                               @NotNull final String inBasicEquipmentLength,
                                               @Nullable final String inPod,
                                               @Nullable final String inEquipmentType,
                                               @Nullable final String inUnitCategory,
                                               final Boolean inIsSelected,
                                               final String inFreightKind,
                                               final String inGrossWeight,
                                               final String inType,
                                               final Boolean inPlanned,
                                               @NotNull final String inPhysicalSlot,
                                               @NotNull final Long inUfvGkey,
                                               @NotNull final String inBlockName,
                                               @NotNull Boolean inIsLiveReefer,
                                               @NotNull Boolean inIsConnectedToPower,
                                               final String inEquipmentLength,
                                               final String inLineOperator,
                                               final String inArchType,
                                               final Boolean inIsStoppedRoad) {

        // Return the newly created Unit View
        return new PositionableViewModel(inId, inDisplayColorCategory, inDisplayColorEquipmentLength, inDisplayColorPOD, inIsOverHang,
                inPosSlot, inEquipmentId, inBasicEquipmentLength, inPod,
                inEquipmentType, inUnitCategory, inIsSelected, inFreightKind, inGrossWeight, inType, inPlanned, inPhysicalSlot, inUfvGkey, inBlockName,
                inIsLiveReefer, inIsConnectedToPower, inEquipmentLength, inLineOperator, inArchType, inIsStoppedRoad);
    }

    /**
     * Short form for callers without a selection or section context. It resolves the slot with
     * getYardSlotForPositionable and passes an empty selection and null sections. As a result
     * selected ends up false, and a BASIC40 unit always takes the else-if branch below, so it is
     * marked overhanging.
     */
    @NotNull
    public static PositionableViewModel fromPositionable(@NotNull final IPositionable inPositionable,
                                                         @NotNull final FormattingProvider inFormattingProvider,
                                                         @NotNull final IYardStore inYardStore) {
        YardSlot yardSlot = getYardSlotForPositionable(inPositionable, inYardStore);
        return fromPositionable(inPositionable,
                Collections.emptyList(),
                inFormattingProvider,
                yardSlot,
                null,
                null,
                inYardStore);
    }

    /**
     * Creates a PositionableViewModel from the given IPositionable.
     *
     * @param inPositionable          Positionable that will be converted into a PositionableViewModel
     * @param inSelectedUfvGkeys      Collection of selected Positionable UFV gKeys
     * @param inFormattingProvider    FormattingProvider for formatting weight, height, etc. for display
     * @param inPositionableYardSlot  YardSlot for the IPositionable
     * @param inCurrentSection        Current IYardStoreSection the IPositionable is on
     * @param inPairedFromSection      If physical slot is in a paired to section
     * @param inYardStore             The YardStore layout
     * @return the created PositionableViewModel
     */
    @NotNull
    public static PositionableViewModel fromPositionable(@NotNull final IPositionable inPositionable,
                                                         @NotNull final Collection<Long> inSelectedUfvGkeys,
                                                         @NotNull final FormattingProvider inFormattingProvider,
                                                         @Nullable final YardSlot inPositionableYardSlot,
                                                         @Nullable final IYardStoreSection inCurrentSection,
                                                         @Nullable final IYardStoreSection inPairedFromSection,
                                                         @NotNull final IYardStore inYardStore) {
        // Every display value except slot, type, timeframe and ufv gkey comes from this value
        // holder, so a null holder fails fast here instead of at the first field read.
        ValueHolder positionableValues = inPositionable.getValueObject();
        Preconditions.checkNotNull(positionableValues, "PositionableValues can't be null");
        Long entityPrimaryKey = (Long)positionableValues.getEntityPrimaryKey();

        UnitCategoryEnum unitCategoryEnum = (UnitCategoryEnum)positionableValues.getFieldValue(UnitField.UFV_UNIT_CATEGORY);
        RestowTypeEnum restowTypeEnum = (RestowTypeEnum)positionableValues.getFieldValue(InvField.UFV_RESTOW_TYPE);
        // Category color depends on both the unit category and the restow type, so a restow can
        // change the color of a unit in the same category.
        String displayColorCategory = ContainerColorByUtils.getCategoryColor(unitCategoryEnum, restowTypeEnum);

        // The length color is taken from the raw enum, which may be null, before the BASIC20
        // default below is applied.
        String displayColorEquipmentLength = ContainerColorByUtils.getLengthColor((EquipBasicLengthEnum)positionableValues.getFieldValue(InventoryField.UFV_PRIMARY_EQ_BASIC_LENGTH));

        String displayColorPOD = ContainerColorByUtils.getPodColor((String)positionableValues.getFieldValue(UnitField.UFV_POD_ID));

        String posSlot = inPositionable.getPosSlot();

        String equipmentId = (String)positionableValues.getFieldValue(UnitField.UFV_UNIT_ID);

        String pod = (String)positionableValues.getFieldValue(UnitField.UFV_POD_ID);

        EquipBasicLengthEnum equipBasicLengthEnum = (EquipBasicLengthEnum)positionableValues.getFieldValue(InventoryField.UFV_PRIMARY_EQ_BASIC_LENGTH);
        // A missing basic length is reported as BASIC20, but the 40-foot check at 314 still
        // compares the raw enum, so a missing length never counts as BASIC40.
        String basicEquipmentLength = equipBasicLengthEnum == null ? EquipBasicLengthEnum.BASIC20.getName() : equipBasicLengthEnum.getName();

        EquipNominalLengthEnum equipmentLengthEnum  = (EquipNominalLengthEnum)positionableValues.getFieldValue(InventoryField.UFV_PRIMARY_EQ_NOMINAL_LENGTH);
        // Same defaulting for the nominal length, using the NOM20 key rather than a name.
        String equipmentLength = equipmentLengthEnum == null ? EquipNominalLengthEnum.NOM20.getKey() : equipmentLengthEnum.getKey();

        String equipmentType = (String)positionableValues.getFieldValue(UnitField.EQ_EQTYPE_ID);
        boolean unit40ft = EquipBasicLengthEnum.BASIC40 == equipBasicLengthEnum;

        // Selection is first matched on the entity primary key; the ufv gkey is tried as a second
        // match further down.
        boolean selected = inSelectedUfvGkeys.contains(entityPrimaryKey);

        FreightKindEnum freightKindEnum = ((FreightKindEnum)positionableValues.getFieldValue(UnitField.UNIT_FREIGHT_KIND));
        String freightKind = freightKindEnum != null ? freightKindEnum.getName() : "";

        // The raw weight value and its field id both go to the formatter, so units and precision
        // come from the FormattingProvider.
        String grossWeight = inFormattingProvider.getAndFormat(UnitField.UFV_GOODS_AND_CTR_WT_KG, positionableValues.getFieldValue(UnitField.UFV_GOODS_AND_CTR_WT_KG));
        // The physical slot starts as the given YardSlot's id and falls back to the positionable's
        // own position slot string when no YardSlot was passed.
        String physicalSlot = inPositionableYardSlot != null ? inPositionableYardSlot.getSlotId() : inPositionable.getPosSlot();
        String blockName = "";
        // The block name is looked up from the physical slot before the hang-in step can rewrite
        // it, so a hanging unit keeps the block of its original slot.
        YardSlot yardSlot = inYardStore.findYardSlot(physicalSlot);

        if (yardSlot != null) {
            blockName = yardSlot.getBlock().getBinName();
        }

        // Overhang rules: a non-BASIC40 unit is never overhanging. A BASIC40 unit with both slot
        // and current section overhangs only when the paired-from section is among the slot's
        // ancestor bins. Without slot or section it is always overhanging.
        boolean isHangingIn = false;
        if (unit40ft && inPositionableYardSlot != null && inCurrentSection != null) {
            isHangingIn = false;
            if (inPairedFromSection != null) {
                isHangingIn = inPositionableYardSlot.getAncestorBins().contains(inPairedFromSection);
                // Position Slot needs to match the block the unit is being painted on
                if (isHangingIn) {
                    // The stack is looked up in the current section's parent bin and row while
                    // keeping the original stack's column. A new YardSlot at the original tier in
                    // that stack gives the slot id of the half drawn in the current section. For
                    // example, a unit at column 3, tier 2 of the paired-from section is drawn at
                    // column 3, tier 2 of the current section.
                    IYardStoreStack currentStack = inYardStore.findStack(inCurrentSection.getParentBinGKey(), inCurrentSection.getRowIndex(), inPositionableYardSlot.getStack().getColumnIndex());
                    YardSlot currentYardSlot = new YardSlot(inPositionableYardSlot.getTier(), inPositionableYardSlot.getTierName(), currentStack);
                    physicalSlot = currentYardSlot.getSlotId();
                }
            }
        } else if (unit40ft) {
            isHangingIn = true;
        }

        // Planned means the positionable cannot be seen in the FUTURE time frame.
        boolean planned = !inPositionable.isVisibleInTimeFrame(TimeFrame.FUTURE);

        Long ufvGkey = (Long)inPositionable.getUfvGkey();

        // Either id in the selection marks the record selected, so callers can pass entity keys,
        // ufv gkeys or a mix.
        selected = selected || inSelectedUfvGkeys.contains(ufvGkey);

        // Missing power flags, line operator, archetype and stop-road values are replaced with
        // false or an empty string, so those record fields never hold null.
        Boolean isLiveReefer = (Boolean)positionableValues.getFieldValue(UnitField.UFV_REQUIRES_POWER);
        isLiveReefer = isLiveReefer != null ? isLiveReefer : Boolean.FALSE;

        Boolean isConnectedToPower = (Boolean)positionableValues.getFieldValue(UnitField.UFV_IS_POWERED);
        isConnectedToPower = isConnectedToPower != null ? isConnectedToPower : Boolean.FALSE;

        String lineOp = (String)positionableValues.getFieldValue(UnitField.UFV_LINE_OPERATOR_ID);
        lineOp = lineOp != null ? lineOp : "";

        String archType = (String)positionableValues.getFieldValue(InventoryField.UFV_PRIMARY_EQ_ARCHETYPE_ID);
        archType = archType != null ? archType : "";

        Boolean isStoppedRoad = (Boolean)positionableValues.getFieldValue(UnitField.UFV_UNIT_STOP_ROAD);
        isStoppedRoad = isStoppedRoad != null ? isStoppedRoad : Boolean.FALSE;

        // Create the unit View
        return new PositionableViewModel(entityPrimaryKey,
                displayColorCategory,
                displayColorEquipmentLength,
                displayColorPOD,
                isHangingIn,
                posSlot,
                equipmentId,
                basicEquipmentLength,
                pod,
                equipmentType,
                unitCategoryEnum != null ? unitCategoryEnum.getName() : null,
                selected,
                freightKind,
                grossWeight,
                inPositionable.getType().name(),
                planned,
                physicalSlot,
                ufvGkey,
                blockName,
                isLiveReefer,
                isConnectedToPower,
                equipmentLength,
                lineOp,
                archType,
                isStoppedRoad);
    }

    /**
     * Get the PositionableViewModels shown for the given Positionable.
     * If the Positionable occupies two bins in the YardStore page(e.g - Hanging 40)
     * Multiple PositionableViewModels will be returned.
     *
     * Returns a Map from a YardSlot in the YardStore bin(s) the Positionable occupies to
     * the paired PositionableViewModel
     *
     * @param inPositionable
     * @param inSelectedUfvGkeys
     * @param inFormattingProvider
     * @param inYardStore
     * @return map from occupied YardSlot to its PositionableViewModel
     */
    @NotNull
    public static Map<YardSlot, PositionableViewModel> getUnitViewsForPositionable(
            @NotNull final IPositionable inPositionable,
            @NotNull final Collection<Long> inSelectedUfvGkeys,
            @NotNull final FormattingProvider inFormattingProvider,
            @NotNull final IYardStore inYardStore) {
        // The result is keyed by YardSlot, so the front and back halves of one unit both stay in
        // the map even though records with the same equipment id are equal.
        Map<YardSlot, PositionableViewModel> slotUnitViewMap = new HashMap<>();
        YardSlot firstYardSlot = inYardStore.findYardSlot(inPositionable.getPosSlot());
        // If yard slot is null return empty map
        if (firstYardSlot == null) {
            // A position slot that is not in the layout produces no views at all. Unlike
            // getYardSlotForPositionable, no tier-0 fallback is tried here.
            return slotUnitViewMap;
        }
        // Both records take the block of the first slot, including the back half on the second
        // slot.
        String blockName = firstYardSlot.getBlock().getBinName();

        ValueHolder positionableValues = inPositionable.getValueObject();
        Preconditions.checkNotNull(positionableValues, "PositionableValues can't be null");
        Long entityPrimaryKey = (Long)positionableValues.getEntityPrimaryKey();

        UnitCategoryEnum unitCategoryEnum = (UnitCategoryEnum)positionableValues.getFieldValue(UnitField.UFV_UNIT_CATEGORY);
        RestowTypeEnum restowTypeEnum = (RestowTypeEnum)positionableValues.getFieldValue(InvField.UFV_RESTOW_TYPE);
        String displayColorCategory = ContainerColorByUtils.getCategoryColor(unitCategoryEnum, restowTypeEnum);

        String displayColorEquipmentLength = ContainerColorByUtils.getLengthColor((EquipBasicLengthEnum)positionableValues.getFieldValue(InventoryField.UFV_PRIMARY_EQ_BASIC_LENGTH));

        String displayColorPOD = ContainerColorByUtils.getPodColor((String)positionableValues.getFieldValue(UnitField.UFV_POD_ID));

        String posSlot = inPositionable.getPosSlot();

        String equipmentId = (String)positionableValues.getFieldValue(UnitField.UFV_UNIT_ID);

        String pod = (String)positionableValues.getFieldValue(UnitField.UFV_POD_ID);

        EquipBasicLengthEnum equipBasicLengthEnum = (EquipBasicLengthEnum)positionableValues.getFieldValue(InventoryField.UFV_PRIMARY_EQ_BASIC_LENGTH);
        String basicEquipmentLength = equipBasicLengthEnum == null ? EquipBasicLengthEnum.BASIC20.getName() : equipBasicLengthEnum.getName();

        EquipNominalLengthEnum equipmentLengthEnum  = (EquipNominalLengthEnum)positionableValues.getFieldValue(InventoryField.UFV_PRIMARY_EQ_NOMINAL_LENGTH);
        String equipmentNominalLength = equipmentLengthEnum == null ? EquipNominalLengthEnum.NOM20.getKey() : equipmentLengthEnum.getKey();

        String equipmentType = (String)positionableValues.getFieldValue(UnitField.EQ_EQTYPE_ID);
        boolean unit40ft = EquipBasicLengthEnum.BASIC40 == equipBasicLengthEnum;

        boolean selected = inSelectedUfvGkeys.contains(entityPrimaryKey);

        FreightKindEnum freightKindEnum = ((FreightKindEnum)positionableValues.getFieldValue(UnitField.UNIT_FREIGHT_KIND));
        String freightKind = freightKindEnum != null ? freightKindEnum.getName() : "";

        String grossWeight = inFormattingProvider.getAndFormat(UnitField.UFV_GOODS_AND_CTR_WT_KG, positionableValues.getFieldValue(UnitField.UFV_GOODS_AND_CTR_WT_KG));

        // The first record's physical slot is always the layout slot found for the position slot,
        // never the raw position string.
        String physicalSlot = firstYardSlot.getSlotId();

        boolean planned = !inPositionable.isVisibleInTimeFrame(TimeFrame.FUTURE);

        Long ufvGkey = (Long)inPositionable.getUfvGkey();

        // The ufv gkey is checked for null before the second selection match.
        if (ufvGkey != null) {
            selected = selected || inSelectedUfvGkeys.contains(ufvGkey);
        }

        Boolean isLiveReefer = (Boolean)positionableValues.getFieldValue(UnitField.UFV_REQUIRES_POWER);
        isLiveReefer = isLiveReefer != null ? isLiveReefer : Boolean.FALSE;

        Boolean isConnectedToPower = (Boolean)positionableValues.getFieldValue(UnitField.UFV_IS_POWERED);
        isConnectedToPower = isConnectedToPower != null ? isConnectedToPower : Boolean.FALSE;

        String lineOp = (String)positionableValues.getFieldValue(UnitField.UFV_LINE_OPERATOR_ID);
        lineOp = lineOp != null ? lineOp : "";

        String archType = (String)positionableValues.getFieldValue(InventoryField.UFV_PRIMARY_EQ_ARCHETYPE_ID);
        archType = archType != null ? archType : "";

        Boolean isStoppedRoad = (Boolean)positionableValues.getFieldValue(UnitField.UFV_UNIT_STOP_ROAD);
        isStoppedRoad = isStoppedRoad != null ? isStoppedRoad : Boolean.FALSE;

        // Create the unit View
        PositionableViewModel positionableViewModel = new PositionableViewModel(entityPrimaryKey,
                displayColorCategory,
                displayColorEquipmentLength,
                displayColorPOD,
                false,
                posSlot,
                equipmentId,
                basicEquipmentLength,
                pod,
                equipmentType,
                unitCategoryEnum != null ? unitCategoryEnum.getName() : null,
                selected,
                freightKind,
                grossWeight,
                inPositionable.getType().name(),
                planned,
                physicalSlot,
                ufvGkey,
                blockName,
                isLiveReefer,
                isConnectedToPower,
                equipmentNominalLength,
                lineOp,
                archType,
                isStoppedRoad);
        // First YardSlot should be added no matter what
        slotUnitViewMap.put(firstYardSlot, positionableViewModel);

        // Paired to 40' unit needs to be handled here
        if (unit40ft) {
            // The helper comes from the portal application context by bean name, so this path
            // needs that context to be initialized.
            YardStoreHelper yardStoreHelper = (YardStoreHelper)PortalApplicationContext.getBean("yardStoreHelper");
            // A null hang-onto slot leaves the BASIC40 unit with only its first entry, which is
            // not marked overhanging.
            YardSlot secondYardSlot = yardStoreHelper.getHangOntoSlot(inYardStore, firstYardSlot);
            if (secondYardSlot != null) {
                physicalSlot = secondYardSlot.getSlotId();
                planned = !inPositionable.isVisibleInTimeFrame(TimeFrame.FUTURE);
                ufvGkey = (Long)inPositionable.getUfvGkey();
                selected = selected || inSelectedUfvGkeys.contains(ufvGkey);
                // The back half copies every value of the front record except the overhang flag,
                // which is true, and the physical slot, which is the second slot's id. The
                // position slot stays the unit's original one.
                PositionableViewModel backHalfUnitView = new PositionableViewModel(entityPrimaryKey,
                        displayColorCategory,
                        displayColorEquipmentLength,
                        displayColorPOD,
                        true,
                        posSlot,
                        equipmentId,
                        basicEquipmentLength,
                        pod,
                        equipmentType,
                        unitCategoryEnum != null ? unitCategoryEnum.getName() : null,
                        selected,
                        freightKind,
                        grossWeight,
                        inPositionable.getType().name(),
                        planned,
                        physicalSlot,
                        ufvGkey,
                        blockName,
                        isLiveReefer,
                        isConnectedToPower,
                        equipmentNominalLength,
                        lineOp,
                        archType,
                        isStoppedRoad);
                // For a BASIC40 unit with a hang-onto slot the map ends with two entries; in all
                // other cases it holds one entry.
                slotUnitViewMap.put(secondYardSlot, backHalfUnitView);
            }
        }
        // The map is a new HashMap for each call, so the caller can change it without affecting
        // later calls.
        return slotUnitViewMap;
    }

    /**
     * Tries an exact match on the position slot first. The fallback expects a LivePositionable
     * whose store bin is a YardStoreStack, and returns null when neither step finds a slot.
     */
    public static YardSlot getYardSlotForPositionable(@NotNull final IPositionable inPositionable,
                                                       @NotNull final IYardStore inYardStore) {
        YardSlot yardSlot = inYardStore.findYardSlot(inPositionable.getPosSlot());
        if (yardSlot == null) {
            //Live Positionables may not be assigned to a tier 0 slot, so attempt to find the first tier 0 slot of their stack
            YardStoreStack stack = (YardStoreStack)((LivePositionable)inPositionable).getStoreBin(inYardStore);
            if (stack != null) {
                // Child slots are scanned in the stack's own order and the first one whose tier is
                // 0 wins, so a stack with no tier-0 child still yields null.
                for (Object child : stack.getChildSlots()) {
                    YardSlot childSlot = (YardSlot) child;
                    if (childSlot.getTier().longValue() == 0L) {
                        yardSlot = childSlot;
                        break;
                    }
                }
            }
        }
        return yardSlot;
    }


    /**
     * The color strings come from ContainerColorByUtils and are never recomputed on the record.
     */
    public String getDisplayColorCategory() {
        return _displayColorCategory;
    }

    public String getDisplayColorEquipmentLength() {
        return _displayColorEquipmentLength;
    }

    public String getDisplayColorPOD() {
        return _displayColorPOD;
    }

    /**
     * Unboxes the stored flag into a primitive for display checks.
     */
    public boolean isOverHang() {
        return _isOverHang;
    }

    /**
     * Position slot as reported by the positionable, which can differ from the physical slot where
     * the record is drawn.
     */
    public String getPosSlot() {
        return _posSlot;
    }

    public String getPod() {
        return _pod;
    }

    public String getEquipmentType() {
        return _equipmentType;
    }

    public String getUnitCategory() {
        return _unitCategory;
    }

    /**
     * Unboxes the stored selection flag, which the factories always set from the selection
     * lookups.
     */
    public boolean isSelected() {
        return _isSelected;
    }

    public String getFreightKind() {
        return _freightKind;
    }

    /**
     * Returns the display string produced by the FormattingProvider at creation.
     */
    public String getGrossWeight() {
        return _grossWeight;
    }

    /**
     * Returns the enum name, or the BASIC20 name when the value holder had no length.
     */
    public String getBasicEquipmentLength() {
        return _basicEquipmentLength;
    }

    /**
     * Returns the nominal length key, or the NOM20 key by default.
     */
    public String getEquipmentNominalLength() {
        return _equipmentNominalLength;
    }

    /**
     * Only a subset of the fields is printed, so two records can look the same here while
     * differing in weight, slots or flags.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UnitView{");
        sb.append("_displayColorCategory='").append(_displayColorCategory).append('\'');
        sb.append(", _displayColorEquipmentLength='").append(_displayColorEquipmentLength).append('\'');
        sb.append(", _displayColorPOD='").append(_displayColorPOD).append('\'');
        sb.append(", _overHang=").append(_isOverHang);
        sb.append(", _posSlot='").append(_posSlot).append('\'');
        sb.append(", _equipmentId='").append(_equipmentId).append('\'');
        sb.append(", _pod='").append(_pod).append('\'');
        sb.append(", _displayEquipmentLengthName='").append(_equipmentType).append('\'');
        sb.append(", _unitCategory='").append(_unitCategory).append('\'');
        sb.append(", _selected=").append(_isSelected);
        sb.append(", _blockName=").append(_blockName);
        sb.append(", _isLiveReefer=").append(_isLiveReefer);
        sb.append(", _isConnectedToPower=").append(_isConnectedToPower);
        sb.append('}');
        return sb.toString();
    }

    public String getEquipmentId() {
        return _equipmentId;
    }

    /**
     * Entity primary key from the value holder; unlike the ufv gkey, it is not used for equality.
     */
    public Long getId() {
        return _id;
    }

    public String getType() {
        return _type;
    }

    /**
     * True means the positionable is hidden in the FUTURE time frame, as computed by the
     * factories.
     */
    public boolean getPlanned() {
        return _planned;
    }

    /**
     * Slot id where this record is drawn: the hang-in slot, the hang-onto slot or the first layout
     * slot, depending on the factory path.
     */
    public String getPhysicalSlot() {
        return _physicalSlot;
    }

    public Long getUfvGkey() {
        return _ufvGkey;
    }

    /**
     * Block bin name of the slot resolved at creation, or empty when no slot was found.
     */
    public String getBlockName() {
        return _blockName;
    }

    /**
     * Power-required flag, defaulted to false by the factories.
     */
    public boolean getIsLiveReefer() {
        return _isLiveReefer;
    }

    public boolean getIsConnectedToPower() {
        return _isConnectedToPower;
    }

    public String getLineOperator() {
        return _lineOperator;
    }

    public String getArchType() {
        return _archType;
    }

    /**
     * Returns the boxed flag, unlike the other boolean getters.
     */
    public Boolean getIsStoppedRoad() {
        return _isStoppedRoad;
    }

    /**
     * Equality ignores every field except equipment id, so the front and back halves of a hanging
     * unit, and records from different slots, compare equal.
     */
    @Override
    public boolean equals(Object inO) {
        if (this == inO) {
            return true;
        }
        if (!(inO instanceof PositionableViewModel)) {
            return false;
        }
        PositionableViewModel that = (PositionableViewModel) inO;
        return new EqualsBuilder().append(getEquipmentId(), that.getEquipmentId()).isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, which keeps equal records in the same hash bucket;
        // records with a null equipment id all share one hash.
        return new HashCodeBuilder(17, 37)
                .append(getEquipmentId())
                .toHashCode();
    }
}
