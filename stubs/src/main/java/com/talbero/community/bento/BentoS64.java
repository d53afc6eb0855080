/* Stand-in for the platform's com.talbero.community.bento.BentoS64, which is not in this tree. */
package com.talbero.community.bento;

public class BentoS64 {
}
