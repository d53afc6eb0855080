/*
 * Checks that a bin read through the yard facade or accessor exposes only the fields of its own
 * class, and that listing and decking reads see just the right kind of bin. Each test runs inside
 * an open session, against the small transtainer model written before it, so block "A" always
 * exists. The heapBlock helper is shared by the first two tests. It creates a heap block in the
 * thread yard's bin model, and the tests then read it back by its key or find it in a list.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.data.DeckingStacksAndSectionData;
import com.talbero.yard.business.decking.StackInfo;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.data.access.YardDbDeckingDataAccessor;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModelFactory;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * All bins share one table: a query or path naming a field of another bin class reads null there.
 */
public class YardBinHierarchyFieldsTest extends BaseN4Test {

    @BeforeClass
    public static void startPlatform() {
        YardPlatform.start();
    }

    @Override
    protected Collection<TestFixture> getFixtures() {
        return Arrays.asList(YardFixture.INSTANCE);
    }

    /**
     * Runs before every test, so each test gets a fresh copy of the small transtainer model
     * instead of sharing bins left behind by an earlier test.
     */
    @Before
    public void writeYard() {
        harness().writeModel(YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest());
    }

    /**
     * The facade is looked up in the bean registry on each call rather than held in a field, so it
     * is read only after the platform has started in startPlatform.
     */
    private static IYardBizFacade facade() {
        return (IYardBizFacade) Roastery.getBean("yardBizFacade");
    }

    /** A heap block without outline in the thread yard's model, through the facade. */
    private static Serializable heapBlock(String inName) {
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(BinField.ABN_NAME, inName);
        fcs.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.HEAP);
        // The update key is null, so the call creates a new block rather than changing one. It
        // returns the new block's primary key, which is what getLogicalBlockFromGkey and the list
        // comparisons later work with.
        return facade().createOrUpdateNonStackBlock(ContextHelper.getThreadUserContext(), MessageCollectorFactory.createMessageCollector(),
                ContextHelper.getThreadYard().getYrdBinModel().getAbnGkey(), null, fcs);
    }

    @Test
    public void testLogicalBlockValuesOfNonStackBlock() {
        session().openAndRun(() -> {
            Serializable gkey = heapBlock("H1");
            ValueHolder values = facade().getLogicalBlockFromGkey(ContextHelper.getThreadUserContext(), MessageCollectorFactory.createMessageCollector(), gkey);
            assertEquals("H1", values.getFieldValue(BinField.ABN_NAME));
            assertEquals(YardBlockTypeEnum.HEAP, values.getFieldValue(YardField.AYBLK_BLOCK_TYPE));
            // The rotate flag belongs to stack blocks. A heap block reads null for it, as the
            // class comment describes, rather than a default value.
            assertNull(values.getFieldValue(YardField.STKBLK_ROTATE90));
        });
    }

    @Test
    public void testNullSpatialBlocksBesideTrackPlan() {
        session().openAndRun(() -> {
            UserContext uc = ContextHelper.getThreadUserContext();
            MessageCollector mc = MessageCollectorFactory.createMessageCollector();
            Serializable modelGkey = ContextHelper.getThreadYard().getYrdBinModel().getAbnGkey();
            FieldChanges fcs = new FieldChanges();
            fcs.setFieldChange(BinField.ABN_NAME, "TP1");
            // The track plan is created with no polygon, so it is also a bin without geometry. It
            // sits beside the heap block to show that the listing below skips it.
            Serializable trackPlan = facade().createOrUpdateTrackPlan(uc, mc, modelGkey, null, fcs);
            Serializable block = heapBlock("H2");
            List<ValueHolder> blocks = facade().getAllNullSpatialYardBlocks(uc, mc, modelGkey, new MetafieldIdList(BinField.ABN_NAME));
            assertNotNull(trackPlan);
            // Of the two bins without geometry, only the heap block is listed, so the count is
            // exactly one.
            assertEquals(1, blocks.size());
            assertEquals(block, blocks.get(0).getEntityPrimaryKey());
        });
    }

    @Test
    public void testDbDeckingStacksOfBlock() {
        session().openAndRun(() -> {
            Serializable blockGkey = StackBlock.findStackBlock("A").getAbnGkey();
            List<Serializable> stackGkeys = new ArrayList<>();
            Map<String, StackInfo> stacks = new HashMap<>();
            // The key list and stack map are out-parameters that the accessor fills. With
            // arguments 1 and 2 on the small transtainer block, the list ends up holding four
            // stack keys.
            DeckingStacksAndSectionData data = new YardDbDeckingDataAccessor().populateStacksAndSectionsData(blockGkey, 1, 2, stackGkeys, stacks, false);
            assertNotNull(data);
            assertEquals(4, stackGkeys.size());
        });
    }
}
