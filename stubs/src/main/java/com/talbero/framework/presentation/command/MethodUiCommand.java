/* Stand-in for the platform's com.talbero.framework.presentation.command.MethodUiCommand, which is not in this tree. */
package com.talbero.framework.presentation.command;

import com.talbero.framework.util.BizFailure;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Calls a method on the object in attribute "methodTarget", with the arguments in "methodArguments" and the
 * parameter types in "methodArgumentTypes" (no arguments when those are absent).
 */
public class MethodUiCommand extends AbstractNoUiCommand {

    private final String _methodName;

    public MethodUiCommand(String inMethodName) {
        _methodName = inMethodName;
    }

    @Override
    public Object createComponents(Map<String, Object> inArguments) {
        Object target = inArguments.get("methodTarget");
        Object[] args = (Object[]) inArguments.get("methodArguments");
        Class<?>[] types = (Class<?>[]) inArguments.get("methodArgumentTypes");
        try {
            Method method = target.getClass().getMethod(_methodName, types == null ? new Class<?>[0] : types);
            return method.invoke(target, args == null ? new Object[0] : args);
        } catch (ReflectiveOperationException e) {
            throw BizFailure.wrap(e);
        }
    }
}
