/*
 * Builds and saves one MoveKindAllowed record per indexed stack, and does nothing unless the
 * coordinate provider reports at least one transfer-zone block. write() runs three steps in a
 * fixed order that share the multimap _index. createIndex maps each stack gkey covered by a
 * configured MoveKindAllowedRange to its move kinds. setDefaults then gives each transfer-zone
 * stack that has no entry the full ALL_WI_MOVE_KINDS list. writeEntities loads the bins whose
 * gkeys are keys of the index and saves one record per bin. Running setDefaults first would put
 * the defaults in before the explicit kinds, so the set union would lose any restriction.
 */
package com.talbero.yard.testharness;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.SetMultimap;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.MoveKindAllowed;
import com.talbero.argo.testharness.UniquePkeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.business.layout.IBinCoordinateProvider;
import com.talbero.yard.business.layout.IBlock;
import com.talbero.yard.business.layout.IBlockRange;

import java.util.List;
import java.util.Set;

public class MoveKindAllowedWriter {

  private final YardModel _yardModel;

  private final IBinCoordinateProvider _coordinates;

  /**
   * Maps stack gkey to allowed move kinds. As a set multimap it stores a kind only once per stack,
   * even if overlapping ranges add it twice, and it merges several ranges on one stack into a
   * union.
   */
  private final SetMultimap<Long, WiMoveKindEnum> _index = HashMultimap.create();

  /**
   * Nine kinds, used as the default for transfer-zone stacks that no range covers. The test suite
   * also reads this list to check the defaults.
   */
  protected static final List<WiMoveKindEnum> ALL_WI_MOVE_KINDS = ImmutableList.of(WiMoveKindEnum.Delivery, WiMoveKindEnum.Receival, WiMoveKindEnum.VeslDisch,
                                                                                   WiMoveKindEnum.VeslLoad, WiMoveKindEnum.RailLoad, WiMoveKindEnum.RailDisch,
                                                                                   WiMoveKindEnum.YardMove, WiMoveKindEnum.YardShift, WiMoveKindEnum.ShiftOnBoard);

  MoveKindAllowedWriter(YardModel inYardModel, IBinCoordinateProvider inCoordinates) {
    _yardModel = inYardModel;
    _coordinates = inCoordinates;
  }

  void write() {
    // With no transfer zone nothing is indexed or saved, so getBins' precondition never sees an
    // empty index from this path.
    if (!isAnyTransferZoneDefined()) {
      return;
    }
    createIndex();
    setDefaults();
    writeEntities();
  }

  private boolean isAnyTransferZoneDefined() {
    return _coordinates.getAllBlocks().stream().anyMatch(IBlockRange::isTransferZone);
  }

  private void createIndex() {
    //createIndex() is called only when isAnyTransferZoneDefined().
    //If any transfer zone exists, it means yard coordinates is not null.
    for (MoveKindAllowedRange r : Iterables.filter(_yardModel.getMoveKindAllowedRanges(), _coordinates::containsRange)) {
      // Bay and cell bounds are both inclusive. For example, bays 1..3 with cells 1..1 index three
      // stack gkeys.
      for (int i = r.getFirstBayIndex(); i <= r.getLastBayIndex(); i++) {
        for (int j = r.getFirstCellIndex(); j <= r.getLastCellIndex(); j++) {
          Long gkey = _coordinates.getStackGkey(r.getBlockName(), i, j);
          _index.put(gkey, r._moveKindAllowed);
        }
      }
    }
  }

  private void setDefaults() {
    for (IBlock tzBlock : Iterables.filter(_coordinates.getBlockGroup(), IBlockRange::isTransferZone)) {
      for (int i = tzBlock.getFirstBayIndex(); i <= tzBlock.getLastBayIndex(); i++) {
        for (int j = tzBlock.getFirstCellIndex(); j <= tzBlock.getLastCellIndex(); j++) {
          Long gkey = _coordinates.getStackGkey(tzBlock.getBlockName(), i, j);
          // Defaults go only to stacks without an explicit entry, so an explicit range narrows the
          // kinds instead of adding to the full list.
          if (!_index.containsKey(gkey)) {
            _index.putAll(gkey, ALL_WI_MOVE_KINDS);
          }
        }
      }
    }
  }

  private void writeEntities() {
    Yard yard = ContextHelper.getThreadYard();
    HibernateApi hapi = Roastery.getHibernateApi();
    List<AbstractBin> bins = getBins();
    for (AbstractBin bin : bins) {
      // Bins come back from a query on _index keys, so the set looked up here is the one built for
      // that stack.
      Set<WiMoveKindEnum> moveKindAllowedSet = _index.get(bin.getAbnGkey());
      MoveKindAllowed moveKindAllowed = new MoveKindAllowed();
      moveKindAllowed.setMovekindallowedYard(yard);
      moveKindAllowed.setMovekindallowedBinName(bin.getAbnName());
      moveKindAllowed.setMovekindallowedBin(bin);
      moveKindAllowed.setMovekindallowedPkey(UniquePkeys.next());
      moveKindAllowed.setMovekindallowedMoveKinds(MoveKindAllowed.getMoveKindAllowedString(moveKindAllowedSet));
      hapi.save(moveKindAllowed);
    }
  }

  private List<AbstractBin> getBins() {
    // Throws IllegalStateException if nothing was indexed.
    Preconditions.checkState(!_index.isEmpty(), "Expecting at least one Transfer Zone");
    // One IN query over all indexed gkeys; stacks that are not in the index get no record.
    DomainQuery dq = QueryUtils.createDomainQuery("AbstractBin")
                               .addDqPredicate(PredicateFactory.in(BinField.ABN_GKEY, _index.keySet()));
    return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
  }
}
