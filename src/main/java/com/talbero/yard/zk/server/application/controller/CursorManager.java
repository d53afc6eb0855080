/*
 * Holds the selected Cursor, starting at POINTER, and maps CSS cursor strings back to Cursor
 * constants. instance() lazily creates one shared object under a class lock; objects made with new
 * keep separate state.
 */
package com.talbero.yard.zk.server.application.controller;

import java.util.HashMap;
import java.util.Map;

public class CursorManager {

    public static synchronized CursorManager instance() {
        if (_instance == null) {
            _instance = new CursorManager();
        }
        return _instance;
    }

    public CursorManager() {
        _urlToToolMap = new HashMap<String, Cursor>();
        for (Cursor aCursor : Cursor.values()) {
            _urlToToolMap.put(aCursor.getUrl(), aCursor);
        }
    }

    public Cursor getCurrentCursor() {
        return _currentCursor;
    }

    public void setCurrentCursor(Cursor inCursor) {
        _currentCursor = inCursor;
    }

    public Cursor getCursorFromUrl(String inUrl) {
        // Needs the exact full string, fallback included; anything else gives null.
        return _urlToToolMap.get(inUrl);
    }

    private static CursorManager _instance = null;
    private Map<String, Cursor> _urlToToolMap = null;
    private Cursor _currentCursor = Cursor.POINTER;
}
