/* Stand-in for the platform's com.talbero.optimization.rise.search.future.SearchFuture, which is not in this tree. */
package com.talbero.optimization.rise.search.future;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * A search running on its own thread; get waits for its result, cancel interrupts it.
 */
public class SearchFuture extends FutureTask<SearchResult> {

    public SearchFuture(Callable<SearchResult> inSearch) {
        super(inSearch);
    }
}
