/* Stand-in for the platform's com.talbero.framework.presentation.lovs.key.DynamicLovKey, which is not in this tree. */
package com.talbero.framework.presentation.lovs.key;

public class DynamicLovKey {
}
