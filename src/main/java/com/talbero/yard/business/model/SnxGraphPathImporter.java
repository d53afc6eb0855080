/*
 * Rebuilds a graph path from one element. It resolves the yard bin model, finds or creates the
 * owning graph by name, and looks up both end vertices in that graph by id. It then updates or
 * creates the path between them with the required distance and optional line geometry. The
 * optional life-cycle state is applied last.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphPath;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;

import org.jdom.Element;

@SuppressWarnings("unused")
public class SnxGraphPathImporter extends AbstractSnxEntityImporter implements SnxGraphPathBase {

	@Override
	public void parseElement(final Element inElement) throws BizViolation {
		recordIdentifier(inElement, A_GRE_FROM_VERTEX);
		String yardModelCode = getRequiredAttributeStringValue(inElement, "yard-model-code");

		YardBinModel yardBinModel = SnxYardBinModelImporter.getYardBinModel(yardModelCode);
		
		String graphName = getRequiredAttributeStringValue(inElement, A_GRE_OWNING_GRAPH);
		Graph graph = Graph.findOrCreateGraph(yardBinModel, graphName);
		
		String toVertex = getRequiredAttributeStringValue(inElement, A_GRE_TO_VERTEX);
		String fromVertex = getRequiredAttributeStringValue(inElement, A_GRE_FROM_VERTEX);
		// Both ends are looked up in the same graph as the path. A vertex id from another graph is
		// not searched for elsewhere.
		GraphVertex toGv = GraphVertex.findGraphVertexFromGraphAndId(graph, toVertex);
		GraphVertex fromGv = GraphVertex.findGraphVertexFromGraphAndId(graph, fromVertex);
		
		// direct-distance-m is required. path-space is optional and defaults to null. When
		// present, it must parse to a line geometry, because the value is cast to LineString.
		Double distance = getRequiredAttributeDoubleValue(inElement, A_GRE_DIRECT_DISTANCE_M);
		LineString lineString = (LineString) getOptionalAttributeValue(inElement, A_GRE_PATH_SPACE, Geometry.class, null);
		GraphPath graphPath = GraphPath.updateOrCreateGraphPath(graph, fromGv, toGv, distance, lineString);
		
		// The life-cycle state is set on the updated or created path, so the path must be resolved
		// first.
		setOptionalProperty(inElement, "life-cycle-state", graphPath, GraphField.GRE_LIFE_CYCLE_STATE, LifeCycleStateEnum.class);
	}
}
