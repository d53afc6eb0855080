/* Stand-in for the platform's com.talbero.framework.presentation.util.ValueHolderFilter, which is not in this tree. */
package com.talbero.framework.presentation.util;

import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.util.ValueHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Tests rows against a predicate; with no predicate every row matches. */
public class ValueHolderFilter {

    private final PredicateIntf _predicate;

    public ValueHolderFilter(@Nullable PredicateIntf inPredicate) {
        _predicate = inPredicate;
    }

    public boolean matches(@NotNull ValueHolder inValueHolder) {
        return _predicate == null || _predicate.isSatisfiedBy(inValueHolder);
    }
}
