/* Stand-in for the platform's com.talbero.argo.portal.store.ICarrierBinModel, which is not in this tree. */
package com.talbero.argo.portal.store;

import java.util.Collection;

/** The bin model of one carrier visit (e.g. a vessel's bays), as held in the carrier bin store. */
public interface ICarrierBinModel {
    /** The slot named inSlot of the carrier, or null. */
    Object findCarrierSlot(String inSlot);

    /** The store bin (for the yard store) at slot inSlot, or null. */
    Object findYardStoreBin(String inSlot);

    /** The carrier's blocks (store blocks). */
    Collection<Object> getBlocks();
}
