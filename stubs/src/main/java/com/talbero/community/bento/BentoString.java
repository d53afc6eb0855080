/* Stand-in for the platform's com.talbero.community.bento.BentoString, which is not in this tree. */
package com.talbero.community.bento;

/**
 * A string attribute of a bento node.
 */
public class BentoString extends BentoAttribute {

    public BentoString(String inName, String inValue) {
        super(inName, inValue);
    }

    public String getValue() {
        return (String) getValueAsObject();
    }
}
