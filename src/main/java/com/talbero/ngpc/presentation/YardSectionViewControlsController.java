/*
 * Drives the section view's controls form, with a time frame selector and a unit icon format
 * selector. beforeRender seeds the time frame from the parent command's "timeframe" attribute, or
 * CURRENT when that attribute is unset, and sets the icon format to equipment id. configure
 * registers a listener for each selector, and each listener reaches the panel controller through
 * the widget's parent form controller and "parent" command. Time frame changes go to the block
 * graphic under a YARD_BLOCK_PANEL and to the section graphic otherwise. Icon format changes
 * always go to the section graphic.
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
import com.talbero.ngpc.presentation.controller.YardBlockViewController;
import com.talbero.ngpc.presentation.controller.YardSectionViewController;
import com.talbero.yard.web.YardGuiMetafield;

import org.apache.log4j.Logger;

/**
 * Section view form controller
 *
 *
 *
 */
public class YardSectionViewControlsController extends FormController {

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
            // The cast requires the time frame widget to be a CarinaLovWidget; without a parent
            // command, the widget keeps whatever value it already had.
            VariformUiCommand parentCommand = (VariformUiCommand) ((CarinaLovWidget) tfw).getParentFormController().getAttribute("parent");
            if (parentCommand != null) {
                // For example, a parent command holding a TimeFrame shows that constant's name in
                // the selector, so the section view opens on the parent window's time frame.
                TimeFrame parentTimeFrame = (TimeFrame) parentCommand.getAttribute("timeframe");

                if (parentTimeFrame == null) {
                    LOGGER.debug("Parent window's time frame is not set, setting time frame to current");
                    tfw.setValue(TimeFrame.CURRENT.name());
                } else {
                    tfw.setValue(parentTimeFrame.name());
                }
            }
        }
        ICarinaWidget icfw = getFormWidget(YardGuiMetafield.UFV_ICON_FORMAT_LOV);
        // The icon format is reset to equipment id on each render, apart from the time frame
        // handling.
        if(icfw != null) {
            icfw.setValue(IconFormatEnum.EQUIPMENT_ID.getName());
        }
    }

    private void createLovListeners() {
        final ICarinaWidget timeFrameWidget = getFormWidget(YardGuiMetafield.TIMEFRAME_LOV);
        if (timeFrameWidget != null) {
            timeFrameWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    String timeFrameS = (String) timeFrameWidget.getValue();
                    // A null selection maps to CURRENT; valueOf throws IllegalArgumentException
                    // unless the value is an exact TimeFrame constant name.
                    if (timeFrameS == null) {
                        timeFrameS = TimeFrame.CURRENT.name();
                    }
                    TimeFrame  timeFrame = TimeFrame.valueOf(timeFrameS);
                    VariformUiCommand command = (VariformUiCommand) ((CarinaLovWidget) timeFrameWidget).getParentFormController().getAttribute("parent");
                    DefaultCarinaPanelController panel =  (DefaultCarinaPanelController) command.getAttribute("controller");
                    // Holds whichever sub-panel command the panel id selects below; if that
                    // sub-panel is not found, it stays null and no controller is updated.
                    VariformUiCommand subPanelCommand = null;

                    // The same controls form serves both block and section panels, so the panel's
                    // "variformId" decides which graphic controller receives the time frame.
                    if(panel.getAttribute("variformId").equals("YARD_BLOCK_PANEL")) {
                        subPanelCommand = panel.getCommandBelongingToSubPanel("YARD_BLOCK_GRAPHIC");
                        if (subPanelCommand != null) {
                            YardBlockViewController yardBlockViewController = (YardBlockViewController) subPanelCommand.getAttribute("controller");
                            yardBlockViewController.setTimeFrame(timeFrame);
                        }
                    }
                    else {
                        // Any id other than YARD_BLOCK_PANEL is treated as a section panel.
                        subPanelCommand = panel.getCommandBelongingToSubPanel("YARD_SECTION_GRAPHIC");
                        if (subPanelCommand != null) {
                            YardSectionViewController yardSectionViewController = (YardSectionViewController) subPanelCommand.getAttribute("controller");
                            yardSectionViewController.setTimeFrame(timeFrame);
                        }
                    }
                }
            });
        }
        final ICarinaWidget ufvIconFormatWidget = getFormWidget(YardGuiMetafield.UFV_ICON_FORMAT_LOV);
        if (ufvIconFormatWidget != null) {
            ufvIconFormatWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    String iconFormatString = (String) ufvIconFormatWidget.getValue();
                    // A null selection falls back to STANDARD, which differs from the equipment id
                    // value set in beforeRender.
                    if(iconFormatString == null) {
                        iconFormatString = IconFormatEnum.STANDARD.getName();
                    }
                    IconFormatEnum iconFormat = IconFormatEnum.getEnum(iconFormatString);
                    VariformUiCommand command = (VariformUiCommand) ((CarinaLovWidget) ufvIconFormatWidget).getParentFormController().getAttribute("parent");
                    DefaultCarinaPanelController panel =  (DefaultCarinaPanelController) command.getAttribute("controller");
                    // The icon format is always sent to the section graphic controller, whatever
                    // the panel id, and the sub-panel lookup is used directly without the null
                    // check that the time frame listener makes.
                    YardSectionViewController c = (YardSectionViewController) panel.getCommandBelongingToSubPanel("YARD_SECTION_GRAPHIC").getAttribute("controller");
                    c.setUfvIconFormat(iconFormat);
                }
            });
        }
    }

    private static final Logger LOGGER = Logger.getLogger(YardSectionViewControlsController.class);


}
