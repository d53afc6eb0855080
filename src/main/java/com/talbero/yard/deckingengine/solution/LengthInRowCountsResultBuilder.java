/*
 * Computes a pair of counts for placing a container in a slot: how many containers in the slot's
 * section, and in the sections it hangs into, share the container's nominal length and how many
 * have other lengths. The public method starts from the slot's section and drops any hang
 * neighbour in the same row. For non-transverse blocks it returns only that section's own counts.
 * For transverse stacking blocks it also adds counts from neighbours the container would overhang
 * and from neighbours whose long containers reach into this section. When partial overhang is not
 * respected, it also adds counts from second neighbours. Each private helper returns a fresh
 * (same, different) Tuple that the caller sums.
 */
package com.talbero.yard.deckingengine.solution;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.framework.portal.Tuple;
import com.talbero.yard.business.decking.BlockInfo;
import com.talbero.yard.business.decking.SectionInfo;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingSlot;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static methods, and the private constructor stops instantiation; the logger is the
 * only shared state.
 */
public class LengthInRowCountsResultBuilder {

	private static final Logger LOGGER = Logger.getLogger(LengthInRowCountsResultBuilder.class);

	private LengthInRowCountsResultBuilder() {
	}

	/**
	 * Returns (same-length count, different-length count) and never null. A null section or a null
	 * container nominal length gives (0, 0) with a warning. Example: in a non-transverse block
	 * whose section holds 3 containers of the same length and 2 of other lengths, the result is
	 * (3, 2).
	 */
	@NotNull
	public static Tuple<Long, Long>  calculateSameAndDifferentLengthInRowCounts(@NotNull IDeckingSlot inSlot, @NotNull IDeckingContainer inContainer, @NotNull BlockInfo inBlockInfo) {
		StackInfo stackInfo = inSlot.getStackInfo();
		SectionInfo sectionInfo = stackInfo.getSectionInfo();
		if(sectionInfo == null) {
			LOGGER.warn("SectionInfo null. Returning zero count.");
			return Tuple.create(0L, 0L);
		}

		SectionInfo aftSectionInfo = sectionInfo.getHangAftSection();
		SectionInfo foreSectionInfo = sectionInfo.getHangForeSection();

		EquipNominalLengthEnum inContainerNominalLength = inContainer.getNomLength();
		if(inContainerNominalLength == null) {
			LOGGER.warn("Container nominal length null. Returning zero count.");
			return Tuple.create(0L, 0L);
		}

		// A hang neighbour set to null here counts as absent in every later step, so neither it
		// nor its own next hang section adds anything.
		if(aftSectionInfo != null && aftSectionInfo.getRow() == sectionInfo.getRow()) {//hang section must never be in the same row
			aftSectionInfo = null;
		}
		if(foreSectionInfo != null && foreSectionInfo.getRow() == sectionInfo.getRow()) {
			foreSectionInfo = null;
		}

		Long ufvGkey = inContainer.getUfvGkey();
		// The same-length count passes the container's ufv gkey, but the different-length count
		// does not take one.
		long sameLengthCount = sectionInfo.getTotalCountOfLength(inContainerNominalLength, ufvGkey);
		long differentLengthCount = sectionInfo.getTotalCountOfLengthOtherThan(inContainerNominalLength);
		// Outside transverse stacking blocks, hang neighbours never affect the result.
		if(!inBlockInfo.isTransverseStackingBlock()) {
			return Tuple.create(sameLengthCount, differentLengthCount);
		}

		// Adds counts from the neighbour or neighbours that this container itself would overhang,
		// as chosen by its length and the section's extend data.
		Tuple<Long, Long> thisSectionLengthData = getDifferentLengthDataForCurrentSection(ufvGkey,
				inContainerNominalLength, sectionInfo, foreSectionInfo,
				aftSectionInfo, stackInfo.doesYardRespectPartialOverhang(), stackInfo.does45OverhangExtraRow());
		sameLengthCount += thisSectionLengthData.getFirst();
		differentLengthCount += thisSectionLengthData.getSecond();

		// Adds counts from adjacent sections whose own 40-foot-or-longer containers extend back
		// into this section; true marks the aft side and false the fore side.
		Tuple<Long, Long> lengthDataFromAftSection = getDifferentLengthDataFromOtherSection(inContainerNominalLength, aftSectionInfo, true);
		sameLengthCount += lengthDataFromAftSection.getFirst();
		differentLengthCount += lengthDataFromAftSection.getSecond();
		Tuple<Long, Long> lengthDataFromFwdSection = getDifferentLengthDataFromOtherSection(inContainerNominalLength, foreSectionInfo, false);
		sameLengthCount += lengthDataFromFwdSection.getFirst();
		differentLengthCount += lengthDataFromFwdSection.getSecond();

		// Second neighbours are checked only when partial overhang is not respected and only
		// through an immediate neighbour that survived the same-row check; only their 45, 48 and
		// 53 containers count.
		if (!stackInfo.doesYardRespectPartialOverhang()) {
			if(aftSectionInfo != null) {
				SectionInfo nextAftSectionInfo = aftSectionInfo.getHangAftSection();
				Tuple<Long, Long> lengthDataFromAftNextSection = getDifferentLengthDataFromOtherNextSection(inContainerNominalLength, nextAftSectionInfo, true);
				sameLengthCount += lengthDataFromAftNextSection.getFirst();
				differentLengthCount += lengthDataFromAftNextSection.getSecond();
			}
			if(foreSectionInfo != null) {
				SectionInfo nextFwdSectionInfo = foreSectionInfo.getHangForeSection();
				Tuple<Long, Long> lengthDataFromFwdNextSection = getDifferentLengthDataFromOtherNextSection(inContainerNominalLength, nextFwdSectionInfo, false);
				sameLengthCount += lengthDataFromFwdNextSection.getFirst();
				differentLengthCount += lengthDataFromFwdNextSection.getSecond();
			}
		}
		return Tuple.create(sameLengthCount, differentLengthCount);
	}

	/**
	 * Selects neighbours by the container's length: for NOM40, one neighbour picked by the
	 * section's NOM40 extend direction. For NOM45, NOM48 and NOM53, both neighbours when partial
	 * overhang is respected. Otherwise it takes one neighbour picked by the NOM45 extend
	 * direction, plus that neighbour's further hang section when in45OverhangsExtraRow is set. Any
	 * other length falls through and returns (0, 0).
	 */
	private static Tuple<Long, Long> getDifferentLengthDataForCurrentSection(@NotNull Long inUfvGkey,
																		  @NotNull EquipNominalLengthEnum inContainerNominalLength,
																		  @NotNull SectionInfo inCurrentSectionInfo,
																		  @Nullable SectionInfo inForeSectionInfo,
																		  @Nullable SectionInfo inAftSectionInfo,
																		  boolean inYardRespectsPartialOverhang,
																		  boolean in45OverhangsExtraRow) {
		long sameLengthCount = 0, differentLengthCount = 0;
		SectionInfo extraSectionInfo;

		if (EquipNominalLengthEnum.NOM40.equals(inContainerNominalLength)) {
			// If the section extends forward for NOM40, only the fore neighbour is read; otherwise
			// only the aft neighbour is read, and either may be null.
			if (inCurrentSectionInfo.doesLengthExtendForward(inCurrentSectionInfo.getExtendData(), EquipNominalLengthEnum.NOM40)) {
				if (inForeSectionInfo != null) {
					sameLengthCount += inForeSectionInfo.getTotalCountOfLength(inContainerNominalLength, inUfvGkey);
					differentLengthCount += inForeSectionInfo.getTotalCountOfLengthOtherThan(inContainerNominalLength);
				}
			} else {
				if (inAftSectionInfo != null) {
					sameLengthCount += inAftSectionInfo.getTotalCountOfLength(inContainerNominalLength, inUfvGkey);
					differentLengthCount += inAftSectionInfo.getTotalCountOfLengthOtherThan(inContainerNominalLength);
				}
			}

		} else if (EquipNominalLengthEnum.NOM45.equals(inContainerNominalLength)
				|| EquipNominalLengthEnum.NOM48.equals(inContainerNominalLength)
				|| EquipNominalLengthEnum.NOM53.equals(inContainerNominalLength)) {
			// With partial overhang respected, a long container is counted against both sides.
			if(inYardRespectsPartialOverhang) {
				if (inForeSectionInfo != null) {
					sameLengthCount += inForeSectionInfo.getTotalCountOfLength(inContainerNominalLength, inUfvGkey);
					differentLengthCount += inForeSectionInfo.getTotalCountOfLengthOtherThan(inContainerNominalLength);
				}
				if(inAftSectionInfo != null) {
					sameLengthCount += inAftSectionInfo.getTotalCountOfLength(inContainerNominalLength, inUfvGkey);
					differentLengthCount += inAftSectionInfo.getTotalCountOfLengthOtherThan(inContainerNominalLength);
				}
			} else {
				// extraSectionInfo stays null unless the chosen neighbour exists, so the extra-row
				// step below adds nothing when that neighbour is missing.
				extraSectionInfo = null;
				if (inCurrentSectionInfo.doesLengthExtendForward(inCurrentSectionInfo.getExtendData(),
						EquipNominalLengthEnum.NOM45)) {
					if (inForeSectionInfo != null) {
						// Continues in the same direction: forward from the fore neighbour here,
						// and aft from the aft neighbour below.
						extraSectionInfo = inForeSectionInfo.getHangForeSection();
						sameLengthCount += inForeSectionInfo.getTotalCountOfLength(inContainerNominalLength, inUfvGkey);
						differentLengthCount += inForeSectionInfo.getTotalCountOfLengthOtherThan(inContainerNominalLength);
					}
				} else {
					if (inAftSectionInfo != null) {
						extraSectionInfo = inAftSectionInfo.getHangAftSection();
						sameLengthCount += inAftSectionInfo.getTotalCountOfLength(inContainerNominalLength, inUfvGkey);
						differentLengthCount += inAftSectionInfo.getTotalCountOfLengthOtherThan(inContainerNominalLength);
					}
				}
				if (in45OverhangsExtraRow && extraSectionInfo != null) {
					sameLengthCount += extraSectionInfo.getTotalCountOfLength(inContainerNominalLength, inUfvGkey);
					differentLengthCount += extraSectionInfo.getTotalCountOfLengthOtherThan(inContainerNominalLength);
				}
			}
		}

		return Tuple.create(sameLengthCount, differentLengthCount);
	}


	/**
	 * Returns (0, 0) for a null section or when the section's NOM40 extend direction points away
	 * from the tested side, as the table shows. Otherwise it adds counts for NOM40, NOM45, NOM48
	 * and NOM53 in that section, so shorter lengths there are never counted. Example: testing aft
	 * (true) against a section that extends forward and holds 2 NOM40 and 1 NOM45, for a NOM40
	 * container, gives (2, 1).
	 */
	private static Tuple<Long, Long> getDifferentLengthDataFromOtherSection(@NotNull EquipNominalLengthEnum inContainerNominalLength, @Nullable SectionInfo inOtherSectionInfo, boolean inTestingAftSection) {
		long sameLengthCount = 0, differentLengthCount = 0;
		if(inOtherSectionInfo == null) {
			return Tuple.create(sameLengthCount, differentLengthCount);
		}
		/**
		 * ForwardExtended  GivenSection  extendCondition
		 * 0                    Aft        0
		 * 0                   Fwd        1
		 * 1                   Aft        1
		 * 1                   Fwd        0
		 */
		boolean extendConditionCorrespondsToGivenSection = inTestingAftSection == inOtherSectionInfo.doesLengthExtendForward(inOtherSectionInfo.getExtendData(), EquipNominalLengthEnum.NOM40);
		if(extendConditionCorrespondsToGivenSection) {
			Tuple<Long, Long> incrementedData = getIncrementFromOtherSectionForNomLength(inOtherSectionInfo, EquipNominalLengthEnum.NOM40, inContainerNominalLength);
			sameLengthCount += incrementedData.getFirst();
			differentLengthCount += incrementedData.getSecond();

			incrementedData = getIncrementFromOtherSectionForNomLength(inOtherSectionInfo, EquipNominalLengthEnum.NOM45, inContainerNominalLength);
			sameLengthCount += incrementedData.getFirst();
			differentLengthCount += incrementedData.getSecond();

			incrementedData = getIncrementFromOtherSectionForNomLength(inOtherSectionInfo, EquipNominalLengthEnum.NOM48, inContainerNominalLength);
			sameLengthCount += incrementedData.getFirst();
			differentLengthCount += incrementedData.getSecond();

			incrementedData = getIncrementFromOtherSectionForNomLength(inOtherSectionInfo, EquipNominalLengthEnum.NOM53, inContainerNominalLength);
			sameLengthCount += incrementedData.getFirst();
			differentLengthCount += incrementedData.getSecond();
		}
		return Tuple.create(sameLengthCount, differentLengthCount);
	}

	/**
	 * Works the same way but tests the NOM45 extend direction and counts only NOM45, NOM48 and
	 * NOM53, so NOM40 containers two sections away are not counted. Example: testing fore (false)
	 * against a section not extending forward that holds 1 NOM53, for a NOM45 container, gives (0,
	 * 1).
	 */
	private static Tuple<Long, Long> getDifferentLengthDataFromOtherNextSection(@NotNull EquipNominalLengthEnum inContainerNominalLength, @Nullable SectionInfo inOtherSectionInfo, boolean inTestingAftSection) {
		long sameLengthCount = 0, differentLengthCount = 0;
		if(inOtherSectionInfo == null) {
			return Tuple.create(sameLengthCount, differentLengthCount);
		}
		/**
		 *  ForwardExtended  GivenSection  extendCondition
		 *     0                    Aft        0
		 *     0                   Fwd        1
		 *     1                   Aft        1
		 *     1                   Fwd        0
		 */
		boolean extendConditionCorrespondsToGivenSection = inTestingAftSection == inOtherSectionInfo.doesLengthExtendForward(inOtherSectionInfo.getExtendData(), EquipNominalLengthEnum.NOM45);
		if(extendConditionCorrespondsToGivenSection) {
			Tuple<Long, Long> incrementedData = getIncrementFromOtherSectionForNomLength(inOtherSectionInfo, EquipNominalLengthEnum.NOM45, inContainerNominalLength);
			sameLengthCount += incrementedData.getFirst();
			differentLengthCount += incrementedData.getSecond();

			incrementedData = getIncrementFromOtherSectionForNomLength(inOtherSectionInfo, EquipNominalLengthEnum.NOM48, inContainerNominalLength);
			sameLengthCount += incrementedData.getFirst();
			differentLengthCount += incrementedData.getSecond();

			incrementedData = getIncrementFromOtherSectionForNomLength(inOtherSectionInfo, EquipNominalLengthEnum.NOM53, inContainerNominalLength);
			sameLengthCount += incrementedData.getFirst();
			differentLengthCount += incrementedData.getSecond();
		}
		return Tuple.create(sameLengthCount, differentLengthCount);
	}

	/**
	 * Puts the section's total for one tested length in the first slot when it equals the
	 * container's length and in the second slot otherwise. Example: tested NOM45, current NOM40
	 * and a total of 3 gives (0, 3).
	 */
	private static Tuple<Long, Long> getIncrementFromOtherSectionForNomLength(@NotNull SectionInfo inSectionInfo,
																		   @NotNull EquipNominalLengthEnum inTestedNomLength,
																		   @NotNull EquipNominalLengthEnum inCurrentNomLength) {
		long sameLengthCount = 0, differentLengthCount = 0;
		// Passes null for the ufv gkey, unlike the direct counts, which pass the container's key.
		long count = inSectionInfo.getTotalCountOfLength(inTestedNomLength, null);
		if(inTestedNomLength.equals(inCurrentNomLength)) {
			sameLengthCount += count;
		} else {
			differentLengthCount += count;
		}
		return Tuple.create(sameLengthCount, differentLengthCount);
	}
}
