/* Stand-in for the platform's com.talbero.spatial.business.model.BinIdentity, which is not in this tree. */
package com.talbero.spatial.business.model;

import java.io.Serializable;

/** Gkey and name of a bin, without the bin. */
public class BinIdentity implements Serializable {

    private final Serializable _abnGkey;
    private final String _abnName;

    public BinIdentity(Serializable inAbnGkey, String inAbnName) {
        _abnGkey = inAbnGkey;
        _abnName = inAbnName;
    }

    public Serializable getAbnGkey() {
        return _abnGkey;
    }

    public String getAbnName() {
        return _abnName;
    }
}
