/*
 * Turns a desktop's current cursor into style and mouse-down script for ZK components, and maps
 * cursor tools to slot flow patterns. setComponentCursor and setComponentAction both read the
 * CursorManager stored in the desktop attribute "cursorManager". Whichever runs first creates it,
 * so the two share one current cursor per desktop and can be called in either order.
 * tool2FlowSequence stands apart: it maps a cursor and a side flag straight to a SlotPattern, with
 * no shared state.
 */
package com.talbero.yard.zk.server.application.controller;

import com.talbero.yard.business.SlotPattern;

import org.zkoss.zk.ui.Desktop;
import org.zkoss.zul.impl.XulElement;

public final class CursorUtils {

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private CursorUtils() {
	}

	/**
	 * Converts the Cursor (tool and flow option) into a slot map clip flow
	 * sequence.
	 * 
	 * @param inCursor the current cursor
	 * @param inStbdSideTo whether the starboard side is alongside
	 * @return the matching slot pattern, or SlotPattern.NONE
	 */
	public static SlotPattern tool2FlowSequence(Cursor inCursor, boolean inStbdSideTo) {
		SlotPattern leftToRightTierSeq;
		SlotPattern rightToLeftTierSeq;
		SlotPattern leftToRightStackSeq;
		SlotPattern rightToLeftStackSeq;
		SlotPattern leftToRightPairedSeq;
		SlotPattern rightToLeftPairedSeq;
		SlotPattern leftToRightTwinSeq;
		SlotPattern rightToLeftTwinSeq;
				
		// The side flag swaps inboard and outboard for each direction. For example,
		// TIER_FLOW_RIGHT gives TIER_OUTBOARD when the starboard side is alongside and
		// TIER_INBOARD otherwise.
		if (inStbdSideTo) {
			leftToRightTierSeq = SlotPattern.TIER_OUTBOARD;
			rightToLeftTierSeq = SlotPattern.TIER_INBOARD;
			leftToRightStackSeq = SlotPattern.STACK_OUTBOARD;
			rightToLeftStackSeq = SlotPattern.STACK_INBOARD;
			leftToRightPairedSeq = SlotPattern.PAIRED20_OUTBOARD;
			rightToLeftPairedSeq = SlotPattern.PAIRED20_INBOARD;
			leftToRightTwinSeq = SlotPattern.TIER_TWIN_OUTBOARD;
			rightToLeftTwinSeq = SlotPattern.TIER_TWIN_INBOARD;
		} else {
			leftToRightTierSeq = SlotPattern.TIER_INBOARD;
			rightToLeftTierSeq = SlotPattern.TIER_OUTBOARD;
			leftToRightStackSeq = SlotPattern.STACK_INBOARD;
			rightToLeftStackSeq = SlotPattern.STACK_OUTBOARD;
			leftToRightPairedSeq = SlotPattern.PAIRED20_INBOARD;
			rightToLeftPairedSeq = SlotPattern.PAIRED20_OUTBOARD;
			leftToRightTwinSeq = SlotPattern.TIER_TWIN_INBOARD;
			rightToLeftTwinSeq = SlotPattern.TIER_TWIN_OUTBOARD;
		}
		SlotPattern retVal;
		switch(inCursor) {
		case FILL:
			retVal = SlotPattern.FILL;
			break;
			
		// The SELECT and FLOW variants of a direction give the same pattern.
		case TIER_SELECT_RIGHT:
		case TIER_FLOW_RIGHT:
			retVal = leftToRightTierSeq;
			break;

		case TIER_SELECT_LEFT:
		case TIER_FLOW_LEFT:
			retVal = rightToLeftTierSeq;
			break;

		case STACK_SELECT_RIGHT:
		case STACK_FLOW_RIGHT:
			retVal = leftToRightStackSeq;
			break;

		case STACK_SELECT_LEFT:
		case STACK_FLOW_LEFT:
			retVal = rightToLeftStackSeq;
			break;

		// Any cursor not listed above, including the power cursors, yields NONE.
		default:
			retVal = SlotPattern.NONE;
		}
		return retVal;
	}

	public static void setComponentCursor(Desktop inDesktop, XulElement inComponent) {
		// The CursorManager is cached per desktop under "cursorManager"; the first caller stores
		// a new instance so later calls on the same desktop see the same current cursor.
		CursorManager mgr = (CursorManager) inDesktop.getAttribute("cursorManager");
		if (mgr == null) {
			mgr = new CursorManager();
			inDesktop.setAttribute("cursorManager", mgr);
		}
		// The style is built as "cursor:<url>;" plus a font weight, e.g.
		// "cursor:<url>;font-weight:normal;".
		String cursor = mgr.getCurrentCursor().getUrl();
        String cursorStyle = String.format("cursor:%s;", cursor);
		String fontWeight = "font-weight:normal;";
		// Bold weight is set only for POWER_FLOW, and POWER_SELECT stays normal.
		if (Cursor.POWER_FLOW.equals(mgr.getCurrentCursor())) {
			fontWeight = "font-weight:bold;";
		}
		inComponent.setStyle(cursorStyle + fontWeight);
	}

    protected static void setComponentAction(Desktop inDesktop, XulElement inComponent) {

		// Uses the same lazy per-desktop lookup as setComponentCursor, so either method may run
		// first.
		CursorManager mgr = (CursorManager) inDesktop.getAttribute("cursorManager");
		if (mgr == null) {
			mgr = new CursorManager();
			inDesktop.setAttribute("cursorManager", mgr);
		}

		// Passed unquoted into the script, so the client receives a boolean literal rather than a
		// string.
		String allowsRubberband = mgr.getCurrentCursor().getAllowsRubberband() ? "true": "false";

		// Each of the sixteen cursor arguments keeps the text "null" unless a power cursor is
		// active. Because every argument is wrapped in quotes below, the client then gets the
		// string 'null'.
		String uprightCursor = "null";
		String downrightCursor = "null";
		String upleftCursor = "null";
		String downleftCursor = "null";
		String rightupCursor = "null";
		String rightdownCursor = "null";
		String leftupCursor = "null";
		String leftdownCursor = "null";
		String uprightSelectedCursor = "null";
		String downrightSelectedCursor = "null";
		String upleftSelectedCursor = "null";
		String downleftSelectedCursor = "null";
		String rightupSelectedCursor = "null";
		String rightdownSelectedCursor = "null";
		String leftupSelectedCursor = "null";
		String leftdownSelectedCursor = "null";

		// Under either power cursor, mainly vertical drags use stack cursors and mainly horizontal
		// drags use tier cursors. The "Selected" set swaps each SELECT cursor for its FLOW
		// counterpart.
		if (Cursor.POWER_SELECT.equals(mgr.getCurrentCursor()) || Cursor.POWER_FLOW.equals(mgr.getCurrentCursor())) {
			uprightCursor = Cursor.STACK_SELECT_RIGHT.getUrl();
			downrightCursor = Cursor.STACK_SELECT_RIGHT.getUrl();
			upleftCursor = Cursor.STACK_SELECT_LEFT.getUrl();
			downleftCursor = Cursor.STACK_SELECT_LEFT.getUrl();
			rightupCursor = Cursor.TIER_SELECT_RIGHT.getUrl();
			rightdownCursor = Cursor.TIER_SELECT_RIGHT.getUrl();
			leftupCursor = Cursor.TIER_SELECT_LEFT.getUrl();
			leftdownCursor = Cursor.TIER_SELECT_LEFT.getUrl();
			uprightSelectedCursor = Cursor.STACK_FLOW_RIGHT.getUrl();
			downrightSelectedCursor = Cursor.STACK_FLOW_RIGHT.getUrl();
			upleftSelectedCursor = Cursor.STACK_FLOW_LEFT.getUrl();
			downleftSelectedCursor = Cursor.STACK_FLOW_LEFT.getUrl();
			rightupSelectedCursor = Cursor.TIER_FLOW_RIGHT.getUrl();
			rightdownSelectedCursor = Cursor.TIER_FLOW_RIGHT.getUrl();
			leftupSelectedCursor = Cursor.TIER_FLOW_LEFT.getUrl();
			leftdownSelectedCursor = Cursor.TIER_FLOW_LEFT.getUrl();
		}

        StringBuilder sb = new StringBuilder();
		inComponent.getFellowIfAny("rubberBand");
		// Builds a call with the sixteen quoted cursor URLs in a fixed order (the eight drag
		// directions, then their selected forms), followed by the rubberband flag. Because the
		// order is fixed, it must stay in step with the client-side handler's parameter order.
		sb.append("zRubberband.handleMouseDown(event, this, this.uuid, '").append(uprightCursor).append("', '").append(downrightCursor).append("', '")
			.append(upleftCursor).append("', '").append(downleftCursor).append("', '")
			.append(rightupCursor).append("', '").append(rightdownCursor).append("', '").append(leftupCursor).append("', '").append(leftdownCursor)
			.append("', '").append(uprightSelectedCursor).append("', '").append(downrightSelectedCursor).append("', '")
			.append(upleftSelectedCursor).append("', '").append(downleftSelectedCursor).append("', '")
			.append(rightupSelectedCursor).append("', '").append(rightdownSelectedCursor).append("', '").append(leftupSelectedCursor).append("', '").append(leftdownSelectedCursor)
			.append("', ").append(allowsRubberband).append(");");
        // The script is rebuilt from the current cursor on every call, so callers run this again
        // after a tool change to refresh the handler.
        inComponent.setWidgetListener ("onMouseDown", sb.toString());

    }
}
