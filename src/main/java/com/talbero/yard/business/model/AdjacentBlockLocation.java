package com.talbero.yard.business.model;

import com.talbero.extension.model.persistence.IDataModelNotExtensible;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;
import com.talbero.spatial.business.model.BinCopyableUtils;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.spatial.business.model.IBinCopyable;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.YardCompoundField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Records the relative X and Y coordinates and the angle difference of a block to an adjacent block.
 */
public class AdjacentBlockLocation extends AdjacentBlockLocationHbr implements IBinCopyable, IObsoleteable, IDataModelNotExtensible {

  /**
   * Default constructor; the new entity starts active.
   */
  public AdjacentBlockLocation() {

    // A new entity starts active, so the active-only queries below find it as soon as it is saved.
    setAjlLifeCycleState(LifeCycleStateEnum.ACTIVE);
  }

  /**
   * Set the lifecycle state of this context
   * @param inLifeCycleState
   *
   * @see IObsoleteable#setLifeCycleState(LifeCycleStateEnum)
   */
  public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
    setAjlLifeCycleState(inLifeCycleState);
  }

  /**
   * Get the lifecycle state of this context instance
   * @return
   *
   * @see IObsoleteable#getLifeCycleState()
   */
  @Override
  public LifeCycleStateEnum getLifeCycleState() {
    return getAjlLifeCycleState();
  }

  // --------------------------------------------------------------------------
  /**
   * Retrieves the entity with the given block/adjacent block if one exists.
   * Otherwise creates one.
   *
   * @param inBlock the block
   * @param inAdjacentBlock the adjacent block
   * @return entity
   */
  public static AdjacentBlockLocation findOrCreateAdjacentBlockLocation(AbstractYardBlock inBlock, AbstractYardBlock inAdjacentBlock) {

    // Reuses an active entity for the same block pair; only when none is found is a new one
    // created and saved.
    AdjacentBlockLocation adjacentBlockLocation = findAdjacentBlockLocation(inBlock, inAdjacentBlock);
    if (adjacentBlockLocation == null) {
      adjacentBlockLocation = createAdjacentBlockLocation(inBlock, inAdjacentBlock);
    }
    return adjacentBlockLocation;
  }

  /**
   * Create an entity with the given block/adjacent block.
   *
   * @param inBlock the block
   * @param inAdjacentBlock the adjacent block
   * @return entity
   */
  static AdjacentBlockLocation createAdjacentBlockLocation(AbstractYardBlock inBlock, AbstractYardBlock inAdjacentBlock) {
    AdjacentBlockLocation adjacentBlockLocation = new AdjacentBlockLocation();
    adjacentBlockLocation.setAjlBlock(inBlock);
    adjacentBlockLocation.setAjlAdjacentBlock(inAdjacentBlock);
    HibernateApi.getInstance().save(adjacentBlockLocation);
    return adjacentBlockLocation;
  }

  // --------------------------------------------------------------------------
  /**
   * Retrieves the {@code AdjacentBlockLocation} based on its natural
   * key fields that represent a given {@code Block} and the adjacent block to the given block.
   *
   * @param inBlock the block
   * @param inAdjacentBlock the block adjacent to the given block.
   * @return AdjacentBlockLocation for the given block or null
   */
  @Nullable
  public static AdjacentBlockLocation findAdjacentBlockLocation(AbstractYardBlock inBlock, AbstractYardBlock inAdjacentBlock) {

    // Matches both blocks by gkey in the given order, so (A, B) and (B, A) are different entities.
    DomainQuery dq = QueryUtils.createDomainQuery("AdjacentBlockLocation")
        .addDqPredicate(PredicateFactory.eq(YardField.AJL_BLOCK, inBlock.getAbnGkey()))
        .addDqPredicate(PredicateFactory.eq(YardField.AJL_ADJACENT_BLOCK, inAdjacentBlock.getAbnGkey()));
    // Only active entities match, so an obsolete entity for the same pair is ignored and
    // findOrCreate would create another.
    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
    // Expects at most one active entity per block pair; returns null when there is none.
    return (AdjacentBlockLocation) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
  }

  // --------------------------------------------------------------------------
  /**
   * Retrieves the {@code AdjacentBlockLocation} entities for a given {@code Block}.
   *
   * @param inBlock block
   * @return list of AdjacentBlockLocation or empty list
   */
  public static List<AdjacentBlockLocation> findAdjacentBlockLocationsForBlock(AbstractYardBlock inBlock) {
    return findAdjacentBlockLocationsForBlock(inBlock, true);
  }

  /**
   * Retrieves the {@code AdjacentBlockLocation} entities for a given {@code Block}.
   *
   * @param inBlock block
   * @param inIncludeActiveFilter if true, the active filter will be added to the domain query required to find the existing entity.
   * @return list of AdjacentBlockLocation or empty list
   */
  public static List<AdjacentBlockLocation> findAdjacentBlockLocationsForBlock(AbstractYardBlock inBlock, boolean inIncludeActiveFilter) {

    // Matches on the owning block only; entities where the given block is the adjacent block are
    // not returned.
    DomainQuery dq = QueryUtils.createDomainQuery("AdjacentBlockLocation")
        .addDqPredicate(PredicateFactory.eq(YardField.AJL_BLOCK, inBlock.getAbnGkey()));
    // With false, obsolete entities are returned as well.
    if (inIncludeActiveFilter) {
      dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
    }
    return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
  }

  // --------------------------------------------------------------------------
  /**
   * Retrieves the {@code AdjacentBlockLocation} primary keys for a given {@code Block}.
   * @param inBlock block
   * @param inIncludeActiveFilter if true, the active filter will be added to the domain query required to find the existing entity.
   * @return primary keys or empty array
   */
  public static Serializable[] findAdjacentBlockLocationGkeysForBlock(AbstractYardBlock inBlock, boolean inIncludeActiveFilter) {
    DomainQuery dq = QueryUtils.createDomainQuery("AdjacentBlockLocation")
        .addDqPredicate(PredicateFactory.eq(YardField.AJL_BLOCK, inBlock.getAbnGkey()));
    if (inIncludeActiveFilter) {
      dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
    }
    return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
  }

  // --------------------------------------------------------------------------
  /**
   * Retrieves the active {@code AdjacentBlockLocation} primary keys for a given {@code Block}.
   * @param inBlock block
   * @return primary keys or empty array
   */
  public static Serializable[] findAdjacentBlockLocationGkeysForBlock(AbstractYardBlock inBlock) {
    return findAdjacentBlockLocationGkeysForBlock(inBlock, true);
  }

  /**
   * Copying is delegated to BinCopyableUtils, which receives this entity as the source.
   */
  public void shallowCopy(Class inClass, Serializable inToTopBinGkey, long inTopBinLevel, IBinCopyable inObjToCopyTo) {
    BinCopyableUtils.shallowCopy(inClass, this, inToTopBinGkey, inObjToCopyTo, inTopBinLevel);
  }

  /**
   * The natural key is the pair of block names, not gkeys, so the key can be matched in a
   * different model or copy target.
   */
  public List<MetafieldId> getKeyFields() {
    List<MetafieldId> naturalKeyFields = new ArrayList<MetafieldId>();
    naturalKeyFields.add(YardCompoundField.AJL_BLOCK_NAME);
    naturalKeyFields.add(YardCompoundField.AJL_ADJACENT_BLOCK_NAME);
    return naturalKeyFields;
  }

  /**
   * Adds only this entity's own reference; it has no owned child entities to copy.
   */
  public void addOwnedObjectKeysToListInCopyOrder(List<HibernatingObjRef> outKeysToCopy, IBinOwnedEntitiesFilter inOwnedEntitiesFilter) {
    outKeysToCopy.add(new HibernatingObjRef(AdjacentBlockLocation.class, getAjlGkey()));
  }

  /**
   * The top-bin field is resolved through the owning block and then prefixed with the block field,
   * giving a path from this entity to the top bin at the given level.
   */
  public MetafieldId getTopBinField(long inTopBinLevel) {

    MetafieldId topBinGkeyField = getAjlBlock().getTopBinField(inTopBinLevel);
    topBinGkeyField = MetafieldIdFactory.getCompoundMetafieldId(YardField.AJL_BLOCK, topBinGkeyField);
    return topBinGkeyField;
  }

  /**
   * Has no naming scheme of its own; the entity is identified through its two blocks.
   */
  public boolean hasNamingScheme() {
    return false;
  }

  /**
   * Retrieves the active {@code AdjacentBlockLocation} entities for a given yard model.
   *
   * @param inYardBinModel yard model
   * @return list of AdjacentBlockLocation or empty list
   */
  protected static List<AdjacentBlockLocation> findAdjacentBlockLocationsForModel(YardBinModel inYardBinModel) {
    // Selects by the model compound field, so all active entities of every block in the model are
    // returned together.
    DomainQuery dq = QueryUtils.createDomainQuery("AdjacentBlockLocation")
        .addDqPredicate(PredicateFactory.eq(YardCompoundField.AJL_MODEL, inYardBinModel.getAbnGkey()));
    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
    return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
  }
}
