/*
 * Exercises LivePositionable against the yard store and entities that AbstractYardEntitiesDataSet
 * sets up. The tests check several behaviours: store bin lookup by name, and which position slot
 * and time frames a positionable gets from its own holder versus from a work instruction. They
 * also check that null holders and work instructions missing WI_GKEY, WI_MOVE_NUMBER or
 * WI_MOVE_STAGE are rejected, how the next and last active work instructions are chosen, and how
 * merge folds an updated related entity into the positionable. Several tests mutate shared objects
 * such as _wi0 and _u0, so they depend on setup and tearDown running around each test.
 */
package com.talbero.yard.cache;

import com.google.common.collect.ImmutableList;
import com.talbero.yard.portal.store.IStoreBin;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.UnitValueObjectDecorator;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.AbstractYardEntitiesDataSet;
import com.talbero.yard.portal.cache.BaseLivePositionableCacheConfiguration;
import com.talbero.yard.portal.cache.ILivePositionableCacheConfiguration;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;

/**
 * The LivePositionableSaTestSuite class contains unit test cases for the LivePositionable class
 *
 */
@SuppressWarnings("unchecked")
public class LivePositionableSaTestSuite extends AbstractYardEntitiesDataSet {

	/**
	 * Carries both JUnit and TestNG annotations, so either runner calls it before each test and
	 * hands the work to the parent's initialize.
	 */
	@Before
	@BeforeMethod
	public void setup() {
		super.initialize();
	}

	/**
	 * Mirrors setup for both runners, calling the parent's dispose after each test.
	 */
	@After
	@AfterMethod
	public void tearDown(){
		super.dispose();
	}


	/**
	 * Looks up bins by names of three, four and six characters. At each length two known names
	 * must resolve and one unknown name must return null; for example M00A resolves while M00Z
	 * does not.
	 */
	@Test
	public void testStoreBinNameIndex(){
		IStoreBin storeBinFirstPart = _yardStore.findYardStoreBin("M00");
		Assert.assertNotNull(storeBinFirstPart);
		storeBinFirstPart = _yardStore.findYardStoreBin("K00");
		Assert.assertNotNull(storeBinFirstPart);
		storeBinFirstPart = _yardStore.findYardStoreBin("Z00");
		Assert.assertNull(storeBinFirstPart);
		storeBinFirstPart = _yardStore.findYardStoreBin("M00A");
		Assert.assertNotNull(storeBinFirstPart);
		storeBinFirstPart = _yardStore.findYardStoreBin("K00D");
		Assert.assertNotNull(storeBinFirstPart);
		storeBinFirstPart = _yardStore.findYardStoreBin("M00Z");
		Assert.assertNull(storeBinFirstPart);
		storeBinFirstPart = _yardStore.findYardStoreBin("M00D05");
		Assert.assertNotNull(storeBinFirstPart);
		storeBinFirstPart = _yardStore.findYardStoreBin("K00F08");
		Assert.assertNotNull(storeBinFirstPart);
		storeBinFirstPart = _yardStore.findYardStoreBin("M00A99");
		Assert.assertNull(storeBinFirstPart);
	}


	/**
	 * Traces three cases. _ufv3 built without work instructions keeps slot M00A00.3 and is visible
	 * in every time frame. _ufv0 built with _wi0 keeps slot M00A00.0, is visible in CURRENT and
	 * COMPOSITE but not FUTURE, and records _wi0's key as its next work instruction. _wi0 itself
	 * yields slot M00B00.0 and is visible in FUTURE and COMPOSITE but not CURRENT.
	 */
	@Test
	public void testLivePositionableCreationAndTimeFrames(){

		final String origPosSlotUfv0 = "M00A00.0";
		final String plannedPosSlotUfv0 = "M00B00.0";
		final String origPosSlotUfv3 = "M00A00.3";

		LivePositionable livePosUfv3 = LivePositionable.fromValueHolder(getValueObjectDecorator(_ufv3), _yardStore);
		Assert.assertNotNull("The live positionable is null", livePosUfv3);
		Assert.assertEquals("The live positionable[" + livePosUfv3 + "] has wrong pos slot", origPosSlotUfv3, livePosUfv3.getPosSlot());

		for (TimeFrame curTimeFrame : TimeFrame.values()){
			verifyLivePositionableIsVisible(livePosUfv3, curTimeFrame);
		}

		// The field must exist even when no work instruction was supplied; only its value is null.
		Assert.assertTrue(livePosUfv3.getValueObject().isFieldPresent(InventoryBizMetafield.UFV_NEXT_WI_GKEY));
		Assert.assertNull(livePosUfv3.getValueObject().getFieldValue(InventoryBizMetafield.UFV_NEXT_WI_GKEY));

		LivePositionable livePosUfv0 = LivePositionable.fromValueHolder(getValueObjectDecorator(_ufv0), _yardStore, Collections.singletonList((ValueHolder)_wi0));
		Assert.assertNotNull("The live positionable is null", livePosUfv0);
		Assert.assertEquals("The live positionable[" + livePosUfv0 + "] has wrong pos slot", origPosSlotUfv0, livePosUfv0.getPosSlot());
		verifyLivePositionableIsVisible(livePosUfv0, EnumSet.of(TimeFrame.CURRENT, TimeFrame.COMPOSITE));
		verifyLivePositionableIsNotVisible(livePosUfv0, EnumSet.of(TimeFrame.FUTURE));
		Assert.assertTrue(livePosUfv0.getValueObject().isFieldPresent(InventoryBizMetafield.UFV_NEXT_WI_GKEY));
		Assert.assertEquals(_wi0.getEntityPrimaryKey(), livePosUfv0.getValueObject().getFieldValue(InventoryBizMetafield.UFV_NEXT_WI_GKEY));


		// Built from the work instruction itself with the same list. Together with livePosUfv0,
		// COMPOSITE sees both entries while CURRENT and FUTURE each see only one of them.
		LivePositionable livePosWi0 = LivePositionable.fromValueHolder(getValueObjectDecorator(_wi0), _yardStore, Collections.singletonList((ValueHolder)_wi0));
		Assert.assertNotNull("The live positionable is null", livePosWi0);
		Assert.assertEquals("The live positionable[" + livePosWi0 + "] has wrong pos slot", plannedPosSlotUfv0, livePosWi0.getPosSlot());
		verifyLivePositionableIsVisible(livePosWi0, EnumSet.of(TimeFrame.FUTURE, TimeFrame.COMPOSITE));
		verifyLivePositionableIsNotVisible(livePosWi0, EnumSet.of(TimeFrame.CURRENT));
	}

	/**
	 * Single-frame form: wraps the frame in an EnumSet and delegates to the set version.
	 */
	private void verifyLivePositionableIsVisible(final LivePositionable inLivePositionable,
	                                             final TimeFrame inTimeFrame) {
		verifyLivePositionableIsVisible(inLivePositionable, EnumSet.of(inTimeFrame));
	}

	/**
	 * Asserts that getTimeFrames contains every frame in the set; an empty set asserts nothing.
	 */
	private void verifyLivePositionableIsVisible(final LivePositionable inLivePositionable, final Set<TimeFrame> inTimeFrames) {
		for (final TimeFrame curTimeFrame : inTimeFrames){
			Assert.assertTrue("The live positionable[" + inLivePositionable + "] is not visible in Time frame[" + curTimeFrame + "]",
			                  inLivePositionable.getTimeFrames().contains(curTimeFrame));
		}
	}

	/**
	 * Single-frame form of the negative check below.
	 */
	private void verifyLivePositionableIsNotVisible(final LivePositionable inLivePositionable,
	                                             final TimeFrame inTimeFrame) {
		verifyLivePositionableIsNotVisible(inLivePositionable, EnumSet.of(inTimeFrame));
	}

	/**
	 * Fails on the first frame that getTimeFrames does contain; an empty set asserts nothing.
	 */
	private void verifyLivePositionableIsNotVisible(final LivePositionable inLivePositionable,
	                                                final Set<TimeFrame> inTimeFrame) {
		for (final TimeFrame curTimeFrame : inTimeFrame){
			Assert.assertTrue("The live positionable[" + inLivePositionable + "] is visible in Time frame[" + curTimeFrame + "]",
			                  !inLivePositionable.getTimeFrames().contains(curTimeFrame));
		}
	}
	
	/**
	 * Assert.fail throws AssertionFailedError, an Error rather than an Exception, so catch
	 * (Exception) does not swallow it and the test fails if fromValueHolder returns normally. Any
	 * other Exception type fails the instanceof check.
	 */
	@Test
	public void testPositionableCreationWithNullValueHolder(){
		try{
			LivePositionable.fromValueHolder(null, _yardStore);
			Assert.fail("It should not be possible for live positionable to be created with null value object");
		} catch(Exception e){
			Assert.assertTrue(e instanceof IllegalArgumentException);
		}
		try{
			LivePositionable.fromValueHolder(null, _yardStore);
			Assert.fail("It should not be possible for live positionable to be created with null value object");
		} catch(Exception e){
			Assert.assertTrue(e instanceof IllegalArgumentException);
		}
	}

	/**
	 * Adds two more work instructions for _ufv0, with keys 10 and 20 and move numbers 0.5 and 2.0.
	 * It then removes one required field at a time, each from a different instruction, and expects
	 * IllegalArgumentException, restoring the field before the next step. ImmutableList fixes
	 * which objects are in the list, not their contents, so every field change is seen by the next
	 * fromValueHolder call.
	 */
	@Test
	public void testPositionableCreationWithMissingWiFieldValues(){
		//WI_GKEY

		final ValueObject wiBeforeWi0 = createWiValueObject(10L, "K00A00.0", 0.5, _ufv0, null, null, null, WiMoveKindEnum.VeslLoad);
		// A Java assert runs only with -ea; unlike the Assert calls, it checks nothing in a normal
		// run.
		assert wiBeforeWi0 != null;
		final ValueObject wiAfterWi0 = createWiValueObject(20L, "K00B00.0", 2.0, _ufv0, null, null, null, WiMoveKindEnum.VeslLoad);
		assert wiAfterWi0 != null;
		final ValueObject wi0 = (ValueObject)_wi0;

		ImmutableList<ValueHolder> wiValueHolders = ImmutableList.of((ValueHolder)_wi0, wiBeforeWi0, wiAfterWi0);

		LivePositionable livePosUfv0 = LivePositionable.fromValueHolder(getValueObjectDecorator(_ufv0), _yardStore, wiValueHolders);
		Assert.assertNotNull("The live positionable should not be null", livePosUfv0);

		//This should not be possible - WiPosition should not allow constructing a work instruction without a WI_GKEY
		wiBeforeWi0.unsetFieldValue(MovesField.WI_GKEY);
		// Clears the primary-key field designation as well as the WI_GKEY value, so this
		// instruction has no key by either route.
		wiBeforeWi0.setPrimaryKeyField(null);
		try{
			livePosUfv0 = LivePositionable.fromValueHolder(getValueObjectDecorator(_ufv0), _yardStore, wiValueHolders);
			Assert.fail("It should not be possible for live positionable to be created with with absence of WI_GKEY for one of the Work Instructions");
		} catch (Exception e){
			Assert.assertTrue(e instanceof IllegalArgumentException);
		}

		//Put the WI_GKEY back, and we should be good!
		wiBeforeWi0.setPrimaryKeyField(MovesField.WI_GKEY);
		livePosUfv0 = LivePositionable.fromValueHolder(getValueObjectDecorator(_ufv0), _yardStore, wiValueHolders);
		Assert.assertNotNull("The live positionable should not be null", livePosUfv0);

		//WI_MOVE_NUMBER
		//This should not be possible - moveNumber is required for work instruction
		wi0.unsetFieldValue(MovesField.WI_MOVE_NUMBER);
		try{
			livePosUfv0 = LivePositionable.fromValueHolder(getValueObjectDecorator(_ufv0), _yardStore, wiValueHolders);
			Assert.fail("It should not be possible for live positionable to be created with absence of WI_MOVE_NUMBER for one of the Work Instructions");
		} catch (Exception e){
			Assert.assertTrue(e instanceof IllegalArgumentException);
		}

		//Put the WI_MOVE_NUMBER back, and we should be good!
		wi0.setFieldValue(MovesField.WI_MOVE_NUMBER, 1.0d);
		// _wi0's move number is now 1.0, between wiBeforeWi0 at 0.5 and wiAfterWi0 at 2.0.
		livePosUfv0 = LivePositionable.fromValueHolder(getValueObjectDecorator(_ufv0), _yardStore, wiValueHolders);
		Assert.assertNotNull("The live positionable should not be null", livePosUfv0);

		//WI_MOVE_STAGE
		//This should not be possible - moveStage is required for work instruction
		wiAfterWi0.unsetFieldValue(MovesField.WI_MOVE_STAGE);
		try{
			livePosUfv0 = LivePositionable.fromValueHolder(getValueObjectDecorator(_ufv0), _yardStore, wiValueHolders);
			Assert.fail("It should not be possible for live positionable to be created with absence of WI_MOVE_STAGE for one of the Work Instructions");
		} catch (Exception e){
			Assert.assertTrue(e instanceof IllegalArgumentException);
		}

		//Put the WI_MOVE_STAGE back, and we should be good!
		wiAfterWi0.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
		// wiAfterWi0 has its stage back as PLANNED, so this build must succeed like the first one.
		livePosUfv0 = LivePositionable.fromValueHolder(getValueObjectDecorator(_ufv0), _yardStore, wiValueHolders);
		Assert.assertNotNull("The live positionable should not be null", livePosUfv0);
	}

	/**
	 * Uses keys 10 and 20 at move numbers 0.5 and 2.0. The expected results imply that _wi0
	 * carries WI_GKEY 0 and sorts between those two. Next is the lowest-numbered active
	 * instruction and last the highest, so at first next is 10 and last is 20.
	 */
	@Test
	public void testNextAndLastWorkInstructions(){

		final ValueObject wiBeforeWi0 = createWiValueObject(10L, "K00A00.0", 0.5, _ufv0, null, null, null, WiMoveKindEnum.VeslLoad);
		assert wiBeforeWi0 != null;
		final ValueObject wiAfterWi0 = createWiValueObject(20L, "K00B00.0", 2.0, _ufv0, null, null, null, WiMoveKindEnum.VeslLoad);

		ImmutableList<ValueHolder> wiValueHolders = ImmutableList.of((ValueHolder)_wi0, wiBeforeWi0, wiAfterWi0);

		verifyNextAndLastWorkInstructions(wiValueHolders, 10L, 20L);

		//move the before work instruction past the others, and next and last work instructions should update
		wiBeforeWi0.setFieldValue(MovesField.WI_MOVE_NUMBER, 2.5);//after wi0
		// Order by move number is now _wi0, 20 at 2.0, then 10 at 2.5, so next becomes 0 and last
		// becomes 10.
		verifyNextAndLastWorkInstructions(wiValueHolders, 0L, 10L);

		//change it back
		wiBeforeWi0.setFieldValue(MovesField.WI_MOVE_NUMBER, 0.5d);//before wi0
		verifyNextAndLastWorkInstructions(wiValueHolders, 10L, 20L);

		//make before work instruction complete, and next work instruction should update
		wiBeforeWi0.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE);
		// A COMPLETE instruction drops out of the active list, leaving _wi0 and 20, so next is 0
		// and last stays 20.
		verifyNextAndLastWorkInstructions(wiValueHolders, 0L, 20L);

		//change it back
		wiBeforeWi0.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
		// Back at PLANNED, key 10 is active again and first in order.
		verifyNextAndLastWorkInstructions(wiValueHolders, 10L, 20L);
	}

	/**
	 * The positionable reports the unit weight it saw at creation, 20.0. After merge is given the
	 * updated unit under the name Unit, it reports 22.5, while a made-up field the unit gained
	 * does not appear on it.
	 */
	@Test
	public void testMergeByRelatedEntityUpdate(){
		final ValueObject unit0 = (ValueObject)_u0;
		LivePositionable livePosUfv0 = LivePositionable.fromValueHolder(getValueObjectDecorator(_ufv0), _yardStore, Collections.singletonList((ValueHolder)_wi0));

		//Make sure that we got the value as it was at the time of the creation of the positionable
		Double goodAndCtrWt = (Double)livePosUfv0.getValueObject().getFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
		Assert.assertEquals("The containers weight is incorrect", 20.0D, goodAndCtrWt);

		//Update the containers weight
		unit0.setFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG, 22.5D);

		//Add a non-existent metafield that we don't want to merge into the LivePositionable
		MetafieldId dummyMetafieldId = MetafieldIdFactory.valueOf("unitNonExistentFieldForTest");
		// The absence check uses the compound id formed from UFV_UNIT and the dummy field, the
		// same path form under which unit fields are read from the positionable's value object.
		MetafieldId compoundDummyMetafieldId = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, dummyMetafieldId);
		unit0.setFieldValue(dummyMetafieldId, "ABC");

		//Merge in the 'Unit' related entity recently updated
		livePosUfv0 = LivePositionable.merge(getValueObjectDecorator(_ufv0), _yardStore, Collections.singletonList((ValueHolder)_wi0), "Unit", unit0, IPositionable.PositionType.UNIT_FACILITY_VISIT, LIVE_POSITIONABLE_CACHE_CONFIGURATION);
		//If the merge works as it should, we should see the new value flush into the unit facility visit
		goodAndCtrWt = (Double)livePosUfv0.getValueObject().getFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
		Assert.assertEquals("The containers weight is incorrect", 22.5D, goodAndCtrWt);

		//Verify that the metafield that we didn't want to be merged isn't present in the value holder
		Assert.assertFalse("The metafield 'aNonExistentFieldForTest' should not be present in the positionable's value holder",
				livePosUfv0.getValueObject().isFieldPresent(compoundDummyMetafieldId));
	}
	
	/**
	 * Creates a new TestUnitValueObjectDecorator on each call and is used for both _ufv and _wi
	 * holders. The cast throws ClassCastException if the holder is not a ValueObject.
	 */
	private static UnitValueObjectDecorator getValueObjectDecorator(final ValueHolder inUfv3) {
		return new TestUnitValueObjectDecorator((ValueObject)inUfv3);
	}


	/**
	 * Keeps only active instructions sorted by move number, takes next and last from that list and
	 * compares their WI_GKEY values with the expected Long keys. The field values must therefore
	 * be Long for assertEquals to match, as with 10L.
	 */
	private static void verifyNextAndLastWorkInstructions(ImmutableList<ValueHolder> inWiValueHolders, Long inExpectedNextWiGkey, Long inExpectedLastWiGkey) {
		List<ValueHolder> wiValueHoldersSortedByMoveNumber = LivePositionable.getActiveWiValueHoldersSortedByMoveNumber(inWiValueHolders);
		ValueHolder ufvNextWi = LivePositionable.getUfvNextWi(wiValueHoldersSortedByMoveNumber);
		ValueHolder ufvLastWi = LivePositionable.getUfvLastWi(wiValueHoldersSortedByMoveNumber);

		// With assertions disabled, a null result fails instead as a NullPointerException on the
		// next line.
		assert ufvNextWi != null;
		Assert.assertEquals("Wrong first work instruction", inExpectedNextWiGkey, ufvNextWi.getFieldValue(MovesField.WI_GKEY));
		assert ufvLastWi != null;
		Assert.assertEquals("Wrong last work instruction", inExpectedLastWiGkey, ufvLastWi.getFieldValue(MovesField.WI_GKEY));
	}

	/**
	 * A single BaseLivePositionableCacheConfiguration instance, passed to merge in
	 * testMergeByRelatedEntityUpdate.
	 */
	public static final ILivePositionableCacheConfiguration LIVE_POSITIONABLE_CACHE_CONFIGURATION = new BaseLivePositionableCacheConfiguration();

	private static final Logger LOGGER = Logger.getLogger(LivePositionableSaTestSuite.class);
}
