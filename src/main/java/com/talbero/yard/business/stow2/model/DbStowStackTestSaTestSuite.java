/*
 * Tests for DbStowStack. One test uses an EasyMock YardStack to check which entity calls the
 * constructor makes. The rest write a small transtainer yard model through the harness and read
 * real YardStack and YardSection entities inside sessions.
 */
package com.talbero.yard.business.stow2.model;

import com.google.common.collect.Sets;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

import static com.talbero.argo.business.atoms.EquipNominalLengthEnum.NOM20;
import static com.talbero.argo.business.atoms.EquipNominalLengthEnum.NOM24;
import static com.talbero.argo.business.atoms.EquipNominalLengthEnum.NOM30;
import static com.talbero.argo.business.atoms.EquipNominalLengthEnum.NOM32;
import static com.talbero.argo.business.atoms.EquipNominalLengthEnum.NOM40;
import static com.talbero.argo.business.atoms.EquipNominalLengthEnum.NOM45;
import static com.talbero.argo.business.atoms.EquipNominalLengthEnum.NOM48;
import static com.talbero.argo.business.atoms.EquipNominalLengthEnum.NOM53;
import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.replay;
import static org.easymock.EasyMock.verify;

/**
 * Test for {@link DbStowStack}
 */
public class DbStowStackTestSaTestSuite extends BaseN4Test {
	
	protected Collection<TestFixture> getFixtures() {
		return Collections.singleton(YardFixture.INSTANCE);
	}
	
	/**
	 * Builds the small block model and calls useUniqueBinCodeForThisTestSuite on it before a test
	 * writes it with the harness.
	 */
	YardModel createYardModel() {
		YardModel yardModel = YardModelFactory.smallTranstainerBlock();
		yardModel.useUniqueBinCodeForThisTestSuite();
		return yardModel;
	}

	/**
	 * Should return the passed in status
	 */
	@Test
	public void testGetStackStatus() throws Exception {
		final String stackStatus = "status";
		final YardStack stack = createMock(YardStack.class);
		// The constructor reads the gkey and the name once each, and verify fails if either is
		// read again, so getStackStatus must answer from the stored string.
		expect(stack.getAbnGkey())
			.andReturn(1L)
			.once();
		expect(stack.getAbnName())
			.andReturn("binName")
			.once();
		replay(stack);
		final DbStowStack dbStowStack = new DbStowStack(stack, "status");
		// assertSame holds because both uses of the literal "status" are the same interned String
		// object.
		Assert.assertSame("status", dbStowStack.getStackStatus());
		verify(stack);
	}

	/**
	 * Only the length set on the stack should be allowed
	 */
	@Test
	public void testIsLengthAllowedForStack() throws Exception {
		final YardModel yardModel = createYardModel();
		harness().writeModel(yardModel);
		final Set<EquipNominalLengthEnum> valuesToCheck = Sets.newHashSet(
			NOM20,
			NOM24, NOM30, NOM32, NOM40, NOM45, NOM48, NOM53
		);
		// For each of the eight lengths, the stack is limited to that one length and all eight are
		// checked, making 64 assertions in all; for example, with only NOM40 allowed, NOM40 must
		// report true and NOM20 false.
		session().openAndRun(() -> {
			final YardStack stack = (YardStack)getEntity(YardStack.class, yardModel.getStackGkey("A", 2, 1));
			for (EquipNominalLengthEnum allowedLength : valuesToCheck) {
				stack.updateLengthAllowedForStack(Collections.singleton(allowedLength));
				for (EquipNominalLengthEnum other : valuesToCheck) {
					// This asserts on the YardStack itself, which is what
					// DbStowStack.isLengthAllowedForStack delegates to.
					Assert.assertEquals("unexpected response for " + other, other == allowedLength, stack.isLengthAllowedForStack(other));
				}
			}
		});
	}

	/**
	 * Should delegate to the yard section
	 */
	@Test
	public void testGetSectionLengthAllowed() throws Exception {
		final YardModel yardModel = createYardModel();
		harness().writeModel(yardModel);
		// The update is made in its own session and read back in a new one, so the assertion sees
		// the persisted value rather than state held in one session.
		session().openAndRun(() -> {
			final Long sectionGkey = yardModel.getSectionGkey("A", 4);
			final YardSection section = (YardSection)getEntity(YardSection.class, sectionGkey);
			section.updateLengthsAllowed(SectionLengthsAllowedEnum.EVEN);
		});
		session().openAndRun(() -> {
			// Stack (A, 4, 1) is expected to lie in section (A, 4), whose setting was changed
			// above.
			final Long stackGkey = yardModel.getStackGkey("A", 4, 1);
			final YardStack yardStack = (YardStack)getEntity(YardStack.class, stackGkey);
			final DbStowStack stack = new DbStowStack(yardStack, "status");
			Assert.assertEquals(SectionLengthsAllowedEnum.EVEN, stack.getSectionLengthAllowed());
		});
	}
	
	@Test
	public void testMinAndMaxTier() throws Exception {
		final YardModel yardModel = createYardModel();
		harness().writeModel(yardModel);
		session().openAndRun(() -> {
			final Long stackGkey = yardModel.getStackGkey("A", 4, 1);
			YardStack yardStack = (YardStack)getEntity(YardStack.class, stackGkey);
			// Tier limits are stored as Long and read back through intValue, so 2L and 3L become 2
			// and 3.
			yardStack.updateZIndexMin(2L);
			yardStack.updateZIndexMax(3L);
		});
		session().openAndRun(() -> {
			final Long stackGkey = yardModel.getStackGkey("A", 4, 1);
			final YardStack yardStack = (YardStack)getEntity(YardStack.class, stackGkey);
			final DbStowStack stowStack = new DbStowStack(yardStack, "status");
			Assert.assertEquals(2, stowStack.getMinTier());
			Assert.assertEquals(3, stowStack.getMaxTier());
		});
	}
	
	@Test
	public void testGetBinName() throws Exception {
		final YardModel yardModel = createYardModel();
		harness().writeModel(yardModel);
		session().openAndRun(() -> {
			final Long stackGkey = yardModel.getStackGkey("A", 1, 1);
			final YardStack yardStack = (YardStack)getEntity(YardStack.class, stackGkey);
			final DbStowStack stack = new DbStowStack(yardStack, "status");
			// The expected name is the one the fixture model gives stack (A, 1, 1).
			Assert.assertEquals("A001A", stack.getBinName());
		});
	}
	
	@Test
	public void testToStringOutsideTransaction() {
		final YardModel yardModel = createYardModel();
		harness().writeModel(yardModel);
		// The stow stack is built inside the session and returned, and toString is called after
		// the session has ended; it uses the name captured at construction.
		final IStowStack stowStack = (IStowStack)session().openAndGet(() -> {
			final Long stackGkey = yardModel.getStackGkey("A", 1, 1);
			final YardStack yardStack = (YardStack)loadEntity(YardStack.class, stackGkey);
			return new DbStowStack(yardStack, "status");
		});
		Assert.assertNotNull(stowStack.toString());
	}
}
