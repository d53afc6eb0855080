package com.talbero.yard.testharness.paths;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.graph.MutableValueGraph;
import com.google.common.graph.ValueGraph;
import com.google.common.graph.ValueGraphBuilder;
import com.talbero.argo.models.N4SetupModel;
import com.talbero.spatial.business.model.graph.GraphPath;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.business.layout.BasicBlockRange;
import com.talbero.yard.business.layout.IBlockGroupLayout;
import com.talbero.yard.business.layout.IBlockRange;
import com.talbero.yard.business.layout.ICoordinate;
import com.talbero.yard.business.model.YardBinPath;
import com.vividsolutions.jts.geom.Coordinate;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Model of a directed graph with vertexes and edges, written to the database by the model's writer.
 * Required edges and illegal edges are collected in the model before it is written.
 */
public class PathModel implements N4SetupModel {
  private final String _graphName;
  private final Consumer<PathModel> _writer;

  // must use Object here because both Coordinate and IBlockRange can reference a unique vertex
  private final Map<Object, Vertex> _allVertices = new HashMap<>();
  /**
   * Edge values are GraphPath gkeys; nodes and edges are only added after their entities exist.
   */
  private final MutableValueGraph<Vertex, Long> _graph = ValueGraphBuilder.directed().build();
  private final Set<Long> _yardBinPathGkeys = new HashSet<>();
  /**
   * Both multimaps are set-backed, so repeated puts of the same pair are ignored.
   */
  final Multimap<Vertex, Vertex> _illegalEdges = HashMultimap.create();
  final Multimap<Vertex, Vertex> _requiredEdges = HashMultimap.create();
  /**
   * Null until the writer sets it; its presence marks the model as written and freezes edge
   * changes.
   */
  private Long _graphGkey;
  private IBlockGroupLayout _layout;

  /**
   * Creates an empty path model with the specified name and no predefined graph edges.
   *
   * @param inName name of the path model.
   * @return a new path model.
   */
  public static PathModel createEmptyPathModel(String inName) {
    return new PathModel(inName, new RequiredEdgeWriter());
  }

  /**
   * Creates a path model with all paths necessary for typical yard crane path graphs.
   *
   * @return a new path model.
   * @see DefaultYardCranePathWriter
   */
  public static PathModel createDefaultYardCranePaths() {
    // Required edges are written before the default crane paths are added.
    Consumer<PathModel> writer = new RequiredEdgeWriter().andThen(new DefaultYardCranePathWriter());
    return new PathModel("RTG", writer);
  }

  private PathModel(String inGraphName, Consumer<PathModel> inWriter) {
    _graphName = inGraphName;
    _writer = inWriter;
  }

  /**
   * Returns a vertex at the specified block range. A single vertex is created for each
   * unique {@link IBlockRange} encountered and cached so this method can be called multiple times
   * for the same block range and return the same {@link Vertex}.
   * <p>
   * The coordinates stored in the {@link IBlockRange} are interpreted according to the block's
   * layout: a range of bays resolves to the block, a range of rows to the row, a range of tiers to
   * the stack, and a single position to that position's coordinate.
   *
   * @param inRange range of blocks defining the vertex location.
   * @return a vertex at the specified block range.
   */
  public Vertex vertex(IBlockRange inRange) {
    // The range is reduced to a BasicBlockRange key so that distinct IBlockRange instances naming
    // the same range share one vertex.
    return _allVertices.computeIfAbsent(key(inRange), k -> new BlockRangeVertex((BasicBlockRange) k));
  }

  /**
   * Returns a vertex at the specified coordinates. A single vertex is created for each unique
   * coordinate and cached so this method can be called multiple times with the same coordinates
   * and return the same {@link Vertex}.
   *
   * @param inX x coordinate.
   * @param inY y coordinate.
   * @return a vertex at the specified coordinate.
   */
  public Vertex vertex(double inX, double inY) {
    Coordinate coordinate = new Coordinate(inX, inY);
    // Coordinate equality compares x and y only, so repeated calls with the same values reuse one
    // vertex.
    return _allVertices.computeIfAbsent(coordinate, k -> new CoordinateVertex((Coordinate) k));
  }

  /**
   * Return the underlying graph built by this model.
   *
   * @return the underlying graph.
   */
  public ValueGraph<Vertex, Long> getGraph() {
    // The graph is filled only while writing, so reading it earlier would show an incomplete
    // graph.
    requireWritten();
    return _graph;
  }

  /**
   * Returns the name of this graph.
   *
   * @return the name of this graph.
   */
  public String getGraphName() {
    return _graphName;
  }

  /**
   * Returns the gkey of the {@code Graph} entity that represents this graph.
   *
   * @return the graph entity gkey associated with this model.
   * @throws IllegalStateException if the graph has not yet been written to the database.
   */
  public Long getGraphGkey() {
    requireWritten();
    return _graphGkey;
  }

  /**
   * Prevents a bi-directional edge from being created between these two nodes and, by extension,
   * prevents a unidirectional edge from either direction.
   *
   * @param inFrom one end of the edge.
   * @param inTo the other end.
   */
  public void addIllegalEdge(Vertex inFrom, Vertex inTo) {
    addIllegalEdgeDirected(inFrom, inTo);
    addIllegalEdgeDirected(inTo, inFrom);
  }

  /**
   * Adds a constraint preventing a directed edge from {@code inFrom} to {@code inTo}, but does not
   * prevent the other direction. When the graph is written to the database this constraint is
   * enforced.
   *
   * @param inFrom the starting endpoint.
   * @param inTo the target endpoint.
   */
  public void addIllegalEdgeDirected(Vertex inFrom, Vertex inTo) {
    requireNotWritten();
    _illegalEdges.put(inFrom, inTo);
  }

  /**
   * Adds a bi-directional edge from {@code inFrom} to {@code inTo}, and vice-versa. When the graph
   * is written to the database, two edges are created (from -> to, and to -> from).
   *
   * @param inFrom the starting endpoint.
   * @param inTo the target endpoint.
   */
  public void addRequiredEdge(Vertex inFrom, Vertex inTo) {
    // Calling this with the same vertex at both ends puts a self-loop, which fails when the model
    // is written.
    addRequiredEdgeDirected(inFrom, inTo);
    addRequiredEdgeDirected(inTo, inFrom);
  }

  /**
   * Adds a directed edge from {@code inFrom} to {@code inTo}, but does not add an edge in the
   * opposite direction.
   *
   * @param inFrom the starting endpoint.
   * @param inTo the target endpoint.
   */
  public void addRequiredEdgeDirected(Vertex inFrom, Vertex inTo) {
    requireNotWritten();
    _requiredEdges.put(inFrom, inTo);
  }

  /**
   * Whether or not {@link #getGraphGkey()} can be called without exception.
   *
   * @return {@code true} if {@link #getGraphGkey()} contains value.
   */
  public boolean isGraphWrittenToDb() {
    return _graphGkey != null;
  }

  /**
   * Returns the gkeys of any {@link YardBinPath} entities referenced by this model.
   *
   * @return set of yard bin path gkeys.
   */
  public Set<Long> getYardBinPathGkeys() {
    requireWritten();
    return Collections.unmodifiableSet(_yardBinPathGkeys);
  }

  void writeToDb() {
    _writer.accept(this);
  }

  void requireNotWritten() {
    Preconditions.checkState(
        !isGraphWrittenToDb(),
        "operation cannot be performed after graph is written to database");
  }

  void requireWritten() {
    Preconditions.checkState(
        isGraphWrittenToDb(),
        "operation can only be performed after graph is written to the database");
  }

  void addEdgeToGraph(Vertex inFrom, Vertex inTo, GraphPath inPath) {
    inFrom.requireEntity();
    inTo.requireEntity();
    // Both endpoints must have entities already, otherwise this throws and the edge is not added.
    _graph.putEdgeValue(inFrom, inTo, inPath.getGreGkey());
  }

  void addVertexToGraph(Vertex inVertex) {
    inVertex.requireEntity();
    _graph.addNode(inVertex);
  }

  void addYardBinPath(YardBinPath inEntity) {
    _yardBinPathGkeys.add(Preconditions.checkNotNull(inEntity.getBphGkey()));
  }

  void setGraphGkey(Long inGraphGkey) {
    // Set once only; a second write of the same model fails here.
    Preconditions.checkState(_graphGkey == null, "graphGkey has already been set");
    _graphGkey = Preconditions.checkNotNull(inGraphGkey);
  }

  void setLayout(IBlockGroupLayout inLayout) {
    Preconditions.checkState(_layout == null, "layout has already been set");
    _layout = Preconditions.checkNotNull(inLayout);
  }

  IBlockGroupLayout getLayout() {
    return Preconditions.checkNotNull(_layout, "layout is not yet available");
  }

  static BasicBlockRange key(IBlockRange inRange) {
    return new BasicBlockRange(
        inRange.getBlockName(),
        inRange.getFirstBayIndex(),
        inRange.getLastBayIndex(),
        inRange.getFirstCellIndex(),
        inRange.getLastCellIndex(),
        inRange.getFirstTierIndex(),
        inRange.getLastTierIndex(),
        null);
  }

  /**
   * Vertex within a {@link PathModel} graph.
   */
  public abstract class Vertex {
    GraphVertex _graphVertex;

    private Vertex() {
    }

    final void setEntity(GraphVertex inGraphVertex) {
      Preconditions.checkState(_graphVertex == null, "graphVertex has already been set");
      _graphVertex = Preconditions.checkNotNull(inGraphVertex);
    }

    final Optional<GraphVertex> getEntity() {
      return Optional.ofNullable(_graphVertex);
    }

    final GraphVertex requireEntity() {
      if (_graphVertex == null) {
        throw new IllegalStateException("graphVertex is not present (not yet written to DB) " + this);
      }
      return _graphVertex;
    }

    /**
     * Returns the gkey of the {@link GraphVertex} entity associated with this model.
     *
     * @return the gkey of the graph vertex entity.
     * @throws IllegalStateException if the entity is not present, e.g. the graph has not yet been
     *         written to the database.
     */
    public final Long getGkey() {
      return requireEntity().getGrvGkey();
    }

    /**
     * Returns the coordinate of this vertex.
     *
     * @return the coordinate of this vertex.
     */
    public abstract Coordinate getCoordinate();
  }

  private class BlockRangeVertex extends Vertex {
    private final BasicBlockRange _blockRange;
    private Coordinate _jtsCoordinate;

    private BlockRangeVertex(BasicBlockRange inBlockRange) {
      _blockRange = Preconditions.checkNotNull(inBlockRange);
    }

    @Override
    public Coordinate getCoordinate() {
      // Resolution needs the layout, which is set only during writing, so the coordinate is
      // computed lazily and then cached.
      if (_jtsCoordinate == null) {
        ICoordinate c = resolveCoordinate(_blockRange);
        _jtsCoordinate = new Coordinate(c.getXCoord(), c.getYCoord());
      }
      // A copy is returned so callers cannot change the cached coordinate.
      return new Coordinate(_jtsCoordinate);
    }

    ICoordinate resolveCoordinate(IBlockRange inRange) {
      // Checks go from the widest range down: a span of bays means the block, then a span of cells
      // the row, then a span of tiers the stack, else a single position.
      if (inRange.getFirstBayIndex() != inRange.getLastBayIndex()) {
        return _layout.block(inRange.getBlockName());
      } else if (inRange.getFirstCellIndex() != inRange.getLastCellIndex()) {
        return _layout.row(
            inRange.getBlockName(),
            inRange.getFirstBayIndex());
      } else if (inRange.getFirstTierIndex() != inRange.getLastTierIndex()) {
        return _layout.stack(
            inRange.getBlockName(),
            inRange.getFirstBayIndex(),
            inRange.getFirstCellIndex());
      } else {
        return _layout.coordinate(
            inRange.getBlockName(),
            inRange.getFirstBayIndex(),
            inRange.getFirstCellIndex(),
            inRange.getFirstTierIndex());
      }
    }

    @Override
    public String toString() {
      return "BlockRangeVertex{" +
          "_range=" + _blockRange +
          ", _vertex=" + _graphVertex +
          '}';
    }
  }

  private class CoordinateVertex extends Vertex {
    private final Coordinate _jtsCoordinate;

    private CoordinateVertex(Coordinate inJtsCoordinate) {
      _jtsCoordinate = Preconditions.checkNotNull(inJtsCoordinate);
    }

    @Override
    public Coordinate getCoordinate() {
      // Unlike the block-range vertex, this returns the stored instance itself, not a copy.
      return _jtsCoordinate;
    }

    @Override
    public String toString() {
      return "CoordinateVertex{" +
          "_coordinate=" + _jtsCoordinate +
          ", _vertex=" + _graphVertex +
          '}';
    }
  }
}
