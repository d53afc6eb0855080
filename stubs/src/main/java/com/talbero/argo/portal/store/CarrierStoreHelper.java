/* Stand-in for the platform's implementation of ICarrierStoreHelper (bean "carrierStoreHelper"). */
package com.talbero.argo.portal.store;

import com.talbero.argo.business.atoms.CarrierModeEnum;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One carrier bin store per carrier mode, holding the bin models registered for the carrier visits (the vessel
 * module registers its vessels' bay models; none are registered in this stand-in unless a caller does).
 */
public class CarrierStoreHelper implements ICarrierStoreHelper {
    private final Map<CarrierModeEnum, Store> _stores = new ConcurrentHashMap<>();

    @Override
    public ICarrierBinStore getCarrierBinStore(CarrierModeEnum inMode) {
        return inMode == null ? null : _stores.computeIfAbsent(inMode, m -> new Store());
    }

    /** Registers the bin model of the carrier visit inCarrierVisitGkey of mode inMode. */
    public void registerCarrierBinModel(CarrierModeEnum inMode, Long inCarrierVisitGkey, ICarrierBinModel inModel) {
        ((Store) getCarrierBinStore(inMode))._models.put(inCarrierVisitGkey, inModel);
    }

    private static final class Store implements ICarrierBinStore {
        private final Map<Long, ICarrierBinModel> _models = new ConcurrentHashMap<>();

        @Override
        public ICarrierBinModel getCarrierBinModel(Long inCarrierVisitGkey) {
            return inCarrierVisitGkey == null ? null : _models.get(inCarrierVisitGkey);
        }

        @Override
        public Map<Long, ICarrierBinModel> getAllCarrierModelsInStore() {
            return Collections.unmodifiableMap(new HashMap<>(_models));
        }
    }
}
