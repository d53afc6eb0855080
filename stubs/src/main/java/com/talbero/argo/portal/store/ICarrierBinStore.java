/* Stand-in for the platform's com.talbero.argo.portal.store.ICarrierBinStore, which is not in this tree. */
package com.talbero.argo.portal.store;

import java.util.Map;

/** The bin models of the carrier visits of one carrier mode, by carrier visit key. */
public interface ICarrierBinStore {
    ICarrierBinModel getCarrierBinModel(Long inCarrierVisitGkey);

    Map<Long, ICarrierBinModel> getAllCarrierModelsInStore();
}
