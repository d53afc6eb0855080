/*
 * Builds a pick list of graph vertices for a yard screen: getCollection queries active GraphVertex
 * rows ordered by vertex id, narrowed by a gkey taken from the caller's search criteria. The two
 * private helpers read the master-key dependency map of a MasterKeyLovSearchCriteria. A vertex
 * gkey, when present, wins over a yard model gkey, and with neither the query returns every active
 * vertex. Rows whose id begins with "+" or "-" are dropped, and each kept row becomes a localized
 * value labelled with the formatted vertex id and valued with the row's primary key as a string.
 */
package com.talbero.yard.presentation;

import com.talbero.framework.metafields.FieldDependence;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.LovSearchCriteria;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.list.BasicLov;
import com.talbero.framework.presentation.lovs.search.MasterKeyLovSearchCriteria;
import com.talbero.framework.presentation.lovs.value.LocalizedLovValue;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.GraphVertexIdProcessor;
import com.talbero.spatial.business.api.GraphCompoundField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * This class contains mostly graph ids and some are internally generated id , which will be excluded here.
 * List belongs to one graph of a yard
 * it accepts yard model gkey and vertex gkey. for searching one or more vertex.
 *
 */
public class YardVerticesLov extends BasicLov {

  /**
   * Returns an empty list, not null, when the query gives no result object or every row is
   * filtered out.
   */
  public Collection<LovValue> getCollection(RequestContext inRequestContext, LovSearchCriteria inSearchCriteria) {
    // first creates vertex list
    final Collection<LovValue> collection = new ArrayList<LovValue>();
    DomainQuery dq = QueryUtils.createDomainQuery("GraphVertex")
            .addDqField(GraphField.GRV_ID)
            .addDqOrdering(Ordering.asc(GraphField.GRV_ID));

    // Only active, non-obsolete vertices are listed, whatever predicate is added below.
    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
    // The vertex gkey is checked first, so criteria that carry both keys give at most that single
    // vertex and the yard model is ignored.
    Serializable vertexGkey = getYardVertexGkey(inSearchCriteria);
    if (vertexGkey != null) {
      dq.addDqPredicate(PredicateFactory.eq(GraphField.GRV_GKEY, vertexGkey));
    }
    else {
      Serializable yardModelGkey = getYardModelGkey(inSearchCriteria);
      if (yardModelGkey != null) {
        // Restricts the rows to vertices whose graph is owned by the given yard model, through the
        // compound field that reaches from the vertex to its graph's owning bin.
        dq.addDqPredicate(PredicateFactory.eq(GraphCompoundField.GRV_GRAPH_OWNING_BIN, yardModelGkey));
      }
    }

    // Runs the query under the caller's user context.
    final BizResponse bizResp = CrudDelegate.doDomainQuery(inRequestContext.getUserContext(), dq);
    final QueryResult qr = bizResp.getQueryResult();

    if (qr != null) {
      for (int i = 0; i < qr.getTotalResultCount(); i++) {
        String vertexId = (String) qr.getValue(i, GraphField.GRV_ID);
        // The gkey is read through the result's primary key field rather than GRV_GKEY, and its
        // string form becomes the list value.
        Serializable gkey = (Serializable) qr.getValue(i, qr.getPrimaryKeyField());
        // Exclude generated vertices
        if (!vertexId.startsWith("+") && !vertexId.startsWith("-")) {
          // The label is the vertex id passed through formatAutoGenIdForUi, while the value stays
          // the gkey text, so the displayed text and the submitted key differ.
          collection.add(new LocalizedLovValue(GraphVertexIdProcessor.formatAutoGenIdForUi(vertexId), gkey.toString()));
        }
      }
    }

    return collection;
  }

  /**
   * Extracts model gkey from search criteria
   */
  @Nullable
  private Serializable getYardModelGkey(LovSearchCriteria inSearchCriteria) {
    Serializable yrdMdlGkey = null;

    // Null criteria and criteria of any other type fall through and return null, which leaves the
    // query unfiltered by model.
    if (inSearchCriteria != null && inSearchCriteria instanceof MasterKeyLovSearchCriteria) {
      MasterKeyLovSearchCriteria lovCriteria = (MasterKeyLovSearchCriteria) inSearchCriteria;
      Map<Object, Object> dependencies = lovCriteria.getMasterKeyLovSearchCriteria();

      // Every entry is scanned with no break, so if several dependences match, the last one in map
      // iteration order wins.
      for (Object o : dependencies.entrySet()) {
        Map.Entry entry = (Map.Entry) o;
        FieldDependence dependence = (FieldDependence) entry.getKey();
        // Matches on the dependence's master reference property, unlike getYardVertexGkey, which
        // matches on the governing field id.
        if (GraphCompoundField.GRV_GRAPH_OWNING_BIN.getFieldId().equals(dependence.getMasterRefProperty())) {
          yrdMdlGkey = (Serializable) entry.getValue();
        }
      }
    }

    return yrdMdlGkey;
  }

  /**
   * Extracts vertex gkey from search criteria
   */
  @Nullable
  private Serializable getYardVertexGkey(LovSearchCriteria inSearchCriteria) {
    Serializable vertexGkey = null;

    if(inSearchCriteria != null && inSearchCriteria instanceof MasterKeyLovSearchCriteria) {
      MasterKeyLovSearchCriteria lovCriteria = (MasterKeyLovSearchCriteria)inSearchCriteria;
      Map<Object, Object> dependencies = lovCriteria.getMasterKeyLovSearchCriteria();

      for (Object o : dependencies.entrySet()) {
        Map.Entry entry = (Map.Entry) o;
        FieldDependence dependence = (FieldDependence) entry.getKey();
        // Compared against the governing field id, so any other dependence entry in the map is
        // ignored.
        if (GraphField.GRV_GKEY.getFieldId().equals(dependence.getGoverningFieldId())) {
          vertexGkey = (Serializable) entry.getValue();
        }
      }
    }

    return vertexGkey;
  }

}
