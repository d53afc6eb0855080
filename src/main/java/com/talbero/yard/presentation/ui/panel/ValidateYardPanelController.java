/*
 * Panel controller for yard validation. After the framework builds its components, it looks up the
 * controllers of four sub-panels by command id and keeps them in fields exposed through getters.
 * Each lookup asks for the command belonging to a named sub-panel and stores its controller
 * attribute only if both exist, so a field stays null when its sub-panel or controller is absent.
 * Once all lookups are done, the messages form controller is told to refresh its messages.
 */
package com.talbero.yard.presentation.ui.panel;

import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.panel.DefaultCarinaPanelController;
import com.talbero.framework.presentation.ui.table.ITableController;
import com.talbero.yard.presentation.ui.YardModelMessageWidgetChildFormController;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ValidateYardPanelController extends DefaultCarinaPanelController {
    private YardModelMessageWidgetChildFormController _validateYardFormController;
    private ITableController _stkBlkObsoleteBinNameTableController;
    private ITableController _sectionObsoleteBinNameTableController;
    private ITableController _blockNameSchemeTableController;

    @Override
    public Object createComponents(@NotNull String inVariformId, @NotNull Map<String, Object> inArguments) {
        Object components = super.createComponents(inVariformId, inArguments);
        setValidateYardPanelController();
        setStkBlkObsoleteBinNameTableController();
        setSectionObsoleteBinNameTableController();
        setBlockNameSchemeController();
        // This call depends on the messages form lookup having succeeded; if no controller was
        // found, the field is still null here.
        _validateYardFormController.refreshMessages();
        return components;
    }

    /**
     * Like the other getters, this returns null if the lookup in createComponents found no
     * controller or has not run yet.
     */
    public YardModelMessageWidgetChildFormController getValidateYardFormController() {
        return _validateYardFormController;
    }

    public ITableController getStkBlkObsoleteBinNameTableController() {
        return _stkBlkObsoleteBinNameTableController;
    }


    public ITableController getSectionObsoleteBinNameTableController() {
        return _sectionObsoleteBinNameTableController;
    }

    public ITableController getBlockNameSchemeTableController() {
        return _blockNameSchemeTableController;
    }

    private void setValidateYardPanelController() {
        VariformUiCommand command = getCommandBelongingToSubPanel("FORM_YARD_MODEL_MESSAGES");
        if (command != null && command.getAttribute("controller") != null) {
            // The attribute is cast without a type check, so the sub-panel must supply a
            // controller of this form type.
            this._validateYardFormController = (YardModelMessageWidgetChildFormController) command.getAttribute("controller");
        }
    }

    private void setStkBlkObsoleteBinNameTableController() {
        VariformUiCommand command = getCommandBelongingToSubPanel("TABLE_STACK_BLOCK_NAME_TABLE");
        if (command != null && command.getAttribute("controller") != null) {
            this._stkBlkObsoleteBinNameTableController = (ITableController) command.getAttribute("controller");
        }
    }


    private void setSectionObsoleteBinNameTableController() {
        VariformUiCommand command = getCommandBelongingToSubPanel("TABLE_YARD_SECTION_NAME_TABLE");
        if (command != null && command.getAttribute("controller") != null) {
            this._sectionObsoleteBinNameTableController = (ITableController) command.getAttribute("controller");
        }
    }

    private void setBlockNameSchemeController() {
        VariformUiCommand command = getCommandBelongingToSubPanel("TABLE_STACK_BLOCK_NAMING_SCHEME");
        if (command != null && command.getAttribute("controller") != null) {
            this._blockNameSchemeTableController = (ITableController) command.getAttribute("controller");
        }
    }

    @Override
    public void dispose() {
        // This only delegates to the parent; the cached controllers are not cleared here.
        super.dispose();
    }
}
