/*
 * Looks up a TZ decker parameter as a long for a traffic regime, move kind and primary and urgent
 * flags, and an urgency penalty as a double from two urgency levels.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.optimization.portal.queueing.QueueJob;
import com.talbero.optimization.portal.queueing.QueueingModel;

/**
 * This interface defines the methods that the ITZDeckerParamsProvider must  implement.
 */
public interface ITZDeckerParamsProvider {
	long getTZDeckerParameter(String inTzDeckerParam, QueueingModel.TrafficRegime inTrafficRegime, WiMoveKindEnum inMoveKind, boolean inPrimary, boolean inUrgent);

	double getUrgencyPenalty(String inTzDeckerParam, QueueingModel.TrafficRegime inTrafficRegime, QueueJob.JobUrgency inUrgency, QueueJob.JobUrgency inJobUrgency);
}
