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

/** A combo box listing the values of a LOV key (made by the bean "lovFactory"); items carry the entries' values. */
public class ZPopupLov extends Combobox {

    private LovKey _lovKey;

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
        if (lov == null) {
            return;
        }
        for (LovValue value : lov.getCollection(rc, new MasterKeyLovSearchCriteria(inLovKey.getParameterMap()))) {
            Comboitem item = appendItem(value.getLabel());
            item.setValue(value.getValue());
        }
    }

    /** The value of the chosen entry; else the text typed (null when none). */
    public Object getSelectedValue() {
        Comboitem item = getSelectedItem();
        return item != null ? item.getValue() : getText().isEmpty() ? null : getText();
    }
}
