/* Stand-in for the platform's rule resource sets (IResources implementation, configured as beans). */
package com.talbero.workflow.business.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A configured list of rule resources.
 */
public class Resources implements IResources {

    private List<String> _resources = new ArrayList<>();

    @Override
    public List<String> getResources() {
        return Collections.unmodifiableList(_resources);
    }

    public void setResources(List<String> inResources) {
        _resources = new ArrayList<>(inResources);
    }
}
