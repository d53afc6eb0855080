/*
 * Single-method contract supplying a list of stack names to avoid.
 */
package com.talbero.yard.business.decking;

import java.util.List;

public interface IIntraBlockDeckerCustomAvoidedStacksProvider {

    List<String> getCustomAvoidedStackNames();

}
