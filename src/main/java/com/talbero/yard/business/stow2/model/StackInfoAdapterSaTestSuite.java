/*
 * Tests for StackInfoAdapter using real StackInfo objects, each filled through setters before the
 * adapter is created, checking that every getter returns what the StackInfo holds. The gkey is set
 * in every test because the adapter constructor reads it.
 */
package com.talbero.yard.business.stow2.model;

import com.talbero.yard.business.decking.SectionInfo;
import com.talbero.yard.business.decking.StackInfo;

import org.junit.Test;

import static com.talbero.argo.business.atoms.EquipNominalLengthEnum.NOM40;
import static com.talbero.argo.business.atoms.SectionLengthsAllowedEnum.ONLY_40_45;
import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.replay;
import static org.easymock.EasyMock.verify;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StackInfoAdapterSaTestSuite {
 

  @SuppressWarnings("ReuseOfLocalVariable")
  @Test
  public void testGetStackStatus() throws Exception {
    final String status = "stackStatusX";
    StackInfo stackInfo = new StackInfo();
    stackInfo.setGKey(1L);
    stackInfo.setStackStatusString(status);
    final StackInfoAdapter adapter = new StackInfoAdapter(stackInfo);
    // assertSame rather than assertEquals checks that the very status string object is handed
    // through, not a rebuilt copy.
    assertSame(status, adapter.getStackStatus());
  }

  @SuppressWarnings("ReuseOfLocalVariable")
  @Test
  public void testIsLengthAllowedForStack() throws Exception {
    // The test relies on StackInfo passing the length check to the IStackLengthAllowed set on it,
    // so the single expectation shows the NOM40 argument is forwarded unchanged and exactly once.
    final IStackLengthAllowed lengthAllowed = createMock(IStackLengthAllowed.class);
    expect(lengthAllowed.isLengthAllowedForStack(NOM40)).andReturn(true).once();
    replay(lengthAllowed);
    StackInfo stackInfo = new StackInfo();
    stackInfo.setGKey(1L);
    stackInfo.setStackLengthAllowed(lengthAllowed);
    final StackInfoAdapter adapter = new StackInfoAdapter(stackInfo);
    assertTrue(adapter.isLengthAllowedForStack(NOM40));
    verify(lengthAllowed);
  }

  @Test
  public void testGetSectionLengthAllowed() throws Exception {
    final SectionInfo sectionInfo = new SectionInfo();
    sectionInfo.setLengthsAllowed(ONLY_40_45);
    StackInfo stackInfo = new StackInfo();
    stackInfo.setSectionInfo(sectionInfo);
    stackInfo.setGKey(1L);
    final StackInfoAdapter adapter = new StackInfoAdapter(stackInfo);
    assertEquals(ONLY_40_45, adapter.getSectionLengthAllowed());
  }

  @Test
  public void testGetMinTier() throws Exception {
    StackInfo stackInfo = new StackInfo();
    stackInfo.setGKey(1L);
    // Minimum 2 and maximum 3 differ so that swapping getMinTier and getMaxTier would fail the
    // assertions.
    stackInfo.setMinAndMaxTier(2, 3);
    final StackInfoAdapter adapter = new StackInfoAdapter(stackInfo);
    // The int tiers widen to long to match the 2L and 3L literals in assertEquals(long, long).
    assertEquals(2L, adapter.getMinTier());
    assertEquals(3L, adapter.getMaxTier());
  }

  @Test
  public void testGetBinName() throws Exception {
    final String name = "stackNameX";
    StackInfo stackInfo = new StackInfo();
    stackInfo.setGKey(1L);
    // The name is passed as a separate literal; assertSame still holds because identical string
    // literals are interned to one object.
    stackInfo.setName("stackNameX");
    final StackInfoAdapter adapter = new StackInfoAdapter(stackInfo);
    assertSame(name, adapter.getBinName());
  }

}
