/* Stand-in for the platform's com.talbero.framework.util.internationalization.PropertyKeyFactory, which is not in this tree. */
package com.talbero.framework.util.internationalization;

public class PropertyKeyFactory {
}
