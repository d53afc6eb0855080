package com.talbero.yard.business.model;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinGroup;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.yard.YardField;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.api.YardCompoundField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.jetbrains.annotations.NotNull;

public class StackBlockSaTestSuite extends BaseYardTestCase {

	private static final String LANE_NAME_SYNCH_TEST = "SBSTB";
	private static final String BLOCK_NAME_SYNCH_TEST = "SBST";

	private static final String STACK_BLOCK_1 = "SB1";
	private static final String STACK_BLOCK_2 = "SB2";

	public StackBlockSaTestSuite(String inS) {
		super(inS);
	}

	public static Test suite() {
		return new TestSuite(StackBlockSaTestSuite.class);
	}
	
	/**
	 * Sets the lane through setFieldValue, then clears it with null, and checks each time that the
	 * stored lane name follows: the lane's name first, then null.
	 */
	public void testStackBlockFieldChange(){
		// Removes blocks left by earlier runs so the create step below does not meet a duplicate
		// name.
		deleteExistingSynchTestBlocks(BLOCK_NAME_SYNCH_TEST);
		makeStackBlockForUpdateSynchTest(BLOCK_NAME_SYNCH_TEST);
		assertFalse(sessionForYard1111().invokeRunnable(() ->
				loadStackBlockForSynchTest(BLOCK_NAME_SYNCH_TEST).setFieldValue(YardField.STKBLK_RTG_LANE, loadBinGroupForSynchTest())
		).hasError());
		assertBinGroupAndLaneSynchronized(BLOCK_NAME_SYNCH_TEST, LANE_NAME_SYNCH_TEST);
		assertFalse(sessionForYard1111().invokeRunnable(() ->
				loadStackBlockForSynchTest(BLOCK_NAME_SYNCH_TEST).setFieldValue(YardField.STKBLK_RTG_LANE, null)
		).hasError());
		assertBinGroupAndLaneSynchronized(BLOCK_NAME_SYNCH_TEST, null);
	}

	/**
	 * Runs the same lane-name check through updateStackBlock with a FieldChanges set, so the
	 * update path is covered as well as the single-field setter.
	 */
	public void testStackBlockFieldChanges(){
        deleteExistingSynchTestBlocks(BLOCK_NAME_SYNCH_TEST);
        makeStackBlockForUpdateSynchTest(BLOCK_NAME_SYNCH_TEST);
        assertFalse(sessionForYard1111().invokeRunnable(() -> {
            FieldChanges fieldChanges = new FieldChanges();
            fieldChanges.setFieldChange(BinField.ABN_NAME, BLOCK_NAME_SYNCH_TEST);
            fieldChanges.setFieldChange(YardField.STKBLK_RTG_LANE, loadBinGroupForSynchTest());
            getYardManager().updateStackBlock(loadStackBlockForSynchTest(BLOCK_NAME_SYNCH_TEST), fieldChanges, 0d, 0d);
        }).hasError());

		assertBinGroupAndLaneSynchronized(BLOCK_NAME_SYNCH_TEST, LANE_NAME_SYNCH_TEST);
	}
	
	/**
	 * Covers the create path: the lane is given at creation, and the name must already match once
	 * the block exists.
	 */
	public void testStackBlockFieldChangesInsert(){
		deleteExistingSynchTestBlocks(BLOCK_NAME_SYNCH_TEST);
		assertFalse(sessionForYard1111().invokeRunnable(() -> {
            FieldChanges fieldChanges = new FieldChanges();
            fieldChanges.setFieldChange(BinField.ABN_NAME, BLOCK_NAME_SYNCH_TEST);
            fieldChanges.setFieldChange(YardField.STKBLK_RTG_LANE, loadBinGroupForSynchTest());

            // The two zero arguments are passed the same way in every create and update call in
            // this suite.
            com.talbero.yard.business.model.StackBlock stackBlock = getYardManager().createStackBlock(YardBinModel.getContextYardBinModel(), fieldChanges, 0d, 0d);
            assertNotNull("testStackBlockFieldChangesInsert() - stackBlock is null", stackBlock);
        }).hasError());

        assertBinGroupAndLaneSynchronized(BLOCK_NAME_SYNCH_TEST, LANE_NAME_SYNCH_TEST);
	}
	
	/**
	 * findStackBlock hides obsolete blocks by default; with the boolean false it returns only the
	 * obsolete one, so the expected results flip between the true and false cases.
	 */
	public void testFindStackBlock(){

		// Create stack block 1 in ACTIVE life cycle state.
		setupTestStackBlockInLifeCycleState(STACK_BLOCK_1, LifeCycleStateEnum.ACTIVE);
		// Create stack block 2 in OBSOLETE life cycle state.
		setupTestStackBlockInLifeCycleState(STACK_BLOCK_2, LifeCycleStateEnum.OBSOLETE);

		// Find stack blocks.
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				// StackBlock.findStackBlock( String )
				assertNotNull(StackBlock.findStackBlock(STACK_BLOCK_1)); // Stack block 1 should be found,
				assertNull(StackBlock.findStackBlock(STACK_BLOCK_2)); // but stack block 2 should not be found, because it's obsolete.
				assertNull(StackBlock.findStackBlock("XXXXXX")); // And an unknown stack block should not be found.

				YardBinModel ybm = YardTestUtils.getYardBinModel();
				assertNotNull(ybm);

				// StackBlock.findStackBlock( YardBinModel, String )
				assertNotNull(StackBlock.findStackBlock(ybm, STACK_BLOCK_1)); 	// Stack block 1 should be found,
				assertNull(	  StackBlock.findStackBlock(ybm, STACK_BLOCK_2)); 	// but stack block 2 should not be found, because it's obsolete.
				assertNull(   StackBlock.findStackBlock(ybm, "XXXXXX")); 		// And an unknown stack block should not be found.

				// StackBlock.findStackBlock( YardBinModel, String, boolean )
				// Set third parameter to true.
				assertNotNull(StackBlock.findStackBlock(ybm, STACK_BLOCK_1, true)); // Stack block 1 should be found,
				assertNull(	  StackBlock.findStackBlock(ybm, STACK_BLOCK_2, true)); // but stack block 2 should not be found, because it's obsolete.
				assertNull(   StackBlock.findStackBlock(ybm, "XXXXXX", true)); 		// And an unknown stack block should not be found.

				// StackBlock.findStackBlock( YardBinModel, String, boolean )
				// Set third parameter to false.
				assertNull(	  StackBlock.findStackBlock(ybm, STACK_BLOCK_1, false)); // Stack block 1 should not be found.
				assertNotNull(StackBlock.findStackBlock(ybm, STACK_BLOCK_2, false)); // Stack block 2 should be found.
				assertNull(	  StackBlock.findStackBlock(ybm, "XXXXXX", false)); // And an unknown stack block should not be found.

			}
		});
	}
	
	/**
	 * Delete any existing stack block of that name, create it anew, and set life cycle state of the stack block.
	 *
	 * @param inStackBlockName String name of the stack block
	 * @param inLifeCycleState LifeCycleStateEnum state to apply to the stack block
	 */
	private void setupTestStackBlockInLifeCycleState(@NotNull String inStackBlockName, @NotNull LifeCycleStateEnum inLifeCycleState) {

		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				YardBinModel ybm = YardTestUtils.getYardBinModel();
				assertNotNull(ybm);

				long abnGkey = ybm.getAbnGkey();

				HibernateApi hibernateApi = Roastery.getHibernateApi();
				DomainQuery dq = QueryUtils.createDomainQuery("StackBlock")
						.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, abnGkey))
						.addDqPredicate(PredicateFactory.eq(AbstractBlock.getBlockCodeMetaFieldId(), inStackBlockName));
				// The show-all filter makes the query match obsolete rows too; without it, an
				// obsolete block from an earlier run would survive and the create below would find
				// it again.
				dq.setFilter(ObsoletableFilterFactory.createShowAllFilter());

				MessageCollector mc = MessageCollectorFactory.createMessageCollector();
				Serializable[] spotGkeys = hibernateApi.findPrimaryKeysByDomainQuery(dq);
				for ( Serializable gkey : spotGkeys ) {
					AbstractBin.deleteBinAndOwnedObjects(gkey, mc, true);
				}

				// Create the stack block.
				StackBlock stackBlock = StackBlock.findOrCreateStackBlock(ybm, inStackBlockName);
				assertNotNull(stackBlock);

				// The state is set after the create because findOrCreateStackBlock may return a
				// block that already exists.
				stackBlock.setLifeCycleState(inLifeCycleState);
			}
		});

	}

    @NotNull
    private static StackBlock loadStackBlockForSynchTest(String inStackBlockName) {
		StackBlock stackBlock = StackBlock.findStackBlock(inStackBlockName);
		assertNotNull(stackBlock);

		// The compound name field is read only when a lane is set, because an unset lane has no
		// name to check.
		if (stackBlock.getStkblkRtgLane() != null) { //synch check if not null
            assertNotNull(stackBlock.getFieldValue(YardCompoundField.STKBLK_RTG_LANE_NAME));
        }

		return stackBlock;
	}

	@NotNull
	private static BinGroup loadBinGroupForSynchTest() {
        YardBinModel ybm = YardBinModel.getContextYardBinModel();
        assertNotNull("loadBinGroupForSynchTest() - ybm is null", ybm);
        // findOrCreate makes repeated runs reuse one lane group instead of failing when it already
        // exists.
        BinGroup binGroup = BinGroup.findOrCreateBinGroup(ybm, LANE_NAME_SYNCH_TEST);
        assertNotNull("loadBinGroupForSynchTest() - binGroup is null", binGroup);

		return binGroup;
	}

	/**
	 * Creates the block with only a name, so the later lane change is the first one it sees.
	 */
	private void makeStackBlockForUpdateSynchTest(String inStackBlockName) {
		assertFalse(sessionForYard1111().invokeRunnable(() -> {
            FieldChanges firstChanges = new FieldChanges();
            firstChanges.setFieldChange(BinField.ABN_NAME, inStackBlockName);
            getYardManager().createStackBlock(YardBinModel.getContextYardBinModel(), firstChanges, 0d, 0d);
        }).hasError());
	}
	
	/**
	 * Reads the block in its own session so the check sees what was committed, not values cached
	 * by the session that made the change. Pass null as the lane name to expect a cleared lane.
	 */
	private void assertBinGroupAndLaneSynchronized(String inStackBlockName, String inLaneName){
		assertFalse(sessionForYard1111().invokeRunnable(() -> {
            StackBlock stackBlock = StackBlock.findStackBlock(inStackBlockName);
            assertNotNull(stackBlock);
            assertEquals("assertBinGroupAndLaneSynchronized() - lane name not updated", inLaneName, stackBlock.getStkblkRtgLaneName());
        }).hasError());
	}

	/**
	 * if blocks exist with the block name, delete those
	 */
	private void deleteExistingSynchTestBlocks(String inStackBlockName) {
		startHibernateAtYard1111();
		YardBinModel yardBinModel = YardBinModel.getContextYardBinModel();
		assertNotNull("deleteExistingSynchTestBlocks() - yardBinModel is null", yardBinModel);
		// Matches by internal slot string in the container stowage context, which can return more
		// than one block; all of them are removed.
		Collection<AbstractBin> dupBlocks = yardBinModel.findDescendantBinsFromInternalSlotString(
				inStackBlockName, BinContext.findBinContext("STOWAGE_CONTAINERS"));
		Collection<Serializable> gKeys = new ArrayList<>();
		dupBlocks.forEach(dupBlock -> gKeys.add(dupBlock.getAbnGkey()));

		// Gkeys are collected in one session and the deletes run in a second one.
		endHibernate();
		// True asks for the rows to be deleted from the database along with the owned objects.
		final boolean wantDbDelete = true;
		startHibernateAtYard1111();
		gKeys.forEach(key -> AbstractBin.deleteBinAndOwnedObjects(key, wantDbDelete));
		endHibernate();
	}

	private static IYardManager getYardManager() {
        return (IYardManager)Roastery.getBean("yardManager");
    }
}
