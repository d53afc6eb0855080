/* Stand-in for the platform's com.talbero.services.ServicesField, which is not in this tree. */
package com.talbero.services;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Fields of service events. */
public interface ServicesField {
    MetafieldId EVNT_ACKNOWLEDGED_BY = MetafieldIdFactory.valueOf("evntAcknowledgedBy");
}
