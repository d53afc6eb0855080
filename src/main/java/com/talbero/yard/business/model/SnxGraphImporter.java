/*
 * Rebuilds a graph from one element. It resolves the yard bin model from yard-model-code, finds or
 * creates the graph there by name, then applies the optional version and life-cycle state. Because
 * of the find-or-create, a graph name already in the model is reused rather than duplicated.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.model.graph.Graph;

import org.jdom.Element;

@SuppressWarnings("unused")
public class SnxGraphImporter extends AbstractSnxEntityImporter implements SnxGraphBase {

	@Override
	public void parseElement(final Element inElement) throws BizViolation {
		recordIdentifier(inElement, A_GRG_NAME);
		String yardModelCode = getRequiredAttributeStringValue(inElement, "yard-model-code");
		String graphName = getRequiredAttributeStringValue(inElement, A_GRG_NAME);
		
		YardBinModel yardBinModel = SnxYardBinModelImporter.getYardBinModel(yardModelCode);
		Graph graph = Graph.findOrCreateGraph(yardBinModel, graphName);
		// version is optional and read as a Long. When it is absent, the graph's current version
		// is left as it is.
		setOptionalLongProperty(inElement, A_GRG_VERSION, graph, GraphField.GRG_VERSION);
		setOptionalProperty(inElement, "life-cycle-state", graph, GraphField.GRG_LIFE_CYCLE_STATE, LifeCycleStateEnum.class);
	}
}
