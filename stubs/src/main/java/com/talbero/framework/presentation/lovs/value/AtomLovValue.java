/* Stand-in for the platform's com.talbero.framework.presentation.lovs.value.AtomLovValue, which is not in this tree. */
package com.talbero.framework.presentation.lovs.value;

import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.util.AtomizedEnum;

/** An entry for an atom: its key is the value; the label is the atom's name (with the key in parentheses if asked). */
public class AtomLovValue implements LovValue {

    private final AtomizedEnum _atom;
    private final Style _style;

    public AtomLovValue(AtomizedEnum inAtom, Style inStyle) {
        _atom = inAtom;
        _style = inStyle;
    }

    public AtomizedEnum getAtom() {
        return _atom;
    }

    @Override
    public String getValue() {
        return _atom.getKey();
    }

    @Override
    public Object getTypedValue() {
        return _atom;
    }

    @Override
    public String getLabel() {
        return _style == Style.LABEL1_PAREN_LABEL2 ? _atom.getName() + " (" + _atom.getKey() + ")" : _atom.getName();
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
