/*
 * Checks that the bin coordinate details table lists a stack block's polygon vertices in order. A
 * block is made through the facade, and its coordinate details are created from its polygon. The X
 * and Y columns read through column are then compared with the polygon's own coordinates.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinCoordinateDetail;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.business.YardBizFacadeTest;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.framework.persistence.HibernateApi;
import org.junit.Assert;
import org.junit.Test;
import com.vividsolutions.jts.geom.Coordinate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.talbero.yard.presentation.ui.YardModelFormsTest.column;

/** The bin coordinate details table shows each vertex's X and Y, synthesized from the bin the detail belongs to. */
public class BinCoordinateDetailsTableTest {

    @Test
    public void tableShowsTheVertexCoordinates() throws Exception {
        YardPlatform.start();
        IYardBizFacade facade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        // The name carries the current nanoTime, so each run gets a new model instead of finding
        // one a previous run left.
        YardBinModel model = YardBinModel.findOrCreateYardBinModel("BCD" + System.nanoTime(), ContextHelper.getThreadYard());
        Serializable blockGkey = facade.createOrUpdateStackBlock(ContextHelper.getThreadUserContext(), MessageCollectorFactory.createMessageCollector(),
                model.getAbnGkey(), null, YardBizFacadeTest.blockChanges("BC1"), 0.0, 0.0);
        AbstractBin block = HibernateApi.getInstance().load(AbstractBin.class, blockGkey);
        // Called with the block's own polygon, so the stored details and the expected lists below
        // come from the same geometry.
        BinCoordinateDetail.findOrCreateCoordinateDetails(block.getAbnPolygon(), block);
        List<Object> xs = new ArrayList<>();
        List<Object> ys = new ArrayList<>();
        // JTS returns a polygon's ring closed, with the first point repeated at the end. The
        // expected lists, and so the table, hold one entry more than the corners, and order and
        // count must both match.
        for (Coordinate vertex : block.getAbnPolygon().getCoordinates()) {
            xs.add(vertex.x);
            ys.add(vertex.y);
        }
        // The block's key under bcdOwnerBin is handed to column as the master reference the child
        // table is read under.
        Map<String, Object> child = Map.of("masterRefFieldId", "bcdOwnerBin", "masterRefFieldValue", blockGkey);
        Assert.assertEquals(xs, column("TABLE_CHILD_BIN_COORDINATE_DETAILS", YardBizMetafield.BCD_X_COORD, child));
        Assert.assertEquals(ys, column("TABLE_CHILD_BIN_COORDINATE_DETAILS", YardBizMetafield.BCD_Y_COORD, child));
    }
}
