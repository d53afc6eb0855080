/* Stand-in for the platform's com.talbero.argo.business.atoms.EquipNominalHeightEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.framework.util.AtomizedEnum;

public class EquipNominalHeightEnum extends AtomizedEnum {
    public static final EquipNominalHeightEnum NOM76 = new EquipNominalHeightEnum("NOM76", "atom.EquipNominalHeightEnum.NOM76.description", "atom.EquipNominalHeightEnum.NOM76.code", "", "", "");
    public static final EquipNominalHeightEnum NOM80 = new EquipNominalHeightEnum("NOM80", "atom.EquipNominalHeightEnum.NOM80.description", "atom.EquipNominalHeightEnum.NOM80.code", "", "", "");
    public static final EquipNominalHeightEnum NOM86 = new EquipNominalHeightEnum("NOM86", "atom.EquipNominalHeightEnum.NOM86.description", "atom.EquipNominalHeightEnum.NOM86.code", "", "", "");
    public static final EquipNominalHeightEnum NOM90 = new EquipNominalHeightEnum("NOM90", "atom.EquipNominalHeightEnum.NOM90.description", "atom.EquipNominalHeightEnum.NOM90.code", "", "", "");
    public static final EquipNominalHeightEnum NOM96 = new EquipNominalHeightEnum("NOM96", "atom.EquipNominalHeightEnum.NOM96.description", "atom.EquipNominalHeightEnum.NOM96.code", "", "", "");
    public static final EquipNominalHeightEnum NOM102 = new EquipNominalHeightEnum("NOM102", "atom.EquipNominalHeightEnum.NOM102.description", "atom.EquipNominalHeightEnum.NOM102.code", "", "", "");

    protected EquipNominalHeightEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeEquipNominalHeightEnum";
    }

    /** The nominal height (NOM86: 8 feet 6 inches, NOM102: 10 feet 2 inches) in inUnit. */
    public Double getValueInUnits(LengthUnitEnum inUnit) {
        String digits = getKey().substring(3);
        int feet = Integer.parseInt(digits.substring(0, digits.length() - 1));
        int inches = Integer.parseInt(digits.substring(digits.length() - 1));
        return (feet * 12 + inches) * INCH_IN_METERS / inUnit.getBaseUnitsPerUnit();
    }

    private static final double INCH_IN_METERS = 0.0254;
}
