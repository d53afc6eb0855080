/*
 * Tests the yard inventory finder bean and the work-instruction queries behind it against a block
 * that setUp finds or builds, keeping the block key and its stack keys on fields. Each test purges
 * its equipment and makes a unit facility visit and work instructions. It then alternates
 * callbacks that change a wi's move stage or position with callbacks that query the finder and
 * assert counts, slots and the almost-current flag. Every step runs in its own
 * PersistenceTemplate.invoke and is followed by a check that the returned MessageCollector is
 * empty. Keys pass between steps only through instance fields, so the steps of a test must run in
 * order.
 */
package com.talbero.yard.business;

import com.google.common.base.Predicates;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.MoveInfoBean;
import com.talbero.inventory.business.units.PositionableQueryManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.model.BinType;
import com.talbero.yard.business.api.IYardInventoryFinder;
import com.talbero.yard.business.model.StackBlock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Unchecked warnings are suppressed for the whole class because several steps use raw types, such
 * as the raw List from findEntitiesByDomainQuery and the untyped new ArrayList() handed to the
 * stack query builders.
 */
@SuppressWarnings("unchecked")
public class YardInventoryFinderSaTestSuite extends BaseArgoTestCase {

	/**
	 * Passes the test name through to the base test case unchanged.
	 */
	public YardInventoryFinderSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * Builds the shared fixture: a stack block with sections and stacks, with any units already
	 * referencing the block purged, then stores the block key and its stack keys. The base setUp
	 * runs first, before any persistence work.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		// The guard is an instance field, so the block work is skipped only when setUp runs again
		// on the same instance; once it completes, _blockGkey and _stackGkeys are set for that
		// instance.
		if (!_initialized) {
			PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
			MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					// Finds the block by BLOCK_NAME or creates it with the default block field
					// changes; the assertion stops the fixture at once if no block comes back.
					StackBlock block = YardTestUtils.findOrCreateStackBlock(BLOCK_NAME, YardTestUtils.getDefaultRtgBlockFieldChanges());
					assertNotNull(block);
					_blockGkey = block.getAbnGkey();
					// Units left from earlier runs that still reference the block are purged
					// before sections and stacks are rebuilt, so the block's bins hold no foreign
					// units and the exact counts the tests assert, such as 0 in each case 1, can
					// hold.
					YardTestUtils.purgeUnitsReferencingBins(Arrays.asList(new Serializable[] { _blockGkey }));
					// Creates or updates sections and stacks beneath the block; the assertion that
					// follows confirms that at least one descendant of bin type ABM_SECTION now
					// exists.
					YardTestUtils.createOrUpdateSectionsAndStacks(block, 1, 6, 1, 1, YardTestUtils.getDefaultRtgSectionFieldChanges(), true);
					assertTrue(block.descendantsOfBinTypeExist(BinType.findBinType("ABM_SECTION")));
					// Stack keys are read in the same transaction that built the stacks, so the
					// stack-form queries in the composite test search exactly the stacks made
					// here.
					_stackGkeys = getStackGkeysForBlock(_blockGkey);
				}
			});
			// If the fixture transaction reported any message, this assertion throws before
			// _initialized is set, so the next setUp call on this instance attempts the whole
			// build again.
			assertFalse("setUp", msg.containsMessage());
			// At INFO level this logger drops its debug calls, including the expected-exception
			// notes in the stack test, while the error calls in the BizViolation handlers are
			// still emitted.
			LOGGER.setLevel(Level.INFO);

			_initialized = true;
		}
	}

	/**
	 * Returns the primary keys of YardStack entities whose grandparent bin is the given block,
	 * that is stacks two levels below it. The array from findPrimaryKeysByDomainQuery is wrapped
	 * by Arrays.asList, so the list is fixed-size: callers may read it, but adding or removing
	 * throws UnsupportedOperationException. A block with no stacks yields an empty list.
	 */
	private List<Serializable> getStackGkeysForBlock(Serializable inBlockGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack").addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN, inBlockGkey));
		return Arrays.asList(_hibernateApi.findPrimaryKeysByDomainQuery(dq));
	}

	/**
	 * Walks one unit through a yard move in the CURRENT timeframe and checks after each change
	 * what the finder returns for the block. Expected trace: no unit gives 0; a unit at ORIGIN,
	 * with no wi or with a PLANNED wi, gives 1 at ORIGIN; CARRY_UNDERWAY gives 0 with or without a
	 * destination; CARRY_COMPLETE with DESTINATION gives 1 at DESTINATION with flag false;
	 * PUT_COMPLETE and COMPLETE give 1 at ORIGIN, since the unit's own slot is never changed.
	 */
	public void testFindVisiblePositionablesCurrentTimeframe() throws Exception {
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Purging by equipment id clears the unit from any earlier test or run, so case 1
				// can expect zero positionables.
				InventoryTestUtils.purgeUnitsByEqId(EQUIPMENT_ID);
			}
		});
		assertFalse("testFindVisiblePositionablesCurrentTimeframe(): 1", msg.containsMessage());

		/*
		 * CASE 1 There is no unit in the given bin(s).
		 */
		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					// A null field list is passed because this case checks only the count; cases
					// that read UNIT_ID or the almost-current flag pass METAFIELDS.
					List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
							TimeFrame.CURRENT, null);
					assertEquals(0, positionables.size());

					CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
					CarrierVisit vesselVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

					// The unit is made in state S40_YARD at ORIGIN with the generic truck and
					// vessel visits. Its key goes to _ufvKey because later callbacks are separate
					// anonymous classes and can reach it only through a field.
					UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(EQUIPMENT_ID, UfvTransitStateEnum.S40_YARD, truckVisit, vesselVisit, ORIGIN);
					_ufvKey = ufv.getPrimaryKey();
					assertNotNull(ufv);
					// Flushing pushes the pending inserts to the database within this transaction,
					// before the callback returns.
					_hibernateApi.flush();
				}
				catch (BizViolation inBizViolation) {
					// A BizViolation from the builders is logged rather than rethrown, so the
					// callback simply ends and the MessageCollector check after invoke runs next.
					LOGGER.error(inBizViolation.getMessage());
				}
			}
		});
		assertFalse("testFindVisiblePositionablesCurrentTimeframe(): 2", msg.containsMessage());

		/*
		 * CASE 2 Queried bin has a unit but no wi is associated with the current visit.
		 */
		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// METAFIELDS is passed from here on because the assertions read UNIT_ID and
				// WI_IS_ALMOST_CURRENT from each value object.
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.CURRENT, METAFIELDS);
				assertEquals(1, positionables.size());
				assertEquals(ORIGIN, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				// With no wi yet, the test expects no almost-current value at all, as opposed to
				// the explicit false seen once a wi destination is shown.
				assertNull(positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));

				// The work queue named TEST of type YARD is found or created; every wi in this
				// class is placed on it.
				WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.YARD);
				// The unit is hydrated again from _ufvKey, since the object made in the previous
				// callback is not reachable here; the wi then hangs off its yard visit for the
				// thread's yard.
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(_ufvKey);
				UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());

				// The wi is created PLANNED with no position given; its key is kept in _wi1Key so
				// later steps can hydrate it and move it through CARRY_UNDERWAY, CARRY_COMPLETE,
				// PUT_COMPLETE and COMPLETE.
				WorkInstruction wi = InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
				_wi1Key = wi.getPrimaryKey();
				assertNotNull(wi);
				_hibernateApi.flush();
			}
		});
		assertFalse("testFindVisiblePositionablesCurrentTimeframe(): 3", msg.containsMessage());

		/*
		 * CASE 3 Queried bin has a unit and the only wi it has is an active planned wi in the current timeframe which states it is to move to an
		 * elsewhere position.
		 */
		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.CURRENT, METAFIELDS);
				// A PLANNED wi does not change the CURRENT view: the unit is still expected once
				// at ORIGIN with no almost-current value.
				assertEquals(1, positionables.size());
				assertEquals(ORIGIN, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertNull(positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));

				WorkInstruction wi = WorkInstruction.hydrate(_wi1Key);
				// The stage change is followed by _hibernateApi.update so it is saved with this
				// transaction; its effect is checked by the query in the next invoke.
				wi.updateWiMoveStage(WiMoveStageEnum.CARRY_UNDERWAY);
				_hibernateApi.update(wi);
			}
		});
		assertFalse("testFindVisiblePositionablesCurrentTimeframe(): 4", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
							TimeFrame.CURRENT, METAFIELDS);
					// Once the carry is underway, the unit is expected to vanish from the CURRENT
					// view even though its slot is still ORIGIN, giving a size of 0.
					assertEquals(0, positionables.size());

					WorkInstruction wi = WorkInstruction.hydrate(_wi1Key);
					// The destination is a yard position in DESTINATION sized by the unit's basic
					// length; the later expectation of 1 at DESTINATION from the block query shows
					// that slot lies in the test block.
					wi.setFieldValue(MovesField.WI_POSITION,
							LocPosition.createYardPosition(ContextHelper.getThreadYard(), DESTINATION, null, wi.getWiUfv().getBasicLength(), true));
					_hibernateApi.update(wi);
				}
				catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation.getMessage());
				}
			}
		});
		assertFalse("testFindVisiblePositionablesCurrentTimeframe(): 5", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.CURRENT, METAFIELDS);
				// Giving the wi an in-block destination does not bring the unit back while the
				// carry is underway: still 0.
				assertEquals(0, positionables.size());
				WorkInstruction wi = WorkInstruction.hydrate(_wi1Key);
				wi.updateWiMoveStage(WiMoveStageEnum.CARRY_COMPLETE);
				_hibernateApi.update(wi);
			}
		});
		assertFalse("testFindVisiblePositionablesCurrentTimeframe(): 6", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.CURRENT, METAFIELDS);
				// At CARRY_COMPLETE the unit shows at DESTINATION with the flag explicitly false;
				// the Boolean cast is unboxed for assertFalse, so a null flag here throws
				// NullPointerException instead of failing an assertion.
				assertEquals(1, positionables.size());
				assertEquals(DESTINATION, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertFalse((Boolean) positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));

				WorkInstruction wi = WorkInstruction.hydrate(_wi1Key);
				wi.updateWiMoveStage(WiMoveStageEnum.PUT_COMPLETE);
				_hibernateApi.update(wi);
			}
		});
		assertFalse("testFindVisiblePositionablesCurrentTimeframe(): 7", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.CURRENT, METAFIELDS);
				// After PUT_COMPLETE the unit is expected back at ORIGIN with no almost-current
				// value; this test never moves the unit itself, so its recorded slot stays ORIGIN.
				assertEquals(1, positionables.size());
				assertEquals(ORIGIN, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertNull(positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));

				WorkInstruction wi = WorkInstruction.hydrate(_wi1Key);
				wi.updateWiMoveStage(WiMoveStageEnum.COMPLETE);
				_hibernateApi.update(wi);
			}
		});
		assertFalse("testFindVisiblePositionablesCurrentTimeframe(): 8", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.CURRENT, METAFIELDS);
				// COMPLETE gives the same view as PUT_COMPLETE: one positionable at ORIGIN with no
				// flag.
				assertEquals(1, positionables.size());
				assertEquals(ORIGIN, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertNull(positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));
			}
		});
		assertFalse("testFindVisiblePositionablesCurrentTimeframe(): 9", msg.containsMessage());
	}

	/**
	 * Same stage walk as the CURRENT test but in the FUTURE timeframe, where the first stages
	 * differ. Expected trace: no unit gives 0; unit at ORIGIN without wi gives 1 at ORIGIN; a
	 * PLANNED wi with no position gives 0; CARRY_UNDERWAY gives 0 until the wi gets DESTINATION,
	 * then 1 at DESTINATION with flag false; CARRY_COMPLETE keeps 1 at DESTINATION; PUT_COMPLETE
	 * and COMPLETE give 1 at ORIGIN.
	 */
	public void testFindVisiblePositionablesFutureTimeframe() throws Exception {
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Each timeframe test purges the same equipment id first, so they may run in any
				// order against the shared block.
				InventoryTestUtils.purgeUnitsByEqId(EQUIPMENT_ID);
			}
		});
		assertFalse("testFindVisiblePositionablesFutureTimeframe(): 1", msg.containsMessage());

		/*
		 * CASE 1 There is no unit in the given bin.
		 */
		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
							TimeFrame.FUTURE, null);
					assertEquals(0, positionables.size());

					CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
					CarrierVisit vesselVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

					UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(EQUIPMENT_ID, UfvTransitStateEnum.S40_YARD, truckVisit, vesselVisit, ORIGIN);
					_ufvKey = ufv.getPrimaryKey();
					assertNotNull(ufv);
					_hibernateApi.flush();
				}
				catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation.getMessage());
				}
			}
		});
		assertFalse("testFindVisiblePositionablesFutureTimeframe(): 2", msg.containsMessage());

		/*
		 * CASE 2 Queried bin has unit but does not have any wis attached. The unit should appear as the starting position is known.
		 */
		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.FUTURE, METAFIELDS);
				// With no wi attached, FUTURE agrees with CURRENT: one entry at ORIGIN with no
				// almost-current value.
				assertEquals(1, positionables.size());
				assertEquals(ORIGIN, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertNull(positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));

				WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.YARD);
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(_ufvKey);
				UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());

				WorkInstruction wi = InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
				_wi1Key = wi.getPrimaryKey();
				assertNotNull(wi);
				_hibernateApi.flush();
			}
		});
		assertFalse("testFindVisiblePositionablesFutureTimeframe(): 3", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.FUTURE, METAFIELDS);
				// Unlike CURRENT, a PLANNED wi already hides the unit from the FUTURE view while
				// its destination is unset, so nothing is expected in the block.
				assertEquals(0, positionables.size());

				WorkInstruction wi = WorkInstruction.hydrate(_wi1Key);
				wi.updateWiMoveStage(WiMoveStageEnum.CARRY_UNDERWAY);
				_hibernateApi.update(wi);
			}
		});
		assertFalse("testFindVisiblePositionablesFutureTimeframe(): 4", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
							TimeFrame.FUTURE, METAFIELDS);
					assertEquals(0, positionables.size());

					WorkInstruction wi = WorkInstruction.hydrate(_wi1Key);
					wi.setFieldValue(MovesField.WI_POSITION,
							LocPosition.createYardPosition(ContextHelper.getThreadYard(), DESTINATION, null, wi.getWiUfv().getBasicLength(), true));
					_hibernateApi.update(wi);
				}
				catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation.getMessage());
				}
			}
		});
		assertFalse("testFindVisiblePositionablesFutureTimeframe(): 5", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.FUTURE, METAFIELDS);
				// With the destination set, FUTURE shows the unit at DESTINATION while the carry
				// is still underway, where the CURRENT test expected 0 for the same state.
				assertEquals(1, positionables.size());
				assertEquals(DESTINATION, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertFalse((Boolean) positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));

				WorkInstruction wi = WorkInstruction.hydrate(_wi1Key);
				wi.updateWiMoveStage(WiMoveStageEnum.CARRY_COMPLETE);
				_hibernateApi.update(wi);
			}
		});
		assertFalse("testFindVisiblePositionablesFutureTimeframe(): 6", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.FUTURE, METAFIELDS);
				// CARRY_COMPLETE gives the same answer as CARRY_UNDERWAY in this timeframe:
				// DESTINATION with flag false.
				assertEquals(1, positionables.size());
				assertEquals(DESTINATION, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertFalse((Boolean) positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));

				WorkInstruction wi = WorkInstruction.hydrate(_wi1Key);
				wi.updateWiMoveStage(WiMoveStageEnum.PUT_COMPLETE);
				_hibernateApi.update(wi);
			}
		});
		assertFalse("testFindVisiblePositionablesFutureTimeframe(): 7", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.FUTURE, METAFIELDS);
				// After PUT_COMPLETE the unit is expected back at ORIGIN, the slot it was created
				// in.
				assertEquals(1, positionables.size());
				assertEquals(ORIGIN, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertNull(positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));

				WorkInstruction wi = WorkInstruction.hydrate(_wi1Key);
				wi.updateWiMoveStage(WiMoveStageEnum.COMPLETE);
				_hibernateApi.update(wi);
			}
		});
		assertFalse("testFindVisiblePositionablesFutureTimeframe(): 7", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.FUTURE, METAFIELDS);
				assertEquals(1, positionables.size());
				assertEquals(ORIGIN, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertNull(positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));
			}
		});
		assertFalse("testFindVisiblePositionablesFutureTimeframe(): 7", msg.containsMessage());
	}

	/**
	 * Runs the stage walk in the COMPOSITE timeframe, asking both the block query and the stack
	 * query each time and expecting identical answers. Expected trace: 0; 1 at ORIGIN with no wi
	 * and with a PLANNED wi; 0 at CARRY_UNDERWAY; 1 at DESTINATION once set and at CARRY_COMPLETE;
	 * then, back at PLANNED with the destination kept, 2 entries, ORIGIN first and DESTINATION
	 * second; PUT_COMPLETE and COMPLETE give 1 at ORIGIN.
	 */
	public void testFindVisiblePositionablesCompositeTimeframe() throws Exception {
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				InventoryTestUtils.purgeUnitsByEqId(EQUIPMENT_ID);
			}
		});
		assertFalse("testFindVisiblePositionablesCompositeTimeframe(): 1", msg.containsMessage());

		/*
		 * CASE 1 There is no unit in the given bin.
		 */
		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The timer is created in the first callback and stored on _ct so later callbacks
				// of this test report their intervals on the same instance; it writes through
				// LOGGER.
				_ct = new CodeTimer(LOGGER);
				try {
					InventoryTestUtils.purgeUnitsByEqId(EQUIPMENT_ID);

					List<IPositionable> positionables;

					// Block.
					_ct.reportInterval("Case 1 (block) - Start", true);
					// The block query gets the block key, while the stack query further down gets
					// the stack keys collected in setUp; both run on the same state.
					positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }), TimeFrame.COMPOSITE,
							null);
					assertEquals(0, positionables.size());
					// Start and end reports bracket each query, so the log shows the time spent by
					// the block form and the stack form separately.
					_ct.reportInterval("Case 1 (block) - End");

					// Stacks.
					_ct.reportInterval("Case 1 (stacks) - Start", true);
					positionables = getYardInventoryFinder().findVisiblePositionablesForYardStacks(_stackGkeys, TimeFrame.COMPOSITE, null);
					assertEquals(0, positionables.size());
					_ct.reportInterval("Case 1 (stacks) - End");

					CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
					CarrierVisit vesselVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

					UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(EQUIPMENT_ID, UfvTransitStateEnum.S40_YARD, truckVisit, vesselVisit, ORIGIN);
					_ufvKey = ufv.getPrimaryKey();
					assertNotNull(ufv);
					_hibernateApi.flush();
				}
				catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation.getMessage());
				}
			}
		});
		assertFalse("testFindVisiblePositionablesCompositeTimeframe(): 2", msg.containsMessage());

		/*
		 * CASE 2 Queried bin has a unit but no wi is associated with the current visit.
		 */
		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables;

				// Block.
				_ct.reportInterval("Case 2 (block) - Start", true);
				positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }), TimeFrame.COMPOSITE,
						METAFIELDS);
				// Both forms must return the single unit at ORIGIN with no almost-current value.
				assertEquals(1, positionables.size());
				assertEquals(ORIGIN, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertNull(positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));
				_ct.reportInterval("Case 2 (block) - End");

				// Stacks.
				_ct.reportInterval("Case 2 (stacks) - Start", true);
				positionables = getYardInventoryFinder().findVisiblePositionablesForYardStacks(_stackGkeys, TimeFrame.COMPOSITE, METAFIELDS);
				assertEquals(1, positionables.size());
				assertEquals(ORIGIN, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertNull(positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));
				_ct.reportInterval("Case 2 (stacks) - End");

				WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.YARD);
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(_ufvKey);
				UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());

				WorkInstruction wi = InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
				_wi1Key = wi.getPrimaryKey();
				assertNotNull(wi);
				_hibernateApi.flush();
			}
		});
		assertFalse("testFindVisiblePositionablesCompositeTimeframe(): 3", msg.containsMessage());

		/*
		 * CASE 3 Queried bin has a unit and the only wi it has is an active planned wi in the current timeframe which states it is to move to an
		 * elsewhere position.
		 */
		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables;

				// Block.
				_ct.reportInterval("Case 3 (block) - Start", true);
				positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }), TimeFrame.COMPOSITE,
						METAFIELDS);
				assertEquals(1, positionables.size());
				assertEquals(ORIGIN, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertNull(positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));
				_ct.reportInterval("Case 3 (block) - End");

				// Stacks.
				_ct.reportInterval("Case 3 (stacks) - Start", true);
				positionables = getYardInventoryFinder().findVisiblePositionablesForYardStacks(_stackGkeys, TimeFrame.COMPOSITE, METAFIELDS);
				assertEquals(1, positionables.size());
				assertEquals(ORIGIN, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertNull(positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));
				_ct.reportInterval("Case 3 (stacks) - End");

				WorkInstruction wi = WorkInstruction.hydrate(_wi1Key);
				wi.updateWiMoveStage(WiMoveStageEnum.CARRY_UNDERWAY);
				_hibernateApi.update(wi);
			}
		});
		assertFalse("testFindVisiblePositionablesCompositeTimeframe(): 4", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					List<IPositionable> positionables;

					// Block.
					_ct.reportInterval("Case 4 (block) - Start", true);
					positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
							TimeFrame.COMPOSITE, METAFIELDS);
					// Both query forms must agree on 0 at CARRY_UNDERWAY before any destination is
					// set.
					assertEquals(0, positionables.size());
					_ct.reportInterval("Case 4 (block) - End");

					// Stacks.
					_ct.reportInterval("Case 4 (stacks) - Start", true);
					positionables = getYardInventoryFinder().findVisiblePositionablesForYardStacks(_stackGkeys, TimeFrame.COMPOSITE, METAFIELDS);
					assertEquals(0, positionables.size());
					_ct.reportInterval("Case 4 (stacks) - End");

					WorkInstruction wi = WorkInstruction.hydrate(_wi1Key);
					wi.setFieldValue(MovesField.WI_POSITION,
							LocPosition.createYardPosition(ContextHelper.getThreadYard(), DESTINATION, null, wi.getWiUfv().getBasicLength(), true));
					_hibernateApi.update(wi);
				}
				catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation.getMessage());
				}
			}
		});
		assertFalse("testFindVisiblePositionablesCompositeTimeframe(): 5", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables;

				// Block.
				_ct.reportInterval("Case 5 (block) - Start", true);
				positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }), TimeFrame.COMPOSITE,
						METAFIELDS);
				assertEquals(1, positionables.size());
				// Once the destination is set, both forms expect the unit at DESTINATION with flag
				// false even though the carry is still underway.
				assertEquals(DESTINATION, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertFalse((Boolean) positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));
				_ct.reportInterval("Case 5 (block) - End");

				// Stacks.
				_ct.reportInterval("Case 5 (stacks) - Start", true);
				positionables = getYardInventoryFinder().findVisiblePositionablesForYardStacks(_stackGkeys, TimeFrame.COMPOSITE, METAFIELDS);
				assertEquals(1, positionables.size());
				assertEquals(DESTINATION, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertFalse((Boolean) positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));
				_ct.reportInterval("Case 5 (stacks) - End");

				WorkInstruction wi = WorkInstruction.hydrate(_wi1Key);
				wi.updateWiMoveStage(WiMoveStageEnum.CARRY_COMPLETE);
				_hibernateApi.update(wi);
			}
		});
		assertFalse("testFindVisiblePositionablesCompositeTimeframe(): 6", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables;

				// Block.
				_ct.reportInterval("Case 6 (block) - Start", true);
				positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }), TimeFrame.COMPOSITE,
						METAFIELDS);
				assertEquals(1, positionables.size());
				assertEquals(DESTINATION, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertFalse((Boolean) positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));
				_ct.reportInterval("Case 6 (block) - End");

				// Stacks.
				_ct.reportInterval("Case 6 (stacks) - Start", true);
				positionables = getYardInventoryFinder().findVisiblePositionablesForYardStacks(_stackGkeys, TimeFrame.COMPOSITE, METAFIELDS);
				assertEquals(1, positionables.size());
				assertEquals(DESTINATION, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertFalse((Boolean) positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));
				_ct.reportInterval("Case 6 (stacks) - End");

				WorkInstruction wi = WorkInstruction.hydrate(_wi1Key);
				// Resetting to PLANNED while keeping the DESTINATION position sets up the one
				// state in this test where the unit is expected twice.
				wi.updateWiMoveStage(WiMoveStageEnum.PLANNED);
				_hibernateApi.update(wi);
			}
		});
		assertFalse("testFindVisiblePositionablesCompositeTimeframe(): 7", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables;

				// Block.
				_ct.reportInterval("Case 7 (block) - Start", true);
				positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }), TimeFrame.COMPOSITE,
						METAFIELDS);
				// Two positionables for one unit: index 0 is its present slot ORIGIN and index 1
				// the planned DESTINATION. Only the destination entry is checked for flag false,
				// and the order ORIGIN then DESTINATION is asserted for both query forms.
				assertEquals(2, positionables.size());
				assertEquals(ORIGIN, positionables.get(0).getPosSlot());
				assertEquals(DESTINATION, positionables.get(1).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertFalse((Boolean) positionables.get(1).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));
				_ct.reportInterval("Case 7 (block) - End");

				// Stacks.
				_ct.reportInterval("Case 7 (stacks) - Start", true);
				positionables = getYardInventoryFinder().findVisiblePositionablesForYardStacks(_stackGkeys, TimeFrame.COMPOSITE, METAFIELDS);
				assertEquals(2, positionables.size());
				assertEquals(ORIGIN, positionables.get(0).getPosSlot());
				assertEquals(DESTINATION, positionables.get(1).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertFalse((Boolean) positionables.get(1).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));
				_ct.reportInterval("Case 7 (stacks) - End");

				WorkInstruction wi = WorkInstruction.hydrate(_wi1Key);
				wi.updateWiMoveStage(WiMoveStageEnum.PUT_COMPLETE);
				_hibernateApi.update(wi);
			}
		});
		assertFalse("testFindVisiblePositionablesCompositeTimeframe(): 8", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables;

				// Block.
				_ct.reportInterval("Case 8 (block) - Start", true);
				positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }), TimeFrame.COMPOSITE,
						METAFIELDS);
				// After PUT_COMPLETE the planned entry is gone and only ORIGIN remains, with no
				// flag.
				assertEquals(1, positionables.size());
				assertEquals(ORIGIN, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertNull(positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));
				_ct.reportInterval("Case 8 (block) - End");

				// Stacks.
				_ct.reportInterval("Case 8 (stacks) - Start", true);
				positionables = getYardInventoryFinder().findVisiblePositionablesForYardStacks(_stackGkeys, TimeFrame.COMPOSITE, METAFIELDS);
				assertEquals(1, positionables.size());
				assertEquals(ORIGIN, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertNull(positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));
				_ct.reportInterval("Case 8 (stacks) - End");

				WorkInstruction wi = WorkInstruction.hydrate(_wi1Key);
				wi.updateWiMoveStage(WiMoveStageEnum.COMPLETE);
				_hibernateApi.update(wi);
			}
		});
		assertFalse("testFindVisiblePositionablesCompositeTimeframe(): 9", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables;

				// Block.
				_ct.reportInterval("Case 9 (block) - Start", true);
				positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }), TimeFrame.COMPOSITE,
						METAFIELDS);
				assertEquals(1, positionables.size());
				assertEquals(ORIGIN, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertNull(positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));
				_ct.reportInterval("Case 9 (block) - End");

				// Stacks.
				_ct.reportInterval("Case 9 (stacks) - Start", true);
				positionables = getYardInventoryFinder().findVisiblePositionablesForYardStacks(_stackGkeys, TimeFrame.COMPOSITE, METAFIELDS);
				assertEquals(1, positionables.size());
				assertEquals(ORIGIN, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertNull(positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));
				_ct.reportInterval("Case 9 (stacks) - End");
			}
		});
		assertFalse("testFindVisiblePositionablesCompositeTimeframe(): 10", msg.containsMessage());
	}

	/**
	 * Checks a unit with no slot and two planned wis: the first to INTERMEDIATE, the second at
	 * first to a yard position with no slot and later to DESTINATION. Expected COMPOSITE trace for
	 * the block: 1 at INTERMEDIATE, also after the first wi is underway; 2, INTERMEDIATE then
	 * DESTINATION, once the second wi has a destination and still at CARRY_COMPLETE; 1 at
	 * DESTINATION after PUT_COMPLETE and COMPLETE; and 3, ORIGIN, INTERMEDIATE, DESTINATION, after
	 * the unit is placed at ORIGIN and the first wi reset to PLANNED.
	 */
	public void testFindVisibleIntermediatePositionablesCompositeTimeframe() throws Exception {
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				InventoryTestUtils.purgeUnitsByEqId(EQUIPMENT_ID);
			}
		});
		assertFalse("testFindVisibleIntermediatePositionablesCompositeTimeframe(): 1", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
					CarrierVisit vesselVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

					// The last argument is null, so the unit is created without a slot; the first
					// query therefore expects it only at the first wi's INTERMEDIATE target.
					UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(EQUIPMENT_ID, UfvTransitStateEnum.S40_YARD, truckVisit, vesselVisit, null);
					_ufvKey = ufv.getPrimaryKey();
					assertNotNull(ufv);

					WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.YARD);
					UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
					// The yard visit key is kept because the final step hydrates the yard visit
					// again to build a position for the unit.
					_uyvKey = uyv.getPrimaryKey();

					// The first wi is planned to INTERMEDIATE with explicit move number 1.0; its
					// key goes to _wi1Key for later stage changes.
					LocPosition firstPosition = LocPosition.createYardPosition(uyv.getUyvYard(), INTERMEDIATE, null, uyv.getUyvUfv().getBasicLength(), true);
					WorkInstruction firstWi = InventoryTestUtils
							.createWorkInstruction(uyv, wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED, firstPosition, 1.0);
					assertNotNull(firstWi);
					_wi1Key = firstWi.getPrimaryKey();

					// The second position has a null slot and false for the last flag, so at first
					// the second wi points outside every bin of the block. Its move number comes
					// from firstWi.calculateNewWiMoveNumberNext(), which after 1.0 yields 2.0 per
					// the assertions in testFindWiValuesPlannedFromYardBins.
					LocPosition secondPosition = LocPosition.createYardPosition(uyv.getUyvYard(), null, null, uyv.getUyvUfv().getBasicLength(), false);
					WorkInstruction secondWi = InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED,
							secondPosition, firstWi.calculateNewWiMoveNumberNext());
					_wi2Key = secondWi.getPrimaryKey();
					assertNotNull(secondWi);

					_hibernateApi.flush();
				}
				catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation.getMessage());
				}
			}
		});
		assertFalse("testFindVisibleIntermediatePositionablesCompositeTimeframe(): 2", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Only the INTERMEDIATE entry is expected: the unit has no slot and the second
				// wi's target is not a block bin.
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.COMPOSITE, METAFIELDS);
				assertEquals(1, positionables.size());
				assertEquals(INTERMEDIATE, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));

				WorkInstruction firstWi = WorkInstruction.hydrate(_wi1Key);
				firstWi.updateWiMoveStage(WiMoveStageEnum.CARRY_UNDERWAY);
				_hibernateApi.update(firstWi);
			}
		});
		assertFalse("testFindVisibleIntermediatePositionablesCompositeTimeframe(): 3", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(
							Arrays.asList(new Serializable[] { _blockGkey }), TimeFrame.COMPOSITE, METAFIELDS);
					// With the first wi underway the unit is still expected at INTERMEDIATE,
					// unlike the single-wi tests where an underway carry emptied the block.
					assertEquals(1, positionables.size());
					assertEquals(INTERMEDIATE, positionables.get(0).getPosSlot());
					assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));

					WorkInstruction secondWi = WorkInstruction.hydrate(_wi2Key);
					secondWi.setFieldValue(MovesField.WI_POSITION,
							LocPosition.createYardPosition(ContextHelper.getThreadYard(), DESTINATION, null, secondWi.getWiUfv().getBasicLength(), true));
					_hibernateApi.update(secondWi);
				}
				catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation.getMessage());
				}
			}
		});
		assertFalse("testFindVisibleIntermediatePositionablesCompositeTimeframe(): 4", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.COMPOSITE, METAFIELDS);
				// With both targets in the block the unit appears twice, ordered by move:
				// INTERMEDIATE from the first wi, then DESTINATION from the second; here the flag
				// checked is on index 0.
				assertEquals(2, positionables.size());
				assertEquals(INTERMEDIATE, positionables.get(0).getPosSlot());
				assertEquals(DESTINATION, positionables.get(1).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertFalse((Boolean) positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));

				WorkInstruction firstWi = WorkInstruction.hydrate(_wi1Key);
				firstWi.updateWiMoveStage(WiMoveStageEnum.CARRY_COMPLETE);
				_hibernateApi.update(firstWi);
			}
		});
		assertFalse("testFindVisibleIntermediatePositionablesCompositeTimeframe(): 5", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.COMPOSITE, METAFIELDS);
				assertEquals(2, positionables.size());
				// CARRY_COMPLETE on the first wi leaves both entries and their order unchanged.
				assertEquals(INTERMEDIATE, positionables.get(0).getPosSlot());
				assertEquals(DESTINATION, positionables.get(1).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertFalse((Boolean) positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));

				WorkInstruction firstWi = WorkInstruction.hydrate(_wi1Key);
				firstWi.updateWiMoveStage(WiMoveStageEnum.PUT_COMPLETE);
				_hibernateApi.update(firstWi);
			}
		});
		assertFalse("testFindVisibleIntermediatePositionablesCompositeTimeframe(): 6", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.COMPOSITE, METAFIELDS);
				// After PUT_COMPLETE on the first wi, its INTERMEDIATE entry drops out and only
				// the second wi's DESTINATION remains, still flagged false.
				assertEquals(1, positionables.size());
				assertEquals(DESTINATION, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertFalse((Boolean) positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));

				WorkInstruction firstWi = WorkInstruction.hydrate(_wi1Key);
				firstWi.updateWiMoveStage(WiMoveStageEnum.COMPLETE);
				_hibernateApi.update(firstWi);
			}
		});
		assertFalse("testFindVisibleIntermediatePositionablesCompositeTimeframe(): 7", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.COMPOSITE, METAFIELDS);
				assertEquals(1, positionables.size());
				// COMPLETE on the first wi gives the same single DESTINATION entry as PUT_COMPLETE
				// did.
				assertEquals(DESTINATION, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertFalse((Boolean) positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));
			}
		});
		assertFalse("testFindVisibleIntermediatePositionablesCompositeTimeframe(): 8", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitYardVisit uyv = UnitYardVisit.hydrate(_uyvKey);
					LocPosition newPosition = LocPosition
							.createYardPosition(uyv.getUyvYard(), ORIGIN, null, uyv.getUyvUfv().getBasicLength(), true);
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(_ufvKey);
					// moveOrCorrectPosition records a yard move of the unit to ORIGIN with a
					// default move info bean dated now, giving the unit a slot in the block for
					// the first time; the first wi is then reset to PLANNED so it counts again.
					ufv.moveOrCorrectPosition(newPosition, MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.YardMove, new Date()));
					_hibernateApi.update(ufv);
					WorkInstruction firstWi = WorkInstruction.hydrate(_wi1Key);
					firstWi.updateWiMoveStage(WiMoveStageEnum.PLANNED);
					_hibernateApi.update(firstWi);
				}
				catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation.getMessage());
				}
			}
		});
		assertFalse("testFindVisibleIntermediatePositionablesCompositeTimeframe(): 9", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.COMPOSITE, METAFIELDS);
				// Three entries for one unit, in order: its own slot ORIGIN, then INTERMEDIATE,
				// then DESTINATION, with the INTERMEDIATE entry's flag false.
				assertEquals(3, positionables.size());
				assertEquals(ORIGIN, positionables.get(0).getPosSlot());
				assertEquals(INTERMEDIATE, positionables.get(1).getPosSlot());
				assertEquals(DESTINATION, positionables.get(2).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertFalse((Boolean) positionables.get(1).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));
			}
		});
		assertFalse("testFindVisibleIntermediatePositionablesCompositeTimeframe(): 10", msg.containsMessage());
	}

	/**
	 * Stage walk in the IMMINENT timeframe, which adds CARRY_READY and the definite-move flag.
	 * Expected trace: 0; 1 at ORIGIN without wi and with a PLANNED wi; 0 at CARRY_UNDERWAY; 1 at
	 * DESTINATION once set; at CARRY_READY 2 entries, ORIGIN then DESTINATION; 1 at ORIGIN after
	 * PUT_COMPLETE and after COMPLETE; and 2 entries again once the wi is back at PLANNED with
	 * WI_IS_DEFINITE_MOVE true.
	 */
	public void testFindVisiblePositionablesImminentTimeframe() throws Exception {
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				InventoryTestUtils.purgeUnitsByEqId(EQUIPMENT_ID);
			}
		});
		assertFalse("testFindVisiblePositionablesImminentTimeframe(): 1", msg.containsMessage());

		/*
		 * CASE 1 There is no unit in the given bin.
		 */
		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
							TimeFrame.IMMINENT, null);
					assertEquals(0, positionables.size());

					CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
					CarrierVisit vesselVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

					UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(EQUIPMENT_ID, UfvTransitStateEnum.S40_YARD, truckVisit, vesselVisit, ORIGIN);
					_ufvKey = ufv.getPrimaryKey();
					assertNotNull(ufv);
					_hibernateApi.flush();
				}
				catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation.getMessage());
				}
			}
		});
		assertFalse("testFindVisiblePositionablesImminentTimeframe(): 2", msg.containsMessage());

		/*
		 * CASE 2 Queried bin has unit but does not have any wis attached. The unit should appear as the starting position is known.
		 */
		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.IMMINENT, METAFIELDS);
				assertEquals(1, positionables.size());
				assertEquals(ORIGIN, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertNull(positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));

				WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.YARD);
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(_ufvKey);
				UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());

				WorkInstruction wi = InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
				_wi1Key = wi.getPrimaryKey();
				assertNotNull(wi);
				_hibernateApi.flush();
			}
		});
		assertFalse("testFindVisiblePositionablesImminentTimeframe(): 3", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.IMMINENT, METAFIELDS);
				// A plain PLANNED wi with no position leaves the IMMINENT view as in CURRENT: one
				// entry at ORIGIN with no flag.
				assertEquals(1, positionables.size());
				assertEquals(ORIGIN, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertNull(positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));

				WorkInstruction wi = WorkInstruction.hydrate(_wi1Key);
				wi.updateWiMoveStage(WiMoveStageEnum.CARRY_UNDERWAY);
				_hibernateApi.update(wi);
			}
		});
		assertFalse("testFindVisiblePositionablesImminentTimeframe(): 4", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
							TimeFrame.IMMINENT, METAFIELDS);
					// As in the other timeframes, an underway carry with no destination is
					// expected to empty the block.
					assertEquals(0, positionables.size());

					WorkInstruction wi = WorkInstruction.hydrate(_wi1Key);
					wi.setFieldValue(MovesField.WI_POSITION,
							LocPosition.createYardPosition(ContextHelper.getThreadYard(), DESTINATION, null, wi.getWiUfv().getBasicLength(), true));
					_hibernateApi.update(wi);
				}
				catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation.getMessage());
				}
			}
		});
		assertFalse("testFindVisiblePositionablesImminentTimeframe(): 5", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.IMMINENT, METAFIELDS);
				assertEquals(1, positionables.size());
				assertEquals(DESTINATION, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertFalse((Boolean) positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));

				WorkInstruction wi = WorkInstruction.hydrate(_wi1Key);
				// CARRY_READY is set while the wi still holds DESTINATION; the next query expects
				// both the origin and the destination entries.
				wi.updateWiMoveStage(WiMoveStageEnum.CARRY_READY);
				_hibernateApi.update(wi);
			}
		});
		assertFalse("testFindVisiblePositionablesImminentTimeframe(): 6", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.IMMINENT, METAFIELDS);
				// At CARRY_READY both the unit's slot and the wi target are expected: ORIGIN at
				// index 0, DESTINATION at index 1 with flag false.
				assertEquals(2, positionables.size());
				assertEquals(ORIGIN, positionables.get(0).getPosSlot());
				assertEquals(DESTINATION, positionables.get(1).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertFalse((Boolean) positionables.get(1).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));

				WorkInstruction wi = WorkInstruction.hydrate(_wi1Key);
				wi.updateWiMoveStage(WiMoveStageEnum.PUT_COMPLETE);
				_hibernateApi.update(wi);
			}
		});
		assertFalse("testFindVisiblePositionablesImminentTimeframe(): 7", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.IMMINENT, METAFIELDS);
				// After PUT_COMPLETE only ORIGIN remains, with no almost-current value.
				assertEquals(1, positionables.size());
				assertEquals(ORIGIN, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertNull(positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));

				WorkInstruction wi = WorkInstruction.hydrate(_wi1Key);
				wi.updateWiMoveStage(WiMoveStageEnum.COMPLETE);
				_hibernateApi.update(wi);
			}
		});
		assertFalse("testFindVisiblePositionablesImminentTimeframe(): 8", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.IMMINENT, METAFIELDS);
				assertEquals(1, positionables.size());
				assertEquals(ORIGIN, positionables.get(0).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertNull(positionables.get(0).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));

				WorkInstruction wi = WorkInstruction.hydrate(_wi1Key);
				wi.updateWiMoveStage(WiMoveStageEnum.PLANNED);
				// Back at PLANNED, but now with DESTINATION kept and WI_IS_DEFINITE_MOVE true;
				// earlier in this test a PLANNED wi without a destination gave only the ORIGIN
				// entry.
				wi.setFieldValue(MovesField.WI_IS_DEFINITE_MOVE, true);
				_hibernateApi.update(wi);
			}
		});
		assertFalse("testFindVisiblePositionablesImminentTimeframe(): 9", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.IMMINENT, METAFIELDS);
				// A definite PLANNED wi is expected to show like CARRY_READY: two entries, ORIGIN
				// then DESTINATION, with the destination flag false.
				assertEquals(2, positionables.size());
				assertEquals(ORIGIN, positionables.get(0).getPosSlot());
				assertEquals(DESTINATION, positionables.get(1).getPosSlot());
				assertEquals(EQUIPMENT_ID, positionables.get(0).getValueObject().getFieldValue(UnitField.UNIT_ID));
				assertFalse((Boolean) positionables.get(1).getValueObject().getFieldValue(MovesField.WI_IS_ALMOST_CURRENT));
			}
		});
		assertFalse("testFindVisiblePositionablesImminentTimeframe(): 9", msg.containsMessage());
	}

	/**
	 * Builds three units in one transaction, each at its own origin with one definite CARRY_READY
	 * wi to its own destination, then expects the IMMINENT block query to return 6 positionables.
	 * ORIGIN4 and DESTINATION hold the same slot string, so unit 4 starts in the slot unit 1 is
	 * planned to, and the count of 6 still requires two separate entries for that slot.
	 */
	public void testMultipleVisiblePositionablesImminentTimeframe() throws Exception {
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				InventoryTestUtils.purgeUnitsByEqId(EQUIPMENT_ID);
				InventoryTestUtils.purgeUnitsByEqId(EQUIPMENT_3);
				InventoryTestUtils.purgeUnitsByEqId(EQUIPMENT_4);
			}
		});
		assertFalse("testMultipleVisiblePositionablesImminentTimeframe(): 1", msg.containsMessage());

		/*
		 * CASE 1 There is no unit in the given bin.
		 */
		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
							TimeFrame.IMMINENT, null);
					assertEquals(0, positionables.size());

					CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
					CarrierVisit vesselVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
					// The first unit is built directly in the final state of the single-unit
					// imminent test: at ORIGIN, with a wi to DESTINATION at CARRY_READY marked
					// definite.
					UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(EQUIPMENT_ID, UfvTransitStateEnum.S40_YARD, truckVisit, vesselVisit, ORIGIN);
					assertNotNull(ufv);

					WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.YARD);
					UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
					WorkInstruction wi = InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
					assertNotNull(wi);

					wi.setFieldValue(MovesField.WI_POSITION,
							LocPosition.createYardPosition(ContextHelper.getThreadYard(), DESTINATION, null, wi.getWiUfv().getBasicLength(), true));
					wi.updateWiMoveStage(WiMoveStageEnum.CARRY_READY);
					wi.setFieldValue(MovesField.WI_IS_DEFINITE_MOVE, true);

					// Second unit with its own WI.
					CarrierVisit truckVisit3 = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
					CarrierVisit vesselVisit3 = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
					// Each further unit gets its own visit lookups and its own origin and
					// destination constants; all three wis share the work queue wq.
					UnitFacilityVisit ufv3 = InventoryTestUtils.makeUfv(EQUIPMENT_3, UfvTransitStateEnum.S40_YARD, truckVisit3, vesselVisit3, ORIGIN3);
					assertNotNull(ufv3);

					UnitYardVisit uyv3 = ufv3.getUyvForYard(ContextHelper.getThreadYard());
					WorkInstruction wi3 = InventoryTestUtils.createWorkInstruction(uyv3, wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
					assertNotNull(wi3);

					wi3.setFieldValue(MovesField.WI_POSITION,
							LocPosition.createYardPosition(ContextHelper.getThreadYard(), DESTINATION3, null, wi3.getWiUfv().getBasicLength(), true));
					wi3.updateWiMoveStage(WiMoveStageEnum.CARRY_READY);
					wi3.setFieldValue(MovesField.WI_IS_DEFINITE_MOVE, true);

					// Third unit with its own WI.
					CarrierVisit truckVisit4 = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
					CarrierVisit vesselVisit4 = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
					UnitFacilityVisit ufv4 = InventoryTestUtils.makeUfv(EQUIPMENT_4, UfvTransitStateEnum.S40_YARD, truckVisit4, vesselVisit4, ORIGIN4);
					assertNotNull(ufv4);

					UnitYardVisit uyv4 = ufv4.getUyvForYard(ContextHelper.getThreadYard());
					WorkInstruction wi4 = InventoryTestUtils.createWorkInstruction(uyv4, wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
					assertNotNull(wi4);

					wi4.setFieldValue(MovesField.WI_POSITION,
							LocPosition.createYardPosition(ContextHelper.getThreadYard(), DESTINATION4, null, wi4.getWiUfv().getBasicLength(), true));
					wi4.updateWiMoveStage(WiMoveStageEnum.CARRY_READY);
					wi4.setFieldValue(MovesField.WI_IS_DEFINITE_MOVE, true);
				}
				catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation.getMessage());
				}
			}
		});
		assertFalse("testMultipleVisiblePositionablesImminentTimeframe(): 2", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(Arrays.asList(new Serializable[] { _blockGkey }),
						TimeFrame.IMMINENT, METAFIELDS);
				// Only the total is checked: 3 units each with an origin and a destination entry
				// gives 3 × 2 = 6.
				assertEquals(6, positionables.size());
			}
		});
		assertFalse("testMultipleVisiblePositionablesImminentTimeframe(): 3", msg.containsMessage());
	}

	/**
	 * Checks that a field reached through a unit's intended outbound carrier visit detail comes
	 * back as a value for a vessel visit and as null for the other units. Three units share
	 * ORIGIN; only the first passes the test vessel visit as the fourth makeUfv argument, the
	 * second passes the generic truck visit twice, and the third passes the vessel visit third.
	 * All are queried in IMMINENT with METAFIELDS plus two outbound fields, and the loop checks
	 * each unit by its ufv gkey.
	 */
	public void testNullableCarrierVisitDetailFields() throws BizViolation {
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				InventoryTestUtils.purgeUnitsByEqId(EQUIPMENT_ID);
				InventoryTestUtils.purgeUnitsByEqId(EQUIPMENT_2);
				InventoryTestUtils.purgeUnitsByEqId(EQUIPMENT_3);
			}
		});
		assertFalse("testNullableCarrierVisitDetailFields(): 1", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					CarrierVisit genericTruckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
					// 604800000 ms is 7 × 24 × 60 × 60 × 1000, so eta falls exactly seven days
					// before the moment this line runs, and etd is the present moment.
					Date eta = new Date(new Date().getTime() - 604800000); // Minus 1 week
					Date etd = new Date();
					// createTestVesselVisit is inherited from the base test case; the visit's
					// detail then gets ETA, ETD and the start and end work times.
					CarrierVisit vesselVisit = createTestVesselVisit("YBIQV", "MAT");
					assertNotNull(vesselVisit);
					vesselVisit.getCvCvd().setFieldValue(ArgoField.CVD_E_T_A, eta);
					vesselVisit.getCvCvd().setFieldValue(ArgoField.CVD_E_T_D, etd);
					// The start work time is set to eta through the id built from the name
					// vvdTimeStartWork, the same name the compound field below reads back.
					vesselVisit.getCvCvd().setFieldValue(YardInventoryFinderSaTestSuite.VVD_TIME_START_WORK, eta);
					vesselVisit.getCvCvd().setFieldValue(YardInventoryFinderSaTestSuite.VVD_TIME_END_WORK, etd);

					// ufv1 is the only unit with the vessel visit as the fourth argument and the
					// only one expected to return a start work time.
					UnitFacilityVisit ufv1 = InventoryTestUtils.makeUfv(EQUIPMENT_ID, UfvTransitStateEnum.S40_YARD, genericTruckVisit, vesselVisit,
							ORIGIN);
					assertNotNull(ufv1);

					UnitFacilityVisit ufv2 = InventoryTestUtils.makeUfv(EQUIPMENT_2, UfvTransitStateEnum.S40_YARD, genericTruckVisit, genericTruckVisit,
							ORIGIN);
					assertNotNull(ufv2);

					UnitFacilityVisit ufv3 = InventoryTestUtils.makeUfv(EQUIPMENT_3, UfvTransitStateEnum.S40_YARD, vesselVisit, genericTruckVisit, ORIGIN);
					assertNotNull(ufv3);

					_hibernateApi.flush();

					// The field list starts from METAFIELDS and adds the actual outbound ETA plus
					// a compound field.
					MetafieldIdList metafieldIds = new MetafieldIdList(YardInventoryFinderSaTestSuite.METAFIELDS);
					metafieldIds.add(UnitField.UFV_ACTUAL_OB_CVD_ETA);
					// The compound id follows UFV_INTENDED_OB_CVD to vvdTimeStartWork; it is the
					// key the loop reads back from each value object.
					MetafieldId timeStartWorkField = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_INTENDED_OB_CVD,
							MetafieldIdFactory.valueOf("vvdTimeStartWork"));
					metafieldIds.add(timeStartWorkField);

					List<IPositionable> positionables = getYardInventoryFinder().findVisiblePositionablesForYardBins(
							Arrays.asList(new Serializable[] { _blockGkey }), TimeFrame.IMMINENT, metafieldIds);
					// All three units share ORIGIN and have no wis, so one entry each is expected,
					// 3 in total.
					assertEquals(3, positionables.size());

					// Entries are matched by ufv gkey rather than by index, so the assertions do
					// not depend on the order the finder returns them in.
					for (IPositionable pos : positionables) {
						if (pos.getUfvGkey().equals(ufv1.getUfvGkey())) {
							assertEquals(EQUIPMENT_ID, pos.getValueObject().getFieldValue(UnitField.UNIT_ID));
							Date posDate = (Date) pos.getValueObject().getFieldValue(timeStartWorkField);
							// start work time must match the ETA to within 10ms
							long diffTimes = posDate.getTime() - eta.getTime();
							// Only the size of the gap is limited, in either direction: a stored
							// time 4 ms after eta gives diffTimes 4 and passes, while one 12 ms
							// before gives -12, whose absolute value 12 fails.
							assertTrue(Math.abs(diffTimes) < 10);
						}
						else if (pos.getUfvGkey().equals(ufv2.getUfvGkey())) {
							assertEquals(EQUIPMENT_2, pos.getValueObject().getFieldValue(UnitField.UNIT_ID));
							// ufv2 has no vessel visit as the fourth argument, so its start work
							// value is expected to be null; ufv3 below has the same expectation.
							assertNull(pos.getValueObject().getFieldValue(timeStartWorkField));
						}
						else if (pos.getUfvGkey().equals(ufv3.getUfvGkey())) {
							assertEquals(EQUIPMENT_3, pos.getValueObject().getFieldValue(UnitField.UNIT_ID));
							assertNull(pos.getValueObject().getFieldValue(timeStartWorkField));
						}
						else {
							// Any fourth gkey fails the test, so no other unit may sit in the
							// block when this query runs.
							fail("unexpected value for getUfvGkey() = " + pos.getUfvGkey());
						}
					}
				}
				catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation.getMessage());
				}
			}
		});
		assertFalse("testNullableCarrierVisitDetailFields(): 2", msg.containsMessage());

	}

	/**
	 * Checks findWiValuesPlannedToYardBins on a unit without a slot that has two PLANNED wis: the
	 * first to INTERMEDIATE at move 1.0, the second to a yard position with no slot. In COMPOSITE
	 * only the first targets a block bin, so exactly one row is expected, with the unit id and
	 * move number 1.0. It then runs the planned-to-bins domain query directly for entities and
	 * checks the type of each result.
	 */
	public void testFindWiValuesPlannedToYardBins() throws BizViolation {
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				InventoryTestUtils.purgeUnitsByEqId(EQUIPMENT_ID);
			}
		});
		assertFalse("testFindWiValuesPlannedToYardBins(): 1", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
					CarrierVisit vesselVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

					UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(EQUIPMENT_ID, UfvTransitStateEnum.S40_YARD, truckVisit, vesselVisit, null);
					assertNotNull(ufv);

					WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.YARD);
					UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());

					LocPosition firstPosition = LocPosition.createYardPosition(uyv.getUyvYard(), INTERMEDIATE, null, uyv.getUyvUfv().getBasicLength(), true);
					WorkInstruction firstWi = InventoryTestUtils
							.createWorkInstruction(uyv, wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED, firstPosition, 1.0);
					assertNotNull(firstWi);

					LocPosition secondPosition = LocPosition.createYardPosition(uyv.getUyvYard(), null, null, uyv.getUyvUfv().getBasicLength(), false);
					WorkInstruction secondWi = InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED,
							secondPosition, firstWi.calculateNewWiMoveNumberNext());
					assertNotNull(secondWi);

					_hibernateApi.flush();

					// The finder returns only the listed fields; WI_UNIT_ID and WI_MOVE_NUMBER are
					// the two the row assertions read.
					MetafieldIdList fields = new MetafieldIdList(new MetafieldId[] { UnitField.WI_UNIT_ID, MovesField.WI_MOVE_NUMBER });
					QueryResult qr = getYardInventoryFinder().findWiValuesPlannedToYardBins(Arrays.asList(new Serializable[] { _blockGkey }), TimeFrame.COMPOSITE,
							fields);
					assertNotNull(qr);
					assertEquals(1, qr.getTotalResultCount());
					assertEquals(EQUIPMENT_ID, qr.getValue(0, UnitField.WI_UNIT_ID));
					// 1.0 matches the explicit move number given to the first wi; no row is
					// expected for the second wi, whose target has no slot in the block.
					assertEquals(1.0, qr.getValue(0, MovesField.WI_MOVE_NUMBER));

					// The builder gets the block key and false; the loop checks only the type of
					// each entity, since the count was already checked through the value query.
					DomainQuery dq = PositionableQueryManager.getWorkInstructionPlannedToBinsDq(Arrays.asList(new Serializable[] { _blockGkey }), false);
					List entities = _hibernateApi.findEntitiesByDomainQuery(dq);
					for (Object entity : entities) {
						assertTrue(entity instanceof WorkInstruction);
					}
				}
				catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation.getMessage());
				}
			}
		});
		assertFalse("testFindWiValuesPlannedToYardBins(): 2", msg.containsMessage());
	}

	/**
	 * Checks findWiValuesPlannedFromYardBins with two PLANNED wis for a slotless unit, to
	 * INTERMEDIATE at 1.0 and to DESTINATION at the next move number. Between queries the test
	 * moves wi targets in and out of the block, moves the unit to ORIGIN and finishes the first
	 * wi, and each step expects the rows whose starting point lies in the block: the unit's slot
	 * for the first wi, or the first wi's target for the second, as the assertions trace.
	 */
	public void testFindWiValuesPlannedFromYardBins() throws BizViolation {
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				InventoryTestUtils.purgeUnitsByEqId(EQUIPMENT_ID);
			}
		});
		assertFalse("testFindWiValuesPlannedFromYardBins(): 1", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
					CarrierVisit vesselVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

					UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(EQUIPMENT_ID, UfvTransitStateEnum.S40_YARD, truckVisit, vesselVisit, null);
					_ufvKey = ufv.getPrimaryKey();
					assertNotNull(ufv);

					WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.YARD);
					UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
					_uyvKey = uyv.getPrimaryKey();

					LocPosition firstPosition = LocPosition.createYardPosition(uyv.getUyvYard(), INTERMEDIATE, null, uyv.getUyvUfv().getBasicLength(), true);
					WorkInstruction firstWi = InventoryTestUtils
							.createWorkInstruction(uyv, wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED, firstPosition, 1.0);
					_wi1Key = firstWi.getPrimaryKey();
					assertNotNull(firstWi);

					// The second wi targets DESTINATION with the move number that follows 1.0; the
					// assertions read it as 2.0.
					LocPosition secondPosition = LocPosition.createYardPosition(uyv.getUyvYard(), DESTINATION, null, uyv.getUyvUfv().getBasicLength(), true);
					WorkInstruction secondWi = InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED,
							secondPosition, firstWi.calculateNewWiMoveNumberNext());
					_wi2Key = secondWi.getPrimaryKey();
					assertNotNull(secondWi);

					_hibernateApi.flush();
				}
				catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation.getMessage());
				}
			}
		});
		assertFalse("testFindWiValuesPlannedFromYardBins(): 2", msg.containsMessage());

		// CASE 1
		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				MetafieldIdList fields = new MetafieldIdList(new MetafieldId[] { UnitField.WI_UNIT_ID, MovesField.WI_MOVE_NUMBER });
				QueryResult qr = getYardInventoryFinder().findWiValuesPlannedFromYardBins(Arrays.asList(new Serializable[] { _blockGkey }), TimeFrame.COMPOSITE,
						fields);
				assertNotNull(qr);
				// One row, move 2.0: the second wi starts from INTERMEDIATE, the first wi's block
				// target, while the first wi has no block starting point because the unit has no
				// slot.
				assertEquals(1, qr.getTotalResultCount());
				assertEquals(EQUIPMENT_ID, qr.getValue(0, UnitField.WI_UNIT_ID));
				assertEquals(2.0, qr.getValue(0, MovesField.WI_MOVE_NUMBER));
			}
		});
		assertFalse("testFindWiValuesPlannedFromYardBins(): 3", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitYardVisit uyv = UnitYardVisit.hydrate(_uyvKey);
					// _elsewhere is a yard position with no slot; it is kept on a field so later
					// callbacks reuse the same object to send either wi out of the block.
					_elsewhere = LocPosition.createYardPosition(uyv.getUyvYard(), null, null, uyv.getUyvUfv().getBasicLength(), false);
					WorkInstruction secondWi = WorkInstruction.hydrate(_wi2Key);
					secondWi.updateWiPosition(_elsewhere);
					_hibernateApi.update(secondWi);
				}
				catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation.getMessage());
				}
			}
		});
		assertFalse("testFindWiValuesPlannedFromYardBins(): 3", msg.containsMessage());

		// CASE 2
		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				MetafieldIdList fields = new MetafieldIdList(new MetafieldId[] { UnitField.WI_UNIT_ID, MovesField.WI_MOVE_NUMBER });
				QueryResult qr = getYardInventoryFinder().findWiValuesPlannedFromYardBins(Arrays.asList(new Serializable[] { _blockGkey }), TimeFrame.COMPOSITE,
						fields);
				assertNotNull(qr);
				// Still one row at 2.0: moving the second wi's own target out of the block does
				// not change where it starts, which is INTERMEDIATE.
				assertEquals(1, qr.getTotalResultCount());
				assertEquals(EQUIPMENT_ID, qr.getValue(0, UnitField.WI_UNIT_ID));
				assertEquals(2.0, qr.getValue(0, MovesField.WI_MOVE_NUMBER));

				DomainQuery dq = YardBinInventoryQueryManager.getWorkInstructionPlannedFromBinsDq(Arrays.asList(new Serializable[] { _blockGkey }), false);
				List entities = _hibernateApi.findEntitiesByDomainQuery(dq);
				for (Object entity : entities) {
					assertTrue(entity instanceof WorkInstruction);
				}
			}
		});
		assertFalse("testFindWiValuesPlannedFromYardBins(): 4", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitYardVisit uyv = UnitYardVisit.hydrate(_uyvKey);
					_newPosition = LocPosition.createYardPosition(uyv.getUyvYard(), ORIGIN, null, uyv.getUyvUfv().getBasicLength(), true);
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(_ufvKey);
					// The unit is moved to ORIGIN and the position kept in _newPosition, so the
					// first wi now also has a block starting point.
					ufv.moveOrCorrectPosition(_newPosition, MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.YardMove, new Date()));
					_hibernateApi.update(ufv);
				}
				catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation.getMessage());
				}
			}
		});
		assertFalse("testFindWiValuesPlannedFromYardBins(): 5", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				MetafieldIdList fields = new MetafieldIdList(new MetafieldId[] { UnitField.WI_UNIT_ID, MovesField.WI_MOVE_NUMBER });
				QueryResult qr = getYardInventoryFinder().findWiValuesPlannedFromYardBins(Arrays.asList(new Serializable[] { _blockGkey }), TimeFrame.COMPOSITE,
						fields);
				assertNotNull(qr);
				// Two rows in move order: 1.0 starting from ORIGIN and 2.0 starting from
				// INTERMEDIATE.
				assertEquals(2, qr.getTotalResultCount());
				assertEquals(EQUIPMENT_ID, qr.getValue(0, UnitField.WI_UNIT_ID));
				assertEquals(1.0, qr.getValue(0, MovesField.WI_MOVE_NUMBER));
				assertEquals(2.0, qr.getValue(1, MovesField.WI_MOVE_NUMBER));

				DomainQuery dq = YardBinInventoryQueryManager.getWorkInstructionPlannedFromBinsDq(Arrays.asList(new Serializable[] { _blockGkey }), false);
				// Distinct replacement is switched on for this entity query only; the type check
				// in the loop is the same as in the other steps.
				dq.setDistinctReplacement(true);
				List entities = _hibernateApi.findEntitiesByDomainQuery(dq);
				for (Object entity : entities) {
					assertTrue(entity instanceof WorkInstruction);
				}
			}
		});
		assertFalse("testFindWiValuesPlannedFromYardBins(): 6", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				WorkInstruction firstWi = WorkInstruction.hydrate(_wi1Key);
				// Sending the first wi to _elsewhere leaves the second wi with a starting point
				// outside the block.
				firstWi.updateWiPosition(_elsewhere);
				_hibernateApi.update(firstWi);
			}
		});
		assertFalse("testFindWiValuesPlannedFromYardBins(): 7", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				MetafieldIdList fields = new MetafieldIdList(new MetafieldId[] { UnitField.WI_UNIT_ID, MovesField.WI_MOVE_NUMBER });
				QueryResult qr = getYardInventoryFinder().findWiValuesPlannedFromYardBins(Arrays.asList(new Serializable[] { _blockGkey }), TimeFrame.COMPOSITE,
						fields);
				assertNotNull(qr);
				// One row at 1.0: the first wi still starts from ORIGIN, while the second now
				// starts from _elsewhere.
				assertEquals(1, qr.getTotalResultCount());
				assertEquals(EQUIPMENT_ID, qr.getValue(0, UnitField.WI_UNIT_ID));
				assertEquals(1.0, qr.getValue(0, MovesField.WI_MOVE_NUMBER));

				DomainQuery dq = YardBinInventoryQueryManager.getWorkInstructionPlannedFromBinsDq(Arrays.asList(new Serializable[] { _blockGkey }), false);
				List entities = _hibernateApi.findEntitiesByDomainQuery(dq);
				for (Object entity : entities) {
					assertTrue(entity instanceof WorkInstruction);
				}
			}
		});
		assertFalse("testFindWiValuesPlannedFromYardBins(): 8", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				WorkInstruction firstWi = WorkInstruction.hydrate(_wi1Key);
				// The first wi goes back to ORIGIN and is marked PUT_COMPLETE in the same step.
				firstWi.updateWiPosition(_newPosition);
				firstWi.updateWiMoveStage(WiMoveStageEnum.PUT_COMPLETE);
				_hibernateApi.update(firstWi);
			}
		});
		assertFalse("testFindWiValuesPlannedFromYardBins(): 9", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				MetafieldIdList fields = new MetafieldIdList(new MetafieldId[] { UnitField.WI_UNIT_ID, MovesField.WI_MOVE_NUMBER });
				QueryResult qr = getYardInventoryFinder().findWiValuesPlannedFromYardBins(Arrays.asList(new Serializable[] { _blockGkey }), TimeFrame.COMPOSITE,
						fields);
				assertNotNull(qr);
				// One row at 2.0: the PUT_COMPLETE wi no longer appears, and the second wi starts
				// from ORIGIN.
				assertEquals(1, qr.getTotalResultCount());
				assertEquals(EQUIPMENT_ID, qr.getValue(0, UnitField.WI_UNIT_ID));
				assertEquals(2.0, qr.getValue(0, MovesField.WI_MOVE_NUMBER));
			}
		});
		assertFalse("testFindWiValuesPlannedFromYardBins(): 10", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				WorkInstruction firstWi = WorkInstruction.hydrate(_wi1Key);
				// Now the first wi is COMPLETE and aimed at _elsewhere again.
				firstWi.updateWiPosition(_elsewhere);
				firstWi.updateWiMoveStage(WiMoveStageEnum.COMPLETE);
				_hibernateApi.update(firstWi);
			}
		});
		assertFalse("testFindWiValuesPlannedFromYardBins(): 11", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				MetafieldIdList fields = new MetafieldIdList(new MetafieldId[] { UnitField.WI_UNIT_ID, MovesField.WI_MOVE_NUMBER });
				QueryResult qr = getYardInventoryFinder().findWiValuesPlannedFromYardBins(Arrays.asList(new Serializable[] { _blockGkey }), TimeFrame.COMPOSITE,
						fields);
				assertNotNull(qr);
				// Still one row at 2.0 although the first wi's target is outside the block; with
				// the first wi complete, the expectation places the second wi's start at the
				// unit's slot ORIGIN.
				assertEquals(1, qr.getTotalResultCount());
				assertEquals(EQUIPMENT_ID, qr.getValue(0, UnitField.WI_UNIT_ID));
				assertEquals(2.0, qr.getValue(0, MovesField.WI_MOVE_NUMBER));

				DomainQuery dq = YardBinInventoryQueryManager.getWorkInstructionPlannedFromBinsDq(Arrays.asList(new Serializable[] { _blockGkey }), false);
				List entities = _hibernateApi.findEntitiesByDomainQuery(dq);
				for (Object entity : entities) {
					assertTrue(entity instanceof WorkInstruction);
				}
			}
		});
		assertFalse("testFindWiValuesPlannedFromYardBins(): 12", msg.containsMessage());
	}

	/**
	 * Plans three wis for one slotless unit, to YB006A.1, YB004A.1 and YB002A.1 in move order, and
	 * checks through assertStackQueryResults which wis the planned-from-stacks queries return for
	 * various sets of target bins. The unit is then moved into wi0's bin, then wi2's, then back to
	 * wi0's with wi0 put complete and later complete, and each state has its own expected key
	 * lists. Every check also runs both split query pairs and requires them to match the original
	 * query.
	 */
	public void testFindWiValuesPlannedFromYardStacks() throws BizViolation {
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				InventoryTestUtils.purgeUnitsByEqId(EQUIPMENT_ID);
			}
		});
		assertFalse("testFindWiValuesPlannedFromYardStacks(): 1", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
					CarrierVisit vesselVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

					UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(EQUIPMENT_ID, UfvTransitStateEnum.S40_YARD, truckVisit, vesselVisit, null);
					assertNotNull(ufv);
					// Here the key is taken with getUfvGkey rather than getPrimaryKey; it is what
					// assertStackQueryResults hydrates to find the unit's bin.
					_ufvKey = ufv.getUfvGkey();

					WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.YARD);
					UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
					_uyvKey = uyv.getPrimaryKey();

					// The three slots are the same strings as INTERMEDIATE, DESTINATION and
					// ORIGIN; _wiGkeys keeps the created keys in this order, so indexes 0, 1 and 2
					// name wi0, wi1 and wi2 below.
					List<String> positions = Arrays.asList(new String[] { "YB006A.1", "YB004A.1", "YB002A.1" });
					_wiGkeys = createWorkInstructionsToPositions(positions, 1.0, uyv, wq);
				}
				catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation.getMessage());
				}
			}
		});
		assertFalse("testFindWiValuesPlannedFromYardStacks(): 2", msg.containsMessage());

		// CASE 0 assert consistent
		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Underpins the index-based expectations below: the move numbers must rise
				// strictly in list order, so index order is move order.
				assertSuccessiveMoveNumbers(_wiGkeys);
			}
		});
		assertFalse("testFindWiValuesPlannedFromYardStacks(): 3", msg.containsMessage());

		// CASE 1
		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Bins the three wis are planned to, in move number order
				LocPosition wi0Position = hydrateWiAt(0, _wiGkeys).getWiToPosition();
				LocPosition wi1Position = hydrateWiAt(1, _wiGkeys).getWiToPosition();
				LocPosition wi2Position = hydrateWiAt(2, _wiGkeys).getWiToPosition();

				// These are bin keys of the three wi targets, passed as the stack list to the
				// query builders.
				List<Serializable> yardBinKeysToQuery = Arrays.asList(
						wi0Position.getPosBin().getAbnGkey(),
						wi1Position.getPosBin().getAbnGkey(),
						wi2Position.getPosBin().getAbnGkey());

				// Querying with no stacks is expected to fail
				try {
					// Each of the three builders is run with an empty stack list; the test expects
					// a BizFailure, which it catches and logs at debug level.
					_hibernateApi.findEntitiesByDomainQuery(YardBinInventoryQueryManager.getWorkInstructionPlannedFromYardStacksDq(new ArrayList(), false));
				} catch (BizFailure inExpected) {
					LOGGER.debug("Expected exception due to empty stacks & error building subquery AST");
					assertNotNull(inExpected);
				}
				try {
					_hibernateApi.findEntitiesByDomainQuery(YardBinInventoryQueryManager.getWorkInstructionPlannedFromYardStacksWithoutPriorWis(new ArrayList(), false));
				} catch (BizFailure inExpected) {
					LOGGER.debug("Expected exception due to empty stacks & error building subquery AST");
					assertNotNull(inExpected);
				}
				try {
					_hibernateApi.findEntitiesByDomainQuery(YardBinInventoryQueryManager.getWorkInstructionPlannedFromYardStacksWithPriorWis(new ArrayList(), false));
				} catch (BizFailure inExpected) {
					LOGGER.debug("Expected exception due to empty stacks & error building subquery AST");
					assertNotNull(inExpected);
				}

				// With the unit in none of the queried bins (expect-find flag false), querying all
				// three target bins is expected to return wi1 and wi2 but not wi0.
				assertStackQueryResults(
					Arrays.asList(
						yardBinKeysToQuery.get(0),
						yardBinKeysToQuery.get(1),
						yardBinKeysToQuery.get(2)),
					false,
					_ufvKey,
					Arrays.asList(
						hydrateWiAt(1, _wiGkeys).getPrimaryKey(),
						hydrateWiAt(2, _wiGkeys).getPrimaryKey()));
				// Querying wi0's bin alone is expected to return both wi1 and wi2.
				assertStackQueryResults(
					Arrays.asList(
						yardBinKeysToQuery.get(0)),
					false,
					_ufvKey,
					Arrays.asList(
						hydrateWiAt(1, _wiGkeys).getPrimaryKey(),
						hydrateWiAt(2, _wiGkeys).getPrimaryKey()));
				// wi1's bin alone gives wi2, and wi2's bin alone gives nothing, since no wi
				// follows wi2 in move order.
				assertStackQueryResults(
					Arrays.asList(
						yardBinKeysToQuery.get(1)),
					false,
					_ufvKey,
					Arrays.asList(
						hydrateWiAt(2, _wiGkeys).getPrimaryKey()));
				assertStackQueryResults(
					Arrays.asList(
						yardBinKeysToQuery.get(2)),
					false,
					_ufvKey,
					new ArrayList<Serializable>());
				// Pairs: bins 0 and 1 give wi1 and wi2, and bins 1 and 2 give wi2 only.
				assertStackQueryResults(
					Arrays.asList(
						yardBinKeysToQuery.get(0),
						yardBinKeysToQuery.get(1)),
					false,
					_ufvKey,
					Arrays.asList(
						hydrateWiAt(1, _wiGkeys).getPrimaryKey(),
						hydrateWiAt(2, _wiGkeys).getPrimaryKey()));
				assertStackQueryResults(
					Arrays.asList(
						yardBinKeysToQuery.get(1),
						yardBinKeysToQuery.get(2)),
					false,
					_ufvKey,
					Arrays.asList(
						hydrateWiAt(2, _wiGkeys).getPrimaryKey()));
			}
		});
		assertFalse("testFindWiValuesPlannedFromYardStacks(): 4", msg.containsMessage());

		// CASE 2 filtering wi0 results
		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					LocPosition posToCompleteTo = hydrateWiAt(0, _wiGkeys).getWiToPosition();
					UnitManager unitManager = (UnitManager) Roastery.getBean("unitManager");
					// The unit manager bean moves the unit to wi0's target slot, orientation and
					// operational position id, putting the unit inside a bin the next check
					// queries.
					unitManager.recordAutomatedUnitYardMove(
							UnitFacilityVisit.hydrate(_ufvKey),
							posToCompleteTo.getPosSlot(),
							posToCompleteTo.getPosOrientation(),
							posToCompleteTo.getPosOperationalPosId());
				}
				catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation.getMessage());
				}
			}
		});
		assertFalse("testFindWiValuesPlannedFromYardStacks(): 5", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Confirms the move landed the unit in wi0's target bin before the stack check
				// relies on it.
				assertEquals(hydrateWiAt(0,_wiGkeys).getWiToPosition().getPosBin().getAbnGkey(), hydrateWiAt(0,_wiGkeys).getWiUfv().getUfvLastKnownPosition().getPosBin().getAbnGkey());
				// With the unit in wi0's bin, that bin alone now yields all three wis, wi0
				// included.
				assertStackQueryResults(
					Arrays.asList(
						hydrateWiAt(0, _wiGkeys).getWiToPosition().getPosBin().getAbnGkey()),
					true,
					_ufvKey,
					Arrays.asList(
						hydrateWiAt(0, _wiGkeys).getPrimaryKey(),
						hydrateWiAt(1, _wiGkeys).getPrimaryKey(),
						hydrateWiAt(2, _wiGkeys).getPrimaryKey()));
			}
		});
		assertFalse("testFindWiValuesPlannedFromYardStacks(): 6", msg.containsMessage());

		// CASE 3 filtering wi2 results
		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					LocPosition posToCompleteTo = hydrateWiAt(2, _wiGkeys).getWiToPosition();
					UnitManager unitManager = (UnitManager) Roastery.getBean("unitManager");
					// The unit is now moved to wi2's target, the third slot in the list.
					unitManager.recordAutomatedUnitYardMove(
							UnitFacilityVisit.hydrate(_ufvKey),
							posToCompleteTo.getPosSlot(),
							posToCompleteTo.getPosOrientation(),
							posToCompleteTo.getPosOperationalPosId());
				}
				catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation.getMessage());
				}
			}
		});
		assertFalse("testFindWiValuesPlannedFromYardStacks(): 7", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				assertEquals(hydrateWiAt(2,_wiGkeys).getWiToPosition().getPosBin().getAbnGkey(), hydrateWiAt(2,_wiGkeys).getWiUfv().getUfvLastKnownPosition().getPosBin().getAbnGkey());
				// With the unit in wi2's bin, that bin alone yields only wi0.
				assertStackQueryResults(
					Arrays.asList(
						hydrateWiAt(2, _wiGkeys).getWiToPosition().getPosBin().getAbnGkey()),
					true,
					_ufvKey,
					Arrays.asList(
						hydrateWiAt(0, _wiGkeys).getPrimaryKey()));
				// All three bins, the unit's among them, yield all three wis.
				assertStackQueryResults(
					Arrays.asList(
						hydrateWiAt(0, _wiGkeys).getWiToPosition().getPosBin().getAbnGkey(),
						hydrateWiAt(1, _wiGkeys).getWiToPosition().getPosBin().getAbnGkey(),
						hydrateWiAt(2, _wiGkeys).getWiToPosition().getPosBin().getAbnGkey()),
					true,
					_ufvKey,
					Arrays.asList(
						hydrateWiAt(0, _wiGkeys).getPrimaryKey(),
						hydrateWiAt(1, _wiGkeys).getPrimaryKey(),
						hydrateWiAt(2, _wiGkeys).getPrimaryKey()));
				// Bins 0 and 2, which contain the unit's bin, also yield all three wis.
				assertStackQueryResults(
					Arrays.asList(
						hydrateWiAt(0, _wiGkeys).getWiToPosition().getPosBin().getAbnGkey(),
						hydrateWiAt(2, _wiGkeys).getWiToPosition().getPosBin().getAbnGkey()),
					true,
					_ufvKey,
					Arrays.asList(
						hydrateWiAt(0, _wiGkeys).getPrimaryKey(),
						hydrateWiAt(1, _wiGkeys).getPrimaryKey(),
						hydrateWiAt(2, _wiGkeys).getPrimaryKey()));
				// Bins 1 and 2 yield wi0 and wi2.
				assertStackQueryResults(
					Arrays.asList(
						hydrateWiAt(1, _wiGkeys).getWiToPosition().getPosBin().getAbnGkey(),
						hydrateWiAt(2, _wiGkeys).getWiToPosition().getPosBin().getAbnGkey()),
					true,
					_ufvKey,
					Arrays.asList(
						hydrateWiAt(0, _wiGkeys).getPrimaryKey(),
						hydrateWiAt(2, _wiGkeys).getPrimaryKey()));
				// Bins 0 and 1, without the unit's bin, yield wi1 and wi2, as in case 1.
				assertStackQueryResults(
					Arrays.asList(
						hydrateWiAt(0, _wiGkeys).getWiToPosition().getPosBin().getAbnGkey(),
						hydrateWiAt(1, _wiGkeys).getWiToPosition().getPosBin().getAbnGkey()),
					false,
					_ufvKey,
					Arrays.asList(
						hydrateWiAt(1, _wiGkeys).getPrimaryKey(),
						hydrateWiAt(2, _wiGkeys).getPrimaryKey()));
			}
		});
		assertFalse("testFindWiValuesPlannedFromYardStacks(): 8", msg.containsMessage());

		// CASE 4 unit moved back to wi0's bin and wi0 put complete
		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					LocPosition posToCompleteTo = hydrateWiAt(0, _wiGkeys).getWiToPosition();
					UnitManager unitManager = (UnitManager) Roastery.getBean("unitManager");
					// The unit returns to wi0's bin and wi0 becomes PUT_COMPLETE in the same
					// transaction.
					unitManager.recordAutomatedUnitYardMove(
							UnitFacilityVisit.hydrate(_ufvKey),
							posToCompleteTo.getPosSlot(),
							posToCompleteTo.getPosOrientation(),
							posToCompleteTo.getPosOperationalPosId());
					WorkInstruction wi = hydrateWiAt(0, _wiGkeys);
					wi.updateWiMoveStage(WiMoveStageEnum.PUT_COMPLETE);
					_hibernateApi.update(wi);
				}
				catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation.getMessage());
				}
			}
		});
		assertFalse("testFindWiValuesPlannedFromYardStacks(): 9", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				assertEquals(hydrateWiAt(0,_wiGkeys).getWiToPosition().getPosBin().getAbnGkey(), hydrateWiAt(0,_wiGkeys).getWiUfv().getUfvLastKnownPosition().getPosBin().getAbnGkey());
				// With wi0 put complete, the unit's bin yields wi1 only.
				assertStackQueryResults(
					Arrays.asList(
						hydrateWiAt(0, _wiGkeys).getWiToPosition().getPosBin().getAbnGkey()),
					true,
					_ufvKey,
					Arrays.asList(
						hydrateWiAt(1, _wiGkeys).getPrimaryKey()));
			}
		});
		assertFalse("testFindWiValuesPlannedFromYardStacks(): 10", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					WorkInstruction wi = hydrateWiAt(0, _wiGkeys);
					wi.updateWiMoveStage(WiMoveStageEnum.COMPLETE);
					UnitYardVisit uyv = UnitYardVisit.hydrate(_uyvKey);
					// wi0 is marked COMPLETE and its position set to a slotless yard position; the
					// next check still expects wi1 only, from the bin that hydrateWiAt(0,
					// _wiGkeys).getWiToPosition() reports.
					LocPosition elsewhere = LocPosition.createYardPosition(uyv.getUyvYard(), null, null, uyv.getUyvUfv().getBasicLength(), false);
					wi.updateWiPosition(elsewhere);
					_hibernateApi.update(wi);
				}
				catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation.getMessage());
				}
			}
		});
		assertFalse("testFindWiValuesPlannedFromYardStacks(): 11", msg.containsMessage());

		pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				assertStackQueryResults(
					Arrays.asList(
						hydrateWiAt(0, _wiGkeys).getWiToPosition().getPosBin().getAbnGkey()),
					true,
					_ufvKey,
					Arrays.asList(
						hydrateWiAt(1, _wiGkeys).getPrimaryKey()));
			}
		});
		assertFalse("testFindWiValuesPlannedFromYardStacks(): 12", msg.containsMessage());

	}

	/**
	 * Asserts that the original planned-from-stacks query and both split pairs return exactly the
	 * expected wi keys for the given stacks. It first checks the unit's bin against the caller's
	 * flag, tying each expectation to a known unit location. It then fills three lists: the
	 * original query; without-prior plus with-prior; and without-prior plus the inner-joined
	 * with-prior builder. Example: case 3 with bins 1 and 2 expects wi0 and wi2, so every list
	 * must hold 2 values with those keys.
	 */
	private void assertStackQueryResults(@NotNull List<Serializable> inStackGkeysToQuery,
										 boolean inExpectToFindUfvInStacksQueried,
										 @NotNull Serializable inUfvGkey,
										 @NotNull List<Serializable> inExpectedResultingWiGkeys) {

		// sanity for test state
		Serializable ufvBinGkey = UnitFacilityVisit.hydrate(inUfvGkey).getUfvLastKnownPosition().getPosBin().getAbnGkey();
		// Predicates.in(list).apply(x) is true when the list contains x, so this compares
		// membership of the unit's last known bin with inExpectToFindUfvInStacksQueried.
		assertEquals(inExpectToFindUfvInStacksQueried, Predicates.in(inStackGkeysToQuery).apply(ufvBinGkey));

		// The original query and both split query variants must return the same wis
		List<ValueObject> origQueryResults = new ArrayList<ValueObject>();
		List<ValueObject> newQueryWithExistsSubqueryResults = new ArrayList<ValueObject>();
		List<ValueObject> newQueryWithInnerJoinResults = new ArrayList<ValueObject>();

		// Every builder gets the same stack list and false, so the three lists differ only in how
		// the query is built.
		origQueryResults.addAll(this._hibernateApi.findValuesByDomainQuery(YardBinInventoryQueryManager.getWorkInstructionPlannedFromYardStacksDq(inStackGkeysToQuery, false)).getRetrievedResults());
		// The without-prior query is run twice, once for each combined list, each time paired with
		// a different with-prior builder.
		newQueryWithExistsSubqueryResults.addAll(this._hibernateApi.findValuesByDomainQuery(YardBinInventoryQueryManager.getWorkInstructionPlannedFromYardStacksWithoutPriorWis(inStackGkeysToQuery, false)).getRetrievedResults());
		newQueryWithExistsSubqueryResults.addAll(this._hibernateApi.findValuesByDomainQuery(YardBinInventoryQueryManager.getWorkInstructionPlannedFromYardStacksWithPriorWis(inStackGkeysToQuery, false)).getRetrievedResults());
		newQueryWithInnerJoinResults.addAll(this._hibernateApi.findValuesByDomainQuery(YardBinInventoryQueryManager.getWorkInstructionPlannedFromYardStacksWithoutPriorWis(inStackGkeysToQuery, false)).getRetrievedResults());
		newQueryWithInnerJoinResults.addAll(this._hibernateApi.findValuesByDomainQuery(YardBinInventoryQueryManager.getWisPlannedFromYardStacksWithPriorWisInnerJoined(inStackGkeysToQuery, false)).getRetrievedResults());

		// Sizes are compared first, with a message giving both counts; the key checks below then
		// catch lists of the right size holding the wrong wis.
		assertEquals("Original query had "+origQueryResults.size()+" results, new queries with exists subquery combined returned "+newQueryWithExistsSubqueryResults.size()+" results",
				origQueryResults.size(), newQueryWithExistsSubqueryResults.size());
		assertEquals("Original query had "+origQueryResults.size()+" results, new queries with inner join combined returned "+newQueryWithInnerJoinResults.size()+" results",
				origQueryResults.size(), newQueryWithInnerJoinResults.size());

		assertExpectedWis(origQueryResults, inExpectedResultingWiGkeys);
		assertExpectedWis(newQueryWithExistsSubqueryResults, inExpectedResultingWiGkeys);
		assertExpectedWis(newQueryWithInnerJoinResults, inExpectedResultingWiGkeys);
	}

	/**
	 * Requires as many values as expected keys and that each value's entity primary key is among
	 * them; order is not checked, which suits lists built by concatenating two queries.
	 */
	private void assertExpectedWis(@NotNull List<ValueObject> inWis, @NotNull List<Serializable> inExpectedGkeys) {
		assertEquals(inExpectedGkeys.size(), inWis.size());
		for (ValueObject wiVao : inWis) {
			assertTrue(inExpectedGkeys.contains(wiVao.getEntityPrimaryKey()));
		}
	}

	/**
	 * Builds a yard position in the given slot sized by the unit's basic length, with the last
	 * flag true as in every slotted position of this class; the assertion catches a null result.
	 */
	private LocPosition createPosition(@NotNull UnitYardVisit inUyv, @NotNull String inPosition) throws BizViolation {
		LocPosition position = LocPosition
		.createYardPosition(inUyv.getUyvYard(), inPosition, null, inUyv.getUyvUfv().getBasicLength(), true);
		assertNotNull(position);
		return position;
	}

	/**
	 * Creates a PLANNED YardMove wi at the given position and move number and asserts it exists.
	 */
	private WorkInstruction createWorkInstruction(@NotNull UnitYardVisit inUyv, @NotNull WorkQueue inWq,
												  @NotNull LocPosition inPos, double inMoveNumber) {
		WorkInstruction wi = InventoryTestUtils.createWorkInstruction(inUyv, inWq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED, inPos, inMoveNumber);
		assertNotNull(wi);
		return wi;
	}

	/**
	 * Creates one planned wi per position and returns their gkeys in order of move number.
	 */
	private List<Serializable> createWorkInstructionsToPositions(
			List<String> inPositions, Double inInitialMoveNumber, @NotNull UnitYardVisit inUyv,
			@NotNull WorkQueue inWq) throws BizViolation {
		// An empty position list returns an empty list without creating any wi.
		List<Serializable> wiGkeys = new ArrayList<Serializable>();
		Double nextMoveNumber = inInitialMoveNumber;
		for (String position : inPositions) {
			LocPosition locPosition = createPosition(inUyv, position);
			WorkInstruction wi = createWorkInstruction(inUyv, inWq, locPosition, nextMoveNumber);
			// Each wi's calculateNewWiMoveNumberNext() feeds the next one, so the numbers form a
			// chain from inInitialMoveNumber; starting at 1.0, the second wi gets 2.0 as in
			// testFindWiValuesPlannedFromYardBins.
			nextMoveNumber = wi.calculateNewWiMoveNumberNext();
			wiGkeys.add(wi.getPrimaryKey());
		}
		return wiGkeys;
	}

	private void assertSuccessiveMoveNumbers(@NotNull List<Serializable> inWiGkeys) {
		// Starts from -1.0 so any first move number above -1.0 passes, then requires each number
		// to be strictly greater than the one before: for 1.0, 2.0, x the check passes only if x >
		// 2.0, and equal numbers fail.
		Double lastMoveNumber = -1.0;
		for (Serializable gkey : inWiGkeys) {
			WorkInstruction wi = WorkInstruction.hydrate(gkey);
			assertTrue(wi.getWiMoveNumber() > lastMoveNumber);
			lastMoveNumber = wi.getWiMoveNumber();
		}
	}

	/**
	 * Hydrates the wi at the given list index; List.get throws IndexOutOfBoundsException outside
	 * the list, so callers use 0 to 2 with the three keys from createWorkInstructionsToPositions.
	 */
	private WorkInstruction hydrateWiAt(int inPosition, @NotNull List<Serializable> inWiGkeys) {
		WorkInstruction wi = WorkInstruction.hydrate(inWiGkeys.get(inPosition));
		return wi;
	}

	/**
	 * Looks the finder up by bean name on each call; the cast throws ClassCastException if the
	 * bean is of another type.
	 */
	private IYardInventoryFinder getYardInventoryFinder() {
		return (IYardInventoryFinder) Roastery.getBean("yardInventoryFinder");
	}

	// ----------------------------------------------------------------------- 

	private static final String BLOCK_NAME = "YBIQMS";
	/**
	 * Equipment ids for the test units; each test purges the ids it uses before creating units, so
	 * reruns start clean.
	 */
	private static final String EQUIPMENT_ID = "TEST0000001";
	private static final String EQUIPMENT_2 = "TEST0000002";
	private static final String EQUIPMENT_3 = "TEST0000003";
	private static final String EQUIPMENT_4 = "TEST0000004";
	/**
	 * Slot names inside the test block. ORIGIN4 and DESTINATION are the same string, so in the
	 * multi-unit test unit 4 starts in the slot unit 1 is planned to.
	 */
	private static final String ORIGIN = "YB002A.1";
	private static final String ORIGIN3 = "YB003A.1";
	private static final String ORIGIN4 = "YB004A.1";
	private static final String DESTINATION3 = "YB007A.1";
	private static final String DESTINATION4 = "YB008A.1";
	private static final String DESTINATION = "YB004A.1";
	/**
	 * INTERMEDIATE is also the first target in the stack test, whose literal slot list repeats
	 * INTERMEDIATE, DESTINATION and ORIGIN in that order.
	 */
	private static final String INTERMEDIATE = "YB006A.1";

	/**
	 * Default field list for finder queries whose values are read: the unit id and the
	 * almost-current flag, the two fields the assertions inspect.
	 */
	private static final MetafieldIdList METAFIELDS = new MetafieldIdList(new MetafieldId[] { UnitField.UNIT_ID, MovesField.WI_IS_ALMOST_CURRENT });

	/**
	 * Metafield ids for the vessel visit detail's start and end work times, used to set them in
	 * testNullableCarrierVisitDetailFields.
	 */
	private static final MetafieldId VVD_TIME_START_WORK = MetafieldIdFactory.valueOf("vvdTimeStartWork");
	private static final MetafieldId VVD_TIME_END_WORK = MetafieldIdFactory.valueOf("vvdTimeEndWork");

	/**
	 * Class logger; setUp lowers its output to INFO, and the timer in the composite test reports
	 * through it.
	 */
	private static final Logger LOGGER = Logger.getLogger(YardInventoryFinderSaTestSuite.class);

	// ----------------------------------------------------------------------- 

	private CodeTimer _ct;
	/**
	 * Keys passed between callbacks of one test: anonymous callbacks cannot assign to the
	 * enclosing method's locals, so each key a later step needs is stored here. Every test that
	 * creates its own unit or wis overwrites them.
	 */
	private Serializable _wi1Key;
	private Serializable _wi2Key;
	private Serializable _uyvKey;
	private Serializable _ufvKey;

	/**
	 * Positions built in one callback of the planned-from-bins test and reused by its later
	 * callbacks.
	 */
	private LocPosition _elsewhere;
	private LocPosition _newPosition;
	/**
	 * Wi keys from the stack test in move-number order; hydrateWiAt indexes into this list.
	 */
	private List<Serializable> _wiGkeys;

	/**
	 * Set in setUp: the test block's key, and the keys of the stacks under it used by the
	 * stack-form queries.
	 */
	private Serializable _blockGkey;
	private List<Serializable> _stackGkeys;
	/**
	 * Starts false for each instance; setUp sets it only after the fixture transaction reports no
	 * message.
	 */
	private boolean _initialized = false;
}
