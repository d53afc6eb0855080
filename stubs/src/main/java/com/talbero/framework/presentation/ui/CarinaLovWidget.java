/* Stand-in for the platform's com.talbero.framework.presentation.ui.CarinaLovWidget, which is not in this tree. */
package com.talbero.framework.presentation.ui;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.zk.view.ZPopupLov;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Events;

/** A form field whose value is picked from the list of values of its LOV key, shown as a ZPopupLov. */
public class CarinaLovWidget extends CarinaWidget implements ICarinaLovWidget {

    private LovKey _lovKey;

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
        }
    }

    @Override
    protected Component createComponent() {
        final ZPopupLov lov = new ZPopupLov();
        lov.setLovKey(_lovKey);
        lov.addEventListener(Events.ON_CHANGE, e -> setValue(lov.getSelectedValue()));
        return lov;
    }

    @Override
    protected void refreshComponent() {
        if (getComponent() instanceof ZPopupLov) {
            ((ZPopupLov) getComponent()).setText(getUiValue());
        }
    }
}
