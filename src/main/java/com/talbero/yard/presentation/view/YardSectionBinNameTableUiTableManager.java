/*
 * Builds the table's data query through the yard business facade. It asks for the table's visible
 * and viewable fields for the yard model whose key is read from the request context.
 */
package com.talbero.yard.presentation.view;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.presentation.view.AbstractSharedUiTableManager;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;

public class YardSectionBinNameTableUiTableManager extends AbstractSharedUiTableManager {
    public DataQuery createQuery() {
        MetafieldIdList flds = new MetafieldIdList();
        flds.addAll(getTable().getVisibleFields(getRequestContext()));
        flds.addAll(getTable().getViewableFields(getRequestContext()));
        // No null check happens here; the facade receives whatever the request attribute holds.
        Serializable yardModelGkey = (Serializable) getRequestContext().getAttribute("yardModelGkey");
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        // A new message collector is created for each call and not kept, so nothing here reads its
        // messages.
        return yardBizFacade.getSectionsWithObsBinNameTableDq(getRequestContext().getUserContext(),
                MessageCollectorFactory.createMessageCollector(),
                yardModelGkey, flds);
    }
}
