/* Stand-in for the platform's com.talbero.optimization.rise.search.engine.BasicSearchCommand, which is not in this tree. */
package com.talbero.optimization.rise.search.engine;

public class BasicSearchCommand {
}
