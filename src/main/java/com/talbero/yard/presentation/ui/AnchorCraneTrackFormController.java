/*
 * Limits the child-bin list widget to bins whose parent is the track plan in the "trackPlanGkey"
 * attribute and whose subtype is "YCT". configure runs the base configuration before looking up
 * the widget. The key's parameter map is cleared, refilled with the two dependences and set back
 * on the widget; a missing widget is skipped.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.metafields.FieldDependence;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.ui.CarinaLovWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardBizMetafield;

import java.io.Serializable;
import java.util.Map;

import org.apache.log4j.Logger;

public class AnchorCraneTrackFormController extends FormController {

    @Override
    @SuppressWarnings({"unchecked"})
    public void configure() {
        super.configure();
        Serializable trackPlanGkey = (Serializable)getAttribute("trackPlanGkey");

        CarinaLovWidget widget = (CarinaLovWidget) getFormWidget(YardBizMetafield.YARD_MODEL_CHILD_ABSTRACT_BIN_LOV);
        if (widget != null) {
            // The widget's own list key is filtered, so no other form or session shares it. Its map
            // is cleared first so only this form's filters apply.
            LovKey widgetLovKey = widget.getLovKey();
            Map<Object, Object> params = widgetLovKey.getParameterMap();
            params.clear();
            params.put(new FieldDependence(null, null, BinField.ABN_PARENT_BIN.getFieldId(), false, false), trackPlanGkey);
            // The subtype filter is the fixed code "YCT"; the rail-track controller follows the
            // same steps with "TPT".
            params.put(new FieldDependence(null, null, BinField.ABN_SUB_TYPE.getFieldId(), false, false), "YCT");

            widget.setLovKey(widgetLovKey);
        }
    }

    private static final Logger LOGGER = Logger.getLogger(AnchorCraneTrackFormController.class);
}
