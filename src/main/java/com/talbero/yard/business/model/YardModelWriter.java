/*
 * Serializes one yard bin model into a single in-memory byte array made of consecutive sections.
 * Each section except the header is a schema block followed by SparcsEntity records.
 * getYardModelBlobBytes loads the model and hands it to writeAll, which first gathers shared
 * state: the track-plan bin type, the lists of plans, blocks and sections, and a map of bin paths
 * keyed by owner gkey and path index. It then writes the sections in a fixed order. writeHeader
 * computes the counts and also fills the points, disabled-region, column-range and adjacent-block
 * collections that later writers read, and writeYardInfo builds the graph path matrix that the
 * block, section, vertex and path writers use. Observers receive a progress percentage after most
 * stages and 100 at the end.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.OverridesField;
import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.atoms.SectionDoorDirectionEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.unit.LengthUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.api.IGraphPathMatrix;
import com.talbero.spatial.business.api.IGraphPathMatrixManager;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinGroup;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.BinModelHelper;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.spatial.business.model.graph.PathMatrixVertex;
import com.talbero.spatial.util.StatusAwareObservable;
import com.talbero.xpscache.sparcsio.Schema;
import com.talbero.xpscache.sparcsio.SparcsBitMap;
import com.talbero.xpscache.sparcsio.SparcsEntity;
import com.talbero.xpscache.sparcsio.YardHeaderSchema;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.atoms.HeapCheKindEnum;
import com.talbero.yard.business.atoms.ReeferMonitorSortKeyEnum;
import com.talbero.yard.business.atoms.ReeferMonitorSortOrderEnum;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.atoms.TrafficDirectionEnum;
import com.talbero.yard.business.atoms.YardBinAccessEnum;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.map.MultiKeyMap;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.FlushMode;
import org.jetbrains.annotations.NotNull;

/**
 * Methods share their results through the fields declared at the end of the class rather than
 * through return values, which is why writeAll's call order matters.
 */
public class YardModelWriter extends StatusAwareObservable {
	public YardModelWriter() {
		// The label goes to StatusAwareObservable; each stage later reports its own text through
		// updateStatus.
		super("NYD generation");
	}

	/**
	 * Loads the model by gkey, writes every section into a fresh stream and returns its bytes. If
	 * the model resolves to null, writeAll only logs, so the result is an empty array. If a schema
	 * write throws IOException, the remaining sections are skipped and the bytes written so far
	 * are returned.
	 */
	public byte[] getYardModelBlobBytes(Serializable inYardModelGkey) {
		YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, inYardModelGkey);
		writeAll(yardBinModel);
		updateStatus("NYD generated");
		return _outputStream.toByteArray();
	}

	/**
	 * Write the BLOB
	 * 
	 * @param inYardBinModel	yard model data to use
	 */
	private void writeAll(YardBinModel inYardBinModel) {
		// In MANUAL flush mode Hibernate does not flush the session by itself before the many
		// queries below; pending changes reach the database only through an explicit flush.
		HibernateApi.getInstance().setFlushMode(FlushMode.MANUAL);
		_outputStream = new ByteArrayOutputStream();
		try {
			// _currentTask is the numerator of the progress percentage sent by
			// setCurrentTaskComplete, and it restarts at 0 for each run.
			_currentTask = 0;
			if (inYardBinModel != null) {
				// These five preparation calls must come before any writer. _planType feeds the
				// track plan list, and the plan, block and section lists and the bin path map are
				// read by writeHeader and by the section writers.
				initializePlanType();
				initializeTrackPlansList(inYardBinModel);
				initializeYardBlocksList(inYardBinModel);
				initializeSectionsList(inYardBinModel);
				fillYardBinPathsMap(inYardBinModel);
				// writeHeader must stay first among the writers. Besides writing the counts, it
				// fills _ablList, _disabledColRgns, _sectionIOInfo and _pointsToWrite for the
				// later sections.
				writeHeader(inYardBinModel);
				// writeYardInfo sets _gpm and _vertices. If it ran later, writeYardBlocks and
				// writeYardSections would write 0 for every vertex index, and the vertex and path
				// sections would hold only their terminators.
				writeYardInfo(inYardBinModel);
				// From here on each call appends its section right after the previous one, so the
				// order of these calls is the order of the sections in the output.
				writeYardBlocks(inYardBinModel);
				writeSuperBlocks();
				writeYardSections(inYardBinModel);
				writeDisabled();
				writePoints();
				writeConversions(inYardBinModel);
				writeTrackPlans(inYardBinModel);
				writeTracks(inYardBinModel);
				writeTrackSpots(inYardBinModel);
				writeRailPrestageData(inYardBinModel);
				writeVertices();
				writePaths(inYardBinModel);
				writeAdjacentBlocks(inYardBinModel);
				writeMonitorOrder(inYardBinModel);
				writeTransferZoneAssociation(inYardBinModel);
				writeLogicalBlocks(inYardBinModel);
				writeElevatedStacks(inYardBinModel);
			} else {
				// With no model nothing is written: the stream stays empty, yet progress still
				// ends at 100 through setAllTasksComplete.
				LOGGER.error("writeAll: yardBinModel == null");
			}
		} catch (IOException e) {
			// Only schema writes reach this catch, because each record write catches its own
			// IOException. The sections after the failing one are skipped, but the bytes already
			// written stay in the stream.
			LOGGER.error("writeAll: problem writing to _outputStream - " + e);
		} finally {
			try {
				// close has no effect on a ByteArrayOutputStream, so getYardModelBlobBytes can
				// still read the whole buffer afterwards.
				_outputStream.close();
			} catch (IOException ignore) {} // nothing we can do about this error
		}

		// Seventeen stages always mark a task. writeTransferZoneAssociation and writeLogicalBlocks
		// mark one only when they have records, and writeSuperBlocks never does, so the final
		// count lands between 17 and 19 and any difference from 18 is only logged at debug level.
		if (NUMBER_OF_TASKS != _currentTask) {
			LOGGER.debug(String.format(
					"Processing has finished, but the current task does not match the " + "total number of tasks: %d/%d",
							_currentTask,
					NUMBER_OF_TASKS));
		}
		// Sends 100 however many tasks were marked, including after a caught IOException.
		setAllTasksComplete();
	}

	/**
	 * Indexes every bin path of the model by two keys, the owner bin's gkey and the path index, so
	 * writers can fetch path 0 and path 1 of a block or section directly. A later path with the
	 * same owner and index replaces the earlier one in the MultiKeyMap.
	 */
	private void fillYardBinPathsMap(YardBinModel inYardBinModel) {
		updateStatus("Initializing. Bin Paths");
		List<YardBinPath> binPaths = inYardBinModel.findAllBinPaths();
		for (YardBinPath binPath : binPaths) {
			_yardBinPaths.put(binPath.getBphOwnerBin().getAbnGkey(), binPath.getBphPathIndex(), binPath);
		}
		setCurrentTaskComplete();
	}

	/**
	 * Write header
	 *
	 * @param inYardBinModel	Yard bin model
	 */
	private void writeHeader(YardBinModel inYardBinModel) {

		// Fills _ablList first so its size can be written below as nAdjacentBlocks;
		// writeAdjacentBlocks later writes exactly this list.
		getAdjacentBlockLocationToWrite(inYardBinModel);

		// The header is written as bare entity bytes, with no schema block before it, unlike the
		// sections that follow.
		YardHeaderSchema yardHeaderSchema = new YardHeaderSchema();
		SparcsEntity entity = new SparcsEntity(yardHeaderSchema);
		// FileVersion and nYard are constants of this writer; the model is always written as one
		// yard.
		entity.setEntryInt("FileVersion", 25);
		entity.setEntryInt("nYard", 1);

		// Rail Plan counts
		int nRailPlans = 0;
		int nRailTracks = 0;
		int nRailTrackSlots = 0;
		int nPrestageRecords = 0;
		// The rail counts stay 0 when the model has no TRACK_PLAN bin type. Otherwise they count
		// plans, tracks, spots and prestage groups across the whole model.
		if (_planType != null) {
			nRailPlans = inYardBinModel.findDescendantsOfBinType(_planType).size();
			nRailTracks = inYardBinModel.findDescendantsOfBinType(BinType.findBinType("TRACK_TRACK")).size();
			nRailTrackSlots = inYardBinModel.findDescendantsOfBinType(BinType.findBinType("TRACK_SPOT")).size();
			nPrestageRecords = PrestageGroup.findPrestageGroupsInYardModel(inYardBinModel).size();
		}
		// Yard Block counts (exclude logical blocks)
		List<AbstractYardBlock> yardBlocks = inYardBinModel.findNonLogicalYardBlocks();
		// Track plans are written as extra rows of the blocks section, so nBlocks is the
		// non-logical blocks plus the plans. For example, 12 blocks and 2 plans give 14, matching
		// the two loops in writeYardBlocks.
		entity.setEntryInt("nBlocks", yardBlocks.size() + nRailPlans);

		// Column record count
		entity.setEntryInt("nColumnRecords", 0);

		// Uses the same query as initializeSectionsList, so this equals the number of records
		// writeYardSections writes.
		entity.setEntryInt("nSections", inYardBinModel.findNonLogicalYardSections().size());

		// Computes the disabled regions and per-section column ranges here, before their count is
		// read; writeDisabled and writeYardSections reuse the results.
		fillDisabledStackMapAndSectionInfo(inYardBinModel);
		int disabledStackCount = _disabledColRgns.size();
		entity.setEntryInt("nDisabled", disabledStackCount);

		// Builds the points of the model, the non-logical blocks and the track plans. Only the
		// non-anchor points are counted here; the anchors are kept for the block records.
		fillPointsArray(inYardBinModel, yardBlocks);
		updateStatus("Writing Header");
		int pointsCount = _pointsToWrite.getPointsForPointsSection().size();
		entity.setEntryInt("nPoints", pointsCount);
		// Counted through BinName.findBinNamesForOwningTable for each table, while
		// writeConversions writes one record per name from findBinNamesInLogicalOrder.
		int conversionsCount = getNonLogicalBlockBinNameCountForYardModel(inYardBinModel);
		entity.setEntryInt("nConversions", conversionsCount);

		entity.setEntryInt("nRailPlans", nRailPlans);
		entity.setEntryInt("nRailTracks", nRailTracks);
		entity.setEntryInt("nRailTrackSlots", nRailTrackSlots);
		entity.setEntryInt("nPreStageRecords", nPrestageRecords);
		entity.setEntryInt("nAdjacentBlocks", _ablList.size());

		// Sums the reefer monitor ranges over the non-logical blocks; a null list from the finder
		// adds nothing.
		int monitorObjCount = 0;
		for (AbstractBin blockBin: yardBlocks) {
			AbstractYardBlock ayb = (AbstractYardBlock) (HibernateApi.getInstance().downcast(blockBin,
					AbstractYardBlock.class));
			List<ReeferMonitorRange> rmrList = ReeferMonitorRange.findReeferMonitorRangesForBlock(ayb);
			if (rmrList != null) {
				monitorObjCount += rmrList.size();
			}
		}

		entity.setEntryInt("nMonitorOrderRecords", monitorObjCount);

		int tzAssociationCount = TransferZoneAssociation.findAllTransferZoneAssociationsForYardModel(inYardBinModel).size();
		entity.setEntryInt("nTransferZoneAssociationRecords", tzAssociationCount);

		int logBlockCount = inYardBinModel.findLogicalYardBlocks().size();
		entity.setEntryInt("nLogicalBlockRecords", logBlockCount);

		MetafieldIdList metafieldIdList = new MetafieldIdList();
		// The field list is empty because only the number of matching stacks is needed here.
		QueryResult yardStacksResult = findElevatedYardStackData(inYardBinModel.getAbnGkey(), metafieldIdList);
		entity.setEntryInt("nElevatedStacks", yardStacksResult.getCurrentResultCount());

		// byte offset to first record in file
		int bytesToFirstRecord = 34;
		entity.setEntryInt("nBytesToFirstRecord", 34);

		try {
			_outputStream.write(entity.toByteArray());
		} catch (IOException e) {
			LOGGER.error("writeHeader: stream write operation failed ", e);
		}
		setCurrentTaskComplete();
	}

	/**
	 * write yard info
	 */
	private void writeYardInfo(@NotNull YardBinModel inYardBinModel) throws IOException {

		// generate graph path matrix
		updateStatus("Building Graph Path Matrix");
		// Fetches the matrix manager bean and asks it for the PRIMARY graph path matrix of this
		// model. The result stays in _gpm for the later sections and may be null, which every
		// reader checks.
		IGraphPathMatrixManager graphPathMatrixManager = (IGraphPathMatrixManager) Roastery.getBean(
				"graphPathMatrixManager");
		_gpm = graphPathMatrixManager.getGraphPathMatrix(inYardBinModel, "PRIMARY");

		updateStatus("Writing Yard Info");
		Schema schema = YardModelSchemaFactory.createYardInfoSchema();
		schema.writeSchema(_outputStream);
		SparcsEntity entity = new SparcsEntity(schema);
		setEntryString(entity, "ioYardName", inYardBinModel, YardField.YRDMDL_MODEL_NAME, "");
		setEntryString(entity, "ioYardCode", inYardBinModel, BinField.ABN_NAME, "");
		// ioYardPortCode holds at most six characters, so keep only the last six
		// characters of a longer routing point id.
		Facility facility = inYardBinModel.getYrdmdlOwningYard().getLocFacility();
		String portCode = facility.getFcyRoutingPoint().getPointId();
		int portCodeLen = portCode.length();
		// For example, a ten-character id 0123456789 keeps 456789; ids of six characters or fewer
		// are written unchanged.
		if (portCodeLen > 6) {
			portCode = portCode.substring(portCodeLen - 6, portCodeLen);
		}
		entity.setEntryString("ioYardPortCode", portCode);

		// Follows facility, complex and operator in turn, so each link must be set or this line
		// throws NullPointerException.
		String opName = facility.getFcyComplex().getCpxOperator().getOprName();
		entity.setEntryString("ioOperatorName", opName);
		entity.setEntryReal("ioMinTitleScale", 0.0);
		int vertexCount = 0;
		// _vertices is assigned only here and only when a matrix exists. With no matrix it stays
		// null, the vertex count is written as 1, and the vertex and path sections hold only their
		// terminator records.
		if (_gpm != null) {
			_vertices = _gpm.getIndexedVertexArray();
			vertexCount = _vertices.size();
		} else {
			vertexCount = 1;
		}
		entity.setEntryInt("ioPathVertexCount", vertexCount);
		entity.setEntryBoolean("ioPathRowEnabledFlag", true);
		entity.setEntryBoolean("ioCPathEnabledFlag", true);

		int rtgLaneCount = inYardBinModel.findRtgLaneNamesInYardModel().size();
		entity.setEntryInt("ioYardTagRTGLaneCount", rtgLaneCount);

		try {
			_outputStream.write(entity.toByteArray());
		} catch (IOException e) {
			LOGGER.error("writeYardInfo: stream write operation failed ", e);
		}

		setCurrentTaskComplete();
	}

	/**
	 * Writes one record per non-logical yard block and then one pseudo-block record per track
	 * plan, in that order; the header's nBlocks counts both.
	 */
	private void writeYardBlocks(YardBinModel inYardBinModel) throws IOException {
		updateStatus("Writing Yard Blocks");
		Schema schema = YardModelSchemaFactory.createYardBlocksSchema();
		schema.writeSchema(_outputStream);

		// Write real Yard Block records (not tracks, not logical blocks)
		List<AbstractYardBlock> yardBlocks = inYardBinModel.findNonLogicalYardBlocks();
		for (AbstractBin yardBlockBin : yardBlocks) {
			SparcsEntity entity = new SparcsEntity(schema);
			NonStackBlock nsb = null;
			StackBlock sb = null;
			// Anything that is not a NonStackBlock is downcast as a StackBlock, so
			// writeOneYardBlock receives exactly one of the two as non-null.
			if (AbstractBin.isBinInstanceOf(yardBlockBin, NonStackBlock.class)) {
				nsb = (NonStackBlock) (HibernateApi.getInstance().downcast(yardBlockBin, NonStackBlock.class));
			} else {
				sb = (StackBlock) (HibernateApi.getInstance().downcast(yardBlockBin, StackBlock.class));
			}
			writeOneYardBlock(inYardBinModel, _gpm, entity, nsb, sb, null);
		}

		// Write Rail Plans (pseudo-blocks)
		NonStackBlock nonStackBlockTemp = new NonStackBlock();
		for (AbstractBin trackPlan : _trackPlans) {
			SparcsEntity entity = new SparcsEntity(schema);
			nonStackBlockTemp.updateName(trackPlan.getAbnName());
			nonStackBlockTemp.setAyblkBlockType(YardBlockTypeEnum.RAIL);
			// Path index 0 of the plan is added to _yardBinPaths under the plan's gkey so
			// writeOneYardBlock finds it. A plan without such a path gets a blank traffic flow and
			// vertex indexes of 0.
			YardBinPath planYardBinPath = YardBinPath.findYardBinPath(trackPlan, 0);
			if (planYardBinPath != null) {
				_yardBinPaths.put(planYardBinPath.getBphOwnerBin().getAbnGkey(), planYardBinPath.getBphPathIndex(),
						planYardBinPath);
			}
			writeOneYardBlock(inYardBinModel, _gpm, entity, nonStackBlockTemp, null, trackPlan.getAbnGkey());
		}
		// Detaches the temporary block from the Hibernate session once every plan has been
		// written.
		HibernateApi.getInstance().evict(nonStackBlockTemp);
		setCurrentTaskComplete();
	}

	/**
	 * Writes a single yard block to the schema
	 *
	 * @param inYardBinModel    	yard model data to use
	 * @param inGraphPathMatrix    	graph path matrix
	 * @param inEntity				SparcsEntity storage for elements being written
	 * @param inNsb					NonStackBlock to be written (also used for rail plans)
	 * @param inSb					StackBlock to be written
	 * @param inTrackPlanGkey		Serializable (gkey)
	 */
	private void writeOneYardBlock(YardBinModel inYardBinModel,
			IGraphPathMatrix inGraphPathMatrix,
			SparcsEntity inEntity,
			NonStackBlock inNsb,
			StackBlock inSb,
			Serializable inTrackPlanGkey) {
		// The stack block is used when present, otherwise the non-stack one. Stack-only fields are
		// written as 0, false or blank for non-stack blocks and rail plans.
		AbstractYardBlock block = (inSb != null) ? inSb : inNsb;
		String blockType =
				String.valueOf(getBlockTypeCodeFromYardBlockEnum(block, block.getAyblkBlockType()));
		inEntity.setEntryString("ioBlockType", blockType);
		String blockCode = block.getAbnName();
		// Block codes are right-padded to six characters, so A1 becomes A1 followed by four
		// spaces; longer names pass through unchanged because rightPad never truncates.
		blockCode = StringUtils.rightPad(blockCode, 6);
		inEntity.setEntryString("ioBlockCode", blockCode);
		// The anchor is the first stored point with this name, which is the bin's sequence-0 point
		// because addPointsToArrayForOneBin adds it first. A bin without a polygon has no point,
		// so 0, 0 is written.
		YardPoint anchorPoint = _pointsToWrite.getAnchorPointForBin(block.getAbnName());
		long anchorValueVertCm = (anchorPoint != null) ? anchorPoint.getVertical() : 0;
		inEntity.setEntryInt("ioAnchorPointVertical", (int) anchorValueVertCm);
		long anchorValueHorzCm = (anchorPoint != null) ? anchorPoint.getHorizontal() : 0;
		inEntity.setEntryInt("ioAnchorPointHorizontal", (int) anchorValueHorzCm);
		inEntity.setEntryInt("ioAngle", 0);
		// TEU capacity comes only from non-stack blocks; for a stack block inNsb is null and
		// setEntryInt writes the default 0.
		setEntryInt(inEntity, "ioTEUCapacity", inNsb, YardField.NSBLK_TEU_CAPACITY, 0);
		inEntity.setEntryInt("ioFirstRow", (inSb != null) ? (int) inSb.getMinRow() : 0);
		inEntity.setEntryInt("ioLastRow", (inSb != null) ? (int) inSb.getMaxRow() : 0);
		// NSBs have a ioMaxHeight but do not have a stkblkMaxHeightCm attribute.
		// Hence the 0 value.
		setEntryInt(inEntity, "ioMaxHeight", inSb, YardField.STKBLK_MAX_HEIGHT_CM, 0);
		inEntity.setEntryInt("ioMaxWeight", 0);
		inEntity.setEntryInt("ioTierCount", (inSb != null) ? (int) inSb.getMaxTier() : 0);
		// The three conversion table ids are set only for stack blocks; for other blocks these
		// entries are left unset.
		if (inSb != null) {
			BinNameTable stdBinNameTable = inSb.getAblConvIdRowStd();
			inEntity.setEntryInt("ioRowConvID20", (stdBinNameTable != null) ? stdBinNameTable.getBntTableIndex().intValue() : 0);
		}
		if (inSb != null) {
			BinNameTable altBinNameTable = inSb.getAblConvIdRowAlt();
			inEntity.setEntryInt("ioRowConvID40", (altBinNameTable != null) ? altBinNameTable.getBntTableIndex().intValue() : 0);
		}
		if (inSb != null) {
			BinNameTable tierBinNameTable = inSb.getAblConvIdTier();
			inEntity.setEntryInt("ioTierConvID", (tierBinNameTable != null) ? tierBinNameTable.getBntTableIndex().intValue() : 0);
		}
		setEntryBoolean(inEntity, "ioInvertX", inSb, YardField.STKBLK_INVERT_X, false);
		setEntryBoolean(inEntity, "ioInvertY", inSb, YardField.STKBLK_INVERT_Y, false);
		setEntryBoolean(inEntity, "ioRotate90", inSb, YardField.STKBLK_ROTATE90, false);
		inEntity.setEntryBoolean("ioIsSuper", false);
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(
					String.format("Write Yard Block >%s< Schemes: [SLOT_NAME = %s][HOST_NAME = %s][ROW_NAME = %s][COL_NAME" +
									" = %s][" +
									"TIER_NAME = %s]",
							block.getBlockName(),
							block.getAyblkLabelUIFullPosition(),
							block.getAyblkLabelSchemeHost(),
							block.getAyblkLabelUIRowOnly(),
							block.getAyblkLabelUIColOnly(),
							block.getAyblkLabelUITierOnly()
					));
		}
		// Each label scheme is written as five array elements by writeTaggedLabelScheme, whether
		// the scheme defines fewer elements or none.
		writeTaggedLabelScheme(inEntity, "ioSlotNameScheme", block.getAyblkLabelUIFullPosition());
		writeTaggedLabelScheme(inEntity, "ioHostNameScheme", block.getAyblkLabelSchemeHost());
		writeTaggedLabelScheme(inEntity, "ioRowNameScheme", block.getAyblkLabelUIRowOnly());
		writeTaggedLabelScheme(inEntity, "ioColumnNameScheme", block.getAyblkLabelUIColOnly());
		writeTaggedLabelScheme(inEntity, "ioTierNameScheme", block.getAyblkLabelUITierOnly());
		setEntryBoolean(inEntity, "ioScanInvertX", inSb, YardField.STKBLK_INVERT_SCAN_X, false);
		setEntryBoolean(inEntity, "ioScanInvertY", inSb, YardField.STKBLK_INVERT_SCAN_Y, false);
		setEntryBoolean(inEntity, "ioCompressedScan", inSb, YardField.STKBLK_COMPRESS_SCAN, false);
		setEntryInt(inEntity, "ioStackLengthPixels", inSb, YardField.STKBLK_PIXELS_STACK_LENGTH, 0);
		setEntryInt(inEntity, "ioStackWidthPixels", inSb, YardField.STKBLK_PIXELS_STACK_WIDTH, 0);
		setEntryInt(inEntity, "ioSpaceBetweenPixels", inSb, YardField.STKBLK_PIXELS_BETWEEN, 0);
		// Non-stack blocks get an empty direction string, while a stack block with no direction
		// gets a single space.
		String compassDirCode = (inSb != null ? getCompassDirectionCodeFromEnum(inSb.getStkblkDirection()) :
				"");
		inEntity.setEntryString("ioDirection", compassDirCode);
		setEntryBoolean(inEntity, "ioSortLogical", inSb, YardField.STKBLK_SORT_LOGICAL, false);
		// Falls back to four spaces when the block has no code characters.
		setEntryString(inEntity, "ioCodeChars", block, YardField.AYBLK_CODE_CHARS, "    ");
		// A rail plan's transient block has no gkey of its own, so the plan's gkey is used for
		// both path lookups below.
		Serializable blockGkey = block.getAbnGkey();
		if (blockGkey == null && inTrackPlanGkey != null) {
			blockGkey = inTrackPlanGkey;
		}
		// Path index 0 drives ioTrafficFlow, ioIngress, ioEgress and ioIngressIsLowEnd; path index
		// 1 drives the fields ending in 2.
		YardBinPath yardBinPath1 = (YardBinPath) _yardBinPaths.get(blockGkey, new Integer(0));
		YardBinPath yardBinPath2 = (YardBinPath) _yardBinPaths.get(blockGkey, new Integer(1));
		String trafficDirection1 = yardBinPath1 != null ? getTrafficDirectionCodeFromEnum(yardBinPath1.getBphTrafficFlow()) : " ";
		inEntity.setEntryString("ioTrafficFlow", trafficDirection1);
		// Vertex fields stay 0 without a path or a matrix. Otherwise getFileVertexIndexFromVertex
		// supplies the one-based matrix index.
		int ingressVertexIndex = 0;
		if (yardBinPath1 != null && inGraphPathMatrix != null) {
			GraphVertex ingressVertex1 = yardBinPath1.getBphIngressVertex();
			ingressVertexIndex = getFileVertexIndexFromVertex(inGraphPathMatrix, ingressVertex1);
		}
		inEntity.setEntryInt("ioIngress", ingressVertexIndex);

		int egressVertexIndex = 0;
		if (yardBinPath1 != null && inGraphPathMatrix != null) {
			GraphVertex egressVertex1 = yardBinPath1.getBphEgressVertex();
			egressVertexIndex = getFileVertexIndexFromVertex(inGraphPathMatrix, egressVertex1);
		}
		inEntity.setEntryInt("ioEgress", egressVertexIndex);

		setEntryString(inEntity, "ioSubYard", block, YardField.AYBLK_SUB_YARD_CODE, "");
		// A is written only for a stack block whose 40s extend ascending; every other case,
		// including all non-stack blocks, writes D.
		String extendsValue = (inSb != null && inSb.getStkblk40sExtendAscending()) ? "A" : "D";
		inEntity.setEntryString("ioBlockExtends", extendsValue);
		// Defaults to true when there is no path 0; when the path exists, its own flag is written.
		Boolean isLowEnd = true;
		if (yardBinPath1 != null) {
			isLowEnd = yardBinPath1.getBphIngressIsLowEnd();
		}
		inEntity.setEntryBoolean("ioIngressIsLowEnd", isLowEnd);
		String trafficDirection2 = yardBinPath2 != null ? getTrafficDirectionCodeFromEnum(yardBinPath2.getBphTrafficFlow()) : " ";
		inEntity.setEntryString("ioTrafficFlow2", trafficDirection2);

		int ingressVertexIndex2 = 0;
		if (yardBinPath2 != null && inGraphPathMatrix != null) {
			GraphVertex ingressVertex2 = yardBinPath2.getBphIngressVertex();
			ingressVertexIndex2 = getFileVertexIndexFromVertex(inGraphPathMatrix, ingressVertex2);
		}
		inEntity.setEntryInt("ioIngress2", ingressVertexIndex2);

		int egressVertexIndex2 = 0;
		if (yardBinPath2 != null && inGraphPathMatrix != null) {
			GraphVertex egressVertex2 = yardBinPath2.getBphEgressVertex();
			egressVertexIndex2 = getFileVertexIndexFromVertex(inGraphPathMatrix, egressVertex2);
		}
		inEntity.setEntryInt("ioEgress2", egressVertexIndex2);
		// The location comes from path 0 if it has an ingress vertex, else from path 1 if that has
		// one, else it is L. Any access value other than HIGH also becomes L.
		String path1Loc = "";
		if (yardBinPath1 != null && yardBinPath1.getBphIngressVertex() != null) {
			path1Loc = getBlockAccessCodeFromEnum(yardBinPath1.getBphAccessLocation());
		} else if (yardBinPath2 != null && yardBinPath2.getBphIngressVertex() != null) {
			path1Loc = getBlockAccessCodeFromEnum(yardBinPath2.getBphAccessLocation());
		} else {
			path1Loc = "L";
		}
		inEntity.setEntryString("ioPath1Location", path1Loc);
		String pathLabel1 = (yardBinPath1 != null) ? yardBinPath1.getBphPathLabel() : "";
		inEntity.setEntryString("ioPath1Label", pathLabel1 != null ? pathLabel1 : "");
		String pathLabel2 = (yardBinPath2 != null) ? yardBinPath2.getBphPathLabel() : "";
		inEntity.setEntryString("ioPath2Label", pathLabel2 != null ? pathLabel2 : "");
		// Each path's prohibited move kinds are written as a comma list, empty when the path is
		// absent.
		inEntity.setEntryString("ioPath1MoveKindProhibited", getPathProhibitedMoveKindCode(yardBinPath1));
		inEntity.setEntryString("ioPath2MoveKindProhibited", getPathProhibitedMoveKindCode(yardBinPath2));

		// CHE kinds come only from non-stack blocks; stack blocks and unmatched kinds write a
		// single space.
		String hck1 = inNsb != null ? getCheKindCodeFromEnum(inNsb.getNsblkCheKind1()) : " ";
		inEntity.setEntryString("ioHeapCheType1", hck1);
		String hck2 = inNsb != null ? getCheKindCodeFromEnum(inNsb.getNsblkCheKind2()) : " ";
		inEntity.setEntryString("ioHeapCheType2", hck2);
		// Only stack blocks carry an RTG lane; for every other block the lane name is empty.
		BinGroup rtgLane = (inSb == null) ? null : inSb.getStkblkRtgLane();
		String rtgLaneName = (rtgLane == null) ? "" : rtgLane.getBgpName();
		inEntity.setEntryString("ioRTGLaneName", rtgLaneName);
		// Yard Block data not set from N4
		inEntity.setEntryString("ioITTBufferType", "");
		inEntity.setEntryString("ioITTBufferStatus", "");
		setEntryString(inEntity, "ioBlockGroup", block, YardField.AYBLK_BLOCK_GROUP, "");

		// A failed record write is logged and that block is skipped, while the caller's loop goes
		// on with the next one.
		try {
			_outputStream.write(inEntity.toByteArray());
		} catch (IOException e) {
			LOGGER.error("writeYardBlocks: stream write operation failed ", e);
		}
	}

	/**
	 * Gets file vertex index from vertex.
	 *
	 * @param inGraphPathMatrix		graph path matrix
	 * @param inIngressVertex1		vertex to look up
	 * @return int					file vertex index
	 */
	private static int getFileVertexIndexFromVertex(IGraphPathMatrix inGraphPathMatrix, GraphVertex inIngressVertex1) {
		// Turns a graph vertex into the one-based index used in the file, where 0 (INVALID_VERTEX)
		// means none. A null or non-ACTIVE vertex, or one the matrix does not hold, gives 0, and
		// matrix index 4 gives 5. A matrix index of -1 is passed on as -1 because only other
		// values are incremented.
		int vertexIndex = INVALID_VERTEX;
		if (inIngressVertex1 != null && LifeCycleStateEnum.ACTIVE.equals(inIngressVertex1.getLifeCycleState())) {
			PathMatrixVertex pmvIngress1 = inGraphPathMatrix.getIndexVertexFromGraphVertex(inIngressVertex1);
			if (pmvIngress1 != null) {
				vertexIndex = pmvIngress1.getMatrixVertexIndex();
				if (vertexIndex != -1) {
					vertexIndex++;
				}
			}
		}
		return vertexIndex;
	}

	/**
	 * Writes only the superblocks schema, with no records, so the section keeps its place in the
	 * sequence; it marks no task.
	 */
	private void writeSuperBlocks() throws IOException {
		updateStatus("Writing Super Blocks");
		Schema schema = YardModelSchemaFactory.createSuperblocksSchema();
		schema.writeSchema(_outputStream);
	}

	private void writeYardSections(YardBinModel inYardBinModel) throws IOException {
		updateStatus("Writing Yard Sections");
		Schema schema = YardModelSchemaFactory.createYardSectionsSchema();
		schema.writeSchema(_outputStream);
		// sort by parent bin and row index
		Collections.sort(_yardSections, new ParentAndRowIndexComparator());
		boolean rowLevelPathEnabled = inYardBinModel.isRowLevelPathEnabled();

		for (YardSection section : _yardSections) {
			// The yard block to which this section belongs
			AbstractYardBlock block =
					(AbstractYardBlock) (HibernateApi.getInstance().downcast(section.getAbnParentBin(),
							AbstractYardBlock.class));
			SparcsEntity entity = new SparcsEntity(schema);
			entity.setEntryString("ioYardCode", inYardBinModel.getAbnName());
			String blockCode = block.getAbnName();
			blockCode = StringUtils.rightPad(blockCode, 6);
			entity.setEntryString("ioBlockCode", blockCode);
			entity.setEntryInt("ioRow", section.getAsnRowIndex().intValue());
			// The column range comes from fillDisabledStackMapAndSectionInfo, and a section that
			// pass never reached writes 0 to 0. A section that was reached but has no stacks
			// writes -1 as its first column and the block's max column as its last.
			SectionIOInfo sioi = _sectionIOInfo.get(section);
			int minCol;
			int maxCol;

			if (sioi != null) {
				minCol = sioi.getMinCol();
				maxCol = sioi.getMaxCol();
			} else {
				minCol = 0;
				maxCol = 0;
			}

			entity.setEntryInt("ioFirstColumn", minCol);
			entity.setEntryInt("ioLastColumn", maxCol);

			int colConvTableId20 = 0;
			BinNameTable convId20ColTable = section.getAsnConvIdCol();
			if (convId20ColTable != null) {
				colConvTableId20 = convId20ColTable.getBntTableIndex().intValue();
			}

			int colConvTableId40 = 0;
			BinNameTable convId40ColTable = section.getYrdsctnConvIdCol40();
			if (convId40ColTable != null) {
				colConvTableId40 = convId40ColTable.getBntTableIndex().intValue();
			}
			// ioOtherColConvID is the table index of the convId40Col table, except
			// 0 is written if it is the same as colConvTableId20.
			if (colConvTableId40 == colConvTableId20) {
				colConvTableId40 = 0;
			}

			// For example, if both tables have index 3, this writes 3 and 0. A 20 table at index 3
			// with a 40 table at index 5 writes 3 and 5, and no tables at all write 0 and 0.
			entity.setEntryInt("ioColumnConvID", colConvTableId20);
			entity.setEntryInt("ioOtherColConvID", colConvTableId40);
			// The paired-row links are read as metafields, and a missing value becomes 0.
			setEntryInt(entity, "ioOverLappedRow", section, BlockField.ASN_ROW_PAIRED_INTO, 0);
			setEntryInt(entity, "ioOverLappingRow", section, BlockField.ASN_ROW_PAIRED_FROM, 0);

			// Lengths and door directions are mapped to the file's integer codes by the helpers
			// further down.
			int lengthsAllowedMask = getLengthsAllowedMaskFromEnum(section.getAcnsnLengthsAllowed());
			entity.setEntryInt("ioLengthMask", lengthsAllowedMask);
			int allowedDoorDirection =
					getDefaultDoorDirectionsIntFromEnum(section.getAcnsnDefaultDoorDirections());
			entity.setEntryInt("ioDoorDirection", allowedDoorDirection);

			// Bit 1 marks access blocked at the first column and bit 2 at the last column of the
			// row.
			SparcsBitMap sb = new SparcsBitMap((byte) 8);
			sb.assignBit(1, section.getYrdsctnIsAccessBlockedAtFirstColumn().equals(new Boolean(true)));
			sb.assignBit(2, section.getYrdsctnIsAccessBlockedAtLastColumn().equals(new Boolean(true)));
			entity.setEntryBitMap("ioSectionBits", sb);
			setEntryInt(entity, "ioTableOffset", section, BlockField.ASN_COL_TABLE_OFFSET, 0);
			setEntryInt(entity, "ioRoadWayColumn", section, YardField.YRDSCTN_ROADWAY_COLUMN, 0);
			// Sections use only path index 0.
			YardBinPath yardBinPath = (YardBinPath) _yardBinPaths.get(section.getAbnGkey(), new Integer(0));
			int ingressVertexIndex = INVALID_VERTEX;
			int egressVertexIndex = INVALID_VERTEX;

			// Row-level ingress and egress are written only when the model enables row-level
			// paths and a graph path matrix exists. Otherwise they stay INVALID_VERTEX (0).
			if (rowLevelPathEnabled && _gpm != null) {
				// Repeats the mapping of getFileVertexIndexFromVertex: an ACTIVE vertex at matrix
				// index 7 is written as 8, and -1 stays -1.
				if (yardBinPath != null) {
					GraphVertex ingressVertex = yardBinPath.getBphIngressVertex();
					if (ingressVertex != null && LifeCycleStateEnum.ACTIVE.equals(ingressVertex.getLifeCycleState())) {
						PathMatrixVertex pmvIngress = _gpm.getIndexVertexFromGraphVertex(ingressVertex);
						if (pmvIngress != null) {
							ingressVertexIndex = pmvIngress.getMatrixVertexIndex();
							if (ingressVertexIndex != -1) {
								ingressVertexIndex++;
							}
						}
					}
				}

				if (yardBinPath != null) {
					GraphVertex egressVertex = yardBinPath.getBphEgressVertex();
					if (egressVertex != null && LifeCycleStateEnum.ACTIVE.equals(egressVertex.getLifeCycleState())) {
						PathMatrixVertex pmvEgress = _gpm.getIndexVertexFromGraphVertex(egressVertex);
						if (pmvEgress != null) {
							egressVertexIndex = pmvEgress.getMatrixVertexIndex();
							if (egressVertexIndex != -1) {
								egressVertexIndex++;
							}
						}
					}
				}
			}

			entity.setEntryInt("ioRowIngress", ingressVertexIndex);
			entity.setEntryInt("ioRowEgress", egressVertexIndex);
			// Traffic flow is written as an integer here (1, 2, 3 or 0), unlike the letter codes
			// in block records.
			int trafficDirection =
					yardBinPath != null ? getTrafficDirectionIntFromEnum(yardBinPath.getBphTrafficFlow()) : 0;
			entity.setEntryInt("ioRowTrafficFlow", trafficDirection);
			// True only when a path exists and its flag is TRUE. A missing path writes false here,
			// unlike block records where it writes true.
			Boolean isLowEnd = (yardBinPath != null && (yardBinPath.getBphIngressIsLowEnd().equals(new Boolean(true))));
			entity.setEntryBoolean("ioRowIngressIsLowEnd", isLowEnd);
			// Centimetres are converted to inches and truncated: 1219.2 cm is exactly 480 in, and
			// 1220 cm gives 480.3 and writes 480.
			Double rowLengthInches = UnitUtils.convertTo(section.getYrdsctnSectionLengthCm(), LengthUnit.CENTIMETERS,
					LengthUnit.INCHES);
			entity.setEntryInt("ioRowLength", rowLengthInches.intValue());
			// Bits 3 to 10 are cleared before bit 1 is derived, so bit 1 records whether the map
			// then equals a new 16-bit map.
			SparcsBitMap seb = new SparcsBitMap((byte) 16);
			seb.assignBit(3, false);
			seb.assignBit(6, false);
			seb.assignBit(9, false);
			seb.assignBit(10, false);
			seb.assignBit(4, false);
			seb.assignBit(5, false);
			seb.assignBit(7, false);
			seb.assignBit(8, false);
			seb.assignBit(1, seb.equals(new SparcsBitMap((byte) 16)));
			entity.setEntryBitMap("ioExtendsBits", seb);
			try {
				_outputStream.write(entity.toByteArray());
			} catch (IOException e) {
				LOGGER.error("writeYardSections: stream write operation failed ", e);
			}
		}
		setCurrentTaskComplete();
	}

	private void writeDisabled() throws IOException {
		updateStatus("Writing Disabled");
		Schema schema = YardModelSchemaFactory.createDisabledSchema();
		schema.writeSchema(_outputStream);
		// One record per region collected during the header pass. Each region covers a single row,
		// so from-row and to-row are the same.
		for (DisabledColRgn rgn : _disabledColRgns) {
			StackBlock block = rgn.getBlock();
			SparcsEntity entity = new SparcsEntity(schema);
			String blockCode = StringUtils.rightPad(block.getAbnName(), 6);
			entity.setEntryString("ioBlockCode", blockCode);
			entity.setEntryInt("ioFromRow", rgn.getRow());
			entity.setEntryInt("ioToRow", rgn.getRow());
			entity.setEntryInt("ioFromCol", rgn.getStartCol());
			entity.setEntryInt("ioToCol", rgn.getEndCol());
			// disabled status is always written blank
			entity.setEntryString("ioDisabledStatus", " ");
			try {
				_outputStream.write(entity.toByteArray());
			} catch (IOException e) {
				LOGGER.error("writeDisabled: stream write operation failed ", e);
			}
		}
		setCurrentTaskComplete();
	}

	private void writePoints() throws IOException {
		updateStatus("Writing Points");
		Schema schema = YardModelSchemaFactory.createPointsSchema();
		schema.writeSchema(_outputStream);
		// Anchor points with sequence 0 are left out. The model's own points start at sequence 1,
		// so all of them are written, and the count matches nPoints because the header uses the
		// same filter.
		for (YardPoint point : _pointsToWrite.getPointsForPointsSection()) {
			SparcsEntity entity = new SparcsEntity(schema);
			String blockCode = point.getBlockCode();
			blockCode = StringUtils.rightPad(blockCode, 6);
			entity.setEntryString("ioBlockCode", blockCode);
			entity.setEntryInt("ioSequence", (int) (point.getSequence()));
			entity.setEntryInt("thePointVertical", (int) (point.getVertical()));
			entity.setEntryInt("thePointHorizantal", (int) (point.getHorizontal()));
			try {
				_outputStream.write(entity.toByteArray());
			} catch (IOException e) {
				LOGGER.error("writePoints: stream write operation failed ", e);
			}
		}
		setCurrentTaskComplete();
	}

	private void writeConversions(YardBinModel inYardBinModel) throws IOException {
		updateStatus("Writing Conversions");
		Schema schema = YardModelSchemaFactory.createConversionsSchema();
		schema.writeSchema(_outputStream);
		for (BinNameTable bnt : inYardBinModel.findBinNameTablesForNonLogicalBlocks()) {
			// One entity is reused for all names of a table, and every field is set again before
			// each write. Each record therefore carries the table number and name plus one name's
			// position and value.
			SparcsEntity entity = new SparcsEntity(schema);
			List<BinName> binNames = bnt.findBinNamesInLogicalOrder();
			// one record per bin name, in logical order within the table
			for (BinName binName : binNames) {
				setEntryInt(entity, "ioTableNumber", bnt, BinField.BNT_TABLE_INDEX, 0);
				setEntryString(entity, "ioTableName", bnt, BinField.BNT_TABLE_NAME, "");
				setEntryInt(entity, "ioSequence", binName, BinField.BNM_LOGICAL_POSITION, 0);
				setEntryString(entity, "ioConversionValue", binName, BinField.BNM_USER_NAME, "");
				try {
					_outputStream.write(entity.toByteArray());
				} catch (IOException e) {
					LOGGER.error("writeConversions: stream write operation failed ", e);
				}
			}
		}
		setCurrentTaskComplete();
	}

	private void writeTrackPlans(YardBinModel inYardBinModel) throws IOException {
		updateStatus("Writing Track Plans");
		Schema schema = YardModelSchemaFactory.createTrackPlansSchema();
		schema.writeSchema(_outputStream);

		// Tracks are counted as the bins a plan owns in the STOWAGE_RAILCARS context, while slots
		// are every TRACK_SPOT below the plan.
		BinContext binContext = BinContext.findBinContext("STOWAGE_RAILCARS");
		BinType spotType = BinType.findBinType("TRACK_SPOT");

		for (AbstractBin trackPlanObj : _trackPlans) {
			TrackPlan trackPlan = (TrackPlan) HibernateApi.getInstance().downcast(trackPlanObj, TrackPlan.class);
			SparcsEntity entity = new SparcsEntity(schema);
			entity.setEntryString("ioRPBlockCode", trackPlan.getAbnName());
			setEntryString(entity, "ioRPPlanName", trackPlan, BinField.ABN_LONG_NAME, "");
			BinNameTable subSpotNameTable = trackPlan.getTppSubSpotNameTable();
			// Sub-slot names fill consecutive array elements 0, 1, 2 and so on in logical order; a
			// plan without a sub-spot table writes no elements.
			if (subSpotNameTable != null) {
				int arrayIndex = 0;
				List<BinName> binNames = subSpotNameTable.findBinNamesInLogicalOrder();
				for (BinName binName : binNames) {
					entity.setEntryArrayString("ioRPSubSlotName", arrayIndex++, 0,"ioRPSubSlotName_elem",
							binName.getBnmUserName());
				}
			}
			List<AbstractBin> railTracks = trackPlan.findOwnedBins(binContext);
			entity.setEntryInt("ioRPNumberOfTracks", railTracks.size());
			List<AbstractBin> railSpots = trackPlan.findDescendantsOfBinType(spotType);
			entity.setEntryInt("ioRPNumberOfSlots", railSpots.size());
			setEntryInt(entity, "ioRPMaxPlatformsPerSlot", trackPlan, YardField.TPP_MAX_PLATFORMS_SPOT, 0);
			// The file stores left-to-right flags, so each is true unless the plan's right-to-left
			// flag is TRUE.
			entity.setEntryBoolean("ioRPSubSlot1Leftmost", !(trackPlan.getTppSubSpotsR2L().equals(new Boolean(true))));
			entity.setEntryBoolean("ioRPSlot1ShowsLeftmost", !(trackPlan.getTppSpotsShowR2L().equals(new Boolean(true))));
			entity.setEntryBoolean(
					"ioRPSlotsAreStripedOnGround",
					trackPlan.getTppSpotsAreRelative().equals(new Boolean(true)));
			int numberOfPrestageGroups =
					PrestageGroup.findActivePrestageGroupsForTrackPlan(trackPlan).size();
			entity.setEntryInt("ioRPNumberOfPreStages", numberOfPrestageGroups);
			// A missing meter mark offset is written as 0.
			int meterMarkOffset =
					(trackPlan.getTppMeterMarkOffset() == null) ? 0 : trackPlan.getTppMeterMarkOffset().intValue();
			entity.setEntryInt("ioRPMeterMarkOffset", meterMarkOffset);

			try {
				_outputStream.write(entity.toByteArray());
			} catch (IOException e) {
				LOGGER.error("writeTrackPlans: stream write operation failed ", e);
			}
		}
		setCurrentTaskComplete();
	}

	private void writeTracks(YardBinModel inYardBinModel) throws IOException {
		updateStatus("Writing Tracks");
		Schema schema = YardModelSchemaFactory.createTrackSchema();
		schema.writeSchema(_outputStream);
		BinType trackType = BinType.findBinType("TRACK_TRACK");
		BinType spotType = BinType.findBinType("TRACK_SPOT");

		// Without a TRACK_TRACK bin type only the schema is written.
		if (trackType != null) {
			List<AbstractBin> tracks = inYardBinModel.findDescendantsOfBinType(trackType);
			for (AbstractBin trackObj : tracks) {
				RailTrack track = (RailTrack) HibernateApi.getInstance().downcast(trackObj, RailTrack.class);
				SparcsEntity entity = new SparcsEntity(schema);
				// A track's block code is its parent bin, the track plan, which is the same code
				// the plan's pseudo-block record carries.
				entity.setEntryString("ioRTBlockCode", track.getAbnParentBin().getAbnName());
				entity.setEntryString("ioRTTrackName", track.getTrackName());
				List<AbstractBin> railSpots = track.findDescendantsOfBinType(spotType);
				entity.setEntryInt("ioRTNumSlotsOnTrack", railSpots.size());
				Geometry trackRect = track.getTptDisplayBoundary();
				if (trackRect != null) {
					// Top and bottom are the display boundary's minimum and maximum Y, truncated
					// to int. Without a boundary these entries are not set.
					Envelope env = trackRect.getEnvelopeInternal();
					int topOffset = (int) env.getMinY();
					int bottomOffset = (int) env.getMaxY();
					entity.setEntryInt("ioRTVerticalTop", topOffset);
					entity.setEntryInt("ioRTVerticalBottom", bottomOffset);
				}
				PrestageGroup prestageGroup = track.getTptPrestageGroup();
				entity.setEntryString("ioRTPrestageName", prestageGroup != null ? prestageGroup.getPsgName() : "");
				setEntryInt(entity, "ioRTPocketID", track, YardField.TPT_S_A_I_C_POCKET_I_D, 0);
				StackBlock block = track.getTptAdjacentBlock();
				String adjBlockCode = (block != null) ? block.getAbnName() : "";
				entity.setEntryString("ioRTAdjacentBlock", adjBlockCode);
				// Display order is written only when it is set.
				Integer displayOrder = track.getTptTrackDisplayOrder();
				if (displayOrder != null) {
					entity.setEntryInt("ioRTOrderInBlock", displayOrder);
				}
				try {
					_outputStream.write(entity.toByteArray());
				} catch (IOException e) {
					LOGGER.error("writeTracks: stream write operation failed " ,e);
				}
			}
		}
		setCurrentTaskComplete();
	}

	private void writeTrackSpots(YardBinModel inYardBinModel) throws IOException {
		updateStatus("Writing Track Spots");
		Schema schema = YardModelSchemaFactory.createSpotSchema();
		schema.writeSchema(_outputStream);
		BinType spotType = BinType.findBinType("TRACK_SPOT");
		if (spotType != null) {
			List<AbstractBin> spots = inYardBinModel.findDescendantsOfBinType(spotType);
			// sorted by index within track
			Collections.sort(spots, new TrackSpotIndexComparator());
			for (AbstractBin spotObj : spots) {
				TrackSpot spot = (TrackSpot) HibernateApi.getInstance().downcast(spotObj, TrackSpot.class);
				SparcsEntity entity = new SparcsEntity(schema);
				// A spot's parent is its track and the track's parent is the plan, whose name
				// becomes the block code.
				entity.setEntryString("ioRTSBlockCode", spot.getAbnParentBin().getAbnParentBin().getAbnName());
				RailTrack track = (RailTrack) HibernateApi.getInstance().downcast(spot.getAbnParentBin(), RailTrack.class);
				entity.setEntryString("ioRTSTrackName", track.getTrackName());
				entity.setEntryString("ioRTSSlotName", spot.getSpotName());
				Geometry spotRect = spot.getTpsDisplayBoundary();
				if (spotRect != null) {
					Envelope env = spotRect.getEnvelopeInternal();
					// Left and right are the boundary's minimum and maximum X, truncated; they are
					// unset when the spot has no boundary.
					int leftOffset = (int) env.getMinX();
					int rightOffset = (int) env.getMaxX();
					entity.setEntryInt("ioRTSLeftOFfSet", leftOffset);
					entity.setEntryInt("ioRTSRightOffSet", rightOffset);
				}
				try {
					_outputStream.write(entity.toByteArray());
				} catch (IOException e) {
					LOGGER.error("writeTrackSpots: stream write operation failed ", e);
				}
			}
		}
		setCurrentTaskComplete();
	}

	/**
	 * Passes this instance's stream and track plans to the static overload, then marks the task.
	 */
	private void writeRailPrestageData(YardBinModel inYardBinModel) throws IOException {
		updateStatus("Writing Rail Prestage");
		writeRailPrestageData(_outputStream, inYardBinModel, _trackPlans);
		setCurrentTaskComplete();
	}

	/**
	 * Takes everything as parameters and reads no instance state. It writes the prestage schema,
	 * then one record per active prestage group of each plan, in the order of inTrackPlans.
	 */
	static void writeRailPrestageData(ByteArrayOutputStream inOutputStream, YardBinModel inYardBinModel, Collection<AbstractBin>
			inTrackPlans) throws IOException {
		Schema schema = YardModelSchemaFactory.createRailPrestageSchema();
		schema.writeSchema(inOutputStream);
		for (AbstractBin trackPlanAbn : inTrackPlans) {
			TrackPlan trackPlan = (TrackPlan) HibernateApi.getInstance().downcast(trackPlanAbn, TrackPlan.class);
			List<PrestageGroup> prestageGroups = PrestageGroup.findActivePrestageGroupsForTrackPlan(trackPlan);
			// The comparator compares the second name with the first, so groups are sorted in
			// descending order, for example A, C, B becomes C, B, A. The finder's list is sorted
			// in place, so it must be modifiable.
			prestageGroups.sort(new Comparator<PrestageGroup>() {
				@Override
				public int compare(PrestageGroup inGroup1, PrestageGroup inGroup2) {
					return inGroup2.getPsgName().compareTo(inGroup1.getPsgName());
				}
			});
			for (PrestageGroup group : prestageGroups) {
				SparcsEntity entity = new SparcsEntity(schema);
				setEntryString(entity, "ioRPSBlockCode", trackPlan, BinField.ABN_NAME, "");
				setEntryString(entity, "ioRPSPreStageName", group, YardField.PSG_NAME, "");
				List<PrestageLocation> locations = PrestageLocation.findAllPrestageLocationsForGroup(group);
				// Locations are sorted by block name, also in descending order.
				locations.sort(new Comparator<PrestageLocation>() {
					@Override
					public int compare(PrestageLocation inLoc1, PrestageLocation inLoc2) {
						return inLoc2.getPslBlock().getBlockName().compareTo(inLoc1.getPslBlock().getBlockName());
					}
				});
				// All locations of a group go into one record as array elements, whose sub-fields
				// 0 to 4 hold the block code and the top, bottom, left and right offsets.
				entity.setEntryInt("ioRPSNumPreStageRecords", locations.size());
				int locationCounter = 0;
				for (PrestageLocation location : locations) {
					AbstractBin locBlock = location.getPslBlock();
					entity.setEntryArrayString("ioRPSPreStageBlocks", locationCounter, 0, "ioRPSBBlockCode", locBlock.getAbnName());
					Geometry displayRectangle = location.getPslDisplayRectangle();
					// Offsets are written only when the location has a display rectangle. The
					// counter advances either way, so element positions stay aligned with the
					// sorted locations.
					if (displayRectangle != null) {
						Envelope env = displayRectangle.getEnvelopeInternal();
						int topOffset = (int) env.getMinY();
						int bottomOffset = (int) env.getMaxY();
						int leftOffset = (int) env.getMinX();
						int rightOffset = (int) env.getMaxX();
						entity.setEntryArrayInt("ioRPSPreStageBlocks", locationCounter, 1, "ioRPSBTopOffSet", topOffset);
						entity.setEntryArrayInt("ioRPSPreStageBlocks", locationCounter, 2, "ioRPSBBottomOffSet",
								bottomOffset);
						entity.setEntryArrayInt("ioRPSPreStageBlocks", locationCounter, 3, "ioRPSBLeftOffSet", leftOffset);
						entity.setEntryArrayInt("ioRPSPreStageBlocks", locationCounter, 4, "ioRPSBRightOffSet", rightOffset);
					}
					locationCounter++;
				}
				try {
					inOutputStream.write(entity.toByteArray());
				} catch (IOException e) {
					LOGGER.error("writePrestageData: stream write operation failed ", e);
				}
			}
		}
	}

	private void writeVertices() throws IOException {
		updateStatus("Writing Vertices");
		Schema schema = YardModelSchemaFactory.createVertexSchema();
		schema.writeSchema(_outputStream);
		// Each vertex of the indexed array is written with its one-based index, the same numbering
		// used by the block and section records.
		if (_vertices != null) {
			for (PathMatrixVertex vertex : _vertices) {
				SparcsEntity entity = new SparcsEntity(schema);
				entity.setEntryInt("ioFromVertex", vertex.getMatrixVertexIndex() + 1);
				String vertexName = vertex.getGraphVertex().getGrvIdUiValue();
				entity.setEntryString("ioVertexName", vertexName);
				try {
					_outputStream.write(entity.toByteArray());
				} catch (IOException e) {
					LOGGER.error("writeVertices: stream write operation failed ", e);
				}
			}
		}
		// ioFromVertex = -1 is the terminate record
		SparcsEntity entity = new SparcsEntity(schema);
		// The terminator is written even when _vertices is null.
		entity.setEntryInt("ioFromVertex", -1);
		try {
			_outputStream.write(entity.toByteArray());
		} catch (IOException e) {
			LOGGER.error("writeVertices: stream write operation failed ", e);
		}
		setCurrentTaskComplete();
	}

	private void writePaths(YardBinModel inYardBinModel) throws IOException {
		updateStatus("Writing Paths");
		Schema schema = YardModelSchemaFactory.createPathSchema();
		schema.writeSchema(_outputStream);
		// Writes the full vertex-by-vertex matrix, diagonal included, one record per ordered pair,
		// so 3 vertices give 9 records plus the terminator. _vertices is non-null only when _gpm
		// was set, so _gpm can be used here.
		if (_vertices != null) {
			int vertexCount = _vertices.size();
			for (int i = 0; i < vertexCount; i++) {
				for (int j = 0; j < vertexCount; j++) {
					SparcsEntity entity = new SparcsEntity(schema);
					entity.setEntryInt("ioFromVertex", i + 1);
					entity.setEntryInt("ioToVertex", j + 1);
					PathMatrixVertex pmFromVertex = _vertices.get(i);
					PathMatrixVertex pmToVertex = _vertices.get(j);
					GraphVertex graphFromVertex = pmFromVertex.getGraphVertex();
					GraphVertex graphToVertex = pmToVertex.getGraphVertex();
					// The direct distance is truncated to an int.
					Double directDistance = _gpm.getCachedDirectDistanceM(graphFromVertex, graphToVertex);
					entity.setEntryLongInt("ioPathLength", directDistance.intValue());
					Double netDistance = _gpm.getNetDistanceM(graphFromVertex, graphToVertex);
					// The net distance is truncated and capped at 100000: 250000.7 writes 100000
					// and 1234.9 writes 1234.
					int netDistanceInt =
							(netDistance.intValue() > 100000) ? 100000 : netDistance.intValue();
					entity.setEntryLongInt("ioNetDistance", netDistanceInt);
					try {
						_outputStream.write(entity.toByteArray());
					} catch (IOException e) {
						LOGGER.error("writePaths: stream write operation failed ", e);
					}
				}
			}
		}
		// ioFromVertex = -1 is the terminate record
		SparcsEntity entity = new SparcsEntity(schema);
		entity.setEntryInt("ioFromVertex", -1);
		try {
			_outputStream.write(entity.toByteArray());
		} catch (IOException e) {
			LOGGER.error("writePaths: stream write operation failed ", e);
		}
		setCurrentTaskComplete();
	}

	/**
	 * Method is only used to facilitate writeHeader in order to correctly set the count
	 * of Adjacent Block records. It runs only once (in writeHeader).
	 */
	private void getAdjacentBlockLocationToWrite(YardBinModel inYardBinModel) {
		updateStatus("Initializing. Adjacent blocks");

		// For each block the locations stored on the block itself are used. Only when that set is
		// null or empty does the yard manager supply the locations for the model and block.
		for (AbstractBin blockBin: _yardBlocks) {
			AbstractYardBlock block =
					(AbstractYardBlock) HibernateApi.getInstance().downcast(blockBin, AbstractYardBlock.class);

			Set adjacentBlocksSet = block.getAyblkAdjacentBlockLocationSet();

			if (adjacentBlocksSet != null && !adjacentBlocksSet.isEmpty()) {
				for (Object ablObj : adjacentBlocksSet) {
					AdjacentBlockLocation abl = (AdjacentBlockLocation) HibernateApi.getInstance().
							downcast((HibernatingEntity) ablObj, AdjacentBlockLocation.class);
					_ablList.add(abl);
				}
			} else {
				List<AdjacentBlockLocation> adjacentBlockLocations =
						getYardManager().getAdjacentBlockLocations(inYardBinModel, block);
				for (AdjacentBlockLocation abl : adjacentBlockLocations) {
					_ablList.add(abl);
				}
			}
		}
		LOGGER.info("getAdjacentBlockLocationToWrite: Number of AdjacentBlockLocation - " + _ablList.size());
    }

	private void writeAdjacentBlocks(YardBinModel inYardBinModel) throws IOException {
		updateStatus("Writing Adjacent Blocks");
		Schema schema = YardModelSchemaFactory.createAdjacentBlockSchema();
		schema.writeSchema(_outputStream);

		// Writes exactly the list counted in the header, in the order it was collected.
		for (AdjacentBlockLocation abl : _ablList) {
			writeAdjacentBlockInOutputStream(abl, schema);
		}

		setCurrentTaskComplete();
	}

	private void writeAdjacentBlockInOutputStream(AdjacentBlockLocation inAbl, Schema inSchema) {
			SparcsEntity entity = new SparcsEntity(inSchema);
			// Both codes are right-padded to six characters, like the other block codes.
			String blockCode = StringUtils.rightPad(inAbl.getAjlBlock().getAbnName(), 6);
			entity.setEntryString("kAdjacentBlockTagBlockCode", blockCode);
			entity.setEntryInt("ioAdjacentBlockSequence", inAbl.getAjlBlockSequence());
			String adjBlockCode = StringUtils.rightPad(inAbl.getAjlAdjacentBlock().getAbnName(), 6);
			entity.setEntryString("kAdjacentBlockTagAdjBlockCode", adjBlockCode);
			// The relative X, relative Y and angle are each truncated to int.
			entity.setEntryLongInt("ioAdjacentBlockTagRelX", inAbl.getAjlRelativeXCm().intValue());
			entity.setEntryLongInt("ioAdjacentBlockTagRelY", inAbl.getAjlRelativeYCm().intValue());
			entity.setEntryInt("ioAdjacentBlockTagRelAngle", inAbl.getAjlRelativeAngleDeg().intValue());

			try {
				_outputStream.write(entity.toByteArray());
			} catch (IOException e) {
				LOGGER.error("writeInOutputStream: stream write operation failed ", e);
			}
	}

	private void writeMonitorOrder(YardBinModel inYardBinModel) throws IOException {
		updateStatus("Writing Reefer Monitor Order");
		Schema schema = YardModelSchemaFactory.createMonitorOrderSchema();
		schema.writeSchema(_outputStream);

		// Walks _yardBlocks, every ABM_BLOCK descendant, whereas the header's count walked
		// findNonLogicalYardBlocks.
		for (AbstractBin blockBin : _yardBlocks) {
			AbstractYardBlock block =
					(AbstractYardBlock) HibernateApi.getInstance().downcast(blockBin, AbstractYardBlock.class);
			List<ReeferMonitorRange> ranges = ReeferMonitorRange.findReeferMonitorRangesForBlock(block);
			if (ranges != null) {
				for (ReeferMonitorRange range : ranges) {
					SparcsEntity entity = new SparcsEntity(schema);
					// The block code comes from the range's own block range, not from the block of
					// the loop.
					String blockCode = StringUtils.rightPad(range.getRmrBlockRange().getBrBlock().getAbnName(), 6);
					entity.setEntryString("ioRMOBlockCode", blockCode);
					entity.setEntryInt("ioRMOFromRow", range.getRmrBlockRange().getBrFirstRowIndex());
					entity.setEntryInt("ioRMOToRow", range.getRmrBlockRange().getBrLastRowIndex());
					entity.setEntryInt("ioRMOFromCol", range.getRmrBlockRange().getBrFirstColumnIndex());
					entity.setEntryInt("ioRMOToCol", range.getRmrBlockRange().getBrLastColumnIndex());
					entity.setEntryInt("ioRMOEntryOrder", range.getRmrEntryOrder());
					// Sort key ROW writes R and any other key writes C; each order writes A for
					// ASCENDING and D otherwise.
					String sortKeyString =
							(range.getRmrSortKey().equals(ReeferMonitorSortKeyEnum.ROW)) ? "R" : "C";
					entity.setEntryString("ioRMOSortOrder", sortKeyString);
					String rowOrderString =
							(range.getRmrRowOrder().equals(ReeferMonitorSortOrderEnum.ASCENDING)) ? "A" :
									"D";
					entity.setEntryString("ioRMORowOrder", rowOrderString);
					String colOrderString =
							(range.getRmrColumnOrder().equals(ReeferMonitorSortOrderEnum.ASCENDING)) ? "A" :
									"D";
					entity.setEntryString("ioRMOColOrder", colOrderString);
					String tierOrderString =
							(range.getRmrTierOrder().equals(ReeferMonitorSortOrderEnum.ASCENDING)) ? "A" :
									"D";
					entity.setEntryString("ioRMOTierOrder", tierOrderString);
					try {
						_outputStream.write(entity.toByteArray());
					} catch (IOException e) {
						LOGGER.error("writeMonitorOrder: stream write operation failed ", e);
					}
				}
			} else {
				LOGGER.error("writeMonitorOrder: ranges = null");
			}
		}
		setCurrentTaskComplete();
	}

	/**
	 * Write transfer zone associations
	 *
	 * @param inYardBinModel YardBinModel Object
	 * @throws IOException IOException
	 */
	private void writeTransferZoneAssociation(YardBinModel inYardBinModel) throws IOException {
		updateStatus("Writing Transfer Zone Associations");
		List<TransferZoneAssociation> tzas =
				TransferZoneAssociation.findAllTransferZoneAssociationsForYardModel(inYardBinModel);
		// With no associations the whole section is left out, schema included, and no task is
		// marked; the header count is then 0.
		if (tzas.isEmpty()) {
			return;
		}

		Schema schema = YardModelSchemaFactory.createTransferZoneAssociationSchema();
		schema.writeSchema(_outputStream);

		for (TransferZoneAssociation tza : tzas) {
			SparcsEntity entity = new SparcsEntity(schema);
			AbstractBin stowageBin = tza.getTzaStowageBin();
			// groupName may be null;
			String groupName = tza.getTzaGroupName();
			groupName = (groupName != null) ? groupName : "";
			// berthName comes from stowageBin when it is a berth
			String berthName = null;
			if (stowageBin != null && AbstractBin.isBinInstanceOf(stowageBin, Berth.class)) {
				berthName = stowageBin.getAbnName();
			}
			berthName = (berthName != null) ? berthName : "";
			// Precedence: a berth as stowage bin gives the fixed code "VSSL  ", any other stowage
			// bin gives its own name, and otherwise the group name is used. With none of these the
			// code is empty and an error is logged.
			String blockCode;
			if (!berthName.isEmpty()) {
				blockCode = "VSSL  ";
			} else if (stowageBin != null) {
				blockCode = stowageBin.getAbnName();
			} else if (!groupName.isEmpty()) {
				blockCode = groupName;
			} else {
				// blockCode should have been set above, so this is unexpected
				blockCode = "";
				LOGGER.error("writeTransferZoneAssociation: blockCode could not be set properly.");
			}
			// The LOW and ROW defaults also apply to a location value outside the four handled
			// below.
			String lowHighStr = "LOW";
			String rowOrColumn = "ROW";
			TZBlockAssociationEnum tzBlockAssociation = tza.getTzaLocation();

			if (tzBlockAssociation.equals(TZBlockAssociationEnum.ROWLOW)) {
				lowHighStr = "LOW";
				rowOrColumn = "ROW";
			} else if (tzBlockAssociation.equals(TZBlockAssociationEnum.ROWHIGH)) {
				lowHighStr = "HIGH";
				rowOrColumn = "ROW";
			} else if (tzBlockAssociation.equals(TZBlockAssociationEnum.COLLOW)) {
				lowHighStr = "LOW";
				rowOrColumn = "COLUMN";
			} else if (tzBlockAssociation.equals(TZBlockAssociationEnum.COLHIGH)) {
				lowHighStr = "HIGH";
				rowOrColumn = "COLUMN";
			}

			entity.setEntryString("ioStackBlockCode", blockCode);
			AbstractBin transferZoneBin = tza.getTzaTransferZoneBin();
			setEntryString(
					entity, "ioTransferZoneBlockCode", transferZoneBin, BinField.ABN_NAME, "");
			entity.setEntryString("ioTZatLowHighEnd", lowHighStr);
			entity.setEntryString("ioBerthName", berthName);
			entity.setEntryString("ioTZatRowOrColumn", rowOrColumn);
			// start index, end index may be null
			Long startLocIndex = tza.getTzaStartLocIndex();
			Integer startLocInt = ((startLocIndex != null) ? startLocIndex.intValue() : 0);
			// Indexes are written as decimal strings, so 12 becomes "12", and a null index becomes
			// "0".
			entity.setEntryString("ioTZstartIndex", startLocInt.toString());
			Long endLocIndex = tza.getTzaEndLocIndex();
			Integer endLocInt = ((endLocIndex != null) ? endLocIndex.intValue() : 0) ;
			entity.setEntryString("ioTZendIndex", endLocInt.toString());

			// Y when the association has a non-empty group name.
			String isGroupFlag = (groupName.isEmpty() ? "N" : "Y");
			entity.setEntryString("ioTZisGroup", isGroupFlag);

			// Y only when the transfer zone bin is a yard block that reports itself as logical.
			String isLogicalBlockFlag = "N";
			if (AbstractBin.isBinInstanceOf(transferZoneBin, AbstractYardBlock.class)) {
				AbstractYardBlock ayb = (AbstractYardBlock) (HibernateApi.getInstance().downcast(transferZoneBin,
						AbstractYardBlock.class));
				if (ayb.isLogicalBlock()) {
					isLogicalBlockFlag = "Y";
				}
			}
			entity.setEntryString("ioTZIsLogicalBlock", isLogicalBlockFlag);

			try {
				_outputStream.write(entity.toByteArray());
			} catch (IOException e) {
				LOGGER.error("writeTransferZoneAssociation: stream write operation failed ", e);
			}
		}
		setCurrentTaskComplete();
	}

	/**
	 * Write the logical blocks as determined from the YardBinModel passed in. This method
	 * only writes the most essential fields.
	 *
	 * @param inYardBinModel 	YardBinModel object
	 * @throws IOException IOException
	 */
	private void writeLogicalBlocks(YardBinModel inYardBinModel) throws IOException {
		updateStatus("Writing Logical Blocks");
		List<AbstractYardBlock> yardBlocks = inYardBinModel.findLogicalYardBlocks();
		// Skipped entirely, schema and task mark included, when the model has no logical blocks.
		if (yardBlocks.isEmpty()) {
			return;
		}
		Schema schema = YardModelSchemaFactory.createLogicalBlockSchema();
		schema.writeSchema(_outputStream);

		for (AbstractBin yardBlockBin : yardBlocks) {
			SparcsEntity entity = new SparcsEntity(schema);
			// Every logical block is downcast as a NonStackBlock, and a record is written only for
			// blocks that come back non-null.
			NonStackBlock nsb = (NonStackBlock) (HibernateApi.getInstance().downcast(yardBlockBin,
					NonStackBlock.class));
			AbstractYardBlock block = nsb;
			if (block != null) {
				setEntryString(entity, "ioYardLogBlockCode", block, BinField.ABN_NAME, "");
				String blockPurpose = getBlockPurposeCodeFromEnum(block.getAyblkBlockPurpose());
				entity.setEntryString("ioYardLogBlockClass", blockPurpose);
				setEntryString(entity, "ioYardLogBlockName", block, BinField.ABN_LONG_NAME, "");
				setEntryString(entity, "ioYardLogBlockSubYardCode", block, YardField.AYBLK_SUB_YARD_CODE, "");
				setEntryInt(entity, "ioYardLogBlockIconID", block, YardField.AYBLK_ICON_ID, 0);
				setEntryString(entity, "ioYardLogBlockCodeChars", block, YardField.AYBLK_CODE_CHARS, "    ");
				// Points are collected only for the model, non-logical blocks and plans, so a
				// logical block finds an anchor only if some bin with the same name has one;
				// otherwise both coordinates are 0. X takes the horizontal value and Y the
				// vertical one.
				YardPoint anchorPoint = _pointsToWrite.getAnchorPointForBin(block.getAbnName());
				long anchorValueHorzCm = (anchorPoint != null) ? anchorPoint.getHorizontal() : 0;
				entity.setEntryInt("ioYardLogBlockXCoord", (int) anchorValueHorzCm);
				long anchorValueVertCm = (anchorPoint != null) ? anchorPoint.getVertical() : 0;
				entity.setEntryInt("ioYardLogBlockYCoord", (int) anchorValueVertCm);
				entity.setEntryInt("ioYardLogBlockGridAccessDelay", DEFAULT_ROAD_ACCESS_DELAY_SECS);
				// Path fields are written only when path index 0 exists. Grid ingress, egress and
				// width are always 0, while the vertex names come from the path's vertices.
				YardBinPath yardBinPath = (YardBinPath) (_yardBinPaths.get(block.getAbnGkey(), new Integer(0)));
				if (yardBinPath != null) {
					int gridIngress = 0;
					int gridEgress = 0;
					double gridWidthM = 0;
					entity.setEntryInt("ioYardLogBlockGridIngress", gridIngress);
					entity.setEntryInt("ioYardLogBlockGridEgress", gridEgress);
					entity.setEntryInt("ioYardLogBlockGridWidth", (int) Math.round(gridWidthM));
					GraphVertex ingressVertex = yardBinPath.getBphIngressVertex();
					String ingressVertexName =
							(ingressVertex != null) ? ingressVertex.getGrvIdUiValue() : "";
					entity.setEntryString("ioYardLogBlockIngressName", ingressVertexName);
					GraphVertex egressVertex = yardBinPath.getBphEgressVertex();
					String egressVertexName = (egressVertex != null) ? egressVertex.getGrvIdUiValue() : "";
					entity.setEntryString("ioYardLogBlockEgressName", egressVertexName);
					// Two-way travel is true only for BOTH.
					boolean twoWayOk = yardBinPath.getBphTrafficFlow().equals(TrafficDirectionEnum.BOTH);
					entity.setEntryBoolean("ioYardLogBlock2WayTravelOK", twoWayOk);
				}

				try {
					_outputStream.write(entity.toByteArray());
				} catch (IOException e) {
					LOGGER.error("writeLogicalBlocks: stream write operation failed ", e);
				}
			}
		}

		setCurrentTaskComplete();
	}

	/**
	 * Write elevated stacks for any existing elevated YardStack entries for the YardBinModel.
	 *
	 * @param inYardBinModel	YardBinModel object
	 * @throws IOException IOException
	 */
	private void writeElevatedStacks(YardBinModel inYardBinModel) throws IOException {
		updateStatus("Writing Elevated Stacks");
		Schema schema = YardModelSchemaFactory.createElevatedStackSchema();
		schema.writeSchema(_outputStream);
		// The requested fields are the ones read for each row below.
		MetafieldIdList metafieldIdList = new MetafieldIdList();
		metafieldIdList.add(BinField.ABN_NAME);
		metafieldIdList.add(BinField.ABN_VERTICAL_MIN);
		metafieldIdList.add(BinField.ABN_Z_INDEX_MIN);
		metafieldIdList.add(OverridesField.ACNSK_ALLOWS20S);
		metafieldIdList.add(OverridesField.ACNSK_ALLOWS40S);
		metafieldIdList.add(OverridesField.ACNSK_ALLOWS45S);
		QueryResult yardStacksResult = findElevatedYardStackData(inYardBinModel.getAbnGkey(), metafieldIdList);
		// Loops over the total result count. Rows missing any required value are logged and
		// skipped, so fewer records than rows may be written.
		for (int index = 0; index < yardStacksResult.getTotalResultCount(); index++) {
			SparcsEntity entity = new SparcsEntity(schema);
			Serializable yardStackGkey = (Serializable)yardStacksResult.getValue(index, BinField.ABN_GKEY);
			String yardStackName = (String)yardStacksResult.getValue(index, BinField.ABN_NAME);
			Double verticalMin = (Double)yardStacksResult.getValue(index, BinField.ABN_VERTICAL_MIN);
			Long minTier = (Long)yardStacksResult.getValue(index, BinField.ABN_Z_INDEX_MIN);
			Boolean allows20s = (Boolean) yardStacksResult.getValue(index, OverridesField.ACNSK_ALLOWS20S);
			Boolean allows40s = (Boolean) yardStacksResult.getValue(index, OverridesField.ACNSK_ALLOWS40S);
			Boolean allows45s = (Boolean) yardStacksResult.getValue(index, OverridesField.ACNSK_ALLOWS45S);
			if (yardStackName == null || verticalMin == null || minTier == null || allows20s == null ||
					allows40s == null || allows45s == null) {
				LOGGER.error("writeElevatedStacks: N4 elevated stack data not consistent for " +
						yardStackGkey + " ");
				continue;
			}
			// The first allowed length wins. A stack allowing 20s writes 2 whatever else it
			// allows, one allowing only 45s writes 5, and one allowing none writes an empty
			// string.
			String lengthConstraintCode = (allows20s) ? "2" : ((allows40s) ? "4" : ((allows45s) ? "5" : ""));
			entity.setEntryString("ioElevatedStackName", yardStackName);
			// The base height is rounded to the nearest int, so 3.5 writes 4.
			entity.setEntryInt("ioElevatedStackBaseHgt", (int)Math.round(verticalMin));
			entity.setEntryInt("ioElevatedStackBaseTier", minTier.intValue());
			entity.setEntryString("ioElevStkCntrLngthConstraint", lengthConstraintCode);
			try {
				_outputStream.write(entity.toByteArray());
			} catch (IOException e) {
				LOGGER.error("writeElevatedStacks: stream write operation failed ", e);
			}
		}
		setCurrentTaskComplete();
	}

	private QueryResult findElevatedYardStackData(Serializable inYardModelGkey, MetafieldIdList
			inMetafieldIdList) {
		// Selects active YardStack rows whose minimum Z index is above 1 and whose
		// great-grandparent bin is the given model. The caller's field list decides which values
		// come back.
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack")
				.addDqPredicate(PredicateFactory.gt(BinField.ABN_Z_INDEX_MIN, 1))
				.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GREAT_GRANDPARENT_BIN_GKEY,
						inYardModelGkey));
		dq.addDqFields(inMetafieldIdList);
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return HibernateApi.getInstance().findValuesByDomainQuery(dq);
	}

	/**
	 *
	 * @param inEntity				SparcsEntity storage for elements being written
	 * @param inTagName				attribute
	 * @param inObject				object to fetch attributes from
	 * @param inMetafieldId			yard model metafield field
	 * @param inDefaultValue		value used when inObject is null
	 */
	private void setEntryInt(SparcsEntity inEntity,
			String inTagName,
			HibernatingEntity inObject,
			MetafieldId inMetafieldId,
			int inDefaultValue) {
		// A null object writes inDefaultValue, but an object whose field is null writes 0, not the
		// default. Double, Long, Integer and Short values become int, doubles by truncation (7.9
		// writes 7), and any other type writes 0.
		Object valueObj =
				(inObject != null) ? inObject.getField(inMetafieldId) : (new Integer(inDefaultValue));
		Integer theInt = 0;
		if (valueObj != null) {
			if (valueObj instanceof Double) {
				theInt = ((Double)valueObj).intValue();
			} else if (valueObj instanceof Long) {
				theInt = ((Long)valueObj).intValue();
			} else if (valueObj instanceof Integer) {
				theInt = (Integer)valueObj;
			} else if (valueObj instanceof Short) {
				theInt = ((Short)valueObj).intValue();
			}
		}
		inEntity.setEntryInt(inTagName, theInt);
	}

	private void setEntryBoolean(SparcsEntity inEntity, String inTagName, HibernatingEntity inObject,
			MetafieldId inMetafieldId, boolean inDefaultValue) {
		// A null object writes the default and a null field writes false. A non-null field value
		// must be a Boolean, or the cast throws ClassCastException.
		Object valueObj =
				(inObject != null) ? inObject.getField(inMetafieldId) : (new Boolean(inDefaultValue));
		Boolean theBoolean = false;
		if (valueObj != null) {
			theBoolean = (Boolean) valueObj;
		}
		inEntity.setEntryBoolean(inTagName, theBoolean);
	}

	private static void setEntryString(SparcsEntity inEntity, String inTagName, HibernatingEntity inObject,
			MetafieldId inMetafieldId, String inDefaultValue) {
		// The default applies when either the object or its field is null, and the field is read
		// twice. A non-null value must be a String, or the cast throws.
		Object valueObj = (inObject != null && inObject.getField(inMetafieldId) != null) ?
				inObject.getField(inMetafieldId) : inDefaultValue;
		String theString = "";
		if (valueObj != null) {
			theString = (String) valueObj;
		}
		inEntity.setEntryString(inTagName, theString);
	}

	/**
	 * Method writes the five format elements of one PositionLabelScheme to the yard block schema.
	 *
	 * @param inEntity			SparcsEntity storage for elements being written
	 * @param inTagName			attribute
	 * @param inLabelScheme		PositionLabelScheme.getLabelScheme()
	 */
	private void writeTaggedLabelScheme(SparcsEntity inEntity, String inTagName, String inLabelScheme) {
		// A null scheme is parsed as an empty string. All five elements are always written, so
		// every scheme fills the same array length.
		inLabelScheme = (inLabelScheme != null) ? inLabelScheme : "";
		PositionLabelScheme pls = new PositionLabelScheme(inLabelScheme);
		for (int i = 0; i < 5; i++) {
			writeTaggedLabelElement(inEntity, inTagName, pls, i);
		}
	}

	/**
	 * Method writes one PositionLabelScheme element to the yard block schema.
	 *
	 * @param inEntity			SparcsEntity storage for elements being written
	 * @param inTagName			attribute
	 * @param inPls				label scheme holding the element
	 * @param inArrayIndex		index of the element within the scheme
	 */
	private void writeTaggedLabelElement(SparcsEntity inEntity,
			String inTagName,
			PositionLabelScheme inPls,
			int inArrayIndex) {
		PositionLabelElement ple =inPls.getFormatElement(inArrayIndex);
		// An element the scheme does not define is written as label type 4 with 0 characters and
		// an empty delimiter. Sub-fields 0, 1 and 2 of the element hold the type, the character
		// count and the delimiter.
		int tagType = ple != null ? ple.getLabelElemType() : 4;
		inEntity.setEntryArrayInt(inTagName, inArrayIndex, 0, "labelType", tagType);
		inEntity.setEntryArrayInt(inTagName, inArrayIndex, 1, "nChars", ple != null ? (int) ple.getNChars()
				: 0);
		inEntity.setEntryArrayString(inTagName, inArrayIndex, 2, "delimAfter", ple != null ? ple.getDelimiter()
				: "");
	}

	private int getNonLogicalBlockBinNameCountForYardModel(YardBinModel inYardBinModel) {
		// Sums the bin names owned by each conversion table of the non-logical blocks; the total
		// becomes the header's nConversions.
		List<BinNameTable> bnts = inYardBinModel.findBinNameTablesForNonLogicalBlocks();
		int count = 0;

		for (BinNameTable bnt : bnts) {
			List<BinName> binNames = BinName.findBinNamesForOwningTable(bnt);
			count += binNames.size();
		}
		return count;
	}

	/**
	 * Traverse the yard model, yard blocks and rail plans, setting up the point sequences. Points are
	 * stored in YardPoint objects. A YardPoint stores the block code, the sequence within the block, and
	 * the vertical and horizontal components. Note that the anchor point has a 0 for the sequence. Points
	 * with sequence number 0 are not written to the Points schema. The PointsToWrite class provides a
	 * method to retrieve the anchor points for each block.
	 *
	 * @param inYardBinModel	yard model data to use
	 * @param inYardBlocks		<List<AbstractYardBlock> Collection of YardBlocks
	 */
	private void fillPointsArray(YardBinModel inYardBinModel, List<AbstractYardBlock> inYardBlocks) {
		updateStatus("Initializing. Points");
		// The model's points keep absolute coordinates, while block and plan points are relative
		// to their own anchor. The model is added first, so its points lead the array.
		boolean pointsAreRelativeToAnchor = true;
		addPointsToArrayForOneBin(inYardBinModel, !pointsAreRelativeToAnchor); // Model
		for (AbstractBin blockBin : inYardBlocks) { // Yard blocks
			addPointsToArrayForOneBin(blockBin, pointsAreRelativeToAnchor);
		}

		for (AbstractBin trackPlan : _trackPlans) { // Rail Plans
			addPointsToArrayForOneBin(trackPlan, pointsAreRelativeToAnchor);
		}
	}

	/**
	 * Add the points for the given bin.
	 *
	 * @param inBin           the bin to use to set up the arrays
	 * @param inPointsAreRelativeToAnchor set to true if coordinates of points are to be taken as
	 *                                    distances from the anchor point.
	 */
	private void addPointsToArrayForOneBin(AbstractBin inBin, boolean inPointsAreRelativeToAnchor) {
		// Set up Points information
		Geometry geom = inBin.getAbnPolygon();
		if (geom != null) {
			// For a polygon, JTS returns the ring with a closing coordinate that repeats the
			// first. The first coordinate becomes the anchor and the loop stops before the last
			// one.
			Coordinate[] geomCoords = geom.getCoordinates();
			// The anchor point is always zero distance from itself.
			long anchorH =
					new Double(UnitUtils.convertTo(geomCoords[0].x, LengthUnit.CENTIMETERS, LengthUnit.METERS)).longValue();
			long anchorV =
					new Double(UnitUtils.convertTo(geomCoords[0].y, LengthUnit.CENTIMETERS, LengthUnit.METERS)).longValue();
			int anchorCoordIndex = 0;
			String binName;
			int sequenceIndex;
			// The model's points are named YRD and start at sequence 1, so none is suppressed as
			// an anchor. Block and plan anchors get sequence 0 and serve only anchor lookups.
			if (AbstractBin.isBinInstanceOf(inBin, YardBinModel.class)) {
				binName = "YRD";
				sequenceIndex = 1;
			} else {
				binName = inBin.getAbnName();
				sequenceIndex = 0;
			}
			YardPoint point = new YardPoint(binName, sequenceIndex, anchorH, anchorV);
			_pointsToWrite.addPoint(point);
			sequenceIndex++;
			// Points begin with the anchor point
			for (int loopIndex = anchorCoordIndex+1; loopIndex < (anchorCoordIndex + geomCoords.length - 1); loopIndex++) {
				int coordsIndex = (loopIndex < geomCoords.length) ? loopIndex : loopIndex - geomCoords.length;
				Coordinate coord = geomCoords[coordsIndex];
				// convert from cm to meters
				double coordX = UnitUtils.convertTo(coord.x, LengthUnit.CENTIMETERS, LengthUnit.METERS);
				double coordY = UnitUtils.convertTo(coord.y, LengthUnit.CENTIMETERS, LengthUnit.METERS);
				long h;
				long v;
				// Relative values subtract the truncated anchor from the truncated point: an
				// anchor at 10050 cm (100) and a point at 12590 cm (125) give 25.
				if (inPointsAreRelativeToAnchor) {
					h = new Double(coordX).longValue() - anchorH;
					v = new Double(coordY).longValue() - anchorV;
				} else {
					h = new Double(coordX).longValue();
					v = new Double(coordY).longValue();
				}
				point = new YardPoint(binName, sequenceIndex, h, v);
				_pointsToWrite.addPoint(point);
				sequenceIndex++;
			}
		}
	}

	/**
	 * Method iterates through yard blocks, yard stacks, and yard sections to determine the
	 * min and max columns per section AND keeps track of disabled stacks. Min and
	 * max cols per section are stored into the SectionIOInfo (_sectionIOInfo) variable.
	 * Disabled stacks are written later and are stored in the _disabledColRgns variable.
	 *
	 * @param inYardBinModel			Yard Bin Model
	 */
	private void fillDisabledStackMapAndSectionInfo(YardBinModel inYardBinModel) {
		updateStatus("Initializing. Disabled");

		// Clearing makes the column ranges reflect only this run.
		_sectionIOInfo.clear();
		if (_yardBlocks != null) {
			// Sections are grouped by owning block gkey and stacks by owning section gkey, so each
			// block's rows and each row's stacks come from a single map lookup.
			Map<Serializable, List<YardSection>> sectionsByBlock = new HashMap<>();
			for (YardSection yardSection : _yardSections) {
				List<YardSection> sections = sectionsByBlock.computeIfAbsent(
						yardSection.getAbnParentBin().getAbnGkey(),
						k -> new LinkedList<>());
				sections.add(yardSection);
			}

			List<YardStack> yardStacks = inYardBinModel.findYardStacks();
			Map<Serializable, List<YardStack>> stacksBySection = new HashMap<>();
			for (YardStack yardStack : yardStacks) {
				List<YardStack> stackList = stacksBySection.computeIfAbsent(
						yardStack.getAbnParentBin().getAbnGkey(), k -> new LinkedList<>());
				stackList.add(yardStack);
			}

			for (AbstractBin block : _yardBlocks) {
				if (block != null) {
					AbstractBlock abstractBlock = (AbstractBlock) HibernateApi.getInstance().downcast(block,
							AbstractBlock.class);
					// The block's min row and its min and max columns frame the check: each
					// missing row, and each missing column in a present row, becomes a disabled
					// region.
					long minLogicalSectionIndex = abstractBlock.getMinRow();
					long minLogicalStackIndex = abstractBlock.getMinColumn();
					long maxLogicalStackIndex = abstractBlock.getMaxColumn();
					List<YardSection> sections = sectionsByBlock.get(block.getAbnGkey());
					if (sections != null) {
						Collections.sort(sections, new BinModelHelper.RowIndexComparator());
						long prevLogicalSectionIndex = minLogicalSectionIndex - 1;
						long logicalSectionIndex = minLogicalSectionIndex;
						for (YardSection yardSection : sections) {
							if (yardSection != null) {
								logicalSectionIndex = yardSection.getAsnRowIndex();
								long prevLogicalStackIndex = minLogicalStackIndex - 1;
								long logicalStackIndex = minLogicalStackIndex;
								// A gap in row indexes registers each skipped row as disabled
								// across all columns. For example, rows 1, 2 and 4 present with
								// columns 1 to 6 register row 3 from column 1 to 6. Rows after the
								// last present section are not registered.
								if (logicalSectionIndex != prevLogicalSectionIndex + 1) {
									for (long i = prevLogicalSectionIndex + 1; i < logicalSectionIndex; i++) {
										// Registering casts the block to StackBlock, so any block
										// that has sections must be one.
										registerDisabledColRgn((StackBlock) block, minLogicalStackIndex,
												maxLogicalStackIndex, i);
									}
								}
								long minimum = -1;
								long maximum = maxLogicalStackIndex;
								List<YardStack> stacks = stacksBySection.get(yardSection.getAbnGkey());
								if (stacks != null) {
									Collections.sort(stacks, new BinModelHelper.ColIndexComparator());
									for (YardStack yardStack : stacks) {
										if (yardStack != null) {
											logicalStackIndex = yardStack.getAstColIndex().intValue();
											if (minimum == -1) {
												minimum = logicalStackIndex;
											}
											// Starting from one before the block's min column,
											// each stack that does not directly follow the
											// previous one registers the gap between them. With
											// columns 1 to 6 and stacks at 1, 2 and 5, columns 3
											// to 4 are registered here, and 6 to 6 after the loop.
											if (logicalStackIndex != prevLogicalStackIndex + 1) {
												registerDisabledColRgn(
														(StackBlock) block, prevLogicalStackIndex + 1,
														logicalStackIndex - 1,
														logicalSectionIndex);
											}
										}
										prevLogicalStackIndex = logicalStackIndex;
										maximum = prevLogicalStackIndex;
									}
									// A row whose last stack is before the block's max column
									// registers the trailing columns as disabled.
									if (prevLogicalStackIndex < maxLogicalStackIndex) {
										registerDisabledColRgn((StackBlock) block, prevLogicalStackIndex + 1,
												maxLogicalStackIndex, logicalSectionIndex);
									}
								}
								// The section's range is its first and last stack column, 1 and 5
								// in the example above. A section without stacks gets -1 and the
								// block's max column.
								SectionIOInfo sioi = findOrCreateSectionInfo(yardSection);
								sioi.setMinCol((int) minimum);
								sioi.setMaxCol((int) maximum);
							}
							prevLogicalSectionIndex = logicalSectionIndex;
						}
					}
				}
			}
		}
	}

	private void registerDisabledColRgn(final StackBlock inBlock, final long inStartStackIndex,
			final long inEndStackIndex, final long inSectionIndex) {
		// Caps the list at 2^15 - 2 = 32766 regions, and further regions are dropped without
		// notice. Row and column indexes are narrowed to short, so values above 32767 wrap.
		int maxRgns = (int) Math.pow(2, 15) - 2;
		if (_disabledColRgns.size() < maxRgns) {
			_disabledColRgns.add(new DisabledColRgn(inBlock, (short) inSectionIndex,
					(short) inStartStackIndex, (short) inEndStackIndex));
		}
	}

	/**
	 * Utility method that returns string representing prohibited move kinds for paths.
	 * String is returned using below format.
	 * RC,DL,YS,YM,VD,VL,RD,RL
	 *
	 * @param inYardBinPath			Yard Bin Path object
	 * @return String				Comma separated string if there are any prohibited move kinds....o/w empty.
	 */
	private String getPathProhibitedMoveKindCode(final YardBinPath inYardBinPath) {
		if (inYardBinPath == null) {
			return "";
		}
		// For example, a path with receivals and rail loads prohibited gives RC,RL.
		StringBuilder result = new StringBuilder();
		result.append(inYardBinPath.getBphReceivalsProhibited().equals(new Boolean(true)) ? "RC," : "");
		result.append(inYardBinPath.getBphDeliveriesProhibited().equals(new Boolean(true)) ? "DL," : "");
		// YS is yard shift, YM = Yard move
		result.append(inYardBinPath.getBphYardShiftsProhibited().equals(new Boolean(true)) ? "YS," : "");
		result.append(inYardBinPath.getBphYardMovesProhibited().equals(new Boolean(true)) ? "YM," : "");
		// VD is vessel Discharge
		result.append(inYardBinPath.getBphVesselDischsProhibited().equals(new Boolean(true)) ? "VD," : "");
		// VL is vessel Load
		result.append(inYardBinPath.getBphVesselLoadsProhibited().equals(new Boolean(true)) ? "VL," : "");
		// RD is rail Discharge
		result.append(inYardBinPath.getBphRailDischsProhibited().equals(new Boolean(true)) ? "RD," : "");
		// RL is rail Load
		result.append(inYardBinPath.getBphRailLoadsProhibited().equals(new Boolean(true)) ? "RL," : "");

		// Removes the trailing comma left by the last code; with nothing prohibited the result
		// stays empty.
		if (result.length() > 0 && result.lastIndexOf(",") == result.length() - 1) {
			result = result.deleteCharAt(result.length() - 1);
		}
		return result.toString();
	}

	private String getCheKindCodeFromEnum(HeapCheKindEnum inEnum) {
		// Null or any other kind gives a single space.
		String result = " ";
		if (HeapCheKindEnum.STRADDLE_CARRIER.equals(inEnum)) {
			result = "STR";
		} else if (HeapCheKindEnum.FORKLIFT.equals(inEnum)) {
			result = "FRK";
		} else if (HeapCheKindEnum.REACH_STACKER.equals(inEnum)) {
			result = "RSK";
		}
		return result;
	}

	private String getBlockAccessCodeFromEnum(YardBinAccessEnum inEnum) {
		String result;
		// Only HIGH gives H; null and every other value give L.
		if (YardBinAccessEnum.HIGH.equals(inEnum)) {
			result = "H";
		} else {
			result = "L";
		}
		return result;
	}

	private static String getBlockPurposeCodeFromEnum(YardBlockPurposeEnum inPurposeEnum) {
		// Null and unlisted purposes give BLCK; each listed purpose writes its own constant name
		// as a four-character code.
		String result = "BLCK";
		if (inPurposeEnum == null) {
			return result;
		}

		if (inPurposeEnum.equals(YardBlockPurposeEnum.APRN)) {
			result = "APRN";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.CHSS)) {
			result = "CHSS";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.CHSW)) {
			result = "CHSW";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.COMM)) {
			result = "COMM";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.CUST)) {
			result = "CUST";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.DVRC)) {
			result = "DVRC";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.CITC)) {
			result = "CITC";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.EQPC)) {
			result = "EQPC";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.FDEC)) {
			result = "FDEC";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.FLIP)) {
			result = "FLIP";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.FRME)) {
			result = "FRME";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.GOUT)) {
			result = "GOUT";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.GQCD)) {
			result = "GQCD";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.GRND)) {
			result = "GRND";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.ITRM)) {
			result = "ITRM";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.MNTC)) {
			result = "MNTC";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.NLND)) {
			result = "NLND";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.RAIL)) {
			result = "RAIL";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.RAMP)) {
			result = "RAMP";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.RETR)) {
			result = "RETR";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.TIPC)) {
			result = "TIPC";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.TQCD)) {
			result = "TQCD";
		} else if (inPurposeEnum.equals(YardBlockPurposeEnum.TRCK)) {
			result = "TRCK";
		}
		return result;
	}

	private char getBlockTypeCodeFromYardBlockEnum(AbstractYardBlock inBlock, YardBlockTypeEnum inBlockType) {
		// Maps each block type to its one-character file code; null or an unlisted type gives a
		// space. Only the type argument is read.
		if (inBlockType == null) {
			return ' ';
		}
		char result;
		if (inBlockType.equals(YardBlockTypeEnum.FORKLIFT)) {
			result = 'F';
		} else if (inBlockType.equals(YardBlockTypeEnum.BUILDING)) {
			result = 'B';
		} else if (inBlockType.equals(YardBlockTypeEnum.CHASSIS)) {
			result = 'C';
		} else if (inBlockType.equals(YardBlockTypeEnum.TRANSFER_ZONE_WHEELED)) {
			result = 'Z';
		} else if (inBlockType.equals(YardBlockTypeEnum.LOGICAL)) {
			result = 'L';
		} else if (inBlockType.equals(YardBlockTypeEnum.STRADDLE)) {
			result = 'S';
		} else if (inBlockType.equals(YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE)) {
			result = 'A';
		} else if (inBlockType.equals(YardBlockTypeEnum.GRID)) {
			result = 'G';
		} else if (inBlockType.equals(YardBlockTypeEnum.TRANSTAINER)) {
			result = 'T';
		} else if (inBlockType.equals(YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER)) {
			result = 'N';
		} else if (inBlockType.equals(YardBlockTypeEnum.ASC)) {
			result = 'M';
		} else if (inBlockType.equals(YardBlockTypeEnum.RAIL)) {
			result = 'R';
		} else if (inBlockType.equals(YardBlockTypeEnum.HEAP)) {
			result = 'H';
		} else if (inBlockType.equals(YardBlockTypeEnum.BUFFER_HEAP)) {
			result = 'D';
		} else if (inBlockType.equals(YardBlockTypeEnum.WHEELED_HEAP)) {
			result = 'W';
		} else if (inBlockType.equals(YardBlockTypeEnum.WAREHOUSE_STACKED_INSIDE)) {
			result = 'U';
		} else if (inBlockType.equals(YardBlockTypeEnum.WAREHOUSE_STACKED_OUTSIDE)) {
			result = 'V';
		} else if (inBlockType.equals(YardBlockTypeEnum.WAREHOUSE_HEAP_INSIDE)) {
			result = 'X';
		} else if (inBlockType.equals(YardBlockTypeEnum.WAREHOUSE_HEAP_OUTSIDE)) {
			result = 'Y';
		} else if (inBlockType.equals(YardBlockTypeEnum.BUFFER_PARALLEL)) {
			result = 'P';
		} else if (inBlockType.equals(YardBlockTypeEnum.BUFFER_SERIAL)) {
			result = 'I';
		} else {
			result = ' ';
		}
		return result;
	}

	private int getDefaultDoorDirectionsIntFromEnum(SectionDoorDirectionEnum inEnum) {
		// Null or an unlisted direction writes 0. Same and opposite are positive, while odd, even
		// and the two alternating patterns are negative.
		int result = 0;
		if (inEnum == null) {
			return result;
		}
		if (inEnum.equals(SectionDoorDirectionEnum.SAME)) {
			result = 1;
		} else if (inEnum.equals(SectionDoorDirectionEnum.OPPOSITE)) {
			result = 2;
		} else if (inEnum.equals(SectionDoorDirectionEnum.ODD)) {
			result = -1;
		} else if (inEnum.equals(SectionDoorDirectionEnum.EVEN)) {
			result = -2;
		} else if (inEnum.equals(SectionDoorDirectionEnum.ALT1)) {
			result = -4;
		} else if (inEnum.equals(SectionDoorDirectionEnum.ALT2)) {
			result = -3;
		}
		return result;
	}

	private static int getLengthsAllowedMaskFromEnum(SectionLengthsAllowedEnum inLengthsAllowedEnum) {

		// Null and unlisted values fall back to 3, the same as ALL and ANY. For example, ONLY_20
		// gives 1 and EVEN gives -2.
		int lengthsAllowedMask = 3;

		if (SectionLengthsAllowedEnum.EVEN.equals(inLengthsAllowedEnum)) {
			lengthsAllowedMask = -2;
		} else if (SectionLengthsAllowedEnum.ODD.equals(inLengthsAllowedEnum)) {
			lengthsAllowedMask = -1;
		} else if (SectionLengthsAllowedEnum.NONE.equals(inLengthsAllowedEnum)) {
			lengthsAllowedMask = 0;
		} else if (SectionLengthsAllowedEnum.ONLY_20.equals(inLengthsAllowedEnum)) {
			lengthsAllowedMask = 1;
		} else if (SectionLengthsAllowedEnum.ONLY_40_45.equals(inLengthsAllowedEnum)) {
			lengthsAllowedMask = 2;
		} else if (SectionLengthsAllowedEnum.ALL.equals(inLengthsAllowedEnum)) {
			lengthsAllowedMask = 3;
		} else if (SectionLengthsAllowedEnum.ANY.equals(inLengthsAllowedEnum)) {
			lengthsAllowedMask = 3;
		}
		return lengthsAllowedMask;
	}

	private String getTrafficDirectionCodeFromEnum(TrafficDirectionEnum inEnum) {
		// Letter codes used in block records; null or other values give a space.
		String result = " ";
		if (inEnum == null) {
			return result;
		}
		if (inEnum.equals(TrafficDirectionEnum.ASCENDING)) {
			result = "A";
		} else if (inEnum.equals(TrafficDirectionEnum.DESCENDING)) {
			result = "D";
		} else if (inEnum.equals(TrafficDirectionEnum.BOTH)) {
			result = "B";
		}
		return result;
	}

	private int getTrafficDirectionIntFromEnum(TrafficDirectionEnum inTrafficFlow) {
		// Number codes used in section records; null or other values give 0.
		int result = 0;
		if (inTrafficFlow == null) {
			return result;
		}
		if (inTrafficFlow.equals(TrafficDirectionEnum.ASCENDING)) {
			result = 1;
		} else if (inTrafficFlow.equals(TrafficDirectionEnum.DESCENDING)) {
			result = 2;
		} else if (inTrafficFlow.equals(TrafficDirectionEnum.BOTH)) {
			result = 3;
		}
		return result;
	}

	private String getCompassDirectionCodeFromEnum(CompassDirectionEnum inEnum) {
		// Null, or a direction other than the four handled here, gives a single space.
		String result = " ";
		if (inEnum == null) {
			return result;
		}
		if (inEnum.equals(CompassDirectionEnum.NORTH)) {
			result = "N";
		} else if (inEnum.equals(CompassDirectionEnum.SOUTH)) {
			result = "S";
		} else if (inEnum.equals(CompassDirectionEnum.EAST)) {
			result = "E";
		} else if (inEnum.equals(CompassDirectionEnum.WEST)) {
			result = "W";
		}
		return result;
	}

	/**
	 * Stores information so that it can be written to a section.
	 * @param inSection		YardSection
	 * @return				Information about the yardSection
	 */
	private SectionIOInfo findOrCreateSectionInfo(final YardSection inSection) {
		// Creates the entry on first use. The keys are the section objects from _yardSections, the
		// same instances writeYardSections later looks up.
		SectionIOInfo sectionInfo = _sectionIOInfo.get(inSection);
		if (sectionInfo == null) {
			sectionInfo = new SectionIOInfo();
			_sectionIOInfo.put(inSection, sectionInfo);
		}
		return sectionInfo;
	}

	////////////////////////////////////////////////////////
	// static nested class for yard points
	////////////////////////////////////////////////////////
	private static class PointsToWrite {
		/**
		 * Method returns the points to be written to the Points section. This omits any points intended for
		 * anchor points. These have sequence == 0.
		 *
		 * @return points to write
		 */
		public Collection<YardPoint> getPointsForPointsSection() {
			// Builds a new list on each call by filtering out sequence 0. The header and
			// writePoints both call it and get the same points in insertion order.
			Collection<YardPoint> result = new ArrayList<>();
			for (YardPoint point : _pointsArray) {
				if (point.getSequence() != SUPPRESSED_POINT_SEQ) {
					result.add(point);
				}
			}
			return result;
		}

		/**
		 * Method returns the anchor point for the given bin
		 *
		 * @param inBinName name of bin
		 * @return anchor point for the bin
		 */
		public YardPoint getAnchorPointForBin(String inBinName) {
			// A linear scan that returns the first point with this name. Each bin's anchor is
			// added before its other points, so for a block or plan this is the anchor.
			for (YardPoint point : _pointsArray) {
				if (inBinName.equals(point.getBlockCode())) {
					return point;
				}
			}
			return null;
		}

		public void addPoint(YardPoint inYardPoint) {
			_pointsArray.add(inYardPoint);
		}

		//resizeable array of yard points
		private Collection<YardPoint> _pointsArray = new ArrayList<>();
	}

	////////////////////////////////////////////////////////
	// static nested class
	////////////////////////////////////////////////////////
	private static class YardPoint {
		/**
		 * The arguments come in the order horizontal, then vertical.
		 */
		YardPoint(String inBlockCode, long inSequence, long inHorizontal, long inVertical) {
			_blockCode = inBlockCode;
			_sequence = inSequence;
			_horizontal = inHorizontal;
			_vertical = inVertical;
		}

		//the block code. "YRD" means whole yard
		public String getBlockCode() {
			return _blockCode;
		}
		//0 means anchor point
		public long getSequence() {
			return _sequence;
		}

		public long getHorizontal() {
			return _horizontal;
		}

		public long getVertical() {
			return _vertical;
		}

		private String _blockCode;
		private long _sequence;
		private long _horizontal;
		private long _vertical;
	}

	////////////////////////////////////////////////////////
	// static nested class for comparing a pair of Yard
	// sections to determine which yard section should be
	// written first (by parent bin, then smaller row index)
	////////////////////////////////////////////////////////
	private static class ParentAndRowIndexComparator implements Comparator {
		public int compare(Object inO1, Object inO2) {
			YardSection ys1 = (YardSection) inO1;
			YardSection ys2 = (YardSection) inO2;
			// Parent gkeys are compared with compareTo, so they must be Comparable; ties fall back
			// to the row index.
			int parentResult = ys1.getAbnParentBin().getAbnGkey().compareTo(ys2.getAbnParentBin().getAbnGkey());
			if (parentResult != 0) {
				return parentResult;
			} else {
				Long row1 = ys1.getAsnRowIndex();
				Long row2 = ys2.getAsnRowIndex();
				return row1.compareTo(row2);
			}
		}
	}

	////////////////////////////////////////////////////////
	// static nested class
	////////////////////////////////////////////////////////
	private static class TrackSpotIndexComparator implements Comparator {
		public int compare(Object inO1, Object inO2) {
			TrackSpot ts1 = (TrackSpot) inO1;
			TrackSpot ts2 = (TrackSpot) inO2;
			// Compares only the index within a track, and both indexes must be non-null for the
			// comparison to succeed.
			Integer row1 = ts1.getTpsIndexWithinTrack();
			Integer row2 = ts2.getTpsIndexWithinTrack();
			return row1.compareTo(row2);
		}
	}

	/**
	 * Initialize plan type by finding the bin type for yard rail plans
	 */
	private void initializePlanType() {
		updateStatus("Initializing. Plan type");
		// A model without this bin type gets a null _planType, which makes the plan list empty and
		// the rail counts 0.
		_planType = BinType.findBinType("TRACK_PLAN");
	}

	/**
	 * Initialize track plans list
	 *
	 * @param	inYardBinModel	yard model data to use
	 */
	private void initializeTrackPlansList(YardBinModel inYardBinModel) {
		updateStatus("Initializing. Track Plans");
		_trackPlans =
				(_planType != null)
						? inYardBinModel.findDescendantsOfBinType(_planType)
						: new ArrayList<AbstractBin>();
	}

	/**
	 * Initialize yard blocks list
	 *
	 * @param inYardBinModel	yard model data to use
	 */
	private void initializeYardBlocksList(YardBinModel inYardBinModel) {
		updateStatus("Initializing. Blocks");
		// ABM_BLOCK descendants, read by the disabled-region pass, the adjacent block collection
		// and the reefer monitor section; the other sections query non-logical blocks directly.
		_yardBlocks = inYardBinModel.findDescendantsOfBinType(
				BinType.findBinType("ABM_BLOCK"));
	}

	/**
	 * Initialize yard sections list
	 *
	 * @param inYardBinModel	yard model data to use
	 */
	private void initializeSectionsList(YardBinModel inYardBinModel) {
		updateStatus("Initializing. Sections");
		_yardSections = inYardBinModel.findNonLogicalYardSections();
	}

	public void setCurrentTaskComplete() {
		setChanged();
		// Reports the share done before incrementing, so the first call sends 0 and the call made
		// with _currentTask at 9 sends round(9 / 18 * 100) = 50.
		notifyObservers(Math.round(_currentTask / (float) NUMBER_OF_TASKS * 100));
		_currentTask += 1;
	}

	public void setAllTasksComplete() {
		setChanged();
		notifyObservers(100);
	}

	private static IYardManager getYardManager() {
		// The bean is looked up from the application context on each call.
		return (IYardManager) Roastery.getBean("yardManager");
	}

	private static class DisabledColRgn {
		private StackBlock _block;
		/**
		 * Row and columns are stored as short, narrowed in registerDisabledColRgn.
		 */
		private short _row;
		private short _startCol;
		private short _endCol;

		DisabledColRgn(StackBlock inBlock, short inRow, short inStartCol, short inEndCol) {
			_block = inBlock;
			_row = inRow;
			_startCol = inStartCol;
			_endCol = inEndCol;
		}

		public short getRow() {
			return _row;
		}

		public short getStartCol() {
			return _startCol;
		}

		public short getEndCol() {
			return _endCol;
		}

		public StackBlock getBlock() {
			return _block;
		}
	}

	/**
	 * Recreated at the start of each writeAll, and every section writes into it.
	 */
	private ByteArrayOutputStream _outputStream;

	/**
	 * Filled by fillDisabledStackMapAndSectionInfo during the header and written by writeDisabled.
	 */
	private Collection<DisabledColRgn> _disabledColRgns = new ArrayList<>();
	/**
	 * Holds the model, block and plan points filled during the header; the anchors feed block
	 * records and the rest the points section.
	 */
	private PointsToWrite _pointsToWrite = new PointsToWrite();
	/**
	 * The matrix's indexed vertices, null when no matrix was built.
	 */
	private List<PathMatrixVertex> _vertices;
	/**
	 * Bin paths keyed by owner gkey and path index; track plans are added while the blocks section
	 * is written.
	 */
	private MultiKeyMap _yardBinPaths = new MultiKeyMap();
	private BinType _planType;
	private List<AbstractBin> _trackPlans;
	private List<AbstractBin> _yardBlocks;
	private List<YardSection> _yardSections;
	private IGraphPathMatrix _gpm;
	/**
	 * Adjacent block locations gathered during the header and written by writeAdjacentBlocks.
	 */
	private List<AdjacentBlockLocation> _ablList = new ArrayList<>();

	/**
	 * Column range per section, cleared at the start of each disabled-region pass.
	 */
	private final HashMap<YardSection, SectionIOInfo> _sectionIOInfo = new HashMap<>();

	private int _currentTask;
	/**
	 * Divisor for the progress percentages.
	 */
	private static final int NUMBER_OF_TASKS = 18;

	private static final int DEFAULT_ROAD_ACCESS_DELAY_SECS = 0;
	/**
	 * 0 in a vertex field means no vertex, since real vertices are written one-based.
	 */
	private static final int INVALID_VERTEX = 0;
	/**
	 * Sequence that marks an anchor point and keeps it out of the points section.
	 */
	private static final int SUPPRESSED_POINT_SEQ = 0;
	private static final Logger LOGGER = Logger.getLogger(YardModelWriter.class);
}
