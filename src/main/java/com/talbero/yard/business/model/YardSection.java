/*
 * Models a yard section as a level-3 bin whose parent is a yard block, keyed within that block by
 * row index. Static lookups find active sections by block and row index, by row name, by parent
 * key or by referenced column name table, and creation saves a section before caching its name.
 * Instance methods name the section from its parent block's host label scheme, find its stacks by
 * column, and add yard bin path keys when a section is deleted or copied. When the lengths-allowed
 * field changes, preProcessUpdate pushes the new value to every stack the section owns.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.OverridesField;
import com.talbero.argo.business.atoms.SectionDoorDirectionEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplatePropagationRequired;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.YardCompoundField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class has behavior pertaining to sections for container yards.
 */

public class YardSection extends YardSectionHbr {

	private static final long serialVersionUID = 7387424458398667828L;

	/**
	 * Sets defaults on a new instance so the Boolean, Long and Double fields inherited from
	 * YardSectionHbr do not start as null: every extend-opposes flag and both access-blocked flags
	 * are false, and the roadway column is 0.
	 */
	public YardSection() {
		setYrdsctnExtendOpposesBlock20s(false);
		setYrdsctnExtendOpposesBlock24s(false);
		setYrdsctnExtendOpposesBlock30s(false);
		setYrdsctnExtendOpposesBlock35s(false);
		setYrdsctnExtendOpposesBlock40s(false);
		setYrdsctnExtendOpposesBlock45s(false);
		setYrdsctnExtendOpposesBlock48s(false);
		setYrdsctnExtendOpposesBlock53s(false);

		setYrdsctnIsAccessBlockedAtFirstColumn(false);
		setYrdsctnIsAccessBlockedAtLastColumn(false);
		setYrdsctnRoadwayColumn(0L);
		// New sections start at the 20-foot length; updateSectionLengthAs40FtInCm replaces it.
		setYrdsctnSectionLengthCm(YardModelSchemaFactory.SECTION_LENGTH_20_FEET_IN_CM);
	}

	//----------------- Lookup and create methods -------------//

	/**
	 * Finds a section, and if it doesn't exist, creates it.
	 *
	 * @param inParentBlock
	 * @param inRow
	 * @param inGenerateAncestors
	 * @return
	 */
	public static YardSection findOrCreateYardSection(AbstractYardBlock inParentBlock, long inRow, boolean inGenerateAncestors) {
		// Looks up an active section first and creates one only when none exists, so a repeat call
		// with the same block and row returns the section saved earlier.
		YardSection yardSection = findYardSectionFromBlockAndRowIndex(inParentBlock, inRow);
		if (yardSection == null) {
			yardSection = createYardSection(inParentBlock, inRow, inGenerateAncestors);
		}
		return yardSection;
	}

	/**
	 * Creates a section based on the parent block and row index.
	 *
	 * @param inParentBlock
	 * @param inRow
	 * @return
	 */
	static YardSection createYardSection(AbstractYardBlock inParentBlock, long inRow, boolean inGenerateAncestors) {
		// The context and bin type are found or created by name, so the first section made in an
		// empty schema also creates them; the level 3 given here matches getBinLevel.
		final BinContext binContext = BinContext.findOrCreateBinContext("STOWAGE_CONTAINERS", true, "STOWAGE_CONTAINERS", true);
		final BinType binType = BinType.findOrCreateBinType("ABM_SECTION", true, "ABM_SECTION", 3L, binContext, true);
		YardSection yardSection = new YardSection();
		// Parent and row index are set before the save, and updateCachedBinName runs after it, so
		// the cached name is computed from the parent block and row set here.
		yardSection.setParentBin(inParentBlock);
		yardSection.setAsnRowIndex(inRow);
		yardSection.setAbnBinType(binType);
		yardSection.setAbnBinLevel(yardSection.getBinLevel());
		HibernateApi.getInstance().save(yardSection);
		yardSection.updateCachedBinName();
		// Ancestor records are built only when the caller asks for them.
		if (inGenerateAncestors) {
			yardSection.createBinAncestors();
		}
		return yardSection;
	}

	/**
	 * Finds a Yard Section by StackBlock and rowIndex.
	 *
	 * @param inBlock
	 * @param inRowIndex
	 * @return
	 */
	@Nullable
	public static YardSection findYardSectionFromBlockAndRowIndex(AbstractBin inBlock, long inRowIndex) {
		// A null block leaves the parent key at 0, so the query searches for sections under parent
		// key 0 instead of failing.
		long parentBinGkey = 0;
		if (inBlock != null) {
			parentBinGkey = inBlock.getAbnGkey();
		}

		DomainQuery dq = QueryUtils.createDomainQuery("YardSection")
				.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, parentBinGkey))
				.addDqPredicate(PredicateFactory.eq(BlockField.ASN_ROW_INDEX, inRowIndex));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		// Returns null when no active section matches the parent and row.
		return (YardSection) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
	}

	/**
	 * Finds a YardSection by StackBlock and name
	 *
	 * @param inBlock
	 * @param inRowName
	 * @return
	 */
	@Nullable
	public static YardSection findYardSectionFromBlockAndRowName(@NotNull AbstractYardBlock inBlock, @NotNull String inRowName) {
		long parentBinGkey = inBlock.getAbnGkey();
		long rowIndex;

		// try both mappings ...
		BinNameTable rowNameTable = inBlock.getAblConvIdRowStd();
		// The name is tried in the block's standard row table first; a position of 0 or less
		// counts as not found, and the alternate table is tried next.
		rowIndex = BinName.findPositionFromBinNameAndTable(inRowName, rowNameTable.getBntGkey());

		if (rowIndex <= 0) {
			BinNameTable rowAltNameTable = inBlock.getAblConvIdRowAlt();
			rowIndex = BinName.findPositionFromBinNameAndTable(inRowName, rowAltNameTable.getBntGkey());
		}

		// If neither table knows the name, the non-positive position is still passed on, and the
		// result depends on whether an active section has that row index.
		return findYardSectionFromBlockAndRowIndex(inBlock, rowIndex);
	}

	/**
	 * Finds a Yardsection by parent stack block gkey and row index
	 *
	 * @param inStackBlockGkey
	 * @param inRowIndex
	 * @return
	 */
	@Nullable
	public static YardSection findYardSectionFromBlockGkeyAndRowIndex(@NotNull Serializable inStackBlockGkey, long inRowIndex) {
		// Same query as the block-based lookup, but takes the parent key directly, so the block
		// need not be loaded.
		DomainQuery dq = QueryUtils.createDomainQuery("YardSection")
				.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inStackBlockGkey))
				.addDqPredicate(PredicateFactory.eq(BlockField.ASN_ROW_INDEX, inRowIndex));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		return (YardSection) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
	}

	/**
	 * Finds a Yard Stack by this Yard Section and column string.
	 *
	 * @param inColumnString
	 * @return
	 */
	@Nullable
	public YardStack findYardStackFromColumnString(String inColumnString) {
		// The column name is matched in the standard column table first, then in the 40-foot
		// column table; the matched name's logical position becomes the column index used to find
		// the stack.
		BinName columnName = getAsnConvIdCol().findBinNameFromUserName(inColumnString);
		if (columnName == null) {
			columnName = getYrdsctnConvIdCol40().findBinNameFromUserName(inColumnString);
		}

		if (columnName != null) {
			long columnIndex = columnName.getBnmLogicalPosition();
			return YardStack.findYardStackFromSectionAndColumnIndex(this, columnIndex);

		} else {
			// Neither column table knows the name.
			return null;
		}
	}

	//----------------- Miscellaneous helper methods -------------//

	/**
	 * Returns all the section's GKeys
	 *
	 * @param inParentBinGkey
	 * @return
	 */
	public static Serializable[] findAllSectionGkeys(Serializable inParentBinGkey) {
		// Returns primary keys only, with no ordering, and loads no section entities.
		DomainQuery dq = QueryUtils.createDomainQuery("YardSection")
				.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inParentBinGkey));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
	}

	/**
	 * Returns all the section's associated with given block sorted by row index in ascending order.
	 *
	 * @param inParentBinGkey
	 * @return
	 */
	public static List<YardSection> findAllYardSectionsFromBlockGkey(Serializable inParentBinGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery("YardSection")
				.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inParentBinGkey));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		// Rows come back in ascending row index order, e.g. rows 3, 1, 2 are returned as 1, 2, 3.
		dq.addDqOrdering(Ordering.asc(BlockField.ASN_ROW_INDEX));

		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}


	@Override
	public String computeInternalBinName(BinNameTypeEnum inBinNameType) {
		// The parent bin is downcast to a yard block because the host label scheme lives there.
		AbstractYardBlock block = (AbstractYardBlock) HibernateApi.getInstance().downcast(getAbnParentBin(), AbstractYardBlock.class);
		String hostScheme = block.getAyblkLabelSchemeHost();
		PositionLabelScheme pls = null;

		if (hostScheme != null) {
			pls = new PositionLabelScheme(block.getAyblkLabelSchemeHost());

		}
		String result;

		// With a host scheme the name is formatted from the parent block name and row name;
		// otherwise the inherited naming is used.
		if (pls != null) {
			result = pls.getFormattedYardPosition(null, getAbnParentBin().getAbnName(), getRowName(inBinNameType), null, null);
		} else {
			result = super.computeInternalBinName(inBinNameType);
		}

		// isEmpty treats both null and "" as empty, so a block with no host scheme whose inherited
		// name is empty falls back to the plain row name.
		if (StringUtils.isEmpty(result)) {
			return getRowName(inBinNameType);
		} else {
			return result;
		}

	}

	@Override
	public String getTierName(Long inTier) {
		// Dependent on parent block for standard naming conventions.
		AbstractBlock block = (AbstractBlock) HibernateApi.getInstance().load(AbstractBlock.class, getAbnParentBin().getAbnGkey());
		return block.getTierName(inTier);
	}

	/**
	 * Returns active stacks under this section whose column index is within the inclusive range,
	 * e.g. 2 to 4 gives columns 2, 3 and 4; a minimum above the maximum gives an empty list.
	 */
	public List<YardStack> findYardStacksInLogicalArea(long inMinCol, long inMaxCol) {
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack")
				.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, getAbnGkey()))
				.addDqPredicate(PredicateFactory.ge(BlockField.AST_COL_INDEX, inMinCol))
				.addDqPredicate(PredicateFactory.le(BlockField.AST_COL_INDEX, inMaxCol));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	//----------------- Getters/setters -------------//

	@Override
	public long getBinLevel() {
		// Fixed at 3; createYardSection also stores this value in the bin level field.
		return 3;
	}


	//----------------- Getters/setters -------------//

	//These are convenience setters that just call the base class.
	protected void updateColTableOffset(Long inColTableOffset) {
		setAsnColTableOffset(inColTableOffset);
	}

	public void updateRowPairedInto(Long inRowPairedInto) {
		setAsnRowPairedInto(inRowPairedInto);
	}

	public void updateRowPairedFrom(Long inRowPairedFrom) {
		setAsnRowPairedFrom(inRowPairedFrom);
	}

	protected void updateConvIdCol(BinNameTable inConvIdCol) {
		setAsnConvIdCol(inConvIdCol);
	}

	protected void updateDefaultDoorDirections(SectionDoorDirectionEnum inAcnDefaultDoorDirections) {
		setAcnsnDefaultDoorDirections(inAcnDefaultDoorDirections);
	}

	public void updateLengthsAllowed(SectionLengthsAllowedEnum inLengthsAllowedEnum) {
		// Unlike the other update methods, this goes through the overridden setFieldValue, which
		// passes this field on to the superclass.
		setFieldValue(OverridesField.ACNSN_LENGTHS_ALLOWED, inLengthsAllowedEnum);
	}

	public void updateSectionLengthAs40FtInCm(){
		setYrdsctnSectionLengthCm(YardModelSchemaFactory.SECTION_LENGTH_40_FEET_IN_CM);
	}
	public void updateSectionLengthAs20FtInCm(){
		setYrdsctnSectionLengthCm(YardModelSchemaFactory.SECTION_LENGTH_20_FEET_IN_CM);	
	}

	/**
	 * Delete-order overload that always applies the active filter.
	 */
	public void addOwnedObjectKeysToListInDeleteOrder(List<HibernatingObjRef> inOutKeysToDelete, boolean inExcludeBinAncestors) {
		addOwnedObjectKeysToListInDeleteOrder(inOutKeysToDelete, inExcludeBinAncestors, true);
	}
	@Override
	public void addOwnedObjectKeysToListInDeleteOrder(List<HibernatingObjRef> inOutKeysToDelete, boolean inExcludeBinAncestors, boolean inIncludeActiveFilter) {
		//Add YBPs for deletion
		Serializable[] ybps = YardBinPath.findYardBinPathGkeysForBin(this, inIncludeActiveFilter);
		for (Serializable ybpGkey : ybps) {
			inOutKeysToDelete.add(new HibernatingObjRef(YardBinPath.class, ybpGkey));
		}
		super.addOwnedObjectKeysToListInDeleteOrder(inOutKeysToDelete, inExcludeBinAncestors, inIncludeActiveFilter);
	}

	@Override
	public void addOwnedObjectKeysToListInCopyOrder(List<HibernatingObjRef> inOutKeysToCopy, IBinOwnedEntitiesFilter inOwnedEntitiesFilter) {
		// In copy order the superclass keys come first, and a yard bin path is added only when the
		// filter requires that entity type.
		super.addOwnedObjectKeysToListInCopyOrder(inOutKeysToCopy, inOwnedEntitiesFilter);

		if (inOwnedEntitiesFilter.isRequired(YardBinPath.class.getSimpleName())) {
			// When no path key is found, nothing more is added.
			Serializable ybpGkey = YardBinPath.findYardBinPathGkey(this, 0);
			if (ybpGkey != null) {
				YardBinPath ybp = (YardBinPath) createShallow(YardBinPath.class, ybpGkey);
				ybp.addOwnedObjectKeysToListInCopyOrder(inOutKeysToCopy, inOwnedEntitiesFilter);
			}
		}
	}

	public boolean hasNamingScheme() {
		// Always true for sections.
		return true;
	}

	@Override
	public void setFieldValue(MetafieldId inFieldId, Object inFieldValue) {
		// The four form-data first/last column and row fields are dropped without effect; every
		// other field is passed to the superclass.
		if (!YardBizMetafield.FORM_DATA_FIRST_COLUMN.equals(inFieldId)
				&& !YardBizMetafield.FORM_DATA_LAST_COLUMN.equals(inFieldId)
				&& !YardBizMetafield.FORM_DATA_FIRST_ROW.equals(inFieldId)
				&& !YardBizMetafield.FORM_DATA_LAST_ROW.equals(inFieldId)) {
			super.setFieldValue(inFieldId, inFieldValue);
		}
	}

	public List<MetafieldId> getKeyFields() {
		// The natural key is bin type, parent bin name and row index; a new list is built on each
		// call.
		List<MetafieldId> naturalKeyFields = new ArrayList<MetafieldId>();
		naturalKeyFields.add(BinField.ABN_BIN_TYPE);
		naturalKeyFields.add(BinCompoundField.ABN_PARENT_BIN_NAME);
		naturalKeyFields.add(BlockField.ASN_ROW_INDEX);
		return naturalKeyFields;
	}


	/**
	 * Finds other active sections under the same grandparent bin that have the given name,
	 * excluding this section by its primary key, and fetches their row index and block name.
	 */
	private QueryResult findYardSectionsByName(Serializable inYardModelGkey, String inSectionName) {
		MetafieldIdList fetchFields = new MetafieldIdList();
		fetchFields.add(BlockField.ASN_ROW_INDEX);
		fetchFields.add(YardCompoundField.YSN_BLOCK_ABN_NAME);
		DomainQuery dq = QueryUtils.createDomainQuery("YardSection")
				.addDqFields(fetchFields)
				.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN, inYardModelGkey))
				.addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME, inSectionName))
				.addDqPredicate(PredicateFactory.ne(BinField.ABN_GKEY, getPrimaryKey()));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return Roastery.getHibernateApi().findValuesByDomainQuery(dq);
	}


	/**
	 * This method finds all Yard Sections which refers to the given Bin name table in their respective BNT's.
	 *
	 * @param inNameTableGkeys
	 * @return
	 */
	public static Serializable[] findAllSectionsReferringToBinNameTable(Serializable[] inNameTableGkeys) {
		// A section matches when either its standard column table or its 40-foot column table is
		// among the given keys.
		Junction nameTableReferences =
				PredicateFactory.disjunction()
						.add(PredicateFactory.in(BlockField.ASN_CONV_ID_COL, inNameTableGkeys))
						.add(PredicateFactory.in(YardField.YRDSCTN_CONV_ID_COL40, inNameTableGkeys));

		DomainQuery dq = QueryUtils.createDomainQuery("YardSection").addDqPredicate(nameTableReferences);
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
	}

	@Override
	public void preProcessUpdate(FieldChanges inChanges, FieldChanges inOutMoreChanges) {
		// The superclass runs first; when the lengths-allowed field is in the change set, its new
		// value is pushed to the owned stacks.
		super.preProcessUpdate(inChanges, inOutMoreChanges);
		if (inChanges.hasFieldChange(OverridesField.ACNSN_LENGTHS_ALLOWED)) {
			rollLengthsAllowedToStacks((SectionLengthsAllowedEnum) inChanges.getFieldChange(OverridesField.ACNSN_LENGTHS_ALLOWED).getNewValue());
		}
	}

	@Override
	public void applyFieldChanges(FieldChanges inFieldChanges) {
		// When a change sets the standard column table, this section has no 40-foot table, and the
		// change does not set one, the same table is copied into the 40-foot field before the
		// changes apply. For example, setting table T on a section without a 40-foot table leaves
		// both fields at T.
		if (!inFieldChanges.hasFieldChange(YardField.YRDSCTN_CONV_ID_COL40) && getYrdsctnConvIdCol40() == null && inFieldChanges.hasFieldChange(BlockField.ASN_CONV_ID_COL)) {
			inFieldChanges.setFieldChange(YardField.YRDSCTN_CONV_ID_COL40, inFieldChanges.getFieldChange(BlockField.ASN_CONV_ID_COL).getNewValue());
		}
		super.applyFieldChanges(inFieldChanges);
	}

	@NotNull
	public static YardSection hydrate(@NotNull Serializable inSectionGkey) {
		return (YardSection) Roastery.getHibernateApi().load(YardSection.class, inSectionGkey);
	}

	public static YardSection downcast(AbstractBin inBin) {
		// A null bin gives null instead of a downcast.
		return (inBin != null) ? (YardSection) Roastery.getHibernateApi().downcast(inBin, YardSection.class) : null;
	}

	private void rollLengthsAllowedToStacks(final SectionLengthsAllowedEnum inLengthsAllowedEnum) {
		// The stack updates run under the system user context inside a persistence callback, so
		// they do not depend on the calling user.
		new PersistenceTemplatePropagationRequired(UserContextUtils.getSystemUserContext()).invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				HibernateApi hibernateApi = Roastery.getHibernateApi();
				Serializable[] ownedStackGkeys = YardStack.findAllYardStacksOwnedBySection(YardSection.this.getPrimaryKey());
				for (Serializable stackGkey : ownedStackGkeys) {
					// Each owned stack is loaded by key, given the new value and flushed before
					// the next one is loaded.
					YardStack stack = (YardStack) hibernateApi.load(YardStack.class, stackGkey);
					stack.updateLengthsAllowed(inLengthsAllowedEnum);
					hibernateApi.flush();
				}
			}
		});
	}
	
	/**
	 * True only when the new value is non-null and differs from the prior one, except that moving
	 * between ANY and ALL in either direction is not counted. For example, prior ALL and new ANY
	 * gives false, while prior null and new ANY gives true.
	 */
	private boolean isAllowedLengthChanged(SectionLengthsAllowedEnum inPriorVal ,SectionLengthsAllowedEnum inNewVal) {
		boolean result = false;
		result = ((inNewVal != null && ! inNewVal.equals(inPriorVal))
		&& (!SectionLengthsAllowedEnum.ANY.equals(inNewVal) || !SectionLengthsAllowedEnum.ALL.equals(inPriorVal))
		&& (!SectionLengthsAllowedEnum.ALL.equals(inNewVal) || !SectionLengthsAllowedEnum.ANY.equals(inPriorVal)));
		return result;
	}
}
