/* Stand-in for the platform's com.talbero.framework.presentation.util.UserAction, which is not in this tree. */
package com.talbero.framework.presentation.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** An action a user may be granted; one instance per name. */
public class UserAction {

    private static final Map<String, UserAction> BY_NAME = new ConcurrentHashMap<>();

    private final String _name;

    protected UserAction(String inName) {
        _name = inName;
        BY_NAME.put(inName, this);
    }

    public String getName() {
        return _name;
    }

    /** The action named inName; an unknown name is an IllegalArgumentException. */
    public static UserAction valueOf(String inName) {
        FrameworkUserActions.VIEW.getName(); // make sure the framework's actions exist
        UserAction action = BY_NAME.get(inName);
        if (action == null) {
            throw new IllegalArgumentException("unknown user action " + inName);
        }
        return action;
    }

    @Override
    public String toString() {
        return _name;
    }
}
