/* Stand-in for the platform's com.talbero.framework.presentation.ui.CarinaWidget, which is not in this tree. */
package com.talbero.framework.presentation.ui;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Textbox;

import java.util.ArrayList;
import java.util.List;

/** A form field shown as a ZK text box; typed text is converted to the type of the field's values. */
public class CarinaWidget implements ICarinaWidget {

    private final MetafieldId _fieldId;
    private final FormController _parentFormController;
    private final List<AbstractCarinaFormValueListener> _listeners = new ArrayList<>();
    private Object _value;
    private boolean _required;
    private Component _component;

    public CarinaWidget(MetafieldId inFieldId, FormController inParentFormController) {
        _fieldId = inFieldId;
        _parentFormController = inParentFormController;
    }

    public MetafieldId getFieldId() {
        return _fieldId;
    }

    public FormController getParentFormController() {
        return _parentFormController;
    }

    @Override
    public Object getValue() {
        return _value;
    }

    @Override
    public void setValue(Object inValue) {
        Object old = _value;
        _value = inValue;
        refreshComponent();
        if (old == null ? inValue != null : !old.equals(inValue)) {
            CarinaFormValueEvent event = new CarinaFormValueEvent(this, old, inValue);
            for (AbstractCarinaFormValueListener listener : new ArrayList<>(_listeners)) {
                listener.valueChanged(event);
            }
        }
    }

    @Override
    public String getUiValue() {
        return _value == null ? "" : String.valueOf(_value);
    }

    @Override
    public void setEnabled(boolean inEnabled) {
        Component c = getComponent();
        if (c instanceof org.zkoss.zul.impl.InputElement) {
            ((org.zkoss.zul.impl.InputElement) c).setDisabled(!inEnabled);
        }
    }

    @Override
    public void setRequired(boolean inRequired) {
        _required = inRequired;
    }

    public boolean isRequired() {
        return _required;
    }

    @Override
    public void setVisible(boolean inVisible) {
        getComponent().setVisible(inVisible);
    }

    @Override
    public void addFormValueListener(AbstractCarinaFormValueListener inListener) {
        _listeners.add(inListener);
    }

    /** The ZK component showing the value, made on first use. */
    public Component getComponent() {
        if (_component == null) {
            _component = createComponent();
            refreshComponent();
        }
        return _component;
    }

    /** Whether the component has been made. */
    protected boolean isComponentMade() {
        return _component != null;
    }

    /** Makes the component anew (to be shown in place of the old one), keeping whether it is enabled and visible. */
    protected void remakeComponent() {
        Component old = _component;
        _component = null;
        Component made = getComponent();
        if (old != null) {
            made.setVisible(old.isVisible());
            if (old instanceof org.zkoss.zul.impl.InputElement && made instanceof org.zkoss.zul.impl.InputElement) {
                ((org.zkoss.zul.impl.InputElement) made).setDisabled(((org.zkoss.zul.impl.InputElement) old).isDisabled());
            }
        }
    }

    protected Component createComponent() {
        final Textbox box = new Textbox();
        box.addEventListener(Events.ON_CHANGE, e -> setValue(convert(box.getValue())));
        return box;
    }

    protected void refreshComponent() {
        if (_component instanceof Textbox) {
            ((Textbox) _component).setValue(getUiValue());
        }
    }

    /**
     * Text typed by the user, as a value of the field's type (from the field's definition, else the entities' field;
     * a reference to an entity is held as the entity's key; when neither gives one: the type the field held so far).
     */
    protected Object convert(String inText) {
        if (inText == null || inText.isEmpty()) {
            return null;
        }
        Class<?> type = valueType();
        try {
            if (type == Long.class || type != null && com.talbero.framework.persistence.HibernatingEntity.class.isAssignableFrom(type)) {
                return Long.valueOf(inText.trim());
            } else if (type == Integer.class) {
                return Integer.valueOf(inText.trim());
            } else if (type == Double.class) {
                return Double.valueOf(inText.trim());
            } else if (type == Boolean.class) {
                return Boolean.valueOf(inText.trim());
            }
        } catch (NumberFormatException e) {
            return inText;
        }
        return inText;
    }

    /** The type of the field's values, a primitive one wrapped (see convert). */
    Class<?> valueType() {
        Class<?> type = _parentFormController == null || _parentFormController.getVariform() == null ? null
                : _parentFormController.getFieldValueClass(_fieldId);
        type = type == null && _value != null ? _value.getClass() : type;
        return type != null && type.isPrimitive() ? java.lang.invoke.MethodType.methodType(type).wrap().returnType() : type;
    }
}
