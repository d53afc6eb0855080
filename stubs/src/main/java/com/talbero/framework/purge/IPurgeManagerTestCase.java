/* Stand-in for the platform's com.talbero.framework.purge.IPurgeManagerTestCase, which is not in this tree. */
package com.talbero.framework.purge;

import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.query.DomainQuery;
import junit.framework.Assert;

/** Checks shared by the tests of purge managers. */
public interface IPurgeManagerTestCase {
    /** The purge query has the shape of inExpected: the same entity, fields, orderings and number of predicates. */
    default void verifyQueryText(DomainQuery inActual, DomainQuery inExpected) {
        Assert.assertNotNull("no purge query", inActual);
        Assert.assertEquals("entity", inExpected.getEntityName(), inActual.getEntityName());
        Assert.assertEquals("fields", String.valueOf(inExpected.getMetafieldIds()), String.valueOf(inActual.getMetafieldIds()));
        Assert.assertEquals("predicates", inExpected.getDqPredicates().size(), inActual.getDqPredicates().size());
        Assert.assertEquals("orderings", inExpected.getDqOrderings().size(), inActual.getDqOrderings().size());
        for (int i = 0; i < inExpected.getDqOrderings().size(); i++) {
            Ordering expected = inExpected.getDqOrderings().get(i);
            Assert.assertEquals("ordering " + i, expected.toString(), inActual.getDqOrderings().get(i).toString());
        }
    }
}
