/* Stand-in for the platform's com.talbero.framework.presentation.lovs.LovFactory, which is not in this tree. */
package com.talbero.framework.presentation.lovs;

public interface LovFactory {
}
