/*
 * Declares an update of a queueing model by decking rules, with the bean ids used to locate them.
 */
package com.talbero.yard.business.decking;

import com.talbero.optimization.portal.queueing.QueueingModel;

public interface ITZDeckingQueueingModelValidator {

  /**
   * Bean ids under which the validator and its rule resources are looked up.
   */
  String BEAN_ID = "yardTZDeckerQMRulesValidator";

  String TZ_DECKER_QM_RULES_RESOURCES_BEAN_ID = "yardTZDeckerQMRulesResources";

  void updateTZDeckingQueueingModel(QueueingModel inQModel);
}
