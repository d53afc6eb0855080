/*
 * Writes a TrackPlanModel into the yard's bin model as four separate persistence transactions: the
 * track plan, its tracks with twenty spots each, one transfer-zone stack block per TZ builder, and
 * a prestage group holding those blocks. Later steps reload the track plan by the gkey the first
 * step stores in the model, and the prestage step reloads each block by the gkey the TZ step
 * stores on its builder, so the steps must run in this order. Most entities are fetched with
 * find-or-create calls.
 */
package com.talbero.yard.testharness;

import com.google.common.base.Preconditions;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.resolver.N4Resolver;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinType;
import com.talbero.yard.YardField;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.model.PrestageGroup;
import com.talbero.yard.business.model.PrestageLocation;
import com.talbero.yard.business.model.RailTrack;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.TrackSpot;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.business.model.YardBinModel;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.junit.Assert;

/**
 * <p>
 * A writer class for TrackPlanModel.
 * </p>
 */
public class TrackPlanModelWriter implements N4Resolver {
	private TrackPlanModel _trackPlanModel;
	private UserContext _userContext;


	public TrackPlanModelWriter(TrackPlanModel inTrackPlanModel, UserContext inUserContext) {
		this._trackPlanModel = inTrackPlanModel;
		this._userContext = inUserContext;
	}

	/**
	 * Each step runs in its own PersistenceTemplate call, and throwIfError stops the chain at the
	 * first failure. The model is marked written before any step runs, so a failed write cannot be
	 * retried with the same model.
	 */
	public void writeModelToDatabase() {
		// Each step opens its own transaction, so this must be called with no transaction bound to
		// the thread.
		Preconditions.checkState(!TransactionParms.isBound(), "cannot be called from inside a transaction");

		//This will throw an assertion error if we've already been here...
		this._trackPlanModel.setWritten();

		//Write TrackPlan
		new PersistenceTemplate(this._userContext).invokeRunnable(this::writeTrackPlan).throwIfError();
		// Add tracks
		new PersistenceTemplate(this._userContext).invokeRunnable(this::writeTracks).throwIfError();
		//Write TZ Blocks
		new PersistenceTemplate(this._userContext).invokeRunnable(this::writeTzBlocks).throwIfError();
		//Write Prestage Groups/Locations
		new PersistenceTemplate(this._userContext).invokeRunnable(this::setupPrestageGroupAndLocation).throwIfError();
	}

	private void writeTrackPlan() {
		// The yard comes from the thread context and must already have a bin model, which the
		// YardFixture dependency is expected to provide.
		Yard yard = ContextHelper.getThreadYard();
		final AbstractBin aBin = yard.getYrdBinModel();
		Assert.assertNotNull(aBin);

		final YardBinModel yardModel = YardBinModel.downcast(aBin);
		final TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan(yardModel, this._trackPlanModel.getTrackPlanName());

		final Object binLevel = trackPlan.getFieldValue(BinField.ABN_BIN_LEVEL);
		// The plan must sit at bin level 2 of the bin hierarchy.
		Assert.assertTrue(new Long(2).equals(binLevel));

		//Set track plan gkey in model
		trackPlan.generateBinAncestors();
		// getTrackPlanGkey can return this value in the later steps only because setWritten
		// already ran.
		this._trackPlanModel.setTrackPlanGkey(trackPlan.getAbnGkey());
	}

	private void writeTracks() throws BizViolation {
		final TrackPlan trackPlan = (TrackPlan) getEntity(TrackPlan.class, this._trackPlanModel.getTrackPlanGkey());
		for(TrackPlanModel.RailTrackBuilder builder : this._trackPlanModel.getTracks()) {
			final RailTrack irt = RailTrack.findOrCreateRailTrack(trackPlan, builder.getTrackName());
			irt.generateBinAncestors();
			// putValueIfAbsent keeps any gkey already on the builder.
			builder.putValueIfAbsent(TrackPlanModel.TRACK_GKEY, irt.getAbnGkey());

			// Every track gets spots named "1" through "20", whatever the model says.
			for ( int i=1;i<=20;i++) {
				String trackSpotName = String.valueOf(i);
				final TrackSpot trackSpot = TrackSpot.findOrCreateTrackSpot(irt, trackSpotName);
				trackSpot.generateBinAncestors();
			}
		}
	}

	private void writeTzBlocks() {
		final TrackPlan trackPlan = (TrackPlan) getEntity(TrackPlan.class, this._trackPlanModel.getTrackPlanGkey());
		for( TrackPlanModel.RailTzBuilder builder : this._trackPlanModel.getTransferZones() ) {
			// Row count falls back to 10 when numberOfRows was never called; each block is one
			// column wide and starts at row 1, column 1.
			StackBlock tzBlock = setupTzBlock(trackPlan,builder.getTzName(),1,1,
					builder.findResource(TrackPlanModel.TZ_ROW_COUNT,10),1,TZBlockAssociationEnum.ROWLOW);
			// The next step reads this gkey back through getTzBlockGkey.
			builder.putValue(TrackPlanModel.TZ_BLOCK_GKEY, tzBlock.getAbnGkey());
		}

	}

	private void setupPrestageGroupAndLocation() {
		final TrackPlan trackPlan = (TrackPlan) getEntity(TrackPlan.class, this._trackPlanModel.getTrackPlanGkey());
		// The prestage group takes the track plan's name.
		final PrestageGroup pg = PrestageGroup.findOrCreatePrestageGroup(trackPlan,trackPlan.getAbnName());
		for( TrackPlanModel.RailTzBuilder builder : this._trackPlanModel.getTransferZones() ) {
			StackBlock tzBlock = (StackBlock) getEntity(StackBlock.class, builder.getTzBlockGkey());
			// One prestage location per TZ block, in builder order.
			PrestageLocation.updateOrCreatePrestageLocation(pg, tzBlock, null);
		}

	}

	private StackBlock setupTzBlock(@NotNull TrackPlan inTrackPlan,@NotNull String inTZBlockName,
									int inTZStartRow,int inTZStartColumn,int inTZRows,int inTZColumns,
									@NotNull TZBlockAssociationEnum inTZBlockAssociationType) {
		StackBlock tzBlock = YardTestUtils.findOrCreateStackBlock(inTZBlockName, YardTestUtils.getDefaultStraddleTZBlockFieldChanges());
		Assert.assertNotNull(tzBlock);
		tzBlock.setFieldValue(YardField.STKBLK_DIRECTION, CompassDirectionEnum.NORTH);
		// End row and column are inclusive: start row 1 with 10 rows gives rows 1 to 10, and one
		// column gives columns 1 to 1.
		YardTestUtils.createOrUpdateSectionsAndStacks(tzBlock, inTZStartRow, inTZStartRow+inTZRows-1,
				inTZStartColumn, inTZStartColumn+inTZColumns-1,
				YardTestUtils.getDefaultStraddleTZSectionFieldChanges(), true);
		// Rotation is applied after sections and stacks exist, since the decision reads the
		// block's row and column range.
		tzBlock.updateStkblkGeometryRotation(rotateTzBlockToKeepParallelToTrack(tzBlock) ? Math.PI / 2 : 0);

		initStackStatusForTz(tzBlock);
		TransferZoneAssociation tzAssn = YardTestUtils.findOrCreateTransferZoneAssociation(inTrackPlan, tzBlock, inTZBlockAssociationType);
		Assert.assertNotNull(tzAssn);
		YardTestUtils.createOrUpdateMoveKindsAllowed(tzBlock,
				new WiMoveKindEnum[]{WiMoveKindEnum.RailDisch, WiMoveKindEnum.RailLoad});
		return tzBlock;
	}

	private static boolean rotateTzBlockToKeepParallelToTrack(StackBlock inTzBlock) {
		// Compares spans, not counts: a 10-row, 1-column block gives 0 < 9, so it is rotated by
		// pi/2.
		return(inTzBlock.getMaxColumn() - inTzBlock.getMinColumn()) < (inTzBlock.getMaxRow() - inTzBlock.getMinRow());
	}

	private void initStackStatusForTz(@NotNull AbstractBin inTzBin) {
		// The block must have at least one stack, otherwise next() below throws
		// NoSuchElementException.
		List<AbstractBin> tpStacks = inTzBin.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
		Iterator<AbstractBin> stackItr = tpStacks.iterator();
		// Set the first stack to receive, the rest to dispatch
		setStackStatus(stackItr.next(), 'R');
		while( stackItr.hasNext()) {
			setStackStatus(stackItr.next(), 'D');
		}
	}

	private void setStackStatus(AbstractBin inStack, char inTransferType) {
		StackStatus stackStatus = StackStatus.findOrCreateStackStatus(inStack, ContextHelper.getThreadYard());
		// Builds the status from empty status chars plus the transfer type, so any earlier status
		// on the stack is replaced rather than merged.
		String newStatusChars = StackStatusUtils.getStatusCharsTransferType(StackStatusUtils.getEmptyStatusChars(), inTransferType);
		stackStatus.setStackstatusStatusChars(newStatusChars);
	}

}
