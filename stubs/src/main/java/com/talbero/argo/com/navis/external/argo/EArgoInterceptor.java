/* Stand-in for the platform's com.talbero.argo.com.navis.external.argo.EArgoInterceptor, which is not in this tree. */
package com.talbero.argo.com.navis.external.argo;

public interface EArgoInterceptor {
}
