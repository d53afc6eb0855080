/* Stand-in for the platform's com.talbero.framework.presentation.internationalization.MessageTranslator, which is not in this tree. */
package com.talbero.framework.presentation.internationalization;

import com.talbero.framework.util.internationalization.PropertyKey;
import org.apache.log4j.Logger;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Renders message keys for one locale: the text of the key in the message bundle {@code yard-messages} when the
 * classpath has one, else the key's default format, else the key followed by its parameters.
 */
public class MessageTranslator {

    static final String BUNDLE_NAME = "yard-messages";
    private static final Logger LOGGER = Logger.getLogger(MessageTranslator.class);

    private final Locale _locale;
    private final ResourceBundle _bundle;

    public MessageTranslator(Locale inLocale) {
        _locale = inLocale == null ? Locale.getDefault() : inLocale;
        ResourceBundle bundle;
        try {
            bundle = ResourceBundle.getBundle(BUNDLE_NAME, _locale);
        } catch (MissingResourceException e) {
            LOGGER.debug("no message bundle " + BUNDLE_NAME + " on the classpath");
            bundle = null;
        }
        _bundle = bundle;
    }

    public static MessageTranslator forLocale(Locale inLocale) {
        return new MessageTranslator(inLocale);
    }

    public Locale getLocale() {
        return _locale;
    }

    public String getMessage(PropertyKey inKey, Object... inParms) {
        if (inKey == null) {
            return null;
        }
        Object[] parms = inParms == null ? new Object[0] : inParms;
        if (_bundle != null && _bundle.containsKey(inKey.getKey())) {
            String pattern = _bundle.getString(inKey.getKey());
            try {
                return new MessageFormat(pattern, _locale).format(parms);
            } catch (IllegalArgumentException e) {
                return pattern;
            }
        }
        String text = inKey.format(parms);
        if (inKey.getKey().equals(text) && parms.length > 0) {
            StringBuilder sb = new StringBuilder(text);
            for (Object parm : parms) {
                sb.append(' ').append(parm);
            }
            text = sb.toString();
        }
        return text;
    }

    /** The provider bound as bean "messageTranslatorProvider". */
    public static class Provider implements IMessageTranslatorProvider {
        @Override
        public MessageTranslator getMessageTranslator(Locale inLocale) {
            return forLocale(inLocale);
        }
    }
}
