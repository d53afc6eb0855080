/* Stand-in for the platform's com.talbero.framework.presentation.ui.json.StringCompressibleModel, which is not in this tree. */
package com.talbero.framework.presentation.ui.json;

import java.util.Collections;
import java.util.List;

/**
 * A view model sent to the client in compressed form: the list of its field values in a fixed order (set by the
 * subclass in _compressibleModelFieldValues) instead of an object with named fields.
 */
public abstract class StringCompressibleModel {

    protected transient List<?> _compressibleModelFieldValues = Collections.emptyList();

    /** The field values in the order the client reads them. */
    public List<?> getFieldValues() {
        return _compressibleModelFieldValues;
    }
}
