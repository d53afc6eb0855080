package com.talbero.yard.deckingengine.model;

import com.talbero.yard.business.decking.BlockInfo;
import com.talbero.yard.business.decking.DumpItCloseData;

import static com.talbero.argo.business.atoms.CompassDirectionEnum.NORTH;
import static org.easymock.EasyMock.anyObject;
import static org.easymock.EasyMock.anyString;
import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.eq;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.replay;

public class DeckingProblemDataBuilder {
  private IDeckingProblemData _data;
  private DumpItCloseData _dumpItCloseData;
  private BlockInfo _blockInfo;
  private boolean _hasSideTZ = false;
  private long _dumpItCloseWithCheJobCount = 0;
  private boolean _dumpItCloseRequired = false;
  private boolean _twinDecking = false;
  private IDeckingSlot _deckingContainerSlot;
  private String _ecParamPHIDEPVlue;




  public DeckingProblemDataBuilder() {
    _data = createMock(IDeckingProblemData.class);
  }

  public IDeckingProblemData build() {

    // The two false flags are fixed, so only the required flag and the CHE job count vary between
    // tests.
    _dumpItCloseData = new DumpItCloseData(_dumpItCloseRequired,
        false, false, _dumpItCloseWithCheJobCount);

    // Rows and door direction are fixed at 0, 0 and NORTH, so tests can only vary the side TZ
    // flag.
    _blockInfo = new BlockInfo.Builder()
        .hasSideTZ(_hasSideTZ)
        .minRow(0l)
        .maxRow(0l)
        .lowRowAtWS(false)
        .doorDirection(NORTH).build();

    // anyTimes lets code under test call each getter any number of times, including never, without
    // failing verification.
    expect(_data.getDumpItCloseData()).andReturn(_dumpItCloseData).anyTimes();
    expect(_data.getDeckingIsTwin()).andReturn(_twinDecking).anyTimes();
    expect(_data.getBlockInfo()).andReturn(_blockInfo).anyTimes();
    expect(_data.getDeckingContainerCurrentSlot()).andReturn(_deckingContainerSlot).anyTimes();
    expect(_data.getEcParmPHIDEPhours()).andReturn(_ecParamPHIDEPVlue).anyTimes();
    // Expectations must all be recorded before this call, since replay moves the mock from
    // recording to playback.
    replay(_data);
    return _data;
  }

  /**
   * Matches any first three arguments and compares only the constant with equals; a strict
   * createMock throws on a penalty constant that was never registered.
   */
  public DeckingProblemDataBuilder withPenaltyValue(String inDeckingConstant, double inValue) {
    expect(_data.getDeckingPenalty(anyObject(), anyString(), anyObject(), eq(inDeckingConstant)))
        .andReturn(inValue).anyTimes();
    return this;
  }

  public DeckingProblemDataBuilder withSideTz(boolean inSideTz) {
    this._hasSideTZ = inSideTz;
    return this;
  }

  public DeckingProblemDataBuilder withDumpItCloseRequired(boolean inDumpItCloseRequired) {
    this._dumpItCloseRequired = inDumpItCloseRequired;
    return this;
  }

  public DeckingProblemDataBuilder withTwinDecking(boolean inIsTwinDecking) {
    this._twinDecking = inIsTwinDecking;
    return this;
  }

  public DeckingProblemDataBuilder withDumpItCloseCheJobCount(long inDumpItCloseWithCheJobCount) {
    this._dumpItCloseWithCheJobCount = inDumpItCloseWithCheJobCount;
    return this;
  }

  public DeckingProblemDataBuilder withDeckingContainerSlot(IDeckingSlot inDeckingContainerSlot) {
    this._deckingContainerSlot = inDeckingContainerSlot;
    return this;
  }

  public DeckingProblemDataBuilder withEcParamPHIDEP(String inEcParamPHIDEPValue) {
    this._ecParamPHIDEPVlue = inEcParamPHIDEPValue;
    return this;
  }

  /**
   * The returned builder starts with no side TZ, dump-it-close not required, a job count of zero,
   * no twin decking, and a null slot and parameter value.
   */
  public static DeckingProblemDataBuilder defaultValues() {
    return new DeckingProblemDataBuilder();
  }


}
