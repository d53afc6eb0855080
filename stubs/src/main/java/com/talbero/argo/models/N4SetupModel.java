/* Stand-in for the platform's com.talbero.argo.models.N4SetupModel, which is not in this tree. */
package com.talbero.argo.models;

public interface N4SetupModel {
}
