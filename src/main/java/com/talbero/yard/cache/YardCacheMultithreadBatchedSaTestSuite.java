/*
 * JUnit 3 test case that builds a fresh WorkInstruction domain query before each test and clears
 * it afterwards. suite() collects every public test method of this class through TestSuite.
 */
package com.talbero.yard.cache;

import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.test.BaseTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

public class YardCacheMultithreadBatchedSaTestSuite extends BaseTestCase {

    private DomainQuery _domainQuery;

    public YardCacheMultithreadBatchedSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(YardCacheMultithreadBatchedSaTestSuite.class);
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        // Clearing the field after super.tearDown drops the query, so each test starts with the
        // one setUp creates.
        _domainQuery = null;
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        _domainQuery = QueryUtils.createDomainQuery("WorkInstruction");
    }

    public void testSqlserverEightKbLimit() {

    }

}
