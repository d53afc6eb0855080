/*
 * Enumerates canvas cursor modes, each pairing a CSS cursor value (a custom .cur image with a
 * standard fallback keyword, or plain default for POINTER) with a flag saying whether the mode
 * allows rubberband selection. CursorManager indexes the constants by that value string.
 */
package com.talbero.yard.zk.server.application.controller;

/**
 * Cursor enumeration.
 *
 */
@SuppressWarnings({"serial"})
public enum Cursor {
    POINTER("default", true),
    FILL("url(images/cur/fill.cur), pointer", false),
    CHECK("url(images/cur/check.cur), pointer", false),
    INFO("url(images/cur/info.cur), help", false),
    LIST("url(images/cur/list.cur), default", true),
    POWER_FLOW("url(images/cur/powerflow.cur), crosshair", true),
    POWER_SELECT("url(images/cur/powerselect.cur), crosshair", true),
    RECAP("url(images/cur/recap.cur), default", false),
    SCAN("url(images/cur/scan.cur), pointer", true),
    STACK_FLOW_LEFT("url(images/cur/stackflowleft.cur), n-resize", true),
    STACK_FLOW_RIGHT("url(images/cur/stackflowright.cur), s-resize", true),
    STACK_SELECT_LEFT("url(images/cur/stackselectleft.cur), n-resize", true),
    STACK_SELECT_RIGHT("url(images/cur/stackselectright.cur), s-resize", true),
    STOW("url(images/cur/stow.cur), pointer", false),
    TIER_FLOW_LEFT("url(images/cur/tierflowleft.cur), w-resize", true),
    TIER_FLOW_RIGHT("url(images/cur/tierflowright.cur), e-resize", true),
    TIER_SELECT_LEFT("url(images/cur/tierselectleft.cur), w-resize", true),
    TIER_SELECT_RIGHT("url(images/cur/tierselectright.cur), e-resize", true),
    TOP_VIEW("url(images/cur/topview.cur), pointer", false);


    // Full CSS value including the fallback; CursorManager maps it back to the constant, so each
    // constant needs a distinct string or a later one would replace an earlier one in that map.
    private final String _url;
    private final boolean _allowsRubberband;

    Cursor(String inCursorUrl, boolean inAllowsRubberband) {
        _url = inCursorUrl;
        _allowsRubberband = inAllowsRubberband;
    }

    public final String getUrl() {
        return _url;
    }

    public final boolean getAllowsRubberband() {
        return _allowsRubberband;
    }
}
