/* Stand-in for the platform's com.talbero.framework.zk.event.IZkRoundTripListener, which is not in this tree. */
package com.talbero.framework.zk.event;

public interface IZkRoundTripListener {
}
