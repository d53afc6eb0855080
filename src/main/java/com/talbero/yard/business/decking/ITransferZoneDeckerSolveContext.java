/*
 * Solve context for transfer zone decking: the Wi value objects, TZ block, time frame, reservation
 * time windows, preferred, avoided and non-preferred stacks, urgency, CHE key and the TzDataOption
 * values the caller requires.
 */
package com.talbero.yard.business.decking;

import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.optimization.portal.ISolveContext;
import com.talbero.optimization.portal.queueing.QueueJob;
import com.talbero.optimization.portal.queueing.QueueTimeWindow;

import java.io.Serializable;
import java.util.List;

public interface ITransferZoneDeckerSolveContext extends ISolveContext {
	String CHE_KEY_PROPERTY = "CheKey";
	String ENABLE_ADVANCED_URGENCY_DECKING = "enableAdvancedUrgencyDecking";

	List<ValueObject> getWorkInstructionVoList();

	Serializable getTzBlockGkey();

	boolean getTransferringIntoStowageBlock();

	TimeFrame getTimeFrame();

	List<QueueTimeWindow> getReservationTimeWindowList();

	Serializable getShouldDeckNearBin();

	/**
	 * Returns Object, while ITransferZoneDeckerDataProvider.retrievePreferableTransferType returns
	 * QueueServerClass, so callers cast.
	 */
	Object getPreferableTransferType();

	boolean getQueuedTPReservationRequired();

	List<Serializable> getAvoidStackKeyList();

	List<Serializable> getPreferredStackKeyList();

	boolean getIsTzInPreferredList();

	QueueJob.JobUrgency getUrgency();

	List<Serializable> getNonPreferredStacks();

	boolean isTzGrounded();

	boolean isAdvancedUrgencyDeckingEnabled();

	/**
	 * Boxed Long, so callers must allow for null.
	 */
	Long getCheKey();

	List<TransferZoneDeckerSolveContext.TzDataOption> getRequiredTzDataOptions();

	boolean isTzDataRequired(TransferZoneDeckerSolveContext.TzDataOption inOption);
}
