/* Stand-in for the platform's com.talbero.spatial.business.model.graph.GraphVertex, which is not in this tree. */
package com.talbero.spatial.business.model.graph;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.SpatialPropertyKeys;
import com.talbero.spatial.business.GraphVertexIdProcessor;
import com.talbero.spatial.business.api.GraphCompoundField;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/** A vertex of a graph: an id unique within the graph's owning bin and a location. */
public class GraphVertex extends HibernatingEntity implements Serializable, IObsoleteable {

    private static final Logger LOGGER = Logger.getLogger(GraphVertex.class);
    private static final MetafieldId GRV_GRAPH_NAME = MetafieldIdFactory.valueOf("grvOwningGraph.grgName");

    private Long _grvGkey;
    private String _grvId;
    private Graph _grvOwningGraph;
    private Geometry _grvLocation;
    private LifeCycleStateEnum _grvLifeCycleState = LifeCycleStateEnum.ACTIVE;

    /**
     * Creates a vertex; when an active vertex with the id already exists for the owning bin of the graph, the
     * duplicate is reported to the thread's message collector and nothing is created.
     */
    public static GraphVertex createGraphVertex(Graph inGraph, String inId, Point inLocation) {
        Serializable owningBinGkey = inGraph.getGrgOwningBin() == null ? null : inGraph.getGrgOwningBin().getAbnGkey();
        GraphVertex existing = findVertexByIdAndOwningBin(inId, owningBinGkey);
        if (existing != null && !LifeCycleStateEnum.OBSOLETE.equals(existing.getLifeCycleState())) {
            BizViolation bv = BizViolation.create(SpatialPropertyKeys.DUPLICATE_VERTEX_FOR_YARD_MODEL, null, inId);
            MessageCollector mc = ContextHelper.getThreadMessageCollector();
            if (mc != null) {
                mc.appendMessage(bv);
            } else {
                LOGGER.error("createGraphVertex: duplicate vertex " + inId + " for bin " + owningBinGkey);
            }
            return null;
        }
        GraphVertex vertex = new GraphVertex();
        vertex.setGrvOwningGraph(inGraph);
        vertex.setGrvId(inId);
        vertex.setGrvLocation(inLocation);
        HibernateApi.getInstance().save(vertex);
        return vertex;
    }

    public static GraphVertex updateOrCreateGraphVertex(Graph inGraph, String inId, Point inLocation) {
        GraphVertex vertex = findGraphVertexFromGraphAndId(inGraph, inId);
        if (vertex == null) {
            return createGraphVertex(inGraph, inId, inLocation);
        }
        if (inLocation != null) {
            vertex.updateLocation(inLocation);
        }
        vertex.setGrvLifeCycleState(LifeCycleStateEnum.ACTIVE);
        return vertex;
    }

    public static GraphVertex findGraphVertexFromGraphAndId(Graph inGraph, String inId) {
        for (GraphVertex vertex : findGraphVerticesForGraph(inGraph)) {
            if (inId != null && inId.equals(vertex.getGrvId())) {
                return vertex;
            }
        }
        return null;
    }

    public static List<GraphVertex> findGraphVerticesForGraph(Graph inGraph) {
        List<GraphVertex> result = new ArrayList<GraphVertex>();
        if (inGraph == null || inGraph.getGrgGkey() == null) {
            return result;
        }
        for (Object obj : HibernateApi.getInstance().findEntitiesByDomainQuery(verticesOfGraph(inGraph.getGrgGkey(), false))) {
            result.add((GraphVertex) obj);
        }
        return result;
    }

    public static Serializable[] findGraphVerticeGkeysForGraph(Serializable inGraphGkey, boolean inActiveOnly) {
        return HibernateApi.getInstance().findPrimaryKeysByDomainQuery(verticesOfGraph(inGraphGkey, inActiveOnly));
    }

    /** Whether any vertex exists in the graphs owned by the bin of the gkey. */
    public static boolean existsGraphVerticeGkeysForGraph(Serializable inOwningBinGkey, boolean inActiveOnly) {
        DomainQuery dq = QueryUtils.createDomainQuery("GraphVertex")
                .addDqPredicate(PredicateFactory.eq(GraphCompoundField.GRV_GRAPH_OWNING_BIN, inOwningBinGkey));
        if (inActiveOnly) {
            dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        }
        return HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq).length > 0;
    }

    /** The vertex with the id in any graph owned by the bin, or null. */
    public static GraphVertex findVertexByIdAndOwningBin(String inId, Serializable inOwningBinGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("GraphVertex")
                .addDqPredicate(PredicateFactory.eq(GraphCompoundField.GRV_GRAPH_OWNING_BIN, inOwningBinGkey))
                .addDqPredicate(PredicateFactory.eq(GraphField.GRV_ID, inId));
        GraphVertex found = null;
        for (Object obj : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
            GraphVertex vertex = (GraphVertex) obj;
            if (found == null || !LifeCycleStateEnum.OBSOLETE.equals(vertex.getLifeCycleState())) {
                found = vertex;
            }
        }
        return found;
    }

    /** Values of the fields of the vertices of the named graph of the bin. */
    public static QueryResult getAllVerticesFromOwningBin(Serializable inOwningBinGkey, String inGraphName, MetafieldIdList inFields) {
        DomainQuery dq = QueryUtils.createDomainQuery("GraphVertex")
                .addDqFields(inFields)
                .addDqPredicate(PredicateFactory.eq(GraphCompoundField.GRV_GRAPH_OWNING_BIN, inOwningBinGkey))
                .addDqPredicate(PredicateFactory.eq(GRV_GRAPH_NAME, inGraphName));
        return HibernateApi.getInstance().findValuesByDomainQuery(dq);
    }

    private static DomainQuery verticesOfGraph(Serializable inGraphGkey, boolean inActiveOnly) {
        DomainQuery dq = QueryUtils.createDomainQuery("GraphVertex").addDqPredicate(PredicateFactory.eq(GraphField.GRV_OWNING_GRAPH, inGraphGkey));
        if (inActiveOnly) {
            dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        }
        return dq;
    }

    public void updateLocation(Geometry inLocation) {
        setGrvLocation(inLocation);
    }

    /** The id as the user sees it. */
    public String getGrvIdUiValue() {
        return GraphVertexIdProcessor.formatAutoGenIdForUi(getGrvId());
    }

    @Override
    public Serializable getPrimaryKey() {
        return _grvGkey;
    }

    public LifeCycleStateEnum getLifeCycleState() {
        return _grvLifeCycleState;
    }

    public void setLifeCycleState(LifeCycleStateEnum inValue) {
        _grvLifeCycleState = inValue;
    }

    public Long getGrvGkey() {
        return _grvGkey;
    }

    protected void setGrvGkey(Long inValue) {
        _grvGkey = inValue;
    }

    public String getGrvId() {
        return _grvId;
    }

    protected void setGrvId(String inValue) {
        _grvId = inValue;
    }

    public Graph getGrvOwningGraph() {
        return _grvOwningGraph;
    }

    protected void setGrvOwningGraph(Graph inValue) {
        _grvOwningGraph = inValue;
    }

    public Geometry getGrvLocation() {
        return _grvLocation;
    }

    protected void setGrvLocation(Geometry inValue) {
        _grvLocation = inValue;
    }

    public LifeCycleStateEnum getGrvLifeCycleState() {
        return _grvLifeCycleState;
    }

    protected void setGrvLifeCycleState(LifeCycleStateEnum inValue) {
        _grvLifeCycleState = inValue;
    }

    @Override
    public String toString() {
        return "GraphVertex[" + _grvGkey + ":" + _grvId + "]";
    }
}
