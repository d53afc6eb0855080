/* Stand-in for the platform's com.talbero.framework.persistence.util.EnumUserType, which is not in this tree. */
package com.talbero.framework.persistence.util;

/** The persistence type of an atom class: atoms are stored by their key. */
public class EnumUserType {
    private final Class<?> _atomClass;

    protected EnumUserType(Class<?> inAtomClass) {
        _atomClass = inAtomClass;
    }

    /** The atom class this type stores. */
    public Class<?> returnedClass() {
        return _atomClass;
    }
}
