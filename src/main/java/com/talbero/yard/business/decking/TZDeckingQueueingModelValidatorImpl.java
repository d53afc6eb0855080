/*
 * Updates a queueing model by running decking rules over it through the stateless rule validator
 * base class. The model is wrapped as the only fact. The rule resources are fetched by bean id,
 * set on the validator, and validation is run. The model itself is passed in, so whatever the
 * rules change is seen by the caller.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.business.rules.AbstractStatelessRuleValidator;
import com.talbero.framework.business.Roastery;
import com.talbero.optimization.portal.queueing.QueueingModel;
import com.talbero.workflow.business.api.IResources;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class TZDeckingQueueingModelValidatorImpl extends AbstractStatelessRuleValidator implements ITZDeckingQueueingModelValidator {

  protected Logger getLogger() {
    return LOGGER;
  }

  @Override
  public void updateTZDeckingQueueingModel(QueueingModel inQModel) {
    List<Object> facts = new ArrayList<>();
    facts.add(inQModel);
    executeTZDeckingQMRules(facts);
  }

  /**
   * Facts are inserted and resources set before validate is called, since validate works with
   * both.
   */
  private void executeTZDeckingQMRules(List inFacts) {
    insertFacts(inFacts);
    IResources resources = (IResources) Roastery.getBean(TZ_DECKER_QM_RULES_RESOURCES_BEAN_ID);
    setResources(resources);
    validate();
  }

  private static final Logger LOGGER = Logger.getLogger(TZDeckingQueueingModelValidatorImpl.class);
}
