/*
 * Builds, for one unassigned transfer-zone decking job, a reservation record for every server in
 * the queueing model, describing what blocks that server. populateTpDataMap drives the work. For
 * each server it first folds in the server's own, paired and adjacent reservations and CHE state.
 * It then folds in blocking servers (non-grounded models) and other tiers of the same stack or the
 * adjacent stack (grounded models). Each path ends in updateReservationDataFromOtherServer or
 * adjustTimeWindow. These set parked and outgoing CHE names, clear the no-reservations flag, shift
 * the available time window past overlapping reservations and count jobs that may be shifted.
 * Explanatory messages pile up in a caller-supplied map keyed by server key, and
 * isTemporalTzDeckingModelAllowed reads the configuration flag that selects the temporal mode.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.business.api.IArgoControlManager;
import com.talbero.argo.business.atoms.CheJobStepStateEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.optimization.portal.queueing.QueueJob;
import com.talbero.optimization.portal.queueing.QueueJob.JobDirection;
import com.talbero.optimization.portal.queueing.QueueServer;
import com.talbero.optimization.portal.queueing.QueueServer.QSKeyRecord;
import com.talbero.optimization.portal.queueing.QueueServerClass;
import com.talbero.optimization.portal.queueing.QueueServerReservationData;
import com.talbero.optimization.portal.queueing.QueueTimeWindow;
import com.talbero.optimization.portal.queueing.QueueingModel;
import com.talbero.optimization.portal.solver.IProblemSolver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Stateless helper: every result is written into the reservation data records, the returned map or
 * the caller's logging map, never into fields of this class.
 */
public class TransferZoneDeckerHelper extends BaseSessionPea implements ITransferZoneDeckerHelper {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<Serializable, QueueServerReservationData> populateTpDataMap(
			@NotNull TZDeckerJob inUnassignedJob,
			@NotNull IProblemSolver inProblemSolver, 
			@NotNull QueueingModel inQModel,
			boolean inTwinDeckingNeeded,
			Map<Serializable, List<String>> inCachedLoggingMap,
            boolean inIsTemporalModelEnabled) {

		// One entry per server, keyed by the server's serializable key; two servers with equal
		// keys would leave only the later record.
		Map<Serializable, QueueServerReservationData> reservationDataMap = new HashMap<Serializable, QueueServerReservationData>();	
		for (QueueServer server : inQModel.getServers()) {
			TZDeckerServer pairedServer = null;
			TZDeckerServer currentServer = (TZDeckerServer) server;
			// Adjacent and paired lookups may yield null; the methods called below check for null
			// before using them.
			TZDeckerServer adjacentServer = (TZDeckerServer) inQModel.getServerByKeyRecord(currentServer.getAdjacentServerKeyRecord());
			if(inTwinDeckingNeeded) {
				// Without twin decking the paired server stays null, which lets
				// considerCurrentServerReservations skip every paired-server check.
				pairedServer = (TZDeckerServer) inQModel.getServerByKeyRecord(currentServer.getPairedServerKeyRecord());
			}

			// A fresh record per server keeps flags, CHE names and the time window from leaking
			// between servers.
			TZDeckerServerReservationData reservationData = new TZDeckerServerReservationData();

            // In the non-temporal mode the window stays unset and adjustTimeWindow is never
            // reached, so only the no-reservations flag is meaningful.
            if (inIsTemporalModelEnabled) {
                reservationData.setAvailableTimeWindow(inUnassignedJob.getReservationWindow());
            }
			// The current server goes first because considerCurrentServerReservations sets parked
			// CHE data unconditionally. updateReservationDataFromOtherServer only fills it when
			// still empty, so the current server's values win over those of blockers.
			considerCurrentServerReservations(inProblemSolver, inQModel, inTwinDeckingNeeded, currentServer, pairedServer, adjacentServer, reservationData, inUnassignedJob.isBasicLengh40(), inCachedLoggingMap, inIsTemporalModelEnabled);

			// Blocking-server records are walked only in non-grounded models; grounded models get
			// their adjacent-stack checks inside considerBlockingServerReservations instead.
			if (!inQModel.isGrounded()) {

				List<QSKeyRecord> blockingServerRecords = currentServer.getBlockingServerRecords();

				for (QSKeyRecord blockingServerKeyRecord : blockingServerRecords) {
					//	Current server occupies same bay/slot as server we're considering. Already been taken into account
					if (blockingServerKeyRecord.getKey().equals(currentServer.getKey()) && blockingServerKeyRecord.getTier() == currentServer.getTier()) {
						continue;
					}

					// A key record with no matching server gives null, which
					// updateReservationDataFromOtherServer ignores.
					TZDeckerServer blockingServer = (TZDeckerServer) inQModel.getServerByKeyRecord(blockingServerKeyRecord);

					updateReservationDataFromOtherServer(inProblemSolver, currentServer, pairedServer, adjacentServer, blockingServer, reservationData, inUnassignedJob.getDirection(), inCachedLoggingMap, inIsTemporalModelEnabled);
				}
			}

			considerBlockingServerReservations(inProblemSolver, inQModel, inTwinDeckingNeeded, currentServer, pairedServer, adjacentServer, reservationData, inUnassignedJob.isBasicLengh40(), inUnassignedJob.getDirection(), inCachedLoggingMap, inIsTemporalModelEnabled);

			reservationDataMap.put(server.getSerializableKey(), reservationData);
		}

		return reservationDataMap;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void considerBlockingServerReservations(
			@NotNull IProblemSolver inProblemSolver,
            @NotNull QueueingModel inQModel,
            boolean inTwinDeckingNeeded,
            @NotNull TZDeckerServer inCurServer,
            TZDeckerServer inPairedServer,
            TZDeckerServer inAdjacentServer,
            TZDeckerServerReservationData inReservationData,
			boolean inIsDecking40,
			QueueJob.JobDirection inDirection,
			Map<Serializable, List<String>> inCachedLoggingMap,
			boolean inIsTemporalModelEnabled ){

		// Every server in the model is scanned for each current server, so populateTpDataMap does
		// work proportional to the square of the server count.
		for (QueueServer server : inQModel.getServers()) {
			TZDeckerServer tzDeckerServer = (TZDeckerServer) server;
			
			// Stays false unless twin decking is requested, so only the length test below can then
			// trigger a conflict.
			boolean considerCurrentTwinDecking = false;
			if (inTwinDeckingNeeded){
				//	The case where we already checked for twin decking possibility for the adjacent server and found one. 
				//	As such, there's no way for it to get a 40' reservation that would conflict with the current job
				considerCurrentTwinDecking = !serverHasTwinOrNoReservations(inQModel, tzDeckerServer);
			}
			
			// The text only ends up in log messages; it does not change which reservations count.
			String strErrorDescr = inTwinDeckingNeeded ? "DISALLOWING TWIN DECKING ABOVE" : "DIFFERENT CONTAINER LENGTH";
			
			//	Consider other tiers of the current server's stack for 20'/40' mismatches and outbound reservations
			if (!tzDeckerServer.getKey().equals(inCurServer.getKey()) || tzDeckerServer.getTier() == inCurServer.getTier()) {}

			else {
				// This branch runs only for servers in the current server's stack (same key) at
				// another tier. Only the first reservation of such a server is examined.
				if(!tzDeckerServer.getReservations().isEmpty()){
					TZDeckerJob tzDeckerServerReservation = (TZDeckerJob)tzDeckerServer.getReservations().get(0);
					// Conflict when lengths differ, for example decking a 40' job into a stack
					// whose other tier holds a 20' reservation, or when that tier's 20' job has no
					// twin next door.
					if (tzDeckerServerReservation.isBasicLengh40() != inIsDecking40 || considerCurrentTwinDecking) {
						String jobDirStr = JobDirection.INBOUND.equals(tzDeckerServerReservation.getDirection()) ? "INBOUND" : 
							(JobDirection.OUTBOUND.equals(tzDeckerServerReservation.getDirection()) ? "OUTBOUND" : "UNDEFINED");
						addCachedLoggingForServer(inCachedLoggingMap, inCurServer.getSerializableKey(), "Server " + server.getName() + " (" + jobDirStr + ")"+  " has reservation " 
								+ tzDeckerServerReservation.getClientKey()
								+ " (urgency "+ tzDeckerServerReservation.getUrgency() + ") " 
								+ strErrorDescr + " during " + tzDeckerServerReservation.getReservationStart().toString() + " - " + tzDeckerServerReservation.getReservationEnd().toString());
						updateReservationDataFromOtherServer(inProblemSolver, inCurServer, inPairedServer, inAdjacentServer, tzDeckerServer, inReservationData, inDirection, inCachedLoggingMap, inIsTemporalModelEnabled);
					}
				}
				// Independent of the length test above, so one reservation can trigger both and be
				// folded in twice.
				if(!tzDeckerServer.getReservations().isEmpty()){
					TZDeckerJob tzDeckerServerReservation = (TZDeckerJob)tzDeckerServer.getReservations().get(0);
					if(JobDirection.OUTBOUND == tzDeckerServerReservation.getDirection()) {
						// Together with the outer test this fires for an outbound reservation when
						// the requested job is not outbound, that is inbound or without direction.
						if(JobDirection.OUTBOUND == tzDeckerServerReservation.getDirection() && tzDeckerServerReservation.getDirection() != inDirection){
							String jobDirStr = JobDirection.INBOUND.equals(tzDeckerServerReservation.getDirection()) ? "INBOUND" : 
								(JobDirection.OUTBOUND.equals(tzDeckerServerReservation.getDirection()) ? "OUTBOUND" : "UNDEFINED");
							addCachedLoggingForServer(inCachedLoggingMap, inCurServer.getSerializableKey(), "Server " + tzDeckerServer.getName() + " has OUTBOUND reservation " 
									+ tzDeckerServerReservation.getClientKey() 
									+ " (urgency "+ tzDeckerServerReservation.getUrgency() + ") "
									+ "that would be blocked by requested reservation " + " during " + tzDeckerServerReservation.getReservationStart().toString() + " - " + tzDeckerServerReservation.getReservationEnd().toString());
							updateReservationDataFromOtherServer(inProblemSolver, inCurServer, inPairedServer, inAdjacentServer, tzDeckerServer, inReservationData, inDirection, inCachedLoggingMap, inIsTemporalModelEnabled);
						}
					}
				}
			}

			// Adjacent-stack checks apply only to grounded models; non-grounded models already
			// handled their neighbours through blocking-server records.
			if (!inQModel.isGrounded()) {
				continue;
			}
            else if (inAdjacentServer != null && tzDeckerServer.getKey().equals(inAdjacentServer.getKey()) && tzDeckerServer.getTier() != inAdjacentServer.getTier()) {
				//	If we're grounded, create reservation if server is in the adjacent stack (but not the equivalent of the current server)
				if(!tzDeckerServer.getReservations().isEmpty()){
					// Same length/twin test as for the current stack, applied to other tiers of
					// the adjacent stack.
					TZDeckerJob tzDeckerServerReservation = (TZDeckerJob)tzDeckerServer.getReservations().get(0);
					if (tzDeckerServerReservation.isBasicLengh40() != inIsDecking40 || considerCurrentTwinDecking) {
						String jobDirStr = JobDirection.INBOUND.equals(tzDeckerServerReservation.getDirection()) ? "INBOUND" : 
							(JobDirection.OUTBOUND.equals(tzDeckerServerReservation.getDirection()) ? "OUTBOUND" : "UNDEFINED");
						addCachedLoggingForServer(inCachedLoggingMap, inCurServer.getSerializableKey(), "Adjacent server " + inAdjacentServer.getName() + " (" + jobDirStr + ")" + " has reservation in stack " 
								+ tzDeckerServerReservation.getClientKey()
								+ " (urgency "+ tzDeckerServerReservation.getUrgency() + ") " 
								+ strErrorDescr + " during " + tzDeckerServerReservation.getReservationStart().toString() + " - " + tzDeckerServerReservation.getReservationEnd().toString());
						updateReservationDataFromOtherServer(inProblemSolver, inCurServer, inPairedServer, inAdjacentServer, tzDeckerServer, inReservationData, inDirection, inCachedLoggingMap, inIsTemporalModelEnabled);
					}
				}
				// Skipped when the adjacent stack is the current stack, since that case was
				// handled above.
				if (!inCurServer.getKey().equals(tzDeckerServer.getKey())) {
					boolean curServerBlocksOtherServer = false;
					// Looks for the current server (key and tier) among the servers that block
					// this adjacent-stack server.
					for (QSKeyRecord serverkeyRecord : tzDeckerServer.getBlockingServerRecords()) {
						if ( serverkeyRecord.getKey().equals(inCurServer.getKey()) && serverkeyRecord.getTier() == inCurServer.getTier()) {
							curServerBlocksOtherServer = true; 
							break;
						}
					}
					
					// Only an inbound request that would sit over an outbound reservation counts
					// here, for example an inbound box above a container waiting to leave.
					if (curServerBlocksOtherServer && !tzDeckerServer.getReservations().isEmpty() && JobDirection.INBOUND.equals(inDirection) && JobDirection.OUTBOUND.equals(((QueueJob) tzDeckerServer.getReservations().get(0)).getDirection())) {
						TZDeckerJob tzDeckerServerReservation = (TZDeckerJob)tzDeckerServer.getReservations().get(0);
						String jobDirStr = JobDirection.INBOUND.equals(tzDeckerServerReservation.getDirection()) ? "INBOUND" : 
							(JobDirection.OUTBOUND.equals(tzDeckerServerReservation.getDirection()) ? "OUTBOUND" : "UNDEFINED");
						addCachedLoggingForServer(inCachedLoggingMap, inCurServer.getSerializableKey(), 
								"Selecting server " + inCurServer.getName() + " (" + jobDirStr + ")" + " is blocking OUTBOUND " + tzDeckerServerReservation.getClientKey() 
								+ " (urgency "+ tzDeckerServerReservation.getUrgency() + "), in server " 
								+ tzDeckerServer.getName() + " reserved " +  " during " + tzDeckerServerReservation.getReservationStart().toString() + " - " + tzDeckerServerReservation.getReservationEnd().toString());
						updateReservationDataFromOtherServer(inProblemSolver, inCurServer, inPairedServer, inAdjacentServer, tzDeckerServer, inReservationData, inDirection, inCachedLoggingMap, inIsTemporalModelEnabled);
					}
				}
			}
		}
	}
	
	/**
	 * Folds one blocking server into the record. It fills parked or outgoing CHE names if not yet
	 * set, then clears the no-reservations flag and shifts the time window according to the
	 * blocker's reservations.
	 */
	private void updateReservationDataFromOtherServer(
			IProblemSolver inProblemSolver,
			TZDeckerServer inBlockeeServer,
			TZDeckerServer inPairedServer,
			TZDeckerServer inAdjacentServer, 
			TZDeckerServer inBlockerServer,
			TZDeckerServerReservationData inReservationData, 
			QueueJob.JobDirection inDirection,
			Map<Serializable, List<String>> inCcachedLoggingMap, 
            boolean inIsTemporalModelEnabled) {
		
		// Null servers come from unresolved key records; they contribute nothing.
		if (inBlockeeServer == null || inBlockerServer == null) {
			return;
		}

		// First-wins: once a parked CHE is recorded, later blockers cannot replace it.
		if (inReservationData.getParkedCheName() == null) {
			if (inBlockerServer.getOccCheName() != null && !inBlockerServer.getOccCheName().isEmpty() && CheJobStepStateEnum.IDLE.getKey().equals(inBlockerServer.getOccCheJSS())) {
				inReservationData.setParkedCheName(inBlockerServer.getOccCheName());
				inReservationData.setParkedCheBatteryState(inBlockerServer.getOccCheBatteryState());
				inReservationData.setParkedCheIsCharging(inBlockerServer.getOccCheIsCharging());
			}
		}

		if (inReservationData.getOutgoingCheName() == null) {
			if (inBlockerServer.getOccCheName() != null && !inBlockerServer.getOccCheName().isEmpty() 
					&& !CheJobStepStateEnum.IDLE.getKey().equals(inBlockerServer.getOccCheJSS())) {
				// Unlike considerCurrentServerReservations, this name carries the job step state,
				// formatted as name, " JobStepState ", then the state key.
				inReservationData.setOutgoingCheName(inBlockerServer.getOccCheName() + " JobStepState " + inBlockerServer.getOccCheJSS());
			}
		}

		// A blocker without reservations changes neither the flag nor the window.
		if (!inBlockerServer.getReservations().isEmpty()) {
			if (!inIsTemporalModelEnabled) {
				// Non-temporal mode treats any reservation, past or future, as existing.
				inReservationData.setNoExistingReservations(false);
			} else {
				// Temporal mode counts only reservations ending after the current time.
				if (currentReservationExists(inBlockerServer.getReservations())) {
					inReservationData.setNoExistingReservations(false);
				}
                // When simultaneous double decking is allowed the blocker's reservations do not
                // push the window back.
                if (!isSimultaneousDoubleDeckingAllowed(inBlockeeServer, inBlockerServer, inDirection)) {
                    adjustTimeWindow(inProblemSolver, inBlockerServer.getReservations(), inReservationData);
                }
			}
		}
	}

    /**
     * True when at least one of the blocker's reservations permits both moves at once. That needs
     * distinct servers, a synchronous blockee with an asynchronous blocker, an outbound request
     * and an inbound reservation.
     */
    private boolean isSimultaneousDoubleDeckingAllowed(TZDeckerServer inBlockeeServer,
                                                       TZDeckerServer inBlockerServer, QueueJob.JobDirection inDirection) {

        // Double decking at the same time is allowed when a synchronous blockee meets an asynchronous blocker,
        // the requested move is outbound and the blocker's reservation is inbound
        for (QueueJob aJob : inBlockerServer.getReservations()) {
            // Reservations without a direction, or a null requested direction, never enable
            // simultaneous decking.
            if (inBlockeeServer != null && inBlockerServer != null && inDirection != null && aJob.getDirection() != null) {
                if (!inBlockeeServer.equals(inBlockerServer)) {
                    if ((inBlockeeServer.isSynchronous() && inBlockerServer.isAsynchronous())) {
                        if ((JobDirection.OUTBOUND.equals(inDirection) && JobDirection.INBOUND.equals(aJob.getDirection()))) {
                            return true;
                        }
                    }
                }
            }
        }
        // Also the result for a blocker with no reservations.
        return false;

    }

    /**
     * True if any reservation ends strictly after the current time; an empty list gives false.
     */
    private boolean currentReservationExists(List<QueueJob> inReservations) {

		for (QueueJob aJob : inReservations) {
			TZDeckerJob tzdJob = (TZDeckerJob) aJob;
			if (aJob.getReservationEnd().after(new Date())) {
				return true;
			}
		}

		return false;
	}

	//	Check if a server already has a 20' job scheduled, and if so, if its twin is scheduled in the adjacent server
	//	If there is such a twin decking scenario, we are free to schedule stuff
	private boolean serverHasTwinOrNoReservations(QueueingModel inQModel, TZDeckerServer inServer) {
		// Starts true, so an empty list or a 40' first reservation counts as free; only a 20'
		// first reservation needs a twin.
		boolean hasTwinOrNoReservation = true;
		List<QueueJob> curServerReservations = inServer.getReservations();
		if (!curServerReservations.isEmpty()) {
			TZDeckerJob firstJob = (TZDeckerJob) curServerReservations.get(0);
			if (!firstJob.isBasicLengh40()) {
				hasTwinOrNoReservation = false;
				// A missing adjacent record, adjacent server or adjacent reservation leaves the
				// result false for a 20' job.
				QSKeyRecord adjacentkeyRecord = inServer.getAdjacentServerKeyRecord();
				if (adjacentkeyRecord != null) {
					TZDeckerServer adjacentServer = (TZDeckerServer) inQModel.getServerByKeyRecord(adjacentkeyRecord);
					if (adjacentServer != null) {
						List<QueueJob> adjacentServerReservations = adjacentServer.getReservations();
						if (!adjacentServerReservations.isEmpty()) {
							TZDeckerJob adjacentServerJob = (TZDeckerJob) adjacentServerReservations.get(0);
							// The twin link may be recorded on either job: one job's paired key
							// must equal the other's client key.
							if (firstJob.getPairedJobKey() != null && firstJob.getPairedJobKey().equals(adjacentServerJob.getClientKey()) ||
									adjacentServerJob.getPairedJobKey() != null && adjacentServerJob.getPairedJobKey().equals(firstJob.getClientKey())) {
								hasTwinOrNoReservation = true;
							}
						}
					}
				}
			}
		}
		
		return hasTwinOrNoReservation;		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void considerCurrentServerReservations(
			@NotNull IProblemSolver inProblemSolver,
            @NotNull QueueingModel inQModel,
            boolean inNeedsTwinDecking,
            @NotNull TZDeckerServer inServer,
            TZDeckerServer inPairedServer,
            TZDeckerServer inAdjacentServer,
            TZDeckerServerReservationData inReservationData,
            boolean inDecking40,
            Map<Serializable, List<String>> inCcachedLoggingMap, 
            boolean inIsTemporalModelEnabled) {

		// Returns before touching the record, so it keeps only the window set by the caller.
		if (inServer == null || (inNeedsTwinDecking && inPairedServer == null)) { return; }

		// An idle CHE sitting on the server is recorded as parked.
		if (inServer.getOccCheName() != null && !inServer.getOccCheName().isEmpty() && CheJobStepStateEnum.IDLE.getKey().equals(inServer.getOccCheJSS())) {
			inReservationData.setParkedCheName(inServer.getOccCheName());
			inReservationData.setParkedCheBatteryState(inServer.getOccCheBatteryState());
			inReservationData.setParkedCheIsCharging(inServer.getOccCheIsCharging());
		}

		// The three parked-CHE checks run in sequence and each later match overwrites the earlier
		// one. Each of them writes the current server's CHE data.
		if (inNeedsTwinDecking && inServer.getOccCheName() != null && inPairedServer.getOccCheName() != null && !inPairedServer.getOccCheName().isEmpty() && inPairedServer.getOccCheJSS().equals(CheJobStepStateEnum.IDLE.getKey())) {
			inReservationData.setParkedCheName(inServer.getOccCheName());
			inReservationData.setParkedCheBatteryState(inServer.getOccCheBatteryState());
			inReservationData.setParkedCheIsCharging(inServer.getOccCheIsCharging());
		}

		if (inAdjacentServer != null && inAdjacentServer.getOccCheName() != null && !inAdjacentServer.getOccCheName().isEmpty() && inAdjacentServer.getOccCheJSS().equals(CheJobStepStateEnum.IDLE.getKey())) {
			inReservationData.setParkedCheName(inServer.getOccCheName());
			inReservationData.setParkedCheBatteryState(inServer.getOccCheBatteryState());
			inReservationData.setParkedCheIsCharging(inServer.getOccCheIsCharging());
		}

		// A non-idle CHE is recorded as outgoing by name only; later matches below overwrite it in
		// the same way.
		if (inServer.getOccCheName() != null && !inServer.getOccCheName().isEmpty()
				&& !CheJobStepStateEnum.IDLE.getKey().equals(inServer.getOccCheJSS())) {
			inReservationData.setOutgoingCheName(inServer.getOccCheName());
		}

		if (inNeedsTwinDecking && inServer.getOccCheName() != null && inPairedServer.getOccCheName() != null && !inPairedServer.getOccCheName().isEmpty()
				&& !CheJobStepStateEnum.IDLE.getKey().equals(inServer.getOccCheJSS())) {
			inReservationData.setOutgoingCheName(inServer.getOccCheName());
		}

		if (inAdjacentServer != null && inAdjacentServer.getOccCheName() != null && !inAdjacentServer.getOccCheName().isEmpty()
				&& !CheJobStepStateEnum.IDLE.getKey().equals(inServer.getOccCheJSS())) {
			inReservationData.setOutgoingCheName(inServer.getOccCheName());
		}

		// A fresh list gathers the reservations of the server, its twin partner and its neighbour,
		// leaving the servers' own lists unmodified.
		List<QueueJob> reservations = new ArrayList<>();
		if (!inServer.getReservations().isEmpty()) {
			reservations.addAll(inServer.getReservations());
		}

		if (inNeedsTwinDecking && !inPairedServer.getReservations().isEmpty()) {
			reservations.addAll(inPairedServer.getReservations());
		}

		// Skipped when the adjacent server is the paired one, whose reservations were already
		// added.
		if (inAdjacentServer != null && !inAdjacentServer.equals(inPairedServer)) {
			// In a grounded model a 20' job conflicts only with 40' reservations next door, which
			// also span this stack; each one is logged.
			if (inQModel.isGrounded() && !inDecking40) {
				for (QueueJob job : inAdjacentServer.getReservations()) {
					TZDeckerJob aTZDeckerJob = (TZDeckerJob) job;
					if (aTZDeckerJob.isBasicLengh40()) {
						String jobDirStr = JobDirection.INBOUND.equals(job.getDirection()) ? "INBOUND" : 
							(JobDirection.OUTBOUND.equals(job.getDirection()) ? "OUTBOUND" : "UNDEFINED");
						addCachedLoggingForServer(inCcachedLoggingMap, inServer.getSerializableKey(), "Server " + inAdjacentServer.getName() + " (" + jobDirStr + ") has 40' reservation " 
								+ job.getClientKey() 
								+ " (urgency "+ job.getUrgency() + ") " 
								+ " during " + job.getReservationStart().toString() + " - " + job.getReservationEnd().toString());
						reservations.add(job);
					}
				}
			}
			else if (!inAdjacentServer.getReservations().isEmpty()) {
				reservations.addAll(inAdjacentServer.getReservations());
			}
		}

        // Without the temporal model any gathered reservation marks the server as reserved.
        if (!inIsTemporalModelEnabled) {
            if (!reservations.isEmpty()) {
				inReservationData.setNoExistingReservations(false);
			}
		} else {
			// The temporal model instead moves the window past overlapping reservations, and
			// adjustTimeWindow clears the flag itself.
			adjustTimeWindow(inProblemSolver, reservations, inReservationData);
		}
	}
	
	/**
	 * Slides the record's window forward past each overlapping reservation while keeping its
	 * length. Reservations that may themselves still move are counted instead, and the count is
	 * added to the record's shifted-job total.
	 */
	private void adjustTimeWindow(IProblemSolver inProblemSolver, List<QueueJob> inReservations, TZDeckerServerReservationData inReservationData) {
		QueueTimeWindow curServerAvailableTimeWindow = inReservationData.getAvailableTimeWindow();
		// The window is replaced by a new object, so the setStartAndEndTimesFrom call below does
		// not alter the window object that was stored before, such as the job's reservation
		// window.
		QueueTimeWindow theTimeWindow = curServerAvailableTimeWindow != null ? new QueueTimeWindow(curServerAvailableTimeWindow.getStart(), curServerAvailableTimeWindow.getEnd()) : null;
		inReservationData.setAvailableTimeWindow(theTimeWindow);
		
		//	Cache the duration of the available time window. If we're shifting our time window forward, we'll just advance the end date
		//	by this duration
		long resultWindowDuration = theTimeWindow != null ? (theTimeWindow.getEnd().getTime() - theTimeWindow.getStart().getTime()) : 0;

		// The cast requires the solver's context to implement the transfer-zone decker context
		// interface.
		ITransferZoneDeckerSolveContext theSolveContext = (ITransferZoneDeckerSolveContext)inProblemSolver.getSolveContext();
		// When transferring into a stowage block no reservation is treated as movable, so every
		// overlap shifts the window.
		boolean transferringIntoStowageBlock = theSolveContext.getTransferringIntoStowageBlock();
		
		// Holds overlapping jobs that start beyond the immobile horizon; they are judged after the
		// window reaches its final position.
		List<QueueJob> potentiallyShiftedJobs = new ArrayList<QueueJob>();

		for (QueueJob aJob : inReservations) {
			TZDeckerJob tzdJob = (TZDeckerJob) aJob;
			// Reservations ending after now clear the flag even when they do not overlap the
			// window.
			if (aJob.getReservationEnd().after(new Date())) {
				inReservationData.setNoExistingReservations(false);
			}

			//	Skip reservations that don't overlap the time window
			if (theTimeWindow == null || theTimeWindow.getEnd().before(aJob.getReservationStart()) || theTimeWindow.getStart().after(aJob.getReservationEnd())) {
				// Windows and reservations that only touch at an endpoint still count as
				// overlapping, since before and after are strict.
				continue;
			}
			
			else if (!transferringIntoStowageBlock && aJob.getClientKey() != null) {
				//	Real jobs starting beyond the immobile job time horizon may still be shifted;
				//	they are counted instead of moving the time window
				long theImmobileJobTimeHorizon = getImmobileJobTimeHorizon(inProblemSolver, tzdJob);
				Date now = new Date();
				// The horizon is read as seconds and converted to milliseconds before being added
				// to the current time.
				if (aJob.getReservationStart().after(new Date(now.getTime() + theImmobileJobTimeHorizon * 1000))) {
					potentiallyShiftedJobs.add(aJob);
					continue;
				}
			}

			// The window restarts at the reservation's end and keeps its length. Example: window
			// 10:00–10:30 and reservation 10:20–10:45 give a window of 10:45–11:15. Reservations
			// are processed once in list order, each tested against the window as moved by those
			// before it.
			Date newStart = aJob.getReservationEnd();
			long newTime = newStart.getTime() + resultWindowDuration;
			Date newEnd = new Date(newTime);
			QueueTimeWindow newTimeWindow = new QueueTimeWindow(newStart, newEnd);
			theTimeWindow.setStartAndEndTimesFrom(newTimeWindow);
		}
		
		// With a null window nothing was collected, so the loop below never dereferences the
		// missing window.
		int numShifted = 0;
		
		for (QueueJob aJob : potentiallyShiftedJobs) {
			// A movable job still conflicts if it ends after the final window start. Example:
			// window moved to 10:45 and a job ending at 11:00 is counted.
			if (inReservationData.getAvailableTimeWindow().getStart().before(aJob.getReservationEnd())) {
				++numShifted;
			}
		}
		// Accumulates, because the same record can pass through this method several times, once
		// for its own server and once per conflicting blocker.
		inReservationData.setNumShiftedJobs(inReservationData.getNumShiftedJobs() + numShifted);			
	}
	
	/**
	 * Looks up a per-job time horizon from the decker parameters, keyed by the job's move kind,
	 * its direction and the traffic regime stored for the undefined transfer-type request.
	 */
	private long getImmobileJobTimeHorizon(IProblemSolver inProblemSolver, TZDeckerJob inTzdJob) {
		ITransferZoneDeckerDataProvider dataProvider = (ITransferZoneDeckerDataProvider) inProblemSolver.getDataProvider();
		ITZDeckerParamsProvider parameterProvider = (ITZDeckerParamsProvider) dataProvider.getBaseTZDeckerParamsProvider();
		
		WiMoveKindEnum jobMoveKind = dataProvider.getJobMoveKind(inTzdJob.getClientKey());
		boolean jobIsInbound = JobDirection.INBOUND.equals(inTzdJob.getDirection());
		String undefinedTransferType = QueueServerClass.getUndefinedTransferTypeRequest().getPreferrableTransferTypeAsString();
		// The data provider and parameter provider must implement the transfer-zone decker
		// interfaces or the casts above fail.
		long timeHorizon = parameterProvider.getTZDeckerParameter("THSHSH", (QueueingModel.TrafficRegime) dataProvider.getTrafficRegimes().get(undefinedTransferType), jobMoveKind, jobIsInbound, false);
		return timeHorizon;
	}

	/**
	 * Appends a message to the server's list, creating the list on first use; the map itself must
	 * be non-null.
	 */
	private static void addCachedLoggingForServer(Map<Serializable, List<String>> inCcachedLoggingMap, Serializable inServerKey,
			String inStringToLog) {

		List<String> logDataForServer = inCcachedLoggingMap.get(inServerKey);

		if (logDataForServer != null) {
			logDataForServer.add(inStringToLog);
		}
		else {
			List<String> aLogList = new ArrayList<String>();
			aLogList.add(inStringToLog);
			inCcachedLoggingMap.put(inServerKey, aLogList);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isTemporalTzDeckingModelAllowed(IProblemSolver inProblemSolver) {
		// The configuration id comes from the control manager bean looked up by name.
		IArgoControlManager controlmanager = (IArgoControlManager) Roastery.getBean("controlManager");
		String temporalModelAllowedStr = inProblemSolver.getConfigurationProvider().getConfigValue(controlmanager.getConfigurationIdControlTzDeckerTemporalModel());
		// Only a value of "TRUE" in any letter case enables the model; null or any other value
		// gives false.
		return "TRUE".equalsIgnoreCase(temporalModelAllowedStr);
	}
}
