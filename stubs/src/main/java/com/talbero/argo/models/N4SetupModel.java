/* Stand-in for the platform's com.talbero.argo.models.N4SetupModel, which is not in this tree. */
package com.talbero.argo.models;

import java.util.Collection;
import java.util.Collections;

/** A model of test data the harness writes through its fixtures; its sub-models are written before it. */
public interface N4SetupModel {
    /** The models this one builds on (written first, once per harness); none by default. */
    default Collection<N4SetupModel> getSubModels() {
        return Collections.emptyList();
    }
}
