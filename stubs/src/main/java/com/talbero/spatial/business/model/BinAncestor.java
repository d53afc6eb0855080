/* Stand-in for the platform's com.talbero.spatial.business.model.BinAncestor, which is not in this tree. */
package com.talbero.spatial.business.model;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.spatial.BinField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One row of the ancestor closure: a bin, one of its ancestors and both their levels. */
public class BinAncestor extends HibernatingEntity implements Serializable {

    private Long _banGkey;
    private AbstractBin _banBin;
    private Long _banBinLevel;
    private AbstractBin _banAncestorBin;
    private Long _banAncestorLevel;

    public static BinAncestor createBinAncestor(AbstractBin inBin, AbstractBin inAncestorBin) {
        BinAncestor ancestor = new BinAncestor();
        ancestor.setBanBin(inBin);
        ancestor.setBanBinLevel(inBin.getBinLevel());
        ancestor.setBanAncestorBin(inAncestorBin);
        ancestor.setBanAncestorLevel(inAncestorBin.getBinLevel());
        HibernateApi.getInstance().save(ancestor);
        return ancestor;
    }

    public static List<BinAncestor> findBinAncestorsForBin(AbstractBin inBin) {
        List<BinAncestor> result = new ArrayList<BinAncestor>();
        if (inBin == null || inBin.getAbnGkey() == null) {
            return result;
        }
        for (Object obj : HibernateApi.getInstance().findEntitiesByDomainQuery(
                QueryUtils.createDomainQuery("BinAncestor").addDqPredicate(PredicateFactory.eq(BinField.BAN_BIN, inBin.getAbnGkey())))) {
            result.add((BinAncestor) obj);
        }
        return result;
    }

    /** Deletes the ancestor rows of the bins. */
    public static void batchDeleteAncestorsForBins(List<? extends Serializable> inBinGkeys) {
        if (inBinGkeys == null || inBinGkeys.isEmpty()) {
            return;
        }
        for (Object obj : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("BinAncestor")
                .addDqPredicate(PredicateFactory.in(BinField.BAN_BIN, inBinGkeys.toArray(new Serializable[inBinGkeys.size()]))))) {
            HibernateApi.getInstance().delete(obj);
        }
    }

    /** The deepest bin level that has ancestor rows, or null when there are none. */
    public static Long getMaxBinAncestorLevelInDb() {
        Long max = null;
        for (Object obj : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("BinAncestor"))) {
            Long level = ((BinAncestor) obj).getBanBinLevel();
            if (level != null && (max == null || level > max)) {
                max = level;
            }
        }
        return max;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _banGkey;
    }

    public Long getBanGkey() {
        return _banGkey;
    }

    protected void setBanGkey(Long inValue) {
        _banGkey = inValue;
    }

    public AbstractBin getBanBin() {
        return _banBin;
    }

    protected void setBanBin(AbstractBin inValue) {
        _banBin = inValue;
    }

    public Long getBanBinLevel() {
        return _banBinLevel;
    }

    protected void setBanBinLevel(Long inValue) {
        _banBinLevel = inValue;
    }

    public AbstractBin getBanAncestorBin() {
        return _banAncestorBin;
    }

    protected void setBanAncestorBin(AbstractBin inValue) {
        _banAncestorBin = inValue;
    }

    public Long getBanAncestorLevel() {
        return _banAncestorLevel;
    }

    protected void setBanAncestorLevel(Long inValue) {
        _banAncestorLevel = inValue;
    }
}
