/* Stand-in for the platform's com.talbero.util.concurrent.NamedThreadFactory, which is not in this tree. */
package com.talbero.util.concurrent;

public class NamedThreadFactory {
}
