/* Stand-in for the platform's com.talbero.argo.business.reference.Container, which is not in this tree. */
package com.talbero.argo.business.reference;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.framework.persistence.HibernateApi;

/** A container: equipment of class CONTAINER, with the rails of a tank. */
public class Container extends Equipment {
    private TankRailTypeEnum _eqTankRails;

    /** The container inEqId, made with type inEqTypeId when missing. */
    public static Container findOrCreateContainer(String inEqId, String inEqTypeId, DataSourceEnum inDataSource) {
        Container ctr = resolveCtrFromEq(findEquipment(inEqId));
        if (ctr == null) {
            ctr = new Container();
            ctr.init(inEqId, EquipType.findOrCreateEquipType(inEqTypeId), EquipClassEnum.CONTAINER, inDataSource);
            HibernateApi.getInstance().save(ctr);
        }
        return ctr;
    }

    /** The equipment as a container, or null when it is not one. */
    public static Container resolveCtrFromEq(Equipment inEquipment) {
        return inEquipment instanceof Container ? (Container) inEquipment : null;
    }

    public TankRailTypeEnum getEqTankRails() {
        return _eqTankRails;
    }

    public void setEqTankRails(TankRailTypeEnum inTankRails) {
        _eqTankRails = inTankRails;
    }

    public void updateEqTankRails(TankRailTypeEnum inTankRails) {
        _eqTankRails = inTankRails;
    }
}
