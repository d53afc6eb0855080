/*
 * Holds a box of block coordinates, given as a first and last row, column and tier. The values are
 * set at construction and can be changed through the setters.
 */
package com.talbero.yard.portal.yardbinstore.request;

public class YardStoreBlockRange {

    private int _firstRow;
    private int _lastRow;
    private int _firstColumn;
    private int _lastColumn;
    private int _firstTier;
    private int _lasttTier;

    /**
     * Stores the six ints in parameter order without checking that any first value is at most its
     * last value; the getters return exactly what was passed or last set.
     */
    public YardStoreBlockRange(int inFirstRow, int inLastRow, int inFirstColumn, int inLastColumn, int inFirstTier, int inLasttTier) {
        this._firstRow = inFirstRow;
        this._lastRow = inLastRow;
        this._firstColumn = inFirstColumn;
        this._lastColumn = inLastColumn;
        this._firstTier = inFirstTier;
        this._lasttTier = inLasttTier;
    }

    public int getFirstRow() {
        return _firstRow;
    }

    public void setFirstRow(int inFirstRow) {
        this._firstRow = inFirstRow;
    }

    public int getLastRow() {
        return _lastRow;
    }

    public void setLastRow(int inLastRow) {
        this._lastRow = inLastRow;
    }

    public int getFirstColumn() {
        return _firstColumn;
    }

    public void setFirstColumn(int inFirstColumn) {
        this._firstColumn = inFirstColumn;
    }

    public int getLastColumn() {
        return _lastColumn;
    }

    public void setLastColumn(int inLastColumn) {
        this._lastColumn = inLastColumn;
    }

    public int getFirstTier() {
        return _firstTier;
    }

    public void setFirstTier(int inFirstTier) {
        this._firstTier = inFirstTier;
    }

    public int getLasttTier() {
        return _lasttTier;
    }

    public void setLasttTier(int inLasttTier) {
        this._lasttTier = inLasttTier;
    }
}
