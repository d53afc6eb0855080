/*
 * Checks that bean lovFactory fills two of the yard's lists of values from stored data. The test
 * creates a bin model with a unique name, makes it the thread yard's model, adds an origin
 * transform and a berth model built from a small tab-separated text, then inside a ZK request on
 * index.zul fetches each list and compares its labels.
 */
package com.talbero.yard.presentation;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.lovs.search.MasterKeyLovSearchCriteria;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardOriginTransform;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.zk.InZk;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The yard's lists of values fill from stored data, as a form's list asks bean lovFactory for them. */
public class YardLovFactoryTest {

    /**
     * The embedded ZK server is started once for the class; InZk.get below runs requests against
     * it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        InZk.start();
    }

    /**
     * Needs a request context, so it is called only from inside InZk.get; the key's own parameter
     * map is passed as the master-key criteria.
     */
    private static List<String> labels(LovKey inKey) {
        RequestContext rc = PresentationContextUtils.getRequestContext();
        List<String> labels = new ArrayList<>();
        for (LovValue value : ((LovFactory) PortalApplicationContext.getBean("lovFactory")).fetchLov(inKey, rc)
                .getCollection(rc, new MasterKeyLovSearchCriteria(inKey.getParameterMap()))) {
            labels.add(value.getLabel());
        }
        return labels;
    }

    @Test
    public void berthModelsAndOriginTransformsAreListed() throws Throwable {
        Yard yard = ContextHelper.getThreadYard();
        // The nanoTime suffix keeps the model's name apart from models stored by earlier runs.
        YardBinModel model = YardBinModel.findOrCreateYardBinModel("LOV" + System.nanoTime(), yard);
        yard.setYrdBinModel(model);
        YardOriginTransform.createOriginTransform(model, "ORIGIN1");
        ((IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade")).updateOrCreateBerthModelForOneYardBinModel(ContextHelper.getThreadUserContext(),
                MessageCollectorFactory.createMessageCollector(), model.getAbnGkey(), "#NAME\tQUAY1\n#LENGTH\t600\n".getBytes(StandardCharsets.UTF_8));
        // The berth model text names QUAY1 with length 600; the lists are fetched inside a request
        // on index.zul so a request context exists.
        InZk.get("index.zul", inExec -> {
            // Each list must hold exactly one label, the one stored for this test's model.
            Assert.assertEquals(List.of("QUAY1"), labels(YardLovFactory.BERTH_MODELS));
            Assert.assertEquals(List.of("ORIGIN1"), labels(YardLovFactory.ALL_YARD_ORIGIN_TRANSFORMS));
        });
    }
}
