/* Stand-in for the platform's com.talbero.argo.business.xps.model.MoveKindAllowed, which is not in this tree. */
package com.talbero.argo.business.xps.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.spatial.business.model.AbstractBin;
import java.io.Serializable;
import java.util.List;
import java.util.Set;

/** The move kinds a transfer-zone bin allows, stored as their keys joined by commas. */
public class MoveKindAllowed extends HibernatingEntity {
    private Long _movekindallowedGkey;
    private Long _movekindallowedPkey;
    private AbstractBin _movekindallowedBin;
    private String _movekindallowedBinName;
    private String _movekindallowedMoveKinds;
    private Yard _movekindallowedYard;


    public static MoveKindAllowed findMoveKindAllowed(AbstractBin inBin) {
        if (inBin == null) {
            return null;
        }
        DomainQuery dq = QueryUtils.createDomainQuery("MoveKindAllowed").addDqPredicate(PredicateFactory.eq(ArgoField.MOVEKINDALLOWED_BIN, inBin.getAbnGkey()));
        List list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        return list.isEmpty() ? null : (MoveKindAllowed) list.get(0);
    }

    /** Bin key and move kinds of the records of the bins inBinKeys in yard inYardKey. */
    public static QueryResult findMoveKindAllowedForBins(Long[] inBinKeys, java.io.Serializable inYardKey) {
        DomainQuery dq = QueryUtils.createDomainQuery("MoveKindAllowed")
                .addDqField(ArgoField.MOVEKINDALLOWED_BIN).addDqField(ArgoField.MOVEKINDALLOWED_MOVE_KINDS)
                .addDqPredicate(PredicateFactory.in(ArgoField.MOVEKINDALLOWED_BIN, inBinKeys))
                .addDqPredicate(PredicateFactory.eq(ArgoField.MOVEKINDALLOWED_YARD, inYardKey));
        return HibernateApi.getInstance().findValuesByDomainQuery(dq);
    }

    public static String getMoveKindAllowedString(Set<WiMoveKindEnum> inMoveKinds) {
        return StackStatusUtils.getMoveKindAllowedString(inMoveKinds.toArray(new WiMoveKindEnum[0]));
    }

    public boolean isMoveKindAllowed(WiMoveKindEnum inMoveKind) {
        return StackStatusUtils.isMoveKindAllowed(inMoveKind, _movekindallowedMoveKinds);
    }

    @Override
    public Serializable getPrimaryKey() {
        return _movekindallowedGkey;
    }

    public Long getMovekindallowedGkey() {
        return _movekindallowedGkey;
    }

    protected void setMovekindallowedGkey(Long inMovekindallowedGkey) {
        _movekindallowedGkey = inMovekindallowedGkey;
    }

    public Long getMovekindallowedPkey() {
        return _movekindallowedPkey;
    }

    public void setMovekindallowedPkey(Long inMovekindallowedPkey) {
        _movekindallowedPkey = inMovekindallowedPkey;
    }

    public AbstractBin getMovekindallowedBin() {
        return _movekindallowedBin;
    }

    public void setMovekindallowedBin(AbstractBin inMovekindallowedBin) {
        _movekindallowedBin = inMovekindallowedBin;
    }

    public String getMovekindallowedBinName() {
        return _movekindallowedBinName;
    }

    public void setMovekindallowedBinName(String inMovekindallowedBinName) {
        _movekindallowedBinName = inMovekindallowedBinName;
    }

    public String getMovekindallowedMoveKinds() {
        return _movekindallowedMoveKinds;
    }

    public void setMovekindallowedMoveKinds(String inMovekindallowedMoveKinds) {
        _movekindallowedMoveKinds = inMovekindallowedMoveKinds;
    }

    public Yard getMovekindallowedYard() {
        return _movekindallowedYard;
    }

    public void setMovekindallowedYard(Yard inMovekindallowedYard) {
        _movekindallowedYard = inMovekindallowedYard;
    }

    public static MoveKindAllowed findOrCreateMoveKindAllowed(AbstractBin inBin, Yard inYard) {
        MoveKindAllowed mka = findMoveKindAllowed(inBin);
        if (mka == null) {
            mka = new MoveKindAllowed();
            mka.setMovekindallowedBin(inBin);
            mka.setMovekindallowedBinName(inBin.getAbnName());
            mka.setMovekindallowedYard(inYard);
            mka.setMovekindallowedMoveKinds("");
            HibernateApi.getInstance().save(mka);
        }
        return mka;
    }

    public static MoveKindAllowed createOrUpdateMoveKindsAllowed(AbstractBin inBin, List<WiMoveKindEnum> inMoveKinds, Yard inYard) {
        MoveKindAllowed mka = findOrCreateMoveKindAllowed(inBin, inYard);
        mka.setMovekindallowedMoveKinds(StackStatusUtils.getMoveKindAllowedString(inMoveKinds.toArray(new WiMoveKindEnum[0])));
        return mka;
    }
}
