/* Stand-in for the platform's com.talbero.framework.ulc.server.extension.datatype.ULCCarinaStringDataType, which is not in this tree. */
package com.talbero.framework.ulc.server.extension.datatype;

public class ULCCarinaStringDataType {
}
