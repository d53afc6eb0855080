/* Stand-in for the platform's com.talbero.argo.business.rules.AbstractStatelessRuleValidator, which is not in this tree. */
package com.talbero.argo.business.rules;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.workflow.business.api.IResources;

import groovy.lang.GroovyClassLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

/**
 * Runs rules over facts, statelessly: insert the facts, set the rule resources, validate. A rule resource is a Groovy
 * script path (".groovy", class path or disk) or a class name; the rule is an instance of it implementing
 * Consumer&lt;List&lt;Object&gt;&gt;, given the facts (rules report by changing the facts, e.g. appending violations).
 */
public abstract class AbstractStatelessRuleValidator {
    private static final Logger LOGGER = Logger.getLogger(AbstractStatelessRuleValidator.class);
    private final List<Object> _facts = new ArrayList<>();
    private IResources _resources;

    protected Logger getLogger() {
        return LOGGER;
    }

    /** Adds facts for the next validate. */
    protected void insertFacts(List inFacts) {
        if (inFacts != null) {
            _facts.addAll(inFacts);
        }
    }

    protected void setResources(IResources inResources) {
        _resources = inResources;
    }

    /** Runs each rule of the resources over the inserted facts, then forgets the facts. */
    @SuppressWarnings("unchecked")
    protected void validate() {
        List<Object> facts = Collections.unmodifiableList(new ArrayList<>(_facts));
        _facts.clear();
        if (_resources == null || _resources.getResources() == null) {
            getLogger().debug("validate: no rule resources set");
            return;
        }
        for (String resource : _resources.getResources()) {
            Object rule = loadRule(resource);
            if (rule instanceof Consumer) {
                ((Consumer<List<Object>>) rule).accept(facts);
            } else if (rule != null) {
                getLogger().warn("validate: rule resource " + resource + " is not a Consumer of the facts; skipped");
            }
        }
    }

    private Object loadRule(String inResource) {
        try {
            Class<?> ruleClass = inResource.endsWith(".groovy")
                    ? new GroovyClassLoader(getClass().getClassLoader()).parseClass(ArgoUtils.loadFileAsString(inResource),
                    inResource.replaceAll(".*/", ""))
                    : Class.forName(inResource);
            return ruleClass.getDeclaredConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            getLogger().warn("validate: cannot load rule resource " + inResource + ": " + e);
            return null;
        }
    }

    /** Collects the violations rules report into one chain. */
    public static class BizViolationAppender {
        private BizViolation _violation;

        public void append(BizViolation inViolation) {
            if (inViolation == null) {
                return;
            }
            if (_violation == null) {
                _violation = inViolation;
            } else {
                _violation.appendToChain(inViolation);
            }
        }

        /** The first violation of the chain, or null. */
        public BizViolation getViolation() {
            return _violation;
        }
    }
}
