/*
 * Reruns the parent hazmat rule tests with the yard's live positionable cache cleared, both after
 * the parent setUp and whenever the parent calls its cache hook. The paired stack polygon test is
 * emptied out here.
 */
package com.talbero.yard.business.stow2.hazmat;

import com.talbero.argo.ContextHelper;
import com.talbero.yard.business.YardTestUtils;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Repeats {@link YardHazmatRuleSaTestSuite} with the live positionable cache of the yard cleared.
 */
public class YardHazmatRuleNoCacheSaTestSuite extends YardHazmatRuleSaTestSuite {
  public YardHazmatRuleNoCacheSaTestSuite(String inS) {
    super(inS);
  }

  public static Test suite() {
    return new TestSuite(YardHazmatRuleNoCacheSaTestSuite.class);
  }

  // Disabled for this suite.
  @Override
  public void testPairedStackPolygonCalculation() { }

  @Override
  protected void setUp() throws Exception {
    super.setUp();
    // A Hibernate session at yard 1111 is opened only to read the thread yard key, and it is
    // closed before the cache is cleared.
    startHibernateAtYard1111();
    Long yardKey = (Long) ContextHelper.getThreadYardKey();
    endHibernate();
    YardTestUtils.clearLivePositionableCacheForYard(yardKey);
  }

  @Override
  protected void manageYardPositionableCacheForTest() {
    Long yardKey = (Long) ContextHelper.getThreadYardKey();
    YardTestUtils.clearLivePositionableCacheForYard(yardKey);
  }
}
