/*
 * Keeps a yard block view's time frame selector in step with the graphic it controls. configure
 * registers a value listener on the time frame list-of-values widget, and beforeRender resets that
 * widget to the current time frame before rendering. On a change, the listener climbs from this
 * form's "parent" command to its panel controller. Depending on the panel's "variformId", it hands
 * the chosen TimeFrame to either the block graphic's controller or the section graphic's
 * controller. Nothing is registered or reset when the form has no time frame widget.
 */
package com.talbero.ngpc.presentation;

import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.ui.panel.DefaultCarinaPanelController;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.ngpc.presentation.controller.YardBlockViewController;
import com.talbero.ngpc.presentation.controller.YardSectionViewController;
import com.talbero.yard.web.YardGuiMetafield;

import java.util.Objects;

public class YardBlockViewControlsController extends FormController {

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
            tfw.setValue(TimeFrame.CURRENT.toString());
        }
    }

    private void createLovListeners() {
        final ICarinaWidget timeFrameWidget = getFormWidget(YardGuiMetafield.TIMEFRAME_LOV);
        if (timeFrameWidget != null) {
            timeFrameWidget.addFormValueListener((new AbstractCarinaFormValueListener() {
                @Override
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    // An empty selection falls back to CURRENT; valueOf throws
                    // IllegalArgumentException for any string that is not a TimeFrame constant
                    // name.
                    String timeFrameS = (String) timeFrameWidget.getValue();
                    if (timeFrameS == null) {
                        timeFrameS = TimeFrame.CURRENT.name();
                    }
                    TimeFrame timeFrame = TimeFrame.valueOf(timeFrameS);

                    // The instanceof checks make the listener do nothing when the form has no
                    // parent command or the command's controller is not a panel controller.
                    if (YardBlockViewControlsController.this.getAttribute("parent") instanceof VariformUiCommand) {
                        VariformUiCommand command = (VariformUiCommand) YardBlockViewControlsController.this.getAttribute("parent") ;
                        if (command.getAttribute("controller") instanceof DefaultCarinaPanelController) {
                            DefaultCarinaPanelController panel = (DefaultCarinaPanelController) command.getAttribute("controller");
                            // For YARD_BLOCK_PANEL the update is skipped when the block graphic
                            // sub-panel, or a block view controller in it, is missing.
                            if(panel.getAttribute("variformId").equals("YARD_BLOCK_PANEL")) {
                                VariformUiCommand commandBelongingToSubPanel = panel.getCommandBelongingToSubPanel("YARD_BLOCK_GRAPHIC");
                                if (commandBelongingToSubPanel != null && commandBelongingToSubPanel.getAttribute("controller") instanceof YardBlockViewController) {
                                    YardBlockViewController c = (YardBlockViewController) commandBelongingToSubPanel.getAttribute("controller");
                                    c.setTimeFrame(timeFrame);
                                }
                            } else {
                                // Any other panel id is treated as hosting a section graphic;
                                // requireNonNull throws NullPointerException when that sub-panel
                                // command is absent.
                                YardSectionViewController c = (YardSectionViewController) Objects.requireNonNull(panel.getCommandBelongingToSubPanel("YARD_SECTION_GRAPHIC")).getAttribute("controller");
                                c.setTimeFrame(timeFrame);
                            }
                        }
                    }
                }
            }));
        }


    }

}
