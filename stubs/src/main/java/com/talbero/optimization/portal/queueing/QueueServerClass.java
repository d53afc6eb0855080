/* Stand-in for the platform's com.talbero.optimization.portal.queueing.QueueServerClass, which is not in this tree. */
package com.talbero.optimization.portal.queueing;

public class QueueServerClass {
}
