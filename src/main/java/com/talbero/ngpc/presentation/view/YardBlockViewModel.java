package com.talbero.ngpc.presentation.view;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.color.ColorHelper;
import com.talbero.framework.presentation.ui.model.GridViewModel;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.zk.view.map.ZPolygon;
import com.talbero.inventory.InvField;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.ngpc.portal.YardStoreHelper;
import com.talbero.ngpc.zk.YardUtils;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;
import com.talbero.yard.portal.yardbinstore.response.YardStoreBlock;
import com.talbero.yard.presentation.view.model.PositionableViewModel;
import com.talbero.yard.zk.server.application.controller.MapReferencePoints;
import com.vividsolutions.jts.geom.Polygon;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections.map.MultiKeyMap;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.jetbrains.annotations.NotNull;

/**
 * A model object used to describe a yard block. As part of this, the model object provides details about the corresponding
 * text labels needed for display.
 *
 */
public class YardBlockViewModel extends GridViewModel {

	private final long               _id;
	private final String             _name;
	private final boolean            _hangingIntoRows;
	private final boolean            _rotate90;
	private final List<SlotViewModel> _slots;
	private final List<PositionableViewModel> _positionables;
	private final ZPolygon           _polygon;
	private final boolean            _enabled;
	private final String             _color;
	private final List<Long>         _rowIndexes;
	private final List<Long>         _columnIndexes;

	/**
	 * This field is transient, so it is not serialized. After deserialization it is null and the
	 * tier count is 0, and getFieldValues then uses the unknown block type.
	 */
	private transient YardBlockTypeEnum _blockType = YardBlockTypeEnum.UNKNOWN;
	private final transient int      _numTiers;

	private static final MetafieldIdList DEFAULT_FIELDS = new MetafieldIdList();
	private static final int             DEFAULT_PADDING = 46;

	static {
		DEFAULT_FIELDS.add(UnitField.UFV_UNIT_ID);
		DEFAULT_FIELDS.add(InventoryField.UFV_PRIMARY_EQ_BASIC_LENGTH);
		DEFAULT_FIELDS.add(UnitField.UFV_UNIT_CATEGORY);
		DEFAULT_FIELDS.add(UnitField.UFV_POS_TIER);
		DEFAULT_FIELDS.add(UnitField.UFV_POD_ID);
		DEFAULT_FIELDS.add(InvField.UFV_RESTOW_TYPE);
	}

	/**
	 * A special copy constructor that replaces the positionables of the copied view model.
	 *
	 * @param inYardBlockViewModel the view model to be copied
	 * @param inPositionables      the new positionables
	 */
	public YardBlockViewModel(@NotNull YardBlockViewModel inYardBlockViewModel, @NotNull List<PositionableViewModel> inPositionables) {
		// The copy keeps the source's hanging-into-rows and enabled values.
		this(inYardBlockViewModel.getId(),
				inYardBlockViewModel.getName(),
				inYardBlockViewModel.getPolygon(),
				inYardBlockViewModel.getColor(),
				inYardBlockViewModel.getBlockType(),
				inYardBlockViewModel.getNumColumns(),
				inYardBlockViewModel.getNumRows(),
				inYardBlockViewModel.getNumTiers(),
				inYardBlockViewModel.getCellWidth(),
				inYardBlockViewModel.getCellHeight(),
				inYardBlockViewModel.getReflectX(),
				inYardBlockViewModel.getReflectY(),
				inYardBlockViewModel.getReflectScanX(),
				inYardBlockViewModel.getReflectScanY(),
				inYardBlockViewModel.getRotate90(),
				inYardBlockViewModel.getRowSpacing(),
				inYardBlockViewModel.isHangingIntoRows(),
				inYardBlockViewModel._enabled,
				inYardBlockViewModel.getColumnLabels(),
				inYardBlockViewModel.getRowLabels(),
				inYardBlockViewModel.getSlots(),
				inPositionables,
				inYardBlockViewModel.getRowIndexes(),
				inYardBlockViewModel.getColumnIndexes());
	}


	/**
	 * A view model that won't have any grid information to show, which is determined by the immutable lists that are passed in.
	 *
	 * @param inId   the yard block id or gkey
	 * @param inName the yard block name
	 */
	public YardBlockViewModel(long inId, @NotNull String inName, ZPolygon inPolygon, String inColor, YardBlockTypeEnum inBlockType) {
		// Every grid size, flag and list is zero or empty, so the preferred height below works out
		// to DEFAULT_PADDING*2 minus 0 for the row spacing.
		this(inId,
				inName,
				inPolygon,
				inColor,
				inBlockType,
				0,
				0,
				0,
				0,
				0,
				false,
				false,
				false,
				false,
				false,
				0,
				false,
				false,
				ImmutableList.of(),
				ImmutableList.of(),
				ImmutableList.of(),
				ImmutableList.of(),
				ImmutableList.of(),
				ImmutableList.of());
	}


	/**
	 * A view model that will be used to show a grid of slot, positionable and text labels
	 *  @param inId            the yard block id or gkey
	 * @param inColumnLabels  the column labels
	 * @param inBlockType     the block type
	 * @param inRowLabels     the row labels
	 * @param inSlots         a list of slots
	 * @param inPositionables a list of positionables
	 * @param inRowIndexes    the row index of each displayed row
	 * @param inColumnIndexes the column index of each displayed column
	 * @param inNumColumns    num slot columns in the block
	 * @param inNumRows       num slot rows in the block
	 * @param inNumTiers      num slot tiers in the block
	 * @param inCellWidth     the width of each cell in a grid
	 * @param inCellHeight    the height of each cell in a grid
	 * @param inHangingIntoRows whether the block hangs into rows
	 */
	public YardBlockViewModel(long inId,
							  @NotNull String inName,
							  ZPolygon inPolygon,
							  String inColor,
							  YardBlockTypeEnum inBlockType,
							  int inNumColumns,
							  int inNumRows,
							  int inNumTiers,
							  int inCellWidth,
							  int inCellHeight,
							  boolean inReflectX,
							  boolean inReflectY,
							  boolean inReflectScanX,
							  boolean inReflectScanY,
							  boolean inRotate90,
							  int inRowSpacing,
							  boolean inHangingIntoRows,
							  boolean inEnabled,
							  @NotNull List<String> inColumnLabels,
							  @NotNull List<String> inRowLabels,
							  @NotNull List<SlotViewModel> inSlots,
							  @NotNull List<PositionableViewModel> inPositionables, @NotNull List<Long> inRowIndexes,
							  @NotNull List<Long> inColumnIndexes) {
		super(inNumColumns, inNumRows, inCellWidth, inCellHeight, inRowSpacing, inReflectX, inReflectY, inReflectScanX, inReflectScanY, inColumnLabels, inRowLabels);
		_id = inId;
		_name = inName;
		_polygon = inPolygon;
		_color = inColor;
		_blockType = inBlockType;
		_numTiers = inNumTiers;
		_rotate90 = inRotate90;
		_hangingIntoRows = inHangingIntoRows;
		_enabled = inEnabled;
		// Each slot is rebuilt with the final flag set to false, so the model never shares slot
		// instances with its caller. Null entries are kept in place so slot positions are
		// preserved.
		List<SlotViewModel> l = new ArrayList<>();
		for (SlotViewModel s : inSlots) {
			if (s == null) {
				l.add(null);
			} else {
				l.add(new SlotViewModel(s.getName(),s.getTargetViewBinGkey(),s.getColumn(),s.getRow(),s.getTierIndex(),s.getTierName(),false));
			}
		}
		_slots = Collections.unmodifiableList(l);
		// The positionable, row-index and column-index lists are wrapped in read-only views, not
		// copied. Later changes the caller makes to those lists still show through.
		_positionables = Collections.unmodifiableList(inPositionables);
		_rowIndexes = Collections.unmodifiableList(inRowIndexes);
		_columnIndexes = Collections.unmodifiableList(inColumnIndexes);
	}


	/**
	 * Allows the return of the object in String form to compare equality
	 * Returns the yard block gkey Id, name, polygon, color, block type and enabled flag
	 *
	 * @return fieldValues as String
	 */
	@Override
	public List<?> getFieldValues() {
		// Only id, name, compressed polygon, color, block type name and enabled flag feed the
		// compared field values. A change to slots, positionables or labels alone does not alter
		// them. A null block type is reported as the unknown block type.
		_compressibleModelFieldValues = ImmutableList.of(Long.toString(_id),
				_name,
				ZPolygon.toCompressedPolygonString(_polygon),
				_color,
				(_blockType == null ? YardBlockTypeEnum.UNKNOWN : _blockType).getName(),
				Boolean.toString(_enabled));
		return super.getFieldValues();
	}

	public final int getPreferredWidth() {
		// Padding is added on both sides. For example, 10 columns of 12 px give 120 + 92 = 212.
		return getNumColumns() * getCellWidth() + DEFAULT_PADDING * 2;
	}

	public final int getPreferredHeight() {
		// For a grid of n rows there are n-1 gaps between them. For example, 4 rows of 20 px with
		// 5 px spacing give 80 + 15 + 92 = 187.
		return getNumRows() * (getCellHeight()) + (getNumRows() - 1) * getRowSpacing() + DEFAULT_PADDING * 2;
	}

	/**
	 * Create a YardBlockViewModel instance for the specified input parameters
	 *
	 * @param inYardStore       the yard store
	 * @param inUserContext     the user context
	 * @param inBlockGkey       the key for the block we want to view
	 * @param inOutCacheRefPoints cache of map reference points per yard gkey, filled on a miss
	 * @return YardBlockViewModel instance
	 */
	public static YardBlockViewModel createStackBlock(@NotNull IYardStore inYardStore,
													  @NotNull UserContext inUserContext,
													  @NotNull Long inBlockGkey,
													  @NotNull Map<Long, MapReferencePoints> inOutCacheRefPoints,
													  @NotNull MessageCollector inMc) {
		// create yard block for stack
		return createStackBlock(inYardStore, inUserContext, inBlockGkey, inMc, true, 0.0d, 0.0d, inOutCacheRefPoints);
	}

	/**
	 * Create a YardBlockViewModel instance for the specified input parameters that doesnt create any slots for the block
	 *
	 * @param inYardStore       the yard store
	 * @param inUserContext     the user context
	 * @param inBlockGkey       the key for the block we want to view
	 * @param inOutCacheRefPoints cache of map reference points per yard gkey, filled on a miss
	 * @return YardBlockViewModel instance
	 */
	static YardBlockViewModel createStackBlock(@NotNull IYardStore inYardStore,
											   @NotNull UserContext inUserContext,
											   @NotNull Long inBlockGkey,
											   @NotNull MessageCollector inMc,
											   Double inTranslateX,
											   Double inTranslateY,
											   @NotNull Map<Long, MapReferencePoints> inOutCacheRefPoints) {
		// create yard block for stack
		return createStackBlock(inYardStore, inUserContext, inBlockGkey, inMc, false,inTranslateX,inTranslateY,inOutCacheRefPoints);
	}

	/**
	 * Create a YardBlockViewModel instance for a non-stack block.  This yard block will not contain any slots (since they are associated to stacks).
	 *
	 * @param inYardStore the yard store
	 * @param inBlock     the block we want to view
	 * @return YardBlockViewModel instance
	 */
	static YardBlockViewModel createNonStackBlock(@NotNull IYardStore inYardStore,
												  @NotNull ValueHolder inBlock,
												  @NotNull UserContext inUserContext,
												  @NotNull MessageCollector inMc,
												  Double inTranslateX,
												  Double inTranslateY) {
		Long blockGkey = (Long) inBlock.getEntityPrimaryKey();
		String blockName = (String) inBlock.getFieldValue(BinField.ABN_NAME);
		Polygon polygon = (Polygon) inBlock.getFieldValue(BinField.ABN_POLYGON);
		Long yardGkey = (Long) inBlock.getFieldValue(BinField.ABN_PARENT_BIN);
		assert (yardGkey != null);

		// Unlike the stack path, the reference points are computed fresh on every call without a
		// cache. A missing polygon leaves the block without a shape instead of failing.
		MapReferencePoints referencePoints = new MapReferencePoints(inUserContext, yardGkey);
		ZPolygon zPolygon = null;
		if (polygon != null) {
			zPolygon = YardUtils.convertPolygonToMapCoordinate(polygon, referencePoints.get(0), referencePoints.get(1));
		}
		YardBlockTypeEnum blockType = (YardBlockTypeEnum) inBlock.getFieldValue(YardBizMetafield.AYBLK_BLOCK_TYPE);
		assert (blockType != null);
		Color blockColor = ColorHelper.convertColorFromName(blockType.getBackgroundColor());
		assert (blockColor != null);
		assert (blockName != null);
		assert (blockGkey != null);

		// The ARGB hex string drops its first two characters, which are the alpha byte, and keeps
		// RRGGBB. This assumes the alpha is non-zero; an alpha below 0x10 prints fewer digits, and
		// the cut would then remove color digits instead.
		return new YardBlockViewModel(blockGkey, blockName, zPolygon, "#" + Integer.toHexString(blockColor.getRGB()).substring(2), blockType);
	}

	/**
	 * Create a YardBlockViewModel instance for the specified input parameters
	 *
	 * @param inYardStore the yard store
	 * @param inBlockGkey the key for the block we want to view
	 * @param inShouldCreateSlots whether slot view models are created for the block
	 * @param inOutCacheRefPoints cache of map reference points per yard gkey, filled on a miss
	 * @return YardBlockViewModel instance
	 */
	private static YardBlockViewModel createStackBlock(@NotNull IYardStore inYardStore,
													   @NotNull UserContext inUserContext,
													   @NotNull Long inBlockGkey,
													   @NotNull MessageCollector inMc,
													   boolean inShouldCreateSlots,
													   Double inTranslateX,
													   Double inTranslateY,
													   @NotNull Map<Long, MapReferencePoints> inOutCacheRefPoints) {
		// create yard block for stack
		final YardStoreBlock yardStoreBlock = inYardStore.getBlocks().get(inBlockGkey);
		final YardBlockTypeEnum blockType = (YardBlockTypeEnum) yardStoreBlock.getFieldValue(YardBizMetafield.AYBLK_BLOCK_TYPE);
		final String yardBlockName = (String) yardStoreBlock.getFieldValue(BinField.ABN_NAME);

		// do min/max of rows/columns to calculate number of rows/columns because some ranges might be omitted from yard config
		final Long minColumnIndex = inYardStore.findMinColumnForBlock(inBlockGkey);
		final Long maxColumnIndex = inYardStore.findMaxColumnForBlock(inBlockGkey);
		final Long minRowIndex = inYardStore.findMinRowForBlock(inBlockGkey);
		final Long maxRowIndex = inYardStore.findMaxRowForBlock(inBlockGkey);
		final Long maxTiers = inYardStore.findMaxTierForBlock(inBlockGkey);

		// The count spans min..max inclusive, so gaps inside the range still take a row or column.
		// For example, rows 2..6 give 5 rows even if row 4 has no section. These calls unbox the
		// Longs, so a block the store has no rows or columns for fails here with a
		// NullPointerException.
		final int numRows = new Long(maxRowIndex - minRowIndex + 1).intValue();
		final int numColumns = new Long(maxColumnIndex - minColumnIndex + 1).intValue();
		final int numTiers = maxTiers.intValue();
		final Long cellWidth = (Long) yardStoreBlock.getFieldValue(YardField.STKBLK_PIXELS_STACK_WIDTH);
		final Long cellHeight = (Long) yardStoreBlock.getFieldValue(YardField.STKBLK_PIXELS_STACK_LENGTH);
		final boolean invertX = (Boolean) yardStoreBlock.getFieldValue(YardField.STKBLK_INVERT_X);
		final boolean invertY = (Boolean) yardStoreBlock.getFieldValue(YardField.STKBLK_INVERT_Y);
		final boolean invertScanX = (Boolean) yardStoreBlock.getFieldValue(YardField.STKBLK_INVERT_SCAN_X);
		final boolean invertScanY = (Boolean) yardStoreBlock.getFieldValue(YardField.STKBLK_INVERT_SCAN_Y);
		final boolean rotate90 = (Boolean) yardStoreBlock.getFieldValue(YardField.STKBLK_ROTATE90);
		final Long rowSpacing = (Long) yardStoreBlock.getFieldValue(YardField.STKBLK_PIXELS_BETWEEN);
		// Only straddle, grid and transfer-zone-straddle blocks do not hang into rows. Every other
		// type, including a null one, does.
		final boolean hangIntoRows = !YardBlockTypeEnum.STRADDLE.equals(blockType)
				&& !YardBlockTypeEnum.GRID.equals(blockType)
				&& !YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE.equals(blockType);

		final Tuple<Long[], String[]> rowIndexesAndLabels = createRowLabels(inBlockGkey, inYardStore, numRows, minRowIndex.intValue(), maxRowIndex.intValue());
		final List<Long> rowIndexes = Arrays.asList(rowIndexesAndLabels.getFirst());
		final List<String> rowLabels = Arrays.asList(rowIndexesAndLabels.getSecond());

		final Tuple<Long[], String[]> columnIndexesAndLabels = createColumnLabels(inBlockGkey, inYardStore, numColumns, minColumnIndex.intValue(), maxColumnIndex.intValue());
		final List<Long> columnIndexes = Arrays.asList(columnIndexesAndLabels.getFirst());
		final List<String> columnLabels = Arrays.asList(columnIndexesAndLabels.getSecond());

		assert (blockType != null);
		final List<SlotViewModel> slotViewModels = inShouldCreateSlots ?
				createSlots(inBlockGkey, inYardStore, minColumnIndex.intValue(), minRowIndex.intValue(), maxColumnIndex.intValue(), maxRowIndex.intValue(), blockType, rotate90) : ImmutableList.of();

		ZPolygon zPolygon = null;
		final Polygon polygon = (Polygon) yardStoreBlock.getFieldValue(BinField.ABN_POLYGON);
		if (polygon != null && inTranslateX != null && inTranslateY != null) {
			Long yardGkey = (Long) yardStoreBlock.getFieldValue(BinField.ABN_PARENT_BIN);
			assert (yardGkey != null);
			// Reference points are looked up once per yard and shared through the caller's map,
			// which this method fills. The caller must pass a map that can be changed.
			MapReferencePoints referencePoints = inOutCacheRefPoints.get(yardGkey);
			if(referencePoints == null) {
				// not cached yet: compute and remember the reference points for this yard
				referencePoints = new MapReferencePoints(inUserContext, yardGkey);
				inOutCacheRefPoints.put(yardGkey, referencePoints);
			}
			zPolygon = YardUtils.convertPolygonToMapCoordinate(polygon, referencePoints.get(0), referencePoints.get(1));
		}

		// The polygon stays null when the block has no polygon or either translation is null. In
		// each of those cases the build fails with a BizFailure instead of returning a block
		// without a shape.
		if (zPolygon ==null) {
			throw BizFailure.create(YardPropertyKeys.CANNOT_CREATE_POLYGON_FOR_YARD_BLOCK, null, inBlockGkey);
		}
		final List<IYardStoreStack> allStacksForBlock = inYardStore.findAllStacksForBlock(inBlockGkey);
		assert(allStacksForBlock != null);
		// A block with no stacks is built but marked as not enabled.
		final boolean enabled = !allStacksForBlock.isEmpty();
		assert (blockType != null);
		final Color blockColor = ColorHelper.convertColorFromName(blockType.getBackgroundColor());
		assert (cellWidth != null);
		assert (cellHeight != null);
		assert (rowSpacing != null);
		assert (blockColor != null);
		assert (yardBlockName != null);
		// The invert flags are passed in the order invertY, invertX, so the X reflection of the
		// grid takes the block's Y invert setting and the other way round. The scan flags keep
		// their own axes.
		return new YardBlockViewModel(inBlockGkey, yardBlockName, zPolygon, "#" + Integer.toHexString(blockColor.getRGB()).substring(2),
				blockType, numColumns, numRows, numTiers, cellWidth.intValue(), cellHeight.intValue(),
				invertY, invertX, invertScanX, invertScanY, rotate90, rowSpacing.intValue(),
				hangIntoRows, enabled, columnLabels, rowLabels, slotViewModels, ImmutableList.of(), rowIndexes, columnIndexes);
	}

	public static YardBlockViewModel copyWithNewPositionables(@NotNull YardBlockViewModel inYardBlockViewModel,
															  @NotNull ILivePositionableCache inYardInventoryMap,
															  @NotNull TimeFrame inTimeFrame,
															  IYardStore inYardStore,
															  @NotNull FormattingProvider inFormatter) {
		return new YardBlockViewModel(inYardBlockViewModel, createPositionables(inYardBlockViewModel.getId(),
				inYardStore, inTimeFrame, inYardInventoryMap, inFormatter));
	}

	public static YardBlockViewModel copyWithAllNewPositionables(@NotNull YardBlockViewModel inYardBlockViewModel,
																 @NotNull ILivePositionableCache inYardInventoryMap,
																 @NotNull TimeFrame inTimeFrame,
																 IYardStore inYardStore,
																 @NotNull FormattingProvider inFormatter) {
		return new YardBlockViewModel(inYardBlockViewModel,
				createAllPositionables(inYardBlockViewModel.getId(), inYardStore, inTimeFrame, inYardInventoryMap, inFormatter));
	}
	/**
	 * Creates a list of row labels for a given stack block
	 *
	 * @param inBlockGkey         the block gkey
	 * @param inYardStore         the yard store
	 * @param inNumRows           the number of rows
	 * @param inMinRowIndex       the min row index
	 * @param inMaxRowIndex       the max row index
	 * @return row indexes and labels
	 */
	private static Tuple<Long[], String[]> createRowLabels(@NotNull Long inBlockGkey, @NotNull IYardStore inYardStore, int inNumRows, int inMinRowIndex, int inMaxRowIndex) {
		final YardStoreBlock yardStoreBlock = inYardStore.getBlocks().get(inBlockGkey);
		final Collection<IYardStoreSection> sections = inYardStore.findAllSections(inBlockGkey);
		String[] rowLabels = new String[inNumRows];
		Long[] rowIndexes = new Long[inNumRows];
		final YardStoreHelper yardStoreHelper = (YardStoreHelper) PortalApplicationContext.getBean("yardStoreHelper");
		final MultiKeyMap userNamePositionMap = yardStoreHelper.getBinNameLabelMap(inBlockGkey);

		final Serializable ablConvRowStdBntGkey = (Serializable) yardStoreBlock.getFieldValue(BlockField.ABL_CONV_ID_ROW_STD);
		for (@NotNull IYardStoreSection section : sections) {
			final Long rowIndex = section.getRowIndex();
			String label = (String) userNamePositionMap.get(ablConvRowStdBntGkey, rowIndex);
			if (label == null) {
				// The fallback label is the odd number 2*row-1, zero-padded to three digits. For
				// example, row 1 gives "001" and row 12 gives "023". A result of four or more
				// digits becomes an empty label instead, and so does a negative two-digit result
				// such as "-1" from row 0, which is sent to the three-digit branch instead.
				String rowName = Long.toString(2 * rowIndex - 1);
				if (rowName.length() == 1) {
					rowName = "00" + rowName;
				} else if (rowName.length() == 2) {
					rowName = "0" + rowName;
				} else {
					rowName = "";
				}
				label = rowName;
			}
			int i = rowIndex.intValue() - inMinRowIndex;
			// if this range is omitted from config, chances are it will be out of our bounds.  discard it
			if (i >= 0 && i < inMaxRowIndex - inMinRowIndex + 1) {
				final int index = inMaxRowIndex - inMinRowIndex - (rowIndex.intValue() - inMinRowIndex);
				rowLabels[index] = label;
				rowIndexes[index] = rowIndex;
			}
		}
		return Tuple.create(rowIndexes, rowLabels);
	}

	/**
	 * Creates a list of column labels for a given stack block
	 *
	 * @param inBlockGkey         the block gkey
	 * @param inYardStore         the yard store
	 * @param inNumCols           the number of columns
	 * @param inMinColumnIndex    the min column index
	 * @param inMaxColumnIndex    the max column index
	 * @return column indexes and labels
	 */
	private static Tuple<Long[], String[]> createColumnLabels(@NotNull Long inBlockGkey, @NotNull IYardStore inYardStore, int inNumCols, int inMinColumnIndex, int inMaxColumnIndex) {
		// The column labels of the section with max stacks will be used.
		final Optional<IYardStoreSection> maxSizedSection = inYardStore.findAllSections(inBlockGkey).stream()
				.max(Comparator.comparing(inSection -> inSection.getChildrenBins().size()));

		Long[] columnIndexes = new Long[inNumCols];
		String[] columnLabels = new String[inNumCols];

		// A block with no sections returns arrays of the requested length that are all null rather
		// than failing.
		if (!maxSizedSection.isPresent()) {
			return Tuple.create(columnIndexes, columnLabels);
		}

		final IYardStoreSection longestSection = maxSizedSection.get();

		final YardStoreHelper yardStoreHelper = (YardStoreHelper) PortalApplicationContext.getBean("yardStoreHelper");
		final MultiKeyMap userNamePositionMap = yardStoreHelper.getBinNameLabelMap(inBlockGkey);

		final Serializable sectionConvIdColGkey = (Serializable) longestSection.getFieldValue(BlockField.ASN_CONV_ID_COL);
		final List<IYardStoreStack> stacks = longestSection.getChildrenBins();
		for (IYardStoreStack stack : stacks) {
			final Long columnIndex = stack.getColumnIndex();
			String label = (String) userNamePositionMap.get(sectionConvIdColGkey, columnIndex);
			if (label == null) {
				// A stack with no user-defined name for its column is labeled "?".
				label = "?";
			}
			int i = columnIndex.intValue() - inMinColumnIndex;
			// if this range is omitted from config, chances are it will be out of our bounds.  discard it
			if (i >=0 && i < inMaxColumnIndex - inMinColumnIndex + 1) {
				columnLabels[columnIndex.intValue()-inMinColumnIndex] = label;
				columnIndexes[columnIndex.intValue()-inMinColumnIndex] = columnIndex;
			}
		}
		return Tuple.create(columnIndexes, columnLabels);
	}

	/**
	 * We only want to create as few slots as possible to avoid a O(nxmxtiers) big O, complexity, because if it was a 25x5 block,
	 * that would mean 125  SolotViewModels would be created, which would be used to check nulls everywhere. But instead,
	 * we create only as many SlotViewModels as occupied stack columns/rows, which in this case would be maybe 3x2 stacks,
	 * multiplied by tiers count
	 *
	 * @param inBlockGkey       the block gkey
	 * @param inYardStore       the yard store
	 * @param inMinColumnIndex  the min column index
	 * @param inMinRowIndex     the min row index
	 * @param inMaxColumnIndex  the max column index
	 * @param inMaxRowIndex     the max row index
	 * @param inBlockType       the block type
	 * @param inRotate90        whether the block is rotated 90 degrees
	 * @return list of slot view models
	 */
	@SuppressWarnings("unused")
	protected static List<SlotViewModel> createSlots(@NotNull Long inBlockGkey, @NotNull IYardStore inYardStore, int inMinColumnIndex, int inMinRowIndex, int inMaxColumnIndex, int inMaxRowIndex,
													 YardBlockTypeEnum inBlockType, boolean inRotate90) {
		List<SlotViewModel> slotViewModels = new ArrayList<>();
		final List<IYardStoreStack> allStacksForBlock = inYardStore.findAllStacksForBlock(inBlockGkey);
		assert (allStacksForBlock != null);
		for (IYardStoreStack yardStack : allStacksForBlock) {
			for (YardSlot slot : yardStack.getChildSlots()) {
				SlotViewModel s = SlotViewModel.from(slot, false);
				long c = s.getColumn() - inMinColumnIndex; // normalize this so its 0-based indexed starting from min index
				long r = s.getRow() - inMinRowIndex; // normalize this so its 0-based indexed starting from min index

				// Flips the row so the highest row index becomes 0, matching the top-down order of
				// the row labels. For example, with rows 2..6, a slot in row 6 gets r=0 and a slot
				// in row 2 gets r=4. Columns stay in ascending order from 0.
				r = inMaxRowIndex - inMinRowIndex - r; // invert it because larger rows are at top
				slotViewModels.add(new SlotViewModel(s.getName(),s.getTargetViewBinGkey(),new Long(c), new Long(r), s.getTierIndex(), s.getTierName(),false));
			}
		}
		return slotViewModels;
	}

	private static List<PositionableViewModel> createPositionables(@NotNull Long inBlockGkey, @NotNull IYardStore inYardStore, TimeFrame inTimeFrame, ILivePositionableCache inYardInventory, @NotNull FormattingProvider inFormatter) {
		List<PositionableViewModel> positionableViewModels = new ArrayList<>();

		final List<IYardStoreStack> allStacksForBlock = inYardStore.findAllStacksForBlock(inBlockGkey);
		assert (allStacksForBlock != null);
		for (IYardStoreStack yardStack : allStacksForBlock) {
			@SuppressWarnings("unchecked")
			final Collection<IPositionable> tierInventory = (Collection<IPositionable>) Iterables.getLast(inYardInventory.get(yardStack, inTimeFrame).values(), ImmutableList.of());
			assert (tierInventory != null);
			IPositionable topPositionable = Iterables.getFirst(tierInventory, null);
			if (topPositionable != null) {
				final YardSlot yardSlot = inYardStore.findYardSlot(topPositionable.getPosSlot());
				positionableViewModels.add(PositionableViewModel.fromPositionable(topPositionable, Collections.emptyList(), inFormatter, yardSlot, null, null, inYardStore));
			}
		}
		return positionableViewModels;
	}

	private static List<PositionableViewModel> createAllPositionables(@NotNull Long inBlockGkey, @NotNull IYardStore inYardStore, TimeFrame inTimeFrame, ILivePositionableCache inYardInventory, @NotNull FormattingProvider inFormatter) {
		List<PositionableViewModel> positionableViewModels = new ArrayList<>();

		final List<IYardStoreStack> allStacksForBlock = inYardStore.findAllStacksForBlock(inBlockGkey);
		assert (allStacksForBlock != null);

		for (IYardStoreStack yardStack : allStacksForBlock) {
			final Set<IPositionable> nonSpecific = inYardInventory.getNonSpecific(yardStack, inTimeFrame);
			Collection<Collection<IPositionable>> collections = inYardInventory.get(yardStack, inTimeFrame).values();
			if (!nonSpecific.isEmpty()) {
				Collection<IPositionable> nonSpecificCollection = new ArrayList<>();
				nonSpecificCollection.addAll(nonSpecific);
				Collection<Collection<IPositionable>> wrapper = new ArrayList<>();
				wrapper.add(nonSpecificCollection);

				// The inventory collection is copied before the non-specific positionables are
				// added to it, so the cache's own collection is not changed. The non-specific ones
				// go in as a final extra group.
				collections = new ArrayList<>(collections);
				collections.addAll(wrapper);
			}

			for (Collection<IPositionable> collection: collections) {
				for (IPositionable positionable : collection) {
					final YardSlot yardSlot = PositionableViewModel.getYardSlotForPositionable(positionable, inYardStore);
					// Positionables that cannot be resolved to a yard slot are left out.
					if (yardSlot != null) {
						positionableViewModels.add(PositionableViewModel.fromPositionable(positionable, Collections.emptyList(), inFormatter, yardSlot, null, null, inYardStore));
					}
				}
			}
		}
		return positionableViewModels;
	}

	public long getId() {
		return _id;
	}

	@NotNull
	public List<SlotViewModel> getSlots() {
		return _slots;
	}

	@NotNull
	public List<PositionableViewModel> getPositionables() {
		return _positionables;
	}

	public String getName() {
		return _name;
	}

	public int getNumTiers() {
		return _numTiers;
	}

	public ZPolygon getPolygon() {
		return _polygon;
	}

	public String getColor() {
		return _color;
	}

	public YardBlockTypeEnum getBlockType() {
		return _blockType;
	}

	public boolean getRotate90() {
		return _rotate90;
	}

	public boolean isHangingIntoRows() {
		return _hangingIntoRows;
	}

	public List<Long> getRowIndexes() {
		return _rowIndexes;
	}

	public List<Long> getColumnIndexes() {
		return _columnIndexes;
	}

	/**
	 * A utility method to check equality.
	 *
	 * @param inO other object to check equality with
	 * @return {@code true} if the objects are equal, else {@code false}
	 */
	@Override
	@SuppressWarnings({"UnprivilegedFieldAccess", "CastConflictsWithInstanceof"})
	public boolean equals(Object inO) {
		// Equality and hashing compare every non-static, non-transient field by reflection, and
		// also the ones in the superclass. The block type and tier count are transient, so they do
		// not take part.
		return EqualsBuilder.reflectionEquals(this, inO);
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}
}
