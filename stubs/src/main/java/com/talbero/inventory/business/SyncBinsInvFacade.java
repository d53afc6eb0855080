/* Stand-in for the platform's com.talbero.inventory.business.SyncBinsInvFacade, which is not in this tree. */
package com.talbero.inventory.business;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import org.apache.log4j.Logger;

import java.io.Serializable;
import java.util.List;

/**
 * Re-links the positions of unit visits and work instructions to the bins of a (new) bin model, by their slot names.
 */
public class SyncBinsInvFacade {

    private static final Logger LOGGER = Logger.getLogger(SyncBinsInvFacade.class);

    /** Sets the bin of the last known position of each unit visit to the bin of the model named by its slot. */
    public void doSyncBinsOnUfvs(UserContext inUserContext, MessageCollector inMessageCollector, LocTypeEnum inLocType,
                                 Serializable inLocGkey, String inLocName, List<Serializable> inUfvGkeys, Serializable inBinModelGkey) {
        sync(inUserContext, inMessageCollector, inLocName, inUfvGkeys, inBinModelGkey, true);
    }

    /** Sets the bin of the position of each work instruction to the bin of the model named by its slot. */
    public void doSyncWIsOnSlotNames(UserContext inUserContext, MessageCollector inMessageCollector, LocTypeEnum inLocType,
                                     Serializable inLocGkey, String inLocName, List<Serializable> inWiGkeys, Serializable inBinModelGkey) {
        sync(inUserContext, inMessageCollector, inLocName, inWiGkeys, inBinModelGkey, false);
    }

    private void sync(UserContext inUserContext, MessageCollector inMessageCollector, String inLocName, List<Serializable> inKeys,
                      Serializable inBinModelGkey, boolean inUfvs) {
        if (inBinModelGkey == null || inKeys.isEmpty()) {
            return;
        }
        MessageCollector mc = new PersistenceTemplate(inUserContext).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                AbstractBin model = HibernateApi.getInstance().get(AbstractBin.class, inBinModelGkey);
                BinContext context = BinContext.findBinContext("STOWAGE_CONTAINERS");
                if (model == null) {
                    return;
                }
                for (Serializable key : inKeys) {
                    LocPosition position;
                    if (inUfvs) {
                        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(key);
                        position = ufv == null ? null : ufv.getUfvLastKnownPosition();
                    } else {
                        WorkInstruction wi = WorkInstruction.hydrate(key);
                        position = wi == null ? null : wi.getWiPosition();
                    }
                    if (position != null && position.getPosSlot() != null) {
                        position.setPosBin(model.findDescendantBinFromInternalSlotString(position.getPosSlot(), context));
                    }
                }
            }
        });
        if (mc.hasError()) {
            LOGGER.error("Syncing bins of " + (inUfvs ? "unit visits" : "work instructions") + " in " + inLocName + " failed: " + mc);
            if (inMessageCollector != null) {
                for (Object message : mc.getMessages()) {
                    inMessageCollector.appendMessage((com.talbero.framework.util.internationalization.UserMessage) message);
                }
            }
        }
    }
}
