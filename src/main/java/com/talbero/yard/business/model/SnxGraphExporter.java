/*
 * Exports graphs as XML graph elements, each holding the graph's name and version. The name of the
 * graph's owning bin is written as yard-model-code. createScalarQuery fetches these three values,
 * and createOneEntityElement maps them to attributes. SnxGraphImporter reads the same three
 * attributes when it rebuilds a graph.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.spatial.BinField;
import com.talbero.spatial.GraphField;

import org.jdom.Element;

public class SnxGraphExporter extends AbstractSnxXmlExporter implements SnxGraphBase {

	public SnxGraphExporter() {
		super(null, null);
	}

	@Override
	protected DomainQuery createScalarQuery() {
		DomainQuery dq = QueryUtils.createDomainQuery("Graph")
				.addDqField(GraphField.GRG_NAME).addDqField(GraphField.GRG_VERSION).addDqField(OWNING_BIN_NAME);
		return dq;
	}

	@Override
	protected Element createOneEntityElement() {
		// This builds the same owning-bin-name path as OWNING_BIN_NAME, which is the field the
		// query fetches.
		MetafieldId owningBinName = MetafieldIdFactory.getCompoundMetafieldId(GraphField.GRG_OWNING_BIN, BinField.ABN_NAME);
		Element graphElement = createElement(E_GRAPH);
		setAttributeFromField(graphElement, A_GRG_NAME, GraphField.GRG_NAME);
		setAttributeFromField(graphElement, A_GRG_VERSION, GraphField.GRG_VERSION);
		// The owning bin name is written as yard-model-code. The importer resolves the yard bin
		// model through that code.
		setAttributeFromField(graphElement, "yard-model-code", owningBinName);
		return graphElement;
	}

	@Override
	protected MetafieldId getLifeCycleStateField() {
		return GraphField.GRG_LIFE_CYCLE_STATE;
	}

	/**
	 * This is a two-step path: the graph's owning bin, then that bin's name.
	 */
	private static final MetafieldId OWNING_BIN_NAME = MetafieldIdFactory.getCompoundMetafieldId(GraphField.GRG_OWNING_BIN, BinField.ABN_NAME);
}
