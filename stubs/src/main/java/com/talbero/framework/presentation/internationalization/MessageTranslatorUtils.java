/* Stand-in for the platform's com.talbero.framework.presentation.internationalization.MessageTranslatorUtils, which is not in this tree. */
package com.talbero.framework.presentation.internationalization;

public class MessageTranslatorUtils {
}
