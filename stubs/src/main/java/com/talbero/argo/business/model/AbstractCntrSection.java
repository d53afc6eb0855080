/* Stand-in for the platform's com.talbero.argo.business.model.AbstractCntrSection, which is not in this tree. */
package com.talbero.argo.business.model;

import com.talbero.argo.business.atoms.SectionDoorDirectionEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.spatial.business.model.block.AbstractSection;

/** A section of a container block: which container lengths it takes and which way doors face by default. */
public abstract class AbstractCntrSection extends AbstractSection {
    private SectionLengthsAllowedEnum _acnsnLengthsAllowed = SectionLengthsAllowedEnum.ANY;
    private SectionDoorDirectionEnum _acnsnDefaultDoorDirections = SectionDoorDirectionEnum.UNKNOWN;

    public SectionLengthsAllowedEnum getAcnsnLengthsAllowed() {
        return _acnsnLengthsAllowed;
    }

    public void setAcnsnLengthsAllowed(SectionLengthsAllowedEnum inAcnsnLengthsAllowed) {
        _acnsnLengthsAllowed = inAcnsnLengthsAllowed;
    }

    public SectionDoorDirectionEnum getAcnsnDefaultDoorDirections() {
        return _acnsnDefaultDoorDirections;
    }

    public void setAcnsnDefaultDoorDirections(SectionDoorDirectionEnum inAcnsnDefaultDoorDirections) {
        _acnsnDefaultDoorDirections = inAcnsnDefaultDoorDirections;
    }
}
