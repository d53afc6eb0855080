/*
 * Tests the swap-history purge query from YardPurgeManager against the persistence layer. Two
 * tests check the query's metadata and text without touching data. The third test saves two swap
 * history records in one transaction, one stamped two days before the configured cutoff and one
 * stamped now. It runs the purge query in a second transaction, expects only the older record
 * back, and then deletes what it created. The gkey of the record to purge is passed between the
 * transactions with setResult and getResult on the same PersistenceTemplate.
 */
package com.talbero.yard.business;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.model.PurgeQuery;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.purge.IPurgeManagerTestCase;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.model.SwapHistory;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

public class YardPurgeManagerSaTestSuite extends BaseArgoTestCase implements IPurgeManagerTestCase {

  public YardPurgeManagerSaTestSuite(String inS) {
    super(inS);
  }

  /**
   * Checks that the query carries the swap-history description key and exactly one config setting,
   * PURGE_SWAP_HISTORY; list equality fails if any setting is added.
   */
  public void testPurgeQueriesConfigs() {
    UserContext uc = getTestUserContextAtYrd1111();
    YardPurgeManager manager = new YardPurgeManager();
    Map<String, PurgeQuery> queries = manager.getPurgeQueries(uc, System.currentTimeMillis());

    PurgeQuery query = queries.get(YardPurgeManager.YARD_PURGE_SWAP_HISTORY);
    // A missing map entry would show up here as a NullPointerException rather than as an assertion
    // failure.
    String description = query.getDescription().getKey();
    assertEquals(YardPropertyKeys.PURGE_DESCRIPTION_SWAP_HISTORY.getKey(), description);
    List<Config> settings = query.getConfigSettings();
    List<Config> expectedSettings = Collections.singletonList(ArgoConfig.PURGE_SWAP_HISTORY);
    assertEquals(expectedSettings, settings);
  }

  public void testPurgeDomainQueriesText() {
    UserContext uc = getTestUserContextAtYrd1111();
    YardPurgeManager manager = new YardPurgeManager();
    Map<String, PurgeQuery> queries = manager.getPurgeQueries(uc, System.currentTimeMillis());
    PurgeQuery query = queries.get(YardPurgeManager.YARD_PURGE_SWAP_HISTORY);
    DomainQuery actualQuery = query.getDomainQuery();
    // The sample uses the same entity and the same strict less-than predicate on SH_TIME_STAMP as
    // the manager, with the current time in place of the computed cutoff.
    DomainQuery sampleDq = QueryUtils.createDomainQuery("SwapHistory")
        .addDqPredicate(PredicateFactory.lt(YardField.SH_TIME_STAMP, new Date()));
    verifyQueryText(actualQuery, sampleDq);
  }

  public void testDomainQueries() {
    UserContext userContext = getTestUserContextAtYrd1111();
    YardPurgeManager manager = new YardPurgeManager();
    // The query is built before any records exist and runs only after they are saved; its cutoff
    // is the fixed Date captured here.
    Map<String, PurgeQuery> queries = manager.getPurgeQueries(userContext, System.currentTimeMillis());
    verifySwapHistoryQuery(userContext, manager, queries);
    cleanUp();
  }

  private void verifySwapHistoryQuery(final UserContext inUserContext, final YardPurgeManager inManager, Map<String, PurgeQuery> inQueries) {
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());

    MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // Recomputes the cutoff from the same setting so the test timestamps are placed relative
        // to the date the manager used moments earlier.
        Date cutoffDate = inManager.getCutoffDate(inUserContext, System.currentTimeMillis(), ArgoConfig.PURGE_SWAP_HISTORY);
        // 172800000 ms is 48 hours, so this timestamp lies two days before the cutoff and passes
        // the query's less-than test.
        Date toPurge = new Date(cutoffDate.getTime() - 172800000L);
        // The test needs the current time not to be before the cutoff, because the purge query
        // must return only the other record.
        Date toStay = new Date();

        try {
          Yard yard = ContextHelper.getThreadYard();
          CarrierVisit ibCv = createTestVesselVisit(IN_CARRIER_VISIT_ID, "MAT");
          CarrierVisit obCv = createTestVesselVisit(OUT_CARRIER_VISIT_ID, "MAT");

          Container container1 = InventoryTestUtils.findOrCreateTestContainer(CONTAINER_1_EQID, "2200");
          Container container2 = InventoryTestUtils.findOrCreateTestContainer(CONTAINER_2_EQID, "2200");
          Container container3 = InventoryTestUtils.findOrCreateTestContainer(CONTAINER_3_EQID, "2200");

          // Each unit is placed at a different yard position, so the swap records carry different
          // last-known positions.
          Unit unit1 = InventoryTestUtils.createYardUnit(container1, yard, "B1234.2", ibCv, obCv);
          Unit unit2 = InventoryTestUtils.createYardUnit(container2, yard, "B1234.3", ibCv, obCv);
          Unit unit3 = InventoryTestUtils.createYardUnit(container3, yard, "B1234.4", ibCv, obCv);
          UnitFacilityVisit ufv1 = unit1.getUnitActiveUfvNowActive();
          UnitFacilityVisit ufv2 = unit2.getUnitActiveUfvNowActive();
          UnitFacilityVisit ufv3 = unit3.getUnitActiveUfvNowActive();

          // Both records share this map of optional swap details; the assertions never check its
          // values.
          Map<String, Object> optionalProps = new HashMap<>();
          optionalProps.put("IMPACTED_BLOCK_NAME", "A01");
          optionalProps.put("TARGET_BLOCK_NAME", "ASC02");
          optionalProps.put("IMPACTED_BLOCK_THRESHOLD", 4);
          optionalProps.put("IMPACTED_BLOCK_WI_COUNT", 11);
          optionalProps.put("SOLUTION_START_TIME", new Date());
          optionalProps.put("IMPACT_WINDOW_SIZE_SEC", 200);
          optionalProps.put("IMPACT_INTERVAL_SIZE_SEC", 200);
          optionalProps.put("IMPACT_OFFSET_SIZE_SEC", 200);
          optionalProps.put("SOLVER_THREAD_NAME", Thread.currentThread().getName());
          optionalProps.put("TARGET_WI_EMT", new Date());
          optionalProps.put("SOURCE_WI_WQ", "FAKE WI WQ");
          optionalProps.put("TARGET_WI_WQ", "FAKE WI WQ");
          optionalProps.put("SOURCE_WI_EMT", new Date());
          optionalProps.put("SOURCE_WI_SEQ", 1);
          optionalProps.put("TARGET_WI_SEQ", 2);
          optionalProps.put("SOURCE_UNIT_CHE_ZONE_COVERAGE", "ASC01");
          optionalProps.put("TARGET_UNIT_CHE_ZONE_COVERAGE", "ASC01");

          SwapHistory historyToStay = SwapHistory.create(SwapHistory.SwapType.BIM, ContextHelper.getThreadYard(),
              unit1.getUnitId(), unit1.getUnitCategory().toString(), unit2.getUnitId(), unit2.getUnitCategory().toString(),
              ufv1.getUfvLastKnownPosition(), ufv2.getUfvLastKnownPosition(),
              null, null, null, null, optionalProps);

          // The timestamp is overwritten after create and before save, so the stored value is the
          // one the purge query compares.
          historyToStay.updateSHTimeStamp(toStay);

          HibernateApi.getInstance().save(historyToStay);

          // Pairs unit1 with unit3 instead of unit2; only its older timestamp decides whether it
          // is purged.
          SwapHistory historyToPurge = SwapHistory.create(SwapHistory.SwapType.BIM, ContextHelper.getThreadYard(),
              unit1.getUnitId(), unit1.getUnitCategory().toString(), unit3.getUnitId(), unit3.getUnitCategory().toString(),
              ufv1.getUfvLastKnownPosition(), ufv3.getUfvLastKnownPosition(),
              null, null, null, null, optionalProps);

          historyToPurge.updateSHTimeStamp(toPurge);

          HibernateApi.getInstance().save(historyToPurge);

          // Stores the gkey on the template so the later transaction can compare it with the purge
          // result.
          setResult(historyToPurge.getShGkey());
        } catch (BizViolation inBizViolation) {
          // Any BizViolation while creating test data fails the test at once, with the exception
          // attached.
          failOnException("", inBizViolation);
        }
      }
    });
    assertTrueResponseSuccess("Cannot create test swap history", mc);

    final PurgeQuery query = inQueries.get(YardPurgeManager.YARD_PURGE_SWAP_HISTORY);
    final DomainQuery shPurgeQuery = query.getDomainQuery();

    // Runs the purge query in a new transaction, after the setup transaction has finished.
    mc = pt.invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        List<SwapHistory> shToPurge = HibernateApi.getInstance().findEntitiesByDomainQuery(shPurgeQuery);
        // Exactly one match is expected, so no other swap history dated before the cutoff may
        // exist in the test database when this runs.
        TestCase.assertEquals(1, shToPurge.size());
        TestCase.assertEquals(pt.getResult(), shToPurge.get(0).getPrimaryKey());
      }
    });
    assertTrueResponseSuccess("Cannot find swap history", mc);
  }

  /**
   * Removes what the data test created; the SwapHistory delete matches every BIM record, not just
   * the two saved here.
   */
  private void cleanUp() {
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());

    MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        InventoryTestUtils.purgeUnitsByEqId(CONTAINER_1_EQID);
        InventoryTestUtils.purgeUnitsByEqId(CONTAINER_2_EQID);
        InventoryTestUtils.purgeUnitsByEqId(CONTAINER_3_EQID);
        DomainQuery dq = QueryUtils.createDomainQuery("SwapHistory")
            .addDqPredicate(PredicateFactory.eq(YardField.SH_SWAP_TYPE, SwapHistory.SwapType.BIM));
        HibernateApi.getInstance().deleteByDomainQuery(dq);
        // The carrier visits are purged after the units that were created with them.
        purgeCarrierVisit(IN_CARRIER_VISIT_ID);
        purgeCarrierVisit(OUT_CARRIER_VISIT_ID);
      }
    });

    assertTrueResponseSuccess("Cannot delete test objects", mc);
  }

  /**
   * Fixed equipment and visit ids shared by setup and cleanUp, so cleanUp can find the same
   * records by id.
   */
  private static String CONTAINER_1_EQID = "TEST00000F1";
  private static String CONTAINER_2_EQID = "TEST00000F2";
  private static String CONTAINER_3_EQID = "TEST00000F3";
  private static String IN_CARRIER_VISIT_ID = "TTFVL2";
  private static String OUT_CARRIER_VISIT_ID = "TTFVL3";
}
