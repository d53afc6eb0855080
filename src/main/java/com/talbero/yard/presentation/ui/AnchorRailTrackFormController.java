/*
 * Form controller for rail tracks on a track plan, keyed by the "trackPlanGkey" attribute.
 * configure filters the child-bin list widget to the plan's children of subtype "TPT", replacing
 * any earlier parameters. After values are assigned, afterValuesAssigned asks YardEditorUtils
 * whether the plan's track spots are relative. If they are, it hides the spot-length field and
 * drops its required flag.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.metafields.FieldDependence;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.ui.CarinaLovWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.presentation.YardEditorUtils;

import java.io.Serializable;
import java.util.Map;

import org.apache.log4j.Logger;

public class AnchorRailTrackFormController extends FormController {

    @Override
    @SuppressWarnings({"unchecked"})
    public void configure() {
        super.configure();
        final Serializable trackPlanGkey = (Serializable)getAttribute("trackPlanGkey");

        CarinaLovWidget widget = (CarinaLovWidget) getFormWidget(YardBizMetafield.YARD_MODEL_CHILD_ABSTRACT_BIN_LOV);
        if (widget != null) {
            // The widget's own key's parameters are cleared so only this form's parent and subtype
            // filters apply.
            LovKey widgetLovKey = widget.getLovKey();
            Map<Object, Object> params = widgetLovKey.getParameterMap();
            params.clear();
            params.put(new FieldDependence(null, null, BinField.ABN_PARENT_BIN.getFieldId(), false, false), trackPlanGkey);
            // Clearing first leaves exactly two filters: parent bin equal to the plan key and
            // subtype "TPT".
            params.put(new FieldDependence(null, null, BinField.ABN_SUB_TYPE.getFieldId(), false, false), "TPT");
            widget.setLovKey(widgetLovKey);
        }
    }

    @Override
    public void afterValuesAssigned() {
        // Read again from the attributes; configure stores nothing in a field for this method to
        // reuse.
        final Serializable trackPlanGkey = (Serializable) getAttribute("trackPlanGkey");
        final boolean isTrackSpotRelative = YardEditorUtils.isTrackSpotRelative(trackPlanGkey);
        if (isTrackSpotRelative) {
            ICarinaWidget spotLengthWidget = getFormWidget(YardBizMetafield.TPS_SPOT_LENGTH);
            if (spotLengthWidget != null) {
                // Both flags change together, because hiding alone would leave the field marked
                // required.
                spotLengthWidget.setRequired(false);
                spotLengthWidget.setVisible(false);
            } else {
                // When the field is missing, only a warning is logged and the form continues
                // without error.
                LOGGER.warn("configureView: tpsSpotLength is null. Field 'tpsSpotLength' might be missing from the variform definition");
            }
        }
    }

    private static final Logger LOGGER = Logger.getLogger(AnchorRailTrackFormController.class);
}
