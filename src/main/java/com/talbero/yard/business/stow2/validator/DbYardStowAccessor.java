/*
 * Supplies the stow validator with yard data read from the database: stow units for unit facility
 * visit keys, stow stacks with their stack status characters, and the positionables visible in
 * given stacks during a time frame. Each lookup goes through the Hibernate API or the yard
 * inventory finder bean and wraps the results in the stow model's adapters. Building stacks takes
 * two queries, one for status strings keyed by bin and one for the YardStack entities, joined by
 * stack key. Fields that positionables must carry come from a fixed shared list.
 */
package com.talbero.yard.business.stow2.validator;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.spatial.BinField;
import com.talbero.yard.business.api.IYardInventoryFinder;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.business.stow2.model.DbStowStack;
import com.talbero.yard.business.stow2.model.IStowStack;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.UfvEntityStowUnit;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DbYardStowAccessor extends AbstractYardStowAccessor {
  private static final Logger LOGGER = Logger.getLogger(DbYardStowAccessor.class);

  @Override
  public Map<Long, IStowUnit> accessUfvsForStow(Collection<Long> inUfvGkeys) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("accessUfvs: " + inUfvGkeys);
    }
    // Sized to the input; a key given twice is loaded twice but keeps only one map entry.
    Map<Long, IStowUnit> map = Maps.newHashMapWithExpectedSize(inUfvGkeys.size());
    HibernateApi hapi = getHibernateApi();
    for (Long gkey : inUfvGkeys) {
      // Each key is loaded with a separate call, so the work grows with the number of keys.
      UnitFacilityVisit ufv = (UnitFacilityVisit) hapi.load(UnitFacilityVisit.class, gkey);
      map.put(gkey, new UfvEntityStowUnit(ufv));
    }
    return map;
  }

  @Override
  public Collection<IStowStack> accessStacks(Collection<Long> inStackGkeys) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("accessStacks: " + inStackGkeys);
    }

    // This default stands for two cases: a status row whose string is empty, and a stack with no
    // status row at all.
    String defaultStatusString = StackStatusUtils.getEmptyStatusChars();

    Map<Long, String> stackStatusMap = Maps.newHashMapWithExpectedSize(inStackGkeys.size());
    // Selects only the bin key and status characters, for the requested bins, dropping rows whose
    // status is null.
    DomainQuery dq = QueryUtils.createDomainQuery("StackStatus").
        addDqPredicate(PredicateFactory.in(ArgoField.STACKSTATUS_BIN, inStackGkeys)).
        addDqPredicate((PredicateFactory.isNotNull(ArgoField.STACKSTATUS_STATUS_CHARS))).
        addDqField(ArgoField.STACKSTATUS_BIN).addDqField(ArgoField.STACKSTATUS_STATUS_CHARS);

    QueryResult queryResult = getHibernateApi().findValuesByDomainQuery(dq);
    // Column positions are asked of the result by metafield, not assumed from the order the fields
    // were added.
    int binIndex = queryResult.getIndexForMetafieldId(ArgoField.STACKSTATUS_BIN);
    int statusIndex = queryResult.getIndexForMetafieldId(ArgoField.STACKSTATUS_STATUS_CHARS);
    for (int i = 0; i < queryResult.getTotalResultCount(); i++) {
      String statusString = (String) queryResult.getValue(i, statusIndex);
      // Null is already filtered out by the query, but an empty string can still arrive and is
      // replaced by the default.
      if (StringUtils.isEmpty(statusString)) {
        statusString = defaultStatusString;
      }
      // If one bin has more than one status row, the last row read overwrites the earlier ones.
      stackStatusMap.put((Long) queryResult.getValue(i, binIndex), statusString);
    }

    DomainQuery yardStackDq = QueryUtils.createDomainQuery("YardStack").
        addDqPredicate(PredicateFactory.in(BinField.ABN_GKEY, inStackGkeys));
    // Scoping is switched off, so the result is narrowed only by the key predicate.
    yardStackDq.setScopingEnabled(false);
    List<YardStack> yardStackEntities = getHibernateApi().findEntitiesByDomainQuery(yardStackDq);
    // Keys with no YardStack entity produce no stack, so the list can be shorter than the input,
    // and its order follows the query result.
    List<IStowStack> stackList = Lists.newArrayListWithCapacity(inStackGkeys.size());
    for (YardStack yardStack : yardStackEntities) {
      // A stack missing from the status map gets the default; for keys 10 and 11 where only 10 has
      // a status row, stack 11 is built with the empty status characters.
      stackList.add(new DbStowStack(yardStack, stackStatusMap.getOrDefault(yardStack.getAbnGkey(), defaultStatusString)));
    }
    return stackList;
  }

  @Override
  protected List<IPositionable> getPositionables(Collection<Long> inStackGkeys, TimeFrame inTimeFrame) {
    IYardInventoryFinder finder = (IYardInventoryFinder) Roastery.getBean("yardInventoryFinder");
    List<Serializable> copyAsList = Lists.newArrayList(inStackGkeys);//finder API expects a List
    // The shared static field list is wrapped in a new MetafieldIdList on each call rather than
    // handed to the finder directly.
    MetafieldIdList copyMetafields = new MetafieldIdList(POSITIONABLE_FIELDS);
    return finder.findVisiblePositionablesForYardStacks(copyAsList, inTimeFrame, copyMetafields);
  }

  /**
   * If we are accessing the database, then we need a set of metafields and methodology to guarantee that
   * those fields are returned for positionables
   */
  static final MetafieldIdList POSITIONABLE_FIELDS = new MetafieldIdList(new MetafieldId[]{
      MovesCompoundField.WI_POS_BIN,
      MovesCompoundField.WI_POS_TIER,
      UnitField.UFV_POS_BIN,
      UnitField.UFV_POS_TIER,
      UnitField.UFV_DOOR_DIRECTION,
      UnitField.UFV_STACKING_FACTOR,
      // eq
      UnitField.UFV_PRIMARY_EQ_IS_OPEN,
      UnitField.UFV_PRIMARY_EQ_ISO_GROUP,
      UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH,
      UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH,
      UnitField.UFV_PRIMARY_EQ_NOMINAL_HEIGHT,
      UnitField.UFV_PRIMARY_EQ_TANK_RAILS,
      UnitField.UFV_PRIMARY_EQ_RFR_TYPE,
      // def
      UnitField.UFV_UNIT_ID,
      UnitField.UFV_REQUIRES_POWER,
      UnitField.UFV_IS_OOG,
  });
}
