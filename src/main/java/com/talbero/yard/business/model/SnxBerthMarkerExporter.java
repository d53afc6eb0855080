/*
 * Exports berth markers as XML elements. createScalarQuery picks the "BerthMarker" fields to
 * fetch, and createOneEntityElement copies the current values into the attributes of one
 * berth-marker element. Related entities are written by key, not by reference: vertices by vertex
 * id, the owning berth by bin name, and graphs by graph name. SnxBerthMarkerImporter reads those
 * keys back. The life-cycle state field is handed to the base class through
 * getLifeCycleStateField.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.spatial.BinField;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.yard.YardField;

import org.jdom.Element;

public class SnxBerthMarkerExporter extends AbstractSnxXmlExporter implements SnxBerthMarkerBase {

	public SnxBerthMarkerExporter() {
		super(null, null);
	}

	@Override
	protected DomainQuery createScalarQuery() {
		// This query holds exactly the nine fields that createOneEntityElement writes. An
		// attribute added there needs its field added here as well.
		DomainQuery dq = QueryUtils.createDomainQuery("BerthMarker")
				.addDqField(YardField.BHM_NAME).addDqField(BHM_EGRESS_VERTEX_ID).addDqField(BHM_INGRESS_VERTEX_ID)
				.addDqField(YardField.BHM_LOCATION).addDqField(BHM_OWNING_BERTH_ID)
				.addDqField(YardField.BHM_TYPE).addDqField(BHM_EGRESS_GRAPH).addDqField(BHM_INGRESS_GRAPH)
				.addDqField(YARD_MODEL_CODE);
		return dq;
	}

	@Override
	protected Element createOneEntityElement() {
		// The marker's type and location are written as plain fields. The other attributes come
		// from compound paths, so related entities appear only as names or ids.
		Element bhmElement = createElement("berth-marker");
		setAttributeFromField(bhmElement, "name", YardField.BHM_NAME);
		setAttributeFromField(bhmElement, "egress-vertex", BHM_EGRESS_VERTEX_ID);
		setAttributeFromField(bhmElement, "ingress-vertex", BHM_INGRESS_VERTEX_ID);
		setAttributeFromField(bhmElement, "location", YardField.BHM_LOCATION);
		setAttributeFromField(bhmElement, "owning-berth", BHM_OWNING_BERTH_ID);
		setAttributeFromField(bhmElement, "yard-model-code", YARD_MODEL_CODE);
		setAttributeFromField(bhmElement, "type", YardField.BHM_TYPE);
		setAttributeFromField(bhmElement, "egress-graph", BHM_EGRESS_GRAPH);
		setAttributeFromField(bhmElement, "ingress-graph", BHM_INGRESS_GRAPH);

		return bhmElement;
	}

	@Override
	protected MetafieldId getLifeCycleStateField() {
		return YardField.BHM_LIFE_CYCLE_STATE;
	}

	/**
	 * Each vertex is exported as its GRV_ID. The importer then looks that id up inside the graph
	 * named by the matching ingress-graph or egress-graph attribute.
	 */
	private static final MetafieldId BHM_EGRESS_VERTEX_ID = MetafieldIdFactory.getCompoundMetafieldId(YardField.BHM_EGRESS_VERTEX, GraphField.GRV_ID);
	private static final MetafieldId BHM_INGRESS_VERTEX_ID = MetafieldIdFactory.getCompoundMetafieldId(YardField.BHM_INGRESS_VERTEX, GraphField.GRV_ID);
	/**
	 * The owning berth is written as its bin name. The importer passes that name to
	 * Berth.findOrCreateBerth.
	 */
	private static final MetafieldId BHM_OWNING_BERTH_ID = MetafieldIdFactory.getCompoundMetafieldId(YardField.BHM_OWNING_BERTH, BinField.ABN_NAME);
	/**
	 * This is a three-step path: egress vertex, then the vertex's owning graph, then that graph's
	 * name. For example, a vertex in graph "G1" gives egress-graph="G1".
	 */
	private static final MetafieldId BHM_EGRESS_GRAPH = MetafieldIdFactory.getCompoundMetafieldId(YardField.BHM_EGRESS_VERTEX,
			MetafieldIdFactory.getCompoundMetafieldId(GraphField.GRV_OWNING_GRAPH, GraphField.GRG_NAME));
	private static final MetafieldId BHM_INGRESS_GRAPH = MetafieldIdFactory.getCompoundMetafieldId(YardField.BHM_INGRESS_VERTEX,
			MetafieldIdFactory.getCompoundMetafieldId(GraphField.GRV_OWNING_GRAPH, GraphField.GRG_NAME));
	/**
	 * yard-model-code is the name of the owning berth's parent bin. The importer turns this code
	 * back into a YardBinModel before it resolves the berth.
	 */
	private static final MetafieldId YARD_MODEL_CODE = MetafieldIdFactory.getCompoundMetafieldId(YardField.BHM_OWNING_BERTH, BinCompoundField.ABN_PARENT_BIN_NAME);

}
