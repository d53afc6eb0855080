/*
 * Wraps the results of one yard stow validation run and offers JUnit checks on them that chain,
 * since each check returns this. The requests are always read again from the wrapped results, so
 * the checks share no other state. The checks on violations all go through getOnlyRequest, which
 * first asserts that there is exactly one request. Each check fails first when that request
 * succeeded, then compares the violation keys; failure messages list every key found via
 * stripKeys.
 */
package com.talbero.yard.business.stow2;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.yard.business.layout.IBlockRange;
import com.talbero.yard.business.stow2.model.IYardStowModel;
import com.talbero.yard.business.stow2.validator.IYardStowRequest;
import com.talbero.yard.business.stow2.validator.IYardStowResults;

import java.util.Collection;
import java.util.List;

import org.junit.Assert;

public class YardStowAssertions implements IYardStowAssertions {

	private final IYardStowResults _results;

	public YardStowAssertions(IYardStowResults inResults) {
		// Null results are rejected here with a NullPointerException, so no check needs to test
		// for null later.
		_results = Preconditions.checkNotNull(inResults);
	}

  	public ImmutableList<IYardStowRequest> getYardStowRequests() {
		return _results.getYardStowRequests();
	}

	public IYardStowModel getYardStowModel() {
		return _results.getYardStowModel();
	}

	/**
	 * Stops at the first failing request and reports only its violations; the empty-list check
	 * comes first because the loop alone would pass with no requests.
	 */
	public IYardStowAssertions assertSuccess() {
		assertAtLeastOneRequest();
		for (IYardStowRequest r : _results.getYardStowRequests()) {
			if (r.isFailure()) {
				List<UserMessage> violations = r.getAllViolations();
				Assert.fail("expecting success, but found " + violations.size() + " violations: " + stripKeys(violations));
			}
		}
		return this;
	}

  	public IYardStowAssertions assertSuccessCount(int inCount) {
		// count() gives a long, cast to int for assertEquals; for example, 3 successes among 4
		// requests gives 3.
		int found = (int)getYardStowRequests().stream().filter(IYardStowRequest::isSuccess).count();
		Assert.assertEquals("unexpected number of successful requests", inCount, found);
		return this;
  	}

	@Override
	public IYardStowAssertions assertRequestCount(int inCount) {
		Assert.assertEquals("unexpected number of requests", inCount, getYardStowRequests().size());
		return this;
	}

	/**
	 * Passes only if the single violation has this key; violations [A, B] with A matching pass the
	 * first check but fail the total of 1.
	 */
	public IYardStowAssertions assertOneViolation(PropertyKey inMatching) {
		assertNumOfViolationType(1, inMatching);
		assertTotalNumberOfViolations(1);
		return this;
	}

	public IYardStowAssertions assertViolation(PropertyKey inMatching) {
		IYardStowRequest request = getOnlyRequest();
		// Checked before the violations so a success gives a message naming the expected key
		// instead of an empty-list mismatch.
		if (request.isSuccess()) {
			Assert.fail("the stow validation should not be successful, expecting: " + inMatching.getKey());
		}

		if (!request.hasError(inMatching)) {
			Assert.fail("expected violation: " + inMatching.getKey() + ", which is not present in this list: " +
					stripKeys(request.getAllViolations())
			);
		}
		return this;
	}

	public IYardStowAssertions assertOnlyOneViolationType(PropertyKey inMatching) {
		IYardStowRequest request = getOnlyRequest();
		if (request.isSuccess()) {
			Assert.fail("the stow validation should not be successful, expecting: " + inMatching.getKey());
		}

		List<UserMessage> violations = request.getAllViolations();
		for (UserMessage violation : violations) {
			// Compares key strings, not PropertyKey objects, and fails on the first other key; a
			// failed request with an empty violation list passes.
			if (!inMatching.getKey().equals(violation.getMessageKey().getKey())) {
				Assert.fail("expected only " + inMatching.getKey() + " violations, not: " + violation.getMessageKey().getKey());
			}
		}
		return this;
	}

	@Override
	public IYardStowAssertions assertNumOfViolationType(int inExpectedCount, PropertyKey inMatching) {
		IYardStowRequest request = getOnlyRequest();
		if (request.isSuccess()) {
			Assert.fail("the stow validation should not be successful, expecting: " + inMatching.getKey());
		}

		List<UserMessage> violations = request.getAllViolations();
		// Matching here uses PropertyKey.equals, unlike the string comparison in
		// assertOnlyOneViolationType.
		long count = violations.stream()
				.map(UserMessage::getMessageKey)
				.filter(inMatching::equals)
				.count();
		if (inExpectedCount != count) {
			Assert.fail("Expected " + inExpectedCount + " " + inMatching.getKey() + " violations, found " + count
					+ " in list: " + stripKeys(request.getAllViolations())
			);
		}
		return this;
	}

	@Override
	public IYardStowAssertions assertTotalNumberOfViolations(int inExpectedCount) {
		IYardStowRequest request = getOnlyRequest();
		if (request.isSuccess()) {
			Assert.fail("the stow validation should not be successful, expecting violations");
		}

		List<UserMessage> violations = request.getAllViolations();
		if (inExpectedCount != violations.size()) {
			Assert.fail("Expected " + inExpectedCount + " violations, found " + violations.size()
					+ " in list: " + stripKeys(request.getAllViolations())
			);
		}
		return this;
	}

	public IYardStowAssertions assertOverhangCovers(IBlockRange inRange) {
		IYardStowRequest request = getOnlyRequest();
		// Fails with no message when the overhang range of the single request does not contain
		// inRange.
		Assert.assertTrue(request.getOverhangData().getOverhangRange().contains(inRange));
		return this;
	}

	void assertAtLeastOneRequest() {
		Assert.assertFalse("expecting at least one request", _results.getYardStowRequests().isEmpty());
	}

	public IYardStowRequest getOnlyRequest() {
		// A count other than 1 fails here, so get(0) below never goes out of range.
		assertRequestCount(1);
		return _results.getYardStowRequests().get(0);
	}

	static Collection<String> stripKeys(List<UserMessage> inMessages) {
		// Lists.transform returns a lazy view; the keys are read when the view is turned to text
		// in a failure message.
		return Lists.transform(inMessages, m -> m.getMessageKey().getKey());
	}
}
