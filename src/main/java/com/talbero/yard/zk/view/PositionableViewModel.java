/*
 * Builds display rows for one positioned unit in the yard view: colours for category, length and
 * POD, identifiers, slot names, freight kind, formatted weight, and selected and planned flags.
 * Both fromPositionable overloads and getUnitViewsForPositionable read the positionable's value
 * holder, derive these values and pass them to the main constructor. That constructor also stores
 * every value in the inherited value list in a fixed order. fromPositionable returns one view and
 * may move its physical slot into a paired section. getUnitViewsForPositionable returns one view
 * per yard slot it finds, plus a second, overhanging view for a BASIC40 unit. Views compare and
 * hash by equipment ID alone.
 */
package com.talbero.yard.zk.view;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.metafields.Measured;
import com.talbero.framework.presentation.ui.json.StringCompressibleModel;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InvField;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.ngpc.portal.util.YardStoreUtils;
import com.talbero.ngpc.presentation.util.ContainerColorByUtils;
import com.talbero.ngpc.presentation.view.FormattingProvider;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"serial"})
public class PositionableViewModel extends StringCompressibleModel {

	protected final Long _id;
	protected final String _displayColorCategory;
	protected final String _displayColorEquipmentLength;
	protected final String _displayColorPOD;
	protected final Boolean _isOverHang;
	protected final String _posSlot;
	protected final String _equipmentId;
	protected final String _pod;
	protected final String _equipmentType;
	protected final String _basicEquipmentLength;
	protected final String _unitCategory;
	protected final Boolean _isSelected;
	protected final String _freightKind;
	protected final String _grossWeight;
	// Holds the name of the positionable's type constant, taken from getType().name().
	protected final String _type;
	// True when the positionable is not visible in the FUTURE time frame.
	protected final Boolean _planned;
	// Starts as the slot the view is drawn in and can differ from _posSlot. It differs when
	// fromPositionable moves an overhanging unit into the current section, or when
	// getUnitViewsForPositionable builds the hang-onto view.
	protected final String _physicalSlot;
	protected final Long _ufvGkey;
	private static Measured sMeasuredAttrWt;


	// Assigns every field from its argument. Nothing is validated here, so the @NotNull markers
	// are the only guard against nulls.
	@SuppressWarnings({"unchecked"})
	public PositionableViewModel(@Nullable Long inId,
							 @NotNull String inDisplayColorCategory,
							 @NotNull String inDisplayColorEquipmentLength,
							 @NotNull String inDisplayColorPOD,
							 Boolean inIsOverHang,
							 @NotNull String inPosSlot,
							 @Nullable String inEquipmentId,
                             @NotNull String inBasicEquipmentLength,
							 @Nullable String inPod,
							 @Nullable String inEquipmentType,
							 @Nullable String inUnitCategory,
							 Boolean inIsSelected, String inFreightKind, String inGrossWeight, String inType, Boolean inPlanned, @NotNull String inPhysicalSlot, @NotNull Long inUfvGkey) {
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
		// The list follows the parameter order, not the assignment order, with ufvGkey last.
		// Anything that reads these values by position depends on this order, so a new field must
		// be added here at a matching position.
		_compressibleModelFieldValues = Lists.newArrayList( (Serializable)_id,
															(Serializable)_displayColorCategory,
															(Serializable)_displayColorEquipmentLength,
															(Serializable)_displayColorPOD,
                                                            (Serializable)_isOverHang,
															(Serializable)_posSlot,
															(Serializable)_equipmentId,
															(Serializable)_pod,
															(Serializable)_equipmentType,
                                                            (Serializable)_basicEquipmentLength,
                                                            (Serializable)_unitCategory,
															(Serializable)_isSelected,
															(Serializable)_freightKind,
															(Serializable)_grossWeight,
															(Serializable)_type,
															(Serializable)_planned,
															(Serializable)_physicalSlot,
															(Serializable)_ufvGkey
        );
	}


	// Copies a view through its getters. The overhang, selected and planned values pass through
	// boolean getters, so a source view holding a null in any of those three throws
	// NullPointerException here.
	public PositionableViewModel(@NotNull PositionableViewModel inUnitView) {
		this( inUnitView.getId(),
			  inUnitView.getDisplayColorCategory(),
			  inUnitView.getDisplayColorEquipmentLength(),
			  inUnitView.getDisplayColorPOD(),
              inUnitView.isOverHang(),
			  inUnitView.getPosSlot(),
			  inUnitView.getEquipmentId(),
              inUnitView.getBasicEquipmentLength(),
			  inUnitView.getPod(),
			  inUnitView.getEquipmentType(),
			  inUnitView.getUnitCategory(),
			  inUnitView.isSelected(),
			  inUnitView.getFreightKind(),
		      inUnitView.getGrossWeight(),
			  inUnitView.getType(),
			  inUnitView.getPlanned(),
			  inUnitView.getPhysicalSlot(),
			  inUnitView.getUfvGkey());
	}


	// Passes every argument unchanged to the main constructor.
	public static PositionableViewModel create(Long inId,
											@NotNull String inDisplayColorCategory,
											@NotNull String inDisplayColorEquipmentLength,
											@NotNull String inDisplayColorPOD,
											Boolean inIsOverHang,
											@NotNull String inPosSlot,
											@Nullable String inEquipmentId,
											@NotNull String inBasicEquipmentLength,
											@Nullable String inPod,
											@Nullable String inEquipmentType,
											@Nullable String inUnitCategory,
											Boolean inIsSelected, String inFreightKind, String inGrossWeight, String inType, Boolean inPlanned, @NotNull String inPhysicalSlot, @NotNull Long inUfvGkey) {
		return new PositionableViewModel( inId,
										  inDisplayColorCategory,
										  inDisplayColorEquipmentLength,
										  inDisplayColorPOD,
										  inIsOverHang,
										  inPosSlot,
										  inEquipmentId,
										  inBasicEquipmentLength,
										  inPod,
										  inEquipmentType,
										  inUnitCategory,
										  inIsSelected,
										  inFreightKind,
										  inGrossWeight,
										  inType,
										  inPlanned,
										  inPhysicalSlot,
										  inUfvGkey);
	}

	// Calls the full overload with no selected keys and no yard slot or sections. With no slot,
	// overhang is then set for every BASIC40 unit, and the physical slot stays the positionable's
	// own position slot.
	public static PositionableViewModel fromPositionable(@NotNull IPositionable inPositionable,
														 @NotNull FormattingProvider inFormattingProvider,
														 @NotNull IYardStore inYardStore) {
		return fromPositionable(inPositionable, Collections.<Long>emptyList(), inFormattingProvider, null, null,null, inYardStore);
	}

	// Builds one view from the positionable. The two optional sections are used only when the yard
	// slot is also given.
	public static PositionableViewModel fromPositionable(@NotNull IPositionable inPositionable,
														 @NotNull Collection<Long> inSelectedUfvGkeys,
														 @NotNull FormattingProvider inFormattingProvider,
														 @Nullable YardSlot inPositionableYardSlot,
														 @Nullable IYardStoreSection inCurrentSection,
														 @Nullable IYardStoreSection inPairedFromSection,
														 @NotNull IYardStore inYardStore) {
		ValueHolder vh = inPositionable.getValueObject();
		// A positionable without a value holder fails here with NullPointerException before any
		// field is read.
		Preconditions.checkNotNull(vh, "PositionableValues can't be null");
		Long id = (Long)vh.getEntityPrimaryKey();

		UnitCategoryEnum unitCategoryEnum = (UnitCategoryEnum) vh.getFieldValue(UnitField.UFV_UNIT_CATEGORY);
		RestowTypeEnum restowTypeEnum = (RestowTypeEnum) vh.getFieldValue(InvField.UFV_RESTOW_TYPE);
		String displayColorCategory = ContainerColorByUtils.getCategoryColor(unitCategoryEnum, restowTypeEnum);

		String displayColorEquipmentLength = ContainerColorByUtils.getLengthColor((EquipBasicLengthEnum)vh.getFieldValue(InventoryField.UFV_PRIMARY_EQ_BASIC_LENGTH));

		String displayColorPOD = ContainerColorByUtils.getPodColor((String)vh.getFieldValue(UnitField.UFV_POD_ID));

		String posSlot = inPositionable.getPosSlot();
		String equipmentId = (String)vh.getFieldValue(UnitField.UFV_UNIT_ID);
		String pod = (String)vh.getFieldValue(UnitField.UFV_POD_ID);
        EquipBasicLengthEnum equipBasicLengthEnum = (EquipBasicLengthEnum) vh.getFieldValue(InventoryField.UFV_PRIMARY_EQ_BASIC_LENGTH);
        // A missing basic length is reported as the BASIC20 name, but the length colour above is
        // still computed from the raw, possibly null value.
        String basicEquipmentLength = equipBasicLengthEnum == null ? EquipBasicLengthEnum.BASIC20.getName() : equipBasicLengthEnum.getName();
        String equipmentType = (String)vh.getFieldValue(UnitField.EQ_EQTYPE_ID);

        // Only BASIC40 equipment counts as able to overhang; every other length, and null, gives
        // false.
        boolean isOverHang = EquipBasicLengthEnum.BASIC40 == equipBasicLengthEnum ? Boolean.TRUE : Boolean.FALSE;

        // Selection is checked against both the entity primary key here and the ufvGkey further
        // down, so either key in the collection selects the view.
        boolean selected = inSelectedUfvGkeys.contains(id);

		FreightKindEnum freightKind = (FreightKindEnum) vh.getFieldValue(UnitField.UNIT_FREIGHT_KIND);
		String freightKindName = freightKind !=null?freightKind.getName(): "";

		// The weight is formatted by the provider, so the view holds display text, not a number.
		String goodsAndCtrWtKg =inFormattingProvider.getAndFormat(UnitField.UFV_GOODS_AND_CTR_WT_KG , vh.getFieldValue(UnitField.UFV_GOODS_AND_CTR_WT_KG));

		// Without a yard slot, the physical slot falls back to the position slot.
		String physicalSlot = inPositionableYardSlot != null ? inPositionableYardSlot.getSlotId() : inPositionable.getPosSlot();
		boolean overhang = false;
		// With a slot, a current section and a BASIC40 unit, overhang needs a paired-from section
		// that is an ancestor bin of the slot; otherwise overhang stays false.
		if (inPositionableYardSlot != null && inCurrentSection != null && isOverHang) {
			if (inPairedFromSection != null) {
				overhang = inPositionableYardSlot.getAncestorBins().contains(inPairedFromSection);
				if (overhang) {
					// Finds the stack in the current section's parent bin and row at the slot's
					// column index, then rebuilds the slot at the same tier there. The physical
					// slot therefore names the current section while _posSlot keeps the original
					// position.
					IYardStoreStack currentStack = inYardStore.findStack(inCurrentSection.getParentBinGKey(), inCurrentSection.getRowIndex(), inPositionableYardSlot.getStack().getColumnIndex());
					YardSlot currentYardSlot = new YardSlot(inPositionableYardSlot.getTier(), inPositionableYardSlot.getTierName(), currentStack);
					physicalSlot = currentYardSlot.getSlotId();
				}
			}
		} else {
			// Reached when the slot or current section is missing, or the unit is not BASIC40. A
			// BASIC40 unit is then marked overhanging without any section check, and any other
			// unit stays false.
			if (isOverHang){
				overhang = true;
			}
		}

		// A positionable that is not visible in the FUTURE frame is shown as planned.
		boolean planned = !inPositionable.isVisibleInTimeFrame(TimeFrame.FUTURE);



		Long ufvGkey = (Long)inPositionable.getUfvGkey();
		selected = selected || inSelectedUfvGkeys.contains(ufvGkey);

		// The unit category name is null when the category is missing, while the freight kind
		// falls back to an empty string.
		PositionableViewModel unitView = new PositionableViewModel(id, displayColorCategory, displayColorEquipmentLength, displayColorPOD, overhang ,
                posSlot, equipmentId, basicEquipmentLength, pod, equipmentType, unitCategoryEnum != null ? unitCategoryEnum.getName() : null,
				selected, freightKindName, goodsAndCtrWtKg, inPositionable.getType().name(), planned, physicalSlot, ufvGkey);
		return unitView;
	}

	// Returns a map from yard slot to view, holding at most two entries.
	public static Map<YardSlot, PositionableViewModel> getUnitViewsForPositionable(@NotNull IPositionable inPositionable,
																				   @NotNull Collection<Long> inSelectedUfvGkeys,
																				   @NotNull FormattingProvider inFormattingProvider,
																				   @NotNull IYardStore inYardStore) {
		Map<YardSlot, PositionableViewModel> retVal = new HashMap<>();
		YardSlot yardSlot = inYardStore.findYardSlot(inPositionable.getPosSlot());
		// When the position slot cannot be resolved in the store, an empty map is returned and no
		// value holder is read.
		if (yardSlot == null) return retVal;

		ValueHolder vh = inPositionable.getValueObject();
		Preconditions.checkNotNull(vh, "PositionableValues can't be null");
		Long id = (Long)vh.getEntityPrimaryKey();

		UnitCategoryEnum unitCategoryEnum = (UnitCategoryEnum) vh.getFieldValue(UnitField.UFV_UNIT_CATEGORY);
		RestowTypeEnum restowTypeEnum = (RestowTypeEnum) vh.getFieldValue(InvField.UFV_RESTOW_TYPE);
		String displayColorCategory = ContainerColorByUtils.getCategoryColor(unitCategoryEnum, restowTypeEnum);

		String displayColorEquipmentLength = ContainerColorByUtils.getLengthColor((EquipBasicLengthEnum)vh.getFieldValue(InventoryField.UFV_PRIMARY_EQ_BASIC_LENGTH));

		String displayColorPOD = ContainerColorByUtils.getPodColor((String)vh.getFieldValue(UnitField.UFV_POD_ID));

		String posSlot = inPositionable.getPosSlot();
		String equipmentId = (String)vh.getFieldValue(UnitField.UFV_UNIT_ID);
		String pod = (String)vh.getFieldValue(UnitField.UFV_POD_ID);
		EquipBasicLengthEnum equipBasicLengthEnum = (EquipBasicLengthEnum) vh.getFieldValue(InventoryField.UFV_PRIMARY_EQ_BASIC_LENGTH);
		String basicEquipmentLength = equipBasicLengthEnum == null ? EquipBasicLengthEnum.BASIC20.getName() : equipBasicLengthEnum.getName();
		String equipmentType = (String)vh.getFieldValue(UnitField.EQ_EQTYPE_ID);

		boolean isOverHang = EquipBasicLengthEnum.BASIC40 == equipBasicLengthEnum ? Boolean.TRUE : Boolean.FALSE;

		boolean selected = inSelectedUfvGkeys.contains(id);

		FreightKindEnum freightKind = (FreightKindEnum) vh.getFieldValue(UnitField.UNIT_FREIGHT_KIND);
		String freightKindName = freightKind !=null?freightKind.getName(): "";

		String goodsAndCtrWtKg =inFormattingProvider.getAndFormat(UnitField.UFV_GOODS_AND_CTR_WT_KG , vh.getFieldValue(UnitField.UFV_GOODS_AND_CTR_WT_KG));

		String physicalSlot = yardSlot.getSlotId();
		boolean planned = !inPositionable.isVisibleInTimeFrame(TimeFrame.FUTURE);
		Long ufvGkey = (Long)inPositionable.getUfvGkey();
		selected = selected || inSelectedUfvGkeys.contains(ufvGkey);
		// The base view is never marked overhanging and uses the resolved slot's ID as its
		// physical slot.
		PositionableViewModel unitView = new PositionableViewModel(id, displayColorCategory, displayColorEquipmentLength, displayColorPOD, false ,
				posSlot, equipmentId, basicEquipmentLength, pod, equipmentType, unitCategoryEnum != null ? unitCategoryEnum.getName() : null,
				selected, freightKindName, goodsAndCtrWtKg, inPositionable.getType().name(), planned, physicalSlot, ufvGkey);
		retVal.put(yardSlot, unitView);

		// For a BASIC40 unit, a second view is added at the slot it hangs onto. If YardStoreUtils
		// finds no such slot, the map keeps only the base entry.
		if (isOverHang) {
			YardSlot hangSlot = YardStoreUtils.getHangOntoSlot(inYardStore, yardSlot);
			if (hangSlot != null) {
				physicalSlot = hangSlot.getSlotId();
				planned = !inPositionable.isVisibleInTimeFrame(TimeFrame.FUTURE);
				ufvGkey = (Long)inPositionable.getUfvGkey();
				selected = selected || inSelectedUfvGkeys.contains(ufvGkey);

				// This view differs from the base view only in the overhang flag, set to true, and
				// in the physical slot, which is the hang slot's ID. Both views keep the same
				// position slot, ID and ufvGkey.
				PositionableViewModel hangUnitView = new PositionableViewModel(id, displayColorCategory, displayColorEquipmentLength, displayColorPOD, true ,
						posSlot, equipmentId, basicEquipmentLength, pod, equipmentType, unitCategoryEnum != null ? unitCategoryEnum.getName() : null,
						selected, freightKindName, goodsAndCtrWtKg, inPositionable.getType().name(), planned, physicalSlot, ufvGkey);
				retVal.put(hangSlot, hangUnitView);
			}
		}

		return retVal;
	}

	public String getDisplayColorCategory() {
		return _displayColorCategory;
	}

	public String getDisplayColorEquipmentLength() {
		return _displayColorEquipmentLength;
	}

	public String getDisplayColorPOD() {
		return _displayColorPOD;
	}

	// Unboxes the stored Boolean, so this throws NullPointerException when the view was built with
	// a null overhang flag.
	public boolean isOverHang() {
		return _isOverHang;
	}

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

	// Unboxes like isOverHang, so a null selected flag throws NullPointerException here.
	public boolean isSelected() {
		return _isSelected;
	}

	public String getFreightKind(){
		return _freightKind;
	}

	public String getGrossWeight(){
		return _grossWeight;
	}

	public String getBasicEquipmentLength() {
		return _basicEquipmentLength;
	}

	@Override
	public String toString() {
		// Lists only the display and identity fields; type, planned state, physical slot, weight,
		// freight kind and keys are not included.
		return "UnitView{" +
				"_displayColorCategory='" + _displayColorCategory + '\'' +
				", _displayColorEquipmentLength='" + _displayColorEquipmentLength + '\'' +
				", _displayColorPOD='" + _displayColorPOD + '\'' +
				", _overHang=" + _isOverHang +
				", _posSlot='" + _posSlot + '\'' +
				", _equipmentId='" + _equipmentId + '\'' +
				", _pod='" + _pod + '\'' +
				", _displayEquipmentLengthName='" + _equipmentType + '\'' +
				", _unitCategory='" + _unitCategory + '\'' +
				", _selected=" + _isSelected +
				'}';

	}

	public String getEquipmentId() {
		return _equipmentId;
	}

	public Long getId() {
		return _id;
	}

	public String getType() {
		return _type;
	}

	// Unboxes the stored Boolean, so a null planned flag throws NullPointerException here.
	public boolean getPlanned() {
		return _planned;
	}

	public String getPhysicalSlot() {
		return _physicalSlot;
	}

	public Long getUfvGkey() {
		return _ufvGkey;
	}

	@Override
	public boolean equals(Object inO) {
		if (this == inO) {
			return true;
		}
		// Any subclass instance can be equal to a PositionableViewModel, because only instanceof
		// is checked.
		if (!(inO instanceof PositionableViewModel)) {
			return false;
		}

		PositionableViewModel that = (PositionableViewModel) inO;

		// Equality uses the equipment ID alone. The base view and the hang view of one unit are
		// therefore equal, as are two views with null IDs.
		return new EqualsBuilder()
				.append(getEquipmentId(), that.getEquipmentId())
				.isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes the equipment ID alone, matching equals, so views of the same equipment fall into
		// the same hash bucket.
		return new HashCodeBuilder(17, 37)
				.append(getEquipmentId())
				.toHashCode();
	}

	private static final Logger LOGGER = Logger.getLogger(PositionableViewModel.class);
}
