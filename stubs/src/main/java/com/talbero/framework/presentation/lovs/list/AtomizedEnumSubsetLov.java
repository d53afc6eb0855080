/* Stand-in for the platform's com.talbero.framework.presentation.lovs.list.AtomizedEnumSubsetLov, which is not in this tree. */
package com.talbero.framework.presentation.lovs.list;

import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.value.AtomLovValue;
import com.talbero.framework.util.AtomizedEnum;

/** The list of the given atoms. */
public class AtomizedEnumSubsetLov extends BasicLov {

    public AtomizedEnumSubsetLov(Style inStyle, AtomizedEnum[] inAtoms) {
        for (AtomizedEnum atom : inAtoms) {
            addLovEntry(new AtomLovValue(atom, inStyle));
        }
    }
}
