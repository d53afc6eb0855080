/*
 * Exports each yard bin path as one yard-bin-path XML element. createScalarQuery chooses the
 * columns, including compound fields that reach through the owner bin to its parent and
 * grandparent names, and through the ingress and egress vertices to their ids and their owning
 * graph's name. createOneEntityElement turns the current row into an element. For every row it
 * also loads the owner bin to record its concrete class name, which the importer matches to choose
 * how to find the bin again. The life-cycle-state field is handed to the base class through
 * getLifeCycleStateField.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.spatial.BinField;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.api.IBinClassesMetaData;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardField;

import java.io.Serializable;

import org.jdom.Element;

public class SnxYardBinPathExporter extends AbstractSnxXmlExporter implements SnxYardBinPathBase {

    public SnxYardBinPathExporter() {
        super(null, null);
    }

    protected DomainQuery createScalarQuery() {
        // The owner bin key is queried along with the names, because createOneEntityElement reads
        // it through getProperty to load the bin. Left outer joins keep a path in the result even
        // when a joined reference, such as its ingress vertex, is empty.
        DomainQuery dq =
                QueryUtils.createDomainQuery("YardBinPath")
                        .addDqField(YardField.BPH_PATH_INDEX)
                        .addDqField(YardField.BPH_PATH_LABEL)
                        .addDqField(EGRESS_VERTEX_ID)
                        .addDqField(INGRESS_VERTEX_ID)
                        .addDqField(EGRESS_GRAPH)
                        .addDqField(INGRESS_GRAPH)
                        .addDqField(OWNER_BIN_NAME)
                        .addDqField(OWNER_PARENT_BIN_NAME)
                        .addDqField(OWNER_GRANDPARENT_BIN_NAME)
                        .addDqField(YardField.BPH_OWNER_BIN)
                        .addDqField(OWNER_SUB_TYPE)
                        .addDqField(YardField.BPH_INGRESS_IS_LOW_END)
                        .addDqField(YardField.BPH_RECEIVALS_PROHIBITED)
                        .addDqField(YardField.BPH_DELIVERIES_PROHIBITED)
                        .addDqField(YardField.BPH_YARD_MOVES_PROHIBITED)
                        .addDqField(YardField.BPH_YARD_SHIFTS_PROHIBITED)
                        .addDqField(YardField.BPH_RAIL_LOADS_PROHIBITED)
                        .addDqField(YardField.BPH_RAIL_DISCHS_PROHIBITED)
                        .addDqField(YardField.BPH_VESSEL_DISCHS_PROHIBITED)
                        .addDqField(YardField.BPH_VESSEL_LOADS_PROHIBITED)
                        .addDqField(YardField.BPH_ACCESS_LOCATION)
                        .addDqField(YardField.BPH_TRAFFIC_FLOW)
                        .setFullLeftOuterJoin(true);
        return dq;
    }

    protected Element createOneEntityElement() {
        Element bphEl = createElement(E_YARD_BIN_PATH);
        setAttributeFromField(bphEl, A_PATH_INDEX, YardField.BPH_PATH_INDEX);
        setAttributeFromField(bphEl, A_PATH_LABEL, YardField.BPH_PATH_LABEL);
        setAttributeFromField(bphEl, A_EGRESS_VERTEX, EGRESS_VERTEX_ID);
        setAttributeFromField(bphEl, A_INGRESS_VERTEX, INGRESS_VERTEX_ID);
        setAttributeFromField(bphEl, A_EGRESS_GRAPH, EGRESS_GRAPH);
        setAttributeFromField(bphEl, A_INGRESS_GRAPH, INGRESS_GRAPH);
        setAttributeFromField(bphEl, A_OWNER_BIN_NAME, OWNER_BIN_NAME);

        // The metadata bean gives the concrete class of a persisted bin, which the owner sub-type
        // attribute reports.
        IBinClassesMetaData md = (IBinClassesMetaData) Roastery.getBean("binClassesMetaData");
        Serializable ownerBinGkey = (Serializable) getProperty(YardField.BPH_OWNER_BIN);
        // The owner bin is loaded once for every exported path, in addition to the query.
        AbstractBin bin = (AbstractBin) HibernateApi.getInstance().load(AbstractBin.class, ownerBinGkey);
        Class binClass = md.getClassForBin(bin);
        // The simple class name, for example "YardSection", is what the importer compares against
        // each candidate class's getSimpleName().
        setAttribute(bphEl, A_OWNER_SUB_TYPE, binClass.getSimpleName());
        // A section sits two levels below the model, under a block. So the model code is the
        // grandparent's name, the block is the parent's name, and the section is identified by its
        // row index rather than its own name.
        if (md.isBinAnInstanceOf(bin, YardSection.class)) {
            setAttributeFromField(bphEl, "yard-model-code", OWNER_GRANDPARENT_BIN_NAME);
            setAttributeFromField(bphEl, A_BLOCK, OWNER_PARENT_BIN_NAME);
            YardSection sectionBin = (YardSection) HibernateApi.getInstance().downcast(bin, YardSection.class);
            setAttribute(bphEl, A_ROW_INDEX, sectionBin.getAsnRowIndex());
        } else {
            // Other owner types hang directly under the model, so the parent's name is the model
            // code.
            setAttributeFromField(bphEl, "yard-model-code", OWNER_PARENT_BIN_NAME);
        }
        setAttributeFromField(bphEl, A_ACCESS_LOCATION, YardField.BPH_ACCESS_LOCATION);
        setAttributeFromField(bphEl, A_TRAFFIC_FLOW, YardField.BPH_TRAFFIC_FLOW);
        setAttributeFromField(bphEl, A_INGRESS_IS_LOW_END, YardField.BPH_INGRESS_IS_LOW_END);
        setAttributeFromField(bphEl, A_RECEIVALS_PROHIBITED, YardField.BPH_RECEIVALS_PROHIBITED);
        setAttributeFromField(bphEl, A_DELIVERIES_PROHIBITED, YardField.BPH_DELIVERIES_PROHIBITED);
        setAttributeFromField(bphEl, A_YARD_MOVES_PROHIBITED, YardField.BPH_YARD_MOVES_PROHIBITED);
        setAttributeFromField(bphEl, A_YARD_SHIFTS_PROHIBITED, YardField.BPH_YARD_SHIFTS_PROHIBITED);
        setAttributeFromField(bphEl, A_RAIL_DISCHS_PROHIBITED, YardField.BPH_RAIL_DISCHS_PROHIBITED);
        setAttributeFromField(bphEl, A_RAIL_LOADS_PROHIBITED, YardField.BPH_RAIL_LOADS_PROHIBITED);
        setAttributeFromField(bphEl, A_VESSEL_DISCHS_PROHIBITED, YardField.BPH_VESSEL_DISCHS_PROHIBITED);
        setAttributeFromField(bphEl, A_VESSEL_LOADS_PROHIBITED, YardField.BPH_VESSEL_LOADS_PROHIBITED);
        return bphEl;
    }

    protected MetafieldId getLifeCycleStateField() {
        return YardField.BPH_LIFE_CYCLE_STATE;
    }

    /**
     * Compound ids read a field of a referenced entity through the path's reference; here it is
     * the owner bin's name.
     */
    private static MetafieldId OWNER_BIN_NAME =
            MetafieldIdFactory.getCompoundMetafieldId(YardField.BPH_OWNER_BIN, BinField.ABN_NAME);
    private static MetafieldId OWNER_PARENT_BIN_NAME = MetafieldIdFactory.getCompoundMetafieldId(
            YardField.BPH_OWNER_BIN, BinCompoundField.ABN_PARENT_BIN_NAME);
    private static MetafieldId OWNER_GRANDPARENT_BIN_NAME = MetafieldIdFactory.getCompoundMetafieldId(
            YardField.BPH_OWNER_BIN, BinCompoundField.ABN_GRANDPARENT_BIN_NAME);
    private static MetafieldId OWNER_SUB_TYPE =
            MetafieldIdFactory.getCompoundMetafieldId(YardField.BPH_OWNER_BIN, BinField.ABN_SUB_TYPE);
	private static MetafieldId INGRESS_VERTEX_ID =
			MetafieldIdFactory.getCompoundMetafieldId(YardField.BPH_INGRESS_VERTEX,
			                                          GraphField.GRV_ID);
	private static MetafieldId EGRESS_VERTEX_ID =
			MetafieldIdFactory.getCompoundMetafieldId(YardField.BPH_EGRESS_VERTEX,
			                                          GraphField.GRV_ID);
	/**
	 * This is a two-step compound id: from the path to its ingress vertex, then to that vertex's
	 * owning graph, then to the graph's name. The graph name is exported because the importer
	 * looks up a vertex by id only within a named graph.
	 */
	private static MetafieldId INGRESS_GRAPH =
			MetafieldIdFactory.getCompoundMetafieldId(YardField.BPH_INGRESS_VERTEX,
			                                          MetafieldIdFactory.getCompoundMetafieldId(
					                                          GraphField.GRV_OWNING_GRAPH,
					                                          GraphField.GRG_NAME));
	private static MetafieldId EGRESS_GRAPH =
			MetafieldIdFactory.getCompoundMetafieldId(YardField.BPH_EGRESS_VERTEX,
			                                          MetafieldIdFactory.getCompoundMetafieldId(
					                                          GraphField.GRV_OWNING_GRAPH,
					                                          GraphField.GRG_NAME));
}
