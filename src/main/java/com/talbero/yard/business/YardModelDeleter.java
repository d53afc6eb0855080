/*
 * Clears references to, and deletes, the objects that hang off one bin, inside one transaction run
 * as the system user. forceDeleteBinOwnedObjects loads the bin and passes it to
 * forceDeleteBinsInOrder, which picks a branch by sub-type: TPP deletes track spots and then rail
 * tracks, and any other sub-type deletes yard stacks and then yard sections and clears other rows'
 * bin fields. In each branch the referencing rows get their bin field set to null before the bin
 * rows they point at are batch-deleted, and BinAncestor and BinName rows are removed last. Key
 * lists are cut by splitArray into IN lists of at most 900 and into update or delete batches of at
 * most 1000. The bin row itself is not deleted here.
 */
package com.talbero.yard.business;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.ArgoRoadManager;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.inventory.InvField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.ServicesMovesField;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.yard.YardField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Holds only static fields, so every method works purely on the keys passed in and one instance
 * can serve any number of calls.
 */
public class YardModelDeleter {

  private static final Logger LOGGER = Logger.getLogger(YardModelDeleter.class);
  public static final String BEAN_ID = "yardModelDeleter";
  /**
   * Most keys placed in one IN predicate; larger key sets are split into several IN lists or
   * several query rounds.
   */
  private static final int IN_PREDICATE_LIMIT = 900;

  /**
   * Most keys passed to one batchDelete or batchUpdate call; for example, 2500 keys go out as
   * 1000, 1000 and 500.
   */
  private static final int BATCH_SIZE = 1000;

  /**
   * Runs all deletion under the system user context rather than the caller's, and copies any
   * messages raised inside the transaction into inMessageCollector.
   */
  public void forceDeleteBinOwnedObjects(final Serializable inBinGkey, MessageCollector inMessageCollector) {
    final HibernateApi hibernateApi = HibernateApi.getInstance();
    PersistenceTemplate pt = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
    // The work in doInTransaction runs as one transaction under the template, and the messages it
    // produces come back as msg.
    MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        AbstractBin binToDelete = (AbstractBin) hibernateApi.get(AbstractBin.class, inBinGkey);
        LOGGER.debug("Deleting yard bin... :" + binToDelete);
        // An unknown gkey loads nothing, and then nothing is deleted or updated.
        if (binToDelete != null) {
          forceDeleteBinsInOrder(binToDelete);
        }
      }
    });

    MessageCollectorUtils.appendMessages(inMessageCollector, msg);
  }

  /**
   * Order matters: child and grandchild bins and their references go first, then the bin's own
   * references, ancestors and names. In both branches each referencing row is nulled before the
   * rows it points at are deleted.
   */
  private void forceDeleteBinsInOrder(AbstractBin inBin) {
    Serializable abnGkey = inBin.getAbnGkey();
    // Sub-type TPP takes the rail branch: track spots two levels below this bin, then rail tracks
    // one level below.
    if (inBin.getAbnSubType().equals("TPP")) {
      deleteRailTracks(abnGkey);
    } else {
      deleteYardSections(abnGkey);
      // Runs after the sections and stacks are gone and catches move events that name this bin
      // directly rather than a child.
      clearMoveEventReference(new Serializable[]{abnGkey});
      // Only sub-type SBL also has its unit facility visit positions nulled and its YardBinPath
      // rows detached.
      if (inBin.getAbnSubType().equals("SBL")) {
        clearUFVReference(new Serializable[]{abnGkey});
        clearYardBinPathReference(abnGkey);
      }
      // The same clearBinReference call is made for stacks and sections, here with just the bin's
      // own key.
      ArgoRoadManager argoRoadManager = (ArgoRoadManager) Roastery.getBean("argoRoadManager");
      argoRoadManager.clearBinReference(new Serializable[]{abnGkey});
    }
    // The ancestor rows for this bin go after those of its children, which the branch above
    // already deleted.
    deleteAncestorsForBins(new Serializable[]{abnGkey});
    Serializable[] bntGkeys = BinNameTable.findBinNameTableGkeysForOwningBin(inBin, false);

    // A bin with no name tables skips the query, so no empty IN list is built.
    if (bntGkeys.length > 0) {
      Serializable[] bnGkeys = findBinNamesForOwningTable(bntGkeys);
      for (Serializable[] subArray : splitArray(bnGkeys, BATCH_SIZE)) {
        HibernateApi.getInstance().batchDelete("BinName", subArray);
      }
    }

    LOGGER.debug("Deleted bin...  " + inBin);
  }

  /**
   * Keeps the YardBinPath rows and only nulls their owner bin, unlike deleteYardBinPathsForBin,
   * which deletes the paths owned by sections.
   */
  private void clearYardBinPathReference(Serializable inGkey) {
    DomainQuery dq = QueryUtils.createDomainQuery("YardBinPath")
            .addDqPredicate(PredicateFactory.in(YardField.BPH_OWNER_BIN, new Object[]{inGkey}));

    FieldChanges fieldChanges = new FieldChanges();
    fieldChanges.setFieldChange(YardField.BPH_OWNER_BIN, null);
    Serializable[] ybpArray = Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
    LOGGER.debug("YBP list :" + Arrays.asList(ybpArray));
    if (ybpArray.length > 0) {
      HibernateApi.getInstance().batchUpdate("YardBinPath", ybpArray, fieldChanges);
    }
  }

  /**
   * Stacks are found by grandparent, so all stacks under any section of this block go before the
   * sections themselves.
   */
  private void deleteYardSections(Serializable inGkey) {
    Serializable[] yardStacks = findAllYardStacksOwnedByBlock(inGkey);
    LOGGER.debug("Yard Stacks : " + yardStacks.length);
    if (yardStacks.length > 0) {
      // References are cleared in rounds of 900 stacks, and the stack rows are then deleted in
      // batches of 1000.
      clearYardStackFKRefsBeforeDelete(yardStacks);
      deleteAncestorsForBins(yardStacks);
      for (Serializable[] subArray : splitArray(yardStacks, BATCH_SIZE)) {
        Roastery.getHibernateApi().batchDelete("YardStack", subArray);
      }
    }
    Serializable[] yardSections = findAllSectionGkeys(inGkey);
    LOGGER.debug("Yard sections size : " + yardSections.length);
    // Both calls return at once on an empty array, so they run unguarded.
    clearYardSectionFKRefsBeforeDelete(yardSections);
    deleteAncestorsForBins(yardSections);
    if (yardSections.length > 0) {
      // Paths owned by the sections are deleted before the sections, and the section keys are
      // deleted in a single call.
      deleteYardBinPathsForBin(yardSections);
      HibernateApi.getInstance().batchDelete("YardSection", yardSections);
    }
  }

  /**
   * Spots are deleted first because they sit two levels below the track plan, under the rail
   * tracks that are deleted next.
   */
  private void deleteRailTracks(Serializable inGkey) {
    deleteTrackSpots(inGkey);
    Serializable[] railTrackGkeys = findAllRailTracks(inGkey);
    LOGGER.debug("Rail tracks: " + Arrays.asList(railTrackGkeys));
    if (railTrackGkeys.length > 0) {
      deleteAncestorsForBins(railTrackGkeys);
      ArgoRailManager argoRailManager = (ArgoRailManager) Roastery.getBean("argoRailManager");
      argoRailManager.clearBinReference(railTrackGkeys);
      HibernateApi.getInstance().batchDelete("RailTrack", railTrackGkeys);
    }
  }

  private void deleteTrackSpots(Serializable inGkey) {
    Serializable[] trackSpots = findAllSpotsForTrack(inGkey);
    LOGGER.debug("Track spots size : [" + trackSpots.length + "] " + Arrays.asList(trackSpots));
    if (trackSpots.length > 0) {
      deleteAncestorsForBins(trackSpots);
      HibernateApi.getInstance().batchDelete("TrackSpot", trackSpots);
      LOGGER.debug("Deleted Track spots");
    }
  }

  /**
   * Deletes every BinAncestor row whose bin is in inBinGkeys. An empty array returns before any
   * query, so no IN list is ever empty.
   */
  private void deleteAncestorsForBins(Serializable[] inBinGkeys) {
    final int arrayLength = inBinGkeys.length;
    if (arrayLength == 0) {
      return;
    }
    DomainQuery dq = QueryUtils.createDomainQuery("BinAncestor");
    // Above 900 keys the predicate becomes an OR of IN lists; 2000 keys give three lists of 900,
    // 900 and 200.
    if (arrayLength > IN_PREDICATE_LIMIT) {
      Disjunction disjunction = PredicateFactoryBase.disjunction();
      for (Serializable[] subArray : splitArray(inBinGkeys, IN_PREDICATE_LIMIT)) {
        disjunction.add(PredicateFactory.in(BinField.BAN_BIN, subArray));
      }

      dq.addDqPredicate(disjunction);
    } else {
      dq.addDqPredicate(PredicateFactory.in(BinField.BAN_BIN, inBinGkeys));
    }
    // The matching ancestor rows may outnumber the input keys, so they are deleted in their own
    // batches of 1000.
    Serializable[] banGkeys = Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
    for (Serializable[] subArray : splitArray(banGkeys, BATCH_SIZE)) {
      LOGGER.debug("Bin Ancestor being deleted : # " + subArray.length);
      Roastery.getHibernateApi().batchDelete("BinAncestor", subArray);
    }
  }

  /**
   * Returns only primary keys of the BinName rows in the given name tables, for batchDelete.
   */
  private Serializable[] findBinNamesForOwningTable(Serializable[] inBntGkeys) {
    DomainQuery dq = QueryUtils.createDomainQuery("BinName")
            .addDqPredicate(PredicateFactory.in(BinField.BNM_NAME_TABLE, inBntGkeys));
    return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
  }

  /**
   * Matches on grandparent, which reaches spots nested one level below the rail tracks.
   */
  private Serializable[] findAllSpotsForTrack(Serializable inTrackPlanGkey) {
    DomainQuery dq = QueryUtils.createDomainQuery("TrackSpot")
            .addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN, inTrackPlanGkey));
    return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
  }

  /**
   * Matches on direct parent, unlike the spot and stack finders.
   */
  private Serializable[] findAllRailTracks(Serializable inTrackPlanGkey) {
    DomainQuery dq = QueryUtils.createDomainQuery("RailTrack")
            .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inTrackPlanGkey));
    return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
  }

  private Serializable[] findAllSectionGkeys(Serializable inParentBinGkey) {
    DomainQuery dq = QueryUtils.createDomainQuery("YardSection")
            .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inParentBinGkey));
    return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
  }

  /**
   * Grandparent match: the stacks under every section of this block.
   */
  private Serializable[] findAllYardStacksOwnedByBlock(@NotNull Serializable inOwningBlockGkey) {
    DomainQuery dq = QueryUtils.createDomainQuery("YardStack")
            .addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN, inOwningBlockGkey));
    return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
  }

  /**
   * Deletes the YardBinPath rows whose owner bin is any of the given sections.
   */
  private void deleteYardBinPathsForBin(Serializable[] inYardSectins) {
    DomainQuery dq = QueryUtils.createDomainQuery("YardBinPath")
            .addDqPredicate(PredicateFactory.in(YardField.BPH_OWNER_BIN, inYardSectins));
    Serializable[] ybpArray = Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
    LOGGER.debug("YBP list :" + Arrays.asList(ybpArray));
    if (ybpArray.length > 0) {
      HibernateApi.getInstance().batchDelete("YardBinPath", ybpArray);
    }
  }

  /**
   * Sections get a smaller set of clears than stacks: move events, stack status, CHE position and
   * the road manager.
   */
  private void clearYardSectionFKRefsBeforeDelete(Serializable[] inYardSections) {
    if (inYardSections.length == 0) {
      return;
    }

    clearMoveEventReference(inYardSections);
    clearStackStatusReference(inYardSections);
    clearCheReference(inYardSections);
    ArgoRoadManager argoRoadManager = (ArgoRoadManager) Roastery.getBean("argoRoadManager");
    argoRoadManager.clearBinReference(inYardSections);
  }

  /**
   * Nulls the bin inside each matched CHE's last known position, leaving the CHE rows in place.
   */
  private void clearCheReference(Serializable[] inGkeys) {
    DomainQuery dq = QueryUtils.createDomainQuery("Che")
            .addDqPredicate(PredicateFactory.in(MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CHE_LAST_KNOWN_LOC_POS, ArgoField.POS_BIN), inGkeys));

    Serializable[] cheArray = Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
    LOGGER.debug("CHe List " + Arrays.asList(cheArray));
    FieldChanges cheFields = new FieldChanges();
    cheFields.setFieldChange(MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CHE_LAST_KNOWN_LOC_POS, ArgoField.POS_BIN), null);
    if (cheArray.length > 0) {
      HibernateApi.getInstance().batchUpdate("Che", cheArray, cheFields);
    }

  }

  /**
   * A match on either side nulls both the from and the to bin of that event, since one
   * FieldChanges is applied to every matched key. An empty key array returns before any query.
   */
  private void clearMoveEventReference(Serializable[] inGkeys) {
    if (inGkeys.length == 0) {
      return;
    }

    DomainQuery dq = QueryUtils.createDomainQuery("MoveEvent")
            .addDqPredicate(PredicateFactoryBase.disjunction()
                    .add(PredicateFactory.in(MetafieldIdFactory.getCompoundMetafieldId(ServicesMovesField.MVE_FROM_POSITION, MovesField.POS_BIN), inGkeys))
                    .add(PredicateFactory.in(MetafieldIdFactory.getCompoundMetafieldId(ServicesMovesField.MVE_TO_POSITION, MovesField.POS_BIN), inGkeys)));

    Serializable[] eventGkeys = Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
    FieldChanges eventFields = new FieldChanges();
    eventFields.setFieldChange(MetafieldIdFactory.getCompoundMetafieldId(ServicesMovesField.MVE_FROM_POSITION, MovesField.POS_BIN), null);
    eventFields.setFieldChange(MetafieldIdFactory.getCompoundMetafieldId(ServicesMovesField.MVE_TO_POSITION, MovesField.POS_BIN), null);
    LOGGER.debug("Move events #" + eventGkeys.length);
    // Updates go in batches of 1000 even when the key list fits one IN list.
    for (Serializable[] subArray : splitArray(eventGkeys, BATCH_SIZE)) {
      Roastery.getHibernateApi().batchUpdate("MoveEvent", subArray, eventFields);
    }
  }

  /**
   * Each clear builds IN lists from the keys, so stacks are handled in rounds of at most 900; for
   * example, 2000 stacks make three rounds of 900, 900 and 200.
   */
  private void clearYardStackFKRefsBeforeDelete(Serializable[] inYardStacks) {
    if (inYardStacks.length == 0) {
      return;
    }
    for (Serializable[] subArray : splitArray(inYardStacks, IN_PREDICATE_LIMIT)) {
      clearMoveEventReference(subArray);
      clearStackStatusReference(subArray);
      clearDeckingHistoryReference(subArray);
      clearUFVReference(subArray);
      clearMoveKindAllowedReference(subArray);
      clearCheReference(subArray);
      // The bean is looked up again on each round.
      ArgoRoadManager argoRoadManager = (ArgoRoadManager) Roastery.getBean("argoRoadManager");
      argoRoadManager.clearBinReference(subArray);
    }

  }

  /**
   * Nulls the bin on MoveKindAllowed rows that point at the given bins, in batches of 1000.
   */
  private void clearMoveKindAllowedReference(Serializable[] inGkeys) {
    DomainQuery dq = QueryUtils.createDomainQuery("MoveKindAllowed")
            .addDqPredicate(PredicateFactory.in(ArgoField.MOVEKINDALLOWED_BIN, inGkeys));

    Serializable[] moveKindAllowedGkeys = Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
    LOGGER.debug("Movekind Allowd Gkeys :" + Arrays.asList(moveKindAllowedGkeys));
    FieldChanges moveKindAllowedFields = new FieldChanges();
    moveKindAllowedFields.setFieldChange(ArgoField.MOVEKINDALLOWED_BIN, null);
    for (Serializable[] subArray : splitArray(moveKindAllowedGkeys, BATCH_SIZE)) {
      Roastery.getHibernateApi().batchUpdate("MoveKindAllowed", subArray, moveKindAllowedFields);
    }
  }

  /**
   * Finds visits whose last known or arrival position lies in the bins, and nulls both of those
   * position bins on each one.
   */
  private void clearUFVReference(Serializable[] inGkeys) {
    DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
            .addDqPredicate(PredicateFactoryBase.disjunction()
                    .add(PredicateFactory.in(MetafieldIdFactory.getCompoundMetafieldId(InvField.UFV_LAST_KNOWN_POSITION, InvField.POS_BIN), inGkeys))
                    .add(PredicateFactory.in(MetafieldIdFactory.getCompoundMetafieldId(InvField.UFV_ARRIVE_POSITION, InvField.POS_BIN), inGkeys))
            );


    Serializable[] unitFacilityVisits = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
    LOGGER.debug("UFVs list :" + Arrays.asList(unitFacilityVisits));
    FieldChanges updateChanges = new FieldChanges();
    updateChanges.setFieldChange(MetafieldIdFactory.getCompoundMetafieldId(InvField.UFV_LAST_KNOWN_POSITION, InvField.POS_BIN), null);
    updateChanges.setFieldChange(MetafieldIdFactory.getCompoundMetafieldId(InvField.UFV_ARRIVE_POSITION, InvField.POS_BIN), null);
    for (Serializable[] subArray : splitArray(unitFacilityVisits, BATCH_SIZE)) {
      HibernateApi.getInstance().batchUpdate("UnitFacilityVisit", subArray, updateChanges);
    }

  }

  /**
   * Matches decking history on either the from or the to bin, then nulls both fields on every
   * matched row.
   */
  private void clearDeckingHistoryReference(Serializable[] inGkeys) {
    DomainQuery dq = QueryUtils.createDomainQuery("DeckingHistory")
            .addDqPredicate(PredicateFactoryBase.disjunction()
                    .add(PredicateFactory.in(MovesField.DH_FROM_POS_BIN, inGkeys))
                    .add(PredicateFactory.in(MovesField.DH_TO_POS_BIN, inGkeys)));

    Serializable[] deckingHistoryGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
    LOGGER.debug("Decking history list :" + Arrays.asList(deckingHistoryGkeys));
    FieldChanges dhFields = new FieldChanges();
    dhFields.setFieldChange(MovesField.DH_FROM_POS_BIN, null);
    dhFields.setFieldChange(MovesField.DH_TO_POS_BIN, null);
    for (Serializable[] subArray : splitArray(deckingHistoryGkeys, BATCH_SIZE)) {
      HibernateApi.getInstance().batchUpdate("DeckingHistory", subArray, dhFields);
    }

  }


  /**
   * Nulls the bin on matching StackStatus rows in a single batchUpdate call.
   */
  private void clearStackStatusReference(Serializable[] inGkeys) {
    DomainQuery dq = QueryUtils.createDomainQuery("StackStatus")
            .addDqPredicate(PredicateFactory.in(ArgoField.STACKSTATUS_BIN, inGkeys));
    Serializable[] stackStatusGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
    FieldChanges stackStatusFields = new FieldChanges();
    stackStatusFields.setFieldChange(ArgoField.STACKSTATUS_BIN, null);
    LOGGER.debug("StackStatus list :" + Arrays.asList(stackStatusGkeys));
    if (stackStatusGkeys.length > 0) {
      HibernateApi.getInstance().batchUpdate("StackStatus", stackStatusGkeys, stackStatusFields);
    }
  }

  /**
   * Splits the array into consecutive chunks of at most inRange elements.
   */
  public static List<Serializable[]> splitArray(Serializable[] inArray, int inRange) {
    // An empty input gives an empty list, so the callers' for-loops simply do nothing.
    if (inArray.length == 0) {
      return new ArrayList<Serializable[]>();
    }
    List<Serializable[]> subArrayList = new ArrayList<Serializable[]>();
    int index = 0;
    Serializable[] subArray;
    int arrayLen = inArray.length;
    // An array that already fits is returned in the list as the same array object, not a copy.
    // inRange must be positive for the index below to advance.
    if (arrayLen > inRange) {
      while (index < arrayLen) {
        // Each pass takes up to inRange items; 2500 keys with range 1000 give cut points 1000,
        // 2000 and 2500, so the chunks are 1000, 1000 and 500.
        int minValue = Math.min(arrayLen, index + inRange);
        subArray = Arrays.copyOfRange(inArray, index, minValue);
        index = minValue;
        subArrayList.add(subArray);
      }
    } else {
      subArrayList.add(inArray);
    }
    return subArrayList;
  }
}
