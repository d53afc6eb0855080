/*
 * Fills a shared table with the logical blocks of one yard model and sends its delete action to
 * the yard bin delete form. The rows come from the yard business facade, which is queried with the
 * yard model key from the arguments and the fields the table asks for.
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
import com.talbero.yard.presentation.ui.command.ShowYardBinDeleteFormCommand;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class LogicalBlockSharedUiTableManager extends AbstractSharedUiTableManager {

  protected IEntityCommand getEntityDeleteCommand(String inFormId, Map inArgs) {
    return new ShowYardBinDeleteFormCommand(inFormId);
  }

  public List<? extends ValueHolder> createCustomModel(@Nullable Map inArgs) throws BizViolation {
    // The yard model key arrives in the argument map under "yardModelGkey" and is passed on to the
    // facade unchanged.
    Serializable yardModelGkey = (Serializable) inArgs.get("yardModelGkey");
    IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
    MetafieldIdList fields = getTable().getQueryFields(getRequestContext());
    return yardBizFacade.getLogicalBlocksForYard(getRequestContext().getUserContext(), MessageCollectorFactory.createMessageCollector(), yardModelGkey, fields);
  }
}
