/* Stand-in for the platform's com.talbero.argo.business.xps.model.CheZone, which is not in this tree. */
package com.talbero.argo.business.xps.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.ValueObject;
import com.talbero.spatial.business.model.AbstractBin;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The range of rows and columns of a block that a CHE works in. */
public class CheZone extends HibernatingEntity {
    private Long _chezoneGkey;
    private Long _chezonePkey;
    private Long _chezoneCheId;
    private String _chezoneSelBlock;
    private Long _chezoneOrdFirstRow;
    private Long _chezoneOrdLastRow;
    private Long _chezoneOrdFirstColumn;
    private Long _chezoneOrdLastColumn;
    private Yard _chezoneYard;


    /** CHE kinds that may be given a range. */
    public static final List<CheKindEnum> ALLOWED_CHE_KINDS_FOR_ASSIGN_CHE_RANGE =
            Collections.unmodifiableList(Arrays.asList(CheKindEnum.ASC, CheKindEnum.RTG, CheKindEnum.SC, CheKindEnum.ASH));

    /** A zone of inChe over the whole block inBlock. */
    public static CheZone createCheZone(Che inChe, Yard inYard, AbstractBin inBlock) {
        CheZone zone = new CheZone();
        zone.setChezoneCheId(inChe.getCheId());
        zone.setChezoneYard(inYard);
        zone.setChezoneSelBlock(inBlock.getAbnName());
        HibernateApi.getInstance().save(zone);
        return zone;
    }

    public static void deleteCheZonesInYardByCheId(Long inCheId, java.io.Serializable inYardKey) {
        DomainQuery dq = QueryUtils.createDomainQuery("CheZone").addDqPredicate(PredicateFactory.eq(ArgoField.CHEZONE_CHE_ID, inCheId))
                .addDqPredicate(PredicateFactory.eq(ArgoField.CHEZONE_YARD, inYardKey));
        for (Object zone : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
            HibernateApi.getInstance().delete(zone);
        }
    }

    public static List<CheZone> queryAllCheZonesForChe(Che inChe) {
        DomainQuery dq = QueryUtils.createDomainQuery("CheZone").addDqPredicate(PredicateFactory.eq(ArgoField.CHEZONE_CHE_ID, inChe.getCheId()));
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    /** The values of the fields inFields of this zone. */
    public ValueObject getValueObject(MetafieldIdList inFields) {
        ValueObject vo = new ValueObject(getEntityName());
        for (MetafieldId field : inFields) {
            vo.setFieldValue(field, getFieldValue(field));
        }
        return vo;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _chezoneGkey;
    }

    public Long getChezoneGkey() {
        return _chezoneGkey;
    }

    protected void setChezoneGkey(Long inChezoneGkey) {
        _chezoneGkey = inChezoneGkey;
    }

    public Long getChezonePkey() {
        return _chezonePkey;
    }

    public void setChezonePkey(Long inChezonePkey) {
        _chezonePkey = inChezonePkey;
    }

    public Long getChezoneCheId() {
        return _chezoneCheId;
    }

    public void setChezoneCheId(Long inChezoneCheId) {
        _chezoneCheId = inChezoneCheId;
    }

    public String getChezoneSelBlock() {
        return _chezoneSelBlock;
    }

    public void setChezoneSelBlock(String inChezoneSelBlock) {
        _chezoneSelBlock = inChezoneSelBlock;
    }

    public Long getChezoneOrdFirstRow() {
        return _chezoneOrdFirstRow;
    }

    public void setChezoneOrdFirstRow(Long inChezoneOrdFirstRow) {
        _chezoneOrdFirstRow = inChezoneOrdFirstRow;
    }

    public Long getChezoneOrdLastRow() {
        return _chezoneOrdLastRow;
    }

    public void setChezoneOrdLastRow(Long inChezoneOrdLastRow) {
        _chezoneOrdLastRow = inChezoneOrdLastRow;
    }

    public Long getChezoneOrdFirstColumn() {
        return _chezoneOrdFirstColumn;
    }

    public void setChezoneOrdFirstColumn(Long inChezoneOrdFirstColumn) {
        _chezoneOrdFirstColumn = inChezoneOrdFirstColumn;
    }

    public Long getChezoneOrdLastColumn() {
        return _chezoneOrdLastColumn;
    }

    public void setChezoneOrdLastColumn(Long inChezoneOrdLastColumn) {
        _chezoneOrdLastColumn = inChezoneOrdLastColumn;
    }

    public Yard getChezoneYard() {
        return _chezoneYard;
    }

    public void setChezoneYard(Yard inChezoneYard) {
        _chezoneYard = inChezoneYard;
    }
}
