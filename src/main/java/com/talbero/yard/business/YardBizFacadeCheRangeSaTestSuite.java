/*
 * Tests the yard business facade's operation that assigns a CHE range to the lane holding a given
 * block, using a yard of two transtainer blocks and one RTG built to cover block A1. Setup writes
 * the yard and CHE models, reads the operator, complex, facility and yard ids inside a session,
 * then clears the CHE's ranges so every test starts with none. Each test goes through one helper
 * that calls the facade and checks its message collector. The success tests then reload the CHE in
 * a new session and inspect its zones.
 */
package com.talbero.yard.business;

import com.google.common.collect.ImmutableList;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.CheZone;
import com.talbero.argo.models.N4SetupModel;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.che.CheBuilder;
import com.talbero.yard.testharness.che.CheFixture;
import com.talbero.yard.testharness.che.CheModel;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Unit tests to test {@link YardBizFacade} che range assignment methods.
 *
 */

public class YardBizFacadeCheRangeSaTestSuite extends BaseN4Test {

	/**
	 * Both the yard and CHE fixtures are needed because the models written in setup span yard
	 * blocks and CHE data.
	 */
	protected
	@Override
	Collection<TestFixture> getFixtures() {
		return ImmutableList.of(YardFixture.INSTANCE, CheFixture.INSTANCE);
	}

	@Before
	public void setUp() throws Exception {
		YardModel yardModel = YardModelFactory.twoTranstainerBlocks();
		CheModel cheModel = new CheModel(yardModel);
		_cheBuilder = cheModel.
				createChe(CheKindEnum.RTG).coveringBlock("A1");

		_cheName = _cheBuilder.getCheName();

		harness().writeModels(yardModel, new N4SetupModel[]{cheModel});

		// A lambda cannot assign local variables, so a final array carries the four ids out of the
		// session; the thread-bound getters are only called while the session is open.
		final String[] ids = new String[4];
		session().openAndRun(() -> {
			ids[0] = ContextHelper.getThreadOperator().getId();
			ids[1] = ContextHelper.getThreadComplex().getId();
			ids[2] = ContextHelper.getThreadFacilityId();
			ids[3] = ContextHelper.getThreadYardId();
		});
		_operatorId = ids[0];
		_complexId = ids[1];
		_facilityId = ids[2];
		_yardId = ids[3];

		// Ranges are cleared after the models are written, which lets the validation test assert a
		// starting range count of zero.
		_cheBuilder.clearCheRanges();
	}

	@After
	public void tearDown() throws Exception {
		destroyHarness();
	}

	@Test
	public void testAssignCheRangeToLaneValidation() {
		Assert.assertNotNull(_cheBuilder);
		Assert.assertEquals(0L, _cheBuilder.getRanges().size());

		// Each call breaks one input: an empty CHE name, an empty block name, an unknown block, an
		// unknown CHE. Each must yield exactly one message containing the matching text.
		assignCheRangeToLaneContainingBlock("A1", "", RES_NO_CHE_NAME_MSG);
		assignCheRangeToLaneContainingBlock("", _cheName, RES_NO_BLOCK_NAME_MSG);
		assignCheRangeToLaneContainingBlock("INVALID_YARD_BLOCK", _cheName, RES_INVALID_YARD_BLOCK_MSG);
		assignCheRangeToLaneContainingBlock("A1", "INVALID_CHE", RES_INVALID_CHE_MSG);
	}

	@Test
	public void testAssignCheRangeToLaneSuccess1() {
		assignCheRangeToLaneContainingBlock("A1", _cheName, null);
		session().openAndRun(()-> {
			Che che = Che.findByGkey(_cheBuilder.getCheGkey());
			List<CheZone> cheZones = CheZone.queryAllCheZonesForChe(che);
			Assert.assertEquals("Expected 2 CheZones", 2L, cheZones.size());

			String[] zoneBlocksExpected = new String[]{"A1", "A2"};
			// The query's order is not relied on: the two block names are sorted before being
			// compared with A1 then A2.
			String[] zoneBlocksActual = new String[]{cheZones.get(0).getChezoneSelBlock(), cheZones.get(1).getChezoneSelBlock()};
			Arrays.sort(zoneBlocksActual);
			Assert.assertArrayEquals("Expected blocks do not match", zoneBlocksExpected, zoneBlocksActual);
		});
	}

	@Test
	public void testAssignCheRangeToLaneSuccess2() {
		// Starting from A2 must give the same two zones as starting from A1, so the range covers
		// the whole lane whichever of its blocks is named.
		assignCheRangeToLaneContainingBlock("A2", _cheName, null);
		session().openAndRun(()-> {
			Che che = Che.findByGkey(_cheBuilder.getCheGkey());
			List<CheZone> cheZones = CheZone.queryAllCheZonesForChe(che);
			Assert.assertEquals("Expected 2 CheZones", 2L, cheZones.size());

			String[] zoneBlocksExpected = new String[]{"A1", "A2"};
			String[] zoneBlocksActual = new String[]{cheZones.get(0).getChezoneSelBlock(), cheZones.get(1).getChezoneSelBlock()};
			Arrays.sort(zoneBlocksActual);
			Assert.assertArrayEquals("Expected blocks do not match", zoneBlocksExpected, zoneBlocksActual);
		});
	}

	/**
	 * A null inResponseMsg means the call must record no messages; otherwise it must record
	 * exactly one whose text contains inResponseMsg. Any exception fails the test with its
	 * localized message rather than propagating.
	 */
	private void assignCheRangeToLaneContainingBlock(final String inBlockName,
													 final String inCheShortName,
													 String inResponseMsg) {
		// The facade is fetched by bean name from the portal context on every call instead of
		// being held in a field.
		final IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		final MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		try {
			yardBizFacade.assignCheRangeToLaneContainingBlock(harness().getUserForYard(), messageCollector,
					_operatorId, _complexId, _facilityId, _yardId, inBlockName, inCheShortName);

			if (inResponseMsg != null) {
				Assert.assertEquals("Expected 1 error", 1L, messageCollector.getMessageCount());
				UserMessage um = (UserMessage) messageCollector.getMessages().get(0);
				// The check is a substring match on toString, so the message may carry extra text
				// around the expected fragment.
				Assert.assertTrue(um.toString().contains(inResponseMsg));
			} else {
				Assert.assertEquals("Expected NO error", 0L, messageCollector.getMessageCount());
			}
		} catch (Exception inEx) {
			Assert.fail(inEx.getLocalizedMessage());
		}
	}

	private CheBuilder _cheBuilder;
	private String _cheName;
	private String _operatorId;
	private String _complexId;
	private String _facilityId;
	private String _yardId;


	private static final String YARD_REST_PACKAGE = "com.talbero.yard.rest.resources";
	/**
	 * These texts are matched as substrings of the collected message; changing the facade's
	 * wording requires changing them too.
	 */
	private static final String RES_NO_CHE_NAME_MSG = "Required field missing: \"Che Short Name\".";
	private static final String RES_NO_BLOCK_NAME_MSG = "Required field missing: \"Block Name\".";
	private static final String RES_INVALID_YARD_BLOCK_MSG = "No corresponding yard block with id INVALID_YARD_BLOCK";
	private static final String RES_INVALID_CHE_MSG = "Che not found for short name INVALID_CHE";
}
