/* Stand-in for the platform's com.talbero.spatial.business.model.BinNameTable, which is not in this tree. */
package com.talbero.spatial.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** A naming table of a bin: user names of rows, columns or tiers by logical position. */
public class BinNameTable extends HibernatingEntity implements IBinCopyable, Serializable, IObsoleteable {

    private Long _bntGkey;
    private AbstractBin _bntOwningBin;
    private Long _bntTableIndex;
    private String _bntTableName;
    private LifeCycleStateEnum _bntLifeCycleState = LifeCycleStateEnum.ACTIVE;

    public static BinNameTable createBinNameTable(long inTableIndex, String inTableName, AbstractBin inOwningBin) {
        BinNameTable table = new BinNameTable();
        table.setBntOwningBin(inOwningBin);
        table.setBntTableIndex(inTableIndex);
        table.setBntTableName(inTableName);
        HibernateApi.getInstance().save(table);
        return table;
    }

    /** The table of the bin at the index; a table found without a name takes the given one. */
    public static BinNameTable findOrCreateBinNameTable(long inTableIndex, String inTableName, AbstractBin inOwningBin) {
        BinNameTable table = findBinNameTableFromTableIndex(inTableIndex, inOwningBin);
        if (table == null) {
            return createBinNameTable(inTableIndex, inTableName, inOwningBin);
        }
        if (inTableName != null && table.getBntTableName() == null) {
            table.setBntTableName(inTableName);
        }
        return table;
    }

    public static BinNameTable findBinNameTableFromTableIndex(long inTableIndex, AbstractBin inOwningBin) {
        for (BinNameTable table : findBinNameTablesForOwningBin(inOwningBin)) {
            if (table.getBntTableIndex() != null && table.getBntTableIndex().longValue() == inTableIndex) {
                return table;
            }
        }
        return null;
    }

    public static BinNameTable findBinNameTableFromUserName(String inTableName, AbstractBin inOwningBin) {
        for (BinNameTable table : findBinNameTablesForOwningBin(inOwningBin)) {
            if (inTableName != null && inTableName.equals(table.getBntTableName())) {
                return table;
            }
        }
        return null;
    }

    /** Tables of the bin, by table index. */
    public static List<BinNameTable> findBinNameTablesForOwningBin(AbstractBin inOwningBin) {
        List<BinNameTable> result = new ArrayList<BinNameTable>();
        if (inOwningBin == null || inOwningBin.getAbnGkey() == null) {
            return result;
        }
        DomainQuery dq = QueryUtils.createDomainQuery("BinNameTable")
                .addDqPredicate(PredicateFactory.eq(BinField.BNT_OWNING_BIN, inOwningBin.getAbnGkey()));
        for (Object obj : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
            result.add((BinNameTable) obj);
        }
        Collections.sort(result, new Comparator<BinNameTable>() {
            @Override
            public int compare(BinNameTable inLhs, BinNameTable inRhs) {
                long lhs = inLhs.getBntTableIndex() == null ? 0L : inLhs.getBntTableIndex();
                long rhs = inRhs.getBntTableIndex() == null ? 0L : inRhs.getBntTableIndex();
                return Long.compare(lhs, rhs);
            }
        });
        return result;
    }

    public static Serializable[] findBinNameTableGkeysForOwningBin(AbstractBin inOwningBin, boolean inActiveOnly) {
        List<Serializable> gkeys = new ArrayList<Serializable>();
        for (BinNameTable table : findBinNameTablesForOwningBin(inOwningBin)) {
            gkeys.add(table.getBntGkey());
        }
        return gkeys.toArray(new Serializable[gkeys.size()]);
    }

    /** Gkeys of the tables, owned by any of the bins, that have no table name. */
    public static Serializable[] findBinNameTablesWithNoTableName(Serializable[] inOwningBinGkeys) {
        DomainQuery dq = QueryUtils.createDomainQuery("BinNameTable")
                .addDqPredicate(PredicateFactory.in(BinField.BNT_OWNING_BIN, inOwningBinGkeys));
        List<Serializable> gkeys = new ArrayList<Serializable>();
        for (Object obj : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
            BinNameTable table = (BinNameTable) obj;
            if (table.getBntTableName() == null || table.getBntTableName().trim().isEmpty()) {
                gkeys.add(table.getBntGkey());
            }
        }
        return gkeys.toArray(new Serializable[gkeys.size()]);
    }

    public static Long findMaxTableIndexForYardModel(Serializable inOwningBinGkey) {
        AbstractBin bin = AbstractBin.load(inOwningBinGkey);
        Long max = null;
        for (BinNameTable table : findBinNameTablesForOwningBin(bin)) {
            if (table.getBntTableIndex() != null && (max == null || table.getBntTableIndex() > max)) {
                max = table.getBntTableIndex();
            }
        }
        return max == null ? Long.valueOf(0L) : max;
    }

    /** Names are read from the store each time; there is no cache to clear. */
    public static void clearBinNameCache() {
    }

    public List<BinName> findBinNamesInLogicalOrder() {
        List<BinName> names = BinName.findBinNamesForOwningTable(this);
        Collections.sort(names, new Comparator<BinName>() {
            @Override
            public int compare(BinName inLhs, BinName inRhs) {
                return Long.compare(inLhs.getBnmLogicalPosition(), inRhs.getBnmLogicalPosition());
            }
        });
        return names;
    }

    public BinName findBinNameFromLogicalPosition(long inLogicalPosition) {
        return BinName.findBinNameFromTableAndPosition(this, inLogicalPosition);
    }

    public BinName findBinNameFromUserName(String inUserName) {
        for (BinName name : BinName.findBinNamesForOwningTable(this)) {
            if (inUserName != null && inUserName.equals(name.getBnmUserName())) {
                return name;
            }
        }
        return null;
    }

    /** Deletes every name of this table (before the table is filled again). */
    public void deleteOldNames() {
        for (BinName name : BinName.findBinNamesForOwningTable(this)) {
            HibernateApi.getInstance().delete(name);
        }
    }

    public Set getBntBinNameSet() {
        return new LinkedHashSet<BinName>(findBinNamesInLogicalOrder());
    }

    public void addOwnedObjectKeysToListInCopyOrder(List<HibernatingObjRef> inOutKeysToCopy, IBinOwnedEntitiesFilter inOwnedEntitiesFilter) {
        inOutKeysToCopy.add(new HibernatingObjRef(BinNameTable.class, getBntGkey()));
        for (BinName name : findBinNamesInLogicalOrder()) {
            inOutKeysToCopy.add(new HibernatingObjRef(BinName.class, name.getBnmGkey()));
        }
    }

    /** A table made without an index (its form asks only the name) takes its owning bin's next free table index. */
    @Override
    public void preProcessInsert(FieldChanges inOutMoreChanges) {
        super.preProcessInsert(inOutMoreChanges);
        if (getBntTableIndex() == null && getBntOwningBin() != null) {
            inOutMoreChanges.setFieldChange(BinField.BNT_TABLE_INDEX, findMaxTableIndexForYardModel(getBntOwningBin().getAbnGkey()) + 1);
        }
    }

    @Override
    public void shallowCopy(Class inClass, Serializable inToTopBinGkey, long inTopBinLevel, IBinCopyable inObjToCopyTo) {
        BinCopyableUtils.shallowCopy(inClass, this, inToTopBinGkey, inObjToCopyTo, inTopBinLevel);
    }

    @Override
    public MetafieldId getTopBinField(long inTopBinLevel) {
        return MetafieldIdFactory.getCompoundMetafieldId(BinField.BNT_OWNING_BIN, getBntOwningBin().getTopBinField(inTopBinLevel));
    }

    @Override
    public Serializable getPrimaryKey() {
        return _bntGkey;
    }

    public LifeCycleStateEnum getLifeCycleState() {
        return _bntLifeCycleState;
    }

    public void setLifeCycleState(LifeCycleStateEnum inValue) {
        _bntLifeCycleState = inValue;
    }

    public LifeCycleStateEnum getBntLifeCycleState() {
        return _bntLifeCycleState;
    }

    protected void setBntLifeCycleState(LifeCycleStateEnum inValue) {
        _bntLifeCycleState = inValue;
    }

    public Long getBntGkey() {
        return _bntGkey;
    }

    protected void setBntGkey(Long inValue) {
        _bntGkey = inValue;
    }

    public AbstractBin getBntOwningBin() {
        return _bntOwningBin;
    }

    protected void setBntOwningBin(AbstractBin inValue) {
        _bntOwningBin = inValue;
    }

    public Long getBntTableIndex() {
        return _bntTableIndex;
    }

    protected void setBntTableIndex(Long inValue) {
        _bntTableIndex = inValue;
    }

    public String getBntTableName() {
        return _bntTableName;
    }

    protected void setBntTableName(String inValue) {
        _bntTableName = inValue;
    }
}
