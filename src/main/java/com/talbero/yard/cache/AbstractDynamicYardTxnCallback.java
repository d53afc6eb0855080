/*
 * Turns committed entity audit events into updates of the yard inventory maps. On each call,
 * process fetches the map provider bean from the portal context. It then passes the batch of
 * changed value holders to one of three abstract hooks, chosen by the audit task code, which
 * subclasses implement for their entity type. The whole list goes to a single hook, so every event
 * in one call shares the same task.
 */
package com.talbero.yard.cache;

import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.persistence.event.ITxnCommitEntityEventVOCallback;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.ValueHolder;
import com.talbero.yard.portal.IYardInventoryMapProvider;

import java.util.List;

import org.apache.log4j.Logger;

public abstract class AbstractDynamicYardTxnCallback implements ITxnCommitEntityEventVOCallback {
  private static final Logger LOGGER = Logger.getLogger(AbstractDynamicYardTxnCallback.class);

  public AbstractDynamicYardTxnCallback() {
  }

  @Override
  public void process(EntityId inEntityId, final int inAuditEventTask, final List<ValueHolder> inEntityValueHolder) {
    // The provider is looked up on every call rather than cached, and is handed to the hook so it
    // can pick a map per yard location key.
    IYardInventoryMapProvider mapProvider = (IYardInventoryMapProvider) PortalApplicationContext.getBean("yardInventoryMapProvider");
    // Audit tasks: 1 = insert, 2 = update, 3 = delete
    switch (inAuditEventTask) {
      case 1:
        processInsert(mapProvider, inEntityValueHolder);
        break;
      case 2:
        processUpdate(mapProvider, inEntityValueHolder);
        break;
      case 3:
        processDelete(mapProvider, inEntityValueHolder);
        break;
      // An unknown code is only logged: no hook runs and nothing is thrown to the caller.
      default:
        LOGGER.error("Invalid audit task to process: " + inAuditEventTask);
        break;
    }
  }

  public abstract void processInsert(IYardInventoryMapProvider inMapProvider, final List<ValueHolder> inEventsData);

  public abstract void processUpdate(IYardInventoryMapProvider inMapProvider, final List<ValueHolder> inEventsData);

  public abstract void processDelete(IYardInventoryMapProvider inMapProvider, final List<ValueHolder> inEventsData);
}
