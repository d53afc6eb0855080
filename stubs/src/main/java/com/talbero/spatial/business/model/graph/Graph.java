/* Stand-in for the platform's com.talbero.spatial.business.model.graph.Graph, which is not in this tree. */
package com.talbero.spatial.business.model.graph;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.HibernatingObjRef;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A named path network (vertices and one-way paths) owned by a bin, e.g. the PRIMARY graph of a yard model. */
public class Graph extends HibernatingEntity implements Serializable, IObsoleteable {

    private Long _grgGkey;
    private String _grgName;
    private AbstractBin _grgOwningBin;
    private Long _grgVersion;
    private LifeCycleStateEnum _grgLifeCycleState = LifeCycleStateEnum.ACTIVE;

    public static Graph findOrCreateGraph(AbstractBin inOwningBin, String inName) {
        Graph graph = findGraphFromOwningBinAndName(inOwningBin, inName);
        if (graph == null && inOwningBin != null) {
            graph = new Graph();
            graph.setGrgOwningBin(inOwningBin);
            graph.setGrgName(inName);
            graph.setGrgVersion(1L);
            HibernateApi.getInstance().save(graph);
        }
        return graph;
    }

    public static Graph findGraphFromOwningBinAndName(AbstractBin inOwningBin, String inName) {
        if (inOwningBin == null || inOwningBin.getAbnGkey() == null) {
            return null;
        }
        for (Graph graph : findGraphsFromOwningBin(inOwningBin.getAbnGkey())) {
            if (inName != null && inName.equals(graph.getGrgName())) {
                return graph;
            }
        }
        return null;
    }

    public static List<Graph> findGraphsFromOwningBin(Serializable inOwningBinGkey) {
        List<Graph> result = new ArrayList<Graph>();
        for (Object obj : HibernateApi.getInstance().findEntitiesByDomainQuery(graphsOfBin(inOwningBinGkey, false))) {
            result.add((Graph) obj);
        }
        return result;
    }

    public static Serializable[] findGraphGkeysFromOwningBin(Serializable inOwningBinGkey, boolean inActiveOnly) {
        return HibernateApi.getInstance().findPrimaryKeysByDomainQuery(graphsOfBin(inOwningBinGkey, inActiveOnly));
    }

    private static DomainQuery graphsOfBin(Serializable inOwningBinGkey, boolean inActiveOnly) {
        DomainQuery dq = QueryUtils.createDomainQuery("Graph").addDqPredicate(PredicateFactory.eq(GraphField.GRG_OWNING_BIN, inOwningBinGkey));
        if (inActiveOnly) {
            dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        }
        return dq;
    }

    /** Adds the graph, its vertices and its paths, in the order they have to be created. */
    public void addOwnedObjectKeysToListInCopyOrder(List<HibernatingObjRef> inOutKeysToCopy, IBinOwnedEntitiesFilter inOwnedEntitiesFilter) {
        inOutKeysToCopy.add(new HibernatingObjRef(Graph.class, getGrgGkey()));
        for (GraphVertex vertex : GraphVertex.findGraphVerticesForGraph(this)) {
            inOutKeysToCopy.add(new HibernatingObjRef(GraphVertex.class, vertex.getGrvGkey()));
        }
        for (GraphPath path : GraphPath.findGraphPathsForGraph(this)) {
            inOutKeysToCopy.add(new HibernatingObjRef(GraphPath.class, path.getGreGkey()));
        }
    }

    @Override
    public Serializable getPrimaryKey() {
        return _grgGkey;
    }

    public LifeCycleStateEnum getLifeCycleState() {
        return _grgLifeCycleState;
    }

    public void setLifeCycleState(LifeCycleStateEnum inValue) {
        _grgLifeCycleState = inValue;
    }

    public Long getGrgGkey() {
        return _grgGkey;
    }

    protected void setGrgGkey(Long inValue) {
        _grgGkey = inValue;
    }

    public String getGrgName() {
        return _grgName;
    }

    protected void setGrgName(String inValue) {
        _grgName = inValue;
    }

    public AbstractBin getGrgOwningBin() {
        return _grgOwningBin;
    }

    protected void setGrgOwningBin(AbstractBin inValue) {
        _grgOwningBin = inValue;
    }

    public Long getGrgVersion() {
        return _grgVersion;
    }

    protected void setGrgVersion(Long inValue) {
        _grgVersion = inValue;
    }

    public LifeCycleStateEnum getGrgLifeCycleState() {
        return _grgLifeCycleState;
    }

    protected void setGrgLifeCycleState(LifeCycleStateEnum inValue) {
        _grgLifeCycleState = inValue;
    }
}
