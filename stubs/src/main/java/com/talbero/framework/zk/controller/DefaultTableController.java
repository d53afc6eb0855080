/* Stand-in for the platform's com.talbero.framework.zk.controller.DefaultTableController, which is not in this tree. */
package com.talbero.framework.zk.controller;

import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent;
import com.talbero.framework.presentation.ui.message.MessageUtils;
import com.talbero.framework.presentation.ui.table.ITableController;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.presentation.view.AbstractSharedUiTableManager;
import com.talbero.framework.presentation.view.ISharedUiTableManager;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.zk.model.ZTableModel;
import com.talbero.framework.zk.view.ZTable;
import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zul.Button;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menupopup;
import org.zkoss.zul.Vlayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a table variform as a ZTable (one column per visible field) holding the rows of its shared table manager,
 * with the table's actions as buttons and as the rows' context menu: create (the table's form, empty), open (the
 * form on the selected row; also by double-click), delete (the manager's delete command on the selected rows) and
 * the commands the definition names, each run on the selected rows where the user may (shown disabled while its command is not enabled).
 */
public class DefaultTableController implements ITableController {

    private static final Logger LOGGER = Logger.getLogger(DefaultTableController.class);

    /** Attributes of the table that belong to the table's own command, not passed on to a form or action. */
    private static final List<String> OWN_ATTRIBUTES = Arrays.asList("controller", "uiManager", "variformId", "parent",
            "title", "source", "entityPrimaryKeys", "entityGkey", "formAction");

    private ZTable _table;
    private TableVariform _tableVariform;
    private ISharedUiTableManager _sharedUiTableManager;
    private final Map<String, Object> _attributes = new HashMap<>();
    private final List<IBaseCommand> _actionCommands = new ArrayList<>();
    /** The buttons and menu items that act on the selection, with the action each needs granted (null: a command). */
    private final Map<Component, UserAction> _selectionElements = new LinkedHashMap<>();
    /** Of those, the ones of the definition's actions, with their command (usable only while it is enabled). */
    private final Map<Component, AbstractBaseCommand> _commandElements = new HashMap<>();

    @Override
    public Component open(TableVariform inTable, ISharedUiTableManager inManager, Map<String, Object> inAttributes) {
        _tableVariform = inTable;
        _sharedUiTableManager = inManager;
        if (inAttributes != null) {
            _attributes.putAll(inAttributes);
        }
        _table = newTable(inTable.getTableClass());
        _table.setLoader(this::refresh);
        _table.setColumns(inTable);
        _table.setMultiple(true);
        _table.setCheckmark(true);
        _table.setModel(rows(new ArrayList<>()));
        for (Map.Entry<String, Object> e : _attributes.entrySet()) {
            _table.setAttribute(e.getKey(), e.getValue());
        }
        if (inManager != null) {
            inManager.setup(inTable, this, _attributes);
        }
        refresh();
        Vlayout view = new Vlayout();
        Hlayout buttons = new Hlayout();
        Menupopup menu = new Menupopup();
        String form = inTable.getFormId();
        if (form != null && isGranted(FrameworkUserActions.CREATE)) {
            addAction(buttons, menu, "Create", false, null, () -> openForm(null));
        }
        if (form != null && isGranted(FrameworkUserActions.VIEW)) {
            addAction(buttons, menu, "Open", true, FrameworkUserActions.VIEW, this::openSelected);
            _table.addEventListener("onOpenRow", e -> {
                Listitem item = (Listitem) ((ForwardEvent) e).getOrigin().getTarget();
                _table.setSelectedItem(item);
                onSelect();
                openSelected();
            });
        }
        if (inManager instanceof AbstractSharedUiTableManager && inTable.getEntityId() != null && isGranted(FrameworkUserActions.DELETE)) {
            addAction(buttons, menu, "Delete", true, FrameworkUserActions.DELETE,
                    () -> ((AbstractSharedUiTableManager) _sharedUiTableManager).deleteCurrentSelection(form));
        }
        for (String[] action : inTable.getActions()) {
            IBaseCommand command = newCommand(action[1], action[2]);
            _actionCommands.add(command);
            addAction(buttons, menu, action[0], !"none".equals(action[4]), null, () -> runAction(command, action[3]));
            if (command instanceof AbstractBaseCommand) {
                for (Component element : new Component[]{buttons.getLastChild(), menu.getLastChild()}) {
                    _commandElements.put(element, (AbstractBaseCommand) command);
                }
            }
        }
        _table.addEventListener(Events.ON_SELECT, e -> onSelect());
        if (!menu.getChildren().isEmpty()) {
            view.appendChild(buttons);
            view.appendChild(menu);
            _table.setContext(menu);
        }
        view.appendChild(_table);
        FrameworkPresentationUtils.getCarinaUIEventManager().subscribe(inEvent -> {
            // the rows of this table's entity were deleted elsewhere (a delete command): reload them
            if (inEvent instanceof CarinaEntityUIEvent && _table.getDesktop() != null && inTable.getEntityId() != null
                    && inTable.getEntityId().getEntityName().equals(((CarinaEntityUIEvent) inEvent).getEntityName())) {
                refresh();
            }
        });
        onSelect();
        return view;
    }

    /** The table of the class inTableClass (null: a ZTable). */
    private static ZTable newTable(String inTableClass) {
        try {
            return inTableClass == null ? new ZTable() : (ZTable) Class.forName(inTableClass).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make table " + inTableClass, e);
        }
    }

    /** Adds a button and a context menu item running inAction; with inOnSelection usable only on selected rows (and inGuard enabled). */
    private void addAction(Hlayout inButtons, Menupopup inMenu, String inLabel, boolean inOnSelection, UserAction inGuard, Runnable inAction) {
        Button button = new Button(inLabel);
        Menuitem item = new Menuitem(inLabel);
        for (Component element : new Component[]{button, item}) {
            element.addEventListener(Events.ON_CLICK, e -> inAction.run());
            if (inOnSelection) {
                _selectionElements.put(element, inGuard);
            }
        }
        inButtons.appendChild(button);
        inMenu.appendChild(item);
    }

    private boolean isGranted(UserAction inAction) {
        return _tableVariform.offersUserAction(inAction) && (_sharedUiTableManager instanceof AbstractSharedUiTableManager
                ? ((AbstractSharedUiTableManager) _sharedUiTableManager).isGrantedBySecurity(inAction)
                : FrameworkPresentationUtils.isGrantedBySecurity(inAction, _tableVariform.getVariformId()));
    }

    /** Tells the manager and the actions which rows are selected; the elements acting on the selection follow it. */
    private void onSelect() {
        List<ValueHolder> selection = new ArrayList<>();
        List<Serializable> keys = new ArrayList<>();
        for (Listitem item : _table.getSelectedItems()) {
            ValueHolder row = (ValueHolder) item.getValue();
            selection.add(row);
            keys.add(_sharedUiTableManager == null ? row.getEntityPrimaryKey() : _sharedUiTableManager.getKeyForValueHolder(row));
        }
        if (_sharedUiTableManager != null) {
            _sharedUiTableManager.setCurrentSelection(selection);
        }
        setSourceKeysOnCommands(keys, _actionCommands);
        for (Map.Entry<Component, UserAction> element : _selectionElements.entrySet()) {
            AbstractBaseCommand command = _commandElements.get(element.getKey());
            boolean enabled = !keys.isEmpty() && (element.getValue() == null
                    || !(_sharedUiTableManager instanceof AbstractSharedUiTableManager)
                    || ((AbstractSharedUiTableManager) _sharedUiTableManager).isActionElementEnabled(element.getValue()))
                    && (command == null || command.isEnabled());
            if (element.getKey() instanceof Button) {
                ((Button) element.getKey()).setDisabled(!enabled);
            } else {
                ((Menuitem) element.getKey()).setDisabled(!enabled);
            }
        }
    }

    /** Gives each command the selected keys as its source. */
    protected void setSourceKeysOnCommands(List<Serializable> inSelectedKeys, List<IBaseCommand> inBaseCommands) {
        if (inBaseCommands != null) {
            for (IBaseCommand command : inBaseCommands) {
                command.setSource(inSelectedKeys);
            }
        }
    }

    /** Opens the table's form on the first selected row (to update it where the user may, else to view it). */
    private void openSelected() {
        if (!_table.getSelectedItems().isEmpty()) {
            ValueHolder row = (ValueHolder) _table.getSelectedItems().iterator().next().getValue();
            openForm(_sharedUiTableManager == null ? row.getEntityPrimaryKey() : _sharedUiTableManager.getKeyForValueHolder(row));
        }
    }

    /** Opens the table's form: empty to create (inEntityGkey null), else on that entity; the form refreshes this table. */
    private void openForm(Serializable inEntityGkey) {
        VariformUiCommand command = new VariformUiCommand(_tableVariform.getFormId());
        Map<String, Object> args = passedAttributes();
        if (inEntityGkey != null) {
            args.put("entityGkey", inEntityGkey);
            if (!isGranted(FrameworkUserActions.UPDATE)) {
                args.put("formAction", FormAction.VIEW);
            }
        }
        command.execute(args);
    }

    /** Runs the action command on the selected rows (given as its source), with the table's attributes (a child table of the first row: of its inMasterField). */
    private void runAction(IBaseCommand inCommand, String inMasterField) {
        if (inCommand instanceof AbstractBaseCommand && !((AbstractBaseCommand) inCommand).isEnabled()) {
            LOGGER.info("command " + inCommand.getId() + " not enabled for the selection");
            return;
        }
        Map<String, Object> args = passedAttributes();
        // the command knows the table it runs from (also where it reads its attributes rather than its arguments)
        inCommand.setAttribute("sourceTableSharedUiManager", _sharedUiTableManager);
        args.put("source", new ArrayList<>(inCommand.getSource()));
        args.put("zTableToRefresh", _table);
        if (inMasterField != null) {
            args.put("masterRefFieldId", inMasterField);
            args.put("masterRefFieldValue", inCommand.getSource().get(0));
        }
        inCommand.execute(args);
    }

    /** The table's attributes that a form or action opened from it gets, with this table as their source table. */
    private Map<String, Object> passedAttributes() {
        Map<String, Object> args = new HashMap<>(_attributes);
        args.keySet().removeAll(OWN_ATTRIBUTES);
        args.put("sourceTableController", this);
        args.put("sourceTableSharedUiManager", _sharedUiTableManager);
        return args;
    }

    /** The command of an action: class inCommand (with the variform id as argument when given), else that bean. */
    private static IBaseCommand newCommand(String inCommand, String inVariformId) {
        if (inCommand == null) {
            return new VariformUiCommand(inVariformId);
        }
        try {
            Class<?> commandClass = Class.forName(inCommand);
            return (IBaseCommand) (inVariformId == null ? commandClass.getDeclaredConstructor().newInstance()
                    : commandClass.getDeclaredConstructor(String.class).newInstance(inVariformId));
        } catch (ClassNotFoundException e) {
            return (IBaseCommand) PortalApplicationContext.getBean(inCommand);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make command " + inCommand, e);
        }
    }

    /** Reloads the rows from the manager (with the table's attributes as arguments) and redraws them. */
    @Override
    public void refresh() {
        if (_table == null) {
            return;
        }
        if (_sharedUiTableManager != null) {
            try {
                _table.setModel(rows(new ArrayList<ValueHolder>(_sharedUiTableManager.createModel(_attributes))));
            } catch (BizViolation bv) {
                MessageUtils.handleException(bv);
                return;
            }
        }
        _table.redraw();
        onSelect();
    }

    private static ZTableModel<ValueHolder> rows(List<ValueHolder> inRows) {
        ZTableModel<ValueHolder> model = new ZTableModel<>(inRows);
        model.setMultiple(true);
        return model;
    }

    public ZTable getTable() {
        return _table;
    }

    public ISharedUiTableManager getSharedUiTableManager() {
        return _sharedUiTableManager;
    }

    public Object getAttribute(String inName) {
        return _attributes.get(inName);
    }

    public void setAttribute(String inName, Object inValue) {
        _attributes.put(inName, inValue);
    }

    public Map<String, Object> getAttributes() {
        return _attributes;
    }
}
