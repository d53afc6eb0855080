/*
 * End-to-end test of swap history in yard 1111. It creates two units in the yard and writes two
 * BIM records with their roles swapped, then checks that the details JSON parses. In a new session
 * it checks the finder counts. Last, it backdates each record, runs the purge bean and checks that
 * every record is gone. Sessions are ended and restarted between steps, so later reads come from
 * the database rather than the session. Any exception is caught and logged and clears the success
 * flag, which is asserted at the end; the test units are purged in finally either way.
 */
package com.talbero.yard.business.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Test suite for swap history persistence, lookup and purging.
 *
 */
public class SwapHistorySaTestSuite extends BaseYardTestCase {

	/**
	 * The yard model that setUp applies before each test.
	 */
	private static final String YARD_MODEL_CODE = "106516";

	public SwapHistorySaTestSuite(String inS) {
		super(inS);
	}

	@Override
	public void setUp() throws Exception {
		super.setUp();
		changeModelForYard1111(YARD_MODEL_CODE);
	}

	public void testSwapHistoryTable() throws Exception{
		String equipmentId1 = "TESTUFV01";
		String equipmentId2 = "TESTUFV02";
		List<Serializable> swapHistoryGkeys = new ArrayList<>();
		boolean successful = true;
		try {
			startHibernateAtYard1111();
			// Removes units left over from earlier runs, so makeUfv starts from a known state.
			InventoryTestUtils.purgeUnitsByEqId(equipmentId1);
			InventoryTestUtils.purgeUnitsByEqId(equipmentId2);

			CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

			ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
			CarrierVisit vesselVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

			final AbstractBin yardModel = ContextHelper.getThreadYard().getYrdBinModel();
			UnitFacilityVisit ufv1 = InventoryTestUtils.makeUfv(equipmentId1, UfvTransitStateEnum.S40_YARD, truckVisit, vesselVisit, yardModel.getAbnName());
			UnitFacilityVisit ufv2 = InventoryTestUtils.makeUfv(equipmentId2, UfvTransitStateEnum.S40_YARD, truckVisit, vesselVisit, yardModel.getAbnName());

			Yard yard = ContextHelper.getThreadYard();

			UnitYardVisit uyv1 = ufv1.getUyvForYard(yard);

			UnitYardVisit uyv2 = ufv2.getUyvForYard(yard);

			// Only keys are kept, because these entities belong to the session that ends below;
			// they are loaded again by key afterwards.
			Serializable uyvKey1 = uyv1.getPrimaryKey();
			Serializable uyvKey2 = uyv2.getPrimaryKey();

			Serializable ufvKey1 = ufv1.getPrimaryKey();
			Serializable ufvKey2 = ufv2.getPrimaryKey();

			endHibernate();

			startHibernateAtYard1111();

			uyv1 = UnitYardVisit.hydrate(uyvKey1);
			uyv2 = UnitYardVisit.hydrate(uyvKey2);

			// create needs non-null last known positions, so they are checked before use.
			assertNotNull(uyv1.getUyvUfv().getUfvLastKnownPosition());
			assertNotNull(uyv2.getUyvUfv().getUfvLastKnownPosition());
			LOGGER.info(uyv1.getUyvUfv().getUfvUnit().getUnitCategory() + " / " + uyv1.getUyvUfv().getUfvUnit().getUnitFreightKind());
			LOGGER.info(uyv2.getUyvUfv().getUfvUnit().getUnitCategory() + " / " + uyv2.getUyvUfv().getUfvUnit().getUnitFreightKind());
			{
				// The optional data is stored only inside the details JSON; the Date values check
				// that they serialize.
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

				// First record: unit 1 is the source and unit 2 the target, with no planned
				// positions and no carrier visits.
				SwapHistory createdWithNullables = SwapHistory.create(SwapHistory.SwapType.BIM, ContextHelper.getThreadYard(),
						uyv1.getUyvUfv().getUfvUnit().getUnitId(), uyv1.getUyvUfv().getUfvUnit().getUnitCategory().toString(),
						uyv2.getUyvUfv().getUfvUnit().getUnitId(), uyv2.getUyvUfv().getUfvUnit().getUnitCategory().toString(),
						UnitFacilityVisit.hydrate(ufvKey1).getUfvLastKnownPosition(), UnitFacilityVisit.hydrate(ufvKey2).getUfvLastKnownPosition(),
						null, null, null, null, optionalProps);
				swapHistoryGkeys.add(createdWithNullables.getPrimaryKey());
				assertNotNull(createdWithNullables);


				// Second record: the roles are reversed and the vessel visit is set on both sides,
				// so each unit is a source once and a target once.
				SwapHistory createdWithMap = SwapHistory.create(SwapHistory.SwapType.BIM, ContextHelper.getThreadYard(),
						uyv2.getUyvUfv().getUfvUnit().getUnitId(), uyv2.getUyvUfv().getUfvUnit().getUnitCategory().toString(),
						uyv1.getUyvUfv().getUfvUnit().getUnitId(), uyv1.getUyvUfv().getUfvUnit().getUnitCategory().toString(),
						UnitFacilityVisit.hydrate(ufvKey1).getUfvLastKnownPosition(), UnitFacilityVisit.hydrate(ufvKey2).getUfvLastKnownPosition(),
						null, null, vesselVisit, vesselVisit, optionalProps);

				swapHistoryGkeys.add(createdWithMap.getPrimaryKey());
				assertNotNull(createdWithMap);

				String dhDetails = createdWithMap.getShDetails();

				ObjectMapper mapper = new ObjectMapper();
				// Parsing the stored string checks that create produced readable, non-empty JSON.
				Map<String, Object> detailsMap = mapper.readValue(dhDetails, Map.class);
				assertNotNull(detailsMap);
				assertTrue(!detailsMap.isEmpty());
				LOGGER.info(mapper.writerWithDefaultPrettyPrinter().writeValueAsString(detailsMap));
			}
			endHibernate();

			startHibernateAtYard1111();

			uyv1 = UnitYardVisit.hydrate(uyvKey1);
			uyv2 = UnitYardVisit.hydrate(uyvKey2);
			// Each unit is the source of exactly one record, so the count is 1.
			assertEquals(1L, SwapHistory.findSwapHistoryForSourceUnit(uyv1.getUyvUfv().getUfvUnit().getUnitId()).size());
			assertEquals(1L, SwapHistory.findSwapHistoryForSourceUnit(uyv2.getUyvUfv().getUfvUnit().getUnitId()).size());

			// Each unit appears in both records, once as source and once as target, so the count
			// is 2.
			assertEquals(2L, SwapHistory.findSwapHistoryForUnit(uyv1.getUyvUfv().getUfvUnit().getUnitId()).size());
			assertEquals(2L, SwapHistory.findSwapHistoryForUnit(uyv2.getUyvUfv().getUfvUnit().getUnitId()).size());

			endHibernate();

			// Each timestamp is backdated so that the purge selects the record.
			for (Serializable shs:swapHistoryGkeys){
				setCutoffTimeSatisfyingPurgeCriteria(shs);
			}
			invokePurgeBean();

			verifyPurge(swapHistoryGkeys);

		} catch (Exception inE) {
			// Turns any failure into the flag, so cleanup in finally still runs before the
			// assertion below reports the result.
			LOGGER.error(inE);
			successful = false;
		} finally {
			startHibernateAtYard1111();
			InventoryTestUtils.purgeUnitsByEqId(equipmentId1);
			InventoryTestUtils.purgeUnitsByEqId(equipmentId2);
			endHibernate();
		}
		assertTrue(successful);
	}

	/**
	 * Sets SH_TIME_STAMP in its own transaction to the date getValidDateForPurging gives for the
	 * PURGE_SWAP_HISTORY setting.
	 */
	private void setCutoffTimeSatisfyingPurgeCriteria(final Serializable inGkey) {

		final  Date alarmTime = getValidDateForPurging(ArgoConfig.PURGE_SWAP_HISTORY);
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				SwapHistory history = SwapHistory.hydrate(inGkey);
				history.setFieldValue(YardField.SH_TIME_STAMP, alarmTime);
			}
		});
		assertTrueResponseSuccess(mc);
	}

	/**
	 * Looks each key up again in a new transaction and asserts that no record is returned.
	 */
	private void verifyPurge(@NotNull final List<Serializable> inGKeys) {

		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
				protected void doInTransaction() {
					for (Serializable gkey : inGKeys) {
						SwapHistory history = (SwapHistory)HibernateApi.getInstance().get(SwapHistory.class, gkey);
						TestCase.assertNull("History was not purged...", history);
					}
				}
		});
		assertTrueResponseSuccess(mc);
	}
	private static final Logger LOGGER = Logger.getLogger(SwapHistorySaTestSuite.class.getName());

}
