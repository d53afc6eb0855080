/* Stand-in for the platform's com.talbero.framework.presentation.lovs.LovValue, which is not in this tree. */
package com.talbero.framework.presentation.lovs;

/** One entry of a list of values: the value kept and the label shown. */
public interface LovValue {

    String getValue();

    String getLabel();
}
