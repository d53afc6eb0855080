/*
 * Stores and looks up links between a stowage block and a transfer zone block inside one yard bin
 * model; each link carries a group name, a block-end location and a start/end location index
 * range. The static finders build a DomainQuery on the TransferZoneAssociation entity, add
 * predicates on TZA fields, and mostly apply the show-active filter. They run it through the
 * Hibernate API and return entities, primary keys, single field values or an existence flag.
 * findOrCreateTransferZoneAssociation chains the exact-match finder with the creator, which saves
 * the new row at once. Instance methods support bin copying and classify a link by group name or
 * by transfer location.
 */
package com.talbero.yard.business.model;

import com.google.common.collect.ImmutableList;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.TransferLocationEnum;
import com.talbero.argo.business.model.Yard;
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
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinCopyableUtils;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.spatial.business.model.IBinCopyable;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents an association between a stowage block and a transfer zone block (xray, maintenance, recharge, backreach)
 */

public class TransferZoneAssociation
        extends TransferZoneAssociationHbr
        implements IBinCopyable, IObsoleteable, IDataModelNotExtensible {

    /**
     * Group names kept in the TZA_GROUP_NAME field; the isAssociatedTo* checks and
     * findAllXRayBlockGkeys compare against these exact strings, so a row saved with any other
     * spelling or case matches none of them.
     */
    public static final String TZASSOCGROUP_XRAY = "XRAY";
    public static final String TZASSOCGROUP_MAINTENANCE = "MAINTENANCE";
    public static final String TZASSOCGROUP_RECHARGE = "RECHARGE";
    public static final String TZASSOCGROUP_BACKREACH = "BACKREACH";

    /**
     * New links start ACTIVE, so the show-active filter used by the finders can return them.
     */
    public TransferZoneAssociation() {
        setTzaLifeCycleState(LifeCycleStateEnum.ACTIVE);
        // Set a default of NONE, as this field is used in queries.
        setTzaLocation(TZBlockAssociationEnum.NONE);
    }

    /**
     * This and getLifeCycleState expose the tza-specific lifecycle field through the generic
     * lifecycle accessors, so code that works with any IObsoleteable can read or change this
     * link's state.
     */
    public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
        this.setTzaLifeCycleState(inLifeCycleState);
    }

    @Override
    public LifeCycleStateEnum getLifeCycleState() {
        return getTzaLifeCycleState();
    }


    /**
     * Looks up an active link with all seven values equal and creates one only when none is found,
     * so repeated calls with the same arguments return the same row. Because the lookup skips rows
     * the active filter excludes, a matching row in another lifecycle state does not block
     * creation of a new one.
     */
    public static TransferZoneAssociation findOrCreateTransferZoneAssociation(YardBinModel inYardBinModel,
                                                                              AbstractBin inStowageBlock,
                                                                              AbstractBin inTransferZoneBlock,
                                                                              String inGroupName,
                                                                              TZBlockAssociationEnum inBlockEndAssociation,
                                                                              Long inStartLocIndex,
                                                                              Long inEndLocIndex) {
        TransferZoneAssociation transferZoneAssociation = findTransferZoneAssociation(inYardBinModel,
                                                                                      inStowageBlock,
                                                                                      inTransferZoneBlock,
                                                                                      inGroupName,
                                                                                      inBlockEndAssociation,
                                                                                      inStartLocIndex,
                                                                                      inEndLocIndex);
        if (transferZoneAssociation == null) {
            transferZoneAssociation = createTransferZoneAssociation(inYardBinModel,
                                                                    inStowageBlock,
                                                                    inTransferZoneBlock,
                                                                    inGroupName,
                                                                    inBlockEndAssociation,
                                                                    inStartLocIndex,
                                                                    inEndLocIndex);
        }

        return transferZoneAssociation;
    }

    /**
     * Builds, fills and saves a new link in one step, with no check for an existing equal row; use
     * findOrCreateTransferZoneAssociation to avoid duplicates.
     */
    public static TransferZoneAssociation createTransferZoneAssociation(YardBinModel inYardBinModel,
                                                                        AbstractBin inStowageBlock,
                                                                        AbstractBin inTransferZoneBlock,
                                                                        String inGroupName,
                                                                        TZBlockAssociationEnum inBlockEndAssociation,
                                                                        Long inStartLocIndex,
                                                                        Long inEndLocIndex) {
        // The constructor sets ACTIVE and NONE; the location is then overwritten by the caller's
        // value.
        TransferZoneAssociation transferZoneAssociation = new TransferZoneAssociation();
        transferZoneAssociation.setTzaOwningYardModel(inYardBinModel);
        transferZoneAssociation.setTzaStowageBin(inStowageBlock);
        transferZoneAssociation.setTzaTransferZoneBin(inTransferZoneBlock);
        transferZoneAssociation.setTzaGroupName(inGroupName);
        transferZoneAssociation.setTzaLocation(inBlockEndAssociation);
        transferZoneAssociation.setTzaStartLocIndex(inStartLocIndex);
        transferZoneAssociation.setTzaEndLocIndex(inEndLocIndex);
        // Saved through the Hibernate API before returning, so the caller gets an entity that is
        // already registered for persistence.
        HibernateApi.getInstance().save(transferZoneAssociation);
        return transferZoneAssociation;
    }

    /**
     * Find an existing transfer zone association
     * Note: inTransferZoneBlock can be null
     */
    @Nullable
    public static TransferZoneAssociation findTransferZoneAssociation(YardBinModel inYardBinModel,
                                                                      AbstractBin inStowageBlock,
                                                                      AbstractBin inTransferZoneBlock,
                                                                      String inGroupName,
                                                                      TZBlockAssociationEnum inBlockEndAssociation,
                                                                      Long inStartLocIndex,
                                                                      Long inEndLocIndex) {

        // A null block is turned into a null gkey here rather than dereferenced; the yard bin
        // model gets no such guard and must be non-null.
        Long stowageBlockGkey = inStowageBlock != null ? inStowageBlock.getAbnGkey() : null;
        Long tzBlockGkey = inTransferZoneBlock != null ? inTransferZoneBlock.getAbnGkey() : null;

        // Every one of the seven fields takes part in the match, so two links that differ only in
        // index range or location are separate rows.
        DomainQuery dq = QueryUtils.createDomainQuery("TransferZoneAssociation")
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_OWNING_YARD_MODEL, inYardBinModel.getAbnGkey()))
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_LOCATION, inBlockEndAssociation))
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_GROUP_NAME, inGroupName))
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_STOWAGE_BIN, stowageBlockGkey))
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_TRANSFER_ZONE_BIN, tzBlockGkey))
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_START_LOC_INDEX, inStartLocIndex))
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_END_LOC_INDEX, inEndLocIndex));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        // Expects at most one active match and casts the single entity returned to this type.
        return (TransferZoneAssociation) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
    }

    /**
     * Single-group form of findTransferZoneBinsMatchingGroups; wraps the name in a one-element
     * immutable list.
     */
    public static List<Serializable> findTransferZoneBinsMatchingGroup(@NotNull YardBinModel inYardBinModel,
                                                                       @NotNull String inGroupName) {
        return findTransferZoneBinsMatchingGroups(inYardBinModel, ImmutableList.of(inGroupName));
    }

    /**
     * Returns only the transfer zone bin gkey of each active link in the model whose group is in
     * the given list, one entry per link; a bin linked by several matching rows appears once for
     * each.
     */
    public static List<Serializable> findTransferZoneBinsMatchingGroups(@NotNull YardBinModel inYardBinModel,
                                                                        @NotNull List<String> inGroupNames) {
        DomainQuery dq = QueryUtils.createDomainQuery("TransferZoneAssociation")
                .addDqField(YardField.TZA_TRANSFER_ZONE_BIN)
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_OWNING_YARD_MODEL, inYardBinModel.getAbnGkey()))
                .addDqPredicate(PredicateFactory.in(YardField.TZA_GROUP_NAME, inGroupNames));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        QueryResult result = Roastery.getHibernateApi().findValuesByDomainQuery(dq);
        List<Serializable> tzBins = new ArrayList<Serializable>();
        for (int i = 0; i < result.getTotalResultCount(); i++) {
            ValueHolder v = result.getValueHolder(i);
            Serializable tzBinGkey = (Serializable) v.getFieldValue(YardField.TZA_TRANSFER_ZONE_BIN);
            tzBins.add(tzBinGkey);
        }
        return tzBins;
    }

    /**
     * Resolves the yard bound to the current thread and returns the transfer zone bin gkeys of its
     * XRAY links.
     */
    public static List<Serializable> findAllXRayBlockGkeys() {
        Yard yard = ContextHelper.getThreadYard();
        // Without a yard or a bin model there is nothing to query; a warning is logged and an
        // empty immutable list is returned instead of failing.
        if (yard != null && yard.getYrdBinModel() != null) {
            YardBinModel yardBinModel = YardBinModel.downcast(yard.getYrdBinModel());
            return findTransferZoneBinsMatchingGroup(yardBinModel, TZASSOCGROUP_XRAY);

        } else {
            LOGGER.warn("Yard or Yard bin model is Null");
            return Collections.emptyList();
        }
    }

    /**
     * Direction matters here: the first bin must be the stowage side and the second the transfer
     * zone side, unlike existsTransferZoneAssociationBetweenBlocks. Both bins must be non-null
     * because their gkeys are read directly.
     */
    public static boolean existsTransferZoneAssociation(AbstractBin inStowageBlock, AbstractBin inTransferZoneBlock) {
        DomainQuery dq = QueryUtils.createDomainQuery("TransferZoneAssociation")
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_STOWAGE_BIN, inStowageBlock.getAbnGkey()))
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_TRANSFER_ZONE_BIN, inTransferZoneBlock.getAbnGkey()));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return Roastery.getHibernateApi().existsByDomainQuery(dq);
    }

    /**
     * Ignores direction: each bin must appear on either side. For bins A and B that are different,
     * (stow=A or tz=A) together with (stow=B or tz=B) matches only the links A→B and B→A. Passing
     * the same bin twice matches any active link that references it.
     */
    public static boolean existsTransferZoneAssociationBetweenBlocks(AbstractBin inAbstractBin1, AbstractBin inAbstractBin2) {
        DomainQuery dq = QueryUtils.createDomainQuery("TransferZoneAssociation")
                .addDqPredicate(getTzAssociationsReferencingBinPredicate(inAbstractBin1))
                .addDqPredicate(getTzAssociationsReferencingBinPredicate(inAbstractBin2));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return Roastery.getHibernateApi().existsByDomainQuery(dq);
    }

    /**
     * Reads the location of the first active link whose transfer zone side is the given bin;
     * further rows are ignored. With no rows the result is NONE.
     */
    public static TZBlockAssociationEnum getTZAssociationEnum(@NotNull AbstractBin inTransferZoneBlock) {
        DomainQuery dq = QueryUtils.createDomainQuery("TransferZoneAssociation")
                .addDqField(YardField.TZA_LOCATION)
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_TRANSFER_ZONE_BIN, inTransferZoneBlock.getAbnGkey()));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        QueryResult result = Roastery.getHibernateApi().findValuesByDomainQuery(dq);
        if (result != null && result.getTotalResultCount() > 0) {
            ValueHolder v = result.getValueHolder(0);
            TZBlockAssociationEnum tzEnum = (TZBlockAssociationEnum) v.getFieldValue(YardField.TZA_LOCATION);

            // Both branches hand back the stored value when it is NONE or anything else, so this
            // test does not change the result.
            if(!TZBlockAssociationEnum.NONE.equals(tzEnum)){
                return tzEnum;
            }else{
                return TZBlockAssociationEnum.NONE;
            }
        }
        return TZBlockAssociationEnum.NONE;
    }

    /**
     * Loads every active link owned by the model as full entities;
     * findAllTransferZoneAssociationGkeysForYardModel runs the same query but returns only primary
     * keys.
     */
    public static List<TransferZoneAssociation> findAllTransferZoneAssociationsForYardModel(@NotNull YardBinModel inYardBinModel) {
        DomainQuery dq = QueryUtils.createDomainQuery("TransferZoneAssociation")
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_OWNING_YARD_MODEL, inYardBinModel.getAbnGkey()));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }

    public static Serializable[] findAllTransferZoneAssociationGkeysForYardModel(@NotNull YardBinModel inYardBinModel) {
        DomainQuery dq = QueryUtils.createDomainQuery("TransferZoneAssociation")
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_OWNING_YARD_MODEL, inYardBinModel.getAbnGkey()));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
    }

    /**
     * Defaults to active links only; the two-argument form lets callers include every lifecycle
     * state.
     */
    public static List<TransferZoneAssociation> findAllTransferZoneAssociationsReferencingBin(@NotNull AbstractBin inBin) {
        return findAllTransferZoneAssociationsReferencingBin(inBin, true);
    }

    /**
     * Matches links in which the bin is on either side, through the shared disjunction built by
     * getTzAssociationsReferencingBinPredicate.
     */
    public static List<TransferZoneAssociation> findAllTransferZoneAssociationsReferencingBin(@NotNull AbstractBin inBin, boolean inIncludeActiveFilter) {
        DomainQuery dq = QueryUtils.createDomainQuery("TransferZoneAssociation")
                .addDqPredicate(getTzAssociationsReferencingBinPredicate(inBin));
        // When false, no filter is set, so links in any lifecycle state are returned.
        if (inIncludeActiveFilter) {
            dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        }
        return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }

    /**
     * Same query as findAllTransferZoneAssociationsReferencingBin with the same filter switch, but
     * returns primary keys rather than loaded entities.
     */
    public static Serializable[] findAllTransferZoneAssociationGkeysReferencingBin(@NotNull AbstractBin inBin, boolean inIncludeActiveFilter) {
        DomainQuery dq = QueryUtils.createDomainQuery("TransferZoneAssociation")
                .addDqPredicate(getTzAssociationsReferencingBinPredicate(inBin));
        if (inIncludeActiveFilter) {
            dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        }
        return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
    }

    /**
     * Entity-returning counterpart of existsTransferZoneAssociationBetweenBlocks: the active links
     * joining the two bins in either direction.
     */
    public static List<TransferZoneAssociation> findAllTransferZoneAssociationsReferencingBins(@NotNull AbstractBin inBin1, @NotNull AbstractBin inBin2) {
        DomainQuery dq = QueryUtils.createDomainQuery("TransferZoneAssociation")
                .addDqPredicate(getTzAssociationsReferencingBinPredicate(inBin1))
                .addDqPredicate(getTzAssociationsReferencingBinPredicate(inBin2));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }

    /**
     * Narrows the either-side match for the bin to links at one block-end location.
     */
    public static List<TransferZoneAssociation> findAllTransferZoneAssociationsReferencingBin(
            @NotNull AbstractBin inBin, TZBlockAssociationEnum inAssociation) {

        PredicateIntf transferZoneAssociationsRefBinPredicate = getTzAssociationsReferencingBinPredicate(inBin);

        DomainQuery dq = QueryUtils.createDomainQuery("TransferZoneAssociation")
                .addDqPredicate(transferZoneAssociationsRefBinPredicate)
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_LOCATION, inAssociation));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }

    /**
     * Returns the first active link with this stowage block and location, or null when there is
     * none; if several rows match, which one comes first depends on the query's result order.
     */
    public static TransferZoneAssociation findTzAssociationForStowBlock(@NotNull AbstractBin inStowBlock,
                                                                        TZBlockAssociationEnum inAssociation) {

        DomainQuery dq = QueryUtils.createDomainQuery("TransferZoneAssociation")
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_STOWAGE_BIN, inStowBlock.getAbnGkey()))
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_LOCATION, inAssociation));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        List<TransferZoneAssociation> associations = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
        return !associations.isEmpty() ? associations.get(0) : null;
    }

    /**
     * Shared by every "referencing bin" query: one OR of two equalities on the same gkey, so a bin
     * is found whether it is the stowage or the transfer zone side.
     */
    private static PredicateIntf getTzAssociationsReferencingBinPredicate(@NotNull AbstractBin inBin) {
        PredicateIntf stowageBlockPredicate = PredicateFactory.eq(YardField.TZA_STOWAGE_BIN, inBin.getAbnGkey());
        PredicateIntf transferZoneBlockPredicate = PredicateFactory.eq(YardField.TZA_TRANSFER_ZONE_BIN, inBin.getAbnGkey());
        return PredicateFactory.disjunction().add(stowageBlockPredicate).add(transferZoneBlockPredicate);
    }

    /**
     * Takes a raw gkey, not a bin, so callers holding only a key can query without loading the bin
     * first.
     */
    public static List<TransferZoneAssociation> findAllTZAssociationsForStowageBin(Serializable inStowageBinGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("TransferZoneAssociation")
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_STOWAGE_BIN, inStowageBinGkey));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }

    public static Serializable[] findAllTZAssociationGkeysForStowageBin(Serializable inStowageBinGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("TransferZoneAssociation")
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_STOWAGE_BIN, inStowageBinGkey));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
    }

    /**
     * Matches on the transfer zone side only; getStowageBlockAssociatedToTransferZone and
     * findNearbyTransferZonesInSameGroup both build on this.
     */
    public static List<TransferZoneAssociation> findAllTZAssociationsForTransferZoneBin(Serializable inTransferZoneBinGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("TransferZoneAssociation")
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_TRANSFER_ZONE_BIN, inTransferZoneBinGkey));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }

    /**
     * Scoped to the yard bin model of the current context, which must exist because it is
     * dereferenced without a check.
     */
    public static List<TransferZoneAssociation> findAllTZAssociationsByAssociationType(TZBlockAssociationEnum inAssociationEnum) {

        YardBinModel binModel = YardBinModel.getContextYardBinModel();

        DomainQuery dq = QueryUtils.createDomainQuery("TransferZoneAssociation")
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_OWNING_YARD_MODEL, binModel.getPrimaryKey()))
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_LOCATION, inAssociationEnum));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }

    /**
     * Returns the transfer zone bin gkeys of every active link whose stowage side is the given
     * key; each value is cast to Long.
     */
    public static List<Long> findAllTransferZoneGkeysAssociatedToStowageBin(Serializable inStowageBinGkey) {
        List<Long> transferZoneBlockGkeys = new ArrayList<Long>();

        DomainQuery dq = QueryUtils.createDomainQuery("TransferZoneAssociation")
                .addDqField(YardField.TZA_TRANSFER_ZONE_BIN)
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_STOWAGE_BIN, inStowageBinGkey));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        QueryResult result = Roastery.getHibernateApi().findValuesByDomainQuery(dq);

        // An empty result returns the fresh empty list at once; the loop below would give the same
        // empty list.
        if (result.getTotalResultCount() == 0) {
            return transferZoneBlockGkeys;
        }

        for (int i = 0; i < result.getTotalResultCount(); i++) {
            Long tzBlockGkey = (Long) result.getValue(i, YardField.TZA_TRANSFER_ZONE_BIN);
            transferZoneBlockGkeys.add(tzBlockGkey);
        }
        return transferZoneBlockGkeys;
    }

    /**
     * Takes the stowage bin of the first active link for this transfer zone and downcasts it to
     * StackBlock; null when the transfer zone has no active link.
     */
    @Nullable
    public static StackBlock getStowageBlockAssociatedToTransferZone(@NotNull AbstractBin inTransferZoneBin) {
        List<TransferZoneAssociation> tzaList = findAllTZAssociationsForTransferZoneBin(inTransferZoneBin.getAbnGkey());
        return !tzaList.isEmpty() ? StackBlock.downcast(tzaList.get(0).getTzaStowageBin()) : null;
    }

    /**
     * Finds the other transfer zones that share this one's model and group. Only the first active
     * link of the given block supplies the model and group; the block itself is left out through
     * the ne predicate.
     */
    public static List<Serializable> findNearbyTransferZonesInSameGroup(AbstractBin inTzBlockBin) {
        List<TransferZoneAssociation> tzaList = findAllTZAssociationsForTransferZoneBin(inTzBlockBin.getAbnGkey());
        // A transfer zone with no active link has no group to compare, so an error is logged and
        // an empty immutable list returned.
        if (tzaList.isEmpty()) {
            LOGGER.error("No Tz association found for TZ block " + inTzBlockBin.getAbnName());
            return Collections.emptyList();
        }
        TransferZoneAssociation tza = tzaList.get(0);
        DomainQuery dq = QueryUtils.createDomainQuery("TransferZoneAssociation")
                .addDqField(YardField.TZA_TRANSFER_ZONE_BIN)
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_OWNING_YARD_MODEL, tza.getTzaOwningYardModel().getAbnGkey()))
                .addDqPredicate(PredicateFactory.eq(YardField.TZA_GROUP_NAME, tza.getTzaGroupName()))
                .addDqPredicate(PredicateFactory.ne(YardField.TZA_TRANSFER_ZONE_BIN, inTzBlockBin.getAbnGkey()));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        QueryResult result = Roastery.getHibernateApi().findValuesByDomainQuery(dq);
        List<Serializable> tzList = new ArrayList<Serializable>();
        // No de-duplication: a transfer zone bin linked by several rows in the group is listed
        // once per row.
        for (int i = 0; i < result.getTotalResultCount(); i++) {
            ValueHolder v = result.getValueHolder(i);
            Serializable tzBinGkey = (Serializable) v.getFieldValue(YardField.TZA_TRANSFER_ZONE_BIN);
            tzList.add(tzBinGkey);
        }
        return tzList;
    }

    /**
     * Loads the link by primary key through the Hibernate API and casts it; the caller must pass a
     * gkey of this entity type.
     */
    @NotNull
    public static TransferZoneAssociation hydrate(@NotNull Serializable inTransferZoneAssociationGkey) {
        return (TransferZoneAssociation) Roastery.getHibernateApi().load(TransferZoneAssociation.class, inTransferZoneAssociationGkey);
    }

    /**
     * Delegates copying of this link's fields to the shared bin-copy helper, targeting the given
     * top bin and level.
     */
    public void shallowCopy(Class inClass, Serializable inToTopBinGkey, long inTopBinLevel, IBinCopyable inObjToCopyTo) {
        BinCopyableUtils.shallowCopy(inClass, this, inToTopBinGkey, inObjToCopyTo, inTopBinLevel);
    }

    /**
     * Natural key used when copying: the transfer zone bin name, then the stowage bin name. A new
     * list is built on each call, so callers may change it.
     */
    public List<MetafieldId> getKeyFields() {
        List<MetafieldId> naturalKeyFields = new ArrayList<MetafieldId>();
        naturalKeyFields.add(YardCompoundField.TZA_TRANSFER_ZONE_BIN_NAME);
        naturalKeyFields.add(YardCompoundField.TZA_STOWAGE_BIN_NAME);
        return naturalKeyFields;
    }

    /**
     * Adds a single reference to this link, keyed by its own gkey, to the caller's copy-order
     * list.
     */
    public void addOwnedObjectKeysToListInCopyOrder(List<HibernatingObjRef> inOutKeysToCopy,
                                                    IBinOwnedEntitiesFilter inOwnedEntitiesFilter) {
        inOutKeysToCopy.add(new HibernatingObjRef(TransferZoneAssociation.class, getTzaGkey()));
    }

    /**
     * Asks the owning yard model for its top-bin field at the given level, then prefixes it with
     * TZA_OWNING_YARD_MODEL so the path starts from this entity and goes through its owner.
     */
    public MetafieldId getTopBinField(long inTopBinLevel) {
        MetafieldId topBinGkeyField = getTzaOwningYardModel().getTopBinField(inTopBinLevel);
        topBinGkeyField = MetafieldIdFactory.getCompoundMetafieldId(YardField.TZA_OWNING_YARD_MODEL, topBinGkeyField);
        return topBinGkeyField;
    }

    /**
     * Links carry no generated name of their own.
     */
    @Override
    public boolean hasNamingScheme() {
        return false;
    }

    /**
     * Compares two different enum types by their names: a TransferLocationEnum and a stored
     * TZBlockAssociationEnum match only when getName() returns equal strings. Gives false when
     * either side is null, even though the parameter is marked NotNull.
     */
    public boolean matchTransferLocation(@NotNull TransferLocationEnum inTransferLocation) {
        if (inTransferLocation != null && getTzaLocation() != null) {
            return inTransferLocation.getName().equals(getTzaLocation().getName());
        }
        return false;
    }

    /**
     * These checks compare the group name exactly with the constants above; a null group name
     * yields false because the constant is the receiver of equals.
     */
    public boolean isAssociatedToXrayBlock(){
        return TZASSOCGROUP_XRAY.equals(getTzaGroupName());
    }

    public boolean isAssociatedToMaintenanceBlock(){
        return TZASSOCGROUP_MAINTENANCE.equals(getTzaGroupName());
    }

    public boolean isAssociatedToRechargeBlock(){
        return TZASSOCGROUP_RECHARGE.equals(getTzaGroupName());
    }

    public boolean isAssociatedToBackReachBlock(){
        return TZASSOCGROUP_BACKREACH.equals(getTzaGroupName());
    }

    /**
     * Used by the static finders above; Java finishes static initialisation before any static
     * method here runs, so its place at the end of the class is harmless.
     */
    public final static Logger LOGGER = Logger.getLogger(TransferZoneAssociation.class);
}
