/*
 * Ignored JUnit class whose one test only checks that a newly constructed Date is non-null.
 */
package com.talbero.yard.presentation.models;

import java.util.Date;

import junit.framework.Assert;

import org.junit.Ignore;
import org.junit.Test;

@Ignore
public class YardViewModelSaTestSuite {

    @Test
    public void testDate(){
        Date date = new Date();
        Assert.assertNotNull(date);
    }
}
