/* Stand-in for the platform's com.talbero.argo.util.XmlUtil, which is not in this tree. */
package com.talbero.argo.util;

public class XmlUtil {
}
