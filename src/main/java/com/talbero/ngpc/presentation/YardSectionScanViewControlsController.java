/*
 * Drives the section scan view's controls form, which has a time frame selector and a unit icon
 * format selector. beforeRender seeds the time frame from the parent command's "timeframe"
 * attribute, falling back to CURRENT, and sets the icon format to equipment id. configure
 * registers one listener for each selector. Each listener finds the panel controller through the
 * widget's parent form controller and its "parent" command, then pushes the parsed value to the
 * YardSectionScanViewController of the YARD_SECTION_SCAN_GRAPHIC sub-panel. A selector that is
 * missing from the form is skipped.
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
import com.talbero.inventory.business.atoms.IconFormatEnum;
import com.talbero.ngpc.presentation.controller.YardSectionScanViewController;
import com.talbero.yard.web.YardGuiMetafield;

import org.apache.log4j.Logger;

/**
 * Section view form controller
 *
 *
 *
 */
public class YardSectionScanViewControlsController extends FormController {

    @Override
    protected void configure() {
        super.configure();
        createLovListeners();
    }

    @Override
    public void beforeRender() {
        super.beforeRender();
        final ICarinaWidget timeFrameWidget = getFormWidget(YardGuiMetafield.TIMEFRAME_LOV);
        if (timeFrameWidget != null) {
            // The parent command is reached through the widget's own form controller, and the cast
            // requires the time frame widget to be a CarinaLovWidget.
            VariformUiCommand parentCommand = (VariformUiCommand) ((CarinaLovWidget) timeFrameWidget).getParentFormController().getAttribute("parent");
            if (parentCommand != null) {
                // When the attribute is set, the parent window's time frame carries into this
                // view; for example, a parent holding a TimeFrame shows that constant's name in
                // the selector.
                TimeFrame parentTimeFrame = (TimeFrame) parentCommand.getAttribute("timeframe");

                if (parentTimeFrame == null) {
                    LOGGER.debug("Parent window's time frame is not set, setting time frame to current");
                    timeFrameWidget.setValue(TimeFrame.CURRENT.name());
                } else {
                    timeFrameWidget.setValue(parentTimeFrame.name());
                }
            }
        }

        // The icon format starts at equipment id on every render, whatever the time frame.
        ICarinaWidget icfw = getFormWidget(YardGuiMetafield.UFV_ICON_FORMAT_LOV);
        if (icfw != null) {
            icfw.setValue(IconFormatEnum.EQUIPMENT_ID.getName());
        }
    }

    private void createLovListeners() {
        final ICarinaWidget timeFrameWidget = getFormWidget(YardGuiMetafield.TIMEFRAME_LOV);
        if (timeFrameWidget != null) {
            timeFrameWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    // A null selection means CURRENT; any other value must be an exact TimeFrame
                    // constant name for valueOf to succeed.
                    String timeFrameS = (String) timeFrameWidget.getValue();
                    if (timeFrameS == null) {
                        timeFrameS = TimeFrame.CURRENT.name();
                    }

                    TimeFrame  timeFrame = TimeFrame.valueOf(timeFrameS);

                    VariformUiCommand command = (VariformUiCommand) ((CarinaLovWidget) timeFrameWidget).getParentFormController().getAttribute("parent");
                    DefaultCarinaPanelController panel =  (DefaultCarinaPanelController) command.getAttribute("controller");
                    // Only a YARD_SECTION_SCAN_PANEL gets the update; under any other panel id the
                    // listener returns without changing anything.
                    if (!(panel.getAttribute("variformId").equals("YARD_SECTION_SCAN_PANEL"))) {
                        return;
                    }
                    // A missing scan graphic sub-panel is passed over with no update.
                    VariformUiCommand subPanelCommand = panel.getCommandBelongingToSubPanel("YARD_SECTION_SCAN_GRAPHIC");
                    if (subPanelCommand != null) {
                        YardSectionScanViewController yardSectionScanViewController = (YardSectionScanViewController) subPanelCommand.getAttribute("controller");
                        yardSectionScanViewController.setTimeFrame(timeFrame);
                    }
                }

            });
        }
        final ICarinaWidget ufvIconFormatWidget = getFormWidget(YardGuiMetafield.UFV_ICON_FORMAT_LOV);
        if (ufvIconFormatWidget != null) {
            ufvIconFormatWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    // A null selection falls back to STANDARD, not to the equipment id value that
                    // beforeRender sets.
                    String iconFormatString = (String) ufvIconFormatWidget.getValue();
                    if (iconFormatString == null) {
                        iconFormatString = IconFormatEnum.STANDARD.getName();
                    }
                    IconFormatEnum iconFormat = IconFormatEnum.getEnum(iconFormatString);

                    VariformUiCommand command = (VariformUiCommand) ((CarinaLovWidget) ufvIconFormatWidget).getParentFormController().getAttribute("parent");
                    DefaultCarinaPanelController panel =  (DefaultCarinaPanelController) command.getAttribute("controller");
                    // Unlike the time frame listener, this one checks neither the panel id nor
                    // whether the scan graphic sub-panel exists before it uses its controller.
                    YardSectionScanViewController c = (YardSectionScanViewController) panel.getCommandBelongingToSubPanel("YARD_SECTION_SCAN_GRAPHIC").getAttribute("controller");
                    c.setUfvIconFormat(iconFormat);
                }
            });
        }
    }

    private static final Logger LOGGER = Logger.getLogger(YardSectionScanViewControlsController.class);


}
