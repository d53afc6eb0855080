package com.talbero.yard.testharness.paths;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.testharness.BaseTestFixture;
import com.talbero.argo.testharness.PurgeGroup;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.util.resolver.N4Resolver;
import com.talbero.spatial.business.api.IGraphPathMatrixManager;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinGroup;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.yard.business.layout.BasicBlockGroupLayout;
import com.talbero.yard.business.layout.IBinCoordinateCache;
import com.talbero.yard.business.layout.IBinCoordinateProvider;
import com.talbero.yard.business.layout.IBlockGroupLayout;
import com.talbero.yard.testharness.YardFixture;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Test fixture for Slot based yard paths for testing. Creates graph related entities for slot based paths.
 *
 * Listens for {@link PathModel} instances published on the harness and incorporate those into the database.
 *
 */
public class PathFixture extends BaseTestFixture implements N4Resolver {

    public static final PathFixture INSTANCE = new PathFixture();

    private PathFixture() {}

    @Override
    public List<TestFixture> getDependencies() {
        return Collections.singletonList(YardFixture.INSTANCE);
    }

    @Override
    public Set<PurgeGroup> getPurgeGroups() {
        // We cache a graph in a singleton bean ("graphPathMatrixManager"), which leaks
        // between tests; purging the graph table isn't sufficient to clean that out.
        return EnumSet.of(PurgeGroup.SPATIAL_GRAPH);
    }

    /**
     * Write a slot-based yard path model.
     */
    @Subscribe
    public void write(PathModel inModel) {
        // The whole model is written in one session so the graph, vertices and paths are created
        // together.
        harness().session().openAndRun(() -> writeInTransaction(inModel));
    }

    protected void writeInTransaction(PathModel inModel) {
        Graph graph = createGraphEntity(inModel.getGraphName());
        inModel.setGraphGkey(graph.getGrgGkey()); // allow model clients to know GKey of graph when writing
        // The cached matrix for this graph name is dropped after the new graph is created, so
        // later lookups rebuild it from the new rows.
        clearGraphPathManagerCache(inModel.getGraphName());
        IBlockGroupLayout layout = createBlockGroupLayout();
        inModel.setLayout(layout); // copy the layout from the yard to the path model
        // Writing happens last because the writers read the graph gkey and the layout set above.
        inModel.writeToDb();
    }

    protected void clearGraphPathManagerCache(String inGraphName) {
        AbstractBin yardBinModel = ContextHelper.getThreadYard().getYrdBinModel();
        IGraphPathMatrixManager manager = getRoasteryBean("graphPathMatrixManager");
        manager.dropGraph(yardBinModel, inGraphName);
    }

    protected Graph createGraphEntity(String inName) {
        AbstractBin yardBinModel = ContextHelper.getThreadYard().getYrdBinModel();
        Preconditions.checkNotNull(yardBinModel, "YardPathFixture requires a bin model");
        // Fails when a graph with this name already exists, so a model cannot be written twice
        // into the same graph.
        Preconditions.checkState(Graph.findGraphFromOwningBinAndName(yardBinModel, inName) == null, "graph already exists");
        Graph graph = Graph.findOrCreateGraph(yardBinModel, inName);
        return graph;
    }

    protected IBlockGroupLayout createBlockGroupLayout() {
        List<BinGroup> binGroups = findBinGroups();
        IBinCoordinateCache cache = getRoasteryBean("binCoordinateCache");
        List<IBinCoordinateProvider> groups = binGroups
                .stream()
                .map(cache::getCoordinatesForBinGroup)
                .collect(Collectors.toList());
        return new BasicBlockGroupLayout(groups);
    }

    protected List<BinGroup> findBinGroups() {
        AbstractBin yardBinModel = ContextHelper.getThreadYard().getYrdBinModel();
        // Bin groups come from the thread's yard bin model, so a yard context must be active on
        // this thread.
        return BinGroup.findBinGroupsForOwningBin(yardBinModel, true);
    }
}
