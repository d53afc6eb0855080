/* Stand-in for the platform's com.talbero.argo.business.snx.IPropertyResolver, which is not in this tree. */
package com.talbero.argo.business.snx;

public class IPropertyResolver {
}
