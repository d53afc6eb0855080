package com.talbero.yard.business.model;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinCopyableUtils;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineSegment;
import com.vividsolutions.jts.geom.LinearRing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This bin represents a yard block.
 * <p/>
 * @see AbstractBin
 */

public class AbstractYardBlock extends AbstractYardBlockHbr {

	/**
	 * Creates a block with unknown type, BLCK purpose and no road access delay.
	 */
	public AbstractYardBlock() {
		super();
		setAyblkBlockType(YardBlockTypeEnum.UNKNOWN);
		setAyblkBlockPurpose(YardBlockPurposeEnum.BLCK);
		setAyblkRoadAccessDelaySecs(0);
	}

	@Override
	public long getBinLevel() {
		return 2L;
	}

	public boolean isWheeledBlock() {
		return YardBlockTypeEnum.CHASSIS.equals(getAyblkBlockType())
				|| YardBlockTypeEnum.TRANSFER_ZONE_WHEELED.equals(getAyblkBlockType())
				|| YardBlockTypeEnum.WHEELED_HEAP.equals(getAyblkBlockType());
	}

	public boolean isGroundedBlock() {
		return YardBlockTypeEnum.FORKLIFT.equals(getAyblkBlockType())
				|| YardBlockTypeEnum.ASC.equals(getAyblkBlockType())
				|| YardBlockTypeEnum.TRANSTAINER.equals(getAyblkBlockType())
				|| YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER.equals(getAyblkBlockType())
				|| YardBlockTypeEnum.HEAP.equals(getAyblkBlockType())
				|| YardBlockTypeEnum.STRADDLE.equals(getAyblkBlockType())
				|| YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE.equals(getAyblkBlockType())
				|| YardBlockTypeEnum.GRID.equals(getAyblkBlockType())
				|| YardBlockTypeEnum.WAREHOUSE_STACKED_INSIDE.equals(getAyblkBlockType())
				|| YardBlockTypeEnum.WAREHOUSE_STACKED_OUTSIDE.equals(getAyblkBlockType());
	}

	// A block is logical when its purpose is anything other than BLCK.
	public boolean isLogicalBlock(){

		// Any purpose other than BLCK, including null, makes the block logical.
		return !YardBlockPurposeEnum.BLCK.equals(getAyblkBlockPurpose());
	}
	
	/**
	 * Determines whether a block is actually a Straddle block.
	 * <p>
	 * This method is based on its logic on the passed in {@link YardBlockTypeEnum}, regardless of whether the block is assigned this type.
	 * 
	 * @param inBlockTypeEnum
	 * @return true if the passed in {@link YardBlockTypeEnum} is straddle. Otherwise, return false.
	 */
	public static boolean isStraddleBlock(YardBlockTypeEnum inBlockTypeEnum) {
		return YardBlockTypeEnum.STRADDLE.equals(inBlockTypeEnum)
				|| YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE.equals(inBlockTypeEnum)
				|| YardBlockTypeEnum.GRID.equals(inBlockTypeEnum);
	}
	
	public boolean isStraddleBlock() {
		return isStraddleBlock(getAyblkBlockType());
	}

	public boolean isTranstainerBlock(){
		return YardBlockTypeEnum.TRANSTAINER.equals(getAyblkBlockType())
				|| YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER.equals(getAyblkBlockType());
	}

	public boolean isTransferZoneBlock(){
		return YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE.equals(getAyblkBlockType())
				|| YardBlockTypeEnum.TRANSFER_ZONE_WHEELED.equals(getAyblkBlockType())
				|| YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER.equals(getAyblkBlockType());
	}

	public boolean isTranstainerTransferZoneBlock(){
		return YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER.equals(getAyblkBlockType());
	}
	
	/**
	 * Determines whether this block's type is grid.
	 * 
	 * @return true if the block type is grid. Otherwise, return false.
	 */
	public boolean isGridBlock() {
		return YardBlockTypeEnum.GRID.equals(getAyblkBlockType());
	}

	/**
	 * This function finds the bin type for the block bins.
	 * If the bin type already exists, it reuses it else it creates a new one.
	 *
	 * @return - Returns the found or newly created bin type.
	 */
	
	protected static BinType findOrCreateBinType() {
        // Finds or creates the shared block bin type at level 2, matching getBinLevel.
        final BinContext binContext = BinContext.findOrCreateBinContext("STOWAGE_CONTAINERS", true, "STOWAGE_CONTAINERS", true);
		BinType binType = BinType.findOrCreateBinType("ABM_BLOCK",true, "ABM_BLOCK", 2L, binContext, true);
		return binType;
	}

	protected void updateLongName(String inLongName) {
		setAbnLongName(inLongName);
	}


	/**
	 * Return the block name of this bin, appended by a tier if one is given.
	 *
	 * @return Return the block name, with the tier appended if given.
	 */
	public String getUiFullPositionWithTier(BinNameTypeEnum inBinNameType, String inTierName) {
		String posWithTier = getBlockName();
		// A null or empty tier leaves just the block name. Otherwise the result is the name, a dot
		// and the tier, for example "A1.3". The name-type argument is ignored.
		if (inTierName != null && !inTierName.isEmpty()) {
			posWithTier += "." + inTierName;
		}
		return posWithTier;
	}

	@Override
	public void setFieldValue(MetafieldId inFieldId, Object inFieldValue) {
		super.setFieldValue(inFieldId, inFieldValue);
	}

	public void addOwnedObjectKeysToListInDeleteOrder(List<HibernatingObjRef> inOutKeysToDelete, boolean inExcludeBinAncestors) {
		addOwnedObjectKeysToListInDeleteOrder(inOutKeysToDelete, inExcludeBinAncestors, true);
	}

	@Override
	public void addOwnedObjectKeysToListInDeleteOrder(List<HibernatingObjRef> inOutKeysToDelete, boolean inExcludeBinAncestors,
													  boolean inIncludeActiveFilter) {
		// Owned rows are added before the superclass's keys, so dependents come ahead of the block
		// in the delete order.
		Serializable[] ablGkeys = AdjacentBlockLocation.findAdjacentBlockLocationGkeysForBlock(this, inIncludeActiveFilter);
		for (Serializable ablGkey : ablGkeys) {
			inOutKeysToDelete.add(new HibernatingObjRef(AdjacentBlockLocation.class, ablGkey));
		}

		Serializable[] ybpGkeys = YardBinPath.findYardBinPathGkeysForBin(this, inIncludeActiveFilter);
		for (Serializable ybpGkey : ybpGkeys) {
			inOutKeysToDelete.add(new HibernatingObjRef(YardBinPath.class, ybpGkey));
		}

		 Serializable[] rmrGkeys = ReeferMonitorRange.findReeferMonitorRangeGkeysForBlock(this, inIncludeActiveFilter);
		 for (Serializable rmrGkey : rmrGkeys) {
			 inOutKeysToDelete.add(new HibernatingObjRef(ReeferMonitorRange.class, rmrGkey));
		 }
		
		super.addOwnedObjectKeysToListInDeleteOrder(inOutKeysToDelete, inExcludeBinAncestors, inIncludeActiveFilter);
	}

	@Override
	public void clearFKRefsBeforeDelete() {
		// Clear transfer zone association references to this bin before it is deleted.
		super.clearFKRefsBeforeDelete();

		// Runs after the superclass cleanup. It nulls whichever side of each association points at
		// this bin, so those rows survive the delete without a dangling reference.
		final List<TransferZoneAssociation> tzas = TransferZoneAssociation.findAllTransferZoneAssociationsReferencingBin(this,false);
		for (TransferZoneAssociation tza : tzas) {
			if (this.equals(tza.getTzaStowageBin())) {
				tza.setTzaStowageBin(null);
			}
			if (this.equals(tza.getTzaTransferZoneBin())) {
				tza.setTzaTransferZoneBin(null);
			}
		}

	}

	@Override
	public void addOwnedObjectKeysToListInCopyOrder(List<HibernatingObjRef> inOutKeysToCopy, final IBinOwnedEntitiesFilter inOwnedEntitiesFilter) {
		// Unlike delete order, the block's own keys go first here, so the block exists before its
		// owned objects are copied.
		super.addOwnedObjectKeysToListInCopyOrder(inOutKeysToCopy, inOwnedEntitiesFilter);

		if(inOwnedEntitiesFilter.isRequired("AdjacentBlockLocation")) {
			Serializable[] abls = AdjacentBlockLocation.findAdjacentBlockLocationGkeysForBlock(this);
			for (Serializable ablGkey : abls) {
				AdjacentBlockLocation abl = (AdjacentBlockLocation) createShallow(AdjacentBlockLocation.class, ablGkey);
				abl.addOwnedObjectKeysToListInCopyOrder(inOutKeysToCopy, inOwnedEntitiesFilter);
			}
		}

		if(inOwnedEntitiesFilter.isRequired("YardBinPath")) {
			// Only paths at indexes 0 and 1 are copied, and each is copied only when it exists.
			Serializable ybp0Gkey = YardBinPath.findYardBinPathGkey(this, 0);
			if (ybp0Gkey != null) {
				YardBinPath ybp0 = (YardBinPath) createShallow(YardBinPath.class, ybp0Gkey);
				ybp0.addOwnedObjectKeysToListInCopyOrder(inOutKeysToCopy, inOwnedEntitiesFilter);
			}
			Serializable ybp1Gkey = YardBinPath.findYardBinPathGkey(this, 1);
			if (ybp1Gkey != null) {
				YardBinPath ybp1 = (YardBinPath) createShallow(YardBinPath.class, ybp1Gkey);
				ybp1.addOwnedObjectKeysToListInCopyOrder(inOutKeysToCopy, inOwnedEntitiesFilter);
			}
		}

		if(inOwnedEntitiesFilter.isRequired("ReeferMonitorRange")) {
			Serializable[] rmrs = ReeferMonitorRange.findReeferMonitorRangeGkeysForBlock(this);
			for(Serializable rmrGkey : rmrs) {
				ReeferMonitorRange  rmr = (ReeferMonitorRange) createShallow(ReeferMonitorRange.class, rmrGkey);
				rmr.addOwnedObjectKeysToListInCopyOrder(inOutKeysToCopy, inOwnedEntitiesFilter);
			}
		}
	}

	@Nullable
	public static AbstractYardBlock findAbstractYardBlock(YardBinModel inYardBinModel, String inBlockCode) {
		return findYardBlockByCodeAndType(inYardBinModel, inBlockCode, null);
	}

	/**
	 * Finds the active YardBlock with the given block code, and optionally type, in the passed YardBinModel.
	 * 
	 * @param inYardBinModel supplies the YardBinModel for the YardBlocks
	 * @param inBlockCode supplies the bin name for the YardBlock bins.
	 * @param inBlockTypeEnum optional block type to restrict the search to
	 * @return the found YardBlock
	 * @throws BizFailure if multiple AbstractYardBlocks are found with the same block code in the same YardBinModel
	 */
	@Nullable
	public static AbstractYardBlock findYardBlockByCodeAndType(YardBinModel inYardBinModel, String inBlockCode, YardBlockTypeEnum inBlockTypeEnum) {
		// With no model, the gkey stays 0, and the query looks for blocks whose parent bin is 0.
		long abnGkey = 0;
		if (inYardBinModel != null) {
			abnGkey = inYardBinModel.getAbnGkey();
		}
		final DomainQuery dq = QueryUtils.createDomainQuery("AbstractYardBlock")
				.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, abnGkey))
				.addDqPredicate(PredicateFactory.eq(AbstractBlock.getBlockCodeMetaFieldId(), inBlockCode));

		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		if (inBlockTypeEnum != null) {
			dq.addDqPredicate(PredicateFactory.eq(YardField.AYBLK_BLOCK_TYPE, inBlockTypeEnum));
		}

		List<AbstractYardBlock> aybs = (List<AbstractYardBlock>)Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
		AbstractYardBlock resultBlock = null;
		for (AbstractYardBlock ayb : aybs) {
			// The query can return bins of other subclasses, so only true AbstractYardBlock
			// instances count. More than one active match with the same code throws rather than
			// picking one.
			if (AbstractBin.isBinInstanceOf(ayb, AbstractYardBlock.class)) {
				if (resultBlock != null) {
					throw new BizFailure(YardPropertyKeys.YARD__STACK_BLOCK_NAME_DUPLICATES_FOUND, null, new String[]{inBlockCode});
				}
				resultBlock = ayb;
			}
		}

		return resultBlock;
	}

	/**
	 * Finds all of the YardBlocks which exist in the passed YardBinModel.
	 * <p>
	 *
	 * @param inYardBinModel supplies the YardBinModel for the YardBlocks
	 * @param inBlockTypeEnum
	 * @return Set of blocks whose type is inBlockTypeEnum
	 */
	@Nullable
	public static Set<AbstractYardBlock> findAllYardBlocksByType(YardBinModel inYardBinModel, YardBlockTypeEnum inBlockTypeEnum) {
		Set<AbstractYardBlock> blocks = new HashSet<AbstractYardBlock>();
		long abnGkey = 0;
		if (inYardBinModel != null) {
			abnGkey = inYardBinModel.getAbnGkey();
		}

		final DomainQuery dq = QueryUtils.createDomainQuery("AbstractYardBlock")
				.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, abnGkey));

		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		if (inBlockTypeEnum != null) {
			dq.addDqPredicate(PredicateFactory.eq(YardField.AYBLK_BLOCK_TYPE, inBlockTypeEnum));
		}

		List<AbstractYardBlock> aybs = (List<AbstractYardBlock>)Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
		for (AbstractYardBlock ayb : aybs) {
			if (AbstractBin.isBinInstanceOf(ayb, AbstractYardBlock.class)) {
				// This only catches the same entity returned twice. Two different blocks with
				// equal names are not detected here, even though the error message names the
				// block.
				if (blocks.contains(ayb)) {
					throw new BizFailure(YardPropertyKeys.YARD__STACK_BLOCK_NAME_DUPLICATES_FOUND, null, new String[]{ayb.getBlockName()});
				}
				blocks.add(ayb);
			}
		}

		return blocks;
	}

	/**
	 * Returns the maximum length of our bin name for block bins. Returns 6.
	 *
	 */
	@Nullable
	protected Integer getBinNameMaxLength() {
		return 6;
	}


	@Override
	public BizViolation validateChanges(FieldChanges inChanges) {
		BizViolation violation = super.validateChanges(inChanges);

		// Uniqueness of the block name is checked only when the change leaves the bin in an active
		// life-cycle state, so obsolete blocks may share a name.
		if(BinCopyableUtils.isLifeCycleStateActive(this,inChanges, BinField.ABN_LIFE_CYCLE_STATE)) {
			violation = validateUniqueness(violation);
		}

		if (inChanges.hasFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST)) {
			violation = validatePattern(getAyblkLabelSchemeHost(), YardField.AYBLK_LABEL_SCHEME_HOST, violation);
		}

		if (inChanges.hasFieldChange(YardField.AYBLK_LABEL_U_I_FULL_POSITION)) {
			violation = validatePattern(getAyblkLabelUIFullPosition(), YardField.AYBLK_LABEL_U_I_FULL_POSITION, violation);
		}
		if (inChanges.hasFieldChange(YardField.AYBLK_LABEL_U_I_ROW_ONLY)) {
			violation = validatePattern(getAyblkLabelUIRowOnly(), YardField.AYBLK_LABEL_U_I_ROW_ONLY, violation);
		}
		if (inChanges.hasFieldChange(YardField.AYBLK_LABEL_U_I_COL_ONLY)) {
			violation = validatePattern(getAyblkLabelUIColOnly(), YardField.AYBLK_LABEL_U_I_COL_ONLY, violation);
		}
		if (inChanges.hasFieldChange(YardField.AYBLK_LABEL_U_I_TIER_ONLY)) {
			violation = validatePattern(getAyblkLabelUITierOnly(), YardField.AYBLK_LABEL_U_I_TIER_ONLY, violation);
		}

		return violation;
	}
	
	private BizViolation validateUniqueness(BizViolation inViolationChain) {
		String blockCode = getBlockName();
		AbstractBin parentBin = getAbnParentBin();
		
		if (blockCode != null && parentBin != null) {
			YardBinModel ydm = (YardBinModel) HibernateApi.getInstance().downcast(parentBin,YardBinModel.class);
			AbstractYardBlock ayb = AbstractYardBlock.findAbstractYardBlock(ydm,blockCode);
			// The match is compared by primary key, so a block finding itself does not count as a
			// duplicate.
			if (ayb != null && !ayb.getPrimaryKey().equals(this.getPrimaryKey())) {
				inViolationChain = BizViolation.create(YardPropertyKeys.DUPLICATE_ABSTRACT_YARD_BLOCK_WITH_NAME,inViolationChain,blockCode);
			}
		}
		return inViolationChain;
	}


	/**
	 *  Validates a label pattern of the given label field.
	 *
	 *  This is metafield specific.
	 */
	private static BizViolation validatePattern(String inPattern, MetafieldId inMetafieldId, BizViolation inBizViolation) {
		// A null or empty pattern is accepted with no violation.
		if (inPattern != null && !inPattern.isEmpty()) {
			// Ensure the pattern is made of letter/digit pairs
			Map<Character, Integer> parsing = parsePattern(inPattern);

			// Sums B, R and C counts only. Tier is excluded because the scheme host may not
			// contain a tier at all. Example: B3R2C2 sums to 7 and passes, while B3R3C2 sums to 8
			// and fails.
			int schemeHostSum = 0;
			if (parsing != null) {

				// Next, get the # of [B,b] and verify that its no longer than 5
				Integer blockLabelChars = parsing.get('B');
				if (blockLabelChars != null) {
					schemeHostSum += blockLabelChars;
					if(blockLabelChars > 5)
					inBizViolation = BizViolation.createFieldViolation(YardPropertyKeys.YARD__MAX_BLOCK_LABEL_CHARS_EXCEEDED, inBizViolation, null, inPattern, 5);
				}

				// Next, get the # of [R,r] and verify that its no longer than 4
				Integer rowLabelChars = parsing.get('R');
				if (rowLabelChars != null) {
					schemeHostSum += rowLabelChars;
					if(rowLabelChars > 4)
					inBizViolation = BizViolation.createFieldViolation(YardPropertyKeys.YARD__MAX_ROW_LABEL_CHARS_EXCEEDED, inBizViolation, null, inPattern, 4);

				}

				// Next, get the # of [C,c] and verify that its no longer than 4
				Integer columnLabelChars = parsing.get('C');
				if (columnLabelChars != null) {
					schemeHostSum += columnLabelChars;
					if(columnLabelChars > 4)
					inBizViolation = BizViolation.createFieldViolation(YardPropertyKeys.YARD__MAX_COL_LABEL_CHARS_EXCEEDED, inBizViolation, null, inPattern, 4);
				}

				// Next, get the # of [T,t] and verify that its no longer than 4
				Integer tierLabelChars = parsing.get('T');
				if (tierLabelChars != null) {
					// Additionally, verify that the schemeHost cannot have a tier
					if (inMetafieldId == YardField.AYBLK_LABEL_SCHEME_HOST) {
						inBizViolation = BizViolation.createFieldViolation(YardPropertyKeys.YARD__LABEL_SCHEME_HOST_PATTERN_SHOULD_NOT_CONTAIN_A_TIER, inBizViolation, null, inPattern);
					}

					if(tierLabelChars > 4)
					inBizViolation = BizViolation.createFieldViolation(YardPropertyKeys.YARD__MAX_TIER_LABEL_CHARS_EXCEEDED, inBizViolation, null, inPattern, 4);
				}

				// Finally, the scheme host may not total more than 7 chars
				if(schemeHostSum > 7 && inMetafieldId == YardField.AYBLK_LABEL_SCHEME_HOST)
				inBizViolation = BizViolation.createFieldViolation(YardPropertyKeys.YARD__INVALID_LABEL_SCHEME_HOST_PATTERN, inBizViolation, null, inPattern, 7);
			} else {
				inBizViolation = BizViolation.createFieldViolation(YardPropertyKeys.YARD__INVALID_LABEL_PATTERN, inBizViolation, null, inPattern);
			}
		}
		return inBizViolation;
	}

	@Nullable
	private static Map<Character, Integer> parsePattern(String inPattern) {
		Map<Character, Integer> parsing = null;
		String pattern = inPattern;

		pattern = pattern.replace("-", "");
		pattern = pattern.replace("*", "");
		pattern = pattern.replace(".", "");
		pattern = pattern.replace(" ", "");
		pattern = pattern.replace("/", "");
		pattern = pattern.replace("#", "");


		// if pattern is empty, exit
		if (pattern == null || pattern.isEmpty())
			return parsing;

		// now check that its properly specified. First, ensure its length is an even #
		int length = pattern.length();
		// An odd length or fewer than two characters cannot form letter/digit pairs. An empty
		// result after stripping also returns null, which the caller reports as an invalid
		// pattern.
		if (length < 2 || (length % 2) != 0)
			return parsing;

		parsing = new HashMap<Character, Integer>();

		// Parse the string ensuring the pattern (X#) is good
		for (int index = 0; index < length;) {

			// Parse the X (letter)
			Character key = pattern.charAt(index++);
			Integer value = null;

			// parse the # as a integer
			String valueAsString = String.valueOf(pattern.charAt(index++));

			try {
				// Only one character is read as the digit, so each count is 0 to 9; a pattern like
				// "B12" has odd length or pairs "2" with a non-letter and is rejected.
				value = Integer.parseInt(valueAsString);
			} catch (NumberFormatException e) {
				return null;
			}

			// Now, ensure that our key is in (B, b, C, c, R, r, T, t)
			if("BbCcRrTt".indexOf(key) == -1)
				return null;

			// Keys are stored upper-case, so "b2" and "B2" are the same. A repeated letter keeps
			// only its last count, so "B2B3" records B=3.
			parsing.put(key.toString().toUpperCase().charAt(0), value);
		}
		return parsing;
	}

	/**
	 * Unmatched or null purposes fall back to "BLCK", the same value the constructor assigns.
	 */
	public static String getBlockPurposeCodeFromEnum(YardBlockPurposeEnum inPurposeEnum) {
		String result = "BLCK";

		if (inPurposeEnum == null) {
			return result;
		}

		if (inPurposeEnum.equals(YardBlockPurposeEnum.APRN)) {
			result = "APRN";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.CHSS)) {
			result = "CHSS";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.CHSW)) {
			result = "CHSW";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.COMM)) {
			result = "COMM";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.CUST)) {
			result = "CUST";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.DVRC)) {
			result = "DVRC";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.CITC)) {
			result = "CITC";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.EQPC)) {
			result = "EQPC";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.FDEC)) {
			result = "FDEC";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.FLIP)) {
			result = "FLIP";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.FRME)) {
			result = "FRME";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.GOUT)) {
			result = "GOUT";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.GQCD)) {
			result = "GQCD";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.GRND)) {
			result = "GRND";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.ITRM)) {
			result = "ITRM";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.MNTC)) {
			result = "MNTC";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.NLND)) {
			result = "NLND";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.RAIL)) {
			result = "RAIL";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.RAMP)) {
			result = "RAMP";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.RETR)) {
			result = "RETR";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.TIPC)) {
			result = "TIPC";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.TQCD)) {
			result = "TQCD";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.TRCK)) {
			result = "TRCK";
		}

		return result;
	}


	@Override
	public void preProcessInsert(FieldChanges inOutMoreChanges) {
		super.preProcessInsert(inOutMoreChanges);
		minimizeCoodinates(inOutMoreChanges);
	}
	

	@Override
	public void preProcessUpdate(FieldChanges inChanges, FieldChanges inOutMoreChanges) {
		super.preProcessUpdate(inChanges, inOutMoreChanges);
		// Only re-simplifies when the polygon itself changed, so other updates do not rewrite
		// geometry.
		if( inChanges.hasFieldChange(BinField.ABN_POLYGON)){
			minimizeCoodinates(inOutMoreChanges);
		}
	}



	private void minimizeCoodinates(FieldChanges inOutMoreChanges) {
		// Get the geometry polygon of this object.
		Geometry geom = getAbnPolygon();
		
		// If we have a geom, process
		if( geom != null ) {
			// Get the corner points from the geometry, dropping collinear ones
			Coordinate[] geomCoords = getBPoints(geom.getCoordinates());

			if( geomCoords != null){
				// createLinearRing fails if the reduced point list is not closed or has too few
				// points, for example a degenerate polygon collapsed to a line.
				LinearRing linearRing = new GeometryFactory().createLinearRing( geomCoords );
				
				// Set the polygon
                Geometry polygon = new GeometryFactory().createPolygon( linearRing, null );
                // Writes the reduced polygon both to this entity and into the extra changes, so
                // the persisted change set carries the simplified shape.
                setSelfAndFieldChange(BinField.ABN_POLYGON,polygon,inOutMoreChanges);
            }
		}
	}

	/**
	 * Collapses runs of near-collinear edges into single edges and returns the closed corner list.
	 * Assumes a closed ring whose last point repeats the first. Example: a square traced with
	 * midpoints, (0,0),(1,0),(2,0),(2,2),(0,2),(0,0), yields (0,0),(2,0),(2,2),(0,2),(0,0). Fewer
	 * than 3 input points gives only the first point back.
	 */
	private static Coordinate[] getBPoints(Coordinate[] inGeomCoords) {
		List<Coordinate> list = new ArrayList<Coordinate>();
		Coordinate[] coordinates = null;
		
		// Iterate over the coordinates, keeping only the points where the direction changes
		int index = 1;
		while (index <= (inGeomCoords.length-2)){
			// If the point is not in the list, append it
			if(!list.contains(inGeomCoords[index-1])) {
				list.add(inGeomCoords[index-1]);
			}
			
			// get first point of new segment
			Coordinate endPoint = inGeomCoords[index];
			
			boolean skipPoint = true;
			
			// Create a line segment out of the two points
			LineSegment line = new LineSegment(inGeomCoords[index-1], inGeomCoords[index]);
			double angle = line.angle();
			
			// Extends the current edge while each following segment's angle stays within DELTA
			// radians of the first segment's angle; index always advances, so the outer loop
			// resumes at the last point examined.
			while(skipPoint && index <= (inGeomCoords.length-2)) {
				
				// Create a second line segment out of the two points
				LineSegment temp = new LineSegment(inGeomCoords[index], inGeomCoords[index+1]);
				double tempAngle = temp.angle();

				// The raw angle difference is compared with no wrap-around, so segments near +pi
				// and -pi count as different directions.
				double diff = Math.abs(tempAngle - angle);
				if(diff < DELTA) {
					endPoint = inGeomCoords[index+1];
					skipPoint = true;
				} else {
					skipPoint = false;
				}
				index++;
			}

			if(!list.contains(endPoint))
			{
				list.add(endPoint);
			}
		}

		// Re-appends the first point to close the ring, which createLinearRing requires. The
		// contains checks above already keep a repeat of the first point out of the list.
		list.add(inGeomCoords[0]);
		
		// Get the coordinates for the polygon
		coordinates = list.toArray(new Coordinate[list.size()]);
		
		return coordinates;
	}

	public void updateAyblkBlockType(YardBlockTypeEnum inAyblkBlockType) {
		setAyblkBlockType(inAyblkBlockType);
	}

	public static AbstractYardBlock downcast(AbstractBin inBin) {
		return (AbstractYardBlock) Roastery.getHibernateApi().downcast(inBin, AbstractYardBlock.class);
	}

	/**
	 * Return the char which indicates block type (Assumes index=0)
	 * @return The char which indicates block type
	 */
	public char getBlockAffiliationCodeChar() {
		return getBlockCodeChar(CODE_CHAR_1_AFFIL);
	}

	/**
	 * Return a specific code char for a block code (specific block type for specific index)
	 * @param inCharIndex Value from 0..3 (Use the CODE_CHAR_ constants) which char position to return
	 * @return The char at that position
	 */
	public char getBlockCodeChar(int inCharIndex) {
		// The index must be in 0..3. Reads beyond a shorter stored string return a space rather
		// than failing.
		if (inCharIndex < 0 || inCharIndex >= MAX_CODE_CHARS) {
			throw BizFailure.createProgrammingFailure("Incorrect inCharIndex (" + inCharIndex + ") in getBlockCodeChar()");
		}
		if (getAyblkCodeChars() == null) {
			return ' ';
		} else {
			return getAyblkCodeChars().length() > inCharIndex ? getAyblkCodeChars().charAt(inCharIndex) : ' ';
		}
	}

	/**
	 * Update the char that indicated block affiliation
	 * @param inBlckAffilCodeChar Char to set at index 0
	 */
	public void updateBlockAffiliationCodeChar(char inBlckAffilCodeChar) {
		updateBlockCodeChar(CODE_CHAR_1_AFFIL, inBlckAffilCodeChar);
	}

	/**
	 * Update the code char that corresponds to the char index passed
	 * @param inCharIndex Value from 0..3 (Use the CODE_CHAR_ constants) which char position to update
	 * @param inCodeChar Code char to set
	 */
	public void updateBlockCodeChar(int inCharIndex, char inCodeChar) {
		if (inCharIndex < 0 || inCharIndex >= MAX_CODE_CHARS) {
			throw BizFailure.createProgrammingFailure("Incorrect inCharIndex (" + inCharIndex + ") in updateBlockCodeChar()");
		}
		char[] theAyblkCodeChars;
		String theAyblkCodeString = getAyblkCodeChars();
		// Pads or truncates the stored code to exactly four chars. Padding nul chars become
		// spaces, so setting index 2 on null gives "  X ".
		theAyblkCodeChars = theAyblkCodeString == null ? new char[MAX_CODE_CHARS] : Arrays.copyOf(theAyblkCodeString.toCharArray(), MAX_CODE_CHARS);
		for (int i = 0; i < MAX_CODE_CHARS; i++) {
			theAyblkCodeChars[i] = theAyblkCodeChars[i] == '\0' ? ' ' : theAyblkCodeChars[i];
		}
		theAyblkCodeChars[inCharIndex] = inCodeChar;
		setAyblkCodeChars(String.valueOf(theAyblkCodeChars));
	}

	/**
	 * Predicate to determine if a block is marked as automated
	 */
	public static boolean isBlockAutomated(@NotNull AbstractBin inBlockBin) {
		// Non-block bins are never automated. Otherwise, the third code char being 'A' or 'X'
		// marks the block as automated.
		if (AbstractBin.isBinInstanceOf(inBlockBin, AbstractYardBlock.class)) {
			AbstractYardBlock ayb = (AbstractYardBlock) HibernateApi.getInstance().downcast(inBlockBin, AbstractYardBlock.class);
			char char3 = ayb.getBlockCodeChar(CODE_CHAR_3_AFFIL);
			if (char3 == CODE_CHAR_3_VALUE_AUTOMATED_BLOCK || char3 == CODE_CHAR_3_VALUE_AUTO_MANNED_EXCHANGE_BLOCK) {
				return true;
			}
		}
		return false;
	}

	// Angle tolerance under which consecutive polygon segments count as collinear
	private static final double DELTA = .01;
	private static final int MAX_CODE_CHARS = 4;

	public static final int CODE_CHAR_1_AFFIL = 0;
	public static final int CODE_CHAR_2_TRANSFER_AREA = 1;
	public static final int CODE_CHAR_3_AFFIL = 2;
	public static final int CODE_CHAR_4_WHICH_YARD = 3;

	public static final char CODE_CHAR_3_VALUE_AUTOMATED_BLOCK = 'A';
	public static final char CODE_CHAR_3_VALUE_AUTO_MANNED_EXCHANGE_BLOCK = 'X';
	public static final char CODE_CHAR_3_VALUE_TRUCK_NOT_REQUIRED = 'W';
}
