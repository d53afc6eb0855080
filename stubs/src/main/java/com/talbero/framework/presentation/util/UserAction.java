/* Stand-in for the platform's com.talbero.framework.presentation.util.UserAction, which is not in this tree. */
package com.talbero.framework.presentation.util;

public class UserAction {
}
