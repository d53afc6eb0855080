/* Stand-in for the platform's com.talbero.framework.presentation.variforms.FormAction, which is not in this tree. */
package com.talbero.framework.presentation.variforms;

/** What a form does with its entity. */
public enum FormAction {
    CREATE, UPDATE, DELETE, VIEW
}
