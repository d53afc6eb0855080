/*
 * Imports a tab-separated berths text into a fresh yard model through the yard facade, checks the
 * berths and berth model it built, then writes the text back. The facade call fills both the yard
 * model's berths and the complex's berth model, and the writer reads them back. The yard must
 * point at the model before import, and the export runs only after the import succeeded.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.portal.IYardBizFacade;
import org.junit.Assert;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A berths text file builds the berths of a yard model and the complex's berth model, and is written back.
 */
public class BerthsTextFileTest {

    @Test
    public void testImportThenExportBerths() {
        YardPlatform.start();
        UserContext uc = ContextHelper.getThreadUserContext();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade facade = (IYardBizFacade) Roastery.getBean("yardBizFacade");
        Yard yard = ContextHelper.getThreadYard();
        // The nanoTime suffix gives each run a new model name, so berths from earlier runs are not
        // found with it.
        YardBinModel model = YardBinModel.findOrCreateYardBinModel("BTH" + System.nanoTime(), yard);
        // Set before import and export, which find the model through the yard.
        yard.setYrdBinModel(model);
        String text = "#NAME\tQUAY1\n#LENGTH\t600\n#BERTH\t0\t250\tB1\n#BERTH\t250\t600\tB2\n";

        facade.updateOrCreateBerthModelForOneYardBinModel(uc, mc, model.getAbnGkey(), text.getBytes(StandardCharsets.UTF_8));
        // The collector's text is the failure message, so a failed import shows its errors.
        Assert.assertFalse(mc.toString(), mc.hasError());

        List<Berth> berths = Berth.findBerthsInYardModelOrderBySequence(model);
        Assert.assertEquals(2, berths.size());
        Assert.assertEquals("B1", berths.get(0).getAbnName());
        // The file's 250 comes back as 25000.0, so the file's values are multiplied by 100.
        Assert.assertEquals(25000.0, berths.get(0).getAbnPolygon().getEnvelopeInternal().getMaxX(), 0.001);
        BerthModel berthModel = BerthModel.findBerthModelFromComplexKey(yard.getYrdFacility().getFcyComplex().getCpxGkey());
        // The same factor as above: #LENGTH 600 becomes 60000.0 cm.
        Assert.assertEquals(60000.0, berthModel.getBrmLengthCm(), 0.001);

        String written = new String(facade.generateBerthsTextFileForYard(uc, mc, yard.getYrdGkey()), StandardCharsets.UTF_8);
        Assert.assertTrue(written, written.contains("B1") && written.contains("B2") && written.contains("#BERTH"));

        // a writer that fails on a yard model without yard returns no file, not the one it wrote before
        BerthsTextFileWriter writer = new BerthsTextFileWriter();
        Assert.assertTrue(writer.getBerthsTextBytesGivenBerthModel(berthModel, model).length > 0);
        // The second model is created with a null yard, the case the comment above describes.
        Assert.assertEquals(0, writer.getBerthsTextBytesGivenBerthModel(berthModel, YardBinModel.createYardBinModel("NY" + System.nanoTime(), null)).length);
    }
}
