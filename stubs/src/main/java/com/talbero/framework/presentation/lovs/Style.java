/* Stand-in for the platform's com.talbero.framework.presentation.lovs.Style, which is not in this tree. */
package com.talbero.framework.presentation.lovs;

/** How an entry's label is built: its own label, or label one with label two in parentheses. */
public enum Style {
    STYLE_DEFAULT, LABEL_ONLY, LABEL1_PAREN_LABEL2
}
