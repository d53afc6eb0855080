/* Stand-in for the platform's com.talbero.argo.portal.store.ICarrierStoreHelper, which is not in this tree. */
package com.talbero.argo.portal.store;

import com.talbero.argo.business.atoms.CarrierModeEnum;

/** Gives the carrier bin store of a carrier mode (bean "carrierStoreHelper"). */
public interface ICarrierStoreHelper {
    /** The store of inMode, or null when the mode keeps none. */
    ICarrierBinStore getCarrierBinStore(CarrierModeEnum inMode);
}
