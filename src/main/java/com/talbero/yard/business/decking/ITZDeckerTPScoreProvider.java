/*
 * Scoring contract for TP servers in a queueing model: assessing one server for a job, taking
 * existing reservations into account, looking up static and urgency penalties and a time shift
 * limit. Every method takes the IProblemSolver of the current solve.
 */
package com.talbero.yard.business.decking;

import com.talbero.optimization.portal.queueing.QueueJob;
import com.talbero.optimization.portal.queueing.QueueServerClass;
import com.talbero.optimization.portal.queueing.QueueingModel;
import com.talbero.optimization.portal.solver.IProblemSolver;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface ITZDeckerTPScoreProvider {
	/**
	 * Returns void, so whatever assessment it makes can only be recorded on the server, model,
	 * solver or reservation data passed in.
	 */
	void assessOneServer(IProblemSolver inSolver,
						 QueueingModel inQueueingModel,
						 TZDeckerServer inServer,
						 QueueJob inJob,
						 List<Serializable> inBlockedServerKeys,
						 QueueServerClass preferableTransferType,
						 boolean inUseTwinDecking,
						 boolean inForceDeckingOut,
						 TZDeckerServerReservationData reservationData,
						 Map<Serializable, List<String>> inUnavailableStacksByKey,
						 List<Serializable> inServersWithCollectOrLongtermReservations);

	/**
	 * Takes up to three servers, the one being considered, one to block and a third, plus the twin
	 * unavailable stacks keyed by server key.
	 */
	void considerAllExistingReservationsForTP(IProblemSolver inSolver, QueueingModel inQueueingModel, TZDeckerServer inServer, TZDeckerServer inServerToBlock, TZDeckerServer inThirdServer,
											  TZDeckerServerReservationData reservationData, boolean inUseTwinDecking, TZDeckerJob job,
											  Map<Serializable, List<String>> inTwinUnavailableStacksByKey);

	long getTZDeckingPenalty(IProblemSolver inSolver, String inPenaltyName, boolean inUsingPrimr,
							 Map<String, Serializable> inTzDecPenaltyMap);

	double getTZDeckingUrgencyPenalty(IProblemSolver inSolver, String inStaticPenaltyName,
									  TZDeckerServer inServer, Map<Serializable, List<String>> unavailableStacksByKey);

	long getTimeShiftLimit(IProblemSolver inSolver, boolean inUseTwinDecking);
}
