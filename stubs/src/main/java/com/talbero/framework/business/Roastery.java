/* Stand-in for the platform's com.talbero.framework.business.Roastery, which is not in this tree. */
package com.talbero.framework.business;

public class Roastery {
}
