/* Stand-in for the platform's com.talbero.framework.presentation.ui.CarinaLovWidget, which is not in this tree. */
package com.talbero.framework.presentation.ui;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.zk.view.ZPopupLov;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Events;

/**
 * A form field whose value is picked from the list of values of its LOV key, shown as a ZPopupLov: it shows the
 * picked entry's label and holds its typed value (a text value is converted to the field's type).
 */
public class CarinaLovWidget extends CarinaWidget implements ICarinaLovWidget {

    private LovKey _lovKey;
    private String _unlistedText;

    public CarinaLovWidget(MetafieldId inFieldId, FormController inParentFormController, LovKey inLovKey) {
        super(inFieldId, inParentFormController);
        _lovKey = inLovKey;
    }

    @Override
    public LovKey getLovKey() {
        return _lovKey;
    }

    @Override
    public void setLovKey(LovKey inLovKey) {
        _lovKey = inLovKey;
        if (!isComponentMade()) {
            return;
        }
        if (getComponent().getParent() == null) {
            // not shown yet: a fresh list for the new key (a ZK component leaves its parent only in a running web app)
            remakeComponent();
        } else if (getComponent() instanceof ZPopupLov) {
            ((ZPopupLov) getComponent()).setLovKey(inLovKey);
            refreshComponent();
        }
    }

    @Override
    protected Component createComponent() {
        final ZPopupLov lov = new ZPopupLov();
        lov.setLovKey(_lovKey);
        lov.addEventListener(Events.ON_CHANGE, e -> setPickedValue(lov.getSelectedValue()));
        lov.setTextValueListener(this::setPickedValue);
        return lov;
    }

    /**
     * Takes the value picked or typed in the list: an entry's value; text that is no entry's label only for a field of text
     * (else the field holds no value and keeps the text to be refused when the form is submitted); for a field of text,
     * an atom entry's value as text.
     */
    private void setPickedValue(Object inValue) {
        Class<?> type = getParentFormController() == null || getParentFormController().getVariform() == null ? null
                : getParentFormController().getFieldValueClass(getFieldId());
        String unlisted = inValue instanceof String && type != String.class && ((ZPopupLov) getComponent()).getSelectedEntry() == null ? (String) inValue : null;
        setValue(unlisted != null ? null : inValue instanceof String ? convert((String) inValue)
                : type == String.class && inValue instanceof com.talbero.framework.util.AtomizedEnum ? String.valueOf(inValue) : inValue);
        if (unlisted != null) {
            _unlistedText = unlisted;
            ((ZPopupLov) getComponent()).showValue(unlisted);
        }
    }

    @Override
    public void setValue(Object inValue) {
        _unlistedText = null;
        super.setValue(inValue);
    }

    /** The text typed that is no entry's label (and that the field does not take), null if none. */
    public String getUnlistedText() {
        return _unlistedText;
    }

    /** The text the list shows: the picked entry's label. */
    @Override
    public String getUiValue() {
        return getComponent() instanceof ZPopupLov ? ((ZPopupLov) getComponent()).getText() : super.getUiValue();
    }

    @Override
    protected void refreshComponent() {
        if (getComponent() instanceof ZPopupLov) {
            ((ZPopupLov) getComponent()).showValue(getValue());
        }
    }
}
