/*
 * Creates one graph vertex from an imported XML element. The yard model named by yard-model-code
 * is resolved first, and the graph named by owning-graph is found inside it. The vertex is then
 * created in that graph with the element's id and optional location, and an optional life-cycle
 * state is set afterwards.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import org.jdom.Element;

/**
 * Class will import graph vertex object.
 */
public class SnxGraphVertexImporter extends AbstractSnxEntityImporter implements SnxGraphVertexBase {


	@Override
	public void parseElement(Element inElement) throws BizViolation {
		recordIdentifier(inElement, "id");
		String gvId = getRequiredAttributeStringValue(inElement, "id");
		String graphName = getRequiredAttributeStringValue(inElement, "owning-graph");
		// The location is read as a generic Geometry and cast to Point, so a geometry of any other
		// kind fails with a ClassCastException; when the attribute is absent the location stays
		// null.
		Point gvLoc = (Point) getOptionalAttributeValue(inElement, "location", Geometry.class, null);
		String yardModelCode = getRequiredAttributeStringValue(inElement, "yard-model-code");
		YardBinModel yardBinModel = SnxYardBinModelImporter.getYardBinModel(yardModelCode);
		Graph graph = Graph.findGraphFromOwningBinAndName(yardBinModel, graphName);
		GraphVertex graphVertex = GraphVertex.createGraphVertex(graph, gvId, gvLoc);
		setOptionalProperty(inElement, "life-cycle-state", graphVertex, GraphField.GRV_LIFE_CYCLE_STATE, LifeCycleStateEnum.class);
	}
}
