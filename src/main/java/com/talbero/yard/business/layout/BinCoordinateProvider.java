/*
 * Indexes yard bin coordinates for one block group so they can be found by bin gkey or by block
 * name plus row and column, and derives the bay or cell range that a container longer than 20 feet
 * spans from a stack. The package-level add methods fill two hash maps and two lists, and every
 * lookup reads only those structures, so blocks, sections and stacks must be added before any
 * query. Sections also register the extend finder that gives the overhang direction.
 * getStackOverhangData computes the overhang range, then the intruder range on the opposite side,
 * and returns both in an OverhangData that resolves stack gkeys on demand through the same maps.
 */
package com.talbero.yard.business.layout;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.spatial.business.model.BinAncestor;
import com.talbero.yard.YardConfig;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class BinCoordinateProvider implements IBinCoordinateProvider {

  private final IBlockGroup _blockGroup;

  //a stack has a single gkey. yard stack, section, row, block, multiple coordinates may have the same gkey.
  final Map<Long, ICoordinate> _gkeyToCoordinate = new HashMap<>(512);
  /**
   * Keyed by block name with row and column: blocks store -1 for both, sections store their first
   * bay index as row and -1 as column, and stacks store their first bay and cell. A later
   * coordinate with the same key replaces the earlier one.
   */
  final Map<BinKey, ICoordinate> _binToCoordinate = new HashMap<>(512);

  /**
   * Kept in insertion order; a coordinate added twice appears twice here, unlike in the maps.
   */
  final List<ICoordinate> _allStacks = new ArrayList<>(512);
  final List<ICoordinate> _allSections = new ArrayList<>(256);

  /**
   * Section gkey to its extend finder, registered by addSection and read through
   * getExtendFinderForSection when computing overhang and intruder ranges.
   */
  final Map<Long, IExtendFinder> _sectionExtend = new HashMap<>(64);

  BinCoordinateProvider(IBlockGroup inBlockGroup) {
    _blockGroup = inBlockGroup;
  }

  void addBlock(ICoordinate inCoord) {
    addCoordinate(inCoord, blockKey(inCoord.getBlockName()));
  }

  void addSection(ICoordinate inCoord, IExtendFinder inExtend) {
    // A section is keyed like a row, by its first bay index, so row(block, n) finds the section
    // that starts at bay n.
    addCoordinate(inCoord, rowKey(inCoord.getBlockName(), inCoord.getFirstBayIndex()));
    _sectionExtend.put(inCoord.getBinGkey(), inExtend);
    _allSections.add(inCoord);
  }

  void addStack(ICoordinate inCoord) {
    addCoordinate(inCoord, stackKey(inCoord));
    _allStacks.add(inCoord);
  }

  /**
   * Both puts overwrite silently. Since a gkey can be shared across levels, _gkeyToCoordinate
   * keeps whichever coordinate was added last for it, which is why the stack checks below compare
   * identities.
   */
  private void addCoordinate(ICoordinate inCoord, BinKey inKey) {
    _gkeyToCoordinate.put(inCoord.getBinGkey(), inCoord);
    _binToCoordinate.put(inKey, inCoord);
  }

  @Override
  @NotNull
  public ICoordinate coordinate(String inBlockName, int inBay, int inCell, int inTier) {
    // Throws IllegalArgumentException through stack when no stack is registered at that row and
    // column; the tier is applied only to the stack that was found.
    return stack(inBlockName, inBay, inCell).withTier(inTier);
  }

  @Override
  @NotNull
  public ICoordinate row(String inBlockName, int inRow) {
    BinKey key = rowKey(inBlockName, inRow);
    ICoordinate rowCoord = _binToCoordinate.get(key);
    if (rowCoord == null) {
      throw new IllegalArgumentException("cannot find row for: " + key);
    }
    return rowCoord;
  }

  @Override
  @NotNull
  public ICoordinate stack(String inBlockName, int inRow, int inCol) {
    BinKey key = stackKey(inBlockName, inRow, inCol);
    ICoordinate stackCoord = _binToCoordinate.get(key);
    if (stackCoord == null) {
      throw new IllegalArgumentException("cannot find stack for: " + key);
    }
    return stackCoord;
  }

  @Override
  @NotNull
  public Long getStackGkey(String inBlockName, int inRow, int inCol) {
    return stack(inBlockName, inRow, inCol).getBinGkey();
  }

  @Override
  @NotNull
  public IBlockGroup getBlockGroup() {
    return _blockGroup;
  }

  @Override
  public Collection<IBlock> getAllBlocks() {
    return _blockGroup.getAllBlocks();
  }

  @Override
  public IBlock findBlockByName(String inName) {
    return _blockGroup.findBlockByName(inName);
  }

  @Override
  public boolean containsBin(Long inBinGkey) {
    return _gkeyToCoordinate.containsKey(inBinGkey);
  }

  @Override
  public IBlock findBlockContaining(Long inBinGkey) {
    ICoordinate coordinate = _gkeyToCoordinate.get(inBinGkey);
    // Returns null for an unknown gkey instead of throwing; otherwise it resolves the block
    // through the overload that takes a coordinate.
    return coordinate == null ? null : findBlockContaining(coordinate);
  }

  @Override
  @NotNull
  public Optional<ICoordinate> getCoordinate(Long inBinGkey) {
    return Optional.ofNullable(_gkeyToCoordinate.get(inBinGkey));
  }

  @Override
  public boolean containsYardStack(Long inStackGkey) {
    ICoordinate coordinate = _gkeyToCoordinate.get(inStackGkey);
    if (coordinate == null) {
      return false;
    }
    // A gkey counts as a stack only if its coordinate is the very object stored under its own
    // stack key; a block or section coordinate that shares the gkey finds a different object, or
    // nothing, under that key, so the identity test gives false.
    ICoordinate stackCoordinate = _binToCoordinate.get(stackKey(coordinate));
    return stackCoordinate == coordinate;
  }

  @Override
  @NotNull
  public ICoordinate getStackCoordinate(@NotNull Long inStackGkey) {
    ICoordinate coordinate = _gkeyToCoordinate.get(inStackGkey);
    if (coordinate == null) {
      // The message is built only on this failure path, since building it can query the database.
      String message = getErrorMessageForMissingStack(inStackGkey);
      throw new IllegalArgumentException(message);
    }
    ICoordinate stackCoordinate = _binToCoordinate.get(stackKey(coordinate));
    if (stackCoordinate != coordinate) {
      throw new IllegalArgumentException("gkey does not represent a YardStack: " + inStackGkey);
    }
    return coordinate;
  }

  /**
   * Checks run in order, and the first one that fails names the cause: null gkey, no such row in
   * the database, obsolete state, no owning block, a block outside this group, or no bin
   * ancestors. If all of them pass, the cache is taken to be stale.
   */
  protected String getErrorMessageForMissingStack(Long inStackGkey) {
    if (inStackGkey == null) {
      return "attempted to find YardStack information using a null gkey";
    }
    YardStack yardStack = (YardStack) HibernateApi.getInstance().get(YardStack.class, inStackGkey);
    if (yardStack == null) {
      return "YardStack with gkey=" + inStackGkey + " does not exist in database";
    }
    if (yardStack.getLifeCycleState() == LifeCycleStateEnum.OBSOLETE) {
      return "YardStack with gkey=" + inStackGkey + " is obsolete (see ARGO-207989)";
    }
    StackBlock owningBlock = yardStack.getOwningBlock();
    if (owningBlock == null) {
      return "YardStack with gkey=" + inStackGkey + " does not belong to any StackBlock";
    }
    if (_blockGroup.findBlockByName(owningBlock.getAbnName()) == null) {
      return "YardStack with gkey=" + inStackGkey + " belongs to different block, found: " + owningBlock.getBlockName() + ", expecting one of: " + _blockGroup.getStowageBlocks().stream().map(IBlockRange::getBlockName).collect(Collectors.joining(",", "[", "]"));
    }
    Set<BinAncestor> ancestors = yardStack.getAbnAbstractBinSet();
    if (ancestors == null || ancestors.isEmpty()) {
      return "YardStack with gkey=" + inStackGkey + " is missing bin ancestors";
    }
    return "cannot find YardStack with gkey=" + inStackGkey + ", bin model may have changed since the cache was created (in tests, use BinCoordinateCache.invalidate)";
  }

  @Override
  @NotNull
  public ICoordinate getStackCoordinateWithOverhang(@NotNull Long inStackGkey, @NotNull EquipNominalLengthEnum inLength) {
    // Partial 45 overhang applies only to nominal 45 lengths, and only when the configuration
    // switch is on for the current thread's user context; getStackOverhangData takes this flag
    // from its caller instead.
    boolean allowPartialOverhang45 = is45(inLength) && YardConfig.ALLOW_PARTIAL_OVERHANG_45.isOn(ContextHelper.getThreadUserContext());
    OverhangData overhangData = new OverhangData(inStackGkey, inLength);
    computeOverhangRange(overhangData, allowPartialOverhang45);
    return overhangData.getOverhangRange();
  }

  /**
   * Lengths under 9144 mm keep the stack coordinate itself. Otherwise the section's extend finder
   * gives a direction, and the range spans from the stack to stack plus direction, along cells in
   * straddle blocks and along bays in other blocks. It is clamped to the block, and the clamp is
   * flagged. Example: bay 5, direction +1 and block bays 1 to 5 give extendBay 6, clamped to 5, so
   * the range is bay 5 alone with the outside flag set. A direction of 0 leaves a single-stack
   * range.
   */
  private void computeOverhangRange(OverhangData inOverhangData, boolean inAllowPartialOverhang45) {
    final ICoordinate stackCoordinate = getStackCoordinate(inOverhangData._stackGkey);
    if (isBasic20(inOverhangData._length)) {
      //does not need to compute the OverhangRange, it is what it is...
      inOverhangData._overhangCoord = stackCoordinate;
      return;
    }
    IBlock parentBlock = findBlockContaining(stackCoordinate);
    IExtendFinder extendFinder = getExtendFinderForSection(stackCoordinate);
    final int extendDirection = extendFinder.getExtendDirection(inOverhangData._length);
    final int cellIndex = stackCoordinate.getFirstCellIndex();
    final int bayIndex = stackCoordinate.getFirstBayIndex();

    if (parentBlock.isStraddleBlock()) {
      //todo consider bay extend for straddle blocks?
      int extendCell = cellIndex + extendDirection;
      //do not extend outside the block
      if (extendCell < parentBlock.getFirstCellIndex()) {
        extendCell = parentBlock.getFirstCellIndex();
        inOverhangData._overhangOutsideBlock = true;
      } else if (extendCell > parentBlock.getLastCellIndex()) {
        extendCell = parentBlock.getLastCellIndex();
        inOverhangData._overhangOutsideBlock = true;
      }
      int minCellIndex = Math.min(cellIndex, extendCell);
      int maxCellIndex = Math.max(cellIndex, extendCell);
      // Only the cell span widens; the bay and tier bounds stay those of the stack.
      IBlockRange overhangRange = parentBlock.createSubRange(bayIndex, bayIndex, minCellIndex, maxCellIndex, stackCoordinate.getFirstTierIndex(), stackCoordinate.getLastTierIndex());
      inOverhangData._overhangCoord = copyCoordWithNewRange(stackCoordinate, overhangRange);

    } else {
      int extendBay = bayIndex + extendDirection;
      // is45 is checked again because getStackOverhangData passes its flag through for any length.
      // A 45 then reaches one more step in the same direction: bay 3 with direction -1 gives bay 1
      // before clamping.
      if (inAllowPartialOverhang45 && is45(inOverhangData._length)) {
        extendBay += extendDirection;
      }
      //do not extend outside the block
      if (extendBay < parentBlock.getFirstBayIndex()) {
        extendBay = parentBlock.getFirstBayIndex();
        inOverhangData._overhangOutsideBlock = true;
      } else if (extendBay > parentBlock.getLastBayIndex()) {
        extendBay = parentBlock.getLastBayIndex();
        inOverhangData._overhangOutsideBlock = true;
      }
      int minBayIndex = Math.min(bayIndex, extendBay);
      int maxBayIndex = Math.max(bayIndex, extendBay);
      IBlockRange overhangRange = parentBlock.createSubRange(minBayIndex, maxBayIndex, cellIndex, cellIndex, stackCoordinate.getFirstTierIndex(), stackCoordinate.getLastTierIndex());
      inOverhangData._overhangCoord = copyCoordWithNewRange(stackCoordinate, overhangRange);
    }
  }

  /**
   * Finds the neighbour on the side opposite the overhang. Unlike the overhang, a position outside
   * the block is not clamped; the intruder range is left null instead. Example: bay 4 with extend
   * direction +1 gives intruder bay 3.
   */
  private void computeIntruderRange(OverhangData inOverhangData, boolean inAllowPartialOverhang45) {
    final ICoordinate stackCoordinate = getStackCoordinate(inOverhangData._stackGkey);
    IBlock parentBlock = findBlockContaining(stackCoordinate);
    IExtendFinder extendFinder = getExtendFinderForSection(stackCoordinate);
    final int intruderDirection = -1 * extendFinder.getExtendDirection(inOverhangData._length);
    final int cellIndex = stackCoordinate.getFirstCellIndex();
    final int bayIndex = stackCoordinate.getFirstBayIndex();

    if (parentBlock.isStraddleBlock()) {
      //todo consider bay extend for straddle blocks?
      int intruderCell = cellIndex + intruderDirection;
      //do not go outside the block
      if (intruderCell < parentBlock.getFirstCellIndex() || intruderCell > parentBlock.getLastCellIndex()) {
        inOverhangData._intruderCoord = null;
      } else {
        IBlockRange intruderRange = parentBlock.createSubRange(bayIndex, bayIndex, intruderCell, intruderCell, stackCoordinate.getFirstTierIndex(), stackCoordinate.getLastTierIndex());
        inOverhangData._intruderCoord = copyCoordWithNewRange(stackCoordinate, intruderRange);
      }

    } else {
      int intruderBayStart = bayIndex + intruderDirection;
      //do not go outside the block
      if (intruderBayStart < parentBlock.getFirstBayIndex() || intruderBayStart > parentBlock.getLastBayIndex()) {
        inOverhangData._intruderCoord = null;
      } else {
        int intruderBayEnd = intruderBayStart;
        // The second bay is added whenever the flag passed in is set, and only if it also lies
        // inside the block; otherwise the range stays one bay. Example: bay 4, direction +1, flag
        // set and a block starting at bay 1 give bays 2 to 3.
        if (inAllowPartialOverhang45) {
          int intruderBayEnd45 = intruderBayEnd + intruderDirection;
          //do not go outside the block
          if (intruderBayEnd45 < parentBlock.getFirstBayIndex() || intruderBayEnd45 > parentBlock.getLastBayIndex()) {
            //noop
          } else {
            intruderBayEnd = intruderBayEnd45;
          }
        }
        int minBayIndex = Math.min(intruderBayStart, intruderBayEnd);
        int maxBayIndex = Math.max(intruderBayStart, intruderBayEnd);

        IBlockRange intruderRange = parentBlock.createSubRange(minBayIndex, maxBayIndex, cellIndex, cellIndex, stackCoordinate.getFirstTierIndex(), stackCoordinate.getLastTierIndex());
        inOverhangData._intruderCoord = copyCoordWithNewRange(stackCoordinate, intruderRange);
      }
    }
  }

  /**
   * The copy spans the new range but keeps the anchor stack's x and y position and its gkey, so a
   * widened range still reports the requested stack's gkey.
   */
  private static BasicCoordinate copyCoordWithNewRange(
      ICoordinate inCoordinate, IBlockRange inRange) {
    BasicCoordinate coordinate = new BasicCoordinate(inRange);
    coordinate.setPosition(inCoordinate.getXCoord(), inCoordinate.getYCoord());
    coordinate.setBinGkey(inCoordinate.getBinGkey());
    return coordinate;
  }

  @Override
  @NotNull
  public IOverhangData getStackOverhangData(
      @NotNull Long inStackGkey,
      @NotNull EquipNominalLengthEnum inLength,
      boolean inAllowPartialOverhang45) {
    // The overhang is computed before the intruder. Both resolve the stack through
    // getStackCoordinate, so a gkey that is not a stack throws IllegalArgumentException before any
    // data is returned.
    OverhangData extendData = new OverhangData(inStackGkey, inLength);
    computeOverhangRange(extendData, inAllowPartialOverhang45);
    computeIntruderRange(extendData, inAllowPartialOverhang45);
    return extendData;
  }

  private static boolean is45(EquipNominalLengthEnum inLength) {
    return inLength == EquipNominalLengthEnum.NOM45;
  }

  /**
   * Counts bay-by-cell positions and ignores tiers: bays 2 to 3 with cell 1 alone give 2 times 1 =
   * 2.
   */
  private static int getDimension2D(IBlockRange inRange) {
    return (1 + (inRange.getLastBayIndex() - inRange.getFirstBayIndex())) *
        (1 + (inRange.getLastCellIndex() - inRange.getFirstCellIndex()));
  }

  private static boolean isSingleStack(IBlockRange inRange) {
    return inRange.getFirstBayIndex() == inRange.getLastBayIndex() && inRange.getFirstCellIndex() == inRange.getLastCellIndex();
  }

  private static boolean isBasic20(EquipNominalLengthEnum inLength) {
    // The millimetre length is cast to int before the comparison; any length below 9144 counts as
    // basic and needs no overhang range.
    return (int) (inLength.getValueInUnits(LengthUnitEnum.MILLIMETERS)) < 9144;
  }

  @Override
  public Collection<Long> findStackGkeysForRange(IBlockRange inRange) {
    // Expects last indices at or above first ones. A single position is looked up directly. A
    // larger range reuses one BinKey, changed for each position, which works only because that key
    // is passed to get and never stored. Positions without a stack are skipped, so the result can
    // hold fewer than nStacks gkeys.
    int nStacks = getDimension2D(inRange);
    if (nStacks == 1) {
      ICoordinate stackCoordinate = _binToCoordinate.get(stackKey(inRange));
      return stackCoordinate == null ? Collections.emptyList() : Collections.singleton(stackCoordinate.getBinGkey());
    }
    Collection<Long> gkeys = Lists.newArrayListWithCapacity(nStacks);
    BinKey lookupKey = stackKey(inRange);
    for (int bay = inRange.getFirstBayIndex(); bay <= inRange.getLastBayIndex(); bay++) {
      for (int cell = inRange.getFirstCellIndex(); cell <= inRange.getLastCellIndex(); cell++) {
        lookupKey.setRowCol(bay, cell);
        ICoordinate stack = _binToCoordinate.get(lookupKey);
        if (stack != null) {
          gkeys.add(stack.getBinGkey());
        }
      }
    }
    return gkeys;
  }

  @Override
  public Collection<ICoordinate> getAllStacks() {
    // Read-only views of the live lists, so later additions show through.
    return Collections.unmodifiableCollection(_allStacks);
  }

  @Override
  public Collection<ICoordinate> getAllSections() {
    return Collections.unmodifiableCollection(_allSections);
  }

  /**
   * Does NOT compute overhang range!
   */
  private class OverhangData implements IOverhangData {
    /**
     * A non-static inner class, so its lookups read the provider's maps. The fields other than
     * gkey and length are filled by computeOverhangRange and computeIntruderRange after
     * construction.
     */
    final Long _stackGkey;
    final EquipNominalLengthEnum _length;
    /**
     * Set only when the overhang was clamped at a block edge.
     */
    boolean _overhangOutsideBlock;
    /**
     * Null until computeOverhangRange runs; the gkey, owning block and low and high lookups all
     * read it.
     */
    ICoordinate _overhangCoord;
    /**
     * Left null when the intruder position falls outside the block, and getIntruderStackGkeys
     * turns that into an empty list.
     */
    ICoordinate _intruderCoord;

    OverhangData(Long inStackGkey, EquipNominalLengthEnum inLength) {
      _stackGkey = Preconditions.checkNotNull(inStackGkey);
      _length = Preconditions.checkNotNull(inLength);
    }

    @Override
    public Long getStackGkey() {
      return _stackGkey;
    }

    @Override
    public EquipNominalLengthEnum getNominalLength() {
      return _length;
    }

    @Override
    public boolean isOverhangOutsideBlock() {
      return _overhangOutsideBlock;
    }

    @Override
    public ICoordinate getOverhangRange() {
      return _overhangCoord;
    }

    @Override
    public Collection<Long> getOverhangStackGkeys() {
      // A single-stack range is the requested stack itself, so its gkey is returned without a map
      // lookup.
      if (isSingleStack(_overhangCoord)) {
        return Collections.singleton(_stackGkey);
      }
      return findStackGkeysForRange(_overhangCoord);
    }

    @Override
    public Collection<Long> getIntruderStackGkeys() {
      if (_intruderCoord == null) {
        return Collections.emptyList();
      }
      return findStackGkeysForRange(_intruderCoord);
    }

    @Override
    public IBlock getOwningBlock() {
      return findBlockContaining(_overhangCoord);
    }

    @Override
    public ICoordinate getLowCoordinate() {
      return getCoordinate(true);
    }

    @Override
    public ICoordinate getHighCoordinate() {
      return getCoordinate(false);
    }

    /**
     * Walks bays in the outer loop and cells in the inner loop, ascending from the first indices
     * for low and descending from the last for high. It returns the stored stack coordinate, not a
     * copy of the range. Example: bays 4 to 6 with no stack at bay 4 give the stack at bay 5 as
     * low. Throws IllegalStateException if the range holds no registered stack.
     */
    private ICoordinate getCoordinate(boolean inGetLowCoordinate) {
      int bayDiff = _overhangCoord.getLastBayIndex() - _overhangCoord.getFirstBayIndex();
      int cellDiff = _overhangCoord.getLastCellIndex() - _overhangCoord.getFirstCellIndex();
      for (int bayIt = 0; bayIt <= bayDiff; bayIt++) {
        for (int cellIt = 0; cellIt <= cellDiff; cellIt++) {
          int bay = inGetLowCoordinate ? _overhangCoord.getFirstBayIndex() + bayIt : _overhangCoord.getLastBayIndex() - bayIt;
          int cell = inGetLowCoordinate ? _overhangCoord.getFirstCellIndex() + cellIt : _overhangCoord.getLastCellIndex() - cellIt;
          //walks the range from the low (or high) end and returns the first stack that exists
          BinKey lookupKey = stackKey(_overhangCoord.getBlockName(), bay, cell); //need to look by key
          ICoordinate stack = _binToCoordinate.get(lookupKey);
          if (stack != null) {
            return stack;
          }
        }
      }
      throw new IllegalStateException("Could not find " + (inGetLowCoordinate ? "low" : "High") + " Coordinate");
    }
  }

  /**
   * Throws IllegalArgumentException through row when no section starts at the range's first bay,
   * and returns null when that section's gkey has no registered finder.
   */
  private IExtendFinder getExtendFinderForSection(IBlockRange inRange) {
    Long sectionGkey = row(inRange.getBlockName(), inRange.getFirstBayIndex()).getBinGkey();
    return _sectionExtend.get(sectionGkey);
  }

  //bay represents row or section, depending on categorization of block.
  //cell represents the stack inside a row or section.
  private static BinKey blockKey(String inBlockName) {
    // -1 fills the levels a key does not use, so block, row and stack keys for one block name stay
    // distinct as long as real indices differ from -1.
    return new BinKey(inBlockName, -1, -1);
  }

  private static BinKey rowKey(String inBlockName, int inRow) {
    return new BinKey(inBlockName, inRow, -1);
  }

  private static BinKey stackKey(String inBlockName, int inRow, int inCol) {
    return new BinKey(inBlockName, inRow, inCol);
  }

  /**
   * Uses the first bay and cell, so for a multi-stack range it names the corner stack;
   * findStackGkeysForRange starts from this key.
   */
  private static BinKey stackKey(IBlockRange inRange) {
    return new BinKey(inRange.getBlockName(), inRange.getFirstBayIndex(), inRange.getFirstCellIndex());
  }

  @Override
  public String toString() {
    return "BinCoordinateProvider{" +
        "_blockGroup=" + _blockGroup +
        '}';
  }

  /**
   * Row and column are mutable so the key can be reused for lookups. Changing a key already stored
   * in a map would change its hash and hide the entry, which is why setRowCol is called only on
   * lookup keys here. The block name must be non-null, because equals and hashCode call methods on
   * it.
   */
  private static class BinKey {
    final String _blockName;
    int _row;
    int _col;

    BinKey(String inBlockName, int inRow, int inCol) {
      _blockName = inBlockName;
      _row = inRow;
      _col = inCol;
    }

    void setRowCol(int inRow, int inCell) {
      _row = inRow;
      _col = inCell;
    }

    @Override
    public boolean equals(Object inO) {
      if (this == inO) return true;
      if (inO == null || getClass() != inO.getClass()) return false;

      BinKey rangeKey = (BinKey) inO;

      if (_row != rangeKey._row) return false;
      if (_col != rangeKey._col) return false;
      if (!_blockName.equals(rangeKey._blockName)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = _blockName.hashCode();
      result = 31 * result + _row;
      result = 31 * result + _col;
      return result;
    }

    @Override
    public String toString() {
      return "BinKey{" +
          "_blockName='" + _blockName + '\'' +
          ", _row=" + _row +
          ", _col=" + _col +
          '}';
    }
  }
}
