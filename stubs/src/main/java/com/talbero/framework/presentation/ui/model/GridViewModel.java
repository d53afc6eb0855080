/* Stand-in for the platform's com.talbero.framework.presentation.ui.model.GridViewModel, which is not in this tree. */
package com.talbero.framework.presentation.ui.model;

import com.talbero.framework.presentation.ui.json.StringCompressibleModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A grid of cells for a graphic view: its size in columns and rows, the cell size in pixels, the spacing between
 * rows, whether it is drawn mirrored (reflect X/Y, and the scan direction reflect scan X/Y), the column and row
 * labels and the cells selected (by index, row-major).
 */
public class GridViewModel extends StringCompressibleModel {

    private final int _numColumns;
    private final int _numRows;
    private final int _cellWidth;
    private final int _cellHeight;
    private final int _rowSpacing;
    private final boolean _reflectX;
    private final boolean _reflectY;
    private final boolean _reflectScanX;
    private final boolean _reflectScanY;
    private final List<String> _columnLabels;
    private final List<String> _rowLabels;
    private final List<Integer> _selectedCellsByIndex = new ArrayList<>();

    public GridViewModel(int inNumColumns, int inNumRows, int inCellWidth, int inCellHeight, int inRowSpacing,
                         List<String> inColumnLabels, List<String> inRowLabels) {
        this(inNumColumns, inNumRows, inCellWidth, inCellHeight, inRowSpacing, false, false, false, false, inColumnLabels, inRowLabels);
    }

    public GridViewModel(int inNumColumns, int inNumRows, int inCellWidth, int inCellHeight, int inRowSpacing,
                         boolean inReflectX, boolean inReflectY, boolean inReflectScanX, boolean inReflectScanY,
                         List<String> inColumnLabels, List<String> inRowLabels) {
        _numColumns = inNumColumns;
        _numRows = inNumRows;
        _cellWidth = inCellWidth;
        _cellHeight = inCellHeight;
        _rowSpacing = inRowSpacing;
        _reflectX = inReflectX;
        _reflectY = inReflectY;
        _reflectScanX = inReflectScanX;
        _reflectScanY = inReflectScanY;
        _columnLabels = inColumnLabels == null ? Collections.emptyList() : new ArrayList<>(inColumnLabels);
        _rowLabels = inRowLabels == null ? Collections.emptyList() : new ArrayList<>(inRowLabels);
    }

    public int getNumColumns() {
        return _numColumns;
    }

    public int getNumRows() {
        return _numRows;
    }

    public int getCellWidth() {
        return _cellWidth;
    }

    public int getCellHeight() {
        return _cellHeight;
    }

    public int getRowSpacing() {
        return _rowSpacing;
    }

    public boolean getReflectX() {
        return _reflectX;
    }

    public boolean getReflectY() {
        return _reflectY;
    }

    public boolean getReflectScanX() {
        return _reflectScanX;
    }

    public boolean getReflectScanY() {
        return _reflectScanY;
    }

    public List<String> getColumnLabels() {
        return Collections.unmodifiableList(_columnLabels);
    }

    public List<String> getRowLabels() {
        return Collections.unmodifiableList(_rowLabels);
    }

    /** The indexes (row * columns + column) of the selected cells. */
    public List<Integer> getSelectedCellsByIndex() {
        return _selectedCellsByIndex;
    }
}
