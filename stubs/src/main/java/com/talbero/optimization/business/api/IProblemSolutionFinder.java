/* Stand-in for the platform's com.talbero.optimization.business.api.IProblemSolutionFinder, which is not in this tree. */
package com.talbero.optimization.business.api;

public interface IProblemSolutionFinder {
}
