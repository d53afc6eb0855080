/*
 * Round-trips a bin name table through SNX. A fresh yard bin model gets a table named ROWS that
 * maps logical position 1 to R1. The model is then exported, retargeted to another yard and
 * imported. The copy must carry the same table and name.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.util.EntityXmlStream;
import com.talbero.framework.server.YardPlatform;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinNameTable;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.Assert;
import org.junit.Test;

import java.io.Serializable;

/** A yard model with a bin name table, exported to SNX, imports again with its table and names. */
public class SnxBinNameTableTest {

    @Test
    public void testBinNameTableExportedThenImported() throws Exception {
        YardPlatform.start();
        // The nanoTime suffix makes the model name differ from run to run, so findOrCreate makes a
        // new model rather than reusing an old one.
        YardBinModel model = YardBinModel.findOrCreateYardBinModel("BNT" + System.nanoTime(), ContextHelper.getThreadYard());
        BinNameTable table = BinNameTable.createBinNameTable(1L, "ROWS", model);
        BinName.findOrCreateBinName(table, 1L, "R1");
        Document doc = new SAXBuilder().build(new EntityXmlStream("YardBinModel", new Serializable[]{model.getAbnGkey()}, "snx", null));

        Yard other = Yard.findOrCreateYard("B" + System.nanoTime() % 100000, "snx copy", ContextHelper.getThreadFacility());
        // Pointing the exported model at a new yard makes the import build a second model, which
        // the assertNotSame below confirms.
        doc.getRootElement().getChild("yard-model").setAttribute("owning-yard-code", other.getYrdId());
        ArgoUtils.importSnx(doc, ContextHelper.getThreadUserContext());

        YardBinModel copy = SnxYardBinModelImporter.getYardBinModel(model.getAbnName());
        Assert.assertNotSame(model, copy);
        BinNameTable copied = BinNameTable.findBinNameTableFromUserName("ROWS", copy);
        Assert.assertNotNull(copied);
        // Position 1 must map back to R1 in the imported table.
        Assert.assertEquals("R1", copied.findBinNameFromLogicalPosition(1L).getBnmUserName());
    }
}
