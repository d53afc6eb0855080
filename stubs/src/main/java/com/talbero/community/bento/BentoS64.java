/* Stand-in for the platform's com.talbero.community.bento.BentoS64, which is not in this tree. */
package com.talbero.community.bento;

/**
 * A signed 64 bit integer attribute of a bento node.
 */
public class BentoS64 extends BentoAttribute {

    public BentoS64(String inName, long inValue) {
        super(inName, inValue);
    }

    public Long getValue() {
        return (Long) getValueAsObject();
    }
}
