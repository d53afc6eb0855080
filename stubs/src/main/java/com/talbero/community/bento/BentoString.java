/* Stand-in for the platform's com.talbero.community.bento.BentoString, which is not in this tree. */
package com.talbero.community.bento;

public class BentoString {
}
