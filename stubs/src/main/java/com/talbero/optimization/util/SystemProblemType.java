/* Stand-in for the platform's com.talbero.optimization.util.SystemProblemType, which is not in this tree. */
package com.talbero.optimization.util;

import com.talbero.framework.util.AtomizedEnum;

/**
 * A problem type known to the system; its id is its key. The last three arguments describe the
 * problem type and name its completion event and solve context classes.
 */
public abstract class SystemProblemType extends AtomizedEnum {

    private final String _problemTypeDescription;
    private final String _completionEventClassName;
    private final String _solveContextClassName;

    protected SystemProblemType(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor,
                                String inForegroundColor, String inIconIdPath, String inProblemTypeDescription,
                                String inCompletionEventClassName, String inSolveContextClassName) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
        _problemTypeDescription = inProblemTypeDescription;
        _completionEventClassName = inCompletionEventClassName;
        _solveContextClassName = inSolveContextClassName;
    }

    public String getId() {
        return getKey();
    }

    @Override
    public String toString() {
        return getKey() + " (" + _problemTypeDescription + ", event " + _completionEventClassName + ", context " + _solveContextClassName + ")";
    }
}
