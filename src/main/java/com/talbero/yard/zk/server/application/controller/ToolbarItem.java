/*
 * Defines a fixed set of toolbar buttons. Each one carries an id, an optional image path, a CSS
 * class, an optional inline style, two maps from event name to script text (one for the normal
 * state and one for the selected state) and a set of capability tags. The constants are built when
 * the enum class initializes, and getMapWithKeyValues pairs each event name with its script.
 * Callers read the id, image, class and style to render a button, list event names with getActions
 * or getSelectedActions, fetch each script by name, and filter buttons with isPlanningTool and
 * isFlowTool. The two static helpers return the background-colour style for selected and default
 * buttons.
 */
package com.talbero.yard.zk.server.application.controller;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Each constant passes its arguments in constructor order: id, image, CSS class, style, action
 * map, selected action map, capabilities. The REVERT selected-state strings are formatted once,
 * during class initialization, so the cursor URLs embedded in them are the ones current at that
 * moment.
 */
@SuppressWarnings("unused")
public enum ToolbarItem {
	/**
	 * Counter button; clicking it deselects all
	 */
	COUNTER  ("counter",
			null,
			"tbInsetButton",
			"position:relative;top:2px;width:52px;margin-left:10px;margin-right:5px;",
			getMapWithKeyValues(new String[]{"onClick"},new String[]{"zSelection.deselectAll();"}),
			null,
			EnumSet.of(ToolCapability.IMPLIED)),
	/**
	 * Revert button; highlights on mouse-over, the selected actions also set the cursor
	 */
	REVERT("revert",
			"images/toolbar/revert.png", "tbInsetButton",
			"width:52px;margin-left:5px;margin-right:10px;",
			getMapWithKeyValues(new String[]{"onClick","onMouseOver","onMouseOut"},new String[]{
				"zSelection.deselectAll();",
				"this.setStyle('width:52px;margin-left:5px;margin-right:10px;background-color:cyan');",
				"this.setStyle('width:52px;margin-left:5px;margin-right:10px;background-color:gainsboro;')"}),
			getMapWithKeyValues(new String[]{"onClick","onMouseOver","onMouseOut"},new String[]{
				"zSelection.deselectAll();",
				String.format("this.setStyle('width:52px;margin-left:5px;margin-right:10px;background-color:cyan;cursor: %s');" , Cursor.FILL.getUrl()),
				String.format("this.setStyle('width:52px;margin-left:5px;margin-right:10px;background-color:gainsboro;cursor: %s');" , CursorManager.instance().getCurrentCursor().getUrl())
		}),
			EnumSet.of(ToolCapability.IMPLIED)
	),
	/**
	 * Bevel tools set the CSS class to tbInsetButton on mouse down and back to tbBevelButton on
	 * mouse up. They pass no selected map, so the selected state reuses these same two actions.
	 */
	POINTER_TOOL("pointerTool",
			"images/toolbar/pointer.png",
			"tbBevelButton",
			null,
			getMapWithKeyValues(new String[]{"onMouseDown", "onMouseUp"},
					new String[]{
							"this.setSclass('tbInsetButton');",
							"this.setSclass('tbBevelButton');"}),
			null,
			EnumSet.of(ToolCapability.PLAN)),
	/**
	 * Same two actions as POINTER_TOOL but tagged IMPLIED only, so both isPlanningTool and
	 * isFlowTool return false.
	 */
	MAGNIFY_TOOL("magnifyTool",
			"images/toolbar/magnify.png",
			"tbBevelButton",
			null,
			getMapWithKeyValues(new String[]{"onMouseDown", "onMouseUp"},
					new String[]{
							"this.setSclass('tbInsetButton');",
							"this.setSclass('tbBevelButton');"}),
			null,
			EnumSet.of(ToolCapability.IMPLIED)
	),
	/**
	 * Its id, bucketTool, differs from the constant name, so lookups by getId must use the id
	 * string. It is tagged PLAN only: isPlanningTool returns true and isFlowTool returns false.
	 */
	FILL_TOOL("bucketTool",
			"images/toolbar/bucket.png",
			"tbBevelButton",
			null,
			getMapWithKeyValues(new String[]{"onMouseDown", "onMouseUp"},
					new String[]{
							"this.setSclass('tbInsetButton');",
							"this.setSclass('tbBevelButton');"}),
			null,
			EnumSet.of(ToolCapability.PLAN)
	),
	INFO_TOOL("infoTool",
			"images/toolbar/info.png", "tbBevelButton",
			null,
			getMapWithKeyValues(new String[]{"onMouseDown", "onMouseUp"},
					new String[]{
							"this.setSclass('tbInsetButton');",
							"this.setSclass('tbBevelButton');"}),
			null,
			EnumSet.of(ToolCapability.IMPLIED)
	),
	LIST_TOOL("listTool",
			"images/toolbar/list.png",
			"tbBevelButton",
			null,
			getMapWithKeyValues(new String[]{"onMouseDown", "onMouseUp"},
					new String[]{
							"this.setSclass('tbInsetButton');",
							"this.setSclass('tbBevelButton');"}),
			null,
			EnumSet.of(ToolCapability.IMPLIED)),
	RECAP_TOOL("recapTool",
			"images/toolbar/recap.png",
			"tbBevelButton",
			null,
			getMapWithKeyValues(new String[]{"onMouseDown", "onMouseUp"},
					new String[]{
							"this.setSclass('tbInsetButton');",
							"this.setSclass('tbBevelButton');"}),
			null,
			EnumSet.of(ToolCapability.IMPLIED)),
	/**
	 * The image file name checkmark.png does not follow the id the way most other tools do, so
	 * keep it in step when renaming.
	 */
	CHECK_TOOL("checkTool",
			"images/toolbar/checkmark.png", "tbBevelButton",
			null,
			getMapWithKeyValues(
					new String[]{"onMouseDown", "onMouseUp"},
					new String[]{
							"this.setSclass('tbInsetButton');",
							"this.setSclass('tbBevelButton');"}),
			null,
			EnumSet.of(ToolCapability.IMPLIED)),
	/**
	 * Tagged PLAN and FLOW, so isPlanningTool and isFlowTool both return true, as for every
	 * constant from here to the end of the list.
	 */
	TIER_RIGHT_TOOL("tierRightTool",
			"images/toolbar/tierright.png",
			"tbBevelButton",
			null,
			getMapWithKeyValues(
					new String[]{"onMouseDown", "onMouseUp"},
					new String[]{
							"this.setSclass('tbInsetButton');",
							"this.setSclass('tbBevelButton');"}),
			null,
			EnumSet.of(ToolCapability.PLAN, ToolCapability.FLOW)
	),
	TIER_LEFT_TOOL("tierLeftTool",
			"images/toolbar/tierleft.png",
			"tbBevelButton",
			null,
			getMapWithKeyValues(
					new String[]{"onMouseDown", "onMouseUp"},
					new String[]{
							"this.setSclass('tbInsetButton');",
							"this.setSclass('tbBevelButton');"}),
			null,
			EnumSet.of(ToolCapability.PLAN, ToolCapability.FLOW)
	),
	STACK_RIGHT_TOOL("stackRightTool",
			"images/toolbar/stackright.png",
			"tbBevelButton",
			null,
			getMapWithKeyValues(
					new String[]{"onMouseDown", "onMouseUp"},
					new String[]{
							"this.setSclass('tbInsetButton');",
							"this.setSclass('tbBevelButton');"}),
			null,
			EnumSet.of(ToolCapability.PLAN, ToolCapability.FLOW)
	),
	STACK_LEFT_TOOL("stackLeftTool",
			"images/toolbar/stackleft.png",
			"tbBevelButton",
			null,
			getMapWithKeyValues(
					new String[]{"onMouseDown", "onMouseUp"},
					new String[]{
							"this.setSclass('tbInsetButton');",
							"this.setSclass('tbBevelButton');"}),
			null,
			EnumSet.of(ToolCapability.PLAN, ToolCapability.FLOW)
	),
	POWERFLOW_TOOL("powerFlowTool",
			"images/toolbar/powerflow.png",
			"tbBevelButton",
			null,
			getMapWithKeyValues(
					new String[]{"onMouseDown", "onMouseUp"},
					new String[]{
							"this.setSclass('tbInsetButton');",
							"this.setSclass('tbBevelButton');"}),
			null,
			EnumSet.of(ToolCapability.PLAN, ToolCapability.FLOW)
	),
	/**
	 * This is the last constant, and the semicolon after it ends the list; a new button goes
	 * before it with all seven arguments.
	 */
	POWERFLOW_TWIN_TOOL("powerFlowTwinTool",
			"images/toolbar/powerflowtwin.png",
			"tbBevelButton",
			null,
			getMapWithKeyValues(
					new String[]{"onMouseDown", "onMouseUp"},
					new String[]{
							"this.setSclass('tbInsetButton');",
							"this.setSclass('tbBevelButton');"}),
			null,
			EnumSet.of(ToolCapability.PLAN, ToolCapability.FLOW)
	);

	/**
	 * Pairs inKeys[i] with inValues[i] in a new HashMap. inValues must be at least as long as
	 * inKeys or indexing throws ArrayIndexOutOfBoundsException, extra values are ignored, and a
	 * repeated key keeps its last value. Example: keys {onMouseDown, onMouseUp} with the two
	 * class-swap scripts give a two-entry map.
	 */
	private static Map<String, String> getMapWithKeyValues(final String[] inKeys, final String[] inValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < inKeys.length; i++) {
			map.put(inKeys[i], inValues[i]);
		}
		return map;
	}

	/**
	 * PLAN and FLOW are queried by isPlanningTool and isFlowTool. IMPLIED has no query method and
	 * marks items that have neither capability.
	 */
	private enum ToolCapability {
		IMPLIED,
		PLAN,
		FLOW,
	}

	private final String _id;
	private final String _image;
	private final String _sclass;
	private final String _style;
	/**
	 * Never null after construction, because a null argument becomes an empty map.
	 */
	private final Map<String,String> _actionMap;
	/**
	 * When no selected map is given, this refers to the action map argument itself rather than a
	 * copy.
	 */
	private final Map<String,String> _selectedActionMap;
	private final Set<ToolCapability> _toolCapabilities;

	/**
	 * Only read by the two static style helpers at the end of the enum.
	 */
	private static final String TOOL_SELECT_BG_COLOR = "#66FF66";
	private static final String TOOL_DEFAULT_BG_COLOR = "gainsboro";

	ToolbarItem(final String inId,
				final String inImage,
				final String inSclass,
				final String inStyle,
				final Map<String,String> inActionMap,
				final Map<String,String> inSelectedActionMap,
				final Set<ToolCapability> inToolCapabilities)
	{
		this._id = inId;
		this._image = inImage;
		this._sclass = inSclass;
		this._style = inStyle;
		// An empty map lets getActions return an empty array and getAction return null for items
		// built without actions.
		this._actionMap = (inActionMap != null) ? inActionMap : new HashMap<String, String>();
		// For every constant except REVERT the selected map argument is null, so both fields refer
		// to the same map object.
		this._selectedActionMap = (inSelectedActionMap != null) ? inSelectedActionMap : inActionMap;
		this._toolCapabilities = inToolCapabilities;
	}


	public String getId() {
		return _id;
	}

	public String getImage() {
		return _image;
	}

	public String getSclass() {
		return _sclass;
	}

	public String getStyle() {
		return _style;
	}

	/**
	 * Event names come back in HashMap iteration order, which is unspecified. The array is a fresh
	 * copy, so changing it leaves the map untouched; pair each name with getAction.
	 */
	public String[] getActions(){
		return _actionMap.keySet().toArray(new String[_actionMap.keySet().size()]);
	}

	/**
	 * Works like getActions on the selected-state map, and gives the same names for items whose
	 * two maps are one object.
	 */
	public String[] getSelectedActions(){
		return _selectedActionMap.keySet().toArray(new String[_selectedActionMap.keySet().size()]);
	}

	/**
	 * Returns null for an event name the item has no action for.
	 */
	public String getAction(String inEventName){
		return _actionMap.get(inEventName);
	}

	public String getSelectedAction(String inEventName){
		return _selectedActionMap.get(inEventName);
	}

	public boolean isPlanningTool(){
		return _toolCapabilities.contains(ToolCapability.PLAN);
	}

	public boolean isFlowTool(){
		return _toolCapabilities.contains(ToolCapability.FLOW);
	}

	/**
	 * Returns background-color:#66FF66 with no trailing semicolon, so a caller appending more CSS
	 * must add the separator.
	 */
	public static String getSelectedBGColorStyle(){

		return 	String.format("background-color:%s",TOOL_SELECT_BG_COLOR);

	}

	/**
	 * Returns background-color:gainsboro, the same colour REVERT's mouse-out script restores.
	 */
	public static String getDefaultBGColorStyle(){
		return 	String.format("background-color:%s",TOOL_DEFAULT_BG_COLOR);
	}

}
