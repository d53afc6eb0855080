/* Stand-in for the platform's com.talbero.framework.test.TestUtils, which is not in this tree. */
package com.talbero.framework.test;

import com.talbero.framework.util.message.MessageCollector;
import junit.framework.TestCase;

import java.util.HashMap;
import java.util.Map;

/** Assertions and look-ups shared by the platform's tests. */
public class TestUtils {
    private TestUtils() {
    }

    /** Fails when inMessageCollector holds an error. */
    public static void assertTrueResponseSuccess(MessageCollector inMessageCollector) {
        if (inMessageCollector != null && inMessageCollector.hasError()) {
            TestCase.fail("Response has errors: " + inMessageCollector.toCompactString());
        }
    }

    /**
     * Menu label to the label as a menu shows it with its access key underlined (the first letter, in HTML),
     * e.g. "File" to "<u>F</u>ile".
     */
    public static Map<String, String> getUnderlinedLabelMenusLookup() {
        return new HashMap<String, String>() {
            @Override
            public String get(Object inLabel) {
                if (!(inLabel instanceof String) || ((String) inLabel).isEmpty()) {
                    return null;
                }
                String label = (String) inLabel;
                return computeIfAbsent(label, l -> "<u>" + l.charAt(0) + "</u>" + l.substring(1));
            }
        };
    }
}
