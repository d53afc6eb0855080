/* Stand-in for the platform's com.talbero.framework.util.concurrent.Memoizer8, which is not in this tree. */
package com.talbero.framework.util.concurrent;

public class Memoizer8 {
}
