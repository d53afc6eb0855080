/*
 * Rebuilds a berth marker from one XML element. It first reads the required name, owning berth,
 * yard model code and type. It resolves the yard bin model, finds or creates the berth inside it,
 * and creates the marker under that berth. It then applies the optional location and life-cycle
 * state. Last, it links the ingress and egress vertices, each only if its attribute is present.
 * Each step needs the object built by the step before it.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.BerthMarkerTypeEnum;
import com.vividsolutions.jts.geom.Geometry;

import org.jdom.Element;

@SuppressWarnings("unused")
public class SnxBerthMarkerImporter extends AbstractSnxEntityImporter implements SnxBerthMarkerBase {

    @Override
    public void parseElement(Element inElement) throws BizViolation {
        recordIdentifier(inElement, "name");
        String markerName = getRequiredAttributeStringValue(inElement, "name");
        String owningBerthName = getRequiredAttributeStringValue(inElement, "owning-berth");
        String yardModelCode = getRequiredAttributeStringValue(inElement, "yard-model-code");
        // type is converted to a BerthMarkerTypeEnum by the base class and cast back here.
        BerthMarkerTypeEnum markerType = (BerthMarkerTypeEnum) getRequiredAttributeValue(inElement, "type", BerthMarkerTypeEnum.class);

        YardBinModel yardBinModel = SnxYardBinModelImporter.getYardBinModel(yardModelCode);
        // The berth is looked up by name inside the resolved model, and created there if absent.
        Berth owningBerth = Berth.findOrCreateBerth(yardBinModel, owningBerthName);

        BerthMarker bhm = BerthMarker.createBerthMarker(owningBerth, markerName, markerType);

        setOptionalProperty(inElement, "location", bhm, YardField.BHM_LOCATION, Geometry.class);
        setOptionalProperty(inElement, "life-cycle-state", bhm, YardField.BHM_LIFE_CYCLE_STATE, LifeCycleStateEnum.class);

        // The ingress link is optional. Once ingress-vertex is present, ingress-graph becomes
        // required. The graph is found or created in the same yard bin model, and the vertex is
        // looked up by that graph and the vertex id.
        String ingressGraphVetrexId = getOptionalAttributeString(inElement, "ingress-vertex", null);
        if(ingressGraphVetrexId != null) {
            String ingressGraphId = getRequiredAttributeStringValue(inElement, "ingress-graph");
            Graph ingressGraph = Graph.findOrCreateGraph(yardBinModel, ingressGraphId);
            GraphVertex ingressVertex = GraphVertex.findGraphVertexFromGraphAndId(ingressGraph, ingressGraphVetrexId);
            bhm.setBhmIngressVertex(ingressVertex);
        }

        // The egress link follows the same rules and is independent of ingress, so a marker may
        // end up with either link, both, or neither.
        String egressGraphVetrexId = getOptionalAttributeString(inElement, "egress-vertex", null);
        if(egressGraphVetrexId != null) {
            String egressGraphId = getRequiredAttributeStringValue(inElement, "egress-graph");
            Graph egressGraph = Graph.findOrCreateGraph(yardBinModel, egressGraphId);
            GraphVertex egressVertex = GraphVertex.findGraphVertexFromGraphAndId(egressGraph, egressGraphVetrexId);
            bhm.setBhmEgressVertex(egressVertex);
        }
    }

}
