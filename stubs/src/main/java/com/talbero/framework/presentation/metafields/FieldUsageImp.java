/* Stand-in for the platform's com.talbero.framework.presentation.metafields.FieldUsageImp, which is not in this tree. */
package com.talbero.framework.presentation.metafields;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.util.DisplayMode;

/** A field usage as a view definition declares it. */
public class FieldUsageImp implements FieldUsage {

    private final MetafieldId _metafieldId;
    private final String _label;
    private final LovKey _lovKey;
    private final boolean _required;
    private final DisplayMode _displayMode;

    /** The plain usage of a field: its long label, editable, optional, no list of values. */
    public FieldUsageImp(MetafieldId inMetafieldId, RequestContext inRequestContext) {
        this(inMetafieldId, FrameworkPresentationUtils.getFieldLongLabel(inMetafieldId), null, false, DisplayMode.EDITABLE);
    }

    public FieldUsageImp(MetafieldId inMetafieldId, String inLabel, LovKey inLovKey, boolean inRequired, DisplayMode inDisplayMode) {
        _metafieldId = inMetafieldId;
        _label = inLabel;
        _lovKey = inLovKey;
        _required = inRequired;
        _displayMode = inDisplayMode;
    }

    @Override
    public MetafieldId getMetafieldId() {
        return _metafieldId;
    }

    @Override
    public String getLabel() {
        return _label;
    }

    @Override
    public LovKey getLovKey() {
        return _lovKey;
    }

    @Override
    public boolean isRequired() {
        return _required;
    }

    @Override
    public DisplayMode getDisplayMode() {
        return _displayMode;
    }
}
