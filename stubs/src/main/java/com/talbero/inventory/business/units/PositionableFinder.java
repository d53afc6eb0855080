/* Stand-in for the platform's com.talbero.inventory.business.units.PositionableFinder, which is not in this tree. */
package com.talbero.inventory.business.units;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.IPositionableFinder;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.util.position.SavedValuePositionable;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the unit visits and work instructions visible in bins, as positionables carrying the values read.
 */
public class PositionableFinder implements IPositionableFinder {

    /** The work instruction fields a positionable needs (slot, unit visit, stage and time frame flags). */
    protected static final MetafieldIdList POSITIONABLE_FIELD_LIST = new MetafieldIdList(new MetafieldId[]{
            UnitField.WI_POS_SLOT, MovesCompoundField.WI_UYV_UFV, MovesField.WI_GKEY, MovesField.WI_MOVE_STAGE, MovesField.WI_MOVE_NUMBER,
            MovesField.WI_IS_DEFINITE_MOVE, MovesField.WI_IS_ALMOST_CURRENT, MovesField.WI_IS_ALMOST_IMMINENT, MovesField.WI_IS_IMMINENT_MOVE});

    private static final MetafieldIdList UFV_FIELD_LIST = new MetafieldIdList(new MetafieldId[]{UnitField.UFV_GKEY, UnitField.UFV_POS_SLOT});

    @Override
    public List<IPositionable> getVisiblePositionablesForUnitFacilityVisit(List<Serializable> inBinGkeys, TimeFrame inTimeFrame,
                                                                           MetafieldIdList inFields, boolean inKeysAreStacks) {
        DomainQuery ufvQuery = PositionableQueryManager.getUfvsDq(inBinGkeys, inKeysAreStacks);
        ufvQuery.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE));
        return getVisiblePositionables(ufvQuery, inBinGkeys, inTimeFrame, inFields, inKeysAreStacks);
    }

    /** The unit visits the query finds (limited to the time frame) that are visible in it. */
    protected List<IPositionable> getVisiblePositionables(DomainQuery inUfvQuery, List<Serializable> inBinGkeys, TimeFrame inTimeFrame,
                                                          MetafieldIdList inFields, boolean inKeysAreStacks) {
        DomainQuery dq = PositionableQueryManager.decorateUfvDqForTimeFrame(inUfvQuery, inTimeFrame);
        dq.addDqFields(UFV_FIELD_LIST);
        if (inFields != null) {
            dq.addDqFields(fieldsOf(UnitFacilityVisit.class, inFields));
        }
        List<IPositionable> result = new ArrayList<>();
        QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
        for (int i = 0; i < qr.getTotalResultCount(); i++) {
            IPositionable positionable = new SavedValuePositionable(IPositionable.PositionType.UNIT_FACILITY_VISIT,
                    (Serializable) qr.getValue(i, qr.getPrimaryKeyField()), (String) qr.getValue(i, UnitField.UFV_POS_SLOT), qr.getValueHolder(i));
            if (positionable.isVisibleInTimeFrame(inTimeFrame)) {
                result.add(positionable);
            }
        }
        return result;
    }

    /**
     * The fields of the list that the entity holds (its property is the field's first step): callers ask for unit visit
     * and work instruction fields in one list, and each query reads those of its own entity.
     */
    private static MetafieldIdList fieldsOf(Class<?> inEntityClass, MetafieldIdList inFields) {
        MetafieldIdList fields = new MetafieldIdList();
        for (MetafieldId field : inFields) {
            String property = field.getFieldId().split("\\.")[0];
            String suffix = Character.toUpperCase(property.charAt(0)) + property.substring(1);
            for (Method method : inEntityClass.getMethods()) {
                if (method.getParameterCount() == 0 && (method.getName().equals("get" + suffix) || method.getName().equals("is" + suffix))) {
                    fields.add(field);
                    break;
                }
            }
        }
        return fields;
    }

    /** Adds the work instructions the query finds (with the fields) to the list. */
    protected void addWiPositionables(MetafieldIdList inFields, List<IPositionable> inOutPositionables, DomainQuery inWiQuery) {
        inWiQuery.addDqFields(POSITIONABLE_FIELD_LIST);
        if (inFields != null) {
            inWiQuery.addDqFields(fieldsOf(WorkInstruction.class, inFields));
        }
        QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(inWiQuery);
        for (int i = 0; i < qr.getTotalResultCount(); i++) {
            inOutPositionables.add(new SavedValuePositionable(IPositionable.PositionType.WORK_INSTRUCTION,
                    (Serializable) qr.getValue(i, qr.getPrimaryKeyField()), (String) qr.getValue(i, UnitField.WI_POS_SLOT), qr.getValueHolder(i)));
        }
    }
}
