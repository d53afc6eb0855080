/* Stand-in for the platform's com.talbero.optimization.rise.search.SearchResources, which is not in this tree. */
package com.talbero.optimization.rise.search;

public class SearchResources {
}
