/*
 * Supplies the yard module's purge queries: a single query that selects swap history records
 * stamped before a configured cutoff, packaged with its description key and the setting that
 * controls it.
 */
package com.talbero.yard.business;

import com.talbero.argo.ArgoConfig;
import com.talbero.framework.business.model.AbstractPurgeManager;
import com.talbero.framework.business.model.PurgeQuery;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class YardPurgeManager extends AbstractPurgeManager {
  /**
   * Map key under which the swap-history purge query is returned; the tests look the query up by
   * this name.
   */
  public static final String YARD_PURGE_SWAP_HISTORY = "YardPurgeSwapHistory";

  @Override
  public Map<String, PurgeQuery> getPurgeQueries(UserContext inUc, long inNowInMilliSeconds) {

    // LinkedHashMap keeps insertion order, so callers iterating the map see the queries in the
    // order they were put.
    Map<String, PurgeQuery> retVal = new LinkedHashMap<>();
    retVal.put(YARD_PURGE_SWAP_HISTORY, createPurgeQuerySwapHistory(inUc, inNowInMilliSeconds));

    return retVal;
  }

  private PurgeQuery createPurgeQuerySwapHistory(UserContext inUc, long inNowInMilliSeconds) {
    // The cutoff comes from the inherited getCutoffDate, given the current time and the
    // PURGE_SWAP_HISTORY setting.
    Date cutoff = getCutoffDate(inUc, inNowInMilliSeconds, ArgoConfig.PURGE_SWAP_HISTORY);
    // lt is strict, so a record stamped exactly at the cutoff is not selected.
    DomainQuery dq = QueryUtils.createDomainQuery("SwapHistory")
      .addDqPredicate(PredicateFactory.lt(YardField.SH_TIME_STAMP, cutoff));
    List<Config> settings = Stream.of(ArgoConfig.PURGE_SWAP_HISTORY).collect(Collectors.toList());
    return new PurgeQuery(dq, YardPropertyKeys.PURGE_DESCRIPTION_SWAP_HISTORY, settings);
  }
}
