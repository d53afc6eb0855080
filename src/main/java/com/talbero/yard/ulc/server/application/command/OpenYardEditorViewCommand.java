/*
 * Runs a yard-model command that, when executed, shows an information dialog with the yard
 * editor's address, formed by appending "/yard.zul" to the application URL. The command is enabled
 * only when the inherited check passes and, for a non-empty selection, no selected model is active
 * or obsolete. getTabTitle separately builds a translated editor title from a model's name, with
 * fixed fallbacks.
 */
package com.talbero.yard.ulc.server.application.command;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommandOverride;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.internationalization.MessageTranslatorUtils;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.presentation.YardPresentationUtils;

import java.io.Serializable;
import java.net.URL;

public class OpenYardEditorViewCommand extends VariformUiCommandOverride
{
    @Override
    public boolean isEnabled()
    {
        // With an empty selection, the inherited result is returned unchanged.
        boolean result = super.isEnabled();
        if (result && !getSource().isEmpty())
        {
            // disabled for active or obsolete yard models
            result = !isActive(getSourceAsArray()) && !isObsolete(getSourceAsArray());
        }
        return result;
    }

    @Override
    public void execute(String inEntityName, Serializable[] inPrimaryKeys)
    {
        RequestContext rc = PresentationContextUtils.getRequestContext();
        URL url = rc.getApplicationUrl();
        // An application URL ending in "/app" yields ".../app/yard.zul"; with no URL, the dialog
        // shows an empty string.
        String yardEditorUrl = (url != null) ? url.toString() + "/yard.zul" : "";
        // The dialog has only an OK button, and its final argument is null.
        OptionDialog.showMessage(YardPropertyKeys.SHOW_YARD_EDITOR_URL, new Object[]{yardEditorUrl}
                , YardPropertyKeys.YARD_EDITOR_URL, "informationMessage", ButtonTypes.OK, null);
    }

    /**
     * Create and return the title that will be used on the new content Tabbed Pane for this editor.
     *
     * @param inYardModelGkey GKEY for the yard model associated with the editor
     * @return the title
     */
    static String getTabTitle(Serializable inYardModelGkey)
    {
        String title = null;
        // The model name is upper-cased for the title, so "north" becomes "NORTH". A missing name
        // uses UNKNOWN_YARD_MODEL instead.
        String yardModelName = (String)FrameworkPresentationUtils.getEntityFieldValue("YardBinModel", inYardModelGkey, BinField.ABN_NAME);
        if (yardModelName == null)
        {
            yardModelName = UNKNOWN_YARD_MODEL;
        }
        RequestContext rc = PresentationContextUtils.getRequestContext();
        if (rc != null)
        {
            MessageTranslator mt = rc.getMessageTranslator();
            title = MessageTranslatorUtils.getMessage(mt, YardPropertyKeys.YARD_EDITOR_TITLE, yardModelName.toUpperCase());
        }
        // Falls back to DEFAULT_TITLE when there is no request context or the translation returns
        // null.
        if (title == null)
        {
            title = DEFAULT_TITLE;
        }
        return title;
    }

    /**
     * An empty array gives false without calling the helper; otherwise the helper's result is
     * returned. isObsolete follows the same pattern.
     */
    private static boolean isActive(Serializable[] inPrimaryKeys)
    {
        boolean result = false;
        if (inPrimaryKeys.length > 0)
        {
            if (YardPresentationUtils.containsActiveYardModel(inPrimaryKeys))
            {
                result = true;
            }
        }
        return result;
    }

    private static boolean isObsolete(Serializable[] inPrimaryKeys)
    {
        boolean result = false;
        if (inPrimaryKeys.length > 0)
        {
            if (YardPresentationUtils.containsObsoleteYardModel(inPrimaryKeys))
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * Package-private fallbacks used by getTabTitle.
     */
    static final String DEFAULT_TITLE = "Yard Editor";
    static final String UNKNOWN_YARD_MODEL = "???";
}
