/*
 * Integration tests for writing a PathModel: each test builds vertices and required or illegal
 * edges in memory, writes the model alongside a yard model through the harness, then opens a
 * session to compare the stored Graph, GraphPath and GraphVertex entities with the model. Some
 * tests inspect only the model's edge sets and never write. Tests that expect failure set the
 * message on the exception rule before writing. Vertex gkeys, the graph gkey and the graph view
 * are only readable after the write, because PathModel throws IllegalStateException before then.
 */
package com.talbero.yard.testharness.paths;

import com.google.common.graph.ValueGraph;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.models.N4SetupModel;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphPath;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;

import java.util.Collection;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PathFixtureSaTestSuite extends BaseN4Test {
  /**
   * A test passes only if the thrown exception carries the expected message, so expectMessage must
   * be called before the failing write. Tests that never call it expect no exception at all.
   */
  @Rule
  public final ExpectedException _exceptionRule = ExpectedException.none();

  @Override
  protected Collection<TestFixture> getFixtures() {
    // PathFixture is the only fixture this suite registers.
    return Collections.singleton(PathFixture.INSTANCE);
  }

  @Test
  public void testYardBinModelNotPresent() {
    // No yard model is written here, so the path model has no bin model to attach to and the write
    // must fail.
    _exceptionRule.expectMessage("YardPathFixture requires a bin model");

    PathModel pathModel = PathModel.createEmptyPathModel("test");

    harness().writeModel(pathModel);
  }

  @Test
  public void testEmptyPathModel() {
    YardModel yardModel = YardModelFactory.emptyYardModel("EMPTY");
    PathModel pathModel = PathModel.createEmptyPathModel("TEST");

    //noinspection unchecked
    harness().writeModels(yardModel, pathModel);

    session().openAndRun(() -> {
      Long graphGkey = pathModel.getGraphGkey();
      Graph graph = getEntity(Graph.class, graphGkey);
      assertNotNull("graph entity is missing", graph);
      assertEquals("unexpected name", "TEST", graph.getGrgName());
      // The graph entity must be owned by the bin model of the yard bound to the current thread.
      assertEquals("unexpected owningBin", ContextHelper.getThreadYard().getYrdBinModel(), graph.getGrgOwningBin());
    });
  }

  @Test
  public void testVertexAtCoordinate() {
    YardModel yardModel = YardModelFactory.emptyYardModel("EMPTY");
    PathModel pathModel = PathModel.createEmptyPathModel("TEST");
    PathModel.Vertex v1 = pathModel.vertex(0.0, 0.0);
    PathModel.Vertex v2 = pathModel.vertex(100.0, 100.0);
    PathModel.Vertex v3 = pathModel.vertex(150.0, 200.0);
    pathModel.addRequiredEdge(v1, v2);
    // The required edges are (v1,v2), (v2,v1) and (v2,v3). The first call adds both directions and
    // the second adds only one, which gives the three paths checked below.
    pathModel.addRequiredEdgeDirected(v2, v3);

    //noinspection unchecked
    harness().writeModels(yardModel, pathModel);

    session().openAndRun(() -> {
      Graph graph = getEntity(Graph.class, pathModel.getGraphGkey());
      assertNotNull(graph);
      // One GraphPath entity is expected for each directed required edge.
      assertEquals("unexpected number of edges", 3, GraphPath.findGraphPathsForGraph(graph).size());

      GraphPath path = GraphPath.findGraphPath(pathModel.getGraphGkey(), v2.getGkey(), v3.getGkey());
      assertNotNull(path);
      assertEquals(
          v2.getCoordinate(),
          path.getGreFromVertex().getGrvLocation().getCoordinate());
      assertEquals(
          v3.getCoordinate(),
          path.getGreToVertex().getGrvLocation().getCoordinate());
      // The path runs from (100,100) to (150,200), so its expected length is sqrt(50² + 100²) =
      // sqrt(12500), about 111.80.
      double expectedLength = v2.getCoordinate().distance(v3.getCoordinate());
      double actualLength = path.getGrePathSpace().getLength();
      assertEquals(
          expectedLength,
          actualLength,
          1.0E-10);
    });

    // getGraph only succeeds after the write, because it calls requireWritten.
    ValueGraph<PathModel.Vertex, Long> graph = pathModel.getGraph();
    assertEquals(3, graph.edges().size());
    // In a directed Guava graph, adjacentNodes counts both predecessors and successors. For v2
    // these are v1 (reached in both directions) and v3, so there are two distinct nodes.
    assertEquals(2, graph.adjacentNodes(v2).size());
    assertNotNull(graph.edgeValue(v1, v2));
    assertNotNull(graph.edgeValue(v2, v1));
    assertNotNull(graph.edgeValue(v2, v3));
  }

  @Test
  public void testVertexAtBin() {
    YardModel yardModel = YardModelFactory.twoTranstainerBlocks();
    PathModel pathModel = PathModel.createEmptyPathModel("TEST");
    // Bin-based vertices are keyed by block range and get their coordinates from the layout, which
    // is set during the write.
    PathModel.Vertex v1 = pathModel.vertex(yardModel.stack("A1", 1, 1));
    PathModel.Vertex v2 = pathModel.vertex(yardModel.stack("T1", 1, 1));
    PathModel.Vertex v3 = pathModel.vertex(yardModel.block("A2"));
    pathModel.addRequiredEdge(v1, v2);
    pathModel.addRequiredEdgeDirected(v2, v3);

    //noinspection unchecked
    harness().writeModels(yardModel, pathModel);

    session().openAndRun(() -> {
      Graph graph = getEntity(Graph.class, pathModel.getGraphGkey());
      assertNotNull(graph);
      assertEquals("unexpected number of edges", 3, GraphPath.findGraphPathsForGraph(graph).size());

      AbstractBin v1BinEntity = getEntity(AbstractBin.class, yardModel.stack("A1", 1, 1).getBinGkey());
      AbstractBin v2BinEntity = getEntity(AbstractBin.class, yardModel.stack("T1", 1, 1).getBinGkey());
      AbstractBin v3BinEntity = getEntity(AbstractBin.class, yardModel.block("A2").getBinGkey());

      GraphVertex v1Entity = getEntity(GraphVertex.class, v1.getGkey());
      GraphVertex v2Entity = getEntity(GraphVertex.class, v2.getGkey());
      GraphVertex v3Entity = getEntity(GraphVertex.class, v3.getGkey());
      // Each vertex location must equal the centroid of the polygon of the bin it was built from.
      assertEquals(v1BinEntity.getAbnPolygon().getCentroid(), v1Entity.getGrvLocation());
      assertEquals(v2BinEntity.getAbnPolygon().getCentroid(), v2Entity.getGrvLocation());
      assertEquals(v3BinEntity.getAbnPolygon().getCentroid(), v3Entity.getGrvLocation());
    });
  }

  @Test
  public void testUnrecognizedBinCoordinate() {
    YardModel yardModel = YardModelFactory.twoTranstainerBlocks();
    PathModel pathModel = PathModel.createEmptyPathModel("TEST");
    PathModel.Vertex v1 = pathModel.vertex(yardModel.stack("A1", 1, 1));
    PathModel.Vertex v2 = pathModel.vertex(yardModel.stack("A1", 2, 1));
    pathModel.addRequiredEdge(v1, v2);

    // The yard that is written is an empty one and not the two-block yard, so resolving block A1
    // fails.
    _exceptionRule.expectMessage("cannot locate block with name: A1");

    //noinspection unchecked
    harness().writeModels(YardModelFactory.emptyYardModel("EMPTY"), pathModel);
  }

  @Test
  public void testDuplicateRequiredEdge() {
    // These tests check only the in-memory edge multimaps and never write to the database.
    YardModelFactory.emptyYardModel("EMPTY");
    PathModel pathModel = PathModel.createEmptyPathModel("TEST");
    PathModel.Vertex v1 = pathModel.vertex(0.0, 0.0);
    PathModel.Vertex v2 = pathModel.vertex(100.0, 100.0);

    pathModel.addRequiredEdgeDirected(v1, v2);
    pathModel.addRequiredEdgeDirected(v1, v2);
    // HashMultimap keeps a single copy of a repeated key/value pair, so the second identical put
    // adds nothing.
    assertEquals(1, pathModel._requiredEdges.size());
  }

  @Test
  public void testIllegalEdge() {
    YardModelFactory.emptyYardModel("EMPTY");
    PathModel pathModel = PathModel.createEmptyPathModel("TEST");
    PathModel.Vertex v1 = pathModel.vertex(0.0, 0.0);
    PathModel.Vertex v2 = pathModel.vertex(100.0, 100.0);
    PathModel.Vertex v3 = pathModel.vertex(200.0, 200.0);

    pathModel.addIllegalEdgeDirected(v1, v2);
    pathModel.addIllegalEdge(v2, v3);

    // The directed call stores one entry and the bidirectional call stores two, which makes three.
    assertEquals(3, pathModel._illegalEdges.size());
    assertTrue(pathModel._illegalEdges.containsEntry(v1, v2));
    assertTrue(pathModel._illegalEdges.containsEntry(v2, v3));
    assertTrue(pathModel._illegalEdges.containsEntry(v3, v2));
  }

  @Test
  public void testSelfLoop() {
    YardModel yardModel = YardModelFactory.emptyYardModel("EMPTY");
    PathModel pathModel = PathModel.createEmptyPathModel("TEST");
    PathModel.Vertex v1 = pathModel.vertex(0.0, 0.0);
    // The (v1,v1) pair is put twice but stored once. It is rejected only when the model is
    // written.
    pathModel.addRequiredEdge(v1, v1);

    _exceptionRule.expectMessage("self-loops are not allowed");

    //noinspection unchecked
    harness().writeModels(yardModel, pathModel);
  }

  @Test
  public void testFindOrCreateVertex() {
    YardModel yardModel = YardModelFactory.twoTranstainerBlocks();
    PathModel pathModel = PathModel.createEmptyPathModel("TEST");

    // Each call builds a new range key, so getting the same vertex back depends on equal keys
    // matching in the vertex cache.
    assertSame(pathModel.vertex(yardModel.stack("A1", 1, 1)),
        pathModel.vertex(yardModel.stack("A1", 1, 1)));
    // Coordinate keys with the same x and y compare equal, so the cached vertex is returned again.
    assertSame(pathModel.vertex(10.0, 10.0), pathModel.vertex(10.0, 10.0));
  }

  @Test
  public void testIllegalEdgeConflictsWithRequiredEdge() {
    YardModel yardModel = YardModelFactory.emptyYardModel("EMPTY");
    PathModel pathModel = PathModel.createEmptyPathModel("TEST");
    PathModel.Vertex v1 = pathModel.vertex(0, 0);
    PathModel.Vertex v2 = pathModel.vertex(100, 0);
    pathModel.addRequiredEdge(v1, v2);
    // A required edge in both directions conflicts with an illegal edge in one direction. Only one
    // stored path is expected, so the illegal constraint removes one of the two directions.
    pathModel.addIllegalEdgeDirected(v1, v2);

    //noinspection unchecked
    harness().writeModels(yardModel, pathModel);

    session().openAndRun(() -> {
      Graph graph = getEntity(Graph.class, pathModel.getGraphGkey());
      assertEquals(
          "unexpected number of edges",
          1,
          GraphPath.findGraphPathsForGraph(graph).size());
    });
  }
}
