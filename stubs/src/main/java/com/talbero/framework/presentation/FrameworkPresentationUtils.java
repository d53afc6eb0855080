/* Stand-in for the platform's com.talbero.framework.presentation.FrameworkPresentationUtils, which is not in this tree. */
package com.talbero.framework.presentation;

public class FrameworkPresentationUtils {
}
