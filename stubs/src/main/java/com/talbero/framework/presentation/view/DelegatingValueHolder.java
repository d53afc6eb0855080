/* Stand-in for the platform's com.talbero.framework.presentation.view.DelegatingValueHolder, which is not in this tree. */
package com.talbero.framework.presentation.view;

public class DelegatingValueHolder {
}
