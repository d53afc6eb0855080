package com.talbero.ngpc.presentation.view;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.ui.model.GridViewModel;
import com.talbero.framework.util.BizFailure;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.ngpc.portal.YardStoreHelper;
import com.talbero.spatial.BlockField;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;
import com.talbero.yard.portal.yardbinstore.response.YardStoreBlock;
import com.talbero.yard.presentation.view.model.PositionableViewModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.MultiKeyMap;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.jetbrains.annotations.NotNull;

/**
 * Model view for rendering a yard section.
 * Defines the slots and units.
 */
public
class YardSectionViewModel extends GridViewModel {

    //Additional padding on preferred height and width needed to render all the labels properly
    private static final int DEFAULT_PADDING = 40;
    /**
     * Extra space below the grid, added on top of the padding on both top and bottom.
     */
    private static final int DEFAULT_BOTTOM_PADDING = 40;
    /**
     * Section gkey.
     */
    private final Long _id;

    private final String _name;
    /**
     * Both lists fall back to empty when null. Slots are wrapped as unmodifiable, but
     * positionables are kept as given.
     */
    private final List<SlotViewModel> _slots;
    private final List<PositionableViewModel> _positionables;

    //TODO: finalize width and height of slot
    public static final int DEFAULT_CELL_WIDTH = 48;
    public static final int DEFAULT_CELL_HEIGHT = 48;

    /**
     * The grid padding is passed as 0 to the superclass, because padding is added in
     * getPreferredWidth and getPreferredHeight instead.
     */
    public YardSectionViewModel(
            Long inId,
            String inName,
            int inNumColumns,
            int inNumRows,
            int inCellWidth,
            int inCellHeight,
            List<String> inColumnLabels,
            List<String> inRowLabels,
            List<SlotViewModel> inSlots,
            List<PositionableViewModel> inPositionables) {

        //using 0 so that we can control the padding
        super(inNumColumns, inNumRows, inCellWidth, inCellHeight, 0, inColumnLabels, inRowLabels);

        _id = inId;
        _name = inName;

        _slots = Collections.unmodifiableList(inSlots != null ? inSlots : Lists.newArrayList());
        _positionables = inPositionables != null ? inPositionables : Lists.newArrayList();

        //All fields that can affect the Preferred Width and Height
        _compressibleModelFieldValues = Lists.newArrayList(
                getPreferredWidth(),
                getPreferredHeight(),
                getNumColumns(),
                getNumRows(),
                getCellWidth(),
                getCellHeight(),
                getSelectedCellsByIndex(),
                _id,
                _name,
                getColumnLabels(),
                getRowLabels());
    }

    /**
     * Example: 10 columns of 48 px give 480 + 80 = 560.
     */
    @NotNull
    public final int getPreferredWidth() {
        // Width of all columns plus padding on both sides
        return (getNumColumns() * getCellWidth()) + (2 * DEFAULT_PADDING);
    }

    /**
     * Example: 4 tiers of 48 px give 192 + 80 + 40 = 312.
     */
    @NotNull
    public final int getPreferredHeight() {
        // Height of all rows plus padding on both sides and extra bottom padding
        return (getNumRows() * getCellHeight()) + (DEFAULT_PADDING * 2) + (DEFAULT_BOTTOM_PADDING);
    }

    /**
     * creating the grid from yardstore
     * @param inYardStore
     * @param inBlockGkey
     * @param inSectionGkey
     * @param inCellWidth
     * @param inCellHeight
     * @return YardSectionViewModel
     */
    public static YardSectionViewModel create(
            @NotNull IYardStore inYardStore,
            @NotNull Long inBlockGkey,
            @NotNull Long inSectionGkey,
            int inCellWidth,
            int inCellHeight) {


        // The result of this failure is neither thrown nor used, so a missing block does not stop
        // execution here.
        if(!inYardStore.getBlocks().containsKey(inBlockGkey)) {
            BizFailure.createProgrammingFailure("The YardStore which was passed to section view is not populated with Section's parent block");

        }

        IYardStoreSection yardStoreSection = inYardStore.findSectionFromStore(inSectionGkey);

        if(yardStoreSection == null ) {
            throw BizFailure.create("No Section[gkey=" +inSectionGkey+  "] found in the YardStore");
        }


        // The row count is the maximum tier of the whole block, so every section in that block
        // gets the same height.
        int maxTiers = new Long(inYardStore.findMaxTierForBlock(inBlockGkey)).intValue();
        Long minColumnIndex = inYardStore.findMinColumnForBlock(inBlockGkey);
        Long maxColumnIndex = inYardStore.findMaxColumnForBlock(inBlockGkey);
        // The span is inclusive. For example, columns 3 to 12 give 10 columns.
        int numColumns = new Long(maxColumnIndex-minColumnIndex+1).intValue();

        List<String> xLabels = createColumnLabels (inBlockGkey, yardStoreSection, numColumns, minColumnIndex.intValue(), maxColumnIndex.intValue());
        List<String> yLabels = createRowLabels(yardStoreSection, maxTiers);


        //TODO: construct slots and position tables from the config
        return new YardSectionViewModel(
                inSectionGkey,
                yardStoreSection.getBinName(),
                numColumns,
                maxTiers,
                inCellWidth,
                inCellHeight,
                xLabels,
                yLabels,
                ImmutableList.<SlotViewModel>of(),
                ImmutableList.<PositionableViewModel>of()
        );
    }

    /**
     * Keeps the identity, grid size and labels of the given view, applies the new cell sizes, and
     * fills in slots and units from the store.
     */
    public static YardSectionViewModel copyWithNewUnits(
            @NotNull IYardStore inYardStore,
            @NotNull YardSectionViewModel inYardSectionViewModel,
            @NotNull ILivePositionableCache inYardInventory,
            @NotNull Collection<Long> inSelectedUfvIds,
            @NotNull Collection<String> inSelectedSlots,
            int inCellWidth, int inCellHeight,
            @NotNull TimeFrame inTimeFrame,
            @NotNull FormattingProvider inFormattingProvider) {
        return new YardSectionViewModel(
                inYardSectionViewModel.getId(),
                inYardSectionViewModel.getName(),
                inYardSectionViewModel.getNumColumns(),
                inYardSectionViewModel.getNumRows(),
                inCellWidth, inCellHeight,
                inYardSectionViewModel.getColumnLabels(),
                inYardSectionViewModel.getRowLabels(),
                createSlots(inYardStore, inYardSectionViewModel.getId(), inSelectedSlots, inYardSectionViewModel.getNumRows()),
                createPositionables(inYardStore, inYardSectionViewModel.getId(), inYardSectionViewModel.getNumRows(), inYardSectionViewModel.getNumColumns(),  inTimeFrame, inSelectedUfvIds, inYardInventory, inFormattingProvider)
        );
    }

    /**
     * Collects unit views from the current section and from its paired-from section, if there is
     * one. Only views whose slot lies in the current section are kept.
     */
    private static List<PositionableViewModel> createPositionables(IYardStore inYardStore, Serializable inSectionGkey, int inMaxTiers, int inMaxColumns, TimeFrame inTimeFrame, Collection<Long> inSelectedUfvGkeys, ILivePositionableCache inYardInventory, FormattingProvider inFormattingProvider) {
        List<PositionableViewModel> positionableViewModels = new ArrayList<PositionableViewModel>();
        IYardStoreSection currentSection = inYardStore.findSectionFromStore((Long) inSectionGkey);
        // This assert is active only when assertions are enabled. Otherwise a missing section
        // fails at the first dereference below.
        assert currentSection != null;

        YardStoreHelper yardStoreHelper = (YardStoreHelper) PortalApplicationContext.getBean("yardStoreHelper");
        IYardStoreSection pairedFromSection = yardStoreHelper.getPairedFromSection(inYardStore,  currentSection.getBinGKey());
        List<IYardStoreSection> sections = new ArrayList<>();
        sections.add(currentSection);
        if (pairedFromSection != null)
            sections.add(pairedFromSection);

        for(IYardStoreSection section : sections) {
            Map<YardSlot, Collection<IPositionable>> sectionInventory = inYardInventory.get(section, inTimeFrame);
            for (Map.Entry<YardSlot, Collection<IPositionable>> entry : sectionInventory.entrySet()) {
                for (IPositionable positionable : entry.getValue()) {
                    //TODO : Move the code to check form Ufv or Text to here from the unitviewModel class

                    //Get the view for unit from the shared viewModel
                    Map<YardSlot, PositionableViewModel> unitViewsForPositionable = PositionableViewModel.getUnitViewsForPositionable(positionable, inSelectedUfvGkeys, inFormattingProvider, inYardStore);

                    //Only keep the views whose slot lies in the current section
                    for (Map.Entry<YardSlot, PositionableViewModel> yardSlotUnitViewEntry : unitViewsForPositionable.entrySet()) {
                        YardSlot yardSlot = yardSlotUnitViewEntry.getKey();
                        // One positionable can map to slots in several sections. This filter stops
                        // units from the paired section from being drawn in the wrong place.
                        if (yardSlot.getStack().getSection().equals(currentSection)) {
                            positionableViewModels.add(yardSlotUnitViewEntry.getValue());
                        }
                    }
                }
            }
        }
        //TODO : Figure out on how to take care of the labels


        return positionableViewModels;
    }


    /**
     * When creating the row labels, we need to consider the tiers. The tier can have user defined names.
     * We need to handle such cases so that the users understand the logic behind that number, so that it is easier to
     * point the column along with a tier.
     *
     * @param inYardStoreSection space section which contains a list of stacks, which is a nothing but a list of slots
     * @param inMaxTiers
     * @return
     */
    private static List<String> createRowLabels(IYardStoreSection inYardStoreSection, int inMaxTiers) {

        // Index 0 holds the label for the top tier. For example, with 4 tiers, i=0 maps to tier 4
        // and i=3 maps to tier 1.
        String[] xAxisLabels = new String[inMaxTiers];
        //Labels are filled from the top tier down
        for (int i = 0; i < inMaxTiers; i++) {
            int currentTier = inMaxTiers - i;
            Long tier = (long) currentTier;
            YardStoreBlock block = inYardStoreSection.getBlock();
            Serializable blockConvIdTierGkey = (Serializable) block.getFieldValue(BlockField.ABL_CONV_ID_TIER);

            // The bean and label map are looked up again on every pass of the loop.
            YardStoreHelper yardStoreHelper = (YardStoreHelper) PortalApplicationContext.getBean("yardStoreHelper");
            MultiKeyMap userNamePositionMap = yardStoreHelper.getBinNameLabelMap(block.getBinGKey());
            String uiTier = (String) userNamePositionMap.get(blockConvIdTierGkey, tier);
            if (uiTier != null) {
                // A tier with no user-defined name stays null in the list.
                xAxisLabels[i] = uiTier;
            }
            //else skip the tier
        }
        return Arrays.asList(xAxisLabels);
    }

    /**
     * When creating the column labels, we need to consider the section's column table offset.
     *
     * @param inBlockGkey
     * @param inYardStoreSection
     * @param inNumColumns
     * @param inMinColumnIndex - This min column is considered to be the start position for the list of labels
     * @param inMaxColumnIndex
     * @return
     */
    private static List<String> createColumnLabels(Serializable inBlockGkey, IYardStoreSection inYardStoreSection, int inNumColumns, int inMinColumnIndex, int inMaxColumnIndex) {
        YardStoreHelper yardStoreHelper = (YardStoreHelper) PortalApplicationContext.getBean("yardStoreHelper");
        MultiKeyMap userNamePositionMap = yardStoreHelper.getBinNameLabelMap((Long) inBlockGkey);
        // Without a column naming scheme, every label stays null.
        Serializable sectionConvIdColGkey = (Serializable) inYardStoreSection.getFieldValue(BlockField.ASN_CONV_ID_COL);
        Long sectionColTableOffset = (Long) inYardStoreSection.getFieldValue(BlockField.ASN_COL_TABLE_OFFSET);
        List<IYardStoreStack> stacks = inYardStoreSection.getChildrenBins();
        String[] labels = new String[inNumColumns];

        if (sectionConvIdColGkey != null) {
            for (IYardStoreStack stack : stacks) {
                //Column offset is added to the stack's column index to get the column index
                Long columnIndex = (sectionColTableOffset != null) ? sectionColTableOffset + (stack.getColumnIndex()) : stack.getColumnIndex();
                String label = (String) userNamePositionMap.get(sectionConvIdColGkey, columnIndex);
                int arrayIndex = columnIndex.intValue() - inMinColumnIndex;
                // Columns outside the block range are skipped, so the array write cannot go out of
                // bounds.
                if (arrayIndex >= 0 && arrayIndex < ((inMaxColumnIndex - inMinColumnIndex) + 1)) {
                    labels[arrayIndex] = label;
                }
            }
        }
        // The list has one entry per block column, and columns with no stack or no name hold null.
        return Lists.newArrayList(labels);
    }

    /**
     * Builds the slot views with columns shifted to start at 0 and tiers flipped to match the
     * grid's top-down rows.
     */
    private static List<SlotViewModel> createSlots(IYardStore inYardStore, long inSectionGkey, Collection<String> inSelectedSlots,
                                                   int inMaxTiers) {
        List<SlotViewModel> slotViewModels = new ArrayList<SlotViewModel>();
        IYardStoreSection section = inYardStore.findSectionFromStore(inSectionGkey);
        assert section != null;
        YardStoreBlock block = section.getBlock();
        Serializable blockConvIdTierGkey = (Serializable) block.getFieldValue(BlockField.ABL_CONV_ID_TIER);
        YardStoreHelper yardStoreHelper = (YardStoreHelper) PortalApplicationContext.getBean("yardStoreHelper");
        MultiKeyMap userNamePositionMap = yardStoreHelper.getBinNameLabelMap(block.getBinGKey());
        Long minColumnIndex = inYardStore.findMinColumnForBlock(block.getBinGKey());
        List<IYardStoreStack> stacks = section.getChildrenBins();
        for (IYardStoreStack stack : stacks) {
            for (YardSlot yardSlot : stack.getChildSlots()) {
                String uiTier = (String) userNamePositionMap.get(blockConvIdTierGkey, yardSlot.getTier());
                String uiSlotId = SlotViewModel.getNameWithTier(stack.getBinName(), uiTier);
                // A slot is selected when its stack name, combined with its user-defined tier
                // name, is in the selected set.
                boolean selected = inSelectedSlots.contains(uiSlotId);
                SlotViewModel slotViewModel = SlotViewModel.from(yardSlot, selected);
                //Lets use the mirror image of the backend for yardsection as well as yard block
                slotViewModels.add(new SlotViewModel(
                        slotViewModel.getName(),
                        slotViewModel.getTargetViewBinGkey(),
                        //Column should start from 0
                        slotViewModel.getColumn() - minColumnIndex,
                        slotViewModel.getRow(),
                        //Tier should start from 0 and increase as we move upward
                        inMaxTiers - slotViewModel.getTierIndex(),
                        slotViewModel.getTierName(),
                        inSelectedSlots.contains(uiSlotId)));
            }
        }
        // The order follows the stack order and then the slot order within each stack.
        return slotViewModels;
    }

    /**
     * @return the slots
     */
    public List<SlotViewModel> getSlots() {
        return _slots;
    }

    /**
     * Gets units.
     *
     * @return the units
     */
    public List<PositionableViewModel> getPositionables() {
        return _positionables;
    }

    /**
     * @return the id
     */
    public Long getId() {
        return _id;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return _name;
    }


    /**
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(Object inO) {
        return EqualsBuilder.reflectionEquals(this, inO);
    }

    /**
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}
