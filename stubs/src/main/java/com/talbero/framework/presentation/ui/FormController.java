/* Stand-in for the platform's com.talbero.framework.presentation.ui.FormController, which is not in this tree. */
package com.talbero.framework.presentation.ui;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.presentation.ui.command.DefaultSubmitCommand;
import com.talbero.framework.presentation.ui.command.IDoBeforeSubmitCommand;
import com.talbero.framework.presentation.ui.command.IDoSubmitCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener;
import com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener;
import com.talbero.framework.presentation.ui.message.MessageUtils;
import com.talbero.framework.presentation.ui.panel.DefaultCarinaPanelController;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Button;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;
import org.zkoss.zul.Window;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives a form: makes a widget per field of its variform definition, fills them from the entity being edited,
 * lets the subclass adjust them (configure, afterValuesAssigned, beforeRender), and on OK hands the entered values
 * (field changes) to the form's submit command - or to the "actionCommand" callback the opener gave.
 */
public class FormController implements IFormController {

    private static final PropertyKey REQUIRED_FIELD = PropertyKeyFactory.keyWithFormat("form.requiredField", "{0} is required");
    private static final PropertyKey UNLISTED_VALUE = PropertyKeyFactory.keyWithFormat("form.unlistedValue", "{0}: \"{1}\" is not in its list");
    private static final PropertyKey NOT_A_NUMBER = PropertyKeyFactory.keyWithFormat("form.notANumber", "{0}: \"{1}\" is not a number");

    private final Map<String, Object> _attributes = new HashMap<>();
    private final Map<MetafieldId, ICarinaWidget> _widgets = new LinkedHashMap<>();
    private final List<MetafieldId> _fieldsToIgnore = new ArrayList<>();
    /** The values read from the entity the form edits, by field: a widget whose value differs is a change. */
    private final Map<MetafieldId, Object> _storedValues = new HashMap<>();
    private VariformUiCommand.Definition _variform;
    private FormAction _formAction;
    private Serializable _entityGkey;
    private Window _window;
    private final FormButtonView _buttonView = new FormButtonView();
    private final FormUiProcessor _uiProcessor = new FormUiProcessor();

    @Override
    public Object getAttribute(String inName) {
        return _attributes.get(inName);
    }

    @Override
    public void setAttribute(String inName, Object inValue) {
        _attributes.put(inName, inValue);
    }

    public Map<String, Object> getAttributes() {
        return _attributes;
    }

    public VariformUiCommand.Definition getVariform() {
        return _variform;
    }

    public FormAction getFormAction() {
        return _formAction;
    }

    public void setFormAction(FormAction inFormAction) {
        _formAction = inFormAction;
    }

    public Serializable getEntityGkey() {
        return _entityGkey;
    }

    public void setEntityGkey(Serializable inEntityGkey) {
        _entityGkey = inEntityGkey;
    }

    public ICarinaWidget getFormWidget(MetafieldId inFieldId) {
        return _widgets.get(inFieldId);
    }

    public FormButtonView getFormButtonView() {
        return _buttonView;
    }

    public FormUiProcessor getFormUiProcessor() {
        return _uiProcessor;
    }

    /** The window the form is shown in (null before it is rendered). */
    public Window getParentWindow() {
        return _window;
    }

    /** Builds the form for the definition and attributes: widgets, values, hooks; returns the form's window. */
    public Window open(VariformUiCommand.Definition inVariform, Map<String, Object> inAttributes) {
        _variform = inVariform;
        _attributes.putAll(inAttributes);
        _entityGkey = (Serializable) inAttributes.get("entityGkey");
        Object action = inAttributes.get("formAction");
        Object source = inAttributes.get("source");
        if (_entityGkey == null && !FormAction.CREATE.equals(action) && source instanceof List && ((List<?>) source).size() == 1
                && isEntityKey((Serializable) ((List<?>) source).get(0))) {
            // a form opened on one selected entity (the command's source) edits it
            _entityGkey = (Serializable) ((List<?>) source).get(0);
        }
        _formAction = action instanceof FormAction ? (FormAction) action : _entityGkey == null ? FormAction.CREATE : FormAction.UPDATE;
        if (!initForm()) {
            return null;
        }
        for (VariformUiCommand.Field field : inVariform.getFields()) {
            MetafieldId id = MetafieldIdFactory.valueOf(field.getId());
            boolean hidden = field.isCreateOnly() && !FormAction.CREATE.equals(_formAction);
            FieldUsage usage = new FieldUsageImp(id, field.getLabel(), field.getLov() == null ? null : LovKeyFactory.valueOf(field.getLov()),
                    field.isRequired() && !hidden, hidden ? DisplayMode.HIDDEN : DisplayMode.EDITABLE);
            if (!includeField(usage)) {
                continue;
            }
            usage = configureField(usage);
            LovKey lovKey = usage.getLovKey() == null ? atomLovKey(id) : usage.getLovKey();
            CarinaWidget widget = lovKey == null ? new CarinaWidget(id, this) : new CarinaLovWidget(id, this, lovKey);
            widget.setRequired(usage.isRequired());
            widget.setEnabled(usage.getDisplayMode() == DisplayMode.EDITABLE && !FormAction.VIEW.equals(_formAction));
            widget.setVisible(usage.getDisplayMode() != DisplayMode.HIDDEN);
            _widgets.put(id, widget);
        }
        configure();
        if (_entityGkey != null) {
            try {
                ValueHolder values = fetchCurrentValues(_entityGkey);
                if (values instanceof ValueObject) {
                    for (Map.Entry<MetafieldId, ICarinaWidget> entry : _widgets.entrySet()) {
                        Object value = ((ValueObject) values).getFieldValue(entry.getKey());
                        _storedValues.put(entry.getKey(), value);
                        entry.getValue().setValue(value);
                    }
                }
            } catch (BizViolation bv) {
                MessageUtils.handleException(bv);
            }
        }
        afterValuesAssigned();
        _window = render();
        if (getAttribute("panelController") == null) {
            // a form included in a panel is rendered with the panel, which calls beforeRender once all its parts are made
            beforeRender();
        }
        return _window;
    }

    /** The class of the values of field inFieldId: the type its definition gives, else that of the entities' field (null if none). */
    public Class<?> getFieldValueClass(MetafieldId inFieldId) {
        Class<?> defined = getDefinedFieldClass(inFieldId);
        return defined != null ? defined : com.talbero.framework.persistence.HiberCache.getFieldClass(inFieldId.getFieldId());
    }

    /** The type the definition gives field inFieldId, null when it gives none. */
    private Class<?> getDefinedFieldClass(MetafieldId inFieldId) {
        for (VariformUiCommand.Field field : _variform.getFields()) {
            if (field.getId().equals(inFieldId.getFieldId()) && field.getType() != null) {
                return field.getType();
            }
        }
        return null;
    }

    /**
     * For a field of atoms that names no list: the list of its atom class's values (by description), as the platform's forms offer;
     * for a field its definition types as entities: the stored entities (by id where they have one, else by key); else null.
     */
    private LovKey atomLovKey(MetafieldId inFieldId) {
        Class<?> type = getFieldValueClass(inFieldId);
        if (getDefinedFieldClass(inFieldId) != null && HibernatingEntity.class.isAssignableFrom(type)) {
            Map<String, Serializable> entities = new java.util.LinkedHashMap<>();
            for (Object entity : HibernateApi.getInstance().findEntitiesByDomainQuery(com.talbero.framework.portal.QueryUtils.createDomainQuery(type.getSimpleName()))) {
                Serializable key = ((HibernatingEntity) entity).getPrimaryKey();
                Object id;
                try {
                    id = type.getMethod("getId").invoke(entity);
                } catch (ReflectiveOperationException e) {
                    id = key;
                }
                entities.put(String.valueOf(id), key);
            }
            return new com.talbero.framework.presentation.lovs.key.DynamicLovKey(type.getSimpleName(), entities);
        }
        if (type == null || !com.talbero.framework.util.AtomizedEnum.class.isAssignableFrom(type)) {
            return null;
        }
        Map<String, Serializable> atoms = new java.util.LinkedHashMap<>();
        for (Object atom : com.talbero.framework.util.AtomizedEnum.getEnumList(type)) {
            atoms.put(FrameworkPresentationUtils.getTranslation(((com.talbero.framework.util.AtomizedEnum) atom).getDescriptionPropertyKey()),
                    (Serializable) atom);
        }
        return new com.talbero.framework.presentation.lovs.key.DynamicLovKey(type.getSimpleName(), atoms);
    }

    /** Whether inKey is the key of an entity of the form's entity. */
    private boolean isEntityKey(Serializable inKey) {
        return inKey != null && _variform.getEntityName() != null && fetch(inKey, new ArrayList<>()) != null;
    }

    private Window render() {
        // a form included in a panel is part of the panel's view, not a dialog: no OK, Cancel or close of its own
        Object panel = getAttribute("panelController");
        boolean dialog = !(panel instanceof DefaultCarinaPanelController)
                || ((DefaultCarinaPanelController) panel).getCommandBelongingToSubPanel(_variform.getId()) == null;
        Window window = new Window(createFormViewTitle(), "normal", dialog);
        Grid grid = new Grid();
        Rows rows = new Rows();
        grid.appendChild(rows);
        for (VariformUiCommand.Field field : _variform.getFields()) {
            if (_uiProcessor.isRemoved(field.getTab())) {
                continue;
            }
            CarinaWidget widget = (CarinaWidget) _widgets.get(MetafieldIdFactory.valueOf(field.getId()));
            if (widget == null) {
                continue;
            }
            Row row = new Row();
            row.appendChild(new Label(field.getLabel() + (widget.isRequired() ? " *" : "")));
            row.appendChild(widget.getComponent());
            row.setVisible(widget.getComponent().isVisible());
            rows.appendChild(row);
        }
        window.appendChild(grid);
        Hlayout buttons = new Hlayout();
        Button ok = new Button("OK");
        ok.addEventListener(Events.ON_CLICK, e -> submit());
        Button cancel = new Button("Cancel");
        cancel.addEventListener(Events.ON_CLICK, e -> close());
        if (dialog) {
            buttons.appendChild(ok);
            buttons.appendChild(cancel);
        }
        for (Component extra : _buttonView.getButtons()) {
            buttons.appendChild(extra);
        }
        window.appendChild(buttons);
        _window = window;
        addDefaultButtons();
        configureButtonPane();
        return window;
    }

    /** The title of the form's window: the "title" attribute, else the definition's title. */
    public String createFormViewTitle() {
        Object title = getAttribute("title");
        return title != null ? String.valueOf(title) : _variform == null ? "" : _variform.getTitle();
    }

    /** Submits the entered values; returns the response (null when the values did not validate or the form only shows them). */
    @SuppressWarnings("unchecked")
    public BizResponse submit() {
        if (FormAction.VIEW.equals(_formAction)) {
            // a form opened to view only saves nothing
            return null;
        }
        FieldChanges changes;
        try {
            changes = getFieldChanges(true);
        } catch (BizViolation bv) {
            MessageUtils.handleException(bv);
            return null;
        }
        Object callback = getAttribute("actionCommand");
        if (callback instanceof IDialogCallback) {
            Map<String, Object> data = new HashMap<>(_attributes);
            data.put("formMetafieldList", changes);
            ((IDialogCallback<Map<String, Object>>) callback).process(data);
            close();
            return new BizResponse();
        }
        BizResponse response = null;
        // the submit is one unit of work of the store: a failed one is rolled back, the entities as they were
        HibernateApi.getInstance().beginUnitOfWork();
        try {
            if (_variform.getBeforeSubmitCommand() != null) {
                response = ((IDoBeforeSubmitCommand) PortalApplicationContext.getBean(_variform.getBeforeSubmitCommand()))
                        .execute(_attributes, _variform.getEntityName(), _entityGkey, changes);
            }
            if (response == null || !response.hasError()) {
                Object command = _variform.getSubmitCommand() == null ? new DefaultSubmitCommand()
                        : PortalApplicationContext.getBean(_variform.getSubmitCommand());
                if (command instanceof SubmitFormCommand) {
                    // the form's own submit action: saves with the form's attributes and shows its errors itself
                    Map<String, Object> attrs = new HashMap<>(_attributes);
                    attrs.put("controller", this);
                    response = ((SubmitFormCommand) command).submitForm(attrs, changes);
                } else {
                    response = ((IDoSubmitCommand) command).execute(_attributes, _variform.getEntityName(), _entityGkey, changes);
                }
            }
            if (response != null && !response.hasError()) {
                // the entities' own rules check what the submit saved, as the platform's flush does
                HibernateApi.getInstance().flush();
            }
        } catch (RuntimeException e) {
            // a failed save is the form's failure: shown like any refused submit, not thrown at the user
            response = new BizResponse();
            response.registerExceptions(e);
        } finally {
            HibernateApi.getInstance().endUnitOfWork(response == null || response.hasError());
        }
        ISubmitFormListener listener = createSubmitFormListener();
        boolean create = FormAction.CREATE.equals(_formAction);
        if (response.hasError()) {
            if (create) {
                listener.createFailed(this, response);
            } else {
                listener.updateFailed(this, response);
            }
        } else if (create) {
            listener.createSuccessful(this, response);
        } else {
            listener.updateSuccessful(this, response);
        }
        return response;
    }

    /**
     * The values of the widgets that changed (that differ from the values read from the entity; on create, those
     * with a value); with inValidate, a required widget left empty (no value or empty text) is a violation.
     */
    public FieldChanges getFieldChanges(boolean inValidate) throws BizViolation {
        FieldChanges changes = new FieldChanges();
        BizViolation violations = null;
        for (Map.Entry<MetafieldId, ICarinaWidget> entry : _widgets.entrySet()) {
            CarinaWidget widget = (CarinaWidget) entry.getValue();
            if (_fieldsToIgnore.contains(entry.getKey())) {
                continue;
            }
            String unlisted = widget instanceof CarinaLovWidget ? ((CarinaLovWidget) widget).getUnlistedText() : null;
            if (inValidate && unlisted != null) {
                violations = BizViolation.createFieldViolation(UNLISTED_VALUE, violations, entry.getKey(), fieldLabel(entry.getKey()), unlisted);
            } else if (inValidate && widget.getValue() instanceof String && isNumberType(widget.valueType())) {
                // typed text that is no number stays text (CarinaWidget.convert): refused, as the field takes numbers only
                violations = BizViolation.createFieldViolation(NOT_A_NUMBER, violations, entry.getKey(), fieldLabel(entry.getKey()), widget.getValue());
            } else if (inValidate && widget.isRequired() && (widget.getValue() == null || "".equals(widget.getValue()))) {
                violations = BizViolation.createFieldViolation(REQUIRED_FIELD,
                        violations, entry.getKey(), fieldLabel(entry.getKey()));
            }
            Object stored = _storedValues.get(entry.getKey());
            if (!java.util.Objects.equals(stored, widget.getValue())) {
                changes.setFieldChange(entry.getKey(), stored, widget.getValue());
            }
        }
        if (violations != null) {
            throw violations;
        }
        // a new child (attributes "masterRefFieldId", "masterRefFieldValue") belongs to its master
        Object master = getAttribute("masterRefFieldId");
        if (FormAction.CREATE.equals(_formAction) && master != null && getAttribute("masterRefFieldValue") != null) {
            MetafieldId field = master instanceof MetafieldId ? (MetafieldId) master : MetafieldIdFactory.valueOf(String.valueOf(master));
            if (!changes.hasFieldChange(field)) {
                changes.setFieldChange(field, getAttribute("masterRefFieldValue"));
            }
        }
        return changes;
    }

    /** Whether inType is a number type, which typed text is converted to (CarinaWidget.convert). */
    private static boolean isNumberType(Class<?> inType) {
        return inType == Long.class || inType == Integer.class || inType == Double.class;
    }

    /** The label the form shows for the field (its id when the definition gives none). */
    private String fieldLabel(MetafieldId inFieldId) {
        for (VariformUiCommand.Field field : _variform.getFields()) {
            if (field.getId().equals(inFieldId.getFieldId())) {
                return field.getLabel();
            }
        }
        return inFieldId.getFieldId();
    }

    /** Fields whose widgets are left out of the field changes from now on. */
    public void setFieldsToIgnore(MetafieldIdList inFields) {
        _fieldsToIgnore.clear();
        for (MetafieldId id : inFields) {
            _fieldsToIgnore.add(id);
        }
    }

    /** The fields read from the stored entity: those of the form's widgets. */
    public MetafieldIdList getMetafieldsToFetch() {
        MetafieldIdList list = new MetafieldIdList();
        for (MetafieldId id : _widgets.keySet()) {
            list.add(id);
        }
        return list;
    }

    /** The stored values of the entity the form edits. */
    public ValueHolder fetchCurrentValues(Serializable inEntityGkey) throws BizViolation {
        List<String> fields = new ArrayList<>();
        for (MetafieldId id : getMetafieldsToFetch()) {
            fields.add(id.getFieldId());
        }
        try {
            return fetch(inEntityGkey, fields);
        } catch (BizFailure e) {
            // the form has fields the entity does not hold (form-only fields, set by the controller): read the others
            List<String> held = new ArrayList<>();
            for (String field : fields) {
                try {
                    fetch(inEntityGkey, java.util.Collections.singletonList(field));
                    held.add(field);
                } catch (BizFailure notHeld) {
                    // left out
                }
            }
            return fetch(inEntityGkey, held);
        }
    }

    private ValueObject fetch(Serializable inEntityGkey, List<String> inFields) {
        return CrudDelegate.retrieveValueObjectForEntity(FrameworkPresentationUtils.getUserContext(), _variform.getEntityName(),
                inEntityGkey, inFields.toArray(new String[0]));
    }

    public ISubmitFormListener createSubmitFormListener() {
        return new DefaultCreateAndUpdateListener();
    }

    /** Closes the form's window and tells the listener the opener set as attribute "closeListener". */
    public void close() {
        if (_window != null) {
            _window.detach();
            _window = null;
            Object listener = getAttribute("closeListener");
            if (listener instanceof com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener) {
                ((com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener) listener)
                        .actionPerformed(new com.talbero.framework.presentation.ui.event.CarinaUIEvent(null));
            }
        }
        dispose();
    }

    /** Whether the form may open; a subclass refuses by answering false. */
    public boolean initForm() {
        return true;
    }

    /** Whether the form shows the field; every field of the definition by default. */
    protected boolean includeField(FieldUsage inFieldUsage) {
        return true;
    }

    /** Lets the subclass change how a field is used (return an OverriddenFieldUsage); unchanged by default. */
    protected FieldUsage configureField(FieldUsage inFieldUsage) {
        return inFieldUsage;
    }

    protected void configure() {
    }

    protected void afterValuesAssigned() {
    }

    public void beforeRender() {
    }

    protected void addDefaultButtons() {
    }

    protected void configureButtonPane() {
    }

    /** Makes the OK button usable only for a form with values (no-op: OK is always usable here). */
    protected void enableDefaultButtonEnablers() {
    }

    public void dispose() {
    }

    /** The form's extra buttons, each guarded by a user action. */
    public class FormButtonView {
        private final List<Component> _buttons = new ArrayList<>();

        public void addButton(UserAction inGuard, CarinaButton inButton, UserAction inAction) {
            if (FrameworkPresentationUtils.isGrantedBySecurity(inGuard, _variform == null ? null : _variform.getId())) {
                _buttons.add(inButton.getAdapterButton());
                if (_window != null) {
                    _window.getLastChild().appendChild(inButton.getAdapterButton());
                }
            }
        }

        List<Component> getButtons() {
            return _buttons;
        }
    }

    /** Changes the form's layout: tabs (groups of fields) can be removed. */
    public static class FormUiProcessor {
        private final List<String> _removedTabs = new ArrayList<>();

        public void removeTab(String inTabId) {
            _removedTabs.add(inTabId);
        }

        boolean isRemoved(String inTabId) {
            return inTabId != null && _removedTabs.contains(inTabId);
        }
    }
}
