/* Stand-in for the platform's com.talbero.framework.zk.view.ZPopupLov, which is not in this tree. */
package com.talbero.framework.zk.view;

import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.lovs.search.MasterKeyLovSearchCriteria;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;

/**
 * A combo box listing the values of a LOV key (made by the bean "lovFactory"; a dynamic key lists its own entries);
 * items show the entries' labels and carry their typed values.
 */
public class ZPopupLov extends Combobox {

    private LovKey _lovKey;
    /** Told of the value whenever text is put on the box by code (setText); null for none. */
    private java.util.function.Consumer<Object> _textValueListener;
    private boolean _showing;

    /** A popup for the field: the given key's list, else the field's own list. */
    public static ZPopupLov newInstance(FieldUsage inFieldUsage, LovKey inLovKey) {
        ZPopupLov popup = new ZPopupLov();
        popup.setLovKey(inLovKey != null ? inLovKey : inFieldUsage.getLovKey());
        return popup;
    }

    public LovKey getLovKey() {
        return _lovKey;
    }

    /** Shows the entries of the key's list (when there is a request to ask for them). */
    public void setLovKey(LovKey inLovKey) {
        _lovKey = inLovKey;
        getItems().clear();
        RequestContext rc = PresentationContextUtils.getRequestContext();
        if (inLovKey == null || rc == null) {
            return;
        }
        Lov lov = ((LovFactory) PortalApplicationContext.getBean("lovFactory")).fetchLov(inLovKey, rc);
        Object query = inLovKey.getParameterMap().get(com.talbero.framework.presentation.lovs.key.LovKeyFactory.DOMAIN_QUERY_PARAM);
        if (lov == null && query instanceof com.talbero.framework.portal.query.DomainQuery) {
            // a key made from a query lists what the query finds
            lov = new com.talbero.framework.presentation.lovs.list.DomainQueryLov((com.talbero.framework.portal.query.DomainQuery) query,
                    com.talbero.framework.presentation.lovs.Style.STYLE_DEFAULT);
        }
        if (lov == null && inLovKey instanceof com.talbero.framework.presentation.lovs.key.DynamicLovKey) {
            com.talbero.framework.presentation.lovs.list.BasicLov entries = new com.talbero.framework.presentation.lovs.list.BasicLov();
            for (java.util.Map.Entry<String, java.io.Serializable> entry : ((com.talbero.framework.presentation.lovs.key.DynamicLovKey) inLovKey).getEntries().entrySet()) {
                entries.addLovEntry(new com.talbero.framework.presentation.lovs.value.LocalizedLovValue(entry.getKey(),
                        String.valueOf(entry.getValue()), entry.getValue()));
            }
            lov = entries;
        }
        if (lov == null) {
            return;
        }
        for (LovValue value : lov.getCollection(rc, new MasterKeyLovSearchCriteria(inLovKey.getParameterMap()))) {
            Comboitem item = appendItem(value.getLabel());
            item.setValue(value.getTypedValue());
        }
    }

    /** The value of the chosen entry; else the text typed (null when none). */
    public Object getSelectedValue() {
        Comboitem item = getSelectedEntry();
        return item != null ? item.getValue() : getText().isEmpty() ? null : getText();
    }

    /** The chosen entry, else the entry whose label is the text typed; null when none. */
    public Comboitem getSelectedEntry() {
        Comboitem item = getSelectedItem();
        for (int i = 0; item == null && i < getItemCount(); i++) {
            item = getText().equals(getItemAtIndex(i).getLabel()) ? getItemAtIndex(i) : null;
        }
        return item;
    }

    /** Shows inValue: the label of the entry holding it (compared as text too), else the value as text. */
    public void showValue(Object inValue) {
        _showing = true;
        try {
            for (Comboitem item : getItems()) {
                if (inValue != null && (inValue.equals(item.getValue()) || String.valueOf(inValue).equals(String.valueOf((Object) item.getValue())))) {
                    setSelectedItem(item);
                    return;
                }
            }
            setSelectedItem(null);
            super.setText(inValue == null ? "" : String.valueOf(inValue));
        } finally {
            _showing = false;
        }
    }

    /** Puts the text on the box, as if typed: the value it stands for (the entry with that label, else the text) is told on. */
    @Override
    public void setText(String inText) {
        super.setText(inText);
        if (!_showing && _textValueListener != null) {
            _textValueListener.accept(getSelectedValue());
        }
    }

    /** The listener told of the value when code puts text on the box. */
    public void setTextValueListener(java.util.function.Consumer<Object> inListener) {
        _textValueListener = inListener;
    }
}
