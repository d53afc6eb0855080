/*
 * Builds per-TP reservation data for a TZ decker job and folds blocking and current server
 * reservations into a TZDeckerServerReservationData; BEAN_ID holds the bean id string.
 * populateTpDataMap returns reservation data keyed by server key. The two consider methods return
 * void, so their output goes into the reservation data or servers passed in.
 * isTemporalTzDeckingModelAllowed reports, for one solver, whether the temporal model may be used.
 */
package com.talbero.yard.business.decking;

import com.talbero.optimization.portal.queueing.QueueJob;
import com.talbero.optimization.portal.queueing.QueueServerReservationData;
import com.talbero.optimization.portal.queueing.QueueingModel;
import com.talbero.optimization.portal.solver.IProblemSolver;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ITransferZoneDeckerHelper {

	String BEAN_ID = "transferZoneDeckerHelper";

	Map<Serializable, QueueServerReservationData> populateTpDataMap(@NotNull TZDeckerJob job,
																	@NotNull IProblemSolver solver,
																	@NotNull QueueingModel queueingModel,
																	boolean considerTwinDecking,
																	Map<Serializable, List<String>> avoidStacksByTpGkey, boolean considerUnavailableServers);

	/**
	 * The solver, model and tpServerData are non-null while collectTpData and reverseTpData may be
	 * null; resetFLag and jobDirection are further inputs, and considerUnavailableServers matches
	 * the same flag on populateTpDataMap.
	 */
	void considerBlockingServerReservations(@NotNull IProblemSolver solver,
											@NotNull QueueingModel queueingModel,
											boolean considerTwinDecking,
											@NotNull TZDeckerServer tpServerData,
											@Nullable TZDeckerServer collectTpData,
											@Nullable TZDeckerServer reverseTpData,
											TZDeckerServerReservationData reservationData,
											boolean resetFLag,
											QueueJob.JobDirection jobDirection,
											Map<Serializable, List<String>> unavailableStacksByKey, boolean considerUnavailableServers);

	void considerCurrentServerReservations(@NotNull IProblemSolver solver, @NotNull QueueingModel queueingModel, boolean considerTwinDecking,
										   @NotNull TZDeckerServer tpServerData,
										   TZDeckerServer collectTpData,
										   TZDeckerServer reverseTpData,
										   TZDeckerServerReservationData reservationData,
										   boolean powerSoakSpecific,
										   Map<Serializable, List<String>> unavailableStacksByKey, boolean considerUnavailableServers);

	boolean isTemporalTzDeckingModelAllowed(IProblemSolver solver);
}
