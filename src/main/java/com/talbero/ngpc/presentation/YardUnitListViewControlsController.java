/*
 * Keeps the unit list view's time frame selector and its live unit table in step. beforeRender
 * copies the parent command's "timeframe" attribute into the selector, or CURRENT when the
 * attribute is unset. configure registers a listener that parses each new selection and hands it
 * to the UnitLiveTableController of the TABLE_LIVE_UNITS_NO_HEADER sub-panel. Both steps do
 * nothing when the form has no time frame widget.
 */
package com.talbero.ngpc.presentation;

import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.CarinaLovWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.ui.panel.DefaultCarinaPanelController;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.yard.web.YardGuiMetafield;
import com.talbero.yard.zk.view.table.controller.UnitLiveTableController;

public class YardUnitListViewControlsController extends FormController {

    @Override
    protected void configure() {
        super.configure();
        createLovListeners();
    }

    @Override
    public void beforeRender() {
        super.beforeRender();
        ICarinaWidget tfw = getFormWidget(YardGuiMetafield.TIMEFRAME_LOV);
        if(tfw != null) {
            // Unlike the section controls, this reads the parent command's attribute directly and
            // so needs the parent command to exist.
            VariformUiCommand command = (VariformUiCommand) ((CarinaLovWidget) tfw).getParentFormController().getAttribute("parent");
            TimeFrame parentTimeFrame = (TimeFrame) command.getAttribute("timeframe");
            if (parentTimeFrame == null) {
                tfw.setValue(TimeFrame.CURRENT.name());
            } else {
                tfw.setValue(parentTimeFrame.name());
            }
        }
    }

    private void createLovListeners() {
        final ICarinaWidget timeFrameWidget = getFormWidget(YardGuiMetafield.TIMEFRAME_LOV);
        if (timeFrameWidget != null) {
            timeFrameWidget.addFormValueListener((new AbstractCarinaFormValueListener() {
                @Override
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    String timeFrameS = (String) timeFrameWidget.getValue();
                    // An empty selection becomes CURRENT; valueOf needs an exact TimeFrame
                    // constant name.
                    if (timeFrameS == null) {
                        timeFrameS = TimeFrame.CURRENT.name();
                    }
                    TimeFrame timeFrame = TimeFrame.valueOf(timeFrameS);
                    VariformUiCommand command = (VariformUiCommand) ((CarinaLovWidget) timeFrameWidget).getParentFormController().getAttribute("parent");
                    DefaultCarinaPanelController panel =  (DefaultCarinaPanelController) command.getAttribute("controller");

                    // The table sub-panel is taken from whatever panel controller the parent
                    // command holds, with no check of its variformId.
                    UnitLiveTableController unitLiveTableController = (UnitLiveTableController) panel.getCommandBelongingToSubPanel("TABLE_LIVE_UNITS_NO_HEADER").getAttribute("controller");
                    unitLiveTableController.setTimeFrame(timeFrame);
                }
            }));
        }
    }


}
