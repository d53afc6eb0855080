/* Stand-in for the platform's com.talbero.argo.business.rules.AbstractStatelessRuleValidator, which is not in this tree. */
package com.talbero.argo.business.rules;

public class AbstractStatelessRuleValidator {
}
