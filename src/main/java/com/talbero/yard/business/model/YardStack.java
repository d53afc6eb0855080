package com.talbero.yard.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.OverridesField;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.business.model.AbstractCntrStack;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.api.BlockCompoundField;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.block.AbstractSection;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.atoms.TrafficDirectionEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

//------------------------------------------------------------------------------
///
//  Stack is a class to represent the definition of the yard in the form of
//  a container stack or pack.
//
//  Stack lives in the 4-level hierarchy:
//
//  Yard
//  |
//  |-Block
//  |
//  |-|-- Section (X-Row)
//  |
//  |-|-|-Stack   (Z-Column)
//

public class YardStack extends AbstractCntrStack implements  Serializable {

	public static final String NO_USERNAME_CHAR = "?";

	/**
	 * Finds the active stack of the section at the given column index and refreshes it, or creates it if none exists.
	 *
	 * @param inParentSection owning section
	 * @param inColumnIndex   column index of the stack within the section
	 * @return the found or created stack
	 */
	public static YardStack updateOrCreateYardStack(YardSection inParentSection,  long inColumnIndex)
	{
		YardStack yardStack = YardStack.findYardStackFromSectionAndColumnIndex(inParentSection, inColumnIndex);
		if (yardStack == null)
		{
			yardStack = YardStack.createYardStack(inParentSection, inColumnIndex, YardStack.findOrCreateYardStackBinType(), false);
		}
		else
		{
			yardStack.updateYardStack();
		}

		return yardStack;
	}

	public static YardStack createYardStack(YardSection inParentSection, long inColumnIndex, BinType inBinType, boolean inGenerateAncestors)
	{

		YardStack yardStack = new YardStack();
		yardStack.setParentBin	(inParentSection);
		yardStack.setAstColIndex(inColumnIndex);
		yardStack.setAbnBinType	(inBinType);
		// The bin level must be set before the save, so the persisted row carries level 4.
		yardStack.updateYardStack();

		HibernateApi.getInstance().save(yardStack);
		// The cached name and length flags are derived after the save, once the stack is persisted
		// and attached to its section.
		yardStack.updateCachedBinName();
		yardStack.consumeLengthsAllowedFromOwningSection();
		if (inGenerateAncestors)
		{
			yardStack.createBinAncestors();
		}
		return yardStack;
	}

	public static BinType findOrCreateYardStackBinType() {
		BinContext binContext = BinContext.findOrCreateBinContext("STOWAGE_CONTAINERS",  true, "STOWAGE_CONTAINERS", true);
		BinType binType = BinType.findOrCreateBinType("ABM_STACK", true, "ABM_STACK", 4L, binContext, true);
		return binType;
	}

	public static YardStack createYardStack(YardSection inParentSection, long inColumnIndex)
	{
		YardStack yardStack = YardStack.createYardStack(inParentSection, inColumnIndex ,  findOrCreateYardStackBinType(), false);
		return yardStack;
	}


	public static YardStack downcast(AbstractBin inBin) {
		// A null bin returns null instead of failing in the downcast.
		return inBin != null ? (YardStack) Roastery.getHibernateApi().downcast(inBin, YardStack.class) : null;
	}

	/**
	 * Get Yard section.
	 *
	 * @return YardSection
	 */
	public YardSection getYardSection() {
		return YardSection.downcast(getAbnParentBin());
	}


	@Nullable
	public static YardStack findYardStackFromSectionAndColumnIndex( YardSection inParentSection, long inColumnIndex )
	{
		// With no section, the query runs against parent gkey 0 rather than returning null.
		long abnGkey = 0;
		if ( inParentSection != null )
		{
			abnGkey = inParentSection.getAbnGkey();

		}
		DomainQuery dq = QueryUtils.createDomainQuery( "YardStack" )
										   .addDqPredicate( PredicateFactory.eq( BinField.ABN_PARENT_BIN, abnGkey ) )
										   .addDqPredicate( PredicateFactory.eq( BlockField.AST_COL_INDEX, inColumnIndex ) );
		dq.setFilter( ObsoletableFilterFactory.createShowActiveFilter() );
		List<YardStack> stacks = Roastery.getHibernateApi().findEntitiesByDomainQuery( dq );
		// The uniqueness of a section and column pair is not enforced here. Duplicates are only
		// logged, and the first row returned is used.
		if ( stacks.size() > 1 )
		{
			// The gkey and column are concatenated with no separator. For example, gkey 12 and
			// column 3 log as "123".
			LOGGER.warn( "Found more than one YardStack object matching inParentSection, inColumnIndex - " + abnGkey + inColumnIndex );
		}
		if ( !stacks.isEmpty() )
		{
			return stacks.get( 0 );
		}

		return null;
	}


	/**
	 * Check whether two YardStacks are in the same transfer zone lane or not.
	 *
	 * @param inTransferZoneStackGkey The transfer zone stack
	 * @param inStackGkey             The other stack
	 * @return boolean
	 */
	public static boolean isStackInSameTzLane(final Serializable inTransferZoneStackGkey, final Serializable inStackGkey)
	{
		boolean stackIsSameTzLane = false;

		if (inTransferZoneStackGkey != null && inStackGkey != null)
		{
			// Only the other gkey is checked for being a YardStack; the transfer zone gkey is
			// loaded as a YardStack without any check.
			AbstractBin bin = (AbstractBin) HibernateApi.getInstance().get(AbstractBin.class, inStackGkey);

			if (bin != null && AbstractBin.isBinInstanceOf(bin, YardStack.class))
			{
				IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
				YardStack yardStack = YardStack.hydrate(inTransferZoneStackGkey);
				StackBlock yardBlock = yardStack.getOwningBlock();
				YardSection yardSection = (YardSection) HibernateApi.getInstance().downcast(yardStack.getAbnParentBin(), YardSection.class);

				boolean isWheeledTz = yardBlock.isWheeledBlock();
				boolean isCantileverTz = yardUtils.isStackCantileverTransferPoint(yardBlock);
				// A lane is resolved in one of three ways. A non-wheeled, non-cantilever transfer
				// zone counts the whole section as the lane. A cantilever zone counts the stack
				// itself plus its paired adjacent column. A wheeled zone counts stacks in the same
				// column of the same block.
				boolean isLaneWholeSection = !isWheeledTz && !isCantileverTz;
				if (isLaneWholeSection)
				{
					stackIsSameTzLane = yardSection.getAbnGkey().equals(bin.getAbnParentBin().getAbnGkey());
				}
				else if (isCantileverTz && !isWheeledTz) //Cantilever
				{
					stackIsSameTzLane = yardStack.getAbnGkey().equals(bin.getAbnGkey());
					if (!stackIsSameTzLane)
					{
						Long adjacentStackGkey = YardStack.getAdjacentColumnStackGkey(yardStack);
						if (adjacentStackGkey != null)
						{
							stackIsSameTzLane = adjacentStackGkey.equals(inStackGkey);
						}
					}
				}
				else
				{
					// Same column
					stackIsSameTzLane = yardStack.getAstColIndex() != null
							&& yardStack.getAstColIndex().equals(bin.getFieldValue(BlockField.AST_COL_INDEX))
							&& yardBlock.equals(bin.findAncestorBinAtLevel(2L));
				}
			}
		}

		return stackIsSameTzLane;
	}

	/**
	 * Collect all stacks of the owning block that are in the same transfer zone lane as this stack
	 * @return List<Serializable>
	 */
	public List<Serializable> collectBinsInSameLane() {
		List<Serializable> binsInSameLane = new ArrayList<>();

		// Find the parent block
		AbstractBin block = getOwningBlock();
		if (block == null) {
			LOGGER.warn("Cannot resolve owning block for bin " + getAbnName());
			return Collections.emptyList();
		}

		block.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));

		// The stack itself is also a descendant and normally passes the lane test, so its gkey can
		// appear twice in the result.
		final Serializable[] binGkeys = block.findDescendantGkeysOfBinType(BinType.findBinType("ABM_STACK"));
		for (Serializable binGkey: binGkeys) {
			if (YardStack.isStackInSameTzLane(getAbnGkey(), binGkey)) {
				binsInSameLane.add(binGkey);
			}
		}

		// Add this stack's gkey to the list
		binsInSameLane.add(getAbnGkey());

		return binsInSameLane;
	}

	public static Long getAdjacentColumnStackGkey(YardStack inStack) {
		return getAdjacentStackGkey(inStack, true);
	}

	public static Long getAdjacentRowStackGkey(YardStack inStack) {
		return getAdjacentStackGkey(inStack, false);
	}

	private static Long getAdjacentStackGkey(YardStack inStack, boolean inAdjacentDirectionIsColumn) {

		// A null extend-ascending setting counts as false, meaning forties are treated as
		// extending towards lower indices.
		boolean fortyExtendAsc = Boolean.TRUE.equals(inStack.getOwningBlock().getStkblk40sExtendAscending());

		Serializable adjacentStackAheadGkey = inAdjacentDirectionIsColumn ? inStack.getAdjacentStackGkey(0, 1) : inStack.getAdjacentStackGkey(1, 0);
		YardStack adjacentStackAhead = adjacentStackAheadGkey != null ? YardStack.hydrate(adjacentStackAheadGkey) : null;

		Serializable adjacentStackBehindGkey = inAdjacentDirectionIsColumn ? inStack.getAdjacentStackGkey(0, -1) : inStack.getAdjacentStackGkey(-1, 0);
		YardStack adjacentStackBehind = adjacentStackBehindGkey != null ? YardStack.hydrate(adjacentStackBehindGkey) : null;

		// A stack that itself allows 40s looks ahead first, then behind. A stack that does not
		// allow 40s looks behind first, then ahead. A neighbour qualifies if it allows 40s, or if
		// the block's forty-extend direction points towards it.
		if (inStack.canStowBasicLength40()) {
			if (adjacentStackAhead != null && (adjacentStackAhead.canStowBasicLength40() || fortyExtendAsc)) {
				return (Long) adjacentStackAheadGkey;
			} else if (adjacentStackBehind != null && (adjacentStackBehind.canStowBasicLength40() || !fortyExtendAsc)) {
				return (Long) adjacentStackBehindGkey;
			}
		} else {
			if (adjacentStackBehind != null && (adjacentStackBehind.canStowBasicLength40() || fortyExtendAsc)) {
				return (Long) adjacentStackBehindGkey;
			} else if (adjacentStackAhead != null && (adjacentStackAhead.canStowBasicLength40() || !fortyExtendAsc)) {
				return (Long) adjacentStackAheadGkey;
			}
		}
		return null;
	}

	/**
	 * Get Gkey of the adjacent stack at parameterized offset from this stack
	 *
	 * @param inRowIndex:    The row index value of the adjacent stack is incremented/decremented by this amount
	 * @param inColumnIndex: The column index value of the adjacent stack is incremented/decremented by this amount
	 * @return Serializable
	 */
	public Serializable getAdjacentStackGkey(int inRowIndex, int inColumnIndex) {
		Serializable adjacentStackGkey = null;
		AbstractYardBlock owningBlock = this.getOwningBlock();
		if (owningBlock != null) {
			Long rowIndex = (Long) getFieldValue(BlockCompoundField.AST_ROW_INDEX);
			Long colIndex = this.getAstColIndex();
			// Row and column are unboxed here, so a stack with a null row or column index throws.
			// An offset that runs off the block finds no stack and gives null.
			adjacentStackGkey = getStackGkeyByRowAndColumn(owningBlock.getAbnGkey(), rowIndex + inRowIndex, colIndex + inColumnIndex);
		}
		return adjacentStackGkey;
	}

	public Serializable[] getHangerStacks(boolean inYardHasPartialOverhang) {
		final Serializable owningBlockGkey = (Serializable) this.getFieldValue(BinCompoundField.ABN_GRANDPARENT_BIN_GKEY);
		return getAdjacentStacksInRows(owningBlockGkey, getHangerSectionIndices(inYardHasPartialOverhang, false), this.getAstColIndex());
	}

	public Long[] getHangerSectionIndices(boolean inYardHasPartialOverhang, boolean inIsStraddleBlock){
		Long sectionIndex = inIsStraddleBlock ? this.getAstColIndex() : (Long) getFieldValue(BlockCompoundField.AST_ROW_INDEX);
		Boolean fortyExtendsAscending = (Boolean) getFieldValue(YardCompoundField.YST_STKBLK40S_EXTEND_ASCENDING);
		int hangerIndexCount = inYardHasPartialOverhang ? 2 : 1;
		// With forties extending ascending, the hanger sections lie below this index. For example,
		// row 10 with partial overhang gives {9, 8}; otherwise it gives {11, 12}, and without
		// partial overhang only the first of these.
		int ascOrDescIndicator = (fortyExtendsAscending != null && fortyExtendsAscending) ? -1 : 1;
		Long[] hangerSectionIndices = new Long[hangerIndexCount];
		for (int index = 1; index <= hangerIndexCount; index++) {
			// if forty extends ascending, then the hanger sections have lesser indices, else greater indices
			hangerSectionIndices[index-1]= sectionIndex + index * ascOrDescIndicator;
		}
		return hangerSectionIndices;
	}
	/**
	 *
	 * @param inOwningBlockGkey It's primary key of grandparent i.e. yard block
	 * @param inRowIndex
	 * @param inColumnIndex
	 * @return
	 */
	public static Serializable getStackGkeyByRowAndColumn(Serializable inOwningBlockGkey, Long inRowIndex, Long inColumnIndex){
		Serializable[] stackGkeys = getAdjacentStacksInRows(inOwningBlockGkey, new Long[] {inRowIndex}, inColumnIndex);
		return stackGkeys.length > 0 ? stackGkeys[0] : null;
	}

	/**
	 * Find the gkeys of stacks in a block that are in given set of section indices that are in same column
	 * @param inOwningBlockGkey grandparent i.e. gkey of the yard block
	 * @param inRows the section (row) indices of stacks that are to be returned
	 * @param inColumnIndex the stack (column) index of the stacks that are to be returned
	 * @return stack gkeys that are found in given row and column indices
	 */
	public static Serializable[] getAdjacentStacksInRows(Serializable inOwningBlockGkey, Long[] inRows, Long inColumnIndex) {
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack")
				.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN_GKEY, inOwningBlockGkey))
				.addDqPredicate(PredicateFactory.eq(BlockField.AST_COL_INDEX, inColumnIndex));
		// A single value uses an equality predicate; the array must not be empty, because index 0
		// is read.
		if (inRows.length > 1) {
			dq.addDqPredicate(PredicateFactory.in(BlockCompoundField.AST_ROW_INDEX, inRows));
		} else {
			dq.addDqPredicate(PredicateFactory.eq(BlockCompoundField.AST_ROW_INDEX, inRows[0]));
		}
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);

	}

	/**
	 *
	 * @param inOwningBlockGkey parent (block) level ownership
	 * @param inColumns column (stack) positions to search
	 * @param inRowIndex row (section) position to search
	 * @return primary keys of stacks found in those columns, if any
	 */
	public static Serializable[] getAdjacentStacksInColumns(Serializable inOwningBlockGkey, Long[] inColumns, Long inRowIndex) {
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack")
				.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN_GKEY, inOwningBlockGkey))
				.addDqPredicate(PredicateFactory.eq(BlockCompoundField.AST_ROW_INDEX, inRowIndex));
		// A single column uses equality instead of IN; an empty array throws on index 0.
		if (inColumns.length > 1) {
			dq.addDqPredicate(PredicateFactory.in(BlockField.AST_COL_INDEX, inColumns));
		} else {
			dq.addDqPredicate(PredicateFactory.eq(BlockField.AST_COL_INDEX, inColumns[0]));
		}
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
	}

	/**
	 * Find stacks nested under a section
	 *
	 * @param inOwningSectionGkey gkey of the section
	 * @return Serializable[] of stacks under the section
	 */
	public static Serializable[] findAllYardStacksOwnedBySection(@NotNull Serializable inOwningSectionGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack")
				.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inOwningSectionGkey));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
	}

	/**
	 * Find stacks nested under a block
	 *
	 * @param inOwningBlockGkey gkey of the block
	 * @return Serializable[] of stacks under the block
	 */
	public static Serializable[] findAllYardStacksOwnedByBlock(@NotNull Serializable inOwningBlockGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack")
				.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN, inOwningBlockGkey));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
	}

	/**
	 * Find stacks that are nested under a given block
	 *
	 * @param inOwningBlockGkey gkey of the owning block
	 * @return List<YardStack>
	 */
	public static List<YardStack> findYardStacksOwnedByBlock(Serializable inOwningBlockGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack")
				.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN, inOwningBlockGkey));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	/**
	 * Find stacks nested under a block, in a section row
	 *
	 * @param inOwningBlockGkey   It's primary key of yard block
	 * @param inSectionRowIndex rowIndex of section under that block
	 * @return Serializable[] of stacks that belong to the block & section row
	 */
	public static Serializable[] findYardStacksByBlockAndSectionRowIndex(Serializable inOwningBlockGkey, Long inSectionRowIndex) {
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack")
				.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN, inOwningBlockGkey))
				.addDqPredicate(PredicateFactory.eq(BlockCompoundField.AST_ROW_INDEX, inSectionRowIndex));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
	}

	/**
	 * Delete stacks nested under a section
	 *
	 * @param inSectionGkey gkey of the section
	 */
	public static void batchDeleteStacksOwnedBySection(Serializable inSectionGkey) {
		Serializable[] stackGkeys = findAllYardStacksOwnedBySection(inSectionGkey);
		if (stackGkeys != null && stackGkeys.length > 0) {
			Roastery.getHibernateApi().batchDelete("YardStack", stackGkeys);
		}
	}

	@Override
	public String computeInternalBinName(BinNameTypeEnum inBinNameType)
	{
		// The section is loaded rather than downcast, so it resolves to its concrete subclass for
		// getRowName.
		AbstractSection section = (AbstractSection) HibernateApi.getInstance().load(AbstractSection.class, getAbnParentBin().getAbnGkey());
		AbstractYardBlock block = (AbstractYardBlock) HibernateApi.getInstance().downcast(section.getAbnParentBin(), AbstractYardBlock.class);

		String hostScheme = block.getAyblkLabelSchemeHost();
		PositionLabelScheme pls = null;
		// Without a host label scheme on the block, the name falls back to the default naming of
		// the superclass.
		if (hostScheme != null)
		{
			pls = new PositionLabelScheme(block.getAyblkLabelSchemeHost());  //the name scheme
		}

		String result;
		if (pls != null)
		{
			result = pls.getFormattedYardPosition(null, getAbnParentBin().getAbnParentBin().getAbnName(), section.getRowName(inBinNameType), getColumnName(inBinNameType), null);
		}
		else
		{
			result = super.computeInternalBinName(inBinNameType);
		}

		return result;
	}


	public String getColumnName(BinNameTypeEnum inBinNameType)
	{

		YardSection section = (YardSection)  HibernateApi.getInstance().downcast(getAbnParentBin(), YardSection.class);

		BinNameTable convID;
		if (inBinNameType == BinNameTypeEnum.STANDARD)
		{
			convID = section.getAsnConvIdCol();
		}
		else
		{
			convID = section.getYrdsctnConvIdCol40();
		}

		BinName binName = null;

		if (convID != null)
		{
			long logicalPos;

			// The section's column table offset shifts the lookup. For example, offset 10 and
			// column 3 read logical position 13 of the naming table.
			if (section.getAsnColTableOffset() != null)
			{
				logicalPos = section.getAsnColTableOffset() + getAstColIndex();
			}
			else
			{
				logicalPos = getAstColIndex();
			}

			binName = convID.findBinNameFromLogicalPosition(logicalPos);
		}

		if (binName != null)
		{
			return binName.getBnmUserName();
		}

		// When there is no naming table or no entry, the placeholder is returned, which
		// isDefaultName later recognises.
		return NO_USERNAME_CHAR;
	}

	public String getTierName(Long inTier)
	{
		AbstractSection section = (AbstractSection) HibernateApi.getInstance().load(AbstractSection.class,  getAbnParentBin().getAbnGkey());
		return section.getTierName(inTier);
	}

	public Long getTierIndexFromName(String inTierName)
	{
		AbstractYardBlock owningBlock = this.getOwningBlock();
		BinNameTable tierNameTable = owningBlock.getAblConvIdTier();
		return BinName.findPositionFromBinNameAndTable(inTierName, tierNameTable.getBntGkey());
	}

	@Override
	public long getBinLevel() {
	   // A stack is the leaf of the yard, block, section, stack hierarchy.
	   return 4L;//Bin Level for Stack is 4 as it will always be leaf bin
   }

	private void updateYardStack()
	{
		setAbnBinLevel(getBinLevel());
	}

	public String getUiFullPositionWithTier(BinNameTypeEnum inBinNameType, String inTierName)
	{
		AbstractSection section = (AbstractSection) HibernateApi.getInstance().
				load(AbstractSection.class, getAbnParentBin().getAbnGkey());
		if (section != null)
		{
			AbstractYardBlock block = (AbstractYardBlock) HibernateApi.getInstance().downcast(section.getAbnParentBin(), AbstractYardBlock.class);
			if (block != null)
			{
				String labelScheme = block.getAyblkLabelUIFullPosition();

				if (labelScheme != null)
				{
					PositionLabelScheme  positionLabelScheme = new PositionLabelScheme(block.getAyblkLabelUIFullPosition());
					return positionLabelScheme.getFormattedYardPosition(null, getAbnParentBin().getAbnParentBin().getAbnName(), section.getRowName(inBinNameType), getColumnName(inBinNameType), inTierName);
				}
			}
		}

		// This is the fallback when the block has no full-position label scheme.
		return super.getAbnName();
	}

	public static ValueHolder fetchFields(Serializable inStackGkey, MetafieldIdList inFields) {
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack")
		                           .addDqFields(inFields)
		                           .addDqPredicate(PredicateFactory.pkEq(inStackGkey));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		QueryResult qr =  Roastery.getHibernateApi().findValuesByDomainQuery(dq);
		// This gives null when the gkey does not match an active stack.
		return qr.getTotalResultCount() > 0 ? qr.getValueHolder(0) : null;
	}

	public StackBlock getOwningBlock() {
		StackBlock owningBlock = null;
		// Level 2 of the hierarchy is the block; a stack with no such ancestor yields null.
		AbstractBin bin = findAncestorBinAtLevel(2L);
		if (bin != null) {
			owningBlock = (StackBlock) Roastery.getHibernateApi().downcast(bin, StackBlock.class);
		}
		return owningBlock;
	}

	public boolean isFirstTier(Long inTier) {
		return (inTier != null && inTier.equals(getAbnZIndexMin()));
	}

	public boolean isLastTier(Long inTier) {
		return (inTier != null && inTier.equals(getAbnZIndexMax()));
	}

	/**
	 * Clears all length flags that are not listed, and sets the listed ones to `true`
	 *
	 * @param inAllowedLengthFields list of fields representing lengths allowed
	 */
	private void setLengthsAllowedFlags(MetafieldIdList inAllowedLengthFields) {
		for (MetafieldId lengthField : ALL_LENGTH_FIELDS) {
			setFieldValue(lengthField, inAllowedLengthFields.contains(lengthField));
		}
	}

	/**
	 * Updates the acnsk_allows_xxs flags based on logical position (column for straddle blocks, else row)
	 *
	 * @param inAllowedLengthEnum
	 */
	public void updateLengthsAllowed(SectionLengthsAllowedEnum inAllowedLengthEnum) {
		Long logicalPositionIndex = getLogicalPositionToDeriveLengthsAllowed();
		// The position is -1 when no owning block is found, and positions of 0 or below are
		// skipped, so the flags are left unchanged rather than cleared.
		if (logicalPositionIndex > 0) {
			MetafieldIdList allowedLengthFlags = convertLengthsAllowedEnumToStackLengthFlags(inAllowedLengthEnum, logicalPositionIndex);
			setLengthsAllowedFlags(allowedLengthFlags);
		}
	}

	/**
	 * Get the logical position (either row or column position) of this stack within the block
	 * (used to determine whether it allows 20s/40s)
	 *
	 * @return the position if the owning block is found, else -1
	 */
	private Long getLogicalPositionToDeriveLengthsAllowed() {
		Long logicalPositionIndex = (long) -1;
		// First, find the owning block
		AbstractYardBlock owningBlock = this.getOwningBlock();

		if (owningBlock != null) {
			logicalPositionIndex = owningBlock.isStraddleBlock() ? this.getAstColIndex() : (Long) getFieldValue(BlockCompoundField.AST_ROW_INDEX);
		}
		return logicalPositionIndex;
	}

	/**
	 * Converts SectionLengthAllowedEnum values to acnsk_allows_xxs stack field values
	 *
	 * @param inAllowedLengthEnum The lengths allowed enum value
	 * @param inLogicalPositionIndex stack's logical position within the block
	 * @return MetafieldIdList of acnsk allows fields whose values need to be set to `true`
	 */
	private static MetafieldIdList convertLengthsAllowedEnumToStackLengthFlags(@Nullable SectionLengthsAllowedEnum inAllowedLengthEnum, Long inLogicalPositionIndex) {
		MetafieldIdList allowedLengthFields = new MetafieldIdList();

		// A null enum counts as ALL, so a section with no setting allows every length; an
		// unrecognised value such as NONE leaves the list empty, so every flag is cleared.
		if (inAllowedLengthEnum == null || SectionLengthsAllowedEnum.ALL.equals(inAllowedLengthEnum) || SectionLengthsAllowedEnum.ANY.equals(inAllowedLengthEnum)) {
			allowedLengthFields.addAll(ALL_LENGTH_FIELDS);
		} else if (SectionLengthsAllowedEnum.ONLY_40_45.equals(inAllowedLengthEnum)) {
			allowedLengthFields.addAll(LENGTH_FIELDS_40S);
		} else if (SectionLengthsAllowedEnum.ONLY_20.equals(inAllowedLengthEnum) || SectionLengthsAllowedEnum.ODD.equals(inAllowedLengthEnum) || SectionLengthsAllowedEnum.EVEN.equals(inAllowedLengthEnum)) {
			allowedLengthFields.addAll(LENGTH_FIELDS_20S);
			// ODD and EVEN always allow the 20-foot group and add the 40-foot group only on a
			// matching position. For example, with EVEN, position 4 gets all eight flags and
			// position 3 gets only the four 20-foot ones; ONLY_20 never adds the 40-foot group.
			boolean isEven = inLogicalPositionIndex % 2 == 0;
			if ((SectionLengthsAllowedEnum.ODD.equals(inAllowedLengthEnum) && !isEven) ||
					(SectionLengthsAllowedEnum.EVEN.equals(inAllowedLengthEnum) && isEven)) {
				allowedLengthFields.addAll(LENGTH_FIELDS_40S);
			}
		}

		return allowedLengthFields;
	}

	/**
	 * Natural key fields identifying a yard stack
	 */
	public List<MetafieldId> getKeyFields() {
		List<MetafieldId> naturalKeyFields = new ArrayList<MetafieldId>();
		naturalKeyFields.add(BinField.ABN_BIN_TYPE);
		naturalKeyFields.add(BinCompoundField.ABN_GRANDPARENT_BIN_NAME);
		naturalKeyFields.add(BlockField.AST_COL_INDEX);
		naturalKeyFields.add(BlockCompoundField.AST_ROW_INDEX);
		return naturalKeyFields;
	}

	public String getStackStatusChars()
	{
		// Level 1 is the yard bin model, whose owning yard scopes the status query.
		AbstractBin bin = findAncestorBinAtLevel(1L);
		YardBinModel owningModel = YardBinModel.downcast(bin);
		QueryResult qr = getStackStatusCharsForBins(Collections.singletonList((AbstractBin) this), owningModel.getYrdmdlOwningYard().getYrdGkey());
		// This gives null when the stack has no status row in the yard.
		return (String) ((qr != null && qr.getTotalResultCount() > 0) ? qr.getValue(0, ArgoField.STACKSTATUS_STATUS_CHARS) : null);
	}

	public static QueryResult getStackStatusCharsForBins(List<AbstractBin> inBins, Serializable inYardGkey) {
		// An empty list returns null rather than running a query, so callers must handle a null
		// result.
		if (inBins.isEmpty()) {
			return null;
		}
		// Query by bin(s) belonging to the yard
		DomainQuery dq = QueryUtils.createDomainQuery("StackStatus")
		                           .addDqField(ArgoField.STACKSTATUS_STATUS_CHARS)
		                           .addDqField(ArgoField.STACKSTATUS_BIN)
		                           .addDqField(ArgoField.STACKSTATUS_BIN_NAME)
		                           .addDqPredicate(PredicateFactory.eq(ArgoField.STACKSTATUS_YARD, inYardGkey));
		if (inBins.size() > 1){
			List<Serializable> binGkeys = new ArrayList<>(inBins.size());
			for(AbstractBin bin : inBins){
				binGkeys.add(bin.getPrimaryKey());
			}
			dq.addDqPredicate(PredicateFactory.in(ArgoField.STACKSTATUS_BIN, binGkeys));
		} else {
			dq.addDqPredicate(PredicateFactory.eq(ArgoField.STACKSTATUS_BIN, inBins.get(0).getPrimaryKey()));
		}
		return Roastery.getHibernateApi().findValuesByDomainQuery(dq);
	}

	public static QueryResult getMoveKindAllowedCharsForBins(Serializable[] inBinKeys, Serializable inYardGkey)
	{
		DomainQuery dq = QueryUtils.createDomainQuery("MoveKindAllowed")
								   .addDqField(ArgoField.MOVEKINDALLOWED_MOVE_KINDS)
								   .addDqField(ArgoField.MOVEKINDALLOWED_BIN)
								   .addDqPredicate(PredicateFactory.eq(ArgoField.MOVEKINDALLOWED_YARD, inYardGkey));
		// An empty key array throws on index 0. Unlike the stack-status query, there is no
		// empty-input guard here.
		if (inBinKeys.length > 1)
		{
			dq.addDqPredicate(PredicateFactory.in(ArgoField.MOVEKINDALLOWED_BIN, inBinKeys));
		}
		else
		{
			dq.addDqPredicate(PredicateFactory.eq(ArgoField.MOVEKINDALLOWED_BIN, inBinKeys[0]));
		}

		return Roastery.getHibernateApi().findValuesByDomainQuery(dq);
	}

	public boolean isRack()
	{
		String stackStatus = getStackStatusChars();
		return (stackStatus != null && StackStatusUtils.isTpTransferTypeRack(stackStatus));
	}

    /**
     * Check this stack is configured for async TP or not.
     *
     * @return boolean
     */
    public boolean isAsynchronousTp() {
        return StackStatusUtils.isTpTransferTypeAsync(this);
    }

	public boolean hasNamingScheme() {
		return true;
	}

	public static boolean isDefaultName(String inName){
		// This is true only when the placeholder occurs after the first character; a name starting
		// with it does not count.
		return inName != null && inName.indexOf(NO_USERNAME_CHAR) > 0;
	}

	public static YardStack hydrate(Serializable inStackGkey) {
		return (YardStack) Roastery.getHibernateApi().load(YardStack.class, inStackGkey);
	}

	/**
	 * @return whether the owning section allows a basic 40' container at this stack's position
	 */
	public boolean canStowBasicLength40() {
		final YardSection section = (YardSection)HibernateApi.getInstance().downcast(getAbnParentBin(), YardSection.class);
		if (section == null) {
			return false;
		}
		final SectionLengthsAllowedEnum lengthsAllowed = (SectionLengthsAllowedEnum) section.getFieldValue(OverridesField.ACNSN_LENGTHS_ALLOWED);
		if (lengthsAllowed == null) {
			return false;
		}
		if (SectionLengthsAllowedEnum.ALL.equals(lengthsAllowed) ||
				SectionLengthsAllowedEnum.ANY.equals(lengthsAllowed) ||
				SectionLengthsAllowedEnum.ONLY_40_45.equals(lengthsAllowed)) {
			return true;
		} else if (SectionLengthsAllowedEnum.NONE.equals(lengthsAllowed) || SectionLengthsAllowedEnum.ONLY_20.equals(lengthsAllowed)) {
			return false;
		} else {
			final AbstractYardBlock block = (AbstractYardBlock) HibernateApi.getInstance().downcast(section.getAbnParentBin(), AbstractYardBlock.class);
			final IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
			boolean isStraddleBlock = yardUtils.isBlockStraddleBlock(block);
			// For straddle blocks, parity is taken from the column; otherwise it is taken from the
			// section row.
			long spot = isStraddleBlock ? getAstColIndex() : section.getAsnRowIndex();
			if (SectionLengthsAllowedEnum.EVEN.equals(lengthsAllowed)) {
				return spot % 2 == 0;
			} else if (SectionLengthsAllowedEnum.ODD.equals(lengthsAllowed)) {
				return spot % 2 == 1;
			}
			// Length settings other than ALL, ANY, ONLY_40_45, NONE, ONLY_20, EVEN and ODD never
			// allow a basic 40.
			return false;
		}
	}

	public void consumeLengthsAllowedFromOwningSection() {
		// First, find the owning block
		Long logicalPositionIndex = getLogicalPositionToDeriveLengthsAllowed();
		SectionLengthsAllowedEnum sectionLengthsAllowedEnum =(SectionLengthsAllowedEnum) getFieldValue(YardCompoundField.YST_SECTION_LENGTHS_ALLOWED);
		// As in updateLengthsAllowed, nothing is written when the position is not positive, so a
		// stack without a resolvable block keeps its current flags.
		if (logicalPositionIndex > 0) {

			MetafieldIdList allowedLengthFlags = convertLengthsAllowedEnumToStackLengthFlags(sectionLengthsAllowedEnum, logicalPositionIndex);
			for(MetafieldId lengthField:ALL_LENGTH_FIELDS){
				setFieldValue(lengthField, allowedLengthFlags.contains(lengthField));
			}
		}
	}

	/**
	 * Find stacks nested under a block, in a section row index range.
	 * @param inOwningBlockGkeys
	 * @param inMinSectionRowIndex
	 * @param inMaxSectionRowIndex
	 * @return Long[] of stack gkeys that belong to the block & section row index range
	 */
	public static Long[] findStacksByBlockAndSectionRowIndexRange(Serializable[] inOwningBlockGkeys, int inMinSectionRowIndex, int inMaxSectionRowIndex) {
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack")
				.addDqPredicate(PredicateFactory.in(BinCompoundField.ABN_GRANDPARENT_BIN, inOwningBlockGkeys))
				.addDqPredicate(PredicateFactory.between(BlockCompoundField.AST_ROW_INDEX,  inMinSectionRowIndex, inMaxSectionRowIndex));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		Serializable[] gkeys = Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
		// This copy only changes the array's element type; it fails if a key is not a Long.
		return Arrays.copyOf(gkeys, gkeys.length, Long[].class);
	}

	/**
	 * Find gkeys of stacks in a block at or before a section row index relative to the drive direction
	 * (all stacks of the block if the direction is neither ascending nor descending).
	 */
	public static Long[] findStackGkeysPastIndexByDriveDirectionInTransferZone(Long inOwningBlockGkey, int inStartRowIndex, TrafficDirectionEnum inDriveDir){
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack").addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN, inOwningBlockGkey));
		// ASCENDING keeps rows at or below the start, DESCENDING keeps rows at or above it, and
		// any other direction, including null, keeps every stack of the block.
		if(TrafficDirectionEnum.ASCENDING.equals(inDriveDir)){
			dq.addDqPredicate(PredicateFactory.le(BlockCompoundField.AST_ROW_INDEX, inStartRowIndex));
		}else if(TrafficDirectionEnum.DESCENDING.equals(inDriveDir)){
			dq.addDqPredicate(PredicateFactory.ge(BlockCompoundField.AST_ROW_INDEX, inStartRowIndex));
		}
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		Serializable[] gkeys = Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
		return Arrays.copyOf(gkeys, gkeys.length, Long[].class);
	}

	/**
	 * The set of boolean ACNSK_ALLOWS_xxS fields
	 */
	public static final MetafieldIdList ALL_LENGTH_FIELDS = new MetafieldIdList();
	private static final MetafieldIdList LENGTH_FIELDS_40S = new MetafieldIdList();
	private static final MetafieldIdList LENGTH_FIELDS_20S = new MetafieldIdList();
	static {
		ALL_LENGTH_FIELDS.add(OverridesField.ACNSK_ALLOWS20S);
		ALL_LENGTH_FIELDS.add(OverridesField.ACNSK_ALLOWS24S);
		ALL_LENGTH_FIELDS.add(OverridesField.ACNSK_ALLOWS30S);
		ALL_LENGTH_FIELDS.add(OverridesField.ACNSK_ALLOWS35S);
		ALL_LENGTH_FIELDS.add(OverridesField.ACNSK_ALLOWS40S);
		ALL_LENGTH_FIELDS.add(OverridesField.ACNSK_ALLOWS45S);
		ALL_LENGTH_FIELDS.add(OverridesField.ACNSK_ALLOWS48S);
		ALL_LENGTH_FIELDS.add(OverridesField.ACNSK_ALLOWS53S);

		LENGTH_FIELDS_20S.add(OverridesField.ACNSK_ALLOWS20S);
		LENGTH_FIELDS_20S.add(OverridesField.ACNSK_ALLOWS24S);
		LENGTH_FIELDS_20S.add(OverridesField.ACNSK_ALLOWS30S);
		LENGTH_FIELDS_20S.add(OverridesField.ACNSK_ALLOWS35S);

		LENGTH_FIELDS_40S.add(OverridesField.ACNSK_ALLOWS40S);
		LENGTH_FIELDS_40S.add(OverridesField.ACNSK_ALLOWS45S);
		LENGTH_FIELDS_40S.add(OverridesField.ACNSK_ALLOWS48S);
		LENGTH_FIELDS_40S.add(OverridesField.ACNSK_ALLOWS53S);
	}

	private static final Logger LOGGER = Logger.getLogger(YardStack.class);

}
