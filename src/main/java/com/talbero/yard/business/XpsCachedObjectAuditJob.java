/*
 * Audits recently changed cached-object rows and applies their deletions and completed work
 * instructions to each yard's live inventory map, running as a stateful Quartz job.
 * executeInternal reads a watermark date and running counters from the job data map and queries
 * rows whose changed or created stamp is at or after the watermark, limited to a fixed set of
 * table ids. It then walks the rows in batches of 1000, routing each through doAudit, which may
 * call updateWorkInstruction and remove to clear section and block slots. After the outer
 * transaction it writes back a new watermark, updated counters and a translated status message, so
 * each run depends on the values the previous run stored.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.quartz.InterruptableQuartzJobBean;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.xpscache.XpscacheField;
import com.talbero.xpscache.XpscachePropertyKeys;
import com.talbero.xpscache.business.atoms.XpsCachedObjectActionEnum;
import com.talbero.xpscache.business.model.XpsCachedObject;
import com.talbero.xpscache.constants.XpsTableId;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.IYardInventoryMap;
import com.talbero.yard.portal.cache.IYardCacheProvider;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.Optional;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

@Deprecated
public class XpsCachedObjectAuditJob extends InterruptableQuartzJobBean implements StatefulJob {

    /**
     * The tests look up and delete the scheduled job by this name in the DEFAULT group.
     */
    public static final String JOB_NAME = "xpscachedobject-audit";
    /**
     * Keys into the job data map: LAST_UPDATE_TIME holds a Date, and the other four hold Long
     * values that executeInternal reads, adds to and writes back.
     */
    protected static final String LAST_UPDATE_TIME = "LAST_UPDATE_TIME";
    protected static final String LAST_AUDITS      = "LAST_AUDITS";
    protected static final String TOTAL_RUNS       = "TOTAL_RUNS";
    protected static final String TOTAL_AUDITS     = "TOTAL_AUDITS";
    protected static final String TOTAL_DURATION   = "TOTAL_DURATION";

    /**
     * Milliseconds passed to each run's CodeTimer together with the WARN level.
     */
    private static final long TIMER_THRESHOLD        = 2000; // 2 seconds

    // 10 second buffer subtracted from the stored LAST_UPDATE_TIME
    private static final long LAST_UPDATE_TIME_BUFFER = 10000;

    /**
     * Logs a warning when live data caching is not enabled; no job is scheduled here.
     */
    public static void scheduleJob() {
        // Only checks the live data caching setting; when it is on, the method returns without
        // doing anything else.
        UserContext uc = UserContextUtils.getSystemUserContext();

        if (!FrameworkConfig.ENABLE_LIVE_DATA_CACHING.isOn(uc)) {
            LOGGER.warn("Background Jobs to support live N4 Yard Views will not execute since setting " +
                    FrameworkConfig.ENABLE_LIVE_DATA_CACHING + " is not on.");
           return;
        }
    }

    protected void executeInternal(JobExecutionContext inContext) throws JobExecutionException {
        // LAST_UPDATE_TIME must already be in the map when the job is created, as the tests do by
        // seeding it with new Date(0).
        Map data = inContext.getJobDetail().getJobDataMap();
        final Date previousUpdateTime = (Date) data.get(LAST_UPDATE_TIME);
        // Taken before the query, so rows changed while this run is in progress are read next run.
        final long runStartMillis = ArgoUtils.timeNowMillis();
        UserContext uc = UserContextUtils.getSystemUserContext();
        // A final array is used because the anonymous callback can't assign locals; either slot
        // stays null if the callback returns early or throws, and is later read as 0.
        final Object[] result = new Object[2]; // [ long found, long duration ]

        CarinaPersistenceCallback callback = new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                try {
                    // When the cache is neither on nor shadowing, nothing is queried, yet the run
                    // still counts as one run with 0 audits and still moves the watermark forward.
                    if (!XpsCachedObject.isDbCacheOnOrShadowing())
                        return; // pre-condition

                    CodeTimer timer = new CodeTimer(LOGGER, Level.WARN, TIMER_THRESHOLD);
                    timer.reportInterval("Start Audit");

                    DomainQuery dq = QueryUtils.createDomainQuery("XpsCachedObject");

                    dq.addDqField(XpscacheField.XPSOBJ_XPS_TABLE_ID)
                                .addDqField(XpscacheField.XPSOBJ_ACTION)
                                .addDqField(XpscacheField.XPSOBJ_CHANGED)
                                .addDqField(XpscacheField.XPSOBJ_CREATED)
                                .addDqField(XpscacheField.XPSOBJ_N4_GKEY)
                                .addDqField(XpscacheField.XPSOBJ_XPS_PKEY)
                                .addDqField(XpscacheField.XPSOBJ_YARD_GKEY);

                    // A row qualifies if either stamp is at or after the watermark; ge is
                    // inclusive, so a row stamped exactly at the watermark is read.
                    dq.addDqPredicate(PredicateFactory.disjunction()
                            .add(PredicateFactory.ge(XpscacheField.XPSOBJ_CHANGED, previousUpdateTime))
                            .add(PredicateFactory.ge(XpscacheField.XPSOBJ_CREATED, previousUpdateTime)));

                    dq.addDqPredicate(PredicateFactory.in(XpscacheField.XPSOBJ_XPS_TABLE_ID, getTablesOfInterest()));
                    // Rows come back oldest change first, with the created stamp breaking ties.
                    dq.addDqOrdering(Ordering.asc(XpscacheField.XPSOBJ_CHANGED));
                    dq.addDqOrdering(Ordering.asc(XpscacheField.XPSOBJ_CREATED));

                    dq.setScopingEnabled(false);
                    final QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);

                    // Stored as a long and later boxed into result[0], which the code after the
                    // transaction casts back to Long.
                    long resultSize = qr.getTotalResultCount();
                    timer.reportInterval("Query Complete");

                    result[0] = resultSize;
                    // With nothing to audit, only the elapsed time is recorded and the cache
                    // provider bean is never looked up.
                    if (resultSize == 0) {
                        result[1] = timer.getTotalMillis();
                        return;
                    }

                    IYardCacheProvider mapProvider = (IYardCacheProvider) PortalApplicationContext.getBean("yardCacheProvider");

                    final int batchSize = 1000;
                    final int batches = (int) Math.floor(resultSize / (batchSize + 1)) + 1;

                    LOGGER.debug("Found results: " + resultSize + " batches: " + batches);

                    // each batch is processed in its own transaction
                    for (int j = 0; j < resultSize; j += batchSize) {
                        // Copies j into a final local so the inner callback can capture it; with
                        // 2500 rows the batches start at 0, 1000 and 2000, and the last one stops
                        // at index 2499 because of the resultSize bound.
                        final int batchStart = j;

                        CarinaPersistenceCallback bCallback = new CarinaPersistenceCallback() {
                            protected void doInTransaction() {

                                for (int i = batchStart; i < (batchStart + batchSize) && i < resultSize; i++) {
                                    ValueHolder cachedObj = qr.getValueHolder(i);

                                    // The yard gkey comes from each row, so rows from different
                                    // yards within one batch go to different maps; when the
                                    // provider returns an empty Optional, the row is skipped.
                                    Optional<ILivePositionableCache> map = mapProvider.getLivePositionableCache((Serializable) cachedObj.getFieldValue(XpscacheField.XPSOBJ_YARD_GKEY),true);

                                    if (map.isPresent())
                                        doAudit((IYardInventoryMap)map.get(), cachedObj);
                                }
                            }
                        };

                        PersistenceTemplate pt = new PersistenceTemplate(uc);
                        // Each batch's template returns its own message collector, which is merged
                        // into the current thread's collector so batch errors are kept with the
                        // outer run.
                        MessageCollectorUtils.appendMessages(ContextHelper.getThreadMessageCollector(), pt.invoke(bCallback));

                        timer.reportInterval("Processed Batch");
                    }

                    timer.reportInterval("Finish Audit");

                    result[1] = timer.getTotalMillis();


                } catch (Exception exception) {
                    // The exception is recorded rather than rethrown, so the caller still updates
                    // the data map; result[1] stays null and counts as 0 ms.
                    MessageCollector mc = ContextHelper.getThreadMessageCollector();

                    mc.registerExceptions(exception);
                }
            }
        };

        PersistenceTemplate pt = new PersistenceTemplate(uc);
        MessageCollector mc    = pt.invoke(callback);

        // Errors are only logged; the watermark below still advances, so rows older than the new
        // watermark are not read again by later runs.
        if (mc.hasError()) {
            LOGGER.error(mc, new JobExecutionException());
        }

        Long lastAudits   = (result[0] != null) ? (Long)result[0] : 0L;
        Long lastDuration = (result[1] != null) ? (Long)result[1] : 0L;

        // Example: with 4 stored runs, 300 stored audits and 50 rows this run, the values become 5
        // runs and 350 audits.
        Long totalRuns = (data.get(TOTAL_RUNS) != null) ? ((Long)data.get(TOTAL_RUNS))+1 : 1;
        Long totalAudits = (data.get(TOTAL_AUDITS) != null) ? ((Long)data.get(TOTAL_AUDITS))+lastAudits : lastAudits;
        Long totalDuration = (data.get(TOTAL_DURATION) != null) ? ((Long)data.get(TOTAL_DURATION))+lastDuration : lastDuration;

        // The new watermark is the start of this run minus 10 s, so the next query overlaps the 10 s
        // before this run's query. Rows stamped after this point are read again, and a row may be
        // audited in two consecutive runs.
        Date lastUpdateTime = new Date(runStartMillis - LAST_UPDATE_TIME_BUFFER);

        data.put(LAST_UPDATE_TIME, lastUpdateTime);
        data.put(LAST_AUDITS, lastAudits);
        data.put(TOTAL_RUNS, totalRuns);
        data.put(TOTAL_AUDITS, totalAudits);
        data.put(TOTAL_DURATION, totalDuration);

        // totalRuns is at least 1 at this point, so neither division can be by zero; both are long
        // divisions that truncate before the result is widened to float and rounded.
        int avgDuration = Math.round(totalAudits / totalRuns);
        int avgAudits   = Math.round(totalDuration / totalRuns);
        IMessageTranslatorProvider translatorProvider =
              (IMessageTranslatorProvider)PortalApplicationContext.getBean("messageTranslatorProvider");
        MessageTranslator mt = translatorProvider.getMessageTranslator(uc.getUserLocale());

        String msg = mt.getMessage(XpscachePropertyKeys.LABEL_XPSCACHEDOBJECT_AUDIT_JOB_STATUS, new Object[] {avgDuration, avgAudits, lastAudits});
        // The translated status text is kept in the data map under its own key, alongside the
        // counters.
        data.put("jobStatusKey", msg);
    }

    /**
     * The fixed table ids used in the IN predicate of the audit query.
     */
    private Object[] getTablesOfInterest() {
        return new Object[] {100, 32};
    }

    public boolean isInterruptable() {
        return true;
    }

    @SuppressWarnings("unchecked")
    protected void doAudit(IYardInventoryMap inYardMap, ValueHolder inCachedObject) {
        // tableId must be non-null, because it is the receiver of every equals call below.
        Integer tableId = (Integer) inCachedObject.getFieldValue(XpscacheField.XPSOBJ_XPS_TABLE_ID);
        Serializable n4Gkey = (Serializable) inCachedObject.getFieldValue(XpscacheField.XPSOBJ_N4_GKEY);
        Serializable xpsPkey = (Serializable) inCachedObject.getFieldValue(XpscacheField.XPSOBJ_XPS_PKEY);
        XpsCachedObjectActionEnum action = (XpsCachedObjectActionEnum) inCachedObject.getFieldValue(XpscacheField.XPSOBJ_ACTION);

        LOGGER.debug("doAudit(tableId=" + tableId + " gkey=" + n4Gkey + " pkey=" + xpsPkey +
                " action=" + action + ")");

        // Deleted UFV rows are keyed by their N4 gkey, while deleted work instruction rows are
        // keyed by their XPS pkey.
        if (XpsCachedObjectActionEnum.DELETE.equals(action)) {

            if (tableId.equals(XpsTableId.UNITFACILITYVISIT)) {
                remove(inYardMap, Tuple.create(IPositionable.PositionType.UNIT_FACILITY_VISIT, (Long) n4Gkey));
            } else if (tableId.equals(XpsTableId.WORKINSTRUCTION)) {
                remove(inYardMap, Tuple.create(IPositionable.PositionType.WORK_INSTRUCTION, (Long) xpsPkey));
            }

        } else {

            // For UFV rows, the N4 gkey is used as the primary key of a UnitYardVisit lookup;
            // neither the found branch nor the not-found branch changes the map.
            if (tableId.equals(XpsTableId.UNITFACILITYVISIT)) {

                // look up the UYV to verify it still exists
                DomainQuery ufvQuery = QueryUtils.createDomainQuery("UnitYardVisit");
                ufvQuery.addDqField(UnitField.UYV_UFV).addDqField(UnitField.UYV_POS_SLOT);
                ufvQuery.addDqPredicate(PredicateFactory.pkEq(n4Gkey));

                final QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(ufvQuery);

                if (qr != null && qr.getTotalResultCount() > 0) {

                    qr.getValueHolder(0);

                } else {
                    LOGGER.error("UYV not found for gkey: " + n4Gkey + " and pkey: " + xpsPkey +
                            ". Action = " + action);
                }

            } else if (tableId.equals(XpsTableId.WORKINSTRUCTION)) {
                // The work instruction is looked up by the row's N4 gkey, but the map is keyed by
                // its XPS pkey.
                DomainQuery wiQuery = QueryUtils.createDomainQuery("WorkInstruction");
                wiQuery.addDqField(UnitField.WI_POS_SLOT).addDqField(MovesField.WI_MOVE_STAGE);
                wiQuery.addDqPredicate(PredicateFactory.pkEq(n4Gkey));

                final QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(wiQuery);

                if (qr != null && qr.getTotalResultCount() > 0) {
                    ValueHolder wiValues = qr.getValueHolder(0);

                    updateWorkInstruction(wiValues, xpsPkey, inYardMap);

                } else {
                    LOGGER.error(String.format("Work Instruction not found for gkey: %d and pkey: %d. Action = %s",
                            n4Gkey,
                            xpsPkey,
                            action.getKey()));

                    // A work instruction that no longer exists is dropped from the map, unlike a
                    // missing UYV, which is only logged.
                    remove(inYardMap, Tuple.create(IPositionable.PositionType.WORK_INSTRUCTION, (Long) xpsPkey));
                }
            }
        }
    }

    protected void updateWorkInstruction(ValueHolder inWiValues, Serializable inPkey, IYardInventoryMap inMap) {
        WiMoveStageEnum newStage = (WiMoveStageEnum) inWiValues.getFieldValue(MovesField.WI_MOVE_STAGE);

        // Only the COMPLETE stage clears the entry; any other stage, including null, leaves the
        // map unchanged.
        if (WiMoveStageEnum.COMPLETE.equals(newStage)) {
            remove(inMap, Tuple.create(IPositionable.PositionType.WORK_INSTRUCTION, (Long) inPkey));
        }
    }

    /** Drops the positionable with that type and key from the map's section and block slots. */
    private static void remove(IYardInventoryMap inMap, Tuple<IPositionable.PositionType, Long> inKey) {
        // The same type and key pair is cleared from both the section slots and the block slots.
        inMap.clearFromSectionSlot(inKey.getFirst(), inKey.getSecond());
        inMap.clearFromBlockSlot(inKey.getFirst(), inKey.getSecond());
    }

    private static final Logger LOGGER = Logger.getLogger(XpsCachedObjectAuditJob.class);
}
