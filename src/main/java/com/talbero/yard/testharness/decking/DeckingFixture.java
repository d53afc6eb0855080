/*
 * Test fixture singleton for decking tests. It declares the optimization, yard and inventory
 * fixtures as dependencies and, on one-time setup, loads the default decking penalty values inside
 * a harness session.
 */
package com.talbero.yard.testharness.decking;

import com.talbero.argo.testharness.BaseTestFixture;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.argo.testharness.TestHarness;
import com.talbero.argo.testharness.toolkit.OptimizationFixture;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.inventory.InventoryFixture;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DeckingFixture extends BaseTestFixture
{
	public static final TestFixture INSTANCE = new DeckingFixture();

	private DeckingFixture() {}

	@Override
	public List<TestFixture> getDependencies()
	{
		return Arrays.asList(OptimizationFixture.INSTANCE,
		                     YardFixture.INSTANCE,
		                     InventoryFixture.INSTANCE);
	}

	@Override
	protected void setHarnessProtected( TestHarness inHarness )
	{
		// Penalties are loaded only on one-time setup, so later harness assignments do not rewrite
		// the table.
		if (isOneTimeSetup())
		{
			// openAndRun supplies the session that the penalty setup runs in.
			inHarness.session().openAndRun(() -> {
				Map<String, String> penaltyTable = YardTestUtils.getDefaultDeckingPenaltyValues();
				YardTestUtils.setupDeckingPenaltiesForTable(penaltyTable);
			});
		}
	}
}
