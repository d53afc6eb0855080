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

/**
 * Null-spatial yard blocks share the yard bin delete form with logical blocks.
 */
public class NullSpatialYardBlocksUiTableManager extends AbstractSharedUiTableManager {

  /**
   * Returns command which shows the entity delete form
   *
   * @param inFormId Form id
   * @param inArgs   Arguments
   * @return Entity delete command
   */
  protected IEntityCommand getEntityDeleteCommand(String inFormId, Map inArgs) {
    return new ShowYardBinDeleteFormCommand(inFormId);
  }

  /**
   * @return yard blocks of the yard model that have no spatial data
   */
  public List<ValueHolder> createCustomModel(@Nullable Map inArgs) throws BizViolation {
    // A null map throws here; the key "yardModelGkey" selects which yard model's blocks are
    // listed.
    Serializable yardModelGkey = (Serializable) inArgs.get("yardModelGkey");
    IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
    // Restricting to the table's query fields keeps the loaded columns in step with the table
    // definition.
    MetafieldIdList fields = getTable().getQueryFields(getRequestContext());
    return yardBizFacade.getAllNullSpatialYardBlocks(getRequestContext().getUserContext(), MessageCollectorFactory.createMessageCollector(), yardModelGkey, fields);
  }
}
