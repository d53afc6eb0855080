/* Stand-in for the platform's com.talbero.optimization.rise.nbhd.AbstractNbhd, which is not in this tree. */
package com.talbero.optimization.rise.nbhd;

public abstract class AbstractNbhd implements Nbhd {

    private final String _nbhdName;

    protected AbstractNbhd(String inNbhdName) {
        _nbhdName = inNbhdName;
    }

    @Override
    public String getNbhdName() {
        return _nbhdName;
    }

    @Override
    public String toString() {
        return _nbhdName;
    }
}
