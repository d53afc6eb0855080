package com.talbero.yard.deckingengine.model;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.business.decking.DeckingParameterSetType;

import java.util.Date;

import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.replay;

public class DeckingContainerBuilder {
  /**
   * Created by the constructor, so each builder owns exactly one mock, and build() configures and
   * returns that same instance.
   */
  private IDeckingContainer _container;

  /**
   * Defaults used when no with-method is called: a 40 nominal and 40 basic length, a DEPART_VESSEL
   * parameter set, and zeroed keys and measures.
   */
  private EquipNominalLengthEnum _equipNominalLengthEnum = EquipNominalLengthEnum.NOM40;
  private DeckingParameterSetType _deckingParameterSetType = DeckingParameterSetType.DEPART_VESSEL;
  private boolean _isReefer = false;
  private double _heightCm = 0.0;
  private double _weightKg = 0.0;
  private Long _ufvGkey = 0L;

  /**
   * None of the fields from here to _basicLength has a with-method, so every built mock returns
   * these values for them.
   */
  private Long _plannedStackKey = 0L;
  private Long _deckingRangeRowMax = 0L;
  private Long _deckingRangeRowMin = 0L;
  private Date _moveTime = null;
  private boolean _isEmpty = false;
  private Long _obCarrierVisitKey = 0L;
  private String _unitID = "TEST0000001";
  private String _stackingFactor = "";
  private boolean _isMoveTimeBasedOnVesselTime = false;
  private String _nextPlanPosName = "";
  private String _sectionFactor = "";
  private Long _curStackKey = 0L;
  private String _curStackName = "01";
  /**
   * The row index defaults to -1, not 0.
   */
  private Long _preferredRowIndex = -1L;
  private EquipBasicLengthEnum _basicLength = EquipBasicLengthEnum.BASIC40;


  /**
   * These fields have no initializer, so unless set the flags read false and the enums and the
   * date read null on the mock.
   */
  private boolean _isOOg;
  private boolean _isOpenTop;
  private boolean _isTank;
  private boolean _isHighCube;
  private TankRailTypeEnum _tankRails;
  private DoorDirectionEnum _doorDirection;
  private UnitCategoryEnum _category;
  private Date _obCvETD;

  public DeckingContainerBuilder() {
    _container = createMock(IDeckingContainer.class);
  }

  public DeckingContainerBuilder withNomLength(EquipNominalLengthEnum inEquipNominalLengthEnum) {
    _equipNominalLengthEnum = inEquipNominalLengthEnum;
    return this;
  }


  public DeckingContainerBuilder withBasicLength(EquipBasicLengthEnum inEquipBasicLengthEnum) {
    _basicLength = inEquipBasicLengthEnum;
    return this;
  }

  public DeckingContainerBuilder withDeckingParameterSetType(DeckingParameterSetType inDeckingParameterSetType) {
    _deckingParameterSetType = inDeckingParameterSetType;
    return this;
  }

  public DeckingContainerBuilder withIsReefer(boolean inIsReefer) {
    _isReefer = inIsReefer;
    return this;
  }

  public DeckingContainerBuilder withHeightCm(double inHeightCm) {
    _heightCm = inHeightCm;
    return this;
  }

  public DeckingContainerBuilder withWeightKg(double inWeight) {
    _weightKg = inWeight;
    return this;
  }

  public DeckingContainerBuilder withDeckingRangeRowMax(Long inDeckingRangeRowMax) {
    _deckingRangeRowMax = inDeckingRangeRowMax;
    return this;
  }

  public DeckingContainerBuilder withUnitId(String inUnitId) {
    _unitID = inUnitId;
    return this;
  }

  public DeckingContainerBuilder withIsOog(boolean inIsOOg) {
    _isOOg = inIsOOg;
    return this;
  }

  public DeckingContainerBuilder withIsOpenTop(boolean inIsOpenTop) {
    _isOpenTop = inIsOpenTop;
    return this;

  }

  public DeckingContainerBuilder withIsHighCube(boolean inIsHighCube) {
    _isHighCube = inIsHighCube;
    return this;
  }

  public DeckingContainerBuilder withIsTank(boolean inIsTank) {
    _isTank = inIsTank;
    return this;

  }

  public DeckingContainerBuilder withTankRails(TankRailTypeEnum inTankRails) {
    _tankRails = inTankRails;
    return this;

  }


  public DeckingContainerBuilder withCategory(UnitCategoryEnum inCategory) {
    _category = inCategory;
    return this;

  }

  public DeckingContainerBuilder withDoorDirection(DoorDirectionEnum inDoorDirection) {
    _doorDirection = inDoorDirection;
    return this;

  }

  public DeckingContainerBuilder withDeckingRangeRowMin(Long inDeckingRangeRowMin) {
    _deckingRangeRowMin = inDeckingRangeRowMin;
    return this;
  }

  public DeckingContainerBuilder withUfvGkey(Long inUfvGkey) {
    _ufvGkey = inUfvGkey;
    return this;
  }

  /**
   * Supplies the value that the mock returns from getObCarrierETD.
   */
  public DeckingContainerBuilder withOvCvETD(Date inObCvETD) {
    _obCvETD = inObCvETD;
    return this;
  }

  /**
   * Every stored value is read at this point, so with-calls made after build() do not change the
   * returned mock.
   */
  public IDeckingContainer build() {
    // anyTimes lets the code under test read each getter any number of times, including never,
    // without failing verification.
    expect(_container.getNomLength()).andReturn(_equipNominalLengthEnum).anyTimes();
    expect(_container.getDeckingParameterSetType()).andReturn(_deckingParameterSetType).anyTimes();
    expect(_container.isReefer()).andReturn(_isReefer).anyTimes();
    expect(_container.getHeightCm()).andReturn(_heightCm).anyTimes();
    expect(_container.getWeight()).andReturn(_weightKg).anyTimes();
    expect(_container.getUfvGkey()).andReturn(_ufvGkey).anyTimes();
    expect(_container.getPlannedStackKey()).andReturn(_plannedStackKey).anyTimes();
    expect(_container.getDeckingRangeRowMax()).andReturn(_deckingRangeRowMax).anyTimes();
    expect(_container.getDeckingRangeRowMin()).andReturn(_deckingRangeRowMin).anyTimes();
    expect(_container.getStackingFactor()).andReturn(_stackingFactor).anyTimes();
    expect(_container.getObCarrierVisitKey()).andReturn(_obCarrierVisitKey).anyTimes();
    expect(_container.getUnitId()).andReturn(_unitID).anyTimes();
    expect(_container.getMoveTime()).andReturn(_moveTime).anyTimes();
    expect(_container.isEmpty()).andReturn(_isEmpty).anyTimes();
    expect(_container.isMoveTimeBasedOnVesselTime()).andReturn(_isMoveTimeBasedOnVesselTime).anyTimes();
    expect(_container.getNextPlanPosName()).andReturn(_nextPlanPosName).anyTimes();
    expect(_container.getSectionFactor()).andReturn(_sectionFactor).anyTimes();
    expect(_container.getCurStackKey()).andReturn(_curStackKey).anyTimes();
    expect(_container.getCurStackName()).andReturn(_curStackName).anyTimes();
    expect(_container.getPreferredRowIndex()).andReturn(_preferredRowIndex).anyTimes();
    expect(_container.getBasicLen()).andReturn(_basicLength).anyTimes();

    expect(_container.isOog()).andReturn(_isOOg).anyTimes();
    expect(_container.isOpenTop()).andReturn(_isOpenTop).anyTimes();
    expect(_container.getTankRails()).andReturn(_tankRails).anyTimes();
    expect(_container.getDoorDirection()).andReturn(_doorDirection).anyTimes();
    expect(_container.getCategory()).andReturn(_category).anyTimes();
    expect(_container.getObCarrierETD()).andReturn(_obCvETD).anyTimes();

    // createMock makes a default mock rather than a nice one, so after replay a call to any
    // IDeckingContainer method not recorded above fails instead of returning a default.
    replay(_container);

    return _container;
  }

  /**
   * Returns a fresh builder that holds only the field defaults declared above.
   */
  public static DeckingContainerBuilder defaultValues() {
    return new DeckingContainerBuilder();
  }
}
