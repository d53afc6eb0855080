/* Stand-in for the platform's com.talbero.community.bento.BentoAttribute, which is not in this tree. */
package com.talbero.community.bento;

/**
 * A named value of a bento node.
 */
public class BentoAttribute {

    private final String _name;
    private final Object _value;

    public BentoAttribute(String inName, Object inValue) {
        _name = inName;
        _value = inValue;
    }

    public String getName() {
        return _name;
    }

    public Object getValueAsObject() {
        return _value;
    }

    @Override
    public String toString() {
        return _name + "=" + _value;
    }
}
