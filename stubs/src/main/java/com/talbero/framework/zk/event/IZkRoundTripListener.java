/* Stand-in for the platform's com.talbero.framework.zk.event.IZkRoundTripListener, which is not in this tree. */
package com.talbero.framework.zk.event;

/** Brackets work done for a ZK session outside of a request (e.g. a pushed update). */
public interface IZkRoundTripListener {

    void roundTripDidStart();

    void roundTripWillEnd();
}
