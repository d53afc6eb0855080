/* Stand-in for the platform's com.talbero.community.bento.BentoNode, which is not in this tree. */
package com.talbero.community.bento;

public class BentoNode {
}
