/*
 * Runs a decking solve for a DeckingRequest and wraps the result in a DeckingResponse.
 * invokeDecker builds the solve context with createSolveContext, starts a solver client configured
 * from the database by problem type id, and blocks on client.get(). It then stamps every chosen
 * slot with the elapsed wait time. Failures surface as unchecked exceptions: solver-reported
 * failures go through rethrowWithRootCause, execution failures are rethrown as their cause, and an
 * interrupt cancels the client and restores the thread's interrupt flag.
 */
package com.talbero.yard.testharness.decking;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.optimization.portal.ISolveContext;
import com.talbero.optimization.portal.solver.IProblemSolver;
import com.talbero.optimization.portal.solver.IProblemSolverClient;
import com.talbero.optimization.portal.solver.events.ISolveStatusEvent;
import com.talbero.yard.business.atoms.YardProblemTypeEnum;
import com.talbero.yard.business.decking.IntraBlockDeckerSolveContext;
import com.talbero.yard.business.decking.SlotChoiceCompletionEvent;
import com.talbero.yard.business.layout.IBlockRange;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.log4j.Logger;

/**
 * Static holder for calls to the decking service
 *
 */
public class DeckingCalls
{
	private static final Logger LOGGER = Logger.getLogger( DeckingCalls.class );

	public static DeckingResponse invokeDecker( DeckingRequest inRequest, UserContext inYardContext )
	{
		DeckingResponse response = new DeckingResponse( inRequest );
		YardProblemTypeEnum problemType = inRequest.findResource( DeckingRequest.DECKING_TYPE );
		ISolveContext solveContext = createSolveContext( inRequest );

		IProblemSolverClient client = IProblemSolver.newBuilderFromDatabase( inYardContext, problemType.getId(), solveContext )
		                                            .buildClientAndStart();

		// The solver is recorded on the response before waiting, as soon as the client has
		// started.
		response.setProblemSolver( client.getProblemSolver() );

		try
		{
			// The mark is taken after the client starts, so elapsed measures only the blocking
			// wait in get.
			long mark = System.currentTimeMillis();
			ISolveStatusEvent event = client.get();

			if (event.isFailure())
			{
				rethrowWithRootCause( event.getMessages() );
			}

			// The cast requires the solver to finish with a SlotChoiceCompletionEvent; any other
			// type throws ClassCastException.
			SlotChoiceCompletionEvent e = (SlotChoiceCompletionEvent) event.getCompletionEvent();
			// Math.max keeps elapsed at zero or above if the wall clock steps backwards during the
			// wait.
			long elapsed = Math.max( System.currentTimeMillis() - mark, 0 );
			response.setCompletionEvent( e );
			// Every candidate in every slot list gets the same elapsed value.
			e.getChosenSlotMap()
			 .values()
			 .stream()
			 .flatMap( Collection::stream )
			 .forEach( c -> c.setExecutionTime( elapsed ) );

			return response;
		}
		catch (ExecutionException e)
		{
			// An unchecked cause is rethrown as it is; only a checked cause gets the
			// RuntimeException wrapper.
			Throwables.throwIfUnchecked( e.getCause() );
			// checked cause
			throw new RuntimeException( e.getCause() );
		}
		catch (InterruptedException e)
		{
			String message = "thread is interrupted while waiting for " + problemType;
			LOGGER.warn( message );
			// The solve is cancelled with interruption first, then the interrupt flag is set again
			// so callers up the stack can still see it.
			client.cancel( true );
			Thread.currentThread().interrupt();
			throw new RuntimeException( message, e );
		}
	}

	/**
	 * Always throws. It takes the first Throwable among the collected messages and unwraps one
	 * level of cause. Without any Throwable, it throws a RuntimeException carrying the compact
	 * message text.
	 */
	static void rethrowWithRootCause( MessageCollector inMessageCollector )
	{
		// look for exception cause
		final Throwable t = inMessageCollector.getMessages()
		                                      .stream()
		                                      .filter( Throwable.class::isInstance )
		                                      .map( Throwable.class::cast )
		                                      .map( th -> th.getCause() != null ? th.getCause() : th )
		                                      .findFirst()
		                                      .orElseGet( () -> new RuntimeException( inMessageCollector.toCompactString() ) );

		Throwables.throwIfUnchecked( t );
		throw new RuntimeException( t );
	}

	public static ISolveContext createSolveContext( DeckingRequest inRequest )
	{
		// The gkey set is copied into a list, and an empty request fails here with
		// IllegalArgumentException.
		List<Serializable> ufvGkeys = Lists.newArrayList( inRequest.findResource( DeckingRequest.UFV_GKEYS ) );
		Preconditions.checkArgument( !ufvGkeys.isEmpty(), "decking request does not have any UFV gkeys" );
		// The range supplies the bay and cell bounds below. It is set together with BLOCK_GKEY by
		// withBlockRange, which rejects null for both.
		IBlockRange range = inRequest.findResource( DeckingRequest.BLOCK_RANGE );
		final Long blockGkey = inRequest.findResource( DeckingRequest.BLOCK_GKEY );

		// The rehandle flag is true only for REHANDLE_DECKER. The time frame falls back to CURRENT
		// and considering allocations falls back to false when the request leaves them unset.
		return new IntraBlockDeckerSolveContext( ufvGkeys,
		                                         blockGkey,
		                                         range.getFirstBayIndex(),
		                                         range.getLastBayIndex(),
		                                         range.getFirstCellIndex(),
		                                         range.getLastCellIndex(),
		                                         Lists.newArrayList(),
		                                         null,
		                                         inRequest.findResource( DeckingRequest.TIME_FRAME, TimeFrame.CURRENT ),
		                                         false,
		                                         YardProblemTypeEnum.REHANDLE_DECKER.equals( inRequest.findResource( DeckingRequest.DECKING_TYPE ) ),
		                                         false,
		                                         false,
		                                         false,
		                                         0,
		                                         -1,
		                                         false,
		                                         inRequest.findResource( DeckingRequest.CONSIDER_ALLOCATIONS, false ),
		                                         false );
	}
}
