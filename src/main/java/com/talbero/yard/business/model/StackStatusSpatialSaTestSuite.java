/*
 * Integration tests that build two stack blocks under their own yard bin model in yard 1111. They
 * check that StackStatus records can be found or created from a range of bin names, from stack
 * entities or from a geometry. They also check that a cleanup API repairs StackStatus and
 * MoveKindAllowed rows whose bins were renamed, made obsolete or detached, and that the
 * status-char parsers accept short, empty and overlong strings without throwing. setUp records the
 * yard's current bin model gkey, and tearDown puts that model back, because every test first calls
 * initYardModel, which switches the yard to the test model. initYardModel stores stack gkeys,
 * names and block polygons in fields. Each database step runs inside its own
 * startHibernateAtYard1111/endHibernate pair, so objects from one session are reloaded by gkey in
 * the next.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.MoveKindAllowed;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractStack;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.api.IYardUtils;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Test formatting of of yard model, creation of stackstatus, blocked, etc
 * to allow for spatial searching.
 */
@SuppressWarnings("JpaQueryApiInspection")
public class StackStatusSpatialSaTestSuite extends BaseYardTestCase {

    /**
     * Gkeys of the first and last stacks of each block, plus the second and third TZ stacks.
     * initYardModel captures them so later sessions can reload the stacks by key.
     */
    private Serializable _ascBlockFirstStackGkey;
    private Serializable _ascBlockLastStackGkey;
    private Serializable _tzBlockFirstStackGkey;
    private Serializable _tzBlockLastStackGkey;
    private Serializable _tzBlockSecondStackGkey;
    private Serializable _tzBlockThirdStackGkey;

    /**
     * Bin names of the same stacks, used as the bounds of the name-based StackStatus lookups.
     */
    private String _ascBlockFirstStackName;
    private String _ascBlockLastStackName;
    private String _tzBlockFirstStackName;
    private String _tzBlockLastStackName;
    private String _tzBlockSecondStackName;
    private String _tzBlockThirdStackName;

    /**
     * Block polygons read at the end of initYardModel, after the TZ block is moved; they drive the
     * geometry lookups and their union.
     */
    private Geometry _ascBlockGeometry;
    private Geometry _tzBlockGeometry;

    /**
     * Gkey of the thread yard's bin model as it was before the test. setUp sets it and tearDown
     * uses it to restore that model.
     */
    private Serializable _priorYardModel;


    /**
     * The ASC block spans rows 1 to 20 and columns 1 to 8, so it holds 20 × 8 = 160 stacks, the
     * count the tests assert.
     */
    private static final int FIRST_ASC_ROW = 1;
    private static final int LAST_ASC_ROW = 20;
    private static final int FIRST_COLUMN = 1;
    private static final int LAST_COLUMN = 8;

    /**
     * The TZ block continues the row numbering at 21 to 23, giving 3 × 8 = 24 stacks. The third
     * and last rows are both 23, so the third stack is row 23 column 1 and the last is row 23
     * column 8.
     */
    private static final int FIRST_TZ_ROW = 21;
    private static final int SECOND_TZ_ROW = 22;
    private static final int THIRD_TZ_ROW = 23;
    private static final int LAST_TZ_ROW = 23;

    /**
     * Each block code is the model code with one letter appended, giving "43125A" and "43125W".
     */
    private static final String YARD_MODEL_CODE = "43125";
    private static final String ASC_BLOCK_CODE = YARD_MODEL_CODE + "A";
    private static final String TZ_BLOCK_CODE = YARD_MODEL_CODE + "W";

    /**
     * A cleared status is six spaces, the same length as the "X     " value the tests write. The
     * other three strings are shorter or longer than that to drive the parsers past their edges;
     * the two M strings put the M at index 3.
     */
    private static final String STACK_STATUS_CLEAR = "      ";
    private static final String STACK_STATUS_TEMP_BLOCKED_SHORT = "X";
    private static final String STACK_STATUS_MEN_WORKING_SHORT = "   M";
    private static final String STACK_STATUS_MEN_WORKING_TOO_LONG = "   M                     ";


    /**
     * Passes the test name through to the base test case.
     */
    public StackStatusSpatialSaTestSuite(String inS) {

        super(inS);
    }


    /**
     * Runs in its own session and keeps only the gkey, not the entity, so the value is still
     * usable after endHibernate.
     */
    @Override
    protected void setUp() throws Exception {
        startHibernateAtYard1111();

        _priorYardModel = ContextHelper.getThreadYard().getYrdBinModel().getAbnGkey();
        endHibernate();
    }

    @Override
    @SuppressWarnings("JpaQueryApiInspection")
    protected void tearDown() throws Exception {
        startHibernateAtYard1111();

        Yard yard = ContextHelper.getThreadYard();
        // Reloads the saved model by gkey in this session and reassigns it, undoing the
        // yard.setBinModel call made in initYardModel.
        yard.setBinModel((YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, _priorYardModel));

        endHibernate();
    }


    /**
     * Test that we can find and create a StackStatus based only on the bin name
     */

    public void testSetStackStatusBinNames() {
        // Set up 2 blocks (one AscBlock, one WheeledTZBlock)
        initYardModel();

        // 160 = 20 rows × 8 columns in the ASC block; 24 = 3 rows × 8 columns in the TZ block.
        int ascBlockStacks = 160;
        int tzBlockStacks = 24;


        // Try finding/creating a StackStatus for asc and tz
        startHibernateAtYard1111();
        // The range runs from the ASC block's first stack to the TZ block's last stack, so it is
        // expected to cover both blocks: 160 + 24 = 184 statuses.
        List<StackStatus> statuses = YardTestUtils.findOrCreateStackStatus(
                _ascBlockFirstStackName,
                _tzBlockLastStackName);
        LOGGER.debug("Found " + statuses.size() + " status objects");
        assertEquals("Unexpected number of stacks in asc and tz", ascBlockStacks + tzBlockStacks, statuses.size());
        // Try finding/creating a StackStatus for asc
        statuses = YardTestUtils.findOrCreateStackStatus(
                _ascBlockFirstStackName,
                _ascBlockLastStackName);
        LOGGER.debug("Found " + statuses.size() + " status objects");
        // A range bounded by the ASC block's own first and last stacks must return exactly its 160
        // stacks.
        assertEquals("Unexpected number of stacks in asc", ascBlockStacks, statuses.size());
        // Try finding/creating a StackStatus for tz
        statuses = YardTestUtils.findOrCreateStackStatus(
                _tzBlockFirstStackName,
                _tzBlockLastStackName);
        LOGGER.debug("Found " + statuses.size() + " status objects");
        assertEquals("Unexpected number of stacks in tz", tzBlockStacks, statuses.size());

        endHibernate();
    }


    /**
     * Test that we can find and create a StackStatus based only on stack objects
     */

    public void testSetStackStatusBins() {
        // Set up 2 blocks (one AscBlock, one WheeledTZBlock)
        initYardModel();

        int ascBlockStacks = 160;
        int tzBlockStacks = 24;


        // Try finding/creating a StackStatus for asc and tz
        startHibernateAtYard1111();

        // The stacks are reloaded by gkey because initYardModel ended the session that created
        // them.
        YardStack firstAscStack = (YardStack) HibernateApi.getInstance().load(YardStack.class, _ascBlockFirstStackGkey);
        YardStack lastAscStack = (YardStack) HibernateApi.getInstance().load(YardStack.class, _ascBlockLastStackGkey);
        YardStack firstTZStack = (YardStack) HibernateApi.getInstance().load(YardStack.class, _tzBlockFirstStackGkey);
        YardStack lastTZStack = (YardStack) HibernateApi.getInstance().load(YardStack.class, _tzBlockLastStackGkey);

        // Same span as the name-based test, but bounded by stack entities from the first ASC stack
        // to the last TZ stack, so 184 are expected.
        List<StackStatus> statuses = YardTestUtils.findOrCreateStackStatus(
                firstAscStack,
                lastTZStack);
        LOGGER.debug("Found " + statuses.size() + " status objects");
        assertEquals("Unexpected number of stacks in asc and tz", ascBlockStacks + tzBlockStacks, statuses.size());
        // Try finding/creating a StackStatus for asc
        statuses = YardTestUtils.findOrCreateStackStatus(
                firstAscStack,
                lastAscStack);
        LOGGER.debug("Found " + statuses.size() + " status objects");
        assertEquals("Unexpected number of stacks in asc", ascBlockStacks, statuses.size());
        // Try finding/creating a StackStatus for tz
        statuses = YardTestUtils.findOrCreateStackStatus(
                firstTZStack,
                lastTZStack);
        LOGGER.debug("Found " + statuses.size() + " status objects");
        assertEquals("Unexpected number of stacks in tz", tzBlockStacks, statuses.size());

        endHibernate();
    }


    /**
     * Test that we can find and create a StackStatus and MoveKindsAllowed and clean them up on yard model change
     */

    public void testCleanupStackStatusesAndMoveKindsAllowedOnYardModelChange() {
        // Set up blocks
        initYardModel();

        // StackStatus objects
        StackStatus sSt0 = null;
        StackStatus sSt1 = null;
        StackStatus sSt2 = null;
        StackStatus whitespaceStackStatus = null;

        // Object names
        String sSt0Name = null;
        String sSt1Name = null;
        String sSt2Name = null;
        String whitespaceStackStatusName = null;

        // bins
        AbstractBin sSt1Bin = null;
        AbstractBin sSt2Bin = null;
        AbstractBin whitespaceStackStatusBin = null;

        // gkeys
        Serializable sSt0key = null;
        Serializable sSt1key = null;
        Serializable sSt2key = null;
        Serializable whitespaceStackStatusKey = null;

        // MoveKindAllowed objects
        MoveKindAllowed mkA0 = null;
        MoveKindAllowed mkA1 = null;
        MoveKindAllowed mkA2 = null;

        // MoveKindAllowed names
        String mkA0Name = null;
        String mkA1Name = null;
        String mkA2Name = null;


        // bins
        AbstractBin mkA1Bin = null;
        AbstractBin mkA2Bin = null;

        // gkeys
        Serializable mkA0key = null;
        Serializable mkA1key = null;
        Serializable mkA2key = null;

        // Every handle is declared null outside the try so the finally block can tell how far the
        // test got and restore only what was changed.
        try {
            startHibernateAtYard1111();
            // The lookup returns the statuses of stacks inside the ASC polygon. At least four are
            // required because indexes 0 to 3 each receive a different kind of damage.
            List<StackStatus> statuses = YardTestUtils.findOrCreateStackStatus(_ascBlockGeometry);
            LOGGER.debug("Found " + statuses.size() + " status objects");
            // Ensure that there are enough stacks to work on
            assertTrue(statuses.size() > 3);

            // Set stack status
            for (StackStatus stackStatus : statuses) {
                // Gives every status a non-blank value: "X" followed by five spaces.
                stackStatus.setStackstatusStatusChars("X     ");
            }

            // Index 0 is left intact in the session; its name is broken later by raw SQL.
            sSt0 = statuses.get(0);
            sSt0Name = sSt0.getStackstatusBinName();
            sSt0key = sSt0.getPrimaryKey();

            // Make one bin obsolete
            sSt1 = statuses.get(1);
            sSt1Bin = sSt1.getStackstatusBin();
            // The bin itself is made obsolete, not the status. The cleanup is then expected to
            // clear both the bin link and the name of this status.
            sSt1Bin.setLifeCycleState(LifeCycleStateEnum.OBSOLETE);
            sSt1Name = sSt1.getStackstatusBinName();
            sSt1key = sSt1.getPrimaryKey();

            // Detach a bin

            sSt2 = statuses.get(2);
            sSt2Bin = sSt2.getStackstatusBin();
            // Clears only the bin link. The name read just after this is what the SQL below writes
            // back into the row.
            sSt2.setStackstatusBin(null);
            sSt2Name = sSt2.getStackstatusBinName();
            sSt2key = sSt2.getPrimaryKey();

            // Convert name to name + whitespace
            whitespaceStackStatus = statuses.get(3);
            String binName = whitespaceStackStatus.getStackstatusBinName();
            whitespaceStackStatusName = binName;
            String whiteSpaceBinName = binName + " ";
            whitespaceStackStatus.setStackstatusBinName(whiteSpaceBinName);  // Convert name to name + a space at the end
            // The cleanup is expected to leave this padded name untouched, as checked after the
            // cleanup call.
            whitespaceStackStatusKey = whitespaceStackStatus.getPrimaryKey();

            // Get the first three stacks in the TZ block
            AbstractBin tzStack0 = (AbstractBin) _hibernateApi.load(AbstractBin.class, _tzBlockFirstStackGkey);
            AbstractBin tzStack1 = (AbstractBin) _hibernateApi.load(AbstractBin.class, _tzBlockSecondStackGkey);
            AbstractBin tzStack2 = (AbstractBin) _hibernateApi.load(AbstractBin.class, _tzBlockThirdStackGkey);

            // Create MoveKindAllowed objects, then set the allowed moves via createOrUpdateMoveKindsAllowed
            mkA0 = MoveKindAllowed.findOrCreateMoveKindAllowed(tzStack0, ContextHelper.getThreadYard());
            // Each of the three TZ stacks gets one distinct move kind (vessel load, vessel
            // discharge, yard move) after findOrCreate has returned its record.
            MoveKindAllowed.createOrUpdateMoveKindsAllowed(tzStack0, Arrays.asList(WiMoveKindEnum.VeslLoad), ContextHelper.getThreadYard());
            mkA1 = MoveKindAllowed.findOrCreateMoveKindAllowed(tzStack1, ContextHelper.getThreadYard());
            MoveKindAllowed.createOrUpdateMoveKindsAllowed(tzStack1, Arrays.asList(WiMoveKindEnum.VeslDisch), ContextHelper.getThreadYard());
            mkA2 = MoveKindAllowed.findOrCreateMoveKindAllowed(tzStack2, ContextHelper.getThreadYard());
            MoveKindAllowed.createOrUpdateMoveKindsAllowed(tzStack2, Arrays.asList(WiMoveKindEnum.YardMove), ContextHelper.getThreadYard());

            mkA0Name = mkA0.getMovekindallowedBinName();
            mkA0key = mkA0.getPrimaryKey();

            // Make one bin obsolete...
            mkA1Bin = tzStack1;
            // Mirrors status 1: the stack bin is made obsolete, not the record.
            mkA1Bin.setLifeCycleState(LifeCycleStateEnum.OBSOLETE);
            mkA1Name = mkA1.getMovekindallowedBinName();
            mkA1key = mkA1.getPrimaryKey();  // Removing a bin does not change the gkey

            // ... and detach another bin
            mkA2Bin = tzStack2;
            // Mirrors status 2: only the record's bin link is cleared.
            mkA2.setMovekindallowedBin(null);
            mkA2Name = mkA2.getMovekindallowedBinName();
            mkA2key = mkA2.getPrimaryKey();

            // Ending the session here persists the changes above before the raw SQL runs; the
            // reads in the next session confirm the padded name reached the database.
            endHibernate();

            // Break the bin names via sql

            DatabaseHelper dbHelper = (DatabaseHelper) Roastery.getBean("dbHelper");

            // A) StackStatus

            // StackStatus with bad name
            String qStr0 = "UPDATE xps_stackstatus set BIN_NAME='WRONG_NAME' WHERE GKEY='" + sSt0key + "'";
            // qStr0 gives status 0 a name no bin carries. This statement writes the name captured
            // after detaching back onto status 2's row, keyed by gkey.
            String qStr2 = "UPDATE xps_stackstatus set BIN_NAME='" + sSt2Name + "' WHERE GKEY='" + sSt2key + "'";


            // The updates go straight to the tables outside any Hibernate session, so only a fresh
            // session sees them.
            dbHelper.execute(qStr0);
            dbHelper.execute(qStr2);

            // B) MoveKindsAllowed

            // MoveKindsAllowed with bad name
            qStr0 = "UPDATE xps_movekindallowed set BIN_NAME='WRONG_NAME' WHERE GKEY='" + mkA0key + "'";

            // MoveKindsAllowed with detached bin
            qStr2 = "UPDATE xps_movekindallowed set BIN_NAME='" + mkA2Name + "' WHERE GKEY='" + mkA2key + "'";

            // Same two kinds of damage for xps_movekindallowed rows: a name no bin has, and the
            // post-detach name on the detached record.
            dbHelper.execute(qStr0);
            dbHelper.execute(qStr2);


            // Check that the names are broken

            startHibernateAtYard1111();

            // A new session re-reads the rows with get, so the assertions see what the SQL wrote.
            sSt0 = (StackStatus) _hibernateApi.get(StackStatus.class, sSt0key);
            sSt2 = (StackStatus) _hibernateApi.get(StackStatus.class, sSt2key);
            whitespaceStackStatus = (StackStatus) _hibernateApi.get(StackStatus.class, whitespaceStackStatusKey);


            assertEquals("WRONG_NAME", sSt0.getStackstatusBinName());
            assertEquals(sSt2Name, sSt2.getStackstatusBinName());

            assertEquals(whiteSpaceBinName, whitespaceStackStatus.getStackstatusBinName());

            // MoveKindsAllowed
            mkA0 = (MoveKindAllowed) _hibernateApi.get(MoveKindAllowed.class, mkA0key);
            mkA2 = (MoveKindAllowed) _hibernateApi.get(MoveKindAllowed.class, mkA2key);


            assertEquals("WRONG_NAME", mkA0.getMovekindallowedBinName());
            assertEquals(mkA2Name, mkA2.getMovekindallowedBinName());

            endHibernate();


            // Call the API to clean up the damage

            IYardUtils yardUtils = (IYardUtils) Roastery.getBean("yardUtils");
            // The cleanup runs outside a session with a test user context at yard 1111 and must
            // report no error. Its effects are then checked in a fresh session.
            BizResponse response = yardUtils.cleanupStackStatusesAndMoveKindsAllowed(getTestUserContextAtYrd1111());
            assertFalse(response.hasError());

            startHibernateAtYard1111();

            // Make sure all good rows ok


            sSt0 = (StackStatus) _hibernateApi.load(StackStatus.class, sSt0key);
            sSt1 = (StackStatus) _hibernateApi.load(StackStatus.class, sSt1key);
            sSt2 = (StackStatus) _hibernateApi.load(StackStatus.class, sSt2key);


            whitespaceStackStatus = (StackStatus) _hibernateApi.load(StackStatus.class, whitespaceStackStatusKey);
            // Status 0 keeps its bin, and its name now equals the bin's name again, replacing
            // WRONG_NAME.
            assertNotNull(sSt0.getStackstatusBin());
            assertTrue(sSt0.getStackstatusBin().getAbnName().equals(sSt0.getStackstatusBinName()));

            // For the obsolete bin, both the link and the name end up null.
            assertNull(sSt1.getStackstatusBin());
            assertNull(sSt1.getStackstatusBinName());

            // For the detached bin, both end up null too, even though the SQL had put a name back.
            assertNull(sSt2.getStackstatusBin());
            assertNull(sSt2.getStackstatusBinName());

            // The name with the trailing space is left exactly as written.
            assertEquals(whiteSpaceBinName, whitespaceStackStatus.getStackstatusBinName());

            // Check MoveKindAllowed

            mkA0 = (MoveKindAllowed) _hibernateApi.load(MoveKindAllowed.class, mkA0key);
            mkA1 = (MoveKindAllowed) _hibernateApi.load(MoveKindAllowed.class, mkA1key);
            mkA2 = (MoveKindAllowed) _hibernateApi.load(MoveKindAllowed.class, mkA2key);

            // MoveKindAllowed records follow the same rules: the name is restored from the bin,
            // and obsolete or detached records are emptied.
            assertNotNull(mkA0.getMovekindallowedBin());
            assertTrue(mkA0.getMovekindallowedBin().getAbnName().equals(mkA0.getMovekindallowedBinName()));

            assertNull(mkA1.getMovekindallowedBin());
            assertNull(mkA1.getMovekindallowedBinName());

            assertNull(mkA2.getMovekindallowedBin());
            assertNull(mkA2.getMovekindallowedBinName());

            endHibernate();

        } finally {
            // Fix the damage so the next unit test can run...
            startHibernateAtYard1111();

            // All objects below still exist, although sometimes the object names do not,
            // no point in catching error and breaking...

            sSt0 = (StackStatus) _hibernateApi.load(StackStatus.class, sSt0key);
            sSt1 = (StackStatus) _hibernateApi.load(StackStatus.class, sSt1key);
            sSt2 = (StackStatus) _hibernateApi.load(StackStatus.class, sSt2key);

            whitespaceStackStatus = (StackStatus) _hibernateApi.load(StackStatus.class, whitespaceStackStatusKey);

            // Each repair is guarded so that a failure partway through the try skips only the
            // steps whose inputs were never set.
            if (sSt0 != null && sSt0Name != null) {
                sSt0.setStackstatusBinName(sSt0Name);
            }
            if (sSt1Bin != null) {
                // The bin is reloaded by gkey in this session instead of reusing the instance from
                // the first session. It is then made active again and status 1's name is restored.
                sSt1Bin = (AbstractBin) _hibernateApi.load(AbstractBin.class, sSt1Bin.getAbnGkey());
                sSt1Bin.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
                sSt1.setStackstatusBinName(sSt1Name);
            }
            if (sSt2 != null && sSt2Bin != null) {
                sSt2Bin = (AbstractBin) _hibernateApi.load(AbstractBin.class, sSt2Bin.getAbnGkey());
                // Re-links the original bin and name to status 2.
                sSt2.setStackstatusBin(sSt2Bin);
                sSt2.setStackstatusBinName(sSt2Name);
            }

            if (whitespaceStackStatus != null) {
                // Restores the name without the trailing space.
                whitespaceStackStatus.setStackstatusBinName(whitespaceStackStatusName);
            }

            // MoveKindAllowed records are repaired the same way as the statuses above.
            mkA0 = (MoveKindAllowed) _hibernateApi.load(MoveKindAllowed.class, mkA0key);
            mkA1 = (MoveKindAllowed) _hibernateApi.load(MoveKindAllowed.class, mkA1key);
            mkA2 = (MoveKindAllowed) _hibernateApi.load(MoveKindAllowed.class, mkA2key);

            if (mkA0 != null && mkA0Name != null) {
                mkA0.setMovekindallowedBinName(mkA0Name);
            }
            if (mkA1Bin != null) {
                mkA1Bin = (AbstractBin) _hibernateApi.load(AbstractBin.class, mkA1Bin.getAbnGkey());
                mkA1Bin.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
                mkA1.setMovekindallowedBinName(mkA1Name);
            }
            if (mkA2 != null && mkA2Bin != null) {
                mkA2Bin = (AbstractBin) _hibernateApi.load(AbstractBin.class, mkA2Bin.getAbnGkey());
                mkA2.setMovekindallowedBin(mkA2Bin);
                mkA2.setMovekindallowedBinName(mkA2Name);
            }


            // Ending the session persists the repairs for the tests that follow.
            endHibernate();
        }


    }


    /**
     * Test that we can set StackStatusChars for geometries
     */

    public void testSetStackStatusGeometry() {
        // Set up 2 blocks (one AscBlock, one WheeledTZBlock)
        initYardModel();

        int ascBlockStacks = 160;
        int tzBlockStacks = 24;

        // Try finding/creating a StackStatus for asc and tz and set chars on entire area
        startHibernateAtYard1111();
        // The union of both polygons is expected to cover all 184 stacks, one status each.
        List<StackStatus> statuses = YardTestUtils.findOrCreateStackStatus(
                _ascBlockGeometry.union(_tzBlockGeometry));
        LOGGER.debug("Found " + statuses.size() + " status objects");
        assertEquals("Unexpected number of stacks in asc and tz", ascBlockStacks + tzBlockStacks, statuses.size());
        for (StackStatus stackStatus : statuses) {
            stackStatus.setStackstatusStatusChars("X     ");
        }
        // Flushing writes the new chars to the database before the next lookups, so the ASC lookup
        // returns the values just set.
        HibernateApi.getInstance().flush();

        // Now check Asc
        statuses = YardTestUtils.findOrCreateStackStatus(
                _ascBlockGeometry);
        LOGGER.debug("Found " + statuses.size() + " status objects");
        assertEquals("Unexpected number of stacks in asc", ascBlockStacks, statuses.size());
        for (StackStatus stackStatus : statuses) {
            // Every ASC status must carry the value written through the union. This shows the
            // union lookup and the single-block lookup reach the same records. Each status is then
            // reset to six spaces.
            assertEquals("Unexpected stack status value", stackStatus.getStackstatusStatusChars(), "X     ");
            //Now clear out status
            stackStatus.setStackstatusStatusChars(STACK_STATUS_CLEAR);
        }

        // Now check TZ
        statuses = YardTestUtils.findOrCreateStackStatus(
                _tzBlockGeometry);
        LOGGER.debug("Found " + statuses.size() + " status objects");
        assertEquals("Unexpected number of stacks in tz", tzBlockStacks, statuses.size());
        // TZ statuses are only reset, not checked, so they end with cleared values.
        for (StackStatus stackStatus : statuses) {
            //Now clear out status
            stackStatus.setStackstatusStatusChars(STACK_STATUS_CLEAR);
        }
        endHibernate();
    }


    /**
     * Test handling of too-short, empty and too-long strings for various routines.
     *
     * @throws Exception when things go wrong, so that failure messages actually appear
     */
    public void testIncompleteStackStatusStrings() throws Exception {

        // Turn each method loose on a string that's too short to parse!

        char retChar;
        String retStr;

        // There are no assertions: the test passes as long as no parser throws. Because the method
        // declares Exception, any thrown error fails the test with its message.
        String shortStringToTriggerParsingErrors = STACK_STATUS_TEMP_BLOCKED_SHORT;

        LOGGER.debug("Testing short strings");
        // The one-character "X" goes to the chassis, impediment, reefer and transfer-type parsers.
        // The men-working, tier-limit and protected parsers get the four-character "   M".
        retChar = StackStatusUtils.getChassisStatus(shortStringToTriggerParsingErrors);
        LOGGER.debug("returned " + retChar);
        retChar = StackStatusUtils.getImpedimentStatus(shortStringToTriggerParsingErrors);
        LOGGER.debug("returned " + retChar);
        retChar = StackStatusUtils.getMenWorkingStatus(STACK_STATUS_MEN_WORKING_SHORT);
        LOGGER.debug("returned " + retChar);
        retChar = StackStatusUtils.getReeferStatus(shortStringToTriggerParsingErrors);
        LOGGER.debug("returned " + retChar);
        retStr = StackStatusUtils.getStatusCharsTransferType(shortStringToTriggerParsingErrors, 'R');
        LOGGER.debug("returned " + retStr);
        retChar = StackStatusUtils.getTierLimitStatus(STACK_STATUS_MEN_WORKING_SHORT);
        LOGGER.debug("returned " + retChar);
        retChar = StackStatusUtils.getProtectedStatus(STACK_STATUS_MEN_WORKING_SHORT);
        LOGGER.debug("returned " + retChar);

        // Also test empty string
        String emptyString = "";
        LOGGER.debug("Testing empty strings");
        // The same seven parsers, each given a zero-length string.
        retChar = StackStatusUtils.getChassisStatus(emptyString);
        LOGGER.debug("returned " + retChar);
        retChar = StackStatusUtils.getImpedimentStatus(emptyString);
        LOGGER.debug("returned " + retChar);
        retChar = StackStatusUtils.getMenWorkingStatus(emptyString);
        LOGGER.debug("returned " + retChar);
        retChar = StackStatusUtils.getReeferStatus(emptyString);
        LOGGER.debug("returned " + retChar);
        retStr = StackStatusUtils.getStatusCharsTransferType(emptyString, 'R');
        LOGGER.debug("returned " + retStr);
        retChar = StackStatusUtils.getTierLimitStatus(emptyString);
        LOGGER.debug("returned " + retChar);
        retChar = StackStatusUtils.getProtectedStatus(emptyString);
        LOGGER.debug("returned " + retChar);

        // Test some other issues

        LOGGER.debug("Testing other invalid strings");
        // Only the men-working parser is given the overlong value.
        retChar = StackStatusUtils.getMenWorkingStatus(STACK_STATUS_MEN_WORKING_TOO_LONG);
        LOGGER.debug("returned " + retChar);

    }


    /**
     * Creates and segments 2 yard blocks.
     */
    private void initYardModel() {
        // Opens its own session and ends it before returning, so callers start a new session
        // afterwards.
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();

        // Find-or-create lets every test reuse the same model. The yard is switched to it and
        // flushed before any blocks are created in it.
        YardBinModel ybm = YardBinModel.findOrCreateYardBinModel(YARD_MODEL_CODE, yard);
        yard.setBinModel(ybm);
        HibernateApi.getInstance().flush();

        StackBlock ascBlock = YardTestUtils.findOrCreateStackBlock(ASC_BLOCK_CODE, YardTestUtils.getDefaultAscBlockFieldChanges());
        // Segments the ASC block into rows 1 to 20 and columns 1 to 8, which gives 160 stacks.
        YardTestUtils.createOrUpdateSectionsAndStacks(ascBlock, FIRST_ASC_ROW, LAST_ASC_ROW, FIRST_COLUMN, LAST_COLUMN, YardTestUtils.getDefaultAscSectionFieldChanges(), true);
        HibernateApi.getInstance().flush();

        FieldChanges tzBlockFieldChanges = YardTestUtils.getDefaultWheeledTZBlockFieldChanges();
        StackBlock tzBlock = YardTestUtils.findOrCreateStackBlock(TZ_BLOCK_CODE, tzBlockFieldChanges);
        // Segments the TZ block into rows 21 to 23 and columns 1 to 8, which gives 24 stacks.
        YardTestUtils.createOrUpdateSectionsAndStacks(tzBlock, FIRST_TZ_ROW, LAST_TZ_ROW, FIRST_COLUMN, LAST_COLUMN, YardTestUtils.getDefaultWheeledTZSectionFieldChanges(), true);
        HibernateApi.getInstance().flush();

        Geometry ascBlockPolygon = ascBlock.getAbnPolygon();
        // The envelope's maximum X is the ASC block's right-hand edge; it is passed below as the
        // TZ block's x value.
        Envelope ascBlockEnvelope = ascBlockPolygon.getEnvelopeInternal();

        // Move the TZ Block to be adjacent to the ASC Block
        IYardManager manager = (IYardManager) Roastery.getBean("yardManager");
        // Moves the TZ block together with its descendants, so the stacks found and the polygon
        // read below reflect the new position.
        manager.moveBinAndDescendants(tzBlock, ascBlockEnvelope.getMaxX(), 0.0);

        // Save a few serializables to get data into local storage
        List<AbstractStack> stacks = ascBlock.findStacksInLogicalArea(FIRST_ASC_ROW, FIRST_ASC_ROW,
                FIRST_COLUMN, FIRST_COLUMN);
        // A one-row, one-column area holds a single stack, so element 0 is that stack. Its gkey
        // and name are kept for later sessions.
        _ascBlockFirstStackGkey = stacks.get(0).getAbnGkey();
        _ascBlockFirstStackName = stacks.get(0).getAbnName();

        stacks = ascBlock.findStacksInLogicalArea(LAST_ASC_ROW, LAST_ASC_ROW,
                LAST_COLUMN, LAST_COLUMN);
        _ascBlockLastStackGkey = stacks.get(0).getAbnGkey();
        _ascBlockLastStackName = stacks.get(0).getAbnName();

        _ascBlockGeometry = ascBlock.getAbnPolygon();

        stacks = tzBlock.findStacksInLogicalArea(FIRST_TZ_ROW, FIRST_TZ_ROW,
                FIRST_COLUMN, FIRST_COLUMN);
        _tzBlockFirstStackGkey = stacks.get(0).getAbnGkey();
        _tzBlockFirstStackName = stacks.get(0).getAbnName();

        stacks = tzBlock.findStacksInLogicalArea(SECOND_TZ_ROW, SECOND_TZ_ROW,
                FIRST_COLUMN, FIRST_COLUMN);
        _tzBlockSecondStackGkey = stacks.get(0).getAbnGkey();
        _tzBlockSecondStackName = stacks.get(0).getAbnName();

        stacks = tzBlock.findStacksInLogicalArea(THIRD_TZ_ROW, THIRD_TZ_ROW,
                FIRST_COLUMN, FIRST_COLUMN);
        _tzBlockThirdStackGkey = stacks.get(0).getAbnGkey();
        _tzBlockThirdStackName = stacks.get(0).getAbnName();

        stacks = tzBlock.findStacksInLogicalArea(LAST_TZ_ROW, LAST_TZ_ROW,
                LAST_COLUMN, LAST_COLUMN);
        _tzBlockLastStackGkey = stacks.get(0).getAbnGkey();
        _tzBlockLastStackName = stacks.get(0).getAbnName();

        // Read after the move, so this is the TZ block's shifted polygon.
        _tzBlockGeometry = tzBlock.getAbnPolygon();

        // Purging statuses over both full ranges removes any left from earlier runs, before each
        // test's lookups and assertions.
        YardTestUtils.purgeStackStatusForRange(ascBlock, FIRST_ASC_ROW, LAST_ASC_ROW, FIRST_COLUMN, LAST_COLUMN);
        YardTestUtils.purgeStackStatusForRange(tzBlock, FIRST_TZ_ROW, LAST_TZ_ROW, FIRST_COLUMN, LAST_COLUMN);

        endHibernate();
        // Logged after the session ends, from the geometry objects held in fields.
        LOGGER.debug("ASC Block Polygon[" + _ascBlockGeometry + "]");
        LOGGER.debug("TZ Block Polygon[" + _tzBlockGeometry + "]");
    }

    /**
     * Class logger used by all the tests.
     */
    private static final Logger LOGGER = Logger.getLogger(StackStatusSpatialSaTestSuite.class);
}
