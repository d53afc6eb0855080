/* Stand-in for the platform's com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider, which is not in this tree. */
package com.talbero.framework.presentation.internationalization;

public interface IMessageTranslatorProvider {
}
