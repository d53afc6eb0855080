/*
 * Tests for StackLengthAllowedAdapter covering the field map, the value-to-boolean rule and the
 * default for lengths without a field.
 */
package com.talbero.yard.business.stow2.model;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.ValueSource;

import java.util.Map;

import org.junit.Test;

import static com.talbero.argo.business.atoms.EquipNominalLengthEnum.NOM20;
import static com.talbero.argo.business.atoms.EquipNominalLengthEnum.NOM51;
import static com.talbero.yard.business.stow2.model.StackLengthAllowedAdapter.MAP;
import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.replay;
import static org.easymock.EasyMock.verify;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@SuppressWarnings("ReuseOfLocalVariable")
public class StackLengthAllowedAdapterSaTestSuite {

  @SuppressWarnings("ObjectEquality")
  @Test
  public void testMap() {
    final Map<EquipNominalLengthEnum, MetafieldId> map = MAP;
    // Counting distinct values as well as entries shows no two lengths share an override field:
    // eight keys and eight distinct fields.
    assertEquals(8L, map.values().stream().distinct().count());
    assertEquals(8L, map.size());
  }

  @Test
  public void testIsLengthAllowed() {
    final EquipNominalLengthEnum length = NOM20;
    final MetafieldId metafield = MAP.get(length);
    final ValueSource mockValueSource = createMock(ValueSource.class);
    // One expectation answers three successive calls with true, false and null; each chained
    // andReturn defaults to one call, so verify requires exactly three reads.
    expect(mockValueSource.getFieldValue(metafield))
        .andReturn(true)
        .andReturn(false)
        .andReturn(null);
    replay(mockValueSource);
    final StackLengthAllowedAdapter stackLengths = new StackLengthAllowedAdapter(mockValueSource);
    assertTrue(stackLengths.isLengthAllowedForStack(length));
    assertFalse(stackLengths.isLengthAllowedForStack(length));
    // A null field value is treated as not allowed.
    assertFalse(stackLengths.isLengthAllowedForStack(length));
    verify(mockValueSource);
  }

  @Test
  public void testNullParameter() {
    final ValueSource mockValueSource = createMock(ValueSource.class);
    // Replaying a mock with no expectations makes any getFieldValue call throw, so this test
    // proves the value source is never read.
    replay(mockValueSource);
    final StackLengthAllowedAdapter stackLengthAllowed = new StackLengthAllowedAdapter(mockValueSource);
    assertTrue(stackLengthAllowed.isLengthAllowedForStack(null));
    verify(mockValueSource);
  }

  @Test
  public void testUnrecognizedEquipLength() {
    final ValueSource mockValueSource = createMock(ValueSource.class);
    replay(mockValueSource);
    final StackLengthAllowedAdapter stackLengthAllowed = new StackLengthAllowedAdapter(mockValueSource);
    // NOM51 has no entry in MAP, so it is allowed without consulting the value source.
    assertTrue(stackLengthAllowed.isLengthAllowedForStack(NOM51));
    verify(mockValueSource);
  }

}
