/*
 * Lists the active track plans and rail tracks under the yard bin model taken from the current
 * context, as ValueHolder rows from domain queries. Both methods follow one path: resolve the
 * context model, build a query on an entity name with chosen fields and a bin predicate, add the
 * active-only filter, run it through HibernateApi, and copy each row into a new list.
 */
package com.talbero.yard.business;

import com.talbero.argo.business.api.IYardRailManagerPea;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.yard.business.model.YardBinModel;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class YardRailManagerPea extends BaseSessionPea implements IYardRailManagerPea {

  /**
   * Method		: getActiveTrackPlanData()
   * Input		: None
   * Output	: Active Track Plans
   * Purpose	: Return all active Track Plans for the active Yard Model. Returns empty collection if there is no active Yard Model
   */
  @NotNull
  public List<ValueHolder> getActiveTrackPlanData() {
    YardBinModel yardModel = YardBinModel.getContextYardBinModel();
    if (yardModel == null) {
      return new ArrayList<ValueHolder>();
    }

    // Track plans are matched on their parent bin being the model, and each row carries the plan's
    // gkey and name.
    DomainQuery dq = QueryUtils.createDomainQuery("TrackPlan").addDqField(BinField.ABN_GKEY).
            addDqField(BinField.ABN_NAME)
            .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, yardModel.getPrimaryKey()));

    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

    QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
    // Rows are read by index from zero up to the reported total count, so the list holds one entry
    // per row, in result order.
    int resultCount = qr.getTotalResultCount();
    List<ValueHolder> valueHolderList = new ArrayList<ValueHolder>();
    for (int count = 0; count < resultCount; count++) {
      ValueHolder vh = qr.getValueHolder(count);
      valueHolderList.add(vh);
    }
    return valueHolderList;
  }

  /**
   * Method		: getActiveTrackPlanRailTracks()
   * Input		: None
   * Output	: Active Rail Tracks
   * Purpose	: Return all active Rail Tracks for the active Yard Model. Returns empty collection if there is no active Yard Model
   */
  @NotNull
  public List<ValueHolder> getActiveTrackPlanRailTracks() {
    YardBinModel yardModel = YardBinModel.getContextYardBinModel();
    if (yardModel == null) {
      return new ArrayList<ValueHolder>();
    }
    // Rail tracks are matched on their grandparent bin, compared with the model's abn gkey. Each
    // row also carries the parent track plan's gkey and name and the track's centerline, so
    // callers can group tracks by plan without another query.
    DomainQuery dq = QueryUtils.createDomainQuery("RailTrack")
            .addDqField(BinCompoundField.ABN_PARENT_BIN_GKEY)
            .addDqField(BinCompoundField.ABN_PARENT_BIN_NAME)
            .addDqField(BinField.ABN_GKEY)
            .addDqField(BinField.ABN_NAME)
            .addDqField(BinField.ABN_CENTERLINE)
            .addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN, yardModel.getAbnGkey()));

    // Without this filter, rail tracks that are not active would be returned as well.
    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

    QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
    int resultCount = qr.getTotalResultCount();
    List<ValueHolder> valueHolderList = new ArrayList<ValueHolder>();
    for (int count = 0; count < resultCount; count++) {
      ValueHolder vh = qr.getValueHolder(count);
      valueHolderList.add(vh);
    }
    return valueHolderList;
  }
}
