/*
 * Writes a YardModel to the database when one is posted to the subscribed handler, in three
 * phases. First, one transaction finds or creates the yard bin model and puts it on the thread's
 * yard. Next, each block group not already present is written in its own transaction. Finally, one
 * transaction writes stack statuses and allowed move kinds for every group. A per-yard
 * BinModelTracker in _trackerMap keeps the bin model code, the block names already stored and any
 * bin model that was replaced. Later writes in the same test reuse that setup, and harness
 * teardown restores the replaced model and empties the map.
 */
package com.talbero.yard.testharness;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.google.common.eventbus.Subscribe;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.testharness.BaseTestFixture;
import com.talbero.argo.testharness.PurgeGroup;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.argo.testharness.framework.FrameworkFixture;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.resolver.N4Resolver;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinGroup;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.layout.IBinCoordinateCache;
import com.talbero.yard.business.layout.IBinCoordinateProvider;
import com.talbero.yard.business.layout.IBlockGroup;
import com.talbero.yard.business.layout.IBlockRange;
import com.talbero.yard.business.model.NonStackBlock;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.junit.Assert;

/**
 * Test fixture for writing the bin model and block hierarchy in the database.
 */
public class YardFixture extends BaseTestFixture implements N4Resolver {

  /**
   * Single shared instance; the constructor is private, so tests reach the fixture only through
   * this field.
   */
  public static final YardFixture INSTANCE = new YardFixture();
  private static final Logger LOGGER = Logger.getLogger(YardFixture.class);

  private YardFixture() {
    // singleton
  }

  @Override
  public List<TestFixture> getDependencies() {
    // The framework fixture is declared as the only dependency.
    return Collections.singletonList(FrameworkFixture.INSTANCE);
  }

  @Override
  public Set<PurgeGroup> getPurgeGroups() {
    return Collections.singleton(PurgeGroup.YARD);
  }

  /**
   * Called through the event bus subscription for each posted YardModel. The model is marked as
   * written before any transaction opens.
   */
  @Subscribe
  public void writeYardModel(YardModel inYardModel) {
    inYardModel.setWritten();

    // before writing any blocks, first set up the yard bin model in its own transaction
    BinModelTracker tracker = harness().session().openAndGet(() -> setupYardBinModel(inYardModel));

    //then write the individual block groups, each in its own transaction.
    for (final IBlockGroup group : inYardModel.getBlockGroups()) {
      // Groups whose blocks all exist already, from the bin model or from an earlier group or
      // model, are skipped; processBlockGroups still visits them later.
      if (isWriteRequired(group, tracker)) {
        writeBlockGroup(group, tracker, inYardModel.getBinFields());
      }
    }

    //process the written block groups in a separate transaction
    harness().session().openAndRun(() -> processBlockGroups(inYardModel));
  }

  /**
   * Collects the group's block names as a set and checks them against the tracker. Example: with
   * blocks {A, B} and stored names {A, B, C} it returns false; with stored names {A} it returns
   * true. A group with no blocks gives an empty set, which containsAll accepts, so it returns
   * false.
   */
  boolean isWriteRequired(IBlockGroup inGroup, BinModelTracker inTracker) {
    final Set<String> blockNames = inGroup.getAllBlocks().stream().map(IBlockRange::getBlockName)
        .collect(Collectors.toSet());
    if (inTracker._existingBlockNames.containsAll(blockNames)) {
      //it is possible for a block group to consist only of pre-existing blocks.
      //those are not written again, so we just log it and move on.
      LOGGER.debug("all blocks are already present in database (none will be written): " + inGroup);
      return false;
    }
    return true;
  }

  /**
   * Runs in the last transaction, after all block writes are committed. Each model group is
   * matched by name to a BinGroup under the yard's current bin model, and its coordinate provider
   * drives both writers before being passed to the model.
   */
  private void processBlockGroups(YardModel inYardModel) {
    final AbstractBin binModel = ContextHelper.getThreadYard().getYrdBinModel();
    // The coordinate cache is fetched by bean name from the Roastery context.
    final IBinCoordinateCache coordinateCache = (IBinCoordinateCache) Roastery.getBean("binCoordinateCache");
    for (IBlockGroup group : inYardModel.getBlockGroups()) {
      final BinGroup binGroup = BinGroup.findBinGroupFromOwningBinAndName(binModel, group.getGroupName());
      final IBinCoordinateProvider provider = coordinateCache.getCoordinatesForBinGroup(binGroup);
      new StackStatusWriter(inYardModel, provider).write();
      new MoveKindAllowedWriter(inYardModel, provider).write();
      inYardModel.setCoordinateProvider(provider);
    }

  }

  /**
   * Opens a separate transaction per group. The names of the stack blocks written are added to the
   * shared tracker, so later groups or models in the same yard skip them.
   */
  private void writeBlockGroup(IBlockGroup inBlockGroup, BinModelTracker inTracker, BinFieldFactory inBinFields) {
    harness().session().openAndRun(() -> {
      final Collection<StackBlock> blocks = new BlockGroupWriter(inBlockGroup, inBinFields).writeBlocks();
      for (StackBlock block : blocks) {
        inTracker._existingBlockNames.add(block.getBlockName());
      }
    });
  }

  /**
   * Restores every tracked yard. The finally block empties the map even if a restore throws, so
   * the next test starts with no trackers.
   */
  @Override
  protected void clearHarnessProtected() {
    try {
      for (BinModelTracker b : _trackerMap.values()) {
        b.restoreBinModel();
      }
    } finally {
      _trackerMap.clear();
    }
  }

  /**
   * Keyed by the thread yard's gkey, so each yard gets its own tracker within a test.
   */
  final Map<Long, BinModelTracker> _trackerMap = new HashMap<>();

  /**
   * Runs inside the transaction opened by writeYardModel and returns the yard's tracker.
   */
  private BinModelTracker setupYardBinModel(YardModel inYardModel) {
    final String binModelCode = inYardModel.getBinModelCode();
    if (Strings.isNullOrEmpty(binModelCode)) {
      throw new IllegalArgumentException("test must assign a bin model code to the yard model (see YardModel.useUniqueBinCode)");
    }

    final Long yardGkey = (Long) ContextHelper.getThreadYardKey();
    final BinModelTracker tracker = _trackerMap.computeIfAbsent(yardGkey, k -> new BinModelTracker());
    // Fixes the code on first use and fails the assertion if a later model in this yard brings
    // another code.
    tracker.setBinModelCode(binModelCode);
    // Once a replacement is recorded, the lookup and swap are skipped. If the yard already held
    // the matching bin model, nothing is recorded, so this path repeats on each write.
    if (tracker.isBinModelReplaced()) {
      //previous write in this test has already handled yard bin model setup
      return tracker;
    }

    final Yard yard = ContextHelper.getThreadYard();
    YardBinModel binModel = YardBinModel.findYardBinModelFromYardCodeAndOwner(binModelCode, yard);
    if (binModel == null) {
      binModel = createYardBinModel(inYardModel);
    }
    final AbstractBin previousBinModel = yard.getYrdBinModel();
    // Objects.equals also handles a yard with no bin model yet (previous is null); only a real
    // change is recorded for teardown.
    if (!Objects.equals(binModel, previousBinModel)) {
      LOGGER.debug(yard + " replacing previous bin model: " + previousBinModel + " with " + binModel);
      tracker.recordReplacement(previousBinModel, binModel);
      yard.setBinModel(binModel);
    }
    // Seeds the tracker with the names of stack blocks already stored under this bin model.
    final Set<String> blockNames = getBlockNames(binModel);
    tracker._existingBlockNames.addAll(blockNames);
    LOGGER.debug("setupYardBinModel: " + binModel + ", existingStackBlocks: " + blockNames);
    return tracker;
  }

  private Set<String> getBlockNames(YardBinModel inYardBinModel) {
    // Queries StackBlock rows whose parent bin is the bin model, returning only the name field.
    final DomainQuery dq = QueryUtils.createDomainQuery("StackBlock")
        .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inYardBinModel.getAbnGkey()))
        .addDqField(BinField.ABN_NAME);
    final QueryResult r = getHibernateApi().attemptScalarQuery(dq);
    // The set is sized from the current result count; the loop reads rows up to the total count.
    final Set<String> names = Sets.newHashSetWithExpectedSize(r.getCurrentResultCount());
    final int index = r.getIndexForMetafieldId(BinField.ABN_NAME);
    for (int row = 0; row < r.getTotalResultCount(); row++) {
      names.add((String) r.getValue(row, index));
    }
    return names;
  }

  private YardBinModel createYardBinModel(YardModel inYardModel) {
    final String binModelCode = inYardModel.getBinModelCode();
    LOGGER.debug("creating new bin model with code " + binModelCode);
    final YardBinModel binModel = YardBinModel.createYardBinModel(binModelCode, ContextHelper.getThreadYard());
    // The orientation is fixed at 0.0; testCreateBinModel checks this value.
    binModel.updateGeodeticAnchorOrientation(0.0);

    // create the FDEC logical block of the new bin model
    createFdecBlock(binModel);
    return binModel;
  }

  private void createFdecBlock(YardBinModel inBinModel) {
    // Creates a logical block named "FLD" with purpose FDEC directly under the new bin model, then
    // generates its bin ancestors.
    final NonStackBlock logicalBlock = NonStackBlock.createNonStackBlock(inBinModel, "FLD");
    logicalBlock.setFieldValue(YardField.AYBLK_BLOCK_PURPOSE, YardBlockPurposeEnum.FDEC);
    logicalBlock.setFieldValue(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.LOGICAL);
    logicalBlock.generateBinAncestors();
  }

  /**
   * Holds one yard's state across writes in a test and for teardown.
   */
  static class BinModelTracker {
    final Set<String> _existingBlockNames = new HashSet<>(8);
    UserContext _userContext;
    Long _previousBinModelGkey;
    Long _currentBinModelGkey;
    String _currentBinModelCode;

    /**
     * By design, tests never set up two different bin models in the same yard.
     */
    void setBinModelCode(String inBinModelCode) {
      // The first call stores the code (a null code throws from checkNotNull). Later calls must
      // pass an equal code. Example: "A" then "B" fails the assertion.
      if (_currentBinModelCode == null) {
        _currentBinModelCode = Preconditions.checkNotNull(inBinModelCode);
      }
      Assert.assertEquals("setup does not allow different bin model codes in the same yard",
          _currentBinModelCode, inBinModelCode);
    }

    /**
     *
     * @return True if bin model was replaced; implies that teardown needs to restore the previous bin model.
     */
    boolean isBinModelReplaced() {
      // _userContext is set only by recordReplacement, so it marks whether teardown has anything
      // to restore.
      return _userContext != null;
    }

    /**
     * Allowed once per tracker. The thread's user context is captured so restoreBinModel can run
     * under it later.
     */
    void recordReplacement(AbstractBin inPrevious, YardBinModel inCurrent) {
      Assert.assertFalse("bin model has already been replaced", isBinModelReplaced());
      _userContext = ContextHelper.getThreadUserContext();
      _currentBinModelGkey = inCurrent.getAbnGkey();
      // A yard that had no bin model is recorded as a null gkey.
      _previousBinModelGkey = inPrevious == null ? null : inPrevious.getAbnGkey();
    }

    /**
     * Does nothing if no replacement was recorded. Otherwise it opens a persistence unit under the
     * saved user context and sets the yard back to the previous bin model, or to null.
     */
    void restoreBinModel() {
      if (_userContext != null) {
        new PersistenceTemplate(_userContext).throwIfError().invokeRunnable(() -> {
          final Yard yard = ContextHelper.getThreadYard();
          if (_previousBinModelGkey == null) {
            LOGGER.debug(yard + " restoring previous bin model to null");
            yard.setBinModel(null);
          } else {
            // The previous bin model is loaded by gkey through the system resolver.
            final YardBinModel previous = N4Resolver.SYSTEM.getEntity(YardBinModel.class, _previousBinModelGkey);
            LOGGER.debug(yard + " restoring previous bin model " + previous);
            yard.setBinModel(previous);
          }
        });
      }
    }

  }

}
