/*
 * Lists the graph vertices of one yard model that have no spatial data and opens the graph vertex
 * delete form when rows are deleted. The rows come from the yard business facade, looked up with
 * the yard model key in the arguments.
 */
package com.talbero.yard.presentation.view;

import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.view.AbstractSharedUiTableManager;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.ui.command.ShowGraphVertexDeleteFormCommand;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class NullSpatialVerticesUiTableManager extends AbstractSharedUiTableManager {

  /**
   * Returns command which shows the entity delete form
   *
   * @param inFormId Form id
   * @param inArgs   Arguments
   * @return Entity delete command
   */
  protected IEntityCommand getEntityDeleteCommand(String inFormId, Map inArgs) {
    return new ShowGraphVertexDeleteFormCommand(inFormId);
  }

  /**
   * The result is marked as possibly null. The facade call takes no query field list; it receives
   * only the user context, a new message collector and the yard model key.
   */
  @Nullable
  public List<? extends ValueHolder> createCustomModel(@Nullable Map inArgs) throws BizViolation {
    Serializable yardModelGkey = (Serializable) inArgs.get("yardModelGkey");
    IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
    return yardBizFacade.getAllNullSpatialVertices(getRequestContext().getUserContext(), MessageCollectorFactory.createMessageCollector(), yardModelGkey);
  }
}
