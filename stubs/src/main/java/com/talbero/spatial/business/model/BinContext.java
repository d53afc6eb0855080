/* Stand-in for the platform's com.talbero.spatial.business.model.BinContext, which is not in this tree. */
package com.talbero.spatial.business.model;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/** A context (stowage of containers, railcars, crane paths ...) in which bin types live. */
public class BinContext extends HibernatingEntity implements Serializable {

    private static final MetafieldId BCX_ID = MetafieldIdFactory.valueOf("bcxId");

    private Long _bcxGkey;
    private String _bcxId;
    private String _bcxDescription;
    private Boolean _bcxIsBuiltIn;
    private Boolean _bcxIsSystem;

    public static BinContext findBinContext(String inId) {
        return (BinContext) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
                QueryUtils.createDomainQuery("BinContext").addDqPredicate(PredicateFactory.eq(BCX_ID, inId)));
    }

    public static BinContext findOrCreateBinContext(String inId, boolean inIsBuiltIn, String inDescription, boolean inIsSystem) {
        BinContext context = findBinContext(inId);
        if (context == null) {
            context = new BinContext();
            context.setBcxId(inId);
            context.setBcxDescription(inDescription);
            context.setBcxIsBuiltIn(inIsBuiltIn);
            context.setBcxIsSystem(inIsSystem);
            HibernateApi.getInstance().save(context);
        }
        return context;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _bcxGkey;
    }

    public Long getBcxGkey() {
        return _bcxGkey;
    }

    protected void setBcxGkey(Long inBcxGkey) {
        _bcxGkey = inBcxGkey;
    }

    public String getBcxId() {
        return _bcxId;
    }

    protected void setBcxId(String inBcxId) {
        _bcxId = inBcxId;
    }

    public String getBcxDescription() {
        return _bcxDescription;
    }

    protected void setBcxDescription(String inBcxDescription) {
        _bcxDescription = inBcxDescription;
    }

    public Boolean getBcxIsBuiltIn() {
        return _bcxIsBuiltIn;
    }

    protected void setBcxIsBuiltIn(Boolean inValue) {
        _bcxIsBuiltIn = inValue;
    }

    public Boolean getBcxIsSystem() {
        return _bcxIsSystem;
    }

    protected void setBcxIsSystem(Boolean inValue) {
        _bcxIsSystem = inValue;
    }
}
