/* Stand-in for the ULC toolkit's com.ulcjava.base.application.datatype.ULCStringDataType, which Maven Central does not serve. */
package com.ulcjava.base.application.datatype;

public class ULCStringDataType {
}
