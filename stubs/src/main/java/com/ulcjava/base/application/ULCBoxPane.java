/* Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCBoxPane, which Maven Central does not serve. */
package com.ulcjava.base.application;

import java.util.ArrayList;
import java.util.List;

/** A grid pane of a fixed number of columns; each child takes a span of cells and an alignment. */
public class ULCBoxPane extends ULCContainer {

    public static final String BOX_LEFT_CENTER = "lc";
    public static final String BOX_EXPAND_CENTER = "ec";
    public static final String BOX_EXPAND_EXPAND = "ee";

    private final int _columns;
    private final int _rows;
    private final List<String> _alignments = new ArrayList<>();
    private final List<Integer> _spans = new ArrayList<>();

    public ULCBoxPane(int inColumns, int inRows) {
        _columns = inColumns;
        _rows = inRows;
    }

    public void add(String inAlignment, ULCComponent inComponent) {
        add(1, inAlignment, inComponent);
    }

    public void add(int inSpan, String inAlignment, ULCComponent inComponent) {
        addComponent(inComponent);
        _alignments.add(inAlignment);
        _spans.add(inSpan);
    }

    public int getColumns() {
        return _columns;
    }

    public int getRows() {
        return _rows;
    }

    /** The alignment and the number of columns spanned by the inIndex-th child. */
    public String getAlignment(int inIndex) {
        return _alignments.get(inIndex);
    }

    public int getSpan(int inIndex) {
        return _spans.get(inIndex);
    }
}
