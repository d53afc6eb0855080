package com.talbero.yard.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.web.YardGuiMetafield;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;


/**
 * Each test builds its own yard model, stores keys in these fields between separate transactions,
 * and deletes what it needs to. The fields carry gkeys across PersistenceTemplate and session
 * calls, because lambdas and anonymous callbacks cannot reassign locals.
 */
public class YardBinModelSaTestSuite extends BaseYardTestCase {

    private Serializable _ybmGkey;
    private Serializable _yrdGkey;

    private Serializable _sourceModelGkey;
    private Serializable _targetModelGkey;

    private Serializable _blockGkey;
    private Serializable _rowTableGkey;
    private Serializable _colTableGkey;
    private Serializable _tierTableGkey;

    private byte[] _compiledYard;

    public void testWriteYardFileWithUndefinedCodeChars() {
        String yardId = "Y32874";
        String targetYardId = "328742";
        final String stackBlockCode = "KRKSB";
        final String nonStackBlockCode = "KRKNSB";

        final YardTestScope testScope = initializeYardTestScope(yardId, null, null);
        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.
                getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, testScope.getYrdGkey(),
                Roastery.getBeanFactory());
        PersistenceTemplate pt = new PersistenceTemplate(userContext);
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Yard yard = (Yard) _hibernateApi.load(Yard.class, testScope.getYrdGkey());
                YardBinModel sourceYardModel = YardBinModel.findOrCreateYardBinModel(yardId, yard);
                /*Set default values for block - for setting the undefined char value*/
                _sourceModelGkey = sourceYardModel.getAbnGkey();

                //Stack Block
                StackBlock sb = StackBlock.findOrCreateStackBlock(sourceYardModel, stackBlockCode);
                sb.setAyblkBlockType(YardBlockTypeEnum.TRANSTAINER);
                sb.setAyblkBlockPurpose(YardBlockPurposeEnum.BLCK);

                //Non Stack Block
                NonStackBlock nsb = NonStackBlock.findOrCreateNonStackBlock(sourceYardModel, nonStackBlockCode);
                nsb.setAyblkBlockType(YardBlockTypeEnum.HEAP);
                nsb.setAyblkBlockPurpose(YardBlockPurposeEnum.BLCK);
            }
        });
        assertFalse("Failure in transaction", msg.containsMessage());

        pt = new PersistenceTemplate(userContext);
        msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                /**
                * Create a compiled yard from the bin model
                */

                _compiledYard = new YardModelWriter().getYardModelBlobBytes(_sourceModelGkey);

                // create a target yard
                Yard yard = (Yard) _hibernateApi.load(Yard.class, testScope.getYrdGkey());
                YardBinModel targetYardModel = YardBinModel.findOrCreateYardBinModel(targetYardId, yard);
                _targetModelGkey = targetYardModel.getAbnGkey();
            }
        });
        assertFalse("Failure in transaction", msg.containsMessage());
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // The reader runs outside any callback and takes the user context itself. The target model
        // gkey must already be committed, which is why it was created in the transaction above.
        new YardModelReader().updateOrCreateYardEntitiesFromBinaryFile(userContext, mc, _compiledYard, _targetModelGkey);
        failOnSevereError(mc, "Create or Update yard model entities from binary file failed");

        pt = new PersistenceTemplate(userContext);
        msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                YardBinModel targetYardModel = (YardBinModel) _hibernateApi.load(YardBinModel.class, _targetModelGkey);

                StackBlock sb = StackBlock.findStackBlock(targetYardModel, stackBlockCode);
                assertNotNull("No Stack Block found with block code " + stackBlockCode, sb);
                // The blocks were created without code chars, so the writer and reader round trip
                // must fill in the default of four spaces. An unset value must not come back as
                // null or empty.
                assertEquals("Undefined Code Chars of a Stack Block is NOT set to default value", "    ", sb.getAyblkCodeChars());

                NonStackBlock nsb = NonStackBlock.findNonStackBlockFromModelAndCode(targetYardModel, nonStackBlockCode);
                assertNotNull("No Non-Stack Block found with block code " + nonStackBlockCode, nsb);
                assertEquals("Undefined Code Chars of a Non-Stack Block is NOT set to default value", "    ", nsb.getAyblkCodeChars());
            }
        });
        assertFalse("Failure in transaction", msg.containsMessage());

        pt = new PersistenceTemplate(userContext);
        msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Delete the Yard Model
                AbstractBin.deleteBinAndOwnedObjects(_targetModelGkey, true);
                AbstractBin.deleteBinAndOwnedObjects(_sourceModelGkey, true);
            }
        });
        assertFalse("Failure in transaction", msg.containsMessage());
    }

    public void testDeleteMmrYardModel() {
        String yardId = "Y33107";
        String yardFile = "testdata/mmr_yard.nyd";
        YardTestScope testScope = initializeYardTestScope(yardId, yardFile, null);
        doTestDeleteYardModel(yardId, yardFile, testScope);
    }

    public void testDeleteApmtvaYardModel() {
        String yardId = "V33107";
        String yardFile = "testdata/apmtva_yard.nyd";
        YardTestScope testScope = initializeYardTestScope(yardId, yardFile, null);
        doTestDeleteYardModel(yardId, yardFile, testScope);
    }

    private void doTestDeleteYardModel(final String inYardId, final String inYardFile, final YardTestScope inTestScope) {

        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.
                getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, inTestScope.getYrdGkey(),
                Roastery.getBeanFactory());

        MessageCollector mc = MessageCollectorFactory.createMessageCollector();

        PersistenceTemplate pt = new PersistenceTemplate(userContext);
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Yard yard = (Yard) _hibernateApi.load(Yard.class, inTestScope.getYrdGkey());
                YardBinModel yardModel = YardBinModel.findOrCreateYardBinModel(inYardId, yard);
                _ybmGkey = yardModel.getPrimaryKey();
            }
        });
        assertFalse("Failure in transaction", msg.containsMessage());

        YardModelReader yardModelReader = new YardModelReader();
        byte[] compiledYardFile = ArgoUtils.loadBinaryFileFromDisk(inYardFile);
        yardModelReader.updateOrCreateYardEntitiesFromBinaryFile(userContext, mc, compiledYardFile, _ybmGkey);

        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");

        // Entities must exist from the file load above before the delete order is computed. The
        // order goes from children to the model, and deleting in any other order would break
        // ownership references.
        List<HibernatingObjRef> binModelObjRefsForDelete = yardBizFacade.getBinObjRefsInDeleteOrder(getTestUserContext(), mc, _ybmGkey);

        yardBizFacade.deleteBinModelObjsInOrder(getTestUserContext(), mc, binModelObjRefsForDelete, true);
        // Failures from the load and from the delete share one collector, so a load error also
        // fails here.
        failOnSevereError(mc, "Yard Model is NOT completely deleted, error while deleting Yard Bin Model");

        pt = new PersistenceTemplate(userContext);
        msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Check/assert Bin model in DB is gone
                Yard yard = (Yard) _hibernateApi.load(Yard.class, inTestScope.getYrdGkey());
                YardBinModel ybm = YardBinModel.findYardBinModelFromYardCodeAndOwner(inYardId, yard);
                // A lookup by yard code and owner proves the model row is gone after the ordered
                // delete.
                assertNull("Yard Model is NOT completely deleted", ybm);
            }
        });
        assertFalse("Failure in transaction", msg.containsMessage());
    }

    public void testExportedCompiledYardFilePortCode() {
        final String fcyId = "NYDPCT";
        final String yardId = "NYDPCT";
        final String yardName = "NYDPCT";
        final String yardModelId = "NYDPCT";
        String refFileName = "yard_port_code_tst.nyd";

        sessionForCpx11().invokeRunnable(()-> {
            // The routing point supplies the port code that the compiled yard file embeds.
            RoutingPoint routingPoint = RoutingPoint.findOrCreateRoutingPoint("NYDTST", "NYDTS");
            Facility fcy = Facility.findOrCreateFacility("NYDPCT", "NYDPCT", getCpx11(), routingPoint);
            Yard yrd = Yard.findOrCreateYard("NYDPCT", "NYDPCT", fcy);
            YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel("NYDPCT", yrd);
            assertNotNull("Yard Model used in the testExportedCompiledYardFilePortCode is Null", yrdModel);
            _ybmGkey = yrdModel.getAbnGkey();
        }).throwIfError();

        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        byte[] bytesToWrite = yardBizFacade.generateCompiledYardFileForYardModel(getTestUserContextAtYrd1111(), mc, _ybmGkey);

        assertNotNull(bytesToWrite);

        DatabaseHelper dbHelper = (DatabaseHelper) Roastery.getBean("dbHelper");
        if (dbHelper.databaseType() == DatabaseType.MYSQL) {
            byte[] refBinaryFile = loadBinaryFileFromClasspath(refFileName);
            boolean isBytesSame = Arrays.equals(bytesToWrite, refBinaryFile);
            if (!isBytesSame) {
                YardBinTestUtils.writeFile(bytesToWrite, refFileName);
            }
            // The byte-for-byte comparison is made only on MySQL, where the reference file
            // applies. On a mismatch the new bytes are written out before the assert fails, so the
            // difference can be inspected. The port code width comes from the RoutingPoint pointId
            // length, so a change to that column length changes the file.
            assertTrue("Exported Yard File bytes don't match with the ref " + refFileName + " file. Verify that the argoRef.hbm.xml RoutingPoint pointId length matches with the one used in YardModelWriter", isBytesSame);
        }
    }

    public void testYardFacadeBinObjRefsInDeleteOrderIncludesTopBin() {

        sessionForYard1111().invokeRunnable(()-> {
            Yard yard = getYrd1111();
            _ybmGkey = yard.getYrdBinModel().getAbnGkey();
            assertNotNull("Yard Model Bin GKey used in the testYardFacadeBinObjRefsInDeleteOrderIncludesTopBin is Null", _ybmGkey);
        }).throwIfError();

        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        List<HibernatingObjRef> binModelObjRefsForDelete = yardBizFacade.getBinObjRefsInDeleteOrder(getTestUserContext(), mc, _ybmGkey);
        assertNotNull("yardBizFacade.getBinObjRefsInDeleteOrder returned Null", binModelObjRefsForDelete);

        int size = binModelObjRefsForDelete.size();
        if (size > 0) {
            // The top bin, the yard model itself, must be the last in delete order, because
            // everything before it is owned by it. An empty list is allowed and passes without a
            // check.
            assertTrue("testYardFacadeBinObjRefsInDeleteOrderIncludesTopBin yardBizFacade.getBinObjRefsInDeleteOrder " +
                    " did not include topBin at the end of the returned list", _ybmGkey.equals(binModelObjRefsForDelete.get(size - 1).getObjGkey()));
        }
    }

    public void testCreateAndDeleteYardBinModelMah() {
        String yardFileName = "testdata/mah_yard.nyd";
        byte[] compiledYardFile = ArgoUtils.loadBinaryFileFromDisk(yardFileName);
        UserContext userContext = getTestUserContextAtYrd1112();

        PersistenceTemplate pt = new PersistenceTemplate(userContext);
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                _yrdGkey = ContextHelper.getThreadYardKey();
            }
        });
        assertFalse("Failure in transaction", msg.containsMessage());

        YardModelReader yardModelReader = new YardModelReader();
        // This reader call creates the model itself from the file and returns its gkey. Unlike the
        // other tests, no model is made beforehand.
        _ybmGkey = yardModelReader.updateOrCreateYardModelFromBinaryFile(userContext, compiledYardFile, _yrdGkey, MessageCollectorFactory.createMessageCollector());

        assertNotNull("testCreateAndDeleteYardBinModelMah() - yrdMdlGkey null", _ybmGkey);


        // Delete the Yard Model
        boolean wantDbDelete = true;
        // The delete runs with its own throwaway collector, so its errors are not checked here.
        // Only the null lookup below shows whether it worked.
        AbstractBin.deleteBinAndOwnedObjects(_ybmGkey, MessageCollectorFactory.createMessageCollector(), wantDbDelete);

        sessionForYard1111().invokeRunnable(() -> {
            // Check/assert Bin model in DB is gone
            AbstractBin ybmBin = (AbstractBin) HibernateApi.getInstance().get(AbstractBin.class, _ybmGkey);
            assertNull("testCreateAndDeleteYardBinModelMah() - ybmBin not null", ybmBin);
        }).throwIfError();
    }

    public void testColumnTableOffset() {
        String fcyId = "FCY37030";
        String yardId = "YRD37030";
        final String yardModelId = "MD37030";
        String blkCode = "S37030";

        String rowTableNm = "ROW";
        String colTableNm = "COL";
        String tierTableNm = "TIER";

        sessionForCpx11().invokeRunnable(() -> {
            Facility fcy = Facility.findOrCreateFacility(fcyId, fcyId, getCpx11(), getRoutingPoint1());
            Yard yrd = Yard.findOrCreateYard(yardId, yardId, fcy);
            YardBinModel yrdModel = YardBinModel.createYardBinModel(yardModelId, yrd);
            assertNotNull(yrdModel);
            // The model is created fresh here, not found, so its bin ancestors are generated
            // explicitly before child tables and blocks are attached.
            yrdModel.generateBinAncestors();
            _ybmGkey = yrdModel.getAbnGkey();
            // The yard is linked to the new model, which becomes the yard's bin model.
            yrd.setFieldValue(ArgoField.YRD_BIN_MODEL, yrdModel);
            // Row Table
            BinNameTable rowTable = BinNameTable.findOrCreateBinNameTable(1L, rowTableNm, yrdModel);
            _rowTableGkey = rowTable.getPrimaryKey();
            BinName.findOrCreateBinName(rowTable, 1l, "01");
            // Column Table
            BinNameTable colTable = BinNameTable.findOrCreateBinNameTable(2L, colTableNm, yrdModel);
            _colTableGkey = colTable.getPrimaryKey();
            BinName.findOrCreateBinName(colTable, 1l, "A");
            BinName.findOrCreateBinName(colTable, 2l, "B");
            BinName.findOrCreateBinName(colTable, 3l, "C");
            // Four column names are defined even though only columns 1 to 3 are generated. With
            // offset 1, column 3 reads entry 4, so dropping "D" would leave the last column with
            // no name to map to.
            BinName.findOrCreateBinName(colTable, 4l, "D");
            // Tier Table
            BinNameTable tierTable = BinNameTable.findOrCreateBinNameTable(3L, tierTableNm, yrdModel);
            _tierTableGkey = tierTable.getPrimaryKey();
            BinName.findOrCreateBinName(tierTable, 1l, "1");
        }).throwIfError();

        //Define stack block
        sessionForCpx11().invokeRunnable(() -> {
            YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, _ybmGkey);
            StackBlock activeStkBlk = StackBlock.findOrCreateStackBlock(yardBinModel, blkCode);
            _blockGkey = activeStkBlk.getPrimaryKey();

            activeStkBlk.setAyblkBlockType(YardBlockTypeEnum.TRANSTAINER);
            // The label scheme and the conversion tables below drive how section and column names
            // are built. The row tables map row 1 to "01".
            activeStkBlk.setAyblkLabelSchemeHost("B2R2C1");
            activeStkBlk.setFieldValue(YardGuiMetafield.ABL_CONV_ID_TIER, _tierTableGkey);
            activeStkBlk.setFieldValue(YardGuiMetafield.ABL_CONV_ID_ROW_STD, _rowTableGkey);
            activeStkBlk.setFieldValue(YardGuiMetafield.ABL_CONV_ID_ROW_ALT, _rowTableGkey);
            // A polygon is needed on the block before sections can be generated for it.
            activeStkBlk.setFieldValue(BinField.ABN_POLYGON, getDefaultPolygon());
        }).throwIfError();

        //Generate the sections & columns for block
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();

        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");

        FieldChanges fieldChanges = new FieldChanges();

        fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW, 1);
        fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW, 1);
        fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_COLUMN, 1);
        // One row and columns 1 to 3 give one section with three stacks.
        fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_COLUMN, 3);
        fieldChanges.setFieldChange(YardGuiMetafield.ASN_CONV_ID_COL, _colTableGkey);
        fieldChanges.setFieldChange(YardGuiMetafield.ASN_COL_TABLE_OFFSET, 1);

        yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);
        failOnSevereError(mc, "Create bulk sections failed");

        sessionForCpx11().invokeRunnable(() -> {
            //Section is created correctly
            StackBlock block = (StackBlock) _hibernateApi.load(StackBlock.class, _blockGkey);
            YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1L);
            assertNotNull("Section does not exist", section);

            //Column is generated correctly
            YardStack firstColumn = YardStack.findYardStackFromSectionAndColumnIndex(section, 1L);
            assertNotNull("No column exist with index 1", firstColumn);
            // Offset 1 shifts each column index by one entry in the COL table. Index 1 maps to
            // entry 2 ("B") and index 3 maps to entry 4 ("D"), so the block code, row name and
            // shifted letter join as "S301B" and "S301D".
            assertEquals("Column name is not generated correctly", "S301B", firstColumn.getAbnName());

            YardStack lastColumn = YardStack.findYardStackFromSectionAndColumnIndex(section, 3L);
            assertNotNull("No column exist with index 3", lastColumn);
            assertEquals("Column name is not generated correctly", "S301D", lastColumn.getAbnName());
        }).throwIfError();

        //Generate the sections & columns for block
        mc = MessageCollectorFactory.createMessageCollector();

        // A null offset on the same FieldChanges is how the offset is cleared. Every other range
        // and table setting stays as it was, so only the naming changes between the two runs.
        fieldChanges.setFieldChange(YardGuiMetafield.ASN_COL_TABLE_OFFSET, null);
        yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);
        failOnSevereError(mc, "Overwrite bulk sections failed");

        sessionForCpx11().invokeRunnable(() -> {
            //column offset is not used, hence the column names are not shifted
            StackBlock block = (StackBlock) _hibernateApi.load(StackBlock.class, _blockGkey);
            YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1L);
            assertNotNull("Section does not exist", section);

            YardStack firstColumn = YardStack.findYardStackFromSectionAndColumnIndex(section, 1L);
            assertNotNull("No column exist with index 1", firstColumn);
            // With the offset cleared, index 1 maps straight to entry 1 ("A") and index 3 to entry
            // 3 ("C"). This proves the second call rewrites the existing column names instead of
            // keeping the shifted ones.
            assertEquals("Column name is generated correctly", "S301A", firstColumn.getAbnName());

            YardStack lastColumn = YardStack.findYardStackFromSectionAndColumnIndex(section, 3L);
            assertNotNull("No column exist with index 3", lastColumn);
            assertEquals("Column name is generated correctly", "S301C", lastColumn.getAbnName());

        }).throwIfError();
    }

}
