/* Stand-in for the platform's com.talbero.framework.presentation.lovs.search.MasterKeyLovSearchCriteria, which is not in this tree. */
package com.talbero.framework.presentation.lovs.search;

import com.talbero.framework.presentation.lovs.LovSearchCriteria;

import java.util.HashMap;
import java.util.Map;

/** Criteria made of the values of the master fields a list depends on (field dependence to value). */
public class MasterKeyLovSearchCriteria extends LovSearchCriteria {

    private final Map<Object, Object> _masterKeys;

    public MasterKeyLovSearchCriteria(Map<Object, Object> inMasterKeys) {
        _masterKeys = inMasterKeys == null ? new HashMap<>() : inMasterKeys;
    }

    public Map<Object, Object> getMasterKeyLovSearchCriteria() {
        return _masterKeys;
    }
}
