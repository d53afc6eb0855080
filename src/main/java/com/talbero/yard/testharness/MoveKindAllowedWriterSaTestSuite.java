/*
 * Integration tests that write a small yard model through the harness and then read back the saved
 * MoveKindAllowed entities in a session. The transtainer-block model is expected to give five
 * records. Stack T0051 lies in a range set on rows 1 to 3 of block T and must allow exactly the
 * configured kinds there, while T0071 keeps the full default list. The straddle-block model is
 * expected to give no records, which is what the writer produces when no transfer zone is defined.
 */
package com.talbero.yard.testharness;

import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.xps.model.MoveKindAllowed;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

import static com.talbero.argo.business.atoms.WiMoveKindEnum.RailLoad;
import static com.talbero.argo.business.atoms.WiMoveKindEnum.VeslDisch;
import static com.talbero.argo.business.atoms.WiMoveKindEnum.VeslLoad;
import static com.talbero.argo.business.atoms.WiMoveKindEnum.YardMove;

public class MoveKindAllowedWriterSaTestSuite
    extends BaseN4Test {
  
  @Override
  protected Collection<TestFixture> getFixtures() {
    // YardFixture is the only fixture these tests set up.
    return Collections.singleton(YardFixture.INSTANCE);
  }

  @Test
  public void testWithMoveKindAllowedDefault() {
    // No explicit ranges, so every record should carry the full default list from setDefaults.
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    harness().writeModel(yardModel);
    session().openAndRun(() -> {
      DomainQuery dq = QueryUtils.createDomainQuery("MoveKindAllowed");
      List<MoveKindAllowed> list = getHibernateApi().findEntitiesByDomainQuery(dq);
      Assert.assertEquals("move kind allowed entity count", 5, list.size());
      for (MoveKindAllowed moveKindAllowed : list) {
        String binName = moveKindAllowed.getMovekindallowedBinName();
        // Turns the writer's default list into varargs so each of its nine kinds is checked on
        // every record.
        assertMoveKindAllowed(binName, moveKindAllowed, MoveKindAllowedWriter.ALL_WI_MOVE_KINDS.toArray(new WiMoveKindEnum[0]));
      }
    });
  }

  @Test
  public void testWithMoveKindAllowedStraddleBlock() {
    YardModel yardModel = YardModelFactory.smallStraddleBlock();
    harness().writeModel(yardModel);
    session().openAndRun(() -> {
      DomainQuery dq = QueryUtils.createDomainQuery("MoveKindAllowed");
      List<MoveKindAllowed> list = getHibernateApi().findEntitiesByDomainQuery(dq);
      // Zero records means nothing was saved for this model.
      Assert.assertEquals("move kind allowed entity count", 0, list.size());
    });
  }

  @Test
  public void testWithMoveKindAllowed() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    // Restricts rows 1 to 3 of block T to vessel load.
    yardModel.withMoveKindAllowed(yardModel.rows("T", 1, 3), VeslLoad);
    harness().writeModel(yardModel);
    session().openAndRun(() -> {
      DomainQuery dq = QueryUtils.createDomainQuery("MoveKindAllowed");
      List<MoveKindAllowed> list = getHibernateApi().findEntitiesByDomainQuery(dq);
      Assert.assertEquals("move kind allowed entity count", 5, list.size());
      for (MoveKindAllowed moveKindAllowed : list) {
        String binName = moveKindAllowed.getMovekindallowedBinName();
        if ("T0051".equals(binName)) {
          assertMoveKindAllowed(binName, moveKindAllowed, VeslLoad);
          // RailLoad is in the default list, so its absence shows that the explicit range replaced
          // the defaults instead of adding to them.
          assertMoveKindNotAllowed(binName, moveKindAllowed, RailLoad);
        }
        else if ("T0071".equals(binName)) {
          // T0071 still allows every default kind, so it falls outside the configured rows.
          assertMoveKindAllowed(binName, moveKindAllowed, MoveKindAllowedWriter.ALL_WI_MOVE_KINDS.toArray(new WiMoveKindEnum[0]));
        }
      }
    });
  }

  @Test
  public void testWithMoveKindAllowed2() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    // Two calls on the same rows are merged in the writer's set multimap, so T0051 ends up
    // allowing both VeslLoad and VeslDisch but still not RailLoad.
    yardModel.withMoveKindAllowed(yardModel.rows("T", 1, 3), VeslLoad);
    yardModel.withMoveKindAllowed(yardModel.rows("T", 1, 3), VeslDisch);
    harness().writeModel(yardModel);
    session().openAndRun(() -> {
      DomainQuery dq = QueryUtils.createDomainQuery("MoveKindAllowed");
      List<MoveKindAllowed> list = getHibernateApi().findEntitiesByDomainQuery(dq);
      Assert.assertEquals("move kind allowed entity count", 5, list.size());
      for (MoveKindAllowed moveKindAllowed : list) {
        String binName = moveKindAllowed.getMovekindallowedBinName();
        if ("T0051".equals(binName)) {
          assertMoveKindAllowed(binName, moveKindAllowed, VeslLoad, VeslDisch);
          assertMoveKindAllowed(binName, moveKindAllowed, VeslLoad, VeslDisch);
          assertMoveKindNotAllowed(binName, moveKindAllowed, RailLoad);
        }
        else if ("T0071".equals(binName)) {
          assertMoveKindAllowed(binName, moveKindAllowed, MoveKindAllowedWriter.ALL_WI_MOVE_KINDS.toArray(new WiMoveKindEnum[0]));
        }
      }
    });
  }

  @Test
  public void testWithMoveKindAllowed3() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    // A single range carrying three kinds; all three must be allowed on T0051.
    yardModel.withMoveKindAllowed(yardModel.rows("T", 1, 3), VeslLoad, VeslDisch, YardMove);
    harness().writeModel(yardModel);
    session().openAndRun(() -> {
      DomainQuery dq = QueryUtils.createDomainQuery("MoveKindAllowed");
      List<MoveKindAllowed> list = getHibernateApi().findEntitiesByDomainQuery(dq);
      Assert.assertEquals("move kind allowed entity count", 5, list.size());
      for (MoveKindAllowed moveKindAllowed : list) {
        String binName = moveKindAllowed.getMovekindallowedBinName();
        if ("T0051".equals(binName)) {
          assertMoveKindAllowed(binName, moveKindAllowed, VeslLoad, VeslDisch, YardMove);
        }
        else if ("T0071".equals(binName)) {
          assertMoveKindAllowed(binName, moveKindAllowed, MoveKindAllowedWriter.ALL_WI_MOVE_KINDS.toArray(new WiMoveKindEnum[0]));
        }
      }
    });
  }

  /**
   * Fails on the first given kind that the record does not allow, and names the bin and the kind
   * in the message.
   */
  private static void assertMoveKindAllowed(String inBinName, MoveKindAllowed inMoveKindAllowed, WiMoveKindEnum... inWiMoveKindEnum) {
    for (WiMoveKindEnum mk : inWiMoveKindEnum) {
      Assert.assertTrue("MoveKindAllowed setting failed for bin: " + inBinName +  "for move kind: " + mk,inMoveKindAllowed.isMoveKindAllowed(mk));
    }
  }

  /**
   * Mirror of assertMoveKindAllowed: fails on the first given kind that the record does allow.
   */
  private static void assertMoveKindNotAllowed(String inBinName, MoveKindAllowed inMoveKindAllowed, WiMoveKindEnum... inWiMoveKindEnum) {
    for (WiMoveKindEnum mk : inWiMoveKindEnum) {
      Assert.assertFalse("Unexpected MoveKindAllowed setting for bin: " + inBinName +  "for move kind: " + mk,inMoveKindAllowed.isMoveKindAllowed(mk));
    }
  }
}
