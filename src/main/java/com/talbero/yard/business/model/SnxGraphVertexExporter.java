/*
 * Exports graph vertices as XML graph-vertex elements. Each element carries the vertex id and
 * location, the owning graph's name, and the owning bin's name as yard-model-code.
 * createScalarQuery fetches these values plus the owning yard code, and createOneEntityElement
 * maps them to attributes. The vertex ids written here match the ids that berth-marker and
 * graph-path elements use to refer to vertices.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.spatial.BinField;
import com.talbero.spatial.GraphField;
import com.talbero.yard.YardField;

import org.jdom.Element;

public class SnxGraphVertexExporter extends AbstractSnxXmlExporter implements SnxGraphVertexBase {

	public SnxGraphVertexExporter() {
		super(null, null);
	}

	@Override
	protected DomainQuery createScalarQuery() {
		// The query also fetches the owning yard code, in addition to the four values written as
		// attributes.
		DomainQuery dq = QueryUtils.createDomainQuery("GraphVertex")
				.addDqField(GraphField.GRV_ID).addDqField(GraphField.GRV_LOCATION).addDqField(MF_OWNING_GRAPH_NAME)
				.addDqField(OWNING_BIN_NAME).addDqField(OWNING_YARD_CODE);
		return dq;
	}

	@Override
	protected Element createOneEntityElement() {
		Element graphElement = createElement(E_GRAPH_VERTEX);
		setAttributeFromField(graphElement, A_GRV_ID, GraphField.GRV_ID);
		setAttributeFromField(graphElement, A_GRV_LOCATION, GraphField.GRV_LOCATION);
		// The graph is written by name, because vertex ids are looked up per graph.
		setAttributeFromField(graphElement, A_GRV_OWNING_GRAPH, MF_OWNING_GRAPH_NAME);
		// yard-model-code is the owning graph's owning-bin name, the same value that graph and
		// graph-path elements carry.
		setAttributeFromField(graphElement, "yard-model-code", OWNING_BIN_NAME);
		return graphElement;
	}

	@Override
	protected MetafieldId getLifeCycleStateField() {
		return GraphField.GRV_LIFE_CYCLE_STATE;
	}

	private static final MetafieldId MF_OWNING_GRAPH_NAME = MetafieldIdFactory.getCompoundMetafieldId(GraphField.GRV_OWNING_GRAPH, GraphField.GRG_NAME);
	/**
	 * This is a four-step path: owning graph, then its owning bin, then that bin's owning yard,
	 * then the yard's id.
	 */
	private static final MetafieldId OWNING_YARD_CODE = MetafieldIdFactory.getCompoundMetafieldId(
			GraphField.GRV_OWNING_GRAPH, MetafieldIdFactory.getCompoundMetafieldId(GraphField.GRG_OWNING_BIN, MetafieldIdFactory.getCompoundMetafieldId(YardField.YRDMDL_OWNING_YARD, ArgoField.YRD_ID)));
	/**
	 * This is a three-step path: owning graph, then its owning bin, then that bin's name.
	 */
	private static final MetafieldId OWNING_BIN_NAME = MetafieldIdFactory.getCompoundMetafieldId(
			GraphField.GRV_OWNING_GRAPH, MetafieldIdFactory.getCompoundMetafieldId(GraphField.GRG_OWNING_BIN, BinField.ABN_NAME));
}
