/* Stand-in for the platform's com.talbero.inventory.business.units.AbstractInventoryTestCase, which is not in this tree. */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

/**
 * Base of tests working with inventory: the argo test base plus helpers to create and purge units.
 */
public abstract class AbstractInventoryTestCase extends BaseArgoTestCase {

    protected AbstractInventoryTestCase(String inName) {
        super(inName);
    }

    public void purgeUnitsByEqId(String inEqId) {
        InventoryTestUtils.purgeUnitsByEqId(inEqId);
    }

    public void purgeUnitsByEqId(String inEqId, Complex inComplex) {
        InventoryTestUtils.purgeUnitsByEqId(inEqId, inComplex);
    }

    public Container findOrCreateTestContainer(String inEqId, String inEqTypeId) throws BizViolation {
        return InventoryTestUtils.findOrCreateTestContainer(inEqId, inEqTypeId);
    }

    public UnitFacilityVisit makeUfv(String inEqId, UfvTransitStateEnum inTransitState) throws BizViolation {
        return InventoryTestUtils.makeUfv(inEqId, inTransitState);
    }

    public Unit createYardUnit(Container inContainer, Yard inYard, String inSlot, CarrierVisit inIbCv, CarrierVisit inObCv)
            throws BizViolation {
        return InventoryTestUtils.createYardUnit(inContainer, inYard, inSlot, inIbCv, inObCv);
    }
}
