/*
 * Standalone JUnit 3 tests of two things: how a section works out its twenty-blocking-forty
 * multiplier from itself and from the sections on the rows just before and after it, and how a
 * section decides whether it needs or may add to that multiplier. Subclasses of SectionInfo
 * replace the occupancy, hung-into, basic-40 stowing and forward-extension answers with settable
 * flags. An EasyMock data provider hands back the neighbors by row. Each multiplier test flips
 * flags on the same objects, reruns populate20Blocks40Multiplier and checks the stored value, so
 * the cases inside one test run in sequence on shared state.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.easymock.EasyMock;
import org.jetbrains.annotations.NotNull;

/**
 * A test suite for standalone testing of SectionInfo.
 */
public class SectionInfoSaTestSuite
  extends TestCase
{
  //~ Constructors --------------------------------------------------------------------

  public SectionInfoSaTestSuite(String inS)
  {
    super(inS);
  }

  //~ Methods -------------------------------------------------------------------------

  public static Test suite()
  {
    // JUnit 3 builds this suite by reflection from every public no-argument method whose name
    // starts with test.
    return new TestSuite(SectionInfoSaTestSuite.class);
  }

  /**
   * Covers the case where both neighbors are present. Read together, the expectations say the
   * hanger's need flag adds one whatever the tested section can stow, while the hangee's may flag
   * adds one only when the tested section can stow basic 40s. The results run 2, 1, 1, 0 and then
   * 1, 1, 0, 0.
   */
  public void test20blocking40multiplierHangerHangeePresent()
  {
    // Its constructor places it on row 15, so its neighbors are looked up at rows 14 and 16.
    FakeTestedSectionInfo sectionTest = new FakeTestedSectionInfo();

    FakeHangeeOrHangerSectionInfo sectionHanger = new FakeHangeeOrHangerSectionInfo();
    FakeHangeeOrHangerSectionInfo sectionHangee = new FakeHangeeOrHangerSectionInfo();

    // This is a default EasyMock mock, so any lookup other than the two stubbed rows fails as an
    // unexpected call.
    IIntraBlockDeckerDataProvider dataProvider = EasyMock.createMock(IIntraBlockDeckerDataProvider.class);
    // A stub return answers any number of times, which the repeated populate calls in this test
    // need; row 14 is the hanger position.
    EasyMock.expect(dataProvider.findSectionInfoByRow(_sectionRow - 1)).andStubReturn(sectionHanger);
    EasyMock.expect(dataProvider.findSectionInfoByRow(_sectionRow + 1)).andStubReturn(sectionHangee);

    // This must come after every expectation and before the first populate call, since until
    // replay the mock only records calls.
    EasyMock.replay(dataProvider);

    // Nothing added.
    sectionHanger.setMayAppendMultiplierForHangee(false);
    // These opposite-role flags stay false for the whole test, so only the hanger's need flag and
    // the hangee's may flag can change the result.
    sectionHangee.setNeedAppendMultiplierForHanger(false);
    sectionTest.setCanStowBasic40s(true);
    sectionHanger.setNeedAppendMultiplierForHanger(true);
    sectionHangee.setMayAppendMultiplierForHangee(true);

    // The same section is populated again after each flag change. The drop from 2 to 1 below shows
    // that each call replaces the stored multiplier rather than adding to it.
    sectionTest.populate20Blocks40Multiplier(dataProvider);
    long theMultiplier = sectionTest.getTwentyBlocking40Multiplier();
    assertEquals(2, theMultiplier);

    // With the hangee withdrawn, only the hanger's contribution of one remains.
    sectionHangee.setMayAppendMultiplierForHangee(false);

    sectionTest.populate20Blocks40Multiplier(dataProvider);
    theMultiplier = sectionTest.getTwentyBlocking40Multiplier();
    assertEquals(1, theMultiplier);

    sectionHanger.setNeedAppendMultiplierForHanger(false);
    sectionHangee.setMayAppendMultiplierForHangee(true);

    sectionTest.populate20Blocks40Multiplier(dataProvider);
    theMultiplier = sectionTest.getTwentyBlocking40Multiplier();
    assertEquals(1, theMultiplier);

    sectionHangee.setMayAppendMultiplierForHangee(false);

    sectionTest.populate20Blocks40Multiplier(dataProvider);
    theMultiplier = sectionTest.getTwentyBlocking40Multiplier();
    assertEquals(0, theMultiplier);

    // Can't just stow 40's.
    sectionTest.setCanStowBasic40s(false);
    // With basic 40s not stowable, a hanger and a hangee that are both willing still give 1, so
    // the hangee's flag no longer counts.
    sectionHanger.setNeedAppendMultiplierForHanger(true);
    sectionHangee.setMayAppendMultiplierForHangee(true);

    sectionTest.populate20Blocks40Multiplier(dataProvider);
    theMultiplier = sectionTest.getTwentyBlocking40Multiplier();
    assertEquals(1, theMultiplier);

    sectionHangee.setMayAppendMultiplierForHangee(false);

    sectionTest.populate20Blocks40Multiplier(dataProvider);
    theMultiplier = sectionTest.getTwentyBlocking40Multiplier();
    assertEquals(1, theMultiplier);

    sectionHanger.setNeedAppendMultiplierForHanger(false);
    sectionHangee.setMayAppendMultiplierForHangee(true);

    // With only the hangee willing, the result is 0, which shows that the hangee's share depends
    // on the tested section stowing basic 40s.
    sectionTest.populate20Blocks40Multiplier(dataProvider);
    theMultiplier = sectionTest.getTwentyBlocking40Multiplier();
    assertEquals(0, theMultiplier);

    sectionHangee.setMayAppendMultiplierForHangee(false);

    sectionTest.populate20Blocks40Multiplier(dataProvider);
    theMultiplier = sectionTest.getTwentyBlocking40Multiplier();
    assertEquals(0, theMultiplier);
  }

  /**
   * There is no SectionInfo in the hangee location for "this" section because it's on the
   * last row in the yard.
   */
  public void test20blocking40multiplierHangeeNull()
  {
    // The row 16 lookup returns null. The expectations 1, 0, 1, 0 show that a missing hangee is
    // skipped and the hanger alone decides, whatever the stow flag.
    FakeTestedSectionInfo sectionTest = new FakeTestedSectionInfo();

    FakeHangeeOrHangerSectionInfo sectionHanger = new FakeHangeeOrHangerSectionInfo();

    IIntraBlockDeckerDataProvider dataProvider = EasyMock.createMock(IIntraBlockDeckerDataProvider.class);
    EasyMock.expect(dataProvider.findSectionInfoByRow(_sectionRow - 1)).andStubReturn(sectionHanger);
    // Null stands for no section on the next row, and populate must get through it without
    // failing.
    EasyMock.expect(dataProvider.findSectionInfoByRow(_sectionRow + 1)).andStubReturn(null);

    EasyMock.replay(dataProvider);

    // Nothing added.
    sectionHanger.setMayAppendMultiplierForHangee(false);
    sectionTest.setCanStowBasic40s(true);
    sectionHanger.setNeedAppendMultiplierForHanger(true);
    sectionTest.populate20Blocks40Multiplier(dataProvider);
    long theMultiplier = sectionTest.getTwentyBlocking40Multiplier();
    assertEquals(1, theMultiplier);

    sectionHanger.setNeedAppendMultiplierForHanger(false);
    sectionTest.populate20Blocks40Multiplier(dataProvider);
    theMultiplier = sectionTest.getTwentyBlocking40Multiplier();
    assertEquals(0, theMultiplier);

    // Can't just stow 40's
    sectionTest.setCanStowBasic40s(false);
    sectionHanger.setNeedAppendMultiplierForHanger(true);
    sectionTest.populate20Blocks40Multiplier(dataProvider);
    theMultiplier = sectionTest.getTwentyBlocking40Multiplier();
    assertEquals(1, theMultiplier);

    sectionHanger.setNeedAppendMultiplierForHanger(false);
    sectionTest.populate20Blocks40Multiplier(dataProvider);
    theMultiplier = sectionTest.getTwentyBlocking40Multiplier();
    assertEquals(0, theMultiplier);
  }

  /**
   * There is no SectionInfo in the hanger location for "this" section because it's on the
   * first row in the yard.
   */
  public void test20blocking40multiplierHangerNull()
  {
    // Mirror case with no section on row 14. The expectations 1, 0, 0, 0 show that the hangee
    // alone adds one only while the tested section can stow basic 40s.
    FakeTestedSectionInfo sectionTest = new FakeTestedSectionInfo();

    FakeHangeeOrHangerSectionInfo sectionHangee = new FakeHangeeOrHangerSectionInfo();

    IIntraBlockDeckerDataProvider dataProvider = EasyMock.createMock(IIntraBlockDeckerDataProvider.class);
    EasyMock.expect(dataProvider.findSectionInfoByRow(_sectionRow - 1)).andStubReturn(null);
    EasyMock.expect(dataProvider.findSectionInfoByRow(_sectionRow + 1)).andStubReturn(sectionHangee);

    EasyMock.replay(dataProvider);

    // Nothing added.
    sectionHangee.setNeedAppendMultiplierForHanger(false);
    sectionTest.setCanStowBasic40s(true);
    sectionHangee.setMayAppendMultiplierForHangee(true);
    sectionTest.populate20Blocks40Multiplier(dataProvider);
    long theMultiplier = sectionTest.getTwentyBlocking40Multiplier();
    assertEquals(1, theMultiplier);

    sectionHangee.setMayAppendMultiplierForHangee(false);
    sectionTest.populate20Blocks40Multiplier(dataProvider);
    theMultiplier = sectionTest.getTwentyBlocking40Multiplier();
    assertEquals(0, theMultiplier);

    // Can't just stow 40's
    sectionTest.setCanStowBasic40s(false);
    // A willing hangee with stowing impossible gives 0, unlike the hanger-only case, which still
    // gave 1.
    sectionHangee.setMayAppendMultiplierForHangee(true);
    sectionTest.populate20Blocks40Multiplier(dataProvider);
    theMultiplier = sectionTest.getTwentyBlocking40Multiplier();
    assertEquals(0, theMultiplier);

    sectionHangee.setMayAppendMultiplierForHangee(false);
    sectionTest.populate20Blocks40Multiplier(dataProvider);
    theMultiplier = sectionTest.getTwentyBlocking40Multiplier();
    assertEquals(0, theMultiplier);
  }

  /**
   * There is no SectionInfo in the hanger or hangee location for "this" section (it's the only one).
   */
  public void test20blocking40multiplierHangerAndHangeeNull()
  {
    // With no neighbor on either side, the multiplier is 0 whatever the stow flag.
    FakeTestedSectionInfo sectionTest = new FakeTestedSectionInfo();

    IIntraBlockDeckerDataProvider dataProvider = EasyMock.createMock(IIntraBlockDeckerDataProvider.class);
    EasyMock.expect(dataProvider.findSectionInfoByRow(_sectionRow - 1)).andStubReturn(null);
    EasyMock.expect(dataProvider.findSectionInfoByRow(_sectionRow + 1)).andStubReturn(null);

    EasyMock.replay(dataProvider);

    // Nothing added.
    sectionTest.setCanStowBasic40s(true);
    sectionTest.populate20Blocks40Multiplier(dataProvider);
    long theMultiplier = sectionTest.getTwentyBlocking40Multiplier();
    assertEquals(0, theMultiplier);

    // Can't just stow 40's
    sectionTest.setCanStowBasic40s(false);
    sectionTest.populate20Blocks40Multiplier(dataProvider);
    theMultiplier = sectionTest.getTwentyBlocking40Multiplier();
    assertEquals(0, theMultiplier);
  }

  /**
   * Walks all eight combinations of the three flags. Only the case with basic 40s stowable, no
   * occupant and not hung into gives true, so each flag can veto on its own.
   */
  public void testNeedAppend20blocking40MultiplierAsHanger()
  {
    FakeOtherSectionInfo theSection = new FakeOtherSectionInfo();
    theSection.setCanStowBasic40s(true);
    theSection.setHasOccupant(true);
    theSection.setIsHungInto(true);
    assertFalse(theSection.needAppend20blocking40MultiplierAsHanger());
    theSection.setCanStowBasic40s(true);
    theSection.setHasOccupant(true);
    theSection.setIsHungInto(false);
    assertFalse(theSection.needAppend20blocking40MultiplierAsHanger());
    theSection.setCanStowBasic40s(true);
    theSection.setHasOccupant(false);
    theSection.setIsHungInto(true);
    assertFalse(theSection.needAppend20blocking40MultiplierAsHanger());
    theSection.setCanStowBasic40s(true);
    theSection.setHasOccupant(false);
    theSection.setIsHungInto(false);
    assertTrue(theSection.needAppend20blocking40MultiplierAsHanger());
    theSection.setCanStowBasic40s(false);
    theSection.setHasOccupant(true);
    theSection.setIsHungInto(true);
    assertFalse(theSection.needAppend20blocking40MultiplierAsHanger());
    theSection.setCanStowBasic40s(false);
    theSection.setHasOccupant(true);
    theSection.setIsHungInto(false);
    assertFalse(theSection.needAppend20blocking40MultiplierAsHanger());
    theSection.setCanStowBasic40s(false);
    theSection.setHasOccupant(false);
    theSection.setIsHungInto(true);
    assertFalse(theSection.needAppend20blocking40MultiplierAsHanger());
    theSection.setCanStowBasic40s(false);
    theSection.setHasOccupant(false);
    theSection.setIsHungInto(false);
    assertFalse(theSection.needAppend20blocking40MultiplierAsHanger());
  }

  /**
   * Walks the four occupant and hung-into combinations; only an empty section that is not hung
   * into may add. The stow flag keeps its default of false here, so unlike the hanger check, this
   * answer does not need basic 40 stowing.
   */
  public void testMayAppend20blocking40MultiplierAsHangee()
  {
    FakeOtherSectionInfo theSection = new FakeOtherSectionInfo();
    theSection.setHasOccupant(true);
    theSection.setIsHungInto(true);
    assertFalse(theSection.mayAppend20blocking40MultiplierAsHangee());
    theSection.setHasOccupant(true);
    theSection.setIsHungInto(false);
    assertFalse(theSection.mayAppend20blocking40MultiplierAsHangee());
    theSection.setHasOccupant(false);
    theSection.setIsHungInto(true);
    assertFalse(theSection.mayAppend20blocking40MultiplierAsHangee());
    theSection.setHasOccupant(false);
    theSection.setIsHungInto(false);
    assertTrue(theSection.mayAppend20blocking40MultiplierAsHangee());
  }

  //~ Inner Classes -------------------------------------------------------------------

  class FakeHangeeOrHangerSectionInfo
    extends SectionInfo
  {
    //~ Methods -----------------------------------------------------------------------

    @Override
    public boolean needAppend20blocking40MultiplierAsHanger()
    {
      // Returns the settable flag in place of SectionInfo's own rule, so the multiplier tests can
      // pick each neighbor's answer directly.
      return _needAppendMultiplierForHanger;
    }

    public void setNeedAppendMultiplierForHanger(boolean inNeedAppendMultiplierForHanger)
    {
      _needAppendMultiplierForHanger = inNeedAppendMultiplierForHanger;
    }

    @Override
    public boolean mayAppend20blocking40MultiplierAsHangee()
    {
      // Read by the tested section only when this fake sits on the following row, as the hangee.
      return _mayAppendMultiplierForHangee;
    }

    public void setMayAppendMultiplierForHangee(boolean inMayAppendMultiplierForHangee)
    {
      _mayAppendMultiplierForHangee = inMayAppendMultiplierForHangee;
    }

    //~ Instance Data -----------------------------------------------------------------

    private boolean _needAppendMultiplierForHanger = false;
    /**
     * Both fields start false, so a fake left unconfigured neither needs nor may add.
     */
    private boolean _mayAppendMultiplierForHangee = false;
  }

  /**
   * Replaces occupancy, hung-into and basic-40 stowing with plain fields, while needAppend and
   * mayAppend are not overridden. SectionInfo's own versions of those two rules therefore run
   * against the chosen inputs.
   */
  class FakeOtherSectionInfo
    extends SectionInfo
  {
    //~ Methods -----------------------------------------------------------------------

    @Override
    public boolean getHasOccupant()
    {
      return _hasOccupant;
    }

    /**
     * The setter is overridden as well as the getter, so both share this fake's field rather than
     * any state kept by SectionInfo.
     */
    @Override
    public void setHasOccupant(boolean inHasOccupant)
    {
      _hasOccupant = inHasOccupant;
    }

    @Override
    public boolean getIsHungInto()
    {
      return _isHungInto;
    }

    @Override
    public void setIsHungInto(boolean inHungInto)
    {
      _isHungInto = inHungInto;
    }

    @Override
    public boolean canSectionStowBasicLength40()
    {
      return _canStowBasic40s;
    }

    public void setCanStowBasic40s(boolean inCanStowBasic40s)
    {
      _canStowBasic40s = inCanStowBasic40s;
    }

    //~ Instance Data -----------------------------------------------------------------

    private boolean _hasOccupant = false;
    private boolean _isHungInto = false;
    /**
     * Defaults to false. The hangee test never sets it, which is how that test shows stowing plays
     * no part in mayAppend.
     */
    private boolean _canStowBasic40s = false;
  }

  /**
   * The section whose multiplier is computed. It keeps SectionInfo's populate20Blocks40Multiplier
   * and replaces only the forward-extension and basic-40 answers.
   */
  class FakeTestedSectionInfo
    extends SectionInfo
  {
    //~ Constructors ------------------------------------------------------------------
    
    FakeTestedSectionInfo()
    {
      // Reads the outer test's row field of 15, which works because this is an inner class with
      // access to the enclosing instance's fields.
      setRow(_sectionRow);
    }

    //~ Methods -----------------------------------------------------------------------

    @Override
    public boolean doesLengthExtendForward(@NotNull ExtendData inExtendData, EquipNominalLengthEnum inNomLength)
    {
      // Answers true for any extend data and nominal length, so forward extension never varies
      // between the cases.
      return true;
    }

    @Override
    public boolean canSectionStowBasicLength40()
    {
      // This flag is the one the tests toggle to show that the hangee's share depends on the
      // tested section itself, not on the neighbor.
      return _canStowBasic40s;
    }

    public void setCanStowBasic40s(boolean inCanStowBasic40s)
    {
      _canStowBasic40s = inCanStowBasic40s;
    }

    //~ Instance Data -----------------------------------------------------------------

    private boolean _canStowBasic40s = false;
  }

  //~ Instance Data -------------------------------------------------------------------

  private final long _sectionRow = 15;
}
