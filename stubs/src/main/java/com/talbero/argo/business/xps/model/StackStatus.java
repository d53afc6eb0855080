/* Stand-in for the platform's com.talbero.argo.business.xps.model.StackStatus, which is not in this tree. */
package com.talbero.argo.business.xps.model;

import com.talbero.argo.ArgoField;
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

/** The status characters of a yard stack (see StackStatusUtils for their layout). */
public class StackStatus extends HibernatingEntity {
    private Long _stackstatusGkey;
    private Long _stackstatusPkey;
    private AbstractBin _stackstatusBin;
    private String _stackstatusBinName;
    private String _stackstatusStatusChars;
    private Yard _stackstatusYard;


    public static StackStatus findStackStatus(AbstractBin inBin) {
        if (inBin == null) {
            return null;
        }
        DomainQuery dq = QueryUtils.createDomainQuery("StackStatus").addDqPredicate(PredicateFactory.eq(ArgoField.STACKSTATUS_BIN, inBin.getAbnGkey()));
        List list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        return list.isEmpty() ? null : (StackStatus) list.get(0);
    }

    /** The stack status of the bin in the yard, or null. */
    public static StackStatus findStackStatus(AbstractBin inBin, Yard inYard) {
        if (inBin == null || inYard == null) {
            return null;
        }
        DomainQuery dq = QueryUtils.createDomainQuery("StackStatus").addDqPredicate(PredicateFactory.eq(ArgoField.STACKSTATUS_BIN, inBin.getAbnGkey()))
                .addDqPredicate(PredicateFactory.eq(ArgoField.STACKSTATUS_YARD, inYard.getYrdGkey()));
        List list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        return list.isEmpty() ? null : (StackStatus) list.get(0);
    }

    public static StackStatus findOrCreateStackStatus(AbstractBin inBin, Yard inYard) {
        StackStatus status = findStackStatus(inBin);
        if (status == null) {
            status = create(inBin.getAbnName(), inYard);
            status.setStackstatusBin(inBin);
        }
        return status;
    }

    public static StackStatus findOrCreateStackStatus(String inBinName, Yard inYard) {
        DomainQuery dq = QueryUtils.createDomainQuery("StackStatus").addDqPredicate(PredicateFactory.eq(ArgoField.STACKSTATUS_BIN_NAME, inBinName))
                .addDqPredicate(PredicateFactory.eq(ArgoField.STACKSTATUS_YARD, inYard.getYrdGkey()));
        List list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        return list.isEmpty() ? create(inBinName, inYard) : (StackStatus) list.get(0);
    }

    private static StackStatus create(String inBinName, Yard inYard) {
        StackStatus status = new StackStatus();
        status.setStackstatusBinName(inBinName);
        status.setStackstatusYard(inYard);
        status.setStackstatusStatusChars(StackStatusUtils.getEmptyStatusChars());
        HibernateApi.getInstance().save(status);
        return status;
    }

    /** Bin key, bin name and status characters of the stack statuses of the bins inBinKeys in yard inYardKey. */
    public static QueryResult findStackStatusForBins(Long[] inBinKeys, java.io.Serializable inYardKey) {
        DomainQuery dq = QueryUtils.createDomainQuery("StackStatus")
                .addDqField(ArgoField.STACKSTATUS_BIN).addDqField(ArgoField.STACKSTATUS_BIN_NAME).addDqField(ArgoField.STACKSTATUS_STATUS_CHARS)
                .addDqPredicate(PredicateFactory.in(ArgoField.STACKSTATUS_BIN, inBinKeys))
                .addDqPredicate(PredicateFactory.eq(ArgoField.STACKSTATUS_YARD, inYardKey));
        return HibernateApi.getInstance().findValuesByDomainQuery(dq);
    }

    public static List getAllStackStatusList(java.io.Serializable inYardKey) {
        DomainQuery dq = QueryUtils.createDomainQuery("StackStatus").addDqPredicate(PredicateFactory.eq(ArgoField.STACKSTATUS_YARD, inYardKey));
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    @Override
    public Serializable getPrimaryKey() {
        return _stackstatusGkey;
    }

    public Long getStackstatusGkey() {
        return _stackstatusGkey;
    }

    protected void setStackstatusGkey(Long inStackstatusGkey) {
        _stackstatusGkey = inStackstatusGkey;
    }

    public Long getStackstatusPkey() {
        return _stackstatusPkey;
    }

    public void setStackstatusPkey(Long inStackstatusPkey) {
        _stackstatusPkey = inStackstatusPkey;
    }

    public AbstractBin getStackstatusBin() {
        return _stackstatusBin;
    }

    public void setStackstatusBin(AbstractBin inStackstatusBin) {
        _stackstatusBin = inStackstatusBin;
    }

    public String getStackstatusBinName() {
        return _stackstatusBinName;
    }

    public void setStackstatusBinName(String inStackstatusBinName) {
        _stackstatusBinName = inStackstatusBinName;
    }

    public String getStackstatusStatusChars() {
        return _stackstatusStatusChars;
    }

    public void setStackstatusStatusChars(String inStackstatusStatusChars) {
        _stackstatusStatusChars = inStackstatusStatusChars;
    }

    public Yard getStackstatusYard() {
        return _stackstatusYard;
    }

    public void setStackstatusYard(Yard inStackstatusYard) {
        _stackstatusYard = inStackstatusYard;
    }

    /** The status characters stored for inBin in yard inYardKey, or null. */
    public static String findStackStatusChar(AbstractBin inBin, java.io.Serializable inYardKey) {
        DomainQuery dq = QueryUtils.createDomainQuery("StackStatus").addDqPredicate(PredicateFactory.eq(ArgoField.STACKSTATUS_BIN, inBin.getAbnGkey()))
                .addDqPredicate(PredicateFactory.eq(ArgoField.STACKSTATUS_YARD, inYardKey));
        List list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        return list.isEmpty() ? null : ((StackStatus) list.get(0)).getStackstatusStatusChars();
    }
}
