/* Stand-in for the platform's com.talbero.framework.presentation.lovs.value.LocalizedLovValue, which is not in this tree. */
package com.talbero.framework.presentation.lovs.value;

public class LocalizedLovValue {
}
