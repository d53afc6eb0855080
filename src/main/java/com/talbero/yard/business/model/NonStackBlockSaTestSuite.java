/*
 * JUnit 3 tests check that saving a logical block whose name contains a dot or a space fails with
 * LOCICAL_BLOCK_CONTAINS_INVALID_CHARACTERS. setUp reads the yard id and key inside an admin
 * transaction. If sample stack E01B has no polygon, it installs fake bin polygons. Each test finds
 * or creates the block inside a yard session, sets its purpose and type through setFieldValue, and
 * then checks the messages collected from that session.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;

import junit.framework.Test;
import junit.framework.TestSuite;

public class NonStackBlockSaTestSuite extends BaseYardTestCase {

    /**
     * Filled inside the setUp transaction; the id is passed on to the polygon setup.
     */
    private String _yardId;
    private long _yardGkey;

    public NonStackBlockSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(NonStackBlockSaTestSuite.class);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        PersistenceTemplate pt = new PersistenceTemplate(getAdminUserContextAtYrd1111());
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Yard yard = getYrd1111();
                _yardId = yard.getYrdId();
                _yardGkey = yard.getYrdGkey();

                AbstractBin yardModel = yard.getYrdBinModel();

                // See if stack E01B has a polygon
                boolean stackPolygonFound = false;
                String sampleStackName = "E01B";
                // A missing stack, or one without a polygon, is treated as a yard with no
                // polygons.
                AbstractBin testStackAbn = yardModel.findDescendantBinFromInternalSlotString(sampleStackName, null);
                YardStack testStack = (YardStack) HibernateApi.getInstance().downcast(testStackAbn, YardStack.class);

                stackPolygonFound = (testStack != null && testStack.getAbnPolygon() != null);
                if (!stackPolygonFound) {
                    // Polygons are created only when the sample stack has none, so later runs
                    // reuse the existing ones.
                    YardBinTestUtils.setupFakeBinPolygons(getTestUserContextAtFcy111(), null, _yardId);
                }
            }
        });
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testYardBlockNameSpecialCharsDot() {
        final String BLOCK_NAME_WITH_DOT = "0123.";
        MessageCollector mc = sessionForYard1111().invoke( new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                Yard thisYard = ContextHelper.getThreadYard();
                assert (thisYard != null);
                YardBinModel yardModel = YardBinModel.downcast(thisYard.getYrdBinModel());
                NonStackBlock logicalBlock = NonStackBlock.findOrCreateNonStackBlock(yardModel, BLOCK_NAME_WITH_DOT);
                // Setting the type to LOGICAL makes NonStackBlock.validateChanges apply the name
                // character check; the purpose alone does not trigger it.
                logicalBlock.setFieldValue(YardField.AYBLK_BLOCK_PURPOSE, YardBlockPurposeEnum.FDEC);
                logicalBlock.setFieldValue(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.LOGICAL);
                logicalBlock.generateBinAncestors();
            }
        });
        // "0123." ends with '.', which is in the forbidden set, so the session must report this
        // key.
        assertResponseFailed(mc, YardPropertyKeys.LOCICAL_BLOCK_CONTAINS_INVALID_CHARACTERS);
    }

    public void testYardBlockNameSpecialCharsSpc() {
        final String BLOCK_NAME_WITH_SPACE = "01 34";
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Yard thisYard = ContextHelper.getThreadYard();
                assert (thisYard != null);
                YardBinModel yardModel = YardBinModel.downcast(thisYard.getYrdBinModel());
                NonStackBlock logicalBlock = NonStackBlock.findOrCreateNonStackBlock(yardModel, BLOCK_NAME_WITH_SPACE);
                logicalBlock.setFieldValue(YardField.AYBLK_BLOCK_PURPOSE, YardBlockPurposeEnum.FDEC);
                logicalBlock.setFieldValue(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.LOGICAL);
                logicalBlock.generateBinAncestors();
            }
        });
        // "01 34" has a space at index 2, which is also forbidden.
        assertResponseFailed(mc, YardPropertyKeys.LOCICAL_BLOCK_CONTAINS_INVALID_CHARACTERS);
    }
}
