/* Stand-in for the platform's com.talbero.inventory.business.units.PositionableFinder, which is not in this tree. */
package com.talbero.inventory.business.units;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
        Map<MetafieldId, MetafieldId> paths = fieldsOf(UnitFacilityVisit.class, inFields);
        dq.addDqFields(new MetafieldIdList(paths.values()));
        List<IPositionable> result = new ArrayList<>();
        QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
        for (int i = 0; i < qr.getTotalResultCount(); i++) {
            IPositionable positionable = new SavedValuePositionable(IPositionable.PositionType.UNIT_FACILITY_VISIT,
                    (Serializable) qr.getValue(i, qr.getPrimaryKeyField()), (String) qr.getValue(i, UnitField.UFV_POS_SLOT),
                    valuesAsAsked(UnitFacilityVisit.class, qr.getValueHolder(i), paths));
            if (positionable.isVisibleInTimeFrame(inTimeFrame)) {
                result.add(positionable);
            }
        }
        return result;
    }

    /**
     * The fields of the list that the entity reaches, each by its path from the entity: callers ask for unit visit and
     * work instruction fields in one list, and each query reads those of its own entity; a field of the unit or of its
     * equipment is read through the entity's unit visit and unit (as UnitField qualifies it).
     */
    private static Map<MetafieldId, MetafieldId> fieldsOf(Class<?> inEntityClass, MetafieldIdList inFields) {
        Map<MetafieldId, MetafieldId> paths = new LinkedHashMap<>();
        for (MetafieldId field : inFields == null ? new MetafieldIdList() : inFields) {
            MetafieldId path = isPropertyOf(inEntityClass, field) ? field : UnitField.getQualifiedField(field, inEntityClass.getSimpleName());
            if (path != null && isPropertyOf(inEntityClass, path)) {
                paths.put(field, path);
            }
        }
        return paths;
    }

    /** Whether the first step of the field is a property of the entity. */
    private static boolean isPropertyOf(Class<?> inEntityClass, MetafieldId inField) {
        String property = inField.getFieldId().split("\\.")[0];
        String suffix = Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method method : inEntityClass.getMethods()) {
            if (method.getParameterCount() == 0 && (method.getName().equals("get" + suffix) || method.getName().equals("is" + suffix))) {
                return true;
            }
        }
        return false;
    }

    /** The values read, with each field that was read by another path also under the field asked. */
    private static ValueHolder valuesAsAsked(Class<?> inEntityClass, ValueHolder inValues, Map<MetafieldId, MetafieldId> inPaths) {
        ValueObject values = new ValueObject(inEntityClass.getSimpleName(), inValues);
        for (Map.Entry<MetafieldId, MetafieldId> path : inPaths.entrySet()) {
            values.setFieldValue(path.getKey(), inValues.getFieldValue(path.getValue()));
        }
        return values;
    }

    /** Adds the work instructions the query finds (with the fields) to the list. */
    protected void addWiPositionables(MetafieldIdList inFields, List<IPositionable> inOutPositionables, DomainQuery inWiQuery) {
        inWiQuery.addDqFields(POSITIONABLE_FIELD_LIST);
        Map<MetafieldId, MetafieldId> paths = fieldsOf(WorkInstruction.class, inFields);
        inWiQuery.addDqFields(new MetafieldIdList(paths.values()));
        QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(inWiQuery);
        for (int i = 0; i < qr.getTotalResultCount(); i++) {
            inOutPositionables.add(new SavedValuePositionable(IPositionable.PositionType.WORK_INSTRUCTION,
                    (Serializable) qr.getValue(i, qr.getPrimaryKeyField()), (String) qr.getValue(i, UnitField.WI_POS_SLOT),
                    valuesAsAsked(WorkInstruction.class, qr.getValueHolder(i), paths)));
        }
    }
}
