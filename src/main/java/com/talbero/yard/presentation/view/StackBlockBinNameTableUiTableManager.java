/*
 * Builds the table's data query by asking the yard business facade for a blocks query scoped to
 * one yard model and to the fields the table shows.
 */
package com.talbero.yard.presentation.view;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.presentation.view.AbstractSharedUiTableManager;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;

public class StackBlockBinNameTableUiTableManager extends AbstractSharedUiTableManager {

  public DataQuery createQuery() {

    // The field list holds the table's visible fields followed by its viewable fields for the
    // current request, and it is passed to the facade with the query.
    MetafieldIdList fields = new MetafieldIdList();
    fields.addAll(getTable().getVisibleFields(getRequestContext()));
    fields.addAll(getTable().getViewableFields(getRequestContext()));

    // The yard model key is read here from the request context attribute "yardModelGkey", not from
    // an argument map.
    Serializable yardModelGkey = (Serializable) getRequestContext().getAttribute("yardModelGkey");
    IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");

    return yardBizFacade.getBlocksWithObsBinNameTableDq(getRequestContext().getUserContext(), MessageCollectorFactory.createMessageCollector(), yardModelGkey, fields);
  }
}
