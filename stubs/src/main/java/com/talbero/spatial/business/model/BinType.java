/* Stand-in for the platform's com.talbero.spatial.business.model.BinType, which is not in this tree. */
package com.talbero.spatial.business.model;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.spatial.BinField;

import java.io.Serializable;

/** The type of a bin (ABM_STACK, TRACK_PLAN ...): its level in the tree and its context. */
public class BinType extends HibernatingEntity implements Serializable {

    private Long _btpGkey;
    private String _btpId;
    private String _btpDescription;
    private Long _btpLevel;
    private BinContext _btpBinContext;
    private Boolean _btpIsBuiltIn;
    private Boolean _btpIsSystem;

    public static BinType findBinType(String inId) {
        return (BinType) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
                QueryUtils.createDomainQuery("BinType").addDqPredicate(PredicateFactory.eq(BinField.BTP_ID, inId)));
    }

    public static BinType findOrCreateBinType(String inId, boolean inIsBuiltIn, String inDescription, long inLevel,
                                              BinContext inBinContext, boolean inIsSystem) {
        BinType binType = findBinType(inId);
        if (binType == null) {
            binType = new BinType();
            binType.setBtpId(inId);
            binType.setBtpDescription(inDescription);
            binType.setBtpLevel(inLevel);
            binType.setBtpBinContext(inBinContext);
            binType.setBtpIsBuiltIn(inIsBuiltIn);
            binType.setBtpIsSystem(inIsSystem);
            HibernateApi.getInstance().save(binType);
        }
        return binType;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _btpGkey;
    }

    public Long getBtpGkey() {
        return _btpGkey;
    }

    protected void setBtpGkey(Long inBtpGkey) {
        _btpGkey = inBtpGkey;
    }

    public String getBtpId() {
        return _btpId;
    }

    protected void setBtpId(String inBtpId) {
        _btpId = inBtpId;
    }

    public String getBtpDescription() {
        return _btpDescription;
    }

    protected void setBtpDescription(String inValue) {
        _btpDescription = inValue;
    }

    public Long getBtpLevel() {
        return _btpLevel;
    }

    protected void setBtpLevel(Long inValue) {
        _btpLevel = inValue;
    }

    public BinContext getBtpBinContext() {
        return _btpBinContext;
    }

    protected void setBtpBinContext(BinContext inValue) {
        _btpBinContext = inValue;
    }

    public Boolean getBtpIsBuiltIn() {
        return _btpIsBuiltIn;
    }

    protected void setBtpIsBuiltIn(Boolean inValue) {
        _btpIsBuiltIn = inValue;
    }

    public Boolean getBtpIsSystem() {
        return _btpIsSystem;
    }

    protected void setBtpIsSystem(Boolean inValue) {
        _btpIsSystem = inValue;
    }
}
