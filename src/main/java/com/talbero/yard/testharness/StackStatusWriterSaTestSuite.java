/*
 * Integration tests that write a transtainer-block yard model with stack status settings and read
 * the StackStatus records back in a session. They check the record count, the character positions
 * set by the temp-blocked, rack and men-working helpers, and the bin each record belongs to. They
 * also check that conflicting or invalid settings raise errors.
 */
package com.talbero.yard.testharness;

import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;

public class StackStatusWriterSaTestSuite
    extends BaseN4Test {

  /**
   * Lets a test declare the exception or message it expects; the default expects none.
   */
  @Rule
  public final ExpectedException _exceptionRule = ExpectedException.none();

  @Override
  protected Collection<TestFixture> getFixtures() {
    return Collections.singleton(YardFixture.INSTANCE);
  }

  @Test
  public void testTempBlocked() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    // Three ranges of different shape: rows 1 to 3 of T, one row of A, and a single stack of A.
    // The test expects them to cover six stacks in all.
    yardModel.withTempBlocked(yardModel.rows("T", 1, 3));
    yardModel.withTempBlocked(yardModel.row("A", 2));
    yardModel.withTempBlocked(yardModel.stack("A", 3, 1));
    harness().writeModel(yardModel);
    session().openAndRun(() -> {
      DomainQuery dq = QueryUtils.createDomainQuery("StackStatus");
      List<StackStatus> list = getHibernateApi().findEntitiesByDomainQuery(dq);
      Assert.assertEquals("stack status entity count", 6, list.size());
      for (StackStatus stackStatus : list) {
        String status = stackStatus.getStackstatusStatusChars();
        Assert.assertEquals('X', status.charAt(0));
        // A trimmed length of 1 means the 'X' at index 0 is the only non-blank character.
        Assert.assertEquals(1, status.trim().length());
      }
      Set<String> binNames = list.stream().map(StackStatus::getStackstatusBinName).collect(Collectors.toSet());
      Assert.assertTrue(binNames.contains("T0051"));
      Assert.assertTrue(binNames.contains("A005A"));
      Assert.assertTrue(binNames.contains("A003B"));
    });
  }

  @Test
  public void testRackAndTempBlocked() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    // Temp blocked and rack on the same stack use different indexes, so they combine into one
    // record instead of conflicting.
    yardModel.withTempBlocked(yardModel.stack("T", 3, 1));
    yardModel.withRacks(yardModel.stack("T", 3, 1));
    harness().writeModel(yardModel);
    session().openAndRun(() -> {
      DomainQuery dq = QueryUtils.createDomainQuery("StackStatus");
      List<StackStatus> list = getHibernateApi().findEntitiesByDomainQuery(dq);
      Assert.assertEquals("stack status entity count", 1, list.size());
      StackStatus stackStatus = list.get(0);
      String statusString = stackStatus.getStackstatusStatusChars();
      Assert.assertEquals("expecting temp blocked", 'X', statusString.charAt(0));
      // The rack status sits at index 6 of the string.
      Assert.assertEquals("expecting rack", 'R', statusString.charAt(6));
      Assert.assertEquals("expecting block name", "T0051", stackStatus.getStackstatusBinName());
    });
  }

  @Test
  public void testConflictingStackStatus() {
    // Both settings target index 0 of stack T 3 1, so createStatusString throws while the model is
    // being written.
    _exceptionRule.expectMessage("conflicting stack status at this character index");
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    yardModel.withTempBlocked(yardModel.stack("T", 3, 1));
    yardModel.withStackStatus(yardModel.stack("T", 3, 1), 0, 'P');
    harness().writeModel(yardModel);
  }

  @Test
  public void testRackInStowageBlock() {
    // withRacks on a stack of block A is expected to throw IllegalArgumentException while the
    // model is built, before any write.
    _exceptionRule.expect(IllegalArgumentException.class);
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    yardModel.withRacks(yardModel.stack("A", 1, 1));
  }

  @Test
  public void testMenWorkingStatus() {
    YardModel yardModel = YardModelFactory.smallTranstainerBlock();
    yardModel.withMenWorking(yardModel.stack("A", 2, 1));
    harness().writeModel(yardModel);
    session().openAndRun(() -> {
      DomainQuery dq = QueryUtils.createDomainQuery("StackStatus");
      List<StackStatus> list = getHibernateApi().findEntitiesByDomainQuery(dq);
      Assert.assertEquals("stack status entity count", 1, list.size());
      StackStatus stackStatus = list.get(0);
      // Checks men-working through StackStatusUtils instead of a fixed index, then checks that the
      // record points at the bin whose gkey the model gives for stack A 2 1.
      Assert.assertTrue(StackStatusUtils.isMenWorking(stackStatus.getStackstatusStatusChars()));
      Assert.assertEquals("incorrect bin gkey", yardModel.getStackGkey("A", 2, 1), stackStatus.getStackstatusBin().getAbnGkey());
    });
  }
}
