/* Stand-in for the platform's com.talbero.optimization.rise.app.AppContext, which is not in this tree. */
package com.talbero.optimization.rise.app;

public class AppContext {
}
