package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.model.NonStackBlock;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.Serializable;

/**
 * Test suite for the IArgoYardUtils bean "argoYardUtils". Each test builds its fixtures at yard
 * 1111 and reads them back in a fresh session, so the lookups go through what was written rather
 * than the objects still held in memory.
 */
public class ArgoYardUtilsSaTestSuite extends BaseArgoTestCase {

	private static final String EC_BLOCK_ID = "EC";
	private static final String OTHER_BLOCK_ID = "OTHER";
	private static final String WHEELED_BLOCK = "WHEEL";

	private static final String RTG_BLOCK = "3RTG";
	private static final String TRANSTAINER_TZ_BLOCK = "3TZ";

	/**
	 * Not read or written by any test in this suite.
	 */
	private Serializable _trackPlanGkey;

	public ArgoYardUtilsSaTestSuite(String inTestName) {
		super(inTestName);
	}

    /**
	 * Simple test for the ArgoYardUtils.isBlockEQPC method - validates
	 * the result for an EQPC logical block, a BLCK logical block and a wheeled stack block.
	 *
	 */
	public void testIsBlockPurposeEQPC() throws Exception {
		// Setup runs in its own hibernate session, ended in the finally block, so the blocks are
		// written before the second session looks them up by code.
		startHibernateAtYard1111();
		try {
			// findOrCreate keeps reruns from adding duplicates. Only the purpose differs between
			// EC and OTHER, so isBlockEQPC has just the purpose to go by.
			YardTestUtils.findOrCreateLogicalBlock(EC_BLOCK_ID, YardBlockPurposeEnum.EQPC);
			YardTestUtils.findOrCreateLogicalBlock(OTHER_BLOCK_ID, YardBlockPurposeEnum.BLCK);

			FieldChanges fcWheeledBlk = YardTestUtils.getDefaultWheeledBlockFieldChanges();
			fcWheeledBlk.setFieldChange(YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B4.T1");
			fcWheeledBlk.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, "B4");

			YardTestUtils.findOrCreateStackBlock(WHEELED_BLOCK, fcWheeledBlk);
		}
		finally {
			endHibernate();
		}

		// A new session, so the blocks below are found by model and code rather than reused from
		// setup.
		startHibernateAtYard1111();

		try {
            AbstractBin ybmBin = ContextHelper.getThreadYard().getYrdBinModel();
            YardBinModel ybm = YardBinModel.downcast(ybmBin);
			// Non-stack blocks are looked up within the thread yard's bin model, so these lookups
			// depend on the yard set by startHibernateAtYard1111.
			NonStackBlock nsb = NonStackBlock.findNonStackBlockFromModelAndCode(ybm, EC_BLOCK_ID);

			assertNotNull("The non-stack block by name " + EC_BLOCK_ID + " doesn't exist", nsb);
			NonStackBlock otherNsb = NonStackBlock.findNonStackBlockFromModelAndCode(ybm, OTHER_BLOCK_ID);

			assertNotNull("The non-stack block by name " + OTHER_BLOCK_ID + " doesn't exist", otherNsb);

			StackBlock wheeledBlock = StackBlock.findStackBlock(WHEELED_BLOCK);
			assertNotNull("The stack block by name " + WHEELED_BLOCK + " doesn't exist", wheeledBlock);

			IArgoYardUtils yardUtils = (IArgoYardUtils)Roastery.getBean("argoYardUtils");

			assertTrue("The non-stack block " + EC_BLOCK_ID + " should have purpose EQPC",
					   yardUtils.isBlockEQPC(nsb));

			assertFalse("The non-stack block " + OTHER_BLOCK_ID + " should not have purpose EQPC",
						yardUtils.isBlockEQPC(otherNsb));

			// A stack block counts as a third case: the method must return false for it as well as
			// for a non-EQPC logical block.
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
		startHibernateAtYard1111();
		try {
			FieldChanges fcWheeledBlk = YardTestUtils.getDefaultStraddleBlockFieldChanges();
			fcWheeledBlk.setFieldChange(YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B4.T1");
			fcWheeledBlk.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, "B4");

			// WHEEL is reused here with straddle defaults. findOrCreate may return the block left
			// by another test, so the code chars are reset below to a known blank state.
			StackBlock block = YardTestUtils.findOrCreateStackBlock(WHEELED_BLOCK, fcWheeledBlk);
			// All four code chars are blanked so the assertions start from a block that is not
			// auto-strad.
			block.updateBlockCodeChar(0, ' ');
			block.updateBlockCodeChar(1, ' ');
			block.updateBlockCodeChar(2, ' ');
			block.updateBlockCodeChar(3, ' ');
		}
		finally {
			endHibernate();
		}

		startHibernateAtYard1111();

		try {
			StackBlock block = StackBlock.findStackBlock(WHEELED_BLOCK);
			assertNotNull("The stack block by name " + WHEELED_BLOCK + " doesn't exist", block);

			IArgoYardUtils yardUtils = (IArgoYardUtils)Roastery.getBean("argoYardUtils");

			// A straddle block with blank code chars must still not be auto-strad, so this test
			// checks the code chars and not just the block type.
			assertTrue(yardUtils.isBlockStraddleBlock(block));
			assertFalse(yardUtils.isBlockAutoStradBlock(block));
			// The steps below build up the rule: 'A' at index 0 alone is not enough; index 2 must
			// also be 'A', and a lowercase 'x' there fails. Index 3 has no effect, since 'x' there
			// keeps the result true.
			block.updateBlockCodeChar(0, 'A');
			assertFalse(yardUtils.isBlockAutoStradBlock(block));
			block.updateBlockCodeChar(2, 'x');
			assertFalse(yardUtils.isBlockAutoStradBlock(block));
			// The checks run in the same session, with no reload, so each one sees the chars set
			// by the steps before it.
			block.updateBlockCodeChar(2, 'A');
			assertTrue(yardUtils.isBlockAutoStradBlock(block));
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

        // The bean is fetched once, outside any session, and reused in every lambda below. Each
        // invokeRunnable uses its own session, and throwIfError passes a failure in a lambda back
        // to the test.
        IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");

        sessionForYard1111().invokeRunnable(() -> {
            StackBlock rtgBlock = YardTestUtils.findOrCreateStackBlock(RTG_BLOCK, YardTestUtils.getDefaultRtgBlockFieldChanges());
            assertNotNull("Could not find the RTG Block", rtgBlock);

            // remove any transfer zone associations left on the RTG block
            YardTestUtils.purgeAllTZAssociations(rtgBlock.getAbnGkey());

            StackBlock transTzBlock = YardTestUtils.findOrCreateStackBlock(TRANSTAINER_TZ_BLOCK,
                    YardTestUtils.getDefaultTranstainerTZBlockFieldChanges());
            assertNotNull("Could not find the transtainer TZ Block", transTzBlock);

            // The same WHEEL code is used here with wheeled TZ defaults, so this block may already
            // exist with the settings from the other tests.
            StackBlock wheeledTzBlock = YardTestUtils.findOrCreateStackBlock(WHEELED_BLOCK,
                    YardTestUtils.getDefaultWheeledTZBlockFieldChanges());
            assertNotNull("Could not find the wheeled TZ Block", wheeledTzBlock);

            // The arguments 1, 10, 1, 5 and 1, 10, 1, 1 give the RTG block and the TZ block their
            // sections and stacks.
            YardTestUtils.createOrUpdateSectionsAndStacks(rtgBlock, 1, 10, 1, 5, YardTestUtils.getDefaultRtgSectionFieldChanges(), true);
            YardTestUtils.createOrUpdateSectionsAndStacks(transTzBlock, 1, 10, 1, 1, YardTestUtils.getDefaultTranstainerTZSectionFieldChanges(), true);
            // Wheeled TZ section settings are applied to transTzBlock, not to wheeledTzBlock.
            YardTestUtils.createOrUpdateSectionsAndStacks(transTzBlock, 1, 10, 1, 1, YardTestUtils.getDefaultWheeledTZSectionFieldChanges(), true);
        }).throwIfError();


        // Only the gkey leaves the session, because entities do not cross sessions. Each later
        // session hydrates the block again from this key.
        Serializable rtgBlockGkey = (Serializable) sessionForYard1111().invokeCallable(() -> yardUtils.getYardBlockGkey(RTG_BLOCK)).throwIfError().getResult();

        sessionForYard1111().invokeRunnable(() -> {

            StackBlock rtgStackBlock = StackBlock.hydrate(rtgBlockGkey);

            // A null block must give false from both methods, not throw.
            assertFalse(yardUtils.hasTransferZoneAssociation(null));
            assertFalse(yardUtils.hasOnlyTranstainerTransferZoneAssociation(null));

            assertFalse(yardUtils.hasTransferZoneAssociation(rtgStackBlock));
            assertFalse(yardUtils.hasOnlyTranstainerTransferZoneAssociation(rtgStackBlock));
        }).throwIfError();


        // transtainer/rtg block association

        sessionForYard1111().invokeRunnable(() -> {

            StackBlock transRtgBlock = StackBlock.findStackBlock(RTG_BLOCK);
            assertNotNull("The stack block by name " + RTG_BLOCK + " doesn't exist", transRtgBlock);

            StackBlock transTzBlock = StackBlock.findStackBlock(TRANSTAINER_TZ_BLOCK);
            assertNotNull("The stack block by name " + TRANSTAINER_TZ_BLOCK + " doesn't exist", transTzBlock);

            // COLLOW association, and the only one at this point, so both methods must now be
            // true.
            YardTestUtils.findOrCreateTransferZoneAssociation(transRtgBlock, transTzBlock, TZBlockAssociationEnum.COLLOW);
        }).throwIfError();


        sessionForYard1111().invokeRunnable(() -> {
            StackBlock rtgStackBlock = StackBlock.hydrate(rtgBlockGkey);
            assertTrue(yardUtils.hasTransferZoneAssociation(rtgStackBlock));
            assertTrue(yardUtils.hasOnlyTranstainerTransferZoneAssociation(rtgStackBlock));
        }).throwIfError();


        // rtg/wheeled tz block association

        sessionForYard1111().invokeRunnable(() -> {
            StackBlock transRtgBlock = StackBlock.findStackBlock(RTG_BLOCK);
            assertNotNull("The stack block by name " + RTG_BLOCK + " doesn't exist", transRtgBlock);

            StackBlock wheeledBlock = StackBlock.findStackBlock(WHEELED_BLOCK);
            assertNotNull("The stack block by name " + WHEELED_BLOCK + " doesn't exist", wheeledBlock);

            // Adding a non-transtainer TZ keeps hasTransferZoneAssociation true but makes the
            // "only transtainer" check false. The steps must stay in this order.
            YardTestUtils.findOrCreateTransferZoneAssociation(transRtgBlock, wheeledBlock, TZBlockAssociationEnum.COLLOW);
        }).throwIfError();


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

        // A four-corner, roughly rectangular polygon in world coordinates. The rail track polygon
        // and its centerline lie inside it.
        String trackPlanPolygon = "POLYGON ((76362.36294639482 104664.78895109028, 85574.19821449157 99454.47488542469, 83365.02505064936 95202.85860784157, 73944.77721992599 100496.5376985578, 76362.36294639482 104664.78895109028))";
        String railTrackPolygon = "POLYGON ((83914.40471718734 98582.84254107656, 83816.02568471918 98408.7116536079, 76438.2209677367 102576.96290614035, 76536.60000020487 102751.09379360902, 83914.40471718734 98582.84254107656))";
        String railTrackCenterline = "LINESTRING (76487.41048397079 102664.02834987469, 83865.21520095326 98495.77709734223)";

        Geometry refTrackPlanPoly = null;
        Geometry refRailTrackPoly = null;
        Geometry refRailTrackCenterline = null;

        // Each parse has its own try block, so a failure names the geometry that could not be
        // read.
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

        // Exact == on doubles only holds if the offsets come back as whole numbers. The expected
        // values are tied to these exact WKT coordinates.
        assertTrue(envelope.getMaxX() == 95.0);
        assertTrue(envelope.getMinX() == 11.0);
        assertTrue(envelope.getMaxY() == 17.0);
        assertTrue(envelope.getMinY() == 15.0);

        // compute comparable geometry offsets
        Envelope envelope2 = JTSUtils.calcDisplayRectangleOffsetsRelativeToReference(
            refTrackPlanPoly, refRailTrackPoly);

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
        // A bent track with rounded corners, running along the chair-shaped plan. The centerline
        // has six vertices that follow the track's bends.
        String railTrackPolygon = "POLYGON ((54979.65067310308 99025.12425536277, 54989.01508103423 99024.15996799881, 54998.0327621757 99021.45748527878, 55006.38405060267 99017.11260695702, 55013.772903208635 99011.27935373186, 55019.93739407666 99004.16450739767, 55024.65899943732 98996.02028067934, 55027.77034407292 98987.13537659546, 55029.16113456713 98977.82475428421, 55276.73775943335 94397.65719425915, 66275.94954628505 94231.63135596705, 66286.02833826997 94230.44931322173, 66295.66088304522 94227.25660996581, 66304.45039962779 94222.18475910329, 66312.0348328069 94215.44267883984, 66318.10176681679 94207.30808698488, 66322.40129427618 94198.11606128032, 66324.75631030038 94188.24523697568, 66735.77302148088 91105.61990312193, 77362.54793599271 91147.13074263174, 77362.93855801251 91047.13150556246, 66692.21535152939 91005.44899303713, 66681.9829373439 91006.46640500813, 66672.17504214487 91009.55551797904, 66663.20649057406 91014.58567800673, 66655.45660725894 91021.34413461931, 66649.25317328858 91029.54503909124, 66644.85856272209 91038.84153440675, 66642.45864548536 91048.84042556722, 66231.3315764341 94132.29344345164, 55228.5744650364 94298.3727960765, 55219.25817047905 94299.39183733612, 55210.29569488728 94302.13151261525, 55202.00191436845 94306.49556968105, 55194.66821195599 94312.33068735711, 55188.55224053213 94319.43186211279, 55183.86887078244 94327.54961039392, 55180.78264220506 94336.39873365762, 55179.401982391326 94345.66833817167, 54931.842477166356 98925.51918483364, 49976.915865664465 98966.81023992949, 49977.74917006412 99066.80676788809, 54979.65067310308 99025.12425536277))";
        String railTrackCenterline = "LINESTRING (49977.33251786429 99016.80850390879, 54979.234020903255 98975.12599138347, 55229.329096055204 94348.36710107242, 66275.19491526624 94181.63705097113, 66692.02004051949 91055.44861157177, 77362.74324700261 91097.1311240971)";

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

        Envelope envelope = YardUtils.calculateRailTrackDisplayOffsetsInTrackPlan(
            refTrackPlanPoly, refRailTrackPoly, (LineString) refRailTrackCenterline);

        // The bent track spans X offsets 11 to 356, while Y spans only 32 to 33. This shows the
        // offsets run along the track's length, not its straight-line extent.
        assertTrue(envelope.getMaxX() == 356.0);
        assertTrue(envelope.getMinX() == 11.0);
        assertTrue(envelope.getMaxY() == 33.0);
        assertTrue(envelope.getMinY() == 32.0);
    }
}
