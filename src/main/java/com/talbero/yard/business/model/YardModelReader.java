/*
 * Parses a compiled binary yard file into the persisted yard model: the yard, its blocks, sections
 * and stacks, rail track plans, graph vertices and paths, and related records. The public entry
 * points find or create the YardBinModel, then readYardFile runs a fixed sequence of steps and
 * stops at the first step whose collector reports an error. All parse steps share one cursor,
 * _offsetToNextSection, and each moves it past its section's schema and records, so they must run
 * in the file's section order. Results pass between steps through in-memory maps: block info by
 * code, section info by section key, disabled positions, and file vertex index to vertex key. Each
 * finished step notifies Observers with a progress percentage, and a separate static entry reads
 * logical and lane blocks from a settings file.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.OverridesField;
import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.atoms.SectionDoorDirectionEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.framework.util.unit.LengthUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.GraphVertexIdProcessor;
import com.talbero.spatial.business.api.IGraphPathMatrix;
import com.talbero.spatial.business.api.IGraphPathMatrixManager;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinGroup;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.block.AbstractSection;
import com.talbero.spatial.business.model.block.BlockRange;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphPath;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.xpscache.sparcsio.Schema;
import com.talbero.xpscache.sparcsio.SparcsBitMap;
import com.talbero.xpscache.sparcsio.SparcsEntity;
import com.talbero.xpscache.sparcsio.YardHeaderSchema;
import com.talbero.xpscache.util.SparcsSetting;
import com.talbero.xpscache.util.SparcsSettingAttribute;
import com.talbero.xpscache.util.SparcsSettingSectionKey;
import com.talbero.xpscache.util.SparcsSettings;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.atoms.HeapCheKindEnum;
import com.talbero.yard.business.atoms.ReeferMonitorSortKeyEnum;
import com.talbero.yard.business.atoms.ReeferMonitorSortOrderEnum;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.atoms.TrafficDirectionEnum;
import com.talbero.yard.business.atoms.YardBinAccessEnum;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateList;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.util.AffineTransformation;
import com.vividsolutions.jts.util.GeometricShapeFactory;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.StringTokenizer;

import org.apache.commons.collections.map.MultiKeyMap;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Reads a compiled binary yard file into the yard model. These methods use DB resources, each parsing step in its own transaction.
 */
public class YardModelReader extends Observable {

	/**
	 * Maps each vertex index read from the file to the key of the GraphVertex saved for it.
	 * getVertexData fills it, and getPathsData, hookUpBinPathData and the stack block path step
	 * read it, so all three must run after the vertex step.
	 */
	private Map<Integer, Long> _vertexMap = new HashMap<Integer, Long>();

	/**
	 * Keyed by (stack block primary key, row, column), with the disabled reason as the value. It
	 * is recreated at the start of each read and filled by getDisabled; generateStacks creates no
	 * stack at any position registered here.
	 */
	private MultiKeyMap _disabledPositionsRegistry;
	/**
	 * Key of the yard model being built, null until the model is found or created. Each step
	 * reloads the model from this key through getYardBinModel.
	 */
	private Serializable _yardBinModelGkey;

	// Set by parsing the binary yard file.
	private byte[] _binaryYardFile;
	private int _yardFileVersion;                            // Version of the CompiledYard.dat file we're trying to parse           
	private int _yardCount;                                  // Total ReferenceData.ReferenceDataFiles.Yard entries.
	private int _blockCount;                                 // Total ReferenceData.BlockFiles.Block entries.
	private int _columnCount;                                // Total ReferenceData.ColFiles.Column entries.
	private int _sectionCount;                               // Total ReferenceData.SectionFiles.Section entries.
	private int _disabledCount;                              // Total ReferenceData.DisabledFiles.Disabled entries.
	private int _pointsCount;                                // Total ReferenceData.PointFiles.Point entries.
	private int _conversionsCount;                           // Total ReferenceData.ConversionsFiles.Conversions entries.
	private int _offsetToNextSection;                        // Parsing state; Initialized by getHeaderData(), and incremented by each following getXXX() method
	private int _trackPlanCount;                             // Total ReferenceData.RailPlanFiles.RailPlan entries.
	private int _trackCount;                                 // Total ReferenceData.RailPlanFiles.RailTrack entries.
	private int _trackSpotsCount;                            // Total ReferenceData.RailPlanFiles.RailTrackSlot entries.
	private int _railPrestageCount;                          // Total ReferenceData.RailPlanFiles.RailPrestage entries.
	private int _adjacentBlockCount;                         // Total ReferenceData.AdjacentBlockFiles.AdjacentBlock entries.
	private int _monitorOrderCount;                          // Total ReferenceData.MonitorOrderFiles.ReeferMonitorRecord entries.
	private int _transferZoneAssociationCount;               // Total ReferenceData.TransferZoneAssociationFiles.TransferZoneAssociationRecord entries.
	private int _logicalBlockCount;                          // Total ReferenceData.LogicalBlockFiles.LogicalBlockEntry entries.
	private int _elevatedStackCount;                         // Total ReferenceData.ElevatedStackFiles.ElevatedStackRecord entries.


	private String _yardFileCode;                            // Yard code read from the yard file.
	/**
	 * Set by the existence check only when a model with this yard code already exists under the
	 * owning yard. When it is true, the throwing entry point returns the existing key without
	 * parsing.
	 */
	private boolean _hasExistingDescendants;
	private boolean _cpathEnabled;                           // Whether the Graphs for this Yard Model are to be configured for C-Path

	/**
	 * Key of the STOWAGE_CONTAINERS bin context, found or created while the header is read.
	 * getStowageContextGkey loads the context from it.
	 */
	private Long _stowageContextGkey;

	/**
	 * Holds per-section data that the file gives but the section entity does not store: the column
	 * range and the ingress/egress vertex indexes, keyed by section key. It is cleared when the
	 * header is read, so only sections read in this run have an entry, and later steps skip
	 * sections without one.
	 */
	private final HashMap<Long, SectionIOInfo> _sectionIOInfo = new HashMap<Long, SectionIOInfo>();

	/**
	 * Per-block parsing data keyed by block code, plus a YRD entry for the yard itself: anchor
	 * point, rotation, tier count, vertex indexes and the outline polygon built from the points
	 * section. The points, stacks, polygon and bin path steps ignore any block or track plan that
	 * is not in this map.
	 */
	private final HashMap<String, BlockInfo> _blockInfo = new HashMap<String, BlockInfo>();

	/**
	 * Placeholder x extent given to a new track's display rectangle. getTrackSpotData recognises
	 * the left value as "no spot extent yet" and replaces both ends with the first spot's extent.
	 */
	private static final int INITIAL_TRACK_LEFT = -32767;
	private static final int INITIAL_TRACK_RIGHT = -32766;
	/**
	 * Block code the file uses for the yard's own outline points. getYards registers it in
	 * _blockInfo, and getPointsData treats its points as absolute coordinates.
	 */
	private static final String YRD_CODE = "YRD";
	/**
	 * Lowest tier index, and also the floor applied to tier counts read from block records.
	 */
	private static final int FIRST_TIER = 1;
	/**
	 * Accepts only letters, digits, percent signs and whitespace, including the empty string. Code
	 * chars that fail it are replaced by four spaces.
	 */
	private static final String CODE_CHAR_PATTERN = "^[a-zA-Z0-9%\\s]*$";
	/**
	 * Passed to scaleAndAdd. The negated form, !ALLOW_DUPLICATE, makes it skip a point that is
	 * already in the list.
	 */
	private static final boolean ALLOW_DUPLICATE = true;

	/**
	 * Number of setCurrentTaskComplete calls a full read makes, one per step in readYardFile. It
	 * is the divisor for progress percentages and is checked against _currentTask at the end.
	 */
	private static final int NUMBER_OF_TASKS = 27;

	private static final Logger LOGGER = Logger.getLogger(YardModelReader.class);

	/**
	 * Runs the existence check first, then parses; a model that already has descendants is
	 * returned untouched. Parse errors are turned into a single BizViolation and thrown, so the
	 * caller gets either a model key or an exception.
	 */
	public Serializable updateOrCreateYardModelFromBinaryFile(UserContext inUserContext, @NotNull byte[] inSparcsCompiledYardFile, Serializable inOwningYardGkey)
			throws BizViolation {
		final MessageCollector mc = MessageCollectorFactory.createMessageCollector();

		checkYardModelAlreadyExists(inUserContext, inSparcsCompiledYardFile, inOwningYardGkey, mc);
		if (_hasExistingDescendants)
			return _yardBinModelGkey;

		readYardFile(inUserContext, inSparcsCompiledYardFile, inOwningYardGkey, mc);
		// Errors from the existence check and from parsing both land in mc, so either kind
		// surfaces here as the one thrown violation.
		if (mc != null && mc.hasError()) {
			throw CarinaUtils.convertToBizViolation(mc);
		}

		return _yardBinModelGkey;
	}

	/**
	 * Parses without the existence check and never throws; problems are reported only through the
	 * caller's collector. On a new reader _yardBinModelGkey is null, so getYards loads the owning
	 * yard and finds or creates the model by the file's yard code.
	 */
	public Serializable updateOrCreateYardModelFromBinaryFile(UserContext inUserContext, @NotNull byte[] inSparcsCompiledYardFile, Serializable inOwningYardGkey,
	                                                          MessageCollector inOutMessageCollector) {
		readYardFile(inUserContext, inSparcsCompiledYardFile, inOwningYardGkey, inOutMessageCollector);
		return _yardBinModelGkey;
	}

    /**
     * Updates an existing model given by its key. The key is stored before parsing, so getYards
     * takes its reset branch and never needs an owning yard, which is why null is passed to
     * readYardFile. A first transaction checks that the model can be found.
     */
    public void updateOrCreateYardEntitiesFromBinaryFile(final UserContext inContext, final MessageCollector inMessageCollector,
             @NotNull final byte[] inSparcsCompiledYardFile, final Serializable inYardModelGkey) {
		memoryCheck("before parsing");

		_yardBinModelGkey = inYardModelGkey;

		PersistenceTemplate pt = new PersistenceTemplate(inContext);
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			 protected void doInTransaction() {
				 YardBinModel yardBinModel = getYardBinModel();
				 if (yardBinModel == null) {
					 BizViolation bf = BizViolation.create(YardPropertyKeys.CANNOT_FIND_YARD_MODEL, null, inYardModelGkey);
					 inMessageCollector.appendMessage(bf);
				 }
			 }
		 }
		);

		// Stops before any parsing when the check transaction produced any message.
		if (msg.containsMessage()) {
			return;  // won't continue
		}

		readYardFile(inContext, inSparcsCompiledYardFile, null, inMessageCollector);
		memoryCheck("before committing");
	}

	/**
	 * Builds yard blocks from the LOG_BLOCK section of a settings file rather than from the binary
	 * file. Each setting that has both a code and a purpose creates or updates one block. LANE
	 * purposes become one-row grid stack blocks with generated columns and stacks; all other
	 * purposes become logical non-stack blocks. Ingress and egress vertices are resolved by name
	 * in the PRIMARY graph, so that graph must already exist for them to be set.
	 */
	public static void getLogicalBlocksFromSettingsFile(YardBinModel inYardBinModel, byte[] inSettingsFileBytes) {
		SparcsSettings sparcsSettings = SparcsSettings.createFromStream(new ByteArrayInputStream(inSettingsFileBytes));
		List<SparcsSetting> logicalBlocks = sparcsSettings.getSettings(SparcsSettingSectionKey.LOG_BLOCK);
		Graph graph = null;
		if (!logicalBlocks.isEmpty()) {
			// The graph is looked up only when there is at least one setting; otherwise it stays
			// null and no vertices are attached.
			graph = Graph.findGraphFromOwningBinAndName(inYardBinModel, "PRIMARY");
		}
		// Counts accepted settings of both kinds and is used to space default polygons along a
		// line.
		int blocksFound = 0;
		// Created on the first LANE block and then shared by every later LANE block for both rows
		// and tiers.
		BinNameTable tierAndRowBinNameTable = null;

		for (SparcsSetting sparcsSetting : logicalBlocks) {
			String blockPurposeStr = sparcsSetting.getValue(SparcsSettingAttribute.LOG_BLOCK_PURPOSE);
			String blockCode = sparcsSetting.getValue(SparcsSettingAttribute.LOG_BLOCK_CODE);
			String blockName = sparcsSetting.getValue(SparcsSettingAttribute.LOG_BLOCK_NAME);

			if (blockCode != null && blockPurposeStr != null) {
				blocksFound++;
				// Codes are cut to six characters and upper-cased, so "lane12a" becomes "LANE12".
				if (blockCode.length() > 6) {
					blockCode = blockCode.substring(0, 6);
				}
				blockCode = blockCode.toUpperCase();
				blockPurposeStr = blockPurposeStr.toUpperCase();

				Long gridIngress = getLongFromSetting(sparcsSetting, SparcsSettingAttribute.LOG_BLOCK_GRID_INGRESS);
				Long gridEgress = getLongFromSetting(sparcsSetting, SparcsSettingAttribute.LOG_BLOCK_GRID_EGRESS);
				// If either grid value is missing or unparsable, both default to 1, which gives a
				// lane with a single column.
				if (gridIngress == null || gridEgress == null) {
					gridIngress = 1L;
					gridEgress = 1L;
				}
				AbstractYardBlock logicalBlock;
				if ("LANE".equals(blockPurposeStr.trim())) {
					// The column range does not depend on direction: ingress 11 and egress 1 give
					// columns 1 to 11. The direction is kept separately in the ingress-is-low-end
					// flag set further down.
					long minCol = Math.min(gridIngress.longValue(), gridEgress.longValue());
					long maxCol = Math.max(gridIngress.longValue(), gridEgress.longValue());
					StackBlock stackBlock = StackBlock.findOrCreateStackBlock(inYardBinModel, blockCode);
					stackBlock.generateBinAncestors();
					stackBlock.updateCachedBinName();
					logicalBlock = stackBlock;
					logicalBlock.setAyblkBlockType(YardBlockTypeEnum.GRID);
					logicalBlock.setAyblkBlockPurpose(YardBlockPurposeEnum.BLCK);
					// Every generated lane block gets the same fixed pixel sizes and zero
					// rotation.
					stackBlock.setStkblkPixelsBetween(0L);
					stackBlock.setStkblkPixelsStackLength(20L);
					stackBlock.setStkblkPixelsStackWidth(9L);
					stackBlock.setStkblkGridRotation(0.0);

					// Get various other properties that need setting.
					Double gridWidthM = null;
					try {
						String doubleStr = sparcsSetting.getValue(SparcsSettingAttribute.LOG_BLOCK_GRID_WIDTH);
						gridWidthM = doubleStr != null && !doubleStr.isEmpty() ? new Double(doubleStr) : null;
					} catch (NumberFormatException e) {
						LOGGER.warn("getLongFromSetting: " + SparcsSettingAttribute.LOG_BLOCK_GRID_WIDTH.getStringValue() + " parsing " + e.getMessage());
					}

					// Spacing is derived only when the width is positive and there is more than
					// one column, which also keeps the division from dividing by zero. For
					// example, a 30 m width over columns 1 to 11 gives 3000 cm / 10 = 300 cm
					// between columns.
					if (gridWidthM != null && gridWidthM > 0 && maxCol != minCol) {
						double gridWidthCm = UnitUtils.convertTo(gridWidthM, LengthUnit.METERS, LengthUnit.CENTIMETERS);

						double defaultGridSpacingCm = gridWidthCm / (maxCol - minCol);
						stackBlock.setStkblkDefaultColSpacingCm(defaultGridSpacingCm);
					}

					// Shared BinNameTable for all SparcsGrid blocks, with the same linear numbering 1, 2, 3, ....
					if (tierAndRowBinNameTable == null) {
						// If no free table index can be found, this setting is skipped entirely.
						// The shared table stays null, so the next LANE setting tries again.
						tierAndRowBinNameTable = createUniqueBinNameTable(inYardBinModel);
						if (tierAndRowBinNameTable == null) {
							LOGGER.error("Unable to create a row bin table");
							continue;
						} else {
							// The shared table holds one name, "1" at sequence 1, which matches
							// the single row and single tier of lane blocks.
							BinName.findOrCreateBinName(tierAndRowBinNameTable, 1L, "1");
						}
					}
					// The same shared BinNameTable is used for rows and tiers.
					int rowTierConvTableIndex = tierAndRowBinNameTable.getBntTableIndex().intValue();
					// The row, 40 row and tier references all point to the one shared table.
					stackBlock.setBinNameTableRefs(rowTierConvTableIndex, rowTierConvTableIndex, rowTierConvTableIndex);

					// A lane block always has exactly one section, row 1.
					YardSection section = YardSection.findOrCreateYardSection(logicalBlock, 1, false);
					section.generateBinAncestors();
					section.updateCachedBinName();
					section.updateColTableOffset(0L);
					// Each lane gets its own column name table, and deleteOldNames is called on it
					// before the names are added.
					BinNameTable colBinNameTable = createUniqueBinNameTable(inYardBinModel);
					if (colBinNameTable != null) {
						colBinNameTable.deleteOldNames();
						int twoDigitsStart = 10;
						// Maps sequences 1..n to the file's column numbers, padding numbers below
						// 10 to two digits. Columns 8 to 11 give sequence 1 "08", 2 "09", 3 "10"
						// and 4 "11".
						for (long colIndex = minCol; colIndex < maxCol + 1; colIndex++) {
							StringBuilder colName = new StringBuilder();
							if (colIndex < twoDigitsStart) { // pad single digit names to two digits
								colName.append("0");
							}
							colName.append(Long.toString(colIndex));
							BinName.findOrCreateBinName(colBinNameTable, colIndex - minCol + 1, colName.toString());
						}
						// The same column table is set as both the section's column table and its
						// 40 column table.
						section.updateConvIdCol(colBinNameTable);
						section.setYrdsctnConvIdCol40(colBinNameTable);
					} else {
						LOGGER.error("getLogicalBlockData: Could not create binNameTable for section: " + blockCode);
					}

					// Lane sections, like their stacks below, get no polygon.
					section.updateBinPolygon(null);

					// For a SparcsGrid block, set min/max tiers to the same tier name "1".
					long minMaxZIndexForGridBlocks = 1L;
					stackBlock.updateZIndexMin(minMaxZIndexForGridBlocks);
					stackBlock.updateZIndexMax(minMaxZIndexForGridBlocks);

					section.updateLengthsAllowed(SectionLengthsAllowedEnum.ALL);
					section.updateDefaultDoorDirections(SectionDoorDirectionEnum.ANY);
					logicalBlock.setAyblkLabelSchemeHost("B1C2");
					logicalBlock.setAyblkLabelUIRowOnly("R1");
					logicalBlock.setAyblkLabelUIColOnly("C2");
					logicalBlock.setAyblkLabelUIFullPosition("B1C2.T1");
					logicalBlock.setAyblkLabelUITierOnly("T1");

					// Creates one stack per column, indexed 1 to maxCol - minCol + 1 to line up
					// with the column name sequences. With the default ingress and egress of 1,
					// this gives a single stack at index 1, whose column name is "01".
					for (long colIndex = 1L; colIndex < maxCol - minCol + 2L; colIndex++) {
						YardStack yardStack = YardStack.updateOrCreateYardStack(section, colIndex);
						yardStack.generateBinAncestors();
						yardStack.updateCachedBinName();
						yardStack.updateZIndexMin(minMaxZIndexForGridBlocks);
						yardStack.updateZIndexMax(minMaxZIndexForGridBlocks);
						yardStack.updateBinPolygon(null);
					}
				} else {
					// Any purpose other than LANE becomes a logical non-stack block; an
					// unrecognised purpose code maps to UNKNOWN.
					logicalBlock = NonStackBlock.findOrCreateNonStackBlock(inYardBinModel, blockCode);
					logicalBlock.generateBinAncestors();
					logicalBlock.setAyblkBlockType(YardBlockTypeEnum.LOGICAL);
					logicalBlock.setAyblkBlockPurpose(getYardBlockPurposeEnumFromCode(blockPurposeStr.trim()));
				}
				logicalBlock.updateLongName(blockName != null ? blockName.trim() : null);

				String subYardCode = sparcsSetting.getValue(SparcsSettingAttribute.LOG_BLOCK_SUB_YARD);
				if (subYardCode != null)
					logicalBlock.setAyblkSubYardCode(subYardCode.trim());

				Long blockIconId = getLongFromSetting(sparcsSetting, SparcsSettingAttribute.LOG_BLOCK_ICON_ID);
				if (blockIconId != null)
					logicalBlock.setAyblkIconId(blockIconId.intValue());

				String codeChars = sparcsSetting.getValue(SparcsSettingAttribute.LOG_BLOCK_CODE_CHARS);
				// A null value is stored as null. A non-null value that fails the pattern is
				// replaced.
				if (codeChars != null && !codeChars.matches(CODE_CHAR_PATTERN)) {
					codeChars = "    "; // Placeholder OK as long as display well
				}
				logicalBlock.setAyblkCodeChars(codeChars);

				// Look for values (X and Y) in the SettingsFile.ini.  If they exist set bin poly to a square.  If not, set polys along a line.
				Long xCoord = getLongFromSetting(sparcsSetting, SparcsSettingAttribute.LOG_BLOCK_X);
				Long yCoord = getLongFromSetting(sparcsSetting, SparcsSettingAttribute.LOG_BLOCK_Y);
				long defaultSideLength = 1000;
				// Without both coordinates, blocks are laid out left to right as 1000-unit squares
				// spaced 10 units apart. The third accepted setting gets x = 1 + 1010 * 2 = 2021
				// and y = 1. LANE settings are counted too, so positions follow file order across
				// both kinds.
				if (xCoord == null || yCoord == null) {
					xCoord = 1 + (defaultSideLength + 10) * (blocksFound - 1); // +10 for some space
					yCoord = 1L;
				}
				// A closed ring of five points, the last repeating the first, as a JTS LinearRing
				// requires.
				Coordinate[] coordinates = new Coordinate[]{
						new Coordinate(xCoord, yCoord),
						new Coordinate(xCoord + defaultSideLength, yCoord),
						new Coordinate(xCoord + defaultSideLength, yCoord + defaultSideLength),
						new Coordinate(xCoord, yCoord + defaultSideLength),
						new Coordinate(xCoord, yCoord)
				};

				LinearRing linearRing = new GeometryFactory().createLinearRing(coordinates);
				Geometry polygon = new GeometryFactory().createPolygon(linearRing, null);
				logicalBlock.updateBinPolygon(polygon);

				// Ingress/Egress
				YardBinPath yardBinPath = YardBinPath.findOrCreateYardBinPath(logicalBlock, 0);

				// Path index 0 is created for every block, whether or not any vertices or traffic
				// direction are given.
				if (graph != null) {
					String ingressVertexName = sparcsSetting.getValue(SparcsSettingAttribute.LOG_BLOCK_INGRESS_NAME);
					String egressVertexName = sparcsSetting.getValue(SparcsSettingAttribute.LOG_BLOCK_EGRESS_NAME);
					// Vertices are set only when both names are present. Names go through
					// formatAutoGenIdForDb before lookup, the same conversion getVertexData
					// applies before storing vertices.
					if (ingressVertexName != null && egressVertexName != null) {
						ingressVertexName = GraphVertexIdProcessor.formatAutoGenIdForDb(ingressVertexName.trim());
						GraphVertex ingressVertex = GraphVertex.findGraphVertexFromGraphAndId(graph, ingressVertexName.trim());
						yardBinPath.setBphIngressVertex(ingressVertex);
						egressVertexName = GraphVertexIdProcessor.formatAutoGenIdForDb(egressVertexName.trim());
						GraphVertex egressVertex = GraphVertex.findGraphVertexFromGraphAndId(graph, egressVertexName.trim());
						yardBinPath.setBphEgressVertex(egressVertex);
					}
				}

				if (gridIngress != null && gridEgress != null) {
					// Ingress is at the low end only when the ingress column is strictly smaller.
					// Equal values, including the default 1 and 1, give false.
					yardBinPath.setBphIngressIsLowEnd(gridIngress < gridEgress);
				}

				String trafficDirection = sparcsSetting.getValue(SparcsSettingAttribute.LOG_BLOCK_TWO_WAY);
				if (trafficDirection != null) {
					trafficDirection = trafficDirection.trim();
					// Only "Y" means two-way traffic; any other value gives UNKNOWN. When the
					// setting is absent, the path's traffic flow is left unchanged.
					TrafficDirectionEnum tde = "Y".equals(trafficDirection) ? TrafficDirectionEnum.BOTH : TrafficDirectionEnum.UNKNOWN;
					yardBinPath.setBphTrafficFlow(tde);
				}
			}
		}
	}

	/**
	 * Searches table indexes from 32 down to 1 for one that is free both as an index and as a user
	 * name. It then creates a table with that index, named with the index itself. For example, if
	 * tables 32 and 31 exist, index 30 is created with the name "30". Returns null when all 32 are
	 * taken.
	 */
	private static BinNameTable createUniqueBinNameTable(YardBinModel inYardBinModel) {
		BinNameTable resultTable = null;
		int startTableIndex = 32;
		for (int tableIndexToUse = startTableIndex; tableIndexToUse > 0; tableIndexToUse--) {
			BinNameTable testBnt = BinNameTable.findBinNameTableFromTableIndex(tableIndexToUse, inYardBinModel);
			String userName = Integer.toString(tableIndexToUse);
			if (testBnt == null) {
				// The user may have taken this number already.
				// Do a search on the user name...
				testBnt = BinNameTable.findBinNameTableFromUserName(userName, inYardBinModel);
			}
			if (testBnt == null) {
				resultTable = BinNameTable.findOrCreateBinNameTable(tableIndexToUse, userName, inYardBinModel);
				break;
			}
		}
		return resultTable;
	}

	/**
	 * Reads a setting as a decimal and rounds it to the nearest whole number, so "12.6" gives 13
	 * and "12.4" gives 12. A missing or empty value gives null. An unparsable value logs a warning
	 * and also gives null, so callers treat the two cases the same.
	 */
	private static Long getLongFromSetting(SparcsSetting inSparcsSetting, SparcsSettingAttribute inSettingAttribute) {
		Long result = null;
		try {
			String longStr = inSparcsSetting.getValue(inSettingAttribute);
			result = longStr != null && !longStr.isEmpty() ? Math.round(new Double(longStr)) : null;
		} catch (NumberFormatException e) {
			LOGGER.warn("getLongFromSetting: " + inSettingAttribute.getStringValue() + " parsing " + e.getMessage());

		}
		return result;
	}


	private static void memoryCheck(String inContextMsg) {
	}


	/**
	 * Logged at warn level. The message includes the yard code once getYards or the existence
	 * check has read it.
	 */
	private void logReadingProgress(String inStateStr) {
		StringBuilder sb = new StringBuilder();
		sb.append("Reading Yard File");
		if (_yardFileCode != null) {
			sb.append(" for " + _yardFileCode);
		}
		sb.append(": ");
		sb.append(inStateStr);

		LOGGER.warn(sb.toString());
	}

	/**
	 * Runs every step in a fixed order; each transactional step gets its own PersistenceTemplate
	 * and callback. After each step, its collector is copied into the caller's, and the read
	 * returns at the first error; steps already run are not undone here. Order matters in two
	 * ways: parse steps share _offsetToNextSection, and later steps depend on maps filled earlier
	 * (sections and disabled positions before stacks, vertices before paths and path hookup).
	 */
	private void readYardFile(UserContext inUserContext, byte[] inBinaryYardFile, Serializable inOwningYardGkey, MessageCollector inOutMessageCollector) {
		_binaryYardFile = inBinaryYardFile;
		// A fresh registry for each read, so disabled positions from an earlier read on the same
		// reader are not applied again.
		_disabledPositionsRegistry = new MultiKeyMap();

		// Restarts the progress count that setCurrentTaskComplete reports.
		_currentTask = 0;

		PersistenceTemplate pt = new PersistenceTemplate(inUserContext);
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					logReadingProgress("getting header data...");
					getHeaderData();
				} catch (BizViolation inBizViolation) {
					MessageCollectorUtils.appendExceptionChain(inBizViolation);
				}
			}
		}
		);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		pt = new PersistenceTemplate(inUserContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					logReadingProgress("getting yards...");
					// getYards finds or creates the model, or resets an existing one, and
					// registers the YRD entry that the points step relies on.
					getYards(inOwningYardGkey);
				} catch (BizViolation inBizViolation) {
					MessageCollectorUtils.appendExceptionChain(inBizViolation);
				}
			}
		}
		);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		pt = new PersistenceTemplate(inUserContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					logReadingProgress("getting block data...");
					// Block records fill _blockInfo, which the points, stacks, polygon and bin
					// path steps all read.
					getBlockData();
				} catch (BizViolation inBizViolation) {
					MessageCollectorUtils.appendExceptionChain(inBizViolation);
				}
			}
		}
		);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		pt = new PersistenceTemplate(inUserContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				logReadingProgress("getting column data...");
				// Column records are not interpreted, but they must still be consumed so the
				// section step starts at its own schema.
				getColumnData();
			}
		}
		);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		pt = new PersistenceTemplate(inUserContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				logReadingProgress("getting section data...");
				// Sections fill _sectionIOInfo with column ranges and vertex indexes for later
				// steps.
				getSectionData();
			}
		}
		);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		pt = new PersistenceTemplate(inUserContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				logReadingProgress("getting disabled data...");
				// Must follow the section step, because positions are registered only for sections
				// that have section info.
				getDisabled();
			}
		}
		);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		pt = new PersistenceTemplate(inUserContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				logReadingProgress("getting points data...");
				// Outline polygons are cached in _blockInfo here and applied to bins later by
				// updateLevel1AndLevel2Polygons.
				getPointsData();
			}
		}
		);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		pt = new PersistenceTemplate(inUserContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				logReadingProgress("getting conversions data...");
				getConversionsData();
			}
		}
		);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		pt = new PersistenceTemplate(inUserContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				logReadingProgress("getting track plan data...");
				getTrackPlanData();
			}
		}
		);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		pt = new PersistenceTemplate(inUserContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				logReadingProgress("getting track data...");
				getTrackData();
			}
		}
		);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		pt = new PersistenceTemplate(inUserContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				logReadingProgress("getting track spot data...");
				getTrackSpotData();
			}
		}
		);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		pt = new PersistenceTemplate(inUserContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				logReadingProgress("getting rail prestage data...");
				getRailPrestageData();
			}
		}
		);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		pt = new PersistenceTemplate(inUserContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				logReadingProgress("getting vertex data...");
				// Must run before the paths step and the bin path hookup, which both translate
				// file vertex indexes through _vertexMap.
				getVertexData();
			}
		}
		);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		pt = new PersistenceTemplate(inUserContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				logReadingProgress("getting paths data...");
				getPathsData();
			}
		}
		);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		//------------------------------------
		// The following calls are made outside a Persistence Template

		logReadingProgress("updating BinNames for all sections...");
		// These two steps take the user context and a collector themselves rather than running
		// inside a template here. They receive the previous step's collector, which has just been
		// checked and holds no error.
		updateBinNamesForAllSections(inUserContext, msg);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		// generating stacks
		pt = new PersistenceTemplate(inUserContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				logReadingProgress("generating stacks data...");
				// Needs _sectionIOInfo and the disabled registry; a position registered as
				// disabled gets no stack.
				generateStacks();
			}
		}
		);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		logReadingProgress("creating missing bin ancestors...");
		createMissingBinAncestors(inUserContext, msg);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		pt = new PersistenceTemplate(inUserContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				logReadingProgress("removing empty sections...");
				// Runs after stacks are generated, so a section whose every column was disabled,
				// and which therefore got no stack, is deleted here.
				removeEmptySections();
			}
		}
		);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		pt = new PersistenceTemplate(inUserContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				logReadingProgress("updating level and level2 polygons data...");
				// Applies the outlines cached by the points step to the model and to the bins it
				// directly owns.
				updateLevel1AndLevel2Polygons();
			}
		}
		);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		pt = new PersistenceTemplate(inUserContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				logReadingProgress("getting adjacent blocks data...");
				getAdjacentBlocksData();
			}
		}
		);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}


		pt = new PersistenceTemplate(inUserContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				logReadingProgress("getting reefer monitor order data...");
				getMonitorOrderData();
			}
		}
		);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		pt = new PersistenceTemplate(inUserContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				logReadingProgress("getting transfer zone association data...");
				getTransferZoneAssociationData();
			}
		}
		);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		pt = new PersistenceTemplate(inUserContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				logReadingProgress("getting logical block data...");
				// Runs after the vertex step so that ingress and egress names can be resolved in
				// the PRIMARY graph.
				getLogicalBlockData();
			}
		}
		);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		pt = new PersistenceTemplate(inUserContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				logReadingProgress("getting elevated stack data...");
				// Runs after stacks are generated, so elevated stacks can be found by name, and it
				// overrides the tier minimum that generateStacks set.
				getElevatedStackData();
			}
		}
		);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		pt = new PersistenceTemplate(inUserContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				logReadingProgress("hooking up bin path data...");
				// Turns the stored vertex indexes into vertices on block, track plan and section
				// paths; needs both _vertexMap and the two info maps.
				hookUpBinPathData();
			}
		}
		);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		pt = new PersistenceTemplate(inUserContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				logReadingProgress("completing stack blocks initilaization...");
				// Reads the path vertices set by the hookup step, so it must come after that step.
				completeStackBlocksInit();
			}
		}
		);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		pt = new PersistenceTemplate(inUserContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				logReadingProgress("review BinNameTables...");
				// Last model step: name tables that still have no name are either deleted or named
				// after their index.
				reviewBinNameTables();
			}
		}
		);
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
			return;
		}

		// Some steps return early without calling setCurrentTaskComplete: the points step when
		// there are no points, and the vertex, paths and adjacent block steps when their schema
		// lacks the expected field. In those cases _currentTask ends below the total, and this
		// check only logs it.
		if (NUMBER_OF_TASKS != _currentTask) {
			LOGGER.debug(String.format("Processing has finished, but the current task does not match the total number of tasks: %d/%d",
					_currentTask, NUMBER_OF_TASKS));
		}
		// Observers receive 100 at the end of any read that gets this far, whatever the count.
		setAllTasksComplete();
	}

	/**
	 * Reads the fixed-layout header at offset 0 and sets every record count plus the offset of the
	 * first section. Versions below 15 are rejected as too old, versions above 999 as invalid, and
	 * a file with more than one yard is also invalid. Counts for sections that exist only from a
	 * certain version on are set to 0 for older files, so the matching steps read no records.
	 */
	private void getHeaderData() throws BizViolation {
		// The context key is kept rather than the entity, so later transactions load it through
		// getStowageContextGkey.
		_stowageContextGkey = BinContext.findOrCreateBinContext("STOWAGE_CONTAINERS", true, "STOWAGE_CONTAINERS", true).getBcxGkey();
		YardHeaderSchema yardHeaderSchema = new YardHeaderSchema();
		SparcsEntity entity = new SparcsEntity(_binaryYardFile, 0, yardHeaderSchema);

		_yardFileVersion = entity.getEntryInt("FileVersion");
		if (_yardFileVersion < 15) {
			throw BizViolation.create(YardPropertyKeys.YARD_FILE_VERSION, null);
		}

		if (_yardFileVersion > 999) {
			throw BizViolation.create(YardPropertyKeys.YARD_FILE_INVALID, null);
		}

		// Clears section info left over from any earlier read on this reader.
		_sectionIOInfo.clear();

		_yardCount = entity.getEntryInt("nYard");

		if (_yardCount > 1) {
			throw BizViolation.create(YardPropertyKeys.YARD_FILE_INVALID, null);
		}

		_blockCount = entity.getEntryInt("nBlocks");
		_columnCount = entity.getEntryInt("nColumnRecords");
		_sectionCount = entity.getEntryInt("nSections");
		_disabledCount = entity.getEntryInt("nDisabled");
		_pointsCount = entity.getEntryInt("nPoints");
		_conversionsCount = entity.getEntryInt("nConversions");
		_trackPlanCount = entity.getEntryInt("nRailPlans");
		_trackCount = entity.getEntryInt("nRailTracks");
		_trackSpotsCount = entity.getEntryInt("nRailTrackSlots");
		_railPrestageCount = entity.getEntryInt("nPreStageRecords");
		_offsetToNextSection = entity.getEntryInt("nBytesToFirstRecord");

		if (_yardFileVersion >= 18)     // Not always available, depending on version of CompiledYard.dat file.
		{
			_adjacentBlockCount = entity.getEntryInt("nAdjacentBlocks");
		} else {
			_adjacentBlockCount = 0;
		}

		if (_yardFileVersion >= 19)    // Not always available, depending on version of CompiledYard.dat file.
		{
			_monitorOrderCount = entity.getEntryInt("nMonitorOrderRecords");
		} else {
			_monitorOrderCount = 0;
		}

		if (_yardFileVersion >= 20)    // Not always available, depending on version of CompiledYard.dat file.
		{
			_transferZoneAssociationCount = entity.getEntryInt("nTransferZoneAssociationRecords");
		} else {
			_transferZoneAssociationCount = 0;
		}

		if (_yardFileVersion >= 24)    // Not always available, depending on version of CompiledYard.dat file.
		{
			_logicalBlockCount = entity.getEntryInt("nLogicalBlockRecords");
		} else {
			_logicalBlockCount = 0;
		}

		if (_yardFileVersion >= 25)    // Not always available, depending on version of CompiledYard.dat file.
		{
			_elevatedStackCount = entity.getEntryInt("nElevatedStacks");
		} else {
			_elevatedStackCount = 0;
		}

		setCurrentTaskComplete();
	}

	private void getYards(Serializable inOwningYardGkey) throws BizViolation {
		ByteArrayInputStream inputStream;
		inputStream = new ByteArrayInputStream(_binaryYardFile, _offsetToNextSection, _binaryYardFile.length - _offsetToNextSection);

		Schema schema = new Schema(inputStream);
		_offsetToNextSection += schema.getSchemaSize();

		for (int i = 0; i < _yardCount; i++) {
			SparcsEntity entity = new SparcsEntity(_binaryYardFile, _offsetToNextSection, schema);

			String yardCode = entity.getEntryString("ioYardCode");
			_yardFileCode = yardCode;
			if (yardCode == null || yardCode.isEmpty()) {
				throw BizViolation.create(YardPropertyKeys.YARD_FILE_INVALID, null);
			}

			String yardName = entity.getEntryString("ioYardName");

			// C-path is read only from version 21 on; older files always give false. With false,
			// grid-like blocks take the non-C-path branch of the stack block path step.
			_cpathEnabled = (_yardFileVersion >= 21) && entity.getEntryBoolean("ioCPathEnabledFlag");

			// With no key, the owning yard is loaded and a model for this yard code is found or
			// created under it, so the owning yard key must be valid here. With a key, the
			// existing model is kept and its geodetic anchor is cleared.
			if (_yardBinModelGkey == null) {
				// create a new yard
				// retrieve the owning yard
				Yard owningYard = (Yard) HibernateApi.getInstance().load(Yard.class, inOwningYardGkey);
				YardBinModel yardBinModel = YardBinModel.findOrCreateYardBinModel(yardCode, owningYard);
				yardBinModel.setYrdmdlModelName(yardName);
				setYardBinModel(yardBinModel);
			} else {
				// reset the geo coordinates
				YardBinModel yardBinModel = getYardBinModel();
				yardBinModel.updateGeodeticAnchorLatitude(null);
				yardBinModel.updateGeodeticAnchorLongitude(null);
				yardBinModel.updateGeodeticAnchorOrientation(null);
			}

			// Registers the yard's own entry so that points recorded under YRD are not ignored by
			// getPointsData.
			findOrCreateBlockInfo(YRD_CODE);

			// Moves the cursor one record per yard; with at most one yard, it lands on the block
			// schema.
			_offsetToNextSection += schema.getRecordSize();
		}
		setCurrentTaskComplete();
	}

	/**
	 * Creates or updates one bin per block record, chosen by the first character of its type code:
	 * stack blocks for stacking types, track plans for rail, nothing for serial buffers, and
	 * non-stack blocks for everything else. Geometry, vertex indexes and tier counts go into
	 * _blockInfo for later steps. Superblocks are collected and reported together in one
	 * BizViolation after every record has been read.
	 */
	private void getBlockData() throws BizViolation {
		YardBinModel ybm = getYardBinModel();

		ByteArrayInputStream inputStream;
		inputStream = new ByteArrayInputStream(_binaryYardFile, _offsetToNextSection, _binaryYardFile.length - _offsetToNextSection);

		Schema schema = new Schema(inputStream);
		_offsetToNextSection += schema.getSchemaSize();

		boolean hasSuperBlock = false;
		StringBuilder blockHavingSuperBlockList = new StringBuilder();

		for (int i = 0; i < _blockCount; i++) {
			// Strings are read untrimmed here and trimmed field by field below.
			boolean trimParsedStrings = false;
			AbstractYardBlock block = null;
			TrackPlan trackPlan = null;
			StackBlock stackBlock = null;
			SparcsEntity entity = new SparcsEntity(_binaryYardFile, _offsetToNextSection, schema, trimParsedStrings);
			String blockCode = entity.getEntryString("ioBlockCode").trim();
			blockCode = blockCode.toUpperCase();

			// The cursor advances before any skip, so the continue further down cannot leave it
			// inside this record.
			_offsetToNextSection += schema.getRecordSize();

			// Superblocks are not allowed. If true, add to list of blocks and dont do any more.
			if (entity.getEntryBoolean("ioIsSuper")) {
				// Save off list of superblock names - will throw exception at the end, once all processing is complete.
				if (!hasSuperBlock) {
					// Codes are joined into one message text; superblocks A, B and C give "A, B ,
					// C ".
					blockHavingSuperBlockList.append(blockCode);
				} else {
					blockHavingSuperBlockList.append(", ");
					blockHavingSuperBlockList.append(blockCode);
					blockHavingSuperBlockList.append(" ");
				}
				hasSuperBlock = true;
			} else {
				String blockTypeQual = entity.getEntryString("ioBlockType").trim();
				YardBlockTypeEnum yardBlockTypeEnum;

				// An empty type gives UNKNOWN, which falls through to the non-stack block branch.
				if (blockTypeQual.length() > 0) {
					// only first char of string is interesting.
					yardBlockTypeEnum = getYardBlockEnumFromBlockTypeCode(blockTypeQual.charAt(0));
				} else {
					yardBlockTypeEnum = YardBlockTypeEnum.UNKNOWN;
				}

				String blockRTGLaneName = entity.getEntryString("ioRTGLaneName").trim();

				int blockRowConvId20 = entity.getEntryInt("ioRowConvID20");
				int blockRowConvId40 = entity.getEntryInt("ioRowConvID40");
				int blockTierConvId = entity.getEntryInt("ioTierConvID");

				// Makes sure a name table exists for each of the three referenced indexes; their
				// names are filled later by the conversions step.
				BinNameTable.findOrCreateBinNameTable(blockRowConvId20, null, ybm);
				BinNameTable.findOrCreateBinNameTable(blockRowConvId40, null, ybm);
				BinNameTable.findOrCreateBinNameTable(blockTierConvId, null, ybm);

				if (blockRowConvId40 == 0) {
					// A 0 for the 40 ft row means the 20 ft row table is used
					blockRowConvId40 = blockRowConvId20;
				}
				// Create blocks
				// NOTE - if the block already exists (ie resync), existing block will be returned.
				BlockInfo blockInfo = null;

				if (yardBlockTypeEnum.equals(YardBlockTypeEnum.ASC) ||
						yardBlockTypeEnum.equals(YardBlockTypeEnum.STRADDLE) ||
						yardBlockTypeEnum.equals(YardBlockTypeEnum.GRID) ||
						yardBlockTypeEnum.equals(YardBlockTypeEnum.CHASSIS) ||
						yardBlockTypeEnum.equals(YardBlockTypeEnum.TRANSFER_ZONE_WHEELED) ||
						yardBlockTypeEnum.equals(YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE) ||
						yardBlockTypeEnum.equals(YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER) ||
						yardBlockTypeEnum.equals(YardBlockTypeEnum.BUFFER_PARALLEL)) {
					// The above code treats ASC and STRADDLE the same as a GRID block.
					stackBlock = StackBlock.findOrCreateStackBlock(ybm, blockCode);
					stackBlock.setAyblkBlockType(yardBlockTypeEnum);
					stackBlock.setBinNameTableRefs(blockRowConvId20, blockRowConvId40, blockTierConvId);
					block = stackBlock;
				} else if (yardBlockTypeEnum.equals(YardBlockTypeEnum.TRANSTAINER) ||
						yardBlockTypeEnum.equals(YardBlockTypeEnum.FORKLIFT) ||
						yardBlockTypeEnum.equals(YardBlockTypeEnum.WAREHOUSE_STACKED_INSIDE) ||
						yardBlockTypeEnum.equals(YardBlockTypeEnum.WAREHOUSE_STACKED_OUTSIDE)) {

					stackBlock = StackBlock.findOrCreateStackBlock(ybm, blockCode);
					stackBlock.setAyblkBlockType(yardBlockTypeEnum);
					stackBlock.setBinNameTableRefs(blockRowConvId20, blockRowConvId40, blockTierConvId);

					// An empty lane name sets the lane group to null; a non-empty name finds or
					// creates the group under the model.
					BinGroup rtgLane = blockRTGLaneName.isEmpty() ? null : BinGroup.findOrCreateBinGroup(ybm, blockRTGLaneName);
					stackBlock.setStkblkRtgLane(rtgLane);

					block = stackBlock;
				} else if (yardBlockTypeEnum.equals(YardBlockTypeEnum.BUFFER_SERIAL)) {
					LOGGER.warn("Serial Buffer not yet supported.");
				} else if (yardBlockTypeEnum.equals(YardBlockTypeEnum.RAIL)) {
					trackPlan = TrackPlan.findOrCreateTrackPlan(ybm, blockCode);
					// Rail blocks get a BlockInfo but no block object, so only the track plan
					// branch further down applies to them.
					blockInfo = findOrCreateBlockInfo(blockCode);
				} else {
					NonStackBlock nonStackBlock = NonStackBlock.findOrCreateNonStackBlock(ybm, blockCode);
					nonStackBlock.setAyblkBlockType(yardBlockTypeEnum);
					block = nonStackBlock;
				}

				// Stack and non-stack blocks are registered under the block's bin name.
				if (block != null && blockInfo == null) {
					blockInfo = findOrCreateBlockInfo(block.getAbnName());
				}

				// Skip block types that are not imported.
				if (blockInfo == null) {
					// Only serial buffers reach this point without info; they are skipped, and
					// their record has already been consumed.
					continue;
				}

				// Pos, angle and type/rotations
				// Via block to specify both location and rotation angle.
				long anchorHorizontal = entity.getEntryInt("ioAnchorPointHorizontal");
				// The anchor and rotation are stored for every imported block and track plan. The
				// points step uses the anchor as the origin of the block outline and the rotation
				// to turn that outline.
				long anchorVertical = entity.getEntryInt("ioAnchorPointVertical");
				Geometry anchorPoint = (new GeometryFactory()).createPoint(new Coordinate(anchorHorizontal, anchorVertical));
				blockInfo.setAnchorPoint(anchorPoint);
				// Read as an int and later treated as degrees by Math.toRadians in
				// closeOutAndCachePolygon.
				double angle = entity.getEntryInt("ioAngle");
				blockInfo.setRotation(angle);
				if (block != null) {
					block.setAyblkAngleRotation(angle);
					block.setAyblkCodeChars(entity.getEntryString("ioCodeChars"));
					String subYardCode = entity.getEntryString("ioSubYard").trim();
					// Blank sub-yard and group codes are stored as null rather than as empty
					// strings.
					block.setAyblkSubYardCode(subYardCode.isEmpty() ? null : subYardCode);

					blockInfo.setIngressVertexIndex1(entity.getEntryInt("ioIngress"));
					blockInfo.setEgressVertexIndex1(entity.getEntryInt("ioEgress"));

					String groupCode = entity.getEntryString("ioBlockGroup").trim();
					block.setAyblkBlockGroup(groupCode.isEmpty() ? null : groupCode);

					// Path index 0 is created for every stack and non-stack block; stack blocks
					// also get path index 1 below.
					YardBinPath yardBinPath1 = YardBinPath.findOrCreateYardBinPath(block, 0);
					yardBinPath1.setBphIngressIsLowEnd(entity.getEntryBoolean("ioIngressIsLowEnd"));
					TrafficDirectionEnum tde = getTrafficDirectionEnumFromCode(entity.getEntryString("ioTrafficFlow").trim());
					yardBinPath1.setBphTrafficFlow(tde);

					// stackBlock is non-null here, because only the stacking branches produce a
					// StackBlock.
					if (AbstractBin.isBinInstanceOf(block, StackBlock.class)) {
						Integer maxHeight = entity.getEntryInt("ioMaxHeight");
						stackBlock.setStkblkMaxHeightCm(maxHeight.doubleValue());
						int tierCount = entity.getEntryInt("ioTierCount");
						// A tier count of 0 or less is raised to 1, so every generated stack has
						// at least one tier.
						blockInfo.setTierCount(Math.max(tierCount, FIRST_TIER));
						stackBlock.setStkblkInvertX(entity.getEntryBoolean("ioInvertX"));
						stackBlock.setStkblkInvertY(entity.getEntryBoolean("ioInvertY"));
						stackBlock.setStkblkRotate90(entity.getEntryBoolean("ioRotate90"));
						stackBlock.setStkblkInvertScanX(entity.getEntryBoolean("ioScanInvertX"));
						stackBlock.setStkblkInvertScanY(entity.getEntryBoolean("ioScanInvertY"));
						stackBlock.setStkblkCompressScan(entity.getEntryBoolean("ioCompressedScan"));
						stackBlock.setStkblkPixelsStackLength((long) entity.getEntryInt("ioStackLengthPixels"));
						stackBlock.setStkblkPixelsStackWidth((long) entity.getEntryInt("ioStackWidthPixels"));
						stackBlock.setStkblkPixelsBetween((long) entity.getEntryInt("ioSpaceBetweenPixels"));
						stackBlock.setStkblkSortLogical(entity.getEntryBoolean("ioSortLogical"));
						String entryStr = entity.getEntryString("ioDirection").trim();
						stackBlock.setStkblkDirection(getCompassDirectionEnumFromCode(entryStr));

						// Label schemes - host computer, and user view.
						PositionLabelScheme labelScheme = getLabelSchemeForTag(schema, entity, "ioHostNameScheme");
						// Each scheme is built from the array elements of its tag and stored in
						// its string form.
						block.setAyblkLabelSchemeHost(labelScheme.toString());

						labelScheme = getLabelSchemeForTag(schema, entity, "ioRowNameScheme");
						block.setAyblkLabelUIRowOnly(labelScheme.toString());

						labelScheme = getLabelSchemeForTag(schema, entity, "ioColumnNameScheme");
						block.setAyblkLabelUIColOnly(labelScheme.toString());

						labelScheme = getLabelSchemeForTag(schema, entity, "ioSlotNameScheme");
						block.setAyblkLabelUIFullPosition(labelScheme.toString());


						labelScheme = getLabelSchemeForTag(schema, entity, "ioTierNameScheme");
						block.setAyblkLabelUITierOnly(labelScheme.toString());

						// Only "A" sets 40s to extend ascending; any other value sets false.
						stackBlock.setStkblk40sExtendAscending("A".equals(entity.getEntryString("ioBlockExtends").trim()));

						blockInfo.setIngressVertexIndex2(entity.getEntryInt("ioIngress2"));
						blockInfo.setEgressVertexIndex2(entity.getEntryInt("ioEgress2"));

						YardBinPath yardBinPath2 = YardBinPath.findOrCreateYardBinPath(block, 1);
						// Only path index 0 gets an access location, read from ioPath1Location:
						// "H" gives HIGH and anything else gives LOW.
						YardBinAccessEnum yardBinAccess1 = getBlockAccessEnumFromCode(entity.getEntryString("ioPath1Location").trim());
						yardBinPath1.setBphAccessLocation(yardBinAccess1);
						TrafficDirectionEnum tde2 = getTrafficDirectionEnumFromCode(entity.getEntryString("ioTrafficFlow2").trim());
						yardBinPath2.setBphTrafficFlow(tde2);

						yardBinPath1.setBphPathLabel(entity.getEntryString("ioPath1Label").trim());
						yardBinPath2.setBphPathLabel(entity.getEntryString("ioPath2Label").trim());

						// Each path's prohibited move kinds come as a comma-separated list, for
						// example "RC,VL".
						String path1MKP = entity.getEntryString("ioPath1MoveKindProhibited").trim();
						setPathProhibitedMoveKindFlags(yardBinPath1, path1MKP);

						String path2MKP = entity.getEntryString("ioPath2MoveKindProhibited").trim();
						setPathProhibitedMoveKindFlags(yardBinPath2, path2MKP);

					} else if (AbstractBin.isBinInstanceOf(block, NonStackBlock.class)) {
						NonStackBlock thisNonStackBlock = (NonStackBlock) block;
						thisNonStackBlock.setNsblkTeuCapacity(entity.getEntryInt("ioTEUCapacity"));
						HeapCheKindEnum cheKind1 = getCheKindEnumFromCode(entity.getEntryString("ioHeapCheType1").trim());
						thisNonStackBlock.setNsblkCheKind1(cheKind1);
						HeapCheKindEnum cheKind2 = getCheKindEnumFromCode(entity.getEntryString("ioHeapCheType2").trim());
						thisNonStackBlock.setNsblkCheKind2(cheKind2);
					}
				} else if (trackPlan != null) {
					// Rail blocks carry only the first ingress/egress pair and path index 0.
					blockInfo.setIngressVertexIndex1(entity.getEntryInt("ioIngress"));
					blockInfo.setEgressVertexIndex1(entity.getEntryInt("ioEgress"));
					YardBinPath yardBinPath1 = YardBinPath.findOrCreateYardBinPath(trackPlan, 0);
					yardBinPath1.setBphIngressIsLowEnd(entity.getEntryBoolean("ioIngressIsLowEnd"));
					TrafficDirectionEnum tde = getTrafficDirectionEnumFromCode(entity.getEntryString("ioTrafficFlow").trim());
					yardBinPath1.setBphTrafficFlow(tde);
				}
			}
		}
		// Superblocks are not allowed - either contents should be blown into constituent yard blocks, or Segregations or Zones should be created in their place instead

		if (hasSuperBlock) {
			// Thrown after the loop, so every superblock code is listed in one message.
			throw BizViolation.create(YardPropertyKeys.COMPILED_YARD_FILE_HAS_BLOCKS_WITH_TYPE_BNAMES3, null, blockHavingSuperBlockList.toString());
		}
		setCurrentTaskComplete();
	}

	/*
	 *  Label scheme elements are parsed as labelType, nChars, delimAfter
	 */
	private static PositionLabelScheme getLabelSchemeForTag(Schema inSchema, SparcsEntity inEntity, String inLabelTag) {
		// For each array element of the tag, reads the type, character count and delimiter and
		// adds them to the scheme in element order. A delimiter that is null, empty or starts with
		// a NUL character is stored as empty, so padding in fixed-size strings never becomes a
		// delimiter.
		PositionLabelScheme labelScheme = new PositionLabelScheme();
		for (int arrayElement = 0; arrayElement < inSchema.getArrayElementCount(inLabelTag); arrayElement++) {
			int labelType = inEntity.getEntryArraySignedByte(inLabelTag, arrayElement, "labelType");
			int nChars = inEntity.getEntryArraySignedByte(inLabelTag, arrayElement, "nChars");
			String delim = inEntity.getEntryArrayString(inLabelTag, arrayElement, "delimAfter");
			if (delim == null || delim.isEmpty() || delim.charAt(0) == 0) {
				delim = "";
			}
			labelScheme.setLabelScheme(labelType, nChars, delim);
		}
		return labelScheme;
	}

	/**
	 * Consumes the column section without reading any field, only to move the cursor on to the
	 * section schema.
	 */
	private void getColumnData() {
		ByteArrayInputStream inputStream;
		inputStream = new ByteArrayInputStream(_binaryYardFile, _offsetToNextSection, _binaryYardFile.length - _offsetToNextSection);

		Schema schema = new Schema(inputStream);
		_offsetToNextSection += schema.getSchemaSize();

		for (int i = 0; i < _columnCount; i++) {
			_offsetToNextSection += schema.getRecordSize();
		}
		setCurrentTaskComplete();
	}

	/**
	 * Creates or updates one YardSection per record for each stack block, identified by block code
	 * and row. Records for non-stack blocks are skipped, and records naming an unknown block are
	 * logged; in both cases the cursor still moves one record. The column range and vertex indexes
	 * go to _sectionIOInfo; everything else goes onto the section and its path index 0.
	 */
	private void getSectionData() {
		YardBinModel ybm = getYardBinModel();

		ByteArrayInputStream inputStream;
		inputStream = new ByteArrayInputStream(_binaryYardFile, _offsetToNextSection, _binaryYardFile.length - _offsetToNextSection);

		Schema schema = new Schema(inputStream);
		_offsetToNextSection += schema.getSchemaSize();

		for (int i = 0; i < _sectionCount; i++) {
			SparcsEntity entity = new SparcsEntity(_binaryYardFile, _offsetToNextSection, schema);

			String sectionBlockCode = entity.getEntryString("ioBlockCode");
			AbstractYardBlock parentBlock = ybm.findYardBlockFromCode(sectionBlockCode);
			if (parentBlock != null) {
				if (AbstractBin.isBinInstanceOf(parentBlock, StackBlock.class)) {
					int row = entity.getEntryInt("ioRow");
					int firstColumn = entity.getEntryInt("ioFirstColumn");
					int lastColumn = entity.getEntryInt("ioLastColumn");
					int colConvTableId20 = entity.getEntryInt("ioColumnConvID");
					int colConvTableId40 = entity.getEntryInt("ioOtherColConvID");
					BinNameTable.findOrCreateBinNameTable(colConvTableId20, null, ybm);
					BinNameTable.findOrCreateBinNameTable(colConvTableId40, null, ybm);
					long rowPairedInto = entity.getEntryInt("ioOverLappedRow");
					long rowPairedFrom = entity.getEntryInt("ioOverLappingRow");
					int convTableOffset = entity.getEntryInt("ioTableOffset");
					int roadwayColumn = entity.getEntryInt("ioRoadWayColumn");
					SparcsBitMap sectionBits = entity.getEntryBitMap("ioSectionBits");
					// Bit 1 of the section bits marks access blocked at the first column, and bit
					// 2 marks access blocked at the last column.
					boolean accessBlockedAtFirstColumn = sectionBits.isBitSet(1);
					boolean accessBlockedAtLastColumn = sectionBits.isBitSet(2);
					if (colConvTableId40 == 0) {
						// A 0 for the 40 ft column means the 20 ft column table is used
						colConvTableId40 = colConvTableId20;
					}
					YardSection section = YardSection.findOrCreateYardSection(parentBlock, row, false);
					section.setYrdsctnRoadwayColumn((long) roadwayColumn);
					// Access blocked at either end of the row
					section.setYrdsctnIsAccessBlockedAtFirstColumn(accessBlockedAtFirstColumn);
					section.setYrdsctnIsAccessBlockedAtLastColumn(accessBlockedAtLastColumn);
					section.updateColTableOffset((long) convTableOffset);
					section.updateRowPairedInto(rowPairedInto);
					section.updateRowPairedFrom(rowPairedFrom);

					// A table index of 0 or less leaves the section's reference unchanged. Tables
					// are looked up under the block's parent bin.
					if (colConvTableId20 > 0) {
						BinNameTable binNameTable = BinNameTable.findBinNameTableFromTableIndex(colConvTableId20, parentBlock.getAbnParentBin());
						section.updateConvIdCol(binNameTable);
					}

					if (colConvTableId40 > 0) {
						BinNameTable binNameTable = BinNameTable.findBinNameTableFromTableIndex(colConvTableId40, parentBlock.getAbnParentBin());
						section.setYrdsctnConvIdCol40(binNameTable);
					}

					// The section polygon is left null.
					section.updateBinPolygon(null);

					// Stacks are later generated for every column from min to max inclusive, and
					// disabled ranges are clipped to these bounds.
					SectionIOInfo sectionInfo = findOrCreateSectionInfo(section);
					sectionInfo.setMinCol(firstColumn);
					sectionInfo.setMaxCol(lastColumn);

					int lengthMask = entity.getEntryInt("ioLengthMask");
					SectionLengthsAllowedEnum lengthsAllowedEnum = getLengthsAllowedEnumForLengthMask(lengthMask);
					section.updateLengthsAllowed(lengthsAllowedEnum);

					int doorInt = entity.getEntryInt("ioDoorDirection");
					section.updateDefaultDoorDirections(getDefaultDoorDirectionsEnumFromInt(doorInt));

					YardBinPath yardBinPath = YardBinPath.findOrCreateYardBinPath(section, 0);

					int ingressIndex = entity.getEntryInt("ioRowIngress");
					sectionInfo.setIngressVertexIndex(ingressIndex);
					int egressIndex = entity.getEntryInt("ioRowEgress");
					sectionInfo.setEgressVertexIndex(egressIndex);
					int rowLenInches = entity.getEntryInt("ioRowLength");
					// A zero length leaves the section length unchanged. Otherwise inches are
					// converted to centimetres and rounded up, so 480 inches is 1219.2 cm and is
					// stored as 1220.
					if (rowLenInches != 0) {
						section.setYrdsctnSectionLengthCm(Math.ceil(UnitUtils.convertTo(rowLenInches, LengthUnit.INCHES, LengthUnit.CENTIMETERS)));
					}

					// Extend bits are read but not used; all extend flags are set to false.
					SparcsBitMap sectionExtendBits = entity.getEntryBitMap("ioExtendsBits");
					boolean extendOpposedBlock = sectionExtendBits.isBitSet(2);

					section.setYrdsctnExtendOpposesBlock20s(false);
					section.setYrdsctnExtendOpposesBlock24s(false);
					section.setYrdsctnExtendOpposesBlock30s(false);
					section.setYrdsctnExtendOpposesBlock35s(false);
					section.setYrdsctnExtendOpposesBlock40s(false);
					section.setYrdsctnExtendOpposesBlock45s(false);
					section.setYrdsctnExtendOpposesBlock48s(false);
					section.setYrdsctnExtendOpposesBlock53s(false);

					int trafficFlow = entity.getEntryInt("ioRowTrafficFlow");
					// Row traffic codes 1, 2 and 3 map to ascending, descending and both; any
					// other value gives UNKNOWN.
					yardBinPath.setBphTrafficFlow(getTrafficDirectionEnumFromInt(trafficFlow));
					yardBinPath.setBphIngressIsLowEnd(entity.getEntryBoolean("ioRowIngressIsLowEnd"));
				}
			} else {
				LOGGER.error("getSectionData: Could not map section block code to block object. " + sectionBlockCode);
			}

			_offsetToNextSection += schema.getRecordSize();
		}
		setCurrentTaskComplete();
	}

	/**
	 * Registers each disabled position (block, row, column) for stack blocks found by code. Rows
	 * outside the record's range and sections without section info are skipped, and columns are
	 * clipped to the section's own range. For example, a record for columns 3 to 10 on a section
	 * with columns 1 to 8 registers only columns 3 to 8.
	 */
	private void getDisabled() {
		YardBinModel ybm = getYardBinModel();
		ByteArrayInputStream inputStream;
		inputStream = new ByteArrayInputStream(_binaryYardFile, _offsetToNextSection, _binaryYardFile.length - _offsetToNextSection);

		Schema schema = new Schema(inputStream);
		_offsetToNextSection += schema.getSchemaSize();

		for (int i = 0; i < _disabledCount; i++) {
			SparcsEntity entity = new SparcsEntity(_binaryYardFile, _offsetToNextSection, schema);
			_offsetToNextSection += schema.getRecordSize();

			String disabledBlockCode = entity.getEntryString("ioBlockCode");
			StackBlock stackBlock = StackBlock.findStackBlock(ybm, disabledBlockCode);
			if (stackBlock != null) {
				String reason = entity.getEntryString("ioDisabledStatus");
				long startRow = entity.getEntryInt("ioFromRow");
				long endRow = entity.getEntryInt("ioToRow");
				long startColumn = entity.getEntryInt("ioFromCol");
				long endColumn = entity.getEntryInt("ioToCol");

				// Now write the disabled positions info into a registry
				List<AbstractBin> ownedBins = stackBlock.findOwnedBins(getStowageContextGkey());
				if (ownedBins != null) {
					for (AbstractBin sectionAbn : ownedBins) {
						YardSection section = (YardSection) HibernateApi.getInstance().downcast(sectionAbn, YardSection.class);
						long row = section.getAsnRowIndex();
						SectionIOInfo sectionInfo = _sectionIOInfo.get(section.getAbnGkey());
						if (sectionInfo == null || row < startRow || row > endRow) {
							continue;
						}
						long fromColumn = Math.max(startColumn, sectionInfo.getMinCol());
						long toColumn = Math.min(endColumn, sectionInfo.getMaxCol());
						for (long column = fromColumn; column <= toColumn; column++) {
							// A later record for the same position replaces the earlier reason.
							_disabledPositionsRegistry.put(stackBlock.getPrimaryKey(), row, column, reason);
						}
					}
				}
			}
		}
		setCurrentTaskComplete();
	}

	/**
	 * Scales and adds a Coordinate to a CoordinateList.
	 *
	 * @param inCoordsArray
	 * @param inCoordinate
	 * @param inScaleUpFactor Value to multiply x and y values of inCoordinate by.
	 * @param inAllowDuplicate If true, add inCoordinate even if it would be a duplicate of a previous point.
	 */
	private static void scaleAndAdd(CoordinateList inCoordsArray, Coordinate inCoordinate, long inScaleUpFactor, boolean inAllowDuplicate) {
		// Both axes are scaled by the same factor. When duplicates are not allowed, a point equal
		// to any point already in the list is dropped, not only one equal to the last point.
		double x = inCoordinate.x * inScaleUpFactor;
		double y = inCoordinate.y * inScaleUpFactor;
		Coordinate coordinate = new Coordinate(x, y);
		if (inAllowDuplicate || !inCoordsArray.contains(coordinate)) {
			inCoordsArray.add(new Coordinate(x, y));
		}
	}

	/*
	 * Reads the outline points of the yard and its blocks, identified by block code, and caches their polygons.
	 */
	private void getPointsData() {
		// Groups point records into one outline per block; a record with sequence 1 closes the
		// previous outline and starts a new one. Yard points are absolute, while block points are
		// offsets added to the block's anchor, which becomes the first ring point; every
		// coordinate is scaled by 100. Example: anchor (10, 20) with offsets (0,0), (5,0), (5,3),
		// (0,3) gives (1000,2000), (1500,2000), (1500,2300), (1000,2300), then the anchor again to
		// close the ring.
		ByteArrayInputStream inputStream = new ByteArrayInputStream(_binaryYardFile, _offsetToNextSection, _binaryYardFile.length - _offsetToNextSection);

		Schema schema = new Schema(inputStream);
		_offsetToNextSection += schema.getSchemaSize();

		// With no points, the schema is still consumed, and the step returns without reporting
		// progress.
		if (_pointsCount == 0) {
			return;
		}

		BlockInfo lastBinInfoForPoint = null;
		CoordinateList coordinates = new CoordinateList();
		Point anchorPoint = null;
		for (int i = 0; i < _pointsCount; i++) {
			SparcsEntity entity = new SparcsEntity(_binaryYardFile, _offsetToNextSection, schema);

			String blockCode = entity.getEntryString("ioBlockCode");
			blockCode = blockCode.toUpperCase();
			long sequence = entity.getEntryInt("ioSequence");
			long horizontal = entity.getEntryInt("thePointHorizantal");
			long vertical = entity.getEntryInt("thePointVertical");

			// Points whose code has no block info, such as serial buffer blocks, are not added to
			// any outline.
			BlockInfo binInfoForPoint = _blockInfo.get(blockCode);
			if (binInfoForPoint != null) {
				if (sequence == 1) {
					if (lastBinInfoForPoint != null && anchorPoint != null) {
						closeOutAndCachePolygon(coordinates, anchorPoint.getCoordinate(), 100, lastBinInfoForPoint);
					}

					lastBinInfoForPoint = binInfoForPoint;
					coordinates.clear();

					Geometry geom = binInfoForPoint != null ? binInfoForPoint.getAnchorPoint() : null;

					// For YRD, or for a block without a point anchor, the first point itself
					// becomes the anchor.
					anchorPoint = (geom != null && !YRD_CODE.equals(blockCode) && geom instanceof Point)
							? (Point) geom : new GeometryFactory().createPoint(new Coordinate(horizontal, vertical));

					if (!YRD_CODE.equals(blockCode)) {
						scaleAndAdd(coordinates, anchorPoint.getCoordinate(), 100, !ALLOW_DUPLICATE);
					}
				}

				if (YRD_CODE.equals(blockCode)) {
					scaleAndAdd(coordinates, new Coordinate(horizontal, vertical), 100, !ALLOW_DUPLICATE);
				} else if (anchorPoint != null) {
					scaleAndAdd(coordinates, new Coordinate(anchorPoint.getX() + horizontal, anchorPoint.getY() + vertical), 100, !ALLOW_DUPLICATE);
				}
			}

			_offsetToNextSection += schema.getRecordSize();
		}

		// Closes the last outline, because no following sequence 1 record does it.
		if (anchorPoint != null) {
			closeOutAndCachePolygon(coordinates, anchorPoint.getCoordinate(), 100, lastBinInfoForPoint);
		} else {
			LOGGER.error("Unable to close out the cacheAndPolygon because the anchorPoint was null");
		}

		HibernateApi.getInstance().flush();
		setCurrentTaskComplete();
	}

	/**
	 *
	 * @param inCoordinates       points that make the diamond or rectangle shape
	 * @param inLastCoordinate    coordinate added last to close the ring
	 * @param inAmplificationRate scaling factor applied to inLastCoordinate
	 * @param inLastBinInfoForPoint
	 */
	private void closeOutAndCachePolygon(CoordinateList inCoordinates, Coordinate inLastCoordinate, final long inAmplificationRate, BlockInfo inLastBinInfoForPoint) {
		// Adding the anchor again, with duplicates allowed, closes the ring, since the anchor is
		// also the first point in the list.
		scaleAndAdd(inCoordinates, inLastCoordinate, inAmplificationRate, ALLOW_DUPLICATE);
		final int minCoordsForLinearRing = 4;
		// Fewer than four points cannot form a closed ring, so the block gets no polygon; three
		// distinct points plus the closing point is the smallest accepted case.
		if (inCoordinates.size() < minCoordsForLinearRing) {
			// Too few coordinates for a LinearRing.
			inLastBinInfoForPoint.setPolygon(null);
		} else {
			LinearRing linearRing = new GeometryFactory().createLinearRing(inCoordinates.toCoordinateArray());
			Geometry polygon = new GeometryFactory().createPolygon(linearRing, null);

			// An invalid outline, such as a self-intersecting one, is replaced by its bounding
			// envelope. If even that is not valid, no polygon is stored.
			if (!polygon.isValid()) {
				polygon = polygon.getEnvelope();
			}
			if (polygon.isValid()) {
				Double angleDegrees = inLastBinInfoForPoint.getRotation();
				Double angleRadians = Math.toRadians(angleDegrees);
				// Turns the polygon about its first coordinate, the scaled anchor, by the block's
				// rotation: translate to the origin, rotate, translate back. A rotation of 0
				// leaves the polygon as it is.
				if (angleRadians != 0.0) {
					AffineTransformation at = new AffineTransformation();
					double x = inCoordinates.getCoordinate(0).x;
					double y = inCoordinates.getCoordinate(0).y;
					at.translate(-x, -y);
					at.rotate(angleRadians);
					at.translate(x, y);
					// apply changes the polygon's coordinates in place.
					polygon.apply(at);
				}
				inLastBinInfoForPoint.setPolygon(polygon);
			} else {
				// Still not valid; close out without a polygon.
				inLastBinInfoForPoint.setPolygon(null);
			}
		}
	}

	/**
	 * Rebuilds bin name tables from conversion records grouped by table number. Each change of
	 * number finds or creates the table and calls deleteOldNames on it before names are added by
	 * sequence. A table number that reappears after another table gets deleteOldNames called on it
	 * again.
	 */
	private void getConversionsData() {
		ByteArrayInputStream inputStream;
		inputStream = new ByteArrayInputStream(_binaryYardFile, _offsetToNextSection,
				_binaryYardFile.length - _offsetToNextSection);

		Schema schema = new Schema(inputStream);
		_offsetToNextSection += schema.getSchemaSize();

		int saveTableNum = 0;
		BinNameTable binNameTable = null;
		for (int i = 0; i < _conversionsCount; i++) {
			SparcsEntity entity = new SparcsEntity(_binaryYardFile, _offsetToNextSection, schema);

			int tableNum = entity.getEntryInt("ioTableNumber");
			String tableName = entity.getEntryString("ioTableName");

			int sequence = entity.getEntryInt("ioSequence");
			String value = entity.getEntryString("ioConversionValue");

			if (tableNum != saveTableNum) {
				binNameTable = BinNameTable.findOrCreateBinNameTable(tableNum, tableName, getYardBinModel());
				binNameTable.deleteOldNames();
				saveTableNum = tableNum;
			}
			BinName.findOrCreateBinName(binNameTable, sequence, value);

			_offsetToNextSection += schema.getRecordSize();
		}

		setCurrentTaskComplete();
	}

	/**
	 * Creates one stack per column of each section of every stack block whose purpose is BLCK,
	 * skipping positions in the disabled registry. Each stack spans tier 1 up to the block's tier
	 * count from _blockInfo, or tier 1 only when the block has no info. Sections without section
	 * info get no stacks and are logged.
	 */
	private void generateStacks() {
		YardBinModel ybm = getYardBinModel();

		BinType binType = YardStack.findOrCreateYardStackBinType();

		List<AbstractBin> ownedBlocks = ybm.findOwnedBins(getStowageContextGkey());

		if (ownedBlocks != null) {
			for (AbstractBin abn : ownedBlocks) {
				if (AbstractBin.isBinInstanceOf(abn, StackBlock.class)) {
					StackBlock stackBlock = (StackBlock) HibernateApi.getInstance().downcast(abn, StackBlock.class);
					if (YardBlockPurposeEnum.BLCK.equals(stackBlock.getAyblkBlockPurpose())) {
						List<AbstractBin> ownedBins = stackBlock.findOwnedBins(getStowageContextGkey());
						if (ownedBins != null) {
							for (AbstractBin sectionAbn : ownedBins) {
								YardSection section = (YardSection) HibernateApi.getInstance().downcast(sectionAbn, YardSection.class);

								long rowIndex = section.getAsnRowIndex();
								// retrieve the min / max column values from the SectionInfo class
								SectionIOInfo sectionInfo = _sectionIOInfo.get(section.getAbnGkey());
								if (sectionInfo != null) {
									long firstColumn = sectionInfo.getMinCol();
									long lastColumn = sectionInfo.getMaxCol();
									for (long column = firstColumn; column <= lastColumn; column++) {
										String result = (String) _disabledPositionsRegistry.get(
												stackBlock.getPrimaryKey(), rowIndex, column);
										if (result == null) {
											BlockInfo blockInfo = _blockInfo.get(stackBlock.getAbnName());
											long tierCount = 1;
											if (blockInfo != null) {
												tierCount = blockInfo.getTierCount();
											} else {
												LOGGER.error("generateStacks: Could not find BlockInfo object for block - " + stackBlock.getAbnName());
											}
											YardStack yardStack = YardStack.createYardStack(section, column, binType, false);
											yardStack.updateCachedBinName();
											yardStack.updateZIndexMin((long) FIRST_TIER);
											yardStack.updateZIndexMax(tierCount);
											yardStack.updateBinPolygon(null);
										}
									}
								} else {
									LOGGER.error("generateStacks: Could not find SectionInfo object for section.");
								}
							}
						}
					}
				}
			}
		}

		setCurrentTaskComplete();
	}

	/**
	 * Deletes the sections of stack blocks that have no stacks in the stowage context, deleting
	 * each section's path index 0 before the section itself. For each block, sections are
	 * collected first and deleted only after the scan.
	 */
	private void removeEmptySections() {
		BinContext bc = getStowageContextGkey();

		YardBinModel ybm = getYardBinModel();
		List<AbstractBin> ownedBlocks = ybm.findOwnedBins(bc);

		if (ownedBlocks != null) {
			for (AbstractBin blockAbn : ownedBlocks) {

				if (AbstractBin.isBinInstanceOf(blockAbn, StackBlock.class)) {
					StackBlock stackBlock = (StackBlock) HibernateApi.getInstance().downcast(blockAbn, StackBlock.class);

					List<YardSection> removeList = new ArrayList<YardSection>();

					List<AbstractBin> ownedBins = stackBlock.findOwnedBins(bc);
					if (ownedBins != null) {
						for (AbstractBin sectionAbn : ownedBins) {
							YardSection stackSection = (YardSection) HibernateApi.getInstance().downcast(sectionAbn, YardSection.class);

							List<AbstractBin> ownedStacks = stackSection.findOwnedBins(bc);

							// A null list is not treated as empty, so such a section is kept.
							if (ownedStacks != null && ownedStacks.isEmpty()) {
								removeList.add(stackSection);
							}
						}
					}


					for (YardSection section : removeList) {
						YardBinPath ybp = YardBinPath.findYardBinPath(section, 0);
						if (ybp != null) {
							HibernateApi.getInstance().delete(ybp, true);
						}

						HibernateApi.getInstance().delete(section, true);
					}
				}
			}
		}
		setCurrentTaskComplete();
	}

	private void updateBinNamesForAllSections(UserContext inUserContext, MessageCollector inOutMsgCollector) {
		YardBinModel.updateBinNamesForAllSections(inUserContext, _yardBinModelGkey, inOutMsgCollector);
		setCurrentTaskComplete();
	}

	private void createMissingBinAncestors(UserContext inUserContext, MessageCollector inOutMsgCollector) {
		AbstractBin.createBinAncestorsForAllDescendants(inUserContext, _yardBinModelGkey, inOutMsgCollector);
		setCurrentTaskComplete();
	}

	/**
	 * Creates or updates one track plan per record, keyed by upper-cased block code, and copies
	 * its display settings. The two leftmost flags are stored inverted as right-to-left flags, so
	 * a plan whose first slot is leftmost gets SpotsShowR2L false. Sub-spot names are written to
	 * the plan's name table with index 1, in array order starting at sequence 0.
	 */
	private void getTrackPlanData() {
		YardBinModel ybm = getYardBinModel();

		ByteArrayInputStream inputStream;
		inputStream = new ByteArrayInputStream(_binaryYardFile, _offsetToNextSection, _binaryYardFile.length - _offsetToNextSection);

		Schema schema = new Schema(inputStream);
		_offsetToNextSection += schema.getSchemaSize();

		for (int i = 0; i < _trackPlanCount; i++) {
			SparcsEntity entity = new SparcsEntity(_binaryYardFile, _offsetToNextSection, schema);

			String blockCode = entity.getEntryString("ioRPBlockCode");
			blockCode = blockCode.toUpperCase();
			String planName = entity.getEntryString("ioRPPlanName");
			int maxPlatformsPerSlot = entity.getEntryInt("ioRPMaxPlatformsPerSlot");
			boolean subSlot1Leftmost = entity.getEntryBoolean("ioRPSubSlot1Leftmost");
			boolean slot1Leftmost = entity.getEntryBoolean("ioRPSlot1ShowsLeftmost");
			boolean slotsAreStripedOnGround = entity.getEntryBoolean("ioRPSlotsAreStripedOnGround");
			double meterMarkOffset = entity.getEntryInt("ioRPMeterMarkOffset");

			TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan(ybm, blockCode);
			trackPlan.updateLongName(planName);
			trackPlan.setTppMaxPlatformsSpot(maxPlatformsPerSlot);
			trackPlan.setTppSubSpotsR2L(!subSlot1Leftmost);
			trackPlan.setTppSpotsShowR2L(!slot1Leftmost);
			trackPlan.setTppSpotsAreRelative(slotsAreStripedOnGround);
			trackPlan.setTppMeterMarkOffset(meterMarkOffset);

			BinNameTable bnt = BinNameTable.findOrCreateBinNameTable(1L, null, trackPlan);
			trackPlan.setTppSubSpotNameTable(bnt);

			BinNameTable subSpotNameTable = trackPlan.getTppSubSpotNameTable();
			for (int arrayElement = 0; arrayElement < schema.getArrayElementCount("ioRPSubSlotName"); arrayElement++) {
				String subSpotNameElem = entity.getEntryArrayString("ioRPSubSlotName", arrayElement, "ioRPSubSlotName_elem");
				BinName.findOrCreateBinName(subSpotNameTable, arrayElement, subSpotNameElem);
			}
			_offsetToNextSection += schema.getRecordSize();
		}
		setCurrentTaskComplete();
	}

	/**
	 * Creates or updates one rail track per record under its track plan. Each track gets a
	 * placeholder display rectangle spanning its vertical extent; the spot step later replaces the
	 * horizontal extent. A track that cannot be found or created is logged and skipped.
	 */
	private void getTrackData() {
		YardBinModel ybm = getYardBinModel();

		ByteArrayInputStream inputStream;
		inputStream = new ByteArrayInputStream(_binaryYardFile, _offsetToNextSection, _binaryYardFile.length - _offsetToNextSection);

		Schema schema = new Schema(inputStream);
		_offsetToNextSection += schema.getSchemaSize();

		for (int i = 0; i < _trackCount; i++) {
			SparcsEntity entity = new SparcsEntity(_binaryYardFile, _offsetToNextSection, schema);

			String blockCode = entity.getEntryString("ioRTBlockCode");
			blockCode = blockCode.toUpperCase();

			String trackName = entity.getEntryString("ioRTTrackName");
			int verticalTop = entity.getEntryInt("ioRTVerticalTop");
			String prestageName = entity.getEntryString("ioRTPrestageName");
			int verticalBottom = entity.getEntryInt("ioRTVerticalBottom");
			int pocketID = entity.getEntryInt("ioRTPocketID"); // sparcs pocket ID
			String adjacentBlockCode = entity.getEntryString("ioRTAdjacentBlock"); // adjacent block for adjacent block relation
			int orderInBlock = entity.getEntryInt("ioRTOrderInBlock"); // ordering in block for display

			StackBlock adjacentBlock = StackBlock.findStackBlock(ybm, adjacentBlockCode);

			TrackPlan trackPlan = TrackPlan.findTrackPlanFromParentBinAndName(ybm, blockCode);

			// Initial display rectangle of the track, from (left, bottom) to (right, top).
			// The left/right extent is reset later from the track's spots.
			Coordinate[] coordinates = new Coordinate[]{
					new Coordinate(INITIAL_TRACK_LEFT, verticalBottom),
					new Coordinate(INITIAL_TRACK_RIGHT, verticalBottom),
					new Coordinate(INITIAL_TRACK_RIGHT, verticalTop),
					new Coordinate(INITIAL_TRACK_LEFT, verticalTop),
					new Coordinate(INITIAL_TRACK_LEFT, verticalBottom)
			};

			LinearRing linearRing = new GeometryFactory().createLinearRing(coordinates);
			Geometry displayBoundary = new GeometryFactory().createPolygon(linearRing, null);

			PrestageGroup prestageGroup = null;
			// An empty prestage name leaves the track without a prestage group.
			if (!prestageName.isEmpty()) {
				prestageGroup = PrestageGroup.findOrCreatePrestageGroup(trackPlan, prestageName);
			}

			RailTrack railTrack = null;

			// Log and go on if the track cannot be found or created.
			try {
				railTrack = RailTrack.findOrCreateRailTrack(trackPlan, trackName);
			} catch (BizViolation inBizViolation) {
				LOGGER.error("getTrackData: " + inBizViolation);
			}

			if (railTrack != null) {
				railTrack.setTptSAICPocketID(pocketID);
				railTrack.setTptDisplayBoundary(displayBoundary);
				railTrack.setTptAdjacentBlock(adjacentBlock);
				railTrack.setTptTrackDisplayOrder(orderInBlock);
				railTrack.setTptPrestageGroup(prestageGroup);
			}
			_offsetToNextSection += schema.getRecordSize();
		}
		setCurrentTaskComplete();
	}

	/**
	 * Gives each track spot a rectangle from its left to right offset across the track's full
	 * height, and widens the track's rectangle to cover all of its spots. The spot index is the
	 * record's position in the whole spot section. Example: a new track takes a first spot at 100
	 * to 300 as its extent, and a second spot at 300 to 520 widens it to 100 to 520.
	 */
	private void getTrackSpotData() {
		YardBinModel ybm = getYardBinModel();

		ByteArrayInputStream inputStream;
		inputStream = new ByteArrayInputStream(_binaryYardFile, _offsetToNextSection, _binaryYardFile.length - _offsetToNextSection);

		Schema schema = new Schema(inputStream);
		_offsetToNextSection += schema.getSchemaSize();

		for (int i = 0; i < _trackSpotsCount; i++) {
			SparcsEntity entity = new SparcsEntity(_binaryYardFile, _offsetToNextSection, schema);

			String blockCode = entity.getEntryString("ioRTSBlockCode");
			blockCode = blockCode.toUpperCase();
			String trackName = entity.getEntryString("ioRTSTrackName");
			String slotName = entity.getEntryString("ioRTSSlotName");
			int leftSpotOffset = entity.getEntryInt("ioRTSLeftOFfSet");
			int rightSpotOffset = entity.getEntryInt("ioRTSRightOffSet");

			TrackPlan trackPlan = TrackPlan.findTrackPlanFromParentBinAndName(ybm, blockCode);
			RailTrack railTrack = RailTrack.findRailTrackFromPlanAndName(trackPlan, trackName);
			TrackSpot trackSpot = TrackSpot.findOrCreateTrackSpot(railTrack, slotName);
			trackSpot.setTpsIndexWithinTrack(i); // spot order, from the record index

			if (railTrack != null) {
				Geometry prevTrackRect = railTrack.getTptDisplayBoundary();

				// Only a rectangular track boundary is used; otherwise neither the spot nor the
				// track gets a new rectangle.
				if (prevTrackRect != null && prevTrackRect.isRectangle()) {
					Envelope trackEnvelope = prevTrackRect.getEnvelopeInternal();
					// The envelope's smaller y is used as the top, so the height is never
					// negative.
					int topTrackOffset = (int) trackEnvelope.getMinY();
					int bottomTrackOffset = (int) trackEnvelope.getMaxY();

					// Create the spot rectangle from (left,top) to (right, bottom).
					GeometricShapeFactory gsf = new GeometricShapeFactory();
					gsf.setBase(new Coordinate(leftSpotOffset, topTrackOffset));
					gsf.setWidth((rightSpotOffset - leftSpotOffset));
					gsf.setHeight(bottomTrackOffset - topTrackOffset);
					gsf.setNumPoints(5);
					Geometry spotRect = gsf.createRectangle();
					trackSpot.setTpsDisplayBoundary(spotRect);

					int leftTrackOffset = leftSpotOffset;
					int rightTrackOffset = rightSpotOffset;
					// Widen an existing extent; a track still at the initial left value takes the spot's extent.
					if (0 != Double.compare(trackEnvelope.getMinX(), INITIAL_TRACK_LEFT)) {
						leftTrackOffset = Math.min(leftSpotOffset, (int) trackEnvelope.getMinX());
						rightTrackOffset = Math.max(rightSpotOffset, (int) trackEnvelope.getMaxX());
					}
					// Now reset the Track rectangle according to the min/max from all its descendant Spots' boundaries.
					GeometricShapeFactory gsf1 = new GeometricShapeFactory();
					gsf1.setBase(new Coordinate(leftTrackOffset, topTrackOffset));
					gsf1.setWidth(rightTrackOffset - leftTrackOffset);
					gsf1.setHeight(bottomTrackOffset - topTrackOffset);
					gsf1.setNumPoints(5);
					Geometry newTrackRect = gsf1.createRectangle();
					railTrack.setTptDisplayBoundary(newTrackRect);
				}
			}
			_offsetToNextSection += schema.getRecordSize();
		}

		setCurrentTaskComplete();
	}

	/**
	 * For each stack block listed in a prestage record, records a prestage location with its
	 * display rectangle, under the group found by track plan and name. Entries whose group is not
	 * found are logged as errors; entries naming an unknown stack block are logged at debug level
	 * and skipped.
	 */
	private void getRailPrestageData() {
		YardBinModel ybm = getYardBinModel();

		ByteArrayInputStream inputStream;
		inputStream = new ByteArrayInputStream(_binaryYardFile, _offsetToNextSection, _binaryYardFile.length - _offsetToNextSection);

		Schema schema = new Schema(inputStream);
		_offsetToNextSection += schema.getSchemaSize();

		for (int i = 0; i < _railPrestageCount; i++) {
			SparcsEntity entity = new SparcsEntity(_binaryYardFile, _offsetToNextSection, schema);

			String blockCode = entity.getEntryString("ioRPSBlockCode");
			blockCode = blockCode.toUpperCase();
			String prestageName = entity.getEntryString("ioRPSPreStageName");

			// An empty code is only logged; the record is still processed.
			if (blockCode.isEmpty()) {
				LOGGER.error("getRailPrestageData: blockCode.isEmpty() == true " + prestageName);
			}

			TrackPlan trackPlan = TrackPlan.findTrackPlanFromParentBinAndName(ybm, blockCode);
			PrestageGroup prestageGroup = PrestageGroup.findPrestageGroupFromTrackPlanAndName(trackPlan, prestageName);

			// There may be multiple Prestage-block entries.
			int arrayElementCount = entity.getEntryArrayCount("ioRPSPreStageBlocks");
			for (int arrayElement = 0; arrayElement < arrayElementCount; arrayElement++) {
				String prestageBlockCode = entity.getEntryArrayString("ioRPSPreStageBlocks", arrayElement, "ioRPSBBlockCode");
				int topOffset = entity.getEntryArrayInt("ioRPSPreStageBlocks", arrayElement, "ioRPSBTopOffSet");
				int bottomOffset = entity.getEntryArrayInt("ioRPSPreStageBlocks", arrayElement, "ioRPSBBottomOffSet");
				int leftOffset = entity.getEntryArrayInt("ioRPSPreStageBlocks", arrayElement, "ioRPSBLeftOffSet");
				int rightOffset = entity.getEntryArrayInt("ioRPSPreStageBlocks", arrayElement, "ioRPSBRightOffSet");

				StackBlock stackBlock = StackBlock.findStackBlock(ybm, prestageBlockCode);

				// The prestage Stack block offset rectangle values are from the top left as (leftX, topY). That is,
				// UL (leftX, topY), UR (rightX, topY), LR (rightX, bottomY), LL (leftX, bottomY)
				Coordinate[] coordinates = new Coordinate[]{
						new Coordinate(leftOffset, bottomOffset),
						new Coordinate(rightOffset, bottomOffset),
						new Coordinate(rightOffset, topOffset),
						new Coordinate(leftOffset, topOffset),
						new Coordinate(leftOffset, bottomOffset)
				};
				LinearRing linearRing = new GeometryFactory().createLinearRing(coordinates);
				Geometry displayRectangle = new GeometryFactory().createPolygon(linearRing, null);

				if (prestageGroup == null) {
					LOGGER.error("getRailPrestageData: prestageGroup == null");

				} else if (stackBlock == null) {
					// We cannot create a PrestageLocation without having the stackblock
					LOGGER.debug("getRailPrestageData: stackBlock == null");
				} else {
					PrestageLocation.updateOrCreatePrestageLocation(prestageGroup, stackBlock, displayRectangle);
				}
			}
			_offsetToNextSection += schema.getRecordSize();
		}
		setCurrentTaskComplete();
	}

	/**
	 * Creates or updates vertices in the PRIMARY graph and fills _vertexMap. The header gives no
	 * count for this section: records are read until one has a from-vertex index of 0 or less, and
	 * that ending record is consumed as well. A schema without a vertex name field is taken to
	 * mean there is no vertex section, so the cursor is restored to the schema start for the next
	 * step.
	 */
	private void getVertexData() {
		YardBinModel ybm = getYardBinModel();

		int saveOffsetToNextSection = _offsetToNextSection;

		ByteArrayInputStream inputStream;
		inputStream = new ByteArrayInputStream(_binaryYardFile, _offsetToNextSection, _binaryYardFile.length - _offsetToNextSection);

		Schema schema = new Schema(inputStream);
		_offsetToNextSection += schema.getSchemaSize();

		if (!schema.hasField("ioVertexName")) {
			_offsetToNextSection = saveOffsetToNextSection;
			return;
		}

		Graph graph = null;
		int vertexIndex;
		do {
			SparcsEntity entity = new SparcsEntity(_binaryYardFile, _offsetToNextSection, schema);
			vertexIndex = entity.getEntryInt("ioFromVertex");
			if (vertexIndex > 0) {
				if (graph == null) {
					// The graph is created only once at least one vertex is found.
					graph = Graph.findOrCreateGraph(ybm, "PRIMARY");
				}
				String vertexName = entity.getEntryString("ioVertexName");
				vertexName = GraphVertexIdProcessor.formatAutoGenIdForDb(vertexName);
				GraphVertex vertex = GraphVertex.updateOrCreateGraphVertex(graph, vertexName, null);
				// Maps the file index to the vertex key; for example, index 7 maps to the key of
				// the vertex just saved.
				_vertexMap.put(vertexIndex, vertex.getGrvGkey());
			}
			_offsetToNextSection += schema.getRecordSize();

		} while (vertexIndex > 0);
		HibernateApi.getInstance().flush();
		setCurrentTaskComplete();
	}

	/**
	 * Turns the vertex indexes stored during parsing into vertices on bin paths. Block paths 0 and
	 * 1 take the two index pairs from _blockInfo, track plan path 0 takes the first pair, and
	 * section path 0 takes the pair from _sectionIOInfo. Bins without info, or without the path,
	 * are left as they are.
	 */
	private void hookUpBinPathData() {
		YardBinModel ybm = getYardBinModel();

		List<AbstractBin> yardBlocks = ybm.findDescendantsOfBinType(BinType.findBinType("ABM_BLOCK"));
		for (AbstractBin yardBlockBin : yardBlocks) {
			AbstractYardBlock yardBlock = (AbstractYardBlock) HibernateApi.getInstance().downcast(yardBlockBin, AbstractYardBlock.class);
			BlockInfo blockInfo = _blockInfo.get(yardBlock.getAbnName());

			YardBinPath yardBinPath1 = YardBinPath.findYardBinPath(yardBlock, 0);
			YardBinPath yardBinPath2 = YardBinPath.findYardBinPath(yardBlock, 1);

			if (blockInfo != null) {
				int ingressVertexIndex = blockInfo.getIngressVertexIndex1();
				GraphVertex ingressVertex = (GraphVertex) HibernateApi.getInstance().load(GraphVertex.class, _vertexMap.get(ingressVertexIndex));
				if (yardBinPath1 != null) {
					yardBinPath1.setBphIngressVertex(ingressVertex);
					int egressVertexIndex = blockInfo.getEgressVertexIndex1();
					GraphVertex egressVertex = (GraphVertex) HibernateApi.getInstance().load(GraphVertex.class, _vertexMap.get(egressVertexIndex));
					yardBinPath1.setBphEgressVertex(egressVertex);
				}

				if (yardBinPath2 != null) {
					int ingressVertexIndex2 = blockInfo.getIngressVertexIndex2();
					GraphVertex ingressVertex2 = (GraphVertex) HibernateApi.getInstance().load(GraphVertex.class, _vertexMap.get(ingressVertexIndex2));
					yardBinPath2.setBphIngressVertex(ingressVertex2);

					int egressVertexIndex2 = blockInfo.getEgressVertexIndex2();
					GraphVertex egressVertex2 = (GraphVertex) HibernateApi.getInstance().load(GraphVertex.class, _vertexMap.get(egressVertexIndex2));
					yardBinPath2.setBphEgressVertex(egressVertex2);
				}
			}
		}

		BinType planType = BinType.findBinType("TRACK_PLAN");
		if (planType != null) {
			List<AbstractBin> trackPlans = ybm.findDescendantsOfBinType(planType);

			for (AbstractBin trackPlan : trackPlans) {
				BlockInfo blockInfo = _blockInfo.get(trackPlan.getAbnName());
				YardBinPath yardBinPath = YardBinPath.findYardBinPath(trackPlan, 0);

				if (yardBinPath != null && blockInfo != null) {
					int ingressVertexIndex = blockInfo.getIngressVertexIndex1();
					GraphVertex ingressVertex = (GraphVertex) HibernateApi.getInstance().load(GraphVertex.class, _vertexMap.get(ingressVertexIndex));
					yardBinPath.setBphIngressVertex(ingressVertex);
					int egressVertexIndex = blockInfo.getEgressVertexIndex1();
					GraphVertex egressVertex = (GraphVertex) HibernateApi.getInstance().load(GraphVertex.class, _vertexMap.get(egressVertexIndex));
					yardBinPath.setBphEgressVertex(egressVertex);
				}
			}
		}

		List<AbstractBin> yardSections = ybm.findDescendantsOfBinType(BinType.findBinType("ABM_SECTION"));
		for (AbstractBin yardSectionBin : yardSections) {
			YardSection yardSection = (YardSection) HibernateApi.getInstance().downcast(yardSectionBin, YardSection.class);
			SectionIOInfo sectionInfo = _sectionIOInfo.get(yardSection.getAbnGkey());
			YardBinPath yardBinPath = YardBinPath.findYardBinPath(yardSection, 0);

			if (yardBinPath != null && sectionInfo != null) {
				int ingressVertexIndex = sectionInfo.getIngressVertexIndex();
				GraphVertex ingressVertex = (GraphVertex) HibernateApi.getInstance().load(GraphVertex.class, _vertexMap.get(ingressVertexIndex));
				yardBinPath.setBphIngressVertex(ingressVertex);
				int egressVertexIndex = sectionInfo.getEgressVertexIndex();
				GraphVertex egressVertex = (GraphVertex) HibernateApi.getInstance().load(GraphVertex.class, _vertexMap.get(egressVertexIndex));
				yardBinPath.setBphEgressVertex(egressVertex);
			}
		}
		setCurrentTaskComplete();
	}

	/**
	 * Creates or updates PRIMARY graph paths between vertices taken from _vertexMap. Records are
	 * read until one has a from-vertex index of 0 or less, and that ending record is consumed as
	 * well. If the schema lacks a to-vertex field, the cursor is restored and nothing is read.
	 * When either loaded vertex is null, the record is logged at debug level.
	 */
	private void getPathsData() {
		YardBinModel ybm = getYardBinModel();

		// The CompiledYard.dat file may not contain graph/path based data.
		int saveOffsetToNextSection = _offsetToNextSection;

		ByteArrayInputStream inputStream;
		inputStream = new ByteArrayInputStream(_binaryYardFile, _offsetToNextSection, _binaryYardFile.length - _offsetToNextSection);

		Schema schema = new Schema(inputStream);
		_offsetToNextSection += schema.getSchemaSize();

		if (!schema.hasField("ioToVertex")) {
			_offsetToNextSection = saveOffsetToNextSection;
			return;
		}

		Graph graph = Graph.findGraphFromOwningBinAndName(ybm, "PRIMARY");

		int vertexIndex;

		do {
			SparcsEntity entity = new SparcsEntity(_binaryYardFile, _offsetToNextSection, schema);

			vertexIndex = entity.getEntryInt("ioFromVertex");
			if (vertexIndex > 0) {
				int fromVertexIndex = entity.getEntryInt("ioFromVertex");
				GraphVertex fromVertex = (GraphVertex) HibernateApi.getInstance().load(GraphVertex.class, _vertexMap.get(fromVertexIndex));
				int toVertexIndex = entity.getEntryInt("ioToVertex");
				GraphVertex toVertex = (GraphVertex) HibernateApi.getInstance().load(GraphVertex.class, _vertexMap.get(toVertexIndex));
				long directDistance = entity.getEntryInt("ioPathLength");

				// Paths of length 100000 or more are skipped.
				if (fromVertex != null && toVertex != null) {
					if (directDistance < 100000L) {
						GraphPath.updateOrCreateGraphPath(graph, fromVertex, toVertex, directDistance, null);
					}
				} else {
					LOGGER.debug("getPathsData: vertex not found (fromVertexIndex fromVertex toVertexIndex toVertex = " +
							fromVertexIndex + " " + fromVertex + " " + toVertexIndex + " " + toVertex);
				}
			}
			_offsetToNextSection += schema.getRecordSize();

		} while (vertexIndex > 0);

		setCurrentTaskComplete();
	}

	/**
	 * Runs only for version 18 and later. Each record links a block and an adjacent block, both
	 * found in the stowage context by code, and stores their relative position and angle. The
	 * schema is checked before the cursor moves past it, so a missing code field leaves the cursor
	 * where it was.
	 */
	private void getAdjacentBlocksData() {
		YardBinModel ybm = getYardBinModel();

		if (_yardFileVersion >= 18) {
			int saveOffsetToNextSection = _offsetToNextSection;
			ByteArrayInputStream inputStream;
			inputStream = new ByteArrayInputStream(_binaryYardFile, _offsetToNextSection, _binaryYardFile.length - _offsetToNextSection);

			Schema schema = new Schema(inputStream);
			if (!schema.hasField("kAdjacentBlockTagBlockCode")) {
				_offsetToNextSection = saveOffsetToNextSection;
				return;
			}

			_offsetToNextSection += schema.getSchemaSize();
			BinContext binContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
			for (int i = 0; i < _adjacentBlockCount; i++) {
				SparcsEntity entity = new SparcsEntity(_binaryYardFile, _offsetToNextSection, schema);

				AdjacentBlockLocation adjacentBlockLocation;
				String blockCode = entity.getEntryString("kAdjacentBlockTagBlockCode");
				blockCode = blockCode.toUpperCase();
				AbstractYardBlock block = null;
				AbstractBin bin = ybm.findDescendantBinFromInternalSlotString(blockCode, binContext);
				if (bin != null) {
					block = (AbstractYardBlock) HibernateApi.getInstance().downcast(bin, AbstractYardBlock.class);
				}

				String adjacentBlockCode = entity.getEntryString("kAdjacentBlockTagAdjBlockCode");
				AbstractYardBlock adjacentBlock = null;
				bin = ybm.findDescendantBinFromInternalSlotString(adjacentBlockCode, binContext);
				if (bin != null) {
					adjacentBlock = (AbstractYardBlock) HibernateApi.getInstance().downcast(bin, AbstractYardBlock.class);
				}

				if ((block != null) && (adjacentBlock != null)) {
					int sequence = entity.getEntryInt("ioAdjacentBlockSequence");
					// Relative values are stored as read: whole numbers widened to double.
					double relX = entity.getEntryInt("ioAdjacentBlockTagRelX");
					double relY = entity.getEntryInt("ioAdjacentBlockTagRelY");
					double relAngle = entity.getEntryInt("ioAdjacentBlockTagRelAngle");
					adjacentBlockLocation = AdjacentBlockLocation.findOrCreateAdjacentBlockLocation(block, adjacentBlock);
					adjacentBlockLocation.setAjlBlockSequence(sequence);
					adjacentBlockLocation.setAjlRelativeXCm(relX);
					adjacentBlockLocation.setAjlRelativeYCm(relY);
					adjacentBlockLocation.setAjlRelativeAngleDeg(relAngle);
				} else {
					if (adjacentBlock == null) {
						LOGGER.error("getAdjacentBlocksData: Could not find adjacent block object for " + adjacentBlockCode + ".");
					}
					if (block == null) {
						LOGGER.error("getAdjacentBlocksData: Could not find block object for " + blockCode + ".");
					}
				}
				_offsetToNextSection += schema.getRecordSize();
			}
		}
		setCurrentTaskComplete();
	}

	/**
	 * For version 19 and later, creates or updates one reefer monitor range per record. Each range
	 * covers the given rows and columns of a stack block, from tier 1 to the block's maximum tier,
	 * and gets its sort settings.
	 */
	private void getMonitorOrderData() {
		YardBinModel ybm = getYardBinModel();

		if (_yardFileVersion >= 19) {
			ByteArrayInputStream inputStream;
			inputStream = new ByteArrayInputStream(_binaryYardFile, _offsetToNextSection, _binaryYardFile.length - _offsetToNextSection);

			Schema schema = new Schema(inputStream);
			_offsetToNextSection += schema.getSchemaSize();

			for (int i = 0; i < _monitorOrderCount; i++) {
				SparcsEntity entity = new SparcsEntity(_binaryYardFile, _offsetToNextSection, schema);

				String blockCode = entity.getEntryString("ioRMOBlockCode");
				blockCode = blockCode.toUpperCase();
				StackBlock block = StackBlock.findStackBlock(ybm, blockCode);
				if (block != null) {
					int fromRow = entity.getEntryInt("ioRMOFromRow");
					int toRow = entity.getEntryInt("ioRMOToRow");
					int fromCol = entity.getEntryInt("ioRMOFromCol");
					int toCol = entity.getEntryInt("ioRMOToCol");
					long maxTier = block.getMaxTier();
					BlockRange blockRange = new BlockRange(block, fromRow, toRow, fromCol, toCol, FIRST_TIER, (int) maxTier);

					short entryOrder = (short) entity.getEntryInt("ioRMOEntryOrder");
					String sortKey = entity.getEntryString("ioRMOSortOrder");
					String rowFlag = "R";
					// Sort key "R" means row and anything else means column. For the three orders,
					// "A" means ascending and anything else means descending.
					ReeferMonitorSortKeyEnum sortKeyEnum = sortKey.equals(rowFlag) ? ReeferMonitorSortKeyEnum.ROW : ReeferMonitorSortKeyEnum.COLUMN;
					String rowOrder = entity.getEntryString("ioRMORowOrder");
					String columnOrder = entity.getEntryString("ioRMOColOrder");
					String tierOrder = entity.getEntryString("ioRMOTierOrder");
					String ascFlag = "A";
					ReeferMonitorSortOrderEnum rowEnum = rowOrder.equals(ascFlag) ? ReeferMonitorSortOrderEnum.ASCENDING : ReeferMonitorSortOrderEnum.DESCENDING;
					ReeferMonitorSortOrderEnum colEnum = columnOrder.equals(ascFlag) ? ReeferMonitorSortOrderEnum.ASCENDING : ReeferMonitorSortOrderEnum.DESCENDING;
					ReeferMonitorSortOrderEnum tierEnum = tierOrder.equals(ascFlag) ? ReeferMonitorSortOrderEnum.ASCENDING : ReeferMonitorSortOrderEnum.DESCENDING;

					ReeferMonitorRange rmr = ReeferMonitorRange.findOrCreateReeferMonitorRange(blockRange, entryOrder);
					rmr.setRmrSortKey(sortKeyEnum);
					rmr.setRmrRowOrder(rowEnum);
					rmr.setRmrColumnOrder(colEnum);
					rmr.setRmrTierOrder(tierEnum);

				} else if (block == null) {
					LOGGER.error("getMonitorOrderData: Could not find valid block object for " + blockCode + ".");
				}
				_offsetToNextSection += schema.getRecordSize();
			}
		}
		setCurrentTaskComplete();
	}

	/**
	 * Links each stowage bin to a transfer zone block, with an end and a column index range. When
	 * several bins match a code, the one with the smallest bin level is used; a stowage code with
	 * no match falls back to a berth of the given name. The transfer zone block is looked up only
	 * for records not flagged as a group, and it may stay null.
	 */
	private void getTransferZoneAssociationData() {
		YardBinModel ybm = getYardBinModel();

		// With no records, the step returns before reading a schema, so the cursor does not move.
		if (_transferZoneAssociationCount == 0) {
			setCurrentTaskComplete();
			return;
		}
		LOGGER.debug("getTransferZoneAssociationData: Group logic not yet completely implemented.");

		ByteArrayInputStream inputStream;
		inputStream = new ByteArrayInputStream(_binaryYardFile, _offsetToNextSection, _binaryYardFile.length - _offsetToNextSection);

		Schema schema = new Schema(inputStream);
		_offsetToNextSection += schema.getSchemaSize();

		for (int i = 0; i < _transferZoneAssociationCount; i++) {
			SparcsEntity entity = new SparcsEntity(_binaryYardFile, _offsetToNextSection, schema);

			String isGroupFlag = entity.getEntryString("ioTZisGroup");
			String stowageBlockCode = entity.getEntryString("ioStackBlockCode");
			String berthName = entity.getEntryString("ioBerthName");
			List<AbstractBin> stowageBins = ybm.findDescendantBinsFromInternalSlotString(stowageBlockCode, null);
			AbstractBin stowageBin = null;
			if (!stowageBins.isEmpty()) {
				Collections.sort(stowageBins, new BinLevelComparator());
				stowageBin = stowageBins.get(0);
			}
			if (stowageBin == null && !berthName.isEmpty()) {
				stowageBin = Berth.findBerthFromModelAndCode(ybm, berthName);
			}
			String tzBlockCode = entity.getEntryString("ioTransferZoneBlockCode");
			AbstractBin tzBlock = null;
			if (isGroupFlag.isEmpty() || "N".equals(isGroupFlag)) {
				List<AbstractBin> tzBins = ybm.findDescendantBinsFromInternalSlotString(tzBlockCode, null);
				if (!tzBins.isEmpty()) {
					Collections.sort(tzBins, new BinLevelComparator());
					tzBlock = tzBins.get(0);
				}
			}
			if (stowageBin != null) {
				String tzAtLowHighEnd = entity.getEntryString("ioTZatLowHighEnd");
				String startIndex = entity.getEntryString("ioTZstartIndex");
				String endIndex = entity.getEntryString("ioTZendIndex");
				String rowOrColumn = entity.getEntryString("ioTZatRowOrColumn");
				// Values of 0 on start and end indexes means applies to all columns.
				long startLocIndex = startIndex.isEmpty() ? 0L : Long.parseLong(startIndex);
				// Empty indexes become 0. A non-numeric index throws NumberFormatException out of
				// this method.
				long endLocIndex = endIndex.isEmpty() ? 0L : Long.parseLong(endIndex);

				// Resolution order: LOW or HIGH picks the row end, COLUMN switches it to the
				// column end, ALL overrides everything to COLLOW, and anything still NONE becomes
				// ROWHIGH. For example, HIGH with COLUMN gives COLHIGH, and an empty end value
				// gives ROWHIGH.
				TZBlockAssociationEnum blockAssociation = TZBlockAssociationEnum.NONE;
				if ("LOW".equals(tzAtLowHighEnd)) {
					blockAssociation = TZBlockAssociationEnum.ROWLOW;
				} else if ("HIGH".equals(tzAtLowHighEnd)) {
					blockAssociation = TZBlockAssociationEnum.ROWHIGH;
				}
				if (!rowOrColumn.equals("ROW") && !rowOrColumn.isEmpty()) {
					// Only "COLUMN" changes the association
					if (rowOrColumn.equals("COLUMN")) {
						if (blockAssociation.equals(TZBlockAssociationEnum.ROWLOW)) {
							blockAssociation = TZBlockAssociationEnum.COLLOW;
						} else if (blockAssociation.equals(TZBlockAssociationEnum.ROWHIGH)) {
							blockAssociation = TZBlockAssociationEnum.COLHIGH;
						}
					}
				}

				// If tzAtLowHighEnd is "ALL", we consider them associated with low end of the block for now.
				if (tzAtLowHighEnd.equals("ALL")) {
					blockAssociation = TZBlockAssociationEnum.COLLOW;
				}


				// The dead stack block case.  ie.  Don't care.
				if (blockAssociation.equals(TZBlockAssociationEnum.NONE)) {
					blockAssociation = TZBlockAssociationEnum.ROWHIGH;
				}


				TransferZoneAssociation.findOrCreateTransferZoneAssociation(ybm, stowageBin, tzBlock, null,
						blockAssociation, startLocIndex, endLocIndex);

			} else {
				if (stowageBin == null) {
					LOGGER.error("getTransferZoneAssociationData: Could not find valid StackBlock object for " + stowageBlockCode + ".");
				}
				if (tzBlock == null) {
					LOGGER.error("getTransferZoneAssociationData: Could not find valid tz block object for " + tzBlockCode + ".");
				}
			}
			_offsetToNextSection += schema.getRecordSize();
		}
		setCurrentTaskComplete();
	}

	/**
	 * For version 24 and later, creates or updates a logical block for each non-LANE record. Each
	 * block gets its purpose, names, a 1 by 1 polygon at its coordinates, and path index 0
	 * vertices resolved by name in the PRIMARY graph. With no records, the step returns without
	 * reading the schema.
	 */
	private void getLogicalBlockData() {
		YardBinModel ybm = getYardBinModel();

		if (_logicalBlockCount == 0) {
			setCurrentTaskComplete();
			return;
		}

		if (_yardFileVersion >= 24) {
			ByteArrayInputStream inputStream;
			inputStream = new ByteArrayInputStream(_binaryYardFile, _offsetToNextSection, _binaryYardFile.length - _offsetToNextSection);

			Schema schema = new Schema(inputStream);
			_offsetToNextSection += schema.getSchemaSize();

			boolean trimParsedStrings = false;
			Graph graph = Graph.findGraphFromOwningBinAndName(ybm, "PRIMARY");
			for (int i = 0; i < _logicalBlockCount; i++) {
				SparcsEntity entity = new SparcsEntity(_binaryYardFile, _offsetToNextSection, schema, trimParsedStrings);
				String blockCode = entity.getEntryString("ioYardLogBlockCode").trim();
				blockCode = blockCode.toUpperCase();

				// Don't modify the block if it isn't otherwise already a logical block
				// (ie, if a stack block of the same name already exists, don't modify it).
				NonStackBlock existingBlock = NonStackBlock.findNonStackBlockFromModelAndCode(ybm, blockCode);
				if (existingBlock == null || existingBlock.isLogicalBlock()) {
					String blockPurposeCode = entity.getEntryString("ioYardLogBlockClass").trim();
					int gridIngress = entity.getEntryInt("ioYardLogBlockGridIngress");
					int gridEgress = entity.getEntryInt("ioYardLogBlockGridEgress");

					// LANE records are not turned into blocks here;
					// getLogicalBlocksFromSettingsFile creates lane blocks.
					if (!"LANE".equals(blockPurposeCode)) {
						AbstractYardBlock logicalBlock = NonStackBlock.findOrCreateNonStackBlock(ybm, blockCode);
						logicalBlock.setAyblkBlockType(YardBlockTypeEnum.LOGICAL);
						logicalBlock.setAyblkBlockPurpose(getYardBlockPurposeEnumFromCode(blockPurposeCode));
						logicalBlock.updateLongName(entity.getEntryString("ioYardLogBlockName").trim());
						logicalBlock.setAyblkSubYardCode(entity.getEntryString("ioYardLogBlockSubYardCode").trim());
						logicalBlock.setAyblkIconId(entity.getEntryInt("ioYardLogBlockIconID"));
						String codeChars = entity.getEntryString("ioYardLogBlockCodeChars");
						if (codeChars != null && !codeChars.matches(CODE_CHAR_PATTERN)) {
							codeChars = "    "; // Placeholder OK as long as display well
						}
						logicalBlock.setAyblkCodeChars(codeChars);

						// Create a small polygon at the block's coordinates
						long xCoord = entity.getEntryInt("ioYardLogBlockXCoord");
						long yCoord = entity.getEntryInt("ioYardLogBlockYCoord");
						Coordinate[] coordinates = new Coordinate[]{
								new Coordinate(xCoord, yCoord),
								new Coordinate(xCoord + 1, yCoord),
								new Coordinate(xCoord + 1, yCoord + 1),
								new Coordinate(xCoord, yCoord + 1),
								new Coordinate(xCoord, yCoord)
						};
						LinearRing linearRing = new GeometryFactory().createLinearRing(coordinates);
						Geometry polygon = new GeometryFactory().createPolygon(linearRing, null);
						logicalBlock.updateBinPolygon(polygon);

						// Ingress/Egress
						YardBinPath yardBinPath = YardBinPath.findOrCreateYardBinPath(logicalBlock, 0);
						if (graph != null) {
							String ingressVertexName = entity.getEntryString("ioYardLogBlockIngressName").trim();
							ingressVertexName = GraphVertexIdProcessor.formatAutoGenIdForDb(ingressVertexName);
							GraphVertex ingressVertex = GraphVertex.findGraphVertexFromGraphAndId(graph, ingressVertexName);
							yardBinPath.setBphIngressVertex(ingressVertex);

							String egressVertexName = entity.getEntryString("ioYardLogBlockEgressName").trim();
							egressVertexName = GraphVertexIdProcessor.formatAutoGenIdForDb(egressVertexName);
							GraphVertex egressVertex = GraphVertex.findGraphVertexFromGraphAndId(graph, egressVertexName);
							yardBinPath.setBphEgressVertex(egressVertex);
						}

						// As in the settings reader, equal grid values mean the ingress is not at
						// the low end.
						yardBinPath.setBphIngressIsLowEnd(gridIngress < gridEgress);
						TrafficDirectionEnum tde = entity.getEntryBoolean("ioYardLogBlock2WayTravelOK") ? TrafficDirectionEnum.BOTH : TrafficDirectionEnum.UNKNOWN;
						yardBinPath.setBphTrafficFlow(tde);

						logicalBlock.generateBinAncestors();
					}
				}
				_offsetToNextSection += schema.getRecordSize();
			}
		}
		setCurrentTaskComplete();
	}

	/**
	 * For version 25 and later, finds each named stack and sets its base height, its lowest tier
	 * and the single container length it allows. Stacks that are not found are logged and skipped.
	 * With no records, the step returns without reading the schema.
	 */
	private void getElevatedStackData() {
		YardBinModel ybm = getYardBinModel();

		if (_elevatedStackCount == 0) {
			setCurrentTaskComplete();
			return;
		}

		if (_yardFileVersion >= 25) {
			ByteArrayInputStream inputStream;
			inputStream = new ByteArrayInputStream(_binaryYardFile, _offsetToNextSection, _binaryYardFile.length - _offsetToNextSection);

			Schema schema = new Schema(inputStream);
			_offsetToNextSection += schema.getSchemaSize();

			boolean trimParsedStrings = false;
			for (int i = 0; i < _elevatedStackCount; i++) {
				SparcsEntity entity = new SparcsEntity(_binaryYardFile, _offsetToNextSection, schema, trimParsedStrings);
				String stackCode = entity.getEntryString("ioElevatedStackName").trim();
				stackCode = stackCode.toUpperCase();

				BinContext yardStowContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
				AbstractBin stackBin = ybm.findDescendantBinByNameAndType(
						stackCode, yardStowContext, BinType.findBinType("ABM_STACK"));

				if (stackBin != null) {
					YardStack yardStack = (YardStack) HibernateApi.getInstance().downcast(stackBin, YardStack.class);
					int baseHeightCm = entity.getEntryInt("ioElevatedStackBaseHgt");
					// The base height becomes the stack's vertical minimum, stored as a double.
					yardStack.setFieldValue(BinField.ABN_VERTICAL_MIN, new Double(baseHeightCm));
					int baseTier = entity.getEntryInt("ioElevatedStackBaseTier");

					// Set min tier here.  Note that when generate stacks are created, zIndexMin is set to 1.
					yardStack.setFieldValue(BinField.ABN_Z_INDEX_MIN, baseTier);

					String cntrLengthConstraint = entity.getEntryString("ioElevStkCntrLngthConstraint").trim();
					// All length flags are cleared first, so only the one for the constraint ends
					// up true; an unknown constraint leaves them all false.
					clearAllAllowsBooleansOnYardStack(yardStack);
					setYardStackAllowsBooleanForConstraint(yardStack, cntrLengthConstraint);
				} else {
					LOGGER.error("getElevatedStackData: Could not find valid YardStack object for " + stackCode + ".");
				}
				_offsetToNextSection += schema.getRecordSize();
			}
		}

		setCurrentTaskComplete();
	}

	/**
	 * "2" allows 20s, "4" allows 40s and "5" allows 45s; any other value is logged.
	 */
	private void setYardStackAllowsBooleanForConstraint(YardStack inYardStack, String inCntrLengthConstraint) {
		switch (inCntrLengthConstraint) {
			case "2":
				inYardStack.setFieldValue(OverridesField.ACNSK_ALLOWS20S, true);
				break;
			case "4":
				inYardStack.setFieldValue(OverridesField.ACNSK_ALLOWS40S, true);
				break;
			case "5":
				inYardStack.setFieldValue(OverridesField.ACNSK_ALLOWS45S, true);
				break;
			default:
				LOGGER.error("getElevatedStackData: Unknown cntrLengthConstraint:  " + inCntrLengthConstraint);
				break;
		}
	}

	private void clearAllAllowsBooleansOnYardStack(YardStack inYardStack) {
		inYardStack.setFieldValue(OverridesField.ACNSK_ALLOWS20S, false);
		inYardStack.setFieldValue(OverridesField.ACNSK_ALLOWS24S, false);
		inYardStack.setFieldValue(OverridesField.ACNSK_ALLOWS30S, false);
		inYardStack.setFieldValue(OverridesField.ACNSK_ALLOWS35S, false);
		inYardStack.setFieldValue(OverridesField.ACNSK_ALLOWS40S, false);
		inYardStack.setFieldValue(OverridesField.ACNSK_ALLOWS45S, false);
		inYardStack.setFieldValue(OverridesField.ACNSK_ALLOWS48S, false);
		inYardStack.setFieldValue(OverridesField.ACNSK_ALLOWS53S, false);
	}

	/**
	 * Sets the model's polygon from the YRD outline, and each directly owned bin's polygon from
	 * the outline cached under its name. Bins with no cached outline keep their polygon.
	 */
	private void updateLevel1AndLevel2Polygons() {
		YardBinModel ybm = getYardBinModel();
		updateOnePolygon(ybm, YRD_CODE);
		List<AbstractBin> bins = ybm.findOwnedBins(null);
		for (AbstractBin blockBin : bins) {
			updateOnePolygon(blockBin, blockBin.getAbnName());
		}
		setCurrentTaskComplete();
	}

	private void updateOnePolygon(AbstractBin inBin, String inLookupCode) {
		BlockInfo blockInfo = _blockInfo.get(inLookupCode);
		if (blockInfo != null) {
			inBin.updateBinPolygon(blockInfo.getPolygon());
		}
	}

	/**
	 * Finishes stack block paths first, then sets each stack block's z range from its minimum and
	 * maximum tier.
	 */
	private void completeStackBlocksInit() {
		StackBlockPathInitializer sbpi = new StackBlockPathInitializer();
		sbpi.completeStackBlocksInit(_vertexMap, getYardBinModel(), getStowageContextGkey(), _cpathEnabled);

		// Set the z index range of each stack block from its min and max tier.
		List<StackBlock> stackBlocks = StackBlock.findStackBlocksInYardModel(getYardBinModel());
		for (StackBlock stackBlock : stackBlocks) {
			// force direct update as the name might not be there.
			stackBlock.updateZIndexMin(stackBlock.getMinTier());
			stackBlock.updateZIndexMax(stackBlock.getMaxTier());
		}

		setCurrentTaskComplete();
	}

	/**
	 * -1 maps to ODD, -2 to EVEN, 0 to NONE, 1 to ONLY_20 and 2 to ONLY_40_45. Both 3 and any
	 * unknown value, such as 7, give ANY.
	 */
	private static SectionLengthsAllowedEnum getLengthsAllowedEnumForLengthMask(int inLengthMask) {
		SectionLengthsAllowedEnum result;
		switch (inLengthMask) {
			case -1:
				result = SectionLengthsAllowedEnum.ODD;
				break;
			case -2:
				result = SectionLengthsAllowedEnum.EVEN;
				break;
			case 0:
				result = SectionLengthsAllowedEnum.NONE;
				break;
			case 1:
				result = SectionLengthsAllowedEnum.ONLY_20;
				break;
			case 2:
				result = SectionLengthsAllowedEnum.ONLY_40_45;
				break;
			case 3:
				result = SectionLengthsAllowedEnum.ANY;
				break;
			default:
				result = SectionLengthsAllowedEnum.ANY;
				break;
		}
		return result;
	}

	/**
	 * Yard model tables are handled before track plan tables.
	 */
	private void reviewBinNameTables() {
		reviewYardBinModelBinNameTables();
		reviewTrackPlanBinNameTables();
		setCurrentTaskComplete();
	}

	// Deletes unused, empty unnamed tables of the yard model; names the others after their table index.
	private void reviewYardBinModelBinNameTables() {
		// For each unnamed table of the model: a table that is referred to by a stack block or
		// section, or that holds names, is kept and named after its index (index 12 gets "12"). A
		// table with none of these is deleted.
		Serializable[] binNameTablesGkeys = BinNameTable.findBinNameTablesWithNoTableName(new Serializable[]{_yardBinModelGkey});
		for (Serializable binNameTableGkey : binNameTablesGkeys) {
			boolean hasUsages = false;
			boolean hasBinNames = false;
			Serializable[] stackBlocks = StackBlock.findAllStackBlocksReferringToBinNameTable(new Serializable[]{binNameTableGkey});
			if (stackBlocks.length > 0) {
				hasUsages = true;
			}
			if (!hasUsages) {
				Serializable[] sections = YardSection.findAllSectionsReferringToBinNameTable(new Serializable[]{binNameTableGkey});
				if (sections.length > 0) {
					hasUsages = true;
				}
			}
			if (!hasUsages) {
				Serializable[] binNamesGkeys = BinName.findBinNamesForOwningTable(binNameTableGkey);
				if (binNamesGkeys.length > 0) {
					hasBinNames = true;
				}
			}
			if (!hasUsages && !hasBinNames) {
				HibernateApi hibernateApi = HibernateApi.getInstance();
				HibernatingEntity objToDelete = (HibernatingEntity) hibernateApi.get(BinNameTable.class, binNameTableGkey);
				if (objToDelete != null) {
					hibernateApi.delete(objToDelete, true);
				}
			} else {
				BinNameTable nameTable = (BinNameTable) HibernateApi.getInstance().load(BinNameTable.class, binNameTableGkey);
				nameTable.setFieldValue(BinField.BNT_TABLE_NAME, nameTable.getBntTableIndex().toString());
				Roastery.getHibernateApi().update(nameTable);
			}
		}
	}

	// Deletes empty unnamed tables of the track plans; names the others after their table index.
	private void reviewTrackPlanBinNameTables() {
		// Track plan tables are kept and named when they hold names, and deleted when they are
		// empty; references to them are not checked here.
		BinType binType = BinType.findBinType("TRACK_PLAN");
		if (binType != null) {
			List<AbstractBin> trackPlansList = getYardBinModel().findDescendantsOfBinType(binType);
			List<Serializable> trackPlanGkeys = new ArrayList<Serializable>();
			for (AbstractBin trackPlan : trackPlansList) {
				trackPlanGkeys.add(trackPlan.getAbnGkey());
			}
			if (trackPlanGkeys.size() > 0) {
				Serializable[] binNameTablesGkeys = BinNameTable.findBinNameTablesWithNoTableName(trackPlanGkeys.toArray(new Serializable[trackPlanGkeys.size()]));
				for (Serializable binNameTableGkey : binNameTablesGkeys) {
					boolean hasBinNames = false;
					Serializable[] binNamesGkeys = BinName.findBinNamesForOwningTable(binNameTableGkey);
					hasBinNames = binNamesGkeys.length > 0;
					if (!hasBinNames) {
						HibernateApi hibernateApi = HibernateApi.getInstance();
						HibernatingEntity objToDelete = (HibernatingEntity) hibernateApi.get(BinNameTable.class, binNameTableGkey);
						if (objToDelete != null) {
							hibernateApi.delete(objToDelete, true);
						}
					} else {
						BinNameTable nameTable = (BinNameTable) HibernateApi.getInstance().load(BinNameTable.class, binNameTableGkey);
						nameTable.setFieldValue(BinField.BNT_TABLE_NAME, nameTable.getBntTableIndex().toString());
						Roastery.getHibernateApi().update(nameTable);
					}
				}
			}
		}
	}

	/**
	 * Builds the paths of stack blocks once vertices exist, and does nothing when no vertex was
	 * read. Forklift, transtainer and ASC blocks, and any type not listed, go to
	 * setBlockColumnPath. Straddle, transfer zone, grid, buffer and chassis blocks also go there
	 * when C-path is enabled. Otherwise their block path is first copied down to their sections
	 * and then rebuilt from the sections' ends.
	 */
	private static class StackBlockPathInitializer {
		private void completeStackBlocksInit(Map inVertexMap, YardBinModel inYardBinModel,
		                                     BinContext inStowageContext,
		                                     boolean inCPathEnabled) {
			boolean thereAreVertices = !inVertexMap.isEmpty();
			if (thereAreVertices) {
				List<AbstractBin> ownedBlocks = inYardBinModel.findOwnedBins(inStowageContext);

				if (ownedBlocks != null) {
					for (AbstractBin abn : ownedBlocks) {
						// Stack blocks with no bins in them are ignored.
						List<AbstractBin> ownedBins = abn.findOwnedBins(inStowageContext);
						// Blocks with no owned bins in the stowage context, and bins that are not
						// stack blocks, are skipped.
						if (ownedBins != null && !ownedBins.isEmpty() && AbstractBin.isBinInstanceOf(abn, StackBlock.class)) {
							StackBlock stackBlock = (StackBlock) HibernateApi.getInstance().downcast(abn, StackBlock.class);

							if (YardBlockTypeEnum.FORKLIFT.equals(stackBlock.getAyblkBlockType()) ||
									YardBlockTypeEnum.TRANSTAINER.equals(stackBlock.getAyblkBlockType()) ||
									YardBlockTypeEnum.ASC.equals(stackBlock.getAyblkBlockType())) {
								setBlockColumnPath(stackBlock);
							} else if (YardBlockTypeEnum.STRADDLE.equals(stackBlock.getAyblkBlockType()) ||
									YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE.equals(stackBlock.getAyblkBlockType()) ||
									YardBlockTypeEnum.TRANSFER_ZONE_WHEELED.equals(stackBlock.getAyblkBlockType()) ||
									YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER.equals(stackBlock.getAyblkBlockType()) ||
									YardBlockTypeEnum.GRID.equals(stackBlock.getAyblkBlockType()) ||
									YardBlockTypeEnum.BUFFER_PARALLEL.equals(stackBlock.getAyblkBlockType()) ||
									YardBlockTypeEnum.BUFFER_SERIAL.equals(stackBlock.getAyblkBlockType()) ||
									YardBlockTypeEnum.CHASSIS.equals(stackBlock.getAyblkBlockType())) {

								if (inCPathEnabled) {
									setBlockColumnPath(stackBlock);
								} else {
									convertBlockPathToCorRPath(stackBlock, inStowageContext);
									constructBlockColumnPath(stackBlock, inStowageContext);
								}
							} else {
								setBlockColumnPath(stackBlock);
							}
						}
					}
				}
			}
		}

		private void setBlockColumnPath(StackBlock inStackBlock) {
		}

		/**
		 * Sets the block path's access to LOW. It then copies the block's ingress and egress to
		 * each section path that has neither, and copies its traffic flow and ingress-is-low-end
		 * flag to every section path. Sections that already have their own vertices keep them.
		 */
		private void convertBlockPathToCorRPath(StackBlock inStackBlock, BinContext inStowageContext) {
			YardBinPath blockYbp = YardBinPath.findYardBinPath(inStackBlock, 0);
			if (blockYbp != null) {
				blockYbp.setBphAccessLocation(YardBinAccessEnum.LOW); // TODO Is this a safe assumption?

				GraphVertex blockIngress = blockYbp.getBphIngressVertex();
				GraphVertex blockEgress = blockYbp.getBphEgressVertex();
				TrafficDirectionEnum blockTD = blockYbp.getBphTrafficFlow();
				boolean ingressIsLowEnd = blockYbp.getBphIngressIsLowEnd();

				List<AbstractBin> ownedBins = inStackBlock.findOwnedBins(inStowageContext);
				for (AbstractBin ownedAbn : ownedBins) {
					if (AbstractBin.isBinInstanceOf(ownedAbn, YardSection.class)) {
						YardSection section = (YardSection) HibernateApi.getInstance().downcast(ownedAbn, YardSection.class);

						YardBinPath sectionYbp = YardBinPath.findYardBinPath(section, 0);
						if (sectionYbp != null) {

							GraphVertex sectionIngress = sectionYbp.getBphIngressVertex();
							GraphVertex sectionEgress = sectionYbp.getBphEgressVertex();
							if (sectionIngress == null && sectionEgress == null) {
								sectionYbp.setBphIngressVertex(blockIngress);
								sectionYbp.setBphEgressVertex(blockEgress);
							}
							sectionYbp.setBphTrafficFlow(blockTD);
							sectionYbp.setBphIngressIsLowEnd(ingressIsLowEnd);
						}
					}
				}
			}
		}

		/**
		 * Rebuilds the block's two paths from its sections in ascending row order: path index 0
		 * collects the sections' low-end vertices and path index 1 the high-end ones. Each path's
		 * ingress is the first vertex found and its egress the last, so rows 1, 2, 3 with low
		 * vertices L1, L2, L3 give path 0 from L1 to L3. Traffic flow is then derived from graph
		 * distances, and descending paths are reversed; nothing changes unless both block paths
		 * exist.
		 */
		private void constructBlockColumnPath(StackBlock inStackBlock, BinContext inStowageContext) {
			IGraphPathMatrixManager graphPathMatrixManager = (IGraphPathMatrixManager) Roastery.getBean("graphPathMatrixManager");
			IGraphPathMatrix gpm = graphPathMatrixManager.getGraphPathMatrix(inStackBlock.getAbnParentBin(), "PRIMARY");

			YardBinPath blockYbp0 = YardBinPath.findYardBinPath(inStackBlock, 0);
			YardBinPath blockYbp1 = YardBinPath.findYardBinPath(inStackBlock, 1);

			if (blockYbp0 != null && blockYbp1 != null) {
				// Path index 0 is cleared, so the first section's low vertex becomes its ingress.
				blockYbp0.setBphIngressVertex(null);
				blockYbp0.setBphEgressVertex(null);

				boolean ingressIsLowEnd = blockYbp0.getBphIngressIsLowEnd();

				List<AbstractBin> ownedBins = inStackBlock.findOwnedBins(inStowageContext);
				Collections.sort(ownedBins, new RowIndexComparator());
				for (AbstractBin ownedAbn : ownedBins) {
					if (AbstractBin.isBinInstanceOf(ownedAbn, YardSection.class)) {
						YardSection section = (YardSection) HibernateApi.getInstance().downcast(ownedAbn, YardSection.class);

						YardBinPath sectionYbp = YardBinPath.findYardBinPath(section, 0);
						if (sectionYbp != null) {
							GraphVertex tempBlockLowVertex;
							GraphVertex tempBlockHighVertex;
							// Which of the section's ends counts as low depends on its traffic:
							// ascending keeps ingress as low, descending swaps the ends, and
							// unknown or two-way traffic follows the block's ingress-is-low-end
							// flag.
							if (isBlockPathDirectionSameAsSection(sectionYbp, ingressIsLowEnd)) {
								tempBlockLowVertex = sectionYbp.getBphIngressVertex();
								tempBlockHighVertex = sectionYbp.getBphEgressVertex();
							} else {
								tempBlockHighVertex = sectionYbp.getBphIngressVertex();
								tempBlockLowVertex = sectionYbp.getBphEgressVertex();
							}

							// When low and high are the same vertex object, or both are null, the
							// section adds nothing to path index 1. It is also marked two-way
							// unless its traffic is UNKNOWN.
							if (tempBlockLowVertex == tempBlockHighVertex) {
								//Don't set the traffic direction to BOTH if it was already set to UNKNOWN
								if (!TrafficDirectionEnum.UNKNOWN.equals(sectionYbp.getBphTrafficFlow())) {
									sectionYbp.setBphTrafficFlow(TrafficDirectionEnum.BOTH);
								}
								tempBlockHighVertex = null;
							}

							if (tempBlockLowVertex != null) {
								if (blockYbp0.getBphIngressVertex() == null) {
									blockYbp0.setBphIngressVertex(tempBlockLowVertex);
								}
								blockYbp0.setBphEgressVertex(tempBlockLowVertex);
							}

							if (tempBlockHighVertex != null) {
								if (blockYbp1.getBphIngressVertex() == null) {
									blockYbp1.setBphIngressVertex(tempBlockHighVertex);
								}
								blockYbp1.setBphEgressVertex(tempBlockHighVertex);
							}
						}
					}
				}

				// Traffic is worked out first, because the swap acts only on paths found to be
				// descending.
				updateTrafficFlowForBlockPath(gpm, blockYbp0);
				updateTrafficFlowForBlockPath(gpm, blockYbp1);
				possiblySwapBphVertexes(blockYbp0);
				possiblySwapBphVertexes(blockYbp1);
			}
		}

		/**
		 * Reverses a descending path so that ingress and egress follow the direction of travel;
		 * the traffic value itself stays DESCENDING.
		 */
		private static void possiblySwapBphVertexes(YardBinPath inBlockYbp) {
			if (TrafficDirectionEnum.DESCENDING.equals(inBlockYbp.getBphTrafficFlow())) {
				GraphVertex oldIngress = inBlockYbp.getBphIngressVertex();
				inBlockYbp.setBphIngressVertex(inBlockYbp.getBphEgressVertex());
				inBlockYbp.setBphEgressVertex(oldIngress);
				// After swapping, the ingress of path 0 is no longer the low end of the block.
				if (inBlockYbp.getBphPathIndex().equals(0)) {
					inBlockYbp.setBphIngressIsLowEnd(false);
				}
			}
		}

		/**
		 * Compares the graph distance from ingress to egress (d1) with the reverse distance (d2).
		 * The shorter direction wins and equal distances give BOTH; a path missing either vertex
		 * gets UNKNOWN. For example, d1 = 120 and d2 = 340 give ASCENDING.
		 */
		private static void updateTrafficFlowForBlockPath(IGraphPathMatrix inGpm, YardBinPath inBlockYbp) {
			GraphVertex ingressVertex = inBlockYbp.getBphIngressVertex();
			GraphVertex egressVertex = inBlockYbp.getBphEgressVertex();

			if (ingressVertex != null && egressVertex != null) {
				double d1 = inGpm.getNetDistanceM(ingressVertex, egressVertex);
				double d2 = inGpm.getNetDistanceM(egressVertex, ingressVertex);

				// Neither direction reachable
				if (0 == Double.compare(d1, 1E08) && 0 == Double.compare(d2, 1E08)) {
					inBlockYbp.setBphTrafficFlow(TrafficDirectionEnum.UNKNOWN);
				} else if (d1 < d2) {
					inBlockYbp.setBphTrafficFlow(TrafficDirectionEnum.ASCENDING);
				} else if (d1 > d2) {
					inBlockYbp.setBphTrafficFlow(TrafficDirectionEnum.DESCENDING);
				} else {
					inBlockYbp.setBphTrafficFlow(TrafficDirectionEnum.BOTH);
				}
			} else {
				inBlockYbp.setBphTrafficFlow(TrafficDirectionEnum.UNKNOWN);
			}
		}

		/**
		 * Unknown or two-way sections follow the block flag, ascending gives true and descending
		 * gives false; any other traffic value keeps the default of true.
		 */
		private static boolean isBlockPathDirectionSameAsSection(YardBinPath inSectionBinPath, boolean inBlockIngressIsLowEnd) {
			boolean result = true;
			if (inSectionBinPath.getBphTrafficFlow().equals(TrafficDirectionEnum.UNKNOWN) ||
					inSectionBinPath.getBphTrafficFlow().equals(TrafficDirectionEnum.BOTH)) {
				result = inBlockIngressIsLowEnd;
			} else if (inSectionBinPath.getBphTrafficFlow().equals(TrafficDirectionEnum.ASCENDING)) {
				result = true;
			} else if (inSectionBinPath.getBphTrafficFlow().equals(TrafficDirectionEnum.DESCENDING)) {
				result = false;
			}
			return result;
		}

		/**
		 * Orders sections by row index, smallest first.
		 */
		private class RowIndexComparator implements Comparator {
			public int compare(Object inO1, Object inO2) {
				AbstractSection section1 = (AbstractSection) inO1;
				AbstractSection section2 = (AbstractSection) inO2;
				return section1.getAsnRowIndex().compareTo(section2.getAsnRowIndex());
			}
		}
	}

	/**
	 * Reads just enough of the file, in one transaction, to learn the yard code and whether a
	 * model for it already has descendants. Errors are copied into the caller's collector; the
	 * throwing caller still goes on to parse and raises them afterwards.
	 */
	private void checkYardModelAlreadyExists(UserContext inUserContext, byte[] inBinaryYardFile, Serializable inOwningYardGkey, MessageCollector inOutMessageCollector) {
		_binaryYardFile = inBinaryYardFile;
		_disabledPositionsRegistry = new MultiKeyMap();

		PersistenceTemplate pt = new PersistenceTemplate(inUserContext);
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					logReadingProgress("checkYardModelAlreadyExists getYardCodeAndCheckForDescendants...");
					getYardCodeAndCheckForDescendants(inOwningYardGkey);
				} catch (BizViolation inBizViolation) {
					MessageCollectorUtils.appendExceptionChain(inBizViolation);
				}
			}
		});
		if (msg.hasError()) {
			MessageCollectorUtils.appendMessages(inOutMessageCollector, msg);
		}
	}

	/**
	 * Reads the header count and the yard record without the version checks of getHeaderData,
	 * setting the cursor and the yard code. It then looks up the model by code under the owning
	 * yard; if none is found, the key stays null. Only a model that is found is checked for
	 * descendants.
	 */
	private void getYardCodeAndCheckForDescendants(Serializable inOwningYardGkey) throws BizViolation {
		_stowageContextGkey = BinContext.findOrCreateBinContext("STOWAGE_CONTAINERS", true, "STOWAGE_CONTAINERS", true).getBcxGkey();
		YardHeaderSchema yardHeaderSchema = new YardHeaderSchema();
		SparcsEntity entity = new SparcsEntity(_binaryYardFile, 0, yardHeaderSchema);

		_sectionIOInfo.clear();
		_yardCount = entity.getEntryInt("nYard");

		if (_yardCount > 1) {
			throw BizViolation.create(YardPropertyKeys.YARD_FILE_INVALID, null);
		}

		_offsetToNextSection = entity.getEntryInt("nBytesToFirstRecord");

		ByteArrayInputStream inputStream;
		inputStream = new ByteArrayInputStream(_binaryYardFile, _offsetToNextSection, _binaryYardFile.length - _offsetToNextSection);

		Schema schema = new Schema(inputStream);
		_offsetToNextSection += schema.getSchemaSize();

		for (int i = 0; i < _yardCount; i++) {
			entity = new SparcsEntity(_binaryYardFile, _offsetToNextSection, schema);

			String yardCode = entity.getEntryString("ioYardCode");
			_yardFileCode = yardCode;
			if (yardCode == null || yardCode.isEmpty()) {
				throw BizViolation.create(YardPropertyKeys.YARD_FILE_INVALID, null);
			}
		}

		Yard owningYard = (Yard) HibernateApi.getInstance().load(Yard.class, inOwningYardGkey);
		YardBinModel yardBinModel = YardBinModel.findYardBinModelFromYardCodeAndOwner(_yardFileCode, owningYard);
		_yardBinModelGkey = yardBinModel != null ? yardBinModel.getAbnGkey() : null;
		if (_yardBinModelGkey != null) {
			_hasExistingDescendants = YardBinModel.hasDescendants(_yardBinModelGkey);
		}
	}

	// Parsing tasks statistics
	private int _currentTask;

	/**
	 * Reports the share of steps finished before this one, then counts this one: the first call
	 * reports 0, and the 27th reports round(26 / 27 * 100) = 96. setChanged must come first, or
	 * Observable ignores notifyObservers.
	 */
	public void setCurrentTaskComplete() {
		setChanged();
		notifyObservers((Integer) Math.round(_currentTask / (float) NUMBER_OF_TASKS * 100));
		_currentTask++;
	}

	/**
	 * Final 100 percent notice, sent whatever number of steps reported.
	 */
	public void setAllTasksComplete() {
		setChanged();
		notifyObservers((Integer) 100);
	}

	/**
	 * Returns one shared BlockInfo per code, created on first request, so a block's data carries
	 * over from step to step.
	 */
	public BlockInfo findOrCreateBlockInfo(String inBlockName) {
		BlockInfo blockInfo = _blockInfo.get(inBlockName);
		if (blockInfo == null) {
			blockInfo = new BlockInfo();
			_blockInfo.put(inBlockName, blockInfo);
		}

		return blockInfo;
	}

	/**
	 * Same pattern as the block map, keyed by section key.
	 */
	private SectionIOInfo findOrCreateSectionInfo(final YardSection inSection) {
		SectionIOInfo sectionInfo = _sectionIOInfo.get(inSection.getAbnGkey());
		if (sectionInfo == null) {
			sectionInfo = new SectionIOInfo();
			_sectionIOInfo.put(inSection.getAbnGkey(), sectionInfo);
		}

		return sectionInfo;
	}

	/**
	 * "A", "D" and "B" map to ascending, descending and both; any other code, including empty,
	 * gives UNKNOWN. equals is called on the input, so it must not be null.
	 */
	private static TrafficDirectionEnum getTrafficDirectionEnumFromCode(String inCode) {
		TrafficDirectionEnum result = TrafficDirectionEnum.UNKNOWN;
		if (inCode.equals("A")) {
			result = TrafficDirectionEnum.ASCENDING;
		} else if (inCode.equals("D")) {
			result = TrafficDirectionEnum.DESCENDING;
		} else if (inCode.equals("B")) {
			result = TrafficDirectionEnum.BOTH;
		}
		return result;
	}

	private static TrafficDirectionEnum getTrafficDirectionEnumFromInt(int inDirection) {
		TrafficDirectionEnum result = TrafficDirectionEnum.UNKNOWN;
		if (inDirection == 1) {
			result = TrafficDirectionEnum.ASCENDING;
		} else if (inDirection == 2) {
			result = TrafficDirectionEnum.DESCENDING;
		} else if (inDirection == 3) {
			result = TrafficDirectionEnum.BOTH;
		}
		return result;
	}

	/**
	 * "STR", "FRK" and "RSK" map to straddle carrier, forklift and reach stacker; anything else,
	 * including null, gives UNKNOWN.
	 */
	private static HeapCheKindEnum getCheKindEnumFromCode(String inBlobString) {
		HeapCheKindEnum result = HeapCheKindEnum.UNKNOWN;
		if ("STR".equals(inBlobString)) {
			result = HeapCheKindEnum.STRADDLE_CARRIER;
		} else if ("FRK".equals(inBlobString)) {
			result = HeapCheKindEnum.FORKLIFT;
		} else if ("RSK".equals(inBlobString)) {
			result = HeapCheKindEnum.REACH_STACKER;
		}
		return result;
	}

	/**
	 * 1 maps to SAME, 2 to OPPOSITE, -1 to ODD, -2 to EVEN, -4 to ALT1 and -3 to ALT2; 0 and any
	 * other value give ANY.
	 */
	private static SectionDoorDirectionEnum getDefaultDoorDirectionsEnumFromInt(int inInt) {
		SectionDoorDirectionEnum result = SectionDoorDirectionEnum.ANY;
		if (inInt == 1) {
			result = SectionDoorDirectionEnum.SAME;
		} else if (inInt == 2) {
			result = SectionDoorDirectionEnum.OPPOSITE;
		} else if (inInt == -1) {
			result = SectionDoorDirectionEnum.ODD;
		} else if (inInt == -2) {
			result = SectionDoorDirectionEnum.EVEN;
		} else if (inInt == -4) {
			result = SectionDoorDirectionEnum.ALT1;
		} else if (inInt == -3) {
			result = SectionDoorDirectionEnum.ALT2;
		}
		return result;
	}

	/**
	 * Only "H" gives HIGH; empty and null both give LOW.
	 */
	private static YardBinAccessEnum getBlockAccessEnumFromCode(String inBlockAccessCode) {
		YardBinAccessEnum result;
		if ("H".equals(inBlockAccessCode)) {
			result = YardBinAccessEnum.HIGH;
		} else {
			result = YardBinAccessEnum.LOW;
		}
		return result;
	}

	/**
	 * Only the single letters N, S, E and W are recognised; anything else gives UNKNOWN.
	 */
	private static CompassDirectionEnum getCompassDirectionEnumFromCode(String inCode) {
		CompassDirectionEnum result = CompassDirectionEnum.UNKNOWN;
		if ("N".equals(inCode)) {
			result = CompassDirectionEnum.NORTH;
		} else if ("S".equals(inCode)) {
			result = CompassDirectionEnum.SOUTH;
		} else if ("E".equals(inCode)) {
			result = CompassDirectionEnum.EAST;
		} else if ("W".equals(inCode)) {
			result = CompassDirectionEnum.WEST;
		}
		return result;
	}

	/**
	 * Only ever sets flags to true, so a flag already set stays set. Empty input sets nothing, and
	 * unknown tokens are logged. Tokens are not trimmed, so "RC, DL" logs " DL" as unrecognised.
	 */
	private static void setPathProhibitedMoveKindFlags(YardBinPath inYardBinPath, String inPathMKP) {
		StringTokenizer st = new StringTokenizer(inPathMKP, ",");

		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.equals("RC")) {
				inYardBinPath.setBphReceivalsProhibited(true);
			} else if (token.equals("DL")) {
				inYardBinPath.setBphDeliveriesProhibited(true);
			} else if (token.equals("YS")) {
				inYardBinPath.setBphYardShiftsProhibited(true);
			} else if (token.equals("YM")) {
				inYardBinPath.setBphYardMovesProhibited(true);
			} else if (token.equals("VD")) {
				inYardBinPath.setBphVesselDischsProhibited(true);
			} else if (token.equals("VL")) {
				inYardBinPath.setBphVesselLoadsProhibited(true);
			} else if (token.equals("RD")) {
				inYardBinPath.setBphRailDischsProhibited(true);
			} else if (token.equals("RL")) {
				inYardBinPath.setBphRailLoadsProhibited(true);
			} else {
				LOGGER.error("setPathProhibitedMoveKindFlags: Unrecognized Move Kind - " + token);
			}
		}
	}

	/**
	 * Matches four-letter codes exactly and case-sensitively; unmatched codes give UNKNOWN. The
	 * settings reader upper-cases and trims codes first, while the binary reader only trims them.
	 */
	private static YardBlockPurposeEnum getYardBlockPurposeEnumFromCode(String inCode) {
		YardBlockPurposeEnum result = YardBlockPurposeEnum.UNKNOWN;
		if (inCode.equals("APRN")) {
			result = YardBlockPurposeEnum.APRN;
		} else if (inCode.equals("BLCK")) {
			result = YardBlockPurposeEnum.BLCK;
		} else if (inCode.equals("CHSS")) {
			result = YardBlockPurposeEnum.CHSS;
		} else if (inCode.equals("CHSW")) {
			result = YardBlockPurposeEnum.CHSW;
		} else if (inCode.equals("COMM")) {
			result = YardBlockPurposeEnum.COMM;
		} else if (inCode.equals("CUST")) {
			result = YardBlockPurposeEnum.CUST;
		} else if (inCode.equals("DVRC")) {
			result = YardBlockPurposeEnum.DVRC;
		} else if (inCode.equals("CITC")) {
			result = YardBlockPurposeEnum.CITC;
		} else if (inCode.equals("EQPC")) {
			result = YardBlockPurposeEnum.EQPC;
		} else if (inCode.equals("FDEC")) {
			result = YardBlockPurposeEnum.FDEC;
		} else if (inCode.equals("FLIP")) {
			result = YardBlockPurposeEnum.FLIP;
		} else if (inCode.equals("FRME")) {
			result = YardBlockPurposeEnum.FRME;
		} else if (inCode.equals("GOUT")) {
			result = YardBlockPurposeEnum.GOUT;
		} else if (inCode.equals("GQCD")) {
			result = YardBlockPurposeEnum.GQCD;
		} else if (inCode.equals("GRND")) {
			result = YardBlockPurposeEnum.GRND;
		} else if (inCode.equals("MNTC")) {
			result = YardBlockPurposeEnum.MNTC;
		} else if (inCode.equals("NLND")) {
			result = YardBlockPurposeEnum.NLND;
		} else if (inCode.equals("RAIL")) {
			result = YardBlockPurposeEnum.RAIL;
		} else if (inCode.equals("RAMP")) {
			result = YardBlockPurposeEnum.RAMP;
		} else if (inCode.equals("RETR")) {
			result = YardBlockPurposeEnum.RETR;
		} else if (inCode.equals("TIPC")) {
			result = YardBlockPurposeEnum.TIPC;
		} else if (inCode.equals("TQCD")) {
			result = YardBlockPurposeEnum.TQCD;
		} else if (inCode.equals("ITRM")) {
			result = YardBlockPurposeEnum.ITRM;
		} else if (inCode.equals("TRCK")) {
			result = YardBlockPurposeEnum.TRCK;
		}
		return result;
	}

	/**
	 * Receives only the first character of the file's type field. 0 and unlisted letters such as
	 * 'E' or 'K' give UNKNOWN, which the block step treats as a non-stack block.
	 */
	private static YardBlockTypeEnum getYardBlockEnumFromBlockTypeCode(char inBlockTypeCode) {
		YardBlockTypeEnum result;
		switch (inBlockTypeCode) {
			case 'A':
				result = YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE;
				break;
			case 'B':
				result = YardBlockTypeEnum.BUILDING;
				break;
			case 'C':
				result = YardBlockTypeEnum.CHASSIS;
				break;
			// Buffer heap
			case 'D':
				result = YardBlockTypeEnum.BUFFER_HEAP;
				break;
			case 'F':
				result = YardBlockTypeEnum.FORKLIFT;
				break;
			case 'G':
				result = YardBlockTypeEnum.GRID;
				break;
			case 'H':
				result = YardBlockTypeEnum.HEAP;
				break;
			case 'I':
				result = YardBlockTypeEnum.BUFFER_SERIAL;
				break;
			case 'L':
				result = YardBlockTypeEnum.LOGICAL;
				break;
			case 'M':
				result = YardBlockTypeEnum.ASC;
				break;
			case 'N':
				result = YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER;
				break;
			case 'P':
				result = YardBlockTypeEnum.BUFFER_PARALLEL;
				break;
			case 'R':
				result = YardBlockTypeEnum.RAIL;
				break;
			case 'S':
				result = YardBlockTypeEnum.STRADDLE;
				break;
			case 'T':
				result = YardBlockTypeEnum.TRANSTAINER;
				break;
			case 'U':
				result = YardBlockTypeEnum.WAREHOUSE_STACKED_INSIDE;
				break;
			case 'V':
				result = YardBlockTypeEnum.WAREHOUSE_STACKED_OUTSIDE;
				break;
			case 'W':
				result = YardBlockTypeEnum.WHEELED_HEAP;
				break;
			case 'X':
				result = YardBlockTypeEnum.WAREHOUSE_HEAP_INSIDE;
				break;
			case 'Y':
				result = YardBlockTypeEnum.WAREHOUSE_HEAP_OUTSIDE;
				break;
			// Wheeled tz block
			case 'Z':
				result = YardBlockTypeEnum.TRANSFER_ZONE_WHEELED;
				break;
			case 0: // not supported
			default:
				result = YardBlockTypeEnum.UNKNOWN;
				break;
		}
		return result;
	}

	/**
	 * Loads the model from the stored key in the current session, rather than keeping an entity
	 * between steps.
	 */
	public YardBinModel getYardBinModel() {
		return (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, _yardBinModelGkey);
	}

	/**
	 * Keeps only the model's key.
	 */
	public void setYardBinModel(YardBinModel inYardBinModel) {
		_yardBinModelGkey = inYardBinModel.getAbnGkey();
	}

	/**
	 * Returns the context entity, not its key, loaded from the stored key.
	 */
	public BinContext getStowageContextGkey() {
		return (BinContext) HibernateApi.getInstance().load(BinContext.class, _stowageContextGkey);
	}

	/**
	 * Data held per block code between steps. Vertex indexes are file indexes that the hookup step
	 * looks up in _vertexMap; the second pair is set only for stack blocks.
	 */
	private static class BlockInfo {
		private int _ingressVertexIndex1;
		private int _egressVertexIndex1;
		private int _ingressVertexIndex2;
		private int _egressVertexIndex2;
		/**
		 * At least 1 for stack blocks; stays 0 for every other block.
		 */
		private int _tierCount;
		private Geometry _anchorPoint;
		private Geometry _polygon;
		/**
		 * In degrees, as read from the block record.
		 */
		private double _rotation;

		public BlockInfo() {

		}

		public int getIngressVertexIndex1() {
			return _ingressVertexIndex1;
		}

		public int getEgressVertexIndex1() {
			return _egressVertexIndex1;
		}

		public int getTierCount() {
			return _tierCount;
		}

		public int getEgressVertexIndex2() {
			return _egressVertexIndex2;
		}

		public int getIngressVertexIndex2() {
			return _ingressVertexIndex2;
		}

		public Geometry getAnchorPoint() {
			return _anchorPoint;
		}

		public double getRotation() {
			return _rotation;
		}

		public Geometry getPolygon() {
			return _polygon;
		}

		public void setIngressVertexIndex1(int inIngressVertexIndex1) {
			this._ingressVertexIndex1 = inIngressVertexIndex1;
		}

		public void setEgressVertexIndex1(int inEgressVertexIndex1) {
			this._egressVertexIndex1 = inEgressVertexIndex1;
		}

		public void setTierCount(int inTierCount) {
			this._tierCount = inTierCount;
		}

		public void setEgressVertexIndex2(int inEgressVertexIndex2) {
			this._egressVertexIndex2 = inEgressVertexIndex2;
		}

		public void setIngressVertexIndex2(int inIngressVertexIndex2) {
			this._ingressVertexIndex2 = inIngressVertexIndex2;
		}

		public void setAnchorPoint(Geometry inAnchorPoint) {
			this._anchorPoint = inAnchorPoint;
		}

		public void setRotation(double inRotation) {
			this._rotation = inRotation;
		}

		public void setPolygon(Geometry inPolygon) {
			this._polygon = inPolygon;
		}
	}

	/**
	 * Sorts bins by bin level, smallest first; used to pick one bin when a code matches several.
	 */
	private class BinLevelComparator implements Comparator {
		public int compare(Object inO1, Object inO2) {
			AbstractBin bin1 = (AbstractBin) inO1;
			AbstractBin bin2 = (AbstractBin) inO2;
			Long bin1Level = bin1.getBinLevel();
			Long bin2Level = bin2.getBinLevel();
			return bin1Level.compareTo(bin2Level);
		}
	}
}
