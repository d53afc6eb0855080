/* Stand-in for the platform's com.talbero.framework.util.attributes.IAttributeHolder, which is not in this tree. */
package com.talbero.framework.util.attributes;

public interface IAttributeHolder {
}
