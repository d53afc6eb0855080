/* Stand-in for the platform's com.talbero.argo.util.XmlUtil, which is not in this tree. */
package com.talbero.argo.util;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/** XML helpers. */
public class XmlUtil {
    private XmlUtil() {
    }

    /** The element as XML text, indented when inPretty. */
    public static String toString(Element inElement, boolean inPretty) {
        return new XMLOutputter(inPretty ? Format.getPrettyFormat() : Format.getCompactFormat()).outputString(inElement);
    }
}
