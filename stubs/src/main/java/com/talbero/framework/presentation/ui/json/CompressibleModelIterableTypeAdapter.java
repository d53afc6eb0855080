/* Stand-in for the platform's com.talbero.framework.presentation.ui.json.CompressibleModelIterableTypeAdapter, which is not in this tree. */
package com.talbero.framework.presentation.ui.json;

public class CompressibleModelIterableTypeAdapter {
}
