/* Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCFiller, which Maven Central does not serve. */
package com.ulcjava.base.application;

import com.ulcjava.base.application.util.Dimension;

/** Empty space of a given size. */
public class ULCFiller extends ULCComponent {

    public ULCFiller() {
        this(0, 0);
    }

    public ULCFiller(int inWidth, int inHeight) {
        setPreferredSize(new Dimension(inWidth, inHeight));
    }
}
