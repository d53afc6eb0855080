/*
 * An assertion contract that extends the stow results. Each check returns IYardStowAssertions, so
 * calls can be chained. The checks cover success, request and violation counts, specific violation
 * message keys and overhang coverage. getOnlyRequest reads back the single recorded request.
 */
package com.talbero.yard.business.stow2;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.yard.business.layout.IBlockRange;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;
import com.talbero.yard.business.stow2.validator.IYardStowResults;

public interface IYardStowAssertions extends IYardStowResults {

	IYardStowAssertions assertSuccess();

	IYardStowAssertions assertSuccessCount(int count);

	IYardStowAssertions assertRequestCount(int count);

	IYardStowAssertions assertOneViolation(PropertyKey inMsgKey);

	IYardStowAssertions assertViolation(PropertyKey inMsgKey);

	IYardStowAssertions assertOnlyOneViolationType(PropertyKey inMsgKey);

	/**
	 * The expected count comes first, then the message key it applies to.
	 */
	IYardStowAssertions assertNumOfViolationType(int expectedNumOfErrors, PropertyKey inMsgKey);

	IYardStowAssertions assertTotalNumberOfViolations(int inViolationTotal);

	IYardStowAssertions assertOverhangCovers(IBlockRange inCoveredBlocks);

	IYardStowRequest getOnlyRequest();
}
