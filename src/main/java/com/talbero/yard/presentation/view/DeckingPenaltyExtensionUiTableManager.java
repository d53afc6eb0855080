/*
 * Extension table manager for decking penalty extensions. The query comes from the yard business
 * facade and covers the broadest scope the current user may view. Deleting a row opens the generic
 * extension delete form.
 */
package com.talbero.yard.presentation.view;

import com.talbero.extension.presentation.BaseExtensionSharedUiTableManager;
import com.talbero.extension.ulc.server.application.command.ShowExtensionDeleteCommand;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.util.MessageCollectorWrapperException;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.portal.IYardBizFacade;

import java.util.Map;

public class DeckingPenaltyExtensionUiTableManager extends BaseExtensionSharedUiTableManager {
    @Override @SuppressWarnings(value = {"unchecked"})
    public DomainQuery createQuery() {

        IYardBizFacade yardBizFacade =  (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        MessageCollector collector = MessageCollectorFactory.createMessageCollector();
        UserContext uc = getRequestContext().getUserContext();
        // The current request's user context decides which scope the facade builds the query for.
        // Any errors are gathered in the collector rather than thrown.
        DomainQuery dq = yardBizFacade.getDeckingPenaltyExtensionQueryForBroadestViewableScope(uc, collector);

        //report any errors collected while building the query
        if (collector.hasError()) {
            // Wrapping the collector turns its collected errors into an exception, so a query
            // built with errors is never returned to the table.
            throw new MessageCollectorWrapperException(collector);
        }

        return dq;
    }

    /**
     * Returns the command to show the extension delete form.
     */
    @Override
    protected IEntityCommand getEntityDeleteCommand(String inFormId, Map inArgs) {
        // Uses the shared extension delete command rather than a decking-specific one; only the
        // form id is passed.
        return new ShowExtensionDeleteCommand(inFormId);
    }

}
