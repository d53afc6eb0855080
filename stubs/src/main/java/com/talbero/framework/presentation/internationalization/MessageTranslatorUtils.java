/* Stand-in for the platform's com.talbero.framework.presentation.internationalization.MessageTranslatorUtils, which is not in this tree. */
package com.talbero.framework.presentation.internationalization;

import com.talbero.framework.util.internationalization.PropertyKey;

import java.util.Locale;

/** Shortcuts for translating keys. */
public class MessageTranslatorUtils {

    private MessageTranslatorUtils() {
    }

    /** The key rendered with its parameters; with no translator, the default locale's rendering. */
    public static String getMessage(MessageTranslator inTranslator, PropertyKey inKey, Object... inParms) {
        MessageTranslator translator = inTranslator == null ? MessageTranslator.forLocale(Locale.getDefault()) : inTranslator;
        return translator.getMessage(inKey, inParms);
    }
}
