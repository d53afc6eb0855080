/*
 * Lists the active yard blocks whose parent bin is the current yard's bin model, and turns the
 * yard block plan action on or off as the selection changes. The constructor reads the yard's bin
 * model key once from the request context, and createQuery filters on that stored key.
 * onSelectionChanged takes the block type from the held selection when there is one, otherwise by
 * looking up the first selected key.
 */
package com.talbero.yard.presentation.view;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.view.AbstractSharedUiTableManager;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.presentation.YardPresentationUtils;

import java.io.Serializable;
import java.util.List;

/**
 * The Yard Blocks table is controlled by the Yard Model. This is where it comes from.
 *
 */

public class YardBlockSharedUiTableManager extends AbstractSharedUiTableManager {
  /**
   * Stays 0 when the yard's value object cannot be retrieved, and the query then filters on a
   * parent bin key of 0.
   */
  private Serializable _yardModelKey = 0;

  public YardBlockSharedUiTableManager() {
    // Efficiently cache the Yard Model key here. Later, when we do the table query, we'll need it.
    RequestContext rc = getRequestContext();
    // Only the bin model field is requested.
    ValueObject vo = CrudDelegate.retrieveValueObjectForEntity(rc.getUserContext(), "Yard",
            ContextHelper.getYardKey(rc), new String[]{ArgoField.YRD_BIN_MODEL.getFieldId()});
    if (vo != null) {
      // An unset bin model field also gives 0.
      _yardModelKey = vo.getFieldLongValue(ArgoField.YRD_BIN_MODEL, 0L);
    }
  }

  public DataQuery createQuery() {
    DomainQuery dq = QueryUtils.createDomainQuery("AbstractYardBlock");
    dq.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, _yardModelKey));
    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
    return dq;
  }

  public void onSelectionChanged(List<Serializable> inSerializableList) {
    // An empty selection returns before enableActionElements, so the action keeps its previous
    // state.
    if (inSerializableList.isEmpty()) {
      return;
    }
    /*
    This is for the yard block plan map to check the block type. That action should only be enabled
    when the block is a specific position block
     */
    boolean checkBlockType = false;
    // The first row of the held selection wins; the passed list is used only when no selection is
    // held, and its first element is then cast to Long as the block key.
    if (getCurrentSelection() != null && getCurrentSelection().get(0) != null) {
      ValueHolder selectedYardBlock = (ValueHolder) getCurrentSelection().get(0);
      if (selectedYardBlock.isFieldPresent(YardField.AYBLK_BLOCK_TYPE)) {
        // When the block type field is absent, checkBlockType stays false and the action is
        // disabled.
        checkBlockType = isYardBlockTypeAllowed((YardBlockTypeEnum) selectedYardBlock.getFieldValue(YardField.AYBLK_BLOCK_TYPE));
      }
    } else {
      YardBlockTypeEnum selectedYardBlockType = (YardBlockTypeEnum) FrameworkPresentationUtils.getEntityFieldValue("AbstractYardBlock", (Long) inSerializableList.get(0), YardField.AYBLK_BLOCK_TYPE);
      checkBlockType = isYardBlockTypeAllowed(selectedYardBlockType);
    }
    enableActionElements(ArgoUserActions.YARD_VIEW_BLOCK_PLAN, checkBlockType);
  }

  private static boolean isYardBlockTypeAllowed(YardBlockTypeEnum inYardBlockType) {
    // A null block type gives false.
    return inYardBlockType != null ? YardPresentationUtils.isSpecificPosBlock(inYardBlockType.getName()) : false;
  }
}
