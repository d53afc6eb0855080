/* Stand-in for the platform's com.talbero.optimization.rise.soln.CheckedSolutionService, which is not in this tree. */
package com.talbero.optimization.rise.soln;

import com.talbero.optimization.rise.app.AppContext;

import java.util.function.Function;

/**
 * Solution service whose results builder comes from the given factory, typically a checking builder.
 */
public class CheckedSolutionService extends SolutionService {

    private final Function<AppContext, ? extends ResultsBuilder> _builderFactory;

    public CheckedSolutionService(Function<AppContext, ? extends ResultsBuilder> inBuilderFactory) {
        _builderFactory = inBuilderFactory;
    }

    @Override
    protected ResultsBuilder createResultsBuilder(AppContext inContext) {
        return _builderFactory.apply(inContext);
    }
}
