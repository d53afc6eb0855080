/*
 * Checks that the data provider turns six stacks, eight stowed containers and three decking
 * containers into the expected decking slots and candidate slots. The stacks are built through
 * TestStackInfo, and FakeDeckingDataProvider stands in for every data source with fixed answers.
 * The stowed containers are mocked positionables attached to the stacks by bin name. The slot
 * validator is mocked to find every stack suitable, so the candidate slot counts depend only on
 * the provider's own range and tier logic. EasyMock expectations must be recorded and replayed
 * before initializeProblemData is called.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.optimization.portal.api.IConfigurationProvider;
import com.talbero.optimization.portal.solver.ProblemSolver;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.deckingengine.model.DeckingContainer;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.model.DeckingSlot;
import com.talbero.yard.deckingengine.model.IDeckingContainer;
import com.talbero.yard.deckingengine.model.IDeckingSlot;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.easymock.EasyMock;
import org.jetbrains.annotations.NotNull;

public class DeckingProblemSolutionSaTestSuite extends TestCase {

  private static final Logger LOGGER = Logger.getLogger(DeckingProblemSolutionSaTestSuite.class);

  public DeckingProblemSolutionSaTestSuite(@NotNull String inTestName) {
    super(inTestName);
  }

  @Override
  protected void setUp() throws Exception {
    super.setUp();
    LOGGER.setLevel(Level.DEBUG);
  }


  public void testDeckingProblemData() throws Exception {

    // Arguments after the name are row, top stowed tier and max stowable tier. Stack4 (top 2, max
    // 2) is the only full stack. The row values 5, 5, 6, 6, 7, 7 feed the per-container slot
    // counts checked below.
    StackInfo[] stackInfos = new StackInfo[]{
        new TestStackInfo(1l, "Stack1", 5l, 0l, 4l),
        new TestStackInfo(2l, "Stack2", 5l, 2l, 4l),
        new TestStackInfo(3l, "Stack3", 6l, 1l, 4l),
        new TestStackInfo(4l, "Stack4", 6l, 2l, 2l),
        new TestStackInfo(5l, "Stack5", 7l, 3l, 4l),
        new TestStackInfo(6l, "Stack6", 7l, 0l, 4l)
    };
    List<StackInfo> stackInfoList = Arrays.asList(stackInfos);

    // Each container's ufv key (201, 202, 203) is what FakeDeckingDataProvider keys them by. The
    // value pairs 3/4, 1/7 and 4/5 bracket none, all six and two of the stack rows, which matches
    // the expected slot counts of 0, 6 and 2.
    DeckingContainer[] dContainers = new DeckingContainer[]{
        new DeckingContainer(1l, "Cntr1", EquipBasicLengthEnum.BASIC20, EquipNominalLengthEnum.NOM20, 259d,
            "NextPos1", false, null, LocTypeEnum.YARD, "StkFct1", "SctFct1",
            new Date(), false, 100d, false, 201l, "Stack201", 3l, 4l, 0l,
            null),
        new DeckingContainer(2l, "Cntr2", EquipBasicLengthEnum.BASIC20, EquipNominalLengthEnum.NOM20, 259d,
            "NextPos2", false, null, LocTypeEnum.YARD, "StkFct2", "SctFct2",
            new Date(), false, 100d, false, 202l, "Stack202", 1l, 7l, 0l,
            null),
        new DeckingContainer(3l, "Cntr3", EquipBasicLengthEnum.BASIC20, EquipNominalLengthEnum.NOM20, 259d,
            "NextPos3", false, null, LocTypeEnum.YARD, "StkFct3", "SctFct3",
            new Date(), false, 100d, false, 203l, "Stack203", 4l, 5l, 0l,
            null)
    };
    List<DeckingContainer> deckingCntrList = Arrays.asList(dContainers);
    List<DeckingContainer> stowedCntrList = new ArrayList<>();
    // Gives two stowed containers for Stack2, one for Stack3, two for Stack4 and three for Stack5,
    // which equals each stack's top tier. Stack1 and Stack6 get none, matching their top tier 0;
    // the last assertion relies on this.
    String[] posBinName = new String[]{
        "Stack2", "Stack2", "Stack3", "Stack4", "Stack4", "Stack5", "Stack5", "Stack5"
    };

    IPositionable positionable;
    for (int i = 1; i <= 8; i++) {
      String key = "psbl" + i;
      Long ufvKey = 100l + i;
      // Each mock is replayed before it is wrapped, because the DeckingContainer constructor and
      // the stream below call its methods.
      positionable = EasyMock.createMock(IPositionable.class);
      EasyMock.expect(positionable.getKey()).andReturn(key).anyTimes();
      EasyMock.expect(positionable.getUfvGkey()).andReturn(ufvKey).anyTimes();
      EasyMock.expect(positionable.getPosBinName()).andReturn(posBinName[i - 1]).anyTimes();
      EasyMock.expect(positionable.getValueObject()).andReturn(null).anyTimes();
      EasyMock.replay(positionable);

      DeckingContainer dCntr = new DeckingContainer(positionable);
      stowedCntrList.add(dCntr);
    }

    // Attaches every stowed positionable to the stack whose name equals its bin name. This is what
    // later makes getContainersInStack return the stowed containers.
    stackInfoList.stream().forEach(stackInfo -> stowedCntrList.stream()
        .filter(stwCntr -> stwCntr.getPositionable() != null && stwCntr.getPositionable().getPosBinName().equals(stackInfo.getName()))
        .forEach(stwCntr -> stackInfo.addPositionable(stwCntr.getPositionable())));

    FakeDeckingDataProvider dataProvider = new FakeDeckingDataProvider(stackInfoList, deckingCntrList);
    IConfigurationProvider configProvider = EasyMock.createMock(IConfigurationProvider.class);
    ProblemSolver problemSolver = EasyMock.createMock(ProblemSolver.class);
    EasyMock.expect(problemSolver.getDataProvider()).andReturn(dataProvider).anyTimes();
    EasyMock.expect(problemSolver.getConfigurationProvider()).andReturn(configProvider).anyTimes();
    dataProvider.setProblemSolver(problemSolver);

    IDeckingSlotValidator validator = EasyMock.createNiceMock(IDeckingSlotValidator.class);
    // Without anyTimes this expectation is recorded for a single call. The empty map is a valid
    // result, and the nice mock returns defaults for anything not recorded.
    EasyMock.expect(validator.executePlacementValidationForAllContainers((StackInfo[]) EasyMock.anyObject(), (List) EasyMock.anyObject())).andReturn(new HashMap<>());
    // Every stack is reported suitable, so validation never removes a candidate slot in this test.
    EasyMock.expect(validator.isStackSuitable((Serializable) EasyMock.anyObject(), (List) EasyMock.anyObject())).andReturn(true).anyTimes();

    // All three mocks must be in replay state before initializeProblemData runs, otherwise calls
    // on them only record expectations.
    EasyMock.replay(configProvider, problemSolver, validator);

    DeckingProblemData problemData = dataProvider.initializeProblemData(validator);

    List<IDeckingSlot> problemDataSlots = problemData.getSlotsForDecking();
    LOGGER.debug("Decking slots: ");
    problemDataSlots.stream().forEach(slot -> LOGGER.debug(slot));
    assertEquals(stackInfoList.size(), problemDataSlots.size());

    // Relies on slots being returned in the same order as the stack list. A stack whose top tier
    // has reached its max tier (Stack4) gets a null tier; any other gets top + 1, e.g. Stack2 with
    // top 2 gets tier 3.
    for (int i = 0; i < problemDataSlots.size(); i++) {
      IDeckingSlot slot = problemDataSlots.get(i);
      StackInfo stackInfo = stackInfoList.get(i);
      assertEquals(slot.getStackInfo(), stackInfo);
      if (stackInfo.getTopTier() >= stackInfo.getMaxStowableTier()) {
        assertNull(slot.getTier());
      } else {
        assertEquals(slot.getTier().longValue(), stackInfo.getTopTier() + 1);
      }
    }

    List<IDeckingContainer> problemDataContainers = problemData.getContainersForDecking();
    LOGGER.debug("Decking containers: ");
    problemDataContainers.stream().forEach(dCntr -> LOGGER.debug(dCntr));
    LOGGER.debug("Stowed containers: ");
    stowedCntrList.stream().forEach(stwCntr -> LOGGER.debug(stwCntr));
    assertEquals(deckingCntrList.size(), problemDataContainers.size());

    for (int i = 0; i < problemDataContainers.size(); i++) {
      IDeckingContainer problemDeckingCntr = problemDataContainers.get(i);
      assertEquals(problemDeckingCntr, deckingCntrList.get(i));
      List<IDeckingSlot> slots = problemData.getSlotsForDeckingContainer(problemDeckingCntr);
      switch (i) {
        case 0:
          assertTrue(slots.isEmpty());
          break;
        case 1:
          assertEquals(6, slots.size());
          break;
        case 2:
          assertEquals(2, slots.size());
          break;
      }
    }
    // For each slot the number of stowed containers in its stack equals the stack's top tier, e.g.
    // Stack5 has three positionables and top tier 3.
    problemDataSlots.stream().forEach(slot -> assertEquals(slot.getStackInfo().getTopTier(), problemData.getContainersInStack(slot).size()));
  }

  /**
   * Replaces every lookup of the base provider with fixed data: the given stacks, the given
   * decking containers keyed by ufv key, empty parameter maps, and allocation that always
   * succeeds.
   */
  class FakeDeckingDataProvider extends BaseFakeDeckingDataProvider {

    final List<StackInfo> _stackInfos;

    FakeDeckingDataProvider(List<StackInfo> inStackInfos, List<DeckingContainer> inDeckingContainers) {
      _stackInfos = inStackInfos;
      // Puts each container into the base class map under its ufv key, so a duplicate key keeps
      // only the last container.
      inDeckingContainers.stream().forEach(dCntr -> _deckingContainerProperties.put(dCntr.getUfvGkey(), dCntr));
    }

    @Override
    public List<Serializable> getDeckingUfvKeyList() {
      return _deckingContainerProperties.keySet().stream().collect(Collectors.toList());
    }

    @Override
    public StackInfo[] getStackInfos() {
      return _stackInfos.toArray(new StackInfo[0]);
    }

    @Override
    public Map<String, Map<LocTypeEnum, Map<String, String>>> prepareDeckingParamMaps(List<Serializable> inDeckingUfvList, IConfigurationProvider inConfigProvider) {
      return Collections.emptyMap();
    }

    @Override
    public boolean isStackInAllocationForContainer(Serializable inStackKey, Serializable inUfvKey) {
      return true;
    }

    @Override
    protected void addBinGkeysToSlot(Long inStackGkey, DeckingSlot inOutSlot) {

    }

    /**
     * Rows 1 to 10 and columns 0 to 10 are the range reported to the provider; all test stacks
     * have rows 5 to 7.
     */
    @Override
    public int getRangeMinRow() {
      return 1;
    }

    @Override
    public int getRangeMaxRow() {
      return 10;
    }

    @Override
    public int getRangeMinColumn() {
      return 0;
    }

    @Override
    public int getRangeMaxColumn() {
      return 10;
    }
  }

  /**
   * Sets the stack fields through the StackInfo setters, so each test stack is built from its
   * values in one line.
   */
  class TestStackInfo extends StackInfo {

    TestStackInfo(Long inGkey, String inPosBinName, long inRow, long inTopStowedTier, long inMaxStowableTier) {
      setGKey(inGkey);
      setName(inPosBinName);
      setRowIndex(inRow);
      setTopTier(inTopStowedTier);
      setMaxStowableTier(inMaxStowableTier);
    }

  }
}
