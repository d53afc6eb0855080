/*
 * Integration tests write the two-lane yard and the default crane path model through the harness,
 * then check the result in the in-memory Guava graph and in the database. The main test counts
 * nodes, edges and bin paths and checks specific adjacencies around block A1. The other three
 * tests add an illegal or required edge to the model before writing, then compare the number of
 * GraphPath rows with the default of 16 vertex pairs. Each database check runs inside
 * session().openAndRun, and the two helpers look up persisted entities by gkey or by owner bin and
 * access location.
 */
package com.talbero.yard.testharness.paths;

import com.google.common.base.Preconditions;
import com.google.common.graph.EndpointPair;
import com.google.common.graph.ValueGraph;
import com.talbero.argo.models.N4SetupModel;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphPath;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.YardBinAccessEnum;
import com.talbero.yard.business.layout.IBlock;
import com.talbero.yard.business.model.YardBinPath;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;

import java.util.Collection;
import java.util.Collections;

import org.apache.log4j.Level;
import org.junit.Test;

import static com.talbero.spatial.business.model.graph.GraphPath.findGraphPath;
import static com.talbero.spatial.business.model.graph.GraphPath.findGraphPathsForGraph;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class DefaultYardCranePathWriterSaTestSuite extends BaseN4Test {

    @Override
    protected Collection<TestFixture> getFixtures() {
        // PathFixture subscribes to the published PathModel and writes it, and its dependency
        // brings in the yard fixture.
        return Collections.singleton(PathFixture.INSTANCE);
    }

    @Test
    public void testCreateDefaultYardCranePaths() {
        // DEBUG lets the writers' guarded debug logging of each created entity run during this
        // test.
        _loggers.setLevel("com.talbero.yard.testharness", Level.DEBUG);

        YardModel yard = YardModelFactory.twoRtgLanesWithoutTzs();
        PathModel pathModel = PathModel.createDefaultYardCranePaths();
        harness().writeModels(yard, new N4SetupModel[]{pathModel});

        ValueGraph<PathModel.Vertex, Long> graph = pathModel.getGraph();

        // Verify topology of POJO paths represented in the model
        {
            assertFalse(graph.allowsSelfLoops());
            // The 12 nodes are three vertices per block for the four blocks of this yard.
            assertEquals("unexpected number of nodes", 12L, graph.nodes().size());
            // Each link is stored in both directions, so 16 vertex pairs give 32 directed edges: 8
            // pairs inside blocks (two per block) and 8 between block endpoints.
            assertEquals("unexpected number of edges", 16L * 2L, graph.edges().size());

            PathModel.Vertex blockA1FirstRow = pathModel.vertex(yard.block("A1").firstRow());
            PathModel.Vertex blockA1Middle = pathModel.vertex(yard.block("A1"));
            PathModel.Vertex blockA1LastRow = pathModel.vertex(yard.block("A1").lastRow());
            IBlock blockA2 = yard.block("A2");

            IBlock blockB1 = yard.block("B1");
            IBlock blockB2 = yard.block("B2");

            // Test simple appearance of two edges
            assertNotNull(graph.edgeValue(blockA1FirstRow, blockA1Middle));
            assertNotNull(graph.edgeValue(blockA1Middle, blockA1FirstRow));

            // Check next pair for adjacent but not same
            assertNotNull(graph.edgeValue(blockA1Middle, blockA1LastRow));
            assertNotNull(graph.edgeValue(blockA1LastRow, blockA1Middle));
            // A block's first and last rows are linked only through the middle vertex, because the
            // endpoint pass skips pairs from the same block.
            assertNull("edge should not be present", graph.edgeValueOrDefault(blockA1FirstRow, blockA1LastRow, null));
            assertNull("edge should not be present", graph.edgeValueOrDefault(blockA1LastRow, blockA1FirstRow, null));

            // Should have two, one to each endpoint of the block
            assertEquals(2L, graph.adjacentNodes(blockA1Middle).size());

            // First row should have two adjacent vertices (A:middle and B first row)
            assertEquals(2L, graph.adjacentNodes(blockA1FirstRow).size());
            // A1's first row reaches B1's first row because these two ends from different blocks
            // fall under the endpoint distance threshold.
            assertNotNull(graph.edgeValue(blockA1FirstRow, pathModel.vertex(blockB1.firstRow())));

            // Last row should have four adjacent vertices (A1 middle, A2 first row, B1 last row, B2 first row)
            assertEquals(4L, graph.adjacentNodes(blockA1LastRow).size());
            // In-degree and out-degree match the adjacency count because every connection is
            // written as a symmetric pair.
            assertEquals(4L, graph.inDegree(blockA1LastRow));
            assertEquals(4L, graph.outDegree(blockA1LastRow));
            assertNotNull(graph.edgeValue(blockA1LastRow, pathModel.vertex(blockB1.lastRow())));
            assertNotNull(graph.edgeValue(blockA1LastRow, pathModel.vertex(blockA2.firstRow())));
            assertNotNull(graph.edgeValue(blockA1LastRow, pathModel.vertex(blockB2.firstRow())));
        }

        // Verify topology of entities in database
        {
            session().openAndRun(() -> {
                for (EndpointPair<PathModel.Vertex> edge : graph.edges()) {
                    // The edge value is the gkey of the persisted GraphPath, recorded when the
                    // path entity was created.
                    Long graphPathGkey = graph.edgeValue(edge.nodeU(), edge.nodeV());
                    assertGraphPathExistsInDb(graphPathGkey, edge.nodeU().getGkey(), edge.nodeV().getGkey());
                }
            });
        }

        // Verify YardBinPath entries exist
        {
            // Three bin paths per block, LOW, NONE and HIGH, across four blocks.
            assertEquals("unexpected number of YardBinPath entities", 3L * 4L, pathModel.getYardBinPathGkeys().size());
            session().openAndRun(() -> {
                // Each access value maps to one vertex used as both ingress and egress: LOW to the
                // first row, NONE to the block and HIGH to the last row.
                for (IBlock block : yard) {
                    YardBinPath yardBinPath = findYardBinPath(block.getBlockGkey(), YardBinAccessEnum.LOW);
                    Long vertexGkey = pathModel.vertex(block.firstRow()).getGkey();
                    assertEquals(vertexGkey, yardBinPath.getBphEgressVertex().getGrvGkey());
                    assertEquals(vertexGkey, yardBinPath.getBphIngressVertex().getGrvGkey());

                    YardBinPath yardBinPath1 = findYardBinPath(block.getBlockGkey(), YardBinAccessEnum.NONE);
                    Long vertexGkey1 = pathModel.vertex(block).getGkey();
                    assertEquals(vertexGkey1, yardBinPath1.getBphEgressVertex().getGrvGkey());
                    assertEquals(vertexGkey1, yardBinPath1.getBphIngressVertex().getGrvGkey());

                    YardBinPath yardBinPath2 = findYardBinPath(block.getBlockGkey(), YardBinAccessEnum.HIGH);
                    Long vertexGkey2 = pathModel.vertex(block.lastRow()).getGkey();
                    assertEquals(vertexGkey2, yardBinPath2.getBphEgressVertex().getGrvGkey());
                    assertEquals(vertexGkey2, yardBinPath2.getBphIngressVertex().getGrvGkey());
                }
            });
        }
    }

    @Test
    public void testDefaultYardCranePathsWithIllegalEdges() {
        YardModel yard = YardModelFactory.twoRtgLanesWithoutTzs();
        PathModel pathModel = PathModel.createDefaultYardCranePaths();

        PathModel.Vertex blockA1LastRow = pathModel.vertex(yard.block("A1").lastRow());
        PathModel.Vertex blockB1LastRow = pathModel.vertex(yard.block("B1").lastRow());
        // The edge is flagged before writing, so the writer must drop this endpoint link, and the
        // test expects both directions to be missing.
        pathModel.addIllegalEdge(blockA1LastRow, blockB1LastRow);
        harness().writeModels(yard, new N4SetupModel[]{pathModel});

        // Verify with illegal edge
        session().openAndRun(() -> {
            Graph graph = getEntity(Graph.class, pathModel.getGraphGkey());
            GraphVertex v1 = getEntity(GraphVertex.class, blockA1LastRow.getGkey());
            GraphVertex v2 = getEntity(GraphVertex.class, blockB1LastRow.getGkey());
            assertNull(findGraphPath(graph, v1, v2));
            assertNull(findGraphPath(graph, v2, v1));
            // One pair fewer than the default 16 gives 30 directed paths.
            assertEquals(15L * 2L, findGraphPathsForGraph(graph).size());
        });
    }

    @Test
    public void testDefaultYardCranePathsWithRequiredEdges() {
        YardModel yard = YardModelFactory.twoRtgLanesWithoutTzs();
        PathModel pathModel = PathModel.createDefaultYardCranePaths();

        PathModel.Vertex v1 = pathModel.vertex(yard.block("A1"));
        // This vertex sits at an explicit coordinate rather than a block position, and the
        // required edge adds one pair on top of the default graph.
        PathModel.Vertex v2 = pathModel.vertex(100.0, 200.0);

        pathModel.addRequiredEdge(v1, v2);
        harness().writeModels(yard, new N4SetupModel[]{pathModel});

        // Verify with required edge
        session().openAndRun(() -> {
            Graph graph = getEntity(Graph.class, pathModel.getGraphGkey());
            GraphVertex v1Entity = getEntity(GraphVertex.class, v1.getGkey());
            GraphVertex v2Entity = getEntity(GraphVertex.class, v2.getGkey());
            assertNotNull(findGraphPath(graph, v1Entity, v2Entity));
            assertNotNull(findGraphPath(graph, v2Entity, v1Entity));
            // The default 16 pairs plus the required one make 17 pairs, which give 34 directed
            // paths.
            assertEquals(17L * 2L, findGraphPathsForGraph(graph).size());
        });
    }

    @Test
    public void testDefaultYardCranePathsWithDuplicateRequiredEdges() {
        YardModel yard = YardModelFactory.twoRtgLanesWithoutTzs();
        PathModel pathModel = PathModel.createDefaultYardCranePaths();

        PathModel.Vertex v1 = pathModel.vertex(yard.block("A1").lastRow());
        PathModel.Vertex v2 = pathModel.vertex(yard.block("A2").firstRow());

        // A1's last row and A2's first row are already joined by default, so requiring the edge
        // again must not add a second path.
        pathModel.addRequiredEdge(v1, v2);
        harness().writeModels(yard, new N4SetupModel[]{pathModel});

        // Verify with duplicate required edge
        session().openAndRun(() -> {
            Graph graph = getEntity(Graph.class, pathModel.getGraphGkey());
            GraphVertex v1Entity = getEntity(GraphVertex.class, v1.getGkey());
            GraphVertex v2Entity = getEntity(GraphVertex.class, v2.getGkey());
            assertNotNull(findGraphPath(graph, v1Entity, v2Entity));
            assertNotNull(findGraphPath(graph, v2Entity, v1Entity));
            // The count stays at the default 32, so the duplicate created no extra GraphPath rows.
            assertEquals(16L * 2L, findGraphPathsForGraph(graph).size());
        });
    }

    YardBinPath findYardBinPath(Long inOwningBin, YardBinAccessEnum inAccessEnum) {
        DomainQuery dq = QueryUtils.createDomainQuery("YardBinPath");
        dq.addDqPredicate(PredicateFactory.eq(YardField.BPH_OWNER_BIN, inOwningBin));
        dq.addDqPredicate(PredicateFactory.eq(YardField.BPH_ACCESS_LOCATION, inAccessEnum));
        // The two predicates should select a single row for this bin and access location, and
        // checkNotNull turns a missing row into an exception that carries the query.
        YardBinPath yardBinPath = (YardBinPath) getHibernateApi().getUniqueEntityByDomainQuery(dq);
        return Preconditions.checkNotNull(yardBinPath, "could not locate YardBinPath with: " + dq);
    }

    void assertGraphPathExistsInDb(Long inGraphPathGkey, Long inFromVertexGkey, Long inToVertexGkey ) {
        GraphPath path = getEntity(GraphPath.class, inGraphPathGkey);
        assertNotNull("cannot locate GraphPath: " + inGraphPathGkey, path);

        GraphVertex from = getEntity(GraphVertex.class, inFromVertexGkey);
        assertNotNull("cannot locate fromVertex: " + inFromVertexGkey, from);

        GraphVertex to = getEntity(GraphVertex.class, inToVertexGkey);
        assertNotNull("cannot locate toVertex: " + inToVertexGkey, to);

        // Checks direction as well as existence: the path's to and from vertices must match the
        // edge's nodeV and nodeU.
        assertEquals("unexpected toVertex", to, path.getGreToVertex());
        assertEquals("unexpected fromVertex", from, path.getGreFromVertex());
    }
}
