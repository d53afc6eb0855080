/* Stand-in for the platform's com.talbero.argo.business.snx.IPropertyResolver, which is not in this tree. */
package com.talbero.argo.business.snx;

import com.talbero.framework.util.BizViolation;

/** Turns the text value of a property into a value of its type. */
public interface IPropertyResolver {
    Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation;
}
