/*
 * Holds an in-memory index of one yard's bin hierarchy, where blocks hold sections (rows) and
 * sections hold stacks (columns), alongside yard slots, name lookups, stack status and
 * move-kind-allowed strings, positionables per stack, and Tz associations. Blocks enter _blockMap
 * through addBlock, and the lookup lambdas built in the constructors read that map each time they
 * run. After blocks are added, indexSectionByGkey and indexStackByGkey fill the gkey maps.
 * finishBlockInitialization must then run for each block before findSection, findAllStacks or
 * findStack by row and column, because those dereference the per-block indexes it builds. Stack
 * status and move-kind state each live in a pair of maps: one keyed by stack gkey, and one from
 * the record gkey to the stack gkey, so updates and removals by record gkey reach the right stack.
 */
package com.talbero.yard.portal.yardbinstore.response;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ArrayTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Table;
import com.google.common.collect.Tables;
import com.google.common.collect.TreeMultimap;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.framework.portal.cache.RxMap;
import com.talbero.framework.util.concurrent.Memoizer8;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.util.position.SavedValuePositionable;
import com.talbero.spatial.BinField;
import com.talbero.yard.business.model.StackStatusModel;
import com.talbero.yard.portal.store.IStoreBin;
import com.talbero.yard.portal.yardbinstore.YardBinStoreUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.LongStream;
import java.util.stream.Stream;

import org.apache.log4j.Logger;
import org.apache.mina.util.ConcurrentHashSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YardStore implements IYardStore {

  private static final Logger LOGGER = Logger.getLogger(YardStore.class);

  /**
   * The ids and the bin model gkey stay null under the no-argument constructor; containsBin
   * compares a non-null gkey against _yardBinModelGkey, so a null model gkey never matches there.
   */
  private final Long _yardGkey;
  private final Long _yardBinModelGkey;
  private final String _yardId;
  /**
   * Blocks keyed by their bin gkey; every block, section and stack lookup in this class starts
   * here, so blocks must be added before any index is built.
   */
  Map<Long, YardStoreBlock> _blockMap;
  private Double _geodeticAnchorOrientation;

  // Initialize containers that can be initialized with only basic constructor
  private Set<IYardStoreTzAssociation> _tzAssociations = new ConcurrentHashSet<>();
  /**
   * Stack status models keyed by stack gkey; filled by buildStackStatusIndex and changed by
   * updateStackStatus and removeStackStatus.
   */
  private RxMap<Long, StackStatusModel> _stackStatusCacheMap = new RxMap("stackStatusCacheMap",
                                                                         new ConcurrentHashMap<>());
  /**
   * Maps a stack status record's gkey to its stack gkey, so removeStackStatus, which only receives
   * the record gkey, can find the cache entry to drop.
   */
  private Map<Long, Long> _stackStatusGkeyToStackGkeyMap = new HashMap<>();
  /**
   * Move-kind-allowed string per stack gkey, paired with _moveKindAllowedGkeyToStackGkeyMap in the
   * same way as the two stack status maps.
   */
  private Map<Long, String> _moveKindAllowedMap = new HashMap<>();
  private Map<Long, Long> _moveKindAllowedGkeyToStackGkeyMap = new HashMap<>();
  /**
   * Stays null until setPositionables runs; getPositionablesForStack treats null as no
   * positionables for any stack.
   */
  private Map<Long, List<IPositionable>> _positionableMap;
  /**
   * Holds each slot under its slot id and, when present, also under its alternate id, so one
   * YardSlot can appear under two keys.
   */
  private Map<String, YardSlot> _slotYardSlotMap = new ConcurrentHashMap<>();
  /**
   * Primary and alternate name indexes shared by store bins and yard slots; a later entry with the
   * same name replaces the earlier one.
   */
  private Map<String, IStoreBin> _nameStoreBinMap = new ConcurrentHashMap<>();
  private Map<String, IStoreBin> _nameAltStoreBinMap = new ConcurrentHashMap<>();

  // Containers initialized when all blocks have been set
  private Map<Long, Table<Long, Long, IYardStoreStack>> _blockStackGridIndex = new ConcurrentHashMap<>();
  /**
   * Per block, its sections keyed by row index, built by createBlockRowIndex.
   */
  private Map<Long, ImmutableMap<Long, IYardStoreSection>> _blockSectionRowIndex = new ConcurrentHashMap<>();
  /**
   * Keyed by the block object rather than its gkey; computeIfAbsent keeps the first structure
   * built for a given block object.
   */
  private Map<YardStoreBlock, ImmutableListMultimap<Comparable<IYardStoreSection>, Comparable<IYardStoreStack>>> _blockStructure = new ConcurrentHashMap<>();

  // Block lookups, also used to initialize other fields.
  private Function<Long, Optional<YardStoreBlock>> _blocks;
  Function<Long, List<IYardStoreSection>> _sectionsByBlock;
  Function<Long, List<IYardStoreStack>> _stacksByBlock;

  // Memoized stack lookups by block and (alternate) bin name
  private Function<Long, Function<String, Optional<IYardStoreStack>>> _stackByBlockAndBinNameAlt;
  private Function<Long, Function<String, Optional<IYardStoreStack>>> _stackByBlockAndBinName;

  /**
   * Each call returns a fresh stream over the sections of every block in _blockMap at that moment;
   * for _stacks, the stream goes on into each section's stacks. Blocks added later therefore show
   * up in later calls.
   */
  private Supplier<Stream<IYardStoreSection>> _sections;
  private Supplier<Stream<IYardStoreStack>> _stacks;

  /**
   * Filled only by indexStackByGkey and indexSectionByGkey; until then containsBin,
   * findStackFromStore and findSectionFromStore see no stacks or sections.
   */
  Map<Long, IYardStoreStack> _stackByGkey;
  Map<Long, IYardStoreSection> _sectionByGkey;

  /**
   * The lambdas refer to _blockMap, which is assigned further down, but they only read it when
   * applied, after construction has finished.
   */
  public YardStore() {

    _blocks = inBlockGkey -> Optional.ofNullable(_blockMap.get(inBlockGkey));
    _sectionsByBlock = inBlockGkey -> _blocks.apply(inBlockGkey)
        .map(YardStoreBin::getChildrenBins)
        .orElse(ImmutableList.of());

    _sections = () -> _blockMap.values()
        .stream()
        .flatMap(inBlock -> inBlock.getChildrenBins().stream());

    _stacks = () -> _sections.get()
        .flatMap(inSection -> inSection.getChildrenBins().stream());

    // Flattens the block's sections into one list of stacks, section by section; an unknown block
    // gkey yields an empty list.
    _stacksByBlock = Memoizer8.memoize(inBlockGkey -> _blocks.apply(inBlockGkey)
        .map(YardStoreBin::getChildrenBins)
        .orElse(ImmutableList.of())
        .stream()
        .flatMap(inSection -> inSection.getChildrenBins().stream())
        .collect(Collectors.toList()));

    // Two-level lookup: the block gkey selects a function that maps an alternate name to the first
    // stack in that block whose ABN_NAME_ALT field equals it. A null name never matches and yields
    // an empty Optional.
    _stackByBlockAndBinNameAlt = Memoizer8.memoize(inBlockGkey -> Memoizer8.memoize(inNameAlt -> _stacksByBlock.apply(inBlockGkey)
        .stream()
        .filter(inStack -> inNameAlt != null && inNameAlt.equals(inStack.getFieldValue(BinField.ABN_NAME_ALT)))
        .findFirst()));

    // Same shape keyed by bin name; the first stack in the block's stack list with an equal name
    // wins.
    _stackByBlockAndBinName = Memoizer8.memoize(inBlockGkey -> Memoizer8.memoize(inName -> _stacksByBlock.apply(inBlockGkey)
        .stream()
        .filter(inStack -> inStack.getBinName().equals(inName))
        .findFirst()
    ));
    _stackByGkey = new ConcurrentHashMap<>();
    _sectionByGkey = new ConcurrentHashMap<>();
    _yardGkey = null;
    _yardBinModelGkey = null;
    _blockMap = new ConcurrentHashMap<>();
    _geodeticAnchorOrientation = null;
    _yardId = null;
  }

  /**
   * Sets up the same lookup functions as the no-argument constructor, with the yard ids, bin model
   * gkey and optional orientation taken from the caller.
   */
  public YardStore(Long inYardGkey, String inYardId, Long inBinModelGkey, @Nullable Double inGeodeticAnchorOrientation) {
    _blocks = inBlockGkey -> Optional.ofNullable(_blockMap.get(inBlockGkey));
    _sectionsByBlock = inBlockGkey -> _blocks.apply(inBlockGkey)
        .map(YardStoreBin::getChildrenBins)
        .orElse(ImmutableList.of());

    _sections = () -> _blockMap.values()
        .stream()
        .flatMap(inBlock -> inBlock.getChildrenBins().stream());

    _stacks = () -> _sections.get()
        .flatMap(inSection -> inSection.getChildrenBins().stream());

    _stacksByBlock = Memoizer8.memoize(inBlockGkey -> _blocks.apply(inBlockGkey)
        .map(YardStoreBin::getChildrenBins)
        .orElse(ImmutableList.of())
        .stream()
        .flatMap(inSection -> inSection.getChildrenBins().stream())
        .collect(Collectors.toList()));

    _stackByBlockAndBinNameAlt = Memoizer8.memoize(inBlockGkey -> Memoizer8.memoize(inNameAlt -> _stacksByBlock.apply(inBlockGkey)
        .stream()
        .filter(inStack -> inNameAlt != null && inNameAlt.equals(inStack.getFieldValue(BinField.ABN_NAME_ALT)))
        .findFirst()));

    _stackByBlockAndBinName = Memoizer8.memoize(inBlockGkey -> Memoizer8.memoize(inName -> _stacksByBlock.apply(inBlockGkey)
        .stream()
        .filter(inStack -> inStack.getBinName().equals(inName))
        .findFirst()
    ));

    _stackByGkey = new ConcurrentHashMap<>();
    _sectionByGkey = new ConcurrentHashMap<>();
    _yardGkey = inYardGkey;
    _yardBinModelGkey = inBinModelGkey;
    _blockMap = new ConcurrentHashMap<>();
    _geodeticAnchorOrientation = inGeodeticAnchorOrientation;
    _yardId = inYardId;
  }


  @Override
  public Long getYardBinModelGkey() {
    return _yardBinModelGkey;
  }

  @Override
  public @Nullable Long getYardGkey() {
    return _yardGkey;
  }

  public @Nullable String getYardId() {
    return _yardId;
  }


  @Override
  public RxMap<Long, StackStatusModel> getStackStatusCacheMap() {
    return _stackStatusCacheMap;
  }

  /**
   * Gets the geodetic anchor point's orientation for this YardStore.
   */
  @Override
  public @Nullable Double getGeodeticAnchorOrientation() {
    return _geodeticAnchorOrientation;
  }

  @Override
  public boolean containsBin(Long inBinGkey) {
    if (inBinGkey == null) {
      return false;
    }
    // Checks stacks, blocks, sections and finally the yard's own bin model gkey; stacks and
    // sections only count once their gkey indexes have been built.
    return _stackByGkey.containsKey(inBinGkey) ||
        _blockMap.containsKey(inBinGkey) ||
        _sectionByGkey.containsKey(inBinGkey) ||
        inBinGkey.equals(_yardBinModelGkey);
  }

  @Override
  public void finishBlockInitialization(Long inBlockGKey) {
    // The block must already be in _blockMap, because createBlockStructure uses the fetched block
    // as a ConcurrentHashMap key, and such a map rejects null keys.
    indexBlockGrid(inBlockGKey);
    createBlockStructure(inBlockGKey);
    createBlockRowIndex(inBlockGKey);
  }

  @Override
  public void indexSectionByGkey() {
    // Collectors.toMap throws IllegalStateException if two sections share a gkey. putAll keeps
    // entries from earlier calls, so re-indexing adds or overwrites entries but never drops them.
    _sectionByGkey.putAll(_sections.get()
        .collect(Collectors.toMap(IYardStoreBin::getBinGKey, Function.identity()))
    );
  }

  @Override
  public void indexStackByGkey() {
    // Same rules as indexSectionByGkey: a duplicate stack gkey throws, and entries from earlier
    // calls stay.
    _stackByGkey.putAll(_stacks.get()
        .collect(Collectors.toMap(IYardStoreBin::getBinGKey, Function.identity())));
  }

  private void indexBlockGrid(@NotNull Long inBlockGkey) {

    // Unknown blocks are skipped and get no grid, so findStack by row and column cannot be used
    // for them.
    Optional<YardStoreBlock> blockOptional = _blocks.apply(inBlockGkey);
    if (!blockOptional.isPresent()) {
      return;
    }
    // Traversal-based stack grid index
    ArrayTable<Long, Long, IYardStoreStack> arrayTable = ArrayTable.create(
        LongStream
            .rangeClosed(0, findMaxRowForBlock(inBlockGkey))
            .boxed()
            .collect(Collectors.toList()),
        LongStream
            .rangeClosed(0, findMaxColumnForBlock(inBlockGkey))
            .boxed()
            .collect(Collectors.toList()));


    for (@NotNull IYardStoreSection section : blockOptional.get().getChildrenBins()) {
      for (@NotNull IYardStoreStack stack : section.getChildrenBins()) {
        // Row and column keys start at 0, so each key's int value is also its position in the
        // table. With max row 3 and max column 5, the table has 4 by 6 cells, and cells without a
        // stack stay null. A negative index falls outside the table, and two stacks on the same
        // cell leave the later one.
        arrayTable.set(section.getRowIndex().intValue(), stack.getColumnIndex().intValue(), stack);
      }
    }

    // Stored as an unmodifiable view, so callers reaching the grid through findStack cannot change
    // it.
    _blockStackGridIndex.put(inBlockGkey, Tables.unmodifiableTable(arrayTable));
  }

  /**
   * Builds a sorted section-to-stacks structure for the block.
   *
   * @param inBlockGkey
   */
  private void createBlockStructure(@NotNull Long inBlockGkey) {
    YardStoreBlock yardStoreBlock = getBlocks().get(inBlockGkey);

    _blockStructure.computeIfAbsent(yardStoreBlock, inKey -> {
      // TreeMultimap orders sections, and the stacks under each section, by their natural
      // ordering; a stack that compares equal to one already under the same section is kept only
      // once. copyOf keeps that sorted order.
      TreeMultimap<Comparable<IYardStoreSection>, Comparable<IYardStoreStack>> blockStructure = TreeMultimap.create();
      for (@NotNull IYardStoreSection section : inKey.getChildrenBins()) {
        for (@NotNull IYardStoreStack stack : section.getChildrenBins()) {

          blockStructure.put(section, stack);
        }
      }
      return ImmutableListMultimap.copyOf(blockStructure);
    });
  }


  private void createBlockRowIndex(@NotNull Long inBlockGKey) {
    // An unknown block gives an empty map; two sections with the same row index make
    // Collectors.toMap throw IllegalStateException.
    Map<Long, IYardStoreSection> sections = _blocks.apply(inBlockGKey)
        .map(YardStoreBin::getChildrenBins)
        .orElse(ImmutableList.of())
        .stream()
        .collect(Collectors.toMap(IYardStoreSection::getRowIndex, Function.identity()));
    _blockSectionRowIndex.put(inBlockGKey, ImmutableMap.copyOf(sections));
  }


  @Override
  public void addBlock(YardStoreBlock inBlock) {
    // A block added under an existing gkey replaces the old one; indexes built earlier are not
    // updated by this call.
    _blockMap.put(inBlock.getBinGKey(), inBlock);
  }

  public void addTzAssociation(IYardStoreTzAssociation inTza) {
    _tzAssociations.add(inTza);
  }

  public void buildStackStatusIndex(
      Map<Long, String> inStackGkeyToStatusMap,
      Map<Long, Long> inStackStatusGkeyToStackGkeyMap) {

    inStackGkeyToStatusMap.forEach((inKey, inValue) -> {
      // Stacks are looked up through _stackByGkey, so a stack not yet indexed by indexStackByGkey
      // reaches the model as null.
      IYardStoreStack yardStack = findStackFromStore(inKey);

      StackStatusModel stackStatusObj = new StackStatusModel(yardStack, inKey, inValue);

      _stackStatusCacheMap.put(inKey, stackStatusObj);
    });

    _stackStatusGkeyToStackGkeyMap.putAll(inStackStatusGkeyToStackGkeyMap);
  }

  public void buildMoveKindAllowedIndex(
      Map<Long, String> inStackGkeyToMoveKindAllowedMap,
      Map<Long, Long> inMoveKindAllowedGkeyToStackGkeyMap) {
    _moveKindAllowedMap.putAll(inStackGkeyToMoveKindAllowedMap);
    _moveKindAllowedGkeyToStackGkeyMap.putAll(inMoveKindAllowedGkeyToStackGkeyMap);
  }

  public void setPositionables(Map<Long, List<IPositionable>> inPositionableMap) {
    // Copies the entries into a new concurrent map and replaces any earlier positionables
    // wholesale; later puts into the caller's map are not seen here.
    _positionableMap = new ConcurrentHashMap<>();
    _positionableMap.putAll(inPositionableMap);
  }

  public void addYardSlotToMap(@NotNull YardSlot inYardSlot) {
    Preconditions.checkNotNull(inYardSlot, "YardSlot being added to slot map cannot be null");

    _slotYardSlotMap.put(inYardSlot.getSlotId(), inYardSlot);

    // Also index by name alt if present
    String slotIdAlt = inYardSlot.getSlotIdAlt();
    if (slotIdAlt != null) {
      _slotYardSlotMap.put(slotIdAlt, inYardSlot);
    }
    // Also feeds the name indexes, so findYardStoreBin finds slots by slot id and by alternate id.
    indexYardSlotByName(inYardSlot);
  }

  public void indexYardStoreBinByName(IYardStoreBin<? extends IStoreBin> inYardStoreBin) {
    _nameStoreBinMap.put(inYardStoreBin.getBinName(), inYardStoreBin);

    // Also index by name alt if present
    String binNameAlt = (String) inYardStoreBin.getFieldValue(BinField.ABN_NAME_ALT);
    if (binNameAlt != null) {
      _nameAltStoreBinMap.put(binNameAlt, inYardStoreBin);
    }

  }

  public void indexYardSlotByName(YardSlot inYardStoreBin) {
    _nameStoreBinMap.put(inYardStoreBin.getSlotId(), inYardStoreBin);

    // Also index by name alt if present
    String binNameAlt = inYardStoreBin.getSlotIdAlt();
    if (binNameAlt != null) {
      _nameAltStoreBinMap.put(binNameAlt, inYardStoreBin);
    }

  }

  @Override
  public Map<Serializable, YardStoreBlock> getBlocks() {
    // Read-only view over the live map, so blocks added later show through it.
    return Collections.unmodifiableMap(_blockMap);
  }

  @Override
  public Optional<YardStoreBlock> findBlockByName(final String inBlockName) {
    if (inBlockName == null) {
      return Optional.empty();
    }
    // Linear scan with an exact name match; if names repeat, the first block in the map's
    // iteration order wins.
    return getBlocks().values()
        .stream()
        .filter(yardStoreBlock -> yardStoreBlock.getBinName().equals(inBlockName))
        .findFirst();
  }

  @Override
  public YardSlot findYardSlot(String inSlotId) {
    return inSlotId == null ? null : _slotYardSlotMap.get(inSlotId);
  }

  @Override
  public IStoreBin findYardStoreBin(String inName) {
    // A name in the primary index wins, and the alternate index is used only when it is absent.
    // For example, if one bin is named X and another has the alternate name X, looking up X
    // returns the first.
    return inName == null ? null : _nameStoreBinMap.getOrDefault(inName, _nameAltStoreBinMap.get(inName));
  }

  @Override
  public List<IYardStoreBin<? extends IStoreBin>> findBinsWithFilter(Predicate<IYardStoreBin<? extends IStoreBin>> inFilterPredicate) {

    // Sections come before stacks in the result; blocks themselves are never included.
    return Stream.concat(_sections.get(), _stacks.get())
        .filter(inFilterPredicate::apply)
        .collect(Collectors.toList());
  }

  @Override
  public List<IYardStoreSection> findSectionsWithFilter(final Predicate<IYardStoreBin> inFilterPredicate) {

    return _sections.get()
        .filter(inFilterPredicate::apply)
        .collect(Collectors.toList());
  }

  @Override
  public List<IYardStoreStack> findStacksWithFilter(final Predicate<IYardStoreBin> inFilterPredicate) {

    return _stacks.get()
        .filter(inFilterPredicate::apply)
        .collect(Collectors.toList());
  }

  @Override
  public @Nullable IYardStoreSection findSection(Long inBlockGKey, Long inRowIndex) {
    if (inBlockGKey == null || inRowIndex == null) {
      return null;
    }

    // Requires finishBlockInitialization for this block, since its row index map is dereferenced;
    // a row with no section returns null.
    return _blockSectionRowIndex.get(inBlockGKey).get(inRowIndex);
  }

  @Override
  public Collection<IYardStoreSection> findAllSections(Long inBlockGKey) {

    // Unlike findSection, this reads the block's children directly and needs no finished index; an
    // unknown block gives an empty list.
    return _sectionsByBlock.apply(inBlockGKey);
  }

  @Override
  public Collection<IYardStoreStack> findAllStacks(Long inBlockGKey, Long inRowIndex) {
    if (inBlockGKey == null || inRowIndex == null) {
      return Collections.emptyList();
    }
    // Both the block's row index and a section at this row must exist, because each is
    // dereferenced in turn.
    return _blockSectionRowIndex.get(inBlockGKey)
        .get(inRowIndex)
        .getChildrenBins();
  }

  @Override
  public @Nullable IYardStoreStack findStack(@Nullable Serializable inBlockGKey,
                                             @Nullable Long inRowIndex,
                                             @Nullable Long inColumnIndex) {

    if (inBlockGKey == null || inRowIndex == null || inColumnIndex == null) {
      return null;
    }

    // ArrayTable.get returns null for a row or column outside the block's range as well as for an
    // empty cell. The block gkey must be a Long, and the block's grid must already be built.
    return _blockStackGridIndex.get((Long) inBlockGKey)
        .get(inRowIndex, inColumnIndex);
  }

  @Override
  public @Nullable IYardStoreStack findStack(Serializable inBlockGKey, String inStackBinName) {

    // A null name matches no stack, so the result is null.
    return _stackByBlockAndBinName.apply((Long) inBlockGKey)
        .apply(inStackBinName)
        .orElse(null);
  }

  @Override
  public @Nullable IYardStoreStack findStackWithBinNameAlt(Serializable inBlockGKey, String inStackBinNameAlt) {

    return _stackByBlockAndBinNameAlt.apply((Long) inBlockGKey)
        .apply(inStackBinNameAlt)
        .orElse(null);
  }


  public
  @Override
  @Nullable IYardStoreStack findStackForPositionableBinName(Serializable inBlockGkey, String inPosBinName) {

    // The primary bin name is tried first; the alternate name is consulted only when no stack in
    // the block has that name.
    IYardStoreStack posStack = findStack(inBlockGkey, inPosBinName);
    if (posStack == null) {
      posStack = findStackWithBinNameAlt(inBlockGkey, inPosBinName);
    }

    return posStack;
  }

  @Override
  public @Nullable IYardStoreSection findSectionFromStore(@Nullable Long inSectionGKey) {
    if (inSectionGKey == null) {
      return null;
    }
    return _sectionByGkey.get(inSectionGKey);
  }

  @Override
  public @Nullable IYardStoreStack findStackFromStore(@Nullable Long inStackGKey) {
    if (inStackGKey == null) {
      return null;
    }
    return _stackByGkey.get(inStackGKey);
  }

  @Override
  public @Nullable
  YardStoreBlock findBlockFromStore(Long inBlockGkey) {
    return _blocks.apply(inBlockGkey).orElse(null);
  }

  @Override
  public long findMaxRowForBlock(Long inBlockGKey) {

    // Returns 0 for an unknown block or one with no sections, which looks the same as a block
    // whose highest row is 0; the other min and max lookups follow the same rule.
    return _sectionsByBlock.apply(inBlockGKey)
        .stream()
        .mapToLong(IYardStoreSection::getRowIndex)
        .max()
        .orElse(0);
  }

  @Override
  public long findMinRowForBlock(Long inBlockGKey) {

    return _sectionsByBlock.apply(inBlockGKey)
        .stream()
        .mapToLong(IYardStoreSection::getRowIndex)
        .min()
        .orElse(0);
  }

  @Override
  public long findMaxColumnForBlock(Long inBlockGKey) {

    // The maximum is taken over every stack in the block, not per row.
    return _stacksByBlock.apply(inBlockGKey)
        .stream()
        .mapToLong(IYardStoreStack::getColumnIndex)
        .max()
        .orElse(0);
  }

  @Override
  public long findMinColumnForBlock(Long inBlockGKey) {

    return _stacksByBlock.apply(inBlockGKey)
        .stream()
        .mapToLong(IYardStoreStack::getColumnIndex)
        .min()
        .orElse(0);
  }

  @Override
  public long findMaxTierForBlock(Serializable inBlockGKey) {
    List<IYardStoreStack> result = findAllStacksForBlock((Long) inBlockGKey);

    // Each stack's ABN_Z_INDEX_MAX field is cast and unboxed, so every stack in the block must
    // carry it; an empty block yields 0.
    return result.stream()
        .mapToLong(inStack -> (Long) inStack.getFieldValue(BinField.ABN_Z_INDEX_MAX))
        .max()
        .orElse(0);
  }

  @Override
  public long findMinTierForBlock(Serializable inBlockGKey) {

    List<IYardStoreStack> result = findAllStacksForBlock((Long) inBlockGKey);

    // Same as findMaxTierForBlock, but over ABN_Z_INDEX_MIN, and every stack must carry that
    // field.
    return result.stream()
        .mapToLong(inStack -> (Long) inStack.getFieldValue(BinField.ABN_Z_INDEX_MIN))
        .min()
        .orElse(0);
  }

  @Override
  @NotNull
  public List<IYardStoreStack> findAllStacksForBlock(final Long inBlockGKey) {
    return _stacksByBlock.apply(inBlockGKey);
  }

  @Override
  @NotNull
  public List<IYardStoreStack> findAllStacksForBlockRange(
      @NotNull final Long inBlockGkey,
      @NotNull final Long inMinRowIndex,
      @NotNull final Long inMaxRowIndex,
      @NotNull final Long inMinColIndex,
      @NotNull final Long inMaxColIndex) {

    List<IYardStoreStack> stacksInBlock = findAllStacksForBlock(inBlockGkey);

    // Bounds are inclusive at both ends, and a stack's row comes from its section. For example,
    // rows 2 to 4 and columns 0 to 1 keep stacks from at most 3 rows and 2 columns.
    return stacksInBlock
        .stream()
        // Filter by row range
        .filter(stack -> stack.getSection().getRowIndex() >= inMinRowIndex)
        .filter(stack -> stack.getSection().getRowIndex() <= inMaxRowIndex)

        // Filter by col range
        .filter(stack -> stack.getColumnIndex() >= inMinColIndex)
        .filter(stack -> stack.getColumnIndex() <= inMaxColIndex)

        // Collect
        .collect(Collectors.toList());
  }

  @Override
  public @Nullable IYardStoreTzAssociation findTzAssociationForTzBlock(Serializable inTzBlockGKey) {
    // Linear scan of an unordered set, so when several associations share the Tz block gkey, which
    // one is returned is not fixed. The argument must be non-null, since equals is called on it.
    for (IYardStoreTzAssociation tza : _tzAssociations) {
      if (inTzBlockGKey.equals(tza.getTzBlockGKey())) {
        return tza;
      }
    }
    return null;
  }

  @Override
  public List<IYardStoreTzAssociation> findTzAssociationsForStowBlock(Serializable inStowBlockGKey) {
    List<IYardStoreTzAssociation> result = new ArrayList<>();
    // Collects every association whose stow block gkey matches, and returns an empty list when
    // none do.
    for (IYardStoreTzAssociation tza : _tzAssociations) {
      if (inStowBlockGKey.equals(tza.getStowBlockGKey())) {
        result.add(tza);
      }
    }
    return result;
  }

  @Nullable
  public Long resolveStackGKey(String inStackBinName) {
    // Searches every stack in the yard, not just one block, using the predicate from
    // YardBinStoreUtils; with several matches, the first in block, section and stack traversal
    // order wins.
    List<IYardStoreStack> stacks = findStacksWithFilter(YardBinStoreUtils.getBinNamePredicate(inStackBinName));
    return !stacks.isEmpty() ? stacks.get(0).getBinGKey() : null;
  }

  @Override
  public String findStackStatus(Serializable inStackGKey) {

    // Null when no status is cached for the stack; the gkey must be a Long.
    return _stackStatusCacheMap.get((Long) inStackGKey) != null ?
        _stackStatusCacheMap.get((Long) inStackGKey).getStackStatusChars() :
        null;
  }

  @Override
  public List<IYardStoreStack> findMenWorkingStackPositions(@NotNull final Long inBlockGkey) {
    List<IYardStoreStack> stacks = findAllStacksForBlock(inBlockGkey);

    List<IYardStoreStack> menWorkingStacks = new ArrayList<>();
    for (IYardStoreStack stack : stacks) {
      // A stack without a status is checked as an empty string rather than null.
      String stackStatusString = findStackStatus(stack.getBinGKey());
      boolean isMenWorking = StackStatusUtils.isMenWorking(
          stackStatusString != null ? stackStatusString : "");
      if (isMenWorking) {
        menWorkingStacks.add(stack);
      }
    }
    return menWorkingStacks;
  }

  @Override
  public StackStatusModel updateStackStatus(
      @NotNull final Long inStackStatusGkey,
      @NotNull final Long inStackGkey,
      @Nullable final String inStackStatusChars) {
    // Records the record-to-stack link first, so a later removeStackStatus by this record gkey
    // finds the entry; the model is replaced rather than changed in place.
    _stackStatusGkeyToStackGkeyMap.put(inStackStatusGkey, inStackGkey);
    IYardStoreStack yardStack = findStackFromStore(inStackGkey);
    StackStatusModel stackStatusModelObj = new StackStatusModel(yardStack, inStackGkey, inStackStatusChars);
    return _stackStatusCacheMap.put(inStackGkey, stackStatusModelObj);

  }

  @Override
  public boolean removeStackStatus(@NotNull final Long inStackStatusGkey) {
    // Only record gkeys seen through buildStackStatusIndex or updateStackStatus are known; any
    // other gkey returns false and changes nothing.
    if (_stackStatusGkeyToStackGkeyMap.containsKey(inStackStatusGkey)) {
      Long stackGkey = _stackStatusGkeyToStackGkeyMap.get(inStackStatusGkey);
      _stackStatusCacheMap.remove(stackGkey);
      _stackStatusGkeyToStackGkeyMap.remove(inStackStatusGkey);
      return true;
    }

    return false;
  }


  @Override
  public boolean removeMoveKindAllowed(@NotNull final Long inMoveKindAllowedGkey) {
    // Same pairing as removeStackStatus: the record gkey leads to the stack gkey, and both entries
    // are dropped.
    if (_moveKindAllowedGkeyToStackGkeyMap.containsKey(inMoveKindAllowedGkey)) {
      Long stackGkey = _moveKindAllowedGkeyToStackGkeyMap.get(inMoveKindAllowedGkey);
      _moveKindAllowedMap.remove(stackGkey);
      _moveKindAllowedGkeyToStackGkeyMap.remove(inMoveKindAllowedGkey);
      return true;
    }

    return false;
  }

  @Override
  public String findMoveKindAllowed(Serializable inStackGKey) {

    return _moveKindAllowedMap.get((Long) inStackGKey);
  }

  @Override
  public String updateMoveKindAllowed(
      @NotNull final Long inMoveKindAllowedGkey,
      @NotNull final Long inStackGkey,
      @Nullable final String inMoveKindAllowed) {
    _moveKindAllowedGkeyToStackGkeyMap.put(inMoveKindAllowedGkey, inStackGkey);
    // Returns the stack's previous move-kind string, or null if it had none or it was stored as
    // null.
    return _moveKindAllowedMap.put(inStackGkey, inMoveKindAllowed);
  }

  @Override
  public List<IPositionable> findPositionables(String inPosSlot) {
    List<IPositionable> result = new ArrayList<>(1);
    // The slot name is reduced to its bin name, and the stack is resolved yard-wide by that name.
    // Only positionables whose slot equals the full slot name are kept.
    String posBinName = LocPosition.getBinNameFromSlotName(inPosSlot);
    Long binGKey = resolveStackGKey(posBinName);
    if (binGKey != null) {
      List<IPositionable> positionables = getPositionablesForStack(binGKey);
      for (IPositionable positionable : positionables) {
        if (positionable.getPosSlot().equals(inPosSlot)) {
          result.add(positionable);
        }
      }
    } else {
      // An unresolved stack is logged and gives an empty list, not null.
      LOGGER.warn(String.format("Cannot find positionable for slot=%s as its not part of the cache.", inPosSlot));
    }
    return result;
  }

  @Override
  public List<IPositionable> findPositionables(Long inStackGKey, int inTier) {
    List<IPositionable> result = new ArrayList<>(1);
    List<IPositionable> positionables = getPositionablesForStack(inStackGKey);
    for (IPositionable positionable : positionables) {
      Long tier = null;
      // Every positionable held for the stack must be a SavedValuePositionable, because each one
      // is cast before its type is checked.
      SavedValuePositionable svp = (SavedValuePositionable) positionable;
      // Which tier field is read depends on the type; any other type leaves tier null and is
      // skipped, as is a null stored tier.
      if (positionable.getType().equals(IPositionable.PositionType.UNIT_FACILITY_VISIT)) {
        tier = svp.getValueObject().getFieldLong(UnitField.UFV_POS_TIER);
      } else if (positionable.getType().equals(IPositionable.PositionType.WORK_INSTRUCTION)) {
        tier = svp.getValueObject().getFieldLong(MovesCompoundField.WI_POS_TIER);
      } else if (positionable.getType().equals(IPositionable.PositionType.TBD_UNIT)) {
        tier = svp.getValueObject().getFieldLong(InventoryCompoundField.TBDU_POS_TIER);
      }
      if (tier != null) {
        // Compared as int, so a stored tier of 3 matches inTier 3.
        if (tier.intValue() == inTier) {
          result.add(positionable);
        }
      }
    }
    return result;
  }

  private List<IPositionable> getPositionablesForStack(Long inStackGKey) {
    // Empty when setPositionables has not run or the stack has no entry.
    return _positionableMap != null && _positionableMap.get(inStackGKey) != null ?
        _positionableMap.get(inStackGKey) :
        Collections.emptyList();
  }

  @Override
  public Set<IYardStoreTzAssociation> getTzAssociations() {
    // Read-only view of the live set, so associations added later show through it.
    return Collections.unmodifiableSet(_tzAssociations);
  }
}
