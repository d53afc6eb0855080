/*
 * Imports one yard-bin-path element as a YardBinPath. The yard bin model is resolved by
 * yard-model-code through the keys SnxYardBinModelImporter saved for the current session, so the
 * model must have been imported earlier in that session. The owner bin is found through a lookup
 * chosen by matching the sub-type string to a class's simple name. The path is then created, and
 * afterwards the optional ingress and egress vertices and the scalar attributes are applied to it.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.YardField;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class SnxYardBinPathImporter extends AbstractSnxEntityImporter implements SnxYardBinPathBase {
    public void parseElement(Element inElement) throws BizViolation {
        recordIdentifier(inElement, IDENTIFIER_ATTRIBUTES);

        String yardBinName = getRequiredAttributeStringValue(inElement, A_OWNER_BIN_NAME);
        String yardBinSubType = getRequiredAttributeStringValue(inElement, A_OWNER_SUB_TYPE);
        String yardModelCode = getRequiredAttributeStringValue(inElement, "yard-model-code");
        YardBinModel yardBinModel = SnxYardBinModelImporter.getYardBinModel(yardModelCode);

        // The path index is required and read as an Integer. Together with the owner bin, it is
        // what createYardBinPath is given.
        Integer pathIndex = (Integer) getRequiredAttributeValue(inElement, A_PATH_INDEX, Integer.class);
        AbstractBin yardBin;


        // check what type of bin we are dealing with first
        if (StackBlock.class.getSimpleName().equals(yardBinSubType)) {
            // Stack blocks, non-stack blocks, berths and track plans are each looked up by the
            // model and the owner bin name.
            yardBin = StackBlock.findStackBlock(yardBinModel, yardBinName);
        } else if (NonStackBlock.class.getSimpleName().equals(yardBinSubType)) {
            yardBin = NonStackBlock.findNonStackBlockFromModelAndCode(yardBinModel, yardBinName);
        } else if (Berth.class.getSimpleName().equals(yardBinSubType)) {
            yardBin = Berth.findBerthFromModelAndCode(yardBinModel, yardBinName);
        } else if (YardSection.class.getSimpleName().equals(yardBinSubType)) {
            // For a section the owner name is not used. Row index and block code become required
            // here, and the section is found through its block, which mirrors what the exporter
            // writes.
            Long rowIndex = getRequiredAttributeLongValue(inElement, A_ROW_INDEX);
            String blockCode = getRequiredAttributeStringValue(inElement, A_BLOCK);
            AbstractYardBlock block = AbstractYardBlock.findAbstractYardBlock(yardBinModel, blockCode);
            yardBin = YardSection.findYardSectionFromBlockAndRowIndex(block, rowIndex);
        } else if (TrackPlan.class.getSimpleName().equals(yardBinSubType)) {
            yardBin = TrackPlan.findTrackPlanFromParentBinAndName(yardBinModel, yardBinName);
        } else {
            // Any sub-type string outside these five class names, including a different letter
            // case, is rejected as an invalid owner-bin-sub-type.
            throw invalidValue(A_OWNER_SUB_TYPE, yardBinSubType);
        }

        YardBinPath ybp = YardBinPath.createYardBinPath(yardBin, pathIndex);


        // The graph name is required only when a vertex id is given, so a vertex without its graph
        // fails. The graph is searched for only within this yard bin model.
        String ingressVertexId = getOptionalAttributeString(inElement, A_INGRESS_VERTEX, null);
        if (ingressVertexId != null) {
            String ingressGraphId = getRequiredAttributeStringValue(inElement, A_INGRESS_GRAPH);
            Graph graph = Graph.findGraphFromOwningBinAndName(yardBinModel, ingressGraphId);
            GraphVertex ingressVertex = GraphVertex.findGraphVertexFromGraphAndId(graph, ingressVertexId);
            ybp.setBphIngressVertex(ingressVertex);
        }

        // The egress vertex is handled independently of the ingress one, so a path may have
        // either, both or neither.
        String egressVertexId = getOptionalAttributeString(inElement, A_EGRESS_VERTEX, null);
        if (egressVertexId != null) {
            String egressGraphId = getRequiredAttributeStringValue(inElement, A_EGRESS_GRAPH);
            Graph graph = Graph.findGraphFromOwningBinAndName(yardBinModel, egressGraphId);
            GraphVertex egressVertex = GraphVertex.findGraphVertexFromGraphAndId(graph, egressVertexId);
            ybp.setBphEgressVertex(egressVertex);
        }

        setOptionalBooleanProperty(inElement, A_RECEIVALS_PROHIBITED, ybp, YardField.BPH_RECEIVALS_PROHIBITED);
        setOptionalBooleanProperty(inElement, A_DELIVERIES_PROHIBITED, ybp, YardField.BPH_DELIVERIES_PROHIBITED);
        setOptionalBooleanProperty(inElement, A_YARD_SHIFTS_PROHIBITED, ybp, YardField.BPH_YARD_SHIFTS_PROHIBITED);
        setOptionalBooleanProperty(inElement, A_YARD_MOVES_PROHIBITED, ybp, YardField.BPH_YARD_MOVES_PROHIBITED);
        setOptionalBooleanProperty(inElement, A_VESSEL_DISCHS_PROHIBITED, ybp, YardField.BPH_VESSEL_DISCHS_PROHIBITED);
        setOptionalBooleanProperty(inElement, A_VESSEL_LOADS_PROHIBITED, ybp, YardField.BPH_VESSEL_LOADS_PROHIBITED);
        setOptionalBooleanProperty(inElement, A_RAIL_DISCHS_PROHIBITED, ybp, YardField.BPH_RAIL_DISCHS_PROHIBITED);
        setOptionalBooleanProperty(inElement, A_RAIL_LOADS_PROHIBITED, ybp, YardField.BPH_RAIL_LOADS_PROHIBITED);
        setOptionalBooleanProperty(inElement, A_INGRESS_IS_LOW_END, ybp, YardField.BPH_INGRESS_IS_LOW_END);
        setOptionalStringProperty(inElement, A_PATH_LABEL, ybp, YardField.BPH_PATH_LABEL);

        // These three use the generic setter rather than the boolean or string ones. The
        // life-cycle-state attribute name is written as a literal here; it is not taken from
        // SnxYardBinPathBase.
        setOptionalProperty(inElement, A_ACCESS_LOCATION, ybp, YardField.BPH_ACCESS_LOCATION);
        setOptionalProperty(inElement, A_TRAFFIC_FLOW, ybp, YardField.BPH_TRAFFIC_FLOW);
        setOptionalProperty(inElement, "life-cycle-state", ybp, YardField.BPH_LIFE_CYCLE_STATE);
    }

    /**
     * Filled once by the static block below, in the order: path index, path label, owner sub-type,
     * owner name.
     */
    private static final List<String> IDENTIFIER_ATTRIBUTES = new ArrayList<String>();


    static {
        IDENTIFIER_ATTRIBUTES.add(A_PATH_INDEX);
        IDENTIFIER_ATTRIBUTES.add(A_PATH_LABEL);
        IDENTIFIER_ATTRIBUTES.add(A_OWNER_SUB_TYPE);
        IDENTIFIER_ATTRIBUTES.add(A_OWNER_BIN_NAME);
    }
}
