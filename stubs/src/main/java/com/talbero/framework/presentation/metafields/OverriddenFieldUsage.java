/* Stand-in for the platform's com.talbero.framework.presentation.metafields.OverriddenFieldUsage, which is not in this tree. */
package com.talbero.framework.presentation.metafields;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.util.DisplayMode;

/** A detached copy of a field usage whose settings a controller may change for one view. */
public class OverriddenFieldUsage implements FieldUsage {

    private final MetafieldId _metafieldId;
    private String _label;
    private LovKey _lovKey;
    private boolean _required;
    private DisplayMode _displayMode;

    public OverriddenFieldUsage(FieldUsage inFieldUsage) {
        _metafieldId = inFieldUsage.getMetafieldId();
        _label = inFieldUsage.getLabel();
        _lovKey = inFieldUsage.getLovKey();
        _required = inFieldUsage.isRequired();
        _displayMode = inFieldUsage.getDisplayMode();
    }

    @Override
    public MetafieldId getMetafieldId() {
        return _metafieldId;
    }

    @Override
    public String getLabel() {
        return _label;
    }

    public void setLabel(String inLabel) {
        _label = inLabel;
    }

    @Override
    public LovKey getLovKey() {
        return _lovKey;
    }

    public void setLovKey(LovKey inLovKey) {
        _lovKey = inLovKey;
    }

    @Override
    public boolean isRequired() {
        return _required;
    }

    public void setRequired(boolean inRequired) {
        _required = inRequired;
    }

    @Override
    public DisplayMode getDisplayMode() {
        return _displayMode;
    }

    public void setDisplayMode(DisplayMode inDisplayMode) {
        _displayMode = inDisplayMode;
    }
}
