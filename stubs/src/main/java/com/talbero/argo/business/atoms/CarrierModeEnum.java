/* Stand-in for the platform's com.talbero.argo.business.atoms.CarrierModeEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class CarrierModeEnum extends AtomizedEnum {
    public static final CarrierModeEnum TRAIN = new CarrierModeEnum("TRAIN", "atom.CarrierModeEnum.TRAIN.description", "atom.CarrierModeEnum.TRAIN.code", "", "", "");
    public static final CarrierModeEnum TRUCK = new CarrierModeEnum("TRUCK", "atom.CarrierModeEnum.TRUCK.description", "atom.CarrierModeEnum.TRUCK.code", "", "", "");
    public static final CarrierModeEnum VESSEL = new CarrierModeEnum("VESSEL", "atom.CarrierModeEnum.VESSEL.description", "atom.CarrierModeEnum.VESSEL.code", "", "", "");

    protected CarrierModeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeCarrierModeEnum";
    }
}
