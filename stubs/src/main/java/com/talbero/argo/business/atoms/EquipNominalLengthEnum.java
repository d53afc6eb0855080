/* Stand-in for the platform's com.talbero.argo.business.atoms.EquipNominalLengthEnum, which is not in this tree. */
package com.talbero.argo.business.atoms;

import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.framework.util.AtomizedEnum;

import java.util.Iterator;

public class EquipNominalLengthEnum extends AtomizedEnum {
    public static final EquipNominalLengthEnum NOM10 = new EquipNominalLengthEnum("NOM10", "atom.EquipNominalLengthEnum.NOM10.description", "atom.EquipNominalLengthEnum.NOM10.code", "", "", "");
    public static final EquipNominalLengthEnum NOM20 = new EquipNominalLengthEnum("NOM20", "atom.EquipNominalLengthEnum.NOM20.description", "atom.EquipNominalLengthEnum.NOM20.code", "", "", "");
    public static final EquipNominalLengthEnum NOM24 = new EquipNominalLengthEnum("NOM24", "atom.EquipNominalLengthEnum.NOM24.description", "atom.EquipNominalLengthEnum.NOM24.code", "", "", "");
    public static final EquipNominalLengthEnum NOM30 = new EquipNominalLengthEnum("NOM30", "atom.EquipNominalLengthEnum.NOM30.description", "atom.EquipNominalLengthEnum.NOM30.code", "", "", "");
    public static final EquipNominalLengthEnum NOM32 = new EquipNominalLengthEnum("NOM32", "atom.EquipNominalLengthEnum.NOM32.description", "atom.EquipNominalLengthEnum.NOM32.code", "", "", "");
    public static final EquipNominalLengthEnum NOM40 = new EquipNominalLengthEnum("NOM40", "atom.EquipNominalLengthEnum.NOM40.description", "atom.EquipNominalLengthEnum.NOM40.code", "", "", "");
    public static final EquipNominalLengthEnum NOM45 = new EquipNominalLengthEnum("NOM45", "atom.EquipNominalLengthEnum.NOM45.description", "atom.EquipNominalLengthEnum.NOM45.code", "", "", "");
    public static final EquipNominalLengthEnum NOM48 = new EquipNominalLengthEnum("NOM48", "atom.EquipNominalLengthEnum.NOM48.description", "atom.EquipNominalLengthEnum.NOM48.code", "", "", "");
    public static final EquipNominalLengthEnum NOM51 = new EquipNominalLengthEnum("NOM51", "atom.EquipNominalLengthEnum.NOM51.description", "atom.EquipNominalLengthEnum.NOM51.code", "", "", "");
    public static final EquipNominalLengthEnum NOM53 = new EquipNominalLengthEnum("NOM53", "atom.EquipNominalLengthEnum.NOM53.description", "atom.EquipNominalLengthEnum.NOM53.code", "", "", "");
    public static final EquipNominalLengthEnum NOMXX = new EquipNominalLengthEnum("NOMXX", "atom.EquipNominalLengthEnum.NOMXX.description", "atom.EquipNominalLengthEnum.NOMXX.code", "", "", "");

    public static EquipNominalLengthEnum getEnum(String inName) {
        return (EquipNominalLengthEnum) getEnum(EquipNominalLengthEnum.class, inName);
    }

    public static Iterator iterator() {
        return iterator(EquipNominalLengthEnum.class);
    }

    protected EquipNominalLengthEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeEquipNominalLengthEnum";
    }

    /** The nominal length (NOM20: 20 feet) in inUnit; NaN for an unknown length. */
    public double getValueInUnits(LengthUnitEnum inUnit) {
        String digits = getKey().substring(3);
        if (!digits.matches("\\d+")) {
            return Double.NaN;
        }
        return Integer.parseInt(digits) * FEET_IN_METERS / inUnit.getBaseUnitsPerUnit();
    }

    private static final double FEET_IN_METERS = 0.3048;
}
