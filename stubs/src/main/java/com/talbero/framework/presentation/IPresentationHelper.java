/* Stand-in for the platform's com.talbero.framework.presentation.IPresentationHelper, which is not in this tree. */
package com.talbero.framework.presentation;

public interface IPresentationHelper {
}
