/* Stand-in for the platform's com.talbero.xpscache.yardmodel.impl.AbstractXpsYardBin, which is not in this tree. */
package com.talbero.xpscache.yardmodel.impl;

/**
 * A bin of the XPS yard model, with the location type qualifiers of position reference ids.
 */
public abstract class AbstractXpsYardBin {

    public static final Character LOC_TYPE_YARD = 'Y';
    public static final Character LOC_TYPE_RAIL = 'R';

    private final String _name;

    protected AbstractXpsYardBin(String inName) {
        _name = inName;
    }

    public String getName() {
        return _name;
    }
}
