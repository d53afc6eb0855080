/* Stand-in for the platform's com.talbero.inventory.business.imdg.HazardItem, which is not in this tree. */
package com.talbero.inventory.business.imdg;

/**
 * One hazard (IMDG class, UN number, explosive compatibility group) of a unit's goods.
 */
public class HazardItem extends HazardItemHbr {

    public HazardItem() {
    }

    HazardItem(Hazards inHazards, ImdgClass inImdgClass, String inUnNbr) {
        setHzrdiHazards(inHazards);
        setHzrdiImdgClass(inImdgClass);
        setHzrdiUNnum(inUnNbr);
    }

    public void updateHzrdiExplosiveClass(String inExplosiveClass) {
        setHzrdiExplosiveClass(inExplosiveClass);
    }

    /** The compatibility group of an explosive (class 1) item, or null when the item is no explosive or has none. */
    public String calcExplosiveClass() {
        ImdgClass imdgClass = getHzrdiImdgClass();
        String group = getHzrdiExplosiveClass();
        if (imdgClass == null || imdgClass.getBaseClass() != ImdgClass.IMDG_1 || group == null || group.trim().isEmpty()) {
            return null;
        }
        return group.trim();
    }
}
