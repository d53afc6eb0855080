package com.talbero.yard.business.model;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.yard.business.YardTestUtils;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * This class contains test cases that will be used in other classes that extend this one.
 *
 */

public abstract class AbstractPrestageRailObjectSaTestSuite extends BaseYardTestCase {

	/**
	 * Fixed names shared by setup and assertions, so every check finds the entities that setup
	 * created.
	 */
	protected static final String TRACK_PLAN_NAME = "TPN";
	protected static final String RAIL_TZ_BLOCK_1 = "RL1";
	protected static final String PRESTAGE_GROUP_NAME = "PSG";
	

	public AbstractPrestageRailObjectSaTestSuite( String inS )
	{
		super( inS );
	}

	/**
	 * Utility method to setup Stack Block with Prestage Location test.
	 * Sets up parent Track Plan, 1 Prestage Group with a Prestage Location for Rail TZ Block1
	 * 
	 */
	protected void setUpStackBlockWithPrestageLocationTest()
	{
		// The lambda runs inside a yard session, and throwIfError turns any failure into a test
		// failure.
		sessionForYard1111().invokeRunnable(() -> {
				final YardBinModel ybm = YardTestUtils.getYardBinModel();
				assertNotNull( ybm );
				final long abnGkey = ybm.getAbnGkey();

				//trackPlan
				TrackPlan trackPlan = TrackPlan.findTrackPlanFromParentBinAndName( ybm, TRACK_PLAN_NAME );
				// Leftover prestage groups and locations from an earlier run are removed before
				// the track plan is reused.
				if ( trackPlan != null )
					purgeTrackPlanPrestageEntities( trackPlan );
				trackPlan = TrackPlan.findOrCreateTrackPlan( ybm, TRACK_PLAN_NAME );
				assertNotNull( trackPlan );

				//Prestage Group - add the prestage location for the block
				final PrestageGroup psg = PrestageGroup.createPrestageGroup( trackPlan, PRESTAGE_GROUP_NAME );
				assertNotNull( psg );

				final HibernateApi hibernateApi = Roastery.getHibernateApi();
				DomainQuery dq = QueryUtils.createDomainQuery( "StackBlock" )
						.addDqPredicate( PredicateFactory.eq( BinField.ABN_PARENT_BIN, abnGkey ) )
						.addDqPredicate( PredicateFactory.eq( AbstractBlock.getBlockCodeMetaFieldId(), RAIL_TZ_BLOCK_1 ) );
				// The show-all filter also matches obsolete blocks, so inactive leftovers of RL1
				// are deleted too.
				dq.setFilter( ObsoletableFilterFactory.createShowAllFilter() );

				final MessageCollector mc = MessageCollectorFactory.createMessageCollector();

				final Serializable[] spotGkeys = hibernateApi.findPrimaryKeysByDomainQuery( dq );
				// Blocks are deleted before findOrCreateStackBlock so the test starts from a
				// freshly created block.
				for ( Serializable gkey : spotGkeys )
					AbstractBin.deleteBinAndOwnedObjects( gkey, mc, true );

				final StackBlock testRailTZ = StackBlock.findOrCreateStackBlock( ybm, RAIL_TZ_BLOCK_1 );
				assertNotNull( testRailTZ );			
				PrestageLocation psl = PrestageLocation.createPrestageLocation( psg, testRailTZ );
				assertNotNull( psl );
		} ).throwIfError();
	}

	/**
	 * Delete the prestage groups and their prestage locations of the given track plan.
	 * @param inTrackPlan the parent track plan
	 */
	protected static void purgeTrackPlanPrestageEntities( TrackPlan inTrackPlan )
	{
		List<PrestageGroup> prestageGroupList = PrestageGroup.findAllPrestageGroupsForTrackPlan( inTrackPlan );
		for ( PrestageGroup psg : prestageGroupList )
		{
			List<PrestageLocation> prestageLocationList = PrestageLocation.findAllPrestageLocationsForGroup( psg, false );
			for ( PrestageLocation psl : prestageLocationList )
			{
				HibernateApi.getInstance().getCurrentSession().delete( psl );
			}
			HibernateApi.getInstance().getCurrentSession().delete( psg );
			// The flush runs once per group, after that group's locations and the group itself are
			// deleted.
			HibernateApi.getInstance().flush();
		}
	}

	/**
	 * Obsolete the given Stack Block
	 * 
	 * @param inStackBlock
	 *            Stack Block ID
	 * 
	 */
	protected void assertObsoleteActiveStackBlock( @NotNull final String inStackBlock )
	{
		sessionForYard1111().invokeRunnable(() -> {
				final YardBinModel ybm = YardTestUtils.getYardBinModel();
				assertNotNull( ybm );
				// The result is discarded; the call only fails with a NullPointerException if the
				// model has no gkey.
				ybm.getAbnGkey().longValue();
				final StackBlock stackBlock = StackBlock.findStackBlock( ybm, inStackBlock );
				assertNotNull( stackBlock );
				AbstractBin.deleteBinAndOwnedObjects( stackBlock.getAbnGkey(), false );
		} ).throwIfError();
	}

	/**
	 * Verify the status of StackBlock with Prestage Location
	 * 
	 * @param inStackBlock
	 *            the name of the StackBlock
	 * @param inExpectedStackBlockLifeCycleState
	 *            expected life cycle state of the StackBlock
	 * @param inExpectedPslLifeCycleState
	 *            expected life cycle state of the the assigned PrestageLocation
	 * 
	 */
	protected void assertStackBlockWithPrestageLocationStatus( @NotNull final String inStackBlock,
														 @NotNull final LifeCycleStateEnum inExpectedStackBlockLifeCycleState,
														 @NotNull final LifeCycleStateEnum inExpectedPslLifeCycleState )
	{
		sessionForYard1111().invokeRunnable(() -> {
				final YardBinModel ybm = YardTestUtils.getYardBinModel();
				assertNotNull( ybm );
				//TrackPlan
				TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan( ybm, TRACK_PLAN_NAME );
				assertNotNull( trackPlan );
				
				PrestageGroup psg = PrestageGroup.findPrestageGroupFromTrackPlanAndName( trackPlan, PRESTAGE_GROUP_NAME );
				assertNotNull( psg );

				// The third argument follows the expected state: it is true only when the block is
				// expected to be ACTIVE.
				final StackBlock stackBlock = StackBlock.findStackBlock( ybm, inStackBlock, LifeCycleStateEnum.ACTIVE.equals( inExpectedStackBlockLifeCycleState ) );
				assertNotNull( stackBlock );
				PrestageLocation psl;
				// An obsolete block cannot be used to look up its location, so the group must hold
				// exactly one location.
				if ( LifeCycleStateEnum.ACTIVE.equals( inExpectedStackBlockLifeCycleState ) )
					 psl = PrestageLocation.findPrestageLocationFromGroupAndBlock( psg, stackBlock, true );
				else
				{
					List<PrestageLocation> pslList = PrestageLocation.findAllPrestageLocationsForGroup( psg, false );
					assertNotNull( pslList );
					assertTrue( pslList.size() == 1 );
					psl = pslList.get( 0 );
				}		
				assertNotNull( psl );

				// Verify PrestageLocation status
				assertTrue( inExpectedPslLifeCycleState.equals( psl.getLifeCycleState() ) );
		} ).throwIfError();
	}

	/**
	 * Verify the status of PrestageGroup with PrestageLocation
	 * 
	 * @param inExpectedPrestageGroupLifeCycleState
	 *            expected life cycle state of the PrestageGroup
	 * @param inExpectedPrestageLocationLifeCycleState
	 *            expected life cycle state of the PrestageLocation
	 */
	protected void assertPrestageGroupWithPrestageLocationStatus( @NotNull final LifeCycleStateEnum inExpectedPrestageGroupLifeCycleState,
															@NotNull final LifeCycleStateEnum inExpectedPrestageLocationLifeCycleState )
	{
		sessionForYard1111().invokeRunnable(() -> {
				final YardBinModel ybm = YardTestUtils.getYardBinModel();
				assertNotNull( ybm );
				//TrackPlan
				TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan( ybm, TRACK_PLAN_NAME );
				assertNotNull( trackPlan );

				//PrestageGroup
				PrestageGroup psg;
				// For a non-active group the lookup by name is skipped, and the first group of the
				// track plan is used instead.
				if ( LifeCycleStateEnum.ACTIVE.equals( inExpectedPrestageGroupLifeCycleState ) )
					psg = PrestageGroup.findPrestageGroupFromTrackPlanAndName( trackPlan, PRESTAGE_GROUP_NAME );
				else
				{
					List<PrestageGroup> psgList = PrestageGroup.findPrestageGroupsForTrackPlan( trackPlan.getAbnGkey(), false );
					assertNotNull( psgList );
					// get(0) throws IndexOutOfBoundsException when the list is empty, so at least
					// one group must exist.
					psg = psgList.get( 0 );
				}
				assertNotNull( psg );

				//Prestage Location
				List<PrestageLocation> pslList;
				if ( LifeCycleStateEnum.ACTIVE.equals( inExpectedPrestageGroupLifeCycleState ) )
					 pslList = PrestageLocation.findAllPrestageLocationsForGroup( psg, true );
				else
					 pslList = PrestageLocation.findAllPrestageLocationsForGroup( psg, false );
				assertNotNull( pslList );
				// Only the first location is checked, and an empty list throws
				// IndexOutOfBoundsException.
				PrestageLocation psl = pslList.get( 0 );
					assertNotNull( psl );
					assertTrue( inExpectedPrestageLocationLifeCycleState.equals( psl.getLifeCycleState() ) );
		} ).throwIfError();
	}
}
