/*
 * Builds an insertion-ordered list of preferred transfer-point stacks for one transfer type,
 * remembering per stack primary key why each was added. attemptAdd does the filtering and ranking:
 * temp-blocked and men-working stacks are dropped, an AGV_AT_TP entry is always added and, when
 * the stack's synchronous or asynchronous kind matches the transfer type, evicts all PLAN_TO_TP
 * entries, while a PLAN_TO_TP entry is refused once a qualifying AGV entry exists.
 * attemptAddTpLane widens one transfer point to stacks of its lane and passes each through
 * attemptAdd. The list and the reason map are kept in step by these methods.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.optimization.portal.queueing.QueueServerClass;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinType;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class PreferredTpCollector {

  /**
   * Transfer type of the request; it decides which AGV entries evict plan entries and which ones
   * block new plan entries.
   */
  final QueueServerClass _transferType;
  /**
   * No duplicate check is made, so adding the same stack twice lists it twice.
   */
  final List<YardStack> _preferredTPs;
  /**
   * Keyed by stack primary key, so a later add of the same key overwrites the earlier reason for
   * every list entry with that key.
   */
  final Map<Serializable, PreferredTpReason> _tpReasonMap;
  public PreferredTpCollector(QueueServerClass inTransferType){
    _transferType = inTransferType;
     _preferredTPs = new ArrayList<YardStack>();
    _tpReasonMap = new HashMap<Serializable, PreferredTpReason>();
  }

  public void attemptAdd(YardStack inTp, PreferredTpReason inReason){
    if(inTp == null){
      LOGGER.error("Attempting to add null TP to Preferred list");
      return;
    }
    // The status string is read once and used for both filter checks.
    String stackStatusChars = inTp.getStackStatusChars();
    //Only consider non Temp Blocked transfer points as preferred.
    if (StackStatusUtils.isTempBlocked(stackStatusChars)) {
      LOGGER.debug("Not adding TP "+inTp.getAbnName() + " to Preferred list. TEMP_BLOCKED");
      return;
    }
    //only consider non Men Working transfer points as preferred.
    else if (StackStatusUtils.isMenWorking(stackStatusChars)) {
      LOGGER.debug("Not adding TP "+inTp.getAbnName() + " to Preferred list. MEN_WORKING");
      return;
    }
    // AGV_AT_TP entries are added without looking at what is already in the list.
    if(PreferredTpReason.AGV_AT_TP.equals(inReason)){
      LOGGER.debug("Added preferred TP "+inTp.getAbnName() + " to Preferred list. Reason: AGV at TP");
      _preferredTPs.add(inTp);
      _tpReasonMap.put(inTp.getPrimaryKey(),inReason);
      // Eviction happens only on a kind match: an asynchronous TP with an asynchronous transfer
      // type, or a synchronous TP with a synchronous one; an AGV at a TP of the other kind leaves
      // plan entries in place.
      if(inTp.isAsynchronousTp() && _transferType.isAsynchronous() || !inTp.isAsynchronousTp() && _transferType.isSynchronous()) {
        //If an AGV is at a TP of the matching transfer type then remove any TPs with Plan to TP preferred reason.
        removeTPsOfReasonType(PreferredTpReason.PLAN_TO_TP);
      }
    }
    else if (PreferredTpReason.PLAN_TO_TP.equals(inReason)) {
      // Refused only if an AGV entry counts in hasAgvBasedTp; AGV entries of the opposing kind
      // under a hard transfer-type requirement do not block.
      if(hasAgvBasedTp()){
        LOGGER.debug("Not adding TP "+inTp.getAbnName() + " to Preferred list. There are TPs added based on AGV location");
      } else {
        LOGGER.debug("Added preferred TP " + inTp.getAbnName() + " to Preferred list. Reason: Refine");
        _preferredTPs.add(inTp);
        _tpReasonMap.put(inTp.getPrimaryKey(), inReason);
      }
    }
    else {
      // Reached only for a null reason, since the enum has exactly these two values.
      LOGGER.error("Unsupported Preferred TP Reason");
    }
  }

  public void attemptAddTpLane(YardStack inTp, PreferredTpReason inReason) {
    // Looked up by bean name; used for both the cantilever test and the straddle-block test.
    IArgoYardUtils yardUtils = (IArgoYardUtils)Roastery.getBean("argoYardUtils");
    // A cantilever transfer point is offered alone, without the rest of its lane.
    if(yardUtils.isStackCantileverTransferPoint(inTp)) {
      attemptAdd(inTp, inReason);
    }
    else {
      // This null check covers only the non-cantilever branch.
      if (inTp == null) {
        LOGGER.error("Attempt to add Tp lane for null TP");
        return;
      }
      // The level 2 ancestor is taken as the block; if the downcast yields null, nothing is added.
      AbstractBin theBlock = inTp.findAncestorBinAtLevel(2L);
      StackBlock theTZ = (StackBlock) HibernateApi.getInstance().downcast(theBlock, StackBlock.class);
      if (theTZ != null) {
        AbstractBin theSect = inTp.findAncestorBinAtLevel(3L);
        YardSection theTpSect = (YardSection) HibernateApi.getInstance().downcast(theSect, YardSection.class);
        boolean isStraddleBlock = yardUtils.isBlockStraddleBlock(theTZ);
        if (isStraddleBlock) {
          // Straddle block: every ABM_STACK bin below the TP's own section is offered, and each
          // still goes through the status filters in attemptAdd.
          List<AbstractBin> stackList = theTpSect.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
          if (stackList != null) {
            Iterator iter = stackList.iterator();
            while (iter.hasNext()) {
              AbstractBin bin = (AbstractBin) iter.next();
              YardStack yardStack = (YardStack) HibernateApi.getInstance().downcast(bin, YardStack.class);
              attemptAdd(yardStack, inReason);
            }
          }
        } else {
          // Other blocks: every row of the block is walked and the stack in the TP's column is
          // taken. Example: rows 1..3, columns 1..4, TP in column 2 gives attempts at (1,2), (2,2)
          // and (3,2).
          long minRow = theTZ.getMinRow();
          long maxRow = theTZ.getMaxRow();
          long minCol = theTZ.getMinColumn();
          long maxCol = theTZ.getMaxColumn();
          for (long row = minRow; row <= maxRow; row++) {
            for (long col = minCol; col <= maxCol; col++) {
              // The column loop acts only when col equals the TP column, so each row yields at
              // most one stack.
              if (inTp.getAstColIndex().longValue() == col) {
                YardSection yardSection = YardSection.findYardSectionFromBlockAndRowIndex(theTZ, row);
                YardStack yardStack = YardStack.findYardStackFromSectionAndColumnIndex(yardSection, col);
                // Rows with no stack at that column are skipped.
                if (yardStack != null) {
                  attemptAdd(yardStack, inReason);
                }
              }
            }
          }
        }
      }
    }
  }

  public List<YardStack> getPreferredTpList(){
    // A read-only view of the live list, so later adds and evictions show through it.
    return Collections.unmodifiableList(_preferredTPs);
  }
  /**
   * Removes through the iterator so the list can shrink while being walked, and drops the matching
   * map entry each time.
   */
  private void removeTPsOfReasonType(@NotNull PreferredTpReason inReason){
    Iterator<YardStack> iter = _preferredTPs.iterator();
    while(iter.hasNext()){
      YardStack tp = iter.next();
      PreferredTpReason reason = _tpReasonMap.get(tp.getPrimaryKey());
      if(inReason.equals(reason)){
        iter.remove();
        _tpReasonMap.remove(tp.getPrimaryKey());
      }
    }
  }
  private boolean hasAgvBasedTp(){
    for(YardStack tp: _preferredTPs){
      PreferredTpReason reason = _tpReasonMap.get(tp.getPrimaryKey());
      if(PreferredTpReason.AGV_AT_TP.equals(reason)){
      // AGV entries that conflict with a hard transfer-type requirement are skipped: an
      // asynchronous TP under a synchronous type, or a synchronous TP under an asynchronous type.
      // The first other AGV entry makes the result true.
      if(tp.isAsynchronousTp() && _transferType.isSynchronous() && _transferType.isHardTransferTypeRequirement()){
          continue;
        }
        else if(!tp.isAsynchronousTp() && _transferType.isAsynchronous() && _transferType.isHardTransferTypeRequirement()){
          continue;
        }
        return true;
      }
    }
    return false;
  }
  /**
   * AGV_AT_TP outranks PLAN_TO_TP: it can evict plan entries and block new ones, never the
   * reverse.
   */
  public enum PreferredTpReason {
    AGV_AT_TP,PLAN_TO_TP
  }
  final Logger LOGGER = Logger.getLogger(PreferredTpCollector.class);
}
