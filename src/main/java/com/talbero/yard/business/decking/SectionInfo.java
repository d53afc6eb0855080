package com.talbero.yard.business.decking;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.SectionDoorDirectionEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.business.xps.model.SharedParameters;
import com.talbero.inventory.util.position.IPositionable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Information per yard section used by the decking logic.
 * <p/>
 * A section holds its row, column range, length, the lengths allowed to be stowed in it, its door direction,
 * the extend direction data per nominal length, the stacks it contains, its occupancy and overhang state,
 * the sections hanging into it, and the "20 blocking 40" multiplier.
 * <p/>
 * If the ED strategy is not set, the strategy is derived from the stacks of the section,
 * falling back to the default strategy.
 */

public class SectionInfo {

	/**
	 * Section Info should be able to be constructed without CTOR args.
	 */
	public SectionInfo() {

		// A no-argument construction starts with empty, unhung, unoccupied state and allows all
		// lengths; the overhang fields keep the Java defaults of 0 and false until
		// updateSectionCache runs.
		_isHungInto = false;
		_hasOccupant = false;
		_isPotential45FtBlocker = false;
		_isPartialHungInto = false;

		_hangAftSectionInfo = null;
		_hangForeSectionInfo = null;
		_hangAftSectionInfoRow = 0;
		_hangForeSectionInfoRow = 0;
		_twentyBlocking40Multiplier = 0;


		_name = null;
		_row = 0;
		_minColumn = 0;
		_maxColumn = 0;
		_sectionLengthCm = 0;
		_lengthsAllowed = SectionLengthsAllowedEnum.ALL;
		_extendData = new ExtendData();
		_stacks = new ArrayList<StackInfo>();

		// A null strategy is resolved lazily by getEdStrategy from the stacks, so it must stay
		// null here rather than take the default name.
		_edStrategy = null;
		_doorDirection = SectionDoorDirectionEnum.UNKNOWN;
	}

	/**
	 * An empty section with the given name.
	 */
	public SectionInfo(String inSectionName) {
		this();
		_name = inSectionName;
	}

	/**
	 * Instantiate a SectionInfo Object.
	 *
	 * @param inIsHungInto                 If a block is hanging into the section.
	 * @param inHasOccupant                If the section has an occupant.
	 * @param inIsPotential45FtBlocker     If this is a 45ft blocker section.
	 * @param inIsPartialHungInto          If a block is partially hanging into the section.
	 * @param inMaxOverhangAftCm           The maximum aft overhang in centimeters.
	 * @param inMaxOverhangForeCm          The maximum fore overhang in centimeters.
	 * @param inExtendsBothDir             If overhang extends in both directions.
	 * @param inHangAftSectionInfoRow      The row number of the aft hang section.
	 * @param inHangForeSectionInfoRow     The row number of the fore hang section.
	 * @param inTwentyBlocking40Multiplier amount of placement positions in the section that could be blocked by 20ft containers when 40ft container is to be found.
	 * @param inSectionName                The name of the section.
	 * @param inRow                        The row number of the section.
	 * @param inMinColumn                  The minimum column number of the section.
	 * @param inMaxColumn                  The maximum column number of the section.
	 * @param inSectionLengthCm            The length of the section in centimeters.
	 * @param inLengthsAllowed             The lengths allowed to be stowed in the section.
	 * @param inDoorDirection              The direction of the doors of the section.
	 * @param inExtendData                 Extends flag data objects.
	 * @param inEdStrategy                 The name of the strategy that applies to the section.
	 */
	public SectionInfo(
			boolean inIsHungInto,
			boolean inHasOccupant,
			boolean inIsPotential45FtBlocker,
			boolean inIsPartialHungInto,
			long inMaxOverhangAftCm,
			long inMaxOverhangForeCm,
			boolean inExtendsBothDir,
			long inHangAftSectionInfoRow,
			long inHangForeSectionInfoRow,
			long inTwentyBlocking40Multiplier,
			String inSectionName,
			long inRow,
			long inMinColumn,
			long inMaxColumn,
			double inSectionLengthCm,
			SectionLengthsAllowedEnum inLengthsAllowed,
			SectionDoorDirectionEnum inDoorDirection,
			ExtendData inExtendData,
			String inEdStrategy) {

		_isHungInto = inIsHungInto;
		_hasOccupant = inHasOccupant;
		_isPotential45FtBlocker = inIsPotential45FtBlocker;
		_isPartialHungInto = inIsPartialHungInto;

		_maxOverhangAftCm = inMaxOverhangAftCm;
		_maxOverhangForeCm = inMaxOverhangForeCm;
		_extendsBothDir = inExtendsBothDir;

		// The hang sections are linked later by populateStacksAndHungSections, which matches
		// sections by these row numbers.
		_hangAftSectionInfo = null;
		_hangForeSectionInfo = null;
		_hangAftSectionInfoRow = inHangAftSectionInfoRow;
		_hangForeSectionInfoRow = inHangForeSectionInfoRow;
		_twentyBlocking40Multiplier = inTwentyBlocking40Multiplier;

		_name = inSectionName;
		_row = inRow;
		_minColumn = inMinColumn;
		_maxColumn = inMaxColumn;
		_sectionLengthCm = inSectionLengthCm;
		_lengthsAllowed = inLengthsAllowed;
		_doorDirection = inDoorDirection;

		// This keeps the caller's ExtendData instance, so later changes through setExtendData are
		// also seen by anyone else holding that object.
		_extendData = inExtendData;

		_stacks = new ArrayList<StackInfo>();

		_edStrategy = inEdStrategy;
	}

	/**
	 * Populate Stack and HungInto Sections for this section.
	 *
	 * @param inSectionInfoList List of all SectionInfo objects.
	 * @param inStackInfoList   Datastructure with all StackInfo.
	 */
	public void populateStacksAndHungSections(@NotNull List<SectionInfo> inSectionInfoList, @NotNull List<StackInfo> inStackInfoList) {
		// The loop stops as soon as both hang rows are matched. If several sections share a row,
		// the first match wins; if a row is never matched, the hang reference stays as it was,
		// which is null after construction.
		boolean populatedAft = false;
		boolean populatedFore = false;
		for (SectionInfo sectionInfo : inSectionInfoList) {
			// The checks are not exclusive, so one section can become both the aft and the fore
			// hang section when both rows are equal. With the default rows of 0, a section at row
			// 0 is linked in both directions.
			if (sectionInfo.getRow() == _hangAftSectionInfoRow) {
				_hangAftSectionInfo = sectionInfo;
				populatedAft = true;
			}

			if (sectionInfo.getRow() == _hangForeSectionInfoRow) {
				_hangForeSectionInfo = sectionInfo;
				populatedFore = true;
			}

			if (populatedAft && populatedFore) {
				break;
			}

		}

		// Stacks are appended, not replaced, so calling this twice adds each stack of the row a
		// second time and doubles every count taken from _stacks.
		for (StackInfo stackInfo : inStackInfoList) {
			if (stackInfo.getRowIndex() == _row) {
				_stacks.add(stackInfo);
			}
		}
	}

	/**
	 * Populate the Fore/Aft Section Rows if known
	 */
	public void populateForeAftSectionRows() {
		if (_hangForeSectionInfo != null) {
			_hangForeSectionInfoRow = _hangForeSectionInfo.getRow();
		}
		if (_hangAftSectionInfo != null) {
			_hangAftSectionInfoRow = _hangAftSectionInfo.getRow();
		}
	}

	public boolean getIsHungInto() {
		return _isHungInto;
	}

	public void setIsHungInto(boolean inIsHungInto) {
		_isHungInto = inIsHungInto;
	}

	public boolean getHasOccupant() {
		return _hasOccupant;
	}

	public void setHasOccupant(boolean inHasOccupant) {
		_hasOccupant = inHasOccupant;
	}

	public boolean getIsPotential45FtBlocker() {
		return _isPotential45FtBlocker;
	}

	public void setIsPotential45FtBlocker(boolean inIsPotential45FtBlocker) {
		_isPotential45FtBlocker = inIsPotential45FtBlocker;
	}

	public boolean getIsPartialHungInto() {
		return _isPartialHungInto;
	}

	public void setIsPartialHungInto(boolean inIsPartialHungInto) {
		_isPartialHungInto = inIsPartialHungInto;
	}

	public long getMaxOverhangAftCm() {
		return _maxOverhangAftCm;
	}

	public long getMaxOverhangForeCm() {
		return _maxOverhangForeCm;
	}

	public boolean getExtendsBothDirections() {
		return _extendsBothDir;
	}

	public SectionInfo getHangAftSection() {
		return _hangAftSectionInfo;
	}

	public void setHangAftSection(SectionInfo inHangAftSection) {
		_hangAftSectionInfo = inHangAftSection;
	}

	public SectionInfo getHangForeSection() {
		return _hangForeSectionInfo;
	}

	public void setHangForeSection(SectionInfo inHangForeSection) {
		_hangForeSectionInfo = inHangForeSection;
	}

	public long getHangAftSectionInfoRow() {
		return _hangAftSectionInfoRow;
	}

	public long getHangForeSectionInfoRow() {
		return _hangForeSectionInfoRow;
	}

	/**
	 * The row of the furthest section that containers of this section hang into aft (the hang aft section row).
	 */
	public long getMaxHangAftRowIndex() {
		return _hangAftSectionInfoRow;
	}

	public void setMaxHangAftRowIndex(long inRow) {
		_hangAftSectionInfoRow = inRow;
	}

	/**
	 * The row of the furthest section that containers of this section hang into fore (the hang fore section row).
	 */
	public long getMaxHangForeRowIndex() {
		return _hangForeSectionInfoRow;
	}

	public void setMaxHangForeRowIndex(long inRow) {
		_hangForeSectionInfoRow = inRow;
	}

	public long getTwentyBlocking40Multiplier() {
		return _twentyBlocking40Multiplier;
	}

	public String getName() {
		return _name;
	}

	public void setName(String inName) {
		_name = inName;
	}


	public long getMinColumn() {
		return _minColumn;
	}

	public void setMinColumn(long inCol) {
		_minColumn = inCol;
	}


	public long getMaxColumn() {
		return _maxColumn;
	}

	public void setMaxColumn(long inCol) {
		_maxColumn = inCol;
	}

	public long getRow() {
		return _row;
	}

	public void setRow(long inRow) {
		_row = inRow;
	}

	public double getSectionLengthCm() {
		return _sectionLengthCm;
	}

	public void setSectionLengthCm(double inLength) {
		_sectionLengthCm = inLength;
	}

	public SectionLengthsAllowedEnum getLengthsAllowed() {
		return _lengthsAllowed;
	}

	public void setLengthsAllowed(SectionLengthsAllowedEnum inLengthsAllowed) {
		_lengthsAllowed = inLengthsAllowed;
	}

	public SectionDoorDirectionEnum getDoorDirection() {
		return _doorDirection;
	}

	public void setDoorDirection(SectionDoorDirectionEnum inDoorDirection) {
		_doorDirection = inDoorDirection;
	}

	public ExtendData getExtendData() {
		return _extendData;
	}

	/**
	 * Only update the extend value elements in ExtendData
	 *
	 * @param inExtendData The data to set
	 */
	public void setExtendData(ExtendData inExtendData) {
		// This copies the flag values into the existing object rather than swapping the reference,
		// so other fields of the held ExtendData survive and callers sharing it see the new
		// values.
		_extendData._extendOpposesBlock20s = inExtendData._extendOpposesBlock20s;
		_extendData._extendOpposesBlock24s = inExtendData._extendOpposesBlock24s;
		_extendData._extendOpposesBlock30s = inExtendData._extendOpposesBlock30s;
		_extendData._extendOpposesBlock35s = inExtendData._extendOpposesBlock35s;
		_extendData._extendOpposesBlock40s = inExtendData._extendOpposesBlock40s;
		_extendData._extendOpposesBlock45s = inExtendData._extendOpposesBlock45s;
		_extendData._extendOpposesBlock48s = inExtendData._extendOpposesBlock48s;
		_extendData._extendOpposesBlock53s = inExtendData._extendOpposesBlock53s;
		_extendData._extendBlockAscending = inExtendData._extendBlockAscending;
	}

	public void addStack(@NotNull StackInfo inStackInfo) {
		_stacks.add(inStackInfo);
	}

	public List<StackInfo> getStacks() {
		// This is a read-only view of the live list, so stacks added later appear in it, while
		// attempts to modify it throw.
		return Collections.unmodifiableList(_stacks);
	}

	/**
	 * Update the section cache based on data collected from associated stacks.
	 */
	public void updateSectionCache() {
		//Accumulates the maximum overhang and occupancy over all stacks of the section.
		StackInfo.OverhangData sectionOverhangData = new StackInfo.OverhangData();
		boolean hasOcc = false;

		// Only columns from _minColumn to _maxColumn inclusive are visited, and only the first
		// stack found per column counts. Stacks outside that range still count in the
		// getTotalCount methods but never affect overhang or occupancy.
		for (long column = _minColumn; column <= _maxColumn; column++) {
			StackInfo stackInfo = findStackForColumn(column);
			if (stackInfo != null) {
				List<IPositionable> secPositionables = stackInfo.getPositionables();
				if (secPositionables != null) {
					// A stack whose positionable list is null is skipped entirely. It neither
					// marks the section occupied nor adds overhang.
					hasOcc = hasOcc || !(secPositionables.isEmpty()); // Update occupancy
					StackInfo.OverhangData stackOverhangData = new StackInfo.OverhangData();
					// Overhang is measured against this section's length, which stays 0 until
					// populated.
					stackInfo.getOverhangData(_sectionLengthCm, stackOverhangData);
					if (stackOverhangData._overhangForeCm > sectionOverhangData._overhangForeCm) {
						sectionOverhangData._overhangForeCm = stackOverhangData._overhangForeCm;
					}
					if (stackOverhangData._overhangAftCm > sectionOverhangData._overhangAftCm) {
						sectionOverhangData._overhangAftCm = stackOverhangData._overhangAftCm;
					}
					// The flag accumulates with OR, so any single stack that extends both ways
					// marks the whole section.
					sectionOverhangData._extendsBothDirections =
							sectionOverhangData._extendsBothDirections || (stackOverhangData._extendsBothDirections);
				}
			}
		}

		//finally update members
		_maxOverhangForeCm = sectionOverhangData._overhangForeCm;
		// All four results are assigned together at the end and always overwrite the previous
		// values. A section with no stacks in range therefore ends up with zero overhang and no
		// occupant.
		_maxOverhangAftCm = sectionOverhangData._overhangAftCm;
		_extendsBothDir = sectionOverhangData._extendsBothDirections;
		_hasOccupant = hasOcc;
	}

	/**
	 * True if an item of given length will extend FORE of the section if placed here
	 *
	 * @param inExtendData
	 * @param inNomLength
	 * @return True if an item in _nomLength will extend forward of the section
	 */
	public boolean doesLengthExtendForward(@NotNull ExtendData inExtendData, EquipNominalLengthEnum inNomLength) {
		return doesLengthExtendForwardInThisSection(inExtendData, inNomLength);
	}

	/**
	 * A static function to determine if an item of given length will extend FORE or AFT of the section if placed here
	 *
	 * @param inExtendData
	 * @param inNomLength
	 * @return True if an item in _nomLength might extend forward of the section
	 */
	public static boolean doesLengthExtendForwardInThisSection(@NotNull ExtendData inExtendData, EquipNominalLengthEnum inNomLength) {
		//XX always is true
		if (EquipNominalLengthEnum.NOMXX.equals(inNomLength)) {
			// An NOMXX length always counts as extending forward, whatever the flags say.
			return true;
		}

		boolean isAnExceptionToTheBlockDefault = false;
		// This reads each Boolean as a primitive, so any flag left null throws a
		// NullPointerException here, unlike getExtendAscending which treats null as false. When
		// every length opposes the block, the requested length is treated as opposing, whatever it
		// is.
		if (inExtendData._extendOpposesBlock20s &&
				inExtendData._extendOpposesBlock24s &&
				inExtendData._extendOpposesBlock30s &&
				inExtendData._extendOpposesBlock35s &&
				inExtendData._extendOpposesBlock40s &&
				inExtendData._extendOpposesBlock45s &&
				inExtendData._extendOpposesBlock48s &&
				inExtendData._extendOpposesBlock53s) {
			// Any length with no branch below, NOM35 among them, keeps false here and follows the
			// block default.
			isAnExceptionToTheBlockDefault = true;

		} else if (EquipNominalLengthEnum.NOM20.equals(inNomLength)) {
			isAnExceptionToTheBlockDefault = inExtendData._extendOpposesBlock20s;
		} else if (EquipNominalLengthEnum.NOM24.equals(inNomLength)) {
			isAnExceptionToTheBlockDefault = inExtendData._extendOpposesBlock24s;
		} else if (EquipNominalLengthEnum.NOM30.equals(inNomLength)) {
			isAnExceptionToTheBlockDefault = inExtendData._extendOpposesBlock30s;
		} else if (EquipNominalLengthEnum.NOM40.equals(inNomLength)) {
			isAnExceptionToTheBlockDefault = inExtendData._extendOpposesBlock40s;
		} else if (EquipNominalLengthEnum.NOM45.equals(inNomLength)) {
			isAnExceptionToTheBlockDefault = inExtendData._extendOpposesBlock45s;
		} else if (EquipNominalLengthEnum.NOM48.equals(inNomLength)) {
			isAnExceptionToTheBlockDefault = inExtendData._extendOpposesBlock48s;
		} else if (EquipNominalLengthEnum.NOM53.equals(inNomLength)) {
			isAnExceptionToTheBlockDefault = inExtendData._extendOpposesBlock53s;
		}

		boolean hangsForward = false;
		// Forward means the block direction XOR the exception. For example, if ascending is true
		// and 40s oppose the block, the result is false, so the item does not extend forward. A
		// null ascending flag throws.
		if (inExtendData._extendBlockAscending.booleanValue() != isAnExceptionToTheBlockDefault) {
			hangsForward = true;
		}
		return hangsForward;
	}

	/**
	 * Find the stack given the column in the section
	 *
	 * @param inColumn the column index
	 * @return the stack at the column, or null if none
	 */
	private StackInfo findStackForColumn(long inColumn) {
		StackInfo theStackInfo = null;
		for (StackInfo stackInfo : _stacks) {
			if (stackInfo.getColumnIndex() == inColumn) {
				theStackInfo = stackInfo;
				break;
			}
		}
		return theStackInfo;
	}

	/**
	 * Get the total count of all positionables in the section.
	 *
	 * @return The total count of all positionables in the section
	 */
	public long getTotalCountOfPositionables() {
		long countPos = 0;
		for (StackInfo stackInfo : _stacks) {
			List<IPositionable> positionablesInStack = stackInfo.getPositionables();
			if (positionablesInStack != null) {
				countPos += positionablesInStack.size();
			}
		}
		return countPos;
	}

	/**
	 * Get the total count of a nominal length in the section.
	 *
	 * @param inNomLength The length to be counted
	 * @param inUfvGKey   If given, each positionable with this gkey is subtracted from the count
	 * @return The total count of the length in the section
	 */
	public long getTotalCountOfLength(EquipNominalLengthEnum inNomLength, @Nullable Long inUfvGKey) {
		long thisLengthCount = 0;
		for (StackInfo stackInfo : _stacks) {
			Map<EquipNominalLengthEnum, Long> nomLengthCount = stackInfo.getNominalLengthCount();
			List<IPositionable> positionables = stackInfo.getPositionables();
			if (positionables != null && inUfvGKey != null) {
				for (IPositionable pos : positionables) {
					// The count drops by one for each positionable with this gkey, whatever its
					// length, so the total can go below zero. Each pos must return a non-null
					// gkey.
					if (pos.getUfvGkey().equals(inUfvGKey)) {
						// We will decrement 1 for each in this set to disqualify that equipment from adding to the total count.
						thisLengthCount--;
					}
				}
			}
			// The map is assumed to be non-null, and a length with no entry adds nothing.
			Long thisLengthCountForStack = nomLengthCount.get(inNomLength);
			if (thisLengthCountForStack != null) {
				thisLengthCount = thisLengthCount + thisLengthCountForStack;
			}
		}

		return thisLengthCount;
	}

	/**
	 * Get the total count of all lengthOtherThan in the section.
	 *
	 * @param inNomLength The length to be counted
	 * @return The total count of all lengths OtherThan a particular length in the section
	 */
	public long getTotalCountOfLengthOtherThan(EquipNominalLengthEnum inNomLength) {

		if (inNomLength == null) {
			return 0;
		}

		long otherLengthCount = 0;
		for (StackInfo stackInfo : _stacks) {
			Map<EquipNominalLengthEnum, Long> nomLengthCount = stackInfo.getNominalLengthCount();
			for (Map.Entry<EquipNominalLengthEnum, Long> entry : nomLengthCount.entrySet()) {
				// A null key in the map counts as another length and is added to the total.
				if (!(inNomLength.equals(entry.getKey()))) {
					if (entry.getValue() != null) {
						otherLengthCount += entry.getValue();
					}
				}
			}
		}

		return otherLengthCount;
	}

	/**
	 * Get the total count of Section Factor.
	 *
	 * @param inSectionFactor The SectionFactor to be counted
	 * @return The total count of all section factors in the section
	 */
	public long getTotalCountOfSectionFactor(String inSectionFactor) {
		long thisSectionFactorCount = 0;
		for (StackInfo stackInfo : _stacks) {
			Map sectionFactorCount = stackInfo.getSectionFactorCount();
			Object thisSectionFactorCountForStack = sectionFactorCount.get(inSectionFactor);
			if (thisSectionFactorCountForStack != null) {
				long sectionFactorsCount = 0;
				// The map is raw, so only Integer and Long values are counted; any other value
				// type adds 0.
				if (thisSectionFactorCountForStack instanceof Integer) {
					sectionFactorsCount = ((Integer) thisSectionFactorCountForStack).longValue();
				} else if (thisSectionFactorCountForStack instanceof Long) {
					sectionFactorsCount = (Long) thisSectionFactorCountForStack;
				}

				thisSectionFactorCount += sectionFactorsCount;
			}
		}
		return thisSectionFactorCount;
	}

	/**
	 * If not yet set, takes the ed strategy of the stacks whose strategy differs from the default strategy.
	 *
	 * @return The section strategy; if not set, the strategy of the last stack differing from the default strategy,
	 * else the default strategy.
	 */
	public String getEdStrategy() {
		if (_edStrategy == null) {
			// Every stack whose strategy differs from the default overwrites the previous one, so
			// the last such stack wins. The result is cached, so stacks added later do not change
			// it.
			for (StackInfo stackInfo : _stacks) {
				if (!(SharedParameters.getDefaultStrategyName().equals(stackInfo.getEdStrategy()))) {
					_edStrategy = stackInfo.getEdStrategy();
				}
			}
			if (_edStrategy == null) {
				// This creates a distinct String, so the result is equal to the default name, but
				// it is never the same reference.
				_edStrategy = new String(SharedParameters.getDefaultStrategyName());
			}
		}
		return _edStrategy;
	}

	/**
	 * Is Section capable of stowing 40 foot by nominal lengths allowed
	 *
	 * @return True if section can provide a basic size 40 foot position - does not imply it is free to use
	 */
	public boolean canSectionStowBasicLength40() {
		SectionLengthsAllowedEnum lengthsAllowed = getLengthsAllowed();
		if (SectionLengthsAllowedEnum.ALL.equals(lengthsAllowed)) {
			return true;
		}
		if (SectionLengthsAllowedEnum.ANY.equals(lengthsAllowed)) {
			return true;
		}
		if (SectionLengthsAllowedEnum.ONLY_40_45.equals(lengthsAllowed)) {
			return true;
		}

		// At this point, any value other than EVEN or ODD falls through to false at the end.
		if (SectionLengthsAllowedEnum.NONE.equals(lengthsAllowed)) {
			return false;
		}
		if (SectionLengthsAllowedEnum.ONLY_20.equals(lengthsAllowed)) {
			return false;
		}

		if (SectionLengthsAllowedEnum.EVEN.equals(lengthsAllowed)) {
			long rowIndex = getRow();
			// Row 0 counts as even. A negative odd row gives -1 from %, so it fails the ODD test
			// and returns false.
			if (rowIndex % 2 == 0) {
				return true;
			}
		} else if (SectionLengthsAllowedEnum.ODD.equals(lengthsAllowed)) {
			long rowIndex = getRow();
			if (rowIndex % 2 == 1) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Computes the "20 blocking 40" multiplier of this section from the adjacent sections.
	 *
	 * @param inDataProvider provides the adjacent sections by row
	 */
	public void populate20Blocks40Multiplier(@NotNull IIntraBlockDeckerDataProvider inDataProvider) {
		long blockingMultiplier = 0;
		boolean extendsForward;
		EquipNominalLengthEnum nomLength = EquipNominalLengthEnum.NOM40;

		// The forward flag decides which adjacent row is the hanger and which is the hangee.
		// Forward maps the row below to the hanger and the row above to the hangee; otherwise the
		// two are swapped.
		extendsForward = doesLengthExtendForward(getExtendData(), nomLength);
		SectionInfo hangerSection, hangeeSection;
		if (extendsForward) {
			hangerSection = inDataProvider.findSectionInfoByRow(_row - 1);
			hangeeSection = inDataProvider.findSectionInfoByRow(_row + 1);
		} else {
			hangeeSection = inDataProvider.findSectionInfoByRow(_row - 1);
			hangerSection = inDataProvider.findSectionInfoByRow(_row + 1);
		}
		/*
		The hanger section adds a "20 blocking 40" if it is
		a) empty
		b) not hung into, and
		c) has lengths allowed to stow 40
		*/
		if (hangerSection != null && hangerSection.needAppend20blocking40MultiplierAsHanger()) {
			blockingMultiplier++;
		}

		/*
		If this section has room to stow a 40 then if the adjacent section has...
		a) no occupants, and
		b) not been hung into yet
		Then it may be free to get eaten away as the source to hang a 40
		*/
		if (canSectionStowBasicLength40() && hangeeSection != null && hangeeSection.mayAppend20blocking40MultiplierAsHangee()) {
			blockingMultiplier++;
		}

		// The result is always between 0 and 2, and a missing neighbour row contributes 0.
		_twentyBlocking40Multiplier = blockingMultiplier;
	}

	/**
	 * Whether this section, as the hanger, adds one to the "20 blocking 40" count of an adjacent section.
	 *
	 * @return True if the section is empty, not hung into and can stow a 40 foot
	 */
	boolean needAppend20blocking40MultiplierAsHanger() {
		return !getHasOccupant() && !getIsHungInto() && canSectionStowBasicLength40();
	}

	/**
	 * Whether this section, as the hangee, may add one to the "20 blocking 40" count of an adjacent section.
	 *
	 * @return True if the section is empty and not hung into
	 */
	boolean mayAppend20blocking40MultiplierAsHangee() {
		return !getHasOccupant() && !getIsHungInto();
	}


	/**
	 * This is a raw comparator, so passing anything other than a SectionInfo throws a
	 * ClassCastException. It orders sections by ascending row, and equal rows compare as 0.
	 */
	public static class RowIndexComparator implements Comparator {
		/**
		 * Function to impose an ascending sort order on Row Value
		 */
		@Override
		public int compare(Object inO1, Object inO2) {
			SectionInfo one = (SectionInfo) inO1;
			SectionInfo two = (SectionInfo) inO2;
			return  (Long.valueOf(one.getRow())).compareTo(Long.valueOf(two.getRow()));
		}
	}
	/**
	 * Extend direction data of a section, per nominal length.
	 */

	public static class ExtendData {
		public Boolean _extendOpposesBlock20s;  // true ~ this length extends opposite to the block default direction
		public Boolean _extendOpposesBlock24s;
		public Boolean _extendOpposesBlock30s;
		public Boolean _extendOpposesBlock35s;
		public Boolean _extendOpposesBlock40s;
		public Boolean _extendOpposesBlock45s;
		public Boolean _extendOpposesBlock48s;
		public Boolean _extendOpposesBlock53s;
		public Boolean _extendBlockAscending; // true ~ if I put something here it extends "ahead" in the row direction. Changes if ext opposing.

		public ExtendData(){
		}

		public ExtendData(
		Boolean inExtendOpposesBlock20s,
		  Boolean inExtendOpposesBlock24s,
		  Boolean inExtendOpposesBlock30s,
		  Boolean inExtendOpposesBlock35s,
		  Boolean inExtendOpposesBlock40s,
		  Boolean inExtendOpposesBlock45s,
		  Boolean inExtendOpposesBlock48s,
		  Boolean inExtendOpposesBlock53s,
		  Boolean inBlockAscending){
			_extendOpposesBlock20s = inExtendOpposesBlock20s;
			_extendOpposesBlock24s = inExtendOpposesBlock24s;
			_extendOpposesBlock30s = inExtendOpposesBlock30s;
			_extendOpposesBlock35s = inExtendOpposesBlock35s;
			_extendOpposesBlock40s = inExtendOpposesBlock40s;
			_extendOpposesBlock45s = inExtendOpposesBlock45s;
			_extendOpposesBlock48s = inExtendOpposesBlock48s;
			_extendOpposesBlock53s = inExtendOpposesBlock53s;
			_extendBlockAscending = inBlockAscending;
		}

		/**
		 * @param inNomLength The NOM that is fed into this calculator
		 * @return The logic for if NOM should extend ascending at this station. This should reflect default direction vs opposes block data for the specific NOM.
		 */
		public boolean getExtendAscending(EquipNominalLengthEnum inNomLength){
			//Hang ascending by default
			boolean extendAscending = (_extendBlockAscending == null) ? true:_extendBlockAscending;
			// The opposes flag flips the block default. For example, if ascending is null (treated
			// as true) and 40s oppose the block, NOM40 gives false.
			if(extendOpposesBlockforLength(inNomLength)){
				extendAscending = !extendAscending;
			}
			return extendAscending;
		}

		/**
		 * A helper function returning the opposes-block flag for a nominal length. If the field was not set it is null, in which case false is assumed.
		 * @param inNomLength
		 * @return false if field is not set, otherwise the opposes-block flag for the provided length.
		 */
		private boolean extendOpposesBlockforLength(EquipNominalLengthEnum inNomLength){
			Boolean result = false;
			if (EquipNominalLengthEnum.NOM20.equals(inNomLength)) {
				result = _extendOpposesBlock20s;
			} else if (EquipNominalLengthEnum.NOM24.equals(inNomLength)) {
				result = _extendOpposesBlock24s;
			} else if (EquipNominalLengthEnum.NOM30.equals(inNomLength)) {
				result = _extendOpposesBlock30s;
			} else if (EquipNominalLengthEnum.NOM40.equals(inNomLength)) {
				result = _extendOpposesBlock40s;
			} else if (EquipNominalLengthEnum.NOM45.equals(inNomLength)) {
				result = _extendOpposesBlock45s;
			} else if (EquipNominalLengthEnum.NOM48.equals(inNomLength)) {
				result = _extendOpposesBlock48s;
			} else if (EquipNominalLengthEnum.NOM53.equals(inNomLength)) {
				result = _extendOpposesBlock53s;
			}
			// A null flag, an unmatched length, or NOM35 and NOMXX all give false here.
			return (result !=null)?result:false;
		}
	}

	/**
	 * DATA ITEMS
	 */

	/**
	 * Does equipment overhang into the section?
	 */
	private boolean _isHungInto;
	/**
	 * Does the section have any equipment stacked on it?
	 */
	private boolean _hasOccupant;
	/**
	 * Can the section potentially block an opposing 45 foot container?
	 */
	private boolean _isPotential45FtBlocker;
	/**
	 * Is the section partially hung into?
	 */
	private boolean _isPartialHungInto;

	/**
	 * Maximum aft overhang of the stacks in this section.
	 */
	private long _maxOverhangAftCm;

	/**
	 * Maximum fore overhang of the stacks in this section.
	 */
	private long _maxOverhangForeCm;

	/**
	 * Boolean to indicate that overhang is extending from both ends of section
	 */
	private boolean _extendsBothDir;
	/**
	 * The aft hang section.
	 */
	private SectionInfo _hangAftSectionInfo;

	/**
	 * The fore hang section.
	 */

	private SectionInfo _hangForeSectionInfo;

	/**
	 * Row of the aft hang section.
	 */
	private long _hangAftSectionInfoRow;

	/**
	 * Row of the fore hang section.
	 */
	private long _hangForeSectionInfoRow;

	/**
	 * Amount of placement positions in the section when finding a 40footer could be blocked by 20footers.
	 */
	private long _twentyBlocking40Multiplier;

	/**
	 * Section name.
	 */
	private String _name;

	/**
	 * Row number of section.
	 */
	private long _row;
	/**
	 * Minimum column index value.
	 */
	private long _minColumn;

	/**
	 * Maximum column index value.
	 */
	private long _maxColumn;

	/**
	 * Length of this section in cm. Will be 0 if not populated
	 */
	private double _sectionLengthCm;

	/**
	 * Lengths allowed in this section.
	 */
	private SectionLengthsAllowedEnum _lengthsAllowed;

	/**
	 * Section Door direction.
	 */
	private SectionDoorDirectionEnum _doorDirection;

	/**
	 * Extend information foreach length.
	 */
	private ExtendData _extendData;
        
	/**
	 * Stacks contained in this Section.
	 */
	private ArrayList<StackInfo> _stacks;

	/**
	 * Section has a strategy to start with. For ED by Strategy
	 */
	private String _edStrategy;


}
