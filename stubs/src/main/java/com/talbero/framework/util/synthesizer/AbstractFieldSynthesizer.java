/* Stand-in for the platform's com.talbero.framework.util.synthesizer.AbstractFieldSynthesizer, which is not in this tree. */
package com.talbero.framework.util.synthesizer;

public class AbstractFieldSynthesizer {
}
