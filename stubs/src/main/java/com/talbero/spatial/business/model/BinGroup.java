/* Stand-in for the platform's com.talbero.spatial.business.model.BinGroup, which is not in this tree. */
package com.talbero.spatial.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.spatial.BinField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A named group of bins owned by a bin (e.g. a block group of a yard model). */
public class BinGroup extends HibernatingEntity implements Serializable, IObsoleteable {

    private Long _bgpGkey;
    private String _bgpName;
    private AbstractBin _bgpOwningBin;
    private LifeCycleStateEnum _bgpLifeCycleState = LifeCycleStateEnum.ACTIVE;

    public static BinGroup findOrCreateBinGroup(AbstractBin inOwningBin, String inName) {
        BinGroup group = findBinGroupFromOwningBinAndName(inOwningBin, inName);
        if (group == null) {
            group = new BinGroup();
            group.setBgpOwningBin(inOwningBin);
            group.setBgpName(inName);
            HibernateApi.getInstance().save(group);
        }
        return group;
    }

    public static BinGroup findBinGroupFromOwningBinAndName(AbstractBin inOwningBin, String inName) {
        for (BinGroup group : findBinGroupsForOwningBin(inOwningBin, false)) {
            if (inName != null && inName.equals(group.getBgpName())) {
                return group;
            }
        }
        return null;
    }

    public static List<BinGroup> findBinGroupsForOwningBin(AbstractBin inOwningBin, boolean inActiveOnly) {
        List<BinGroup> result = new ArrayList<BinGroup>();
        if (inOwningBin == null || inOwningBin.getAbnGkey() == null) {
            return result;
        }
        for (Object obj : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("BinGroup")
                .addDqPredicate(PredicateFactory.eq(BinField.BGP_OWNING_BIN, inOwningBin.getAbnGkey())))) {
            BinGroup group = (BinGroup) obj;
            if (!inActiveOnly || !LifeCycleStateEnum.OBSOLETE.equals(group.getLifeCycleState())) {
                result.add(group);
            }
        }
        return result;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _bgpGkey;
    }

    public LifeCycleStateEnum getLifeCycleState() {
        return _bgpLifeCycleState;
    }

    public void setLifeCycleState(LifeCycleStateEnum inValue) {
        _bgpLifeCycleState = inValue;
    }

    public Long getBgpGkey() {
        return _bgpGkey;
    }

    protected void setBgpGkey(Long inValue) {
        _bgpGkey = inValue;
    }

    public String getBgpName() {
        return _bgpName;
    }

    protected void setBgpName(String inValue) {
        _bgpName = inValue;
    }

    public AbstractBin getBgpOwningBin() {
        return _bgpOwningBin;
    }

    protected void setBgpOwningBin(AbstractBin inValue) {
        _bgpOwningBin = inValue;
    }
}
