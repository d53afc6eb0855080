/* Stand-in for the platform's com.talbero.framework.presentation.util.FrameworkUserActions, which is not in this tree. */
package com.talbero.framework.presentation.util;

/** The framework's user actions. */
public class FrameworkUserActions extends UserAction {

    public static final UserAction VIEW = new FrameworkUserActions("VIEW");
    public static final UserAction CREATE = new FrameworkUserActions("CREATE");
    public static final UserAction UPDATE = new FrameworkUserActions("UPDATE");
    public static final UserAction DELETE = new FrameworkUserActions("DELETE");
    public static final UserAction EXECUTE = new FrameworkUserActions("EXECUTE");
    public static final UserAction CANCEL = new FrameworkUserActions("CANCEL");
    public static final UserAction HELP = new FrameworkUserActions("HELP");
    public static final UserAction START_BUILT_IN_CACHES_FOR_YARD = new FrameworkUserActions("START_BUILT_IN_CACHES_FOR_YARD");

    private FrameworkUserActions(String inName) {
        super(inName);
    }
}
