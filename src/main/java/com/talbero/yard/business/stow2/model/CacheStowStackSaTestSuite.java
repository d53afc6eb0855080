/*
 * Unit tests for CacheStowStack built on EasyMock. Each test records the calls it expects on a
 * mocked cache stack, replays the mocks and calls one method. It then verifies that the recorded
 * calls happened and that no others did.
 */
package com.talbero.yard.business.stow2.model;

import com.talbero.argo.OverridesField;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;

import org.junit.Assert;
import org.junit.Test;

import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.replay;
import static org.easymock.EasyMock.verify;

/**
 * Test for {@link CacheStowStack}
 */
public class CacheStowStackSaTestSuite extends BaseN4Test {
	/**
	 * Should be backed by passed in cache object
	 */
	@Test
	public void testGetStackStatus() {
		IYardStoreStack mockStack = createMock(IYardStoreStack.class);
		IStackLengthAllowed mockAllowed = createMock(IStackLengthAllowed.class);
		String stackStatus = "TestStatus";
		CacheStowStack testStowStack = new CacheStowStack(0L, mockStack, stackStatus);

		replay(mockStack, mockAllowed);
		// No expectations were recorded, so getStackStatus must return the stored status without
		// touching the mocked stack.
		Assert.assertEquals("Stack status should be backed by passed in object",
				stackStatus, testStowStack.getStackStatus());
		verify(mockStack, mockAllowed);
	}

	/**
	 * Should delegate to IYardStoreStack
	 */
	@Test
	public void testGetSectionLengthAllowed() {
		IYardStoreStack mockStack = createMock(IYardStoreStack.class);
		IYardStoreSection mockSection = createMock(IYardStoreSection.class);
		IStackLengthAllowed mockAllowed = createMock(IStackLengthAllowed.class);
		String stackStatus = "TestStatus";
		CacheStowStack testStowStack = new CacheStowStack(0L, mockStack, stackStatus);
		expect(mockStack.getSection())
				.andReturn(mockSection)
				.once();
		// Returning null is enough here: the test only checks that the section is asked once for
		// the lengths-allowed field, and casting null does not fail.
		expect(mockSection.getFieldValue(OverridesField.ACNSN_LENGTHS_ALLOWED))
				.andReturn(null)
				.once();
		replay(mockStack, mockSection, mockAllowed);

		// The return value is not asserted; the test checks only the delegation path recorded
		// above.
		testStowStack.getSectionLengthAllowed();
		verify(mockStack, mockSection, mockAllowed);
	}

	/**
	 * Should delegate to IYardStoreStack
	 */
	@Test
	public void testGetMinTier() {
		IYardStoreStack mockStack = createMock(IYardStoreStack.class);
		IStackLengthAllowed mockAllowed = createMock(IStackLengthAllowed.class);
		String stackStatus = "TestStatus";
		CacheStowStack testStowStack = new CacheStowStack(0L, mockStack, stackStatus);
		// Each tier test records exactly one read of the bound it covers.
		expect(mockStack.getAbnZIndexMin())
				.andReturn(0L)
				.once();
		replay(mockStack, mockAllowed);

		// getMinTier returns an int, which is widened to long to compare with 0L; the value comes
		// from intValue of the mocked Long.
		Assert.assertEquals("Mock stack should return 0",
				0L, testStowStack.getMinTier());
		verify(mockStack, mockAllowed);
	}

	/**
	 * Should delegate to IYardStoreStack
	 */
	@Test
	public void testGetMaxTier() {
		IYardStoreStack mockStack = createMock(IYardStoreStack.class);
		IStackLengthAllowed mockAllowed = createMock(IStackLengthAllowed.class);
		String stackStatus = "TestStatus";
		CacheStowStack testStowStack = new CacheStowStack(0L, mockStack, stackStatus);
		expect(mockStack.getAbnZIndexMax())
				.andReturn(0L)
				.once();
		replay(mockStack, mockAllowed);

		Assert.assertEquals("Mock stack should return 0",
				0L, testStowStack.getMaxTier());
		verify(mockStack, mockAllowed);
	}

	/**
	 * Should delegate to IYardStoreStack
	 */
	@Test
	public void testGetBinName() {
		IYardStoreStack mockStack = createMock(IYardStoreStack.class);
		IStackLengthAllowed mockAllowed = createMock(IStackLengthAllowed.class);
		String stackStatus = "TestStatus";
		CacheStowStack testStowStack = new CacheStowStack(0L, mockStack, stackStatus);
		expect(mockStack.getBinName())
				.andReturn("Bin Name")
				.once();
		replay(mockStack, mockAllowed);

		Assert.assertEquals("Bin name should come from mock",
				"Bin Name", testStowStack.getBinName());
		verify(mockStack, mockAllowed);
	}

	/**
	 * Should delegate to IStackLengthAllowed object
	 */
	@Test
	public void testIsLengthAllowedForStack() {
		IYardStoreStack mockStack = createMock(IYardStoreStack.class);
		IStackLengthAllowed mockAllowed = createMock(IStackLengthAllowed.class);
		String stackStatus = "TestStatus";
		CacheStowStack testStowStack = new CacheStowStack(0L, mockStack, stackStatus);
		// The stow stack does not read this field itself; the test expects the length adapter made
		// in the constructor to read ACNSK_ALLOWS20S from the stack once when asked about NOM20.
		expect(mockStack.getFieldValue(OverridesField.ACNSK_ALLOWS20S))
				.andReturn(null)
				.once();
		replay(mockStack, mockAllowed);

		// The result is ignored; verify fails if the field was not read exactly once.
		testStowStack.isLengthAllowedForStack(EquipNominalLengthEnum.NOM20);
		verify(mockStack, mockAllowed);
	}
}
