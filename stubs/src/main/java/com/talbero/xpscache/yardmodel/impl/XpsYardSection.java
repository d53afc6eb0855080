/* Stand-in for the platform's com.talbero.xpscache.yardmodel.impl.XpsYardSection, which is not in this tree. */
package com.talbero.xpscache.yardmodel.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A section (row) of the XPS yard model: its stacks (by name) and its tier range.
 */
public class XpsYardSection extends AbstractXpsYardBin {

    private final int _firstTier;
    private final int _lastTier;
    private final List<String> _stacks;

    public XpsYardSection(String inName, int inFirstTier, int inLastTier, List<String> inStackNames) {
        super(inName);
        _firstTier = inFirstTier;
        _lastTier = inLastTier;
        _stacks = new ArrayList<>(inStackNames);
    }

    public int getFirstTier() {
        return _firstTier;
    }

    public int getLastTier() {
        return _lastTier;
    }

    public List<String> getStacks() {
        return Collections.unmodifiableList(_stacks);
    }
}
