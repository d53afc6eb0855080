/* Stand-in for the platform's com.talbero.framework.util.internationalization.IParameterAware, which is not in this tree. */
package com.talbero.framework.util.internationalization;

/** Something that carries message parameters. */
public interface IParameterAware {
    Object[] getParms();
}
