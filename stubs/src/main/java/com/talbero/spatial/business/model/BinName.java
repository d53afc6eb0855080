/* Stand-in for the platform's com.talbero.spatial.business.model.BinName, which is not in this tree. */
package com.talbero.spatial.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.spatial.BinField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** One entry of a naming table: the user name at a logical position. */
public class BinName extends HibernatingEntity implements Serializable, IObsoleteable {

    private Long _bnmGkey;
    private BinNameTable _bnmNameTable;
    private Long _bnmLogicalPosition;
    private String _bnmUserName;
    private LifeCycleStateEnum _bnmLifeCycleState = LifeCycleStateEnum.ACTIVE;

    /** The name at the position of the table, its user name updated, or a new one. */
    public static BinName findOrCreateBinName(BinNameTable inTable, long inLogicalPosition, String inUserName) {
        BinName name = findBinNameFromTableAndPosition(inTable, inLogicalPosition);
        if (name == null) {
            name = new BinName();
            name.setBnmNameTable(inTable);
            name.setBnmLogicalPosition(inLogicalPosition);
            name.setBnmUserName(inUserName);
            HibernateApi.getInstance().save(name);
        } else {
            name.setBnmUserName(inUserName);
            name.setBnmLifeCycleState(LifeCycleStateEnum.ACTIVE);
        }
        return name;
    }

    public static BinName findBinNameFromTableAndPosition(BinNameTable inTable, long inLogicalPosition) {
        for (BinName name : findBinNamesForOwningTable(inTable)) {
            if (name.getBnmLogicalPosition() != null && name.getBnmLogicalPosition().longValue() == inLogicalPosition) {
                return name;
            }
        }
        return null;
    }

    public static List<BinName> findBinNamesForOwningTable(BinNameTable inTable) {
        List<BinName> result = new ArrayList<BinName>();
        if (inTable == null || inTable.getBntGkey() == null) {
            return result;
        }
        for (Object obj : HibernateApi.getInstance().findEntitiesByDomainQuery(namesOfTable(inTable.getBntGkey()))) {
            result.add((BinName) obj);
        }
        return result;
    }

    public static Serializable[] findBinNamesForOwningTable(Serializable inTableGkey) {
        return HibernateApi.getInstance().findPrimaryKeysByDomainQuery(namesOfTable(inTableGkey));
    }

    /** Logical position of the user name in the table, or -1 when the table has no such name. */
    public static long findPositionFromBinNameAndTable(String inUserName, Serializable inTableGkey) {
        BinNameTable table = inTableGkey == null ? null : HibernateApi.getInstance().get(BinNameTable.class, inTableGkey);
        BinName name = table == null ? null : table.findBinNameFromUserName(inUserName);
        return name == null || name.getBnmLogicalPosition() == null ? -1L : name.getBnmLogicalPosition();
    }

    /** Logical position to user name, for the table of the gkey. */
    public static Map<Long, String> getLogicalToUserPositionMap(Long inTableGkey) {
        Map<Long, String> result = new TreeMap<Long, String>();
        BinNameTable table = inTableGkey == null ? null : HibernateApi.getInstance().get(BinNameTable.class, inTableGkey);
        for (BinName name : BinName.findBinNamesForOwningTable(table)) {
            result.put(name.getBnmLogicalPosition(), name.getBnmUserName());
        }
        return result;
    }

    private static DomainQuery namesOfTable(Serializable inTableGkey) {
        return QueryUtils.createDomainQuery("BinName").addDqPredicate(PredicateFactory.eq(BinField.BNM_NAME_TABLE, inTableGkey));
    }

    @Override
    public Serializable getPrimaryKey() {
        return _bnmGkey;
    }

    public LifeCycleStateEnum getLifeCycleState() {
        return _bnmLifeCycleState;
    }

    public Long getBnmGkey() {
        return _bnmGkey;
    }

    protected void setBnmGkey(Long inValue) {
        _bnmGkey = inValue;
    }

    public BinNameTable getBnmNameTable() {
        return _bnmNameTable;
    }

    protected void setBnmNameTable(BinNameTable inValue) {
        _bnmNameTable = inValue;
    }

    public Long getBnmLogicalPosition() {
        return _bnmLogicalPosition;
    }

    protected void setBnmLogicalPosition(Long inValue) {
        _bnmLogicalPosition = inValue;
    }

    public String getBnmUserName() {
        return _bnmUserName;
    }

    protected void setBnmUserName(String inValue) {
        _bnmUserName = inValue;
    }

    public LifeCycleStateEnum getBnmLifeCycleState() {
        return _bnmLifeCycleState;
    }

    protected void setBnmLifeCycleState(LifeCycleStateEnum inValue) {
        _bnmLifeCycleState = inValue;
    }
}
