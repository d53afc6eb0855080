/* Stand-in for the platform's com.talbero.framework.portal.CrudBizDelegate, which is not in this tree. */
package com.talbero.framework.portal;

public class CrudBizDelegate {
}
