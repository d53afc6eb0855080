/* Stand-in for the platform's com.talbero.argo.business.model.AbstractCntrStack, which is not in this tree. */
package com.talbero.argo.business.model;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.spatial.business.model.block.AbstractStack;

import java.util.Set;

/** A stack of a container block with the container lengths it allows (all by default). */
public abstract class AbstractCntrStack extends AbstractStack {
    private Boolean _acnskAllows20s = Boolean.TRUE;
    private Boolean _acnskAllows24s = Boolean.TRUE;
    private Boolean _acnskAllows30s = Boolean.TRUE;
    private Boolean _acnskAllows35s = Boolean.TRUE;
    private Boolean _acnskAllows40s = Boolean.TRUE;
    private Boolean _acnskAllows45s = Boolean.TRUE;
    private Boolean _acnskAllows48s = Boolean.TRUE;
    private Boolean _acnskAllows53s = Boolean.TRUE;

    /** Whether containers of length inLength may be stacked here (unlisted lengths are allowed). */
    public boolean isLengthAllowedForStack(EquipNominalLengthEnum inLength) {
        if (EquipNominalLengthEnum.NOM20.equals(inLength)) {
            return Boolean.TRUE.equals(_acnskAllows20s);
        }
        if (EquipNominalLengthEnum.NOM24.equals(inLength)) {
            return Boolean.TRUE.equals(_acnskAllows24s);
        }
        if (EquipNominalLengthEnum.NOM30.equals(inLength)) {
            return Boolean.TRUE.equals(_acnskAllows30s);
        }
        if (EquipNominalLengthEnum.NOM40.equals(inLength)) {
            return Boolean.TRUE.equals(_acnskAllows40s);
        }
        if (EquipNominalLengthEnum.NOM45.equals(inLength)) {
            return Boolean.TRUE.equals(_acnskAllows45s);
        }
        if (EquipNominalLengthEnum.NOM48.equals(inLength)) {
            return Boolean.TRUE.equals(_acnskAllows48s);
        }
        if (EquipNominalLengthEnum.NOM53.equals(inLength)) {
            return Boolean.TRUE.equals(_acnskAllows53s);
        }
        return true;
    }

    /** Allows exactly the lengths in inLengths. */
    public void updateLengthAllowedForStack(Set<EquipNominalLengthEnum> inLengths) {
        _acnskAllows20s = inLengths.contains(EquipNominalLengthEnum.NOM20);
        _acnskAllows24s = inLengths.contains(EquipNominalLengthEnum.NOM24);
        _acnskAllows30s = inLengths.contains(EquipNominalLengthEnum.NOM30);
        _acnskAllows40s = inLengths.contains(EquipNominalLengthEnum.NOM40);
        _acnskAllows45s = inLengths.contains(EquipNominalLengthEnum.NOM45);
        _acnskAllows48s = inLengths.contains(EquipNominalLengthEnum.NOM48);
        _acnskAllows53s = inLengths.contains(EquipNominalLengthEnum.NOM53);
    }

    public Boolean getAcnskAllows20s() {
        return _acnskAllows20s;
    }

    public void setAcnskAllows20s(Boolean inAllows) {
        _acnskAllows20s = inAllows;
    }

    public Boolean getAcnskAllows24s() {
        return _acnskAllows24s;
    }

    public void setAcnskAllows24s(Boolean inAllows) {
        _acnskAllows24s = inAllows;
    }

    public Boolean getAcnskAllows30s() {
        return _acnskAllows30s;
    }

    public void setAcnskAllows30s(Boolean inAllows) {
        _acnskAllows30s = inAllows;
    }

    public Boolean getAcnskAllows35s() {
        return _acnskAllows35s;
    }

    public void setAcnskAllows35s(Boolean inAllows) {
        _acnskAllows35s = inAllows;
    }

    public Boolean getAcnskAllows40s() {
        return _acnskAllows40s;
    }

    public void setAcnskAllows40s(Boolean inAllows) {
        _acnskAllows40s = inAllows;
    }

    public Boolean getAcnskAllows45s() {
        return _acnskAllows45s;
    }

    public void setAcnskAllows45s(Boolean inAllows) {
        _acnskAllows45s = inAllows;
    }

    public Boolean getAcnskAllows48s() {
        return _acnskAllows48s;
    }

    public void setAcnskAllows48s(Boolean inAllows) {
        _acnskAllows48s = inAllows;
    }

    public Boolean getAcnskAllows53s() {
        return _acnskAllows53s;
    }

    public void setAcnskAllows53s(Boolean inAllows) {
        _acnskAllows53s = inAllows;
    }
}
