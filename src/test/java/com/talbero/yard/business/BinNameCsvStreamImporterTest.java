/*
 * Imports a small CSV of bin names into a fresh name table and checks what was stored. Each row
 * gives a logical position and a user name. The values are trimmed, a third field pads the name,
 * and a row whose position is not a number is dropped without an error in the collector.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.yard.business.model.YardBinModel;
import org.junit.Assert;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Bin names imported from CSV into a name table of a yard model.
 */
public class BinNameCsvStreamImporterTest {

    @Test
    public void testImportPadsTrimsAndSkipsBadRows() {
        YardPlatform.start();
        Yard yard = ContextHelper.getThreadYard();
        YardBinModel model = YardBinModel.findOrCreateYardBinModel("CSV" + System.nanoTime(), yard);
        BinNameTable table = BinNameTable.createBinNameTable(1L, "ROWS", model);
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();

        // Four rows: " A" must be trimmed; "2,7,3" must come back as "007", seven zero-padded to
        // three characters; "x,bad" has no numeric position and should be skipped.
        String csv = "1, A\n2,7,3\nx,bad\n3,B\n";
        new BinNameCsvStreamImporter(mc, table.getBntGkey()).processStream(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)));

        // The skipped row must not count as an error; the collector's text is the failure message.
        Assert.assertFalse(mc.toString(), mc.hasError());
        // Three names remain, from positions 1, 2 and 3, out of four input rows.
        Assert.assertEquals(3, table.findBinNamesInLogicalOrder().size());
        Assert.assertEquals("A", table.findBinNameFromLogicalPosition(1L).getBnmUserName());
        Assert.assertEquals("007", table.findBinNameFromLogicalPosition(2L).getBnmUserName());
        Assert.assertNotNull(table.findBinNameFromUserName("B"));
    }
}
