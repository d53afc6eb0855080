package com.talbero.yard.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;

import java.io.Serializable;
import java.util.logging.Logger;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Checks only that the yard model from setUp builds without error; the test body asserts nothing
 * more.
 */
public class TrackPlanBinSaTestSuite extends BaseArgoTestCase {

    public TrackPlanBinSaTestSuite(final String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(TrackPlanBinSaTestSuite.class);
    }

    /**
     * The bin model is configured completely here when the suite is set up.
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();

        //Use the yard 1121 model to test the suite
        startHibernateAtYard1121();

        // Reads the key and compiled model inside a session and then ends it, because the model
        // reader runs outside that session.
        final long yardGkey = getYrd1121().getYrdGkey();
        final byte[] compiledYard = getYrd1121().getYrdCompiledYard();
        endHibernate();

        //Run it through the model reader to get a bin model
        final YardModelReader ymr = new YardModelReader();

        //Run model reader on local copy of model to get yardbinmodel
        final UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, yardGkey);
        // The reader returns the gkey of the new bin model, which is then loaded in a new session.
        final Serializable ybmGkey = ymr.updateOrCreateYardModelFromBinaryFile(userContext, compiledYard, Long.valueOf(yardGkey));

        startHibernateAtYard1121();

        //Set the yard to the newly minted bin model
        final YardBinModel ybm = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, ybmGkey);
        // Link the model inside a session so the change is persisted when endHibernate runs.
        getYrd1121().setBinModel(ybm);

        endHibernate();
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }


    public void testModelGeneration() {
        // Passes whenever setUp completes.
        assertTrue(true);
    }

    protected final Logger logger = Logger.getLogger(this.getClass().getName());

}
