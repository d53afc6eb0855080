package com.talbero.yard.testharness.paths;

import com.google.common.base.Strings;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.resolver.N4Resolver;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphPath;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.YardBinAccessEnum;
import com.talbero.yard.business.model.YardBinPath;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import java.util.Optional;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

/**
 * Base helper class that creates database entities for our POJO path models. We extend {@link N4Resolver}
 * to get convenience methods for querying the application context.
 */
public abstract class AbstractPathModelWriter implements Consumer<PathModel>, N4Resolver {

    private static final Logger LOGGER = Logger.getLogger(AbstractPathModelWriter.class);

    protected final GeometryFactory _geometryFactory = new GeometryFactory();

    protected PathModel _yardPathModel;
    protected Graph _graphEntity;

    /**
     * Consume the model being created and write it as Hibernate entities to database.
     */
    @Override
    public final void accept(PathModel inPathModel) {
        // The model is stored before any lookup so the create methods below can read its graph
        // gkey, graph and tracked collections during writeModel.
        _yardPathModel = inPathModel;
        // Resolves the Graph entity by the gkey the fixture set on the model; every vertex and
        // path created afterwards is owned by this graph.
        _graphEntity = getEntity(Graph.class, _yardPathModel.getGraphGkey());
        writeModel(inPathModel);
    }

    /**
     * Subclass hook to write the path model.
     */
    protected abstract void writeModel(PathModel inModel);

    /**
     * Create and persist a {@link YardBinPath} instance for the specified bin GKey and vertex GKey.
     */
    protected YardBinPath createYardBinPathEntity(Long inBinGkey, Long inVertexGkey, YardBinAccessEnum inAccessEnum) {
        // The index is taken before the new entity is added to the model, so the first bin path
        // gets 0, the second 1, and so on across all bins.
        int index = _yardPathModel.getYardBinPathGkeys().size(); // path  index strategy, zero-based
        YardBinPath yardBinPathEntity = new YardBinPath();
        FieldChanges fc = new FieldChanges();
        // Ingress and egress use the same vertex, so each bin path enters and leaves through one
        // point.
        fc.setFieldChange(YardField.BPH_EGRESS_VERTEX, inVertexGkey);
        fc.setFieldChange(YardField.BPH_INGRESS_VERTEX, inVertexGkey);
        fc.setFieldChange(YardField.BPH_PATH_INDEX, index);
        fc.setFieldChange(YardField.BPH_ACCESS_LOCATION, inAccessEnum);
        fc.setFieldChange(YardField.BPH_OWNER_BIN, inBinGkey);
        yardBinPathEntity.applyFieldChanges(fc);
        getHibernateApi().save(yardBinPathEntity);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("created " + yardBinPathEntity + " with " + fc);
        }
        // Track changes to POJO model
        _yardPathModel.addYardBinPath(yardBinPathEntity);
        return yardBinPathEntity;
    }

    /**
     * Create and persist a {@link GraphVertex} instance for the specified POJO vertex.
     */
    protected GraphVertex createVertexEntity(PathModel.Vertex inVertex) {
        // A vertex already backed by an entity is returned as is, so calling this twice for the
        // same vertex never creates a duplicate row or shifts the naming index.
        if (inVertex.getEntity().isPresent()) {
            return inVertex.getEntity().get();
        }
        Point point = _geometryFactory.createPoint(inVertex.getCoordinate());
        // The index is the node count before this vertex joins the graph, so the first vertex is
        // named "V-00000" and the twelfth "V-00011"; padding stops at five digits and longer
        // indexes simply grow.
        int vertexIndex = _yardPathModel.getGraph().nodes().size(); // vertex naming strategy, zero-based
        GraphVertex vertexEntity = new GraphVertex();
        FieldChanges fc = new FieldChanges();
        fc.setFieldChange(GraphField.GRV_ID, "V-" + Strings.padStart(String.valueOf(vertexIndex), 5, '0'));
        fc.setFieldChange(GraphField.GRV_LOCATION, point);
        fc.setFieldChange(GraphField.GRV_OWNING_GRAPH, _graphEntity);
        vertexEntity.applyFieldChanges(fc);
        getHibernateApi().save(vertexEntity);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("created " + vertexEntity + " for " + inVertex);
        }
        // Track changes to POJO model
        inVertex.setEntity(vertexEntity);
        _yardPathModel.addVertexToGraph(inVertex);
        return vertexEntity;
    }

    /**
     * Create and persist a {@link GraphPath} instance for the specified vertex pair.
     */
    protected Optional<GraphPath> createPathEntity(PathModel.Vertex inFrom, PathModel.Vertex inTo) {
        // Only the exact (from, to) direction is checked, so the reverse direction is tested
        // separately when createSymmetricPath runs.
        if (_yardPathModel._illegalEdges.containsEntry(inFrom, inTo)) {
            return Optional.empty(); // do not persist paths that have been flagged as illegal
        }
        // An existing edge value is the gkey of a path already written, so a repeated pair reloads
        // that entity instead of creating a second one.
        Long pathGkey = _yardPathModel.getGraph().edgeValueOrDefault(inFrom, inTo, null);
        if (pathGkey != null) {
            return Optional.of(getEntity(GraphPath.class, pathGkey));
        }
        Coordinate[] pathCoordinates = {inFrom.getCoordinate(), inTo.getCoordinate()};
        LineString geometry = _geometryFactory.createLineString(pathCoordinates);
        // Example: endpoints 2133.6 units apart give a length of 21.336 meters.
        double distanceMeters = geometry.getLength() / 100.0; // coordinates are in 1/100 meter
        // Both endpoints must already have entities; callers create vertex entities before
        // connecting them.
        GraphVertex fromEntity = inFrom.requireEntity();
        GraphVertex toEntity = inTo.requireEntity();
        GraphPath pathEntity = GraphPath.createGraphPath(_graphEntity, fromEntity, toEntity, distanceMeters, geometry);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("created " + pathEntity + " from " + fromEntity + " to " + toEntity);
        }
        _yardPathModel.addEdgeToGraph(inFrom, inTo, pathEntity);
        return Optional.of(pathEntity);
    }

    /**
     * Create symmetric {@link GraphPath}s for the specified pair of vertices.
     */
    protected void createSymmetricPath(PathModel.Vertex inOne, PathModel.Vertex inTwo) {
        createPathEntity(inOne, inTwo);
        createPathEntity(inTwo, inOne);
    }
}
