package com.talbero.yard.testharness.paths;

import java.util.Map;

/**
 * Writes entities for all of the {@link PathModel}'s required edges.
 *
 * @see DefaultYardCranePathWriter
 */
public class RequiredEdgeWriter extends AbstractPathModelWriter {
  @Override
  protected void writeModel(PathModel inPathModel) {
    // Each directed entry is written separately, so an undirected edge yields two path entities.
    for (Map.Entry<PathModel.Vertex, PathModel.Vertex> e : inPathModel._requiredEdges.entries()) {
      createVertexEntity(e.getKey());
      createVertexEntity(e.getValue());
      createPathEntity(e.getKey(), e.getValue());
    }
  }
}
