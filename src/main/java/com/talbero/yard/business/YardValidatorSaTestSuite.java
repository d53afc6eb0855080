/*
 * Exercises YardValidator.validateRtgYardBinPaths against small yard and RTG path models. Each
 * test builds a YardModel and a PathModel and writes both through the harness. Where a test needs
 * them, it then saves YardBinPath rows in one session, linking a bin to path vertices with an
 * access location of NONE, LOW or HIGH. A later session builds a validator and checks its boolean
 * result and the message keys left in the collector. getYardValidator creates a new
 * MessageCollector and stores it in _messageCollector, which the assertions read, so it must run
 * before they do.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.atoms.YardBinAccessEnum;
import com.talbero.yard.business.layout.ICoordinate;
import com.talbero.yard.business.model.YardBinPath;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.paths.PathFixture;
import com.talbero.yard.testharness.paths.PathModel;
import com.talbero.yard.testharness.paths.PathModel.Vertex;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.Test;

public class YardValidatorSaTestSuite extends BaseN4Test {

    protected static final Logger LOGGER = Logger.getLogger(YardValidatorSaTestSuite.class);

    /**
     * Collector of the validator most recently built by getYardValidator. It is null until the
     * first call and replaced on each call, so a test's assertions see only the messages from its
     * own validation.
     */
    private MessageCollector _messageCollector;

    /**
     * The harness sets up only PathFixture for this suite; no other fixture is requested.
     */
    protected Collection<TestFixture> getFixtures() {
        return Collections.singleton(PathFixture.INSTANCE);
    }

    @Test
    public void testNoRtgYardBinPath() {
        // An empty yard and an RTG path model with no vertices, and no saved bin paths, must
        // validate as true with no error.
        final YardModel yardModel = YardModelFactory.emptyYardModel("EMPTY");
        PathModel pathModel = PathModel.createEmptyPathModel("RTG");
        harness().writeModels(yardModel, pathModel);

        // Nothing is saved first, so validation runs in the only session this test opens.
        session().openAndRun(() -> {
            YardValidator yardValidator = getYardValidator();
            boolean result = yardValidator.validateRtgYardBinPaths();
            Assert.assertFalse("MessageCollector should not have an error", _messageCollector.hasError());
            Assert.assertTrue("validateRtgYardBinPaths expected to return true", result);
        });
    }

    @Test
    public void testCenterNodeIncorrectlyAttachedToYardSection() {
        final YardModel yardModel = YardModelFactory.twoTranstainerBlocks();
        PathModel pathModel = PathModel.createEmptyPathModel("RTG");
        // Two vertices at (0,0) and (0,100) joined by a required edge; the same layout recurs in
        // several tests below.
        final Vertex v1 = pathModel.vertex(0, 0);
        final Vertex v2 = pathModel.vertex(0, 100);
        pathModel.addRequiredEdge(v1, v2);
        harness().writeModels(yardModel, pathModel);

        // Bin paths are saved in their own session, ahead of the separate session that validates
        // them.
        session().openAndRun(() -> {
            ICoordinate block = yardModel.block("A1");
            // Incorrectly attach critical path arc to block in error.
            createYardBinPathEntity(block.getBinGkey(), v2.getGkey(), YardBinAccessEnum.LOW, 1);

            // The second row is owned by row 1 of block A1 rather than by the block itself, which
            // is what sets this test apart from the block-only tests.
            ICoordinate row = yardModel.row("A1", 1);
            // Node arc incorrectly inside the yard section
            createYardBinPathEntity(row.getBinGkey(), v1.getGkey(), YardBinAccessEnum.NONE, 2);
        });

        session().openAndRun(() -> {
            YardValidator yardValidator = getYardValidator();
            boolean result = yardValidator.validateRtgYardBinPaths();
            Assert.assertTrue("MessageCollector should have an error", _messageCollector.hasError());
            // The assertion only requires this key to be among the collected messages, not to be
            // the only one.
            Assert.assertTrue("MessageCollector should have the error", _messageCollector.containsMessage(YardPropertyKeys.RTG_BIN_PATH_INVALID_FOR_NON_BLOCK_LEVEL));
            Assert.assertFalse("validateRtgYardBinPaths expected to return false", result);
        });
    }

    @Test
    public void testMissingYardBinPathForCenterNode() {
        final YardModel yardModel = YardModelFactory.twoTranstainerBlocks();
        PathModel pathModel = PathModel.createEmptyPathModel("RTG");
        final Vertex v1 = pathModel.vertex(0, 0);
        final Vertex v2 = pathModel.vertex(0, 100);
        pathModel.addRequiredEdge(v1, v2);
        harness().writeModels(yardModel, pathModel);

        session().openAndRun(() -> {
            ICoordinate block = yardModel.block("A1");
            // Block A1 gets a LOW row but no NONE row, so its count of center rows is zero.
            createYardBinPathEntity(block.getBinGkey(), v1.getGkey(), YardBinAccessEnum.LOW, 1);
            // CenterPath should be attached to NONE NOT LOW.
        });

        session().openAndRun(() -> {
            YardValidator yardValidator = getYardValidator();
            boolean result = yardValidator.validateRtgYardBinPaths();
            Assert.assertTrue("MessageCollector should have an error", _messageCollector.hasError());
            Assert.assertTrue("MessageCollector should have the error", _messageCollector.containsMessage(YardPropertyKeys.RTG_BIN_PATH_INVALID_COUNT_FOR_CENTER_NODE));
            Assert.assertFalse("validateRtgYardBinPaths expected to return false", result);
        });
    }

    @Test
    public void testExtraYardBinPathForCenterNode() {
        final YardModel yardModel = YardModelFactory.twoTranstainerBlocks();
        PathModel pathModel = PathModel.createEmptyPathModel("RTG");
        final Vertex v1 = pathModel.vertex(0, 0);
        final Vertex v2 = pathModel.vertex(0, 100);
        pathModel.addRequiredEdge(v1, v2);
        harness().writeModels(yardModel, pathModel);

        session().openAndRun(() -> {
            ICoordinate block = yardModel.block("A1");
            // Two NONE rows on the same block give a center count of two. The passing tests below
            // each save exactly one NONE row per block.
            createYardBinPathEntity(block.getBinGkey(), v1.getGkey(), YardBinAccessEnum.NONE, 1);
            createYardBinPathEntity(block.getBinGkey(), v2.getGkey(), YardBinAccessEnum.NONE, 2);
            // CenterPath should be attached to ONE NONE bin PATH not two.
        });

        session().openAndRun(() -> {
            YardValidator yardValidator = getYardValidator();
            boolean result = yardValidator.validateRtgYardBinPaths();
            Assert.assertTrue("MessageCollector should have an error", _messageCollector.hasError());
            Assert.assertTrue("MessageCollector should have the error", _messageCollector.containsMessage(YardPropertyKeys.RTG_BIN_PATH_INVALID_COUNT_FOR_CENTER_NODE));
            Assert.assertFalse("validateRtgYardBinPaths expected to return false", result);
        });
    }

    @Test
    public void testYardBinPathVertexFarFromCenter() {
        final YardModel yardModel = YardModelFactory.twoTranstainerBlocks();
        PathModel pathModel = PathModel.createEmptyPathModel("RTG");
        final Vertex v1 = pathModel.vertex(0, 0);
        final Vertex v2 = pathModel.vertex(0, 100);
        pathModel.addRequiredEdge(v1, v2);
        harness().writeModels(yardModel, pathModel);

        session().openAndRun(() -> {
            ICoordinate block = yardModel.block("A1");
            // Incorrectly attach critical path arc near to block corner.
            createYardBinPathEntity(block.getBinGkey(), v1.getGkey(), YardBinAccessEnum.NONE, 1);
        });

        session().openAndRun(() -> {
            YardValidator yardValidator = getYardValidator();
            boolean result = yardValidator.validateRtgYardBinPaths();
            Assert.assertTrue("MessageCollector should have an error", _messageCollector.hasError());
            // The setup here is identical to testMissingYardBinPathForLowAndHighNode, which
            // asserts a different key. One validation run therefore collects more than one kind of
            // message.
            Assert.assertTrue("MessageCollector should have the error", _messageCollector.containsMessage(YardPropertyKeys.RTG_BIN_PATH_VERTEX_FAR_FROM_BLOCK_CENTROID));
            Assert.assertFalse("validateRtgYardBinPaths expected to return false", result);
        });
    }

    @Test
    public void testYardBinPathVertexWithinAllowedDistanceFromCenter() {
        final YardModel yardModel = YardModelFactory.twoTranstainerBlocks();
        PathModel pathModel = PathModel.createEmptyPathModel("RTG");
        // (3200, 600) is a position the validator does not report as far from A1's centroid,
        // unlike (0,0) in the previous test. Later tests reuse it for the center vertex.
        final Vertex v1 = pathModel.vertex(3200, 600);
        final Vertex v2 = pathModel.vertex(0, 100);
        pathModel.addRequiredEdge(v1, v2);
        harness().writeModels(yardModel, pathModel);

        session().openAndRun(() -> {
            ICoordinate block = yardModel.block("A1");
            createYardBinPathEntity(block.getBinGkey(), v1.getGkey(), YardBinAccessEnum.NONE, 1);
        });

        session().openAndRun(() -> {
            YardValidator yardValidator = getYardValidator();
            boolean result = yardValidator.validateRtgYardBinPaths();
            // An error is still expected and the result is false. The block has only its NONE row,
            // the setup that in testMissingYardBinPathForLowAndHighNode yields the
            // low/high-required key. This test proves only that the distance key is absent.
            Assert.assertTrue("MessageCollector should have an error", _messageCollector.hasError());
            Assert.assertFalse("MessageCollector should NOT have the error", _messageCollector.containsMessage(YardPropertyKeys.RTG_BIN_PATH_VERTEX_FAR_FROM_BLOCK_CENTROID));
            Assert.assertFalse("validateRtgYardBinPaths expected to return false", result);
        });
    }

    @Test
    public void testMissingYardBinPathForLowAndHighNode() {
        final YardModel yardModel = YardModelFactory.twoTranstainerBlocks();
        PathModel pathModel = PathModel.createEmptyPathModel("RTG");
        final Vertex v1 = pathModel.vertex(0, 0);
        final Vertex v2 = pathModel.vertex(0, 100);
        pathModel.addRequiredEdge(v1, v2);
        harness().writeModels(yardModel, pathModel);

        session().openAndRun(() -> {
            ICoordinate block = yardModel.block("A1");
            // Only the center row exists; no LOW or HIGH row is saved for A1.
            createYardBinPathEntity(block.getBinGkey(), v1.getGkey(), YardBinAccessEnum.NONE, 1);
            // Missing ingress egress vertexes attached to low/high bin on Block
        });

        session().openAndRun(() -> {
            YardValidator yardValidator = getYardValidator();
            boolean result = yardValidator.validateRtgYardBinPaths();
            Assert.assertTrue("MessageCollector should have an error", _messageCollector.hasError());
            Assert.assertTrue("MessageCollector should have the error", _messageCollector.containsMessage(YardPropertyKeys.RTG_BIN_PATH_LOW_HIGH_NODE_REQUIRED));
            Assert.assertFalse("validateRtgYardBinPaths expected to return false", result);
        });
    }

    @Test
    public void testExtraYardBinPathForLowNode() {
        final YardModel yardModel = YardModelFactory.twoTranstainerBlocks();
        PathModel pathModel = PathModel.createEmptyPathModel("RTG");
        // v1 sits at the accepted center position, so the count key below is not masked by a
        // distance finding about the center vertex.
        final Vertex v1 = pathModel.vertex(3200, 600);
        final Vertex v2 = pathModel.vertex(0, 100);
        pathModel.addRequiredEdge(v1, v2);
        harness().writeModels(yardModel, pathModel);

        session().openAndRun(() -> {
            ICoordinate block = yardModel.block("A1");
            // v1 serves both as the center (NONE) and as one LOW row, and v2 adds a second LOW
            // row, giving A1 a LOW count of two.
            createYardBinPathEntity(block.getBinGkey(), v1.getGkey(), YardBinAccessEnum.NONE, 1);
            createYardBinPathEntity(block.getBinGkey(), v1.getGkey(), YardBinAccessEnum.LOW, 2);
            createYardBinPathEntity(block.getBinGkey(), v2.getGkey(), YardBinAccessEnum.LOW, 3);
            // only one LOW bin path is allowed
        });

        session().openAndRun(() -> {
            YardValidator yardValidator = getYardValidator();
            boolean result = yardValidator.validateRtgYardBinPaths();
            Assert.assertTrue("MessageCollector should have an error", _messageCollector.hasError());
            Assert.assertTrue("MessageCollector should have the error", _messageCollector.containsMessage(YardPropertyKeys.RTG_BIN_PATH_INVALID_COUNT_FOR_LOW_HIGH_NODE));
            Assert.assertFalse("validateRtgYardBinPaths expected to return false", result);
        });
    }

    @Test
    public void testExtraYardBinPathForHighNode() {
        final YardModel yardModel = YardModelFactory.twoTranstainerBlocks();
        PathModel pathModel = PathModel.createEmptyPathModel("RTG");
        final Vertex v1 = pathModel.vertex(0, 0);
        final Vertex v2 = pathModel.vertex(0, 100);
        pathModel.vertex(0, 200);
        pathModel.addRequiredEdge(v1, v2);
        harness().writeModels(yardModel, pathModel);

        session().openAndRun(() -> {
            ICoordinate block = yardModel.block("A1");
            // A1 ends with one NONE, one LOW and two HIGH rows.
            // testYardBinPathsValidLowAndHighNode passes with one of each.
            createYardBinPathEntity(block.getBinGkey(), v1.getGkey(), YardBinAccessEnum.NONE, 1);
            createYardBinPathEntity(block.getBinGkey(), v2.getGkey(), YardBinAccessEnum.LOW, 2);
            createYardBinPathEntity(block.getBinGkey(), v1.getGkey(), YardBinAccessEnum.HIGH, 3);
            createYardBinPathEntity(block.getBinGkey(), v2.getGkey(), YardBinAccessEnum.HIGH, 4);
            // More HIGH bin paths then LOW bin paths.
        });

        session().openAndRun(() -> {
            YardValidator yardValidator = getYardValidator();
            boolean result = yardValidator.validateRtgYardBinPaths();
            Assert.assertTrue("MessageCollector should have an error", _messageCollector.hasError());
            Assert.assertTrue("MessageCollector should have the error", _messageCollector.containsMessage(YardPropertyKeys.RTG_BIN_PATH_INVALID_COUNT_FOR_LOW_HIGH_NODE));
            Assert.assertFalse("validateRtgYardBinPaths expected to return false", result);
        });
    }

    @Test
    public void testYardBinPathVerticesNotConnectedForLowNode() {
        final YardModel yardModel = YardModelFactory.twoTranstainerBlocks();
        PathModel pathModel = PathModel.createEmptyPathModel("RTG");
        final Vertex v1 = pathModel.vertex(3200, 600);
        final Vertex v2 = pathModel.vertex(0, 100);
        // v1 and v2 each get an edge only to their own neighbour, v11 and v21. No edge joins v1 to
        // v2, so the NONE and LOW vertices lie in separate parts of the graph.
        final Vertex v11 = pathModel.vertex(0, 50);
        final Vertex v21 = pathModel.vertex(0, 150);
        pathModel.addRequiredEdge(v1, v11);
        pathModel.addRequiredEdge(v2, v21);
        harness().writeModels(yardModel, pathModel);

        session().openAndRun(() -> {
            ICoordinate block = yardModel.block("A1");
            createYardBinPathEntity(block.getBinGkey(), v1.getGkey(), YardBinAccessEnum.NONE, 1);
            createYardBinPathEntity(block.getBinGkey(), v2.getGkey(), YardBinAccessEnum.LOW, 2);
            // Vertices are not connected to one another by edge or arc
        });

        session().openAndRun(() -> {
            YardValidator yardValidator = getYardValidator();
            boolean result = yardValidator.validateRtgYardBinPaths();
            Assert.assertTrue("MessageCollector should have an error", _messageCollector.hasError());
            // This key, not a count key, is expected here: one NONE plus one LOW is an accepted
            // count, as testYardBinPathsValidLowNode shows.
            Assert.assertTrue("MessageCollector should have the error", _messageCollector.containsMessage(YardPropertyKeys.RTG_BIN_PATH_CENTER_AND_NODE_VERTICES_NOT_CONNECTED));
            Assert.assertFalse("validateRtgYardBinPaths expected to return false", result);
        });
    }

    @Test
    public void testYardBinPathVerticesNotConnectedForHighNode() {
        final YardModel yardModel = YardModelFactory.twoTranstainerBlocks();
        PathModel pathModel = PathModel.createEmptyPathModel("RTG");
        final Vertex v1 = pathModel.vertex(3200, 600);
        final Vertex v2 = pathModel.vertex(0, 100);
        final Vertex v11 = pathModel.vertex(0, 50);
        final Vertex v21 = pathModel.vertex(0, 150);
        pathModel.addRequiredEdge(v1, v11);
        pathModel.addRequiredEdge(v2, v21);
        harness().writeModels(yardModel, pathModel);

        session().openAndRun(() -> {
            ICoordinate block = yardModel.block("A1");
            // The graph is the same as in the LOW case, with the unlinked vertex marked HIGH, so
            // connectivity is also checked for HIGH rows.
            createYardBinPathEntity(block.getBinGkey(), v1.getGkey(), YardBinAccessEnum.NONE, 1);
            createYardBinPathEntity(block.getBinGkey(), v2.getGkey(), YardBinAccessEnum.HIGH, 2);
            // Vertices are not connected to one another by edge or arc
        });

        session().openAndRun(() -> {
            YardValidator yardValidator = getYardValidator();
            boolean result = yardValidator.validateRtgYardBinPaths();
            Assert.assertTrue("MessageCollector should have an error", _messageCollector.hasError());
            Assert.assertTrue("MessageCollector should have the error", _messageCollector.containsMessage(YardPropertyKeys.RTG_BIN_PATH_CENTER_AND_NODE_VERTICES_NOT_CONNECTED));
            Assert.assertFalse("validateRtgYardBinPaths expected to return false", result);
        });
    }

    @Test
    public void testYardBinPathsValidLowNode() {
        final YardModel yardModel = YardModelFactory.twoTranstainerBlocks();
        PathModel pathModel = PathModel.createEmptyPathModel("RTG");
        final Vertex v1 = pathModel.vertex(3200, 600);
        final Vertex v2 = pathModel.vertex(0, 100);
        final Vertex v11 = pathModel.vertex(0, 50);
        final Vertex v21 = pathModel.vertex(0, 150);
        pathModel.addRequiredEdge(v1, v11);
        pathModel.addRequiredEdge(v2, v21);
        // This edge is the only difference from testYardBinPathVerticesNotConnectedForLowNode, and
        // it is what makes the layout pass.
        pathModel.addRequiredEdge(v1, v2);
        harness().writeModels(yardModel, pathModel);

        session().openAndRun(() -> {
            ICoordinate block = yardModel.block("A1");
            createYardBinPathEntity(block.getBinGkey(), v1.getGkey(), YardBinAccessEnum.NONE, 1);
            // This Path should connect to the low node.
            createYardBinPathEntity(block.getBinGkey(), v2.getGkey(), YardBinAccessEnum.LOW, 2);
        });

        session().openAndRun(() -> {
            YardValidator yardValidator = getYardValidator();
            boolean result = yardValidator.validateRtgYardBinPaths();
            // A NONE row plus a single LOW row passes with no HIGH row, so a HIGH row is not
            // required.
            Assert.assertFalse("MessageCollector should not have an error", _messageCollector.hasError());
            Assert.assertTrue("validateRtgYardBinPaths expected to return true", result);
        });
    }

    @Test
    public void testYardBinPathsValidLowAndHighNode() {
        final YardModel yardModel = YardModelFactory.twoTranstainerBlocks();
        PathModel pathModel = PathModel.createEmptyPathModel("RTG");
        final Vertex v1 = pathModel.vertex(3200, 600);
        final Vertex v2 = pathModel.vertex(0, 100);
        // v3 and v31 repeat the coordinates of v2 and v21 but are separate vertices with their own
        // gkeys. The HIGH row therefore points at a vertex distinct from the LOW one.
        final Vertex v3 = pathModel.vertex(0, 100);
        final Vertex v11 = pathModel.vertex(0, 50);
        final Vertex v21 = pathModel.vertex(0, 150);
        final Vertex v31 = pathModel.vertex(0, 150);
        pathModel.addRequiredEdge(v1, v11);
        pathModel.addRequiredEdge(v2, v21);
        pathModel.addRequiredEdge(v3, v31);
        // Both node vertices, v2 and v3, are joined directly to the center vertex v1.
        pathModel.addRequiredEdge(v1, v2);
        pathModel.addRequiredEdge(v1, v3);
        harness().writeModels(yardModel, pathModel);

        session().openAndRun(() -> {
            ICoordinate block = yardModel.block("A1");
            createYardBinPathEntity(block.getBinGkey(), v1.getGkey(), YardBinAccessEnum.NONE, 1);
            createYardBinPathEntity(block.getBinGkey(), v2.getGkey(), YardBinAccessEnum.LOW, 2);
            createYardBinPathEntity(block.getBinGkey(), v3.getGkey(), YardBinAccessEnum.HIGH, 3);
        });

        session().openAndRun(() -> {
            YardValidator yardValidator = getYardValidator();
            boolean result = yardValidator.validateRtgYardBinPaths();
            Assert.assertFalse("MessageCollector should not have an error", _messageCollector.hasError());
            Assert.assertTrue("validateRtgYardBinPaths expected to return true", result);
        });
    }

    @Test
    public void testYardBinPathsValidForCreateDefaultYardCranePathsWithTzs() {
        // This test saves no bin path rows of its own; validation runs on what the two written
        // models provide.
        final YardModel yardModel = YardModelFactory.twoTranstainerBlocks();
        // mimics creating default yard crane critical paths.
        PathModel pathModel = PathModel.createDefaultYardCranePaths();
        harness().writeModels(yardModel, pathModel);

        session().openAndRun(() -> {
            YardValidator yardValidator = getYardValidator();
            boolean result = yardValidator.validateRtgYardBinPaths();
            Assert.assertFalse("MessageCollector should not have an error", _messageCollector.hasError());
            Assert.assertTrue("validateRtgYardBinPaths expected to return true", result);
        });
    }

    @Test
    public void testYardBinPathsValidForCreateDefaultYardCranePathsWithoutTzs() {
        // Same check as the previous test, but on a yard model built by twoRtgLanesWithoutTzs.
        final YardModel yardModel = YardModelFactory.twoRtgLanesWithoutTzs();
        // mimics creating default yard crane critical paths.
        PathModel pathModel = PathModel.createDefaultYardCranePaths();
        harness().writeModels(yardModel, pathModel);

        session().openAndRun(() -> {
            YardValidator yardValidator = getYardValidator();
            boolean result = yardValidator.validateRtgYardBinPaths();
            Assert.assertFalse("MessageCollector should not have an error", _messageCollector.hasError());
            Assert.assertTrue("validateRtgYardBinPaths expected to return true", result);
        });
    }

    /**
     * Must run inside a session. The thread's yard comes from ContextHelper, and requireNonNull
     * throws NullPointerException if none is set. Each call replaces _messageCollector, so the
     * assertions that follow read the collector handed to the validator built here.
     */
    private YardValidator getYardValidator() {
        final UserContext uc = harness().getUserForYard();
        _messageCollector = MessageCollectorFactory.createMessageCollector();

        // The bean is looked up by name and cast. A bean of another type under that name would
        // fail here with ClassCastException.
        IYardBizFacade yardBizFacade = (IYardBizFacade) getPortalBean("yardBizFacade");
        AbstractBin yardBinModel = Objects.requireNonNull(ContextHelper.getThreadYard()).getYrdBinModel();
        // The validator is scoped to the thread yard's bin model, passed by its gkey.
        return new YardValidator(uc, _messageCollector, yardBizFacade, yardBinModel.getAbnGkey());
    }

    /**
     * Builds and saves one YardBinPath row owned by the given bin. Ingress and egress are both set
     * to the same vertex, so each row ties the bin to a single vertex. For example,
     * createYardBinPathEntity(a1, v1, NONE, 1) stores ingress v1, egress v1, index 1, access NONE
     * and owner a1. Every caller here runs it inside openAndRun, where the Hibernate save can take
     * place.
     */
    protected YardBinPath createYardBinPathEntity(Long inBinGkey, Long inVertexGkey, YardBinAccessEnum inAccessEnum, int inIndex) {
        YardBinPath yardBinPathEntity = new YardBinPath();
        FieldChanges fc = new FieldChanges();
        fc.setFieldChange(YardField.BPH_EGRESS_VERTEX, inVertexGkey);
        fc.setFieldChange(YardField.BPH_INGRESS_VERTEX, inVertexGkey);
        fc.setFieldChange(YardField.BPH_PATH_INDEX, inIndex);
        fc.setFieldChange(YardField.BPH_ACCESS_LOCATION, inAccessEnum);
        fc.setFieldChange(YardField.BPH_OWNER_BIN, inBinGkey);
        // All five fields are applied in one FieldChanges batch, and that same batch is printed in
        // the debug line below.
        yardBinPathEntity.applyFieldChanges(fc);

        // Saved in the caller's session; a later session is what validates these rows.
        getHibernateApi().save(yardBinPathEntity);

        // The guard skips building the log string when debug output is off.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("created " + yardBinPathEntity + " with " + fc);
        }

        return yardBinPathEntity;
    }

}
