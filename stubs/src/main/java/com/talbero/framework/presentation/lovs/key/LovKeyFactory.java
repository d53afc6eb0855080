/* Stand-in for the platform's com.talbero.framework.presentation.lovs.key.LovKeyFactory, which is not in this tree. */
package com.talbero.framework.presentation.lovs.key;

public class LovKeyFactory {
}
