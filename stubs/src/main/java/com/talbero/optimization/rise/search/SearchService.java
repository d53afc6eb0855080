/* Stand-in for the platform's com.talbero.optimization.rise.search.SearchService, which is not in this tree. */
package com.talbero.optimization.rise.search;

public class SearchService {
}
