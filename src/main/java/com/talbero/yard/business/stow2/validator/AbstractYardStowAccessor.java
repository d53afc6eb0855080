/*
 * Builds IStowUnit objects for stow validation from stored units and positions. accessTbdusForStow
 * loads each requested TbdUnit by gkey and wraps it. accessOccupants asks the subclass's
 * getPositionables for everything in the given stacks and time frame, then converts each result
 * according to its position type and attaches a BaseStowPosition built from the stack, tier and
 * slot fields. Subclasses only supply the position query; the conversion logic here is shared.
 */
package com.talbero.yard.business.stow2.validator;

import com.google.common.collect.Maps;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.resolver.N4Resolver;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.business.stow2.model.BaseStowPosition;
import com.talbero.yard.business.stow2.model.IStowUnit;
import com.talbero.yard.business.stow2.model.TbduEntityStowUnit;
import com.talbero.yard.business.stow2.model.UfvValueStowUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * AbstractYardStowAccessor is a skeletal implementation of IYardStowAccessor. Provides common code
 * for creating {@link IStowUnit}s from query results.
 */
public abstract class AbstractYardStowAccessor implements IYardStowAccessor, N4Resolver {

    /**
     * Each map key is a requested gkey; duplicate gkeys collapse into one entry because the map is
     * a HashMap.
     */
    @Override
    public Map<Long, IStowUnit> accessTbdusForStow(Collection<Long> inTbduGkeys) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("accessTbdus: " + inTbduGkeys);
        }
        // Sized from the input collection so the map does not need to rehash as it fills.
        Map<Long, IStowUnit> map = Maps.newHashMapWithExpectedSize(inTbduGkeys.size());
        HibernateApi hapi = getHibernateApi();
        for (Long gkey : inTbduGkeys) {
            TbdUnit tbdUnit = (TbdUnit) hapi.load(TbdUnit.class, gkey);
            map.put(gkey, new TbduEntityStowUnit(tbdUnit));
        }
        return map;
    }

    @Override
    public Collection<IStowUnit> accessOccupants(final Collection<Long> inStackGkeys, final TimeFrame inTimeFrame) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("accessOccupants: timeFrame=" + inTimeFrame + ", stackGkeys=" + inStackGkeys);
        }
        List<IPositionable> posList = getPositionables(inStackGkeys, inTimeFrame);
        HibernateApi hapi = getHibernateApi();
        // Sized to the query result; the list can end up shorter because TbdUnits without a work
        // instruction are skipped.
        List<IStowUnit> units = new ArrayList<>(posList.size());
        for (IPositionable p : posList) {
            ValueObject posValueObject = p.getValueObject();
            if (p.getType() == IPositionable.PositionType.UNIT_FACILITY_VISIT) {
                // The position fields are already in the valueObject, so the Ufv itself need not be loaded.
                Long ufvGkey = posValueObject.getFieldLong(UnitField.UFV_GKEY);
                Long stackGkey = posValueObject.getFieldLong(UnitField.UFV_POS_BIN);
                // The tier is read as a Long and later narrowed with intValue(), so this branch
                // requires a non-null tier field.
                Long tier = posValueObject.getFieldLong(UnitField.UFV_POS_TIER);

                UfvValueStowUnit unit = new UfvValueStowUnit(ufvGkey, posValueObject);
                // The slot comes from the positionable itself rather than from the value object
                // fields.
                BaseStowPosition stowPosition = new BaseStowPosition(stackGkey, tier.intValue(), p.getPosSlot());
                unit.setStowPosition(stowPosition);
                units.add(unit);
            } else if (p.getType() == IPositionable.PositionType.WORK_INSTRUCTION) {
                // For a work instruction, the unit gkey is read from the positionable rather than
                // from its value object.
                Long ufvGkey = (Long) p.getUfvGkey();
                Long stackGkey = posValueObject.getFieldLong(UnitField.WI_POS_BIN);
                Long tier = posValueObject.getFieldLong(UnitField.WI_POS_TIER);
                // The position is built before the branch so both unit kinds below share the same
                // work-instruction stack, tier and slot.
                BaseStowPosition stowPosition = new BaseStowPosition(stackGkey, tier.intValue(), p.getPosSlot());

                // A null unit gkey means the work instruction belongs to a unit that has not yet
                // been received, so the TbdUnit is loaded instead.
                if (ufvGkey != null) {
                    // The WI moves an existing unit: build a UfvValueStowUnit for it.
                    UfvValueStowUnit unit = new UfvValueStowUnit(ufvGkey, posValueObject);
                    unit.setStowPosition(stowPosition);
                    units.add(unit);
                } else {
                    // This is a receive Tbdu with a WorkInstruction.
                    TbdUnit tbdUnit = (TbdUnit) hapi.load(TbdUnit.class, p.getTbduGkey());
                    TbduEntityStowUnit unit = new TbduEntityStowUnit(tbdUnit);
                    unit.setStowPosition(stowPosition);
                    units.add(unit);
                }
            } else if (p.getType() == IPositionable.PositionType.TBD_UNIT) {
                // Such a positionable is only logged: no unit is added for it, so it does not
                // count as an occupant.
                LOGGER.error("positionable query found TbdUnit not attached to WorkInstruction " + p);
            }
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("accessOccupants finds " + units.size() + " occupants");
            if (LOGGER.isTraceEnabled()) {
                // Each unit is logged on its own line, and only when both debug and trace logging
                // are on.
                units.forEach(LOGGER::trace);
            }
        }
        return units;
    }

    /**
     * Gets the List of IPositionable objects in the given TimeFrame and in the given stacks.
     *
     * @param inStackGkeys target stack gkeys
     * @param inTimeFrame  target time frame
     * @return a List of Positions
     */
    protected abstract List<IPositionable> getPositionables(final Collection<Long> inStackGkeys, final TimeFrame inTimeFrame);

    private static final Logger LOGGER = Logger.getLogger(AbstractYardStowAccessor.class);
}
