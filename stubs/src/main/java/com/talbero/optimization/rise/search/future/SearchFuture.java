/* Stand-in for the platform's com.talbero.optimization.rise.search.future.SearchFuture, which is not in this tree. */
package com.talbero.optimization.rise.search.future;

public class SearchFuture {
}
