/*
 * Builds one button per ToolbarItem once ZK composes the toolbar, then keeps those buttons, the
 * stored tool and the desktop's cursor in step with two selection sets shared through desktop
 * attributes. afterCompose must run first: it fetches or creates the sets, creates the buttons
 * every later getFellow lookup needs, restores the stored tool and only then attaches click
 * listeners. Tool clicks go through selectTool, which records the "selectedTool" attribute and
 * sets the cursor. As an Observer, update refreshes the counter label, swaps REVERT's client
 * actions and recomputes the cursor, since several cursors depend on whether a selection exists.
 */
package com.talbero.yard.zk.server.application.view;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.inventory.presentation.WorkInstructionViewHelper;
import com.talbero.yard.zk.server.application.controller.Cursor;
import com.talbero.yard.zk.server.application.controller.CursorManager;
import com.talbero.yard.zk.server.application.controller.ToolbarItem;
import com.talbero.yard.zk.server.application.controller.YardViewPushUpdateProxy;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zul.Button;
import org.zkoss.zul.Toolbar;

public class YardToolbar extends Toolbar implements AfterCompose, Observer {

    /**
     * Shared with the desktop's other components under "ufvSelector"; its size is the counter
     * label and its emptiness picks the flow or select cursor variants.
     */
    private Set _ufvSelector;
    /**
     * Keys handed to revertWorkInstructions; they are copied into a Serializable array, so every
     * element must be Serializable or the copy fails.
     */
    private Set _wiSelector;

    public void afterCompose() {

        // Reuses the set already on the desktop so all components share one instance; a new set is
        // stored only when none exists yet.
        _ufvSelector = (Set) getDesktop().getAttribute("ufvSelector");
        if (_ufvSelector == null) {
            _ufvSelector = new HashSet();
            getDesktop().setAttribute("ufvSelector", _ufvSelector);
        }

        _wiSelector = (Set) getDesktop().getAttribute("wiSelector");
        if (_wiSelector == null) {
            _wiSelector = new HashSet();
            getDesktop().setAttribute("wiSelector", _wiSelector);
        }

        // Must precede the getFellow lookups below, because the buttons they find are created
        // here.
        buildToolbar();

        Button button = (Button) getFellow(ToolbarItem.COUNTER.getId());
        button.setLabel(String.valueOf(_ufvSelector.size()));

        // The chosen tool is kept as a desktop attribute; on first composition it defaults to the
        // pointer tool and is stored so update can read it later.
        ToolbarItem tool = (ToolbarItem) getDesktop().getAttribute("selectedTool");
        if (tool == null) {
            tool = ToolbarItem.POINTER_TOOL;
            getDesktop().setAttribute("selectedTool", tool);
        }
        selectTool(tool);

        addListeners();
    }

    /**
     * Adds buttons in enum order, giving each the item's id so getFellow can find it, and installs
     * the item's client-side widget listener for every action name it declares.
     */
    private void buildToolbar() {
        for (ToolbarItem i : ToolbarItem.values()) {
            Button button = new Button();
            button.setParent(this);
            button.setMold("os");
            button.setId(i.getId());
            button.setImage(i.getImage());
            button.setSclass(i.getSclass());
            button.setStyle(i.getStyle());
            for (String action : i.getActions()) {
                button.setWidgetListener(action, i.getAction(action));
            }

        }
    }

    private void addListeners() {
        Button button = (Button) getFellow(ToolbarItem.COUNTER.getId());
        button.addEventListener("onClick", new EventListener() {
            public void onEvent(Event inEvent) throws Exception {
                // Clicking the counter drops the whole selection and asks the "pushUpdateProxy"
                // desktop attribute, which must already be set, to refresh the view.
                _ufvSelector.clear();
                YardViewPushUpdateProxy pushUpdateProxy = (YardViewPushUpdateProxy) getDesktop().getAttribute("pushUpdateProxy");
                pushUpdateProxy.update(null);
            }
        });

        button = (Button) getFellow(ToolbarItem.REVERT.getId());
        button.addEventListener("onClick", new EventListener() {
            public void onEvent(Event inEvent) throws Exception {

                Serializable[] wiKeys = (Serializable[]) _wiSelector.toArray(new Serializable[_wiSelector.size()]);

                WorkInstructionViewHelper wiHelper = new WorkInstructionViewHelper(FrameworkPresentationUtils.getUserContext());
                wiHelper.revertWorkInstructions(wiKeys);

                // Both sets are cleared only after the revert returns, so a revert that throws
                // leaves the selection intact.
                _wiSelector.clear();
                _ufvSelector.clear();

                YardViewPushUpdateProxy pushUpdateProxy = (YardViewPushUpdateProxy) getDesktop().getAttribute("pushUpdateProxy");
                pushUpdateProxy.update(null);
            }
        });

        // Only items whose id ends in "Tool" are selectable; the final loop variable is captured
        // so each listener selects its own item.
        for (final ToolbarItem i : ToolbarItem.values()) {
            if (i.getId().endsWith("Tool")) {
                getFellow(i.getId()).addEventListener("onClick", new EventListener() {
                    public void onEvent(Event inEvent) throws Exception {
                        selectTool(i);
                    }
                });
            }
        }
    }

    private void selectTool(final ToolbarItem inTool) {
        Button button = (Button) getFellow(inTool.getId());
        // Resetting every tool button first leaves inTool's button as the only one with the
        // selected style.
        deselectTools();
        button.setStyle(ToolbarItem.getSelectedBGColorStyle());

        getDesktop().setAttribute("selectedTool", inTool);

        setCursor(inTool);

        Event selectEvent = new Event("onToolSelect", null, null);
        // Posted, not sent, so listeners of onToolSelect run after the current handler returns.
        Events.postEvent(selectEvent);
    }

    private void deselectTools() {
        for (ToolbarItem i : ToolbarItem.values()) {
            if (i.getId().endsWith("Tool")) {
                Button button = (Button) getFellow(i.getId());
                button.setStyle(ToolbarItem.getDefaultBGColorStyle());
            }
        }
    }

    /**
     * For tier, stack and powerflow tools the cursor follows the selection: with two entries in
     * _ufvSelector TIER_RIGHT_TOOL gives TIER_FLOW_RIGHT, with none it gives TIER_SELECT_RIGHT;
     * unlisted items fall back to the pointer.
     */
    private void setCursor(ToolbarItem inTool) {
        CursorManager mgr = (CursorManager) getDesktop().getAttribute("cursorManager");
        switch (inTool) {
            case POINTER_TOOL:
                mgr.setCurrentCursor(Cursor.POINTER);
                break;
            case MAGNIFY_TOOL:
                mgr.setCurrentCursor(Cursor.LIST);
                break;
            case FILL_TOOL:
                mgr.setCurrentCursor(Cursor.FILL);
                break;
            case INFO_TOOL:
                mgr.setCurrentCursor(Cursor.INFO);
                break;
            case LIST_TOOL:
                mgr.setCurrentCursor(Cursor.LIST);
                break;
            case RECAP_TOOL:
                mgr.setCurrentCursor(Cursor.RECAP);
                break;
            case CHECK_TOOL:
                mgr.setCurrentCursor(Cursor.CHECK);
                break;
            case TIER_RIGHT_TOOL:
                if (!_ufvSelector.isEmpty())
                    mgr.setCurrentCursor(Cursor.TIER_FLOW_RIGHT);
                else
                    mgr.setCurrentCursor(Cursor.TIER_SELECT_RIGHT);
                break;
            case TIER_LEFT_TOOL:
                if (!_ufvSelector.isEmpty())
                    mgr.setCurrentCursor(Cursor.TIER_FLOW_LEFT);
                else
                    mgr.setCurrentCursor(Cursor.TIER_SELECT_LEFT);
                break;
            case STACK_RIGHT_TOOL:
                if (!_ufvSelector.isEmpty())
                    mgr.setCurrentCursor(Cursor.STACK_FLOW_RIGHT);
                else
                    mgr.setCurrentCursor(Cursor.STACK_SELECT_RIGHT);
                break;
            case STACK_LEFT_TOOL:
                if (!_ufvSelector.isEmpty())
                    mgr.setCurrentCursor(Cursor.STACK_FLOW_LEFT);
                else
                    mgr.setCurrentCursor(Cursor.STACK_SELECT_LEFT);
                break;
            case POWERFLOW_TOOL:
            case POWERFLOW_TWIN_TOOL:
                if (!_ufvSelector.isEmpty())
                    mgr.setCurrentCursor(Cursor.POWER_FLOW);
                else
                    mgr.setCurrentCursor(Cursor.POWER_SELECT);
                break;
            default:
                mgr.setCurrentCursor(Cursor.POINTER);
        }
    }

    // Walks up to the root component and checks whether it is on a page.
    private boolean isAttached() {
        // update relies on this to ignore notifications arriving after the toolbar's tree has left
        // every page.
        Component component = this;
        Component parent = component.getParent();
        while (parent != null) {
            component = parent;
            parent = component.getParent();
        }
        return component.getPage() != null;
    }

    /**
     * Both arguments are ignored; the state comes from the shared sets and the "selectedTool"
     * attribute.
     */
    public void update(Observable inObservable, Object inArg) {

        if (!isAttached()) {
            return;
        }

        Button btn = (Button) getFellow(ToolbarItem.COUNTER.getId());
        if (btn != null) {
            btn.setLabel(String.valueOf(_ufvSelector.size()));
        }

        btn = (Button) getFellow(ToolbarItem.REVERT.getId());
        if (btn != null) {
            // A non-empty _wiSelector switches REVERT to its selected actions; once it empties,
            // for example after a revert, the default actions buildToolbar installed are restored.
            if (!_wiSelector.isEmpty()) {
                for (String action : ToolbarItem.REVERT.getSelectedActions()) {
                    btn.setWidgetListener(action, ToolbarItem.REVERT.getSelectedAction(action));
                }
            } else {
                for (String action : ToolbarItem.REVERT.getActions()) {
                    btn.setWidgetListener(action, ToolbarItem.REVERT.getAction(action));
                }
            }
        }

        // Recomputed on each notification because the flow or select variant chosen in setCursor
        // follows the current selection.
        setCursor((ToolbarItem) getDesktop().getAttribute("selectedTool"));
    }
}
