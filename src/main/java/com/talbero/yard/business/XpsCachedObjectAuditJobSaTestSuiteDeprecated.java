/*
 * Tests the audit job from end to end by scheduling a subclass of it that reports its hook calls
 * to a callback kept in the job data map. setUp sets the db cache level setting to SHADOW, and
 * tearDown purges the test unit at yard 1111. Each test deletes any job already registered under
 * the audit job name, schedules the test job with a zero watermark, writes a cached-object row and
 * then polls until the callback reports completion or a fixed time runs out. The job is then
 * deleted and the test asserts on flags that the callback set from the job's thread.
 */
package com.talbero.yard.business;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.quartz.DeleteJobException;
import com.talbero.framework.quartz.DeleteJobNotFoundException;
import com.talbero.framework.quartz.QuartzHelper;
import com.talbero.framework.quartz.QuartzJobDetail;
import com.talbero.framework.quartz.triggers.TriggerHelper;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.xpscache.XpscacheConfig;
import com.talbero.xpscache.business.atoms.XpsCachedObjectActionEnum;
import com.talbero.xpscache.business.model.XpsCachedObject;
import com.talbero.xpscache.constants.XpsTableId;
import com.talbero.yard.business.model.BaseYardTestCase;
import com.talbero.yard.portal.IYardInventoryMap;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Trigger;

@Deprecated
public class XpsCachedObjectAuditJobSaTestSuiteDeprecated extends BaseYardTestCase {

    /**
     * The test puts an instance of this under the "CALLBACK" key in the job data map, and
     * InnerAuditJob calls it from the job thread.
     */
    public static interface InnerJobCompletionCallback {
        public void updatedWorkInstruction(ValueHolder inWi);
        public void updatedUfv(ValueHolder inUfv);
        public void jobCompleted();
    }

    /**
     * Reads the callback before running the real job and signals completion only after it returns
     * normally; because the parent logs errors instead of throwing, a failed audit still counts as
     * completed.
     */
    public static class InnerAuditJob extends XpsCachedObjectAuditJob {
        private InnerJobCompletionCallback _callback;

        @Override
        protected void executeInternal(JobExecutionContext inContext) throws JobExecutionException {
            Map data = inContext.getJobDetail().getJobDataMap();
            _callback = (InnerJobCompletionCallback) data.get("CALLBACK");

            super.executeInternal(inContext);
            _callback.jobCompleted();
        }

        @Override
        protected void doAudit(IYardInventoryMap inYardMap, ValueHolder inCachedObject) {
            TestCase.assertNotNull(inYardMap);
            TestCase.assertNotNull(inCachedObject);
            // Any exception from the real audit is turned into a test failure carrying its
            // message.
            try {
                super.doAudit(inYardMap, inCachedObject);
            } catch (Exception e) {
                TestCase.fail(e.getMessage());
            }
        }

        @Override
        protected void updateWorkInstruction(ValueHolder inWiValues, Serializable inPkey, IYardInventoryMap inMap) {
            // Replaces the real stage check, so this subclass never removes work instructions for
            // completed moves; it only passes the row values to the callback.
            _callback.updatedWorkInstruction(inWiValues);
        }
    }

    /**
     * Serves only as a helper for inventory setup and cleanup (makeUfv, setSetting,
     * purgeUnitsByEqId) and is not run as a test itself.
     */
    public static class XpsCachedObjectAuditJobInventoryTestCase extends AbstractInventoryTestCase {

        public XpsCachedObjectAuditJobInventoryTestCase(String inS) {
            super(inS);
        }
    }

    protected final static Logger LOGGER = Logger.getLogger(XpsCachedObjectAuditJobSaTestSuiteDeprecated.class);

    public XpsCachedObjectAuditJobSaTestSuiteDeprecated(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(XpsCachedObjectAuditJobSaTestSuiteDeprecated.class);
    }

    protected void setUp() throws Exception {
        super.setUp();

        // A new helper is created for each test under the same test name and is released in
        // tearDown.
        _innerInventoryTest = new XpsCachedObjectAuditJobInventoryTestCase(getName());

        startHibernateWithGlobalUser();
        _innerInventoryTest.setSetting(XpscacheConfig.DBCACHE_LEVEL, "SHADOW");
        endHibernate();
    }

    protected void tearDown() throws Exception {
        super.tearDown();

        startHibernateAtYard1111();
        // Removes the unit created by testXpsCachedObjectUpdateFound so that later runs can create
        // it again.
        _innerInventoryTest.purgeUnitsByEqId("JPSU1234567");
        _innerInventoryTest = null;
        endHibernate();
    }

    public void testXpsCachedObjectUpdateFound() throws InterruptedException {
        // One-element arrays let the anonymous callback set flags that the test thread reads
        // afterwards, since the captured locals must be final.
        final boolean jobCompleted[] = {false};
        final boolean ufvUpdated[] = {false};
        final String unitId = "JPSU1234567";

        // A job already registered under the audit job name is deleted first, so the test job can
        // use that name; a job that is already gone is ignored, and any other delete failure
        // aborts the test as a BizFailure.
        QuartzJobDetail currentJob = QuartzHelper.getQuartzJobDetail(XpsCachedObjectAuditJob.JOB_NAME, "DEFAULT");
        if (currentJob != null) {
            try {
                currentJob.deleteJob();
            } catch (DeleteJobNotFoundException e) {
                LOGGER.debug("Job already deleted from the database, ignoring the delete " +
                        XpsCachedObjectAuditJob.JOB_NAME, e);
            } catch (DeleteJobException e) {
                LOGGER.error("Failed to delete job " +
                        XpsCachedObjectAuditJob.JOB_NAME + " from the database due to an exception ", e);
                throw BizFailure.wrap(e);
            }
        }

        UnitYardVisit uyv = null;
        Serializable ufvGkey = null;

        startHibernateAtYard1111();
        try {
            // The unit is created in the yard transit state, so that it has a yard visit at yard
            // 1111 whose gkey the job will look up.
            UnitFacilityVisit ufv = _innerInventoryTest.makeUfv("JPSU1234567", UfvTransitStateEnum.S40_YARD);
            ufvGkey = ufv.getUfvGkey();
            uyv = ufv.getUyvForYard(getYrd1111());
        } catch (BizViolation inBizViolation) {
            failOnException("Error creating UFV", inBizViolation);
        }
        endHibernate();

        assertNotNull(uyv); // basic testcase precondition
        assertNotNull(ufvGkey); // basic testcase precondition
        final Serializable finalUfvGkey = ufvGkey;

        InnerJobCompletionCallback callback = new InnerJobCompletionCallback() {
            public void updatedWorkInstruction(ValueHolder inWi) { }

            public void updatedUfv(ValueHolder inUfv) {
                // Only the test's own UFV sets the flag; rows for other units that the zero
                // watermark picks up are ignored.
                if (finalUfvGkey.equals(inUfv.getFieldValue(UnitField.UYV_UFV))) {
                    ufvUpdated[0] = true;
                    assertTrue(inUfv.getFieldValue(UnitField.UYV_POS_SLOT) instanceof String);
                }
            }
            public void jobCompleted() {
                jobCompleted[0] = true;
            }
        };

        // Scheduled before the row is written; runs that start earlier move the watermark to their
        // start minus 10 s, which still lies before the save, so the row is picked up by the next
        // run.
        QuartzJobDetail testJob = scheduleJob(InnerAuditJob.class, callback);

        startHibernateAtYard1111();
        // Create a matching XpsCachedObject change to kick off the update process
        Long yardGkey = getYrd1111().getYrdGkey();
        // An existing row for this UYV is reused; a new row gets the UFV table id, which sends it
        // to doAudit's UnitYardVisit lookup keyed by the UYV gkey.
        XpsCachedObject cachedObject = XpsCachedObject.findByN4Gkey(yardGkey, XpsTableId.UNITYARDVISIT, uyv.getUyvGkey());

        if (cachedObject == null) {
            cachedObject = new XpsCachedObject();
            cachedObject.setXpsobjYardGkey(yardGkey);
            cachedObject.setXpsobjXpsTableName(XpsTableId.toString(XpsTableId.UNITYARDVISIT));
            cachedObject.setXpsobjXpsTableId(XpsTableId.UNITFACILITYVISIT);
            cachedObject.setXpsobjN4Gkey(uyv.getUyvGkey());
        }

        // UPDATE sends the row down doAudit's non-delete branch; the pkey 0 and the one-byte
        // payload only fill the fields being set.
        cachedObject.setXpsobjAction(XpsCachedObjectActionEnum.UPDATE);
        cachedObject.setXpsobjXpsPkey(0l);
        cachedObject.setXpsobjObjectData(new byte[1]);
        HibernateApi.getInstance().saveOrUpdate(cachedObject);
        endHibernate();

        long startTime = System.currentTimeMillis();
        // Polls once a second for up to 10 s and stops early once the completion flag is set.
        while (System.currentTimeMillis() < startTime + 10000) {
            Thread.sleep(1000);

            if (jobCompleted[0])
                break;
        }

        try {
            // The test job is deleted whether or not it completed, so it stops firing before the
            // assertions run.
            testJob.deleteJob();
        } catch (DeleteJobNotFoundException e) {
            LOGGER.debug("Job already deleted from the database, ignoring the delete " +
                    testJob.getName(), e);
        } catch (DeleteJobException e) {
            LOGGER.error("Failed to delete job " +
                    testJob.getName() + " from the database due to an exception ", e);
            throw BizFailure.wrap(e);
        }

        assertTrue(ufvUpdated[0]);
        assertTrue(jobCompleted[0]);
    }

    /**
     * Writes a work instruction row with N4 gkey 0, expecting doAudit to take the not-found
     * branch, which only logs and removes from the map and so never calls updateWorkInstruction.
     */
    public void testXpsCachedObjectSourceNotFound() throws InterruptedException {
        final boolean jobCompleted[] = {false};

        QuartzJobDetail currentJob = QuartzHelper.getQuartzJobDetail(XpsCachedObjectAuditJob.JOB_NAME, "DEFAULT");
        if (currentJob != null) {
            try {
                currentJob.deleteJob();
            } catch (DeleteJobNotFoundException e) {
                LOGGER.debug("Job already deleted from the database, ignoring the delete " +
                        XpsCachedObjectAuditJob.JOB_NAME, e);
            } catch (DeleteJobException e) {
                LOGGER.error("Failed to delete job " +
                        XpsCachedObjectAuditJob.JOB_NAME + " from the database due to an exception ", e);
                throw BizFailure.wrap(e);
            }
        }

        InnerJobCompletionCallback callback = new InnerJobCompletionCallback() {
            // Any call to either update hook fails the test, so only jobCompleted is expected
            // here.
            public void updatedWorkInstruction(ValueHolder inWi) { fail(); }
            public void updatedUfv(ValueHolder inUfv) { fail(); }
            public void jobCompleted() {
                jobCompleted[0] = true;
            }
        };

        QuartzJobDetail testJob = scheduleJob(InnerAuditJob.class, callback);

        startHibernateAtYard1111();
        // Create a matching XpsCachedObject change to kick off the update process
        Long yardGkey = getYrd1111().getYrdGkey();
        XpsCachedObject cachedObject = new XpsCachedObject();
        cachedObject.setXpsobjYardGkey(yardGkey);
        cachedObject.setXpsobjXpsTableName(XpsTableId.toString(XpsTableId.WORKINSTRUCTION));
        cachedObject.setXpsobjXpsTableId(XpsTableId.WORKINSTRUCTION);
        cachedObject.setXpsobjN4Gkey(0l);
        cachedObject.setXpsobjAction(XpsCachedObjectActionEnum.UPDATE);
        cachedObject.setXpsobjXpsPkey(0l);
        cachedObject.setXpsobjObjectData(new byte[1]);
        HibernateApi.getInstance().save(cachedObject);
        endHibernate();

        long startTime = System.currentTimeMillis();
        // This wait is shorter than the 10 s one in the other test.
        while (System.currentTimeMillis() < startTime + 5000) {
            Thread.sleep(1000);

            if (jobCompleted[0])
                break;
        }

        try {
            testJob.deleteJob();
        } catch (DeleteJobNotFoundException e) {
            LOGGER.debug("Job already deleted from the database, ignoring the delete " +
                    testJob.getName(), e);
        } catch (DeleteJobException e) {
            LOGGER.error("Failed to delete job " +
                    testJob.getName() + " from the database due to an exception ", e);
            throw BizFailure.wrap(e);
        }

        startHibernateAtYard1111();
        // Deletes the row this test created, whereas the row from the other test is left in place.
        HibernateApi.getInstance().delete(cachedObject);
        endHibernate();

        assertTrue(jobCompleted[0]);
    }

    /**
     * Seeds every key that executeInternal reads; the Date(0) watermark means the first run
     * accepts every row of the audited tables changed or created since the epoch, and all counters
     * start at 0.
     */
    private QuartzJobDetail scheduleJob(Class inTestClass, InnerJobCompletionCallback inCallback) {
        QuartzJobDetail qj = new QuartzJobDetail(XpsCachedObjectAuditJob.JOB_NAME, inTestClass);
        qj.setJobParm(XpsCachedObjectAuditJob.LAST_UPDATE_TIME, new Date(0));
        qj.setJobParm(XpsCachedObjectAuditJob.LAST_AUDITS, 0l);
        qj.setJobParm(XpsCachedObjectAuditJob.TOTAL_RUNS, 0l);
        qj.setJobParm(XpsCachedObjectAuditJob.TOTAL_AUDITS, 0l);
        qj.setJobParm(XpsCachedObjectAuditJob.TOTAL_DURATION, 0l);
        qj.setJobParm("CALLBACK", inCallback);

        // The trigger is built under the audit job name and DEFAULT group with a 1000 ms value
        // before the job is fired.
        Trigger inTrigger = TriggerHelper.makeSecondlyTriggerInMillis(XpsCachedObjectAuditJob.JOB_NAME, "DEFAULT", 1000L);
        qj.setTrigger(inTrigger);

        qj.fire();
        return qj;
    }

    private XpsCachedObjectAuditJobInventoryTestCase _innerInventoryTest;
}
