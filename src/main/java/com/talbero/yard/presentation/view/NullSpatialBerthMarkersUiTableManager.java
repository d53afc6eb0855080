/*
 * Fills a shared table with the berth markers of one yard model that have no spatial data, as
 * returned by the yard business facade, and opens the berth marker delete form for deletions. The
 * facade call receives the user context, a fresh message collector, the yard model key from the
 * arguments and the table's query fields.
 */
package com.talbero.yard.presentation.view;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.view.AbstractSharedUiTableManager;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.ui.command.ShowBerthMarkerDeleteFormCommand;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class NullSpatialBerthMarkersUiTableManager extends AbstractSharedUiTableManager{

    /**
     * Returns command which shows the entity delete form
     *
     * @param inFormId Form id
     * @param inArgs   Arguments
     * @return Entity delete command
     */
    protected IEntityCommand getEntityDeleteCommand(String inFormId, Map inArgs) {
        return new ShowBerthMarkerDeleteFormCommand(inFormId);
    }

    public List<? extends ValueHolder> createCustomModel(@Nullable Map inArgs) throws BizViolation {
        Serializable yardModelGkey = (Serializable) inArgs.get("yardModelGkey");
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        // The field list is the table's own set of query fields for this request, so the facade is
        // asked for the columns this table uses.
        MetafieldIdList fields = getTable().getQueryFields(getRequestContext());
        return yardBizFacade.getAllNullSpatialBerthMarkers(getRequestContext().getUserContext(), MessageCollectorFactory.createMessageCollector(), yardModelGkey, fields);
    }

}
