/*
 * Exports graph paths as XML graph-path elements. Each element carries the from and to vertex ids,
 * the owning graph's name, the owning bin name as yard-model-code, the path geometry and the
 * direct distance. The vertices and the graph are written as keys, so SnxGraphPathImporter can
 * look them up again within one graph of one yard bin model.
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

public class SnxGraphPathExporter extends AbstractSnxXmlExporter implements SnxGraphPathBase {

	public SnxGraphPathExporter() {
		super(null, null);
	}

	@Override
	protected DomainQuery createScalarQuery() {
		// Besides the fields written as attributes, this query also fetches the life-cycle state
		// and the owning yard code.
		DomainQuery dq = QueryUtils.createDomainQuery("GraphPath")
				.addDqField(GRE_TO_VERTEX).addDqField(GRE_FROM_VERTEX).addDqField(GraphField.GRE_PATH_SPACE)
				.addDqField(GRE_OWNING_GRAPH_NAME).addDqField(OWNING_BIN_NAME).addDqField(OWNING_YARD_CODE).addDqField(GraphField.GRE_DIRECT_DISTANCE_M)
				.addDqField(GraphField.GRE_LIFE_CYCLE_STATE);
		return dq;
	}

	@Override
	protected Element createOneEntityElement() {
		Element graphPath = createElement(E_GRAPH_PATH);
		// Both vertices are written as bare ids. On import they are looked up only within the
		// graph named by owning-graph.
		setAttributeFromField(graphPath, A_GRE_FROM_VERTEX, GRE_FROM_VERTEX);
		setAttributeFromField(graphPath, A_GRE_TO_VERTEX, GRE_TO_VERTEX);
		setAttributeFromField(graphPath, A_GRE_OWNING_GRAPH, GRE_OWNING_GRAPH_NAME);
		// yard-model-code is the name of the owning graph's owning bin.
		setAttributeFromField(graphPath, "yard-model-code", OWNING_BIN_NAME);
		setAttributeFromField(graphPath, A_GRE_PATH_SPACE, GraphField.GRE_PATH_SPACE);
		setAttributeFromField(graphPath, A_GRE_DIRECT_DISTANCE_M, GraphField.GRE_DIRECT_DISTANCE_M);

		return graphPath;
	}

	@Override
	protected MetafieldId getLifeCycleStateField() {
		return GraphField.GRE_LIFE_CYCLE_STATE;
	}


	/**
	 * Gives the owning graph's name, which the importer passes to Graph.findOrCreateGraph.
	 */
	private static final MetafieldId GRE_OWNING_GRAPH_NAME = MetafieldIdFactory.getCompoundMetafieldId(GraphField.GRE_OWNING_GRAPH, GraphField.GRG_NAME);
	private static final MetafieldId GRE_FROM_VERTEX = MetafieldIdFactory.getCompoundMetafieldId(GraphField.GRE_FROM_VERTEX, GraphField.GRV_ID);
	private static final MetafieldId GRE_TO_VERTEX = MetafieldIdFactory.getCompoundMetafieldId(GraphField.GRE_TO_VERTEX, GraphField.GRV_ID);
	/**
	 * This is a three-step path: the path's owning graph, that graph's owning bin, then the bin's
	 * name.
	 */
	private static final MetafieldId OWNING_BIN_NAME = MetafieldIdFactory.getCompoundMetafieldId(
			GraphField.GRE_OWNING_GRAPH, MetafieldIdFactory.getCompoundMetafieldId(GraphField.GRG_OWNING_BIN, BinField.ABN_NAME));
	/**
	 * This is a four-step path: owning graph, then its owning bin, then the bin's owning yard,
	 * then that yard's id.
	 */
	private static final MetafieldId OWNING_YARD_CODE = MetafieldIdFactory.getCompoundMetafieldId(
			GraphField.GRE_OWNING_GRAPH, MetafieldIdFactory.getCompoundMetafieldId(GraphField.GRG_OWNING_BIN, MetafieldIdFactory.getCompoundMetafieldId(YardField.YRDMDL_OWNING_YARD, ArgoField.YRD_ID)));
}
