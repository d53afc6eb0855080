/*
 * Builds and edits a yard path network through the facade in a freshly named bin model under the
 * "PRIMARY" graph. A path between new vertices V1 and V2 is created and then listed through the UI
 * view that splits paths into one-way and two-way groups. The path is converted to two-way and
 * listed again, and then vertices are added by UI id. A single message collector is shared by
 * every call, so the final error check looks at everything gathered so far.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.GraphField;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import org.junit.Assert;
import org.junit.Test;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The path network edited through the facade: a path between two new vertices, made two-way, a further vertex.
 */
public class YardFacadePathTest {

    @Test
    public void testPathBetweenVerticesMadeTwoWay() {
        YardPlatform.start();
        UserContext uc = ContextHelper.getThreadUserContext();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade facade = (IYardBizFacade) Roastery.getBean("yardBizFacade");
        Yard yard = ContextHelper.getThreadYard();
        // The model is only found or created and never set on the yard, so everything below
        // reaches it through its key alone.
        YardBinModel model = YardBinModel.findOrCreateYardBinModel("YP" + System.nanoTime(), yard);
        Serializable gkey = model.getAbnGkey();
        GeometryFactory gf = new GeometryFactory();

        FieldChanges fc = new FieldChanges();
        fc.setFieldChange(YardBizMetafield.FROM_VERTEX_ID, "V1");
        fc.setFieldChange(GraphField.GRE_FROM_VERTEX, gf.createPoint(new Coordinate(0, 0)));
        fc.setFieldChange(YardBizMetafield.TO_VERTEX_ID, "V2");
        fc.setFieldChange(GraphField.GRE_TO_VERTEX, gf.createPoint(new Coordinate(1000, 0)));
        // The path geometry runs from (0,0) to (1000,0), matching the two vertex points. Its first
        // coordinate appears twice.
        fc.setFieldChange(GraphField.GRE_PATH_SPACE, gf.createLineString(new Coordinate[]{new Coordinate(0, 0), new Coordinate(0, 0), new Coordinate(1000, 0)}));
        // Nulls and empty lists mean the call has no existing path or extra edits to apply. It
        // returns the keys of the paths it made, here exactly one.
        List<Serializable> paths = facade.processYardNodePath(uc, mc, gkey, fc, null, null, new ArrayList<>(), new ArrayList<>(), "PRIMARY");
        Assert.assertEquals(1, paths.size());

        MetafieldIdList fields = new MetafieldIdList(new MetafieldId[]{YardCompoundField.GRE_FROM_VERTEX_UI_ID, YardCompoundField.GRE_TO_VERTEX_UI_ID,
                GraphField.GRE_PATH_SPACE});
        // The result maps "ONE_WAY_PATHS" and "TWO_WAY_PATHS" to the paths in each group, holding
        // the three requested fields. A new path starts in the one-way group.
        Map<String, List<ValueObject>> split = facade.getSegregatedYardPathsForUi(uc, mc, gkey, "PRIMARY", fields);
        Assert.assertEquals(1, split.get("ONE_WAY_PATHS").size());
        Assert.assertNotNull(facade.convertYardPathToTwoWayPath(uc, mc, paths.get(0)));
        split = facade.getSegregatedYardPathsForUi(uc, mc, gkey, "PRIMARY", fields);
        // After conversion, the same listing finds no one-way path and at least one two-way path.
        // The path has moved groups rather than been copied.
        Assert.assertEquals(0, split.get("ONE_WAY_PATHS").size());
        Assert.assertFalse(split.get("TWO_WAY_PATHS").isEmpty());

        // a vertex placed by id; the ids are unique in the graph
        fc = new FieldChanges();
        fc.setFieldChange(YardBizMetafield.GRV_ID_UI_VALUE, "V3");
        fc.setFieldChange(GraphField.GRV_LOCATION, gf.createPoint(new Coordinate(500, 500)));
        Assert.assertNotNull(facade.createOrUpdateYardVertex(uc, mc, gkey, "PRIMARY", fc, new ArrayList<>()));
        // The total count is three, for V1 and V2 from the path plus the new V3.
        Assert.assertEquals(3, facade.findAllVerticesFromOwningBin(uc, mc, gkey, "PRIMARY", new MetafieldIdList(GraphField.GRV_ID)).getTotalResultCount());
        fc = new FieldChanges();
        fc.setFieldChange(YardBizMetafield.GRV_ID_UI_VALUE, "+V4");
        fc.setFieldChange(GraphField.GRV_LOCATION, gf.createPoint(new Coordinate(700, 500)));
        facade.createOrUpdateYardVertex(uc, mc, gkey, "PRIMARY", fc, new ArrayList<>());
        // The id "+V4" is refused with an error in the collector, not an exception, which is why
        // no return value is checked here.
        Assert.assertTrue(mc.hasError());
    }
}
