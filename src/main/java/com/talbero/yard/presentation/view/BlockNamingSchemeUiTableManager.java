/*
 * Builds the block naming scheme table by asking the yard business facade to review the stack
 * block naming schemes of a single yard model. The yard model key is read from the request
 * attribute yardModelGkey, and the facade's list becomes the table's rows unchanged.
 */
package com.talbero.yard.presentation.view;

import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.view.AbstractSharedUiTableManager;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class BlockNamingSchemeUiTableManager extends AbstractSharedUiTableManager {
    @Nullable
    @Override
    public List<ValueObject> createCustomModel(@Nullable Map inArgs) throws BizViolation {
        List<ValueObject> valueObjectList = new ArrayList<>();
        Serializable yardModelGkey = (Serializable) getRequestContext().getAttribute("yardModelGkey");
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");

        // The user context of the current request and a newly created message collector go to the
        // facade with the yard model key, and its returned list is the value handed back.
        valueObjectList = yardBizFacade.reviewStackBlockNamingSchemes(getRequestContext().getUserContext(), MessageCollectorFactory.createMessageCollector(), yardModelGkey);
        return valueObjectList;
    }
}
