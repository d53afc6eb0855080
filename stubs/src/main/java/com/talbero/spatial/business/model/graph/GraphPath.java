/* Stand-in for the platform's com.talbero.spatial.business.model.graph.GraphPath, which is not in this tree. */
package com.talbero.spatial.business.model.graph;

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
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.api.GraphCompoundField;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** A one-way path of a graph from one vertex to another, with its distance and the space it occupies. */
public class GraphPath extends HibernatingEntity implements Serializable, IObsoleteable {

    private static final MetafieldId GRE_GRAPH_NAME = MetafieldIdFactory.valueOf("greOwningGraph.grgName");

    private Long _greGkey;
    private Graph _greOwningGraph;
    private GraphVertex _greFromVertex;
    private GraphVertex _greToVertex;
    private Double _greDirectDistanceM;
    private Geometry _grePathSpace;
    private LifeCycleStateEnum _greLifeCycleState = LifeCycleStateEnum.ACTIVE;

    public static GraphPath createGraphPath(Graph inGraph, GraphVertex inFromVertex, GraphVertex inToVertex, Double inDirectDistanceM,
                                            Geometry inPathSpace) {
        GraphPath path = new GraphPath();
        path.setGreOwningGraph(inGraph);
        path.setGreFromVertex(inFromVertex);
        path.setGreToVertex(inToVertex);
        path.setGreDirectDistanceM(inDirectDistanceM != null ? inDirectDistanceM : distanceBetween(inFromVertex, inToVertex));
        path.setGrePathSpace(inPathSpace);
        HibernateApi.getInstance().save(path);
        return path;
    }

    /** The path between the vertices with its distance and space updated, or a new one; null without both vertices. */
    public static GraphPath updateOrCreateGraphPath(Graph inGraph, GraphVertex inFromVertex, GraphVertex inToVertex, double inDirectDistanceM,
                                                    Geometry inPathSpace) {
        if (inFromVertex == null || inToVertex == null) {
            return null;
        }
        GraphPath path = findGraphPath(inGraph, inFromVertex, inToVertex);
        if (path == null) {
            return createGraphPath(inGraph, inFromVertex, inToVertex, inDirectDistanceM, inPathSpace);
        }
        path.setGreDirectDistanceM(inDirectDistanceM);
        if (inPathSpace != null) {
            path.setGrePathSpace(inPathSpace);
        }
        path.setGreLifeCycleState(LifeCycleStateEnum.ACTIVE);
        return path;
    }

    public static GraphPath findGraphPath(Graph inGraph, GraphVertex inFromVertex, GraphVertex inToVertex) {
        if (inGraph == null || inFromVertex == null || inToVertex == null) {
            return null;
        }
        return findGraphPath(inGraph.getGrgGkey(), inFromVertex.getGrvGkey(), inToVertex.getGrvGkey());
    }

    public static GraphPath findGraphPath(Serializable inGraphGkey, Serializable inFromVertexGkey, Serializable inToVertexGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("GraphPath")
                .addDqPredicate(PredicateFactory.eq(GraphField.GRE_OWNING_GRAPH, inGraphGkey))
                .addDqPredicate(PredicateFactory.eq(GraphField.GRE_FROM_VERTEX, inFromVertexGkey))
                .addDqPredicate(PredicateFactory.eq(GraphField.GRE_TO_VERTEX, inToVertexGkey));
        List paths = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        return paths.isEmpty() ? null : (GraphPath) paths.get(0);
    }

    public static List<GraphPath> findGraphPathsForGraph(Graph inGraph) {
        List<GraphPath> result = new ArrayList<GraphPath>();
        if (inGraph == null || inGraph.getGrgGkey() == null) {
            return result;
        }
        for (Object obj : HibernateApi.getInstance().findEntitiesByDomainQuery(pathsOfGraph(inGraph.getGrgGkey(), false))) {
            result.add((GraphPath) obj);
        }
        return result;
    }

    public static Serializable[] findGraphPathGkeysForGraph(Serializable inGraphGkey, boolean inActiveOnly) {
        return HibernateApi.getInstance().findPrimaryKeysByDomainQuery(pathsOfGraph(inGraphGkey, inActiveOnly));
    }

    /** Gkeys of the paths that start or end at the vertex. */
    public static Serializable[] getAllPathsLinkedToVertex(Serializable inVertexGkey) {
        return linkedPaths(inVertexGkey, false);
    }

    public static Serializable[] getActivePathsLinkedToVertex(Serializable inVertexGkey) {
        return linkedPaths(inVertexGkey, true);
    }

    private static Serializable[] linkedPaths(Serializable inVertexGkey, boolean inActiveOnly) {
        Set<Serializable> gkeys = new LinkedHashSet<Serializable>();
        for (MetafieldId end : new MetafieldId[]{GraphField.GRE_FROM_VERTEX, GraphField.GRE_TO_VERTEX}) {
            DomainQuery dq = QueryUtils.createDomainQuery("GraphPath").addDqPredicate(PredicateFactory.eq(end, inVertexGkey));
            if (inActiveOnly) {
                dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
            }
            for (Serializable gkey : HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq)) {
                gkeys.add(gkey);
            }
        }
        return gkeys.toArray(new Serializable[gkeys.size()]);
    }

    /** Values of the fields of the paths of the named graph of the bin. */
    public static QueryResult getAllGraphPathsFromOwningBin(Serializable inOwningBinGkey, String inGraphName, MetafieldIdList inFields) {
        DomainQuery dq = QueryUtils.createDomainQuery("GraphPath")
                .addDqFields(inFields)
                .addDqPredicate(PredicateFactory.eq(GraphCompoundField.GRE_GRAPH_OWNING_BIN, inOwningBinGkey))
                .addDqPredicate(PredicateFactory.eq(GRE_GRAPH_NAME, inGraphName));
        return HibernateApi.getInstance().findValuesByDomainQuery(dq);
    }

    /** Values of the fields of the paths of all graphs of the bin. */
    public static QueryResult getAllGraphPathsFromOwningBin(Serializable inOwningBinGkey, MetafieldIdList inFields) {
        DomainQuery dq = QueryUtils.createDomainQuery("GraphPath")
                .addDqFields(inFields)
                .addDqPredicate(PredicateFactory.eq(GraphCompoundField.GRE_GRAPH_OWNING_BIN, inOwningBinGkey));
        return HibernateApi.getInstance().findValuesByDomainQuery(dq);
    }

    private static DomainQuery pathsOfGraph(Serializable inGraphGkey, boolean inActiveOnly) {
        DomainQuery dq = QueryUtils.createDomainQuery("GraphPath").addDqPredicate(PredicateFactory.eq(GraphField.GRE_OWNING_GRAPH, inGraphGkey));
        if (inActiveOnly) {
            dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        }
        return dq;
    }

    /** Straight-line distance in meters between two vertices located in centimeters. */
    private static Double distanceBetween(GraphVertex inFrom, GraphVertex inTo) {
        if (inFrom == null || inTo == null || inFrom.getGrvLocation() == null || inTo.getGrvLocation() == null) {
            return null;
        }
        return inFrom.getGrvLocation().distance(inTo.getGrvLocation()) / 100.0;
    }

    public void updatePathSpace(Geometry inPathSpace) {
        setGrePathSpace(inPathSpace);
    }

    @Override
    public Serializable getPrimaryKey() {
        return _greGkey;
    }

    public LifeCycleStateEnum getLifeCycleState() {
        return _greLifeCycleState;
    }

    public void setLifeCycleState(LifeCycleStateEnum inValue) {
        _greLifeCycleState = inValue;
    }

    public Long getGreGkey() {
        return _greGkey;
    }

    protected void setGreGkey(Long inValue) {
        _greGkey = inValue;
    }

    public Graph getGreOwningGraph() {
        return _greOwningGraph;
    }

    protected void setGreOwningGraph(Graph inValue) {
        _greOwningGraph = inValue;
    }

    public GraphVertex getGreFromVertex() {
        return _greFromVertex;
    }

    protected void setGreFromVertex(GraphVertex inValue) {
        _greFromVertex = inValue;
    }

    public GraphVertex getGreToVertex() {
        return _greToVertex;
    }

    protected void setGreToVertex(GraphVertex inValue) {
        _greToVertex = inValue;
    }

    /** The path as the user reads it: the ids of its from and to vertices ("A -> B"). */
    public String getGreFormatedPath() {
        return (_greFromVertex == null ? null : _greFromVertex.getGrvId()) + " -> " + (_greToVertex == null ? null : _greToVertex.getGrvId());
    }

    public Double getGreDirectDistanceM() {
        return _greDirectDistanceM;
    }

    protected void setGreDirectDistanceM(Double inValue) {
        _greDirectDistanceM = inValue;
    }

    public Geometry getGrePathSpace() {
        return _grePathSpace;
    }

    protected void setGrePathSpace(Geometry inValue) {
        _grePathSpace = inValue;
    }

    public LifeCycleStateEnum getGreLifeCycleState() {
        return _greLifeCycleState;
    }

    protected void setGreLifeCycleState(LifeCycleStateEnum inValue) {
        _greLifeCycleState = inValue;
    }
}
