/*
 * Exercises yard utility and yard manager logic. The block tests write blocks in one session and
 * query them in later ones through the "argoYardUtils" bean, so answers come from stored state.
 * The offset tests parse WKT with WKTReader and compare Envelope bounds by exact double equality.
 * Each prestage display test runs one CarinaPersistenceCallback that purges and rebuilds track
 * plan TP2 of model MDL102 in yard TST102, sets rail track and stack block polygons, regenerates
 * rail track display geometry before prestage location geometry, and compares the rectangles with
 * expected WKT. These tests share yard, model, plan and block codes, so each purges TP2 at its
 * start and resets the L, A and B block polygons itself.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoYardTestUtils;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.util.EncompassingRectangle;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.model.NonStackBlock;
import com.talbero.yard.business.model.PrestageGroup;
import com.talbero.yard.business.model.PrestageLocation;
import com.talbero.yard.business.model.RailTrack;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.YardBinModel;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.Serializable;
import java.util.Map;
import junit.framework.TestCase;

/**
 * Test suite for the IArgoYardUtils bean "argoYardUtils". Each test builds its fixtures at yard
 * 1111 and reads them back in a fresh session, so the lookups go through what was written rather
 * than the objects still held in memory.
 *
 * The test suite checks YardUtils rail track offset calculations against fixed track plan
 * geometry. Each case parses WKT text with the JTS WKTReader and compares the returned Envelope
 * with known bounds.
 *
 * Standalone test of yard display geometry. It builds a track plan with rail tracks and prestage
 * locations, then compares the generated display rectangles with fixed expected shapes.
 *
 * Standalone tests for yard utilities that build a small track plan inside one persistence
 * transaction and check the display geometry produced for its prestage locations.
 *
 * Integration test for the display geometry of prestage locations in an L-shaped track plan whose
 * rail tracks are digitised from right to left (high x to low x).
 *
 * Geometry checks for track plan display layout and for the encompassing rectangle helper.
 */
public class ArgoYardUtilsSaTestSuite extends BaseArgoTestCase {

	/**
	 * Code of the logical block created with purpose EQPC; of the three blocks in the EQPC test,
	 * this is the only one the test expects isBlockEQPC to accept.
	 */
	private static final String EC_BLOCK_ID = "EC";
	/**
	 * Code of a second logical block, created with purpose BLCK, which gives the negative case for
	 * a non-stack block.
	 */
	private static final String OTHER_BLOCK_ID = "OTHER";
	/**
	 * Stack block code reused by three tests, each passing different default field changes
	 * (wheeled, straddle, wheeled transfer zone) to findOrCreateStackBlock, so in a run of several
	 * tests the block may already exist from another one.
	 */
	private static final String WHEELED_BLOCK = "WHEEL";

	/**
	 * Code of the RTG stack block whose transfer zone associations the association test builds up
	 * one step at a time.
	 */
	private static final String RTG_BLOCK = "3RTG";
	/**
	 * Code of the transtainer transfer zone block that is linked to the RTG block first, making it
	 * that block's only association for the middle checks.
	 */
	private static final String TRANSTAINER_TZ_BLOCK = "3TZ";

	/**
	 * Set by the track plan display tests to the gkey of the track plan they create; no test reads
	 * it back.
	 */
	private Serializable _trackPlanGkey;

	/**
	 * JUnit 3 style constructor: the test name is passed to the base case unchanged.
	 */
	public ArgoYardUtilsSaTestSuite(String inTestName) {
		super(inTestName);
	}

    /**
	 * Simple test for the ArgoYardUtils.isBlockEQPC method - validates
	 * the result for an EQPC logical block, a BLCK logical block and a wheeled stack block.
	 *
	 */
	public void testIsBlockPurposeEQPC() throws Exception {
		// Opens the writing session; the finally block below closes it even when a create call
		// throws, so the second session never starts with this one still open.
		startHibernateAtYard1111();
		try {
			// Purpose EQPC given here is what the later isBlockEQPC call is expected to report as
			// true for this block.
			YardTestUtils.findOrCreateLogicalBlock(EC_BLOCK_ID, YardBlockPurposeEnum.EQPC);
			// This call differs from the previous one only in code and purpose, so the purpose is
			// what the two EQPC assertions tell apart.
			YardTestUtils.findOrCreateLogicalBlock(OTHER_BLOCK_ID, YardBlockPurposeEnum.BLCK);

			// Starts from the helper's default wheeled settings and overrides the two label
			// fields; the full position label B4.T1 and host scheme label B4 are the same values
			// the straddle test sets.
			FieldChanges fcWheeledBlk = YardTestUtils.getDefaultWheeledBlockFieldChanges();
			fcWheeledBlk.setFieldChange(YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B4.T1");
			fcWheeledBlk.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, "B4");

			// Third case: a stack block rather than a logical one, which the reading session
			// expects isBlockEQPC to reject.
			YardTestUtils.findOrCreateStackBlock(WHEELED_BLOCK, fcWheeledBlk);
		}
		finally {
			// Ending the session in finally closes it whether or not the fixture calls threw,
			// before the second session opens.
			endHibernate();
		}

		// Second session: every object asserted below is looked up afresh by code rather than
		// taken from the writing session.
		startHibernateAtYard1111();

		try {
            // The non-stack blocks are searched within the bin model of the current thread's yard,
            // so these lookups depend on startHibernateAtYard1111 having set that yard.
            AbstractBin ybmBin = ContextHelper.getThreadYard().getYrdBinModel();
            YardBinModel ybm = YardBinModel.downcast(ybmBin);
			// Lookup by model and code; a null means the writing session's create did not persist,
			// and the assertNotNull below reports that before any EQPC check runs.
			NonStackBlock nsb = NonStackBlock.findNonStackBlockFromModelAndCode(ybm, EC_BLOCK_ID);

			assertNotNull("The non-stack block by name " + EC_BLOCK_ID + " doesn't exist", nsb);
			NonStackBlock otherNsb = NonStackBlock.findNonStackBlockFromModelAndCode(ybm, OTHER_BLOCK_ID);

			assertNotNull("The non-stack block by name " + OTHER_BLOCK_ID + " doesn't exist", otherNsb);

			// Stack blocks are found by code alone, without the bin model the non-stack lookups
			// need.
			StackBlock wheeledBlock = StackBlock.findStackBlock(WHEELED_BLOCK);
			assertNotNull("The stack block by name " + WHEELED_BLOCK + " doesn't exist", wheeledBlock);

			// The utility under test is obtained by bean name, so the assertions exercise whatever
			// implementation is registered as argoYardUtils.
			IArgoYardUtils yardUtils = (IArgoYardUtils)Roastery.getBean("argoYardUtils");

			// Positive case: the block created with purpose EQPC.
			assertTrue("The non-stack block " + EC_BLOCK_ID + " should have purpose EQPC",
					   yardUtils.isBlockEQPC(nsb));

			// Negative case with the same kind of block but purpose BLCK.
			assertFalse("The non-stack block " + OTHER_BLOCK_ID + " should not have purpose EQPC",
						yardUtils.isBlockEQPC(otherNsb));

			// A stack block goes through the same method; the test expects false rather than an
			// exception, so isBlockEQPC has to accept a stack block as input.
			assertFalse("The stack block " + WHEELED_BLOCK + " should not have purpose EQPC",
						yardUtils.isBlockEQPC(wheeledBlock));
		}
		finally {
			endHibernate();
		}
	}

	/**
	 * Simple test for the ArgoYardUtils.isBlockAutoStradBlock method - validates correct behavior
	 * for various acceptable and non-acceptable combinations of the block code chars
	 *
	 */
	public void testIsBlockAutoStradBlock() throws Exception {
		// Writing session: builds the straddle block and blanks its code characters so the reading
		// session starts from a known state.
		startHibernateAtYard1111();
		try {
			// Straddle defaults make the reading session's isBlockStraddleBlock assertion hold;
			// the two label overrides match the ones in the EQPC test.
			FieldChanges fcWheeledBlk = YardTestUtils.getDefaultStraddleBlockFieldChanges();
			fcWheeledBlk.setFieldChange(YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B4.T1");
			fcWheeledBlk.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, "B4");

			StackBlock block = YardTestUtils.findOrCreateStackBlock(WHEELED_BLOCK, fcWheeledBlk);
			// Blanks code characters 0 to 3, so a block left with other characters by an earlier
			// run or another test cannot make the first isBlockAutoStradBlock check return true.
			block.updateBlockCodeChar(0, ' ');
			block.updateBlockCodeChar(1, ' ');
			block.updateBlockCodeChar(2, ' ');
			block.updateBlockCodeChar(3, ' ');
		}
		finally {
			endHibernate();
		}

		// Reading session: the block is reloaded by code and its code characters are then changed
		// in memory between checks, one query after each change.
		startHibernateAtYard1111();

		try {
			// Reloaded by code so the blank characters come from the stored block, not from the
			// instance built in the writing session.
			StackBlock block = StackBlock.findStackBlock(WHEELED_BLOCK);
			assertNotNull("The stack block by name " + WHEELED_BLOCK + " doesn't exist", block);

			IArgoYardUtils yardUtils = (IArgoYardUtils)Roastery.getBean("argoYardUtils");

			// Checks the straddle classification first, so a failure further down points at the
			// code characters rather than at the block type.
			assertTrue(yardUtils.isBlockStraddleBlock(block));
			// All four characters blank: not an auto straddle block.
			assertFalse(yardUtils.isBlockAutoStradBlock(block));
			// Trace of the sequence below: 'A' at position 0 alone gives false; adding 'x' at 2
			// still gives false; 'A' at 0 and at 2 gives true; then 'x' at 3 leaves it true. For
			// the values tried, positions 0 and 2 decide the result and position 3 does not.
			block.updateBlockCodeChar(0, 'A');
			assertFalse(yardUtils.isBlockAutoStradBlock(block));
			block.updateBlockCodeChar(2, 'x');
			assertFalse(yardUtils.isBlockAutoStradBlock(block));
			block.updateBlockCodeChar(2, 'A');
			assertTrue(yardUtils.isBlockAutoStradBlock(block));
			// Position 3 is changed last: the result stays true, so with 'A' at positions 0 and 2
			// the fourth character does not change the answer.
			block.updateBlockCodeChar(3, 'x');
			assertTrue(yardUtils.isBlockAutoStradBlock(block));
		}
		finally {
			endHibernate();
		}
    }

    /**
     * Simple test for the ArgoYardUtils.hasTransferZoneAssociation and
     * hasOnlyTranstainerTransferZoneAssociation methods - validates the results for an RTG block
     * without associations, with a transtainer TZ association, and with an added wheeled TZ association.
     *
     */
    public void testHasOnlyTranstainerTransferZoneAssociation() {

        // Fetched once outside any session and captured by every lambda below; only the calls made
        // on it run inside sessions.
        IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");

        // Each sessionForYard1111().invokeRunnable call runs its lambda in its own session, and
        // throwIfError is called on every result so that an assertion failing inside a lambda also
        // fails the test.
        sessionForYard1111().invokeRunnable(() -> {
            // Created with RTG defaults; the assertNotNull guards the getAbnGkey call in the purge
            // that follows.
            StackBlock rtgBlock = YardTestUtils.findOrCreateStackBlock(RTG_BLOCK, YardTestUtils.getDefaultRtgBlockFieldChanges());
            assertNotNull("Could not find the RTG Block", rtgBlock);

            // remove any transfer zone associations left on the RTG block
            YardTestUtils.purgeAllTZAssociations(rtgBlock.getAbnGkey());

            // The purge above is why the first pair of checks can expect false even if an earlier
            // run left associations on the RTG block. Two transfer zone blocks follow, one
            // transtainer and one wheeled.
            StackBlock transTzBlock = YardTestUtils.findOrCreateStackBlock(TRANSTAINER_TZ_BLOCK,
                    YardTestUtils.getDefaultTranstainerTZBlockFieldChanges());
            assertNotNull("Could not find the transtainer TZ Block", transTzBlock);

            // Same WHEELED_BLOCK code as the other tests, here built with wheeled transfer zone
            // defaults; it is linked to the RTG block only in the last step.
            StackBlock wheeledTzBlock = YardTestUtils.findOrCreateStackBlock(WHEELED_BLOCK,
                    YardTestUtils.getDefaultWheeledTZBlockFieldChanges());
            assertNotNull("Could not find the wheeled TZ Block", wheeledTzBlock);

            // Sections and stacks are created while no association exists yet, so the later steps
            // only add links between blocks that are already complete.
            YardTestUtils.createOrUpdateSectionsAndStacks(rtgBlock, 1, 10, 1, 5, YardTestUtils.getDefaultRtgSectionFieldChanges(), true);
            YardTestUtils.createOrUpdateSectionsAndStacks(transTzBlock, 1, 10, 1, 1, YardTestUtils.getDefaultTranstainerTZSectionFieldChanges(), true);
            YardTestUtils.createOrUpdateSectionsAndStacks(transTzBlock, 1, 10, 1, 1, YardTestUtils.getDefaultWheeledTZSectionFieldChanges(), true);
        }).throwIfError();


        // The RTG block's gkey is read in its own session and kept as a Serializable, so later
        // sessions can rebuild the block by key with StackBlock.hydrate instead of searching by
        // code.
        Serializable rtgBlockGkey = (Serializable) sessionForYard1111().invokeCallable(() -> yardUtils.getYardBlockGkey(RTG_BLOCK)).throwIfError().getResult();

        sessionForYard1111().invokeRunnable(() -> {

            // Hydrated from the saved gkey, giving an instance loaded in this session.
            StackBlock rtgStackBlock = StackBlock.hydrate(rtgBlockGkey);

            // Null input: both methods are expected to return false rather than throw.
            assertFalse(yardUtils.hasTransferZoneAssociation(null));
            assertFalse(yardUtils.hasOnlyTranstainerTransferZoneAssociation(null));

            // Block with no associations after the purge: both methods are expected to return
            // false.
            assertFalse(yardUtils.hasTransferZoneAssociation(rtgStackBlock));
            assertFalse(yardUtils.hasOnlyTranstainerTransferZoneAssociation(rtgStackBlock));
        }).throwIfError();


        // transtainer/rtg block association

        sessionForYard1111().invokeRunnable(() -> {

            // Found by code here, while the checking steps hydrate by gkey; both routes give the
            // RTG block.
            StackBlock transRtgBlock = StackBlock.findStackBlock(RTG_BLOCK);
            assertNotNull("The stack block by name " + RTG_BLOCK + " doesn't exist", transRtgBlock);

            StackBlock transTzBlock = StackBlock.findStackBlock(TRANSTAINER_TZ_BLOCK);
            assertNotNull("The stack block by name " + TRANSTAINER_TZ_BLOCK + " doesn't exist", transTzBlock);

            // Links the RTG block to the transtainer zone block with type COLLOW; after the purge,
            // this is its only association.
            YardTestUtils.findOrCreateTransferZoneAssociation(transRtgBlock, transTzBlock, TZBlockAssociationEnum.COLLOW);
        }).throwIfError();


        // Checked in a new session, after the session that added the link has ended.
        sessionForYard1111().invokeRunnable(() -> {
            StackBlock rtgStackBlock = StackBlock.hydrate(rtgBlockGkey);
            // A single transtainer association: both methods are expected to return true.
            assertTrue(yardUtils.hasTransferZoneAssociation(rtgStackBlock));
            assertTrue(yardUtils.hasOnlyTranstainerTransferZoneAssociation(rtgStackBlock));
        }).throwIfError();


        // rtg/wheeled tz block association

        sessionForYard1111().invokeRunnable(() -> {
            // Second association step, again COLLOW, now to the wheeled transfer zone block; the
            // transtainer link from the previous step stays in place.
            StackBlock transRtgBlock = StackBlock.findStackBlock(RTG_BLOCK);
            assertNotNull("The stack block by name " + RTG_BLOCK + " doesn't exist", transRtgBlock);

            StackBlock wheeledBlock = StackBlock.findStackBlock(WHEELED_BLOCK);
            assertNotNull("The stack block by name " + WHEELED_BLOCK + " doesn't exist", wheeledBlock);

            YardTestUtils.findOrCreateTransferZoneAssociation(transRtgBlock, wheeledBlock, TZBlockAssociationEnum.COLLOW);
        }).throwIfError();


        // Mixed associations: the next session expects hasTransferZoneAssociation to stay true
        // while the only-transtainer check turns false, which is the case that separates the two
        // methods.
        sessionForYard1111().invokeRunnable(() -> {
            StackBlock rtgStackBlock = StackBlock.hydrate(rtgBlockGkey);
            assertTrue(yardUtils.hasTransferZoneAssociation(rtgStackBlock));
            assertFalse(yardUtils.hasOnlyTranstainerTransferZoneAssociation(rtgStackBlock));
        }).throwIfError();
	}

    /**
     * Tests the display offsets of a rail track inside a rectangular track plan, as computed by
     * YardUtils.calculateRailTrackDisplayOffsetsInTrackPlan and by
     * JTSUtils.calcDisplayRectangleOffsetsRelativeToReference.
     *
     * Requires wkt for following:
     * track plan polygon
     * rail display polygon
     * rail center line
     */
    public void testCalculateRailTrackOffsetsInRectangleTrackPlan() {

        // Track plan polygon of four corners plus the closing point; with one straight track
        // inside, it is the simplest case in the suite.
        String trackPlanPolygon = "POLYGON ((76362.36294639482 104664.78895109028, 85574.19821449157 99454.47488542469, 83365.02505064936 95202.85860784157, 73944.77721992599 100496.5376985578, 76362.36294639482 104664.78895109028))";
        // Rail track polygon, a thin rectangle around the two-point centerline on the next line.
        String railTrackPolygon = "POLYGON ((83914.40471718734 98582.84254107656, 83816.02568471918 98408.7116536079, 76438.2209677367 102576.96290614035, 76536.60000020487 102751.09379360902, 83914.40471718734 98582.84254107656))";
        String railTrackCenterline = "LINESTRING (76487.41048397079 102664.02834987469, 83865.21520095326 98495.77709734223)";

        // Declared null and filled in separate try blocks, so a parse error names the string that
        // failed.
        Geometry refTrackPlanPoly = null;
        Geometry refRailTrackPoly = null;
        Geometry refRailTrackCenterline = null;

        // fail throws, so after a ParseException the code never reaches the null checks or the
        // offset calculation.
        try {
            refTrackPlanPoly = new WKTReader().read(trackPlanPolygon);
        } catch (ParseException e) {
            fail("testCalculateRailTrackOffsetsInRectangleTrackPlan(): new WKTReader().read() failed when creating refTrackPlanPoly - " + e);
        }
        try {
            refRailTrackPoly = new WKTReader().read(railTrackPolygon);
        } catch (ParseException e) {
            fail("testCalculateRailTrackOffsetsInRectangleTrackPlan(): new WKTReader().read() failed when creating refRailTrackPoly - " + e);
        }
        try {
            refRailTrackCenterline = new WKTReader().read(railTrackCenterline);
        } catch (ParseException e) {
            fail("testCalculateRailTrackOffsetsInRectangleTrackPlan(): new WKTReader().read() failed when creating refRailTrackCenterline - " + e);
        }
        assertNotNull("testCalculateRailTrackOffsetsInRectangleTrackPlan(): refTrackPlanPoly == null", refTrackPlanPoly);
        assertNotNull("testCalculateRailTrackOffsetsInRectangleTrackPlan(): refRailTrackPoly == null", refRailTrackPoly);
        assertNotNull("testCalculateRailTrackOffsetsInRectangleTrackPlan(): refRailTrackCenterline == null", refRailTrackCenterline);

        // refTrackPlanPoly has a rectangle shape, use this as an example of a simpler geometry
        Envelope envelope = YardUtils.calculateRailTrackDisplayOffsetsInTrackPlan(
            refTrackPlanPoly, refRailTrackPoly, (LineString) refRailTrackCenterline);

        // Exact == on doubles: for these inputs the method has to return whole-number offsets, x
        // from 11 to 95 and y from 15 to 17, a display rectangle 84 wide and 2 high; any rounding
        // change fails the test.
        assertTrue(envelope.getMaxX() == 95.0);
        assertTrue(envelope.getMinX() == 11.0);
        assertTrue(envelope.getMaxY() == 17.0);
        assertTrue(envelope.getMinY() == 15.0);

        // compute comparable geometry offsets
        Envelope envelope2 = JTSUtils.calcDisplayRectangleOffsetsRelativeToReference(
            refTrackPlanPoly, refRailTrackPoly);

        // JTSUtils works from the two polygons alone, without the centerline. It agrees with
        // YardUtils on x (11 to 95) and on minY 15, but its maxY is 16, not 17, giving a height of
        // 1 instead of 2.
        assertTrue(envelope2.getMaxX() == 95.0);
        assertTrue(envelope2.getMinX() == 11.0);
        assertTrue(envelope2.getMaxY() == 16.0);
        assertTrue(envelope2.getMinY() == 15.0);
    }

    /**
     * Tests the display offsets of a bent rail track inside a chair-shaped track plan, as computed by
     * YardUtils.calculateRailTrackDisplayOffsetsInTrackPlan.
     *
     * Requires wkt for following:
     * track plan polygon
     * rail display polygon
     * rail center line
     */
    public void testCalculateRailTrackOffsetsInChairTrackPlan() {

        // Chair Yard Block rail track
        String trackPlanPolygon = "POLYGON ((48851.90467968053 101476.07674290294, 58480.56507303053 101517.75925542826, 58980.755223334425 97599.60307804774, 68317.63802900715 97516.2380529971, 68692.78064173508 93347.98680046463, 79905.37651104742 93014.52670026202, 80155.47158619936 89846.65574833735, 65483.22717728507 89846.65574833735, 65399.862152234426 92014.14639965423, 54479.04387059936 92264.24147480619, 54228.94879544741 97641.28559057307, 48851.90467968053 97682.96810309839, 48851.90467968053 101476.07674290294))";
        // Rail track polygon of the chair case: a band around the six-point centerline on the next
        // line, with extra vertices that round each bend.
        String railTrackPolygon = "POLYGON ((54979.65067310308 99025.12425536277, 54989.01508103423 99024.15996799881, 54998.0327621757 99021.45748527878, 55006.38405060267 99017.11260695702, 55013.772903208635 99011.27935373186, 55019.93739407666 99004.16450739767, 55024.65899943732 98996.02028067934, 55027.77034407292 98987.13537659546, 55029.16113456713 98977.82475428421, 55276.73775943335 94397.65719425915, 66275.94954628505 94231.63135596705, 66286.02833826997 94230.44931322173, 66295.66088304522 94227.25660996581, 66304.45039962779 94222.18475910329, 66312.0348328069 94215.44267883984, 66318.10176681679 94207.30808698488, 66322.40129427618 94198.11606128032, 66324.75631030038 94188.24523697568, 66735.77302148088 91105.61990312193, 77362.54793599271 91147.13074263174, 77362.93855801251 91047.13150556246, 66692.21535152939 91005.44899303713, 66681.9829373439 91006.46640500813, 66672.17504214487 91009.55551797904, 66663.20649057406 91014.58567800673, 66655.45660725894 91021.34413461931, 66649.25317328858 91029.54503909124, 66644.85856272209 91038.84153440675, 66642.45864548536 91048.84042556722, 66231.3315764341 94132.29344345164, 55228.5744650364 94298.3727960765, 55219.25817047905 94299.39183733612, 55210.29569488728 94302.13151261525, 55202.00191436845 94306.49556968105, 55194.66821195599 94312.33068735711, 55188.55224053213 94319.43186211279, 55183.86887078244 94327.54961039392, 55180.78264220506 94336.39873365762, 55179.401982391326 94345.66833817167, 54931.842477166356 98925.51918483364, 49976.915865664465 98966.81023992949, 49977.74917006412 99066.80676788809, 54979.65067310308 99025.12425536277))";
        // Centerline with five segments, running from x near 49977 to x near 77362 across both
        // steps of the chair.
        String railTrackCenterline = "LINESTRING (49977.33251786429 99016.80850390879, 54979.234020903255 98975.12599138347, 55229.329096055204 94348.36710107242, 66275.19491526624 94181.63705097113, 66692.02004051949 91055.44861157177, 77362.74324700261 91097.1311240971)";

        // The track plan string above is the same chair polygon that testEncompassingRectangle
        // uses, so editing it changes the expected numbers of both tests.
        Geometry refTrackPlanPoly = null;
        Geometry refRailTrackPoly = null;
        Geometry refRailTrackCenterline = null;

        try {
            refTrackPlanPoly = new WKTReader().read(trackPlanPolygon);
        } catch (ParseException e) {
            fail("testCalculateRailTrackOffsetsInChairTrackPlan(): new WKTReader().read() failed when creating refTrackPlanPoly - " + e);
        }
        try {
            refRailTrackPoly = new WKTReader().read(railTrackPolygon);
        } catch (ParseException e) {
            fail("testCalculateRailTrackOffsetsInChairTrackPlan(): new WKTReader().read() failed when creating refRailTrackPoly - " + e);
        }
        try {
            refRailTrackCenterline = new WKTReader().read(railTrackCenterline);
        } catch (ParseException e) {
            fail("testCalculateRailTrackOffsetsInChairTrackPlan(): new WKTReader().read() failed when creating refRailTrackCenterline - " + e);
        }
        assertNotNull("testCalculateRailTrackOffsetsInChairTrackPlan(): refTrackPlanPoly == null", refTrackPlanPoly);
        assertNotNull("testCalculateRailTrackOffsetsInChairTrackPlan(): refRailTrackPoly == null", refRailTrackPoly);
        assertNotNull("testCalculateRailTrackOffsetsInChairTrackPlan(): refRailTrackCenterline == null", refRailTrackCenterline);

        // Same method as the rectangle case, now fed a bent track with several segments.
        Envelope envelope = YardUtils.calculateRailTrackDisplayOffsetsInTrackPlan(
            refTrackPlanPoly, refRailTrackPoly, (LineString) refRailTrackCenterline);

        // Expected x span 11 to 356 (345 units) and y 32 to 33; the comparisons are exact, so
        // every bound has to come back as a whole number.
        assertTrue(envelope.getMaxX() == 356.0);
        assertTrue(envelope.getMinX() == 11.0);
        assertTrue(envelope.getMaxY() == 33.0);
        assertTrue(envelope.getMinY() == 32.0);
    }

    // --------------------------------------------------------------------------
    /**
     *  Tests the YardUtils.calculateRailTrackDisplayOffsetsInTrackPlan()  method with data from track plan with "U" shaped pond having single rail track in it.
     * 
     */

    public  void  testCalculateRailTrackOffsetsInUTrackPlan() {
        // U-shaped track plan: the outline runs down the left arm, round the bottom and up the
        // right arm, leaving the top open between x of about 56355 and 69484.
        String  trackPlanPolygon = "POLYGON ((52519.9657819091 102330.5682496721, " +
                                           "56354.75693423897 102330.5682496721, " +
                                           "56271.39190918832 98829.23719754482, " +
                                           "58855.707685758454 95327.90614541755, " +
                                           "67650.71782860196 95202.85860784157, " +
                                           "69526.43089224157 98037.26945956366, " +
                                           "69484.74837971624 102038.79066199482, " +
                                           "75195.25259568573 102163.83819957079, " +
                                           "75111.88757063508 97662.12684683573, " +
                                           "70068.30355507079 90576.09971753054, " +
                                           "56313.074421713645 90992.92484278379, " +
                                           "51811.36306897858 98662.50714744352, " +
                                           "51686.31553140261 102330.5682496721, " +
                                           "52519.9657819091 102330.5682496721))";

        // Track polygon, with extra vertices where the U turns.
        String  railTrackPolygon = "POLYGON ((55154.28155847923 98719.97196461895, " +
                                             "57673.25792184873 95127.3335447313, " +
                                             "68914.26653021955 94919.93486192003, " +
                                             "70643.82459887321 97926.07150505614, " +
                                             "70685.23506897314 99872.36359975247, " +
                                             "70785.21244197885 99870.2364216034, " +
                                             "70743.5299294535 97911.15833291315, " +
                                             "70742.65825275735 97902.8667444026, " +
                                             "70740.42092160665 97894.83526822366, " +
                                             "70736.88014298966 97887.2872123762, " +
                                             "68986.21461692602 94844.4637980275, " +
                                             "68979.9497413188 94835.84978616658, " +
                                             "68972.00244845942 94828.75821349745, " +
                                             "68962.73338607415 94823.51089520977, " +
                                             "68952.56318371989 94820.34595432764, " +
                                             "68941.95336463721 94819.40701569957, " +
                                             "57645.99247027423 95027.81957832619, " +
                                             "57636.65725503722 95028.87455721805, " +
                                             "57627.68416977875 95031.6571755763, " +
                                             "57619.389997515485 95036.0691967062, " +
                                             "57612.06755313043 95041.95485998328, " +
                                             "57605.97534592722 95049.10637977817, " +
                                             "55063.342081882416 98675.48496948142, " +
                                             "55058.37909780237 98684.36633774958, " +
                                             "55055.316657612166 98694.06847016337, " +
                                             "55054.28155847923 98704.18965996885, " +
                                             "55054.28155847923 101663.6480492669, " +
                                             "55154.28155847923 101663.6480492669, " +
                                             "55154.28155847923 98719.97196461895))";

        // Centerline starting at the top of the left arm (x 55104, y 101664), going down, along
        // the bottom and up the right arm to y 99871, so the track is digitised left to right.
        String  railTrackCenterline = "LINESTRING (55104.28155847923 101663.6480492669, " +
                                                  "55104.28155847923 98704.18965996885, " +
                                                  "57646.914822524035 95077.8110702656, " +
                                                  "68942.87571688702 94869.39850763898, " +
                                                  "70693.54124295065 97912.22192198769, " +
                                                  "70735.22375547599 99871.30001067794)";

        Geometry  refTrackPlanPoly      = null;
        Geometry  refRailTrackPoly      = null;
        Geometry  refRailTrackCenterline= null;
        
        try {
            refTrackPlanPoly =new WKTReader().read(trackPlanPolygon);
        } catch (ParseException e) {
	    fail("testCalculateRailTrackOffsetsInUTrackPlan(): new WKTReader().read() failed when creating refTrackPlanPoly - " + e);        
        }

        try {
            refRailTrackPoly =new WKTReader().read(railTrackPolygon);
        } catch (ParseException e) {
	    fail("testCalculateRailTrackOffsetsInUTrackPlan(): new WKTReader().read() failed when creating refRailTrackPoly - " + e);
        }

        try {
            refRailTrackCenterline =new WKTReader().read(railTrackCenterline);
        } catch (ParseException e) {
	    fail("testCalculateRailTrackOffsetsInUTrackPlan(): new WKTReader().read() failed when creating refRailTrackCenterline - " + e);
        }

	assertNotNull("testCalculateRailTrackOffsetsInUTrackPlan(): refTrackPlanPoly == null", refTrackPlanPoly);
	assertNotNull("testCalculateRailTrackOffsetsInUTrackPlan(): refRailTrackPoly == null", refRailTrackPoly);
	assertNotNull("testCalculateRailTrackOffsetsInUTrackPlan(): refRailTrackCenterline == null", refRailTrackCenterline);
        // The U track goes through the same offset method as the rectangle and chair cases.
        Envelope  envelope = YardUtils.calculateRailTrackDisplayOffsetsInTrackPlan(refTrackPlanPoly, refRailTrackPoly, (LineString)refRailTrackCenterline);		

	// The integer literals are widened to double for ==; the expected span is x 6 to 248 and y 2
	// to 3.
	assertTrue(envelope.getMaxX() == 248);
	assertTrue(envelope.getMinX() == 6);
	assertTrue(envelope.getMaxY() == 3);
	assertTrue(envelope.getMinY() == 2);
    }
    

    // --------------------------------------------------------------------------
    /**
     *  Tests the YardUtils.calculateRailTrackDisplayOffsetsInTrackPlan()  method with data from track plan with "L" shaped pond having 2 rail tracks in it.
     *  Both tracks run in right to left direction.
     * 
     */

    public  void  testCalculateRailTrackOffsetsInLTrackPlanRightToLeft() {
        // L-shaped track plan, the same string as in the two L prestage tests: a horizontal leg
        // from about x 94449 to 164963, joined by a curve to a diagonal leg that reaches y 114508.
        String  trackPlanPolygon = "POLYGON ((164963.479309203 81281.8933858472, " +
                                             "148042.570390877 81281.8933858473, " +
                                             "129460.335869662 81528.0156973866, " +
                                             "96418.415545513 81220.3628079625, " +
                                             "94018.7230080051 81374.1892526745, " +
                                             "92726.5808724239 81466.4851195017, " +
                                             "91495.9693147274 81897.1991646954, " +
                                             "89034.7461993346 82912.4536997951, " +
                                             "86019.7478829785 84742.9883918684, " +
                                             "83681.5859233553 86735.0408508894, " +
                                             "82327.9132098892 88480.9709983712, " +
                                             "80881.9446295959 90142.2966012613, " +
                                             "79928.2206723812 91803.6222041515, " +
                                             "77466.9975569885 95310.8651435863, " +
                                             "65776.1877588726 114508.40544365, " +
                                             "55069.8672069139 108170.755921514, " +
                                             "61099.8638396263 98818.108083021, " +
                                             "68852.7166531136 87742.6040637534, " +
                                             "72544.5513262028 82820.1578329678, " +
                                             "77713.1198685277 77405.4669791036, " +
                                             "82512.5049435437 73836.6934617841, " +
                                             "85096.7892147061 72483.020748318, " +
                                             "87311.8900185596 71621.5926579305, " +
                                             "91003.7246916488 70883.2257233127, " +
                                             "94449.4370531988 70514.0422560038, " +
                                             "129398.805291777 69652.6141656163, " +
                                             "146442.775365872 69744.9100324436, " +
                                             "164717.356997664 69837.2058992708, " +
                                             "164963.479309203 81281.8933858472))";

        // First track polygon, the same string as RT1's in the L prestage tests.
        String  railTrackPolygon = "POLYGON ((95864.7301111203 77582.3546198755, " +
                                             "164409.79387481 77643.8851977603, " +
                                             "164409.614341668 77843.8851171799, " +
                                             "95869.5831340157 77782.3590568499, " +
                                             "93420.6097920184 78027.2563910497, " +
  	                                     "91460.6207976429 78517.2536396436, " +
  	                                     "88946.7916439522 79253.0085138945, " +
  	                                     "86680.2767866062 80294.3802051074, " +
  	                                     "84476.4070103432 81518.7523030313, " +
                                             "82088.3951806453 83478.1466248348, " +
                                             "79513.907797673 86175.2286450916, " +
  	                                     "62412.9861789 111149.955901286, " +
  	                                     "62247.9646157454 111036.9608408, " +
  	                                     "79353.4652677254 86055.5462195631, " +
                                             "79363.6404948883 86042.9961751375, " +
  	                                     "81947.9247660508 83335.6507482054, " +
  	                                     "81956.8286592973 83327.3909858253, " +
                                             "84356.5211968053 81358.412493511, " +
                                             "84371.3885648552 81348.3041029471, " +
  	                                     "86586.4893687088 80117.6925452507, " +
  	                                     "86593.3036446715 80114.2405884666, " +
  	                                     "88869.9350264099 79068.2207644247, " +
  	                                     "88883.5951682379 79063.1147081202, " +
  	                                     "91406.3488615155 78324.7477735024, " +
  	                                     "91410.185174339 78323.7072641887, " +
  	                                     "93379.1636666533 77831.4626411101, " +
                                             "93393.4668572548 77828.9731721036, " +
  	                                     "95854.6899726475 77582.8508605643, " +
  	                                     "95864.7301111203 77582.3546198755))";

        // The centerline starts at x 164409 on the right and ends at x 62330 on the diagonal leg,
        // so it is digitised right to left.
        String  railTrackCenterline = "LINESTRING (164409.704108239 77743.8851574701, " +
                                                  "95864.6403445496 77682.3545795853, " +
                                                  "93403.4172291569 77928.4768911246, " +
                                                  "91434.4387368426 78420.7215142032, " +
  	                                          "88911.685043565 79159.088448821, " +
                                                  "86635.0536618266 80205.1082728629, " +
                                                  "84419.9528579731 81435.7198305593, " +
                                                  "82020.2603204651 83404.6983228736, " +
                                                  "79435.9760493027 86112.0437498057, " +
                                                  "62330.4753973227 111093.458371043)";

        // Second track, lying just south of the first on the straight leg (y about 77190 against
        // 77744).
        String  railTrackPolygon2 = "POLYGON ((95803.3795498557 76905.5185867678, " +
                                              "164225.382157776 77090.1103204223, " +
                                              "164224.842591394 77290.1095925913, " +
                                              "95807.6163010412 77105.5307446856, " +
                                              "93172.9663579104 77350.6144603257, " +
  	                                      "90722.5289635187 77901.9628740639, " +
  	                                      "88456.0877931067 78637.0248752785, " +
  	                                      "85821.1979297944 79862.555044261, " +
  	                                      "83249.0607710526 81454.830428244, " +
                                              "80738.5386220549 83659.191339559, " +
                                              "77485.3882558727 87587.523857213, " +
  	                                      "61551.5405441673 110842.328625647, " +
  	                                      "61386.5540697031 110729.282337589, " +
  	                                      "77322.9737418715 87470.7238971271, " +
                                              "77328.4479335265 87463.465644038, " +
  	                                      "80589.568561422 83525.5086594095, " +
  	                                      "80600.6074896776 83514.146034023, " +
  	                                      "83123.3611829552 81299.0452301695, " +
                                              "83136.7058388151 81289.1627380057, " +
  	                                      "85720.9901099775 79689.3677130004, " +
  	                                      "85731.4524964675 79683.7221164804, " +
  	                                      "88377.2673455148 78453.110558784, " +
  	                                      "88388.5899506827 78448.6603880779, " +
  	                                      "90665.221332421 77710.2934534601, " +
                                              "90674.1205827125 77707.8547597452, " +
  	                                      "93135.3436981054 77154.0795587818, " +
  	                                      "93148.0325807247 77152.0704127924, " +
  	                                      "95793.8474297718 76905.9481012531, " +
  	                                      "95803.3795498557 76905.5185867678))";

        // Also drawn from the right end (x 164225) to the top of the diagonal leg.
        String  railTrackCenterLine2 = "LINESTRING (164225.112374585 77190.1099565068, " +
                                                   "95803.1097666648 77005.5182228523, " +
                                                   "93157.2949176176 77251.6405343916, " +
  	                                           "90696.0718022247 77805.415735355, " +
  	                                           "88419.4404204864 78543.7826699728, " +
  	                                           "85773.6255714391 79774.3942276692, " +
                                                   "83189.3413002767 81374.1892526745, " +
                                                   "80666.5876069991 83589.290056528, " +
                                                   "77405.4669791036 87527.2470411565, " +
                                                   "61469.0473069352 110785.805481618)";
        Geometry  refTrackPlanPoly      = null;
        Geometry  refRailTrackPoly      = null;
        Geometry  refRailTrackCenterline= null;
        Geometry  refRailTrackPoly2     = null;
        Geometry  refRailTrackCenterline2= null;

        try {
            refTrackPlanPoly =new WKTReader().read(trackPlanPolygon);
        } catch (ParseException e) {
	    fail("testCalculateRailTrackOffsetsInLTrackPlanRightToLeft(): new WKTReader().read() failed when creating refTrackPlanPoly - " + e);        
        }

        try {
            refRailTrackPoly =new WKTReader().read(railTrackPolygon);
        } catch (ParseException e) {
	    fail("testCalculateRailTrackOffsetsInLTrackPlanRightToLeft(): new WKTReader().read() failed when creating refRailTrackPoly - " + e);
        }

        try {
            refRailTrackCenterline =new WKTReader().read(railTrackCenterline);
        } catch (ParseException e) {
	    fail("testCalculateRailTrackOffsetsInLTrackPlanRightToLeft(): new WKTReader().read() failed when creating refRailTrackCenterline - " + e);
        }

        try {
            refRailTrackPoly2 =new WKTReader().read(railTrackPolygon2);
        } catch (ParseException e) {
	    fail("testCalculateRailTrackOffsetsInLTrackPlanRightToLeft(): new WKTReader().read() failed when creating refRailTrackPoly2 - " + e);
        }

        try {
            refRailTrackCenterline2 =new WKTReader().read(railTrackCenterLine2);
        } catch (ParseException e) {
	    fail("testCalculateRailTrackOffsetsInLTrackPlanRightToLeft(): new WKTReader().read() failed when creating refRailTrackCenterline2 - " + e);
        }

	assertNotNull("testCalculateRailTrackOffsetsInLTrackPlanRightToLeft(): refTrackPlanPoly == null", refTrackPlanPoly);
	assertNotNull("testCalculateRailTrackOffsetsInLTrackPlanRightToLeft(): refRailTrackPoly == null", refRailTrackPoly);
	assertNotNull("testCalculateRailTrackOffsetsInLTrackPlanRightToLeft(): refRailTrackCenterline == null", refRailTrackCenterline);
	assertNotNull("testCalculateRailTrackOffsetsInLTrackPlanRightToLeft(): refRailTrackPoly2 == null", refRailTrackPoly2);
	assertNotNull("testCalculateRailTrackOffsetsInLTrackPlanRightToLeft(): refRailTrackCenterline2 == null", refRailTrackCenterline2);

        // Each track is computed on its own against the shared track plan polygon.
        Envelope  envelope = YardUtils.calculateRailTrackDisplayOffsetsInTrackPlan(refTrackPlanPoly, refRailTrackPoly, (LineString)refRailTrackCenterline);		

	// Track 1 spans x 4 to 1183 and y 35 to 37. The client right-to-left test expects the same
	// bounds for RT1's display boundary, so the two tests have to change together.
	assertTrue(envelope.getMaxX() == 1183);
	assertTrue(envelope.getMinX() == 4);
	assertTrue(envelope.getMaxY() == 37);
	assertTrue(envelope.getMinY() == 35);

        Envelope  envelope2 = YardUtils.calculateRailTrackDisplayOffsetsInTrackPlan(refTrackPlanPoly, refRailTrackPoly2, (LineString)refRailTrackCenterline2);		

	// Track 2, south of track 1 in the plan, gets the later band y 41 to 43 and a slightly longer
	// x span, 6 to 1192; the client right-to-left test expects these bounds for RT2 as well.
	assertTrue(envelope2.getMaxX() == 1192);
	assertTrue(envelope2.getMinX() == 6);
	assertTrue(envelope2.getMaxY() == 43);
	assertTrue(envelope2.getMinY() == 41);
    }

    // This test sets up a track plan with one prestage group, three prestage locations
    // and two rail tracks, then checks the display rectangles computed for the
    // prestage locations against expected geometries.
    public void testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan() {
        // Same yard, model and track plan codes as every prestage display test; the purge at the
        // start of the transaction keeps the runs apart.
        String yardId = "TST102";
        String yardName = "TST102";
        String yardModelId = "MDL102";

        String tpName = "TP2";
        String rtName = "RT2";
        String rtName2 = "RT3";
        String ctName = "CT2";

        // Track plan for this test: a different chair outline from the one in
        // testCalculateRailTrackOffsetsInChairTrackPlan.
        String trackPlanPolygon = "POLYGON ((46350.95392816099 105164.9791013941, 53166.04472605159 104998.2490512928, 57282.19283792741 100913.36282381098, 66942.1151156714 100913.36282381097, 83698.48515085186 93764.81192571776, 71068.68385567852 93660.60564440447, 65670.79848364899 96578.3815211772, 57344.716606715396 96620.06403370253, 54145.583770396726 99037.64976017135, 46350.95392816099 105164.9791013941))";
        // RT2's centerline runs left to right from x 51436 to 78488 over three segments; RT3's on
        // the next line starts and ends further west.
        String railTrackCenterLine = "LINESTRING (51436.22045625066 104289.64633836235, 56896.62959706819 99579.52242300067, 66483.60747789287 99454.47488542469, 78488.17108518638 94577.6209199617)";
        String railTrackCenterLine2 = "LINESTRING (51144.44286857339 103581.04362543183, 56854.947084542866 98954.28473512079, 66358.55994031689 98912.60222259547, 76779.18807164807 94744.35097006301)";

        // Track polygons: bands around those two centerlines.
        String railTrackPolygon = "POLYGON ((56934.36097887019 99679.03878079685, 66484.91171477725 99554.46637989371, 66503.42174952345 99552.49220348506, 66521.24518258846 99547.12154313692, 78525.80878988196 94670.26757767393, 78450.53338049079 94484.97426224947, 66463.44385254079 99354.72938297916, 56895.32536018381 99479.53092853165, 56877.96742565373 99481.27923820856, 56861.17748266734 99486.0176232067, 56845.46654065777 99493.60186865689, 56831.31276918023 99503.80114465268, 51370.9036283627 104213.92506001436, 51501.53728413862 104365.36761671034, 56934.36097887019 99679.03878079685))";
        String railTrackPolygon2 = "POLYGON ((56890.565346264986 99054.12947650441, 66358.99853258961 99012.60126077493, 66377.68598671994 99010.75615450341, 66395.6990079523 99005.449891684, 76816.32713928347 94837.19863915154, 76742.04900401266 94651.50330097448, 66339.09062520223 98812.68665249864, 56854.50849227015 98854.28569694133, 56832.158649842924 98856.91591442378, 56810.96289009136 98864.47721517702, 56791.99463729619 98876.58666960012, 51081.490421326715 103503.34555991116, 51207.39531582006 103658.7416909525, 56890.565346264986 99054.12947650441))";

        TrackPlan tp = null;
        // One PersistenceTemplate with the test user context runs the whole setup and check in a
        // single transaction; its MessageCollector is checked once the callback returns.
        PersistenceTemplate backgroundTpl = new PersistenceTemplate(getTestUserContext());
        MessageCollector mc = backgroundTpl.invoke(new CarinaPersistenceCallback() {
            // Everything from yard creation to the final assertions runs in this one transaction,
            // so the regeneration calls come after the polygons are set, within the same unit of
            // work.
            protected void doInTransaction() {
                // The facility from the base test case parents the test yard.
                Facility fcy = getFcy111();
                Yard yrd = Yard.findOrCreateYard(yardId, yardName, fcy);
                YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, yrd);
                assertNotNull(yrdModel);
                TrackPlan tp = null;
                Geometry refTrackPlanPoly = null;
                // The purge, creation and polygon setup share this try with the WKT read, which
                // comes first; if the read throws, fail stops the test before any track plan work.
                try {
                    refTrackPlanPoly = new WKTReader().read(trackPlanPolygon);

                    IArgoYardTestUtils argoYardTestUtils = (IArgoYardTestUtils)Roastery.getBean("argoYardTestUtils");
                    // Removes any earlier TP2 of this model before the plan is found or created,
                    // so tracks and prestage groups from the other prestage tests do not carry
                    // over.
                    argoYardTestUtils.purgeExistingTrackPlan(yrdModel, tpName);

                    // Create the track plan and flag its spot coordinates as relative
                    tp = TrackPlan.findOrCreateTrackPlan(yrdModel, tpName);
                    tp.setFieldValue(YardField.TPP_SPOTS_ARE_RELATIVE, true);
                    _trackPlanGkey = tp.getAbnGkey();
                    // Checks that the new plan sits at bin level 2 before its polygon is set; any
                    // other level stops the test here.
                    Object binLevelObj = tp.getFieldValue(BinField.ABN_BIN_LEVEL);
                    assertEquals(new Long(2L), binLevelObj);
                    // The plan polygon is applied through FieldChanges, the same route used for
                    // the tracks and stack blocks below.
                    FieldChanges fcs = new FieldChanges();
                    fcs.setFieldChange(BinField.ABN_POLYGON, refTrackPlanPoly);
                    tp.applyFieldChanges(fcs);
                } catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): new WKTReader().read() failed when creating refTrackPlanPoly - " + e);
                }

                RailTrack rt = null;
                Geometry refRailTrackCenterLine = null;
                Geometry refRailTrackPoly = null;
                try {
                    refRailTrackCenterLine = new WKTReader().read(railTrackCenterLine);
                    refRailTrackPoly = new WKTReader().read(railTrackPolygon);
                } catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): new WKTReader().read() failed when creating refRailTrackCenterLine - " + e);
                }
                // Creating the track and applying its fields can raise BizViolation; its message
                // becomes the test failure.
                try {
                    // Created under tp, which is non-null here because a failed read of the plan
                    // polygon has already stopped the test.
                    rt = RailTrack.findOrCreateRailTrack(tp, rtName);
                    FieldChanges fcs = new FieldChanges();
                    // Centerline and polygon go into one FieldChanges, so both are applied in a
                    // single applyFieldChanges call.
                    fcs.setFieldChange(BinField.ABN_CENTERLINE, refRailTrackCenterLine);
                    fcs.setFieldChange(BinField.ABN_POLYGON, refRailTrackPoly);
                    rt.applyFieldChanges(fcs);
                } catch (BizViolation inBizViolation) {
                    fail(inBizViolation.getMessage());
                }

                RailTrack rt2 = null;
                Geometry refRailTrackCenterLine2 = null;
                Geometry refRailTrackPoly2 = null;
                try {
                    refRailTrackCenterLine2 = new WKTReader().read(railTrackCenterLine2);
                    refRailTrackPoly2 = new WKTReader().read(railTrackPolygon2);
                } catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): new WKTReader().read() failed when creating refRailTrackCenterLine2 - " + e);
                }
                try {
                    // RT3 follows the same steps with the second geometry.
                    rt2 = RailTrack.findOrCreateRailTrack(tp, rtName2);
                    FieldChanges fcs = new FieldChanges();
                    fcs.setFieldChange(BinField.ABN_CENTERLINE, refRailTrackCenterLine2);
                    fcs.setFieldChange(BinField.ABN_POLYGON, refRailTrackPoly2);
                    rt2.applyFieldChanges(fcs);
                } catch (BizViolation inBizViolation) {
                    fail(inBizViolation.getMessage());
                }

                // Create prestage locations inside the new track plan
                PrestageGroup psg = PrestageGroup.createPrestageGroup(tp, "PSG");
                // Stack blocks L, A and B are shared by every prestage test under MDL102 and are
                // not purged; each test overwrites their polygons further down.
                StackBlock block1 = StackBlock.findOrCreateStackBlock(yrdModel, "L");
                StackBlock block2 = StackBlock.findOrCreateStackBlock(yrdModel, "A");
                StackBlock block3 = StackBlock.findOrCreateStackBlock(yrdModel, "B");
                // One prestage location per stack block in group PSG; these objects are the keys
                // the display results are read by.
                PrestageLocation ps1 = PrestageLocation.createPrestageLocation(psg, block1);
                PrestageLocation ps2 = PrestageLocation.createPrestageLocation(psg, block2);
                PrestageLocation ps3 = PrestageLocation.createPrestageLocation(psg, block3);

                // Polygons of the stack blocks behind the prestage locations
                String prestageLocation1 =
                        "POLYGON ((69840.22577854972 98710.90020880754, 70028.99496046714 99160.91153750743, 78466.70737358958 95621.4893765552, 78277.93819167213 95171.47804785531, 69840.22577854972 98710.90020880754))";
                // ps1's block lies along RT2's last segment, ps2's between x 56860 and 66011 just
                // south of both tracks' middle segments, and ps3's over the same x range north of
                // RT2.
                String prestageLocation2 =
                        "POLYGON ((56860.5912182063 97867.10196993384, 56859.6723427156 98355.10110483864, 66009.65612218058 98372.33002028894, 66010.57499767127 97884.33088538414, 56860.5912182063 97867.10196993384))";
                String prestageLocation3 =
                        "POLYGON ((57106.564654180955 99969.30418159047, 57103.679573552974 100457.2956531448, 66253.51966519687 100511.39091491896, 66256.40474582482 100023.39944336457, 57106.564654180955 99969.30418159047))";

                // Expected display rectangles
                String resultRectangle1 =
                        "POLYGON ((212 11, 304 11, 304 6, 212 6, 212 11))";
                // Expected rectangles in display units: ps1 at x 212 to 304 and ps3 at x 78 to
                // 170, both 92 wide in band y 6 to 11; ps2 at x 97 to 189 in band y 22 to 26. The
                // two blocks north of the tracks share a band, and ps2, south of them, gets larger
                // y values.
                String resultRectangle2 =
                        "POLYGON ((97 26, 189 26, 189 22, 97 22, 97 26))";
                String resultRectangle3 =
                        "POLYGON ((78 11, 170 11, 170 6, 78 6, 78 11))";

                Geometry refPrestageLocation1 = null;
                Geometry refPrestageLocation2 = null;
                Geometry refPrestageLocation3 = null;
                Geometry refResultRectangle1 = null;
                Geometry refResultRectangle2 = null;
                Geometry refResultRectangle3 = null;
                try {
                    refPrestageLocation1 = new WKTReader().read(prestageLocation1);
                } catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): new WKTReader().read() failed when creating refPrestageLocation1 - " + e);
                }
                try {
                    refPrestageLocation2 = new WKTReader().read(prestageLocation2);
                } catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): new WKTReader().read() failed when creating refPrestageLocation2 - " + e);
                }
                try {
                    refPrestageLocation3 = new WKTReader().read(prestageLocation3);
                } catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): new WKTReader().read() failed when creating refPrestageLocation3 - " + e);
                }


                try {
                    refResultRectangle1 = new WKTReader().read(resultRectangle1);
                } catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): new WKTReader().read() failed when creating refResultRectangle1 - " + e);
                }
                try {
                    refResultRectangle2 = new WKTReader().read(resultRectangle2);
                } catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): new WKTReader().read() failed when creating refResultRectangle2 - " + e);
                }
                try {
                    refResultRectangle3 = new WKTReader().read(resultRectangle3);
                } catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): new WKTReader().read() failed when creating refResultRectangle3 - " + e);
                }

                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): refTrackPlanPoly == null", refTrackPlanPoly);
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): refPrestageLocation1 == null", refPrestageLocation1);
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): refPrestageLocation2 == null", refPrestageLocation2);
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): refPrestageLocation3 == null", refPrestageLocation3);
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): refResultRectangle1 == null", refResultRectangle1);
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): refResultRectangle2 == null", refResultRectangle2);
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): refResultRectangle3 == null", refResultRectangle3);


                // Block polygons are set after the prestage locations exist and before
                // regeneration, which is the first call after them that uses any geometry.
                FieldChanges fcs = new FieldChanges();
                fcs.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation1);
                block1.applyFieldChanges(fcs);

                FieldChanges fcs2 = new FieldChanges();
                fcs2.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation2);
                block2.applyFieldChanges(fcs2);

                FieldChanges fcs3 = new FieldChanges();
                fcs3.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation3);
                block3.applyFieldChanges(fcs3);


                // Regenerate XPS display geometry of the rail tracks and the prestage locations
                IYardManager yardManager = (IYardManager)Roastery.getBean("yardManager");
                // Rail track display geometry is regenerated first, then the prestage locations';
                // every display test keeps this order.
                yardManager.regenerateRailTrackXPSDisplayGeometry(tp.getAbnGkey());
                // The prestage call returns a map from each PrestageLocation of the plan to its
                // new display rectangle.
                Map<PrestageLocation, Geometry> result2 = yardManager.regeneratePrestageLocationsXPSDisplayGeometry(tp.getAbnGkey());

                Geometry displayRectangle1 = result2.get(ps1);
                // JTS Geometry.equals(Geometry) compares shapes topologically, so a rectangle with
                // the same corners listed in another vertex order still matches.
                assertTrue("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): displayRectangle1 != refResultRectangle1",
                        displayRectangle1.equals(refResultRectangle1));

                Geometry displayRectangle2 = result2.get(ps2);
                assertTrue("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): displayRectangle2 != refResultRectangle2",
                        displayRectangle2.equals(refResultRectangle2));

                Geometry displayRectangle3 = result2.get(ps3);
                assertTrue("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): displayRectangle3 != refResultRectangle3",
                        displayRectangle3.equals(refResultRectangle3));
            }
        });

        // A message in the collector fails the test even when every assertion inside the callback
        // passed; the collector's text is put into the failure message.
        assertFalse("testCalculatePrestageLocationDiplayRectAndOffsetsInChairTrackPlan(): " + mc.toString(), mc.containsMessage());
    }

	/**
	 * Creates a track plan with two rail tracks and three stack blocks.
	 * <p>
	 * Creates one prestage group with a prestage location for each stack block. Asserts that the display
	 * rectangle calculated for each prestage location matches the expected rectangle.
	 * <p>
	 * The associations of the prestage locations to stack blocks are:
	 * <li>ps1 -> L</li>
	 * <li>ps2 -> A</li>
	 * <li>ps3 -> B</li>
	 * <p>
	 */
	public void testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan() {
		//
		// Setup yard and track plan.
		//

		final String yardId = "TST102";
		// Same yard, model and plan codes as the chair prestage test; both purge TP2 before
		// building.
		final String yardName = "TST102";
		final String yardModelId = "MDL102";
		final String tpName = "TP2";

		// Two Rail Tracks
		final String rtName = "RT2";
		final String rtName2 = "RT3";

		final String ctName = "CT2";

		// U-shaped plan, open at the top between x of about 53583 and 73424.
		final String trackPlanPolygon = "POLYGON ((46726.0965408889 105123.29658886878, 53582.86985130482 105039.93156381813, 57157.145300351425 96328.28644602525, 69818.2084799188 96286.60393349992, 73423.74581335935 104779.41586053479, 82948.19992539601 104727.31271987813, 74319.91983265385 90867.87730520772, 64628.735670515875 90909.55981773304, 57261.351581664734 90951.24233025836, 51311.17291867464 95036.12855774014, 46726.0965408889 105123.29658886878))"; //$NON-NLS-1$

		// RT2's centerline runs left to right: from the top of the left arm (x 51353) down, across
		// the bottom and up to x 74445.
		final String railTrackCenterLine = "LINESTRING (51352.855431200005 104456.37638846366, 55854.56678393507 95327.90614541755, 70360.08114274807 95161.17609531624, 74444.96737022989 104081.23377573573)"; //$NON-NLS-1$
		// RT3 takes the same path further out, starting at x 49852 and running lower along the
		// bottom, at y 93827.
		final String railTrackCenterLine2 = "LINESTRING (49852.28498028832 103872.82121310911, 54979.234020903255 93827.33569450586, 71443.8264684065 93827.33569450586, 76278.99792134417 103914.50372563444)"; //$NON-NLS-1$

		// Track polygons: bands around the two centerlines, with rounded corners.
		final String railTrackPolygon = "POLYGON ((55917.10170190157 95427.19395893131, 70296.22772965154 95261.9166482675, 74354.0474824562 104122.86998602461, 74535.88725800358 104039.59756544685, 70451.00103052176 95119.53988502736, 70441.37696490689 95102.94389374768, 70428.76081008965 95088.49113611663, 70413.61690309993 95076.71354525085, 70396.5026147765 95068.04459487047, 70378.04783575753 95062.80334531756, 70358.93179338299 95061.1827005542, 55853.417434569994 95227.91275065551, 55835.18830076259 95229.80173985932, 55817.610031293545 95234.98575780433, 55801.27302679565 95243.29068908737, 55786.72599758481 95254.43759631402, 55774.45753414864 95268.05208875758, 55764.87969687732 95283.67689700551, 51263.16834414225 104412.14714005162, 51442.54251825776 104500.6056368757, 55917.10170190157 95427.19395893131))"; //$NON-NLS-1$

		final String railTrackPolygon2 = "POLYGON ((55040.46782383687 93927.33569450586, 71380.86555001316 93927.33569450586, 76188.82236976421 103957.72837019342, 76369.17347292413 103871.27908107545, 71534.00201998647 93784.11104994688, 71524.37604197786 93768.07553759184, 71511.9324631717 93754.1129283942, 71497.10655635736 93742.71163038726, 71480.41692746918 93734.2704576793, 71462.44737490088 93729.08468005141, 71443.8264684065 93727.33569450586, 54979.234020903255 93727.33569450586, 54961.02149707558 93729.00816033651, 54943.41816972373 93733.96961498934, 54927.01285811774 93742.05410119682, 54912.35430871966 93752.99119842015, 54899.932839989386 93766.41506823146, 54890.16394156727 93781.87669135928, 49763.214900952335 103827.36220996254, 49941.35505962431 103918.28021625569, 55040.46782383687 93927.33569450586))"; //$NON-NLS-1$

		TrackPlan trackPlan = null;

		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContext());
		MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Create a YardBinModel. This is used for the test.
				Facility fcy = getFcy111();
				Yard yrd = Yard.findOrCreateYard(yardId, yardName, fcy);
				YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, yrd);
				assertNotNull(yrdModel);
				TrackPlan trackPlan = null;
				Geometry refTrackPlanPoly = null;
				try {
					// The WKT read comes first in the try, so a parse error stops the test before
					// the purge.
					refTrackPlanPoly = new WKTReader().read(trackPlanPolygon);
					IArgoYardTestUtils yardTestUtils = (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils"); //$NON-NLS-1$

					// Cleanup any prior test data.
					yardTestUtils.purgeExistingTrackPlan(yrdModel, tpName);

					trackPlan = TrackPlan.findOrCreateTrackPlan(yrdModel, tpName);
					// Spots of this track plan are relative
					trackPlan.setFieldValue(YardField.TPP_SPOTS_ARE_RELATIVE, true);

					_trackPlanGkey = trackPlan.getAbnGkey();
					// setup for display offset calculation
					Object binLevel = trackPlan.getFieldValue(BinField.ABN_BIN_LEVEL);
					// assertEquals compares boxed objects with equals, so the stored level has to
					// be a Long of value 2; an Integer 2 would not match.
					assertEquals(new Long(2L), binLevel);
					FieldChanges trackPlanChanges = new FieldChanges();
					trackPlanChanges.setFieldChange(BinField.ABN_POLYGON, refTrackPlanPoly);
					trackPlan.applyFieldChanges(trackPlanChanges);

				} catch (ParseException e) {
					fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): new WKTReader().read() failed when creating refTrackPlanPoly - " + e); //$NON-NLS-1$
				}


				// rail track

				RailTrack railTrack = null;
				Geometry refRailTrackCenterLine = null;
				Geometry refRailTrackPoly = null;
				try {
					refRailTrackCenterLine = new WKTReader().read(railTrackCenterLine);
					refRailTrackPoly = new WKTReader().read(railTrackPolygon);
				} catch (ParseException e) {
					fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): new WKTReader().read() failed" + //$NON-NLS-1$
							" when creating refRailTrackCenterLine - " + e); //$NON-NLS-1$
				}
				try {
					// Created under trackPlan, which is set because a failed read of the plan
					// polygon has already stopped the test.
					railTrack = RailTrack.findOrCreateRailTrack(trackPlan, rtName);
					FieldChanges trackChanges = new FieldChanges();
					trackChanges.setFieldChange(BinField.ABN_CENTERLINE, refRailTrackCenterLine);
					trackChanges.setFieldChange(BinField.ABN_POLYGON, refRailTrackPoly);
					railTrack.applyFieldChanges(trackChanges);
				} catch (BizViolation inBizViolation) {
					fail(inBizViolation.getMessage());
				}

				RailTrack railTrack2 = null;
				Geometry refRailTrackCenterLine2 = null;
				Geometry refRailTrackPoly2 = null;
				try {
					refRailTrackCenterLine2 = new WKTReader().read(railTrackCenterLine2);
					refRailTrackPoly2 = new WKTReader().read(railTrackPolygon2);
				} catch (ParseException e) {
					fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): new WKTReader().read() failed" + //$NON-NLS-1$
							" when creating refRailTrackCenterLine2 - " + e); //$NON-NLS-1$
				}
				try {
					railTrack2 = RailTrack.findOrCreateRailTrack(trackPlan, rtName2);
					FieldChanges trackChanges = new FieldChanges();
					trackChanges.setFieldChange(BinField.ABN_CENTERLINE, refRailTrackCenterLine2);
					trackChanges.setFieldChange(BinField.ABN_POLYGON, refRailTrackPoly2);
					railTrack2.applyFieldChanges(trackChanges);
				} catch (BizViolation inBizViolation) {
					fail(inBizViolation.getMessage());
				}

				PrestageGroup psg;
				// Group PSG and blocks L, A and B as in the chair test; the block polygons set
				// further down replace whatever that test stored.
				psg = PrestageGroup.createPrestageGroup(trackPlan, "PSG");
				StackBlock block1 = StackBlock.findOrCreateStackBlock(yrdModel, "L");
				StackBlock block2 = StackBlock.findOrCreateStackBlock(yrdModel, "A");
				StackBlock block3 = StackBlock.findOrCreateStackBlock(yrdModel, "B");
				PrestageLocation ps1 = PrestageLocation.createPrestageLocation(psg, block1);
				PrestageLocation ps2 = PrestageLocation.createPrestageLocation(psg, block2);
				PrestageLocation ps3 = PrestageLocation.createPrestageLocation(psg, block3);
				// ps1's block stands east of both tracks' right arms (x 74562 to 79830), ps2's
				// inside the U next to RT2's left arm, and ps3's west of both left arms.
				String prestageLocation1 = "POLYGON ((74975.8695483793 93658.90517877796, 74562.2133873473 93917.8116878508, 79416.71043246356 101673.86470720013, 79830.36659349555 101414.95819812725, 74975.8695483793 93658.90517877796))"; //$NON-NLS-1$
				String prestageLocation2 = "POLYGON ((52417.375076363205 104088.03582949484, 52860.38852146164 104292.68940865246, 56697.64313066669 95986.18731305684, 56254.62968556826 95781.53373389922, 52417.375076363205 104088.03582949484))"; //$NON-NLS-1$
				String prestageLocation3 = "POLYGON ((48779.921509824766 102635.40149598713, 49216.026493481215 102854.39109215555, 53322.081421638664 94677.42264859688, 52885.97643798216 94458.43305242846, 48779.921509824766 102635.40149598713))"; //$NON-NLS-1$

				// Expected: ps1 at x 304 to 396 and ps3 at x 19 to 110 share band y 27 to 31, both
				// outside the tracks; ps2, inside the U, gets band y 2 to 7 at x 14 to 105.
				// Left-arm locations get small x because the centerlines start at the top of the
				// left arm.
				String resultRectangle1 = "POLYGON ((304 31, 396 31, 396 27, 304 27, 304 31))"; //$NON-NLS-1$
				String resultRectangle2 = "POLYGON ((14 7, 105 7, 105 2, 14 2, 14 7))"; //$NON-NLS-1$
				String resultRectangle3 = "POLYGON ((19 31, 110 31, 110 27, 19 27, 19 31))"; //$NON-NLS-1$

				Geometry refPrestageLocation1 = null;
				Geometry refPrestageLocation2 = null;
				Geometry refPrestageLocation3 = null;

				Geometry refResultRectangle1 = null;
				Geometry refResultRectangle2 = null;
				Geometry refResultRectangle3 = null;

				try {
					refPrestageLocation1 = new WKTReader().read(prestageLocation1);
				} catch (ParseException e) {
					fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): new WKTReader().read() failed when creating refPrestageLocation1 - " + e); //$NON-NLS-1$
				}
				try {
					refPrestageLocation2 = new WKTReader().read(prestageLocation2);
				} catch (ParseException e) {
					fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): new WKTReader().read() failed when creating refPrestageLocation2 - " + e); //$NON-NLS-1$
				}
				try {
					refPrestageLocation3 = new WKTReader().read(prestageLocation3);
				} catch (ParseException e) {
					fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): new WKTReader().read() failed when creating refPrestageLocation3 - " + e); //$NON-NLS-1$
				}
				try {
					refResultRectangle1 = new WKTReader().read(resultRectangle1);
				} catch (ParseException e) {
					fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): new WKTReader().read() failed when creating refResultRectangle1 - " + e); //$NON-NLS-1$
				}
				try {
					refResultRectangle2 = new WKTReader().read(resultRectangle2);
				} catch (ParseException e) {
					fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): new WKTReader().read() failed when creating refResultRectangle2 - " + e); //$NON-NLS-1$
				}
				try {
					refResultRectangle3 = new WKTReader().read(resultRectangle3);
				} catch (ParseException e) {
					fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): new WKTReader().read() failed when creating refResultRectangle3 - " + e); //$NON-NLS-1$
				}
				assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): refTrackPlanPoly == null", refTrackPlanPoly); //$NON-NLS-1$
				assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): refPrestageLocation1 == null", refPrestageLocation1); //$NON-NLS-1$
				assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): refPrestageLocation2 == null", refPrestageLocation2); //$NON-NLS-1$
				assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): refPrestageLocation3 == null", refPrestageLocation3); //$NON-NLS-1$
				assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): refResultRectangle1 == null", refResultRectangle1); //$NON-NLS-1$
				assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): refResultRectangle2 == null", refResultRectangle2); //$NON-NLS-1$
				assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): refResultRectangle3 == null", refResultRectangle3); //$NON-NLS-1$

				// ------------------------------------------------------------
				// Set the polygons of the stack blocks.
				// ------------------------------------------------------------

				FieldChanges stackChanges = new FieldChanges();
				// Each block gets its own FieldChanges holding only its polygon.
				stackChanges.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation1);
				block1.applyFieldChanges(stackChanges);

				FieldChanges stackChanges2 = new FieldChanges();
				stackChanges2.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation2);
				block2.applyFieldChanges(stackChanges2);

				FieldChanges stackChanges3 = new FieldChanges();
				stackChanges3.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation3);
				block3.applyFieldChanges(stackChanges3);

				IYardManager yardManager = (IYardManager) Roastery.getBean("yardManager"); //$NON-NLS-1$

				// Calculate the display rectangle for all the rail tracks of the track plan.
				yardManager.regenerateRailTrackXPSDisplayGeometry(trackPlan.getAbnGkey());

				// Calculate the display rectangle for each prestage location of the created track plan.
				Map<PrestageLocation, Geometry> displayGeometries = yardManager.regeneratePrestageLocationsXPSDisplayGeometry(trackPlan.getAbnGkey());

				// Check if the display rect polygons were calculated correctly.
				Geometry displayRectangle1 = displayGeometries.get(ps1);
				// Exact topological match with the expected rectangle; a shift by one display unit
				// fails.
				assertTrue("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): displayRectangle1 != refResultRectangle1", (displayRectangle1).equals(refResultRectangle1)); //$NON-NLS-1$

				Geometry displayRectangle2 = displayGeometries.get(ps2);
				assertTrue("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): displayRectangle2 != refResultRectangle2", (displayRectangle2).equals(refResultRectangle2)); //$NON-NLS-1$

				Geometry displayRectangle3 = displayGeometries.get(ps3);
				assertTrue("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): displayRectangle3 != refResultRectangle3", (displayRectangle3).equals(refResultRectangle3)); //$NON-NLS-1$
			}
		});
		assertFalse("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlan(): " + mc.toString(), mc.containsMessage()); //$NON-NLS-1$
	}

    /**
     * Same kind of U setup as the previous test, but both centerlines start at the top of the
     * right arm and end on the left, so the expected values show display x following the digitised
     * direction rather than plan x.
     */
    public void testCalPLDiplayRectInUTrackPlanAndTracksRightToLeft() {
        
        // Yard TST102.
        final String yardId = "TST102";
        final String yardName = "TST102";
        final String yardModelId = "MDL102";
        // TrackPlan and RailTracks for yard TST102.
        final String tpName = "TP2";
        final String rtName = "RT2";
        final String rtName2 = "RT3";
        final String ctName = "CT2";
        
        // define polygon for TrackPlan
        final String trackPlanPolygon = "POLYGON ((49060.31724230709 105373.39166402063, 56438.121959289565 105071.19344821209, 58022.0574352519 96375.17927261622, 62773.86386313889 95069.99559916697, 68401.00305405774 94931.92227642683, 76424.88671518274 96088.61199900461, 79118.61908713182 105433.31027577583, 82604.31919706208 105524.49077192499, 85115.69057671292 105623.48673917267, 85199.05560176357 90534.41720500516, 77748.3064878618 90451.05217995451, 66629.49627173146 90534.41720500516, 49893.9674928136 90659.46474258113, 49060.31724230709 105373.39166402063))";
        
        // center line and poly for 1st RailTrack in TrackPlan
        final String railTrackCenterLine ="LINESTRING (81322.58193690845 104623.10643856495, 80989.12183670586 102038.79066199482, 80655.66173650326 100121.39508582989, 80238.83661125001 98370.72955976625, 79738.64646094611 96953.52413390522, 78529.8535977117 95369.58865794288, 77487.79078457858 94869.39850763898, 74695.06244538183 94077.4307696578, 72694.30184416624 93869.01820703119, 69901.57350496949 93660.60564440457, 66483.60747789287 93493.87559430326, 62065.261150208455 93702.28815692989, 58730.66014818248 94202.47830723379, 56271.39190918832 95452.95368299352, 54854.186483327285 96995.20664643054, 54103.90125787144 100621.58523613379, 53853.80618271949 102163.83819957079, 53520.346082516895 103914.50372563444)";
        // RT2's centerline above starts at x 81323 on the right arm, runs round the bottom and
        // ends at x 53520 on the left arm; this polygon is its band.
        final String railTrackPolygon = "POLYGON ((81088.29962336927 102025.9935282318, 81087.64301218782 102021.65654451969, 80754.18291198522 100104.26096835476, 80752.9423579718 100098.23303309928, 80336.11723271855 98347.56750703564, 80333.1356446083 98337.44754799274, 79832.9454943044 96920.2421221317, 79826.61572418951 96905.96986254698, 79818.14158555062 96892.85680197019, 78609.34872231621 95308.92132600785, 78592.9832308341 95292.03448705678, 78573.12670447018 95279.43635219605, 77531.06389133706 94779.24620189215, 77515.07319460606 94773.1921143842, 74722.3448554093 93981.22437640303, 74705.42305380778 93977.96892876872, 72704.6624525922 93769.5563661421, 72701.7438366484 93769.2955077702, 69909.01549745165 93560.88294514359, 69906.44576034084 93560.72440929207, 66488.47973326422 93393.99435919076, 66478.89573564059 93393.98665855486, 62060.54940795617 93602.39922118149, 62050.42710491543 93603.39452164306, 58715.82610288945 94103.58467194696, 58700.18789378646 94107.23419081695, 58685.33548054484 94113.33979421311, 56226.067241550685 95363.81516997285, 56210.9516792142 95373.28575594207, 56197.759157112785 95385.29115405925, 54780.55373125175 96927.54411749626, 54769.64486888814 96941.79582891177, 54761.45921498726 96957.76798050615, 54756.26044137657 96974.94608602695, 54005.97521592073 100601.3246757302, 54005.19071009668 100605.57812027843, 53755.31541656794 102146.47576370563, 53422.11222587465 103895.79251484544, 53618.57993915914 103933.21493642344, 53952.04003936174 102182.54941035979, 53952.51673049425 102179.84531542615, 54202.2655558472 100639.72755908295, 54946.5145001105 97042.52432847705, 56332.80920300878 95533.9095047348, 58761.5304325599 94298.96650665796, 62075.059385068234 93801.93716378171, 66483.52703661384 93593.99057644464, 69895.4153605333 93760.42415322122, 72685.3986325562 93968.63186008859, 74676.10016716618 94175.99660327712, 77452.25328763342 94963.2639060962, 78464.92881165062 95449.34815762445, 79649.5917842378 97001.66515618698, 80142.77949665746 98399.030341376, 80557.66805031104 100141.56226672108, 80890.22478475184 102053.76348975567, 81223.40415024504 104635.90357232797, 81421.75972357186 104610.30930480194, 81088.29962336927 102025.9935282318))";
        
        // center line and poly for 2nd RailTrack in TrackPlan
        final String railTrackCenterLine2 ="LINESTRING (82364.64475004157 104706.4714636156, 82197.91469994027 102413.93327472275, 81739.4070621617 99412.79237289936, 81155.85188680716 97203.61920905716, 80447.24917387664 95536.31870804417, 79071.72626054092 94202.47830723379, 77279.37822195196 93368.82805672729, 73652.99963224871 92785.27288137274, 70109.98606759611 92410.13026864482, 67358.94024092468 92285.08273106885, 63023.95893829092 92535.17780622079, 59689.35793626495 92826.95539389807, 56104.66185908702 93785.65318198054, 54020.536232820785 95911.4613207721, 52811.74336958637 97662.12684683573, 52228.18819423183 99579.52242300067, 51853.0455815039 103997.86875068508)";
        // RT3 runs the same way outside RT2, from x 82365 to x 51853.
        final String railTrackPolygon2 = "POLYGON ((82297.65128163615 102406.67970514487, 82296.76768820744 102398.8307348486, 81838.26005042887 99397.68983302522, 81836.09084437857 99387.25326061566, 81252.53566902403 97178.08009677345, 81247.884978653 97164.50514502267, 80539.28226572249 95497.20464400969, 80529.70778522489 95479.74506210795, 80516.86375748401 95464.52866869906, 79141.34084414829 94130.68826788868, 79128.41182582802 94120.09659392263, 79113.89933551248 94111.80619604494, 77321.55129692353 93278.15594553844, 77295.26578568156 93270.09819640763, 73668.88719597831 92686.54302105309, 73663.52900924391 92685.82876530701, 70120.5154445913 92310.68615257909, 70114.52683368798 92310.23341462378, 67363.48100701655 92185.18587704781, 67353.18058741502 92185.24873690128, 63018.19928478125 92435.34381205322, 63015.24224326283 92435.55843447118, 59680.64124123686 92727.33602214846, 59663.521762275064 92730.35056941416, 56078.82568509714 93689.04835749663, 56062.12972334719 93695.14894213837, 56046.77765915236 93704.10920980648, 56033.25457517256 93715.64604088794, 53949.12894890633 95841.4541796795, 53938.24654276054 95854.64224906384, 52729.45367952613 97605.30777512747, 52721.69314349466 97618.64171396446, 52716.07598154349 97633.01068525745, 52132.52080618894 99550.4062614224, 52128.54670557687 99571.06229660544, 51753.40409284894 103989.40862428985, 51952.68707015886 104006.32887708032, 52326.93493262542 99598.52071914091, 52902.87819047245 97706.13572907209, 54097.95052526802 95975.34131316126, 56156.92103973531 93875.19138840464, 59706.76587208598 92925.8142820783, 63031.19870352634 92634.92640932725, 67359.5513055221 92385.21375921211, 70102.44419546494 92509.89070875497, 73639.78150593727 92884.4323063344, 77249.78876888785 93465.35301531495, 79014.23774431711 94286.02695737508, 80363.12272335493 95594.0366340178, 81061.00520696245 97236.11306603551, 81641.36015630334 99433.17108854033, 82098.46480526512 102425.12879083554, 82264.90816834569 104713.72503319348, 82464.38133173744 104699.21789403772, 82297.65128163615 102406.67970514487))";
        
        // declare TrackPlan
        TrackPlan trackPlan = null;

        PersistenceTemplate persistenceTemplate = new PersistenceTemplate(getTestUserContext());

        MessageCollector messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                
                // Need a 'Facility' for the 'Yard'.
                Facility fcy = getFcy111();
                Yard yrd = Yard.findOrCreateYard(yardId, yardName, fcy);

                // Create a yard bin model parented by the yard.
                YardBinModel yrdModel = null;
                // The model has to be non-null before the plan is purged and created under it.
                yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, yrd);
                assertNotNull(yrdModel);

                TrackPlan trackPlan = null;
                Geometry refTrackPlanPoly = null;
                
                // parse the track plan polygon
                try {
                    // The purge sits inside the read's try, so it runs only when the plan polygon
                    // has parsed.
                    refTrackPlanPoly = new WKTReader().read(trackPlanPolygon);
                    
                    // This purge call deletes the TrackPlan for TST102 every time the test runs
                    IArgoYardTestUtils yardTestUtils = (IArgoYardTestUtils)Roastery.getBean("argoYardTestUtils");
                    // Deletes TP2 under MDL102 so the plan built below holds only this test's
                    // tracks and prestage group.
                    yardTestUtils.purgeExistingTrackPlan(yrdModel, tpName);
                    
                    // Create the TrackPlan parented by the yard model.
                    trackPlan = TrackPlan.findOrCreateTrackPlan(yrdModel, tpName);
                    
                    // Boolean.TRUE, the same value the other tests pass as an autoboxed true.
                    trackPlan.setFieldValue(YardField.TPP_SPOTS_ARE_RELATIVE, Boolean.TRUE);
                    
                    _trackPlanGkey = trackPlan.getAbnGkey();
                    
                    // first ensure that the TrackPlan is set to level 2
                    Object binLevel = trackPlan.getFieldValue(BinField.ABN_BIN_LEVEL);
                    assertEquals(new Long(2), binLevel);
                    
                    FieldChanges trackPlanChanges = new FieldChanges();
                    trackPlanChanges.setFieldChange(BinField.ABN_POLYGON, refTrackPlanPoly);
                    trackPlan.applyFieldChanges(trackPlanChanges);
                    
                }
                catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refTrackPlanPoly - " + e);
                }
                
                RailTrack railTrack = null;
                Geometry refRailTrackCenterLine = null;
                Geometry refRailTrackPoly = null;
                
                try {
                    refRailTrackCenterLine = new WKTReader().read(railTrackCenterLine);
                    refRailTrackPoly = new WKTReader().read(railTrackPolygon);
                }
                catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refRailTrackCenterLine - " + e);
                }
                
                try {
                    
                    // Create RailTrack 'RT2' in the TrackPlan.
                    railTrack = RailTrack.findOrCreateRailTrack(trackPlan, rtName);
                    
                    // set center line geom and the actual poly
                    FieldChanges trackChanges = new FieldChanges();
                    trackChanges.setFieldChange(BinField.ABN_CENTERLINE, refRailTrackCenterLine);
                    trackChanges.setFieldChange(BinField.ABN_POLYGON, refRailTrackPoly);
                    railTrack.applyFieldChanges(trackChanges);
                }
                catch (BizViolation inBizViolation) {
                    fail(inBizViolation.getMessage());
                }
                
                // 2nd RailTrack in TrackPlan
                RailTrack railTrack2 = null;
                Geometry refRailTrackCenterLine2 = null;
                Geometry refRailTrackPoly2 = null;
                
                try {
                    refRailTrackCenterLine2 = new WKTReader().read(railTrackCenterLine2);
                    refRailTrackPoly2 = new WKTReader().read(railTrackPolygon2);
                }
                catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refRailTrackCenterLine2 - " + e);
                }
                
                try {
                    // Create RailTrack 'RT3' in the TrackPlan
                    railTrack2 = RailTrack.findOrCreateRailTrack(trackPlan, rtName2);
    
                    // set center line geom and the actual poly
                    FieldChanges trackChanges = new FieldChanges();
                    trackChanges.setFieldChange(BinField.ABN_CENTERLINE, refRailTrackCenterLine2);
                    trackChanges.setFieldChange(BinField.ABN_POLYGON, refRailTrackPoly2);
                    railTrack2.applyFieldChanges(trackChanges);
                    
                }
                catch (BizViolation inBizViolation) {
                    fail(inBizViolation.getMessage());
                }
                
                // Prestage Group
                PrestageGroup psg = PrestageGroup.createPrestageGroup(trackPlan, "PSG");
                
                // Stack Blocks
                StackBlock block1 = StackBlock.findOrCreateStackBlock(yrdModel, "L");
                StackBlock block2 = StackBlock.findOrCreateStackBlock(yrdModel, "A");
                StackBlock block3 = StackBlock.findOrCreateStackBlock(yrdModel, "B");
                
                // Prestage Location
                PrestageLocation ps1 = PrestageLocation.createPrestageLocation(psg, block1);
                PrestageLocation ps2 = PrestageLocation.createPrestageLocation(psg, block2);
                PrestageLocation ps3 = PrestageLocation.createPrestageLocation(psg, block3);
                
                // Prestage Location
                String prestageLocation1 = "POLYGON ((80459.92815223987 104261.44911535722, 79730.31833029274 99436.29942776012, 79127.1746193431 99527.5006555035, 79856.78444129023 104352.6503431006, 80459.92815223987 104261.44911535722))";
                
                // Prestage Location
                String prestageLocation2 = "POLYGON ((55571.188902290436 97336.22192903818, 54334.19004216514 102056.83987799875, 54924.26728578519 102211.4647355144, 56161.266145910515 97490.84678655386, 55571.188902290436 97336.22192903818))";
                
                // Prestage Location
                String prestageLocation3 = "POLYGON ((83612.32371807925 104059.07989034295, 83189.0231733199 99197.47350471212, 82581.32237511607 99250.38607280703, 83004.62291987537 104111.99245843786, 83612.32371807925 104059.07989034295))";
                
                // Expected rectangles are each 49 wide. ps1, on the right arm inside the tracks,
                // gets x 12 to 61; ps2, on the left arm inside, gets x 350 to 399; both are in
                // band y 3 to 10. ps3, outside the right arm, gets x 13 to 62 in band y 29 to 35.
                // The right-arm locations take the small x values because the tracks start there.
                String resultRectangle1 = "POLYGON ((12 10, 61 10, 61 3, 12 3, 12 10))";
                String resultRectangle2 = "POLYGON ((350 10, 399 10, 399 3, 350 3, 350 10))";
                String resultRectangle3 = "POLYGON ((13 35, 62 35, 62 29, 13 29, 13 35))";
                
                Geometry refPrestageLocation1= null;
                Geometry refPrestageLocation2= null;
                Geometry refPrestageLocation3= null;

                Geometry refResultRectangle1 = null;
                Geometry refResultRectangle2 = null;
                Geometry refResultRectangle3 = null;
                
                // parse the prestage location polygons and the expected display rectangles
                try {
                    refPrestageLocation1 = new WKTReader().read(prestageLocation1);
                }
                catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refPrestageLocation1 - " + e);
                }
                
                try {
                    refPrestageLocation2 = new WKTReader().read(prestageLocation2);
                }
                catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refPrestageLocation2 - " + e);
                }
                
                try {
                    refPrestageLocation3 = new WKTReader().read(prestageLocation3);
                }
                catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refPrestageLocation3 - " + e);
                }
                
                try {
                    refResultRectangle1 = new WKTReader().read(resultRectangle1);
                }
                catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refResultRectangle1 - " + e);
                }
                
                try {
                    refResultRectangle2= new WKTReader().read(resultRectangle2);
                }
                catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refResultRectangle2 - " + e);
                }
                
                try {
                    refResultRectangle3= new WKTReader().read(resultRectangle3);
                }
                catch (ParseException e) {
                    fail("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refResultRectangle3 - " + e);
                }
                
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): refTrackPlanPoly == null", refTrackPlanPoly );
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): refPrestageLocation1 == null", refPrestageLocation1 );
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): refPrestageLocation2 == null", refPrestageLocation2 );
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): refPrestageLocation3 == null", refPrestageLocation3 );
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): refResultRectangle1 == null", refResultRectangle1 );
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): refResultRectangle2 == null", refResultRectangle2 );
                assertNotNull("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): refResultRectangle3 == null", refResultRectangle3 );
                
                FieldChanges stackChanges = new FieldChanges();
                stackChanges.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation1);
                block1.applyFieldChanges(stackChanges);
                
                FieldChanges stackChanges2 = new FieldChanges();
                stackChanges2.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation2);
                block2.applyFieldChanges(stackChanges2);
                
                FieldChanges stackChanges3 = new FieldChanges();
                stackChanges3.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation3);
                block3.applyFieldChanges(stackChanges3);
                
                IYardManager yardManager = (IYardManager) Roastery.getBean("yardManager");
                
                // regenerate the display geometry of the rail tracks and prestage locations
                yardManager.regenerateRailTrackXPSDisplayGeometry(trackPlan.getAbnGkey());
                Map<PrestageLocation, Geometry> displayGeometries = yardManager.regeneratePrestageLocationsXPSDisplayGeometry(trackPlan.getAbnGkey());
                
                // verify correct PL rect display polys
                Geometry displayRectangle1 = displayGeometries.get(ps1);
                // Compared with the left-to-right U test, the inside locations swap which arm gets
                // the small x values, matching the start point of the tracks.
                assertTrue("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): displayRectangle1 != refResultRectangle1", displayRectangle1.equals(refResultRectangle1));
                
                Geometry displayRectangle2 = displayGeometries.get(ps2);
                assertTrue("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): displayRectangle2 != refResultRectangle2", displayRectangle2.equals(refResultRectangle2));
                
                Geometry displayRectangle3 = displayGeometries.get(ps3);
                assertTrue("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): displayRectangle3 != refResultRectangle3", displayRectangle3.equals(refResultRectangle3));
                
            }	
        });

        assertFalse("testCalculatePrestageLocationDiplayRectAndOffsetsInUTrackPlanAndTracksRightToLeft(): " + messageCollector.toString(), messageCollector.containsMessage());
        
    }

	/**
	 * Suppresses the warning from deprecated calls in the body, such as the boxed Long constructor
	 * used in the bin level check.
	 */
	@SuppressWarnings("deprecation")
	public void testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft() {
        // Same yard, model and plan codes as the other prestage tests; this one builds three
        // tracks, RT1 to RT3, in the L plan of
        // testCalculateRailTrackOffsetsInLTrackPlanRightToLeft.
        final String yardId = "TST102";
        final String yardName = "TST102";
        final String yardModelId = "MDL102";

        final String tpName = "TP2";
        final String rtName = "RT1";
        final String rtName2 = "RT2";
        final String rtName3 = "RT3";
        final String ctName = "CT2";

        // Identical to the L plan in the offsets test and in the client right-to-left test.
        final String trackPlanPolygon = "POLYGON ((164963.479309203 81281.8933858472, " +
                "148042.570390877 81281.8933858473, " +
                "129460.335869662 81528.0156973866, " +
                "96418.415545513 81220.3628079625, " +
                "94018.7230080051 81374.1892526745, " +
                "92726.5808724239 81466.4851195017, " +
                "91495.9693147274 81897.1991646954, " +
                "89034.7461993346 82912.4536997951, " +
                "86019.7478829785 84742.9883918684, " +
                "83681.5859233553 86735.0408508894, " +
                "82327.9132098892 88480.9709983712, " +
                "80881.9446295959 90142.2966012613, " +
                "79928.2206723812 91803.6222041515, " +
                "77466.9975569885 95310.8651435863, " +
                "65776.1877588726 114508.40544365, " +
                "55069.8672069139 108170.755921514, " +
                "61099.8638396263 98818.108083021, " +
                "68852.7166531136 87742.6040637534, " +
                "72544.5513262028 82820.1578329678, " +
                "77713.1198685277 77405.4669791036, " +
                "82512.5049435437 73836.6934617841, " +
                "85096.7892147061 72483.020748318, " +
                "87311.8900185596 71621.5926579305, " +
                "91003.7246916488 70883.2257233127, " +
                "94449.4370531988 70514.0422560038, " +
                "129398.805291777 69652.6141656163, " +
                "146442.775365872 69744.9100324436, " +
                "164717.356997664 69837.2058992708, " +
                "164963.479309203 81281.8933858472))";

        // RT1 and RT2 repeat the two tracks of the offsets test; all three centerlines start at
        // the right end of the straight leg and end on the diagonal leg.
        final String railTrackCenterLine = "LINESTRING (164409.704108239 77743.8851574701, " +
                "95864.6403445496 77682.3545795853, " +
                "93403.4172291569 77928.4768911246, " +
                "91434.4387368426 78420.7215142032, " +
                "88911.685043565 79159.088448821, " +
                "86635.0536618266 80205.1082728629, " +
                "84419.9528579731 81435.7198305593, " +
                "82020.2603204651 83404.6983228736, " +
                "79435.9760493027 86112.0437498057, " +
                "62330.4753973227 111093.458371043)";

        final String railTrackCenterLine2 = "LINESTRING (164225.112374585 77190.1099565068, " +
                "95803.1097666648 77005.5182228523, " +
                "93157.2949176176 77251.6405343916, " +
                "90696.0718022247 77805.415735355, " +
                "88419.4404204864 78543.7826699728, " +
                "85773.6255714391 79774.3942276692, " +
                "83189.3413002767 81374.1892526745, " +
                "80666.5876069991 83589.290056528, " +
                "77405.4669791036 87527.2470411565, " +
                "61469.0473069352 110785.805481618)";

        // RT3 lies south of RT2 on the straight leg (y about 76452 at its start, against 77190).
        final String railTrackCenterLine3 = "LINESTRING (164225.112374585 76451.7430218889, " +
                "95741.57918878 76205.6207103496, " +
                "93526.4783849265 76513.2735997737, " +
                "91865.1527820363 76697.8653334282, " +
                "89034.7461993346 77497.7628459308, " +
                "85281.3809483606 79220.6190267058, " +
                "82020.2603204651 81497.2504084441, " +
                "78820.6702704545 84450.7181469155, " +
                "60792.2109502022 110601.213747964)";

        final String railTrackPolygon = "POLYGON ((95864.7301111203 77582.3546198755, " +
                "164409.79387481 77643.8851977603, " +
                "164409.614341668 77843.8851171799, " +
                "95869.5831340157 77782.3590568499, " +
                "93420.6097920184 78027.2563910497, " +
                "91460.6207976429 78517.2536396436, " +
                "88946.7916439522 79253.0085138945, " +
                "86680.2767866062 80294.3802051074, " +
                "84476.4070103432 81518.7523030313, " +
                "82088.3951806453 83478.1466248348, " +
                "79513.907797673 86175.2286450916, " +
                "62412.9861789 111149.955901286, " +
                "62247.9646157454 111036.9608408, " +
                "79353.4652677254 86055.5462195631, " +
                "79363.6404948883 86042.9961751375, " +
                "81947.9247660508 83335.6507482054, " +
                "81956.8286592973 83327.3909858253, " +
                "84356.5211968053 81358.412493511, " +
                "84371.3885648552 81348.3041029471, " +
                "86586.4893687088 80117.6925452507, " +
                "86593.3036446715 80114.2405884666, " +
                "88869.9350264099 79068.2207644247, " +
                "88883.5951682379 79063.1147081202, " +
                "91406.3488615155 78324.7477735024, " +
                "91410.185174339 78323.7072641887, " +
                "93379.1636666533 77831.4626411101, " +
                "93393.4668572548 77828.9731721036, " +
                "95854.6899726475 77582.8508605643, " +
                "95864.7301111203 77582.3546198755))";

        final String railTrackPolygon2 = "POLYGON ((95803.3795498557 76905.5185867678, " +
                "164225.382157776 77090.1103204223, " +
                "164224.842591394 77290.1095925913, " +
                "95807.6163010412 77105.5307446856, " +
                "93172.9663579104 77350.6144603257, " +
                "90722.5289635187 77901.9628740639, " +
                "88456.0877931067 78637.0248752785, " +
                "85821.1979297944 79862.555044261, " +
                "83249.0607710526 81454.830428244, " +
                "80738.5386220549 83659.191339559, " +
                "77485.3882558727 87587.523857213, " +
                "61551.5405441673 110842.328625647, " +
                "61386.5540697031 110729.282337589, " +
                "77322.9737418715 87470.7238971271, " +
                "77328.4479335265 87463.465644038, " +
                "80589.568561422 83525.5086594095, " +
                "80600.6074896776 83514.146034023, " +
                "83123.3611829552 81299.0452301695, " +
                "83136.7058388151 81289.1627380057, " +
                "85720.9901099775 79689.3677130004, " +
                "85731.4524964675 79683.7221164804, " +
                "88377.2673455148 78453.110558784, " +
                "88388.5899506827 78448.6603880779, " +
                "90665.221332421 77710.2934534601, " +
                "90674.1205827125 77707.8547597452, " +
                "93135.3436981054 77154.0795587818, " +
                "93148.0325807247 77152.0704127924, " +
                "95793.8474297718 76905.9481012531, " +
                "95803.3795498557 76905.5185867678))";

        final String railTrackPolygon3 = "POLYGON ((95741.9385754977 76105.6213561457, " +
                "164225.471761303 76351.7436676851, " +
                "164224.752987867 76551.7423760928, " +
                "95748.3116047645 76305.645551715, " +
                "93540.235222054 76612.3228270915, " +
                "93537.521537534 76612.6619732411, " +
                "91884.402565337 76796.3418590408, " +
                "89069.4099491395 77591.8832505748, " +
                "85331.2595703381 79307.7555555984, " +
                "82083.0853933068 81575.3488489976, " +
                "78896.6805442405 84516.6456327512, " +
                "60874.5415936281 110657.973462138, " +
                "60709.8803067763 110544.45403379, " +
                "78738.3396270286 84393.9584327419, " +
                "78752.8422601812 84377.2378024528, " +
                "81952.4323101918 81423.7700639814, " +
                "81963.0179636806 81415.2546000771, " +
                "85224.1385915761 79138.6232183388, " +
                "85239.6641823275 79129.7360721338, " +
                "88993.0294333015 77406.8798913588, " +
                "89007.550498812 77401.5319056201, " +
                "91837.9570815137 76601.6343931175, " +
                "91854.1096294288 76598.4769599608, " +
                "93514.0760711039 76414.0362442191, " +
                "95727.8223516525 76106.5714830318, " +
                "95741.9385754977 76105.6213561457))";

        TrackPlan trackPlan = null;
        PersistenceTemplate  pt = new PersistenceTemplate (getTestUserContext());
        // One transaction builds the plan with its three tracks and checks the three locations;
        // the collector result is asserted after it returns.
        MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Facility fcy = getFcy111();
                // The yard codes are written as literals here instead of through yardId and
                // yardName, with the same values.
                Yard yrd =  Yard.findOrCreateYard("TST102", "TST102", fcy);

		        YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, yrd);
		        assertNotNull(yrdModel);

                TrackPlan trackPlan = null;
                Geometry refTrackPlanPoly = null;
                try {
                    refTrackPlanPoly = new WKTReader().read(trackPlanPolygon);
                    // Delete the track plan if it already exists
                    IArgoYardTestUtils yardTestUtils;
                    yardTestUtils = (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils");
                    // Clears any TP2 left by the other prestage tests before this plan is built.
                    yardTestUtils.purgeExistingTrackPlan(yrdModel, tpName);

                    // Create the TrackPlan
		            trackPlan = TrackPlan.findOrCreateTrackPlan(yrdModel, tpName);
                    trackPlan.setFieldValue(YardField.TPP_SPOTS_ARE_RELATIVE , true);
		            _trackPlanGkey = trackPlan.getAbnGkey();
                    Object binLevel = trackPlan.getFieldValue(BinField.ABN_BIN_LEVEL);
                    assertEquals(new Long(2L), binLevel);
                    FieldChanges trackPlanChanges = new FieldChanges();
                    trackPlanChanges.setFieldChange(BinField.ABN_POLYGON, refTrackPlanPoly);
                    trackPlan.applyFieldChanges(trackPlanChanges);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): " +
                            "new WKTReader().read() failed when creating " +
                            "refTrackPlanPoly - " + e);
                }

                // Create rail track
                RailTrack railTrack = null;
                Geometry refRailTrackCenterLine = null;
                Geometry refRailTrackPoly = null;
                try {
                    refRailTrackCenterLine = new WKTReader().read(railTrackCenterLine);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): " +
                            "new WKTReader().read() failed when creating " +
                            "refRailTrackCenterLine - " + e);
                }
                try {
                    refRailTrackPoly = new WKTReader().read(railTrackPolygon);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): " +
                            "new WKTReader().read() failed when creating " +
                            "refRailTrackCenterLine - " + e);
                }
                try {
                    // The first of three tracks here; the other L tests have only RT2 and RT3 as
                    // their first two.
                    railTrack = RailTrack.findOrCreateRailTrack(trackPlan, rtName);
                    FieldChanges trackChanges = new FieldChanges();
                    trackChanges.setFieldChange(BinField.ABN_CENTERLINE, refRailTrackCenterLine);
                    trackChanges.setFieldChange(BinField.ABN_POLYGON, refRailTrackPoly);
                    railTrack.applyFieldChanges(trackChanges);
                } catch(BizViolation inBizViolation) {
                    fail(inBizViolation.getMessage());
                }
                //Create rail track2
                RailTrack railTrack2 = null;
                Geometry refRailTrackCenterLine2 = null;
                Geometry refRailTrackPoly2 = null;
                try {
                    refRailTrackCenterLine2 = new WKTReader().read(railTrackCenterLine2);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): " +
                            "new WKTReader().read() failed when creating " +
                            "refRailTrackCenterLine2 - " + e);
                }
                try {
                    refRailTrackPoly2 = new WKTReader().read(railTrackPolygon2);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): " +
                            "new WKTReader().read() failed when creating " +
                            "refRailTrackCenterLine2 - " + e);
                }
                try {
                    railTrack2 = RailTrack.findOrCreateRailTrack(trackPlan, rtName2);
                    FieldChanges trackChanges = new FieldChanges();
                    trackChanges.setFieldChange(BinField.ABN_CENTERLINE, refRailTrackCenterLine2);
                    trackChanges.setFieldChange(BinField.ABN_POLYGON, refRailTrackPoly2);
                    railTrack2.applyFieldChanges(trackChanges);
                } catch(BizViolation inBizViolation) {
                    fail(inBizViolation.getMessage());
                }

                //Create rail track3
                RailTrack railTrack3 = null;
                Geometry refRailTrackCenterLine3 = null;
                Geometry refRailTrackPoly3 = null;
                try {
                    refRailTrackCenterLine3 = new WKTReader().read(railTrackCenterLine3);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): " +
                            "new WKTReader().read() failed when creating " +
                            "refRailTrackCenterLine3 - " + e);
                }
                try {
                    refRailTrackPoly3 = new WKTReader().read(railTrackPolygon3);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): " +
                            "new WKTReader().read() failed when creating " +
                            "refRailTrackCenterLine3 - " + e);
                }
                try {
                    // Third track; with it the plan holds the three bands whose display boundaries
                    // the client right-to-left test also asserts.
                    railTrack3 = RailTrack.findOrCreateRailTrack(trackPlan, rtName3);
                    FieldChanges trackChanges = new FieldChanges();
                    trackChanges.setFieldChange(BinField.ABN_CENTERLINE, refRailTrackCenterLine3);
                    trackChanges.setFieldChange(BinField.ABN_POLYGON, refRailTrackPoly3);
                    railTrack3.applyFieldChanges(trackChanges);
                } catch(BizViolation inBizViolation) {
                    fail(inBizViolation.getMessage());
                }

                final String prestageGName = "PSG";

                //Prestage group
                PrestageGroup prestageG = PrestageGroup.createPrestageGroup(trackPlan, prestageGName);

                //Stacks
            	StackBlock stk1 = StackBlock.findOrCreateStackBlock(yrdModel, "L");
                StackBlock stk2 = StackBlock.findOrCreateStackBlock(yrdModel, "A");
                StackBlock stk3 = StackBlock.findOrCreateStackBlock(yrdModel, "B");

            	//Prestage Location
                PrestageLocation ps1 = PrestageLocation.createPrestageLocation(prestageG, stk1);
                PrestageLocation ps2 = PrestageLocation.createPrestageLocation(prestageG, stk2);
                PrestageLocation ps3 = PrestageLocation.createPrestageLocation(prestageG, stk3);


                // ps1's block is a long strip, about 62780 in x, just north of RT1 along the
                // straight leg, from x 99123 to 161905.
                final String prestageLocation1 = "POLYGON ((99125.5714886553 79906.8566647366, " +
                        "99122.8783282301 78906.8602912997, " +
                        "161902.650652598 78737.7836798053, " +
                        "161905.343813023 79737.7800532422, " +
                        "99125.5714886553 79906.8566647366))";
                // ps2's block runs along the diagonal leg, from about (80339, 87106) up to (65293,
                // 110865).
                final String prestageLocation2 = "POLYGON ((65293.4632336532 110865.175239306, " +
                        "64468.1691596194 110300.472050574, " +
                        "80339.152278945 87105.5820998525, " +
                        "81164.4463529789 87670.285288585, " +
                        "65293.4632336532 110865.175239306))";
                // ps3's block is a small block, about 1000 by 1100, near x 92000 where the
                // straight leg turns into the curve.
                final String prestageLocation3 = "POLYGON ((91632.5004016552 80529.5075527614, " +
                        "91413.9662893871 79553.6782430072, " +
                        "92482.4993835677 79314.3833900735, " +
                        "92701.0334958361 80290.2126998276, " +
                        "91632.5004016552 80529.5075527614))";
                // Expected rectangles all lie in band y 23 to 33, north of the track bands that
                // start at y 35: ps1 at x 29 to 656, ps3 at x 726 to 737, ps2 at x 882 to 1163.
                // Display x grows with distance from the tracks' start at the right end, so the
                // straight-leg block comes first and the diagonal-leg block last.
                final String resultRectangle1 = "POLYGON ((29 33, 656 33, 656 23, 29 23, 29 33))";
                final String resultRectangle2 = "POLYGON ((882 33, 1163 33, 1163 23, 882 23, 882 33))";
                final String resultRectangle3 = "POLYGON ((726 33, 737 33, 737 23, 726 23, 726 33))";
                Geometry refPrestageLocation1 = null;
                Geometry refPrestageLocation2 = null;
                Geometry refPrestageLocation3 = null;
                Geometry refResultRectangle1 = null;
                Geometry refResultRectangle2 = null;
                Geometry refResultRectangle3 = null;
                try {
                    refPrestageLocation1 = new WKTReader().read(prestageLocation1);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): " +
                            "new WKTReader().read() failed when creating " +
                            "refPrestageLocation1 - " + e);
                }
                try {
                    refPrestageLocation2 = new WKTReader().read(prestageLocation2);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): " +
                            "new WKTReader().read() failed when creating " +
                            "refPrestageLocation2 - " + e);
                }
                try {
                    refPrestageLocation3 = new WKTReader().read(prestageLocation3);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): " +
                            "new WKTReader().read() failed when creating " +
                            "refPrestageLocation3 - " + e);
                }
                try {
                    refResultRectangle1 = new WKTReader().read(resultRectangle1);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): " +
                            "new WKTReader().read() failed when creating " +
                            "refResultRectangle1 - " + e);
                }
                try {
                    refResultRectangle2 = new WKTReader().read(resultRectangle2);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): " +
                            "new WKTReader().read() failed when creating " +
                            "refResultRectangle2 - " + e);
                }
                try {
                    refResultRectangle3 = new WKTReader().read(resultRectangle3);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): " +
                            "new WKTReader().read() failed when creating " +
                            "refResultRectangle3 - " + e);
                }
                assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): " +
                            "refTrackPlanPoly == null", refTrackPlanPoly);

                assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): " +
                            "refPrestageLocation1 == null",
                            refPrestageLocation1);
                assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): " +
                            "refPrestageLocation2 == null",
                            refPrestageLocation2);
                assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): " +
                            "refPrestageLocation3 == null",
                            refPrestageLocation3);
                assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): " +
                            "refResultRectangle1 == null",
                            refResultRectangle1);
                assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): " +
                            "refResultRectangle2 == null",
                            refResultRectangle2);
                assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): " +
                            "refResultRectangle3 == null",
                            refResultRectangle3);


                FieldChanges stackChanges = new FieldChanges();
                stackChanges.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation1);
                stk1.applyFieldChanges(stackChanges);

                FieldChanges stackChanges2 = new FieldChanges();
                stackChanges2.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation2);
                stk2.applyFieldChanges(stackChanges2);

                FieldChanges stackChanges3 = new FieldChanges();
                stackChanges3.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation3);
                stk3.applyFieldChanges(stackChanges3);

                IYardManager yardManager = (IYardManager)Roastery.getBean("yardManager");

                //Create display geometry
                yardManager.regenerateRailTrackXPSDisplayGeometry(trackPlan.getAbnGkey());

                Map<PrestageLocation, Geometry> displayGeometries =
                        yardManager.regeneratePrestageLocationsXPSDisplayGeometry(trackPlan.getAbnGkey());

                Geometry displayRectangle1 = displayGeometries.get(ps1);
                assertTrue("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): " +
                        "displayRectangle1 != refResultRectangle1", displayRectangle1.equals(refResultRectangle1));
                Geometry displayRectangle2 = displayGeometries.get(ps2);
                assertTrue("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): " +
                        "displayRectangle2 != refResultRectangle2", displayRectangle2.equals(refResultRectangle2));
                Geometry displayRectangle3 = displayGeometries.get(ps3);
                assertTrue("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): " +
                        "displayRectangle3 != refResultRectangle3", displayRectangle3.equals(refResultRectangle3));
            }
        });

        assertFalse("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): "
                + mc.toString(),
            mc.containsMessage());
    }

    /*
     *  Checks the prestage location display rectangles computed in a vertical track plan
     *  with vertical rail tracks.
     */
    public void testCalPLDiplayRectInVerticalTrackPlanAndTracksDrawnBottomToTop() {

        // Several declarations on one line; the codes match the other prestage tests.
        String yardId = "TST102", yardName = "TST102", yardModelId = "MDL102";
        String tpName = "TP2";
        String rtName = "RT2";
        String rtName2 = "RT3";
        String ctName = "CT2";

        // Track plan roughly a tall strip, x from about 73611 to 83907 and y from about 89909 to
        // 105642.
        String trackPlanPolygon = "POLYGON ((74236.5548076032 105456.75668907128, 74945.15752053373 105404.65354841466, 75987.22033366682 105516.6753008265, 76529.09299649607 105545.33202818765, 77237.69570942654 105573.9887555488, 77821.25088478111 105529.04979673239, 78404.80606013566 105525.79335044137, 79071.72626054086 105560.96297038463, 79634.44017963274 105592.22485477859, 80410.77697541687 105641.7228384024, 81687.30392150494 105566.17328445031, 83109.71966143166 105532.30624302349, 83906.8977134785 105415.07417654601, 82698.10485024405 90200.95710480254, 82124.97030302088 90242.63961732786, 81343.42319317107 90200.95710480254, 73611.31711972335 89909.17951712529, 74236.5548076032 105456.75668907128))";

        // Both centerlines are vertical (constant x) and go from low y to high y, so the tracks
        // are drawn bottom to top; RT3 at x 78905 lies east of RT2 at x 77988.
        String railTrackCenterLine = "LINESTRING (77987.98093488248 90930.4010739958, 77987.98093488248 103935.3449818971)";
        String railTrackCenterLine2 = "LINESTRING (78904.99621043963 91972.4638871289, 78904.99621043963 103226.74226896657)";

        // Track polygons are 200 wide around their centerlines, e.g. x 77888 to 78088 around
        // 77988.
        String railTrackPolygon = "POLYGON ((77887.98298938852 103935.98599436821, 78087.97888037644 103934.70396942599, 78087.97888037644 90929.76006152469, 77887.98298938852 90931.04208646691, 77887.98298938852 103935.98599436821))";
        String railTrackPolygon2 = "POLYGON ((78805.00718257045 103228.22358789797, 79004.9852383088 103225.26095003517, 79004.9852383088 91970.9825681975, 78805.00718257045 91973.9452060603, 78805.00718257045 103228.22358789797))";


        TrackPlan trackPlan = null;

        PersistenceTemplate persistenceTemplate = new PersistenceTemplate(getTestUserContext());
        MessageCollector messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                Facility fcy = getFcy111();

                Yard yrd = Yard.findOrCreateYard(yardId, yardName, fcy);
                YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, yrd);
                assertNotNull(yrdModel);

                TrackPlan trackPlan = null;


                // Here the WKT read has its own try, and the purge and plan creation run after it,
                // outside any try.
                Geometry refTrackPlanPoly = null;
                try {
                    refTrackPlanPoly = new WKTReader().read(trackPlanPolygon);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): new WKTReader().read() failed when creating refTrackPlanPoly - " + e);
                }

                IArgoYardTestUtils yardTestUtils = (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils");
                yardTestUtils.purgeExistingTrackPlan(yrdModel, tpName);
                trackPlan = TrackPlan.findOrCreateTrackPlan(yrdModel, tpName);
                trackPlan.setFieldValue(YardField.TPP_SPOTS_ARE_RELATIVE, true);
                _trackPlanGkey = trackPlan.getAbnGkey();

                Object binLevel = trackPlan.getFieldValue(BinField.ABN_BIN_LEVEL);
                assertEquals(new Long(2), binLevel);
                FieldChanges trackPlanChanges = new FieldChanges();
                trackPlanChanges.setFieldChange(BinField.ABN_POLYGON, refTrackPlanPoly);
                trackPlan.applyFieldChanges(trackPlanChanges);

                RailTrack railTrack = null;
                Geometry refRailTrackCenterLine = null;
                Geometry refRailTrackPoly = null;
                try {
                    refRailTrackCenterLine = new WKTReader().read(railTrackCenterLine);
                    refRailTrackPoly = new WKTReader().read(railTrackPolygon);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): new WKTReader().read() failed when creating refRailTrackCenterLine - " + e);
                }

                try {
                    railTrack = RailTrack.findOrCreateRailTrack(trackPlan, rtName);
                    FieldChanges trackChanges = new FieldChanges();
                    trackChanges.setFieldChange(BinField.ABN_CENTERLINE, refRailTrackCenterLine);
                    trackChanges.setFieldChange(BinField.ABN_POLYGON, refRailTrackPoly);
                    railTrack.applyFieldChanges(trackChanges);
                } catch (BizViolation inBizViolation) {
                    fail(inBizViolation.getMessage());
                }

                RailTrack railTrack2 = null;
                Geometry refRailTrackCenterLine2 = null;
                Geometry refRailTrackPoly2 = null;
                try {
                    refRailTrackCenterLine2 = new WKTReader().read(railTrackCenterLine2);
                    refRailTrackPoly2 = new WKTReader().read(railTrackPolygon2);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): new WKTReader().read() failed when creating refRailTrackCenterLine2 - " + e);
                }

                try {
                    railTrack2 = RailTrack.findOrCreateRailTrack(trackPlan, rtName2);
                    FieldChanges trackChanges = new FieldChanges();
                    trackChanges.setFieldChange(BinField.ABN_CENTERLINE, refRailTrackCenterLine2);
                    trackChanges.setFieldChange(BinField.ABN_POLYGON, refRailTrackPoly2);
                    railTrack2.applyFieldChanges(trackChanges);
                } catch (BizViolation inBizViolation) {
                    fail(inBizViolation.getMessage());
                }
                // Group id held in a local string; the value is the same PSG the other tests use.
                String PS_GROUP_ID = "PSG";
                PrestageGroup psg = PrestageGroup.createPrestageGroup(trackPlan, PS_GROUP_ID);

                StackBlock block1 = StackBlock.findOrCreateStackBlock(yrdModel, "L");
                StackBlock block2 = StackBlock.findOrCreateStackBlock(yrdModel, "A");
                StackBlock block3 = StackBlock.findOrCreateStackBlock(yrdModel, "B");

                PrestageLocation ps1 = PrestageLocation.createPrestageLocation(psg, block1);
                PrestageLocation ps2 = PrestageLocation.createPrestageLocation(psg, block2);
                PrestageLocation ps3 = PrestageLocation.createPrestageLocation(psg, block3);

                // ps1's and ps2's blocks lie one above the other east of both tracks (x about
                // 79725 to 80362), ps1 from y 92283 to 97167 and ps2 from y 97917 to 102798; ps3's
                // block lies west of RT2, from y 95045 to 99928.
                String prestageLocation1 = "POLYGON ((79725.20794281704 92286.80015717978, 79752.09423725052 97166.72609177875, 80362.08497907539 97163.36530497456, 80335.19868464192 92283.43937037559, 79725.20794281704 92286.80015717978))";
                String prestageLocation2 = "POLYGON ((79740.26664029829 97917.84569120574, 79747.38010098264 102797.84050664122, 80357.37945291206 102796.95132405566, 80350.26599222774 97916.9565086202, 79740.26664029829 97917.84569120574))";
                String prestageLocation3 = "POLYGON ((76733.11461442472 95048.37002112539, 76762.61399167668 99928.28085911636, 77372.60284642552 99924.59343695987, 77343.10346917363 95044.68259896891, 76733.11461442472 95048.37002112539))";

                // Expected: ps1 at x 21 to 69 and ps2 at x 77 to 126 side by side in band y 33 to
                // 40, the lower block first since the tracks start at low y. ps3, on the other
                // side of the tracks, gets x 49 to 97 in band y 55 to 61; its start of 49 falls
                // between the other two, as its start y 95045 falls between theirs.
                String resultRectangle1 = "POLYGON ((21 40, 69 40, 69 33, 21 33, 21 40))";
                String resultRectangle2 = "POLYGON ((77 40, 126 40, 126 33, 77 33, 77 40))";
                String resultRectangle3 = "POLYGON ((49 61, 97 61, 97 55, 49 55, 49 61))";

                Geometry refPrestageLocation1 = null;
                Geometry refPrestageLocation2 = null;
                Geometry refPrestageLocation3 = null;
                Geometry refResultRectangle1 = null;
                Geometry refResultRectangle2 = null;
                Geometry refResultRectangle3 = null;

                try {
                    refPrestageLocation1 = new WKTReader().read(prestageLocation1);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): new WKTReader().read() failed when creating refPrestageLocation1 - " + e);
                }

                try {
                    refPrestageLocation2 = new WKTReader().read(prestageLocation2);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): new WKTReader().read() failed when creating refPrestageLocation2 - " + e);
                }

                try {
                    refPrestageLocation3 = new WKTReader().read(prestageLocation3);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): new WKTReader().read() failed when creating refPrestageLocation3 - " + e);
                }

                try {
                    refResultRectangle1 = new WKTReader().read(resultRectangle1);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): new WKTReader().read() failed when creating refResultRectangle1 - " + e);
                }

                try {
                    refResultRectangle2 = new WKTReader().read(resultRectangle2);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): new WKTReader().read() failed when creating refResultRectangle2 - " + e);
                }

                try {
                    refResultRectangle3 = new WKTReader().read(resultRectangle3);
                } catch (ParseException e) {
                    fail("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): new WKTReader().read() failed when creating refResultRectangle3 - " + e);
                }

                assertNotNull("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): refTrackPlanPoly == null", refTrackPlanPoly);
                assertNotNull("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): refPrestageLocation1 == null", refPrestageLocation1);
                assertNotNull("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): refPrestageLocation2 == null", refPrestageLocation2);
                assertNotNull("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): refPrestageLocation3 == null", refPrestageLocation3);
                assertNotNull("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): refResultRectangle1 == null", refResultRectangle1);
                assertNotNull("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): refResultRectangle2 == null", refResultRectangle2);
                assertNotNull("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): refResultRectangle3 == null", refResultRectangle3);

                FieldChanges stackChanges = new FieldChanges();
                stackChanges.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation1);
                block1.applyFieldChanges(stackChanges);
                FieldChanges stackChanges2 = new FieldChanges();
                stackChanges2.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation2);
                block2.applyFieldChanges(stackChanges2);
                FieldChanges stackChanges3 = new FieldChanges();
                stackChanges3.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation3);
                block3.applyFieldChanges(stackChanges3);


                IYardManager yardManager = (IYardManager) Roastery.getBean("yardManager");

                yardManager.regenerateRailTrackXPSDisplayGeometry(trackPlan.getAbnGkey());

                Map<PrestageLocation, Geometry> displayGeometries = yardManager.regeneratePrestageLocationsXPSDisplayGeometry(trackPlan.getAbnGkey());

                Geometry displayRectangle1 = displayGeometries.get(ps1);
                assertTrue("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): displayRectangle1 != refResultRectangle1", displayRectangle1.equals(refResultRectangle1));

                Geometry displayRectangle2 = displayGeometries.get(ps2);
                assertTrue("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): displayRectangle2 != refResultRectangle2", displayRectangle2.equals(refResultRectangle2));

                Geometry displayRectangle3 = displayGeometries.get(ps3);
                assertTrue("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): displayRectangle3 != refResultRectangle3", displayRectangle3.equals(refResultRectangle3));

            }
        });
        assertFalse("testCalPLDiplayRectAndOffsetsInVerticalTrackPlanAndTracksDrawnBottomToTop(): " + messageCollector.toString(), messageCollector.containsMessage());

    }

	/**
	 * <pre>
	 * <u>Calculating PL display rect in L shaped track plan</u> <i>with tracks
	 * right to left and Client right to left</i>
	 * 
	 * <pre>
	 *    1. Create an L shaped TrackPlan by setting:
	 *    		1.1 BinBlock boundary to track plan
	 *    		1.2 Spots shown Right 2 Left
	 *    2. Create three RailTracks and set their boundaries.
	 *    3. Find or create stack blocks.
	 *    4. Set boundaries to stack block to create three 
     *          PrestageLocation.
     *    5. Invoke regenerateRailTrackXPSDisplayGeometry() on 
     *          Track plan for try to create display geometry and 
     *          also invoke regeneratePrestageLocationsXPSDisplay
     *          Geometry() for pre staging tiers creation.
     *    6. Check all generated display boundaries.
     * </pre>
	 */
	public void testCalDiplayRectInLTrackPlanAndTracksRightToLeftAndClientRightToLeft() {

		// Same codes, the same three tracks and the same block polygons as
		// testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft; the one difference is the
		// TPP_SPOTS_SHOW_R2_L flag set on the plan.
		String yardId = "TST102";
		String yardName = "TST102";
		String yardModelId = "MDL102";
		String tpName = "TP2";
		String rtName = "RT1";
		String rtName2 = "RT2";
		String rtName3 = "RT3";
		String ctName = "CT2";
		
		// All seven WKT strings in one final declaration: the plan, then a centerline and polygon
		// for each of three tracks, identical to those in the other L tests.
		final String
			trackPlanPolygon = "POLYGON ((164963.479309203 81281.8933858472, 148042.570390877 81281.8933858473, 129460.335869662 81528.0156973866, 96418.415545513 81220.3628079625, 94018.7230080051 81374.1892526745, 92726.5808724239 81466.4851195017, 91495.9693147274 81897.1991646954, 89034.7461993346 82912.4536997951, 86019.7478829785 84742.9883918684, 83681.5859233553 86735.0408508894, 82327.9132098892 88480.9709983712, 80881.9446295959 90142.2966012613, 79928.2206723812 91803.6222041515, 77466.9975569885 95310.8651435863, 65776.1877588726 114508.40544365, 55069.8672069139 108170.755921514, 61099.8638396263 98818.108083021, 68852.7166531136 87742.6040637534, 72544.5513262028 82820.1578329678, 77713.1198685277 77405.4669791036, 82512.5049435437 73836.6934617841, 85096.7892147061 72483.020748318, 87311.8900185596 71621.5926579305, 91003.7246916488 70883.2257233127, 94449.4370531988 70514.0422560038, 129398.805291777 69652.6141656163, 146442.775365872 69744.9100324436, 164717.356997664 69837.2058992708, 164963.479309203 81281.8933858472))", 
			railTrackCenterLine = "LINESTRING (164409.704108239 77743.8851574701, 95864.6403445496 77682.3545795853, 93403.4172291569 77928.4768911246, 91434.4387368426 78420.7215142032, 88911.685043565 79159.088448821, 86635.0536618266 80205.1082728629, 84419.9528579731 81435.7198305593, 82020.2603204651 83404.6983228736, 79435.9760493027 86112.0437498057, 62330.4753973227 111093.458371043)", 
			railTrackPolygon = "POLYGON ((95864.7301111203 77582.3546198755, 164409.79387481 77643.8851977603, 164409.614341668 77843.8851171799, 95869.5831340157 77782.3590568499, 93420.6097920184 78027.2563910497, 91460.6207976429 78517.2536396436, 88946.7916439522 79253.0085138945, 86680.2767866062 80294.3802051074, 84476.4070103432 81518.7523030313, 82088.3951806453 83478.1466248348, 79513.907797673 86175.2286450916, 62412.9861789 111149.955901286, 62247.9646157454 111036.9608408, 79353.4652677254 86055.5462195631, 79363.6404948883 86042.9961751375, 81947.9247660508 83335.6507482054, 81956.8286592973 83327.3909858253, 84356.5211968053 81358.412493511, 84371.3885648552 81348.3041029471, 86586.4893687088 80117.6925452507, 86593.3036446715 80114.2405884666, 88869.9350264099 79068.2207644247, 88883.5951682379 79063.1147081202, 91406.3488615155 78324.7477735024, 91410.185174339 78323.7072641887, 93379.1636666533 77831.4626411101, 93393.4668572548 77828.9731721036, 95854.6899726475 77582.8508605643, 95864.7301111203 77582.3546198755))",
			railTrackCenterLine2 = "LINESTRING (164225.112374585 77190.1099565068, 95803.1097666648 77005.5182228523, 93157.2949176176 77251.6405343916, 90696.0718022247 77805.415735355, 88419.4404204864 78543.7826699728, 85773.6255714391 79774.3942276692, 83189.3413002767 81374.1892526745, 80666.5876069991 83589.290056528, 77405.4669791036 87527.2470411565, 61469.0473069352 110785.805481618)",
			railTrackPolygon2 = "POLYGON ((95803.3795498557 76905.5185867678, 164225.382157776 77090.1103204223, 164224.842591394 77290.1095925913, 95807.6163010412 77105.5307446856, 93172.9663579104 77350.6144603257, 90722.5289635187 77901.9628740639, 88456.0877931067 78637.0248752785, 85821.1979297944 79862.555044261, 83249.0607710526 81454.830428244, 80738.5386220549 83659.191339559, 77485.3882558727 87587.523857213, 61551.5405441673 110842.328625647, 61386.5540697031 110729.282337589, 77322.9737418715 87470.7238971271, 77328.4479335265 87463.465644038, 80589.568561422 83525.5086594095, 80600.6074896776 83514.146034023, 83123.3611829552 81299.0452301695, 83136.7058388151 81289.1627380057, 85720.9901099775 79689.3677130004, 85731.4524964675 79683.7221164804, 88377.2673455148 78453.110558784, 88388.5899506827 78448.6603880779, 90665.221332421 77710.2934534601, 90674.1205827125 77707.8547597452, 93135.3436981054 77154.0795587818, 93148.0325807247 77152.0704127924, 95793.8474297718 76905.9481012531, 95803.3795498557 76905.5185867678))",
			railTrackCenterLine3 = "LINESTRING (164225.112374585 76451.7430218889, 95741.57918878 76205.6207103496, 93526.4783849265 76513.2735997737, 91865.1527820363 76697.8653334282, 89034.7461993346 77497.7628459308, 85281.3809483606 79220.6190267058, 82020.2603204651 81497.2504084441, 78820.6702704545 84450.7181469155, 60792.2109502022 110601.213747964)",
			railTrackPolygon3 = "POLYGON ((95741.9385754977 76105.6213561457, 164225.471761303 76351.7436676851, 164224.752987867 76551.7423760928, 95748.3116047645 76305.645551715, 93540.235222054 76612.3228270915, 93537.521537534 76612.6619732411, 91884.402565337 76796.3418590408, 89069.4099491395 77591.8832505748, 85331.2595703381 79307.7555555984, 82083.0853933068 81575.3488489976, 78896.6805442405 84516.6456327512, 60874.5415936281 110657.973462138, 60709.8803067763 110544.45403379, 78738.3396270286 84393.9584327419, 78752.8422601812 84377.2378024528, 81952.4323101918 81423.7700639814, 81963.0179636806 81415.2546000771, 85224.1385915761 79138.6232183388, 85239.6641823275 79129.7360721338, 88993.0294333015 77406.8798913588, 89007.550498812 77401.5319056201, 91837.9570815137 76601.6343931175, 91854.1096294288 76598.4769599608, 93514.0760711039 76414.0362442191, 95727.8223516525 76106.5714830318, 95741.9385754977 76105.6213561457))"; 

		TrackPlan trackPlan = null;
		
		PersistenceTemplate template = new PersistenceTemplate(getTestUserContext());
        MessageCollector mc = template.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				Facility fcy = getFcy111();
				
				Yard yrd = Yard.findOrCreateYard(yardId, yardName, fcy);
				
				YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, yrd);

		        assertNotNull(yrdModel);
		        
		        TrackPlan trackPlan = null;
		        
				Geometry refTrackPlanPoly = null;		        		        		        
		        
				try 
				{	        
					refTrackPlanPoly = new WKTReader().read(trackPlanPolygon);
					
	        	    IArgoYardTestUtils yardTestUtils = (IArgoYardTestUtils)Roastery.getBean("argoYardTestUtils");
	        	    
					// delete the existing track plan
		        	yardTestUtils.purgeExistingTrackPlan(yrdModel, tpName);
					
					// Create a track plan
	                trackPlan = TrackPlan.findOrCreateTrackPlan(yrdModel, tpName);
	                
	                trackPlan.setFieldValue(YardField.TPP_SPOTS_ARE_RELATIVE, true);
	                _trackPlanGkey = trackPlan.getAbnGkey();
					
					Object binLevel = trackPlan.getFieldValue(BinField.ABN_BIN_LEVEL);
					
					assertEquals(new Long(2), binLevel);
	        		
	        		FieldChanges trackPlanChanges = new FieldChanges();
					
					trackPlanChanges.setFieldChange(BinField.ABN_POLYGON, refTrackPlanPoly);

					// The right-to-left flag goes into the same FieldChanges as the polygon, so
					// both reach the plan in one applyFieldChanges call before any track exists.
					trackPlanChanges.setFieldChange(YardField.TPP_SPOTS_SHOW_R2_L, true);
					
					trackPlan.applyFieldChanges(trackPlanChanges);
				}
				catch(ParseException e)
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refTrackPlanPoly - " + e);
				}
				
				// Create a rail track
				
				RailTrack railTrack = null;
				
				Geometry refRailTrackCenterLine = null;
				Geometry refRailTrackPoly = null;
				
				try
				{
					refRailTrackCenterLine = new WKTReader().read(railTrackCenterLine);
					refRailTrackPoly = new WKTReader().read(railTrackPolygon);
				}
				catch(ParseException e)
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refRailTrackCenterLine - " + e);
				}
				
				try
				{
					railTrack = RailTrack.findOrCreateRailTrack(trackPlan, rtName);
					
					FieldChanges trackChanges = new FieldChanges();
					
					trackChanges.setFieldChange(BinField.ABN_CENTERLINE, refRailTrackCenterLine);
					trackChanges.setFieldChange(BinField.ABN_POLYGON, refRailTrackPoly);
                    railTrack.applyFieldChanges(trackChanges);
				}
				catch(BizViolation inBizViolation)
				{
					fail(inBizViolation.getMessage());
				}				

				// Create another RailTrack
				
				RailTrack railTrack2 = null;
				
				Geometry refRailTrackCenterLine2 = null;
				Geometry refRailTrackPoly2 = null;
				
				try
				{
					refRailTrackCenterLine2 = new WKTReader().read(railTrackCenterLine2);
					refRailTrackPoly2 = new WKTReader().read(railTrackPolygon2);
				}
				catch(ParseException e)
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refRailTrackCenterLine2 - " + e);
				}
				
				try
				{

					railTrack2 = RailTrack.findOrCreateRailTrack(trackPlan, rtName2);
					
					FieldChanges trackChanges = new FieldChanges();
					
					trackChanges.setFieldChange(BinField.ABN_CENTERLINE, refRailTrackCenterLine2);
					trackChanges.setFieldChange(BinField.ABN_POLYGON, refRailTrackPoly2);
                    railTrack2.applyFieldChanges(trackChanges);
				}
				catch(BizViolation inBizViolation)
				{
					fail(inBizViolation.getMessage());
				}				

				// Create 3rd RailTrack
				
				RailTrack railTrack3 = null;
				
				Geometry refRailTrackCenterLine3 = null;
				Geometry refRailTrackPoly3 = null;
				
				try
				{
					refRailTrackCenterLine3 = new WKTReader().read(railTrackCenterLine3);
					refRailTrackPoly3 = new WKTReader().read(railTrackPolygon3);
				}
				catch(ParseException e)
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refRailTrackCenterLine3 - " + e);
				}
				
				try
				{

					railTrack3 = RailTrack.findOrCreateRailTrack(trackPlan, rtName3);
					
					FieldChanges trackChanges = new FieldChanges();
					
					trackChanges.setFieldChange(BinField.ABN_CENTERLINE, refRailTrackCenterLine3);
					trackChanges.setFieldChange(BinField.ABN_POLYGON, refRailTrackPoly3);
                    railTrack3.applyFieldChanges(trackChanges);
				}
				catch(BizViolation inBizViolation)
				{
					fail(inBizViolation.getMessage());
				}
				
				PrestageGroup psg = PrestageGroup.createPrestageGroup(trackPlan, "PSG");
				
				// create stack blocks
				StackBlock block1 = StackBlock.findOrCreateStackBlock(yrdModel, "L");
				StackBlock block2 = StackBlock.findOrCreateStackBlock(yrdModel, "A");
				StackBlock block3 = StackBlock.findOrCreateStackBlock(yrdModel, "B");

				//creates prestage location
				PrestageLocation ps1 = PrestageLocation.createPrestageLocation(psg, block1);
				PrestageLocation ps2 = PrestageLocation.createPrestageLocation(psg, block2);
				PrestageLocation ps3 = PrestageLocation.createPrestageLocation(psg, block3);				
								
				// The expected prestage rectangles are those of the test without the flag,
				// mirrored: each x becomes 1204 minus x, so 29 to 656 becomes 548 to 1175, 882 to
				// 1163 becomes 41 to 322, and 726 to 737 becomes 467 to 478, with band y 23 to 33
				// unchanged. The track rectangles are not mirrored: RT1's and RT2's match the
				// offsets test (x 4 to 1183 and 6 to 1192).
				String
					prestageLocation1 = "POLYGON ((99125.5714886553 79906.8566647366, 99122.8783282301 78906.8602912997, 161902.650652598 78737.7836798053, 161905.343813023 79737.7800532422, 99125.5714886553 79906.8566647366))",
					prestageLocation2 = "POLYGON ((65293.4632336532 110865.175239306, 64468.1691596194 110300.472050574, 80339.152278945 87105.5820998525, 81164.4463529789 87670.285288585, 65293.4632336532 110865.175239306))",
					prestageLocation3 = "POLYGON ((91632.5004016552 80529.5075527614, 91413.9662893871 79553.6782430072, 92482.4993835677 79314.3833900735, 92701.0334958361 80290.2126998276, 91632.5004016552 80529.5075527614))",
					// expected display geometry 
					resultRectangle1 = "POLYGON ((548 33, 1175 33, 1175 23, 548 23, 548 33))",
					resultRectangle2 = "POLYGON ((41 33, 322 33, 322 23, 41 23, 41 33))",
					resultRectangle3 = "POLYGON ((467 33, 478 33, 478 23, 467 23, 467 33))",
					trackResultRectangle1 = "POLYGON ((4 37, 1183 37, 1183 35, 4 35, 4 37))",
					trackResultRectangle2 = "POLYGON ((6 43, 1192 43, 1192 41, 6 41, 6 43))",
					trackResultRectangle3 = "POLYGON ((6 51, 1201 51, 1201 49, 6 49, 6 51))";
				
				Geometry
					refPrestageLocation1 = null,
					refPrestageLocation2 = null,
					refPrestageLocation3 = null,
					refResultRectangle1 = null,
					refResultRectangle2 = null,
					refResultRectangle3 = null,
					refTrackResultRectangle1 = null,
					refTrackResultRectangle2 = null,
					refTrackResultRectangle3 = null;
				
				try 
				{
					refPrestageLocation1 = new WKTReader().read(prestageLocation1);
				}
				catch(ParseException e) 
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refPrestageLocation1 - " + e);
				}
				
				try 
				{
					refPrestageLocation2 = new WKTReader().read(prestageLocation2);
				}
				catch(ParseException e) 
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refPrestageLocation2 - " + e);
				}				

				try 
				{
					refPrestageLocation3 = new WKTReader().read(prestageLocation3);
				}
				catch(ParseException e) 
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refPrestageLocation3 - " + e);
				}
				
				try 
				{
					refResultRectangle1 = new WKTReader().read(resultRectangle1);
				}
				catch(ParseException e) 
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refResultRectangle1 - " + e);
				}
				
				try 
				{
					refResultRectangle2 = new WKTReader().read(resultRectangle2);
				}
				catch(ParseException e) 
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refResultRectangle2 - " + e);
				}

				try 
				{
					refResultRectangle3 = new WKTReader().read(resultRectangle3);
				}
				catch(ParseException e) 
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating refResultRectangle3 - " + e);
				}

				try 
				{
					refTrackResultRectangle1 = new WKTReader().read(trackResultRectangle1);
				}
				catch(ParseException e) 
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating trackResultRectangle1 - " + e);
				}
				
				try 
				{
					refTrackResultRectangle2 = new WKTReader().read(trackResultRectangle2);
				}
				catch(ParseException e) 
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating trackResultRectangle2 - " + e);
				}
				
				try 
				{
					refTrackResultRectangle3 = new WKTReader().read(trackResultRectangle3);
				}
				catch(ParseException e) 
				{
					fail("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): new WKTReader().read() failed when creating trackResultRectangle2 - " + e);
				}
				
				assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): refTrackPlanPoly == null", refTrackPlanPoly);
				
				assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): refPrestageLocation1 == null", refPrestageLocation1);
				assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): refPrestageLocation2 == null", refPrestageLocation2);
				assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): refPrestageLocation3 == null", refPrestageLocation3);
				assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): refResultRectangle1 == null", refResultRectangle1);
				assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): refResultRectangle2 == null", refResultRectangle2);
				assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): refResultRectangle3 == null", refResultRectangle3);
				assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): refTrackResultRectangle1 == null", refTrackResultRectangle1);
				assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): refTrackResultRectangle2 == null", refTrackResultRectangle2);
				assertNotNull("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): refTrackResultRectangle3 == null", refTrackResultRectangle3);

				FieldChanges stackChanges = new FieldChanges();
				stackChanges.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation1);
				block1.applyFieldChanges(stackChanges);
				
				FieldChanges stackChanges2 = new FieldChanges();
				stackChanges2.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation2);
				block2.applyFieldChanges(stackChanges2);
				
				FieldChanges stackChanges3 = new FieldChanges();
				stackChanges3.setFieldChange(BinField.ABN_POLYGON, refPrestageLocation3);
				block3.applyFieldChanges(stackChanges3);


				
				IYardManager yardManager = (IYardManager)Roastery.getBean("yardManager");
			      
				yardManager.regenerateRailTrackXPSDisplayGeometry(trackPlan.getAbnGkey());
				
				Map<PrestageLocation, Geometry> displayGeometries = yardManager.regeneratePrestageLocationsXPSDisplayGeometry(trackPlan.getAbnGkey());
				 				
			    Geometry displayRectangle1 = displayGeometries.get(ps1);
				
				assertTrue("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): displayRectangle1 != refResultRectangle1", displayRectangle1.equals(refResultRectangle1));

				Geometry displayRectangle2 = displayGeometries.get(ps2);
				
				assertTrue("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): displayRectangle2 != refResultRectangle2", displayRectangle2.equals(refResultRectangle2));
		    						
				Geometry displayRectangle3 = displayGeometries.get(ps3);
				
				assertTrue("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): displayRectangle3 != refResultRectangle3", displayRectangle3.equals(refResultRectangle3));
		    						
			    // Read from the track objects held since creation, after
			    // regenerateRailTrackXPSDisplayGeometry; the assertion can only pass if that call
			    // updated these same instances.
			    Geometry railTrackGeometry1 = railTrack.getTptDisplayBoundary();

				assertTrue("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): railTrackGeometry1 != refTrackResultRectangle1", railTrackGeometry1.equals(refTrackResultRectangle1));
		    								    
			    Geometry railTrackGeometry2 = railTrack2.getTptDisplayBoundary();

				assertTrue("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): railTrackGeometry2 != refTrackResultRectangle2", railTrackGeometry2.equals(refTrackResultRectangle2));
		    								    

			    // RT3 gets band y 49 to 51 and x 6 to 1201, the widest span of the three tracks.
			    Geometry railTrackGeometry3 = railTrack3.getTptDisplayBoundary();

				assertTrue("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): railTrackGeometry3 != refTrackResultRectangle3", railTrackGeometry3.equals(refTrackResultRectangle3));
		    								    
				
			}
        });
        
        assertFalse("testCalPLDiplayRectInLTrackPlanAndTracksRightToLeft(): " + mc.toString(), mc.containsMessage());
	}


	/**
	 * <pre>
	 * <u>Verify if Envelope is returned correctly for a polygon</u>
	 * 
	 * <pre>
	 *    		
	 *    1.Create Geometry
	 *    2.Get encompasssing rectangle of the created geometry
	 *    3.Verify the rectangle created
	 *     
     * </pre>
	 */
	public void testEncompassingRectangle()
	{
		// Same chair polygon as testCalculateRailTrackOffsetsInChairTrackPlan; its own extent is x
		// 48851.9 to 80155.5 and y 89846.7 to 101517.8.
		final String trackPlanPolygon = "POLYGON ((48851.90467968053 101476.07674290294, 58480.56507303053 101517.75925542826, 58980.755223334425 97599.60307804774, 68317.63802900715 97516.2380529971, 68692.78064173508 93347.98680046463, 79905.37651104742 93014.52670026202, 80155.47158619936 89846.65574833735, 65483.22717728507 89846.65574833735, 65399.862152234426 92014.14639965423, 54479.04387059936 92264.24147480619, 54228.94879544741 97641.28559057307, 48851.90467968053 97682.96810309839, 48851.90467968053 101476.07674290294))";
		
		Geometry refTrackPlanPoly = null;
		
		try 
		{
			refTrackPlanPoly = new WKTReader().read(trackPlanPolygon);
		}
		catch(ParseException e)
		{
			fail("testEncompassingRectangle(): new WKTReader().read() failed when creating refTrackPlanPoly - " + e);
		}
		
		assertNotNull("testEncompassingRectangle(): refTrackPlanPoly == null", refTrackPlanPoly);

		// The checks that follow expect a closed ring of five coordinates and an envelope from x
		// 47180.38 to 81603.51 and y 86771.63 to 103533.83. That reaches beyond the polygon's own
		// extent on every side, so the result is not the polygon's axis-aligned bounding box. The
		// comparisons are exact, so any change in the calculation's arithmetic shows up here.
		Geometry trackPlanSmallestRectangle = EncompassingRectangle.get(refTrackPlanPoly);
			
			// verify coordinates
			assertTrue (trackPlanSmallestRectangle.getCoordinates().length == 5);			
			
			//verify maxX
			assertTrue(trackPlanSmallestRectangle.getEnvelopeInternal().getMaxX() == 81603.50815053383);			

			//verify minX
			assertTrue(trackPlanSmallestRectangle.getEnvelopeInternal().getMinX() == 47180.37545182879);			

			//verify maxY
			assertTrue(trackPlanSmallestRectangle.getEnvelopeInternal().getMaxY() == 103533.82588519613);			

			//verify minY
			assertTrue(trackPlanSmallestRectangle.getEnvelopeInternal().getMinY() == 86771.62965486216);			
				
	}
}
