/*
 * Tests how YardAllocationHelper matches unit facility visits (UFVs) to allocation groups (AGs).
 * The first four tests give ufvMatchesAg or getAllocationGroupsForUfv EasyMock mocks for the data
 * accessor, the AG value objects and the UFV value object. Many of those mocks queue a fixed
 * series of return values, so each call takes the next value and the asserts must stay in step
 * with those queues. testDataAccessorValues instead saves real records through a chain of
 * yard-1111 sessions, then reads them back through the real decking data accessor and checks both
 * the matched AG and the UFV's inherited fields. clearData removes those records at the end, and
 * setUp raises the helper's log level to DEBUG.
 */
package com.talbero.yard.data.allocations;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.WorkShift;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.api.IShellOrder;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.filters.AllocationFilter;
import com.talbero.inventory.business.filters.AllocationFilterItem;
import com.talbero.inventory.business.filters.ISavedFilterItem;
import com.talbero.inventory.business.filters.filterutils.SavedFilterUtils;
import com.talbero.inventory.business.filters.model.PositionableFilter;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.AllocationGroup;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.YardConfig;
import com.talbero.yard.business.IYardDeckingDataAccessorProvider;
import com.talbero.yard.data.access.IYardDeckingDataAccessor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Level;
import org.easymock.EasyMock;

import static com.talbero.inventory.InventoryField.AG_ACTIVE;
import static com.talbero.inventory.InventoryField.AG_BOOKING;
import static com.talbero.inventory.InventoryField.AG_CATEGORY;
import static com.talbero.inventory.InventoryField.AG_DIRECT;
import static com.talbero.inventory.InventoryField.AG_DISCHARGE_PORT;
import static com.talbero.inventory.InventoryField.AG_KIND;
import static com.talbero.inventory.InventoryField.AG_OWNER_REF;
import static com.talbero.inventory.InventoryField.AG_SPECIAL_STOW;
import static com.talbero.inventory.InventoryField.AG_VESSEL_REF;
import static com.talbero.inventory.InventoryField.AG_WEIGHT_LOWER;
import static com.talbero.inventory.InventoryField.AG_WEIGHT_UPPER;
import static com.talbero.inventory.business.api.UnitField.UFV_ACTUAL_IB_ID;
import static com.talbero.inventory.business.api.UnitField.UFV_CATEGORY;
import static com.talbero.inventory.business.api.UnitField.UFV_DEPART_ORDER_NBR;
import static com.talbero.inventory.business.api.UnitField.UFV_GOODS_AND_CTR_WT_KG;
import static com.talbero.inventory.business.api.UnitField.UFV_IB_CVD_SERVICE_ID;
import static com.talbero.inventory.business.api.UnitField.UFV_INTENDED_OB_CVD_SERVICE_ID;
import static com.talbero.inventory.business.api.UnitField.UFV_INTENDED_OB_ID;
import static com.talbero.inventory.business.api.UnitField.UFV_LINE_OPERATOR_ID;
import static com.talbero.inventory.business.api.UnitField.UFV_POD_ID;
import static com.talbero.inventory.business.api.UnitField.UFV_UNIT_GROUP_ID;
import static com.talbero.inventory.business.api.UnitField.UFV_UNIT_ID;
import static com.talbero.inventory.business.api.UnitField.UFV_UNIT_SPECIAL_STOW_ID;

/**
 * Test low level data-handling for AllocationGroups.
 */
public class YardAllocationHelperSaTestSuite extends BaseArgoTestCase {

  /**
   * The helper under test is fetched from Roastery by its bean name, so every test method of this
   * instance works on that one bean.
   */
  private final YardAllocationHelper _helper = (YardAllocationHelper) Roastery.getBean("yardAllocationHelper");
  /**
   * These keys are passed only to getUfvPositionable on mocked accessors, so no UFV with these
   * gkeys need exist. In testOtherMatchValues, 1001 maps to ufvPbl and 1002 maps to ufvPb0.
   */
  private final Long _ufvGKey1 = (long) 1001; // GKey of ufv1
  private final Long _ufvGKey0 = (long) 1002; // GKey of ufv0
  /**
   * Ties AGs to their filter. Mock AGs return it as AG_OWNER_REF, and mocked accessors map it to a
   * PositionableFilter. testDataAccessorValues also saves it as the real AllocationFilter's pkey
   * and as the saved AG's owner ref.
   */
  private final Long _afPKey = -2002L; // PKey of allocation filter

  /**
   * Passes the JUnit test name through to BaseArgoTestCase.
   */
  public YardAllocationHelperSaTestSuite(String s) {
    super(s);
  }

  /**
   * Test that the list of AGs for a UFV is empty when only a direct AG and an inactive AG are defined.
   */
  public void testActiveAndDAG() {

    // Setup AGs. The allocation filter for the inactive AG must not be null.
    List<ValueHolder> agValueHolders = new ArrayList<ValueHolder>();
    // This UFV mock answers only UFV_UNIT_ID. A default EasyMock mock throws an AssertionError on
    // any call without an expectation, so the test also fails if either AG makes the helper read
    // other UFV fields.
    ValueObject ufvVO = EasyMock.createMock(ValueObject.class);
    EasyMock.expect(ufvVO.getFieldValue(UnitField.UFV_UNIT_ID)).andStubReturn("InactiveUFV");
    IPositionable ufvPbl = EasyMock.createMock(IPositionable.class);
    EasyMock.expect(ufvPbl.getValueObject()).andStubReturn(ufvVO);

    // The direct AG stubs only AG_DIRECT. Any read of its owner ref or active flag would therefore
    // be an unexpected call, so the helper has to drop it on that field alone.
    ValueObject directAG = EasyMock.createMock(ValueObject.class);
    EasyMock.expect(directAG.getFieldValue(AG_DIRECT)).andStubReturn(true);
    agValueHolders.add(directAG);
    // The inactive AG has an owner ref and a non-empty filter. That leaves AG_ACTIVE being false
    // as the only reason it can be excluded.
    ValueObject inactiveAG = EasyMock.createMock(ValueObject.class);
    EasyMock.expect(inactiveAG.getFieldValue(AG_DIRECT)).andStubReturn(false);
    EasyMock.expect(inactiveAG.getFieldValue(AG_OWNER_REF)).andStubReturn(_afPKey);
    EasyMock.expect(inactiveAG.getFieldValue(AG_ACTIVE)).andStubReturn(false);
    agValueHolders.add(inactiveAG);
    PositionableFilter filter = EasyMock.createMock(PositionableFilter.class);
    EasyMock.expect(filter.isEmptyPosFilter()).andStubReturn(false);
    EasyMock.expect(filter.getName()).andStubReturn("ActiveFilter");

    // Set a mock data accessor from the list above.
    IYardDeckingDataAccessor dataAccessor = EasyMock.createMock(IYardDeckingDataAccessor.class);
    // anyTimes and andStubReturn both let the accessor answer any number of calls, in any order,
    // with the same list or object.
    EasyMock.expect(dataAccessor.getOrderedAllocationGroupList()).andReturn(agValueHolders).anyTimes();
    EasyMock.expect(dataAccessor.getUfvPositionable(_ufvGKey1)).andStubReturn(ufvPbl);
    EasyMock.expect(dataAccessor.getPositionableFilterFromPkey(_afPKey)).andStubReturn(filter);

    // replay switches each listed mock from recording to answering. A mock left out would still be
    // recording, and it would return defaults instead of these stubs.
    EasyMock.replay(ufvVO, ufvPbl, directAG, inactiveAG, filter, dataAccessor);

    // The ordered list holds only the direct AG and the inactive AG, so an empty result shows both
    // are skipped for _ufvGKey1.
    List<Long> ufvAgList = _helper.getAllocationGroupsForUfv(_ufvGKey1, dataAccessor);
    assertTrue("Only DAG and Inactive AG defined", ufvAgList.isEmpty());
  }

  /**
   * Test that AG category is matched correctly with UFV category.
   */
  public void testCategory() {

    // Setup AG
    ValueObject filterAG = EasyMock.createMock(ValueObject.class);
    // The AG is active, not direct and owned by _afPKey, so the filter lookup succeeds and only
    // the criteria below decide the result.
    EasyMock.expect(filterAG.getFieldValue(AG_DIRECT)).andStubReturn(false);
    EasyMock.expect(filterAG.getFieldValue(AG_OWNER_REF)).andStubReturn(_afPKey);
    EasyMock.expect(filterAG.getFieldValue(AG_ACTIVE)).andStubReturn(true);
    // These six queued categories are taken one per ufvMatchesAg call and paired with the six UFV
    // categories below. The spaces around the letters check that padding does not block a match.
    // For example, the second call pairs " I " with IMPORT and expects true.
    EasyMock.expect(filterAG.getFieldValue(AG_CATEGORY)).
        andReturn(" I").andReturn(" I ").andReturn("E").andReturn("E ").andReturn("  E ").andReturn(" T");
    // All other AG criteria are null, so each true assert below also shows that a null criterion
    // does not prevent a match.
    EasyMock.expect(filterAG.getFieldValue(AG_DISCHARGE_PORT)).andStubReturn(null);
    EasyMock.expect(filterAG.getFieldValue(AG_VESSEL_REF)).andStubReturn(null);
    EasyMock.expect(filterAG.getFieldValue(AG_BOOKING)).andStubReturn(null);
    EasyMock.expect(filterAG.getFieldValue(AG_WEIGHT_LOWER)).andStubReturn(null);
    EasyMock.expect(filterAG.getFieldValue(AG_WEIGHT_UPPER)).andStubReturn(null);
    EasyMock.expect(filterAG.getFieldValue(AG_SPECIAL_STOW)).andStubReturn(null);

    // Setup UFV and positionable
    ValueObject ufvVO = EasyMock.createMock(ValueObject.class);
    EasyMock.expect(ufvVO.getFieldValue(UFV_UNIT_ID)).andStubReturn("CategoryUFV");
    // Pairs by call: " I"/EXPORT gives false, " I "/IMPORT true, "E"/TRANSSHIP false, "E "/EXPORT
    // true. With the setting on, "  E "/TRANSSHIP gives true and " T"/EXPORT true.
    EasyMock.expect(ufvVO.getFieldValue(UFV_CATEGORY)).
        andReturn(UnitCategoryEnum.EXPORT).
        andReturn(UnitCategoryEnum.IMPORT).
        andReturn(UnitCategoryEnum.TRANSSHIP).
        andReturn(UnitCategoryEnum.EXPORT).
        andReturn(UnitCategoryEnum.TRANSSHIP).
        andReturn(UnitCategoryEnum.EXPORT);
    IPositionable ufvPbl = EasyMock.createMock(IPositionable.class);
    EasyMock.expect(ufvPbl.getValueObject()).andStubReturn(ufvVO);

    // Setup Filter
    PositionableFilter filter = EasyMock.createMock(PositionableFilter.class);
    EasyMock.expect(filter.isEmptyPosFilter()).andStubReturn(false);
    EasyMock.expect(filter.getName()).andStubReturn("CategoryFilter");

    // Setup Data Accessor
    IYardDeckingDataAccessor dataAccessor = EasyMock.createMock(IYardDeckingDataAccessor.class);
    EasyMock.expect(dataAccessor.getUfvPositionable(_ufvGKey1)).andStubReturn(ufvPbl);
    EasyMock.expect(dataAccessor.getPositionableFilterFromPkey(_afPKey)).andStubReturn(filter);

    // Start mocks
    EasyMock.replay(ufvVO, ufvPbl, filterAG, filter, dataAccessor);

    // Tests with transship and export treated differently
    sessionForYard1111().invokeRunnable(() -> {
      // setSetting runs in the same yard-1111 session as the asserts, so the first four calls see
      // false and the last two see true.
      setSetting(YardConfig.TRANSSHIP_AND_EXPORT_TREATED_SAME_IN_DECKING, false);

      assertFalse("AG Import, UFV Export", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
      assertTrue("AG Import, UFV Import", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
      // With the setting false, transship and export are distinct categories, so an export AG
      // rejects a TRANSSHIP UFV.
      assertFalse("AG Export, UFV Transship", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
      assertTrue("AG Export, UFV Export", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));

      // Tests with transship and export treated the same
      setSetting(YardConfig.TRANSSHIP_AND_EXPORT_TREATED_SAME_IN_DECKING, true);

      // With the setting true, the match works both ways: "  E " accepts TRANSSHIP on this call,
      // and " T" accepts EXPORT on the next.
      assertTrue("AG Export, UFV Transship", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
      assertTrue("AG Transship, UFV Export", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
    }).throwIfError();
  }

  /**
   * Test that UFV values are matched correctly according to AG kind
   */
  public void testKind() {

    // Setup AG
    final String agVesRef = "TESTREF";
    ValueObject filterAG = EasyMock.createMock(ValueObject.class);
    EasyMock.expect(filterAG.getFieldValue(AG_DIRECT)).andStubReturn(false);
    EasyMock.expect(filterAG.getFieldValue(AG_OWNER_REF)).andStubReturn(_afPKey);
    EasyMock.expect(filterAG.getFieldValue(AG_ACTIVE)).andStubReturn(true);
    // A null category together with the null port, booking, weight and stow leaves the AG kind and
    // vessel ref as the only active criteria.
    EasyMock.expect(filterAG.getFieldValue(AG_CATEGORY)).andStubReturn(null);
    EasyMock.expect(filterAG.getFieldValue(AG_DISCHARGE_PORT)).andStubReturn(null);
    EasyMock.expect(filterAG.getFieldValue(AG_VESSEL_REF)).andStubReturn(agVesRef);
    // Eighteen kinds are queued, one for each assert below and in the same order. First come null
    // and 7, then VESSEL four times, LINEOP twice, SERVICE four times, then TRAIN, GROUP and POW
    // twice each. getLongValue gives the stored code for each AgKind constant.
    EasyMock.expect(filterAG.getFieldValue(AG_KIND)).andReturn(null).andReturn(7L)  // null and unhandled AG kinds
        .andReturn(YardAllocationHelper.AgKind.VESSEL.getLongValue()).times(4)
        .andReturn(YardAllocationHelper.AgKind.LINEOP.getLongValue()).times(2)
        .andReturn(YardAllocationHelper.AgKind.SERVICE.getLongValue()).times(4)
        .andReturn(YardAllocationHelper.AgKind.TRAIN.getLongValue()).times(2)
        .andReturn(YardAllocationHelper.AgKind.GROUP.getLongValue()).times(2)
        .andReturn(YardAllocationHelper.AgKind.POW.getLongValue()).times(2);
    EasyMock.expect(filterAG.getFieldValue(AG_BOOKING)).andStubReturn(null);
    EasyMock.expect(filterAG.getFieldValue(AG_WEIGHT_LOWER)).andStubReturn(null);
    EasyMock.expect(filterAG.getFieldValue(AG_WEIGHT_UPPER)).andStubReturn(null);
    EasyMock.expect(filterAG.getFieldValue(AG_SPECIAL_STOW)).andStubReturn(null);

    // Setup UFV and positionable
    ValueObject ufvVO = EasyMock.createMock(ValueObject.class);
    EasyMock.expect(ufvVO.getFieldValue(UFV_UNIT_ID)).andStubReturn("KindUFV");
    // The eight categories line up with the four VESSEL calls and the four SERVICE calls, in the
    // order IMPORT, IMPORT, EXPORT, EXPORT for each kind. The UFV's direction picks inbound or
    // outbound. Because an andReturn chain has a fixed call count, an extra category read by any
    // other kind would fail the mock.
    EasyMock.expect(ufvVO.getFieldValue(UFV_CATEGORY)).
        andReturn(UnitCategoryEnum.IMPORT).
        andReturn(UnitCategoryEnum.IMPORT).andReturn(UnitCategoryEnum.EXPORT).
        andReturn(UnitCategoryEnum.EXPORT).andReturn(UnitCategoryEnum.IMPORT).
        andReturn(UnitCategoryEnum.IMPORT).andReturn(UnitCategoryEnum.EXPORT).
        andReturn(UnitCategoryEnum.EXPORT);
    // Each field answers null first and the AG's reference second, which gives the no-match/match
    // pair for its kind. UFV_INTENDED_OB_ID has four answers because the vessel-export calls and
    // the TRAIN calls both read it.
    EasyMock.expect(ufvVO.getFieldValue(UFV_ACTUAL_IB_ID)).andReturn(null).andReturn(agVesRef);
    EasyMock.expect(ufvVO.getFieldValue(UFV_INTENDED_OB_ID)).andReturn(null).andReturn(agVesRef).andReturn(null).andReturn(agVesRef);
    EasyMock.expect(ufvVO.getFieldValue(UFV_LINE_OPERATOR_ID)).andReturn(null).andReturn(agVesRef);
    EasyMock.expect(ufvVO.getFieldValue(UFV_IB_CVD_SERVICE_ID)).andReturn(null).andReturn(agVesRef);
    EasyMock.expect(ufvVO.getFieldValue(UFV_INTENDED_OB_CVD_SERVICE_ID)).andReturn(null).andReturn(agVesRef);
    EasyMock.expect(ufvVO.getFieldValue(UFV_UNIT_GROUP_ID)).andReturn(null).andReturn(agVesRef);
    IPositionable ufvPbl = EasyMock.createMock(IPositionable.class);
    EasyMock.expect(ufvPbl.getValueObject()).andStubReturn(ufvVO);

    // Setup Filter
    PositionableFilter filter = EasyMock.createMock(PositionableFilter.class);
    EasyMock.expect(filter.isEmptyPosFilter()).andStubReturn(false);
    EasyMock.expect(filter.getName()).andStubReturn("KindFilter");

    // Setup Data Accessor
    IYardDeckingDataAccessor dataAccessor = EasyMock.createMock(IYardDeckingDataAccessor.class);
    EasyMock.expect(dataAccessor.getUfvPositionable(_ufvGKey1)).andStubReturn(ufvPbl);
    EasyMock.expect(dataAccessor.getPositionableFilterFromPkey(_afPKey)).andStubReturn(filter);
    // For the POW kind, the UFV side comes from the accessor's getPointOfWorkName rather than from
    // the UFV value object: null first, then the AG's reference.
    EasyMock.expect(dataAccessor.getPointOfWorkName(_ufvGKey1)).andReturn(null).andReturn(agVesRef);

    // Start mocks
    EasyMock.replay(ufvVO, ufvPbl, filterAG, filter, dataAccessor);

    // A null kind and the value 7 must both report no match, even though the AG's vessel ref is
    // set.
    assertFalse("AG Kind null", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
    assertFalse("AG Kind invalid", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));

    assertFalse("AG Kind Vessel, UFV Import, null IB carrier", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
    assertTrue("AG Kind Vessel, UFV Import, same IB carrier", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
    assertFalse("AG Kind Vessel, UFV Export, null OB carrier", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
    assertTrue("AG Kind Vessel, UFV Export, same OB carrier", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));

    assertFalse("AG Kind LineOp, UFV null LineOp", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
    assertTrue("AG Kind LineOp, UFV same LineOp", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));

    assertFalse("AG Kind Service, UFV Import, null IB Service", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
    assertTrue("AG Kind Service, UFV Import, same IB Service", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
    assertFalse("AG Kind Service, UFV Export, null OB Service", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
    assertTrue("AG Kind Service, UFV Export, same OB Service", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));

    assertFalse("AG Kind Train, UFV null OB carrier", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
    assertTrue("AG Kind Train, UFV same OB carrier", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));

    assertFalse("AG Kind Group, UFV null Group", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
    assertTrue("AG Kind Group, UFV same Group", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));

    assertFalse("AG Kind POW, UFV null POW", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
    assertTrue("AG Kind POW, UFV same POW", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
  }

  /**
   * Test that UFV values are matched correctly with AG values and with wild-card AG values
   */
  public void testOtherMatchValues() {

    // These literals are shared by the AG criteria and the ufvVO1 answers, so the "same" cases
    // compare equal values.
    final String pod = "TESTPOD";
    final String booking = "TESTBOOK";
    final String stow = "TESTSTOW";

    // Setup AG
    ValueObject filterAG = EasyMock.createMock(ValueObject.class);
    EasyMock.expect(filterAG.getFieldValue(AG_DIRECT)).andStubReturn(false);
    EasyMock.expect(filterAG.getFieldValue(AG_OWNER_REF)).andStubReturn(_afPKey);
    EasyMock.expect(filterAG.getFieldValue(AG_ACTIVE)).andStubReturn(true);
    EasyMock.expect(filterAG.getFieldValue(AG_CATEGORY)).andStubReturn(null);
    // The queue lengths follow the helper stopping at the first failing criterion, across ten
    // filterAG calls. Call 1 fails on POD and reads no booking, so the first booking answer (null)
    // goes to call 2, and "TESTBOOK" is first seen on call 3. Stow and weights shift the same way:
    // the lower bound is null on calls 2, 4 and 6, 5000 on call 7 and 1000 on call 8.
    EasyMock.expect(filterAG.getFieldValue(AG_DISCHARGE_PORT)).andReturn(pod).times(2).andStubReturn(null);
    EasyMock.expect(filterAG.getFieldValue(AG_VESSEL_REF)).andStubReturn(null);
    EasyMock.expect(filterAG.getFieldValue(AG_BOOKING)).andReturn(null).andReturn(booking).times(2).andStubReturn(null);
    EasyMock.expect(filterAG.getFieldValue(AG_SPECIAL_STOW)).andReturn(null).times(2).andReturn(stow).times(2).andStubReturn(null);
    // Against the 3048.0 kg UFV, a lower bound of 5000 fails and 1000 passes. An upper bound of
    // 1000 fails on call 9, and 5000 passes on call 10. Call 7 fails on the lower bound, so it
    // never consumes an upper-bound answer.
    EasyMock.expect(filterAG.getFieldValue(AG_WEIGHT_LOWER)).andReturn(null).times(3).andReturn(5000l).andReturn(1000l).andStubReturn(null);
    EasyMock.expect(filterAG.getFieldValue(AG_WEIGHT_UPPER)).andReturn(null).times(4).andReturn(1000l).andReturn(5000l);

    // Setup AG Wild-card
    ValueObject filterAGPerc = EasyMock.createMock(ValueObject.class);
    EasyMock.expect(filterAGPerc.getFieldValue(AG_DIRECT)).andStubReturn(false);
    EasyMock.expect(filterAGPerc.getFieldValue(AG_OWNER_REF)).andStubReturn(_afPKey);
    EasyMock.expect(filterAGPerc.getFieldValue(AG_ACTIVE)).andStubReturn(true);
    EasyMock.expect(filterAGPerc.getFieldValue(AG_CATEGORY)).andStubReturn("%");
    EasyMock.expect(filterAGPerc.getFieldValue(AG_DISCHARGE_PORT)).andStubReturn("%");
    EasyMock.expect(filterAGPerc.getFieldValue(AG_VESSEL_REF)).andStubReturn("%");
    EasyMock.expect(filterAGPerc.getFieldValue(AG_BOOKING)).andStubReturn("%   ");
    EasyMock.expect(filterAGPerc.getFieldValue(AG_SPECIAL_STOW)).andStubReturn("%");
    EasyMock.expect(filterAGPerc.getFieldValue(AG_WEIGHT_LOWER)).andReturn(0l).times(3).andReturn(5000l).andReturn(1000l).andStubReturn(null);
    EasyMock.expect(filterAGPerc.getFieldValue(AG_WEIGHT_UPPER)).andReturn(0l).times(4).andReturn(1000l).andReturn(5000l);

    // Setup UFVs and positionables
    ValueObject ufvVO1 = EasyMock.createMock(ValueObject.class);
    EasyMock.expect(ufvVO1.getFieldValue(UFV_UNIT_ID)).andStubReturn("OtherUFV");
    EasyMock.expect(ufvVO1.getFieldValue(UFV_POD_ID)).andReturn(null).andStubReturn(pod);
    EasyMock.expect(ufvVO1.getFieldValue(UFV_DEPART_ORDER_NBR)).andReturn(null).andStubReturn(booking);
    EasyMock.expect(ufvVO1.getFieldValue(UFV_UNIT_SPECIAL_STOW_ID)).andReturn(null).andStubReturn(stow);
    EasyMock.expect(ufvVO1.getFieldValue(UFV_GOODS_AND_CTR_WT_KG)).andStubReturn(3048.0);
    IPositionable ufvPbl = EasyMock.createMock(IPositionable.class);
    EasyMock.expect(ufvPbl.getValueObject()).andStubReturn(ufvVO1);

    // ufvVO0 has no UFV_CATEGORY expectation, so the "%" category path must not read the UFV
    // category or the mock fails.
    ValueObject ufvVO0 = EasyMock.createMock(ValueObject.class);
    EasyMock.expect(ufvVO0.getFieldValue(UFV_UNIT_ID)).andStubReturn("OtherUFV");
    // EasyMock uses the first matching expectation until its count runs out: the first POD read
    // gets null, and every later read gets "NYC".
    EasyMock.expect(ufvVO0.getFieldValue(UFV_POD_ID)).andReturn(null).times(1);
    EasyMock.expect(ufvVO0.getFieldValue(UFV_POD_ID)).andReturn("NYC").anyTimes();

    EasyMock.expect(ufvVO0.getFieldValue(UFV_DEPART_ORDER_NBR)).andStubReturn(null);
    EasyMock.expect(ufvVO0.getFieldValue(UFV_UNIT_SPECIAL_STOW_ID)).andStubReturn(null);
    EasyMock.expect(ufvVO0.getFieldValue(UFV_GOODS_AND_CTR_WT_KG)).andStubReturn(3048.0);
    IPositionable ufvPb0 = EasyMock.createMock(IPositionable.class);
    EasyMock.expect(ufvPb0.getValueObject()).andStubReturn(ufvVO0);

    // Setup Filter
    PositionableFilter filter = EasyMock.createMock(PositionableFilter.class);
    EasyMock.expect(filter.isEmptyPosFilter()).andStubReturn(false);
    EasyMock.expect(filter.getName()).andStubReturn("OtherFilter");

    // Setup Data Accessor
    IYardDeckingDataAccessor dataAccessor = EasyMock.createMock(IYardDeckingDataAccessor.class);
    EasyMock.expect(dataAccessor.getUfvPositionable(_ufvGKey1)).andStubReturn(ufvPbl);
    EasyMock.expect(dataAccessor.getUfvPositionable(_ufvGKey0)).andStubReturn(ufvPb0);
    EasyMock.expect(dataAccessor.getPositionableFilterFromPkey(_afPKey)).andStubReturn(filter);

    // Start mocks
    EasyMock.replay(ufvVO1, ufvPbl, ufvVO0, ufvPb0, filterAG, filterAGPerc, filter, dataAccessor);

    // The first wildcard call consumes the single null POD, so a UFV with null POD, booking and
    // stow still matches "%". The second call sees "NYC".
    assertTrue("AG % POD, Booking, Special Stow, Vessel Ref; UFV null POD, Booking, Special Stow, undefined Category etc",
        _helper.ufvMatchesAg(_ufvGKey0, filterAGPerc, dataAccessor));
    assertTrue("AG % POD, Booking, Special Stow, Vessel Ref; UFV non-null POD etc",
        _helper.ufvMatchesAg(_ufvGKey0, filterAGPerc, dataAccessor));

    // From here, the filterAG calls pair with ufvVO1, whose POD, booking and stow are null on the
    // first read and set afterwards.
    assertFalse("AG POD, UFV null POD", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
    assertTrue("AG POD, UFV same POD", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
    assertFalse("AG Booking, UFV null Booking", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
    assertTrue("AG Booking, UFV same Booking", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
    assertFalse("AG Special Stow, UFV null Special Stow", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
    assertTrue("AG Special Stow, UFV same Special Stow", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
    assertFalse("AG Min weight above UFV weight", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
    assertTrue("AG Min weight below UFV weight", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
    assertFalse("AG Max weight below UFV weight", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
    assertTrue("AG Max weight above UFV weight", _helper.ufvMatchesAg(_ufvGKey1, filterAG, dataAccessor));
  }

  /**
   * Lambdas cannot assign captured local variables, so values made in one session and needed in a
   * later one are kept in instance fields.
   */
  private String _lineOpID = "MSK";
  private String _ufv1ID = "TSTU0001001";
  private String _ibVesselPrefix = "IBVESSEL";
  private String _obVesselPrefix = "OBVESSEL";
  private RoutingPoint _routingPoint;
  private CarrierVisit _ibVesselVisit;
  private CarrierVisit _obVesselVisit;
  private EqBaseOrder _booking;
  private EqBaseOrderItem _orderItem;
  private Long _ufvDbGKey;
  private Long _ag1GKey;

  /**
   * Test that inherited AG items and properties are populated properly in the decking data accessor.
   * 1. Sets up related objects and populates a test UFV
   * 2. Creates an allocation
   * 3. Does a further select on the UFV and check inherited fields and properties are as expected
   */
  public void testDataAccessorValues() {

    // Besides creating both vessel visits, this first session purges any earlier test unit and
    // every AG. Leftovers from a previous run therefore cannot change the AG count checked below.
    sessionForYard1111().invokeRunnable(() -> {
      // Basic setup
      _ibVesselVisit = createTestVesselVisit(_ibVesselPrefix + "X", _lineOpID);
      _obVesselVisit = createTestVesselVisit(_obVesselPrefix + "X", _lineOpID);

      InventoryTestUtils.purgeUnitsByEqId(_ufv1ID);
      DomainQuery allocationGroupQuery = QueryUtils.createDomainQuery("AllocationGroup");
      HibernateApi.getInstance().deleteByDomainQuery(allocationGroupQuery);
      HibernateApi.getInstance().flush();
    }).throwIfError();
    sessionForYard1111().invokeRunnable(() -> {
      // Create a test UFV and save it
      UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(_ufv1ID, "4200", UfvTransitStateEnum.S40_YARD, _ibVesselVisit, _obVesselVisit, null);
      ufv.setFieldValue(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.VESSEL);
      HibernateApi.getInstance().save(ufv);
      _ufvDbGKey = ufv.getUfvGkey();
    }).throwIfError();
    // The filter's pkey must equal _afPKey, because the AG saved below refers to that value as its
    // owner ref.
    sessionForYard1111().invokeRunnable(() -> {
        // Set up AF
         AllocationFilter af = new AllocationFilter(ContextHelper.getThreadYard());
        af.setPkey(_afPKey);
        af.setFilterName("On Vessel");

        AllocationFilterItem afi = new AllocationFilterItem(FilterItemXpsTypeEnum.TEXT_FIELDS,
            "CLCQ", "V", ContextHelper.getThreadYard());
        // The item is given its predicate and linked to the filter before the filter's item set is
        // built.
        SavedFilterUtils.addPredicateForTextItem("CLCQ", "V", afi);
        afi.setItemOwner(af);
        Set<ISavedFilterItem> items = Stream.of(afi).collect(Collectors.toSet());
        af.setFilterItems(items);
        // The base predicate is created only after setFilterItems, so it is built from the
        // filter's item set.
        SavedPredicate basePredicate = SavedFilterUtils.createBasePredicate(af);
        af.setBasePredicate(basePredicate);
        HibernateApi.getInstance().save(af);
    }).throwIfError();

     // Create a test POD and update the UFV
     String podName = "NYC";
     // The routing point is kept in a field because the CRUD request below is built outside any
     // session.
     sessionForYard1111().invokeRunnable(
        () -> _routingPoint = RoutingPoint.findOrCreateRoutingPoint(podName, "USNYC")
    ).throwIfError();

    // The POD change is sent as a BizRequest with one CrudOperation on the saved UFV gkey, and it
    // runs the "invUpdateRouting" action in the yard-1111 test user context.
    FieldChanges changes = new FieldChanges();
    changes.setFieldChange(UnitField.UFV_POD, _routingPoint);
    BizRequest exportRequest = new BizRequest(getTestUserContextAtYrd1111());
    CrudOperation exportCrud = new CrudOperation(null, 2, "UnitFacilityVisit", changes,
        new Serializable[]{_ufvDbGKey});
    exportRequest.addCrudOperation(exportCrud);
    CrudDelegate.executeBizRequest(exportRequest, "invUpdateRouting");

    // Create a test Group and update the UFV
    String groupID = "GROUP";
    // The group is attached through the unit's routing. The final assert expects groupID, which
    // equals the literal used here.
    sessionForYard1111().invokeRunnable(() -> {
      Group group = Group.findOrCreateGroup("GROUP");
      UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(_ufvDbGKey);
      Unit unit = ufv.getUfvUnit();
      unit.getUnitRouting().setRtgGroup(group);
    }).throwIfError();

    // Create a test POW and update relationships to the UFV
    String powName = "YARDPOW";
    // Links the point of work through a work shift to a YARD work queue, then adds a planned
    // yard-move instruction on the UFV's yard visit for this yard. The name "YARDPOW" equals the
    // POW-kind AG's vessel ref set below.
    sessionForYard1111().invokeRunnable(() -> {
      PointOfWork pow = InventoryTestUtils.findOrCreatePointOfWork(powName, null);
      WorkShift shift = InventoryTestUtils.findOrCreateWorkShift("TSTSHFT", pow, ArgoUtils.timeNow(), 60000L);
      WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue("YARD", WqTypeEnum.YARD);
      wq.updateWqFirstRelatedShift(shift);
      UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(_ufvDbGKey);
      UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
      InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
    }).throwIfError();

    // Create a test Booking and update the UFV
    String bookingID = "BOOKING";
    // Sets the unit's line operator, which the final assert checks against _lineOpID, and creates
    // a shell booking whose id matches the AG's booking. The booking and its order item are kept
    // in fields.
    sessionForYard1111().invokeRunnable(() -> {
      LineOperator lineOp = LineOperator.findOrCreateLineOperator(_lineOpID);
      UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(_ufvDbGKey);
      Unit unit = ufv.getUfvUnit();
      unit.updateLineOperator(lineOp);

      IShellOrder shellOrder = (IShellOrder) Roastery.getBean("shellOrder");
      _booking = shellOrder.createOrUpdateShellBooking(bookingID, ufv, null);
      _orderItem = shellOrder.findBookingOrderItem(_booking.getPrimaryKey(), false,
          unit.getUnitEquipment().getEqEquipType(), false);
    }).throwIfError();

    // Create a test SpecialStow and update the UFV
    String specStowID = "SPECSTOW";
    // The stow id matches the AG's special stow set below.
    sessionForYard1111().invokeRunnable(() -> {
          SpecialStow specialStow = SpecialStow.findOrCreateSpecialStow("SPECSTOW");
          UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(_ufvDbGKey);
          Unit unit = ufv.getUfvUnit();
          unit.updateSpecialStow(specialStow);
    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
      // Create AG and PKEY we will use to retrieve it
      AllocationGroup ag = new AllocationGroup(ContextHelper.getThreadYard());
      ag.setAgPkey(-2001L);
      ag.setAgPriority(1L);
      ag.setAgOwnerRef(_afPKey);
      ag.setAgActive(true);
      ag.setAgCategory(" " + UnitCategoryEnum.TRANSSHIP.getName().substring(0,1));
      ag.setAgDischargePort("NYC");
      ag.setAgKind(YardAllocationHelper.AgKind.POW.getLongValue());
      ag.setAgVesselRef("YARDPOW");
      ag.setAgBooking("BOOKING");
      ag.setAgSpecialStow("SPECSTOW");

      HibernateApi.getInstance().save(ag);
      // The gkey is read after saving so the lookup result can be compared with it.
      _ag1GKey = ag.getAgGkey();

    }).throwIfError();

    // Now retrieve the positionable UFV and check all is as expected
    sessionForYard1111().invokeRunnable(() -> {
      // Uses the real accessor provider bean, so the values are loaded from the records saved
      // above rather than from mocks.
      IYardDeckingDataAccessorProvider provider = (IYardDeckingDataAccessorProvider)
          PortalApplicationContext.getBean("yardDeckingDataAccessorProvider");
      IYardDeckingDataAccessor accessor = provider.getYardDeckingDataAccessor();

      // AG
      List<Long> agList = _helper.getAllocationGroupsForUfv(_ufvDbGKey, accessor);
      // The earlier purge leaves only this AG, so exactly one gkey is expected.
      assertEquals(1, agList.size());
      assertEquals("UFV in yard matches AG filter CLCQ=V", _ag1GKey, agList.get(0));

      // Fields
      IPositionable ufvPositionable = accessor.getUfvPositionable(_ufvDbGKey);
      ValueObject ufvVO = ufvPositionable.getValueObject();
      assertNotNull(ufvVO);

      // The accessor's value object must expose the related records' ids: inbound and outbound
      // carrier, line operator, inbound and outbound service, and group.
      String ufvValue = (String)ufvVO.getFieldValue(UFV_ACTUAL_IB_ID);
      assertEquals(_ibVesselPrefix, ufvValue);

      ufvValue = (String)ufvVO.getFieldValue(UFV_INTENDED_OB_ID);
      assertEquals(_obVesselPrefix, ufvValue);
      ufvValue = (String)ufvVO.getFieldValue(UFV_LINE_OPERATOR_ID);
      assertEquals(_lineOpID, ufvValue);

      ufvValue = (String)ufvVO.getFieldValue(UFV_IB_CVD_SERVICE_ID);
      assertEquals(_ibVesselPrefix + "SRVC", ufvValue);
      ufvValue = (String)ufvVO.getFieldValue(UFV_INTENDED_OB_CVD_SERVICE_ID);
      assertEquals(_obVesselPrefix + "SRVC", ufvValue);
      ufvValue = (String)ufvVO.getFieldValue(UFV_UNIT_GROUP_ID);
      assertEquals(groupID, ufvValue);
    }).throwIfError();

    // clearData is reached only if every assert above passed.
    clearData();
  }

  /**
   * Each delete runs as a domain query over the whole entity type, not just this test's rows. It
   * covers the unit, all AGs, filters, filter items and groups, followed by a flush.
   */
  private void clearData() {
    sessionForYard1111().invokeRunnable(() -> {
      InventoryTestUtils.purgeUnitsByEqId(_ufv1ID);

      DomainQuery allocationGroupQuery = QueryUtils.createDomainQuery("AllocationGroup");
      HibernateApi.getInstance().deleteByDomainQuery(allocationGroupQuery);
      DomainQuery allocationFilterQuery = QueryUtils.createDomainQuery("AllocationFilter");
      HibernateApi.getInstance().deleteByDomainQuery(allocationFilterQuery);
      DomainQuery allocationFilterItemQuery = QueryUtils.createDomainQuery("AllocationFilterItem");
      HibernateApi.getInstance().deleteByDomainQuery(allocationFilterItemQuery);
      DomainQuery groupQuery = QueryUtils.createDomainQuery("Group");
      HibernateApi.getInstance().deleteByDomainQuery(groupQuery);

      // The flush sends the deletes to the database before the session ends.
      HibernateApi.getInstance().flush();
    }).throwIfError();
  }

  @Override
  protected void setUp() throws Exception {
    super.setUp();
    // Turns on DEBUG logging for the helper class before each test, after the base setup.
    LogUtils.setLogLevel(YardAllocationHelper.class, Level.DEBUG);
  }

  @Override
  protected void tearDown() throws Exception {
    // Adds nothing beyond the base class teardown.
    super.tearDown();
  }
}
