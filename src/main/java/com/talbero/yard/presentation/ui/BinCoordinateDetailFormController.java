/*
 * Adjusts the bin coordinate detail form after its values are assigned. On update, the sequence
 * widget is disabled so an existing entry's sequence cannot be edited. On create, the X and Y
 * coordinate widgets are hidden. Any other form action leaves the form as it is, and a widget
 * missing from the form is skipped.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.spatial.web.SpatialGuiMetafield;
import com.talbero.yard.YardBizMetafield;

public class BinCoordinateDetailFormController extends FormController {
    @Override
    public void afterValuesAssigned() {
        FormAction formAction = getFormAction();
        if (formAction.equals(FormAction.UPDATE)) {
            ICarinaWidget bcdSequenceWidget = getFormWidget(SpatialGuiMetafield.BCD_SEQUENCE);
            if (bcdSequenceWidget != null) {
                bcdSequenceWidget.setEnabled(false);
            }
        } else if (formAction.equals(FormAction.CREATE)) {
            ICarinaWidget bcdXCoordWidget = getFormWidget(YardBizMetafield.BCD_X_COORD);
            if (bcdXCoordWidget != null) {
                bcdXCoordWidget.setVisible(false);
            }
            ICarinaWidget bcdYCoordWidget = getFormWidget(YardBizMetafield.BCD_Y_COORD);
            if (bcdYCoordWidget != null) {
                bcdYCoordWidget.setVisible(false);
            }
        }
    }
}
