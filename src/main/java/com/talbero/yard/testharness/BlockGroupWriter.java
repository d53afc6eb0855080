/*
 * Writes every block of a block group to the yard as a StackBlock, then links each stowage block
 * to its transfer zones and creates one TZ decking lock per transfer zone. The field values for
 * each block and its sections come from the supplied BinFieldFactory. All blocks must be written
 * first, because building an association looks up both stack blocks in the map that registration
 * fills. Each block is flushed after it is written.
 */
package com.talbero.yard.testharness;

import com.google.common.base.Preconditions;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.LockTypeEnum;
import com.talbero.argo.business.model.ArgoLockProvider;
import com.talbero.argo.business.model.ArgoLockType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.yard.YardField;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.layout.IBlock;
import com.talbero.yard.business.layout.IBlockGroup;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.business.model.YardBinModel;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.log4j.Logger;

/**
 * Writes an IBlockGroup to the yard module.
 *
 */
public class BlockGroupWriter {
  private final static Logger LOGGER = Logger.getLogger(BlockGroupWriter.class);

  private final IBlockGroup _blockGroup;
  /**
   * Maps each layout block to the StackBlock created for it. Only registerStackBlock fills it, and
   * the association step reads from it.
   */
  private final Map<IBlock, StackBlock> _stackBlocks = new HashMap<>();
  /**
   * This is not null-checked, so a null factory fails on the first writeBlock call.
   */
  private final BinFieldFactory _binFieldFactory;

  BlockGroupWriter(IBlockGroup inBlockGroup, BinFieldFactory inBinFields) {
    _blockGroup = Preconditions.checkNotNull(inBlockGroup);
    _binFieldFactory = inBinFields;
  }

  /**
   * The result is the HashMap's values view, so its order is not the group's block order.
   */
  Collection<StackBlock> writeBlocks() throws BizViolation {
    _blockGroup.getAllBlocks().forEach(this::writeBlock);

    // Associations are created before locks. Either step can throw partway through, after every
    // block has already been written and flushed.
    createTzAssociations();
    createTzLocks();

    return _stackBlocks.values();
  }

  /**
   * Iterate all blocks, finding stowage blocks, and create transfer zone associations for each of the zones.
   */
  private void createTzAssociations() {
    // Only stowage blocks start an association. Each one is paired with every transfer zone the
    // group lists for it.
    for (IBlock b : _blockGroup.getAllBlocks()) {
      // find stowage block
      if (!b.isStowageBlock()) {
        continue;
      }
      // create a tz association for each transfer zone.
      for (IBlock tzBlock : _blockGroup.getTransferZones(b)) {
        createTzAssociation(b, tzBlock);
      }
    }
  }

  private void createTzLocks() throws BizViolation {
    // create transfer zone locks
    ArgoLockType tzDeckingLockType = getTzDeckingLockType();
    for (IBlock b : _blockGroup.getAllBlocks()) {
      if (!b.isTransferZone()) {
        continue;
      }
      // Each transfer-zone block gets one lock of the TZ decking type, named after the block.
      ArgoLockProvider.createLock(tzDeckingLockType, b.getBlockName());
    }
  }

  /**
   * Creates the stack block at the layout block's x/y position in the context bin model and copies
   * each code character by position. For example, "AB" gives updateBlockCodeChar(0,'A') and then
   * (1,'B'), and null code chars are skipped. Sections and stacks are then built over the block's
   * bay and cell range.
   */
  private StackBlock writeBlock(IBlock inBlock) {

    FieldChanges blockFields = _binFieldFactory.getFieldsForBlock(inBlock);

    IYardManager yardManager = (IYardManager) Roastery.getBean("yardManager");
    YardBinModel binModel = YardBinModel.getContextYardBinModel();
    StackBlock stackBlock = yardManager.createStackBlock(binModel, blockFields, inBlock.getXCoord(), inBlock.getYCoord());

    if (inBlock.getCodeChars() != null) {
      for (int i = 0; i < inBlock.getCodeChars().length(); i++) {
        stackBlock.updateBlockCodeChar(i, inBlock.getCodeChars().charAt(i));
      }
    }

    // Registration happens before sections are built. It checks the block type and copies the new
    // bin gkey back into the layout block.
    registerStackBlock(inBlock, stackBlock);

    FieldChanges sectionFields = _binFieldFactory.getFieldsForSection(inBlock);

    YardTestUtils.createOrUpdateSectionsAndStacks(stackBlock,
            inBlock.getFirstBayIndex(),
            inBlock.getLastBayIndex(),
            inBlock.getFirstCellIndex(),
            inBlock.getLastCellIndex(),
            sectionFields, true);
    // Flushes the pending inserts so that later queries in the same session see this block and its
    // sections.
    Roastery.getHibernateApi().flush();
    return stackBlock;
  }

  /**
   * Queries for the active ArgoLockType whose id is TZ_DECKING, expecting at most one match.
   */
  private ArgoLockType getTzDeckingLockType() {
    DomainQuery dq = QueryUtils.createDomainQuery("ArgoLockType")
            .addDqPredicate(PredicateFactory.eq(ArgoField.LOCKTYPE_ID, LockTypeEnum.TZ_DECKING.getId()));
    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
    final ArgoLockType lockType = (ArgoLockType) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    // If no active lock type exists, this throws NullPointerException with the query text in the
    // message.
    Preconditions.checkNotNull(lockType, "cannot locate lock type matching: " + dq);
    return lockType;
  }

  private void createTzAssociation(IBlock inStowageBlock, IBlock inTzBlock) {
    // Both blocks must already have been written by writeBlocks, or checkNotNull throws.
    StackBlock ss = Preconditions.checkNotNull(_stackBlocks.get(inStowageBlock));
    StackBlock tz = Preconditions.checkNotNull(_stackBlocks.get(inTzBlock));
    Optional<TZBlockAssociationEnum> tzAssociation = inTzBlock.getTzAssociation();
    // The transfer-zone block must carry an association kind, because get() on an empty Optional
    // throws NoSuchElementException.
    TransferZoneAssociation tza = YardTestUtils.findOrCreateTransferZoneAssociation(ss, tz, tzAssociation.get());
    // Stamps the group's name on the association, whether it was found or newly created.
    tza.setFieldValue(YardField.TZA_GROUP_NAME, _blockGroup.getGroupName());
  }

  private void registerStackBlock(final IBlock inBlock, final StackBlock inStackBlock) {
    LOGGER.debug("created " + inStackBlock + " for " + inBlock);
    // verify stack block is the type we expect
    Preconditions.checkState(inBlock.getBlockType() == inStackBlock.getAyblkBlockType(), "block type must match");
    // synchronize the ids
    inBlock.setBinGkey(inStackBlock.getAbnGkey());
    _stackBlocks.put(inBlock, inStackBlock);
  }
}
