/*
 * Narrows the berth-marker name-and-type list widget to the berth whose key is in the form's
 * "berthGkey" attribute, after the base configuration has run. It adds a dependence on the
 * owning-berth field to the widget's list-key parameter map and sets the key back on the widget.
 * If the widget is absent, nothing changes.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.metafields.FieldDependence;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.ui.CarinaLovWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;

import java.io.Serializable;
import java.util.Map;

public class AnchorBerthMarkerFormController extends FormController {

    @Override
    @SuppressWarnings({"unchecked"})
    public void configure() {
        super.configure();
        Serializable owningBerthGkey = (Serializable)getAttribute("berthGkey");

        CarinaLovWidget widget = (CarinaLovWidget) getFormWidget(YardBizMetafield.BHM_NAME_AND_TYPE_LOV);
        if (widget != null) {
            LovKey widgetLovKey = widget.getLovKey();
            Map<Object, Object> params = widgetLovKey.getParameterMap();
            // Unlike the track and block controllers, the map is not cleared first, so parameters
            // already on the key stay alongside this dependence.
            params.put(new FieldDependence(null, null, YardField.BHM_OWNING_BERTH.getFieldId(), false, false), owningBerthGkey);
            widget.setLovKey(widgetLovKey);
        }
    }
}
