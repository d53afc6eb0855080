package com.talbero.yard.business.stow;

import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.util.List;

public interface IYardStowValidator {

    /**
     * Bean IDs under which the validator and its stack and occupancy rule resources are
     * registered.
     */
    public static final String BEAN_ID = "yardStowValidator";
    public static final String STACK_RULES_RESOURCES_BEAN_ID = "yardStowStackRulesResources";
    public static final String OCCUPANCY_RULES_RESOURCES_BEAN_ID = "yardStowOccupancyRulesResources";

    /*
     * This validates all the rules for last known position assigned to the given UFV, along with rules for the stack UFVs.
     */
    BizViolation validateYardStow(UnitFacilityVisit inUfv, String inPosition, TimeFrame inTimeFrame);

    /*
		 * This interface validates all stow positions in the request, and any errors are filled in the request itself.
		 */
    void validateStowPositions(UnitFacilityVisit inSourceUfv, List<StowValidationRequest> inRequestList, TimeFrame inTimeFrame);

    /*
		 * This interface finds the best suited stow position for the given UFV and validates it.
		 */
    List<StowValidationRequest> findSuitableStowPositions(UnitFacilityVisit inSourceUfv, List<StowValidationRequest> inRequestList, TimeFrame inTimeFrame);

    /*
		 * Validates the container, position combinations in the requests.
		 */
    void validateContainerAndPositionSuitability(List<StowValidationRequest> inRequestList, TimeFrame inTimeFrame);
}
