/*
 * Unit tests checking that DeckingContainerAdapter passes each container attribute straight
 * through from a mocked IDeckingContainer. Every test follows the same sequence: create the mock,
 * record one attribute call plus one getUfvGkey call, switch to replay, build the adapter, compare
 * one getter's result with the recorded value, then verify. Because verifyAll checks call counts,
 * a test also fails if the attribute or the gkey is read more or fewer times than once across
 * construction and the single getter call.
 */
package com.talbero.yard.business.stow2.model;

import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.deckingengine.model.IDeckingContainer;

import org.easymock.EasyMockSupport;
import org.junit.Test;

import static org.easymock.EasyMock.expect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Extending EasyMockSupport makes createMock register each mock, so replayAll and verifyAll act on
 * all of them together.
 */
public class DeckingContainerAdapterSaTestSuite extends EasyMockSupport {


  @Test
  public void testGetDoorDirection() {
    final IDeckingContainer container = createMock(IDeckingContainer.class);
    expect(container.getDoorDirection()).andReturn(DoorDirectionEnum.ANY).once();
    // The gkey expectation appears in every test although no assertion reads it; without it, any
    // getUfvGkey call made while the adapter is built or queried would be unexpected and the mock
    // would throw.
    expect(container.getUfvGkey()).andReturn(1L).once();
    // replayAll must come before the adapter is constructed, because in record state the mock
    // returns default values instead of the recorded ones.
    replayAll();
    final DeckingContainerAdapter adapter = new DeckingContainerAdapter(container);
    assertEquals(DoorDirectionEnum.ANY, adapter.getDoorDirection());

    // Fails if either expected call was not made, so a getter that did not consult the wrapped
    // container would be caught here.
    verifyAll();
  }

  @Test
  public void testIsRequirePower() {
    final IDeckingContainer container = createMock(IDeckingContainer.class);
    expect(container.isReefer()).andReturn(true).once();
    expect(container.getUfvGkey()).andReturn(1L).once();
    replayAll();
    final DeckingContainerAdapter adapter = new DeckingContainerAdapter(container);
    // isRequirePower is expected to be answered from isReefer; only the true case is exercised.
    assertTrue(adapter.isRequirePower());

    verifyAll();
  }

  @Test
  public void testGetTankRailType() {
    final IDeckingContainer container = createMock(IDeckingContainer.class);
    expect(container.getTankRails()).andReturn(TankRailTypeEnum.BOTH).once();
    expect(container.getUfvGkey()).andReturn(1L).once();
    replayAll();
    final DeckingContainerAdapter adapter = new DeckingContainerAdapter(container);
    assertEquals(TankRailTypeEnum.BOTH, adapter.getTankRailType());

    verifyAll();
  }

  @Test
  public void testGetEquipIsoGroup() {
    final IDeckingContainer container = createMock(IDeckingContainer.class);
    expect(container.getEquipIsoGroup()).andReturn(EquipIsoGroupEnum.GP).once();
    expect(container.getUfvGkey()).andReturn(1L).once();
    replayAll();
    final DeckingContainerAdapter adapter = new DeckingContainerAdapter(container);
    assertEquals(EquipIsoGroupEnum.GP, adapter.getEquipIsoGroup());

    verifyAll();
  }

  @Test
  public void testIsUnitOOG() {
    final IDeckingContainer container = createMock(IDeckingContainer.class);
    expect(container.isOog()).andReturn(true).once();
    expect(container.getUfvGkey()).andReturn(1L).once();
    replayAll();
    final DeckingContainerAdapter adapter = new DeckingContainerAdapter(container);
    assertTrue(adapter.isUnitOOG());

    verifyAll();
  }

  @Test
  public void testIsUnitOpen() {
    final IDeckingContainer container = createMock(IDeckingContainer.class);
    expect(container.isOpenTop()).andReturn(true).once();
    expect(container.getUfvGkey()).andReturn(1L).once();
    replayAll();
    final DeckingContainerAdapter adapter = new DeckingContainerAdapter(container);
    assertTrue(adapter.isUnitOpen());

    verifyAll();
  }

  @Test
  public void testGetBasicLength() {
    final IDeckingContainer container = createMock(IDeckingContainer.class);
    // Basic and nominal length are separate enums: this test ties getBasicLength to getBasicLen,
    // and the next ties getNominalLength to getNomLength.
    expect(container.getBasicLen()).andReturn(EquipBasicLengthEnum.BASIC40).once();
    expect(container.getUfvGkey()).andReturn(1L).once();
    replayAll();
    final DeckingContainerAdapter adapter = new DeckingContainerAdapter(container);
    assertEquals(EquipBasicLengthEnum.BASIC40, adapter.getBasicLength());

    verifyAll();
  }

  @Test
  public void testGetNominalLength() {
    final IDeckingContainer container = createMock(IDeckingContainer.class);
    expect(container.getNomLength()).andReturn(EquipNominalLengthEnum.NOM40).once();
    expect(container.getUfvGkey()).andReturn(1L).once();
    replayAll();
    final DeckingContainerAdapter adapter = new DeckingContainerAdapter(container);
    assertEquals(EquipNominalLengthEnum.NOM40, adapter.getNominalLength());

    verifyAll();
  }

  @Test
  public void testGetNominalHeight() {
    final IDeckingContainer container = createMock(IDeckingContainer.class);
    expect(container.getNomHeight()).andReturn(EquipNominalHeightEnum.NOM80).once();
    expect(container.getUfvGkey()).andReturn(1L).once();
    replayAll();
    final DeckingContainerAdapter adapter = new DeckingContainerAdapter(container);
    assertEquals(EquipNominalHeightEnum.NOM80, adapter.getNominalHeight());

    verifyAll();
  }

  @Test
  public void testGetReeferType() {
    final IDeckingContainer container = createMock(IDeckingContainer.class);
    expect(container.getReeferType()).andReturn(EquipRfrTypeEnum.INTEG_AIR).once();
    expect(container.getUfvGkey()).andReturn(1L).once();
    replayAll();
    final DeckingContainerAdapter adapter = new DeckingContainerAdapter(container);
    assertEquals(EquipRfrTypeEnum.INTEG_AIR, adapter.getReeferType());

    verifyAll();
  }
}
