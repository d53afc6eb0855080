/* Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCContainer, which Maven Central does not serve. */
package com.ulcjava.base.application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A component holding child components. */
public class ULCContainer extends ULCComponent {

    private final List<ULCComponent> _components = new ArrayList<>();

    protected void addComponent(ULCComponent inComponent) {
        if (inComponent.getParent() != null) {
            inComponent.getParent()._components.remove(inComponent);
        }
        _components.add(inComponent);
        inComponent.setParent(this);
    }

    public List<ULCComponent> getComponents() {
        return Collections.unmodifiableList(_components);
    }
}
