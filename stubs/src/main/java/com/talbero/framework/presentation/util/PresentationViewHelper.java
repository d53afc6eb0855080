/* Stand-in for the platform's com.talbero.framework.presentation.util.PresentationViewHelper, which is not in this tree. */
package com.talbero.framework.presentation.util;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.view.FrameworkIcons;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/** Builds the common buttons of views. */
public class PresentationViewHelper {

    private static final PropertyKey HELP = PropertyKeyFactory.keyWithFormat("label.action.help", "Help");

    private PresentationViewHelper() {
    }

    /** A button labelled with the translation of inLabelKey, showing inIcon (none if null). */
    public static CarinaButton createButton(PropertyKey inLabelKey, FrameworkIcons inIcon) {
        return new CarinaButton(FrameworkPresentationUtils.getTranslation(inLabelKey), inIcon == null ? null : inIcon.getName());
    }

    /** The help button: labelled "Help", with a question mark icon and "Help" as its tooltip (so it reads without its label). */
    public static CarinaButton createHelpButton() {
        CarinaButton button = new CarinaButton(FrameworkPresentationUtils.getTranslation(HELP), null);
        button.getAdapterButton().setIconSclass("z-icon-question-circle");
        button.getAdapterButton().setTooltiptext(FrameworkPresentationUtils.getTranslation(HELP));
        return button;
    }
}
