package com.talbero.yard.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.OverridesField;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.web.YardGuiMetafield;

import java.io.Serializable;

/**
 * To group the tests together to run in one place. Add test cases here.
 */

public class YardBinModelSaTestSuite extends BaseYardTestCase {

    /**
     * Gkeys are held in fields because the anonymous callbacks and lambda run in separate
     * transactions and can only share state through the enclosing instance.
     */
    private Serializable _ybmGkey;
    private Serializable _blockGkey;
    private Serializable _rowTableGkey;
    /**
     * Captured inside the first session so the yard-scoped system user context can be built after
     * that session ends.
     */
    private long         _yardGkey;

    // --------------------------------------------------------------------------
    /**
     * Checks the lengths allowed setting of the sections of a non-straddle block
     * as it is created and updated.
     */
    public void testLengthsAllowedForNonStraddleBlock() {

        final String fcyId = "F375531";
        final String yardId = "Y375531";
        final String yardModelId = "M375531";
        final String blkCode = "375531";
        final String binNameTableNm = "DUMMY";
        // Setup runs in its own session and throwIfError makes any setup failure stop the test
        // before later transactions load by gkey.
        sessionForCpx11().invokeRunnable(() -> {
            Facility fcy = Facility.findOrCreateFacility(fcyId, fcyId, getCpx11(), getRoutingPoint1());
            Yard yrd = Yard.findOrCreateYard(yardId, yardId, fcy);
            _yardGkey = yrd.getYrdGkey();
            YardBinModel yrdModel = YardBinModel.createYardBinModel(yardModelId, yrd);
            assertNotNull(yrdModel);
            // Bin ancestors are generated before the gkey is read and the model is attached to the
            // yard, so later blocks can be created under it.
            yrdModel.generateBinAncestors();
            _ybmGkey = yrdModel.getAbnGkey();
            yrd.setFieldValue(ArgoField.YRD_BIN_MODEL, yrdModel);
            // One bin name table serves as the tier, row and column naming table everywhere below,
            // so every conversion field points at the same gkey.
            BinNameTable rowTable = BinNameTable.findOrCreateBinNameTable((long)1, binNameTableNm, yrdModel);
            _rowTableGkey = rowTable.getPrimaryKey();
        }).throwIfError();

        // Later work runs as the system user scoped to the yard just created, so that yard's bin
        // model and blocks are resolved in that scope.
        ArgoUserContextProvider contextProvider = ((ArgoUserContextProvider)(PortalApplicationContext.getBean("userContextProvider")));
        UserContext userAtYardScope = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, _yardGkey, Roastery.getBeanFactory());
        PersistenceTemplate pt = new PersistenceTemplate(userAtYardScope);
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, _ybmGkey);
                // The model is reloaded by gkey because entities from the earlier session are not
                // attached to this transaction.
                StackBlock stackBlock = StackBlock.findOrCreateStackBlock(yardBinModel, blkCode);
                _blockGkey = stackBlock.getPrimaryKey();
                //Set the block type and bin level field
                stackBlock.setAyblkBlockType(YardBlockTypeEnum.TRANSTAINER);
                stackBlock.setAyblkLabelSchemeHost("B2R2C1");
                //Set the binNameTables
                stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_TIER, _rowTableGkey);
                stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_ROW_STD, _rowTableGkey);
                stackBlock.setFieldValue(YardGuiMetafield.ABL_CONV_ID_ROW_ALT, _rowTableGkey);
                //Set the block polygon
                stackBlock.setFieldValue(BinField.ABN_POLYGON, getDefaultPolygon());
            }
        });
        // Each transaction reports failure only through its message collector, so it is checked
        // after every invoke and not by catching an exception.
        assertFalse("Failure in transaction", msg.containsMessage());
        //go create some sections
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
        // The same FieldChanges object is reused by every later facade call, so row, column and
        // table settings carry forward unless they are overwritten.
        FieldChanges fieldChanges  = new FieldChanges();
        fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW, 1);
        fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW, 1);
        fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_COLUMN, 1);
        // Rows 1 to 1 and columns 1 to 4 give a single section at row index 1.
        fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_COLUMN, 4);
        fieldChanges.setFieldChange(OverridesField.ACNSN_LENGTHS_ALLOWED, SectionLengthsAllowedEnum.ALL);
        fieldChanges.setFieldChange(YardGuiMetafield.ASN_CONV_ID_COL, _rowTableGkey);
        fieldChanges.setFieldChange(YardGuiMetafield.YRDSCTN_CONV_ID_COL40, _rowTableGkey);
        // The block gkey is passed instead of the entity because the facade opens its own
        // transaction.
        yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);
        // Now get the created yard sections and check their flags
        pt = new PersistenceTemplate(userAtYardScope);
        msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                StackBlock block = (StackBlock)_hibernateApi.load(StackBlock.class, _blockGkey);
                // Sections are found by row index, so row 1 here is the section created from
                // FORM_DATA_FIRST_ROW.
                YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, (long)1);
                assertNotNull("Yard section is NULL", section);
                assertEquals("Section lengths allowed is NOT set as expected",
                             SectionLengthsAllowedEnum.ALL, section.getAcnsnLengthsAllowed());
                // The stack length flags must stay false for a non-straddle block whatever
                // lengths-allowed value the section has.
                assertStackLengthFlags(section, false);
                // Update the section to allow only 20 feet
                section.updateLengthsAllowed(SectionLengthsAllowedEnum.ONLY_20);
            }
        });
        // Each check is its own transaction, so it reads the values that were committed and not
        // cached state.
        assertFalse("Failure in transaction", msg.containsMessage());
        // Now get the updated yard sections and check their flags
        pt = new PersistenceTemplate(userAtYardScope);
        msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                StackBlock block = (StackBlock)_hibernateApi.load(StackBlock.class, _blockGkey);
                YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, (long)1);
                assertNotNull("Yard section is NULL", section);
                assertEquals("Section lengths allowed is NOT set as expected",
                             SectionLengthsAllowedEnum.ONLY_20, section.getAcnsnLengthsAllowed());
                assertStackLengthFlags(section, false);
            }
        });
        assertFalse("Failure in transaction", msg.containsMessage());
        // Now update the sections with a new lengthsAllowed setting
        fieldChanges.setFieldChange(OverridesField.ACNSN_LENGTHS_ALLOWED, SectionLengthsAllowedEnum.ONLY_40_45);
        // A second facade call for the same row range must update the existing section in place
        // and not create a new one.
        yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);
        // Now get the updated yard sections and check their flags
        pt = new PersistenceTemplate(userAtYardScope);
        msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                StackBlock block = (StackBlock)_hibernateApi.load(StackBlock.class, _blockGkey);
                YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, (long)1);
                assertNotNull("Yard section is NULL", section);
                assertEquals("Section lengths allowed is NOT set as expected",
                             SectionLengthsAllowedEnum.ONLY_40_45, section.getAcnsnLengthsAllowed());
                assertStackLengthFlags(section, false);
            }
        });
        assertFalse("Failure in transaction", msg.containsMessage());
        // Now update the sections with a new row range and lengthsAllowed setting
        fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW, 1);
        // Widening to rows 1 to 3 keeps row 1 and adds rows 2 and 3, and all three must take the
        // new setting.
        fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW, 3);
        fieldChanges.setFieldChange(OverridesField.ACNSN_LENGTHS_ALLOWED, SectionLengthsAllowedEnum.EVEN);
        yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);
        // Now get the updated yard sections and check their flags
        pt = new PersistenceTemplate(userAtYardScope);
        msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                StackBlock block = (StackBlock)_hibernateApi.load(StackBlock.class, _blockGkey);
                YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, (long)1);
                assertNotNull("Yard section is NULL", section);
                assertEquals("Section lengths allowed is NOT set as expected",
                             SectionLengthsAllowedEnum.EVEN, section.getAcnsnLengthsAllowed());
                assertStackLengthFlags(section, false);
                section = YardSection.findYardSectionFromBlockAndRowIndex(block, (long)2);
                assertNotNull("Yard section is NULL", section);
                assertEquals("Section lengths allowed is NOT set as expected",
                             SectionLengthsAllowedEnum.EVEN, section.getAcnsnLengthsAllowed());
                assertStackLengthFlags(section, false);
                section = YardSection.findYardSectionFromBlockAndRowIndex(block, (long)3);
                assertNotNull("Yard section is NULL", section);
                assertEquals("Section lengths allowed is NOT set as expected",
                             SectionLengthsAllowedEnum.EVEN, section.getAcnsnLengthsAllowed());
                assertStackLengthFlags(section, false);
            }
        });
        assertFalse("Failure in transaction", msg.containsMessage());
        // Now update the sections with a new lengthsAllowed setting
        fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW, 1);
        fieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW, 3);
        fieldChanges.setFieldChange(OverridesField.ACNSN_LENGTHS_ALLOWED, SectionLengthsAllowedEnum.ODD);
        yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUser(), mc, _blockGkey, fieldChanges);
        // Now get the updated yard sections and check their flags
        pt = new PersistenceTemplate(userAtYardScope);
        msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                StackBlock block = (StackBlock)_hibernateApi.load(StackBlock.class, _blockGkey);
                YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, (long)1);
                assertNotNull("Yard section is NULL", section);
                assertEquals("Section lengths allowed is NOT set as expected",
                             SectionLengthsAllowedEnum.ODD, section.getAcnsnLengthsAllowed());
                assertStackLengthFlags(section, false);
                section = YardSection.findYardSectionFromBlockAndRowIndex(block, (long)2);
                assertNotNull("Yard section is NULL", section);
                assertEquals("Section lengths allowed is NOT set as expected",
                             SectionLengthsAllowedEnum.ODD, section.getAcnsnLengthsAllowed());
                assertStackLengthFlags(section, false);
                section = YardSection.findYardSectionFromBlockAndRowIndex(block, (long)3);
                assertNotNull("Yard section is NULL", section);
                assertEquals("Section lengths allowed is NOT set as expected",
                             SectionLengthsAllowedEnum.ODD, section.getAcnsnLengthsAllowed());
                assertStackLengthFlags(section, false);
            }
        });
        assertFalse("Failure in transaction", msg.containsMessage());
    }

}
