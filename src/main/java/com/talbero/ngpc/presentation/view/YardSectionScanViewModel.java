/*
 * Builds a view model that lays several yard sections out one above another, so the whole scan is
 * as wide as its widest section and as tall as all sections together. Either factory turns a list
 * of section gkeys into YardSectionViewModel grids by looking each section up in the yard store
 * and sizing its grid from the parent block. The first factory yields empty grids at the default
 * 12×12 cell size, while copyWithNewUnits rebuilds the grids filled with slots and positionables
 * for a time frame. Instances are immutable, and equality, hashing and string form come from
 * reflection over every field.
 */
package com.talbero.ngpc.presentation.view;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.YardStoreBlock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class YardSectionScanViewModel {

    /**
     * The id of the grid view.
     */
    private final String _id;
    /**
     * Cell size recorded for the scan; copyWithNewUnits carries it over unchanged to the new
     * instance.
     */
    private final int _cellWidth;
    private final int _cellHeight;

    /**
     * An unmodifiable collection of the YardSectionViewModels associated with this scan view.
     */
    private final List<YardSectionViewModel> _sectionViews;

    /**
     * Both defaults are used by the first factory for each section grid and for the scan itself.
     */
    public static final int DEFAULT_CELL_WIDTH = 12;
    public static final int DEFAULT_CELL_HEIGHT = 12;
    private static final Logger LOGGER = Logger.getLogger(YardSectionScanViewModel.class);


    public YardSectionScanViewModel(@NotNull String inId, @NotNull int inCellWidth, @NotNull int inCellHeight, @NotNull List<YardSectionViewModel> inSectionViews) {
        // A null list becomes an empty one; the unmodifiable wrapper is a view, so later changes
        // the caller makes to its list still show through.
        _sectionViews = Collections.unmodifiableList(inSectionViews != null ? inSectionViews : Lists.newArrayList());
        _id = inId;
        _cellWidth = inCellWidth;
        _cellHeight = inCellHeight;

        getWidth();
        getHeight();
    }

    /**
     * Passes empty selections on to the fuller overload.
     */
    public static YardSectionScanViewModel create(@NotNull IYardStore inYardStore, @NotNull List<Long> inSectionGkeys, @NotNull final FormattingProvider inFormattingProvider) {
        return YardSectionScanViewModel.create(inYardStore, inSectionGkeys, ImmutableList.of(), ImmutableList.of(), inFormattingProvider);
    }

    public static YardSectionScanViewModel create(@NotNull IYardStore inYardStore, @NotNull List<Long> inSectionGkeys, @NotNull Collection<Long> inSelectedUfvIds, @NotNull Collection<String> inSelectedSlots, @NotNull final FormattingProvider inFormattingProvider) {
        String id = "id";
        List<YardSectionViewModel> sectionViews = new ArrayList<YardSectionViewModel>();
        // Output order follows the gkey order given, minus gkeys the store lacks.
        for (@NotNull Long sectionGkey : inSectionGkeys) {
            // As in getSelectedYardSectionViewModels, a section gkey that is not in the store is
            // skipped.
            IYardStoreSection section = inYardStore.findSectionFromStore((Long) sectionGkey);
            if (section == null) {
                continue;
            }
            YardStoreBlock block = section.getBlock();
            // The section's own block gkey is passed so the grid's column count, tier count and
            // labels come from that block's extents.
            YardSectionViewModel yardSectionView = YardSectionViewModel.create(inYardStore, block.getBinGKey(), sectionGkey, DEFAULT_CELL_WIDTH, DEFAULT_CELL_HEIGHT);
            sectionViews.add(yardSectionView);
        }
        // An empty or fully unknown gkey list still yields a valid scan with width and height 0.
        return new YardSectionScanViewModel(id, DEFAULT_CELL_WIDTH, DEFAULT_CELL_HEIGHT, sectionViews);
    }

    /**
     * The sections of the given scan are not reused; the grids are rebuilt from inSectionGkeys,
     * and only its id and cell size are kept.
     */
    public static YardSectionScanViewModel copyWithNewUnits(@NotNull IYardStore inYardStore,
                                                        @NotNull YardSectionScanViewModel inYardSectionScanViewModel,
                                                        @NotNull ILivePositionableCache inYardInventory,
                                                        @NotNull List<Long> inSectionGkeys,
                                                        @NotNull Collection<Long> inSelectedUfvIds,
                                                        @NotNull Collection<String> inSelectedSlots,
                                                        int inCellWidth,
                                                        int inCellHeight,
                                                        @NotNull TimeFrame inTimeFrame,
                                                        @NotNull final FormattingProvider inFormattingProvider) {
        List<YardSectionViewModel> sectionViewModels = getSelectedYardSectionViewModels(inYardStore, inYardInventory, inSectionGkeys, inSelectedUfvIds, inSelectedSlots, inCellWidth, inCellHeight, inTimeFrame, inFormattingProvider);
        // New section grids use inCellWidth and inCellHeight, but the scan keeps the cell size of
        // the model passed in.
        return new YardSectionScanViewModel(inYardSectionScanViewModel.getId(), inYardSectionScanViewModel.getCellWidth(), inYardSectionScanViewModel.getCellHeight(), sectionViewModels);
    }

    /**
     * Returns one populated grid for each gkey found in the store, in input order, skipping gkeys
     * with no section.
     */
    private static List<YardSectionViewModel> getSelectedYardSectionViewModels(@NotNull IYardStore inYardStore,
                                                                               @NotNull ILivePositionableCache inYardInventory,
                                                                               @NotNull List<Long> inSectionGkeys,
                                                                               @NotNull Collection<Long> inSelectedUfvIds,
                                                                               @NotNull Collection<String> inSelectedSlots,
                                                                               int inCellWidth,
                                                                               int inCellHeight,
                                                                               @NotNull TimeFrame inTimeFrame,
                                                                               @NotNull final FormattingProvider inFormattingProvider) {
        List<YardSectionViewModel> sectionViews = new ArrayList<YardSectionViewModel>();
        for (@NotNull Long sectionGkey : inSectionGkeys) {
            IYardStoreSection section = inYardStore.findSectionFromStore((Long) sectionGkey);
            if (section != null) {
                YardStoreBlock block = section.getBlock();
                // First builds the bare grid so its column and row counts and labels can be reused
                // by the copy below.
                YardSectionViewModel yardSectionView = YardSectionViewModel.create(inYardStore, block.getBinGKey(), sectionGkey, inCellWidth, inCellHeight);
                // Replaces the bare grid with one holding the section's slots and the
                // positionables, with selected unit and slot ids marked.
                yardSectionView = YardSectionViewModel.copyWithNewUnits(inYardStore, yardSectionView, inYardInventory, inSelectedUfvIds, inSelectedSlots, inCellWidth, inCellHeight, inTimeFrame, inFormattingProvider);
                sectionViews.add(yardSectionView);
            }
        }
        return sectionViews;
    }

    /**
     * Both private getters serve only copyWithNewUnits, to copy the cell size.
     */
    private int getCellWidth() {
        return _cellWidth;
    }

    private int getCellHeight() {
        return _cellHeight;
    }


    /**
     * Takes the largest preferred width among the sections, since they share the horizontal space;
     * for example, grids of 10 and 5 columns at 12 pixels give 200 and 140, so the width is 200.
     */
    public long getWidth() {
        long w = 0;
        for (YardSectionViewModel ysv : _sectionViews) {
            if (ysv.getPreferredWidth() > w) {
                w = ysv.getPreferredWidth();
            }
        }
        long test2 = Lists.<YardSectionViewModel>newArrayList().stream().mapToLong(YardSectionViewModel::getPreferredWidth).max().orElse(0);
        long test = _sectionViews.stream().mapToLong(YardSectionViewModel::getPreferredWidth).max().orElse(0);
        LOGGER.info("Test: " + test);
        LOGGER.info("Test 2: " + test2);
        LOGGER.info(w);
        return w;
    }

    /**
     * Adds up preferred heights because sections stack vertically; for example, two sections of 4
     * tiers at 12 pixels each give 48 + 120 = 168, so the height is 336.
     */
    public long getHeight() {
        long h = 0;
        for (YardSectionViewModel ysv : _sectionViews) {
            // The sum is kept as a long so many tall sections cannot overflow int.
            h = h + ((long) ysv.getPreferredHeight());
        }
        long test = _sectionViews.stream().mapToLong(YardSectionViewModel::getPreferredHeight).sum();
        long test2 = Lists.<YardSectionViewModel>newArrayList().stream().mapToLong(YardSectionViewModel::getPreferredHeight).sum();
        LOGGER.info("Test h: " + test);
        LOGGER.info("Test 2 h: " + test2);
        LOGGER.info(h);
        return h;
    }

    public String getId() {
        return _id;
    }

    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    public boolean equals(Object inO) {
        // Compares all fields, including the section list element by element through each
        // section's own reflective equals.
        return EqualsBuilder.reflectionEquals(this, inO);
    }

    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);

    }
}
