/*
 * Turns a yard model's status ranges into saved StackStatus records, one for each stack that any
 * range covers. createIndex lists, for each stack gkey, every range that touches it. write()
 * returns without saving if nothing was indexed. Otherwise writeEntities loads the matching bins
 * in one query and builds each status string by putting each range's character at its index in a
 * shared twelve-character buffer. Two ranges that claim the same index on one stack abort the
 * write with IllegalArgumentException.
 */
package com.talbero.yard.testharness;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.argo.testharness.UniquePkeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.business.layout.IBinCoordinateProvider;

import java.util.Arrays;
import java.util.List;

public class StackStatusWriter {

  private final YardModel _yardModel;

  private final IBinCoordinateProvider _coordinates;

  /**
   * Keeps every range per stack, duplicates included, so two ranges with the same index on one
   * stack reach createStatusString and are reported as a conflict even when their characters
   * match.
   */
  private final ListMultimap<Long, StackStatusRange> _index = ArrayListMultimap.create();

  /**
   * Scratch buffer reused for each stack; createStatusString resets it before use.
   */
  private final char[] _chars = new char[12];

  StackStatusWriter(YardModel inYardModel, IBinCoordinateProvider inCoordinates) {
    _yardModel = inYardModel;
    _coordinates = inCoordinates;
  }

  void write() {
    createIndex();
    // No range hits this yard's coordinates, so the bin query and saving are skipped.
    if (_index.isEmpty()) {
      return;
    }
    writeEntities();
  }

  private void createIndex() {
    for (StackStatusRange r : Iterables.filter(_yardModel.getStatusRanges(), _coordinates::containsRange)) {
      // Inclusive bay and cell bounds, as in the move-kind writer.
      for (int i = r.getFirstBayIndex(); i <= r.getLastBayIndex(); i++) {
        for (int j = r.getFirstCellIndex(); j <= r.getLastCellIndex(); j++) {
          Long gkey = _coordinates.getStackGkey(r.getBlockName(), i, j);
          _index.put(gkey, r);
        }
      }
    }
  }

  private void writeEntities() {
    Yard yard = ContextHelper.getThreadYard();
    HibernateApi hapi = Roastery.getHibernateApi();
    List<AbstractBin> bins = getBins();
    for (AbstractBin b : bins) {
      List<StackStatusRange> statusRanges = _index.get(b.getAbnGkey());
      String statusString = createStatusString(statusRanges);
      StackStatus stackStatus = new StackStatus();
      stackStatus.setStackstatusBinName(b.getAbnName());
      stackStatus.setStackstatusBin(b);
      stackStatus.setStackstatusYard(yard);
      stackStatus.setStackstatusPkey(UniquePkeys.next());
      stackStatus.setStackstatusStatusChars(statusString);
      hapi.save(stackStatus);
    }
  }

  private String createStatusString(List<StackStatusRange> inStatus) {
    // Reset to spaces first, so characters from the previous stack neither leak into this string
    // nor trigger a false conflict.
    Arrays.fill(_chars, ' ');
    for (StackStatusRange r : inStatus) {
      char previous = _chars[r.getCharIndex()];
      // A space marks a free slot. For example, a range with 'X' at 0 and one with 'R' at 6 give
      // "X", five spaces, "R", five spaces; a second range at index 0 throws.
      if (previous != ' ') {
        throw new IllegalArgumentException("conflicting stack status at this character index: " + r);
      }
      _chars[r.getCharIndex()] = r.getStatusChar();
    }
    return new String(_chars);
  }

  private List<AbstractBin> getBins() {
    DomainQuery dq = QueryUtils.createDomainQuery("AbstractBin")
                               .addDqPredicate(PredicateFactory.in(BinField.ABN_GKEY, _index.keySet()));
    return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
  }
}
