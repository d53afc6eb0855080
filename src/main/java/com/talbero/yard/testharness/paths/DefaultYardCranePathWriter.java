/*
 * Builds and persists a default crane path graph for the stowage blocks in the model's layout.
 * Each block gets three vertices: first row, whole block and last row. They are chained low to mid
 * to high in both directions, and each is tied to the block's bin by a YardBinPath with LOW, NONE
 * or HIGH access. The first and last vertices of all blocks are then joined pairwise across blocks
 * when they lie close enough.
 */
package com.talbero.yard.testharness.paths;

import com.talbero.yard.business.atoms.YardBinAccessEnum;
import com.talbero.yard.business.layout.IBlock;
import com.talbero.yard.business.layout.IBlockRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

class DefaultYardCranePathWriter extends AbstractPathModelWriter {

    private static final Logger LOGGER = Logger.getLogger(DefaultYardCranePathWriter.class);

    @Override
    protected void writeModel(PathModel inModel) {
        List<IBlock> stowageBlocks = _yardPathModel
                .getLayout()
                .getAllBlocks()
                .stream()
                .filter(IBlockRange::isStowageBlock)
                .collect(Collectors.toList());

        // Holds two entries per stowage block, in block order, low end then high end;
        // connectEndpoints depends on this pairing.
        List<PathModel.Vertex> blockEndpoints = new ArrayList<>(stowageBlocks.size() * 2);
        for (IBlock block : stowageBlocks) {
            List<PathModel.Vertex> vertexList = createVerticesInBlock(block);
            blockEndpoints.add(vertexList.get(0));
            blockEndpoints.add(vertexList.get(vertexList.size() - 1));
        }
        connectEndpoints(blockEndpoints);
    }

    protected void connectEndpoints(List<PathModel.Vertex> inEndpoints) {
        final double distanceThreshold = 2133.6; // 70 ft, in centimeters
        int n = inEndpoints.size();
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                PathModel.Vertex vi = inEndpoints.get(i);
                PathModel.Vertex vj = inEndpoints.get(j);
                // The comparison is strict, so endpoints exactly 70 ft apart stay unconnected.
                // Endpoints come in per-block pairs (2k, 2k + 1); a block's own two ends are skipped.
                if (i / 2 != j / 2 && vi.getCoordinate().distance(vj.getCoordinate()) < distanceThreshold) {
                    // createSymmetricPath skips pairs flagged illegal and reuses an edge already
                    // in the graph, so each pair is still written at most once per direction.
                    createSymmetricPath(vi, vj);
                }
            }
        }
    }

    /**
     * Create vertices within the specified block, align with standard stowage slots for that block.
     */
    protected List<PathModel.Vertex> createVerticesInBlock(IBlock inBlock) {
        final PathModel.Vertex vertexLow = _yardPathModel.vertex(inBlock.firstRow());
        final PathModel.Vertex vertexMid = _yardPathModel.vertex(inBlock);
        final PathModel.Vertex vertexHigh = _yardPathModel.vertex(inBlock.lastRow());

        // Vertices must be persisted before the paths and bin paths below, because
        // createPathEntity calls requireEntity and each YardBinPath row reads the vertex gkey.
        createVertexEntity(vertexLow);
        createVertexEntity(vertexMid);
        createVertexEntity(vertexHigh);

        createSymmetricPath(vertexLow, vertexMid);
        createSymmetricPath(vertexMid, vertexHigh);

        // The path index is the count of bin paths already created, so a block's three entries get
        // consecutive indices, for example 3, 4 and 5 for the second block.
        createYardBinPathEntity(inBlock.getBinGkey(), vertexLow.getGkey(), YardBinAccessEnum.LOW);
        createYardBinPathEntity(inBlock.getBinGkey(), vertexMid.getGkey(), YardBinAccessEnum.NONE);
        createYardBinPathEntity(inBlock.getBinGkey(), vertexHigh.getGkey(), YardBinAccessEnum.HIGH);

        return Arrays.asList(vertexLow, vertexMid, vertexHigh);
    }
}
