/*
 * Exercises the ranking rules of PreferredTpCollector with stub YardStack subclasses that override
 * only the status chars, the asynchronous flag and the gkey. Four stubs, two asynchronous rack TPs
 * and two synchronous non-rack TPs, carry status strings that the assertions show pass the
 * filters. Two more stubs are temp blocked or have men working. Each scenario builds a fresh
 * collector for an asynchronous transfer-type request and checks list size and membership after
 * each add, tracing eviction, refusal and coexistence of AGV and plan entries.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.framework.test.BaseTestCase;
import com.talbero.optimization.portal.queueing.QueueServerClass;
import com.talbero.yard.business.model.YardStack;

import org.jetbrains.annotations.NotNull;

public class PreferredTpCollectorSaTestSuite extends BaseTestCase {


  public PreferredTpCollectorSaTestSuite(@NotNull String inTestName) {
    super(inTestName);
  }


  public void testBasicFunctionality() throws Exception {

    final YardStack tp1Rack = new YardStack() {
      @Override
      public String getStackStatusChars() {
        String emptyStackStatusChars = StackStatusUtils.getEmptyStatusChars();
        String newStatusChars = StackStatusUtils.getStatusCharsTransferType(emptyStackStatusChars, 'D');
        return newStatusChars;

      }

      @Override
      public boolean isAsynchronousTp() {
        return true;
      }

      @Override
      public Long getAbnGkey() {
        return 1L;
      }
    };
    final YardStack tp2NonRack = new YardStack() {
      @Override
      public String getStackStatusChars() {
        String emptyStackStatusChars = StackStatusUtils.getEmptyStatusChars();
        String newStatusChars = StackStatusUtils.getStatusCharsTransferType(emptyStackStatusChars, 'D');
        return newStatusChars;

      }

      @Override
      public boolean isAsynchronousTp() {
        return false;
      }

      @Override
      public Long getAbnGkey() {
        return 2L;
      }
    };
    final YardStack tp3NonRack = new YardStack() {
      @Override
      public String getStackStatusChars() {
        String emptyStackStatusChars = StackStatusUtils.getEmptyStatusChars();
        String newStatusChars = StackStatusUtils.getStatusCharsTransferType(emptyStackStatusChars, 'D');
        return newStatusChars;

      }

      @Override
      public boolean isAsynchronousTp() {
        return false;
      }

      @Override
      public Long getAbnGkey() {
        return 3L;
      }
    };
    final YardStack tp4Rack = new YardStack() {
      @Override
      public String getStackStatusChars() {
        String emptyStackStatusChars = StackStatusUtils.getEmptyStatusChars();
        String newStatusChars = StackStatusUtils.getStatusCharsTransferType(emptyStackStatusChars, 'D');
        return newStatusChars;
      }

      @Override
      public boolean isAsynchronousTp() {
        return true;
      }

      @Override
      public Long getAbnGkey() {
        return 4L;
      }
    };

    // The blocked stubs need no asynchronous override, because attemptAdd rejects them before the
    // kind is looked at.
    final YardStack tpTempBlock = new YardStack() {
      @Override
      public String getStackStatusChars() {
        return StackStatusUtils.getStatusCharsForTempBlocked(StackStatusUtils.getEmptyStatusChars(), true);
      }

      @Override
      public Long getAbnGkey() {
        return 5L;
      }
    };

    final YardStack tpMenWorking = new YardStack() {
      @Override
      public String getStackStatusChars() {
        return StackStatusUtils.getStatusCharsForMenWorking(StackStatusUtils.getEmptyStatusChars(), true);
      }

      @Override
      public Long getAbnGkey() {
        return 6L;
      }
    };

    PreferredTpCollector tpCollector = new PreferredTpCollector(QueueServerClass.getAsynchronousTransferTypeRequest(true));
    tpCollector.attemptAdd(tp1Rack, PreferredTpCollector.PreferredTpReason.AGV_AT_TP);
    assertEquals(1,tpCollector.getPreferredTpList().size());

    // Both are dropped by the status filters before any reason handling, so the size stays 1.
    tpCollector.attemptAdd(tpTempBlock,PreferredTpCollector.PreferredTpReason.AGV_AT_TP);
    tpCollector.attemptAdd(tpMenWorking,PreferredTpCollector.PreferredTpReason.AGV_AT_TP);
    assertEquals(1, tpCollector.getPreferredTpList().size()); // No Temp Blocked or Men Working TPs in Preferred list
    assertFalse(tpCollector.getPreferredTpList().contains(tpTempBlock));
    assertFalse(tpCollector.getPreferredTpList().contains(tpMenWorking));


    // tp2 is added as a second AGV entry; being synchronous, it does not match the asynchronous
    // type and evicts nothing.
    tpCollector.attemptAdd(tp2NonRack, PreferredTpCollector.PreferredTpReason.AGV_AT_TP);
    // tp3 is refused: hasAgvBasedTp finds tp1's asynchronous AGV entry, which matches the
    // asynchronous type and so counts.
    tpCollector.attemptAdd(tp3NonRack,PreferredTpCollector.PreferredTpReason.PLAN_TO_TP);
    assertEquals(2, tpCollector.getPreferredTpList().size());
    assertFalse(tpCollector.getPreferredTpList().contains(tp3NonRack));



    // Only a synchronous AGV entry exists here, and the expectation that tp3 gets in depends on
    // hasAgvBasedTp skipping it under a hard asynchronous requirement.
    tpCollector = new PreferredTpCollector(QueueServerClass.getAsynchronousTransferTypeRequest(true));
    tpCollector.attemptAdd(tp2NonRack, PreferredTpCollector.PreferredTpReason.AGV_AT_TP);
    tpCollector.attemptAdd(tp3NonRack,PreferredTpCollector.PreferredTpReason.PLAN_TO_TP);
    assertEquals(2, tpCollector.getPreferredTpList().size());
    assertTrue(tpCollector.getPreferredTpList().contains(tp3NonRack));

    tpCollector = new PreferredTpCollector(QueueServerClass.getAsynchronousTransferTypeRequest(true));

    tpCollector.attemptAdd(tp2NonRack,PreferredTpCollector.PreferredTpReason.AGV_AT_TP);
    assertEquals(1,tpCollector.getPreferredTpList().size());

    // tp1's plan entry is accepted because the synchronous AGV entry is skipped as in the previous
    // scenario; tp3 then makes three.
    tpCollector.attemptAdd(tp1Rack,PreferredTpCollector.PreferredTpReason.PLAN_TO_TP);
    assertEquals(2,tpCollector.getPreferredTpList().size());

    tpCollector.attemptAdd(tp3NonRack,PreferredTpCollector.PreferredTpReason.PLAN_TO_TP);
    assertEquals(3,tpCollector.getPreferredTpList().size());

    tpCollector = new PreferredTpCollector(QueueServerClass.getAsynchronousTransferTypeRequest(true));

    tpCollector.attemptAdd(tp1Rack,PreferredTpCollector.PreferredTpReason.PLAN_TO_TP);
    assertEquals(1,tpCollector.getPreferredTpList().size());

    // tp4's AGV entry matches the asynchronous type, so the earlier PLAN_TO_TP entry for tp1 is
    // evicted, leaving only tp4.
    tpCollector.attemptAdd(tp4Rack, PreferredTpCollector.PreferredTpReason.AGV_AT_TP);
    assertEquals(1,tpCollector.getPreferredTpList().size());
    assertFalse(tpCollector.getPreferredTpList().contains(tp1Rack));
    assertTrue(tpCollector.getPreferredTpList().contains(tp4Rack));


    tpCollector = new PreferredTpCollector(QueueServerClass.getAsynchronousTransferTypeRequest(true));
    tpCollector.attemptAdd(tp1Rack,PreferredTpCollector.PreferredTpReason.PLAN_TO_TP);
    assertEquals(1,tpCollector.getPreferredTpList().size());
    // A synchronous AGV entry does not match the asynchronous type, so tp1's plan entry survives
    // alongside it.
    tpCollector.attemptAdd(tp2NonRack,PreferredTpCollector.PreferredTpReason.AGV_AT_TP);
    assertEquals(2,tpCollector.getPreferredTpList().size());
    assertTrue(tpCollector.getPreferredTpList().contains(tp1Rack));
    assertTrue(tpCollector.getPreferredTpList().contains(tp2NonRack));
  }
}
