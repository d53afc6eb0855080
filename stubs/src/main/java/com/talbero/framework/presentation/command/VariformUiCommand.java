/* Stand-in for the platform's com.talbero.framework.presentation.command.VariformUiCommand, which is not in this tree. */
package com.talbero.framework.presentation.command;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.message.MessageUtils;
import com.talbero.framework.presentation.ui.panel.DefaultCarinaPanelController;
import com.talbero.framework.presentation.ui.table.ILiveTableController;
import com.talbero.framework.presentation.ui.table.ITableController;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.presentation.view.ILiveSharedUiTableManager;
import com.talbero.framework.presentation.view.ISharedUiTableManager;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listhead;
import org.zkoss.zul.Listheader;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Window;

/**
 * Opens the view of a variform: a zul page, or a form built by the form controller from the variform's fields.
 * The definition of variform X is read from the classpath resource {@code variforms/X.xml}:
 * <pre>
 * &lt;variform id="FORM_BERTH" entity="Berth" title="Berth" controller="a.b.BerthFormController"
 *           submitCommand="beanName" beforeSubmitCommand="beanName" zul="/path/page.zul"&gt;
 *   &lt;field id="abnName" label="Name" lov="yardLov.berths" required="true" tab="TAB_ID"/&gt;
 *   &lt;field id="formDataFirstRow" label="First Row" type="Integer"/&gt;
 * &lt;/variform&gt;
 * </pre>
 * A field's {@code type} (a java.lang class: Integer, Long, Double, Boolean, String; or a class's full name, such as an
 * atom class) is the type of its values where no entity field gives one (a form-only field). {@code createOnly="true"}: a field entered only when the entity is
 * made (a form opened on an existing entity hides it and does not ask for it).
 * A table is a variform with a {@code manager} attribute (the class name or bean name of its
 * {@link com.talbero.framework.presentation.view.ISharedUiTableManager}, "default" for the default manager); its fields
 * are the columns ({@code visible="false"}: a column the user may show but that is not shown at first); its
 * {@code controller} is the table controller class (default {@value #DEFAULT_TABLE_CONTROLLER}); its {@code table} the ZTable
 * class that shows the rows (default ZTable); its {@code form} is the form
 * it creates and opens its rows in (none: the table offers no create or open),
 * {@code userActions="VIEW"} the user actions it offers (default: create, view, update, delete), and each
 * {@code <action label="Stacks" command="a.b.C" variform="ID" masterField="fieldId"/>} a command run on the selected rows
 * (class name, with the variform id as constructor argument when {@code variform} is given, or bean name; without
 * {@code command} the variform is opened; with {@code masterField} as the child table of the first selected row).
 * A panel is a variform with {@code <include variform="ID"/>} elements: its controller (a
 * {@link com.talbero.framework.presentation.ui.panel.DefaultCarinaPanelController} unless {@code controller} names a
 * subclass) opens each included variform and lays their views out one below the other.
 * A graphic is a variform whose {@code controller} is an AbstractGraphicWsController (hosted by a GraphicWsView).
 * All attributes but id are optional; without a definition the command opens nothing.
 */
public class VariformUiCommand extends AbstractBaseCommand {

    private static final Logger LOGGER = Logger.getLogger(VariformUiCommand.class);

    public static final String DEFAULT_TABLE_CONTROLLER = "com.talbero.framework.zk.controller.DefaultTableController";

    private final String _variformId;

    public VariformUiCommand(String inVariformId) {
        _variformId = inVariformId;
        setDestination(DestinationEnum.DIALOG);
    }

    public String getVariformId() {
        return _variformId;
    }

    @Override
    public void initAttributes(@Nullable Map<String, Object> inAttributes) {
        super.initAttributes(inAttributes);
        initVariformAttributes();
    }

    /** Sets the attributes every variform view reads: its id and the command that opened it. */
    protected void initVariformAttributes() {
        setAttribute("variformId", _variformId);
        if (getAttribute("panelController") == null || !(getAttribute("parent") instanceof VariformUiCommand)) {
            // a variform included in a panel keeps the panel's command as its parent
            setAttribute("parent", this);
        }
    }

    /** A fresh command for the same variform with the same settings, so one execution does not leak into the next. */
    public VariformUiCommand makeReusable() {
        VariformUiCommand copy = new VariformUiCommand(_variformId);
        copy.setId(getId());
        copy.setLabel(getLabel());
        copy.setTitle(getTitle());
        copy.setUserAction(getUserAction());
        copy.setDestination(getDestination());
        copy.mergeAttributes(getAttributes());
        return copy;
    }

    @Override
    public Object createComponents(@Nullable Map<String, Object> inAttributes) {
        Definition definition = Definition.load(_variformId);
        if (definition == null) {
            LOGGER.warn("no definition for variform " + _variformId);
            return null;
        }
        Component view;
        if (definition.isTable()) {
            view = TableViews.open(this, definition);
        } else if (definition.isPanel()) {
            DefaultCarinaPanelController controller = definition.newPanelController();
            setAttribute("controller", controller);
            view = (Component) controller.createComponents(_variformId, getAttributes());
        } else if (com.talbero.framework.presentation.graphic.GraphicWsView.isGraphic(definition)) {
            view = com.talbero.framework.presentation.graphic.GraphicWsView.open(this, definition);
        } else if (definition.getZul() != null) {
            view = Executions.createComponents(definition.getZul(), null, getAttributes());
        } else {
            FormController controller = definition.newController();
            setAttribute("controller", controller);
            Execution exec = Executions.getCurrent();
            if (exec == null) {
                view = controller.open(definition, getAttributes());
            } else {
                // in ZK the form is built with the command's attributes as the execution's arguments
                exec.pushArg(getAttributes());
                try {
                    view = controller.open(definition, getAttributes());
                } finally {
                    exec.popArg();
                }
            }
        }
        return show(view, getTitle() != null ? getTitle() : definition.getTitle(), getDestination());
    }

    /** Puts the view in a window as the destination asks (a form's own window is used as is). */
    static Component show(Component inView, String inTitle, DestinationEnum inDestination) {
        if (inView == null || inDestination == DestinationEnum.NONE || Executions.getCurrent() == null) {
            return inView;
        }
        Window window;
        if (inView instanceof Window) {
            window = (Window) inView;
        } else {
            window = new Window(inTitle, "normal", true);
            window.appendChild(inView);
        }
        if (window.getPage() == null) {
            window.setPage(Executions.getCurrent().getDesktop().getFirstPage());
        }
        if (inDestination == DestinationEnum.DIALOG) {
            window.doModal();
        } else {
            window.doOverlapped();
        }
        return window;
    }

    /** A variform definition. */
    public static class Definition {
        private final String _id;
        private final String _entityName;
        private final String _title;
        private final String _controller;
        private final String _submitCommand;
        private final String _beforeSubmitCommand;
        private final String _zul;
        private final String _manager;
        private final String _form;
        private final String _table;
        private final String _userActions;
        private final List<Element> _actions = new ArrayList<>();
        private final List<Field> _fields = new ArrayList<>();
        private final List<String> _includes = new ArrayList<>();
        private final List<String> _includedCommands = new ArrayList<>();

        Definition(Element inRoot) {
            _id = inRoot.getAttribute("id");
            _entityName = attr(inRoot, "entity");
            _title = attr(inRoot, "title") == null ? _id : attr(inRoot, "title");
            _controller = attr(inRoot, "controller");
            _submitCommand = attr(inRoot, "submitCommand");
            _beforeSubmitCommand = attr(inRoot, "beforeSubmitCommand");
            _zul = attr(inRoot, "zul");
            _manager = attr(inRoot, "manager");
            _form = attr(inRoot, "form");
            _table = attr(inRoot, "table");
            _userActions = attr(inRoot, "userActions");
            NodeList actions = inRoot.getElementsByTagName("action");
            for (int i = 0; i < actions.getLength(); i++) {
                _actions.add((Element) actions.item(i));
            }
            NodeList includes = inRoot.getElementsByTagName("include");
            for (int i = 0; i < includes.getLength(); i++) {
                Element include = (Element) includes.item(i);
                if (attr(include, "command") != null) {
                    _includedCommands.add(include.getAttribute("command"));
                } else {
                    _includes.add(include.getAttribute("variform"));
                }
            }
            NodeList fields = inRoot.getElementsByTagName("field");
            for (int i = 0; i < fields.getLength(); i++) {
                _fields.add(new Field((Element) fields.item(i)));
            }
        }

        /** The definition of the variform, or null if the classpath has none. */
        public static Definition load(String inVariformId) {
            try (InputStream in = VariformUiCommand.class.getClassLoader().getResourceAsStream("variforms/" + inVariformId + ".xml")) {
                if (in == null) {
                    return null;
                }
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                return new Definition(doc.getDocumentElement());
            } catch (Exception e) {
                throw new IllegalStateException("bad variform definition " + inVariformId, e);
            }
        }

        static String attr(Element inElement, String inName) {
            String value = inElement.getAttribute(inName);
            return value == null || value.isEmpty() ? null : value;
        }

        FormController newController() {
            if (_controller == null) {
                return new FormController();
            }
            try {
                return (FormController) Class.forName(_controller).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make form controller " + _controller, e);
            }
        }

        public String getId() {
            return _id;
        }

        public String getEntityName() {
            return _entityName;
        }

        public String getTitle() {
            return _title;
        }

        public String getSubmitCommand() {
            return _submitCommand;
        }

        /** The bean name of the command that checks a submit before it saves (an IDoBeforeSubmitCommand); null for none. */
        public String getBeforeSubmitCommand() {
            return _beforeSubmitCommand;
        }

        public String getZul() {
            return _zul;
        }

        /** The class name or bean name of the table's manager; null for a form. */
        public String getManager() {
            return _manager;
        }

        /** The form a table creates and opens its rows in; null when it names none. */
        public String getForm() {
            return _form;
        }

        /** The ZTable class that shows a table's rows; null for ZTable. */
        public String getTable() {
            return _table;
        }

        /** Whether a table offers the user action inActionName (CREATE, VIEW, UPDATE, DELETE): all unless {@code userActions="VIEW,..."} names those it offers. */
        public boolean offersUserAction(String inActionName) {
            return _userActions == null || java.util.Arrays.asList(_userActions.split(",")).contains(inActionName);
        }

        /** The actions of a table: label, command, variform, master field, selection ("none": acts on the table, not on rows; all but the label may be null). */
        public List<String[]> getActions() {
            List<String[]> actions = new ArrayList<>();
            for (Element action : _actions) {
                actions.add(new String[]{action.getAttribute("label"), attr(action, "command"), attr(action, "variform"), attr(action, "masterField"), attr(action, "selection")});
            }
            return actions;
        }

        public boolean isTable() {
            return _manager != null;
        }

        /** The ids of the variforms a panel includes, in order. */
        public List<String> getIncludes() {
            return Collections.unmodifiableList(_includes);
        }

        /** The class names of the custom commands a panel shows below its included variforms ({@code <include command="a.b.C"/>}). */
        public List<String> getIncludedCommands() {
            return Collections.unmodifiableList(_includedCommands);
        }

        public boolean isPanel() {
            return !_includes.isEmpty();
        }

        DefaultCarinaPanelController newPanelController() {
            if (_controller == null) {
                return new DefaultCarinaPanelController();
            }
            try {
                return (DefaultCarinaPanelController) Class.forName(_controller).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make panel controller " + _controller, e);
            }
        }

        /** The class name of the controller; null when the definition names none. */
        public String getController() {
            return _controller;
        }

        public List<Field> getFields() {
            return Collections.unmodifiableList(_fields);
        }
    }

    /** A field of a variform. */
    public static class Field {
        private final String _id;
        private final String _label;
        private final String _lov;
        private final String _tab;
        private final String _type;
        private final boolean _required;
        private final boolean _visible;
        private final boolean _createOnly;

        Field(Element inElement) {
            _id = inElement.getAttribute("id");
            _label = Definition.attr(inElement, "label") == null ? _id : Definition.attr(inElement, "label");
            _lov = Definition.attr(inElement, "lov");
            _tab = Definition.attr(inElement, "tab");
            _type = Definition.attr(inElement, "type");
            _required = Boolean.parseBoolean(inElement.getAttribute("required"));
            _visible = !"false".equals(inElement.getAttribute("visible"));
            _createOnly = Boolean.parseBoolean(inElement.getAttribute("createOnly"));
        }

        public String getId() {
            return _id;
        }

        public String getLabel() {
            return _label;
        }

        public String getLov() {
            return _lov;
        }

        public String getTab() {
            return _tab;
        }

        public boolean isRequired() {
            return _required;
        }

        /** The class of the field's values as the definition gives it (a java.lang class or a full class name), null when it gives none. */
        public Class<?> getType() {
            try {
                return _type == null ? null : Class.forName(_type.indexOf('.') < 0 ? "java.lang." + _type : _type);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("unknown field type " + _type + " of field " + _id, e);
            }
        }

        /** Whether the field is entered only when the entity is made. */
        public boolean isCreateOnly() {
            return _createOnly;
        }

        /** Whether a table shows the column at first. */
        public boolean isVisible() {
            return _visible;
        }
    }

    /** Opens a table variform: makes its manager and controller, binds them to the command and builds the view. */
    static final class TableViews {

        private static final Logger LOGGER = Logger.getLogger(TableViews.class);

        private TableViews() {
        }

        static Component open(VariformUiCommand inCommand, VariformUiCommand.Definition inDefinition) {
            TableVariform table = new TableVariform(inDefinition);
            ISharedUiTableManager manager = newManager(inDefinition.getManager());
            ITableController controller = newController(inDefinition.getController());
            manager.setup(table, controller, inCommand.getAttributes());
            inCommand.setAttribute("controller", controller);
            inCommand.setAttribute("uiManager", manager);
            Component view = controller.open(table, manager, inCommand.getAttributes());
            if (manager instanceof ILiveSharedUiTableManager && controller instanceof ILiveTableController) {
                ((ILiveSharedUiTableManager) manager).subscribeToLiveUpdates();
            }
            return view;
        }

        /** The manager named by class name or bean name ("default": the default manager). */
        private static ISharedUiTableManager newManager(String inManager) {
            if ("default".equals(inManager)) {
                return new DefaultSharedUiTableManager();
            }
            try {
                return (ISharedUiTableManager) Class.forName(inManager).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                return (ISharedUiTableManager) PortalApplicationContext.getBean(inManager);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make table manager " + inManager, e);
            }
        }

        /** The controller of the class inController (default: the ZK table controller); a plain list box controller if that class is no table controller. */
        private static ITableController newController(String inController) {
            String name = inController != null ? inController : VariformUiCommand.DEFAULT_TABLE_CONTROLLER;
            try {
                Object controller = Class.forName(name).getDeclaredConstructor().newInstance();
                if (controller instanceof ITableController) {
                    return (ITableController) controller;
                }
                LOGGER.warn(name + " is no table controller; using a plain list");
            } catch (ReflectiveOperationException e) {
                LOGGER.warn("cannot make table controller " + name + "; using a plain list: " + e);
            }
            return new ListboxTableController();
        }
    }

    /** Shows the rows in a ZK list box: one column per visible field; selecting rows tells the manager. */
    public static class ListboxTableController implements ITableController {
        private final Listbox _listbox = new Listbox();
        private TableVariform _table;
        private ISharedUiTableManager _manager;
        private Map<String, Object> _attributes;

        @Override
        public Component open(TableVariform inTable, ISharedUiTableManager inManager, Map<String, Object> inAttributes) {
            _table = inTable;
            _manager = inManager;
            _attributes = inAttributes;
            _listbox.setMultiple(true);
            _listbox.setCheckmark(true);
            Listhead head = new Listhead();
            for (MetafieldId field : inTable.getVisibleFields(null)) {
                head.appendChild(new Listheader(inTable.getLabel(field.getFieldId())));
            }
            _listbox.appendChild(head);
            _listbox.addEventListener(Events.ON_SELECT, e -> {
                List<ValueHolder> selection = new ArrayList<>();
                for (Listitem item : _listbox.getSelectedItems()) {
                    selection.add((ValueHolder) item.getValue());
                }
                _manager.setCurrentSelection(selection);
            });
            refresh();
            return _listbox;
        }

        @Override
        public void refresh() {
            _listbox.getItems().clear();
            List<? extends ValueHolder> rows;
            try {
                rows = _manager.createModel(_attributes);
            } catch (BizViolation bv) {
                MessageUtils.handleException(bv);
                return;
            }
            for (ValueHolder row : rows) {
                Listitem item = new Listitem();
                item.setValue(row);
                for (MetafieldId field : _table.getVisibleFields(null)) {
                    Object value = row.isFieldPresent(field) ? row.getFieldValue(field) : null;
                    item.appendChild(new Listcell(value == null ? "" : String.valueOf(value)));
                }
                _listbox.appendChild(item);
            }
        }
    }
}
