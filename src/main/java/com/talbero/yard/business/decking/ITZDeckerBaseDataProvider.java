/*
 * Prepares per-solve data from a solve context, marks, indexes, orders or invalidates the servers
 * of a QueueingModel, computes bin distances and builds descriptive strings. The QueueingModel
 * methods return void, so their results are left on the model passed in.
 */
package com.talbero.yard.business.decking;

import com.talbero.framework.util.ValueObject;
import com.talbero.optimization.portal.queueing.QueueTimeWindow;
import com.talbero.optimization.portal.queueing.QueueingModel;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Defines the data provider methods used by the transfer zone decker.
 */
public interface ITZDeckerBaseDataProvider {

	/**
	 * Equals 2^62 − 1, half of Long.MAX_VALUE rounded down, so two such distances add up to
	 * Long.MAX_VALUE − 1 without overflowing a long.
	 */
	long MAX_POSSIBLE_DISTANCE = 4611686018427387903L;

	Map<String, Object> prepareTZData(ITransferZoneDeckerSolveContext inSolveContext);

	boolean isSideTZ(Serializable inTzBlockGkey);

	void markAdjacentServers(QueueingModel inQueueingModel, Serializable inPrimaryServerKey);

	void markEmptyAvailableServers(QueueingModel inQueueingModel, QueueTimeWindow inReservationTimeWindow);

	void setDistances(QueueingModel inQueueingModel, Serializable inContextTzBinGkey);

	void setIndices(QueueingModel inQueueingModel, Serializable inContextTzBinGkey);

	void setMaxTpIndex(QueueingModel inQueueingModel, Serializable inContextTzBinGkey);

	String getWorkAssignmentDescription(Serializable workInstructionGkey);

	String getUnavailableStacksString();

	long calcDistanceFromBin(Serializable fromBinGkey, Serializable targetBinGkey);

	boolean doesDistanceIncreaseWithTpIndex(QueueingModel inQueueingModel, Serializable inContextTzBinGkey);

	void invalidateServers(QueueingModel inQueueingModel);

	void sortServersByExternalScore(QueueingModel inQueueingModel);

	/**
	 * Writes its result into the caller-supplied list instead of returning one.
	 */
	void populateWiDestinationBinKeyList(List<ValueObject> inWorkInstructionVoList, List<Serializable> outDestnWiBinKeyList);
}
