/* Stand-in for the platform's com.talbero.framework.util.time.CodeTimer, which is not in this tree. */
package com.talbero.framework.util.time;

public class CodeTimer {
}
