/* Stand-in for the platform's com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider, which is not in this tree. */
package com.talbero.framework.presentation.internationalization;

import java.util.Locale;

/** Hands out the translator for a locale. */
public interface IMessageTranslatorProvider {

    MessageTranslator getMessageTranslator(Locale inLocale);
}
