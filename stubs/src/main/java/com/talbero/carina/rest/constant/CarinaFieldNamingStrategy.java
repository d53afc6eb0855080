/* Stand-in for the platform's com.talbero.carina.rest.constant.CarinaFieldNamingStrategy, which is not in this tree. */
package com.talbero.carina.rest.constant;

public class CarinaFieldNamingStrategy {
}
