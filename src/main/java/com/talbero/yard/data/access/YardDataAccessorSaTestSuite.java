/*
 * Checks that YardDbDeckingDataAccessor.populateStackStatuses copies the status characters from a
 * stack-status query result onto the StackInfo whose map key matches the result's bin name. Each
 * test stubs a one-row EasyMock QueryResult, replays it, runs the accessor on a one-entry map and
 * asserts the StackInfo's status string.
 */
package com.talbero.yard.data.access;

import com.talbero.argo.ArgoField;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.yard.business.decking.StackInfo;

import java.util.HashMap;
import java.util.Map;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

public class YardDataAccessorSaTestSuite {
	@Test
	public void testDbDataAccessorPopulateStackStatuses() {
		String stackName = "STACK1";
		QueryResult statusResult = EasyMock.createMock(QueryResult.class);
		// Stubbed answers may be read any number of times; the count of 1 means only row 0 is
		// visited.
		EasyMock.expect(statusResult.getTotalResultCount()).andStubReturn(1);
		EasyMock.expect(statusResult.getValue(0, ArgoField.STACKSTATUS_BIN_NAME)).andStubReturn(stackName);
		EasyMock.expect(statusResult.getValue(0, ArgoField.STACKSTATUS_STATUS_CHARS)).andStubReturn("StackStatusString");
		// replay ends recording, so later calls return the stubbed values.
		EasyMock.replay(statusResult);
		StackInfo stackInfo = new StackInfo();
		stackInfo.setName("STACK1");
		Map<String, StackInfo> stackInfoMap = new HashMap<>();
		stackInfoMap.put(stackName, stackInfo);
		// populateStackStatuses is not declared on the interface, hence the cast below.
		IYardDeckingDataAccessor dataAccessor = new YardDbDeckingDataAccessor();
		((YardDbDeckingDataAccessor)dataAccessor).populateStackStatuses(stackInfoMap, statusResult);
		Assert.assertEquals("StackStatusString", stackInfo.getStackStatusString());
	}

	@Test
	public void testDbDataAccessorPopulateStackStatusesSpaceInBinName() {
		// The result's bin name has a trailing space while the map key does not, so the assertion
		// expects the match to ignore that space.
		String stackName1 = "STACK1 ";
		String stackName2 = "STACK1";
		QueryResult statusResult = EasyMock.createMock(QueryResult.class);
		EasyMock.expect(statusResult.getTotalResultCount()).andStubReturn(1);
		EasyMock.expect(statusResult.getValue(0, ArgoField.STACKSTATUS_BIN_NAME)).andStubReturn(stackName1);
		EasyMock.expect(statusResult.getValue(0, ArgoField.STACKSTATUS_STATUS_CHARS)).andStubReturn("StackStatusString");
		EasyMock.replay(statusResult);
		StackInfo stackInfo = new StackInfo();
		stackInfo.setName("STACK1");
		Map<String, StackInfo> stackInfoMap = new HashMap<>();
		stackInfoMap.put(stackName2, stackInfo);
		IYardDeckingDataAccessor dataAccessor = new YardDbDeckingDataAccessor();
		((YardDbDeckingDataAccessor)dataAccessor).populateStackStatuses(stackInfoMap, statusResult);
		Assert.assertEquals("StackStatusString", stackInfo.getStackStatusString());
	}
}
