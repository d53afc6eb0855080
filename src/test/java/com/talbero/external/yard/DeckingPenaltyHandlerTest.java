/*
 * Checks that a code extension registered with the decking-penalty type id is returned by the yard
 * facade's decking-penalty query. It also checks that the extension class provider turns it into
 * an object that is both a Measure and an EDeckingPenaltyHandler. A library extension is written
 * alongside it, so the query must tell the two apart by type. LongStayPenalty is the class the
 * penalty extension is named after.
 */
package com.talbero.external.yard;

import com.talbero.argo.ContextHelper;
import com.talbero.extension.business.Extension;
import com.talbero.extension.invocation.dynamiccode.IExtensionClassProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.typedkey.TypedKey;
import com.talbero.optimization.rise.objective.measure.Measure;
import com.talbero.optimization.rise.objective.measure.MeasureType;
import com.talbero.yard.extension.YardDeckingPenaltyExtensionTypes;
import com.talbero.yard.portal.IYardBizFacade;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Custom decking penalties are code extensions of type DECKING_PENALTY_CODE_EXTENSION, listed through the yard
 * facade's query and loaded as optimization measures.
 */
public class DeckingPenaltyHandlerTest {

    /** A penalty extension's class as its code declares it. */
    public static class LongStayPenalty extends AbstractDeckingPenaltyHandler {
        /**
         * The measure's key is a double key, which agrees with the DOUBLE measure type below.
         */
        public TypedKey getKey() {
            return TypedKey.doubleKey("LongStayPenalty");
        }

        public MeasureType getMeasureType() {
            return MeasureType.DOUBLE;
        }
    }

    @Test
    public void testPenaltyExtensionsListedAndLoadedAsMeasures() {
        YardPlatform.start();
        // The extension writes, the query and the instance lookup all run inside one persistence
        // unit of work opened for the thread's user context.
        new PersistenceTemplate(ContextHelper.getThreadUserContext()).invokeRunnable(() -> {
            Extension.createOrUpdate(LongStayPenalty.class.getName(), ExtensionLanguageEnum.GROOVY,
                    YardDeckingPenaltyExtensionTypes.DECKING_PENALTY_CODE_EXTENSION.getTypeId(), null, null);
            // This second extension has another type ("LIBRARY"), so the count of one below shows
            // that the query filters by the penalty type.
            Extension.createOrUpdate("SomeLibrary", ExtensionLanguageEnum.GROOVY, "LIBRARY", null, null);
            List<?> found = HibernateApi.getInstance().findEntitiesByDomainQuery(((IYardBizFacade) Roastery.getBean("yardBizFacade"))
                    .getDeckingPenaltyExtensionQueryForBroadestViewableScope(ContextHelper.getThreadUserContext(),
                            MessageCollectorFactory.createMessageCollector()));
            assertEquals(1, found.size());
            // The provider turns the single found extension into an instance of its class, and
            // both interface checks must hold for that one object.
            Object handler = ((IExtensionClassProvider) Roastery.getBean("extensionClassProvider"))
                    .getExtensionClassInstance((Extension) found.get(0));
            assertTrue(handler instanceof Measure && handler instanceof EDeckingPenaltyHandler);
        }).throwIfError();
    }
}
